/*
 * Device stand-in (test host code): a plain stand-in for the music device the app controls,
 * started with a folder of music files. It answers UDP 8888 discovery, the BCS control protocol
 * on TCP 3331, the MPD-like player protocol on TCP 6600 and FTP on 21 over the folder, hears
 * Wi-Fi provisioning on UDP 8899 and sends the provisioning ack to the phone. Run on its own:
 *   java -cp <test class path> standin.device.DeviceStandIn <musicFolder> [address]
 * An empty or missing folder is filled with a few small sample MP3 files first.
 */
package standin.device;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class DeviceStandIn {
    public static final int DISCOVERY_PORT = 8888, BCS_PORT = 3331, MPD_PORT = 6600, FTP_PORT = 21, ACK_PORT = 6666;
    /** the device's identity: digits after the 4th character */
    public static final String DEVICE_NAME = "ABCD0001";
    /** the name of the device's own access point while it waits to be set up */
    public static final String AP_SSID = "GHA8" + DEVICE_NAME.substring(2);
    /** the values AppContext.FTP_USER / FTP_PASSWD hold */
    public static final String FTP_USER = "ftpuser", FTP_PASSWD = "FTP_PASSWORD";

    final File folder;
    final InetAddress address;
    final MusicLibrary library;
    final MpdServer mpd;
    final BcsServer bcs;
    final ProvisioningListener provisioning;
    /** which provisioning paths the device hears (a device may not hear the other one) */
    public volatile boolean hearsSimpleConfig = true, hearsSoundWave = true;
    private MulticastSocket discovery;
    private DatagramSocket replies;
    private FtpServer ftp;

    public DeviceStandIn(File folder, String address) throws Exception {
        this.folder = folder;
        this.address = InetAddress.getByName(address);
        folder.mkdirs();
        SampleMusic.create(folder);
        library = new MusicLibrary(folder);
        library.scan();
        mpd = new MpdServer(library);
        bcs = new BcsServer(this);
        provisioning = new ProvisioningListener(this);
    }

    /** the stream URLs the device has fetched to play them, each with what came back */
    public java.util.Map<String, String> fetched() {
        return mpd.fetched;
    }

    static long now() {
        return System.nanoTime() / 1000000L;
    }

    public DeviceStandIn start() throws Exception {
        bcs.start(address, BCS_PORT);
        mpd.start(address, MPD_PORT);
        startDiscovery();
        startFtp();
        provisioning.start();
        return this;
    }

    public void stop() {
        if (discovery != null) {
            discovery.close();
        }
        if (replies != null) {
            replies.close();
        }
        if (ftp != null) {
            ftp.stop();
        }
        bcs.stop();
        mpd.stop();
        provisioning.stop();
    }

    /** answers the "goldhorn" probe with the device info, sent from the device's own address */
    private void startDiscovery() throws Exception {
        discovery = new MulticastSocket(null);
        discovery.setReuseAddress(true);
        discovery.bind(new InetSocketAddress(DISCOVERY_PORT));
        try {
            discovery.joinGroup(InetAddress.getByName("224.0.0.1"));
        } catch (Exception e) {
            // no multicast route: broadcast only
        }
        replies = new DatagramSocket(new InetSocketAddress(address, 0));
        Thread t = new Thread("standin-discovery") {
            @Override
            public void run() {
                byte[] buf = new byte[64];
                while (!discovery.isClosed()) {
                    try {
                        DatagramPacket probe = new DatagramPacket(buf, buf.length);
                        discovery.receive(probe);
                        String text = new String(probe.getData(), 0, probe.getLength(), StandardCharsets.UTF_8);
                        if (text.equals("goldhorn")) {
                            byte[] reply = bcs.infoLine().getBytes(StandardCharsets.UTF_8);
                            replies.send(new DatagramPacket(reply, reply.length, probe.getSocketAddress()));
                        }
                    } catch (Exception e) {
                        // closed by stop()
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    private void startFtp() throws Exception {
        FtpServerFactory server = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(address.getHostAddress());
        listener.setPort(FTP_PORT);
        listener.setDataConnectionConfiguration(new DataConnectionConfigurationFactory().createDataConnectionConfiguration());
        server.addListener("default", listener.createListener());
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        server.setUserManager(users.createUserManager());
        BaseUser user = new BaseUser();
        user.setName(FTP_USER);
        user.setPassword(FTP_PASSWD);
        user.setHomeDirectory(folder.getAbsolutePath());
        // files move at about a device's Wi-Fi speed (4 MB/s), so a big one shows its progress
        user.setAuthorities(Arrays.<Authority>asList(new WritePermission(), new TransferRatePermission(4 << 20, 4 << 20)));
        server.getUserManager().save(user);
        ftp = server.createServer();
        ftp.start();
    }

    /**
     * The device got Wi-Fi credentials by the simple-config or sound-wave path: it keeps them and
     * tells the phone by sending "goldhorn" to its UDP 6666 (a few times, as UDP may drop one).
     */
    public void receiveProvisioning(String ssid, String psk, final String phoneAddress) {
        bcs.setWifi(ssid, psk);
        Thread t = new Thread("standin-provisioning") {
            @Override
            public void run() {
                try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(address, 0))) {
                    byte[] ack = "goldhorn".getBytes(StandardCharsets.UTF_8);
                    for (int i = 0; i < 3; i++) {
                        socket.send(new DatagramPacket(ack, ack.length, InetAddress.getByName(phoneAddress), ACK_PORT));
                        Thread.sleep(500);
                    }
                } catch (Exception e) {
                    // the phone is gone
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /**
     * The device's source changes under the app: "linein" (a cable in line-in, the device in car
     * mode), "dlna" or "airplay" (another phone casting to it), "none" (back to its own player).
     * It tells the app as the device does: BCS idle events and the MPD status source line.
     */
    public void source(String which) {
        if (which.equals("linein") != bcs.lineinPlay) {
            bcs.lineinPlay(which.equals("linein"));
        }
        mpd.source(which.equals("dlna") ? "upnp_render" : which);
    }

    /** one more network the device sees in its scan (BCS z): its name, signal (dBm) and security */
    public void sees(String ssid, int signal, String security) {
        synchronized (bcs) {
            bcs.networks.add(new String[]{ssid, String.valueOf(signal), security});
        }
    }

    /** one of the device's settings as its info line reports them (ssid, psk, nickname, ...) */
    public String setting(String key) {
        return BcsServer.pairs(bcs.infoLine()).get(key);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: DeviceStandIn <musicFolder> [address]");
            System.exit(2);
        }
        final DeviceStandIn device = new DeviceStandIn(new File(args[0]), args.length > 1 ? args[1] : "0.0.0.0").start();
        System.out.println("device stand-in " + DEVICE_NAME + " on " + device.address.getHostAddress()
                + ": discovery " + DISCOVERY_PORT + ", BCS " + BCS_PORT + ", MPD " + MPD_PORT + ", FTP " + FTP_PORT
                + ", " + device.library.tracks.size() + " songs");
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                device.stop();
            }
        });
        Thread.currentThread().join();
    }
}
