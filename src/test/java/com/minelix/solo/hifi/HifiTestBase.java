package com.minelix.solo.hifi;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minelix.library.sortlistview.SortModel;
import com.minelix.solo.MainMediaActivity;
import com.minelix.solo.R;
import com.minelix.solo.hifi.util.HttpUtil;
import com.minelix.testing.AppTestBase;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.host.Host;
import standin.web.AccountServer;
import standin.web.FileWebServer;
import standin.web.HifiServer;

/**
 * The hifi screens on the real App, connected to the device stand-in, with the replacements of
 * the hifi service and the account server on the servers' address.
 */
public abstract class HifiTestBase extends AppTestBase {
    protected static final String DEVICE_NAME = "ABCD0001";
    protected FileWebServer web;

    @Before
    public void startServers() throws Exception {
        web = new FileWebServer(new File("stubs/update"), Host.SERVERS, 80);
        web.route(new HifiServer(new File("stubs/hifi/catalogue.json")), "if2.hifiok.com");
        web.route(new AccountServer(new File("stubs/account/server.json")), "server.example");
    }

    @After
    public void stopServers() {
        closeActivities();
        web.stop();
        HttpUtil.setDeviceNo(null);
        HttpUtil.setSecretKey(null);
    }

    /** what the account chain would have set, had the account server not refused: test code only */
    protected static void behindTheCheck() {
        HifiCommonRequest.getInstance().init(DEVICE_NAME, "made-up secret");
    }

    /** waits until the screen's top fragment is of the class */
    @SuppressWarnings("unchecked")
    protected static <T> T top(MainMediaActivity main, Class<T> cls) throws Exception {
        idleUntil(() -> cls.isInstance(main.getFragmentList().get(main.getFragmentList().size() - 1)));
        return (T) main.getFragmentList().get(main.getFragmentList().size() - 1);
    }

    /** the tab titles of a pager screen (RadioButtons in parent_title) */
    protected static List<String> tabs(Fragment pager) throws Exception {
        ViewGroup titles = pager.getView().findViewById(R.id.parent_title);
        idleUntil(() -> titles.getChildCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < titles.getChildCount(); i += 2) {
            names.add(((TextView) titles.getChildAt(i)).getText().toString());
        }
        return names;
    }

    /** the pull-to-refresh list of a screen, once it shows at least count rows of entries */
    protected static ListView list(View screen, int id, int count) throws Exception {
        ListView list = ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
        idleUntil(() -> names(list).size() >= count);
        return list;
    }

    /** the names of a list's entries (header and summary rows left out) */
    protected static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SortModel && ((SortModel) item).name != null
                    && ((com.minelix.solo.adapter.ComplexListItemInfo) item).type == com.minelix.solo.adapter.ListItemType.CONTENT) {
                names.add(((SortModel) item).name);
            }
        }
        return names;
    }

    /** a tap on the list's row showing the entry named */
    protected static void tap(ListView list, String name) throws Exception {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SortModel && name.equals(((SortModel) item).name)) {
                list.setSelection(i);
                final int pos = i;
                idleUntil(() -> list.getChildAt(pos - list.getFirstVisiblePosition()) != null);
                View row = list.getChildAt(pos - list.getFirstVisiblePosition());
                View hifiItem = row.findViewById(R.id.ll_hifiitem);
                if (hifiItem != null) {
                    hifiItem.performClick(); // a track row: the row's own click listener
                } else {
                    list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                }
                return;
            }
        }
        throw new AssertionError(name + " not in " + names(list));
    }
}
