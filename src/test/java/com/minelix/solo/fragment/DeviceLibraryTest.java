/*
 * Drives the device library from the main menu through the real folder page, and checks each
 * result on the device through mpd() queries and on the files under music's root.
 * openDeviceLibrary() connects, opens the page and keeps its list in mFolder, which rows(), tap()
 * and open() then read, so a test must call it before those helpers. The paste tests set App's
 * static paste state (source list, content kind, copy or move) before the page opens, so the
 * dialog shown on entering a folder offers a paste button. The @Before resets that state so one
 * test's clipboard never reaches the next.
 */
package com.minelix.solo.fragment;

import android.app.Dialog;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.dms500.AppContext;
import com.minelix.solo.App;
import com.minelix.solo.MainMediaActivity;
import com.minelix.solo.R;
import com.minelix.solo.adapter.DeviceFolderListItemInfo;
import com.minelix.solo.fileManageUnity.FileManagerCallBack;
import com.minelix.solo.fileManageUnity.TrackFileInfo;
import com.minelix.testing.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The device library (the menu's "Source device") against the device stand-in: its folder page,
 * playing from it and the file operations between the phone and the device.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceLibraryTest extends AppTestBase {
    /**
     * Path of one library track, relative to music's root, so it works both as a file path and as
     * the name mpd lists; several tests copy, move or delete it.
     */
    private static final String JAZZ = "usb1/Jazz/Blue Trio - Night Walk.mp3";
    private ListView mFolder;

    @Before
    public void nothingToPaste() {
        // App's paste state is static and outlives a test, so without this reset a folder page
        // opened later could show a paste dialog left over from an earlier test.
        App.setPasteState(App.STATE_NONE);
    }

    @Test
    public void folderPageListsTheDeviceFoldersAndOpensOne() throws Exception {
        openDeviceLibrary();
        // rows() leaves out the list's first two positions, so only the device's folders appear
        // here, in the page's order.
        assertEquals("[InternalStorage, usb1]", rows().toString());
        open("usb1");
        // The directory label shows the opened path with a leading slash, while mpd paths have
        // none.
        assertEquals("/usb1", ((TextView) mFolder.getRootView().findViewById(R.id.text_dir)).getText().toString());
        assertEquals("[Jazz, Rock, Mix.m3u]", rows().toString());
    }

    @Test
    public void tappingATrackPlaysItOnTheDevice() throws Exception {
        openDeviceLibrary();
        open("usb1");
        open("Jazz");
        // indexOf gives a position within rows(), and tap() adds the two leading list positions to
        // it.
        tap(rows().indexOf("Blue Trio - Slow River.mp3"));
        // Playback is checked on the device, not in the UI: the current song's path and a play
        // state must both be reported before the wait ends.
        idleUntil(() -> mpd("currentsong").contains("file: usb1/Jazz/Blue Trio - Slow River.mp3")
                && mpd("status").contains("state: play"));
    }

    @Test
    public void aTrackCopiedFromThePhoneIsInTheDeviceFolderAndDatabase() throws Exception {
        File song = new File(Environment.getExternalStorageDirectory(), "Music/Phone Song.mp3");
        song.getParentFile().mkdirs();
        // The phone file is a copy of JAZZ, so it has a known length to compare after the paste.
        Files.copy(new File(music.getRoot(), JAZZ).toPath(), song.toPath());
        // what the phone's track page keeps when the user chooses "copy" on a song
        ArrayList<TrackFileInfo> copied = new ArrayList<>();
        // A phone source is given by its absolute path, while the move test gives a device source
        // by its library-relative path.
        copied.add(new TrackFileInfo(TrackFileInfo.SRC_PHONE_TRACK, song.getPath(), "Phone Song"));
        App.setSrcFileUrlArray(copied);
        App.setPasteContent(App.PASTE_CONTENT_TRACK);
        App.setPasteState(App.STATE_COPY);

        openDeviceLibrary();
        open("usb1");
        // With STATE_COPY set, entering a folder shows a dialog, and its paste button targets the
        // folder now open, here usb1.
        ShadowDialog.getLatestDialog().findViewById(R.id.paste_btn).performClick();
        idleUntil(() -> mpd("listall usb1").contains("file: usb1/Phone Song.mp3") && rows().contains("Phone Song.mp3"));
        // Equal lengths on the device's disk show that the whole file arrived, not just an mpd
        // database entry.
        assertEquals(song.length(), new File(music.getRoot(), "usb1/Phone Song.mp3").length());
        // A finished paste puts the paste state back to none.
        assertEquals(App.STATE_NONE, App.getPasteState());
    }

    @Test
    public void deleteRemovesTheTrackFromTheDevice() throws Exception {
        openDeviceLibrary();
        open("usb1");
        open("Jazz");
        int row = rows().indexOf("Blue Trio - Night Walk.mp3");
        // getChildAt counts only laid-out views, so the list position row + 2 (pull header and
        // play-all row come first) is shifted back by the first visible position.
        mFolder.getChildAt(row + 2 - mFolder.getFirstVisiblePosition()).findViewById(R.id.btn_edit).performClick();
        // The edit dialog shows asynchronously, so the wait is for its delete button, not just for
        // any dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.delete_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_btn).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        // Delete first asks for confirmation and names the file with its extension.
        assertEquals("Delete track \"Blue Trio - Night Walk.mp3\"?", ((TextView) warning.findViewById(R.id.content_text)).getText().toString());
        warning.findViewById(R.id.dialog_warning_confirm_btn).performClick();
        // Both the mpd listing and the page must lose the track before the file on disk is
        // checked.
        idleUntil(() -> !mpd("listall usb1/Jazz").contains(JAZZ) && !rows().contains("Blue Trio - Night Walk.mp3"));
        assertFalse(new File(music.getRoot(), JAZZ).exists());
    }

    @Test
    public void aFolderCopiedIntoASiblingWhoseNameStartsWithItsNameIsPasted() throws Exception {
        // "Jazz Live" is a sibling whose name begins with "Jazz", so a plain prefix comparison of
        // the two paths would place the target inside the copied folder.
        File live = new File(music.getRoot(), "usb1/Jazz Live/Blue Trio - Night Walk (Live).mp3");
        live.getParentFile().mkdirs();
        Files.copy(new File(music.getRoot(), JAZZ).toPath(), live.toPath());
        // mpd lists a new file only after an update, and the wait makes sure the folder is in its
        // database before the page loads.
        mpd("update");
        idleUntil(() -> mpd("listall usb1").contains("directory: usb1/Jazz Live"));

        openDeviceLibrary();
        open("usb1");
        int row = rows().indexOf("Jazz");
        mFolder.getChildAt(row + 2 - mFolder.getFirstVisiblePosition()).findViewById(R.id.btn_edit).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.copy_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.copy_btn).performClick();
        open("Jazz Live");
        ShadowDialog.getLatestDialog().findViewById(R.id.paste_btn).performClick();
        TextView warning = ShadowDialog.getLatestDialog().findViewById(R.id.content_text);
        // A refused paste would show a dialog with warning text; the text itself is asserted null
        // so that a failure prints the message.
        assertNull(warning == null ? null : warning.getText().toString());
        // The quotes are needed because the path holds a space; the copied folder must appear
        // nested under Jazz Live with its file.
        idleUntil(() -> mpd("listall \"usb1/Jazz Live\"").contains("file: usb1/Jazz Live/Jazz/Blue Trio - Night Walk.mp3")
                && rows().contains("Jazz"));
    }

    @Test
    public void aTrackMovedOutOfAFolderNamedMediaLeavesThatFolder() throws Exception {
        // A copy of the track is put in usb1/media, so the move has to take it out of a folder of
        // that name.
        File song = new File(music.getRoot(), "usb1/media/Blue Trio - Night Walk.mp3");
        song.getParentFile().mkdirs();
        Files.copy(new File(music.getRoot(), JAZZ).toPath(), song.toPath());
        mpd("update");
        idleUntil(() -> mpd("listall usb1").contains("directory: usb1/media"));
        // what the device's track page keeps when the user chooses "move" on that song
        ArrayList<TrackFileInfo> moved = new ArrayList<>();
        // A device source is named by its library-relative path, as mpd lists it.
        moved.add(new TrackFileInfo(TrackFileInfo.SRC_DEVICE_TRACK, "usb1/media/Blue Trio - Night Walk.mp3", "Night Walk"));
        App.setSrcFileUrlArray(moved);
        App.setPasteContent(App.PASTE_CONTENT_TRACK);
        App.setPasteState(App.STATE_MOVE);

        openDeviceLibrary();
        open("usb1");
        open("Rock");
        ShadowDialog.getLatestDialog().findViewById(R.id.paste_btn).performClick();
        // The end of the move shows as the paste state going back to none, after which both disk
        // checks must hold.
        idleUntil(() -> App.getPasteState() == App.STATE_NONE);
        assertTrue(new File(music.getRoot(), "usb1/Rock/Blue Trio - Night Walk.mp3").exists());
        assertFalse(song.exists());
    }

    @Test
    public void pasteWithNothingCopiedIsRefused() {
        String[] failed = new String[1];
        // Calls the file operation directly with an empty list; the callback writes which outcome
        // fired into failed[0], so the refusal is checked without any UI.
        boolean started = AppContext.getInstance().mFileOperation.copyFile(new ArrayList<TrackFileInfo>(), "usb1", null,
                new FileManagerCallBack<String>() {
                    @Override
                    public void onSuccess(String result, Object obj) {
                        failed[0] = "copied";
                    }

                    @Override
                    public void onFailed(int errorCode, String result, Object obj) {
                        failed[0] = errorCode + " " + result;
                    }

                    @Override
                    public void onCancled(Object obj) {
                        failed[0] = "cancelled";
                    }
                });
        // No wait comes before these checks, so the refusal has to be reported through onFailed
        // before copyFile returns false.
        assertFalse(started);
        assertEquals("1001 不存在需要复制的文件", failed[0]);
    }

    /** connects to the stand-in from the device list, opens the menu's "Source device" row */
    private void openDeviceLibrary() throws Exception {
        MainMediaActivity main = connect();
        ListView menu = main.findViewById(R.id.medialist);
        // Menu position 2 is the device source row.
        menu.performItemClick(null, 2, 2);
        idleUntil(() -> main.findViewById(R.id.list_folder) != null);
        mFolder = main.<com.handmark.pulltorefresh.library.PullToRefreshListView>findViewById(R.id.list_folder).getRefreshableView();
        // Waiting for usb1 means rows() holds the device's folders rather than an empty or loading
        // list.
        idleUntil(() -> rows().contains("usb1"));
    }

    /** the names of the folder page's rows below its "play all" row */
    private List<String> rows() {
        List<String> names = new ArrayList<>();
        // Starting at 2 skips the pull header and the play-all row; the adapter check lets rows()
        // return an empty list before the page has loaded, so waits can poll it.
        for (int i = 2; mFolder.getAdapter() != null && i < mFolder.getAdapter().getCount(); i++) {
            names.add(((DeviceFolderListItemInfo) mFolder.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** a tap on the row of that index in rows(): the list counts its pull header and "play all" row first */
    private void tap(int row) throws Exception {
        // Waits until the view at row + 2 is laid out; this only works for rows on the first
        // screen.
        idleUntil(() -> mFolder.getChildCount() > row + 2);
        mFolder.performItemClick(mFolder.getChildAt(row + 2 - mFolder.getFirstVisiblePosition()), row + 2, 0);
    }

    private void open(String folder) throws Exception {
        tap(rows().indexOf(folder));
        // Opening is seen in two steps: the tapped name leaves the list, then the new folder's
        // rows arrive; without the second wait rows() could be read while still empty.
        idleUntil(() -> !rows().contains(folder));
        idleUntil(() -> !rows().isEmpty());
    }
}
