package standin.host;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.device.DeviceStandIn;
import standin.web.AccountServer;
import standin.web.FileWebServer;
import standin.web.HifiServer;
import standin.web.XiamiServer;
import standin.web.XimalayaServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for runs and tests (not app code): the phone's state under Robolectric and the
 * stand-ins inside the private network namespace. The phone is on the Wi-Fi network
 * run.ssid (default "HomeNetwork") with the namespace's phone address; the device stand-in plays
 * the music of run.musicDir (default target/device-music, filled with samples when empty) on the
 * device address; the replacement update server serves run.updateDir (default stubs/update) on
 * port 80 of the servers' address, where the replacements of the hifi service, the account
 * server, the xiami service and the online audio service (XimalayaServer) answer for their host
 * names. The phone is at run.location (locate) and sees the networks of run.apscan (default the
 * Wi-Fi network and the new device's access point; see HostWifi); run.provisioning says which
 * provisioning path the device hears: all (default), simpleconfig, sinvoice or none. The phone's
 * shared storage holds a few music files, indexed by its media database (HostMediaStore).
 */
public class Host {
	public static final String PHONE = System.getProperty("netns.phone", "127.0.0.1");
	public static final String DEVICE = System.getProperty("netns.device", "127.0.0.1");
	public static final String SERVERS = System.getProperty("netns.servers", "127.0.0.1");

	public FileWebServer mWeb;
	public DeviceStandIn mDevice;

	public static Host start(Application app) throws Exception {
		Host host = new Host();
		String ssid = System.getProperty("run.ssid", "HomeNetwork");
		connectWifi(app, ssid);
		HostWifi.scan(app, System.getProperty("run.apscan", ssid + "," + DeviceStandIn.AP_SSID).split(","));
		host.mWeb = new FileWebServer(new File(System.getProperty("run.updateDir", "stubs/update")), SERVERS, 80);
		host.mWeb.route(new HifiServer(new File("stubs/hifi/catalogue.json")), "if2.hifiok.com");
		host.mWeb.route(new AccountServer(new File("stubs/account/server.json")), "server.example");
		host.mWeb.route(new XiamiServer(new File("stubs/xiami/catalogue.json")), XiamiServer.HOSTS);
		host.mWeb.route(new XimalayaServer(new File("stubs/ximalaya/catalogue.json")), XimalayaServer.HOSTS);
		locate(app);
		File music = new File(System.getProperty("run.musicDir", "target/device-music"));
		music.mkdirs();
		host.mDevice = new DeviceStandIn(music, DEVICE).start();
		String hears = System.getProperty("run.provisioning", "all");
		host.mDevice.hearsSimpleConfig = hears.equals("all") || hears.equals("simpleconfig");
		host.mDevice.hearsSoundWave = hears.equals("all") || hears.equals("sinvoice");
		HostMediaStore.install();
		return host;
	}

	public void stop() {
		if (mDevice != null) {
			mDevice.stop();
		}
		if (mWeb != null) {
			mWeb.stop();
		}
	}

	/** The phone is connected to Wi-Fi network ssid, with the namespace's phone address. */
	public static void connectWifi(Context context, String ssid) throws Exception {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid); // getSSID() adds the quotes
		shadowOf(info).setBSSID(HostWifi.bssid(ssid));
		shadowOf(info).setMacAddress("02:00:00:00:00:02");
		shadowOf(info).setInetAddress(InetAddress.getByName(PHONE));
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(info).setNetworkId(1);
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = toInt(PHONE);
		dhcp.netmask = toInt("255.255.255.0");
		dhcp.gateway = toInt(DEVICE.replaceAll("\\.\\d+$", ".1"));
		shadowOf(wifi).setDhcpInfo(dhcp);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(ni);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
	}

	/**
	 * The phone is at run.location ("LATITUDE,LONGITUDE,PROVINCE,CITY", default Guangzhou): the
	 * location service's last fix, and the address the phone's geocoder (HostGeocoder) gives for it.
	 */
	public static void locate(Context context) {
		String[] at = System.getProperty("run.location", "23.13,113.26,广东省,广州市").split(",");
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(Double.parseDouble(at[0]));
		location.setLongitude(Double.parseDouble(at[1]));
		location.setAccuracy(100);
		location.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(location);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		Address address = new Address(Locale.CHINA);
		address.setLatitude(location.getLatitude());
		address.setLongitude(location.getLongitude());
		address.setAdminArea(at[2]);
		address.setLocality(at[3]);
		HostGeocoder.place(address);
	}

	/** An IPv4 address as Android's Wi-Fi API gives it (little-endian int). */
	static int toInt(String address) throws Exception {
		byte[] b = InetAddress.getByName(address).getAddress();
		return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
	}

	/** Sends one command line to the device stand-in's player port; its reply's lines, the closing "OK" or "ACK ..." last. */
	public static List<String> mpd(String command) throws IOException {
		try (Socket socket = new Socket(DEVICE, DeviceStandIn.MPD_PORT)) {
			socket.setSoTimeout(5000);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			in.readLine();
			socket.getOutputStream().write((command + "\n").getBytes(StandardCharsets.UTF_8));
			List<String> reply = new ArrayList<>();
			String line;
			while ((line = in.readLine()) != null) {
				reply.add(line);
				if (line.equals("OK") || line.startsWith("ACK")) {
					break;
				}
			}
			return reply;
		}
	}

	/** Sends one line to the device stand-in's control port (BCS, e.g. "9": its info); its reply line. */
	public static String bcs(String command) throws IOException {
		try (Socket socket = new Socket(DEVICE, DeviceStandIn.BCS_PORT)) {
			socket.setSoTimeout(5000);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			in.readLine();
			socket.getOutputStream().write((command + "\n").getBytes(StandardCharsets.UTF_8));
			return in.readLine();
		}
	}

	/**
	 * Answers the activity's last permission request as the user would: granted, unless
	 * run.permissions is "deny" (refused; Android asks again next time, with a rationale) or
	 * "never" (refused with "don't ask again").
	 */
	private static ShadowActivity.PermissionsRequest sAnswered;

	public static void answerPermissions(Activity activity) {
		if (activity == null) {
			return;
		}
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
		if (request == null || request == sAnswered) {
			return;
		}
		sAnswered = request;
		String answer = System.getProperty("run.permissions", "grant");
		boolean grant = !answer.equals("deny") && !answer.equals("never");
		int[] results = new int[request.requestedPermissions.length];
		for (int i = 0; i < results.length; i++) {
			results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
		}
		if (grant) {
			shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
		} else {
			for (String p : request.requestedPermissions) {
				shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(p, answer.equals("deny"));
			}
		}
		System.out.println("== permission request " + String.join(",", request.requestedPermissions)
				+ (grant ? " -> granted" : " -> denied" + (answer.equals("never") ? ", don't ask again" : "")));
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
	}
}
