/*
 * Drives the app's xiami screens under Robolectric against a local web server whose xiami hosts
 * answer from a catalogue file, checking lists, their order, device playback and the error view.
 * Setup starts the server, routes xiami and connects; close shuts the activities, then the server.
 * Tests reach a screen by tapping the media list or by pushing a fragment with show, then poll
 * with waitFor, since loads finish asynchronously. Helpers read content rows from adapters, the
 * queue from mpd output and the cache sizes under the app's lock.
 */
package com.minelix.solo;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minelix.dms500.AppContext;
import com.minelix.solo.adapter.ComplexListItemInfo;
import com.minelix.solo.adapter.ListItemType;
import com.minelix.solo.adapter.XiamiArtistListItemInfo;
import com.minelix.solo.fragment.BaseSupportFragment;
import com.minelix.solo.fragment.XiamiAlbumListFragment;
import com.minelix.solo.fragment.XiamiCollectionMainFragment;
import com.minelix.solo.fragment.XiamiCollectionTagsFragment;
import com.minelix.solo.fragment.XiamiMainFragment;
import com.minelix.solo.fragment.XiamiMusicMainFragment;
import com.minelix.solo.fragment.XiamiRadioMainFragment;
import com.minelix.solo.fragment.XiamiRankListFragment;
import com.minelix.solo.fragment.XiamiTrackListFragment;
import com.minelix.solo.xiami.cache.XiamiArtistDatabase;
import com.minelix.testing.AppTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.host.Host;
import standin.web.FileWebServer;
import standin.web.XiamiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The xiami screens against the service's replacement (XiamiServer behind the SDK stand-in) and
 * the device stand-in, on the real App.
 */
@RunWith(RobolectricTestRunner.class)
public class XiamiTest extends AppTestBase {
    /**
     * Created for each test on port 80 and stopped in close.
     */
    private FileWebServer mWeb;
    private MainMediaActivity mMain;

    @Before
    public void connectWithTheService() throws Exception {
        // Files under stubs/update answer for Host.SERVERS, and the XiamiServer route then takes
        // the xiami hosts.
        mWeb = new FileWebServer(new File("stubs/update"), Host.SERVERS, 80);
        mWeb.route(new XiamiServer(new File("stubs/xiami/catalogue.json")), XiamiServer.HOSTS);
        // Connecting after both routes exist lets the app's first requests, including the update
        // that fills the artist cache, reach local data.
        mMain = connect();
    }

    @After
    public void close() {
        closeActivities();
        mWeb.stop();
    }

    @Test
    public void artistPageListsTheRegionsArtistsThatTheWordbookUpdateCached() throws Exception {
        ((ListView) mMain.findViewById(R.id.medialist)).performItemClick(null, 4, 4); // Source xiami
        // Position 4 pushes the xiami main fragment synchronously, so top() is checked without
        // waiting.
        assertTrue(top() instanceof XiamiMainFragment);
        XiamiArtistDatabase db = AppContext.getInstance().mXiamiArtistDatabase;
        // The cache fills in the background after connecting; waiting for 4 Chinese and 2 Korean
        // rows means the artist page reads complete tables.
        waitFor(() -> count(db, XiamiArtistDatabase.TABLE_NAME_CHINESE) == 4 && count(db, XiamiArtistDatabase.TABLE_NAME_KOREA) == 2);

        top().getView().findViewById(R.id.btn_artist).performClick();
        // opened waits until the tapped fragment is on top with a view, and list unwraps the
        // pull-to-refresh wrapper.
        ListView chinese = list(opened(XiamiMusicMainFragment.class), R.id.list_pullList);
        // the popular ones (over 20000 likes) first, then all by pinyin; under 1000 likes left out
        waitFor(() -> rows(chinese).size() == 5);
        List<String> shown = new ArrayList<>();
        // Positions 1 to 5 are cast to read englishName, which the rows helper does not return.
        for (int i = 1; i <= 5; i++) {
            shown.add(((XiamiArtistListItemInfo) chinese.getAdapter().getItem(i)).englishName);
        }
        // Of the 4 cached artists, one falls under 1000 likes, leaving 3 in pinyin order; the 2
        // over 20000 likes head the list and recur among those 3, so there are 5 rows.
        assertEquals(Arrays.asList("Zhou Yao", "Lin Xiaoyu", "Lin Xiaoyu", "Qingshi Band", "Zhou Yao"), shown);
    }

    @Test
    public void anArtistsAlbumsNewestFirstOpenTheAlbumsTracks() throws Exception {
        XiamiAlbumListFragment albums = new XiamiAlbumListFragment();
        albums.setArtistId(11);
        ListView list = list(show(albums), R.id.list_pullList);
        waitFor(() -> rows(list).size() == 2);
        assertEquals(Arrays.asList("Polar Night", "Aurora"), rows(list));

        // Position 0 is the pull header, so position 2 opens the second album.
        list.performItemClick(null, 2, 2);
        ListView tracks = list(opened(XiamiTrackListFragment.class), R.id.list_track);
        waitFor(() -> rows(tracks).size() == 3);
        assertEquals(Arrays.asList("Aurora", "Fjord", "Midnight Sun"), rows(tracks));
    }

    @Test
    public void aTappedTrackPlaysItsFileOnTheDevice() throws Exception {
        XiamiTrackListFragment album = new XiamiTrackListFragment();
        album.setTrackType(XiamiTrackListFragment.TRACK_TYPE.TRACK_TYPE_UnderAlbum);
        album.setAlbumId(113);
        ListView tracks = list(show(album), R.id.list_track);
        waitFor(() -> rows(tracks).size() == 2);

        row(tracks, 2).performClick(); // Morning Tea
        // Playback is confirmed by the fetched file, by mpd's play state and by a queue holding
        // just that title.
        waitFor(() -> device.fetched().containsKey("http://files.selvanix.com.example/audio/1106.mp3"));
        assertTrue(mpd("status").contains("state: play"));
        assertEquals(Arrays.asList("Morning Tea"), queue("Title"));
    }

    @Test
    public void aCollectionByTagQueuesItsTracks() throws Exception {
        View collections = show(new XiamiCollectionMainFragment());
        ListView recommended = list(collections, R.id.list_pullList);
        waitFor(() -> rows(recommended).size() == 5);
        collections.findViewById(R.id.btn_title).performClick();
        View tags = opened(XiamiCollectionTagsFragment.class);
        // More than one tag button means the tags have loaded; every button reading Rock is
        // clicked.
        waitFor(() -> views(tags, R.id.btn_tag).size() > 1);
        for (View tag : views(tags, R.id.btn_tag)) {
            if (((TextView) tag).getText().toString().equals("Rock")) {
                tag.performClick();
            }
        }
        // The tag reloads the same recommended list in place, so its rows drop from 5 to 2.
        waitFor(() -> rows(recommended).size() == 2);
        assertEquals(Arrays.asList("Night Drive", "Workout Mix"), rows(recommended)); // most played first

        recommended.performItemClick(null, 1, 1);
        View night = opened(XiamiTrackListFragment.class);
        ListView tracks = list(night, R.id.list_track);
        waitFor(() -> rows(tracks).size() == 5);
        // All five tracks are queued in list order, and the first file is checked by its address.
        night.findViewById(R.id.ll_addque).performClick();
        waitFor(() -> queue("Title").size() == 5);
        assertEquals(Arrays.asList("Polar Night", "Harbor Town", "Summer Waves", "Seoul Night", "Stone Steps"), queue("Title"));
        assertEquals("http://files.selvanix.com.example/audio/1104.mp3", queue("file").get(0));
    }

    @Test
    public void aRankListsItsSongsMostPlayedFirst() throws Exception {
        XiamiRankListFragment ranks = new XiamiRankListFragment();
        ListView list = list(show(ranks), R.id.list_pullList);
        // Position 6 is the last of the six ranks, because the pull header is position 0.
        waitFor(() -> rows(list).size() == 6);
        list.performItemClick(null, 6, 6); // English hot songs, under the category "Regions"
        ListView tracks = list(opened(XiamiTrackListFragment.class), R.id.list_track);
        waitFor(() -> rows(tracks).size() == 7);
        assertEquals(Arrays.asList("Aurora", "Fjord", "Quiet Room", "Midnight Sun", "Morning Tea", "Polar Night", "Harbor Town"), rows(tracks));
    }

    @Test
    public void aRadioOfACategoryPlaysItsTracks() throws Exception {
        XiamiRadioMainFragment radio = new XiamiRadioMainFragment();
        ViewGroup tabs = show(radio).findViewById(R.id.parent_title);
        waitFor(() -> tabs.getChildCount() == 4);
        assertEquals("Mood", ((TextView) tabs.getChildAt(2)).getText().toString()); // the categories in reverse
        tabs.getChildAt(2).performClick();
        // Tab child 2 selects pager page 1; FragmentPagerAdapter tags each page
        // android:switcher:<pager id>:<position>, so the page is found by that tag once attached.
        waitFor(() -> radio.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_media + ":1") != null);
        View mood = radio.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_media + ":1").getView();
        ListView radios = list(mood, R.id.list_pullList);
        waitFor(() -> rows(radios).size() == 3);
        assertEquals(Arrays.asList("Calm Radio", "Rock Radio", "Night Radio"), rows(radios));

        radios.performItemClick(null, 2, 2);
        // The wait ends once all eight songs are queued and the device has fetched at least one.
        waitFor(() -> queue("Title").size() == 8 && !device.fetched().isEmpty());
        // the songs of the collections tagged Rock, most played first, queued from a random one on
        List<String> rock = Arrays.asList("Aurora", "Seoul Night", "Polar Night", "Han River", "Stone Steps", "Iron Bridge", "Harbor Town", "Summer Waves");
        // Playback starts at a random song and wraps, so the queue is a rotation of the list; in
        // the doubled list every rotation is contiguous, e.g. a start at the fourth song matches
        // from index 3.
        List<String> twice = new ArrayList<>(rock);
        twice.addAll(rock);
        assertTrue(queue("Title").toString(), Collections.indexOfSubList(twice, queue("Title")) >= 0);
        assertTrue(queue("file").containsAll(device.fetched().keySet()));
    }

    @Test
    public void anUnknownAlbumGetsTheServicesErrorAndTheListShowsIt() throws Exception {
        XiamiTrackListFragment album = new XiamiTrackListFragment();
        album.setTrackType(XiamiTrackListFragment.TRACK_TYPE.TRACK_TYPE_UnderAlbum);
        // Album 999 is absent from the catalogue, so the service answers with an error.
        album.setAlbumId(999);
        View view = show(album);
        waitFor(() -> view.findViewById(R.id.list_error_view).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(list(view, R.id.list_track)).size());
    }

    // ---- helpers

    private View show(BaseSupportFragment fragment) throws InterruptedException {
        mMain.showNewFragment(fragment);
        waitFor(() -> fragment.getView() != null);
        return fragment.getView();
    }

    private Fragment top() {
        // The last entry of the activity's fragment list is the screen on top.
        return (Fragment) mMain.getFragmentList().get(mMain.getFragmentList().size() - 1);
    }

    /** the view of the fragment that a tap opened */
    private View opened(Class<? extends Fragment> cls) throws InterruptedException {
        // Both checks are needed, because a tap can push the fragment before its view exists.
        waitFor(() -> cls.isInstance(top()) && top().getView() != null);
        return top().getView();
    }

    private static ListView list(View parent, int id) throws InterruptedException {
        waitFor(() -> parent.findViewById(id) != null);
        // Taps in the tests start at position 1 because the pull header occupies position 0.
        return ((PullToRefreshListView) parent.findViewById(id)).getRefreshableView();
    }

    /** the names of the list's content rows */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        // A missing adapter yields an empty list, so the helper can be polled before data arrives.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Headers and any other item type or class are skipped.
            if (item instanceof ComplexListItemInfo && ((ComplexListItemInfo) item).type == ListItemType.CONTENT) {
                names.add(((ComplexListItemInfo) item).name);
            }
        }
        return names;
    }

    private static List<View> views(View v, int id) {
        List<View> found = new ArrayList<>();
        if (v.getId() == id) {
            found.add(v);
        }
        // Pre-order walk: a view is checked before its children, so matches follow layout order.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) v).getChildAt(i), id));
        }
        return found;
    }

    /** a track row's tap area, as the list shows it */
    private static View row(ListView tracks, int position) throws InterruptedException {
        tracks.setSelection(position + 1); // scrolled into view, below the list's header
        List<View> row = new ArrayList<>();
        // ListView builds views only for visible rows, hence the scroll; each pass looks for a row
        // tagged with the Integer position.
        waitFor(() -> {
            for (View v : views(tracks, R.id.ll_hifiitem)) {
                if (Integer.valueOf(position).equals(v.getTag())) {
                    row.add(v);
                }
            }
            return !row.isEmpty();
        });
        return row.get(0);
    }

    private static int count(XiamiArtistDatabase db, String table) {
        // The app's lock keeps the count from running during a cache write; finally releases it
        // even if the query throws, after the cursor has closed.
        AppContext.getInstance().mLockXiamiArtistDatabase.lock();
        try (android.database.Cursor c = db.query(table, null, null, null, null)) {
            return c.getCount();
        } finally {
            AppContext.getInstance().mLockXiamiArtistDatabase.unlock();
        }
    }

    /** the values of one tag of the device's play queue, in order */
    private static List<String> queue(String tag) {
        List<String> values = new ArrayList<>();
        // MULTILINE makes ^ and $ match per line, so each "tag: value" line of playlistinfo adds
        // its value in queue order.
        Matcher m = Pattern.compile("^" + tag + ": (.*)$", Pattern.MULTILINE).matcher(mpd("playlistinfo"));
        while (m.find()) {
            values.add(m.group(1));
        }
        return values;
    }

    /** runs the main looper in step with real time until the condition holds (at most 20 s) */
    private static void waitFor(Condition condition) throws InterruptedException {
        // Each round advances the looper 20 ms, checks, then sleeps 20 ms so background work
        // progresses in real time; a condition already true returns after one idle, and 1000
        // rounds end in fail.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.holds()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
