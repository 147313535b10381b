/*
 * Exercises the settings page against a device, reaching it as a user would: connect from the
 * device list, then menu row 6 on the main screen. Each test changes a setting through the UI and
 * then checks the value the device holds, read through device.setting or an mpd command. The
 * firmware tests write a changed update list into a temporary folder and serve it through
 * FileWebServer for the length of the test. mMain is kept in a field because the main screen shows
 * its own upgrade offer, which these tests also answer.
 */
package com.minelix.solo;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.dms500.AppConfig;
import com.minelix.solo.fragment.SleepTimersFragment;
import com.minelix.testing.AppTestBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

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
public class SettingsTest extends AppTestBase {
    /**
     * Root of the files the update server serves; TemporaryFolder deletes it after each test.
     */
    @Rule
    public TemporaryFolder updates = new TemporaryFolder();
    private MainMediaActivity mMain;

    @Test
    public void renameReachesTheDevice() throws Exception {
        SettingsActivity settings = openSettings();
        Activity rename = rename(settings, "Kitchen");
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the page closes half a second after the reply
            return rename.isFinishing();
        });
        assertEquals("Kitchen", device.setting("nickname"));
        // Robolectric does not deliver results by itself, so the rename page's OK is handed to the
        // settings page, which then shows the new name.
        shadowOf(settings).receiveResult(rename.getIntent(), Activity.RESULT_OK, null);
        assertEquals("Kitchen", ((TextView) settings.findViewById(R.id.device_name_tv)).getText().toString());
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        // A single space counts as empty: the page stays open with a toast, and the device keeps
        // its factory name.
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
        // The click turns the light off on the device (light: 0), and the icon then follows to
        // icon_switch_1_a.
        settings.findViewById(R.id.close_indicate_light_btn).performClick();
        idleUntil(() -> mpd("readlightstate").contains("light: 0"));
        idleUntil(() -> shadowOf(light.getDrawable()).getCreatedFromResId() == R.drawable.icon_switch_1_a);

        settings.findViewById(R.id.stop_timing_btn).performClick();
        idleUntil(() -> settings.getFragmentList().get(settings.getFragmentList().size() - 1) instanceof SleepTimersFragment);
        ListView timers = settings.findViewById(R.id.list_timers);
        // Timer rows by position: row 1 sets 10 on the device, and row 6 sets 0 and clears it.
        timers.performItemClick(null, 1, 1);
        idleUntil(() -> mpd("getleftsleeptime").contains("sleeptime_setted: 10"));
        timers.performItemClick(null, 6, 6);
        idleUntil(() -> mpd("getleftsleeptime").contains("sleeptime_setted: 0"));
    }

    @Test
    public void newerFirmwareIsUpgradedOnTheDevice() throws Exception {
        offerNewerFirmware();
        // Serves the update folder on port 80 for the hosts in Host.SERVERS, so the app's update
        // request gets the changed list.
        FileWebServer server = new FileWebServer(updates.getRoot(), Host.SERVERS, 80);
        try {
            SettingsActivity settings = openSettings();
            dialog(mMain, "UpgradeDialogFragment").getView().findViewById(R.id.btn_exit_fragment_upgrade).performClick(); // the main screen's offer: not now
            settings.findViewById(R.id.btn_upgrade).performClick();
            dialog(settings, "UpgradeDialogFragment").getView().findViewById(R.id.btn_upgrade).performClick();
            // The upgrade is done once the device reports the offered version 1.3.0.
            idleUntil(() -> "1.3.0".equals(device.setting("softwareversion")));
            DialogFragment restart = dialog(settings, "InfoDialogFragment"); // the upgrade's end: restart the app
            assertEquals(settings.getString(R.string.need_start_app), ((TextView) restart.getView().findViewById(R.id.txt_title)).getText().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aFailedDeviceUpgradeCanBeStartedAgain() throws Exception {
        File list = offerNewerFirmware();
        FileWebServer server = new FileWebServer(updates.getRoot(), Host.SERVERS, 80);
        try {
            mMain = connect();
            View upgrade = dialog(mMain, "UpgradeDialogFragment").getView().findViewById(R.id.btn_upgrade); // the main screen's offer of 1.3.0
            list.delete(); // withdrawn from the server: the device finds nothing to install and reports upgrade=failed
            // Two rounds: the second shows that after a failure the offer's button starts the
            // upgrade again.
            for (int attempt = 0; attempt < 2; attempt++) {
                upgrade.performClick();
                dialog(mMain, "PromptModeDialogFragment"); // the device upgrades (BCS h): "Device is upgrade / Waiting"
                // The waiting dialog must close after each failure before the next click.
                idleUntil(() -> mMain.getSupportFragmentManager().findFragmentByTag("PromptModeDialogFragment") == null);
            }
        } finally {
            server.stop();
        }
    }

    /** the update server's list offers firmware 1.3.0; the stand-in runs 1.2.0 */
    private File offerNewerFirmware() throws Exception {
        // A copy of the stub list under stubs/update with each "1.2.0" replaced by "1.3.0",
        // written where the server serves it.
        File list = new File(updates.getRoot(), "if/gha8/device_upgrade.php");
        list.getParentFile().mkdirs();
        Files.write(list.toPath(), new String(Files.readAllBytes(new File("stubs/update/if/gha8/device_upgrade.php").toPath()),
                StandardCharsets.UTF_8).replace("1.2.0", "1.3.0").getBytes(StandardCharsets.UTF_8));
        return list;
    }

    @Test
    public void restoreFactorySettingsEndsOnTheStartScreen() throws Exception {
        // Renames the device first, so the check after the reset can see the name return to
        // "Soundbox ABCD0001".
        Host.bcs("t setNickname=Kitchen");
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.btn_restore_factory_settings).performClick();
        dialog(settings, "InfoDialogFragment").getView().findViewById(R.id.btn_ok).performClick();
        idleUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(ServerMessageActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Soundbox ABCD0001", device.setting("nickname"));
        // The reset also clears the app's record of ever having connected.
        assertFalse(AppConfig.getAppConfig(settings).getIsConnectDeviceEver());
    }

    /** the device list finds the stand-in; its main screen's menu opens the settings */
    private SettingsActivity openSettings() throws Exception {
        mMain = connect();
        ((ListView) mMain.findViewById(R.id.medialist)).performItemClick(null, 6, 6);
        // Menu row 6 records a start of SettingsActivity, and that intent is started by hand.
        return start(SettingsActivity.class, shadowOf(mMain).getNextStartedActivity());
    }

    /** the settings' name row opens the rename page; the name is typed and confirmed */
    private Activity rename(SettingsActivity settings, String name) throws Exception {
        settings.findViewById(R.id.btn_device_info_setting).performClick();
        // The rename page is started for a result; the recorded intent is peeked, not taken, and
        // started by hand.
        ShadowActivity.IntentForResult started = shadowOf(settings).peekNextStartedActivityForResult();
        Activity rename = start(SetupMusicSysDeviceInfoActivity.class, started.intent);
        idleUntil(() -> rename.findViewById(R.id.et_nickname_fragment_deviceinfo) != null);
        ((TextView) rename.findViewById(R.id.et_nickname_fragment_deviceinfo)).setText(name);
        rename.findViewById(R.id.btn_next_step).performClick();
        return rename;
    }

    /** the dialog of that name once it shows */
    private static DialogFragment dialog(FragmentActivity activity, String tag) throws Exception {
        // Both the fragment and its view must exist before the dialog's buttons can be looked up.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
