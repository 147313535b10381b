/*
 * Device stand-in (test host code): the device-control ("BCS") protocol on TCP 3331. A command
 * is "<opcode> key=value:...\n", a reply is one line of "key=value:" pairs. It keeps the device's
 * settings (name, Wi-Fi, stereo, line-in, upgrade state), delivers idle events to the long-poll
 * and serves the file-copy and storage commands over the music folder.
 */
package standin.device;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class BcsServer extends TcpServer {
    static final String PRODUCT = "A8";
    /** the factory name: the app's setup offers to rename a device whose name holds "Soundbox" */
    static final String DEFAULT_NICKNAME = "Soundbox ABCD0001";

    final DeviceStandIn device;
    String nickname = DEFAULT_NICKNAME, ssid = "", psk = "", lineinMode = "device", upgrade = "normal";
    String softwareVersion = "1.2.0";
    int stereo = 0, hardwareType = 100, carVolume = 100, lineinDelay = 8, phoneCall;
    boolean hotspot = true, simpleConfig = true, lineinPlay;
    long connectedAt;
    /** visible networks: name, signal, security */
    final List<String[]> networks = new ArrayList<>();
    /** the pending events of each connection (by identity: equal contents are different clients) */
    private final Set<Map<String, String>> idlers = Collections.newSetFromMap(new IdentityHashMap<Map<String, String>, Boolean>());
    // the file copy in progress (j/k/l)
    long copyTotal, copyCurrent;
    volatile boolean copyAbort;

    BcsServer(DeviceStandIn device) {
        this.device = device;
        networks.add(new String[]{"HomeNetwork", "-45", "WPA2"});
        networks.add(new String[]{"Office", "-67", "WPA2"});
        networks.add(new String[]{"Cafe", "-80", "NONE"});
    }

    synchronized String infoLine() {
        String dn = DeviceStandIn.DEVICE_NAME;
        return "companyname=StandIn:productname=" + PRODUCT + ":hardwareversion=3.1:kernelversion=3.10.0"
                + ":hardwaretype=" + hardwareType + ":ssid=" + ssid + ":psk=" + psk
                + ":softwareversion=" + softwareVersion + ":serialnumber=SN" + dn + ":macaddr=02-00-00-00-00-01"
                + ":hostname=" + PRODUCT + "-" + dn + ":hotspot=" + (hotspot ? "on" : "off")
                + ":wlan0ip=" + device.address.getHostAddress() + ":devicename=" + dn
                + ":upnp=on:airplay=on:nickname=" + nickname + ":stereo=" + stereo + ":";
    }

    synchronized void event(String key, String value) {
        for (Map<String, String> pending : idlers) {
            pending.put(key, value);
        }
        notifyAll();
    }

    /** a cable in line-in plays in car mode (the app asks before it takes over); unplugged it stops */
    synchronized void lineinPlay(boolean on) {
        if (on) {
            lineinMode = "car";
            event("lineinmode", lineinMode);
        }
        lineinPlay = on;
        event("lineinplay", on ? "1" : "0");
    }

    /** Wi-Fi credentials from the setup page or the simple-config path: connected a moment later */
    synchronized void setWifi(String ssid, String psk) {
        this.ssid = ssid;
        this.psk = psk;
        connectedAt = DeviceStandIn.now() + 1000;
    }

    synchronized String connectionStatus() {
        if (ssid.isEmpty()) {
            return "disconnected";
        }
        return DeviceStandIn.now() < connectedAt ? "connecting" : "connected";
    }

    @Override
    void serve(Conn conn) throws Exception {
        Map<String, String> pending = new LinkedHashMap<>();
        // Clients of the request layer wait for this line; the raw file-copy sockets send their
        // command at once and read the first line as the reply, so they get no welcome.
        int first = conn.peek(150);
        if (first < 0) {
            return;
        }
        if (first == 0) {
            conn.send("productname=" + PRODUCT + ":\n");
        }
        try {
            String line;
            while ((line = conn.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                if (line.startsWith("g ")) {
                    if (!idle(conn, pending)) {
                        return;
                    }
                } else {
                    conn.send(run(line.charAt(0), line.substring(1).trim()) + "\n");
                }
            }
        } finally {
            synchronized (this) {
                idlers.remove(pending);
            }
        }
    }

    /** the long-poll: waits for device events; the first poll reports the upgrade state */
    private boolean idle(Conn conn, Map<String, String> pending) throws Exception {
        synchronized (this) {
            if (!idlers.contains(pending)) {
                idlers.add(pending);
                pending.put("upgrade", upgrade);
                pending.put("lineinplay", lineinPlay ? "1" : "0");
                pending.put("lineinmode", lineinMode);
            }
        }
        while (true) {
            synchronized (this) {
                if (!pending.isEmpty()) {
                    StringBuilder out = new StringBuilder();
                    for (Map.Entry<String, String> e : pending.entrySet()) {
                        out.append(e.getKey()).append('=').append(e.getValue()).append(':');
                    }
                    pending.clear();
                    conn.send(out.append('\n').toString());
                    return true;
                }
                wait(200);
            }
            int peer = conn.peek(1);
            if (peer != 0) {
                return peer > 0;
            }
        }
    }

    static Map<String, String> pairs(String body) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : body.split(":")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(pair.substring(0, eq), pair.substring(eq + 1));
            } else if (!pair.isEmpty()) {
                out.put(pair, "");
            }
        }
        return out;
    }

    private synchronized String run(char op, String body) {
        Map<String, String> p = pairs(body);
        String ok = "result=ok:";
        switch (op) {
            case '9':
                return infoLine();
            case 'a':
                return "status=" + connectionStatus() + ":ssid=" + ssid + ":psk=" + psk + ":";
            case 'd':
                return ssid.isEmpty() ? "result=failed:" : "result=" + (connectionStatus().equals("connected") ? "ok" : "busy") + ":";
            case '3':
                setWifi(p.containsKey("ssid") ? p.get("ssid") : "", p.containsKey("psk") ? p.get("psk") : "");
                return ok;
            case 'c':
                setWifi("", "");
                return ok;
            case 'z': {
                StringBuilder out = new StringBuilder();
                for (int i = 0; i < networks.size(); i++) {
                    String[] n = networks.get(i);
                    out.append("ssid").append(i).append("=\"").append(n[0]).append("\" ").append(n[1]).append(' ').append(n[2]).append(':');
                }
                return out.length() == 0 ? ok : out.toString();
            }
            case 't':
                nickname = p.containsKey("setNickname") ? p.get("setNickname") : nickname;
                return ok;
            case 'S':
                stereo = number(p.get("stereo"), stereo);
                return ok;
            case 'T':
                return "stereo=" + stereo + ":";
            case 'e':
                lineinMode = p.containsKey("setlineinmode") ? p.get("setlineinmode") : lineinMode;
                event("lineinmode", lineinMode);
                if (lineinPlay && !lineinMode.equals("car")) {
                    // out of car mode the device's own player takes over from the line-in
                    lineinPlay(false);
                    device.mpd.source("none");
                }
                return ok;
            case 'o':
                return "heartbeat=1:";
            case 'h':
                startUpgrade();
                return ok;
            case 'i':
                return ok;
            case 'n':
                hardwareType = number(p.get("hardwaretype"), hardwareType);
                return ok;
            case 'q':
                phoneCall = number(p.get("phonecall"), phoneCall);
                return ok;
            case 'r':
                carVolume = number(p.get("setcarvol"), carVolume);
                return ok;
            case 's':
                if (p.containsKey("closeHostAp")) {
                    hotspot = false;
                    return ok;
                }
                return "carvol=" + carVolume + ":";
            case 'u':
                lineinDelay = number(p.get("setlineindelay"), lineinDelay);
                return ok;
            case 'v':
                return "lineindelay=" + lineinDelay + ":";
            case 'B':
                simpleConfig = false;
                return "id=SN" + DeviceStandIn.DEVICE_NAME + ":";
            case 'Z':
                return "id=SN" + DeviceStandIn.DEVICE_NAME + ":";
            case '1':
                nickname = DEFAULT_NICKNAME;
                ssid = "";
                psk = "";
                stereo = 0;
                hotspot = true;
                simpleConfig = true;
                event("factoryreset", "1");
                return "factoryreset=1:";
            case 'm':
                return storage();
            case 'j':
                return copy(p.get("srcpath"), p.get("despath"));
            case 'l':
                return "totalsize=" + copyTotal + ":currentsize=" + copyCurrent + ":";
            case 'k':
                copyAbort = true;
                return ok;
            default:
                return "result=failed 1 unknown command:";
        }
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    /** where the device looks for its firmware: the update server under the name the app uses */
    static final String UPDATE_URL = "http://upgrade-server.example/if/gha8/device_upgrade.php";

    /**
     * upgrade=busy now; a little later the firmware the update server offers for this hardware
     * type is installed (upgrade=ok with its version), or upgrade=failed and the version stays
     * when it offers nothing newer or can't be read.
     */
    private void startUpgrade() {
        upgrade = "busy";
        event("upgrade", upgrade);
        Thread t = new Thread("standin-upgrade") {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    return;
                }
                String offered = offeredVersion();
                synchronized (BcsServer.this) {
                    if (offered != null && compareVersions(offered, softwareVersion) > 0) {
                        softwareVersion = offered;
                        upgrade = "ok";
                    } else {
                        upgrade = "failed";
                    }
                    System.out.println("device: upgrade " + upgrade + " (offered " + offered + ", runs " + softwareVersion + ")");
                    event("upgrade", upgrade);
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /** the softversion of the update server's entry for this hardware type, null if none or unreadable */
    private String offeredVersion() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(UPDATE_URL + "?deviceNo=SN" + DeviceStandIn.DEVICE_NAME
                    + "&hardwareType=" + hardwareType).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            if (c.getResponseCode() != 200) {
                return null;
            }
            JsonObject reply;
            try (InputStream in = c.getInputStream()) {
                reply = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            for (JsonElement e : reply.getAsJsonArray("DeviceApp")) {
                JsonObject entry = e.getAsJsonObject();
                // deviceType: "100", "100、101" or "104-106"
                for (String range : entry.get("deviceType").getAsString().split("、")) {
                    String[] bounds = range.trim().split("-");
                    if (number(bounds[0], -1) <= hardwareType && hardwareType <= number(bounds[bounds.length - 1], -1)) {
                        return entry.get("softversion").getAsString();
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("device: cannot read " + UPDATE_URL + ": " + e);
        }
        return null;
    }

    /** "1.3.0" against "1.2.10", part by part as numbers */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = number(i < x.length ? x[i] : "0", 0) - number(i < y.length ? y[i] : "0", 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /** S0 is InternalStorage, Sn is usbn: "<total KiB> <free KiB>" each */
    private String storage() {
        StringBuilder out = new StringBuilder();
        File[] dirs = device.folder.listFiles();
        if (dirs != null) {
            for (File d : dirs) {
                String id = d.getName().equals("InternalStorage") ? "S0"
                        : d.getName().matches("usb\\d+") ? "S" + d.getName().substring(3) : null;
                if (d.isDirectory() && id != null) {
                    out.append(id).append('=').append(d.getTotalSpace() / 1024).append(' ').append(d.getUsableSpace() / 1024).append(':');
                }
            }
        }
        return out.length() == 0 ? "result=failed 2 no storage:" : out.toString();
    }

    /** device paths are /media + the path in the music folder */
    private File mediaFile(String path) {
        if (path == null || !path.startsWith("/media/") || path.contains("..")) {
            return null;
        }
        return new File(device.folder, path.substring("/media/".length()));
    }

    /** starts copying a file inside the folder; progress is read with l copy=status */
    private String copy(String srcPath, String desPath) {
        final File src = mediaFile(srcPath);
        final File des = mediaFile(desPath);
        if (src == null || des == null || !src.isFile()) {
            return "result=failed 2 no such file:";
        }
        copyTotal = src.length();
        copyCurrent = 0;
        copyAbort = false;
        Thread t = new Thread("standin-copy") {
            @Override
            public void run() {
                des.getParentFile().mkdirs();
                try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(des)) {
                    byte[] buf = new byte[16384];
                    int n;
                    while (!copyAbort && (n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        synchronized (BcsServer.this) {
                            copyCurrent += n;
                        }
                    }
                } catch (Exception e) {
                    synchronized (BcsServer.this) {
                        copyCurrent = -1;
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
        return "result=ok:";
    }
}
