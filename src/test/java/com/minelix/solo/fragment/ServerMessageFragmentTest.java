/*
 * Drives the start screen (ServerMessageActivity) under Robolectric and checks which screen it
 * opens next. Each test writes the remembered-device settings with remember(), builds the activity
 * with open(), then pumps the main looper through until() until a next activity is started or a
 * tagged dialog shows. started() pops the shadow application's queue of started activities and
 * drops permission-request intents, so next() yields only app screens. Each open() replaces the
 * shared activity field, so a test can start the screen several times in a row. updateCheck serves
 * a temporary folder over FileWebServer and changes ver.json between runs to switch the upgrade
 * dialog off and on.
 */
package com.minelix.solo.fragment;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.minelix.dms500.AppConfig;
import com.minelix.solo.ConnectOtherDeviceActivity;
import com.minelix.solo.OpenExistMusicSysActivity;
import com.minelix.solo.R;
import com.minelix.solo.ServerMessageActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.host.Host;
import standin.web.FileWebServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start screen as the app runs it: permissions, the update check against the replacement
 * update server, then the route to the next screen. The phone is on Wi-Fi "HomeNetwork".
 */
@RunWith(RobolectricTestRunner.class)
public class ServerMessageFragmentTest {
    /**
     * Granted up front by tests that should get past the permission step; refusedPermissions does
     * not grant them, so the activity has to ask.
     */
    static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.REQUEST_INSTALL_PACKAGES};

    /**
     * JUnit gives each test a fresh temporary folder and deletes it afterwards; updateCheck serves
     * its root over HTTP.
     */
    @Rule
    public TemporaryFolder updates = new TemporaryFolder();
    Application app;
    /**
     * Reassigned by every open(), so assertions always refer to the most recently built screen.
     */
    ServerMessageActivity activity;

    @Before
    public void phoneOnWifi() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.connectWifi(app, "HomeNetwork");
        AppConfig.release();
    }

    /**
     * Writes the settings the routing is checked against; the phone-as-access-point flag is always
     * false here, so only the ever-connected flag and the Wi-Fi name vary, e.g. (true,
     * "HomeNetwork") matches the connected network and leads to OpenExistMusicSysActivity.
     */
    void remember(boolean ever, String wifi) {
        AppConfig config = AppConfig.getAppConfig(app);
        config.setIsConnectDeviceEver(ever);
        config.setIsLastPhoneAsAp(false);
        config.setLastPhoneConnectWifiName(wifi);
    }

    /** starts the screen and returns the next screen it opens */
    Intent start() throws Exception {
        open();
        return next();
    }

    void open() {
        // setup() takes the activity through create, start, resume and visible, so work begun in
        // those callbacks is already queued when this returns.
        activity = Robolectric.buildActivity(ServerMessageActivity.class).setup().get();
    }

    /** the next screen of the app the screen opens (the system's permission question left out) */
    Intent next() throws Exception {
        // A one-element array, because the lambda passed to until() cannot assign a local
        // variable.
        Intent[] next = new Intent[1];
        // Each poll consumes intents from the queue, so a screen returned here will not be seen
        // again by a later started() call.
        until(() -> (next[0] = started()) != null);
        return next[0];
    }

    Intent started() {
        Intent next;
        // getNextStartedActivity removes the intent it returns; the loop discards permission
        // requests and stops at the first other intent, or at null once the queue is empty.
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()));
        return next;
    }

    /** the dialog fragment of that tag, once it shows */
    DialogFragment dialog(String tag) throws Exception {
        // Polls because the dialog is shown asynchronously; the cast below throws if the tag
        // belongs to something other than a DialogFragment.
        until(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    /** runs the main looper in step with real time until the condition holds (at most 10 s) */
    static void until(BooleanSupplier condition) throws Exception {
        // 500 rounds of 20 ms cap the wait at 10 s; the real sleep lets background threads such as
        // HTTP downloads progress, and idleFor advances Robolectric's clock by the same 20 ms so
        // delayed main-thread posts run too.
        for (int i = 0; i < 500; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Throws an AssertionError, which fails the calling test.
        fail("timed out");
    }

    @Test
    public void rememberedDeviceOnThisWifiReopensIt() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        remember(true, "HomeNetwork");
        Intent next = start();
        assertEquals(OpenExistMusicSysActivity.class.getName(), next.getComponent().getClassName());
        // The start screen finishes itself once it has handed over to the next screen.
        assertTrue(activity.isFinishing());
    }

    // 首次启动：设备列表，不提示；记住的设备在别的 Wi-Fi 上：设备列表，并提示
    @Test
    public void otherwiseTheDeviceListOpens() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        remember(false, "");
        Intent next = start();
        assertEquals(ConnectOtherDeviceActivity.class.getName(), next.getComponent().getClassName());
        // The default is true, so this passes only if the extra is explicitly false.
        assertFalse(next.getBooleanExtra("SHOW_TIPS_KEY", true));

        // A second start in the same test: a new activity is built, and the first screen's intent
        // was already consumed by next().
        remember(true, "OfficeNetwork");
        next = start();
        assertEquals(ConnectOtherDeviceActivity.class.getName(), next.getComponent().getClassName());
        // The default is false here, so the extra must be set to true.
        assertTrue(next.getBooleanExtra("SHOW_TIPS_KEY", false));
    }

    // 拒绝且不再询问：请用户去设置页的对话框；取消则提示缺少权限并关闭。只拒绝一次：照常进入设备列表
    @Test
    public void refusedPermissions() throws Exception {
        // Permissions are not granted, so the built activity records a permission request that
        // deny() answers.
        remember(false, "");
        open();
        // A false rationale is how Android reports "don't ask again", which leads to the dialog
        // pointing the user to the settings page.
        deny(false);
        dialog("InfoDialogFragment").getDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
        // After a cancel no next screen may be queued, only permission requests, which started()
        // skips.
        assertNull(started());

        open();
        // A true rationale means the user may be asked again, and the screen carries on to the
        // device list.
        deny(true);
        Intent next = next();
        assertEquals(ConnectOtherDeviceActivity.class.getName(), next.getComponent().getClassName());
    }

    void deny(boolean askAgain) {
        // The shadow activity records the last requestPermissions call; the answer reuses its
        // request code and permission list so it matches that call.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        for (String p : request.requestedPermissions) {
            // Set before the result is delivered, so that whatever the activity checks while
            // handling the result already sees it.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, askAgain);
        }
        // Every requested permission is answered as denied; none are granted.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    // 服务器上有新版本：弹出升级对话框，升级则下载安装包并交给系统安装器；版本相同：不弹框，直接进入下一屏
    @Test
    public void updateCheck() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        remember(false, "");
        File dir = updates.newFolder("firmware", "gha8", "stable");
        // A recognisable 30000-byte payload, so the downloaded copy can be compared byte for byte.
        byte[] apk = new byte[30000];
        Arrays.fill(apk, (byte) 7);
        Files.write(new File(dir, "solo-1.4.4.apk").toPath(), apk);
        // Serves the temporary root on port 80 for the hosts listed in Host.SERVERS until stop()
        // is called.
        FileWebServer server = new FileWebServer(updates.getRoot(), Host.SERVERS, 80);
        try {
            // The test expects version code 43 to produce no upgrade dialog, so the start screen
            // goes straight on to the device list.
            version(dir, 43);
            assertEquals(ConnectOtherDeviceActivity.class.getName(), start().getComponent().getClassName());
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("UpgradeDialogFragment"));

            // Code 44 gives the name 1.4.4 and the file solo-1.4.4.apk, which is the apk written
            // above.
            version(dir, 44);
            open();
            dialog("UpgradeDialogFragment").getDialog().findViewById(R.id.btn_upgrade).performClick();
            Intent install = next();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The download is expected in the app's files directory under the name from ver.json.
            assertArrayEquals(apk, Files.readAllBytes(new File(app.getFilesDir(), "solo-1.4.4.apk").toPath()));
        } finally {
            // In finally, so the port is released even when an assertion fails.
            server.stop();
        }
    }

    /**
     * Builds the version name and file from code - 40: 44 gives "1.4.4" and "solo-1.4.4.apk",
     * while 43 gives "1.4.3" and a file that is not in the folder, which no test downloads.
     */
    static void version(File dir, int code) throws Exception {
        String json = "{\"androidPhone\":{\"verCode\":" + code + ",\"verName\":\"1.4." + (code - 40)
                + "\",\"file\":\"solo-1.4." + (code - 40) + ".apk\",\"description\":\"test\"}}";
        Files.write(new File(dir, "ver.json").toPath(), json.getBytes("UTF-8"));
    }
}
