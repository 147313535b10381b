/*
 * Shows one album's audio contents as a pull-to-refresh list and turns row actions into playback,
 * queue, favorite and download requests. loadTracks fetches pages from AudioInfoManager by offset,
 * or serves the whole album from ACache under the album id, and appends the raw AudioContent
 * objects to mOriListTrack; updateTrackListUi then rebuilds listTrack as a header row, one row per
 * content and a footer row. The nth CONTENT row of listTrack and mOriListTrack.get(n) must stay in
 * the same order, because chapter lists are read only from mOriListTrack. doData flattens rows
 * into one batch entry per plain item or per chapter for the add, download and favorite actions,
 * while play-all and chapter playback build PendingPlaySongList requests and single plays go
 * through mAppContext.doActionPlaySingle or direct MpdCommonRequest commands. The favorite and
 * download listeners registered in initViews are removed in onDestroyView.
 */
package com.minelix.solo.idaddy.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.minelix.solo.fragment.AllSearchResultFragment;
import com.minelix.solo.fragment.BaseSupportFragment;
import com.minelix.solo.fragment.ChooseDownloadTypeDialog;
import com.minelix.solo.fragment.CommonBatchEditFragment;
import com.minelix.solo.fragment.EditNetworkDialog;
import com.minelix.solo.fragment.TrackListFragmentBase;
import com.minelix.solo.hifi.EasyHifiDataCallback;
import com.minelix.solo.hifi.HifiCommonRequest;
import com.minelix.solo.hifi.data.AccountInfo;
import com.minelix.solo.idaddy.adapter.IdaddyTrackListAdapter;
import com.minelix.solo.idaddy.adapter.IdaddyTrackListItemInfo;
import com.minelix.solo.idaddy.audioinfo.AudioInfoManager;
import com.minelix.solo.idaddy.audioinfo.model.AudioChapter;
import com.minelix.solo.idaddy.audioinfo.model.AudioContent;
import com.minelix.solo.idaddy.audioinfo.model.AudioInfos;
import com.minelix.solo.idaddy.net.OnCommonResult;
import com.minelix.solo.idaddy.tools.ACache;
import com.minelix.solo.util.CheckLineinAgent;
import com.minelix.solo.util.CheckPlayObject;
import com.minelix.solo.util.DownloadSongInfo;
import com.minelix.solo.util.DownloadSongListener;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Relies on members inherited from TrackListFragmentBase, such as mAppContext,
 * mSupportFragmentManage, mFragment, mFragmentManager, mCoverUrl and mCoverDetailInfo; the setters
 * below must be called before the view is created and first resumed, since onResume reads them to
 * start the first load.
 */
public class IdaddyTrackListFragment extends TrackListFragmentBase {

    private static final String TAG = "IdaddyTrackListFragment";

    /**
     * Stays -1 until setAlbumId is called; it is both the ACache key, as its decimal string, and
     * the bracketed id sent to AudioInfoManager, for example 123 becomes "[123]".
     */
    private long mAlbumId = -1;
    /**
     * When set, the first resume and every pull refresh call loadTracksFromSearch instead of
     * loadTracks.
     */
    private boolean mIsShowSearchResult = false;
    private LinearLayout mSubTitleBar;
    private String mMainTitle;
    private String mSubTitleStr;
    private boolean mIfNeedSubTitle = false;
    private boolean mIfNeedMainTitle = false;
    private PullToRefreshListView mPullRefreshListView;
    private String mKeyWord;
    /**
     * True forces loadTracks past the cache to the network; both the success and failure callbacks
     * reset it to false.
     */
    private boolean mIsPullRefresh = false;
    String mStrAlbumName;
    String mStrCoverUrl;
    /**
     * Written just before the addonce request in onClickPlaySingle and read in its success
     * callback to build the toast text.
     */
    String AddtoQueueString = "";
    /**
     * Accumulates every page fetched from the network for this album and is written whole to
     * ACache after each page, so a later cached load restores all pages at once; a pull refresh
     * clears it.
     */
    private AudioInfos audioInfosTotal;

    /**
     * Makes onResume start the initial load only on the first resume in which isShowed() is true.
     */
    private boolean first;
    private boolean flag_play;

    /**
     * Index into mOriListTrack for the row whose edit dialog is open; the dialog's chaptered
     * favorite and download loops take their chapters from this element.
     */
    int mCurrentPos;
    /**
     * Reset to 1 on refresh and incremented after each successful callback; page offsets are not
     * derived from it but from mOriListTrack.size().
     */
    int mCurrentPage;
    /**
     * Holds the content count of the most recent page only and is used only in the last-item log
     * line.
     */
    int mTotalPage;

    /**
     * Guards loadTracks against overlapping requests; it is set just before the network request
     * and cleared in both callbacks, unless the view was already destroyed.
     */
    private boolean mLoading; // 是否正在加载数据

    protected ListView list_Track;
    protected IdaddyTrackListAdapter mTrackListAdapter;
    /**
     * Rows shown by the adapter: an album header at index 0 when content exists, one CONTENT row
     * per loaded AudioContent, then a footer row; the adapter receives this same list object on
     * every refresh.
     */
    protected List<IdaddyTrackListItemInfo> listTrack;
    /**
     * Raw contents in load order; it is kept parallel to the CONTENT rows of listTrack, which is
     * why chapter lookups index it with a content counter or with the list position minus one.
     */
    List<AudioContent> mOriListTrack;
    View mViewBusy, mListEmptyView, mListErrorView;
    boolean mIsDownloadLocked; // 是否不允许进行下载
    boolean mIsDownloadReset; // 是否重新启动下载

    int mDownloadIndex;

    EditNetworkDialog mEditNetworkDialog;
    ChooseDownloadTypeDialog mChooseDownloadTypeDialog;
    String mAlbumTitle;

    DownloadedFileManager mDownloadedFileManager;
    DownloadSongManager mDownloadSongManager;
    FavoriteManager mFavoriteManager;
    /**
     * Set in onPause and cleared in onResume; the favorite listener only records a change while
     * this is true.
     */
    boolean mIsPaused;
    boolean mIsNeedUpdateFavorite;

    /**
     * The row the open edit dialog acts on; the dialog's button callbacks read this field when
     * clicked, not when the dialog was built.
     */
    IdaddyTrackListItemInfo mCurrentXmTrackListItemInfo;

    /**
     * Adapter variant whose footer text is the count followed by the songs_unit string, so a count
     * of 12 gives "12" plus the unit.
     */
    class OemXmTrackListAdapter extends IdaddyTrackListAdapter {

        public OemXmTrackListAdapter(BaseSupportFragment fragment,
                                     List<? extends IdaddyTrackListItemInfo> list) {
            super(fragment, list);
        }

        @Override
        public String getBottomText(int count) {
            return "" + count
                    + IdaddyTrackListFragment.this.getResources().getString(R.string.songs_unit);
        }
    }

    /**
     * Total number of contents expected for the album; onLastItemVisible requests another page
     * only while fewer than this are loaded, so at the default of 0 no further page is ever
     * requested.
     */
    private int m_TrackTotal = 0;

    public void setTrackTotal(int total) {
        m_TrackTotal = total;
    }

    /**
     * Resets paging, selection and list state, builds a fresh AudioInfos accumulator, and
     * registers the favorite and download listeners that onDestroyView removes, before wiring the
     * views in InitAllView.
     */
    @Override
    public void initViews(View view) {
        super.initViews(view);
        mCurrentPage = 1;
        mTotalPage = 0;
        mLoading = false;
        first = true;
        flag_play = false;
        mIsDownloadLocked = false;
        mIsDownloadReset = false;
        // New list objects for every view creation, so rows from an earlier view instance are not
        // carried over; mTrackListAdapter is nulled for the same reason so updateTrackListUi
        // creates a new adapter.
        listTrack = new ArrayList<IdaddyTrackListItemInfo>();
        mOriListTrack = new ArrayList<AudioContent>();
        audioInfosTotal = new AudioInfos();
        mTrackListAdapter = null;
        mFavoriteManager = mAppContext.mFavoriteManager;
        // Registered once per view; onDestroyView pairs this with removeOnFavoriteChangeListener.
        mFavoriteManager.addOnFavoriteChangeListener(mOnFavoriteChangeListener);
        mDownloadedFileManager = mAppContext.mDownloadedFileManager;
        mDownloadSongManager = mAppContext.mDownloadSongManager;
        // Registered once per view; onDestroyView pairs this with removeDownloadSongListener.
        mDownloadSongManager.addDownloadSongListener(mDownloadSongListener);
        InitAllView(view);
    }

    public void setKeyWord(String strKeyWord) {
        Log.d(TAG, "setKeyWord = " + strKeyWord);
        mKeyWord = strKeyWord;
    }

    public void setShowSearchResult() {
        mIsShowSearchResult = true;
    }

    /**
     * Looks up the empty and error views used later by loadTracks, starts the busy spinner that
     * only updateTrackListUi stops, and installs the pull-to-refresh, last-item, return and search
     * handlers, then starts the cover bitmap load.
     */
    protected void InitAllView(View view) {
        mListEmptyView = view.findViewById(R.id.list_empty_view);
        mListErrorView = view.findViewById(R.id.list_error_view);
        Animation rotate_animation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.loading_animation);
        mViewBusy = view.findViewById(R.id.img_busy);
        // The spinner keeps rotating until the first updateTrackListUi call clears its animation
        // and hides it.
        mViewBusy.startAnimation(rotate_animation);
        mViewBusy.setVisibility(View.VISIBLE);
        mSubTitleBar = (LinearLayout) view.findViewById(R.id.sub_title_bar);
        // The sub-title bar and its back button are wired only when mIfNeedSubTitle is true at the
        // time the views are built.
        if (mIfNeedSubTitle) {
            mSubTitleBar.setVisibility(View.VISIBLE);
            ImageButton btnBack = (ImageButton) view
                    .findViewById(R.id.btn_back);
            btnBack.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mSupportFragmentManage.onFragmentPop();

                }
            });
            TextView text_title = (TextView) view
                    .findViewById(R.id.text_title);
            text_title.setText(mSubTitleStr);
        }

        mPullRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.list_track);
        mPullRefreshListView
                .setOnRefreshListener(new OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Builds the "last updated" label from the current time, showing date and
                        // time in abbreviated form.
                        String label = DateUtils.formatDateTime(getActivity()
                                        .getApplicationContext(), System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);
                        // The lists and page counter are reset only when no load is in flight;
                        // during a load they are kept, the loadTracks call below returns at its
                        // mLoading guard, and the in-flight callback later ends the refresh
                        // indicator.
                        if (!mLoading) {
                            mOriListTrack.clear();
                            audioInfosTotal.audioinfos.contents.clear();
                            mCurrentPage = 1;
                        }
                        if (mIsShowSearchResult) {
                            loadTracksFromSearch();
                        } else {
                            // Setting this before loadTracks makes the call skip the cache and
                            // fetch offset 0 from the network.
                            mIsPullRefresh = true;
                            loadTracks(mAlbumId, 0);
                        }
                        // A refresh also leaves multi-select mode and unchecks every row, but only
                        // once an adapter exists, since canleCheck refreshes through it.
                        if (mTrackListAdapter != null) {
                            mTrackListAdapter.cancleMChose();
                            canleCheck();
                        }
                    }
                });
        mPullRefreshListView
                .setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                        Log.d(TAG, "mCurrentPage=" + mCurrentPage + ",mTotalPage="
                                + mTotalPage);
                        // The offset is the number of contents already loaded: with 20 loaded and
                        // m_TrackTotal 45, this requests loadTracks(mAlbumId, 20); with 45 loaded
                        // nothing is requested.
                        if (mOriListTrack.size() < m_TrackTotal) {
                            // Marks the request as network-only so a cached album cannot replace
                            // the list instead of appending a page.
                            mIsPullRefresh = true;
                            loadTracks(mAlbumId, mOriListTrack.size());
                        }
                    }
                });
        // The inner ListView of the pull-to-refresh wrapper; the adapter and the empty or error
        // view are set on it.
        list_Track = mPullRefreshListView.getRefreshableView();

        mDownloadedFileManager = mAppContext.mDownloadedFileManager;
        mDownloadSongManager = mAppContext.mDownloadSongManager;

        view.findViewById(R.id.btn_return).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // With one fragment or none on the managed stack there is nothing to pop
                        // back to, so the menu is shown instead.
                        if (mSupportFragmentManage
                                .getFragmentList().size() <= 1) {
                            mSupportFragmentManage.showMenu();
                        } else if (mSupportFragmentManage
                                .getFragmentList().size() > 1) {
                            mSupportFragmentManage.onFragmentPop();
                        }
                    }
                });
        view.findViewById(R.id.btn_search).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Any fragment registered under the search fragment's name is removed
                        // before the new one is shown.
                        AllSearchResultFragment fragment = new AllSearchResultFragment();
                        mSupportFragmentManage.removeFragment(fragment
                                .getFragmentName());
                        showNewFragment(fragment);
                    }
                });

        // mCoverUrl is inherited; when present, Glide loads it asynchronously as a bitmap and
        // hands it to target, which sets the top cover image.
        if (mCoverUrl != null) {
            Glide.with(mFragment).load(mCoverUrl).asBitmap().into(target);
        }
    }

    /**
     * Sends a "shuffle" play mode command to the player; success needs no action and failure only
     * toasts. onRandPlay calls it before starting play-all.
     */
    private void chageMode() {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("playmode", "shuffle");
        MpdCommonRequest.setPlayMode(parameters, new IMpdDataCallback<MpdResponse>() {
            @Override
            public void onSuccess(MpdResponse mpdResponse) {
                // Callbacks can arrive after the view is gone; each one here returns before
                // touching views or the fragment manager.
                if (isViewDestroyed()) // 当前界面已经不存在
                    return;

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (isViewDestroyed()) // 当前界面已经不存在
                    return;
                mSupportFragmentManage.toast("无法发送播放模式命令");
            }
        });
    }

    /**
     * Unchecks every row and refreshes the adapter; it dereferences mTrackListAdapter, so it must
     * only run after updateTrackListUi has created the adapter.
     */
    private void canleCheck() {
        for (IdaddyTrackListItemInfo item : listTrack) {
            if (item.isChecked) {
                item.isChecked = false;
            }
        }
        mTrackListAdapter.refresh(listTrack);
    }


    /**
     * @param isAllAdd 全部加入 还
     *                 是加入勾选的
     * @param isLottie 是否显示添加成功的提示
     */
    public void onClickBtnAdd(boolean isAllAdd, boolean isLottie) {
        // The add is handed to CheckLineinAgent as a runnable, so it happens only if and when the
        // agent runs it, and isFragmentValid drops it if the fragment is no longer usable by then.
        CheckLineinAgent checkLineinAgent = new CheckLineinAgent(mFragment);
        checkLineinAgent.setFragmentManager(getFragmentManager());
        checkLineinAgent.setSupportFragmentManage(mSupportFragmentManage);
        checkLineinAgent.startCheck(new EasyRunnable() {

            @Override
            public void run() {
                if (isFragmentValid()) {
                    // isAllAdd queues every content entry; otherwise only checked entries are
                    // queued and the checks are cleared afterwards.
                    if (isAllAdd) {
                        doActionAddAll();
                    } else {
                        doActionAdd(isLottie);
                        canleCheck();
                    }
                }
            }
        }, 300);
    }

    /**
     * Queues the checked entries of doData, where a checked chaptered row contributes every
     * chapter; nothing is queued and a "no tracks" toast is shown when no entry is checked.
     */
    public void doActionAdd(boolean isLottie) {

        List<CommonBatchEditListItemInfo> list = doData();

        // An early scan so the empty case returns before any request object is built.
        boolean has = false;
        for (CommonBatchEditListItemInfo info :
                list) {
            if (info.type == ListItemType.CONTENT && info.isChecked) {
                has = true;
                break;
            }
        }

        if (!has) {
            mSupportFragmentManage.Toast("没有曲目", Toast.LENGTH_SHORT);
            return;
        }

        PendingPlaySongList pendingPlaySongList = new PendingPlaySongList();
        pendingPlaySongList.isGetPlayUrl = true;
        pendingPlaySongList.isAddToPlayQueue = true;
        pendingPlaySongList.isAddTag = true;
        pendingPlaySongList.isSaveToCache = true;
        pendingPlaySongList.isUpdatePhonePlaylist = false;
        // Playback of the added list starts from its first song.
        pendingPlaySongList.startPos = 0;
        ArrayList<PendingPlaySong> listPlaySong = pendingPlaySongList.pendingPlaySongList;

        for (CommonBatchEditListItemInfo item : list) {
            if (item.type != ListItemType.CONTENT) {
                continue;
            }

            if (!item.isChecked) {
                continue;
            }

            PendingPlaySong song = new PendingPlaySong();
            // The play URL depends on the source: phone files become a local HTTP URL, HIFI files
            // get a URL from genHifiPlayurl and other sources use the file value as it is; entries
            // from doData are always SOURCE_TYPE_IDADDY, so here the last branch applies.
            if (item.sourceType == SOURCE_TYPE.SOURCE_TYPE_PHONE) {
                song.playUrl = generatePlayUrl(item.file);
            } else if (item.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
                song.playUrl = mAppContext.genHifiPlayurl(item.file);
            } else {
                song.playUrl = item.file;
            }
            // Device-sourced songs carry no album, artist, title or cover; every other source
            // copies them from the entry.
            if (item.sourceType != SOURCE_TYPE.SOURCE_TYPE_DEVICE) {
                song.album = item.album;
                song.artist = item.artist;
                song.track = item.name;
                song.coverUrl = item.coverUrl;
                song.netSongId = item.netSongId;
            } else {
                if (item.sourceType == SOURCE_TYPE.SOURCE_TYPE_DEVICE) {
                    song.album = null;
                    song.artist = null;
                    song.track = null;
                    song.coverUrl = null;
                }
            }
            song.sourceType = item.sourceType;
            // HIFI songs take the app's default quality; XM songs get an extra of kind "track"
            // when scheduleId is 0 and of kind "radio" with that id otherwise.
            if (song.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
                song.quality = mAppContext.getHifiDefaultQuality();
            } else if(song.sourceType == SOURCE_TYPE.SOURCE_TYPE_XM) {
                long scheduleId = item.scheduleId;
                if(scheduleId == 0) {
                    XimalayaExtra ximalayaExtra = new XimalayaExtra("track", 0);
                    song.extra = ximalayaExtra;
                }
                else {
                    XimalayaExtra ximalayaExtra = new XimalayaExtra("radio", scheduleId);
                    song.extra = ximalayaExtra;
                }

            }

            listPlaySong.add(song);
        }
        // The same list object is queued with the pending play manager and set as the phone
        // playlist.
        mAppContext.mPendingPlayManager.addRequest(pendingPlaySongList);
        mAppContext.mPhonePlaylistManager.setPlaylist(pendingPlaySongList);

        // The success toast is optional because onPlayClick adds silently before playing.
        if (isLottie) {
            showToast(getString(R.string.addto_playlist_success));
        }
    }

    /**
     * Same as doActionAdd except that every content entry is queued regardless of its check, and
     * the success toast is always shown.
     */
    public void doActionAddAll() {

        List<CommonBatchEditListItemInfo> list = doData();

        boolean has = false;
        for (CommonBatchEditListItemInfo info :
                list) {
            // Only the presence of any CONTENT entry is required here, checked or not.
            if (info.type == ListItemType.CONTENT) {
                has = true;
                break;
            }
        }

        if (!has) {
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
        ArrayList<PendingPlaySong> listPlaySong = pendingPlaySongList.pendingPlaySongList;

        for (CommonBatchEditListItemInfo item : list) {
            if (item.type != ListItemType.CONTENT) {
                continue;
            }

            PendingPlaySong song = new PendingPlaySong();
            if (item.sourceType == SOURCE_TYPE.SOURCE_TYPE_PHONE) {
                song.playUrl = generatePlayUrl(item.file);
            } else if (item.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
                song.playUrl = mAppContext.genHifiPlayurl(item.file);
            } else {
                song.playUrl = item.file;
            }
            if (item.sourceType != SOURCE_TYPE.SOURCE_TYPE_DEVICE) {
                song.album = item.album;
                song.artist = item.artist;
                song.track = item.name;
                song.coverUrl = item.coverUrl;
                song.netSongId = item.netSongId;
            } else {
                if (item.sourceType == SOURCE_TYPE.SOURCE_TYPE_DEVICE) {
                    song.album = null;
                    song.artist = null;
                    song.track = null;
                    song.coverUrl = null;
                }
            }
            song.sourceType = item.sourceType;
            if (song.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
                song.quality = mAppContext.getHifiDefaultQuality();
            } else if(song.sourceType == SOURCE_TYPE.SOURCE_TYPE_XM) {
                long scheduleId = item.scheduleId;
                if(scheduleId == 0) {
                    XimalayaExtra ximalayaExtra = new XimalayaExtra("track", 0);
                    song.extra = ximalayaExtra;
                }
                else {
                    XimalayaExtra ximalayaExtra = new XimalayaExtra("radio", scheduleId);
                    song.extra = ximalayaExtra;
                }

            }

            listPlaySong.add(song);
        }
        mAppContext.mPendingPlayManager.addRequest(pendingPlaySongList);
        mAppContext.mPhonePlaylistManager.setPlaylist(pendingPlaySongList);

        showToast(getString(R.string.addto_playlist_success));
    }

    /**
     * cbeList is taken from doData when this method runs and reused by the high-quality button, so
     * checks changed afterwards are not seen there; the normal button calls tryDownloadNormal,
     * which reads doData again.
     */
    public void openChooseDownloadTypeDialog() {
        final List<CommonBatchEditListItemInfo> cbeList = doData();

        // A dialog is created and shown only when none exists; its destroy listener nulls the
        // field so the next call creates a new one.
        if (mChooseDownloadTypeDialog == null) {
            mChooseDownloadTypeDialog = new ChooseDownloadTypeDialog();
            mChooseDownloadTypeDialog
                    .setOnDialogDestroyListener(new OnDialogDestroyListener() {
                        @Override
                        public void onDestroy() {
                            mChooseDownloadTypeDialog = null;
                        }
                    });
            mChooseDownloadTypeDialog
                    .setOnClickBtnListener(new ChooseDownloadTypeDialog.OnClickBtnListener() {
                        @Override
                        public void onClickBtnNormal() {
                            tryDownloadNormal();
                        }

                        @Override
                        public void onClickBtnHighQuality() {
                            // Counts checked HIFI entries; with entries from doData, which are all
                            // SOURCE_TYPE_IDADDY, the count stays 0 and the else branch runs
                            // tryDownloadNormal.
                            int downloadCount = 0;

                            for (CommonBatchEditListItemInfo item : cbeList) {
                                if (item.type != ListItemType.CONTENT) {
                                    continue;
                                }

                                if (!item.isChecked) {
                                    continue;
                                }

                                if (item.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
                                    ++downloadCount;
                                }
                            }

                            if (downloadCount > 0) {
                                HashMap<String, Object> parameters = new HashMap<>();
                                parameters.put("accountNo",
                                        mAppContext.mHifiAccountNo);
                                // The needed count travels into the callback through the
                                // EasyHifiDataCallback constructor and comes back as mObject1.
                                HifiCommonRequest.getAccountInfo(parameters,
                                        new EasyHifiDataCallback<AccountInfo>(
                                                downloadCount) {
                                            @Override
                                            public void onSuccess(AccountInfo accountInfo) {
                                                int downloadCount = (int) mObject1;
                                                // Refuses only when the account has fewer left than
                                                // needed and more than one is needed: left 2 and
                                                // need 3 toasts, while left 0 and need 1 still goes
                                                // ahead.
                                                if (accountInfo.getLeftCount() < downloadCount && downloadCount != 1) {
                                                    mSupportFragmentManage
                                                            .toast(String
                                                                    .format("下载数不足，剩余数%d,需要数%d",
                                                                            accountInfo.getLeftCount(),
                                                                            downloadCount));
                                                } else {
                                                    int addCount = 0;
                                                    for (CommonBatchEditListItemInfo item : cbeList) {
                                                        if (item.type != ListItemType.CONTENT) {
                                                            continue;
                                                        }

                                                        if (!item.isChecked) {
                                                            continue;
                                                        }

                                                        // Phone and device entries are skipped because they
                                                        // are already local.
                                                        if (item.sourceType == SOURCE_TYPE.SOURCE_TYPE_PHONE
                                                                || item.sourceType == SOURCE_TYPE.SOURCE_TYPE_DEVICE) {
                                                            continue;
                                                        }

                                                        // if already download, then ignore
                                                        DownloadedFile downloadedFile = new DownloadedFile(
                                                                item.artist,
                                                                item.album,
                                                                item.name,
                                                                item.file,
                                                                item.coverUrl,
                                                                null,
                                                                item.sourceType,
                                                                item.netSongId);
                                                        // HIFI entries are matched and queued as
                                                        // "highQuality", so a copy already downloaded at
                                                        // normal quality does not block this one.
                                                        if (item.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
                                                            downloadedFile
                                                                    .setQuality("highQuality");
                                                        }
                                                        if (!mDownloadedFileManager
                                                                .exist(downloadedFile)) {
                                                            DownloadSongInfo item2 = new DownloadSongInfo(
                                                                    item.artist,
                                                                    item.album,
                                                                    item.name,
                                                                    item.file,
                                                                    item.coverUrl,
                                                                    item.sourceType,
                                                                    item.netSongId);
                                                            if (item.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
                                                                item2.setQuality("highQuality");
                                                            }

                                                            // Entries already downloaded or already queued are
                                                            // skipped, so addCount counts only those actually
                                                            // passed to tryDownload.
                                                            if (!mDownloadSongManager
                                                                    .isAlreadyInqueue(item2)) {
                                                                mDownloadSongManager
                                                                        .tryDownload(item2);
                                                                addCount++;
                                                            }
                                                        }
                                                    }

                                                    // The toast reports the number of songs added, which
                                                    // can be 0 when all were skipped.
                                                    mSupportFragmentManage
                                                            .Toast("添加"
                                                                    + addCount
                                                                    + "首歌到下载列表",
                                                                    Toast.LENGTH_SHORT);
                                                }
                                            }

                                            @Override
                                            public void onError(int errorCode,
                                                                String msg) {
                                                mAppContext
                                                        .toast("无法获取账户信息，错误码="
                                                                + errorCode
                                                                + ",消息="
                                                                + msg);
                                            }
                                        });
                            } else {
                                tryDownloadNormal();
                            }

                        }
                    });

            mChooseDownloadTypeDialog.show(mFragmentManager);
        }

        {
            // Runs for a new and an existing dialog alike; the high-quality button is enabled only
            // when the HIFI account has been checked and getSate() returns 6.
            boolean enable = false;
            if (mAppContext.mHifiAccountState.isAccountChecked()
                    && mAppContext.mHifiAccountState.getSate() == 6) {
                enable = true;
            }

            mChooseDownloadTypeDialog.setHighQualityEnable(enable);
        }
    }

    /**
     * Queues every checked, non-local entry of a fresh doData list at normal quality, skipping
     * entries already downloaded or already queued, and always toasts the added count.
     */
    public void tryDownloadNormal() {
        int addCount = 0;
        for (CommonBatchEditListItemInfo item : doData()) {
            if (item.type != ListItemType.CONTENT) {
                continue;
            }

            if (!item.isChecked) {
                continue;
            }

            if (item.sourceType == SOURCE_TYPE.SOURCE_TYPE_PHONE
                    || item.sourceType == SOURCE_TYPE.SOURCE_TYPE_DEVICE) {
                continue;
            }

            // if already download, then ignore
            DownloadedFile downloadedFile = new DownloadedFile(item.artist,
                    item.album, item.name, item.file, item.coverUrl, null,
                    item.sourceType, item.netSongId);
            // HIFI entries are marked "normal" on both the downloaded-file lookup and the queued
            // item so the two match.
            if (item.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
                downloadedFile.setQuality("normal");
            }

            if (!mDownloadedFileManager.exist(downloadedFile)) {
                DownloadSongInfo item2 = new DownloadSongInfo(item.artist,
                        item.album, item.name, item.file, item.coverUrl,
                        item.sourceType, item.netSongId);
                if (item.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
                    item2.setQuality("normal");
                }

                if (!mDownloadSongManager.isAlreadyInqueue(item2)) {

                    mDownloadSongManager.tryDownload(item2);
                    addCount++;
                }
            }
        }

        mSupportFragmentManage.Toast("添加" + addCount + "首歌到下载列表",
                Toast.LENGTH_SHORT);
    }

    /**
     * Offers the quality choice only when a checked HIFI entry exists and the HIFI account
     * condition holds; entries from doData are all SOURCE_TYPE_IDADDY, so here the count is 0 and
     * tryDownloadNormal runs.
     */
    public void onClickBtnDownload() {
        int downloadCount = 0;

        for (CommonBatchEditListItemInfo item : doData()) {
            if (item.type != ListItemType.CONTENT) {
                continue;
            }

            if (!item.isChecked) {
                continue;
            }

            if (item.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
                ++downloadCount;
            }
        }

        if (downloadCount > 0) {
            if (mAppContext.mHifiAccountState.isAccountChecked()
                    && mAppContext.mHifiAccountState.getSate() == 6) {
                // open a dialog to let choose
                openChooseDownloadTypeDialog();
            } else {
                // 普通下载
                tryDownloadNormal();
            }
        } else {
            tryDownloadNormal();
        }
    }

    /**
     * Adds every checked entry, each chapter separately for chaptered rows, then saves once and
     * toasts once if anything was added.
     */
    public void onClickBtnFavorite() {
        boolean dataRefresh = false;

        for (CommonBatchEditListItemInfo item : doData()) {
            if (item.type != ListItemType.CONTENT) {
                continue;
            }

            if (!item.isChecked) {
                continue;
            }

            FavoriteTrack favoriteTrackItem = new FavoriteTrack(item.artist,
                    item.album, item.name, item.file, item.coverUrl,
                    item.sourceType, item.netSongId);
            // The entry's scheduleId is carried onto the favorite.
            favoriteTrackItem.setScheduleId(item.scheduleId);
            mFavoriteManager.add(favoriteTrackItem,
                    mOnFavoriteChangeListener);
            if (mFavoriteManager.exist(favoriteTrackItem)) {
                if (item.sourceType == SOURCE_TYPE.SOURCE_TYPE_XM ||
                        item.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI ||
                    item.sourceType == 6) {

                } else {

                }
            }

            // Set for every checked entry processed, whether or not the manager already had it.
            dataRefresh = true;
        }

        if (dataRefresh) {
            // One save after the loop instead of one per entry.
            mFavoriteManager.save();

            mSupportFragmentManage.Toast(getActivity().getString(R
                    .string.favorite_success), Toast.LENGTH_SHORT);
        }
    }


    /**
     * Flattens listTrack into batch entries: header and footer rows are skipped by the type check,
     * a row with has_chapter 0 gives one entry under mStrAlbumName, and a row with has_chapter 1
     * gives one entry per chapter with the row's name as album, all carrying the row's checked
     * flag. Rows [header, A, B with 3 chapters, footer] give 4 entries.
     */
    private List<CommonBatchEditListItemInfo> doData() {
        List<CommonBatchEditListItemInfo> list = new ArrayList<>();
        int listTrackSize = listTrack.size();
        // Index into mOriListTrack, advanced once per CONTENT row, including rows with other
        // has_chapter values that add no entries, so later rows stay aligned.
        int obj = 0;
        for (int position = 0; position < listTrackSize; position++) {
            IdaddyTrackListItemInfo itemInfo = listTrack.get(position);
            if (itemInfo.type == ListItemType.CONTENT) {
                if (itemInfo.has_chapter == 0) {

                    list.add(new CommonBatchEditListItemInfo(
                            itemInfo.getName(), itemInfo.artist, mStrAlbumName,
                            itemInfo.playUrl, itemInfo.coverUrl,
                            SOURCE_TYPE.SOURCE_TYPE_IDADDY,
                            itemInfo.isChecked, 0L,
                            itemInfo.netSongId, 0L));
                } else {
                    if (itemInfo.has_chapter == 1) {
                        // The chapter list comes from the raw AudioContent because the row object
                        // does not hold it.
                        for (AudioChapter chapter : mOriListTrack.get(obj).chapters) {

                            list.add(new CommonBatchEditListItemInfo(
                                    chapter.name, itemInfo.artist, itemInfo.name,
                                    chapter.play_url,
                                    itemInfo.coverUrl,
                                    SOURCE_TYPE.SOURCE_TYPE_IDADDY,
                                    itemInfo.isChecked, 0L,
                                    itemInfo.netSongId, 0L));
                        }
                    }
                }
                obj++;
            }
        }
        return list;
    }

    private String generatePlayUrl(String file) {
        {
            final String fileUrl1 = "file://" + file;
            final String url = String.format("http://%s:%d/%s%s",
                    NetworkUtils.getIp(), UPnPGlobal.getInstance().mPort,
                    MD5Util.string2MD5(StringUtils.getPrefixPath(fileUrl1)),
                    StringUtils.getSuffixName(fileUrl1));
            return url;
        }

    }

    /**
     * Loads only on the first resume in which the fragment is showed, and on every showed resume
     * hides the shared title bar and shows the bottom bar.
     */
    @Override
    public void onResume() {
        super.onResume();
        // When the fragment is not showed, the method returns before mIsPaused is cleared and
        // before the bars are changed.
        if (!isShowed()) {
            return;
        }
        if (first) {
            first = false;
            // The first load goes to search or to the album, matching the branch used by pull
            // refresh.
            if (mIsShowSearchResult) {
                loadTracksFromSearch();
            } else {
                loadTracks(mAlbumId, 0);
            }
        }
        mIsPaused = false;
        if (mSupportFragmentManage.getTitleBar() != null) {
            // The title bar ends hidden in both branches; the only difference is that the main
            // title may be set on it first.
            if (!mIsShowSearchResult && !mIfNeedSubTitle) {
                if (mIfNeedMainTitle) {
                    mSupportFragmentManage.getTitleBar()
                            .setTitle(mMainTitle, 0);
                }
                mSupportFragmentManage.getTitleBar().setVisible(false);
            } else {
                mSupportFragmentManage.getTitleBar().setVisible(false);
            }
        }
        if (mSupportFragmentManage.getBottomBar() != null)
            mSupportFragmentManage.getBottomBar().setVisible(true);

    }

    public void setIfNeedSubTitle(boolean value) {
        mIfNeedSubTitle = value;
        mIfNeedSubTitle = false;
    }

    public void setIfNeedMainTitle(boolean value) {
        mIfNeedMainTitle = value;
    }

    public void setMainTitle(String value) {
        mMainTitle = value;
    }

    public void setSubTitle(String value) {
        mSubTitleStr = value;
    }

    /**
     * Marks the fragment paused so favorite changes made elsewhere are recorded in
     * mIsNeedUpdateFavorite.
     */
    @Override
    public void onPause() {
        super.onPause();
        mIsPaused = true;
    }

    /**
     * Closes the adapter when one was created and unregisters the two listeners added in
     * initViews, so the managers do not keep calling into a destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mTrackListAdapter != null) {
            mTrackListAdapter.close();
        }

        mDownloadSongManager.removeDownloadSongListener(mDownloadSongListener);
        mFavoriteManager.removeOnFavoriteChangeListener(mOnFavoriteChangeListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only the start and not-found events are logged; progress, found and scan-finished events are
     * ignored.
     */
    DownloadSongListener mDownloadSongListener = new DownloadSongListener() {
        @Override
        public void onDownloadStart(DownloadSongInfo downloadSongInfo) {
            Log.d(TAG, "onDownloadStart " + downloadSongInfo);
        }

        @Override
        public void onDownloadProgress(DownloadSongInfo downloadSongInfo) {
        }

        @Override
        public void onDownloadFound(DownloadSongInfo downloadSongInfo) {
        }

        @Override
        public void onDownloadNotFound(DownloadSongInfo downloadSongInfo) {
            Log.d(TAG, "onDownloadNotFound " + downloadSongInfo);
        }

        @Override
        public void onDownloadScanFinished(DownloadSongInfo downloadSongInfo) {
        }
    };
    /**
     * Records a favorite change only while the fragment is paused; changes while it is active are
     * not recorded.
     */
    FavoriteManager.OnFavoriteChangeListener mOnFavoriteChangeListener = new FavoriteManager.OnFavoriteChangeListener() {
        @Override
        public void onFavoriteChange() {
            if (mIsPaused) {
                mIsNeedUpdateFavorite = true;
            }
        }
    };


    /**
     * Receives the cover bitmap from Glide, wraps it in a BitmapDrawable built with the activity's
     * resources and passes it to setmTopCoverImage before changeBackgroundTopCoverImage applies
     * it.
     */
    private SimpleTarget target = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            SoftReference<Drawable> softRef = new SoftReference<Drawable>(new BitmapDrawable(getActivity().getResources(), resource));
            Drawable drawable = softRef.get();
            setmTopCoverImage(drawable);
            changeBackgroundTopCoverImage();
        }
    };

    /**
     * Builds and shows the per-row dialog only when none is open; the dialog's favorite and
     * download callbacks act on mCurrentXmTrackListItemInfo and, for chaptered rows, on the
     * chapters of mOriListTrack.get(mCurrentPos).
     */
    public void openEditDialog(final int position) {
        if (mEditNetworkDialog == null) {
            mEditNetworkDialog = new EditNetworkDialog();
            mEditNetworkDialog
                    .setOnDialogDestroyListener(new OnDialogDestroyListener() {
                        @Override
                        public void onDestroy() {
                            mEditNetworkDialog = null;
                        }
                    });

            mEditNetworkDialog
                    .setOnClickBtnListener(new EditNetworkDialog.OnClickBtnListener() {

                        @Override
                        public void onClickBtnFavorite() {
                            // Toggles the favorite: a plain row flips one favorite, while a
                            // chaptered row flips each chapter on its own, so chapters with mixed
                            // states each invert and a 3-chapter row shows 3 toasts.
                            IdaddyTrackListItemInfo item = mCurrentXmTrackListItemInfo;
                            FavoriteTrack favoriteTrackItem = null;
                            if (item.has_chapter == 0) {
                                favoriteTrackItem = new FavoriteTrack(item.artist,
                                        mStrAlbumName,
                                        item.name, item.playUrl,
                                        item.coverUrl,
                                        SOURCE_TYPE.SOURCE_TYPE_IDADDY,
                                        item.netSongId);
                                // Favorites created here always carry schedule id 0.
                                favoriteTrackItem.setScheduleId(0);
                                if (mFavoriteManager
                                        .exist(favoriteTrackItem)) {

                                    mFavoriteManager.remove(
                                            favoriteTrackItem,
                                            mOnFavoriteChangeListener);
                                    mSupportFragmentManage.Toast(getString
                                            (R.string.unfavorite_success), Toast.LENGTH_SHORT);
                                } else {
                                    mFavoriteManager.add(favoriteTrackItem,
                                            mOnFavoriteChangeListener);
                                    mSupportFragmentManage.Toast(getString
                                            (R.string.favorite_success), Toast.LENGTH_SHORT);
                                }


                            } else {
                                for (AudioChapter chapter : mOriListTrack.get(mCurrentPos).chapters) {

                                    favoriteTrackItem = new FavoriteTrack(item.artist,
                                            mStrAlbumName,
                                            chapter.name, chapter.play_url,
                                            item.coverUrl,
                                            SOURCE_TYPE.SOURCE_TYPE_IDADDY,
                                            item.netSongId);
                                    favoriteTrackItem.setScheduleId(0);
                                    int Index_flag = 0;
                                    if (mFavoriteManager.exist(favoriteTrackItem)) {
                                        mFavoriteManager
                                                .remove(favoriteTrackItem,
                                                        mOnFavoriteChangeListener);
                                        Index_flag = 1;
                                    } else {
                                        mFavoriteManager.add(favoriteTrackItem,
                                                mOnFavoriteChangeListener);
                                        Index_flag = 0;
                                    }

                                    if (Index_flag == 1) {
                                        mSupportFragmentManage.Toast(getString
                                                (R.string.unfavorite_success), Toast.LENGTH_SHORT);
                                    } else {
                                        mSupportFragmentManage.Toast(getString
                                                (R.string.favorite_success), Toast.LENGTH_SHORT);
                                    }

                                }
                            }
                            // The button state is then taken from the last favorite handled, which
                            // for a chaptered row is its last chapter.
                            mFavoriteManager.save();

                            if (mFavoriteManager.exist(favoriteTrackItem)) {
                                mEditNetworkDialog.setBtnFavoriteChecked(true);

                            } else {
                                mEditNetworkDialog.setBtnFavoriteChecked(false);
                            }
                        }

                        @Override
                        public void onClickBtnDownload() {
                            // Queues the row for download under mStrAlbumName with no artist and
                            // song id 0. A plain row stops with a toast when already downloaded or
                            // queued; for a chaptered row the loop stops at the first such
                            // chapter, so with chapters 1 and 2 new, 3 downloaded and 4 new, only
                            // 1 and 2 are queued.
                            IdaddyTrackListItemInfo item = mCurrentXmTrackListItemInfo;
                            if (item.has_chapter == 0) {
                                // The downloaded-file lookup and the queued item use the same null
                                // artist and id 0 so that both describe the same song.
                                DownloadedFile downloadedFile = new DownloadedFile(null,
                                        mStrAlbumName, item.name, item.playUrl,
                                        item.coverUrl, null,
                                        SOURCE_TYPE.SOURCE_TYPE_IDADDY, 0);
                                if (mDownloadedFileManager.exist(downloadedFile)) {
                                    mSupportFragmentManage.Toast(R.string.already_download,
                                            Toast.LENGTH_SHORT);
                                    return;
                                }

                                DownloadSongInfo item2 = new DownloadSongInfo(null,
                                        mStrAlbumName,
                                        item.name, item.playUrl, item.coverUrl,
                                        SOURCE_TYPE.SOURCE_TYPE_IDADDY, 0);
                                if (mDownloadSongManager.isAlreadyInqueue(item2)) {
                                    mSupportFragmentManage.Toast(R.string
                                            .alreadyin_download_queue, Toast.LENGTH_SHORT);
                                    return;
                                }

                                mDownloadSongManager.tryDownload(item2);
                            } else {
                                if (item.has_chapter == 1) {
                                    for (AudioChapter chapter : mOriListTrack.get(mCurrentPos).chapters) {

                                        DownloadedFile downloadedFile = new DownloadedFile(null,
                                                mStrAlbumName, chapter.name, chapter.play_url,
                                                item.coverUrl, null,
                                                SOURCE_TYPE.SOURCE_TYPE_IDADDY, 0);
                                        if (mDownloadedFileManager.exist(downloadedFile)) {
                                            mSupportFragmentManage.Toast(R.string.already_download,
                                                    Toast.LENGTH_SHORT);
                                            return;
                                        }

                                        DownloadSongInfo item2 = new DownloadSongInfo(null,
                                                mStrAlbumName,
                                                chapter.name, chapter.play_url, item.coverUrl,
                                                SOURCE_TYPE.SOURCE_TYPE_IDADDY, 0);
                                        if (mDownloadSongManager.isAlreadyInqueue(item2)) {
                                            mSupportFragmentManage.Toast(R.string
                                                    .alreadyin_download_queue, Toast.LENGTH_SHORT);
                                            return;
                                        }
                                        mDownloadSongManager.tryDownload(item2);
                                    }
                                }
                            }
                        }
                    });
            // These assignments run only when a new dialog is created; while one is open, further
            // calls leave the current row unchanged.
            mCurrentXmTrackListItemInfo = listTrack.get(position);
            // the first list row is the album header, so content positions are shifted by one
            mCurrentPos = position - 1;
            IdaddyTrackListItemInfo item = mCurrentXmTrackListItemInfo;
            FavoriteTrack favoriteTrackItem = null;
            // The initial favorite state of a plain row is checked with its own URL; for a
            // chaptered row it uses the row name with the first chapter's URL, and no favorite
            // object when there are no chapters.
            if (item.has_chapter == 0) {
                favoriteTrackItem = new FavoriteTrack(item.artist,
                        mStrAlbumName,
                        item.name, item.playUrl,
                        item.coverUrl,
                        SOURCE_TYPE.SOURCE_TYPE_IDADDY,
                        item.netSongId);
                favoriteTrackItem.setScheduleId(0);

            } else {
                if (mOriListTrack.get(mCurrentPos).chapters == null || mOriListTrack.get(mCurrentPos).chapters.size() <= 0) {
                    favoriteTrackItem = null;
                } else {

                    favoriteTrackItem = new FavoriteTrack(item.artist,
                            mStrAlbumName,
                            item.name, mOriListTrack.get(mCurrentPos).chapters.get(0).play_url,
                            item.coverUrl,
                            SOURCE_TYPE.SOURCE_TYPE_IDADDY,
                            item.netSongId);
                    favoriteTrackItem.setScheduleId(0);
                }

            }
            // Sets the button state before the dialog is shown.
            if (mFavoriteManager.exist(favoriteTrackItem)) {
                mEditNetworkDialog.setBtnFavoriteChecked(true);

            } else {
                mEditNetworkDialog.setBtnFavoriteChecked(false);
            }
            mEditNetworkDialog.show(mFragmentManager);
        }
    }


    /**
     * Stops the busy spinner and rebuilds listTrack from the given contents: a header row when the
     * input is non-empty, one row per content, checked flags restored by name from the previous
     * rows, and a footer row; the adapter is created on the first call and refreshed after that.
     */
    protected void updateTrackListUi(List<AudioContent> audioContents) {
        mViewBusy.clearAnimation();
        mViewBusy.setVisibility(View.GONE);

        // A copy of the previous rows, taken before listTrack is cleared, is the only source for
        // restoring checked flags.
        List<IdaddyTrackListItemInfo> mListTrack = new ArrayList<IdaddyTrackListItemInfo>(
                listTrack);
        listTrack.clear();

        // The header row carries the album name, cover URL and the inherited cover detail text.
        if (audioContents != null && audioContents.size() > 0) {
            IdaddyTrackListItemInfo mInfo = new IdaddyTrackListItemInfo();
            mInfo.setmCoverDetailInfo(mCoverDetailInfo);
            mInfo.setName(mStrAlbumName);
            mInfo.coverUrl = mStrCoverUrl;
            listTrack.add(mInfo);
        }

        for (AudioContent mInfo : audioContents) {
            String ageRange = "";

            if (mInfo != null) {
                // The age range text is the two bounds joined by a dash, so age_from 3 and age_to
                // 6 give "3-6".
                ageRange = mInfo.age_from + "-" + mInfo.age_to;
            }


            listTrack.add(new IdaddyTrackListItemInfo(mInfo.name, mInfo.duration,
                    ageRange, mInfo.has_chapter, mInfo.play_url, mInfo.icon, mInfo.author, null,
                    mInfo.chapters != null ? mInfo.chapters.size() : mInfo.chapter_count, mInfo.icon, false));
        }

        // keep the checked state of items that are still in the list
        for (int i = 0; i < mListTrack.size(); i++) {
            for (int j = 0; j < listTrack.size(); j++) {
                try {
                    // Each previous row copies its flag to the first new row with an equal name; a
                    // null name in the previous row throws here, and the exception is logged while
                    // the scan moves on to the next row.
                    if (mListTrack.get(i).name.equals(listTrack.get(j).name)) {
                        listTrack.get(j).isChecked = mListTrack.get(i).isChecked;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    android.util.Log.d(TAG, "拷贝数据出现错误了");
                }
            }
        }

        // The footer is added only when there are rows and receives listTrack.size() - 1, which
        // with a header equals the number of content rows: a header plus 5 contents gives 5.
        if (!listTrack.isEmpty()) {
            listTrack.size();
            listTrack.add(new IdaddyTrackListItemInfo(listTrack.size() - 1));
        }

        // On the first call the adapter is created, its button listener and show type 1 are set,
        // and it is attached to list_Track; later calls only refresh it with the same list.
        if (mTrackListAdapter == null) {
            mTrackListAdapter = new OemXmTrackListAdapter(mFragment,
                    listTrack);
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
        this.mStrAlbumName = strAlbumName;
    }


    public void setCoverUrl(String strCoverUrl) {
        this.mStrCoverUrl = strCoverUrl;
    }

    /**
     * Failure counter for loadTracks; it is reset to 0 after every successful callback.
     */
    int mReloadCount = 0;

    /**
     * Fills mOriListTrack either from ACache or from the network. A cache hit replaces both lists
     * with the cached contents and ignores the offset; otherwise one page starting at
     * mOriListTrackSize is requested and appended. Calls made while a load is in flight return
     * immediately.
     */
    public void loadTracks(long albumId, int mOriListTrackSize) {

        if (mLoading) {
            return;
        }

        // The cache is read on every call, even when a pull refresh will not use it.
        AudioInfos audioInfos = (AudioInfos) ACache.get(getActivity()).getAsObject(albumId + "");

        {
            // The cache is used only for a non-refresh load with a non-empty content list; an
            // empty or missing entry falls through to the network.
            if ((!mIsPullRefresh) && (audioInfos != null)
                    && audioInfos.audioinfos != null && audioInfos.audioinfos.contents != null && !audioInfos.audioinfos.contents.isEmpty()) {
                mOriListTrack.clear();
                mOriListTrack.addAll(audioInfos.audioinfos.contents);

                audioInfosTotal.audioinfos.contents.clear();
                audioInfosTotal.audioinfos.contents.addAll(audioInfos.audioinfos.contents);
                list_Track.setEmptyView(mListEmptyView);
                // Cached loads reset the cover detail text, as network loads do, before
                // rebuilding.
                mCoverDetailInfo = "";
                mAlbumTitle = mStrAlbumName;
                updateTrackListUi(mOriListTrack);
            } else {
                // Set before the request so scrolls and refreshes during the request return at the
                // guard above.
                mLoading = true;
                AudioInfoManager.getInstance(getActivity()).getAudioList("[" + albumId + "]", mOriListTrackSize, AudioInfoManager.VERBOSE, new OnCommonResult<AudioInfos>() {
                    @Override
                    public void setOnResult(boolean isSuccess, final AudioInfos audioInfos) {
                        if (isViewDestroyed()) { // 当前界面已经不存在
                            return;
                        }

                        if (audioInfos != null) {
                            if (audioInfos.audioinfos.contents != null) {
                                // Only the size of this page is kept, not a real page total.
                                mTotalPage = audioInfos.audioinfos.contents.size();
                            }
                            mAlbumTitle = mStrAlbumName;
                        }
                        if (audioInfos != null && audioInfos.audioinfos.contents != null) {
                            list_Track.setEmptyView(mListEmptyView);
                            // The page is appended to the accumulator and the cache entry is
                            // replaced with it, so after pages of 20 and 20 the cache holds 40
                            // contents.
                            audioInfosTotal.audioinfos.contents.addAll(audioInfos.audioinfos.contents);
                            ACache.get(getActivity()).remove(albumId + "");
                            ACache.get(getActivity()).put(albumId + "", audioInfosTotal);

                            // Appending keeps mOriListTrack in page order, which the CONTENT rows
                            // of listTrack follow after the rebuild.
                            mOriListTrack.addAll(audioInfos.audioinfos.contents);
                            mCoverDetailInfo = "";
                            updateTrackListUi(mOriListTrack);
                            mCurrentPage++;
                        } else {
                            // A response without contents still rebuilds from the rows already
                            // loaded; with none, the empty view shows.
                            list_Track.setEmptyView(mListEmptyView);
                            updateTrackListUi(mOriListTrack);
                            mCurrentPage++;
                        }
                        mLoading = false;
                        mIsPullRefresh = false;
                        mReloadCount = 0;
                        // Ends the pull-to-refresh indicator whether or not a refresh started this
                        // load.
                        mPullRefreshListView.onRefreshComplete();
                    }

                    @Override
                    public void onFailedResult(String s) {
                        if (isViewDestroyed()) { // 当前界面已经不存在
                            return;
                        }
                        mLoading = false;
                        // With this flag cleared, a retry is served from ACache when a non-empty
                        // entry exists for the album.
                        mIsPullRefresh = false;
                        // mReloadCount counts failures since the last successful load. The first
                        // and second failures retry, and the third shows the error view in place
                        // of an empty list. Retries always start at offset 0 of mAlbumId, whatever
                        // offset failed.
                        mReloadCount++;
                        if (mReloadCount < 3) {
                            loadTracks(mAlbumId, 0);
                        } else {
                            // The error view is set before the rebuild, so a list with no rows
                            // shows it instead of the empty view; rows already loaded stay.
                            list_Track.setEmptyView(mListErrorView);
                            updateTrackListUi(mOriListTrack);
                        }
                        // Runs after both the retry and the final failure, ending any refresh
                        // indicator.
                        mPullRefreshListView.onRefreshComplete();
                    }
                });
            }
        }


    }

    public void loadTracksFromSearch() {

    }

    /**
     * Returns the index of the first CONTENT row, 1 when a header row is present, or -1 when there
     * is none.
     */
    int getFirstContentPosition() {
        for (int position = 0; position < listTrack.size(); position++) {
            if (listTrack.get(position).type == ListItemType.CONTENT) {
                return position;
            }
        }

        return -1;
    }

    /**
     * Counts the CONTENT rows strictly before mappedPos: for rows [header, c, c, c, footer] and
     * mappedPos 3 it counts positions 1 and 2 and returns 2. doActionPlay uses this as the start
     * index of its song list.
     */
    int getMappedContentPosition(int mappedPos) {
        int contentPos = 0;
        for (int pos = 0; pos < listTrack.size(); pos++) {
            if (pos > mappedPos) {
                break;
            }
            if (listTrack.get(pos).type == ListItemType.CONTENT) {
                if (pos >= mappedPos) {
                    break;
                }
                ++contentPos;
            }
        }

        return contentPos;
    }

    /**
     * The position travels into the runnable through the EasyRunnable constructor and comes back
     * as mObject1; isPlayAll chooses between replacing the queue with every content row and
     * playing the tapped row alone.
     */
    public void onClickPlay(final int position, final boolean isPlayAll) {
        CheckLineinAgent checkLineinAgent = new CheckLineinAgent(mFragment);
        checkLineinAgent.setFragmentManager(getFragmentManager());
        checkLineinAgent.setSupportFragmentManage(mSupportFragmentManage);
        checkLineinAgent.startCheck(new EasyRunnable(position) {

            @Override
            public void run() {
                int position = (int) mObject1;
                if (!isPlayAll) {
                    doActionPlaySingle(position);
                } else {
                    doActionPlay(position);
                }
            }
        }, 300);
    }

    /**
     * Plays one tapped row: the header at position 0 is ignored, a chaptered row plays all of its
     * chapters, and a plain row is handed to mAppContext.doActionPlaySingle, whose callback fills
     * in the song.
     */
    protected void doActionPlaySingle(int position) {
        {
            boolean has = false;
            for (IdaddyTrackListItemInfo item : listTrack) {
                if (item.type == ListItemType.CONTENT) {
                    has = true;
                    break;
                }
            }

            // Checked before the emptiness test, so a tap on the header never shows the "no
            // tracks" toast.
            if (position == 0) {

                return;
            }

            if (!has) {
                mSupportFragmentManage.Toast("没有曲目", Toast.LENGTH_SHORT);
                return;
            }
        }

        // 播放器队列播单曲，走这边
        final IdaddyTrackListItemInfo infoItem = listTrack.get(position);
        if (infoItem == null || infoItem.type != ListItemType.CONTENT) {
            mSupportFragmentManage.Toast("没有曲目", Toast.LENGTH_SHORT);
            return;
        }
        // Because the header occupies position 0, the matching raw content is at position - 1.
        if (infoItem.has_chapter == 1) {
            doActionPlayChapter(infoItem, mOriListTrack.get(position - 1).chapters);
            return;
        }

        mAppContext
                .doActionPlaySingle(new PubInterface.ISetPendingPlaySong() {
                    @Override
                    public void OnSetPendingPlaySong(
                            PendingPlaySong pendingPlaySong) {
                        if (!TextUtils.isEmpty(mAppContext.Idaddy_device_token))
                            pendingPlaySong.playUrl = infoItem.playUrl + "?token=" + mAppContext.Idaddy_device_token;
                        else
                            pendingPlaySong.playUrl = infoItem.playUrl;
                        pendingPlaySong.album = mStrAlbumName;
                        pendingPlaySong.artist = infoItem.artist;
                        pendingPlaySong.track = infoItem.name;
                        pendingPlaySong.coverUrl = infoItem.coverUrl;
                        pendingPlaySong.netSongId = 0;
                        pendingPlaySong.sourceType = SOURCE_TYPE.SOURCE_TYPE_IDADDY;
                    }
                });

    }

    /**
     * Replaces the play queue with every content row in list order, chapters expanded, and starts
     * at the row that was tapped.
     */
    public void doActionPlay(int position) {
        // 播放器队列播放，走这边
        {
            boolean has = false;
            for (IdaddyTrackListItemInfo item : listTrack) {
                if (item.type == ListItemType.CONTENT) {
                    has = true;
                    break;
                }
            }

            if (!has) {
                mSupportFragmentManage.Toast("没有曲目", Toast.LENGTH_SHORT);
                return;
            }
        }

        // Old pending line-in actions are dropped, then clear-pending and clear-queue requests are
        // queued ahead of the new list so it replaces what was playing.
        mAppContext.mPendingAfterLineinManager.dropOld();

        mAppContext.mPendingPlayManager
                .addRequest(new PendingPlayObject(PendingPlayObject.TYPE.CLEAR_PENDING));
        mAppContext.mPendingPlayManager
                .addRequest(new PendingPlayObject(PendingPlayObject.TYPE.CLEAR_PLAY_QUEUE));

        PendingPlaySongList pendingPlaySongList = new PendingPlaySongList();
        pendingPlaySongList.isGetPlayUrl = true;
        pendingPlaySongList.isAddToPlayQueue = true;
        pendingPlaySongList.isAddTag = true;
        pendingPlaySongList.isSaveToCache = true;
        // Counts rows, not songs: tapping the third content row gives start index 2.
        pendingPlaySongList.startPos = getMappedContentPosition(position);
        // A check object is attached here and in doActionPlayChapter, but not in the add actions.
        pendingPlaySongList.checkPlayObject = new CheckPlayObject();
        ArrayList<PendingPlaySong> listPlaySong = pendingPlaySongList.pendingPlaySongList;

        // Tracks which mOriListTrack element matches the current CONTENT row.
        int contentIndex = 0;
        for (IdaddyTrackListItemInfo item : listTrack) {
            if (item.type != ListItemType.CONTENT) {
                continue;
            }
            PendingPlaySong song = new PendingPlaySong();

            if (item.has_chapter == 1) {
                // A chaptered row whose chapter list is not loaded adds nothing.
                if (mOriListTrack.get(contentIndex).chapters != null
                        && mOriListTrack.get(contentIndex).chapters.size() > 0) {
                    for (AudioChapter chapter : mOriListTrack.get(contentIndex).chapters) {
                        song = new PendingPlaySong();
                        if (!TextUtils
                                .isEmpty(mAppContext.Idaddy_device_token))
                            song.playUrl = chapter.play_url + "?token=" + mAppContext.Idaddy_device_token;
                        else
                            song.playUrl = chapter.play_url;
                        song.album = mStrAlbumName;
                        song.artist = item.artist;
                        song.track = chapter.name;
                        song.coverUrl = item.coverUrl;
                        song.netSongId = 0;
                        song.sourceType = SOURCE_TYPE.SOURCE_TYPE_IDADDY;
                        listPlaySong.add(song);
                    }
                }
            } else {
                if (!TextUtils
                        .isEmpty(mAppContext.Idaddy_device_token))
                    song.playUrl = item.playUrl + "?token=" + mAppContext.Idaddy_device_token;
                else
                    song.playUrl = item.playUrl;
                song.album = mStrAlbumName;
                song.artist = item.artist;
                song.track = item.name;
                song.coverUrl = item.coverUrl;
                song.netSongId = 0;
                song.sourceType = SOURCE_TYPE.SOURCE_TYPE_IDADDY;
                song.netSongId = item.netSongId;
                listPlaySong.add(song);
            }
            // Advances for every CONTENT row, including chaptered rows that added nothing, so the
            // index stays aligned with mOriListTrack.
            contentIndex++;
        }
        mAppContext.mPendingPlayManager.addRequest(pendingPlaySongList);
        mAppContext.mPhonePlaylistManager.setPlaylist(pendingPlaySongList);
    }

    /**
     * Queues one chaptered item's chapters as the play list; a null list returns silently and an
     * empty one toasts. Unlike doActionPlay, no clear-pending or clear-queue requests are queued
     * before the list.
     */
    public void doActionPlayChapter(IdaddyTrackListItemInfo infoItem, List<AudioChapter> chapterList) {
        if (chapterList == null) {
            return;
        }
        boolean has = !chapterList.isEmpty();

        if (!has) {
            mSupportFragmentManage.Toast("没有曲目", Toast.LENGTH_SHORT);
            return;
        }

        mAppContext.mPendingAfterLineinManager.dropOld();

        PendingPlaySongList pendingPlaySongList = new PendingPlaySongList();
        pendingPlaySongList.isGetPlayUrl = true;
        pendingPlaySongList.isAddToPlayQueue = true;
        pendingPlaySongList.isAddTag = true;
        pendingPlaySongList.isSaveToCache = true;
        pendingPlaySongList.checkPlayObject = new CheckPlayObject();
        ArrayList<PendingPlaySong> listPlaySong = pendingPlaySongList.pendingPlaySongList;
        PendingPlaySong song;
        for (AudioChapter chapter : chapterList) {
            song = new PendingPlaySong();
            if (!TextUtils.isEmpty(mAppContext.Idaddy_device_token))
                song.playUrl = chapter.play_url + "?token=" + mAppContext.Idaddy_device_token;
            else
                song.playUrl = chapter.play_url;
            song.album = mStrAlbumName;
            song.artist = infoItem.artist;
            song.track = chapter.name;
            song.coverUrl = infoItem.coverUrl;
            song.netSongId = 0;
            song.sourceType = SOURCE_TYPE.SOURCE_TYPE_IDADDY;
            listPlaySong.add(song);
        }
        mAppContext.mPendingPlayManager.addRequest(pendingPlaySongList);
        mAppContext.mPhonePlaylistManager.setPlaylist(pendingPlaySongList);

    }

    /**
     * Adds the row's URL to the player once, tags the returned song id with album, title and
     * cover, then plays that id; the tag step plays the song even when tagging fails. Nothing
     * happens for a position past the end of the list.
     */
    public void onClickPlaySingle(int position) {
        // In car line-in mode playback is refused with a warning toast.
        if (mAppContext.mLineinPlay && mAppContext.mLineinMode == DeviceIdleInfo.LINEIN_MODE.car) {
            // 车载lineIn模式，禁止播放
            mSupportFragmentManage.Toast(getResources().getString(R.string.warning_linein_play), Toast.LENGTH_SHORT);
            return;
        }
        if (position < listTrack.size()) {
            // This field is shared, so a second call before the first callback overwrites the
            // toast text of the first.
            AddtoQueueString = "Track: " + listTrack.get(position).name;
            HashMap<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("URL", listTrack.get(position).playUrl);
            // The row travels into the callback as mObject1, so the tags use the row that was
            // tapped even if listTrack is rebuilt meanwhile.
            MpdCommonRequest.addonce(parameters, new EasyMpdDataCallback<SongId>(listTrack.get(position)) {
                @Override
                public void onSuccess(SongId songId) {
                    if (isViewDestroyed()) // 当前界面已经不存在
                        return;
                    // An invalid song id stops the chain with a toast; no tag or play command is
                    // sent.
                    if (songId.isValid()) {
                        mSupportFragmentManage.Toast(R.string.addsuccess,
                                AddtoQueueString,
                                R.drawable.icon_toast);
                        IdaddyTrackListItemInfo itemInfo = (IdaddyTrackListItemInfo) mObject1;
                        IdaddyTrackListItemInfo item = (IdaddyTrackListItemInfo) mObject1;
                        HashMap<String, Object> parameters = new HashMap<>();
                        parameters.put("ID", songId.getSongId());
                        // The album tag uses mAlbumTitle, which loadTracks sets from the album
                        // name on each load.
                        parameters.put("ALBUM", mAlbumTitle);
                        parameters.put("TITLE", item.name);
                        parameters.put("ALBUMURI", item.coverUrl);
                        // The song id is carried into the nested callback as mObject1 for the play
                        // command.
                        MpdCommonRequest.addtagidonce(parameters, new EasyMpdDataCallback<MpdResponse>(songId) {
                            @Override
                            public void onSuccess(MpdResponse mpdResponse) {
                                if (isViewDestroyed()) // 当前界面已经不存在
                                    return;
                                SongId songId = (SongId) mObject1;
                                playSong(songId.getSongId());
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                if (isViewDestroyed()) // 当前界面已经不存在
                                    return;
                                mSupportFragmentManage.toast("无法添加标签,错误码=" + errorCode + ",消息=" + errorMessage);
                                SongId songId = (SongId) mObject1;
                                // The song is played even when tagging failed, after the error
                                // toast.
                                playSong(songId.getSongId());
                            }
                        });
                    } else {
                        mSupportFragmentManage.Toast("无效的歌曲ID", R.drawable.icon_toast);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (isViewDestroyed()) // 当前界面已经不存在
                        return;
                    mSupportFragmentManage.toast("无法获取歌曲ID,错误码=" + errorCode + ",消息=" + errorMessage);
                }
            });
        }
    }

    /**
     * Sends a play command for the given player song id; only failure is reported, with a toast.
     */
    public void playSong(int id) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("ID", id);
        MpdCommonRequest.playid(parameters, new IMpdDataCallback<MpdResponse>() {
            @Override
            public void onSuccess(MpdResponse mpdGetStatusResponse) {
                if (isViewDestroyed()) // 当前界面已经不存在
                    return;

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (isViewDestroyed()) // 当前界面已经不存在
                    return;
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
        return "IdaddyTrackListFragment";
    }

    /**
     * Adapter callbacks: each one maps a row or toolbar action to the play, add, favorite,
     * download or edit methods above, clearing checks after the batch actions.
     */
    IdaddyTrackListAdapter.OnButtonClickListener mOnButtonClickListener = new IdaddyTrackListAdapter.OnButtonClickListener() {
        @Override
        public void onClickPlayAll(int position) {
            // Play-all starts at the first content row; with no content it passes -1, and
            // doActionPlay toasts "no tracks" before using the position.
            onClickPlay(getFirstContentPosition(), true);
        }

        @Override
        public void onClick(int position) {
            // Positions past the end of the list are ignored.
            if (position < listTrack.size()) {
                onClickPlay(position, false);
            }
        }

        @Override
        public void onMClick(int position) {
            // Flips the row's check and refreshes so the adapter redraws it.
            if (listTrack.get(position).isChecked) {
                listTrack.get(position).isChecked = false;
            } else {
                listTrack.get(position).isChecked = true;
            }
            mTrackListAdapter.refresh(listTrack);
        }

        @Override
        public void onRandPlay() {
            // 随机播放
            int position = new Random().nextInt(listTrack.size());
            chageMode();
            onClickPlay(position, true);
        }

        @Override
        public void onClickAddQue() {
            // The toolbar add queues every content entry and shows the success toast.
            onClickBtnAdd(true, true);
        }

        @Override
        public void onAllChoseClick(boolean mChose) {
            // Header and footer rows are flagged too; doData reads only CONTENT rows, so the extra
            // flags add no entries.
            for (IdaddyTrackListItemInfo ixmly : listTrack) {
                ixmly.isChecked = mChose;
            }
            mTrackListAdapter.refresh(listTrack);
        }

        @Override
        public void onCancleClick() {
            canleCheck();
        }

        @Override
        public void onPlayClick(int position) {
            // Queues the checked items without a toast, then plays the first checked content row.
            onClickBtnAdd(false, false);
            List<CommonBatchEditListItemInfo> list1 = doData();
            int currentPosition = -1;
            // Finds the first checked CONTENT row, which is played as a single row after the
            // checked entries are queued.
            for (int i = 0; i < listTrack.size(); i++) {
                if (listTrack.get(i).type == ListItemType.CONTENT && listTrack.get(i).isChecked) {
                    currentPosition = i;
                    break;
                }
            }
            if (currentPosition != -1) {
                onClickPlay(currentPosition, false);
            }
            // All checks are cleared once the add and play have been started.
            canleCheck();
        }

        @Override
        public void onClickAdd(int position) {
            // A row's add button queues the checked entries, not only that row, and shows the
            // success toast.
            onClickBtnAdd(false, true);
        }

        @Override
        public void onLovaClick(int position) {
            // After favoriting, the checks are cleared so the selection does not carry into the
            // next action.
            onClickBtnFavorite();
            canleCheck();
        }

        @Override
        public void onDownClick(int position) {
            // After the download request, the checks are cleared so the selection does not carry
            // into the next action.
            onClickBtnDownload();
            canleCheck();
        }

        @Override
        public void onClickEdit(int position) {
            // Position 0, the header, opens the batch editor with every content entry, chapters
            // expanded as in doData but with no checked flag passed, and with its download button
            // on; any other position opens the per-row dialog.
            if (position == 0) {
                CommonBatchEditFragment commonBatchEditFragment = new CommonBatchEditFragment();
                mSupportFragmentManage.removeFragment(commonBatchEditFragment);
                List<CommonBatchEditListItemInfo> list = new ArrayList<>();
                // Index into mOriListTrack, advanced once per CONTENT row so each chaptered row
                // reads its own chapters.
                int contentIndex=0;
                for (IdaddyTrackListItemInfo info : listTrack) {
                    if (info.type == ListItemType.CONTENT) {
                        if (info.has_chapter == 0) {

                            list.add(new CommonBatchEditListItemInfo(
                                    info.getName(), info.artist, mStrAlbumName,
                                    info.playUrl, info.coverUrl,
                                    SOURCE_TYPE.SOURCE_TYPE_IDADDY,
                                    0L,
                                    info.netSongId, 0L));
                        } else {
                            if (info.has_chapter == 1) {
                                for (AudioChapter chapter : mOriListTrack.get(contentIndex).chapters) {

                                    list.add(new CommonBatchEditListItemInfo(
                                            chapter.name, info.artist, info.name,
                                            chapter.play_url,
                                            info.coverUrl,
                                            SOURCE_TYPE.SOURCE_TYPE_IDADDY,
                                            0L,
                                            info.netSongId, 0L));
                                }
                            }
                        }
                        contentIndex++;
                    }
                }
                commonBatchEditFragment.setInfoList(list);
                commonBatchEditFragment.setHasBtnDownload(true);
                showNewFragment(commonBatchEditFragment);
            } else {
                openEditDialog(position);
            }

        }

        @Override
        public void onCoverDrawableNull(int position) {

        }
    };

}
