/*
 * Checks favourites and song downloads through the real screens of the main activity and reads the
 * results from the managers on AppContext. Before each test, a copy of one library track goes into
 * a temporary folder that a FileWebServer serves over HTTP; the overridden closeActivities() stops
 * it after the base class has closed the activities. tracksOf() taps a menu row and then searches
 * the fragment tree for the wanted page's list. row() and names() read that list, and
 * playerOfAWebSong() queues the web song on the device and opens the player.
 */
package com.minelix.solo.fragment;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minelix.dms500.AppContext;
import com.minelix.solo.MainMediaActivity;
import com.minelix.solo.R;
import com.minelix.solo.adapter.ComplexListItemInfo;
import com.minelix.solo.adapter.ListItemType;
import com.minelix.solo.util.DownloadChooseAgent;
import com.minelix.solo.util.DownloadedFile;
import com.minelix.solo.util.FavoriteManager;
import com.minelix.solo.util.FavoriteTrack;
import com.minelix.testing.AppTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.host.Host;
import standin.web.FileWebServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Favourites (a list's favourite button, the favourites page, its batch edit, kept for the next
 * start) and downloads of songs (the player's download button, the quality dialog) on the real App.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesAndDownloadsTest extends AppTestBase {
    @Rule
    public TemporaryFolder web = new TemporaryFolder();
    /**
     * Serves web's root on port 80 and is stopped after each test, since each test starts a new
     * one.
     */
    private FileWebServer mWeb;
    /**
     * Bytes of the served song, kept to compare with a downloaded file byte for byte.
     */
    private byte[] mSong;

    @Before
    public void aSongOnTheWeb() throws Exception {
        mSong = Files.readAllBytes(new File(music.getRoot(), "usb1/Jazz/Blue Trio - Night Walk.mp3").toPath());
        Files.write(new File(web.getRoot(), "night.mp3").toPath(), mSong);
        // Port 80 is the default port of the plain http URLs that the tests give the device and
        // the download agent.
        mWeb = new FileWebServer(web.getRoot(), Host.SERVERS, 80);
    }

    @After
    @Override
    public void closeActivities() {
        // The activities close first, and only then does the server stop.
        super.closeActivities();
        mWeb.stop();
    }

    @Test
    public void aTrackFavouritedInTheDeviceListIsOnTheFavouritesPageAtTheNextStart() throws Exception {
        MainMediaActivity main = connect();
        // Menu row 2 opens the device library, and its track list is found among the child
        // fragments by the page's class.
        ListView tracks = tracksOf(main, 2, DeviceTrackListFragment.class);
        idleUntil(() -> row(tracks, "Air") != null);
        row(tracks, "Air").findViewById(R.id.btn_edit).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The edit dialog's favourite button marks this row's track.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_favorite).performClick();

        closeActivities();
        // Closing the activities and building a new FavoriteManager from the application makes the
        // favourites load from what was stored, as at a new start; menu row 0 then opens the
        // favourites page.
        AppContext.getInstance().mFavoriteManager = new FavoriteManager(RuntimeEnvironment.getApplication());
        ListView favourites = tracksOf(connect(), 0, FavoriteTrackListFragment.class);
        idleUntil(() -> names(favourites).equals("[Air]"));
    }

    @Test
    public void unfavouriteInTheBatchEditDropsTheTrack() throws Exception {
        FavoriteManager favorites = AppContext.getInstance().mFavoriteManager;
        // Two favourites are put straight into the manager, without the UI, so the page opens with
        // two known rows.
        favorites.add(new FavoriteTrack("Hall Quartet", "Strings", "Air", "InternalStorage/Classical/Hall Quartet - Air.mp3", null, 1, 0), null);
        favorites.add(new FavoriteTrack("Stone Road", "Highway", "Engine", "usb1/Rock/Stone Road - Engine.mp3", null, 1, 0), null);
        MainMediaActivity main = connect();
        ListView favourites = tracksOf(main, 0, FavoriteTrackListFragment.class);
        idleUntil(() -> favourites.getChildCount() > 0);
        // On this page the edit button opens the batch edit page rather than a per-track dialog.
        favourites.getChildAt(0).findViewById(R.id.btn_edit).performClick(); // "Select"
        // Row -1 taps no menu row, so the batch list is looked up in the page already showing.
        ListView batch = tracksOf(main, -1, FavoriteBatchEditFragment.class);
        idleUntil(() -> batch.getChildCount() > 1);
        batch.performItemClick(batch.getChildAt(1), 1, 1); // Air
        main.findViewById(R.id.btn_unfavorite).performClick();

        // The batch list drops the track at once, and a fresh FavoriteManager sees one stored
        // entry, so the removal is saved before "complete" is tapped.
        assertEquals("[Engine]", names(batch));
        assertEquals(1, new FavoriteManager(RuntimeEnvironment.getApplication()).getList().size());
        main.findViewById(R.id.btn_complete).performClick();
        // After "complete" the favourites page lists only the track that remains.
        idleUntil(() -> names(favourites).equals("[Engine]"));
    }

    @Test
    public void thePlayersDownloadWritesTheSongAndListsIt() throws Exception {
        View download = playerOfAWebSong();
        download.performClick();

        // The expected file is named after the song's artist and title, not after night.mp3 in the
        // URL.
        File file = new File(AppContext.getInstance().getStorageDirectory("song"), "Blue Trio - Night Walk.mp3");
        // The manager gets its entry when the download ends, so the file is read only after that.
        idleUntil(() -> AppContext.getInstance().mDownloadedFileManager.getList().size() == 1);
        assertArrayEquals(mSong, Files.readAllBytes(file.toPath()));
        assertEquals(file.getAbsolutePath(), AppContext.getInstance().mDownloadedFileManager.getList().get(0).getLocalPath());
    }

    @Test
    public void aSecondDownloadOfADownloadedSongIsRefused() throws Exception {
        // The song is already on disk under another name and is registered with the same URL the
        // player will offer.
        File file = new File(AppContext.getInstance().getStorageDirectory("song"), "night.mp3");
        Files.write(file.toPath(), mSong);
        AppContext.getInstance().mDownloadedFileManager.add(new DownloadedFile("Blue Trio", "Night Walk", "Night Walk",
                "http://upgrade.example/night.mp3", null, file.getAbsolutePath(), -1, 0));
        View download = playerOfAWebSong();
        download.performClick();

        // toastText() reads the app's own toast layout, so the wait needs a toast that has been
        // shown and that text.
        idleUntil(() -> ShadowToast.shownToastCount() > 0 && toastText().equals("Already download"));
        // Still one file in the folder: the refused download wrote no second copy.
        assertEquals(1, file.getParentFile().list().length);
    }

    @Test
    public void highQualityIsRefusedWhileTheHifiAccountIsNotInService() throws Exception {
        MainMediaActivity main = connect();
        // The agent is built directly instead of through the player.
        DownloadChooseAgent agent = new DownloadChooseAgent("Blue Trio", "Night Walk", "Night Walk",
                "http://upgrade.example/night.mp3", null, 4, 42);
        agent.setSupportFragmentManage(main);
        // The agent is given both the activity and its fragment manager before the dialog opens.
        agent.setFragmentManager(main.getSupportFragmentManager());
        agent.openChooseDownloadTypeDialog(null);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The high-quality title starts disabled.
        assertFalse(dialog.findViewById(R.id.hq_title_tv).isEnabled());

        dialog.findViewById(R.id.hq_page).performClick(); // the user picks the lossless row
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.sq_choose_imageview).getVisibility());
        dialog.findViewById(R.id.download_btn).performClick();
        idleUntil(() -> AppContext.getInstance().mDownloadedFileManager.getList().size() == 1);
        // Even after the tap on that row, the saved download has the "normal" quality.
        assertEquals("normal", AppContext.getInstance().mDownloadedFileManager.getList().get(0).getQuality());
    }

    /** the device plays a song of the web server; the player page is open, its download button ready */
    private View playerOfAWebSong() throws Exception {
        // The web song is queued and playing on the device before connecting, so the app finds it
        // at once.
        mpd("add http://upgrade.example/night.mp3");
        mpd("play");
        MainMediaActivity main = connect();
        // A songid above zero shows the app has received the status of a playing song.
        idleUntil(() -> AppContext.getInstance().statusFromManager.songid > 0);
        main.findViewById(R.id.parent_bottom_bar).performClick();
        // the player knows the song: a web song can be downloaded, not favourited
        idleUntil(() -> main.findViewById(R.id.btn_download) != null && main.findViewById(R.id.btn_download).isEnabled()
                && !main.findViewById(R.id.btn_favorite).isEnabled());
        return main.findViewById(R.id.btn_download);
    }

    /** the list of tracks of the page that the menu's row opens (-1: of the page now showing) */
    private static ListView tracksOf(MainMediaActivity main, int menuRow, Class<? extends Fragment> page) throws Exception {
        // A negative row taps nothing and searches the page already showing.
        if (menuRow >= 0) {
            ((ListView) main.findViewById(R.id.medialist)).performItemClick(null, menuRow, menuRow);
        }
        ListView[] found = new ListView[1];
        // The assignment inside the wait keeps the found list; polling is needed because fragments
        // attach over several looper passes.
        idleUntil(() -> (found[0] = tracksOf(main.getSupportFragmentManager(), page)) != null);
        return found[0];
    }

    private static ListView tracksOf(FragmentManager fm, Class<? extends Fragment> page) {
        // Depth-first: a fragment of the wanted class that has a view gives its list_tracks view,
        // and any other fragment, or one of that class with no view yet, has its child fragments
        // searched.
        for (Fragment f : fm.getFragments()) {
            View list = page.isInstance(f) && f.getView() != null ? f.getView().findViewById(R.id.list_tracks)
                    : tracksOf(f.getChildFragmentManager(), page);
            // A pull-to-refresh wrapper yields its inner ListView, a plain ListView is returned as
            // it is, and null moves on to the next fragment.
            if (list instanceof PullToRefreshListView) {
                return ((PullToRefreshListView) list).getRefreshableView();
            } else if (list != null) {
                return (ListView) list;
            }
        }
        return null;
    }

    /** the row showing the track of that name */
    private static View row(ListView list, String name) {
        // Only laid-out children are searched, with child i mapped to adapter position first
        // visible + i, so a track scrolled off screen gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof ComplexListItemInfo && name.equals(((ComplexListItemInfo) item).getName())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** the names of the content rows of a favourites or batch-edit list */
    private static String names(ListView list) {
        List<String> names = new ArrayList<>();
        // Reads the adapter rather than the views, so rows off screen count too; rows that are not
        // CONTENT, such as headers, are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ComplexListItemInfo row = (ComplexListItemInfo) list.getAdapter().getItem(i);
            if (row.type == ListItemType.CONTENT) {
                names.add(row.getName());
            }
        }
        // Returned as a String so that tests compare with a literal such as "[Air]".
        return names.toString();
    }

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_info)).getText().toString();
    }
}
