/*
 * Shows a pull-to-refresh list of albums for an artist id and album type, fetched page by page
 * through HifiCommonRequest.getAlbumList. initViews resets the paging state and wires the refresh,
 * scroll-end and item-click listeners, and onResume starts the first load once the fragment is
 * actually shown. Each successful page is appended to mOriListAlbum, and the whole accumulated
 * list is rebuilt into listAlbum without names containing "DTS"; while more remain, the next page
 * is requested at once, so pages chain. Tapping a row opens HifiTrackListFragment for that album.
 * Setters are read in initViews and onResume, so they take effect only if called before those run.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.library.basis.Log;
import com.minelix.solo.R;
import com.minelix.solo.adapter.HifiAlbumListAdapter;
import com.minelix.solo.adapter.HifiAlbumListItemInfo;
import com.minelix.solo.hifi.HifiCommonRequest;
import com.minelix.solo.hifi.HifiTools;
import com.minelix.solo.hifi.IHifiDataCallback;
import com.minelix.solo.hifi.data.AlbumList;
import com.minelix.solo.hifi.data.AlbumListItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HifiAlbumListFragment extends  BaseSupportFragment {

    private static final String TAG = "HifiAlbumListFragment";

    public static final int ALBUM_TYPE_UNDER_ARTIST = 3;
    public static final int ALBUM_TYPE_UNDER_MENU = 2;
    public static final int ALBUM_TYPE_UNDER_RADIO = 2;

    View mViewBusy;
    View mListEmptyView;
    View mListErrorView;
    private boolean first;

    /**
     * Raw items from every page received so far; listAlbum is the filtered display copy rebuilt
     * from it. In search mode this is the list handed in through setOriAlbumLists.
     */
    List<AlbumListItem> mOriListAlbum = null;

    private int mTotalSearchAlbum;
    protected ListView list_album;
    protected List<HifiAlbumListItemInfo> listAlbum;
    protected HifiAlbumListAdapter mAlbumAdapter;
    int mCurrentPage;
    long mArtistId;
    boolean mHasMore = false;
    protected int mAlbumType = ALBUM_TYPE_UNDER_ARTIST;
    private String mKeyWord;
    private boolean mIsShowSearchResult = false;// is show album list as search result or not
    /**
     * Page size: page n starts at item n * 100, e.g. page 2 asks for items from 200.
     */
    final int ITEMS_PER_PAGE = 100;
    private String mMainTitle;
    private String mSubTitleStr;
    /**
     * Set false in onResume and true in onPause.
     */
    boolean mIsPaused;
    boolean mIsDownloadLocked;
    private boolean mIfNeedSubTitle = false;
    private boolean mIfNeedChangeMainTitle = false;
    private LinearLayout mSubTitleBar;
    private boolean mLoading;
    private PullToRefreshListView mPullRefreshListView;

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_xiami_album_list;
    }
    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void initViews(View v) {
        super.initViews(v);
        mCurrentPage = 0;
        mHasMore = false;
        mLoading = false;
        first = true;
        mIsDownloadLocked = false;
        listAlbum = new ArrayList<HifiAlbumListItemInfo>();
        // In search mode the list supplied by setOriAlbumLists is kept rather than replaced.
        if(!mIsShowSearchResult) {
            mOriListAlbum = new ArrayList<AlbumListItem>();
        }
        mAlbumAdapter = null;
        InitAllView(v);
    }

    protected void InitAllView(View v) {

        mListEmptyView = v.findViewById(R.id.list_empty_view);
        mListErrorView = v.findViewById(R.id.list_error_view);

        mSubTitleBar = (LinearLayout) v.findViewById(R.id.sub_title_bar);
        if(mIfNeedSubTitle) {
            mSubTitleBar.setVisibility(View.VISIBLE);
            ((ImageButton) v.findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSupportFragmentManage.onFragmentPop();
                }
            });
            ((TextView) v.findViewById(R.id.text_title)).setText(mSubTitleStr);
        }

        mPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.list_pullList);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 更新显示上次更新的时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // A refresh while idle discards accumulated items and restarts at page 0. If a
                // load is in flight, the state is kept and loadAlbums returns at once through its
                // mLoading guard.
                if(!mLoading){
                    mOriListAlbum.clear();
                    mCurrentPage = 0;
                }
                if (mIsShowSearchResult) {
                    loadAlbumsFromSearch();
                } else {
                    loadAlbums();
                }
            }
        });

        // Successful loads already chain to the next page, so this mostly matters after an error,
        // when mCurrentPage was not advanced.
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                Log.d(TAG,"mCurrentPage="+mCurrentPage+",mHasMore="+mHasMore);
                if (mIsShowSearchResult) {
                    if(mHasMore){
                        loadAlbumsFromSearch();
                    }
                } else {
                    if(mHasMore){
                        loadAlbums();
                    }
                }
            }
        });

        list_album = mPullRefreshListView.getRefreshableView();

        list_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The refreshable ListView counts the pull-to-refresh header as row 0, so
                // subtracting one maps the row to a listAlbum index. The upper-bound check skips
                // rows past the album data.
                position--;
                if(position<listAlbum.size()) {
                    HifiTrackListFragment fragment = new HifiTrackListFragment();
                    fragment.setTrackType(HifiTrackListFragment.TRACK_TYPE.TRACK_TYPE_UnderAlbum);
                    Log.d(TAG, "albumId = " + listAlbum.get(position).id);
                    if (mIfNeedSubTitle) {
                        fragment.setSubTitle(listAlbum.get(position).name);
                        fragment.setIfNeedSubTitle(true);
                    }
                    fragment.setMainTitle(listAlbum.get(position).name);
                    fragment.setAlbumId(listAlbum.get(position).id);
                    fragment.setmCoverUrl(listAlbum.get(position).coverUrlBig);
                    showNewFragment(fragment);
                }

            }
        });
        // The busy indicator runs from view creation until the first load callback, success or
        // error, hides it.
        Animation animation = AnimationUtils.loadAnimation(
                getActivity(), R.anim.loading_animation);
        mViewBusy = v.findViewById(R.id.img_busy);
        mViewBusy.startAnimation(animation);
        mViewBusy.setVisibility(View.VISIBLE);
    }

    public  void setIfNeedSubTitle(boolean needSubTitle) {
        mIfNeedSubTitle = needSubTitle;
        mIfNeedSubTitle = false;
    }
    public void setmIfNeedChangeMainTitle(boolean mIfNeedChangeMainTitle) {
        this.mIfNeedChangeMainTitle = mIfNeedChangeMainTitle;
    }
    public void setMainTitle(String title) {
        mMainTitle = title;
    }
    public void setSubTitle(String title) {
        mSubTitleStr = title;
    }

    public void setKeyWord(String keyWord) {
        Log.d(TAG, "setKeyWord = " + keyWord);
        mKeyWord = keyWord;
    }
    /**
     * Keeps the caller's list itself, so a later refresh clears that same list.
     */
    public void setOriAlbumLists(List<AlbumListItem> items, int totalSearchAlbum) {
        mOriListAlbum = items;
        mTotalSearchAlbum = totalSearchAlbum;
    }
    public void setShowSearchResult() {
        mIsShowSearchResult = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isShowed()) {
            // below is for show hide command, to make sure it is show command
            return;
        }

        // first is reset to true in initViews, so the automatic load happens once per view
        // creation, not on every resume.
        if (first) {
            first = false;
            if (mIsShowSearchResult) {
                loadAlbumsFromSearch();
            } else {
                loadAlbums();
            }
        }
        if (mSupportFragmentManage.getTitleBar() != null) {
            // The shared title bar is shown only for a plain album list; search results and
            // sub-title mode hide it.
            if(mIsShowSearchResult == false && mIfNeedSubTitle == false) {
                if (mIfNeedChangeMainTitle) {
                    mSupportFragmentManage.getTitleBar().setTitle(mMainTitle, 0);
                }
                mSupportFragmentManage.getTitleBar().setVisible(true);
            } else {
                mSupportFragmentManage.getTitleBar().setVisible(false);
            }
        }
        if (mSupportFragmentManage.getBottomBar() != null) {
            mSupportFragmentManage.getBottomBar().setVisible(true);
        }
        mIsPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsPaused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    Drawable getDefaultCoverImage() {
        if(getActivity() == null) {
            return null;
        }
        return getResources().getDrawable(R.drawable.icon_music);
    }

    /**
     * Adapter whose rows all get an empty bottom text.
     */
    class TempAlbumListAdapter extends HifiAlbumListAdapter {

        public TempAlbumListAdapter(Context context, List<? extends HifiAlbumListItemInfo> list) {
            super(context, list);
        }
        @Override
        public String getBottomText(int position) {
            String strBottomText = "";
            return strBottomText;
        }
    }

    protected void updateAlbumListUi(final List<AlbumListItem> albums) {
        Log.d(TAG, "updateAlbumListUi");
        listAlbum.clear();
        // The display list is rebuilt from scratch each time, so passing an empty list clears the
        // rows.
        for (AlbumListItem item : albums) {
            // albums whose name contains "DTS" are not listed
            boolean isDts = false;
            String albumName = item.getName();
            if (albumName != null) {
                // The regex must match the whole name, and ".*" on both sides lets "DTS" appear
                // anywhere. It is case-sensitive, so a name with lowercase "dts" is kept.
                if (albumName.matches(".*(DTS).*")) {
                    isDts = true;
                }
            }
            if (!isDts) {
                // Both the small and the big cover URL are derived from the same smallimg value.
                listAlbum.add(new HifiAlbumListItemInfo(item.getName(),
                        null,
                        item.getId(),
                        item.getArtist(),
                        item.getKwid(),
                        item.getCnName(),
                        HifiTools.genSmallImageUrl(item.getSmallimg()),HifiTools.genBigImageUrl(item.getSmallimg())));
            }
        }
        // The adapter is created once per view and then only refreshed with the same listAlbum
        // instance.
        if(mAlbumAdapter == null) {
            mAlbumAdapter = new TempAlbumListAdapter(getActivity(), listAlbum );
            mAlbumAdapter.setOnButtonClickListener(mOnButtonClickListener);
            list_album.setAdapter(mAlbumAdapter);
        } else {
            mAlbumAdapter.refresh(listAlbum);
        }
    }

    public void setArtistId(long artistId) {
        mArtistId = artistId;
    }

    public void setAlbumType(int albumType) {
        mAlbumType = albumType;
    }

    public void loadAlbumsFromSearch() 
    {
        Log.d(TAG, "loadAlbumsFromSearch");
    }
    public void loadAlbums() {
        // Only one request runs at a time; overlapping triggers from refresh or scrolling are
        // dropped.
        if (mLoading) {
            return;
        }
        mLoading  = true;
        HashMap<String, Object> parms = new HashMap<String, Object>();
        parms.put("id",mArtistId);
        parms.put("startitem",mCurrentPage * ITEMS_PER_PAGE);
        parms.put("maxitems",ITEMS_PER_PAGE);
        parms.put("type",mAlbumType);
        HifiCommonRequest.getAlbumList(parms, new IHifiDataCallback<AlbumList>() {
            @Override
            public void onSuccess(AlbumList albumList) {
                Log.d(TAG,"albumList=" +albumList);
                // A response can arrive after the view is torn down; returning early avoids
                // touching released views.
                if(isViewDestroyed()){
                    return;
                }
                mOriListAlbum.addAll(albumList.getAlbum());
                // The empty view is attached only after a response, so the "no albums" placeholder
                // cannot appear while the first page is still loading.
                list_album.setEmptyView(mListEmptyView);
                updateAlbumListUi(mOriListAlbum);
                // True while the items received so far are fewer than the total. With a total of
                // 250: page 0 gives 0 + 100 < 250 (true), page 1 gives 100 + 100 < 250 (true), and
                // page 2 with 50 items gives 200 + 50 < 250 (false), so loading stops.
                mHasMore = mCurrentPage * ITEMS_PER_PAGE +albumList.getAlbum().size() < albumList.getTotal();
                mCurrentPage++;
                // Must be cleared before the recursive loadAlbums call below, or its guard would
                // return immediately and the chain would stop.
                mLoading = false;
                mPullRefreshListView.onRefreshComplete();
                if(mHasMore){
                    loadAlbums();
                }
                mViewBusy.clearAnimation();
                mViewBusy.setVisibility(View.GONE);
            }

            @Override
            public void onError(int i, String s) {
                Log.d(TAG,"errorCode=" +i+",message="+s);
                if(isViewDestroyed()){
                    return;
                }
                mLoading = false;
                list_album.setEmptyView(mListErrorView);
                // Only the displayed rows are cleared so the error view shows; mOriListAlbum keeps
                // the items already loaded.
                updateAlbumListUi(new ArrayList<AlbumListItem>());
                mPullRefreshListView.onRefreshComplete();
                mViewBusy.clearAnimation();
                mViewBusy.setVisibility(View.GONE);
                // mCurrentPage was not advanced on error, so scrolling to the end asks for the
                // same offset again.
            }
        });
    }

    HifiAlbumListAdapter.OnButtonClickListener mOnButtonClickListener = new HifiAlbumListAdapter.OnButtonClickListener() {
        @Override
        public void onClickPlayAll(int position) {

        }

        @Override
        public void onClickEdit(int position) {

        }

        @Override
        public void onClickAdd(int position) {

        }
        @Override
        public void onCoverDrawableNull(final int position) {
        }
    };

}
