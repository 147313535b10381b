/*
 * Walks the Wi-Fi setup wizard page by page against a device and checks what the device received:
 * network name, password and nickname. Each page is built with Robolectric from the intent the
 * previous page started. HostWifi shadows the phone's Wi-Fi, so Host.connectWifi and HostWifi.scan
 * decide which network the phone is on and which ones it sees. waitFor advances the main looper in
 * step with real time, because the device answers over real sockets. nextActivity keeps the last
 * started intent in next, so the following page can be built from it.
 */
package com.minelix.solo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.dms500.AppConfig;
import com.minelix.solo.util.SetupMusicSysDataMgr;
import com.minelix.testing.DeviceTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.device.DeviceStandIn;
import standin.host.Host;
import standin.host.HostWifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Wi-Fi setup wizard against the device stand-in, as a user goes through it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWifi.class)
public class SetupMusicSysTest extends DeviceTestBase {
    private Application app;

    @Before
    public void freshStart() {
        app = RuntimeEnvironment.getApplication();
        // Resets the wizard's shared data held by the SetupMusicSysDataMgr singleton, so no test
        // sees an earlier test's choices.
        SetupMusicSysDataMgr.instance().initSetupMusicSysData();
    }

    @Test
    public void routerSetupGivesTheDeviceTheNetworkAndTheNewName() throws Exception {
        configureThroughRouter(false);
    }

    @Test
    public void soundWaveReachesADeviceThatHearsNoSimpleConfig() throws Exception {
        device.hearsSimpleConfig = false;
        // configureThroughRouter(true) then clicks the next button on the Wi-Fi page, the path the
        // test name ties to sound waves.
        configureThroughRouter(true);
    }

    /** the router setup to the main screen; returns the page that asked for the name */
    private Activity configureThroughRouter(boolean bySound) throws Exception {
        // The phone must be on HomeNetwork first: the route page takes the SSID from it, and only
        // the password is typed.
        Host.connectWifi(app, "HomeNetwork");
        Activity route = Robolectric.buildActivity(SetupMusicSysSetRouteActivity.class).setup().get();
        ((TextView) route.findViewById(R.id.et_pwd_fragment_setup_musicsys_set_route)).setText("my pass 1");
        route.findViewById(R.id.btn_next_step).performClick();
        waitFor(() -> SetupMusicSysWifiSCActivity.class.getName().equals(nextActivity(route)));
        // Built from next, the intent nextActivity kept from the route page, so its extras carry
        // over.
        Activity wifiSc = Robolectric.buildActivity(SetupMusicSysWifiSCActivity.class, next).setup().get();
        if (bySound) {
            wifiSc.findViewById(R.id.btn_next_step).performClick();
        }
        waitFor(() -> wifiSc.findViewById(R.id.et_nickname_fragment_deviceinfo) != null);
        ((TextView) wifiSc.findViewById(R.id.et_nickname_fragment_deviceinfo)).setText("Kitchen");
        wifiSc.findViewById(R.id.btn_next_step).performClick();
        // The nickname arrives last, so it is waited for; ssid and psk are checked after it.
        waitFor(() -> "Kitchen".equals(device.setting("nickname")));
        assertEquals("HomeNetwork", device.setting("ssid"));
        assertEquals("my pass 1", device.setting("psk"));
        waitFor(() -> MainMediaActivity.class.getName().equals(nextActivity(wifiSc)));
        return wifiSc;
    }

    @Test
    public void accessPointSetupReadsTheDeviceInfo() throws Exception {
        Host.connectWifi(app, "HomeNetwork");
        // The scan lists both networks; the info page then joins DeviceStandIn.AP_SSID, as the
        // SSID check below shows.
        HostWifi.scan(app, "HomeNetwork", DeviceStandIn.AP_SSID);
        Activity info = Robolectric.buildActivity(SetupMusicSysDeviceInfoActivity.class).setup().get();
        waitFor(() -> SetupMusicSysSetPhoneHotspotActivity.class.getName().equals(nextActivity(info)));
        assertEquals(DeviceStandIn.DEVICE_NAME, SetupMusicSysDataMgr.instance().getmSetupDeviceInfo2().devicename);
        // WifiInfo.getSSID returns the name in double quotes, hence the quotes.
        assertEquals("\"" + DeviceStandIn.AP_SSID + "\"", RuntimeEnvironment.getApplication()
                .getSystemService(android.net.wifi.WifiManager.class).getConnectionInfo().getSSID());
    }

    @Test
    public void aNetworkNameWithASpaceIsListedWhole() throws Exception {
        // Adds a fourth network whose name holds a space; it must be listed whole as "My Home"
        // after the three the device already sees.
        device.sees("My Home", -52, "WPA2");
        Activity route = Robolectric.buildActivity(SetupMusicSysHotpointSetWiFiActivity.class).setup().get();
        route.findViewById(R.id.btn_choice_other_ssid).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView networks = route.findViewById(R.id.listview_route_fragment_select_route);
        waitFor(() -> networks.getChildCount() == 4);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < networks.getChildCount(); i++) {
            names.add(((TextView) networks.getChildAt(i).findViewById(R.id.tv1_list_item_select_imageview)).getText().toString());
        }
        assertEquals(Arrays.asList("HomeNetwork", "Office", "Cafe", "My Home"), names);
    }

    @Test
    public void aNetworkNameTypedOnTheHotspotPageIsTheOneSentAndRemembered() throws Exception {
        Host.connectWifi(app, "HomeNetwork");
        Activity route = Robolectric.buildActivity(SetupMusicSysHotpointSetWiFiActivity.class).setup().get();
        ((TextView) route.findViewById(R.id.tv_ssid_fragment_setup_musicsys_set_route)).setText("Office");
        ((TextView) route.findViewById(R.id.et_pwd_fragment_setup_musicsys_set_route)).setText("office pass");
        route.findViewById(R.id.btn_next_step).performClick();
        waitFor(() -> "Office".equals(device.setting("ssid")));
        assertEquals("office pass", device.setting("psk"));
        assertEquals("Office", SetupMusicSysDataMgr.instance().getmConnWifiSSID());
        // The password is kept per SSID in AppConfig's Wi-Fi passwords.
        assertEquals("office pass", AppConfig.getAppConfig(app).getWifiPasswords().getString("Office"));
    }

    @Test
    public void leavingThePhoneHotspotPageBeforeTheDeviceAnswersIsNoCrash() throws Exception {
        Host.connectWifi(app, "HomeNetwork");
        HostWifi.scan(app, "HomeNetwork", DeviceStandIn.AP_SSID);
        Activity info = Robolectric.buildActivity(SetupMusicSysDeviceInfoActivity.class).setup().get();
        waitFor(() -> SetupMusicSysSetPhoneHotspotActivity.class.getName().equals(nextActivity(info)));
        // a device that takes the request and hangs up only once the user has left the page
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName(DEVICE));
        // With a backlog of 1 and no reply, pointing the query port here makes the page's request
        // connect and then wait.
        SetupMusicSysDataMgr.instance().setmSetupQueryPort(silent.getLocalPort());
        ActivityController<SetupMusicSysSetPhoneHotspotActivity> page =
                Robolectric.buildActivity(SetupMusicSysSetPhoneHotspotActivity.class, next).setup();
        ((TextView) page.get().findViewById(R.id.et_name_dlg_set_hotspot)).setText("PhoneHotspot");
        page.get().findViewById(R.id.btn_next_step).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // accept returns once the page's request has connected; the page is torn down first and
        // the socket closed after, so the failure comes back to a destroyed activity.
        Socket asked = silent.accept();
        page.pause().stop().destroy();
        asked.close();
        silent.close();
        // the failed request's answer reaches the page that is gone
        for (int i = 0; i < 50; i++) {
            // About one second of real and looper time for the failure to be handled; the test
            // passes if nothing throws.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void theBusyViewIsGoneOnceTheDeviceTakesTheName() throws Exception {
        Activity naming = configureThroughRouter(false);
        // Reuses the router setup and checks that its last page no longer holds the busy view.
        assertNull("the busy view still covers the page", naming.findViewById(R.id.tip1_fragment_busy_view));
    }

    @Test
    public void anEmptySsidIsNotSent() {
        // the phone is on no Wi-Fi network
        Activity route = Robolectric.buildActivity(SetupMusicSysSetRouteActivity.class).setup().get();
        // With no Wi-Fi the SSID is empty, so the click only shows a toast and starts nothing.
        route.findViewById(R.id.btn_next_step).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SSID  must not be empty",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_info)).getText().toString());
        assertNull(shadowOf(route).getNextStartedActivity());
    }

    /** runs the main looper in step with real time until the condition holds (at most 15 s) */
    private static void waitFor(Condition condition) throws InterruptedException {
        // 750 rounds of 20 ms give at most 15 s; the final assert checks once more and fails the
        // test on timeout.
        for (int i = 0; i < 750 && !condition.holds(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.holds());
    }

    /**
     * Keeps the last intent seen, since getNextStartedActivity removes it from the queue and a
     * later call returns null.
     */
    private Intent next;

    /** the class of the activity a screen started last */
    private String nextActivity(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A null result keeps the earlier intent, so repeated polls in waitFor still see the page
        // started before.
        if (intent != null) {
            next = intent;
        }
        return next == null ? null : next.getComponent().getClassName();
    }
}
