/*
 * Shows radio-station search results for a keyword, fetched page by page from the Ximalaya open
 * SDK and filtered by the app-wide search filter. Each successful response is appended to
 * mOriListRadio, and updateRadioListUi rebuilds the displayed listRadio from that whole list, so
 * pages accumulate rather than replace. Loading starts the first time the fragment becomes visible
 * and continues when the last row scrolls into view, as long as pages remain. Changes that arrive
 * while the fragment is hidden only set hasChangeInBackground, and onResumeOrVisible applies them.
 * Tapping a row plays it through the app context after a line-in check, and the edit button opens
 * a dialog that toggles the station as a favorite.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.ams501lib.communicate.data.DeviceIdleInfo;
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
import com.minelix.solo.adapter.AllSearchRadioListAdapter;
import com.minelix.solo.adapter.AllSearchRadioListItemInfo;
import com.minelix.solo.adapter.ListItemType;
import com.minelix.solo.util.CheckLineinAgent;
import com.minelix.solo.util.CheckPlayObject;
import com.minelix.solo.util.FavoriteManager;
import com.minelix.solo.util.FavoriteTrack;
import com.minelix.solo.util.PendingPlayObject;
import com.minelix.solo.util.PendingPlaySong;
import com.minelix.solo.util.PendingPlaySongList;
import com.minelix.solo.util.PubInterface;
import com.minelix.solo.util.SearchFilterManager;
import com.minelix.solo.util.SOURCE_TYPE;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AllSearchResultRadiosListFragment extends BaseSupportFragment
{

    private String TAG = "AllSearchResultRadiosListFragment";

    /**
     * Raw radios from every page loaded so far; listRadio is always rebuilt from this list, so
     * clearing it empties the display on the next update.
     */
    List<Radio> mOriListRadio;
    /**
     * Rows backing the adapter: one CONTENT row per visible radio, plus one trailing non-content
     * row when there are any.
     */
    protected List<AllSearchRadioListItemInfo> listRadio;

    protected AllSearchRadioListAdapter mRadioAdapter;

    private PullToRefreshListView mPullRefreshListView;

    protected ListView list_radio;

    /**
     * Next page to request. After each successful response it becomes the server's current page
     * plus one, so it can end up above mTotalPage, which stops further loading.
     */
    int mCurrentPage; // begin with 1
    /**
     * Zero until the first response, so at the start mCurrentPage (1) is greater than it and a
     * last-item event shows the no-more label instead of loading.
     */
    int mTotalPage;

    /**
     * Set while a request is in flight so that repeated last-item events cannot start overlapping
     * requests for the same page.
     */
    private boolean mLoading;

    /**
     * Makes onResumeOrVisible start the first load once per created view, because initViews sets
     * it back to true.
     */
    private boolean first = true;

    /**
     * Adapter subclass whose only change is to return an empty string as the bottom text of every
     * row.
     */
    class AllSearchAlbumListAdapter extends AllSearchRadioListAdapter
    {
        public AllSearchAlbumListAdapter(Context context, List<? extends AllSearchRadioListItemInfo> mobjects)
        {
            super(context, mobjects);
        }

        @Override
        public String getBottomText(int position)
        {
            return "";
        }
    }

    @Override
    public String getFragmentName()
    {
        return "AllSearchResultRadioListFragment";
    }

    /**
     * Only the first list rebuild checks whether the paging is already exhausted. The flag is not
     * reset in initViews, so it stays false across view recreation.
     */
    private boolean mFirstUpdate = true;

    private int mProvinceCode = -1;

    private int mRadioType = -1;

    public static final int RADIO_TYPE_National = 1; // 全国电台
    public static final int RADIO_TYPE_Province = 2; // 省级电台
    public static final int RADIO_TYPE_Network = 3; // 网络电台

    @Override
    public int getFragmentLayoutResId()
    {
        return R.layout.fragment_allsearch_radio_list;
    }

    /**
     * Set just before the MPD add request and read in its success callback to build the toast
     * text.
     */
    String AddtoQueueString = "";

    /**
     * Resets paging, loading and download state and creates empty lists before InitAllView wires
     * up the list. The adapter is set to null so the next updateRadioListUi creates and attaches a
     * new one. The favorite and filter listeners added here are removed in onDestroyView.
     */
    @Override
    public void initViews(View view)
    {
        super.initViews(view);
        mCurrentPage = 1;
        mTotalPage = 0;
        mLoading = false;

        first = true;

        mDownloadIndex = 0;
        mIsDownloadLocked = false;
        mIsDownloadReset = false;

        listRadio = new ArrayList<AllSearchRadioListItemInfo>();
        mOriListRadio = new ArrayList<Radio>();

        mRadioAdapter = null;

        mFavoriteManager = mAppContext.mFavoriteManager;
        mFavoriteManager.addOnFavoriteChangeListener(mOnFavoriteChangeListener);

        mNoResultLayout = (LinearLayout) view.findViewById(R.id.no_result_page);
        mSearchFilter = mAppContext.mSearchFilterManager.getSearchFilter();
        mAppContext.mSearchFilterManager.addOnFilterChangeListener(mOnFilterChangeListener);

        InitAllView(view);
    }

    private String mKeyWord;

    public void setKeyWord(String keyword)
    {
        Log.d(TAG, "setKeyWord = " + keyword);
        mKeyWord = keyword;
    }
    
    /**
     * Puts the same text on the pull, refreshing and release labels and removes the loading
     * drawable, so the footer shows a fixed message such as "no more content" instead of a
     * spinner.
     */
    private void setPullRrefressListLable(String  rString) {

        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel(rString);//设置Header的提示文职  
        mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(rString);
        mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel(rString);
        mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(null);
        mPullRefreshListView.setShowViewWhileRefreshing(false);  
     
    }
 
    /**
     * Configures pull-to-refresh to work only from the list end; paging is driven by the
     * last-item-visible callback rather than by a pull gesture.
     */
    protected void InitAllView(View rootView)
    {
        mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.list_pullList);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
        {
            @Override
            public void onLastItemVisible()
            {
                Log.d(TAG, "mCurrentPage=" + mCurrentPage + ",mTotalPage=" + mTotalPage);
                // Example: after page 2 of 3 is loaded, mCurrentPage is 3, so the next event loads
                // page 3. After that it becomes 4, and the next event only sets the label.
                if (mCurrentPage <= mTotalPage)
                {
                    loadRadios();
                } else
                {
                    setPullRrefressListLable(getActivity().getString(R.string.no_more_content));
                    
                }
            }
        });
        // The inner ListView is what receives the adapter and the item clicks.
        list_radio = mPullRefreshListView.getRefreshableView();

        list_radio.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // The listener reports ListView positions, which are one ahead of listRadio
                // indices here. Subtracting one maps ListView position 1 to listRadio index 0.
                onClickPlay(position - 1);
            }

        });
    }

    private boolean flag_play;

    /**
     * Runs each time the fragment is resumed or shown. It starts the first load only once and
     * shows the bottom bar when the fragment is not hosted in a ViewPager. It then replays any
     * filter or data change that arrived while the fragment was hidden.
     */
    @Override
    public void onResumeOrVisible()
    {
        super.onResumeOrVisible();
        
        if (first)
        {
            first = false;
            loadRadios();
        }
        
        if (isUnderViewPager() == false)
        {
            if (mSupportFragmentManage.getTitleBar() != null)
                mSupportFragmentManage.getTitleBar().setVisible(false);
            if (mSupportFragmentManage.getBottomBar() != null)
                mSupportFragmentManage.getBottomBar().setVisible(true);
            
        }
        // Rebuilds from the accumulated raw list, so results that arrived in the background appear
        // without a new request.
        if (hasChangeInBackground)
            updateRadioListUi(mOriListRadio);
        hasChangeInBackground = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (!isShowed())
        {
            return;
        }

    }

    @Override
    public void onPause()
    {
        super.onPause();

    }

    /**
     * Detaches and drops the adapter so that a recreated view gets a fresh one. It also
     * unregisters the two listeners that initViews registered, so their callbacks stop reaching
     * this destroyed view.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        
        list_radio.setAdapter(null);
        mRadioAdapter = null;

        mFavoriteManager.removeOnFavoriteChangeListener(mOnFavoriteChangeListener);
        mAppContext.mSearchFilterManager.removeOnFilterChangeListener(mOnFilterChangeListener);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Returns null when the fragment is detached, because resources cannot be read without an
     * activity.
     */
    Drawable getDefaultCoverImage()
    {
        if (getActivity() == null)
            return null;
        return getResources().getDrawable(R.drawable.icon_music);
    }

    private Handler mHandler = new Handler();

    EditNetworkDialog mEditNetworkDialog;

    AllSearchRadioListItemInfo mCurrentXmRadioListItemInfo;

    /**
     * Opens the dialog only if none is showing. The destroy listener sets the field back to null,
     * so the next call can build a new dialog. The item at position is stored in
     * mCurrentXmRadioListItemInfo for the favorite button, and the button's checked state is set
     * from whether that track is already a favorite.
     */
    public void openEditDialog(int position)
    {
   
        if (mEditNetworkDialog == null)
        {
            mEditNetworkDialog = new EditNetworkDialog();
            mEditNetworkDialog.setOnDialogDestroyListener(new OnDialogDestroyListener()
            {
                @Override
                public void onDestroy()
                {
                    mEditNetworkDialog = null;
                }
            });

            mEditNetworkDialog.setOnClickBtnListener(new EditNetworkDialog.OnClickBtnListener()
            {
                // Toggles the favorite and persists the change with save(). The button state is
                // then taken from a second exist() check, so it shows the manager's actual state
                // after the add or remove.
                public void onClickBtnFavorite()
                {

                    AllSearchRadioListItemInfo info = mCurrentXmRadioListItemInfo;
                    // The track is identified by name, play URL, cover and source id plus schedule
                    // id. Album and artist are null, so they play no part in the match.
                    final FavoriteTrack track = new FavoriteTrack(null, null, info.name,
                            info.playUrl, info.coverUrl,
                            SOURCE_TYPE.SOURCE_TYPE_XM, info.netSongId);
                    track.setScheduleId(info.scheduleId);

                    if (mFavoriteManager.exist(track))
                    {
                        mFavoriteManager.remove(track, mOnFavoriteChangeListener);
                        mSupportFragmentManage.Toast(
                                getString(R.string.unfavorite_success), 0);
                    } else
                    {
                        mFavoriteManager.add(track, mOnFavoriteChangeListener);
                        mSupportFragmentManage.Toast(getString(R.string.favorite_success),
                                0);
                    }
                    mFavoriteManager.save();

                    if (mFavoriteManager.exist(track))
                    {
                        mEditNetworkDialog.setBtnFavoriteChecked(true);
                    } else
                    {
                        mEditNetworkDialog.setBtnFavoriteChecked(false);
                    }

                }

                public void onClickBtnDownload()
                {

                }
            });

            // Only the favorite action is offered for radios; the download handler is empty.
            mEditNetworkDialog.setBtnDownloadVisible(false);

            // The dialog's favorite callback reads this field later, so it must be set before the
            // dialog is shown.
            mCurrentXmRadioListItemInfo = listRadio.get(position);
            AllSearchRadioListItemInfo music = listRadio.get(position);
            final FavoriteTrack track = new FavoriteTrack(null, null, music.name, music.playUrl,
                    music.coverUrl,
                    SOURCE_TYPE.SOURCE_TYPE_XM, music.netSongId);
            track.setScheduleId(music.scheduleId);

            if (mFavoriteManager.exist(track))
            {
                mEditNetworkDialog.setBtnFavoriteChecked(true);
            } else
            {
                mEditNetworkDialog.setBtnFavoriteChecked(false);
            }

            mEditNetworkDialog.show(mFragmentManager);
            
        }

    }

    FavoriteManager mFavoriteManager;

    /**
     * Only records a pending favorite update when the fragment is paused; favorite changes made
     * while it is active set nothing here.
     */
    FavoriteManager.OnFavoriteChangeListener mOnFavoriteChangeListener = new FavoriteManager.OnFavoriteChangeListener()
    {

        @Override
        public void onFavoriteChange()
        {
            if (isPaused())
            {
                mIsNeedUpdateFavorite = true;
            }
        }
    };

    boolean mIsNeedUpdateFavorite;

    SearchFilterManager.SearchFilter mSearchFilter;
    boolean hasChangeInBackground = false;

    /**
     * Applies a new filter at once when the fragment is visible. Otherwise it only sets
     * hasChangeInBackground, and onResumeOrVisible rebuilds the list later.
     */
    SearchFilterManager.OnFilterChangeListener mOnFilterChangeListener = new SearchFilterManager.OnFilterChangeListener()
    {

        @Override
        public void onFilterChange(SearchFilterManager.SearchFilter filter)
        {
            mSearchFilter = filter;
            if (isVisible2())
            {
                updateRadioListUi(mOriListRadio);
            } else
                hasChangeInBackground = true;
        }

    };

    /**
     * Rebuilds every row from the given raw list each time, not only the newest page. When
     * Ximalaya results are hidden by the filter, no rows are added and the no-result page is
     * shown. Example: 20 raw radios with Ximalaya visible give 20 CONTENT rows plus 1 trailing
     * row, 21 in all.
     */
    protected void updateRadioListUi(List<Radio> list)
    {

        Log.d(TAG, "updateAlbumListUi");
        listRadio.clear();
        if (mSearchFilter.isXimalayaVisible())
        {
            // Each radio's large cover, its 24 AAC stream URL, its data id and its schedule id are
            // copied into the row. Later playback and favorites read these fields.
            for (Radio radio : list)
            {
                AllSearchRadioListItemInfo info = new AllSearchRadioListItemInfo(radio.getRadioName(), null,
                             radio.getRadioPlayCount(),  radio.getProgramName(),
                             radio.getCoverUrlLarge(), radio.getRate24AacUrl(),
                             R.drawable.icon_xmly, radio.getDataId(), radio
                                .getScheduleID());
                listRadio.add(info);
                Log.d(TAG,"radio.getCoverUrlLarge() = " +radio.getCoverUrlLarge()+ " radio.getRate24AacUrl()=" + radio.getRate24AacUrl());

            }
        }

        //处理搜索到0首的情况
        if (listRadio.isEmpty()) {
            mNoResultLayout.setVisibility(View.VISIBLE);
            TextView tv = (TextView) mNoResultLayout.findViewById(R.id.no_result_tv);
            //设置没有找到歌曲内容
            tv.setText(getActivity().getString(R.string.no_radio_found));
            
        }
        else {
            // The trailing row is built from the content count and is not CONTENT, so play and
            // position mapping skip it.
            mNoResultLayout.setVisibility(View.INVISIBLE);
            //滚动条占一行
            listRadio.add(new AllSearchRadioListItemInfo(listRadio.size()));
        }
        // The adapter is created on the first rebuild after initViews and refreshed after that.
        // Listeners and the default cover are therefore set only once per view.
        if (mRadioAdapter == null)
        {
            mRadioAdapter = new AllSearchAlbumListAdapter(getActivity(), listRadio);
            mRadioAdapter.SetTextColor(R.color.yellow);
            mRadioAdapter.setOnButtonClickListener(mOnButtonClickListener);
            mRadioAdapter.setDefaultCoverDrawable(getDefaultCoverImage());
            list_radio.setAdapter(mRadioAdapter);

        } else
        {
            mRadioAdapter.refresh(listRadio);
        }

        if (mFirstUpdate)
        {
            mFirstUpdate = false;

            // Covers a first response that already finishes the paging, such as a single-page
            // result: current page 2 is greater than total page 1.
            if (mCurrentPage > mTotalPage)
            {
                setPullRrefressListLable(getActivity().getString(R.string.no_more_content));
            }
        }
    }

    /**
     * Sends one search request for mCurrentPage with the keyword as "q". It does nothing without a
     * keyword or while a request is in flight. In no-internet mode it clears the accumulated
     * results, and if visible shows the empty page, without sending any request. Both callbacks
     * clear mLoading, and they stop the refresh animation only when the fragment is visible.
     */
    public void loadRadios()
    {

        if (mKeyWord == null) return;
        Log.d(TAG, "loadRadioFromSearch ,keyword = " + mKeyWord);
        if (mLoading || mKeyWord == null)
            return;
        if(mAppContext.mIsNoInternet == true)
        {
            Log.d(TAG, "In No Internet Mode,So Not to search radios");
            mOriListRadio.clear();
            if(isVisible == true)
            {
                updateRadioListUi(mOriListRadio);
            }
            return;
        }   //in No Internet Mode,do nothing

        mLoading = true;

        Map<String, String> mapRadios = new HashMap<String, String>();

        mapRadios.put("page", mCurrentPage + "");
        mapRadios.put("q",mKeyWord);
        CommonRequest.getSearchedRadios(mapRadios, new IDataCallBack<RadioList>()
        {
            @Override
            public void onSuccess(RadioList object)
            {

                Log.d(TAG, "getRadios ok,object=" + object);
                if (object != null)
                {
                    // The total page count is updated even when the radio list in the response is
                    // null.
                    mTotalPage = object.getTotalPage();
                }
                // When the response has no radio list, mCurrentPage is not advanced, so the next
                // last-item event asks for the same page again.
                if (object != null && object.getRadios() != null)
                {
                    Log.d(TAG, "getRadios ok,object.getRadios()=" + object.getRadios());
                    mOriListRadio.addAll(object.getRadios());
                    // When hidden, the new radios are still appended to mOriListRadio, and
                    // onResumeOrVisible rebuilds the rows later.
                    if(isVisible == true)
                        updateRadioListUi(mOriListRadio);
                    else
                        hasChangeInBackground = true;
                    // Uses the page number the server reports rather than incrementing locally.
                    // Example: the response says page 1, so the next request asks for page 2.
                    mCurrentPage = object.getCurrentPage() + 1;
                }

                mLoading = false;
                if(isVisible == true)
                    mPullRefreshListView.onRefreshComplete();

            }

            @Override
            public void onError(int errorCode, String errorMessage)
            {

                Log.d(TAG, "getRadios error,code=" + errorCode + ",message=" + errorMessage);
                mLoading = false;
                if(isVisible == true)
                    mPullRefreshListView.onRefreshComplete();
            }
        });

    }

    private LinearLayout mNoResultLayout;
    boolean mIsDownloadLocked;

    int mDownloadIndex;
    boolean mIsDownloadReset;

    /**
     * Returns the index of the first CONTENT row, or -1 when the list has none.
     */
    int getFirstContentPosition()
    {
        int in;
        for (in = 0; in < listRadio.size(); in++)
        {
            if (listRadio.get(in).type == ListItemType.CONTENT)
                return in;
        }

        return -1;
    }

    /**
     * Converts a listRadio index into an index among CONTENT rows only, by counting CONTENT rows
     * before pos. Example: types [C, C, trailing, C] with pos 3 give 2. If the row at pos is not
     * CONTENT, it returns how many CONTENT rows come before it. A pos past the end returns the
     * total CONTENT count.
     */
    int getMappedContentPosition(int pos)
    {
        int n = 0;
        for (int i = 0; i < listRadio.size(); i++)
        {
            if (i > pos)
                break;
            if (listRadio.get(i).type == ListItemType.CONTENT)
            {
                if (i >= pos)
                    return n;
                ++n;
            }
        }

        return n;
    }

    /**
     * Plays only after the line-in check passes. The position travels inside the EasyRunnable as
     * mObject1, and the check receives 300 as its second argument.
     */
    public void onClickPlay(int position)
    {
        CheckLineinAgent checkLineinAgent = new CheckLineinAgent(mFragment);
        checkLineinAgent.setFragmentManager(getFragmentManager());
        checkLineinAgent.setSupportFragmentManage(mSupportFragmentManage);
        checkLineinAgent.startCheck(new EasyRunnable(position)
        {
            @Override
            public void run()
            {
                int position = (Integer) mObject1;
                doActionPlaySingle(position);
            }
        }, 300);
    }

    /**
     * Plays a single row through the app context. A Toast is shown if the list has no CONTENT rows
     * at all, or if the chosen row is null or not CONTENT, such as the trailing row. The pending
     * song is filled in by a callback that the app context invokes.
     */
    public void doActionPlaySingle(int position)
    {
        boolean hasContent = false;

        for (AllSearchRadioListItemInfo info : listRadio)
        {
            if (info.type == ListItemType.CONTENT)
            {
                hasContent = true;
                break;
            }
        }

        if (!hasContent)
        {
            mSupportFragmentManage.Toast("没有曲目", 0);
            return;
        }

        AllSearchRadioListItemInfo item = listRadio.get(position);

        if (item == null || item.type != ListItemType.CONTENT)
        {
            mSupportFragmentManage.Toast("没有曲目", 0);
            return;
        }
        final AllSearchRadioListItemInfo infoItem = item;

        mAppContext.doActionPlaySingle(new PubInterface.ISetPendingPlaySong()
        {
            public void OnSetPendingPlaySong(PendingPlaySong song)
            {
                song.playUrl = infoItem.playUrl;
                song.album = null;
                song.artist = null;
                song.track = infoItem.name;
                song.coverUrl = infoItem.coverUrl;
                song.netSongId = infoItem.netSongId;
                song.sourceType = SOURCE_TYPE.SOURCE_TYPE_XM;
                // Marks the stream as a Ximalaya radio with its schedule id, the same pair that
                // doActionPlay sets.
                song.extra = new XimalayaExtra("radio", infoItem.scheduleId);
            }
        });
    }

    /**
     * Replaces the whole play queue with every CONTENT row in list order. It first drops older
     * pending line-in work, clears pending requests and clears the play queue, so the new list
     * lands on an empty queue. Playback starts at the CONTENT index mapped from the given
     * listRadio position.
     */
    public void doActionPlay(int position)
    {
        boolean hasContent = false;

        for (AllSearchRadioListItemInfo info : listRadio)
        {
            if (info.type == ListItemType.CONTENT)
            {
                hasContent = true;
                break;
            }
        }

        if (!hasContent)
        {
            mSupportFragmentManage.Toast("没有曲目", 0);
            return;
        }

        mAppContext.mPendingAfterLineinManager.dropOld();
        mAppContext.mPendingPlayManager.addRequest(new PendingPlayObject(
                PendingPlayObject.TYPE.CLEAR_PENDING));
        mAppContext.mPendingPlayManager.addRequest(new PendingPlayObject(
                PendingPlayObject.TYPE.CLEAR_PLAY_QUEUE));

        PendingPlaySongList pendingPlaySongList = new PendingPlaySongList();
        // These flags ask the pending-play manager to resolve play URLs, queue the songs, tag them
        // and cache them.
        pendingPlaySongList.isGetPlayUrl = true;
        pendingPlaySongList.isAddToPlayQueue = true;
        pendingPlaySongList.isAddTag = true;
        pendingPlaySongList.isSaveToCache = true;
        pendingPlaySongList.startPos = getMappedContentPosition(position);
        pendingPlaySongList.checkPlayObject = new CheckPlayObject();
        ArrayList<PendingPlaySong> pendingPlaySongs = pendingPlaySongList.pendingPlaySongList;

        for (AllSearchRadioListItemInfo info : listRadio)
        {
            if (info.type != ListItemType.CONTENT)
                continue;
            PendingPlaySong song = new PendingPlaySong();
            song.playUrl = info.playUrl;
            song.album = null;
            song.artist = null;
            song.track = info.name;
            song.coverUrl = info.coverUrl;
            song.netSongId = info.netSongId;
            song.sourceType = SOURCE_TYPE.SOURCE_TYPE_XM;
            song.extra = new XimalayaExtra("radio", info.scheduleId);

            pendingPlaySongs.add(song);

        }
        mAppContext.mPendingPlayManager.addRequest(pendingPlaySongList);
        // The same list object also becomes the phone-side playlist.
        mAppContext.mPhonePlaylistManager.setPlaylist(pendingPlaySongList);
    }

    /**
     * Adds one station to the MPD queue by URL and then plays it by the returned song id. This is
     * refused with a warning while line-in playback is active in car mode. Indexes at or past the
     * list size do nothing.
     */
    public void onClickPlaySingle(int index)
    {
        if (mAppContext.mLineinPlay && mAppContext.mLineinMode == DeviceIdleInfo.LINEIN_MODE.car)
        {
            mSupportFragmentManage.Toast(getResources().getString(R.string.warning_linein_play), 0);
            return;
        }
        final int localIndex = index;
        if (localIndex < listRadio.size())
        {
            AddtoQueueString = "Track: " + listRadio.get(index).name;
            HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("URL", listRadio.get(index).playUrl);
            // The item is passed into the callback as mObject1, so the callback uses the row
            // chosen at call time even if listRadio is rebuilt before it returns.
            MpdCommonRequest.addonce(param, new EasyMpdDataCallback<SongId>(listRadio.get(index))
            {
                @Override
                public void onSuccess(SongId songId)
                {
                    // Every MPD callback here returns early once the view is gone, because the
                    // Toasts and getActivity would otherwise run against a destroyed view.
                    if(isViewDestroyed())
                        return;
                    // An invalid song id means the add did not produce a queue entry, so the
                    // add-failed Toast is shown and nothing is played.
                    if (songId.isValid())
                    {
                        mSupportFragmentManage.Toast(R.string.addsuccess, AddtoQueueString,
                                R.drawable.icon_toast);
                        AllSearchRadioListItemInfo item = (AllSearchRadioListItemInfo) mObject1;
                        HashMap<String, Object> param = new HashMap<String, Object>();
                        param.put("ID", songId.getSongId());
                        param.put("TITLE", item.name);
                        param.put("ALBUMURI", item.coverUrl);
                        // Attaches title and cover tags to the queued entry; failures are only
                        // logged.
                        MpdCommonRequest.addtagidonce(param, new IMpdDataCallback<MpdResponse>()
                        {
                            @Override
                            public void onSuccess(MpdResponse mpdResponse)
                            {
                                if(isViewDestroyed())
                                    return;
                            }

                            @Override
                            public void onError(int errorCode, String message)
                            {
                                Log.d(TAG, "can't addtagid,errorCode=" + errorCode + ",message=" + message);
                                if(isViewDestroyed())
                                    return;
                            }
                        });
                        // The play command is sent right after the tag request, without waiting
                        // for the tag response.
                        HashMap<String, Object> changeParamMap = new HashMap<String, Object>();
                        changeParamMap.put("ID", songId.getSongId());
                                MpdCommonRequest.playid(changeParamMap,
                                new IMpdDataCallback<MpdResponse>()

                                {

                                    @Override
                                    public void onError(int mError, String mMsg)

                                    {
                                        if(isViewDestroyed())
                                            return;

                                        mSupportFragmentManage.Toast(getActivity()
                                                .getString(R.string.playsong_failed),
                                                R.drawable.icon_toast);
                                    }

                                    @Override
                                    public void onSuccess(MpdResponse response)

                                    {
                                    }

                                });
                    } else {
                        mSupportFragmentManage.Toast(getActivity().getString(R.string.addToPlaylistFailed),
                                R.drawable.icon_toast);
                    }
                }

                @Override
                public void onError(int errorCode, String message)
                {
                    if(isViewDestroyed())
                        return;
                    mSupportFragmentManage.Toast(getActivity().getString(R.string.addToPlaylistFailed), R
                            .drawable.icon_toast);
                    Log.d(TAG, "can't get SongId,errorCode=" + errorCode + ",message=" + message);
                }
            });

        }

    }

    /**
     * Sends an MPD play command for a queue song id and shows a Toast only on error.
     */
    public void playSong(int id)
    {
        Map<String, String> param = new HashMap<String, String>();

        HashMap<String, Object> changeParamMap = new HashMap<String, Object>();
        changeParamMap.put("ID", id);
        MpdCommonRequest.playid(changeParamMap,
        new IMpdDataCallback<MpdResponse>()

        {
            @Override
            public void onError(int mError, String mMsg) {
                if(isViewDestroyed())
                    return;

                mSupportFragmentManage.Toast("无法发送播放命令", R.drawable.icon_toast);
            }

            @Override
            public void onSuccess(MpdResponse response) {
                if(isViewDestroyed())
                    return;
            }

        });
    }

    /**
     * Of the adapter's button callbacks, only edit does anything; it opens the favorite dialog for
     * that row.
     */
    AllSearchRadioListAdapter.OnButtonClickListener mOnButtonClickListener = new AllSearchRadioListAdapter.OnButtonClickListener()
    {
        @Override
        public void onClickPlayAll(int ListViewPos)
        {
        }

        @Override
        public void onClickEdit(int ListViewPos)
        {
            openEditDialog(ListViewPos);
        }

        @Override
        public void onClickAdd(int ListViewPos)
        {
        }

        @Override
        public void onCoverDrawableNull(int ListViewPos) {
            
        }
    };
}
