/*
 * Drives the global search reached from the title bar over the phone's media store, the device's
 * database, the xiami and ximalaya catalogues and, once behindTheCheck has run, the hifi results.
 * Setup routes both services on the base class's web server and installs a media store holding one
 * copied song. Each test opens the search screen, then search types a keyword and fires the
 * keyboard's search action. Results sit on four ViewPager pages, and rows polls a page's list
 * until it shows the expected number of entries, each suffixed with its source number.
 */
package com.minelix.solo.fragment;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minelix.solo.MainMediaActivity;
import com.minelix.solo.R;
import com.minelix.solo.adapter.AllSearchAlbumListItemInfo;
import com.minelix.solo.adapter.AllSearchArtistListItemInfo;
import com.minelix.solo.adapter.AllSearchTrackListItemInfo;
import com.minelix.solo.adapter.ComplexListItemInfo;
import com.minelix.solo.adapter.ListItemType;
import com.minelix.solo.adapter.SearchHotWordItemInfo;
import com.minelix.solo.hifi.HifiTestBase;
import com.minelix.solo.util.SearchHistoryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.host.HostMediaStore;
import standin.web.XiamiServer;
import standin.web.XimalayaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The global search from the title bar over the phone's music, the device stand-in's database and
 * the replacements of the online services; the hifi part stays behind the account check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaStore.Scanner.class)
public class AllSearchResultFragmentTest extends HifiTestBase {
    /**
     * The search fragment's view, set by open; edit and page look up their views in it.
     */
    private View mSearch;

    @Before
    public void phoneAndServices() throws Exception {
        web.route(new XiamiServer(new File("stubs/xiami/catalogue.json")), XiamiServer.HOSTS);
        web.route(new XimalayaServer(new File("stubs/ximalaya/catalogue.json")), XimalayaServer.HOSTS);
        HostMediaStore.install();
        // the user copied one of the speaker's songs onto the phone
        HostMediaStore.add(new File(music.getRoot(), "usb1/Jazz/Blue Trio - Night Walk.mp3"), "Music");
    }

    @Test
    public void aKeywordListsThePhonesTheDevicesAndTheServicesMatchesByPage() throws Exception {
        open();
        search("Night");
        // The sources come in order: the phone's copy (0), then the device's files (1), then the
        // xiami songs (2).
        assertEquals(Arrays.asList("Night Walk 0", "Blue Trio - Night Walk.mp3 1", "Blue Trio - Slow River.mp3 1",
                "Seoul Night 2", "Midnight Sun 2", "Polar Night 2", "Han River 2"), rows(page(0), 7));
        // Page 1 lists the album matches of the same keyword.
        assertEquals(Arrays.asList("Night Walk 0", "Night Walk 1", "Polar Night 2", "Seoul Night 2"), rows(page(1), 4));

        // A second search on the same screen refills the pages, and page 2 lists artists.
        search("Blue");
        assertEquals(Arrays.asList("Blue Trio 0", "Blue Trio 1", "Blue Harbor 2"), rows(page(2), 3));
    }

    @Test
    public void hifiMatchesJoinOnlyBehindTheAccountCheck() throws Exception {
        open();
        search("River");
        assertEquals(Arrays.asList("Blue Trio - Slow River.mp3 1", "Han River 2"), rows(page(0), 2));

        behindTheCheck();
        search("River");
        // Behind the check, the hifi match (4) joins first, ahead of the others.
        assertEquals(Arrays.asList("River Song 4", "Blue Trio - Slow River.mp3 1", "Han River 2"), rows(page(0), 3));
    }

    @Test
    public void aTappedResultPlaysOnTheDevice() throws Exception {
        open();
        search("Night");
        // The page fragment is kept to read listTrack, its own track items.
        AllSearchResultTracksListFragment page = (AllSearchResultTracksListFragment) page(0);
        ListView tracks = list(page, 7);
        tap(tracks, 1); // the phone's copy
        // Each tap must reach the device before the next, so fetches are counted one at a time.
        idleUntil(() -> device.fetched().size() == 1);
        idleUntil(() -> page.listTrack.get(4).playUrl != null); // the xiami song's address
        tap(tracks, 4);
        idleUntil(() -> device.fetched().size() == 2);

        List<String> fetched = new ArrayList<>(device.fetched().values());
        // The first fetch is the phone's copy and the second the xiami song, told apart by title
        // and artist.
        assertTrue(fetched.get(0), fetched.get(0).endsWith("bytes: Night Walk / Blue Trio"));
        assertTrue(fetched.get(1), fetched.get(1).endsWith("bytes: Seoul Night / Min Jun"));
        assertTrue(device.fetched().containsKey("http://files.selvanix.com.example/audio/1301.mp3"));
    }

    @Test
    public void playAllPlaysThePhonesCopyThroughThePhonesServer() throws Exception {
        open();
        search("Night");
        ListView tracks = list(page(0), 7);
        // Play all sits in the list's header, so it is found inside the list.
        idleUntil(() -> tracks.findViewById(R.id.btn_playall) != null);
        tracks.findViewById(R.id.btn_playall).performClick();
        // At least one fetch is enough, because only the first address is checked.
        idleUntil(() -> device.fetched().size() >= 1);

        String first = device.fetched().keySet().iterator().next();
        // The phone's copy reaches the device through the phone's own server, whose address starts
        // the URL.
        assertTrue(first, first.startsWith("http://192.168.77.2:6620/"));
        assertTrue(device.fetched().get(first).endsWith("bytes: Night Walk / Blue Trio"));
    }

    @Test
    public void theHistoryKeepsEachKeywordSearchesAgainAndIsCleared() throws Exception {
        open();
        search("Night");
        search("新闻");
        // Clearing the text brings back the history instead of results.
        edit().setText("");
        ListView history = mSearch.findViewById(R.id.search_history_list);
        // Newest first.
        assertEquals(Arrays.asList("新闻", "Night"), names(history));
        assertEquals(View.VISIBLE, mSearch.findViewById(R.id.history_layout).getVisibility());

        // Three child rows: the two keywords and the clear-all row.
        idleUntil(() -> history.getChildCount() == 3);
        // Position 1 is the older keyword; searching it again moves it to the front without
        // duplicating it.
        history.performItemClick(history.getChildAt(1), 1, 1);
        assertEquals("Night", edit().getText().toString());
        assertEquals(7, rows(page(0), 7).size());
        assertEquals(Arrays.asList("Night", "新闻"), keywords());

        edit().setText("");
        idleUntil(() -> history.getChildCount() == 3);
        history.getChildAt(2).findViewById(R.id.histroy_clearall_btn).performClick();
        assertEquals(Arrays.asList(), keywords());
        // A cleared history hides its layout as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, mSearch.findViewById(R.id.history_layout).getVisibility());
    }

    @Test
    public void aTappedHotWordOfTheServicesSearchesIt() throws Exception {
        open();
        AdapterView<?> hotWords = mSearch.findViewById(R.id.hot_word_grid);
        // The six hot words come from the services in no fixed order, so they are checked as a
        // set.
        idleUntil(() -> hotWords.getAdapter() != null && hotWords.getAdapter().getCount() == 6);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            words.add(((SearchHotWordItemInfo) hotWords.getAdapter().getItem(i)).name);
        }
        assertTrue(words.toString(), words.containsAll(Arrays.asList("民谣", "睡前故事", "古典", "新闻", "英语", "儿歌")));

        // The position is looked up by text; the tap fills the box and searches at once.
        hotWords.performItemClick(null, words.indexOf("新闻"), 0);
        assertEquals("新闻", edit().getText().toString());
        // Page 3 lists radios, which carry no source number.
        assertEquals(Arrays.asList("中国之声", "广东新闻广播", "北京新闻广播", "上海新闻广播"), rows(page(3), 4));
    }

    @Test
    public void aChosenSourceLeavesTheOthersOut() throws Exception {
        open();
        search("Night");
        Fragment tracks = page(0);
        // The unfiltered result must be complete before the filter is toggled.
        rows(tracks, 7);
        ViewGroup filters = mSearch.findViewById(R.id.parent_filter);
        filters.getChildAt(0).performClick(); // the device
        assertEquals(Arrays.asList("Blue Trio - Night Walk.mp3 1", "Blue Trio - Slow River.mp3 1"), rows(tracks, 2));

        // A second tap on the same filter removes it, restoring all 7 entries.
        filters.getChildAt(0).performClick();
        assertEquals(7, rows(tracks, 7).size());
    }

    @Test
    public void anEmptyKeywordSearchesNothing() throws Exception {
        open();
        // An empty keyword leaves the first page showing, gives the pager no adapter and records
        // nothing in the history.
        search("");
        assertEquals(View.VISIBLE, mSearch.findViewById(R.id.first_page).getVisibility());
        assertNull(((ViewPager) mSearch.findViewById(R.id.pager_media)).getAdapter());
        assertEquals(Arrays.asList(), keywords());
    }

    /** the title bar's "Search" on the main screen */
    private void open() throws Exception {
        MainMediaActivity main = connect();
        main.findViewById(R.id.btn_search).performClick();
        // The search button pushes AllSearchResultFragment, and top from the base class finds it.
        mSearch = top(main, AllSearchResultFragment.class).getView();
    }

    private EditText edit() {
        return mSearch.findViewById(R.id.edit_search_content);
    }

    /**
     * the keyword typed, then the keyboard's search key; first the user reads for a second, as
     * answers of a search still on its way would land in the next one's lists
     */
    private void search(String keyword) throws InterruptedException {
        // 50 rounds of idling and a 20 ms sleep give about a second of real time.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        edit().setText(keyword);
        // IME_ACTION_SEARCH is delivered the way the keyboard's search key delivers it.
        edit().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** the result page shown (0 tracks, 1 albums, 2 artists, 3 radios) */
    private Fragment page(int index) {
        ViewPager pager = mSearch.findViewById(R.id.pager_media);
        // Selecting the page without smooth scrolling makes it current immediately, before its
        // fragment is read.
        pager.setCurrentItem(index, false);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    /** a page's list, once it shows count entries */
    private static ListView list(Fragment page, int count) throws Exception {
        // rows does the waiting, and a timeout there still returns the list.
        rows(page, count);
        return ((PullToRefreshListView) page.getView().findViewById(R.id.list_pullList)).getRefreshableView();
    }

    /** the entries of a page's list, each with its source's number (radios without), once there are count */
    private static List<String> rows(Fragment page, int count) throws Exception {
        List<String> rows = new ArrayList<>();
        // idleUntil fails with an AssertionError on timeout; catching it returns what the last
        // pass read.
        try {
            idleUntil(() -> {
                // Each pass starts empty, so rows read before the list settled do not pile up.
                rows.clear();
                ListView list = ((PullToRefreshListView) page.getView().findViewById(R.id.list_pullList)).getRefreshableView();
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    Object row = list.getAdapter().getItem(i);
                    if (row instanceof ComplexListItemInfo && ((ComplexListItemInfo) row).type == ListItemType.CONTENT) {
                        rows.add(((ComplexListItemInfo) row).name + source(row));
                    }
                }
                return rows.size() == count;
            });
        } catch (AssertionError timedOut) {
            // the caller's comparison shows what the page lists
        }
        return rows;
    }

    private static String source(Object row) {
        // Tracks, albums and artists each keep their source in their own field; other rows get no
        // suffix.
        if (row instanceof AllSearchTrackListItemInfo) {
            return " " + ((AllSearchTrackListItemInfo) row).sourceType;
        } else if (row instanceof AllSearchAlbumListItemInfo) {
            return " " + ((AllSearchAlbumListItemInfo) row).src_type;
        } else if (row instanceof AllSearchArtistListItemInfo) {
            return " " + ((AllSearchArtistListItemInfo) row).src_type;
        }
        return "";
    }

    /** a tap on the nth entry (from 1) of a track list: the pull header is row 0, "Play all" row 1 */
    private static void tap(ListView list, int n) throws Exception {
        list.performItemClick(null, n + 1, n + 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // the line-in check first
    }

    private static List<String> keywords() {
        List<String> words = new ArrayList<>();
        // The manager's list order is kept: newest first, as the history test shows.
        SearchHistoryManager.getInstance().getList().forEach(item -> words.add(item.getKeyword()));
        return words;
    }
}
