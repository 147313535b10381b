/*
 * Shows one category's radio stations in a pull-to-refresh list and turns a tapped station into a
 * new play queue. loadRadios requests one page at a time for mCategoryId and appends it to
 * mOriListRadio. updateAlbumListUi then rebuilds the shown items and the adapter from that whole
 * list. mCurrentPage and mHasMore decide the next page, and mLoading keeps list requests from
 * overlapping. A tap goes through loadTracksUnderRadio, which fetches the station's songs and
 * retries on empty replies, then through addAllRadioTracks to doActionAddAllRadioTracks, which
 * queues clear and play requests with the app's pending play manager.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minelix.library.basis.Log;
import com.minelix.library.text.Str;
import com.minelix.library.util.EasyRunnable;
import com.minelix.solo.R;
import com.minelix.solo.adapter.XiamiRadioListAdapter;
import com.minelix.solo.adapter.XiamiRadioListItemInfo;
import com.minelix.solo.util.CheckLineinAgent;
import com.minelix.solo.util.CheckPlayObject;
import com.minelix.solo.util.PendingPlayObject;
import com.minelix.solo.util.PendingPlaySong;
import com.minelix.solo.util.PendingPlaySongList;
import com.minelix.solo.util.SOURCE_TYPE;
import com.minelix.solo.xiami.EasyXiamiDataCallback;
import com.minelix.solo.xiami.IXiamiDataCallback;
import com.minelix.solo.xiami.XiamiCommonRequest;
import com.minelix.solo.xiami.data.Radio;
import com.minelix.solo.xiami.data.RadioDetail;
import com.minelix.solo.xiami.data.RadioList;
import com.minelix.solo.xiami.data.Song;
import com.minelix.solo.xiami.util.XiamiTools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XiamiRadioListFragment extends BaseSupportFragment
{
    private static final String TAG = "XiamiRadioListFragment";
    
    /**
     * Sent as "category_id" in every list request; stays -1 until setCategoryId is called.
     */
    private long mCategoryId = -1;
    /**
     * Copied from the last successful page's isMore flag; the last-item-visible listener requests
     * another page only while this is true.
     */
    boolean mHasMore = false;
    /**
     * radio信息
     */
    protected List<XiamiRadioListItemInfo> listAlbum;
    protected XiamiRadioListAdapter mAlbumAdapter;
    /**
     * Page number sent with the next list request; initViews and pull-to-refresh reset it to 1,
     * and each successful page adds one, so it is 2 once the first page has loaded.
     */
    int mCurrentPage;
    /**
     * Lets onResume start the first load once per view creation; initViews sets it to true and
     * onDestroyView clears it.
     */
    private boolean first;
    protected ListView list_album;
    
    boolean mIsDownloadLocked;
    
    private boolean mIfNeedChangeMainTile;
    boolean mIsPaused;
    
    private String mMainTitle;
    
    View mListEmptyView;
    View mListErrorView;
    private PullToRefreshListView mPullRefreshListView;
    
    String mStrType = "chinese_B";
    
    private String mTagName;
    
    private Handler mHandler = new Handler();
    
    /**
     * Button callbacks handed to the adapter; every handler is empty, so those adapter buttons do
     * nothing here.
     */
    XiamiRadioListAdapter.OnButtonClickListener mOnButtonClickListener = new XiamiRadioListAdapter.OnButtonClickListener()
    {
        
        @Override
        public void onClickPlayAll(int position)
        {
        }
        
        @Override
        public void onClickEdit(int position)
        {
        }
        
        @Override
        public void onClickAdd(int position)
        {
        }
        
        @Override
        public void onCoverDrawableNull(int position)
        {
        }
    };
    /**
     * Set while a list request is in flight; loadRadios returns at once while it is set, and both
     * callbacks clear it unless the view has been destroyed.
     */
    private boolean mLoading;
    /**
     * Counts empty station-detail replies in a row; reset on each tap and after songs arrive, and
     * compared with 2 in loadTracksUnderRadio.
     */
    int mRetryCount = 0;
    
    /**
     * When true, the first load comes from onVisible instead of onResume, and onResume leaves the
     * title and bottom bars alone.
     */
    boolean mIsUnderViewPager;
    
    @Override
    public void initViews(View parentView)
    {
        super.initViews(parentView);
        
        // Resets paging and the loading flags so a rebuilt view starts from page 1 with no request
        // counted as in flight.
        mCurrentPage = 1;
        mHasMore = false;
        mLoading = false;
        mLoadingRadio = false;
        first = true;
        
        mIsDownloadLocked = false;
        
        listAlbum = new ArrayList<XiamiRadioListItemInfo>();
        
        mOriListRadio = new ArrayList<Radio>();
        // A null adapter makes updateAlbumListUi build and attach a new one, and makes onVisible
        // start a load.
        mAlbumAdapter = null;
        
        InitAllView(parentView);
    }
    
    protected void InitAllView(View parentView)
    {
        mListEmptyView = parentView.findViewById(R.id.list_empty_view);
        mListErrorView = parentView.findViewById(R.id.list_error_view);
        
        mPullRefreshListView = (PullToRefreshListView) parentView.findViewById(R.id.list_pullList);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                
                // While a request is in flight the list and page stay as they are, and the
                // loadRadios call below returns at once; the pending request's callback then ends
                // the refresh animation.
                if (!mLoading)
                {
                    // Clearing before reloading page 1 keeps the refreshed list from repeating
                    // radios already shown.
                    mOriListRadio.clear();
                    mCurrentPage = 1;
                }
                loadRadios();
            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
        {
            @Override
            public void onLastItemVisible()
            {
                Log.d(TAG, "mCurrentPage=" + mCurrentPage + ",mHasMore=" + mHasMore);
                // This can fire many times while the last row stays visible; the mLoading check in
                // loadRadios drops the extra requests for the same page.
                if (mHasMore)
                {
                    loadRadios();
                }
            }
        });
        list_album = mPullRefreshListView.getRefreshableView();
        list_album.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Each tap starts a fresh retry budget for the station it loads.
                mRetryCount = 0;
                // position is offset by one for the pull-to-refresh header
                loadTracksUnderRadio((int) listAlbum.get(position - 1).id);
            }
        });
    }
    
    @Override
    protected void onVisible()
    {
        Log.d(TAG, getFragmentName() + " onVisible ");
        
        // An existing adapter means this view already has its list, so becoming visible again does
        // not fetch it again.
        if (mAlbumAdapter != null)
        {
            return;
        }
        // 不是重新进入时自动加载
        mHandler.post(new Runnable()
        {
            
            @Override
            public void run()
            {
                loadRadios();
            }
        });
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        if (!isShowed())
        {
            return;
        }
        
        // Only the first shown resume after initViews can load here; a fragment inside a pager
        // skips this and loads from onVisible instead.
        if (first)
        {
            first = false;
            if (!mIsUnderViewPager)
            {
                loadRadios();
            }
        }
        
        // When this fragment sits in a pager, the host fragment handles the title and bottom bars.
        if (!mIsUnderViewPager)
        {
            if (mSupportFragmentManage.getTitleBar() != null)
            {
                // The title is replaced only after setIfNeedChangeMainTile(true), using the text
                // from setMainTitle.
                if (mIfNeedChangeMainTile)
                {
                    mSupportFragmentManage.getTitleBar().setTitle(mMainTitle, 0);
                }
                mSupportFragmentManage.getTitleBar().setVisible(true);
            }
            if (mSupportFragmentManage.getBottomBar() != null)
            {
                mSupportFragmentManage.getBottomBar().setVisible(true);
            }
        }
        
        mIsPaused = false;
        
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        
        mIsPaused = true;
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        
        // With the adapter detached and nulled, the next view build creates a new adapter, and
        // onVisible loads again.
        list_album.setAdapter(null);
        mAlbumAdapter = null;
        
        first = false;
        
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    
    public void setIfNeedChangeMainTile(boolean ifNeedChangeMainTile)
    {
        mIfNeedChangeMainTile = ifNeedChangeMainTile;
    }
    
    public void setMainTitle(String mainTitle)
    {
        mMainTitle = mainTitle;
    }
    
    @Override
    public int getFragmentLayoutResId()
    {
        return R.layout.fragment_xiami_radio_list;
    }
    
    /**
     * comment: 取默认封面
     */
    Drawable getDefaultCoverImage()
    {
        // Returns null instead of reading resources when the fragment has no activity.
        if (getActivity() == null)
            return null;
        
        return getResources().getDrawable(R.drawable.icon_music);
    }
    
    public void setCategoryId(int categoryId)
    {
        mCategoryId = categoryId;
    }
    
    @Override
    public void setIsUnderViewPager(boolean input)
    {
        mIsUnderViewPager = input;
    }
    
    /**
     * Adapter used for the station list; it only blanks the bottom text of every row.
     */
    class XmArtistListAdapter extends XiamiRadioListAdapter
    {
        
        public XmArtistListAdapter(Context context, List<? extends XiamiRadioListItemInfo> list)
        {
            super(context, list);
        }
        
        @Override
        public String getBottomText(int position)
        {
            return "";
        }
    }
    
    /**
     * Every radio received since the last refresh, in arrival order; on success the whole list
     * goes to updateAlbumListUi, so each page adds to what is shown instead of replacing it.
     */
    protected List<Radio> mOriListRadio;
    
    /**
     * comment: update album list ui
     
     * @param listRadio
     */
    protected void updateAlbumListUi(List<Radio> listRadio)
    {
        Log.d(TAG, "updateAlbumListUi");
        // The shown items are rebuilt from scratch on each call, so the list passed in must hold
        // every radio to show.
        listAlbum.clear();
        
        for (Radio oriRadio : listRadio)
        {
            // The placeholder name is written into the Radio itself, so it also stays in
            // mOriListRadio.
            if (Str.isEqual(oriRadio.getRadioName(), null))
            {
                oriRadio.setRadioName("未知电台");
            }
            
            XiamiRadioListItemInfo tmpRadio = new XiamiRadioListItemInfo(oriRadio.getRadioName(), null, oriRadio.getRadioId(),
                    oriRadio.getPlayCount(), oriRadio.getRadioLogo());
            listAlbum.add(tmpRadio);
        }
        
        // A trailing item built from the current count is added only when there is at least one
        // radio; for 20 radios it gets 20 and the list holds 21 items.
        if (!listAlbum.isEmpty())
        {
            listAlbum.add(new XiamiRadioListItemInfo(listAlbum.size()));
        }
        
        // The adapter is created and attached once per view and only refreshed afterwards.
        if (mAlbumAdapter == null)
        {
            mAlbumAdapter = new XmArtistListAdapter(getActivity(), listAlbum);
            mAlbumAdapter.setOnButtonClickListener(mOnButtonClickListener);
            list_album.setAdapter(mAlbumAdapter);
        }
        else
        {
            mAlbumAdapter.refresh(listAlbum);
        }
    }
    
    /**
     * comment:load radios
     */
    public void loadRadios()
    {
        // Only one list request runs at a time; calls made meanwhile are dropped, not queued.
        if (mLoading)
        {
            return;
        }
        
        mLoading = true;
        
        Log.d(TAG, "try loadRadios,mCategoryId=" + mCategoryId);
        final HashMap<String, Object> mapParams = new HashMap<String, Object>();
        mapParams.put("category_id", mCategoryId);
        mapParams.put("page", mCurrentPage);
        XiamiCommonRequest.getRadioList(mapParams, new IXiamiDataCallback<RadioList>()
        {
            @Override
            public void onSuccess(RadioList radioList)
            {
                Log.d(TAG, "radioList=" + radioList);
                // A reply that arrives after the view is gone must not touch the destroyed list
                // views.
                if (isViewDestroyed())
                {
                    return;
                }
                
                // Pages build up: if page 1 gives 20 radios and page 2 gives 20 more, the list
                // shows 40 plus the trailing item.
                mOriListRadio.addAll(radioList.getRadios());
                
                // Switches the empty view back from the error view that an earlier failure may
                // have set.
                list_album.setEmptyView(mListEmptyView);
                updateAlbumListUi(mOriListRadio);
                // Advanced only on success, so a failed page is asked for again with the same
                // number next time.
                mCurrentPage++;
                // 是否有下一页
                mHasMore = radioList.isMore();
                
                mLoading = false;
                
                mPullRefreshListView.onRefreshComplete();
            }
            
            @Override
            public void onError(int code, String message)
            {
                Log.d(TAG, "errorCode=" + code + ",message=" + message);
                if (isViewDestroyed())
                {
                    return;
                }
                
                mLoading = false;
                
                // With the list emptied below, the error view becomes what the user sees.
                list_album.setEmptyView(mListErrorView);
                
                // Only the display is emptied; mOriListRadio keeps the radios already received, so
                // the next successful page shows them again along with the new ones.
                updateAlbumListUi(new ArrayList<Radio>());
                mPullRefreshListView.onRefreshComplete();
            }
        });
    }
    
    /**
     * Set while a station-detail request is in flight; a second tap meanwhile only gets a busy
     * toast.
     */
    boolean mLoadingRadio = false;
    
    public void loadTracksUnderRadio(int radioId)
    {
        if (mLoadingRadio)
        {
            mSupportFragmentManage.toast("忙");
            return;
        }
        
        mLoadingRadio = true;
        
        final HashMap<String, Object> mapParams = new HashMap<String, Object>();
        mapParams.put("id", radioId);
        // The station id travels in the callback object so the success handler can retry the same
        // station.
        XiamiCommonRequest.getRadioDetail(mapParams, new EasyXiamiDataCallback<RadioDetail>(Integer.valueOf(radioId))
        {
            @Override
            public void onSuccess(RadioDetail radioDetail)
            {
                Log.d(TAG, "radioDetail=" + radioDetail);
                if (isViewDestroyed())
                {
                    return;
                }
                
                // Reads back the id stored when the callback was built.
                int radioId = (Integer) mObject1;
                // Cleared before a possible retry so the recursive call below is not turned away
                // as busy.
                mLoadingRadio = false;
                if (radioDetail == null || radioDetail.getSongs().size() == 0)
                {
                    mRetryCount++;
                    
                    // The count is 0 after a tap; the first two empty replies raise it to 1 and 2
                    // and each retries, and the third raises it to 3 and shows the no-data toast,
                    // so one tap makes at most three requests.
                    if (mRetryCount <= 2)
                    {
                        loadTracksUnderRadio(radioId);
                    }
                    else
                    {
                        mSupportFragmentManage.toast("没有获取到数据");
                    }
                }
                else
                {
                    addAllRadioTracks(radioDetail.getSongs());
                    
                    mRetryCount = 0;
                }
                
            }
            
            @Override
            public void onError(int code, String message)
            {
                Log.d(TAG, "errorCode=" + code + ",message=" + message);
                if (isViewDestroyed())
                {
                    return;
                }

                // A request error gets no retry; the user sees the code and message instead.
                mLoadingRadio = false;

                mSupportFragmentManage.toast("加载失败,错误码=" + code + ",消息=" + message);
            }
        });
    }
    
    public void addAllRadioTracks(List<Song> listSong)
    {
        if (listSong == null || listSong.size() == 0)
        {
            return;
        }
        
        // The songs are queued only when the line-in check runs this runnable; the list travels as
        // the runnable's object and is read back from mObject1.
        CheckLineinAgent checkLineinAgent = new CheckLineinAgent(mFragment);
        checkLineinAgent.setFragmentManager(getFragmentManager());
        checkLineinAgent.setSupportFragmentManage(mSupportFragmentManage);
        checkLineinAgent.startCheck(new EasyRunnable(listSong)
        {
            @Override
            public void run()
            {
                List<Song> listSongParam = (List<Song>) mObject1;
                doActionAddAllRadioTracks(listSongParam);
            }
        }, 300);
    }
    
    /**
     * Builds a new play queue with requests added in a fixed order: drop requests waiting on
     * line-in, clear pending play requests, clear the current queue, add the new song list, then
     * record it as the current playlist.
     */
    public void doActionAddAllRadioTracks(List<Song> listSong)
    {
        if (listSong == null || listSong.size() == 0)
        {
            return;
        }
        
        mAppContext.mPendingAfterLineinManager.dropOld();
        
        PendingPlayObject pendingClearPending = new PendingPlayObject(PendingPlayObject.TYPE.CLEAR_PENDING);
        mAppContext.mPendingPlayManager.addRequest(pendingClearPending);
        
        // 清空播放列表
        PendingPlayObject pendingClearPlayQueue = new PendingPlayObject(PendingPlayObject.TYPE.CLEAR_PLAY_QUEUE);
        mAppContext.mPendingPlayManager.addRequest(pendingClearPlayQueue);
        
        // Play URLs are fetched and the songs are added to the play queue without being saved to
        // the cache; for 20 songs, Math.random() below lies in [0, 1), so the start index falls in
        // 0..19.
        PendingPlaySongList pendingNetPlaySongList = new PendingPlaySongList();
        pendingNetPlaySongList.isGetPlayUrl = true;
        pendingNetPlaySongList.isAddToPlayQueue = true;
        pendingNetPlaySongList.isAddTag = true;
        pendingNetPlaySongList.isSaveToCache = false;
        // 随机选择起始播放位置
        pendingNetPlaySongList.startPos = (int) (Math.random() * listSong.size());
        pendingNetPlaySongList.checkPlayObject = new CheckPlayObject();
        ArrayList<PendingPlaySong> pendingPlaySongList = pendingNetPlaySongList.pendingPlaySongList;
        // Each Song becomes a PendingPlaySong in the same order; its cover URL goes through
        // XiamiTools.changeHighQualityImageUrl and its source is marked as Xiami.
        for (Song song : listSong)
        {
            PendingPlaySong pendingSong = new PendingPlaySong();
            pendingSong.artist = song.getArtistName();
            pendingSong.album = song.getAlbumName();
            pendingSong.track = song.getSongName();
            pendingSong.coverUrl = XiamiTools.changeHighQualityImageUrl(song.getAlbumLogo());
            pendingSong.netSongId = song.getSongId();
            pendingSong.sourceType = SOURCE_TYPE.SOURCE_TYPE_XIAMI;
            
            pendingPlaySongList.add(pendingSong);
        }
        
        mAppContext.mPendingPlayManager.addRequest(pendingNetPlaySongList);
        
        // 设置当前播放列表
        mAppContext.mPhonePlaylistManager.setPlaylist(pendingNetPlaySongList);
    }
}
