package com.minelix.solo.hifi;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minelix.solo.MainMediaActivity;
import com.minelix.solo.R;
import com.minelix.solo.fragment.HifiAlbumListFragment;
import com.minelix.solo.fragment.HifiArtistMainFragment;
import com.minelix.solo.fragment.HifiFirstPageMainFragment;
import com.minelix.solo.fragment.HifiTrackListFragment;
import com.minelix.solo.hifi.data.FirstPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The hifi screens against the replacement of the service, behind the account check: the test
 * sets what the check would have set (the secret); without it the requests end in error 11.
 */
@RunWith(RobolectricTestRunner.class)
public class HifiBrowseTest extends HifiTestBase {

    /** the catalogue's menus, on the recommend screen */
    private void recommend(MainMediaActivity main) throws Exception {
        main.findViewById(R.id.btn_recommend).performClick();
        top(main, HifiFirstPageMainFragment.class);
    }

    /** the list of the recommend screen's tab i, once it shows count entries */
    private ListView tab(MainMediaActivity main, int i, int count) throws Exception {
        HifiFirstPageMainFragment page = top(main, HifiFirstPageMainFragment.class);
        tabs(page);
        ((ViewPager) page.getView().findViewById(R.id.pager_media)).setCurrentItem(i);
        idleUntil(() -> page.getChildFragmentManager().getFragments().size() > i
                && page.getChildFragmentManager().getFragments().get(i).getView() != null);
        return list(page.getChildFragmentManager().getFragments().get(i).getView(), R.id.list_pullList, count);
    }

    /** the album list of the first tab, "New albums" */
    private ListView newAlbums(MainMediaActivity main, int count) throws Exception {
        return tab(main, 0, count);
    }

    @Test
    public void homePageListsTheCatalogueMenus() throws Exception {
        MainMediaActivity main = connect();
        behindTheCheck();
        recommend(main);
        // the first two menus (the start page's slides and links) are left out, as the code has it
        assertEquals(Arrays.asList("New albums", "Singles", "Collections"),
                tabs(top(main, HifiFirstPageMainFragment.class)));
    }

    @Test
    public void aMenuOpensItsAlbums() throws Exception {
        MainMediaActivity main = connect();
        behindTheCheck();
        recommend(main);
        ListView albums = newAlbums(main, 18);
        // the menu's own entries, then the first page of the menu's album list
        assertEquals(Arrays.asList("Morning Light", "Blue River", "Paper Moon", "Morning Light"),
                names(albums).subList(0, 4));
        assertEquals("Snow Day", names(albums).get(17));
    }

    @Test
    public void anAlbumOpensItsTracks() throws Exception {
        MainMediaActivity main = connect();
        behindTheCheck();
        recommend(main);
        tap(newAlbums(main, 3), "Blue River");
        View tracks = top(main, HifiTrackListFragment.class).getView();
        assertEquals(Arrays.asList("River Song", "Ferry"), names(list(tracks, R.id.list_track, 2)));
    }

    @Test
    public void anAlbumWhoseTracksCannotBeHadShowsTheErrorView() throws Exception {
        MainMediaActivity main = connect();
        behindTheCheck();
        recommend(main);
        ListView albums = newAlbums(main, 3);
        web.stop();
        tap(albums, "Blue River");
        View tracks = top(main, HifiTrackListFragment.class).getView();
        idleUntil(() -> tracks.findViewById(R.id.list_error_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tracks.findViewById(R.id.img_busy).getVisibility());
        // the service is back: a pull on the list loads the tracks, and the error view goes
        startServers();
        pullDown(tracks.findViewById(R.id.list_track));
        assertEquals(Arrays.asList("River Song", "Ferry"), names(list(tracks, R.id.list_track, 2)));
        assertEquals(View.GONE, tracks.findViewById(R.id.list_error_view).getVisibility());
    }

    @Test
    public void aCollectionOpensItsTracks() throws Exception {
        MainMediaActivity main = connect();
        behindTheCheck();
        recommend(main);
        tap(tab(main, 2, 2), "Quiet Evening");
        View tracks = top(main, HifiTrackListFragment.class).getView();
        assertEquals(Arrays.asList("Nocturne", "River Song", "Quiet Streets"), names(list(tracks, R.id.list_track, 3)));
    }

    @Test
    public void pagingLoadsTheNextPage() throws Exception {
        MainMediaActivity main = connect();
        behindTheCheck();
        recommend(main);
        ListView albums = newAlbums(main, 18);
        assertFalse(names(albums).contains("Last Train"));
        albums.setSelection(albums.getAdapter().getCount() - 1);
        idleUntil(() -> names(albums).contains("Last Train"));
        // 17 albums carry the menu's tag; the one named DTS is left out, as the code has it
        assertEquals(3 + 16, names(albums).size());
    }

    @Test
    public void artistGroupsListArtistsAndAnArtistOpensItsAlbums() throws Exception {
        MainMediaActivity main = connect();
        behindTheCheck();
        main.findViewById(R.id.btn_artist).performClick();
        HifiArtistMainFragment groups = top(main, HifiArtistMainFragment.class);
        assertEquals(Arrays.asList("Chinese", "Western", "Classical"), tabs(groups));
        idleUntil(() -> !groups.getChildFragmentManager().getFragments().isEmpty()
                && groups.getChildFragmentManager().getFragments().get(0).getView() != null);
        ListView artists = list(groups.getChildFragmentManager().getFragments().get(0).getView(), R.id.list_pullList, 3);
        assertEquals(Arrays.asList("Chen Yu", "Lin Jing", "Zhou Lan"), names(artists));
        tap(artists, "Lin Jing");
        ListView albums = list(top(main, HifiAlbumListFragment.class).getView(), R.id.list_pullList, 3);
        assertEquals(Arrays.asList("Morning Light", "Tea House", "Bamboo"), names(albums));
    }

    @Test
    public void playingATrackQueuesItsUrlOnTheDeviceWhichFetchesIt() throws Exception {
        MainMediaActivity main = connect();
        behindTheCheck();
        recommend(main);
        tap(newAlbums(main, 3), "Morning Light");
        tap(list(top(main, HifiTrackListFragment.class).getView(), R.id.list_track, 3), "Window");
        String url = fetched("/audio/30012.mp3");
        assertTrue(url, url.matches("http://if2\\.hifiok\\.com/audio/30012\\.mp3\\?accountNo=0&apikey=ABCD0001&terminaltype=0&signature=\\w+"));
        assertTrue(device.fetched().get(url).endsWith("bytes: Window / Lin Jing"));
    }

    @Test
    public void addToQueueQueuesTheAlbumOnTheDevice() throws Exception {
        MainMediaActivity main = connect();
        behindTheCheck();
        recommend(main);
        tap(newAlbums(main, 3), "Morning Light");
        ListView tracks = list(top(main, HifiTrackListFragment.class).getView(), R.id.list_track, 3);
        tracks.findViewById(R.id.ll_addque).performClick();
        // queued with the tags of the tracks, not played
        idleUntil(() -> mpd("playlistinfo").contains("/audio/30013.mp3") && mpd("playlistinfo").contains("Title: First Tea"));
        assertTrue(mpd("status").contains("state: stop"));
        mpd("play");
        fetched("/audio/30011.mp3");
    }

    /** a finger pulls the list down from its top (the list's own touch handling, as a drag gives it) */
    private static void pullDown(PullToRefreshListView pull) {
        long down = SystemClock.uptimeMillis();
        pull.onInterceptTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pull.onInterceptTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, 100, 900, 0));
        pull.onTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, 100, 900, 0));
        pull.onTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, 100, 900, 0));
    }

    /** the URL the device fetched to play it, that ends so */
    private String fetched(String path) throws Exception {
        String[] url = {null};
        idleUntil(() -> {
            for (String u : device.fetched().keySet()) {
                if (u.contains(path + "?")) {
                    url[0] = u;
                }
            }
            return url[0] != null;
        });
        return url[0];
    }

    @Test
    public void withoutTheChecksSecretRequestsEndInTheCodesErrorAndThePageShowsItsErrorView() throws Exception {
        MainMediaActivity main = connect();
        // the chain refused: neither the device number nor the secret is set (error 10) ...
        assertEquals(10, mainPageError());
        // ... and with the device number alone the secret is still missing (error 11)
        com.minelix.solo.hifi.util.HttpUtil.setDeviceNo(DEVICE_NAME);
        assertEquals(11, mainPageError());
        recommend(main);
        View page = top(main, HifiFirstPageMainFragment.class).getView();
        idleUntil(() -> page.findViewById(R.id.list_error_view).getVisibility() == View.VISIBLE);
        assertEquals(0, ((android.view.ViewGroup) page.findViewById(R.id.parent_title)).getChildCount());
    }

    private static int mainPageError() throws Exception {
        int[] error = {0};
        HifiCommonRequest.getMainPage(new HashMap<String, Object>(), new IHifiDataCallback<FirstPage>() {
            @Override
            public void onSuccess(FirstPage page) {
            }

            @Override
            public void onError(int code, String message) {
                error[0] = code;
            }
        });
        idleUntil(() -> error[0] != 0);
        return error[0];
    }
}
