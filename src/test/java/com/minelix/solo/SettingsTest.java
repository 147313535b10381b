package com.minelix.solo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.dms500.AppConfig;
import com.minelix.solo.fragment.SleepTimersFragment;
import com.minelix.testing.DeviceTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.host.Host;
import standin.web.FileWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings rows against the device stand-in: connected from the device list, the main
 * screen's menu opens the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends DeviceTestBase {
    @Rule
    public TemporaryFolder updates = new TemporaryFolder();
    private final List<ActivityController<? extends Activity>> mActivities = new ArrayList<>();
    private MainMediaActivity mMain;

    @Before
    public void phoneOnWifi() throws Exception {
        Host.connectWifi(RuntimeEnvironment.getApplication(), "HomeNetwork");
    }

    @After
    public void closeActivities() {
        for (ActivityController<? extends Activity> c : mActivities) {
            c.pause().stop().destroy();
        }
    }

    @Test
    public void renameReachesTheDevice() throws Exception {
        SettingsActivity settings = openSettings();
        Activity rename = rename(settings, "Kitchen");
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the page closes half a second after the reply
            return rename.isFinishing();
        });
        assertEquals("Kitchen", device.setting("nickname"));
        shadowOf(settings).receiveResult(rename.getIntent(), Activity.RESULT_OK, null);
        assertEquals("Kitchen", ((TextView) settings.findViewById(R.id.device_name_tv)).getText().toString());
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        Activity rename = rename(openSettings(), " ");
        assertEquals(rename.getString(R.string.input_not_allow_null), ShadowToast.getTextOfLatestToast());
        assertFalse(rename.isFinishing());
        assertEquals("Soundbox ABCD0001", device.setting("nickname"));
    }

    @Test
    public void lightAndSleepTimerChangeWhatTheDeviceReports() throws Exception {
        SettingsActivity settings = openSettings();
        ImageButton light = settings.findViewById(R.id.close_indicate_light_imagebtn);
        idleUntil(() -> shadowOf(light.getDrawable()).getCreatedFromResId() == R.drawable.icon_switch_1_b); // read: on
        settings.findViewById(R.id.close_indicate_light_btn).performClick();
        idleUntil(() -> mpd("readlightstate").contains("light: 0"));
        idleUntil(() -> shadowOf(light.getDrawable()).getCreatedFromResId() == R.drawable.icon_switch_1_a);

        settings.findViewById(R.id.stop_timing_btn).performClick();
        idleUntil(() -> settings.getFragmentList().get(settings.getFragmentList().size() - 1) instanceof SleepTimersFragment);
        ListView timers = settings.findViewById(R.id.list_timers);
        timers.performItemClick(null, 1, 1);
        idleUntil(() -> mpd("getleftsleeptime").contains("sleeptime_setted: 10"));
        timers.performItemClick(null, 6, 6);
        idleUntil(() -> mpd("getleftsleeptime").contains("sleeptime_setted: 0"));
    }

    @Test
    public void newerFirmwareIsUpgradedOnTheDevice() throws Exception {
        File list = new File(updates.getRoot(), "if/gha8/device_upgrade.php");
        list.getParentFile().mkdirs();
        Files.write(list.toPath(), new String(Files.readAllBytes(new File("stubs/update/if/gha8/device_upgrade.php").toPath()),
                StandardCharsets.UTF_8).replace("1.2.0", "1.2.1").getBytes(StandardCharsets.UTF_8));
        FileWebServer server = new FileWebServer(updates.getRoot(), Host.SERVERS, 80);
        try {
            SettingsActivity settings = openSettings();
            dialog(mMain, "UpgradeDialogFragment").getView().findViewById(R.id.btn_exit_fragment_upgrade).performClick(); // the main screen's offer: not now
            settings.findViewById(R.id.btn_upgrade).performClick();
            dialog(settings, "UpgradeDialogFragment").getView().findViewById(R.id.btn_upgrade).performClick();
            idleUntil(() -> "1.2.1".equals(device.setting("softwareversion")));
            DialogFragment restart = dialog(settings, "InfoDialogFragment"); // the upgrade's end: restart the app
            assertEquals(settings.getString(R.string.need_start_app), ((TextView) restart.getView().findViewById(R.id.txt_title)).getText().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void restoreFactorySettingsEndsOnTheStartScreen() throws Exception {
        bcs("t setNickname=Kitchen");
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.btn_restore_factory_settings).performClick();
        dialog(settings, "InfoDialogFragment").getView().findViewById(R.id.btn_ok).performClick();
        idleUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(ServerMessageActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Soundbox ABCD0001", device.setting("nickname"));
        assertFalse(AppConfig.getAppConfig(settings).getIsConnectDeviceEver());
    }

    /** the device list finds the stand-in; its main screen's menu opens the settings */
    private SettingsActivity openSettings() throws Exception {
        Activity list = start(ConnectOtherDeviceActivity.class, null);
        idleUntil(() -> {
            AdapterView<?> devices = list.findViewById(R.id.list_devices);
            return devices != null && devices.getChildCount() > 0;
        });
        AdapterView<?> devices = list.findViewById(R.id.list_devices);
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        mMain = (MainMediaActivity) start(MainMediaActivity.class, shadowOf(list).getNextStartedActivity());
        ((ListView) mMain.findViewById(R.id.medialist)).performItemClick(null, 6, 6);
        return (SettingsActivity) start(SettingsActivity.class, shadowOf(mMain).getNextStartedActivity());
    }

    /** the settings' name row opens the rename page; the name is typed and confirmed */
    private Activity rename(SettingsActivity settings, String name) throws Exception {
        settings.findViewById(R.id.btn_device_info_setting).performClick();
        ShadowActivity.IntentForResult started = shadowOf(settings).peekNextStartedActivityForResult();
        Activity rename = start(SetupMusicSysDeviceInfoActivity.class, started.intent);
        idleUntil(() -> rename.findViewById(R.id.et_nickname_fragment_deviceinfo) != null);
        ((TextView) rename.findViewById(R.id.et_nickname_fragment_deviceinfo)).setText(name);
        rename.findViewById(R.id.btn_next_step).performClick();
        return rename;
    }

    /** the dialog of that name once it shows */
    private static DialogFragment dialog(FragmentActivity activity, String tag) throws Exception {
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        mActivities.add(c);
        return c.get();
    }

    /** one command to the stand-in's player port, its reply */
    private static String mpd(String command) {
        return send(6600, command, "OK");
    }

    /** one line to the stand-in's control port, its reply */
    private static String bcs(String command) {
        return send(3331, command, null);
    }

    private static String send(int port, String command, String end) {
        try (Socket socket = new Socket(DEVICE, port)) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            in.readLine();
            socket.getOutputStream().write((command + "\n").getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null && !line.equals(end) && !line.startsWith("ACK")) {
                out.append(line).append('\n');
                if (end == null) {
                    break;
                }
            }
            return out.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
