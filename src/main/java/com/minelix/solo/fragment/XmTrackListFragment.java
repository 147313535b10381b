/*
 * Shows a Ximalaya album's tracks, or the tracks that match a search keyword, in a pull-to-refresh
 * list. From that list the user can play, queue, favorite and download tracks. loadTracks or
 * loadTracksFromSearch fetches one page at a time into mOriListTrack. After each page,
 * updateTrackListUi rebuilds listTrack from the whole accumulated list as a cover header row, one
 * CONTENT row per track and a footer row. The adapter's button listener turns taps into actions,
 * and play and queue actions pass through CheckLineinAgent before building PendingPlaySongList
 * requests for the app context's managers. Setters such as setAlbumId, setKeyWord and
 * setShowSearchResult must run before onResume starts the first load.
 */
package com.minelix.solo.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.minelix.ams501lib.communicate.data.DeviceIdleInfo;
import com.minelix.dms500phone.upnp.UPnPGlobal;
import com.minelix.dms500phone.upnp.utils.MD5Util;
import com.minelix.dms500phone.upnp.utils.NetworkUtils;
import com.minelix.dms500phone.upnp.utils.StringUtils;
import com.minelix.library.basis.Log;
import com.minelix.library.framework.OnDialogDestroyListener;
import com.minelix.library.mpd.EasyMpdDataCallback;
import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.data.SongId;
import com.minelix.library.mpd.data.XimalayaExtra;
import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.library.util.EasyRunnable;
import com.minelix.solo.R;
import com.minelix.solo.adapter.CommonBatchEditListItemInfo;
import com.minelix.solo.adapter.ListItemType;
import com.minelix.solo.adapter.XmTrackListAdapter;
import com.minelix.solo.adapter.XmTrackListItemInfo;
import com.minelix.solo.hifi.EasyHifiDataCallback;
import com.minelix.solo.hifi.HifiCommonRequest;
import com.minelix.solo.hifi.data.AccountInfo;
import com.minelix.solo.util.CheckLineinAgent;
import com.minelix.solo.util.CheckPlayObject;
import com.minelix.solo.util.DownloadSongInfo;
import com.minelix.solo.util.DownloadSongManager;
import com.minelix.solo.util.DownloadedFile;
import com.minelix.solo.util.DownloadedFileManager;
import com.minelix.solo.util.FavoriteManager;
import com.minelix.solo.util.FavoriteTrack;
import com.minelix.solo.util.PendingPlayObject;
import com.minelix.solo.util.PendingPlaySong;
import com.minelix.solo.util.PendingPlaySongList;
import com.minelix.solo.util.PubInterface;
import com.minelix.solo.util.SOURCE_TYPE;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class XmTrackListFragment extends TrackListFragmentBase {

    private static final String TAG = "XmTrackListFragment";

    /**
     * Album id sent by loadTracks. It stays -1 unless setAlbumId is called before the first load.
     */
    private long mAlbumId = -1;
    /**
     * When true, the first load, every pull and every last-item page load go through
     * loadTracksFromSearch instead of the album query.
     */
    private boolean mIsShowSearchResult = false;
    private boolean mIfNeedSubTitle = false;
    private boolean mIfNeedMainTitle = false;

    // 喜马拉雅相关
 	int mCurrentPage ;//当前加载页面
 	/**
 	 * Page count from the latest successful response. It starts at 0, so no extra page is
 	 * requested before a response arrives. mCurrentPage holds the next page to request; it starts
 	 * at 1 and rises by one after each successful response.
 	 */
 	int mTotalPage;//总页数
 	/**
 	 * Set when a request starts and cleared in its callback. Both load methods return at once
 	 * while it is set, so only one page request runs at a time.
 	 */
 	private boolean mLoading;//装载中
    /**
     * True until the first onResume that finds the fragment shown. That resume starts the first
     * load; later resumes do not reload.
     */
    private boolean first;
    private boolean flag_play;
    String mAlbumTitle;
    /**
     * Rows the adapter shows, in order: a header row, one CONTENT row per track, then a footer
     * row. Adapter positions index this list, so callers skip non-CONTENT rows or convert
     * positions with getMappedContentPosition.
     */
    protected List<XmTrackListItemInfo> listTrack;
    protected ListView list_Track;

    /**
     * Every track fetched since the last reset, page after page. Pull-to-refresh clears it only
     * when no load is running.
     */
    List<Track> mOriListTrack;

    protected XmTrackListAdapter mTrackListAdapter;

    private PullToRefreshListView mPullRefreshListView;
    private LinearLayout mSubTitleBar;
    /**
     * Label for the toast onClickPlaySingle shows once the device accepts the song. It is set just
     * before the add request is sent.
     */
    String   AddtoQueueString="";

    boolean mIsDownloadLocked;
    boolean mIsDownloadReset;

    FavoriteManager mFavoriteManager;

    String mStrAlbumName;

    /**
     * Busy spinner shown until the first updateTrackListUi, and the views the list shows when it
     * has no rows: mListEmptyView after a success, mListErrorView after the final failed retry.
     */
    View mViewBusy,mListEmptyView,mListErrorView;
    int mDownloadIndex;
    /**
     * Set in onPause and cleared in onResume.
     */
    boolean mIsPaused;
    private String mMainTitle;
    private String mSubTitleStr;

    DownloadedFileManager mDownloadedFileManager;
    DownloadSongManager mDownloadSongManager;

    ChooseDownloadTypeDialog mChooseDownloadTypeDialog;
    EditNetworkDialog mEditNetworkDialog;

    private String mKeyWord;

    /**
     * Row the edit dialog's favorite and download buttons act on. It is set only when
     * openEditDialog creates a new dialog.
     */
    XmTrackListItemInfo mCurrentXmTrackListItemInfo;

    /**
     * Handles taps from the adapter rows. Positions it receives are indexes into listTrack,
     * including the header row.
     */
    XmTrackListAdapter.OnButtonClickListener mOnButtonClickListener = new XmTrackListAdapter.OnButtonClickListener() {

        @Override
        public void onClickEdit(int position) {
            // Position 0 is the header row, so it opens batch edit for all CONTENT rows. Any other
            // position opens the per-track dialog for that row.
            if (position == 0) {
                CommonBatchEditFragment fg = new CommonBatchEditFragment();
                // Removes the batch-edit fragment from the manager before the new one is shown, so
                // the stack ends with the new instance.
                mSupportFragmentManage.removeFragment(fg);
                List<CommonBatchEditListItemInfo> listCbeii = new ArrayList<CommonBatchEditListItemInfo>();
                for (XmTrackListItemInfo info : listTrack) {
                    if (info.type == ListItemType.CONTENT) {
                        listCbeii.add(new CommonBatchEditListItemInfo(info.getName(), null, mStrAlbumName
                                , info.playUrl, info.coverUrl, SOURCE_TYPE.SOURCE_TYPE_XM, 0, info.netSongId, 0));
                    }
                }
                fg.setInfoList(listCbeii);
                fg.setHasBtnDownload(true);

                showNewFragment(fg);
            } else {
                openEditDialog(position);
            }
        }

        @Override
        public void onClick(int position) {
        	// Ignores positions past the end of listTrack. Header and footer positions reach
        	// doActionPlaySingle, which answers them with the no-tracks toast.
        	if(position<listTrack.size())
            XmTrackListFragment.this.onClickPlay(position,false);
        }

        @Override
        public void onClickPlayAll(int position) {
            // getFirstContentPosition is 1 when the header row exists. Play-all therefore queues
            // every track and starts at the first. With no CONTENT rows it passes -1, and
            // doActionPlay then shows the no-tracks toast.
            onClickPlay(getFirstContentPosition(),true);
        }

        @Override
        public void onMClick(int position) {
            // Flips the check mark of one row and redraws. The marks are read later by doData for
            // the add, download and favorite actions.
            if (listTrack.get(position).isChecked) {
                listTrack.get(position).isChecked = false;
            } else {
                listTrack.get(position).isChecked = true;
            }
            mTrackListAdapter.refresh(listTrack);
        }

        @Override
        public void onRandPlay() {
            // The index spans the CONTENT rows only, skipping the header and footer. doActionPlay
            // maps it to a content index through getMappedContentPosition.
            int random = 1 + new Random().nextInt(listTrack.size() - 2);
            // The shuffle request is sent without waiting for its reply, then the play-all request
            // follows.
            chageMode();
            onClickPlay(random, true);
        }

        @Override
        public void onClickAddQue() {
            onClickBtnAdd(true, true);
        }

        @Override
        public void onCoverDrawableNull(int position) {
        }

        public void onCancleClick() {
            canleCheck();
        }

        public void onPlayClick(int position) {
            // Queues the checked rows without a toast. It then finds the first checked row's index
            // among CONTENT rows and adds 1 for the header row to get its list position. For
            // example, if CONTENT rows 0 and 1 are unchecked and row 2 is checked, curPosition is
            // 2 and position 3 is played alone.
            onClickBtnAdd(false, false);
            List<CommonBatchEditListItemInfo> cbeList = doData();
            int playlistPosition = 0;
            int curPosition = -1;
            for (CommonBatchEditListItemInfo cbe : cbeList) {
                if (cbe.isChecked) {
                    curPosition = playlistPosition;
                    break;
                }
                playlistPosition++;
            }
            if (curPosition != -1) {
                XmTrackListFragment.this.onClickPlay(curPosition + 1,false);
            }
            canleCheck();
        }

        public void onLovaClick(int position) {
            onClickBtnFavorite();
            canleCheck();
        }

        public void onDownClick(int position) {
            onClickBtnDownload();
            canleCheck();
        }

        public void onClickAdd(int position) {
            onClickBtnAdd(false, true);
        }

        @Override
        public void onAllChoseClick(boolean isOnclick) {
            // Sets the flag on header and footer rows too. Only CONTENT rows are read back,
            // through doData.
            for (XmTrackListItemInfo info : listTrack) {
                info.isChecked = isOnclick;
            }
            mTrackListAdapter.refresh(listTrack);
        }
    };

    FavoriteManager.OnFavoriteChangeListener mOnFavoriteChangeListener = new FavoriteManager.OnFavoriteChangeListener() {
        @Override
        public void onFavoriteChange() {
            boolean b = mIsPaused;
        }
    };

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        // Resets paging, loading and download flags, so a recreated view starts again at page 1
        // with empty lists.
        mCurrentPage=1;
        mTotalPage=0;
        mLoading=false;
        first = true;
        flag_play = false;

        mIsDownloadLocked = false;
        mIsDownloadReset = false;
        listTrack = new ArrayList<XmTrackListItemInfo>();
        mOriListTrack=new ArrayList<Track>();
        mTrackListAdapter = null;

        mFavoriteManager = mAppContext.mFavoriteManager;
        // The listener is removed in onDestroyView; the two calls pair up across the view's
        // lifetime.
        mFavoriteManager.addOnFavoriteChangeListener(mOnFavoriteChangeListener);

        InitAllView(rootView);
    }

    public void setKeyWord(String keyword){
        Log.d(TAG,"setKeyWord = "+keyword);
        mKeyWord = keyword;
    }

    public void setShowSearchResult(){
        mIsShowSearchResult = true;
    }

    protected void InitAllView(View rootView) {

        // 初始化数据
        mListEmptyView=rootView.findViewById(R.id.list_empty_view);
        mListErrorView=rootView.findViewById(R.id.list_error_view);
        Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_animation);
        mViewBusy=rootView.findViewById(R.id.img_busy);
        // The spinner keeps turning until updateTrackListUi clears the animation and hides it.
        mViewBusy.startAnimation(operatingAnim);
        mViewBusy.setVisibility(View.VISIBLE);

        mSubTitleBar = (LinearLayout)rootView.findViewById(R.id.sub_title_bar);
        // The flag is read only here, when the view is built, so setIfNeedSubTitle has effect only
        // if called before the view is created.
        if(mIfNeedSubTitle){
            mSubTitleBar.setVisibility(View.VISIBLE);
            ImageButton btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSupportFragmentManage.onFragmentPop();
                }
            });
            TextView textViewSubTitle = (TextView) rootView.findViewById(R.id.text_title);
            textViewSubTitle.setText(mSubTitleStr);
        }

        mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.list_track);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull while a request runs keeps the list and page number. The load call below
                // then returns at once because mLoading is still set.
                if(!mLoading) {
                    mOriListTrack.clear();
                    mCurrentPage=1;
                }
                if(mIsShowSearchResult){
                    loadTracksFromSearch();
                }else {
                    loadTracks(mAlbumId);
                }
                // Selections are cleared on every pull once the adapter exists, whether or not a
                // new load started.
                if (mTrackListAdapter != null) {
                    canleCheck();
                    mTrackListAdapter.cancleMChose();
                }
            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
        {

            @Override
            public void onLastItemVisible()
            {
               Log.d(TAG,"mCurrentPage="+mCurrentPage+","+"mTotalPage="+mTotalPage);
                // Loads the next page while pages remain. For example, with 3 total pages: pages
                // 1, 2 and 3 raise mCurrentPage to 4. At that point 4 <= 3 fails, and scrolling to
                // the end loads nothing more.
                if(mCurrentPage<=mTotalPage){
                    if(mIsShowSearchResult){
                        loadTracksFromSearch();
                    }else {
                        loadTracks(mAlbumId);
                    }
                }
            }
        });
        list_Track = mPullRefreshListView.getRefreshableView();

        mDownloadedFileManager = mAppContext.mDownloadedFileManager;
        mDownloadSongManager = mAppContext.mDownloadSongManager;

        View btnReturn = rootView.findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With one fragment or none on the stack, return opens the menu instead of
                // popping.
                if (mSupportFragmentManage.getFragmentList().size() <= 1) {
                    mSupportFragmentManage.showMenu();
                } else if (mSupportFragmentManage.getFragmentList().size() > 1) {
                    mSupportFragmentManage.onFragmentPop();
                }
            }
        });
		View btnSearch = rootView.findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AllSearchResultFragment fg = new AllSearchResultFragment();
				// Removes any search fragment with the same name first, so at most one search
				// screen is on the stack.
				mSupportFragmentManage.removeFragment(fg.getFragmentName());
				showNewFragment(fg);
			}
		});

        // Loads the cover as a bitmap into target, which sets it as the top cover image and
        // background.
        if(mCoverUrl != null)
            Glide.with(mFragment).load(mCoverUrl).asBitmap().into(target);
    }

    private void chageMode() {
        // Asks the player to use shuffle. Failures only produce a toast, and nothing is done once
        // the view is gone.
        HashMap<String, Object> params = new HashMap<>();
        params.put("playmode", "shuffle");
        MpdCommonRequest.setPlayMode(params, new IMpdDataCallback<MpdResponse>() {
            @Override
            public void onSuccess(MpdResponse mpdResponse) {
                if (isViewDestroyed()) {
                    return;
                }
            }

            @Override
            public void onError(int i, String s) {
                if (isViewDestroyed()) {
                    return;
                }
                mSupportFragmentManage.toast("无法发送播放模式命令");
            }
        });
    }

    private void canleCheck() {
        for (XmTrackListItemInfo info : listTrack) {
            if (info.isChecked) {
                info.isChecked = false;
            }
        }
        // Needs mTrackListAdapter, which exists only after the first updateTrackListUi.
        mTrackListAdapter.refresh(listTrack);
    }

    /**
     * Runs the add through CheckLineinAgent. The queued action checks isFragmentValid first,
     * because the fragment may be gone by the time it runs. isAll queues every track; otherwise
     * only the checked rows are queued, and their checks are cleared afterwards.
     */
    public void onClickBtnAdd(final boolean isAll, final boolean isShowToast) {
        final CheckLineinAgent agent = new CheckLineinAgent(mFragment);
        agent.setFragmentManager(getFragmentManager());
        agent.setSupportFragmentManage(mSupportFragmentManage);
        agent.startCheck(new EasyRunnable() {
            @Override
            public void run() {
                if (!isFragmentValid()) {
                    return;
                }
                if (isAll) {
                    XmTrackListFragment.this.doActionAddAll();
                } else {
                    XmTrackListFragment.this.doActionAdd(isShowToast);
                    canleCheck();
                }
            }
        }, 300);
    }

    public void doActionAdd(final boolean isShowToast) {
        // Queues the checked CONTENT rows. With none checked, it shows the no-tracks toast and
        // sends nothing.
        List<CommonBatchEditListItemInfo> cbeList = doData();
        boolean hasContent = false;
        for (CommonBatchEditListItemInfo cbe : cbeList) {
            if (cbe.type != ListItemType.CONTENT) {
                continue;
            }
            if (cbe.isChecked) {
                hasContent = true;
                break;
            }
        }
        if (!hasContent) {
            mSupportFragmentManage.Toast("没有曲目", Toast.LENGTH_SHORT);
            return;
        }
        PendingPlaySongList pendingPlaySongList = new PendingPlaySongList();
        pendingPlaySongList.isGetPlayUrl = true;
        pendingPlaySongList.isAddToPlayQueue = true;
        pendingPlaySongList.isAddTag = true;
        pendingPlaySongList.isSaveToCache = true;
        pendingPlaySongList.isUpdatePhonePlaylist = false;
        pendingPlaySongList.startPos = 0;
        ArrayList<PendingPlaySong> pendingPlaySongArray = pendingPlaySongList.pendingPlaySongList;
        for (CommonBatchEditListItemInfo cbe : cbeList) {
            if (cbe.type != ListItemType.CONTENT) {
                continue;
            }
            if (!cbe.isChecked) {
                continue;
            }
            PendingPlaySong pendingPlaySong = new PendingPlaySong();
            // doData marks every row SOURCE_TYPE_XM, so for rows from this fragment the file is
            // used as the play URL, the metadata is copied and an XM extra is attached.
            if (cbe.sourceType == SOURCE_TYPE.SOURCE_TYPE_PHONE) {
                pendingPlaySong.playUrl = generatePlayUrl(cbe.file);
            } else if (cbe.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
                pendingPlaySong.playUrl = mAppContext.genHifiPlayurl(cbe.file);
            } else {
                pendingPlaySong.playUrl = cbe.file;
            }
            if (cbe.sourceType != SOURCE_TYPE.SOURCE_TYPE_DEVICE) {
                pendingPlaySong.album = cbe.album;
                pendingPlaySong.artist = cbe.artist;
                pendingPlaySong.track = cbe.name;
                pendingPlaySong.coverUrl = cbe.coverUrl;
                pendingPlaySong.netSongId = cbe.netSongId;
            } else if (cbe.sourceType == SOURCE_TYPE.SOURCE_TYPE_DEVICE) {
                pendingPlaySong.album = null;
                pendingPlaySong.artist = null;
                pendingPlaySong.track = null;
                pendingPlaySong.coverUrl = null;
            }
            pendingPlaySong.sourceType = cbe.sourceType;
            if (pendingPlaySong.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
                pendingPlaySong.quality = mAppContext.getHifiDefaultQuality();
            } else if (pendingPlaySong.sourceType == SOURCE_TYPE.SOURCE_TYPE_XM) {
                long scheduleId = cbe.scheduleId;
                // A scheduleId of 0 tags the song as a plain track; any other value tags it as
                // radio and carries the id.
                if (scheduleId == 0) {
                    pendingPlaySong.extra = new XimalayaExtra("track", 0);
                } else {
                    pendingPlaySong.extra = new XimalayaExtra("radio", scheduleId);
                }
            }
            pendingPlaySongArray.add(pendingPlaySong);
        }
        // The same list goes to the pending-play manager, which fetches URLs and adds the songs to
        // the queue, and to the phone playlist manager.
        mAppContext.mPendingPlayManager.addRequest(pendingPlaySongList);
        mAppContext.mPhonePlaylistManager.setPlaylist(pendingPlaySongList);
        if (isShowToast) {
            showToast(getString(R.string.addto_playlist_success));
        }
    }

    /**
     * Same as doActionAdd, but every CONTENT row is queued whatever its check mark, and the
     * success toast always shows.
     */
    public void doActionAddAll() {
        List<CommonBatchEditListItemInfo> cbeList = doData();
        boolean hasContent = false;
        for (CommonBatchEditListItemInfo cbe : cbeList) {
            if (cbe.type != ListItemType.CONTENT) {
                continue;
            }
            hasContent = true;
            break;
        }
        if (!hasContent) {
            mSupportFragmentManage.Toast("没有曲目", Toast.LENGTH_SHORT);
            return;
        }
        PendingPlaySongList pendingPlaySongList = new PendingPlaySongList();
        pendingPlaySongList.isGetPlayUrl = true;
        pendingPlaySongList.isAddToPlayQueue = true;
        pendingPlaySongList.isAddTag = true;
        pendingPlaySongList.isSaveToCache = true;
        pendingPlaySongList.isUpdatePhonePlaylist = false;
        pendingPlaySongList.startPos = 0;

        ArrayList<PendingPlaySong> pendingPlaySongArray = pendingPlaySongList.pendingPlaySongList;
        for (CommonBatchEditListItemInfo cbe : cbeList) {
            if (cbe.type != ListItemType.CONTENT) {
                continue;
            }
            PendingPlaySong pendingPlaySong = new PendingPlaySong();
            if (cbe.sourceType == SOURCE_TYPE.SOURCE_TYPE_PHONE) {
                pendingPlaySong.playUrl = generatePlayUrl(cbe.file);
            } else if (cbe.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
                pendingPlaySong.playUrl = mAppContext.genHifiPlayurl(cbe.file);
            } else {
                pendingPlaySong.playUrl = cbe.file;
            }
            if (cbe.sourceType != SOURCE_TYPE.SOURCE_TYPE_DEVICE) {
                pendingPlaySong.album = cbe.album;
                pendingPlaySong.artist = cbe.artist;
                pendingPlaySong.track = cbe.name;
                pendingPlaySong.coverUrl = cbe.coverUrl;
                pendingPlaySong.netSongId = cbe.netSongId;
            } else if (cbe.sourceType == SOURCE_TYPE.SOURCE_TYPE_DEVICE) {
                pendingPlaySong.album = null;
                pendingPlaySong.artist = null;
                pendingPlaySong.track = null;
                pendingPlaySong.coverUrl = null;
            }
            pendingPlaySong.sourceType = cbe.sourceType;
            if (pendingPlaySong.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
                pendingPlaySong.quality = mAppContext.getHifiDefaultQuality();
            } else if (pendingPlaySong.sourceType == SOURCE_TYPE.SOURCE_TYPE_XM) {
                long scheduleId = cbe.scheduleId;
                if (scheduleId == 0) {
                    pendingPlaySong.extra = new XimalayaExtra("track", 0);
                } else {
                    pendingPlaySong.extra = new XimalayaExtra("radio", scheduleId);
                }
            }
            pendingPlaySongArray.add(pendingPlaySong);
        }
        mAppContext.mPendingPlayManager.addRequest(pendingPlaySongList);
        mAppContext.mPhonePlaylistManager.setPlaylist(pendingPlaySongList);
        showToast(getString(R.string.addto_playlist_success));
    }

    public void openChooseDownloadTypeDialog(){
        // The list captured here is a snapshot of the check marks at the moment the dialog was
        // created. The high-quality button reads that snapshot, not later marks.
        final List<CommonBatchEditListItemInfo> cbeList = doData();

        if(mChooseDownloadTypeDialog == null) {
            mChooseDownloadTypeDialog = new ChooseDownloadTypeDialog();
            mChooseDownloadTypeDialog.setOnDialogDestroyListener(new OnDialogDestroyListener() {
                @Override
                public void onDestroy() {
                    // Clearing the field lets the next call create a fresh dialog. While a dialog
                    // exists, calls only update its high-quality switch.
                    mChooseDownloadTypeDialog = null;
                }
            });
            mChooseDownloadTypeDialog.setOnClickBtnListener(new ChooseDownloadTypeDialog.OnClickBtnListener() {
                @Override
                public void onClickBtnNormal() {
                    tryDownloadNormal();
                }

                @Override
                public void onClickBtnHighQuality() {
                    int count = 0;
                    for (CommonBatchEditListItemInfo cbe : cbeList) {
                        if (cbe.type != ListItemType.CONTENT) {
                            continue;
                        }
                        if (!cbe.isChecked) {
                            continue;
                        }
                        if(cbe.sourceType != SOURCE_TYPE.SOURCE_TYPE_HIFI){
                            continue;
                        }
                        count++;
                    }
                    if(count > 0){
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("accountNo",mAppContext.mHifiAccountNo);
                        HifiCommonRequest.getAccountInfo(params, new EasyHifiDataCallback<AccountInfo>(count) {
                            @Override
                            public void onSuccess(AccountInfo bean) {
                                // needCount is the HIFI count passed into the callback. Checked
                                // rows that need more downloads than remain are refused, except a
                                // single song. For example, 2 left and 3 needed gives the toast,
                                // while 0 left and 1 needed goes ahead.
                                int needCount = (int)mObject1;
                                if (bean.getLeftCount() < needCount && needCount != 1) {
                                    mSupportFragmentManage.toast(String.format("下载数不足，剩余数%d,需要数%d", bean.getLeftCount(), needCount));
                                    return;
                                }
                                int addedCount = 0;
                                for (CommonBatchEditListItemInfo cbe : cbeList) {
                                    if (cbe.type != ListItemType.CONTENT) {
                                        continue;
                                    }
                                    if (!cbe.isChecked) {
                                        continue;
                                    }
                                    if(cbe.sourceType == SOURCE_TYPE.SOURCE_TYPE_PHONE || cbe.sourceType == SOURCE_TYPE.SOURCE_TYPE_DEVICE) {
                                        continue;
                                    }
                                    DownloadedFile downloadedFile = new DownloadedFile(cbe.artist
                                            , cbe.album
                                            , cbe.name
                                            , cbe.file
                                            , cbe.coverUrl
                                            , null
                                            , cbe.sourceType
                                            ,cbe.netSongId);
                                    if(cbe.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI){
                                        downloadedFile.setQuality("highQuality");
                                    }
                                    // A row is skipped if it is already downloaded at this quality
                                    // or already queued. Only new rows are counted in the toast.
                                    if (mDownloadedFileManager.exist(downloadedFile)) {
                                        continue;
                                    }
                                    DownloadSongInfo downloadSongInfo = new DownloadSongInfo(cbe.artist
                                            , cbe.album
                                            , cbe.name
                                            , cbe.file
                                            , cbe.coverUrl
                                            , cbe.sourceType
                                            ,cbe.netSongId);
                                    if(cbe.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI){
                                        downloadSongInfo.setQuality("highQuality");
                                    }
                                    if (mDownloadSongManager.isAlreadyInqueue(downloadSongInfo)) {
                                        continue;
                                    }
                                    mDownloadSongManager.tryDownload(downloadSongInfo);
                                    addedCount++;
                                }
                                mSupportFragmentManage.Toast("添加" + addedCount + "首歌到下载列表", Toast.LENGTH_SHORT);
                            }

                            @Override
                            public void onError(int i, String s) {
                                mAppContext.toast("无法获取账户信息，错误码="+i+",消息="+s);
                            }
                        });
                    } else {
                        tryDownloadNormal();
                    }
                }
            });
            mChooseDownloadTypeDialog.show(mFragmentManager);
        }
        // High quality is offered only when the HIFI account has been checked and its state is 6.
        // This is set on every call, including when the dialog already exists.
        if(mAppContext.mHifiAccountState.isAccountChecked()  && mAppContext.mHifiAccountState.getSate() == 6){
            mChooseDownloadTypeDialog.setHighQualityEnable(true);
        } else {
            mChooseDownloadTypeDialog.setHighQualityEnable(false);
        }
    }

    /**
     * Queues normal-quality downloads for the checked CONTENT rows. Phone and device rows, files
     * already downloaded and songs already queued are skipped. The toast reports how many were
     * added, which can be 0.
     */
    public void tryDownloadNormal(){
        int addedCount = 0;
        List<CommonBatchEditListItemInfo> cbeList = doData();
        for (CommonBatchEditListItemInfo cbe : cbeList) {
            if (cbe.type != ListItemType.CONTENT) {
                continue;
            }
            if (!cbe.isChecked) {
                continue;
            }
            if(cbe.sourceType == SOURCE_TYPE.SOURCE_TYPE_PHONE || cbe.sourceType == SOURCE_TYPE.SOURCE_TYPE_DEVICE) {
                continue;
            }
            DownloadedFile downloadedFile = new DownloadedFile(cbe.artist
                    , cbe.album
                    , cbe.name
                    , cbe.file
                    , cbe.coverUrl
                    , null
                    , cbe.sourceType
                    , cbe.netSongId);
            if(cbe.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI){
                downloadedFile.setQuality("normal");
            }
            if (true == mDownloadedFileManager.exist(downloadedFile)) {
                continue;
            }
            DownloadSongInfo downloadSongInfo = new DownloadSongInfo(cbe.artist
                    , cbe.album
                    , cbe.name
                    , cbe.file
                    , cbe.coverUrl
                    , cbe.sourceType
                    , cbe.netSongId);
            if(cbe.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI){
                downloadSongInfo.setQuality("normal");
            }
            if (true == mDownloadSongManager.isAlreadyInqueue(downloadSongInfo)) {
                continue;
            }
            mDownloadSongManager.tryDownload(downloadSongInfo);
            addedCount++;
        }
        mSupportFragmentManage.Toast("添加" + addedCount + "首歌到下载列表", Toast.LENGTH_SHORT);
    }

    /**
     * Opens the quality dialog only when a checked row is HIFI and the account allows it. Rows
     * from doData are all XM, so count stays 0 here and tryDownloadNormal runs.
     */
    public void onClickBtnDownload(){
        List<CommonBatchEditListItemInfo> cbeList = doData();
        int count = 0;
        for (CommonBatchEditListItemInfo cbe : cbeList) {
            if (cbe.type != ListItemType.CONTENT) {
                continue;
            }
            if (!cbe.isChecked) {
                continue;
            }
            if(cbe.sourceType != SOURCE_TYPE.SOURCE_TYPE_HIFI){
                continue;
            }
            count++;
        }
        if(count > 0){
            if(mAppContext.mHifiAccountState.isAccountChecked() && mAppContext.mHifiAccountState.getSate() == 6){
                openChooseDownloadTypeDialog();
            } else {
                tryDownloadNormal();
            }
        } else {
            tryDownloadNormal();
        }
    }

    public void onClickBtnFavorite(){
        // Adds each checked CONTENT row to favorites with its schedule id. Nothing is saved or
        // reported when no row is checked.
        List<CommonBatchEditListItemInfo> cbeList = doData();
        boolean hasContent = false;
        for (CommonBatchEditListItemInfo cbe : cbeList) {
            if (cbe.type != ListItemType.CONTENT) {
                continue;
            }
            if (!cbe.isChecked) {
                continue;
            }
            hasContent = true;
            FavoriteTrack track = new FavoriteTrack(cbe.artist, cbe.album, cbe.name, cbe.file, cbe.coverUrl, cbe.sourceType, cbe.netSongId);
            track.setScheduleId(cbe.scheduleId);
            mFavoriteManager.add(track, mOnFavoriteChangeListener);
            if (mFavoriteManager.exist(track)) {
                if(cbe.sourceType !=SOURCE_TYPE.SOURCE_TYPE_XM&&cbe.sourceType!=SOURCE_TYPE.SOURCE_TYPE_HIFI&&cbe.sourceType!=6)
                {
                    ;
                }
            }
        }
        if (hasContent) {
            // Saves once after all adds, not once per track.
            mFavoriteManager.save();
            mSupportFragmentManage.Toast(getActivity().getString(R.string.favorite_success), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Converts CONTENT rows to batch-edit items, keeping their check marks. Header and footer rows
     * are dropped, so the index of an item here is its index among CONTENT rows.
     */
    private List<CommonBatchEditListItemInfo> doData() {
        List<CommonBatchEditListItemInfo> listCommonBatchEditListItemInfo = new ArrayList<CommonBatchEditListItemInfo>();
        for (XmTrackListItemInfo info : listTrack) {
            if (info.type == ListItemType.CONTENT) {
                listCommonBatchEditListItemInfo.add(new CommonBatchEditListItemInfo(info.getName(), null, mStrAlbumName
                        , info.playUrl, info.coverUrl, SOURCE_TYPE.SOURCE_TYPE_XM, info.isChecked, 0, info.netSongId, 0));
            }
        }
        return listCommonBatchEditListItemInfo;
    }


    /**
     * Builds an HTTP address on this phone's IP and UPnP port for a local file. The path part is
     * the MD5 of the file URI's prefix path followed by its suffix name.
     */
    private String generatePlayUrl(String path) {
        String uri = "file://" + path;
        String format;
        // uri为本地文件地址
        format = String.format("http://%s:%d/%s%s", NetworkUtils.getIp(),
                UPnPGlobal.getInstance().mPort, MD5Util.string2MD5(StringUtils.getPrefixPath(uri)),
                StringUtils.getSuffixName(uri));
        return format;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume while the fragment is not shown changes nothing, not even mIsPaused.
        if (!isShowed()) {
            return;
        }

        if(first)
        {
            first = false;
            if(mIsShowSearchResult){
                loadTracksFromSearch();
            }else {
                loadTracks(mAlbumId);
            }
        }

        mIsPaused = false;
        // Every branch hides the title bar; the main-title branch also sets its text first.
        if(this.mSupportFragmentManage.getTitleBar() != null) {
            if( mIsShowSearchResult || mIfNeedSubTitle){
                mSupportFragmentManage.getTitleBar().setVisible(false);
            } else if(mIfNeedMainTitle){
                mSupportFragmentManage.getTitleBar().setTitle(mMainTitle,0);
                mSupportFragmentManage.getTitleBar().setVisible(false);
            }else {
                mSupportFragmentManage.getTitleBar().setVisible(false);
            }
        }

        if (mSupportFragmentManage.getBottomBar() != null) {
            mSupportFragmentManage.getBottomBar().setVisible(true);
        }
    }

    public void setIfNeedSubTitle(boolean ifNeedSubTitle){
        mIfNeedSubTitle = ifNeedSubTitle;
        mIfNeedSubTitle = false;
    }

    public void setIfNeedMainTitle(boolean ifNeedMainTitle){
        mIfNeedMainTitle = ifNeedMainTitle;
    }

    public void setMainTitle(String title){
        mMainTitle = title;
    }

    public void setSubTitle(String subTitle){
        mSubTitleStr = subTitle;
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsPaused = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is closed only if it was created, that is, only after at least one list
        // update.
        if (mTrackListAdapter != null) {
            mTrackListAdapter.close();
        }
        mFavoriteManager.removeOnFavoriteChangeListener(mOnFavoriteChangeListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens the per-track dialog for one row only when no dialog exists. While one is open,
     * further calls are ignored and the current row does not change.
     */
    public void openEditDialog(int position){
        if(mEditNetworkDialog == null)
        {
            mEditNetworkDialog = new EditNetworkDialog();
            mEditNetworkDialog.setOnDialogDestroyListener(new OnDialogDestroyListener() {
                @Override
                public void onDestroy() {
                    mEditNetworkDialog = null;
                }
            });
            mEditNetworkDialog.setOnClickBtnListener(new EditNetworkDialog.OnClickBtnListener() {
                @Override
                public void onClickBtnFavorite() {
                    final XmTrackListItemInfo infoItem = mCurrentXmTrackListItemInfo;
                    final FavoriteTrack track = new FavoriteTrack(null,mStrAlbumName,infoItem.name,infoItem.playUrl, infoItem.coverUrl, SOURCE_TYPE.SOURCE_TYPE_XM, infoItem.netSongId);
                    track.setScheduleId(0);
                    // Toggles the favorite: an existing track is removed, any other is added. The
                    // change is saved in both cases.
                    if(mFavoriteManager.exist(track))
                    {
                        mFavoriteManager.remove(track, mOnFavoriteChangeListener);
                        mSupportFragmentManage.Toast(getString(R.string.unfavorite_success), Toast.LENGTH_SHORT);
                    }
                    else
                    {
                        mFavoriteManager.add(track, mOnFavoriteChangeListener);
                        mSupportFragmentManage.Toast(getString(R.string.favorite_success), Toast.LENGTH_SHORT);
                    }
                    mAppContext.mFavoriteManager.exist(track);
                    mAppContext.mFavoriteManager.save();

                    // Updates the dialog's favorite button from the saved state, so it matches the
                    // result of the toggle.
                    if(mAppContext.mFavoriteManager.exist(track)) {
                        mEditNetworkDialog.setBtnFavoriteChecked(true);
                    } else {
                        mEditNetworkDialog.setBtnFavoriteChecked(false);
                    }
                }

                @Override
                public void onClickBtnDownload() {
                    final XmTrackListItemInfo infoItem = mCurrentXmTrackListItemInfo;
                    final DownloadedFile downloadedFile = new DownloadedFile(null,mStrAlbumName,infoItem.name,infoItem.playUrl, infoItem.coverUrl,null, SOURCE_TYPE.SOURCE_TYPE_XM,
                            0);
                    // Refuses tracks already downloaded or already queued, each with its own
                    // toast, before starting a download.
                    if (true == mAppContext.mDownloadedFileManager.exist(downloadedFile)) {
                        mSupportFragmentManage.Toast(R.string.already_download, Toast.LENGTH_SHORT);
                        return;
                    }
                    DownloadSongInfo downloadSongInfo = new DownloadSongInfo(null,mStrAlbumName,infoItem.name,infoItem.playUrl, infoItem.coverUrl, SOURCE_TYPE.SOURCE_TYPE_XM, 0);
                    if (true == mAppContext.mDownloadSongManager.isAlreadyInqueue(downloadSongInfo)) {
                        mSupportFragmentManage.Toast(R.string.alreadyin_download_queue, Toast.LENGTH_SHORT);
                        return;
                    }
                    mAppContext.mDownloadSongManager.tryDownload(downloadSongInfo);
                }
            });
            // Stores the row before the dialog is shown, since both button handlers read it rather
            // than a position.
            mCurrentXmTrackListItemInfo = listTrack.get(position);
            XmTrackListItemInfo infoItem = mCurrentXmTrackListItemInfo;
            FavoriteTrack track = new FavoriteTrack(null,mStrAlbumName,infoItem.name,infoItem.playUrl, infoItem.coverUrl, SOURCE_TYPE.SOURCE_TYPE_XM, infoItem.netSongId);
            track.setScheduleId(0);
            if(mAppContext.mFavoriteManager.exist(track)) {
                mEditNetworkDialog.setBtnFavoriteChecked(true);
            } else {
                mEditNetworkDialog.setBtnFavoriteChecked(false);
            }
            mEditNetworkDialog.show(mFragmentManager);
        }
    }

    /**
     * Rebuilds listTrack from the full track list, keeps check marks by name, adds the footer and
     * then creates or refreshes the adapter. It also hides the busy spinner. listWait must not be
     * null; both loaders pass mOriListTrack.
     */
    protected void updateTrackListUi(List<Track> listWait){
        mViewBusy.clearAnimation();
        mViewBusy.setVisibility(View.GONE);
        List<XmTrackListItemInfo> listOld=new ArrayList<XmTrackListItemInfo>(listTrack);
        listTrack.clear();
        // The header row is added only when there are tracks. An empty result therefore leaves
        // listTrack empty, with no footer, and the list shows its empty view.
        if(listWait!=null&&listWait.size()>0)
        {
            XmTrackListItemInfo infoCover = new XmTrackListItemInfo();
            infoCover.coverUrl = mCoverUrl;
            infoCover.setmCoverDetailInfo(mCoverDetailInfo);
            infoCover.setName(mStrAlbumName);
            listTrack.add(infoCover);
        }
        for (Track track : listWait) {
            listTrack.add(new XmTrackListItemInfo(track
                    .getTrackTitle(), track.getDuration(), track.getPlayCount(), track.getCommentCount(), track.getPlayUrl64(), track
                    .getCoverUrlLarge(),track.getCreatedAt(),null,track.getDataId(),track.getCoverUrlLarge(),false));
        }

        // Carries check marks across a rebuild. Each old row passes its mark to the first new row
        // with the same name, so duplicate names share the first match's mark. A row with a null
        // name throws; this is caught and logged, and that pair is skipped.
        for(int i=0;i<listOld.size();i++)
        {
            for(int j=0;j<listTrack.size();j++)
            {
                try {
                    if (listOld.get(i).name.equals(listTrack.get(j).name)) {
                        listTrack.get(j).isChecked = listOld.get(i).isChecked;
                        break;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    android.util.Log.d(TAG,"拷贝数据出现错误了");
                }
            }
        }

        if (!listTrack.isEmpty()) {
            int size = listTrack.size();
            // The footer is built with the row count minus one. Because a header exists, that
            // equals the track count: 20 tracks give 21 rows, and the footer gets 20.
            listTrack.add(new XmTrackListItemInfo(listTrack.size() - 1));
        }

        // The adapter is created on the first update only. Later updates refresh it with the
        // rebuilt list.
        if (null == mTrackListAdapter) {
            mTrackListAdapter = new OemXmTrackListAdapter(mFragment, listTrack);
            mTrackListAdapter.setOnButtonClickListener(mOnButtonClickListener);
            mTrackListAdapter.setShowType(1);
            list_Track.setAdapter(mTrackListAdapter);
        } else {
            mTrackListAdapter.refresh(listTrack);
        }

    }

    public void setAlbumId(long albumId) {
        mAlbumId = albumId;
    }

    public void setAlbumName(String strAlbumName) {
        mStrAlbumName = strAlbumName;
    }

    /**
     * Requests the next page of search results for mKeyWord. On success the page is appended to
     * mOriListTrack, the list is redrawn and mCurrentPage moves on. On failure the same page is
     * retried.
     */
    public void loadTracksFromSearch(){
        if(mLoading) {
            return;
        }
        mLoading=true;
        CommonRequest.getInstanse().setHttpConfig(mAppContext.getXmShortConfig());
        Map<String, String> map=new HashMap<String, String>();
        map.put("q", mKeyWord);
        map.put("page", ""+mCurrentPage);

        CommonRequest.getSearchedTracks(map, new IDataCallBack<SearchTrackList>() {

            @Override
            public void onSuccess(final SearchTrackList object) {
                Log.d(TAG, "getRadios ok,object=" + object);
                // The short HTTP config applies only to this request. It is put back before any
                // other step, even when the view is already gone.
                CommonRequest.getInstanse().setHttpConfig(mAppContext.getXmDefaultConfig());
                if(isViewDestroyed()) {
                    return;
                }

                // The total page count is taken from every non-null response, so the paging limit
                // follows the latest answer.
                if(object != null) {
                    mTotalPage = object.getTotalPage();
                    mAlbumTitle = object.getTagName();
                }
                mReloadCount = 0;
                if(object!=null&&object.getTracks()!=null)
                {
                    Log.d(TAG, "getRadios ok,object.getTracks()=" + object.getTracks());
                    mOriListTrack.addAll(object.getTracks());
                    // For search results, the detail text for the header comes from the first
                    // track's intro.
                    if(mOriListTrack.size()>0)
                        mCoverDetailInfo = mOriListTrack.get(0).getTrackIntro();
                    list_Track.setEmptyView(mListEmptyView);
                    updateTrackListUi(mOriListTrack);
                    // The page number rises even when the response held no tracks, so the same
                    // empty page is not requested again.
                    mCurrentPage+=1;
                }
                else
                {
                    list_Track.setEmptyView(mListEmptyView);
                    updateTrackListUi(mOriListTrack);
                    mCurrentPage+=1;
                }
                mLoading = false;
                mPullRefreshListView.onRefreshComplete();
            }

            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "getRadios error,code=" + code + ",message=" + message);
                CommonRequest.getInstanse().setHttpConfig(mAppContext.getXmDefaultConfig());
                if(isViewDestroyed()) {
                    return;
                }
                mLoading = false;
                // mReloadCount is shared by search and album loads and is reset by each successful
                // load, so two retries follow the last success. The third failure keeps the tracks
                // already loaded and shows the error view only when there are none.
                mReloadCount++;
                if(mReloadCount < 3){
                    loadTracksFromSearch();
                } else {
                    list_Track.setEmptyView(mListErrorView);
                    updateTrackListUi(mOriListTrack);
                }

                mPullRefreshListView.onRefreshComplete();
            }

        });
    }

    /**
     * Requests the next page of the album's tracks in ascending order and appends it, as
     * loadTracksFromSearch does. For albums, the header text comes from the album intro.
     */
    public void loadTracks(long albumId){
        if(mLoading) {
            return;
        }
        mLoading=true;
        CommonRequest.getInstanse().setHttpConfig(mAppContext.getXmShortConfig());
        Map<String, String> map=new HashMap<String, String>();
        map.put("album_id", ""+albumId);
        map.put("sort", "asc");
        map.put("page", ""+mCurrentPage);

        CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {

            @Override
            public void onSuccess(final TrackList object) {
                Log.d(TAG, "getTracks ok,object=" + object);
                CommonRequest.getInstanse().setHttpConfig(mAppContext.getXmDefaultConfig());
                if(isViewDestroyed()) {
                    return;
                }

                if(object != null) {
                    mTotalPage = object.getTotalPage();
                    mAlbumTitle = object.getAlbumTitle();
                }
                mReloadCount = 0;
                if(object!=null&&object.getTracks()!=null)
                {
                    list_Track.setEmptyView(mListEmptyView);
                    mOriListTrack.addAll(object.getTracks());
                    mCoverDetailInfo=object.getAlbumIntro();
                    updateTrackListUi(mOriListTrack);
                    mCurrentPage+=1;
                }
                else
                {
                    list_Track.setEmptyView(mListEmptyView);
                    updateTrackListUi(mOriListTrack);
                    mCurrentPage+=1;
                }
                mLoading = false;
                mPullRefreshListView.onRefreshComplete();
            }

            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "getRadios error,code=" + code + ",message=" + message);
                CommonRequest.getInstanse().setHttpConfig(mAppContext.getXmDefaultConfig());
                if(isViewDestroyed()) {
                    return;
                }
                // mLoading is cleared before the retry, because the retry would otherwise return
                // at its own guard. This uses the same three-attempt scheme as the search load.
                mLoading = false;
                mReloadCount++;
                if(mReloadCount < 3){
                    loadTracks(mAlbumId);
                } else {
                    list_Track.setEmptyView(mListErrorView);
                    updateTrackListUi(mOriListTrack);
                }

                mPullRefreshListView.onRefreshComplete();
            }

        });
    }

    /**
     * Counts failed page requests since the last successful load.
     */
    int mReloadCount = 0;

    /**
     * Returns the index in listTrack of the first CONTENT row, or -1 when there is none.
     */
    int getFirstContentPosition(){
        int position = -1;
        for(int i = 0; i < listTrack.size(); ++i){
            if(listTrack.get(i).type == ListItemType.CONTENT){
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Turns a list position into an index among CONTENT rows by counting the CONTENT rows before
     * it. For example, with the header at 0 and tracks from 1, position 3 gives 2. A non-CONTENT
     * position gives the count of CONTENT rows before it.
     */
    int getMappedContentPosition(int uiPosition) {
        int mappedPos = 0;
        for (int i = 0; i < listTrack.size(); ++i) {
            if (i > uiPosition) {
                break;
            }
            if (listTrack.get(i).type != ListItemType.CONTENT) {
                continue;
            }
            if (i == uiPosition) {
                break;
            }
            mappedPos++;
        }
        return mappedPos;
    }

    /**
     * Runs play through CheckLineinAgent. The position travels in the runnable's mObject1 and is
     * read back when it runs. isPlayAll queues the whole list; otherwise only that row plays.
     */
    public void onClickPlay(final int position, final boolean isPlayAll) {
        final CheckLineinAgent agent = new CheckLineinAgent(mFragment);
        agent.setFragmentManager(getFragmentManager());
        agent.setSupportFragmentManage(mSupportFragmentManage);
        agent.startCheck(new EasyRunnable(position) {
            @Override
            public void run() {
                int position = (int) mObject1;
                if (!isPlayAll) {
                    XmTrackListFragment.this.doActionPlaySingle(position);
                } else {
                    XmTrackListFragment.this.doActionPlay(position);
                }
            }
        }, 300);
    }

    /**
     * Plays one row by letting the app context fill in a pending song. The header, the footer or
     * an empty list only gets the no-tracks toast.
     */
    protected void doActionPlaySingle(int listPosition) {
        boolean hasContent = false;
        for (XmTrackListItemInfo info : listTrack) {
            if(info.type != ListItemType.CONTENT){
                continue;
            }
            hasContent = true;
            break;
        }
        if (!hasContent) {
            mSupportFragmentManage.Toast("没有曲目", Toast.LENGTH_SHORT);
            return;
        }
        // listPosition is a listTrack index, not a CONTENT index; the type check below rejects
        // header and footer rows.
        final XmTrackListItemInfo infoItem = listTrack.get(listPosition);
        if (null != infoItem && infoItem.type == ListItemType.CONTENT) {
            PubInterface.ISetPendingPlaySong onSetPendingPlaySong = new PubInterface.ISetPendingPlaySong() {
                @Override
                public void OnSetPendingPlaySong(PendingPlaySong pendingplaysong) {
                    pendingplaysong.playUrl = infoItem.playUrl;
                    pendingplaysong.album = mStrAlbumName;
                    pendingplaysong.artist = null;
                    pendingplaysong.track = infoItem.name;
                    pendingplaysong.coverUrl = infoItem.coverUrl;
                    pendingplaysong.netSongId = 0;
                    pendingplaysong.sourceType = SOURCE_TYPE.SOURCE_TYPE_XM;
                    pendingplaysong.netSongId = infoItem.netSongId;
                    pendingplaysong.extra = new XimalayaExtra("track", 0);
                }
            };
            mAppContext.doActionPlaySingle(onSetPendingPlaySong);
        } else {
            mSupportFragmentManage.Toast("没有曲目", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Replaces the play queue with every CONTENT row and starts at the row given by a list
     * position.
     */
    public void doActionPlay(final int position) {
        boolean hasContent = false;
        for (XmTrackListItemInfo info : listTrack) {
            if(info.type != ListItemType.CONTENT){
                continue;
            }
            hasContent = true;
            break;
        }
        if (!hasContent) {
            mSupportFragmentManage.Toast("没有曲目", Toast.LENGTH_SHORT);
            return;
        }
        // The old line-in request is dropped, and the clear-pending and clear-queue requests are
        // added before the new song list, so the list lands in an emptied queue.
        mAppContext.mPendingAfterLineinManager.dropOld();
        mAppContext.mPendingPlayManager.addRequest(new PendingPlayObject(PendingPlayObject.TYPE.CLEAR_PENDING));
        mAppContext.mPendingPlayManager.addRequest(new PendingPlayObject(PendingPlayObject.TYPE.CLEAR_PLAY_QUEUE));
        PendingPlaySongList pendingPlaySongList = new PendingPlaySongList();
        pendingPlaySongList.isGetPlayUrl = true;
        pendingPlaySongList.isAddToPlayQueue = true;
        pendingPlaySongList.isAddTag = true;
        pendingPlaySongList.isSaveToCache = true;
        // startPos is a CONTENT index. For example, tapping list position 1, the first track after
        // the header, starts at 0.
        pendingPlaySongList.startPos = getMappedContentPosition(position);
        pendingPlaySongList.checkPlayObject = new CheckPlayObject();

        ArrayList<PendingPlaySong> pendingPlaySongArray = pendingPlaySongList.pendingPlaySongList;
        for (XmTrackListItemInfo info : listTrack) {
            if(info.type != ListItemType.CONTENT) {
                continue;
            }
            PendingPlaySong pendingPlaySong = new PendingPlaySong();
            pendingPlaySong.playUrl = info.playUrl;
            pendingPlaySong.album = mStrAlbumName;
            pendingPlaySong.artist = null;
            pendingPlaySong.track = info.name;
            pendingPlaySong.coverUrl = info.coverUrl;
            pendingPlaySong.netSongId = 0;
            pendingPlaySong.sourceType = SOURCE_TYPE.SOURCE_TYPE_XM;
            pendingPlaySong.netSongId = info.netSongId;
            pendingPlaySong.extra = new XimalayaExtra("track", 0);
            pendingPlaySongArray.add(pendingPlaySong);
        }
        mAppContext.mPendingPlayManager.addRequest(pendingPlaySongList);
        mAppContext.mPhonePlaylistManager.setPlaylist(pendingPlaySongList);
    }

    /**
     * Adds one track straight to the player: add the URL, tag the returned id with album, title
     * and cover, then play that id. Nothing happens while line-in play is active in car mode, or
     * for a position past the end of the list.
     */
    public void onClickPlaySingle(int position){
        if(mAppContext.mLineinPlay && mAppContext.mLineinMode == DeviceIdleInfo.LINEIN_MODE.car) {
            mSupportFragmentManage.Toast(getResources().getString(R.string.warning_linein_play), Toast.LENGTH_SHORT);
            return;
        }
        if(position<listTrack.size()) {
            AddtoQueueString = "Track: "+listTrack.get(position).name;
            HashMap<String,Object> data=new HashMap<String,Object>();
            data.put("URL", listTrack.get(position).playUrl);
            // The row travels in the callback's mObject1, so the tag step uses the row that was
            // tapped even if the list changes meanwhile.
            MpdCommonRequest.addonce(data, new EasyMpdDataCallback<SongId>(listTrack.get(position)) {
                @Override
                public void onSuccess(SongId songId) {
                    if(isViewDestroyed()) {
                        return;
                    }
                    if (songId.isValid()) {// 返回内容正确
                        mSupportFragmentManage.Toast(R.string.addsuccess,AddtoQueueString,R.drawable.icon_toast);
                        XmTrackListItemInfo song = (XmTrackListItemInfo) mObject1;
                        XmTrackListItemInfo song1 = (XmTrackListItemInfo) mObject1;
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("ID", songId.getSongId());
                        params.put("ALBUM", mAlbumTitle);
                        params.put("TITLE", song1.name);
                        params.put("ALBUMURI", song1.coverUrl);
                        // The song id travels in mObject1, and playSong receives it whether
                        // tagging succeeds or fails.
                        MpdCommonRequest.addtagidonce(params, new EasyMpdDataCallback<MpdResponse>(songId) {

                            @Override
                            public void onSuccess(MpdResponse mpdResponse) {
                                if (isViewDestroyed()) {
                                    return;
                                }
                                SongId id = (SongId) mObject1;
                                playSong(id.getSongId());
                            }

                            @Override
                            public void onError(int i, String s) {
                                if (isViewDestroyed()) {
                                    return;
                                }
                                mSupportFragmentManage.toast("无法添加标签,错误码=" + i + ",消息=" + s);
                                SongId id =  (SongId)mObject1;
                                playSong(id.getSongId());
                            }
                        });
                    } else {// 返回错误
                        mSupportFragmentManage.Toast("无效的歌曲ID", R.drawable.icon_toast);
                    }
                }

                @Override
                public void onError(int i, String s) {
                    if(isViewDestroyed()) {
                        return;
                    }
                    mSupportFragmentManage.toast("无法获取歌曲ID,错误码="+i+",消息="+s);
                }
            });
        }
    }

    /**
     * Asks the player to play the given queue id. Only failures are reported, and nothing happens
     * once the view is gone.
     */
    public void playSong(int songid){
        HashMap<String, Object> params = new HashMap<>();
        params.put("ID", songid);

        MpdCommonRequest.playid(params, new IMpdDataCallback<MpdResponse>() {
            @Override
            public void onSuccess(MpdResponse mpdResponse) {
                if (isViewDestroyed()) {
                    return;
                }
            }

            @Override
            public void onError(int i, String s) {
                if (isViewDestroyed()) {
                    return;
                }
                mSupportFragmentManage.Toast("无法发送播放命令", R.drawable.icon_toast);
            }
        });
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_xm_track_list;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    /**
     * Adapter created by updateTrackListUi. It differs from the base class only in the footer
     * text.
     */
    class OemXmTrackListAdapter extends XmTrackListAdapter{

        public OemXmTrackListAdapter(BaseSupportFragment fragment, List<? extends XmTrackListItemInfo> listWait) {
            super(fragment, listWait);
        }

        @Override
        public String getBottomText(int position) {
            // Formats the number passed in, followed by the songs-unit string. For example, 20
            // gives "20" plus the unit.
            return ""+position + getResources().getString(R.string.songs_unit);
        }
    }
    /**
     * Receives the cover bitmap loaded in InitAllView. It wraps the bitmap as a drawable for the
     * top cover and then updates the background from it.
     */
    private SimpleTarget target = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
            SoftReference srf = new SoftReference<Drawable>(new BitmapDrawable(getActivity().getResources(), bitmap));
            Drawable drawable = (Drawable) srf.get();
            setmTopCoverImage(drawable);
            changeBackgroundTopCoverImage();
        }
    };
}
