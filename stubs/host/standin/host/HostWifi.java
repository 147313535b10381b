package standin.host;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's Wi-Fi service for runs and tests (not app code): Robolectric's WifiManager shadow
 * with the parts of a phone it leaves out. disconnect() drops the Wi-Fi link; enableNetwork(id,
 * true) and reconnect() join the saved network when its name is among the visible networks
 * (scan(...)), with the namespace's phone address, and tell the app by the NETWORK_STATE_CHANGED
 * broadcast; the hotspot state is what the user last set in the system settings (hotspot(...)).
 * Android 15 has no setWifiApEnabled, so the app itself cannot turn the hotspot on or off.
 * Used through @Config(shadows = HostWifi.class).
 */
@Implements(WifiManager.class)
public class HostWifi extends ShadowWifiManager {
	private static volatile boolean sApEnabled;

	@Resetter
	public static void reset() {
		sApEnabled = false;
	}

	/** the visible networks: their names, strongest first */
	public static void scan(Context context, String... ssids) {
		List<ScanResult> results = new ArrayList<>();
		int level = -40;
		for (String ssid : ssids) {
			results.add(ShadowScanResult.newInstance(ssid, bssid(ssid), "[WPA2-PSK-CCMP][ESS]", level, 2437));
			level -= 10;
		}
		shadowOf(wifi(context)).setScanResults(results);
	}

	/** the user turns the phone's hotspot on or off in the system settings */
	public static void hotspot(Context context, boolean on) {
		sApEnabled = on;
		if (on) {
			// without concurrent station and AP modes, the phone leaves its Wi-Fi network
			dropLink(context);
			wifi(context).setWifiEnabled(false);
		}
	}

	@Implementation
	protected int getWifiApState() {
		return sApEnabled ? WifiManager.WIFI_AP_STATE_ENABLED : WifiManager.WIFI_AP_STATE_DISABLED;
	}

	@Implementation
	protected boolean disconnect() {
		dropLink(RuntimeEnvironment.getApplication());
		return true;
	}

	@Implementation
	protected boolean enableNetwork(int netId, boolean attemptConnect) {
		boolean result = super.enableNetwork(netId, attemptConnect);
		if (result && attemptConnect) {
			join(netId);
		}
		return result;
	}

	@Implementation
	protected boolean reconnect() {
		return getLastEnabledNetwork() != null && join(getLastEnabledNetwork().first);
	}

	/** joins saved network netId if it is in sight */
	private boolean join(int netId) {
		WifiConfiguration config = getWifiConfiguration(netId);
		Application app = RuntimeEnvironment.getApplication();
		if (config == null || config.SSID == null || !isEnabled(app)) {
			return false;
		}
		String ssid = config.SSID.replaceAll("^\"|\"$", "");
		List<ScanResult> visible = getScanResults();
		for (ScanResult r : visible == null ? new ArrayList<ScanResult>() : visible) {
			if (ssid.equals(r.SSID)) {
				try {
					Host.connectWifi(app, ssid);
				} catch (Exception e) {
					return false;
				}
				broadcast(app, true);
				return true;
			}
		}
		return false;
	}

	private static boolean isEnabled(Context context) {
		return wifi(context).isWifiEnabled();
	}

	private static void dropLink(Context context) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSupplicantState(SupplicantState.DISCONNECTED);
		shadowOf(info).setNetworkId(-1);
		shadowOf(wifi(context)).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
		broadcast(context, false);
	}

	private static void broadcast(final Context context, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				context.sendBroadcast(intent);
			}
		});
	}

	private static WifiManager wifi(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** a made-up station address per network name */
	static String bssid(String ssid) {
		return String.format("02:00:00:%02x:%02x:%02x", (ssid.hashCode() >> 16) & 0xff, (ssid.hashCode() >> 8) & 0xff, ssid.hashCode() & 0xff);
	}
}
