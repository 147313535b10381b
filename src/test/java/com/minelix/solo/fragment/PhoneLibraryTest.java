/*
 * Covers the phone's own music: MusicScanManager scans the shared storage that HostMediaStore
 * prepares into MusicScanDatabase, and the phone library pages show what it found. The scanner
 * shadow in @Config and install() in @Before are both in place before any scan runs. scanAll() and
 * scanFiles() block on a Reply that the manager's listener completes, and scanned() then reads the
 * file table directly. The play test taps a phone track and checks what the device fetched from
 * the phone's HTTP server.
 */
package com.minelix.solo.fragment;

import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.minelix.dms500.AppContext;
import com.minelix.solo.MainMediaActivity;
import com.minelix.solo.R;
import com.minelix.solo.adapter.ListItemType;
import com.minelix.solo.util.MusicScanDatabase;
import com.minelix.solo.util.MusicScanEntity;
import com.minelix.solo.util.MusicScanManager;
import com.minelix.testing.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.host.Host;
import standin.host.HostMediaStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's music (the host's files on its shared storage): the scan, the phone library's pages,
 * and a track played on the device stand-in through the phone's server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaStore.Scanner.class)
public class PhoneLibraryTest extends AppTestBase {
    @Before
    public void phoneWithMusic() throws Exception {
        HostMediaStore.install();
    }

    @Test
    public void scanFindsThePhoneMusicByFolderAlbumAndArtist() throws Exception {
        scanAll();
        PhoneMainFragment phone = openPhone(connect());
        // Pages are taken from mListFragmentInfo by index: 0 folders, 1 tracks, 2 albums, 3
        // artists.
        PhoneFolderListFragment folders = (PhoneFolderListFragment) phone.mListFragmentInfo.get(0).fragment;
        idleUntil(() -> folders.mAdapter != null);
        ((ViewPager) phone.getView().findViewById(R.id.pager_media)).setCurrentItem(3);
        PhoneAlbumListFragment albums = (PhoneAlbumListFragment) phone.mListFragmentInfo.get(2).fragment;
        PhoneArtistListFragment artists = (PhoneArtistListFragment) phone.mListFragmentInfo.get(3).fragment;
        idleUntil(() -> albums.mAlbumAdapter != null && artists.mArtistAdapter != null);

        // Each entry is a name followed by its subCounts, and only CONTENT rows count; a folder
        // can show 0, and songs lacking tags are grouped under Noalbum and Noartist.
        assertEquals("[Download 1, Evening 2, Hi-Res 1, Road Trip 1, Solo 0]", folders.listFolder.stream()
                .filter(r -> r.type == ListItemType.CONTENT).map(r -> r.getName() + " " + r.subCounts).collect(Collectors.toList()).toString());
        assertEquals("[Harbor 2, Noalbum 1, Open Plains 1, Weekdays 1]", albums.listAlbum.stream()
                .filter(r -> r.type == ListItemType.CONTENT).map(r -> r.getName() + " " + r.subCounts).collect(Collectors.toList()).toString());
        assertEquals("[Dust Kings 1, Lena Park 2, Mira Sol 1, Noartist 1]", artists.listArtist.stream()
                .filter(r -> r.type == ListItemType.CONTENT).map(r -> r.getName() + " " + r.subCounts).collect(Collectors.toList()).toString());
    }

    @Test
    public void aTappedTrackIsFetchedByTheDeviceFromThePhonesServer() throws Exception {
        PhoneMainFragment phone = openPhone(connect());
        PhoneTrackListFragment tracks = (PhoneTrackListFragment) phone.mListFragmentInfo.get(1).fragment;
        idleUntil(() -> tracks.mTrackAdapter != null);
        tracks.list_track.performItemClick(null, 2, 2); // the list's header, the "play all" row, then the first song
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // the line-in check first
        // device.fetched() maps each URL the device requested to what it got back.
        idleUntil(() -> !device.fetched().isEmpty());

        Map.Entry<String, String> fetched = device.fetched().entrySet().iterator().next();
        // The URL must name the phone's host on port 6620 with a 32-digit hex name and the
        // extension; the key is the message, so a failure prints it.
        assertTrue(fetched.getKey(), fetched.getKey().matches("http://" + Host.PHONE + ":6620/[0-9a-f]{32}\\.mp3"));
        // What the device got must end with the title and artist of the tapped song.
        assertTrue(fetched.getValue(), fetched.getValue().endsWith("bytes: Harbor Lights / Lena Park"));
    }

    @Test
    public void aRescanAfterAFileIsDeletedDropsIt() throws Exception {
        scanAll();
        File aiff = new File(Environment.getExternalStorageDirectory(), HostMediaStore.DEVICE_ONLY);
        // After a full scan the file table holds a single path, that of DEVICE_ONLY.
        assertEquals("[" + aiff.getAbsolutePath() + "]", scanned().toString());

        assertTrue(aiff.delete());
        boolean[] changed = {false};
        // The second argument runs when the check finds a change, and its flag is polled.
        AppContext.getInstance().mMusicScanManager.selfCheck(null, () -> changed[0] = true);
        idleUntil(() -> changed[0]);
        assertEquals("[]", scanned().toString());
    }

    @Test
    public void aRescanOfAFolderKeepsTheSiblingWhoseNameStartsWithIt() throws Exception {
        scanAll();
        File aiff = new File(Environment.getExternalStorageDirectory(), HostMediaStore.DEVICE_ONLY);
        // "Hi" sits beside Hi-Res, the aiff's folder, and is a prefix of its name; rescanning "Hi"
        // while it is empty, and again once it is deleted, must both leave the aiff's row in
        // place.
        File hi = new File(aiff.getParentFile().getParentFile(), "Hi"); // beside Hi-Res
        assertTrue(hi.mkdir());
        scanFiles(hi);
        assertEquals("[" + aiff.getAbsolutePath() + "]", scanned().toString());

        assertTrue(hi.delete());
        scanFiles(hi);
        assertEquals("[" + aiff.getAbsolutePath() + "]", scanned().toString());
    }

    /** a folder rescanned as the phone's folder page and file operations do it */
    private static void scanFiles(File folder) throws InterruptedException {
        Reply<Boolean> done = new Reply<>();
        // Takes an array of paths; the listener completes the Reply, on success or with the error.
        AppContext.getInstance().mMusicScanManager.scanFiles(new String[]{folder.getAbsolutePath()}, finished(done), null);
        await(done);
    }

    /** the scan as Settings' "Scan phone music" runs it */
    private static void scanAll() throws InterruptedException {
        Reply<Boolean> done = new Reply<>();
        AppContext.getInstance().mMusicScanManager.scanAll(finished(done));
        await(done);
    }

    private static MusicScanManager.OnFinishListener finished(Reply<Boolean> done) {
        return new MusicScanManager.OnFinishListener() {
            @Override
            public void onSuccess() {
                done.onSuccess(true);
            }

            @Override
            public void onFailed(int ret, String reason) {
                done.onError(ret, reason);
            }
        };
    }

    private static List<String> scanned() {
        List<String> files = new ArrayList<>();
        MusicScanDatabase db = new MusicScanDatabase(RuntimeEnvironment.getApplication());
        // Reads every row of the file table and uses only its "file" column.
        Cursor c = db.query(MusicScanDatabase.TABLE_NAME_FILE, MusicScanEntity.projections, null, null, null);
        while (c.moveToNext()) {
            files.add(c.getString(c.getColumnIndexOrThrow("file")));
        }
        c.close();
        // Both the cursor and the database are closed before returning, so each call opens its
        // own.
        db.checkClose();
        return files;
    }

    /** the menu's "Source phone" row */
    private static PhoneMainFragment openPhone(MainMediaActivity main) throws InterruptedException {
        ((ListView) main.findViewById(R.id.medialist)).performItemClick(null, 1, 1);
        idleUntil(() -> main.findViewById(R.id.pager_media) != null);
        // Once the pager shows, the phone page is the last fragment the activity lists.
        return (PhoneMainFragment) main.getFragmentList().get(main.getFragmentList().size() - 1);
    }
}
