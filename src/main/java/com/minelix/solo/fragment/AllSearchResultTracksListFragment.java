/*
 * Runs one keyword search across six track sources and merges the results into a single
 * pull-to-load list. The sources are phone storage (MediaStore plus scanned files), the device
 * over MPD requests, Xiami, Hifi, Xm through the Ximalaya open SDK, and Idaddy through
 * AudioInfoManager. setKeyWord resets the per-source lists, cursors and pages. loadTracks then
 * fires each source's fetch, and every fetch ends in searchResultCallBack, which marks that source
 * done and rebuilds the list through updateTrackListUi. Xiami and Hifi rows with no cached play
 * URL are queued in mPlayUrlList and resolved one request at a time by loadTrackPlayUrls. A tap
 * passes checkPlayUrl and then onClickPlay, which builds PendingPlaySong objects for the app's
 * play managers.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.dms500phone.upnp.UPnPGlobal;
import com.minelix.dms500phone.upnp.utils.MD5Util;
import com.minelix.dms500phone.upnp.utils.NetworkUtils;
import com.minelix.dms500phone.upnp.utils.StringUtils;
import com.minelix.library.basis.Log;
import com.minelix.library.framework.OnDialogDestroyListener;
import com.minelix.library.mpd.EasyMpdDataCallback;
import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.data.Song;
import com.minelix.library.mpd.data.SongComment;
import com.minelix.library.mpd.data.SongId;
import com.minelix.library.mpd.data.SongList;
import com.minelix.library.mpd.data.XimalayaExtra;
import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.library.util.EasyRunnable;
import com.minelix.library.util.Time;
import com.minelix.library.widget.PostToast;
import com.minelix.solo.R;
import com.minelix.solo.adapter.AllSearchTrackListAdapter;
import com.minelix.solo.adapter.AllSearchTrackListItemInfo;
import com.minelix.solo.adapter.CommonBatchEditListItemInfo;
import com.minelix.solo.adapter.ListItemType;
import com.minelix.solo.adapter.PhoneTrackInfo;
import com.minelix.solo.hifi.EasyHifiDataCallback;
import com.minelix.solo.hifi.HifiCommonRequest;
import com.minelix.solo.hifi.HifiTools;
import com.minelix.solo.hifi.IHifiDataCallback;
import com.minelix.solo.hifi.data.AudioFile;
import com.minelix.solo.hifi.data.SearchResultItem;
import com.minelix.solo.hifi.data.SearchResults;
import com.minelix.solo.hifi.data.SongDetail;
import com.minelix.solo.idaddy.audioinfo.AudioInfoManager;
import com.minelix.solo.idaddy.audioinfo.model.AudioContent;
import com.minelix.solo.idaddy.audioinfo.model.AudioInfos;
import com.minelix.solo.idaddy.net.OnCommonResult;
import com.minelix.solo.util.CheckLineinAgent;
import com.minelix.solo.util.CheckPlayObject;
import com.minelix.solo.util.DownloadChooseAgent;
import com.minelix.solo.util.DownloadSongInfo;
import com.minelix.solo.util.DownloadSongListener;
import com.minelix.solo.util.DownloadSongManager;
import com.minelix.solo.util.DownloadedFileManager;
import com.minelix.solo.util.FavoriteManager;
import com.minelix.solo.util.FavoriteTrack;
import com.minelix.solo.util.PendingPlayObject;
import com.minelix.solo.util.PendingPlaySong;
import com.minelix.solo.util.PendingPlaySongList;
import com.minelix.solo.util.PubInterface;
import com.minelix.solo.util.SearchFilterManager;
import com.minelix.solo.util.UrlParse;
import com.minelix.solo.util.SOURCE_TYPE;
import com.minelix.solo.xiami.IXiamiDataCallback;
import com.minelix.solo.xiami.XiamiCommonRequest;
import com.minelix.solo.xiami.util.XiamiTools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * listTrack starts with an empty AllSearchTrackListItemInfo placeholder, and real rows follow it.
 * A list of size 1 therefore means the search found nothing, and code that needs song positions
 * counts only rows of type ListItemType.CONTENT.
 */
public class AllSearchResultTracksListFragment extends BaseSupportFragment{
    public AllSearchResultTracksListFragment(){
    }

    /**
     * Says where the track list was opened from; setTrackType or setSearchTrackType stores one of
     * these values in mTrackType.
     */
    public enum TRACK_TYPE {
        TRACK_TYPE_UnderAlbum,
        TRACK_TYPE_UnderList,
        TRACK_TYPE_UnderRank,
        TRACK_TYPE_UnderRadio,
        TRACK_TYPE_UnderSearch,
    }

    /**
     * searchResultCallBack switches on the int constants PHONE_SEARCH to IDADDY_SEARCH declared
     * further down, not on this enum.
     */
    public enum SEARCH_TYPE {
        PHONE_SEARCH,
        DEVICE_SEARCH,
        XIAMI_SEARCH,
        XM_SEARCH
    }
    /**
     * list_Track is the ListView inside mPullRefreshListView, and listTrack is the merged row
     * model shown in it. updateTrackListUi rebuilds listTrack in place, so the adapter keeps
     * pointing at the same list object.
     */
    protected ListView list_Track;
    protected List<AllSearchTrackListItemInfo> listTrack;
    /**
     * The mPlayUrlList entry that loadTrackPlayUrls is resolving right now; the request callbacks
     * write the result into it.
     */
    PlayUrlInfo mCurrentFetchSong;
    DownloadSongManager mDownloadSongManager;
    DownloadedFileManager mDownloadedFileManager;
    EditNetworkDialog mEditNetworkDialog;
    boolean mIsNeedUpdateFavorite;
    /**
     * Each *TrackIndex field is a cursor into its source list, used by updateTrackListUi while
     * merging. A value of 0 or more is the next element to take. -1 means the source is finished,
     * filtered out, empty or failed, and the fetch methods and loadTracks then skip that source.
     */
    private int mDeviceTrackIndex;
    private List<Song> mDeviceTrackList;
    private boolean flag_play;
    /**
     * Zero-based Hifi page count, used as a multiplier in getHifiTracks: startitem =
     * mHifiCurrentPage * ITEMS_PER_PAGE_HIFI.
     */
    private int mHifiCurrentPage;
    private int mHifiTrackIndex;
    private List<OemSearchResultItem> mHifiTrackList;
    private String mKeyWord;
    /**
     * True from loadTracks until isDataReady sees every source flag set, so repeated last-item
     * events cannot start overlapping search rounds.
     */
    private boolean mLoading;
    /**
     * Set while one play-URL request is in flight, so loadTrackPlayUrls resolves queued entries
     * strictly one after another.
     */
    private boolean mLoadingPlayUrls;
    private LinearLayout mNoResultLayout;
    /**
     * Per-source completion flags for the current round. loadTracks clears the flag of each source
     * whose cursor is not -1, and searchResultCallBack sets it again when that source answers.
     */
    private boolean mPhoneSearchState = false;
    private boolean mDeviceSearchState = false;
    private boolean mXiamiSearchState = false;
    private boolean mHifiSearchState = false;
    private boolean mXmSearchState = false;
    private boolean mIdaddySearchState = false;

    private int mPhoneTrackIndex;
    private List<PhoneTrackInfo> mPhoneTrackList;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Gates the first loadTracks call. Whichever of onResume and onResumeOrVisible runs first
     * starts the search and flips this to false, so the other one does not search a second time.
     */
    private boolean first = true;
    /**
     * Lets updateTrackListUi switch the footer to the no-more-content label at most once per view,
     * on the first rebuild after a round has finished.
     */
    private boolean mFirstUpdate = true;
    /**
     * One-based Xiami page number sent as "page"; getXiamiTracks increments it after each
     * successful reply.
     */
    private int mXiaMiCurrentPage;
    private int mXiamiTrackIndex;
    private List<com.minelix.solo.xiami.data.Song> mXiamiTrackList;
    private long mAlbumId = -1L;
    private long mListId = -1L;
    private String mStrType = null;
    private long mRadioId = -1L;
    /**
     * mXmCurrentPage is the next one-based page to request and mXmTotalPage is the page total from
     * SearchTrackList. getIdaddyTrack also writes both fields, and the merge loop reads them for
     * both the Xm and Idaddy sources.
     */
    private int mXmCurrentPage,mXmTotalPage;
    private int mXmTrackIndex;
    private List<Track> mXmTrackList;
    /**
     * Overwritten by the Xm reply (tag name) or the Idaddy reply (name of the first content),
     * whichever arrives last.
     */
    private String mTrackTitle;

    private List<AudioContent> mIdaddyTrackList;
    private int mIdaddyTrackIndex;

    TRACK_TYPE mTrackType;
    /**
     * Says which sources updateTrackListUi shows. mOnFilterChangeListener replaces it when the
     * filter changes, and a source hidden by the filter keeps its data but gets cursor -1 during
     * the merge.
     */
    SearchFilterManager.SearchFilter mSearchFilter;
    protected AllSearchTrackListAdapter mTrackAdapter;
    private String TAG = "AllSearchResultTracksListFragment";
    /**
     * Created when the fragment is constructed; searchResultCallBack posts rebuilds through it so
     * they run on that thread.
     */
    Handler mHandler = new Handler();
    FavoriteManager mFavoriteManager;
    /**
     * The row the edit dialog acts on. openEditDialog sets it, and the dialog's favorite and
     * download buttons read it later.
     */
    AllSearchTrackListItemInfo mSearchTrackListItemInfo;
    PostToast mPostToast;

    @Override
    public String getFragmentName() {
        return "AllSearchResultTrackListFragment";
    }

    /**
     * Returns false for hasMpd; the device search still issues MPD requests through
     * MpdCommonRequest directly.
     */
    @Override
    protected boolean hasMpd() {
        return false;
    }

    /**
     * Runs for each new view. It restores the page start values and cursors, creates fresh source
     * lists and registers the favorite, download and filter listeners, which onDestroyView
     * removes. loadTracks needs the lists created here before it runs.
     */
    @Override
    public void initViews(View view) {
        super.initViews(view);
        Log.e(TAG, "initViews");
        mLoading = false;
        first = true;
        flag_play = false;
        // Xiami and Xm pages are one-based numbers sent to the server, while the Hifi page starts
        // at 0 because it is multiplied by the page size.
        mXiaMiCurrentPage = 1;
        mHifiCurrentPage = 0;
        mXmCurrentPage = 1;
        mPhoneTrackIndex = 0;
        mDeviceTrackIndex = 0;
        mXiamiTrackIndex = 0;
        mHifiTrackIndex = 0;
        mXmTrackIndex = 0;
        mIdaddyTrackIndex = 0;
        //每次重新进入那么初始化当前要显示的为0
        listTrack = new ArrayList<>();
        mXiamiTrackList = new ArrayList<>();
        mHifiTrackList = new ArrayList<>();
        mXmTrackList = new ArrayList<>();
        mIdaddyTrackList = new ArrayList<>();
        mPhoneTrackList = new ArrayList<>();
        mDeviceTrackList = new ArrayList<>();
        // Cleared so that the first updateTrackListUi on this view creates a new adapter and
        // attaches it to the new ListView.
        mTrackAdapter = null;
        mFavoriteManager = mAppContext.mFavoriteManager;
        mFavoriteManager.addOnFavoriteChangeListener(mOnFavoriteChangeListener);
        mDownloadedFileManager = mAppContext.mDownloadedFileManager;
        mPostToast = new PostToast(getActivity());
        mDownloadSongManager = mAppContext.mDownloadSongManager;
        mDownloadSongManager.addDownloadSongListener(mDownloadSongListener);

        mNoResultLayout = (LinearLayout)view.findViewById(R.id.no_result_page);
        // Takes the current filter once, then follows later changes through
        // mOnFilterChangeListener.
        mSearchFilter = mAppContext.mSearchFilterManager.getSearchFilter();
        mAppContext.mSearchFilterManager.addOnFilterChangeListener(mOnFilterChangeListener);
        InitAllView(view);
    }

    /**
     * Sets up the list so that reaching its end either loads the next batch or shows the
     * end-of-list label, and so that a row tap plays that row.
     */
    protected void InitAllView(View view) {

        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list_pullList);
        // PULL_FROM_END puts the loading layout at the bottom. setPullRrefressListLable reuses it
        // as the end-of-list footer text.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // When the cursors tested here are all -1, nothing is left to fetch, so only the
                // label changes. Otherwise loadTracks requests the next page of every source whose
                // cursor is not -1.
                if (mPhoneTrackIndex == -1
                        && mXmTrackIndex ==-1
                        && mXiamiTrackIndex == -1
                        && mHifiTrackIndex == -1
                        && mXmTrackIndex ==-1
                        && mIdaddyTrackIndex ==-1) {
                    setPullRrefressListLable(getActivity().getString(R.string.no_more_content));
                }else loadTracks();
            }
        });

        list_Track = mPullRefreshListView.getRefreshableView();
        list_Track.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                // The click position counts the list view header, so one is subtracted before
                // indexing listTrack.
                pos--;//header

                if(pos < listTrack.size())
                {
                    // checkPlayUrl rejects rows whose URL is still being resolved (null) or could
                    // not be found (""), and shows a toast.
                    if (!checkPlayUrl(pos))
                    {
                        return;
                    }
                    if(pos >= 0)
                    {
                        onClickPlay(pos, false);
                    }
                }
            }
        });
    }

    /**
     * Prepares a new search and starts none itself; the next loadTracks call does that. While
     * first is still true, the source lists are either fresh from initViews or not created yet, so
     * they are cleared only after a load has run.
     */
    public void setKeyWord(String keyWord) {
        Log.d(TAG, "setKeyWord = " + keyWord + " first = " + first);
        mKeyWord = keyWord;
        mPhoneTrackIndex = 0;
        mXiamiTrackIndex = 0;
        mHifiTrackIndex = 0;
        mXmTrackIndex = 0;
        mIdaddyTrackIndex = 0;
        mDeviceTrackIndex = 0;
        mXiaMiCurrentPage = 1;
        mHifiCurrentPage = 0;
        mXmCurrentPage = 1;
        // Clearing the has-more flags means the merge loop treats a list end as the source's end
        // until a new reply sets the flag again.
        mXmHasMore = false;
        mXiaMiHasMore = false;
        mHifiHasMore = false;
        if (!first)
        {
            mXmTrackList.clear();
            mPhoneTrackList.clear();
            mDeviceTrackList.clear();
            mXiamiTrackList.clear();
            mHifiTrackList.clear();
            mIdaddyTrackList.clear();
        }
    }

    /**
     * Asks the device to play the queue entry with the given id; a success reply is ignored and an
     * error shows the play-failed toast if the view still exists.
     */
    public void playSong(int id) {
        Map<String, Object> mapReq = new HashMap<>();
        Map<String, Object> mapParam = new HashMap<>();
        mapParam.put("ID", id);
        MpdCommonRequest.playid(mapParam, new IMpdDataCallback<MpdResponse>() {
            @Override
            public void onSuccess(MpdResponse trackList) {
                if (isViewDestroyed()) return;
            }

            @Override
            public void onError(int code, String message) {
                if (isViewDestroyed()) return;
                mSupportFragmentManage.Toast(getActivity().getString(R.string.playsong_failed), R.drawable.icon_toast);
            }
        });

    }

    public void setSearchTrackType()
    {
        mTrackType = TRACK_TYPE.TRACK_TYPE_UnderSearch;
    }

    /**
     * When the fragment stands alone rather than inside a view pager, leaving it shows the bottom
     * bar again.
     */
    @Override
    protected void onInvisible() {
        super.onInvisible();
        if (!isUnderViewPager() && mSupportFragmentManage != null && mSupportFragmentManage.getBottomBar() != null) {
            mSupportFragmentManage.getBottomBar().setVisible(true);
        }
    }

    /**
     * True only when all six sources have answered in this round. Offline, loadTracks presets the
     * four network flags, so phone and device alone can complete a round.
     */
    private boolean isDataReady() {
        return mPhoneSearchState && mDeviceSearchState && mXiamiSearchState && mHifiSearchState && mXmSearchState && mIdaddySearchState;
    }

    /**
     * Runs the first search if onResume has not done so already. When standalone it hides the
     * title bar and shows the bottom bar. It then applies any rebuild that was deferred while the
     * fragment was hidden.
     */
    @Override
    public void onResumeOrVisible() {
        super.onResumeOrVisible();

        Log.d(TAG, "onResumeOrVisible first =  " + first);
        if (first)
        {
            first = false;
            loadTracks();
        }
        if (!isUnderViewPager()) {
            if (mSupportFragmentManage.getTitleBar() != null) {
                mSupportFragmentManage.getTitleBar().setVisible(false);
            }
            if (mSupportFragmentManage.getBottomBar() != null) {
                mSupportFragmentManage.getBottomBar().setVisible(true);
            }
        }
        // Set by searchResultCallBack or the filter listener when results or the filter changed
        // while the fragment was not visible.
        if (hasChangeInBackground) {
            updateTrackListUi();
        }
        hasChangeInBackground = false;
    }

    /**
     * A resumed fragment that is not shown does not search; the search is left to
     * onResumeOrVisible when it becomes visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isShowed())
            return;
        Log.d(TAG, "onResume first =  " + first);
        if (first)
        {
            first = false;
            loadTracks();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Removes the listeners added in initViews. Requests still in flight check isViewDestroyed in
     * most of their callbacks before touching the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mDownloadSongManager.removeDownloadSongListener(mDownloadSongListener);
        mFavoriteManager.removeOnFavoriteChangeListener(mOnFavoriteChangeListener);
        mAppContext.mSearchFilterManager.removeOnFilterChangeListener(mOnFilterChangeListener);
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_allsearch_track_list;
    }

    /**
     * Opens the per-row edit dialog for listTrack.get(position) only when no dialog is open. The
     * destroy listener nulls mEditNetworkDialog so the next call can create a new one, and a call
     * made while a dialog exists does nothing.
     */
    public void openEditDialog(int position) {
        if (mEditNetworkDialog == null) {
            mEditNetworkDialog = new EditNetworkDialog();
            mEditNetworkDialog.setOnDialogDestroyListener(new OnDialogDestroyListener() {
                @Override
                public void onDestroy() {
                    mEditNetworkDialog = null;
                }
            });
            // Both button handlers act on mSearchTrackListItemInfo, the row bound when the dialog
            // was opened, not on the list position at click time.
            mEditNetworkDialog.setOnClickBtnListener(new EditNetworkDialog.OnClickBtnListener() {
                @Override
                public void onClickBtnFavorite() {
                    // Toggles the favorite state. The FavoriteTrack is built from the row with
                    // schedule id 0, removed if it already exists and added otherwise, then the
                    // manager is saved and asked again so the button shows the resulting state.
                    AllSearchTrackListItemInfo item = mSearchTrackListItemInfo;
                    FavoriteTrack favoriteTrack = new FavoriteTrack(item.artistName,
                            item.albumName, item.name, item.playUrl, item.coverUrl, item.sourceType, item.netSongId);
                    favoriteTrack.setScheduleId(0);

                    if (mFavoriteManager.exist(favoriteTrack)) {
                        mFavoriteManager.remove(favoriteTrack, mOnFavoriteChangeListener);
                        mSupportFragmentManage.Toast(getString(R.string.unfavorite_success), 0);
                    } else {
                        mFavoriteManager.add(favoriteTrack, mOnFavoriteChangeListener);
                        mSupportFragmentManage.Toast(getString(R.string.favorite_success), 0);
                    }
                    mFavoriteManager.save();
                    if (mFavoriteManager.exist(favoriteTrack)) {
                        mEditNetworkDialog.setBtnFavoriteChecked(true);
                    } else {
                        mEditNetworkDialog.setBtnFavoriteChecked(false);
                    }
                }
                // Downloads are offered only for the network URL types tested below. A Hifi row
                // needs a nonzero netSongId and opens a dialog to choose the download type; other
                // allowed types download directly; any other URL type shows the can-not-download
                // toast.
                @Override
                public void onClickBtnDownload() {
                    AllSearchTrackListItemInfo item = mSearchTrackListItemInfo;
                    UrlParse urlParse = UrlParse.parse(item.playUrl);
                    if (urlParse.type == UrlParse.URL_TYPE_XIAMI || urlParse.type == UrlParse.URL_TYPE_HIFI
                            || urlParse.type == UrlParse.URL_TYPE_XM_Music || urlParse.type == UrlParse.URL_TYPE_OtherNetwork || urlParse.type == UrlParse.URL_TYPE_IDADDY) {
                        DownloadChooseAgent downloadChooseAgent = new DownloadChooseAgent(item.artistName,
                                item.albumName, item.name, item.playUrl, item.coverUrl, item.sourceType, item.netSongId);
                        downloadChooseAgent.setSupportFragmentManage(mSupportFragmentManage);
                        downloadChooseAgent.setFragmentManager(getFragmentManager());
                        if (downloadChooseAgent.getSourceType() == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
                            if (downloadChooseAgent.getNetSongId() == 0) {
                                mSupportFragmentManage.toast("出错：歌曲id为0");
                            } else {
                                downloadChooseAgent.openChooseDownloadTypeDialog(null);
                            }
                        } else {
                            downloadChooseAgent.tryDownloadNormal();
                        }
                    } else {
                        mSupportFragmentManage.Toast(getActivity().getString(R.string.can_not_download), 0);
                    }
                }
            });
            // position indexes listTrack directly here, without the header shift used by the row
            // click listener.
            mSearchTrackListItemInfo = listTrack.get(position);
            AllSearchTrackListItemInfo item = mSearchTrackListItemInfo;
            FavoriteTrack favoriteTrack = new FavoriteTrack(item.artistName,
                    item.albumName, item.name, item.playUrl, item.coverUrl, item.sourceType, item.netSongId);
            favoriteTrack.setScheduleId(0);
            //获得是否收藏
            if (mFavoriteManager.exist(favoriteTrack)) {
                mEditNetworkDialog.setBtnFavoriteChecked(true);
            } else {
                mEditNetworkDialog.setBtnFavoriteChecked(false);
            }
            //获得是否可下载
            UrlParse urlParse = UrlParse.parse(item.playUrl);
            // The download button is enabled from the row's parsed URL type; the download handler
            // above checks its own list of types again when pressed.
            if (urlParse.type == UrlParse.URL_TYPE_XIAMI || urlParse.type == UrlParse.URL_TYPE_HIFI
                    || urlParse.type == UrlParse.URL_TYPE_XM_Music || urlParse.type == UrlParse.URL_TYPE_OtherNetwork) {
                mEditNetworkDialog.setBtnDownloadEnable(true);
            } else {
                mEditNetworkDialog.setBtnDownloadEnable(false);
            }
            mEditNetworkDialog.setNextPlayBtnShow(true);
            mEditNetworkDialog.show(mFragmentManager);
        }
    }

    /**
     * Returns whether the row has a playable URL. null means the URL is still queued in
     * mPlayUrlList, for example a Xiami row with no cached URL, and "" means loadTrackPlayUrls
     * gave up on it. Both cases show a toast and return false.
     */
    public boolean checkPlayUrl(int position) {
        if (listTrack.get(position).playUrl == null) {
            Log.d(TAG, "playUrl not get yet");
            mSupportFragmentManage.Toast(mAppContext.getString(R.string.getplayurl_now), 0);
            return false;
        } else if (listTrack.get(position).playUrl.equals("")) {
            Log.d(TAG, "playUrl not valid");
            mSupportFragmentManage.Toast(mAppContext.getString(R.string.not_found_url), 0);
            return false;
        } else {
            return true;
        }
    }

    private String getPhoneTrackPlayUrl(String file) {
        String url = "file://" + file;
        return String.format("http://%s:%d/%s%s", NetworkUtils.getIp(), UPnPGlobal.getInstance().mPort,
                MD5Util.string2MD5(StringUtils.getPrefixPath(url)), StringUtils.getSuffixName(url));
    }

    /**
     * Puts the same text on the pull, refreshing and release states, removes the loading icon and
     * hides the view while refreshing, so the footer shows only static text.
     */
    private void setPullRrefressListLable(String string) {
        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel(string);
        mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(string);
        mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel(string);
        //不需要图标
        mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(null);
        mPullRefreshListView.setShowViewWhileRefreshing(false);
    }

    /**
     * Rebuilds listTrack from the held source lists on every call. It restarts every cursor at 0,
     * marks empty sources -1 and then merges round-robin, taking up to five entries per visible
     * source per pass in the order Hifi, phone, device, Xiami, Xm, Idaddy. Example: 7 phone and 2
     * device results with nothing else give 5 phone and 2 device rows in the first pass, then 2
     * phone rows in the second pass.
     */
    protected void updateTrackListUi() {
        Log.d(TAG, "updateAllSearchResultTrackListUi now,PhoneTrackSize = " + mPhoneTrackList.size()
                +" deviceTrackListSize = " + mDeviceTrackList.size()
                +" xiamiTrackListSize = " + mXiamiTrackList.size()
                +" xmTrackListsize = " + mXmTrackList.size());
        Log.d(TAG,"phoneIndex = " + mPhoneTrackIndex + "deviceTrackIndex ="
                + mDeviceTrackIndex + " xiamiTrackIndex = " + mXiamiTrackIndex
                + " xmTrackIndex = " + mXmTrackIndex);
        // Every rebuild starts from 0, so paged sources show everything loaded so far rather than
        // only the newest page.
        mPhoneTrackIndex = 0;
        mDeviceTrackIndex = 0;
        mXiamiTrackIndex = 0;
        mHifiTrackIndex = 0;
        mXmTrackIndex = 0;
        mIdaddyTrackIndex = 0;
        // Set when every cursor is -1, or when a paged source has used up its loaded entries while
        // the server reports more; it ends the loop after the current pass.
        boolean mIsEnough = false;
        // Marking empty lists -1 before merging keeps the loop from calling get(0) on an empty
        // list.
        if (mPhoneTrackIndex >= mPhoneTrackList.size()) {mPhoneTrackIndex = -1;}
        if (mDeviceTrackIndex >= mDeviceTrackList.size()) {mDeviceTrackIndex = -1;}
        if (mXiamiTrackIndex >= mXiamiTrackList.size()) {mXiamiTrackIndex = -1;}
        if (mHifiTrackIndex >= mHifiTrackList.size()) {mHifiTrackIndex = -1;}
        if (mXmTrackIndex >= mXmTrackList.size()) {mXmTrackIndex = -1;}
        if (mIdaddyTrackIndex >= mIdaddyTrackList.size()) {mIdaddyTrackIndex = -1;}

        listTrack.clear();

        // Placeholder row at index 0; the size-1 check after the loop depends on it.
        listTrack.add(new AllSearchTrackListItemInfo());


        while (!mIsEnough)
        {
            // Tested at the top of each pass, so one more pass runs after it is set; with every
            // cursor at -1 that pass adds nothing.
            if (mPhoneTrackIndex == -1
                    && mDeviceTrackIndex == -1
                    && mXiamiTrackIndex == -1
                    && mHifiTrackIndex == -1
                    && mXmTrackIndex == -1
                    && mIdaddyTrackIndex == -1)
            {
                mIsEnough = true;
            }


            // Hifi rows take their listen URL from mHifiPlayUrlCache. On a cache miss the content
            // id is queued in mPlayUrlList and the row's playUrl stays null until
            // loadTrackPlayUrls fills it.
            if (mSearchFilter.isHifiVisible() && mHifiTrackIndex >= 0) {
                //hifi定位到需要向服务器查询播放的songDetail的位置
                for (int i = 0; i < 5; i++) {
                    String hifiPlayUrl = null;
                    OemSearchResultItem hifiSearch = mHifiTrackList.get(mHifiTrackIndex);
                    SongDetail songDetail = mAppContext.mHifiPlayUrlCache.get(hifiSearch.getContentid());
                    if (songDetail == null) {
                        mPlayUrlList.add(new PlayUrlInfo(hifiSearch.getContentid(), 4));
                    } else {
                        hifiPlayUrl = songDetail.getListenurl();
                    }
                    AllSearchTrackListItemInfo hifiInfo = new AllSearchTrackListItemInfo(hifiSearch.getName(),
                            hifiSearch.getContentid(), 0, hifiSearch.getArtistname(), hifiPlayUrl, hifiSearch.getAlbumname(), R.drawable.icon_hifi, SOURCE_TYPE.SOURCE_TYPE_HIFI);
                    hifiInfo.coverUrl = hifiSearch.getImgurl();
                    // An item marked ignore is not shown, but the cursor still moves past it.
                    if (!hifiSearch.isIgnore()) {
                        listTrack.add(hifiInfo);
                    }
                    mHifiTrackIndex++;
                    // At the end of the loaded Hifi list, a server with more items ends the merge
                    // after this pass so that the next page can extend the list; with no more
                    // items the source is finished.
                    if (mHifiTrackIndex == mHifiTrackList.size()) {
                        if (mHifiHasMore) {
                            mIsEnough = true;
                            break;
                        }
                        else {
                            mHifiTrackIndex = -1;
                            break;
                        }
                    }
                }
            } else mHifiTrackIndex = -1;
            // Phone and device results are not paged: each list is complete after one fetch, so
            // reaching its end marks the source -1.
            if (mSearchFilter.isPhoneVisible() && mPhoneTrackIndex >= 0) {
                for (int i = 0; i < 5; i++) {
                    PhoneTrackInfo phoneTrackInfo = mPhoneTrackList.get(mPhoneTrackIndex);
                    AllSearchTrackListItemInfo allSearchTrackInfoItem = new AllSearchTrackListItemInfo(phoneTrackInfo.track,
                            -1, phoneTrackInfo.duration, phoneTrackInfo.artist, phoneTrackInfo.file,
                            phoneTrackInfo.album, R.drawable.icon_bd, SOURCE_TYPE.SOURCE_TYPE_PHONE);
                    listTrack.add(allSearchTrackInfoItem);
                    mPhoneTrackIndex++;

                    if (mPhoneTrackIndex == mPhoneTrackList.size())
                    {
                        mPhoneTrackIndex = -1;
                        break;
                    }

                }
            } else mPhoneTrackIndex = -1;
            // Device rows use the song's fileName as title and its file as play URL.
            if (mSearchFilter.isDeviceVisible() && mDeviceTrackIndex >= 0) {
                for (int i = 0; i < 5; i++) {
                    Song deviceTrackInfo = mDeviceTrackList.get(mDeviceTrackIndex);
                    AllSearchTrackListItemInfo allSearchTrackInfoItem = new AllSearchTrackListItemInfo(deviceTrackInfo.fileName,
                            -1, deviceTrackInfo.duration, deviceTrackInfo.artist, deviceTrackInfo.file, deviceTrackInfo.album,
                            R.drawable.icon_sb, SOURCE_TYPE.SOURCE_TYPE_DEVICE);
                    listTrack.add(allSearchTrackInfoItem);
                    mDeviceTrackIndex++;
                    if (mDeviceTrackIndex == mDeviceTrackList.size()) {
                        mDeviceTrackIndex = -1;
                        break;
                    }
                }
            } else mDeviceTrackIndex = -1;
            // Xiami rows take the play URL from mXiamiPlayUrlCache. A miss queues the song id, and
            // the row keeps a null URL until the queued request answers.
            if (mSearchFilter.isXiamiVisible() && mXiamiTrackIndex >= 0) {
                for (int i = 0; i < 5; i++) {
                    com.minelix.solo.xiami.data.Song xiamiTrackInfo = mXiamiTrackList.get(mXiamiTrackIndex);
                    String playUrl = mAppContext.mXiamiPlayUrlCache.get(xiamiTrackInfo.getSongId());
                    if (playUrl == null) {
                        mPlayUrlList.add(new PlayUrlInfo(xiamiTrackInfo.getSongId(), SOURCE_TYPE.SOURCE_TYPE_XIAMI));
                    }
                    AllSearchTrackListItemInfo allSearchTrackInfoItem = new AllSearchTrackListItemInfo(xiamiTrackInfo.getSongName(),
                            xiamiTrackInfo.getSongId(), xiamiTrackInfo.getLength(), xiamiTrackInfo.getArtistName(), playUrl,
                            xiamiTrackInfo.getAlbumName(), R.drawable.icon_xm, SOURCE_TYPE.SOURCE_TYPE_XIAMI);
                    // The cover URL is passed through XiamiTools.changeHighQualityImageUrl before
                    // it is stored.
                    allSearchTrackInfoItem.coverUrl = XiamiTools.changeHighQualityImageUrl(xiamiTrackInfo.getAlbumLogo());

                    listTrack.add(allSearchTrackInfoItem);
                    mXiamiTrackIndex++;
                    if (mXiamiTrackIndex == mXiamiTrackList.size()) {
                        if (mXiaMiHasMore) {
                            mIsEnough = true;
                            break;
                        }
                        else {
                            mXiamiTrackIndex = -1;
                            break;
                        }
                    }
                }
            } else mXiamiTrackIndex = -1;

            // Xm rows use getPlayUrl64 directly, so nothing is queued for them.
            if (mSearchFilter.isXimalayaVisible() && mXmTrackIndex >= 0) {
                for (int i = 0;i < 5;i ++) {
                    Track xmTrackInfo = mXmTrackList.get(mXmTrackIndex);
                    AllSearchTrackListItemInfo allSearchTrackInfoItem = new AllSearchTrackListItemInfo(xmTrackInfo.getTrackTitle(),
                            -1, xmTrackInfo.getDuration(), xmTrackInfo.getAnnouncer().getNickname(), xmTrackInfo.getPlayUrl64(),
                            xmTrackInfo.getAlbum().getAlbumTitle(), R.drawable.icon_xmly, SOURCE_TYPE.SOURCE_TYPE_XM);
                    allSearchTrackInfoItem.coverUrl = xmTrackInfo.getCoverUrlLarge();
                    listTrack.add(allSearchTrackInfoItem);
                    mXmTrackIndex++;

                    if (mXmTrackIndex == mXmTrackList.size())
                    {
                        Log.d(TAG, "mXmCurrentPage = " + mXmCurrentPage + " mXmTotalPage = "+ mXmTotalPage);
                        // mXmCurrentPage is already one past the last loaded page. Example: after
                        // page 1, mXmCurrentPage is 2; with mXmTotalPage 3, 1 < 3 holds, so
                        // merging stops until more pages arrive. After page 3 the value is 4, 3 <
                        // 3 fails and the source ends.
                        if (mXmCurrentPage - 1 < mXmTotalPage) {
                            mIsEnough = true;
                            break;
                        }else{
                            mXmTrackIndex = -1;
                            break;
                        }
                    }

                }
            } else mXmTrackIndex = -1;

            // One Idaddy content becomes one row when has_chapter is 0, or one row per chapter
            // when it is 1 and chapters exist. Chapter rows share the content's duration, author
            // and icon. Any other has_chapter value adds no row, but the cursor still advances.
            if (mSearchFilter.isIdaddyVisible() && mIdaddyTrackIndex >= 0)
            {
                int i;
                for (i = 0; i < 5; i++) {
                    AudioContent tInfo = mIdaddyTrackList.get(mIdaddyTrackIndex);
                    // The first category name, or "" when there is none, fills the row's album
                    // field.
                    String cats_name = "";
                    if (tInfo.cats != null && !tInfo.cats.isEmpty())
                    {
                        cats_name = tInfo.cats.get(0).cat_name;
                    }
                    if (tInfo.has_chapter == 0)
                    {
                        AllSearchTrackListItemInfo allSearchTrackInfoItem = new AllSearchTrackListItemInfo(tInfo.name,
                                -1, tInfo.duration, tInfo.author, tInfo.play_url, cats_name, R.drawable.icon_idaddy_1, SOURCE_TYPE.SOURCE_TYPE_IDADDY);
                        allSearchTrackInfoItem.coverUrl = tInfo.icon;
                        listTrack.add(allSearchTrackInfoItem);
                    }
                    else if (tInfo.has_chapter == 1 && tInfo.chapters != null)
                    {
                        for (int j = 0; j < tInfo.chapters.size(); j++)
                        {
                            AllSearchTrackListItemInfo infos = new AllSearchTrackListItemInfo(tInfo.chapters.get(j).name,
                                    -1, tInfo.duration, tInfo.author, tInfo.chapters.get(j).play_url, cats_name, R.drawable.icon_idaddy_1, SOURCE_TYPE.SOURCE_TYPE_IDADDY);
                            infos.coverUrl = tInfo.icon;
                            listTrack.add(infos);
                        }
                    }
                    mIdaddyTrackIndex++;
                    if(mIdaddyTrackIndex == mIdaddyTrackList.size())
                    {
                        Log.d(TAG, "mXmCurrentPage = " + mXmCurrentPage + " mXmTotalPage = "+ mXmTotalPage);
                        // The Idaddy end test uses the same page fields as Xm, which
                        // getIdaddyTrack also writes.
                        if (mXmCurrentPage - 1 < mXmTotalPage) {
                            mIsEnough = true;
                            break;
                        }else{
                            mIdaddyTrackIndex = -1;
                            break;
                        }
                    }
                }
            }else mIdaddyTrackIndex = -1;
        }

        // Starts resolving queued URLs after the rows exist, because the callbacks find and patch
        // rows in listTrack by netSongId.
        loadTrackPlayUrls();

        // Only the placeholder is left, so the list is emptied and the no-result page with the
        // no-track text is shown.
        if (listTrack.size() == 1) {
            listTrack.clear();
            mNoResultLayout.setVisibility(View.VISIBLE);
            TextView mNoResultTv = (TextView)mNoResultLayout.findViewById(R.id.no_result_tv);
            if (mNoResultTv != null) {
                mNoResultTv.setText(getActivity().getString(R.string.no_track_found));
            }
        } else mNoResultLayout.setVisibility(View.INVISIBLE);
        // One adapter per view; later rebuilds refresh it with the same listTrack.
        if (mTrackAdapter == null) {
            mTrackAdapter = new OemXmTrackListAdapter(getActivity(), listTrack);
            mTrackAdapter.SetTextColor(R.color.yellow);
            mTrackAdapter.setOnButtonClickListener(mOnButtonClickListener);
            list_Track.setAdapter(mTrackAdapter);
            mTrackAdapter.refresh(listTrack);
        } else {
            mTrackAdapter.refresh(listTrack);
        }
        // On the first build after a finished search round only, the footer switches to the
        // no-more-content text if every source already ended.
        if (mFirstUpdate && !mLoading)
        {
            mFirstUpdate = false;
            // The cursors tested are the ones the merge above just left, so the label changes only
            // when those sources were used up during this rebuild.
            if (mPhoneTrackIndex == -1
                    && mXmTrackIndex ==-1
                    && mXiamiTrackIndex == -1
                    && mHifiTrackIndex == -1
                    && mXmTrackIndex ==-1
                    && mIdaddyTrackIndex ==-1) {
                setPullRrefressListLable(getActivity().getString(R.string.no_more_content));
            }
        }
        Log.d(TAG, "updateAllTrackLists complete!!");
    }

    public void setTrackType(TRACK_TYPE trackType) {
        mTrackType = trackType;
    }

    public void setAlbumId(long albumId) {
        mAlbumId = albumId;
    }

    public void setListId(long listId) {
        mListId = listId;
    }

    public void setStrType(String strType) {
        mStrType = strType;
    }

    public void setRadioId(long radioId) {
        mRadioId = radioId;
    }

    /**
     * Starts one search round. Without a keyword, or while a round is still running, it returns at
     * once. Sources whose cursor is -1 are not asked again and keep their completion flag. The
     * phone query runs synchronously on the calling thread, while the other sources answer later
     * through callbacks.
     */
    public void loadTracks() {
        Log.e(TAG, "loadTracks");
        if (null == mKeyWord) return;
        if (mLoading) return;
        mLoading = true;
        if (mPhoneTrackIndex != -1) {
            mPhoneSearchState = false;
        }
        if (mDeviceTrackIndex != -1) {
            mDeviceSearchState = false;
        }
        if (mXiamiTrackIndex != -1) {
            mXiamiSearchState = false;
        }
        if (mHifiTrackIndex != -1) {
            mHifiSearchState = false;
        }
        // Repeats the Hifi flag reset above; the effect is the same.
        if (mHifiTrackIndex != -1) {
            mHifiSearchState = false;
        }
        if (mXmTrackIndex != -1) {
            mXmSearchState = false;
        }
        if (mIdaddyTrackIndex != -1) {
            mIdaddySearchState = false;
        }

        // All cursors at 0 means a fresh search, as left by setKeyWord or initViews, so old rows
        // and queued URL lookups are dropped.
        if (mXmTrackIndex == 0 && mXiamiTrackIndex == 0 && mHifiTrackIndex == 0 && mDeviceTrackIndex == 0 && mPhoneTrackIndex == 0 && mIdaddyTrackIndex == 0) {
            listTrack.clear();
            mPlayUrlList.clear();
            listTrack.add(new AllSearchTrackListItemInfo());
        }

        getPhoneTracks();
        getDeviceTrack();
        // Without internet only the phone and device searches run, and the four network flags are
        // set so isDataReady can still become true.
        if (!mAppContext.mIsNoInternet) {
            getXiamiTracks();
            getHifiTracks();
            getXmTrack();
            getIdaddyTrack();
        }
        else {
            Log.d(TAG, "In No Internet Mode,So Not to search xm and ximalay");
            mXiamiSearchState = true;
            mHifiSearchState = true;
            mXmSearchState = true;
            mIdaddySearchState = true;
        }
    }

    /**
     * Marks one source done. When all are done it clears mLoading and ends the pull-refresh state.
     * Every call, not only the last one, schedules a rebuild, so partial results appear as each
     * source answers; a hidden fragment defers the rebuild through hasChangeInBackground.
     */
    public void searchResultCallBack(int type)
    {
        int status = type;
        switch (status)
        {
            case PHONE_SEARCH:
               mPhoneSearchState = true;
                break;
            case DEVICE_SEARCH:
                mDeviceSearchState = true;
                break;
            case XIAMI_SEARCH:
                mXiamiSearchState = true;
                break;
            case XM_SEARCH:
                mXmSearchState = true;
                break;
            case HIFI_SEARCH:
                mHifiSearchState = true;
                break;
            case IDADDY_SEARCH:
                mIdaddySearchState = true;
                break;
        }
        if (isDataReady()) {
            mLoading = false;
            // This early return is only reached once all sources are done; earlier calls still
            // post a rebuild.
            if (isViewDestroyed()) return;
            mPullRefreshListView.onRefreshComplete();
        }
        if (isVisible) {
            // Posting runs updateTrackListUi on the thread that created mHandler, whatever thread
            // delivered the source callback.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateTrackListUi();
                }
            });
        } else {
            hasChangeInBackground = true;
        }
    }

    /**
     * Searches the device twice, first with the keyword alone and then with TYPE "filename".
     * Results of the second search are added only if their file is not already listed. The list is
     * cleared at the start, so each round replaces the device results.
     */
    public void getDeviceTrack() {
        if (mDeviceTrackIndex == -1) return;
        Log.d(TAG, "getDeviceTrack now ,mKeyWord= " + mKeyWord);
        Map<String, Object> mapParam = new HashMap<>();
        mapParam.put("KEY_WORD", mKeyWord);
        mDeviceTrackList.clear();
        MpdCommonRequest.searchTracks(mapParam, new IMpdDataCallback<SongList>() {
            @Override
            public void onSuccess(SongList trackList) {
                Log.d(TAG, "getDeviceTrack Search success ,get " + trackList.list.size() + " songs");
                if (isViewDestroyed()) return;

                Map<String, Object> mapParamName = new HashMap<>();
                mapParamName.put("KEY_WORD", mKeyWord);
                mapParamName.put("TYPE", "filename");
                ArrayList<Song> list = trackList.list;
                if (list.size() > 0) {
                    mDeviceTrackList.addAll(list);
                }
                MpdCommonRequest.searchTracks(mapParamName, new IMpdDataCallback<SongList>() {
                    @Override
                    public void onSuccess(SongList trackList) {
                        ArrayList<Song> nametrackList = trackList.list;
                        if (nametrackList.size() > 0) {
                            if (mDeviceTrackList.size() > 0) {
                                // skip files already found by the first search
                                nameloop:
                                for (Song item : nametrackList) {
                                    for (Song item2 : mDeviceTrackList) {
                                        if (item2.file.equals(item.file)) continue nameloop;
                                    }
                                    mDeviceTrackList.add(item);
                                }
                                // Returns early so the addAll below does not add the name matches
                                // a second time after the filtered loop.
                                searchResultCallBack(DEVICE_SEARCH);
                                return;
                            }
                            mDeviceTrackList.addAll(nametrackList);
                        } else {
                            // An empty filename search marks the device finished for later
                            // loadTracks calls. Rows from the first search still appear, because
                            // updateTrackListUi recomputes cursors from list sizes.
                            mDeviceTrackIndex = -1;
                        }
                        searchResultCallBack(DEVICE_SEARCH);
                    }

                    @Override
                    public void onError(int code, String message) {
                        Log.d(TAG, "Search tracks by fileName error ,errorCode = " + code + " msg = " + message);
                        if (isViewDestroyed()) return;
                        // Either request failing marks the device finished, and the round is still
                        // completed for this source.
                        mDeviceTrackIndex = -1;
                        searchResultCallBack(DEVICE_SEARCH);

                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "Search tracks by any error ,errorCode = " + code + " msg = " + message);
                if (isViewDestroyed()) return;
                mDeviceTrackIndex = -1;
                searchResultCallBack(DEVICE_SEARCH);

            }
        });

    }

    /**
     * Requests one page of Xm tracks, with the keyword as "q" and the current page. A reply with
     * tracks appends them and moves to the next page; a reply with null or zero tracks, or an
     * error, ends the source.
     */
    public void getXmTrack()
    {
        if (mXmTrackIndex == -1) return;
        Map<String, String> params = new HashMap<String, String>();
        params.put("q", mKeyWord);
        params.put("page", mXmCurrentPage + "");
        CommonRequest.getSearchedTracks(params, new IDataCallBack<SearchTrackList>() {
            @Override
            public void onSuccess(SearchTrackList object) {
                Log.d(TAG,"getXmTrack ok,object size = " + object.getTotalCount());
                if(object != null)
                {
                    // The total page count drives the merge loop's decision to stop at the list
                    // end and wait for another page.
                    mXmTotalPage = object.getTotalPage();
                    mTrackTitle = object.getTagName();
                }
                if (object != null && object.getTracks() != null) {
                    Log.d(TAG,"getXmTrack ok,object.getTracks()=" + object.getTracks());
                    mXmTrackList.addAll(object.getTracks());
                    mXmCurrentPage++;
                }
                if (object == null || object.getTracks() == null || object.getTracks().size() == 0)
                {
                    mXmTrackIndex = -1;
                }
                searchResultCallBack(XM_SEARCH);
            }

            @Override
            public void onError(int i, String s) {
                Log.d(TAG,"getXmTrack error,code="+i+",message="+s);
                mXmTrackIndex = -1;
                searchResultCallBack(XM_SEARCH);
            }
        });

    }

    /**
     * Fetches more Idaddy contents, starting at the number already held. Example: with 20 contents
     * loaded the request starts at offset 20. An empty reply or a failure ends the source.
     */
    public void getIdaddyTrack()
    {
        if (mIdaddyTrackIndex == -1) return;
        AudioInfoManager audioInfoManager = AudioInfoManager.getInstance(getActivity());
        audioInfoManager.queryAudioContentList(mKeyWord,mIdaddyTrackList.size(),new OnCommonResult<AudioInfos>(){

            @Override
            public void setOnResult(boolean success, AudioInfos object) {
                if (object != null)
                {
                    // Stores the number of contents in this reply in mXmTotalPage and the first
                    // content's name in mTrackTitle.
                    mXmTotalPage = object.audioinfos.contents.size();
                    if (mXmTotalPage > 0)
                    {
                        mTrackTitle = object.audioinfos.contents.get(0).audio_name;
                    }
                }
                if (object != null && object.audioinfos.contents != null) {
                    mIdaddyTrackList.addAll(object.audioinfos.contents);
                    mXmCurrentPage++;
                }
                if (object == null || object.audioinfos.contents == null || object.audioinfos.contents.size() == 0) {
                    mIdaddyTrackIndex = -1;
                }
                searchResultCallBack(IDADDY_SEARCH);
            }

            @Override
            public void onFailedResult(String err) {
                mIdaddyTrackIndex = -1;
                searchResultCallBack(IDADDY_SEARCH);
            }
        });
    }

    /**
     * Collects phone matches synchronously in three steps, reusing one list. First MediaStore rows
     * whose TITLE contains the keyword, then rows whose DISPLAY_NAME contains it, then scanned
     * music files whose name contains it. Entries already present by file path are skipped, and
     * searchResultCallBack(PHONE_SEARCH) is called at the end.
     */
    public void getPhoneTracks() {
        if (mPhoneTrackIndex == -1) return;
        Log.d(TAG, "getPhoneTracks now,mKeyWord = " + mKeyWord);
        StringBuilder stringBuilder = new StringBuilder()
                .append(MediaStore.Audio.Media.TITLE).append(" like ?");
        // The keyword is bound to the "?" placeholder and wrapped in % signs, so LIKE matches it
        // anywhere in the column.
        String[] stringQuery = {"%" + mKeyWord + "%"};
        mPhoneTrackList.clear();

        Cursor cursor = getActivity().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, stringBuilder.toString(), stringQuery, null);
        if(cursor.moveToFirst())
        {
            do
            {
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                String file = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                Log.d(TAG, "file=" + file);
                Log.d(TAG, "duration="+duration);
                // The duration is converted from milliseconds to whole seconds, rounding up: 1500
                // gives 2, 3000 gives 3, 0 gives 0. An empty title is replaced by the notitle
                // string.
                if (TextUtils.isEmpty(title))
                    mPhoneTrackList.add(new PhoneTrackInfo(artist, album, getResources().getString(R.string.notitle), (duration + 999) / 1000, file));
                else mPhoneTrackList.add(new PhoneTrackInfo(artist, album, title, (duration + 999) / 1000, file));
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        Log.d(TAG, "search displayName now");
        StringBuilder stringBuilder2 = new StringBuilder()
                .append(MediaStore.Audio.Media.DISPLAY_NAME).append(" like ?");
        String[] stringQuery2 = {"%" + mKeyWord + "%"};

        Cursor cursor2 = getActivity().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, stringBuilder2.toString(), stringQuery2, null);
        if(cursor2.moveToFirst())
        {
            do
            {
                String title = cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                String album = cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                String artist = cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                String file = cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                int duration = cursor2.getInt(cursor2.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                Log.d(TAG, "file=" + file);
                Log.d(TAG, "duration="+duration);
                // The display-name query can return rows the title query already returned, so a
                // path is added only once.
                if (!isPhoneTrackListed(file)) {
                    if (TextUtils.isEmpty(title))
                        mPhoneTrackList.add(new PhoneTrackInfo(artist, album, getResources().getString(R.string.notitle), (duration + 999) / 1000, file));
                    else mPhoneTrackList.add(new PhoneTrackInfo(artist, album, title, (duration + 999) / 1000, file));
                }
            }
            while (cursor2.moveToNext());
        }
        cursor2.close();
        // Scanned files are matched with String.contains, which is case-sensitive. They get the
        // noartist and noalbum strings and duration 0.
        List<String> musics = mAppContext.mMusicScanManager.getMusicList();
        for (String path : musics)
        {
            File file = new File(path);
            if(file.exists() && file.isFile()) {
                String filename = file.getName();
                if(filename.contains(mKeyWord))
                {
                    if (!isPhoneTrackListed(path)) {
                        mPhoneTrackList.add(new PhoneTrackInfo(getResources().getString(R.string.noartist),getResources().getString(R.string.noalbum),filename,0,path));
                    }
                }
            }
        }
        Log.d(TAG, "list.size()="+mPhoneTrackList.size());
        searchResultCallBack(PHONE_SEARCH);
        // An empty phone list is marked finished so later rounds do not query storage again.
        if(mPhoneTrackList.size() == 0)
        {
            mPhoneTrackIndex = -1;
        }
    }

    /**
     * Linear scan comparing exact file paths; each check costs one pass over the current list.
     */
    private boolean isPhoneTrackListed(String file) {
        for (PhoneTrackInfo item : mPhoneTrackList) {
            if (item.file.equals(file)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requests the current Xiami page. Replies are appended, the has-more flag is taken from
     * isMore, and the page number moves on; an empty page or an error ends the source.
     */
    public void getXiamiTracks() {
        if (mXiamiTrackIndex == -1) return;
        Log.d(TAG, "getXiaMi Tracks now ,mKeyWord = " + mKeyWord);
        Map<String, Object> mapParam = new HashMap<>();
        mapParam.put("key", mKeyWord);
        mapParam.put("page", mXiaMiCurrentPage);


        XiamiCommonRequest.getSearchSongs(mapParam, new IXiamiDataCallback<com.minelix.solo.xiami.data.SongList>() {
            @Override
            public void onSuccess(com.minelix.solo.xiami.data.SongList songList) {
                if (isViewDestroyed()) return;
                mXiamiTrackList.addAll(songList.getSongs());
                mXiaMiHasMore = songList.isMore();
                mXiaMiCurrentPage++;
                if (songList.getSongs().size() == 0)
                {
                    mXiamiTrackIndex = -1;
                }
                searchResultCallBack(XIAMI_SEARCH);
                Log.d(TAG, "get Xiami result success,mCurrentXiamiIndex =  " + mXiamiTrackIndex + "songList.getSongs().size()  =" + songList.getSongs().size());
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.d(TAG, "errorCode=" + errorCode + ",message=" + message);
                if (isViewDestroyed()) return;
                mXiamiTrackIndex = -1;
                searchResultCallBack(XIAMI_SEARCH);
            }
        });
    }

    /**
     * Has-more flags tell the merge loop whether reaching the end of a loaded list means the
     * source is finished or only needs another page.
     */
    private boolean mXmHasMore;
    private boolean mHifiHasMore;
    private boolean mXiaMiHasMore;
    /**
     * Requests one Hifi page of ITEMS_PER_PAGE_HIFI items, starting at page times page size. Each
     * result is copied into an OemSearchResultItem with price -1 and appended to mHifiTrackList.
     * An empty page or an error ends the source.
     */
    public void getHifiTracks() {
        if (mHifiTrackIndex == -1) return;
        Log.d(TAG, "getHifi Tracks now ,mKeyWord = " + mKeyWord);
        Map<String, Object> mapParam = new HashMap<>();
        mapParam.put("searchtype", 5);
        // Example: mHifiCurrentPage 2 gives startitem 20 and maxitem 10.
        mapParam.put("startitem", mHifiCurrentPage * ITEMS_PER_PAGE_HIFI);
        mapParam.put("maxitem", ITEMS_PER_PAGE_HIFI);
        Map<String, Object> mapRequestParam = new HashMap<>();
        mapRequestParam.put("key", mKeyWord);

        HifiCommonRequest.search(mapParam, mapRequestParam, new IHifiDataCallback<SearchResults>() {
            @Override
            public void onSuccess(SearchResults object) {
                if (isViewDestroyed()) return;
                List<OemSearchResultItem> listItems = new ArrayList<OemSearchResultItem>();
                for (SearchResultItem item : object.getList()) {
                    OemSearchResultItem newItem = new OemSearchResultItem();
                    newItem.setAlbumname(item.getAlbumname());
                    newItem.setPrice(-1);
                    newItem.setAlbumid(item.getAlbumid());
                    newItem.setArtistid(item.getArtistid());
                    newItem.setArtistname(item.getArtistname());
                    newItem.setContentid(item.getContentid());
                    newItem.setImgurl(item.getImgurl());
                    newItem.setKuwoid(item.getKuwoid());
                    newItem.setName(item.getName());
                    newItem.setState(item.getState());
                    newItem.setType(item.getType());
                    listItems.add(newItem);
                }
                // Computed before the page counter moves on. Example: page 0 with 10 results and
                // total 25 gives 10 < 25, so more remain; page 2 with 5 results gives 25 < 25,
                // false.
                mHifiHasMore = mHifiCurrentPage * ITEMS_PER_PAGE_HIFI + object.getList().size() < object.getTotal();
                mHifiCurrentPage++;
                if (object.getList().size() == 0)
                {
                    mHifiTrackIndex = -1;
                }
                mHifiTrackList.addAll(listItems);
                searchResultCallBack(HIFI_SEARCH);
                Log.d(TAG, "get Hifi result success,mCurrentHifiIndex =  " + mHifiTrackIndex + "songList.getSongs().size()  =" + object.getList().size());
            }
            @Override
            public void onError(int errorCode, String message) {
                Log.d(TAG, "errorCode=" + errorCode + ",message=" + message);
                if (isViewDestroyed()) return;
                mHifiTrackIndex = -1;
                searchResultCallBack(HIFI_SEARCH);
            }
        });
    }

    /**
     * Source codes passed to searchResultCallBack; each fetch method reports its own code.
     */
    public static final int PHONE_SEARCH = 0;
    public static final int DEVICE_SEARCH = 1;
    public static final int XIAMI_SEARCH = 2;
    public static final int XM_SEARCH = 3;
    public static final int HIFI_SEARCH = 4;
    public static final int IDADDY_SEARCH = 5;

    /**
     * One queued play-URL lookup: the source's song id, the source type and the result. playUrl is
     * null until resolved and "" after a failure, and loadTrackPlayUrls picks the first entry
     * still null.
     */
    class PlayUrlInfo {
        public long id;
        public int sourceType;
        public String playUrl;

        public PlayUrlInfo(long id, int sourceType) {
            this.id = id;
            this.sourceType = sourceType;
        }
    }

    /**
     * Filled by updateTrackListUi on cache misses and cleared only when loadTracks starts a fresh
     * search.
     */
    List<PlayUrlInfo> mPlayUrlList = new ArrayList<>();
    int mAddedIndex = 0;
    Lock mLock = new ReentrantLock();
    /**
     * Walks listItems one item at a time from index up to max or the list size, whichever comes
     * first. Each step fetches the song detail, records its price, marks the item ignored if any
     * audio file name contains "DTS_TS", appends it to mHifiTrackList and recurses with index + 1.
     * When no items are left it reports HIFI_SEARCH.
     */
    void checkHifiPrice(final List<OemSearchResultItem> listItems, final int index, final int max) {
        Log.d(TAG, "checkHifiPrice index=" + index + ",max=" + max);
        if (listItems.size() > index && index < max){
            // listItems, index and max travel in the callback's mObject1 to mObject3 fields and
            // are read back from there in the callback.
            mAppContext.getHifiSongDetail(listItems.get(index).getContentid(),
                    new EasyHifiDataCallback<SongDetail>(listItems, index, max) {
                        @Override
                        public void onSuccess(SongDetail object) {
                            List<OemSearchResultItem> listItems = (List<OemSearchResultItem>)mObject1;
                            int index = (int)mObject2;
                            int max = (int)mObject3;
                            listItems.get(index).setPrice(object.getPrice());
                            if (object.getAudioFileList() != null) {
                                boolean isDts = false;
                                for (AudioFile item : object.getAudioFileList()) {
                                    if (item.getName() != null && item.getName().contains("DTS_TS")) {
                                        isDts = true;
                                        break;
                                    }
                                }
                                if (isDts) {
                                    listItems.get(index).setIgnore(true);
                                }
                            }
                            mHifiTrackList.add(listItems.get(index));
                            checkNext(listItems, index, max);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            List<OemSearchResultItem> listItems = (List<OemSearchResultItem>)mObject1;
                            int index = (int)mObject2;
                            int max = (int)mObject3;
                            // A failed lookup stores price -2 and does not append the item to
                            // mHifiTrackList.
                            listItems.get(index).setPrice((float)-2.0);
                            checkNext(listItems, index, max);
                        }

                        protected void checkNext(List<OemSearchResultItem> listItems,final int index,final int max) {
                            checkHifiPrice(listItems, index+1, max);
                        }
                    });
        }else{
            searchResultCallBack(HIFI_SEARCH);
        }
    }
    /**
     * Resolves queued URLs as a chain, with at most one request in flight. It finds the first
     * entry with a null playUrl and requests it; each callback stores a URL or "" and then calls
     * this method again. Storing "" on failure means a failed entry is not picked again, so the
     * chain ends once no entry is null.
     */
    public void loadTrackPlayUrls(){
        if (mLoadingPlayUrls) return;
        mLoadingPlayUrls = true;
        mCurrentFetchSong = null;
        for (PlayUrlInfo item : mPlayUrlList) {
            if (item.playUrl == null) {
                mCurrentFetchSong = item;
                break;
            }
        }
        // Nothing left to resolve, so the busy flag is cleared and the chain ends.
        if (mCurrentFetchSong == null) {
            mLoadingPlayUrls = false;
            Log.d(TAG, "loading whole track playUrl list complete");
            return;
        }
        if (mCurrentFetchSong.sourceType == SOURCE_TYPE.SOURCE_TYPE_XIAMI) {
            Map<String, Object> mapParam = new HashMap<>();
            Log.d(TAG, "loadTracksUnderAlbum mAlbumId=" + mAlbumId);
            mapParam.put("song_id", mCurrentFetchSong.id);
            // Asks for the song detail with lyric_type 2 and quality "h"; only the listen file and
            // expiry are used.
            mapParam.put("lyric_type", 2);
            mapParam.put("quality", "h");
            XiamiCommonRequest.getSongDetail(mapParam, new IXiamiDataCallback<com.minelix.solo.xiami.data.SongDetail>() {
                @Override
                public void onSuccess(com.minelix.solo.xiami.data.SongDetail songDetail) {
                    if (isViewDestroyed()) return;
                    // Caching the URL with its expiry lets later rebuilds take it from
                    // mXiamiPlayUrlCache instead of queuing the song again.
                    mAppContext.mXiamiPlayUrlCache.put(songDetail.getSongId(), songDetail.getListenFile(), songDetail.getExpire());
                    mCurrentFetchSong.playUrl = songDetail.getListenFile();
                    // Every row with the same netSongId gets the URL, so duplicate rows from
                    // repeated rebuilds are covered too.
                    for (AllSearchTrackListItemInfo info : listTrack) {
                        if (info.netSongId == songDetail.getSongId()) {
                            info.playUrl = songDetail.getListenFile();
                        }
                    }
                    mLoadingPlayUrls = false;
                    loadTrackPlayUrls();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.d(TAG, "errorCode=" + errorCode + ",message=" + message);
                    if (isViewDestroyed()) return;
                    mCurrentFetchSong.playUrl = "";
                    mLoadingPlayUrls = false;
                    loadTrackPlayUrls();
                }
            });
        } else if (mCurrentFetchSong.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
            // For Hifi, the song detail fills the row's cover, duration, artist and album, then
            // HifiCommonRequest.genPlayurl builds the play URL from the listen URL and the account
            // number.
            Log.d(TAG, "getHifiSongDetail="+mCurrentFetchSong.id);
            mAppContext.getHifiSongDetail(mCurrentFetchSong.id, new IHifiDataCallback<SongDetail>() {
                @Override
                public void onSuccess(SongDetail object) {
                    Log.d(TAG, "songDetail="+object);
                    if (isViewDestroyed()) return;
                    // Duration comes from the detail's play-time string through
                    // Time.durationFromString.
                    for (AllSearchTrackListItemInfo info : listTrack) {
                        if (info.netSongId == object.getId()) {
                            info.coverUrl = object.getSmallimg();
                            info.duration = Time.durationFromString(object.getPlaytimes());
                            info.artistName = object.getArtistname();
                            info.albumName = object.getAlbumname();
                        }
                    }
                    // notifyDataSetChanged shows the new metadata at once, before the play URL is
                    // known.
                    if (mTrackAdapter != null) {
                        mTrackAdapter.notifyDataSetChanged();
                    }
                    Map<String, Object> mapParam = new HashMap<>();
                    mapParam.put("url", object.getListenurl());
                    mapParam.put("accountNo", mAppContext.mHifiAccountNo);
                    String url = HifiCommonRequest.genPlayurl(mapParam);
                    // A null generated URL is stored as "", like a failed request, so checkPlayUrl
                    // reports not found for the row.
                    if (url != null) {
                        long netSongId = object.getId();
                        String imgUrl = object.getSmallimg();
                        mCurrentFetchSong.playUrl = url;
                        Log.d(TAG, "get url of " + object.getName() + ",url = " + url);
                        for (AllSearchTrackListItemInfo info : listTrack) {
                            if (info.netSongId == netSongId) {
                                info.playUrl = url;
                            }
                        }
                        mLoadingPlayUrls = false;
                        loadTrackPlayUrls();
                    } else {
                        long netSongId = object.getId();
                        mCurrentFetchSong.playUrl = "";
                        for (AllSearchTrackListItemInfo info : listTrack) {
                            if (info.netSongId == netSongId) {
                                info.playUrl = "";
                            }
                        }
                        mLoadingPlayUrls = false;
                        loadTrackPlayUrls();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.d(TAG, "errorCode=" + errorCode + ",message=" + message);
                    if (isViewDestroyed()) return;
                    // On error the rows are matched by the queued id, because no detail object is
                    // available.
                    mCurrentFetchSong.playUrl = "";
                    for (AllSearchTrackListItemInfo info : listTrack) {
                        if (info.netSongId == mCurrentFetchSong.id) {
                            info.playUrl = "";
                        }
                    }
                    mLoadingPlayUrls = false;
                    loadTrackPlayUrls();
                }
            });
        } else {
            // Queued entries whose sourceType matches neither branch reach this RuntimeException.
            throw new RuntimeException("mCurrentFetchSong.sourceType错误");
        }
    }

    /**
     * Returns the index of the first CONTENT row, or -1 when there is none.
     */
    int getFirstContentPosition() {
        for (int i = 0; i < listTrack.size(); i++) {
            if (listTrack.get(i).type == ListItemType.CONTENT) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Converts a listTrack index into the index of that row among CONTENT rows only, by counting
     * content rows before it. Example: for types [other, CONTENT, CONTENT, CONTENT] and position 3
     * the result is 2.
     */
    int getMappedContentPosition(int position) {
        int contentPosition = 0;
        for (int i = 0; i < listTrack.size(); i++) {
            if (i > position) {
                break;
            }
            if (listTrack.get(i).type == ListItemType.CONTENT) {
                if (i >= position) {
                    break;
                }
                contentPosition ++;
            }
        }
        return contentPosition;
    }

    /**
     * Receives row-button events from the adapter; the positions it gets index listTrack directly.
     */
    AllSearchTrackListAdapter.OnButtonClickListener mOnButtonClickListener = new AllSearchTrackListAdapter.OnButtonClickListener() {
        @Override
        public void onClickPlayAll(int position) {
            onClickPlay(getFirstContentPosition(), true);
        }

        @Override
        public void onClickAdd(int position) {

        }

        // Position 0, the placeholder row, opens batch edit over all CONTENT rows; any other
        // position opens the single-row edit dialog.
        @Override
        public void onClickEdit(int position) {
            {
                if (position == 0) {
                    int pos = -1;
                    for (int i = listTrack.size() - 1; i >= 0; i--) {
                        if (listTrack.get(i).type == ListItemType.CONTENT) {
                            pos = i;
                            break;
                        }
                    }
                    // Batch edit opens only when the last CONTENT row exists and already has a
                    // valid play URL.
                    if (pos == -1 || !checkPlayUrl(pos)) {
                        return;
                    }
                    CommonBatchEditFragment fragment = new CommonBatchEditFragment();
                    mSupportFragmentManage.removeFragment(fragment);
                    List<CommonBatchEditListItemInfo> list = new ArrayList<>();
                    // The batch list keeps listTrack's order and drops non-CONTENT rows.
                    for (AllSearchTrackListItemInfo info : listTrack) {
                        if (info.type == ListItemType.CONTENT) {
                            list.add(new CommonBatchEditListItemInfo(info.getName(), info.artistName,
                                    info.albumName, info.playUrl, info.coverUrl, info.sourceType, 0, info.netSongId, 0));
                        }
                    }
                    fragment.setInfoList(list);
                    showNewFragment(fragment);
                } else {//编辑
                    Log.d(TAG, "onClickEdit=" + position);
                    if (!checkPlayUrl(position)) {
                        return;
                    }
                    openEditDialog(position);
                }
            }
        }

        @Override
        public void onCoverDrawableNull(int position) {

        }
    };

    /**
     * Shows the footer count as the number followed by the songs_unit string.
     */
    class OemXmTrackListAdapter extends AllSearchTrackListAdapter {
        public OemXmTrackListAdapter(Context context, List<? extends AllSearchTrackListItemInfo> list) {
            super(context, list);
        }
        @Override
        public String getBottomText(int index) {
            return index + getResources().getString(R.string.songs_unit); //单位：首
        }
    }

    /**
     * Hifi search result with two extra fields. price is -1 when no detail has been checked and -2
     * when the detail request failed; ignore is set for items with a DTS_TS audio file, which the
     * merge loop then hides.
     */
    class OemSearchResultItem extends SearchResultItem {
        private float price = -1;
        private boolean ignore = false;
        public OemSearchResultItem() {
            super();
        }

        public float getPrice() {
            return price;
        }

        public void setPrice(float price) {
            this.price = price;
        }

        public boolean isIgnore() {
            return ignore;
        }

        public void setIgnore(boolean ignore) {
            this.ignore = ignore;
        }
    }

    /**
     * Hifi page size, used as both the maxitem of each request and the step between startitem
     * values.
     */
    final int ITEMS_PER_PAGE_HIFI = 10;

    /**
     * Only records that favorites changed while the fragment was paused.
     */
    FavoriteManager.OnFavoriteChangeListener mOnFavoriteChangeListener = new FavoriteManager.OnFavoriteChangeListener() {
        @Override
        public void onFavoriteChange() {
            if (isPaused()) {
                mIsNeedUpdateFavorite = true;
            }
        }
    };

    boolean hasChangeInBackground = false;

    /**
     * Stores the new filter and rebuilds straight away if visible, otherwise defers the rebuild.
     * No fetch happens, because hidden sources keep their data and updateTrackListUi re-merges
     * from all held lists.
     */
    SearchFilterManager.OnFilterChangeListener mOnFilterChangeListener = new SearchFilterManager.OnFilterChangeListener() {
        @Override
        public void onFilterChange(SearchFilterManager.SearchFilter filter) {
            mSearchFilter = filter;
            if (isVisible) {
                updateTrackListUi();
            } else {
                hasChangeInBackground = true;
            }
        }
    };

    /**
     * Runs the play action through CheckLineinAgent.startCheck with the delay argument 300. The
     * position rides in EasyRunnable's mObject1, and isPlayAll selects queue-all or single play.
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
                    doActionPlaySingle(position);   // 这个是真正点哪个就播放哪个
                } else {
                    doActionPlay(position);        // 这个是播放全部的
                }
            }
        }, 300);
    }
    /**
     * Replaces the play queue with every CONTENT row and starts at the content index of position.
     * Requests are queued in this order: clear pending requests after dropping old line-in ones,
     * clear the play queue, then the song list. The same list is also set as the phone playlist.
     */
    public void doActionPlay(int position) {
        boolean haveContent = false;
        for (AllSearchTrackListItemInfo item : listTrack) {
            if (item.type == ListItemType.CONTENT) {
                haveContent = true;
                break;
            }
        }
        // With no CONTENT rows there is nothing to queue, so only the no-tracks toast is shown.
        if (!haveContent) {
            mSupportFragmentManage.Toast("没有曲目", 0);
            return;
        }

        PendingPlayObject pendingPlayObject = new PendingPlayObject(PendingPlayObject.TYPE.CLEAR_PENDING);
        mAppContext.mPendingAfterLineinManager.dropOld();
        mAppContext.mPendingPlayManager.addRequest(pendingPlayObject);

        pendingPlayObject = new PendingPlayObject(PendingPlayObject.TYPE.CLEAR_PLAY_QUEUE);
        mAppContext.mPendingPlayManager.addRequest(pendingPlayObject);

        PendingPlaySongList pendingPlaySongList = new PendingPlaySongList();
        pendingPlaySongList.isGetPlayUrl = true;
        pendingPlaySongList.isAddToPlayQueue = true;
        pendingPlaySongList.isAddTag = true;
        pendingPlaySongList.isSaveToCache = true;
        // startPos counts content rows only, because the pending list below skips every
        // non-CONTENT row.
        pendingPlaySongList.startPos = getMappedContentPosition(position);
        pendingPlaySongList.checkPlayObject = new CheckPlayObject();
        ArrayList<PendingPlaySong> list = pendingPlaySongList.pendingPlaySongList;
        for (AllSearchTrackListItemInfo info : listTrack) {
            if (info.type != ListItemType.CONTENT) {
                continue;
            }
            PendingPlaySong pendingPlaySong = new PendingPlaySong();
            // Phone rows hold a file path, which becomes a URL on the phone's UPnP server; Hifi
            // rows go through genHifiPlayurl; other sources use playUrl as stored.
            if (info.sourceType == SOURCE_TYPE.SOURCE_TYPE_PHONE) {
                pendingPlaySong.playUrl = getPhoneTrackPlayUrl(info.playUrl);
            } else if (info.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
                pendingPlaySong.playUrl = mAppContext.genHifiPlayurl(info.playUrl);
            } else {
                pendingPlaySong.playUrl = info.playUrl;
            }
            // Device rows get null album, artist, title and cover; the other sources pass the
            // row's metadata, with Hifi covers enlarged by HifiTools.genBigImageUrl.
            if (info.sourceType != SOURCE_TYPE.SOURCE_TYPE_DEVICE) {
                pendingPlaySong.album = info.albumName;
                pendingPlaySong.artist = info.artistName;
                pendingPlaySong.track = info.name;
                if (info.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
                    pendingPlaySong.coverUrl = HifiTools.genBigImageUrl(info.coverUrl);
                } else {
                    pendingPlaySong.coverUrl = info.coverUrl;
                }
                pendingPlaySong.netSongId = info.netSongId;
            } else if (info.sourceType == SOURCE_TYPE.SOURCE_TYPE_DEVICE) {
                pendingPlaySong.album = null;
                pendingPlaySong.artist = null;
                pendingPlaySong.track = null;
                pendingPlaySong.coverUrl = null;
            }
            pendingPlaySong.sourceType = info.sourceType;
            // Hifi songs carry the app's default quality and Xm songs a XimalayaExtra("track", 0);
            // other sources set neither.
            if (pendingPlaySong.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
                pendingPlaySong.quality = mAppContext.getHifiDefaultQuality();
            } else if (pendingPlaySong.sourceType == SOURCE_TYPE.SOURCE_TYPE_XM) {
                pendingPlaySong.extra = new XimalayaExtra("track", 0);
            }
            list.add(pendingPlaySong);
        }
        mAppContext.mPendingPlayManager.addRequest(pendingPlaySongList);
        mAppContext.mPhonePlaylistManager.setPlaylist(pendingPlaySongList);
    }

    /**
     * Plays one row through mAppContext.doActionPlaySingle. The callback fills the PendingPlaySong
     * with the same per-source rules as doActionPlay. position must point at a CONTENT row.
     */
    public void doActionPlaySingle(int position) {
        boolean haveContent = false;
        for (AllSearchTrackListItemInfo item : listTrack) {
            if (item.type == ListItemType.CONTENT) {
                haveContent = true;
                break;
            }
        }
        if (!haveContent) {
            mSupportFragmentManage.Toast("没有曲目", 0);
            return;
        }
        final AllSearchTrackListItemInfo infoItem = listTrack.get(position);
        // A non-CONTENT row, such as the placeholder at index 0, is refused with the no-tracks
        // toast.
        if (infoItem == null || infoItem.type != ListItemType.CONTENT) {
            mSupportFragmentManage.Toast("没有曲目", 0);
            return;
        }
        mAppContext.doActionPlaySingle(new PubInterface.ISetPendingPlaySong() {
            @Override
            public void OnSetPendingPlaySong(PendingPlaySong pendingPlaySong) {
                if (infoItem.sourceType == SOURCE_TYPE.SOURCE_TYPE_PHONE) {
                    pendingPlaySong.playUrl = AllSearchResultTracksListFragment.this.getPhoneTrackPlayUrl(infoItem.playUrl);
                } else if (infoItem.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
                    pendingPlaySong.playUrl = mAppContext.genHifiPlayurl(infoItem.playUrl);
                } else {
                    pendingPlaySong.playUrl = infoItem.playUrl;
                }
                if (infoItem.sourceType != SOURCE_TYPE.SOURCE_TYPE_DEVICE) {
                    pendingPlaySong.album = infoItem.albumName;
                    pendingPlaySong.artist = infoItem.artistName;
                    pendingPlaySong.track = infoItem.name;
                    if (infoItem.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
                        pendingPlaySong.coverUrl = HifiTools.genBigImageUrl(infoItem.coverUrl);
                    } else {
                        pendingPlaySong.coverUrl = infoItem.coverUrl;
                    }
                    pendingPlaySong.netSongId = infoItem.netSongId;
                } else if (infoItem.sourceType == SOURCE_TYPE.SOURCE_TYPE_DEVICE) {
                    pendingPlaySong.album = null;
                    pendingPlaySong.artist = null;
                    pendingPlaySong.track = null;
                    pendingPlaySong.coverUrl = null;
                }
                pendingPlaySong.sourceType = infoItem.sourceType;
                if (pendingPlaySong.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
                    pendingPlaySong.quality = mAppContext.getHifiDefaultQuality();
                } else if (pendingPlaySong.sourceType == SOURCE_TYPE.SOURCE_TYPE_XM) {
                    pendingPlaySong.extra = new XimalayaExtra("track", 0);
                }
            }
        });
    }

    /**
     * Toast text for the add-to-queue result, kept in a field so the async callback can read it; a
     * newer call overwrites it before an older callback shows it.
     */
    String AddtoQueueString = "";
    /**
     * Adds the row's URL to the device queue with addid. On a valid id it shows a toast, writes
     * the row's tags to that queue entry, then plays it with playid.
     */
    public void onClickPlaySingle(int position) {
        if (position < listTrack.size()) {
            AddtoQueueString = "Track: " + listTrack.get(position).name;
            Map<String, Object> map = new HashMap<>();
            map.put("URL", listTrack.get(position).playUrl);
            // The row travels in mObject1, so the callback tags the row that was added even if
            // listTrack changes in the meantime.
            MpdCommonRequest.addid(map, new EasyMpdDataCallback<SongId>(listTrack.get(position)) {
                @Override
                public void onSuccess(SongId object) {
                    if (isViewDestroyed()) return;
                    if (object.isValid()) {
                        mSupportFragmentManage.Toast(R.string.addsuccess, AddtoQueueString, R.drawable.icon_toast);
                        AllSearchTrackListItemInfo item = (AllSearchTrackListItemInfo)mObject1;
                        Map<String, Object> mapParam = new HashMap<String, Object>();
                        mapParam.put("ID", object.getSongId());
                        mapParam.put("ARTIST", item.artistName);
                        mapParam.put("ALBUM", item.albumName);
                        mapParam.put("TITLE", item.name);
                        mapParam.put("ALBUMURI", item.coverUrl);
                        // Only Xiami and Hifi rows with a nonzero netSongId get a COMMENT: JSON
                        // with the source name, the song id and the current time in whole seconds
                        // (System.currentTimeMillis() / 1000 cast to int).
                        if (item.netSongId != 0) {
                            if (item.sourceType == SOURCE_TYPE.SOURCE_TYPE_XIAMI) {
                                mapParam.put("COMMENT", new SongComment("xiami", item.netSongId, (int)(System.currentTimeMillis() / 1000)).toJsonString());
                            } else if (item.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
                                mapParam.put("COMMENT", new SongComment("hifi", item.netSongId, (int)(System.currentTimeMillis() / 1000)).toJsonString());
                            }
                        }
                        MpdCommonRequest.addtagidonce(mapParam, new IMpdDataCallback<MpdResponse>() {
                            @Override
                            public void onSuccess(MpdResponse object) {
                                if (isViewDestroyed()) return;
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.d(TAG, "can't addtagid,errorCode=" + errorCode + ",message=" + message);
                                if (isViewDestroyed()) return;
                            }
                        });

                        // playid uses the queue id returned by addid, not the list position.
                        mapParam = new HashMap<>();
                        mapParam.put("ID", object.getSongId());
                        MpdCommonRequest.playid(mapParam, new IMpdDataCallback<MpdResponse>() {
                            @Override
                            public void onSuccess(MpdResponse trackList) {
                                if (isViewDestroyed()) return;
                            }

                            @Override
                            public void onError(int code, String message) {
                                if (isViewDestroyed()) return;
                                mSupportFragmentManage.Toast(getActivity().getString(R.string.playsong_failed), R.drawable.icon_toast);
                            }
                        });
                    } else {
                        mSupportFragmentManage.Toast(getActivity().getString(R.string.addToPlaylistFailed), R.drawable.icon_toast);
                        // 添加失败
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (isViewDestroyed()) return;
                    mSupportFragmentManage.Toast(getActivity().getString(R.string.addToPlaylistFailed), R.drawable.icon_toast);
                    Log.d(TAG, "can't get SongId,errorCode=" + errorCode + ",message=" + message);
                }
            });
        }
    }

    /**
     * Registered in initViews and removed in onDestroyView; it only logs download start and
     * not-found events.
     */
    DownloadSongListener mDownloadSongListener = new DownloadSongListener() {
        @Override
        public void onDownloadStart(DownloadSongInfo downloadSongInfo) {
            Log.d(TAG, "onDownloadStart " + downloadSongInfo);
        }

        @Override
        public void onDownloadNotFound(DownloadSongInfo downloadSongInfo) {
            Log.d(TAG, "onDownloadNotFound " + downloadSongInfo);
        }

        @Override
        public void onDownloadFound(DownloadSongInfo downloadSongInfo) {

        }

        @Override
        public void onDownloadProgress(DownloadSongInfo downloadSongInfo) {

        }

        @Override
        public void onDownloadScanFinished(DownloadSongInfo downloadSongInfo) {

        }
    };

    private String generatePlayUrl(String url) {
        String newUrl = "file://" + url;
        return String.format("http://%s:%d/%s%s", NetworkUtils.getIp(), UPnPGlobal.getInstance().mPort, MD5Util.string2MD5(StringUtils.getPrefixPath(newUrl)), StringUtils.getSuffixName(newUrl));
    }

}
