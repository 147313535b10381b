/*
 * Device stand-in (test host code): the device's ear for Wi-Fi provisioning while it waits to be
 * set up. The stand-ins of the two provisioning libraries (stubs/java: SCLibrary for simple
 * config, SinVoicePlayer for sound waves) carry what the app hands them to UDP 8899:
 *   ssid=<ssid>:psk=<password>:phone=<phone address>:        (simple config, sent repeatedly)
 *   sinvoice=<chunk>:phone=<phone address>:                  (one sound-wave chunk per datagram)
 * values URL-encoded. A sound-wave chunk is the app's framing, "?:<text><sum>" for a single
 * chunk or "?,i/n:<part><sum>" for part i of n, <sum> being two hex digits of the byte sum of
 * the chunk before it; the joined text is "bssid\nssid\npassword". Once the credentials are
 * complete the device takes them (DeviceStandIn.receiveProvisioning).
 */
package standin.device;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

class ProvisioningListener {
    static final int PORT = 8899;

    private final DeviceStandIn device;
    private DatagramSocket socket;
    /** the sound-wave parts heard so far, by number, and how many there are */
    private final Map<Integer, String> parts = new TreeMap<>();
    private int partCount;
    /** the last credentials taken and when, so a repeated packet is not taken again at once */
    private String lastTaken = "";
    private long lastTakenAt;

    ProvisioningListener(DeviceStandIn device) {
        this.device = device;
    }

    void start() throws Exception {
        socket = new DatagramSocket(new InetSocketAddress(device.address, PORT));
        Thread t = new Thread("standin-provisioning-listener") {
            @Override
            public void run() {
                byte[] buf = new byte[2048];
                while (!socket.isClosed()) {
                    try {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        socket.receive(p);
                        heard(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
                    } catch (Exception e) {
                        // closed by stop(), or a packet that is not understood
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    void stop() {
        if (socket != null) {
            socket.close();
        }
    }

    void heard(String packet) throws Exception {
        Map<String, String> p = BcsServer.pairs(packet);
        String phone = decode(p.get("phone"));
        if (p.containsKey("ssid") && device.hearsSimpleConfig) {
            take(decode(p.get("ssid")), decode(p.get("psk")), phone);
        } else if (p.containsKey("sinvoice") && device.hearsSoundWave) {
            String text = chunk(decode(p.get("sinvoice")));
            if (text != null) {
                String[] lines = text.split("\n", 3);
                if (lines.length == 3) {
                    take(lines[1], lines[2], phone);
                }
            }
        }
    }

    /** adds one sound-wave chunk; returns the whole text once every part is there */
    private synchronized String chunk(String chunk) {
        if (chunk.length() < 4 || !chunk.startsWith("?")) {
            return null;
        }
        String body = chunk.substring(0, chunk.length() - 2);
        byte sum = 0;
        for (byte b : body.getBytes(StandardCharsets.UTF_8)) {
            sum += b;
        }
        if (!String.format("%02x", sum).equals(chunk.substring(chunk.length() - 2))) {
            return null;
        }
        int colon = body.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String header = body.substring(0, colon);
        String part = body.substring(colon + 1);
        if (header.equals("?")) {
            return part;
        }
        String[] in = header.substring(2).split("/");
        int i = Integer.parseInt(in[0]);
        int n = Integer.parseInt(in[1]);
        if (n != partCount) {
            parts.clear();
            partCount = n;
        }
        parts.put(i, part);
        if (parts.size() < n) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (String s : parts.values()) {
            text.append(s);
        }
        parts.clear();
        return text.toString();
    }

    private synchronized void take(String ssid, String psk, String phone) {
        String taken = ssid + "\n" + psk + "\n" + phone;
        long now = DeviceStandIn.now();
        if (taken.equals(lastTaken) && now - lastTakenAt < 5000) {
            return;
        }
        lastTaken = taken;
        lastTakenAt = now;
        System.out.println("device stand-in: Wi-Fi " + ssid + " from " + phone);
        device.receiveProvisioning(ssid, psk, phone);
    }

    private static String decode(String s) throws Exception {
        return s == null ? "" : URLDecoder.decode(s, "UTF-8");
    }
}
