/*
 * Drives the app's ximalaya screens under Robolectric with location permissions granted, the phone
 * located by Host.locate, and a local web server that first serves an empty folder. The ximalaya
 * catalogue is routed only when a test wants the service up, so the error test meets a host that
 * answers not found. openXimalaya connects and opens the category list, and openAlbum continues to
 * an album's tracks. listOf, texts and row read lists through their adapters while idleUntil waits
 * for loads.
 */
package com.minelix.solo;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.dms500.AppContext;
import com.minelix.solo.adapter.ComplexListItemInfo;
import com.minelix.solo.adapter.ListItemType;
import com.minelix.solo.fragment.InfoDialogFragment;
import com.minelix.solo.fragment.XmRadioListFragment;
import com.minelix.solo.fragment.XmTrackListFragment;
import com.minelix.testing.AppTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.host.Host;
import standin.host.HostGeocoder;
import standin.web.FileWebServer;
import standin.web.XimalayaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ximalaya screens against the replacement service (XimalayaServer with the catalogue of
 * stubs/ximalaya), on the real App connected to the device stand-in; the phone is in Guangzhou.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class XimalayaTest extends AppTestBase {
    /**
     * Started in setup with no routes and stopped in close.
     */
    private FileWebServer mWeb;
    /**
     * Set by openXimalaya; top and dialog read it, so they work only after that call.
     */
    private MainMediaActivity mMain;

    @Before
    public void phoneInGuangzhouWithTheService() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Host.locate(RuntimeEnvironment.getApplication());
        // A fresh empty folder from music serves Host.SERVERS; the ximalaya hosts stay unrouted
        // until a test routes them.
        mWeb = new FileWebServer(music.newFolder(), Host.SERVERS, 80);
    }

    @After
    public void close() {
        closeActivities();
        mWeb.stop();
    }

    @Test
    public void theCategoriesAreListed() throws Exception {
        ListView categories = openXimalaya(true);
        assertEquals("[音乐, 儿童, 教育, 电台, 其他]", texts(categories, R.id.text_list_item).toString());
    }

    @Test
    public void aCategoryShowsItsTagsAndItsAlbumsMostPlayedFirst() throws Exception {
        ListView categories = openXimalaya(true);
        categories.performItemClick(null, 0, 0);
        // The tab strip is filled only after the category's tags load.
        idleUntil(() -> top().getView().findViewById(R.id.parent_title) != null
                && ((android.view.ViewGroup) top().getView().findViewById(R.id.parent_title)).getChildCount() > 0);
        android.view.ViewGroup tabs = top().getView().findViewById(R.id.parent_title);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Only TextView children are named; other children of the strip are skipped.
            if (tabs.getChildAt(i) instanceof TextView) {
                names.add(((TextView) tabs.getChildAt(i)).getText().toString());
            }
        }
        assertEquals("[推荐, 流行, 古典, 民谣]", names.toString());
        // listOf waits for 3 content rows plus the pull header before texts reads them.
        ListView albums = listOf(top().getView(), R.id.list_pullList, 3);
        assertEquals("[流行金曲回顾, 城市民谣精选, 古典音乐入门]", texts(albums, R.id.text_name).toString());
    }

    @Test
    public void anAlbumsTracksComeAPageAtATime() throws Exception {
        // Album 3 opens with 20 tracks: the pull header, the album head, 20 tracks and a count row
        // make 23 adapter rows.
        ListView tracks = openAlbum(3, 20);
        assertEquals("第1集 维瓦尔第", texts(tracks, R.id.text_name).get(0));
        tracks.setSelection(tracks.getCount() - 1); // scrolled to the end: the next page
        // The next page brings the total to 25 tracks, so 2 + 25 + 1 = 28 rows; texts drops
        // non-content rows, so index 24 is the 25th track.
        idleUntil(() -> tracks.getAdapter().getCount() == 2 + 25 + 1);
        assertEquals("第25集 肖斯塔科维奇", texts(tracks, R.id.text_name).get(24));
    }

    @Test
    public void aTrackPlaysAndTheAlbumGoesToTheQueueOnTheDevice() throws Exception {
        ListView tracks = openAlbum(2, 4);
        // Adapter positions are 0 for the pull header, 1 for the album head and 2 to 5 for tracks;
        // row builds the view fresh from the adapter, with no scrolling.
        row(tracks, 3).findViewById(R.id.ll_hifiitem).performClick(); // the second track
        String url = "http://fdfs.xmcdn.com/tracks/100102.mp3";
        idleUntil(() -> device.fetched().containsKey(url));
        // The device's record of the fetch ends with the track's title and artist.
        assertTrue(device.fetched().get(url), device.fetched().get(url).endsWith("bytes: 旧车站 / 木吉他"));

        // Row 1 is the album head, whose add-to-queue control sends the whole album.
        row(tracks, 1).findViewById(R.id.ll_addque).performClick();
        idleUntil(() -> mpd("playlistinfo").contains("100104.mp3"));
        // the album's four tracks, the one playing already queued once
        assertEquals(4, mpd("playlistinfo").split("file: http://fdfs.xmcdn.com/tracks/1001").length - 1);
    }

    @Test
    public void localRadioFollowsThePhonesProvinceAndPlaysTheProgrammeOnAir() throws Exception {
        ListView categories = openXimalaya(true);
        idleUntil(() -> AppContext.getInstance().mLocationManager.mLocationInfo != null); // located at the start
        // Position 3 of the plain category list is 电台, the radio category.
        categories.performItemClick(null, 3, 3);
        idleUntil(() -> top().getView() != null && top().getView().findViewById(R.id.btn_local) != null);
        assertTrue(top().getView().findViewById(R.id.btn_local).isEnabled()); // in 广东: its radios
        top().getView().findViewById(R.id.btn_local).performClick();
        idleUntil(() -> top() instanceof XmRadioListFragment);
        ListView radios = listOf(top().getView(), R.id.list_pullList, 2);
        assertEquals("[广东新闻广播, 广州交通电台]", texts(radios, R.id.text_name).toString());
        // The first radio's intro is read before the tap, to be compared with the programme that
        // then plays.
        String intro = texts(radios, R.id.text_intro).get(0);

        radios.performItemClick(null, 2, 2);
        String url = "http://live.xmcdn.com/live/4401/64.mp3";
        idleUntil(() -> device.fetched().containsKey(url));
        // The programme title is cut from the fetched record between "bytes: " and the station
        // name, then must match the intro after "Now playing: ".
        assertEquals("Now playing: " + device.fetched().get(url).replaceFirst(".*bytes: (.*) / 广东新闻广播", "$1"), intro);
    }

    @Test
    public void provinceRadioListsTheFirstProvincesRadios() throws Exception {
        ListView categories = openXimalaya(true);
        categories.performItemClick(null, 3, 3);
        idleUntil(() -> top().getView() != null && top().getView().findViewById(R.id.btn_province) != null);
        top().getView().findViewById(R.id.btn_province).performClick();
        idleUntil(() -> top().getView() != null && top().getView().findViewById(R.id.pager_media) != null);
        // The province pager's first page holds one radio, the first province's.
        ListView radios = listOf(top().getView(), R.id.list_pullList, 1);
        assertEquals("[北京新闻广播]", texts(radios, R.id.text_name).toString());
    }

    @Test
    public void aServiceErrorOpensTheReloadDialogWhoseOkLoadsAgain() throws Exception {
        openXimalaya(false); // the service's host answers "not found"
        // With the ximalaya hosts unrouted, loading fails and an InfoDialogFragment shows the
        // network hint.
        idleUntil(() -> dialog() != null && dialog().getView() != null);
        assertEquals("请检查网络连接", ((TextView) dialog().getView().findViewById(R.id.txt_hint_info)).getText().toString());

        // Routing the catalogue before OK lets the reload succeed and fill all five categories.
        mWeb.route(new XimalayaServer(new File("stubs/ximalaya/catalogue.json")), XimalayaServer.HOSTS);
        dialog().getView().findViewById(R.id.btn_ok).performClick();
        ListView categories = top().getView().findViewById(R.id.list_menu);
        idleUntil(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 5);
    }

    /** connects to the device and opens the menu's ximalaya row; its category list */
    private ListView openXimalaya(boolean serviceUp) throws Exception {
        // The service route is added before connecting, so the first load already reaches it.
        if (serviceUp) {
            mWeb.route(new XimalayaServer(new File("stubs/ximalaya/catalogue.json")), XimalayaServer.HOSTS);
        }
        mMain = connect();
        ((ListView) mMain.findViewById(R.id.medialist)).performItemClick(null, 5, 5);
        // The tap at position 5 opens ximalaya; its fragment's view is awaited before the category
        // list is looked up.
        idleUntil(() -> top().getView() != null);
        ListView categories = top().getView().findViewById(R.id.list_menu);
        // Rows are awaited only with the service up; otherwise the list stays empty and the caller
        // waits for the error dialog.
        if (serviceUp) {
            idleUntil(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 0);
        }
        return categories;
    }

    /** the music category's album at list position, its track list once it holds that many tracks */
    private ListView openAlbum(int position, int tracks) throws Exception {
        openXimalaya(true).performItemClick(null, 0, 0);
        idleUntil(() -> top().getView() != null && top().getView().findViewById(R.id.pager_media) != null);
        // Three albums must show before the tap; position counts from the pull header at 0.
        listOf(top().getView(), R.id.list_pullList, 3).performItemClick(null, position, position);
        idleUntil(() -> top() instanceof XmTrackListFragment);
        return listOf(top().getView(), R.id.list_track, 1 + tracks + 1); // the album head, the tracks, their count
    }

    /** the list's rows (pull-to-refresh header included) once it holds at least that many */
    private static ListView listOf(View parent, int id, int rows) throws Exception {
        idleUntil(() -> parent.findViewById(id) != null);
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) parent.findViewById(id)).getRefreshableView();
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 1 + rows);
        return list;
    }

    /** a row of the list as the list shows it */
    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new view, whatever is scrolled into view.
        return list.getAdapter().getView(position, null, list);
    }

    /** the texts of the view id in the content rows (all rows of a plain list) */
    private static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Rich items count only as content rows; items of any other class count whenever
            // non-null, which covers plain lists.
            if (item instanceof ComplexListItemInfo ? ((ComplexListItemInfo) item).type == ListItemType.CONTENT : item != null) {
                out.add(((TextView) row(list, i).findViewById(id)).getText().toString());
            }
        }
        return out;
    }

    private Fragment top() {
        List<?> fragments = mMain.getFragmentList();
        return (Fragment) fragments.get(fragments.size() - 1);
    }

    private InfoDialogFragment dialog() {
        // Returns the first InfoDialogFragment held by the support fragment manager, or null, so
        // waits can poll it.
        for (Fragment f : mMain.getSupportFragmentManager().getFragments()) {
            if (f instanceof InfoDialogFragment) {
                return (InfoDialogFragment) f;
            }
        }
        return null;
    }
}
