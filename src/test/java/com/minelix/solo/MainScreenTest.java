/*
 * Runs the app's screens under Robolectric against a device that answers MPD commands, mostly
 * checking a user action by what the device then reports. Most tests go through connect(). It taps
 * the first row of the device list and starts MainMediaActivity from the intent that tap recorded.
 * Where a test needs a current song, the device's queue and playback are seeded first with mpd
 * commands. Conditions that depend on the device or on background work are waited on through
 * idleUntil, and fixed delays are covered by advancing the main looper. mStarted carries an intent
 * caught inside a lambda out to the assertions after it.
 */
package com.minelix.solo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.dms500.AppConfig;
import com.minelix.dms500.AppContext;
import com.minelix.solo.adapter.FavoriteTrackListItemInfo;
import com.minelix.solo.adapter.ListItemType;
import com.minelix.solo.fragment.ConnectOtherDeviceFragment;
import com.minelix.solo.fragment.DeviceMainListFragment;
import com.minelix.solo.fragment.FavoriteTrackListFragment;
import com.minelix.solo.fragment.PhoneMainFragment;
import com.minelix.solo.fragment.SetupMusicSysNoConnectFragment;
import com.minelix.solo.fragment.XiamiMainFragment;
import com.minelix.solo.fragment.XmMainFragment;
import com.minelix.solo.util.FavoriteTrack;
import com.minelix.testing.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.host.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device list, the connection to the stand-in and the main screen, on the real App.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {
    /**
     * Assigned inside lambdas passed to idleUntil, which cannot assign a local variable, so the
     * intent caught there is kept in a field.
     */
    private Intent mStarted;

    @Test
    public void tapOnTheListedDeviceOpensTheMainScreenWithItsSong() throws Exception {
        // An empty path queues the device's whole library, so once play runs there is a current
        // song, expected below as "Air".
        mpd("add \"\"");
        mpd("play");
        MainMediaActivity main = connect();

        assertEquals(DEVICE_NAME, AppConfig.getAppConfig(main).getLastConnectDeviceName());
        TextView track = main.findViewById(R.id.text_track);
        idleUntil(() -> "Air".equals(track.getText().toString()));
    }

    @Test
    public void bottomBarPlayButtonPausesAndPlaysTheDevice() throws Exception {
        mpd("add \"\"");
        mpd("play");
        MainMediaActivity main = connect();
        // The play button is clicked only once the app's status holds a song id, so the click acts
        // on a known playing song.
        idleUntil(() -> AppContext.getInstance().statusFromManager.songid > 0);

        main.findViewById(R.id.btn_play).performClick();
        idleUntil(() -> mpd("status").contains("state: pause"));
        // The second click waits until mTimeOperatePlay reads 0 again after the first one.
        idleUntil(() -> AppContext.getInstance().mTimeOperatePlay == 0);
        main.findViewById(R.id.btn_play).performClick();
        idleUntil(() -> mpd("status").contains("state: play"));
    }

    @Test
    public void notificationPlayPauseReachesTheDevice() throws Exception {
        mpd("add \"\"");
        mpd("play");
        MainMediaActivity main = connect();
        idleUntil(() -> AppContext.getInstance().statusFromManager.songid > 0);
        // Sends the play/pause action as a broadcast, the route the test name ties to the
        // notification, and expects the device to pause.
        main.sendBroadcast(new Intent("com.minelix.solo.ACTION_CONTROL_PLAY_PAUSE"));
        idleUntil(() -> mpd("status").contains("state: pause"));
    }

    @Test
    public void volumeKeyShowsTheVolumeAndStepsTheDevice() throws Exception {
        MainMediaActivity main = connect();
        pressVolume(main, KeyEvent.KEYCODE_VOLUME_UP);
        // The first up press only brings up the popup, with mVolume at the device's 40; the second
        // press changes the device by 5, to 45.
        idleUntil(() -> main.mVolume == 40); // the popup is up and knows the device's volume
        pressVolume(main, KeyEvent.KEYCODE_VOLUME_UP);
        idleUntil(() -> mpd("status").contains("volume: 45"));
    }

    @Test
    public void theVolumePopupCountsInThirtyStepsAndTheDownKeyGoesOneStepDown() throws Exception {
        MainMediaActivity main = connect();
        idleUntil(() -> AppContext.getInstance().statusFromManager.volume == 40); // the popup shows once the volume is known
        // As with the up key, the first press only shows the popup and mVolume stays 40.
        pressVolume(main, KeyEvent.KEYCODE_VOLUME_DOWN);
        idleUntil(() -> main.mVolume == 40);
        android.support.v4.app.Fragment popup = main.getSupportFragmentManager().findFragmentByTag("VolumeShowDialog");
        assertEquals("12", ((TextView) popup.getView().findViewById(R.id.txt_vol)).getText().toString()); // 40 of 100
        pressVolume(main, KeyEvent.KEYCODE_VOLUME_DOWN);
        // The popup counts 0 to 30: 40 of 100 shows as 40 * 30 / 100 = 12. One step down gives 11,
        // and 11 * 100 / 30 = 36.7 is expected back as 37.
        assertEquals(37, main.mVolume); // 11 of 30
    }

    /**
     * A key press is dispatched as a down event followed by an up event, both through the
     * activity's key handling.
     */
    private static void pressVolume(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void withoutWifiTheListGivesWayToTheNoConnectionChoice() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is marked disconnected before the device list starts, so its first look finds no
        // network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        ConnectOtherDeviceActivity list = start(ConnectOtherDeviceActivity.class, null);
        assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SetupMusicSysNoConnectFragment);

        Host.connectWifi(list, "HomeNetwork");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // the activity looks again each second
        assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ConnectOtherDeviceFragment);
    }

    @Test
    public void errorMessageOpensItsPage() throws Exception {
        AppContext.getInstance().showErrorMessage("Error", "No play address");
        // showErrorMessage starts the page from the application; its intent is taken from the
        // application's shadow and started by hand so that its extras reach the page.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity page = start(ErrorMessageActivity.class, intent);
        assertEquals("Error", ((TextView) page.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("No play address", ((TextView) page.findViewById(R.id.txt_hint_info)).getText().toString());
    }

    @Test
    public void lossOfTheDeviceGoesBackToTheDeviceList() throws Exception {
        MainMediaActivity main = connect();
        // Stopping the device must send the main screen back to the device list, with
        // SHOW_DISCONNECT_VIEW set.
        device.stop();
        idleUntil(() -> (mStarted = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(ConnectOtherDeviceActivity.class.getName(), mStarted.getComponent().getClassName());
        assertTrue(mStarted.getBooleanExtra(ConnectOtherDeviceActivity.SHOW_DISCONNECT_VIEW, false));
    }

    @Test
    public void nextStartReconnectsToTheRememberedDevice() throws Exception {
        connect();
        // closeActivities drops the screens of the first connection, so the reconnect has to start
        // from OpenExistMusicSysActivity alone.
        closeActivities();
        Activity reconnect = start(OpenExistMusicSysActivity.class, null);
        idleUntil(() -> (mStarted = shadowOf(reconnect).getNextStartedActivity()) != null);
        assertEquals(MainMediaActivity.class.getName(), mStarted.getComponent().getClassName());
    }

    @Test
    public void menuRowsOpenTheirAreas() throws Exception {
        MainMediaActivity main = connect();
        ListView menu = main.findViewById(R.id.medialist);
        // Menu rows by position: 0 favourites, 1 phone, 2 device, 3 skipped, 4 and 5 the two
        // online areas; row 6 opens SettingsActivity, an activity and not a fragment.
        Class<?>[] areas = {FavoriteTrackListFragment.class, PhoneMainFragment.class, DeviceMainListFragment.class,
                null, XiamiMainFragment.class, XmMainFragment.class};
        for (int i = 0; i < areas.length; i++) {
            if (areas[i] == null) {
                continue; // hifi: the start page, its row is shown disabled
            }
            menu.performItemClick(null, i, i);
            // The always-true condition lets the fragment change run before the last entry of
            // getFragmentList is checked.
            idleUntil(() -> true);
            assertEquals(areas[i], main.getFragmentList().get(main.getFragmentList().size() - 1).getClass());
        }
        menu.performItemClick(null, 6, 6);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void devicePlaysAPhoneFileFromThePhoneServer() throws Exception {
        File song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "phone song.mp3");
        byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++) {
            // The bytes follow i * 7 cut to a byte, so a wrong offset in the served copy fails the
            // comparison; for example byte 40 is 280 - 256 = 24.
            data[i] = (byte) (i * 7);
        }
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(data);
        }
        // A favourite that points at the phone file puts it in the favourites list, which menu row
        // 0 then opens.
        AppContext.getInstance().mFavoriteManager.add(
                new FavoriteTrack("Me", "Phone", "Phone song", song.getAbsolutePath(), null, 0, 0), null);
        MainMediaActivity main = connect();

        ((ListView) main.findViewById(R.id.medialist)).performItemClick(null, 0, 0);
        idleUntil(() -> main.findViewById(R.id.list_tracks) != null);
        ListView tracks = main.findViewById(R.id.list_tracks);
        idleUntil(() -> tracks.getAdapter() != null && tracks.getAdapter().getCount() > 0);
        // Only CONTENT rows are clicked; rows of other types in the list are skipped.
        for (int i = 0; i < tracks.getAdapter().getCount(); i++) {
            if (((FavoriteTrackListItemInfo) tracks.getAdapter().getItem(i)).type == ListItemType.CONTENT) {
                tracks.performItemClick(null, i, i);
            }
        }

        // the device gets an address on the phone's server and fetches the file from there
        Pattern queued = Pattern.compile("file: (http://\\S+)");
        // The device's playlistinfo holds the URL the app gave it for the queued phone file.
        idleUntil(() -> queued.matcher(mpd("playlistinfo")).find());
        Matcher m = queued.matcher(mpd("playlistinfo"));
        m.find();
        // The URL must name the phone's server on port 6620 and a 32-hex-digit md5 name with the
        // file's extension, not the file path.
        assertTrue(m.group(1), m.group(1).matches("http://[0-9.]+:6620/[0-9a-f]{32}\\.mp3"));
        // Fetches the file the way the device would; the whole content must come back unchanged.
        HttpURLConnection con = (HttpURLConnection) new URL(m.group(1)).openConnection();
        assertEquals(200, con.getResponseCode());
        assertArrayEquals(data, read(con.getInputStream()));
    }

    /** the device list finds the stand-in, under its name; a tap on it opens the main screen */
    @Override
    protected MainMediaActivity connect() throws Exception {
        Activity list = deviceList();
        AdapterView<?> devices = list.findViewById(R.id.list_devices);
        // The first row must show "Soundbox " followed by DEVICE_NAME.
        assertEquals("Soundbox " + DEVICE_NAME,
                ((TextView) devices.getChildAt(0).findViewById(R.id.text_list_item)).getText().toString());
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        // Robolectric only records the activity a tap starts, so the recorded intent is started by
        // hand.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(MainMediaActivity.class.getName(), next.getComponent().getClassName());
        return start(MainMediaActivity.class, next);
    }

    /**
     * The device's name as the list shows it after "Soundbox ", and the name AppConfig keeps as
     * the last connected device.
     */
    private static final String DEVICE_NAME = "ABCD0001";

    /**
     * Reads a stream to its end in 4096-byte chunks and closes it; an empty stream gives an empty
     * array.
     */
    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
