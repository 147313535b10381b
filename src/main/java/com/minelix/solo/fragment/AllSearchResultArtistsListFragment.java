/*
 * Searches four artist sources for one keyword and shows the merged results in a paged
 * pull-to-refresh list: the phone's MediaStore, an MPD device, Xiami and Hifi. setKeyWord resets
 * the per-source cursors and buffers, then loadArtists (first run from onResumeOrVisible, later
 * when the list end is reached) starts every source not yet finished, and each source fills its
 * own buffer and reports through searchResultCallBack. Each report rebuilds the shown list, or
 * defers the rebuild while hidden, by taking up to five artists per source per round under the
 * current search filter. The four index fields are shared between fetching and merging: -1 marks a
 * source as finished or hidden and stops both. Tapping a row opens an album or track fragment for
 * that row's source.
 */
package com.minelix.solo.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.library.basis.Log;
import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.data.Song;
import com.minelix.library.mpd.data.SongList;
import com.minelix.library.sortlistview.CharacterParser;
import com.minelix.library.sortlistview.PinyinComparator2;
import com.minelix.library.text.Str;
import com.minelix.library.widget.PostToast;
import com.minelix.solo.R;
import com.minelix.solo.adapter.AllSearchArtistListAdapter;
import com.minelix.solo.adapter.AllSearchArtistListItemInfo;
import com.minelix.solo.hifi.HifiCommonRequest;
import com.minelix.solo.hifi.HifiTools;
import com.minelix.solo.hifi.IHifiDataCallback;
import com.minelix.solo.hifi.data.SearchResultItem;
import com.minelix.solo.hifi.data.SearchResults;
import com.minelix.solo.util.SearchFilterManager;
import com.minelix.solo.util.TRACK_TYPE;
import com.minelix.solo.util.XiamiArtistUpdateManager;
import com.minelix.solo.util.SOURCE_TYPE;
import com.minelix.solo.xiami.IXiamiDataCallback;
import com.minelix.solo.xiami.XiamiCommonRequest;
import com.minelix.solo.xiami.cache.XiamiArtistDatabase;
import com.minelix.solo.xiami.data.Artist;
import com.minelix.solo.xiami.data.ArtistList;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AllSearchResultArtistsListFragment extends BaseSupportFragment {

    private static final String TAG = "XiamiArtistListFragment";

    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    protected PinyinComparator2 pinyinComparator;

    /**
     * True until the first onResumeOrVisible, which starts the first load; setKeyWord also uses it
     * to skip clearing buffers that initViews has just created.
     */
    private boolean first = true;
    /**
     * Lets the no-more-content check at the end of updateArtistListUi run only once; initViews
     * does not set it back to true.
     */
    private boolean mFirstUpdate = true;

    private LinearLayout mNoResultLayout;


    private long mCategoryId = -1;

    /**
     * Next page to request: Xiami pages start at 1, Hifi pages start at 0 and become an item
     * offset in getHifiArtists; both advance only on a successful response.
     */
    int mCurrentPageXiami;
    int mCurrentPageHifi;

    int mNumFromServer = -1;
    int mNumFromDatabase = -1;
    /**
     * Server paging flags: when a paged source's buffer runs out during the merge and its flag is
     * true, the merge stops there and the rest arrives with the next page.
     */
    boolean mXiaMiHasMore = false;
    /**
     * Hifi page size, used as maxitem, to compute startitem and to decide mHifiHasMore.
     */
    final int ITEMS_PER_PAGE_HIFI = 10;
    boolean mHifiHasMore = false;

    boolean mIsDownloadLocked;

    String mStrType = "chinese_B";
    String mStrTableName = "";

    /**
     * Set by loadArtists and cleared by searchResultCallBack once all four sources have reported;
     * while it is true, new loads and keyword changes are ignored.
     */
    private boolean mLoading;
    private boolean mLoading2;


    /**
     * 下拉刷新listview
     */
    private PullToRefreshListView mPullRefreshListView;

    /**
     * 展示列表的listview
     */
    protected ListView list_artist;

    PostToast mPostToast;

    /** 显示的歌手 */
    protected List<AllSearchArtistListItemInfo> mListArtist;
    /**
     * Raw Xiami artists from every fetched page; they become list items only when merged.
     */
    List<Artist> mXiaMiArtistList;
    /**
     * Phone and device buffers hold ready list items and are cleared and refilled on each fetch,
     * unlike the Xiami and Hifi buffers, which grow page by page.
     */
    protected List<AllSearchArtistListItemInfo> mListPhoneArtist;
    protected List<AllSearchArtistListItemInfo> mListDeviceArtist;
    /**
     * Raw Hifi search items from every fetched page.
     */
    List<SearchResultItem> mHifiArtistList;
    protected AllSearchArtistListAdapter mArtistAdapter;
    private String mKeyWord;
    /**
     * Per-source cursors. During updateArtistListUi each points at the next item to merge; -1
     * means the source is used up, empty, failed or hidden by the filter. Outside the merge, a
     * value other than -1 tells loadArtists to query that source again, and all four at -1 means
     * there is nothing more to load.
     */
    private int mPhoneArtistsIndex;
    private int mDeviceArtistsIndex;
    private int mXiamiArtistsIndex;
    private int mHifiArtistsIndex;
    private String mTagName;

    /**
     * Done flags for the current load round; loadArtists clears the flag of each source it will
     * query, and the round ends when all four are true.
     */
    private boolean mPhoneSearchState = false;
    private boolean mDeviceSearchState = false;
    private boolean mXiamiSearchState = false;
    private boolean mHifiSearchState = false;

    XiamiArtistUpdateManager mXiamiArtistUpdateManager;
    XiamiArtistDatabase mXiamiArtistDatabase;
    SearchFilterManager.SearchFilter mSearchFilter;

    /**
     * Used to post list rebuilds so they run on this handler's looper after the current callback
     * returns.
     */
    private Handler mHandler = new Handler();

    public AllSearchResultArtistsListFragment() {

    }


    /**
     * Attached to the adapter in updateArtistListUi; each callback has an empty body, so button
     * taps inside a row have no effect here.
     */
    AllSearchArtistListAdapter.OnButtonClickListener mOnButtonClickListener = new AllSearchArtistListAdapter.OnButtonClickListener() {
        @Override
        public void onClickAdd(int position) {

        }

        @Override
        public void onClickPlayAll(int position) {
        }

        @Override
        public void onClickEdit(int position) {

        }

        @Override
        public void onCoverDrawableNull(int position) {

        }

    };




    @Override
    public String getFragmentName() {
        return "AllSearchResultArtistsListFragment";
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_allsearch_artist_list;
    }

    /**
     * Resets paging, cursors and loading state and creates empty buffers for a new view, then
     * takes the current search filter and registers for filter changes; onDestroyView removes the
     * same listener. The adapter is left null so updateArtistListUi builds a new one for this
     * view.
     */
    @Override
    public void initViews(View v) {
        super.initViews(v);

        mCurrentPageXiami = 1;
        mCurrentPageHifi = 0;
        mXiaMiHasMore = false;
        mHifiHasMore = false;
        mLoading = false;
        mLoading2 = false;
        first = true;
        mIsDownloadLocked = false;
        mPhoneArtistsIndex = 0;
        mDeviceArtistsIndex = 0;
        mXiamiArtistsIndex = 0;
        mHifiArtistsIndex = 0;

        mListArtist = new ArrayList<AllSearchArtistListItemInfo>();
        mXiaMiArtistList = new ArrayList<Artist>();
        mListPhoneArtist = new ArrayList<AllSearchArtistListItemInfo>();
        mListDeviceArtist = new ArrayList<AllSearchArtistListItemInfo>();
        mHifiArtistList = new ArrayList<SearchResultItem>();

        mXiamiArtistUpdateManager = mAppContext.mXiamiArtistUpdateManager;

        mArtistAdapter = null;

        mPostToast = new PostToast(getActivity(), mHandler);

        mNoResultLayout = (LinearLayout) v.findViewById(R.id.no_result_page);

        mSearchFilter = mAppContext.mSearchFilterManager.getSearchFilter();
        mAppContext.mSearchFilterManager.addOnFilterChangeListener(mOnFilterChangeListener);

        InitAllView(v);
    }

    /**
     * Sets up load-more at the bottom of the list and routes row taps to the fragment for the
     * tapped item's source.
     */
    protected void InitAllView(View view) {

        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator2();


        TextView dialog = (TextView) view.findViewById(R.id.dialog);

        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list_pullList);
        // Only the end of the list can be pulled; more results are fetched through the
        // last-item-visible callback below.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                Log.d(TAG, "mCurrentPageXiami=" + mCurrentPageXiami + ",mHasMore=" + mXiaMiHasMore);

                // All four cursors at -1 means no source can give more, so only the footer label
                // changes; otherwise loadArtists fetches, and it does nothing while a round is
                // already running.
                if (mPhoneArtistsIndex == -1 && mDeviceArtistsIndex == -1 && mXiamiArtistsIndex == -1 && mHifiArtistsIndex == -1) {
                    setPullRrefressListLable(getActivity().getString(R.string.no_more_content));
                }else{
                    loadArtists();
                }

            }
        });

        list_artist = mPullRefreshListView.getRefreshableView();
        list_artist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //position需要减去listview的headerview
                int position1 = position -1;

                // Taps that map past the end of the merged list open nothing.
                if(position1 < mListArtist.size()){
                    AllSearchArtistListItemInfo item = mListArtist.get(position1);

                    // Xiami and Hifi rows open an album list by artist id; phone and device rows
                    // open a track list filtered by artist.
                    if(item.src_type == SOURCE_TYPE.SOURCE_TYPE_XIAMI)//xiami
                    {
                        XiamiAlbumListFragment f = new XiamiAlbumListFragment();
                        // The Xiami id is narrowed to int for setArtistId.
                        f.setArtistId((int)item.id);
                        f.setSubTitle(item.name);
                        f.setIfNeedSubTitle(true);

                        showNewFragment(f);

                    }
                    else if(item.src_type == SOURCE_TYPE.SOURCE_TYPE_PHONE)//phone
                    {
                        String artistString = null;

                        artistString = item.getName();

                        // The placeholder label shown for nameless artists maps back to an empty
                        // artist, so the track list matches tracks with no artist; the cursor id
                        // is passed too, which is 0 for the extra row built at the end of
                        // getPhoneArtists.
                        if (Str.isEqual(artistString,
                                getResources().getString(R.string.noartist))){
                            artistString = "";
                        }

                        PhoneTrackListFragment f = new PhoneTrackListFragment();

                        f.setArtist(artistString);
                        f.setArtistCusorId(item.id);
                        f.setSubTitle(item.name);
                        f.setIfNeedSubTitle(true);
                        f.setTrackType(TRACK_TYPE.TRACK_TYPE_UNDER_ARTIST);

                        showNewFragment(f);
                    }
                    else if(item.src_type == SOURCE_TYPE.SOURCE_TYPE_DEVICE)//device
                    {
                        DeviceTrackListFragment f = new DeviceTrackListFragment();

                        String artistString = item.getName();

                        // Same placeholder-to-empty mapping as the phone case; the resulting
                        // string, possibly empty, also becomes the main title.
                        if (Str.isEqual(artistString,
                                getResources().getString(R.string.noartist))){
                            artistString = "";
                        }

                        f.setArtist(artistString);

                        f.setIfNeedMainTitle(true);
                        f.setMainTitle(artistString);

                        f.setTrackType(TRACK_TYPE.TRACK_TYPE_UNDER_ARTIST);
                        showNewFragment(f);
                    }
                    else if(item.src_type == SOURCE_TYPE.SOURCE_TYPE_HIFI)// Hifi
                    {
                        HifiAlbumListFragment f = new HifiAlbumListFragment();
                        f.setmIfNeedChangeMainTitle(true);
                        f.setMainTitle(item.name);
                        f.setArtistId(item.id);
                        f.setAlbumType(HifiAlbumListFragment.ALBUM_TYPE_UNDER_ARTIST);

                        showNewFragment(f);
                    }
                }


            }
        });
    }

    /**
     * Starts a new search term: cursors go back to 0, paging to the first page, and the source
     * buffers are emptied except before the first load. A call made while a load is running is
     * dropped whole, so the old keyword stays. Nothing is fetched here; the next loadArtists does
     * that and clears mListArtist, because all cursors are 0.
     */
    public void setKeyWord(String word) {
        Log.d(TAG, "setKeyWord = " + word);
        if(mLoading){
            return;
        }
        mKeyWord = word;


        mPhoneArtistsIndex = 0;
        mXiamiArtistsIndex = 0;
        mDeviceArtistsIndex = 0;
        mHifiArtistsIndex = 0;

        mCurrentPageXiami = 1;
        mCurrentPageHifi = 0;
        mXiaMiHasMore = false;
        mHifiHasMore = false;

        if(!first){
            mXiaMiArtistList.clear();
            mHifiArtistList.clear();
            mListDeviceArtist.clear();
            mListPhoneArtist.clear();
        }

    }

    /**
     * Replaces the Xiami buffer with the caller's list object itself, so later Xiami pages are
     * appended into that same list.
     */
    public void setOriArtistLists(List<Artist> xiamiArtistList,int FromType) {
        mXiaMiArtistList = xiamiArtistList;

    }

    /**
     * Set when results or the filter change while the fragment is not shown, so the next
     * onResumeOrVisible rebuilds the list once.
     */
    boolean hasChangeInBackground = false;

    /**
     * The first call starts the initial load; a change noted while hidden is applied with one
     * rebuild, and the flag is then cleared.
     */
    @Override
    public void onResumeOrVisible() {
        super.onResumeOrVisible();
        if (first) {
            Log.d(TAG, "onResume first");
            first = false;
            loadArtists();
        }
        if (hasChangeInBackground)
        {
            updateArtistListUi();
        }
        hasChangeInBackground = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(!isShowed())
        {
            return;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Detaches and drops the adapter so a new view gets a new one, and removes the filter listener
     * added in initViews so filter changes no longer reach this view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        list_artist.setAdapter(null);
        mArtistAdapter = null;
        mAppContext.mSearchFilterManager.removeOnFilterChangeListener(mOnFilterChangeListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setArtistType(String type) {
        mStrType = type;
    }

    public void setTableName(String tableName) {
        mStrTableName = tableName;
    }

    /**
     * Runs one load round over all four sources for the current keyword, and returns at once
     * without a keyword or while a round is running. The phone search finishes inside this call;
     * device, Xiami and Hifi answer through callbacks, and each answer ends in
     * searchResultCallBack.
     */
    public void loadArtists() {
        if(mKeyWord == null){
            return;
        }
        if(mLoading){
            return;
        }
        mLoading = true;

        // Only sources that will be queried get their done flag cleared; a source at -1 is skipped
        // by its getter and keeps its earlier flag, so it does not hold the round open.
        if(mPhoneArtistsIndex != -1){
            mPhoneSearchState = false;
        }
        if(mDeviceArtistsIndex != -1){
            mDeviceSearchState = false;
        }
        if(mXiamiArtistsIndex != -1){
            mXiamiSearchState = false;
        }
        if(mHifiArtistsIndex != -1){
            mHifiSearchState = false;
        }

        // All cursors are 0 only after setKeyWord or initViews and before any rebuild, since every
        // rebuild moves or marks each cursor, so the rows of the older keyword are dropped here.
        if(mXiamiArtistsIndex == 0 && mDeviceArtistsIndex == 0 && mPhoneArtistsIndex == 0 && mHifiArtistsIndex == 0){
            mListArtist.clear();
        }

        getDeviceArtists();
        getPhoneArtists();

        // Without internet the online sources are not queried; their done flags are set here so
        // the round still finishes once phone and device report.
        if(!mAppContext.mIsNoInternet) {

        getXiaMiArtists();
        getHifiArtists();
        }else{
            Log.d(TAG, "In No Internet Mode,So Not to search ximalay");
            mXiamiSearchState = true;
            mHifiSearchState = true;
        }



    }

    /**
     * 获取默认封面图片
     *
     * @return 默认封面，界面已脱离时为null
     */
    Drawable getDefaultCoverImage(){
        if(getActivity() == null){
            return null;
        }
        Resources res = getResources();
        Drawable drawable = res.getDrawable(R.drawable.icon_music);
        return drawable;
    }

    /**
     * 设置下拉listview的状态
     *
     * @param label
     */
    private void setPullRrefressListLable(String label) {
        // Puts the same text on every pull state and removes the spinner image and the refreshing
        // view, so the footer shows a fixed message such as no more content.
        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel(
                label);
        mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(
                label);
        mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel(
                label);
        mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(null);
        mPullRefreshListView.setShowViewWhileRefreshing(false);
    }

    /**
     * Rebuilds mListArtist from scratch out of every buffer, so the shown list covers all data
     * fetched so far, then shows or hides the no-result page and hands the list to the adapter. It
     * runs on source reports, filter changes and deferred changes, and the cursor values it leaves
     * decide what the next loadArtists fetches.
     */
    protected void updateArtistListUi() {

        Log.d(TAG, "updateArtistListUi,list.count = " + mXiaMiArtistList.size());

        // Every rebuild restarts each cursor at 0, then marks empty buffers as -1 so an empty
        // source never enters the merge.
        mPhoneArtistsIndex = 0;
        mDeviceArtistsIndex = 0;
        mXiamiArtistsIndex = 0;
        mHifiArtistsIndex = 0;

        if(mPhoneArtistsIndex >= mListPhoneArtist.size()){
            mPhoneArtistsIndex = -1;
        }
        if(mDeviceArtistsIndex >= mListDeviceArtist.size()){
            mDeviceArtistsIndex = -1;
        }
        if(mXiamiArtistsIndex >= mXiaMiArtistList.size()){
            mXiamiArtistsIndex = -1;
        }
        if(mHifiArtistsIndex >= mHifiArtistList.size()){
            mHifiArtistsIndex = -1;
        }

        mListArtist.clear();


        // Each round takes up to five items from each visible source in the order Hifi, phone,
        // device, Xiami. Example: Hifi has 7 buffered with no more on the server, phone 3, device
        // 0, Xiami 12 with more: round one adds H5 P3 X5, round two H2 X5 and Hifi goes to -1,
        // round three adds X2 and reaches the buffer end with more pending, so end is set and
        // Xiami stays at 12; 22 rows in all.
        boolean end = false;
        for(int i = 0;end == false; i++ ){
            // When every cursor is already -1, the round still runs but adds nothing, and the loop
            // stops after it.
            if(mPhoneArtistsIndex == -1 && mXiamiArtistsIndex == -1 && mDeviceArtistsIndex == -1 && mHifiArtistsIndex == -1){
                end = true;
            }
            if(mSearchFilter.isHifiVisible() && mHifiArtistsIndex >=0){
                for(int j=0;j < 5;j++){
                    SearchResultItem item = mHifiArtistList.get(mHifiArtistsIndex);
                    mHifiArtistsIndex ++;
                    mListArtist.add(new AllSearchArtistListItemInfo(item.getName(), null, item.getContentid(),0,null,HifiTools.genSmallImageUrl(item.getImgurl()),R.drawable.icon_hifi,SOURCE_TYPE.SOURCE_TYPE_HIFI));

                    // At the end of a paged buffer with more on the server, the merge stops after
                    // this round and the cursor stays at the buffer size rather than -1, so the
                    // next load fetches another page; with no more, the source is finished.
                    if(mHifiArtistsIndex == mHifiArtistList.size()){
                        if(mHifiHasMore){
                            end = true;
                        }else{//本地数据已经结束,服务器端也已经结束
                            mHifiArtistsIndex = -1;
                        }
                        break;
                    }
                }
            }else{
                // A source hidden by the filter is set to -1, which also stops its fetch in the
                // next loadArtists until the filter shows it again and a rebuild runs.
                mHifiArtistsIndex = -1;
            }
            // Phone and device buffers hold all their results at once, so reaching their end
            // always finishes the source.
            if(mSearchFilter.isPhoneVisible() && mPhoneArtistsIndex >=0){
                for(int j=0;j < 5;j++){
                    mListArtist.add(mListPhoneArtist.get(mPhoneArtistsIndex));
                    mPhoneArtistsIndex ++;
                    if(mPhoneArtistsIndex == mListPhoneArtist.size()){
                        mPhoneArtistsIndex = -1;
                        break;
                    }
                }
            }else{
                mPhoneArtistsIndex = -1;
            }
            if(mSearchFilter.isDeviceVisible() && mDeviceArtistsIndex >=0){
                for(int j=0;j < 5;j++){
                    mListArtist.add(mListDeviceArtist.get(mDeviceArtistsIndex));
                    mDeviceArtistsIndex ++;
                    if(mDeviceArtistsIndex == mListDeviceArtist.size()){
                        mDeviceArtistsIndex = -1;
                        break;
                    }
                }
            }else{
                mDeviceArtistsIndex = -1;
            }
            if(mSearchFilter.isXiamiVisible() && mXiamiArtistsIndex >=0){
                for(int j=0;j < 5;j++){
                    Artist item = mXiaMiArtistList.get(mXiamiArtistsIndex);
                    mXiamiArtistsIndex ++;

                    mListArtist.add(new AllSearchArtistListItemInfo(item.getArtistName(),null,item.getArtistId(),item.getCountLikes(),item.getEnglishNameShort(),item.getArtistLogo(),R.drawable.icon_xm,SOURCE_TYPE.SOURCE_TYPE_XIAMI));

                    // Same end-of-buffer rule as for Hifi above.
                    if(mXiamiArtistsIndex == mXiaMiArtistList.size()){
                        if(mXiaMiHasMore){
                            end = true;
                        }else{//本地数据已经结束,服务器端也已经结束
                            mXiamiArtistsIndex = -1;
                        }
                        break;
                    }
                }
            }else{
                mXiamiArtistsIndex = -1;
            }

        }

        // An empty merge shows the no-result page with its message; otherwise that page is hidden
        // but keeps its layout space.
        if(mListArtist.isEmpty())
        {
            final TextView textView = (TextView) mNoResultLayout.findViewById(R.id.no_result_tv);
            mNoResultLayout.setVisibility(View.VISIBLE);
            textView.setText(getActivity().getString(R.string.no_artist_found));
        }else
        {
            mNoResultLayout.setVisibility(View.INVISIBLE);
        }

        // The adapter is created once per view, since initViews and onDestroyView set it to null,
        // with this fragment's text color, button listener and default cover; later rebuilds only
        // refresh it with the same list object.
        if (mArtistAdapter == null) {
            mArtistAdapter = new SearchResultArtistListAdapter(getActivity(), mListArtist);
            mArtistAdapter.SetTextColor(R.color.yellow);
            mArtistAdapter.setOnButtonClickListener(mOnButtonClickListener);
            mArtistAdapter.setDefaultCoverDrawable(getDefaultCoverImage());

            list_artist.setAdapter(mArtistAdapter);
            mArtistAdapter.refresh(mListArtist);
        } else {// 更新

            mArtistAdapter.refresh(mListArtist);
        }

        // The "no more content" label is set once, after the first rebuild that follows a finished
        // search round, and only if that first result already used up every source.
        if (mFirstUpdate && !mLoading) {
            mFirstUpdate = false;

            if (mPhoneArtistsIndex == -1 && mDeviceArtistsIndex == -1 && mXiamiArtistsIndex == -1 && mHifiArtistsIndex == -1 ) {
                setPullRrefressListLable(getActivity().getString(R.string.no_more_content));
            }

        }
    }


    /**
     * 每个来源搜索结束时调用一次
     * @param from 0 phone, 1 device, 2 xiami, 4 hifi
     */
    public void searchResultCallBack(int from){
        // Marks the reporting source done for this round; a value matching no case changes no
        // flag.
        switch(from){
            case SOURCE_TYPE.SOURCE_TYPE_PHONE://phone search over

            mPhoneSearchState = true;

            break;

            case SOURCE_TYPE.SOURCE_TYPE_DEVICE://device search over

            mDeviceSearchState = true;

            break;

            case SOURCE_TYPE.SOURCE_TYPE_XIAMI://xiami search over

            mXiamiSearchState = true;

            break;
            case SOURCE_TYPE.SOURCE_TYPE_HIFI:
                mHifiSearchState = true;
                break;

            default:break;
        }
        // All four done ends the round: mLoading is cleared before the destroyed-view check so
        // later loads can start, and the pull-to-refresh spinner is stopped.
        if(mPhoneSearchState && mDeviceSearchState && mXiamiSearchState && mHifiSearchState){

            mLoading = false;
            if(isViewDestroyed())
            {
                return;
            }


            mPullRefreshListView.onRefreshComplete();
        }


        // Every report, not only the last one, rebuilds the list, so results appear source by
        // source; the rebuild is posted rather than run inline, and while hidden the change is
        // only noted for onResumeOrVisible.
        if(isVisible){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateArtistListUi();
                }
            });

        } else {
            hasChangeInBackground = true;
        }
    }

    /**
     * 从xiami获取歌手
     */
    public void getXiaMiArtists(){
        // Requests the next Xiami page for the keyword; at -1 Xiami is finished or hidden, so
        // nothing is sent and nothing is reported.
        Log.d(TAG, "loadXiaMiFromSearch");

        if(mXiamiArtistsIndex == -1){
            return;
        }

        Log.d(TAG, "SearchArtists Now!!! mCurrentPageXiami = " + mCurrentPageXiami);

        // 设置筛选条件
        HashMap<String, Object> searchMap = new HashMap<String, Object>();
        searchMap.put("key", mKeyWord);
        searchMap.put("page", mCurrentPageXiami);
        XiamiCommonRequest.getSearchArtists(searchMap,
                new IXiamiDataCallback<ArtistList>() {

                    @Override
                    public void onSuccess(ArtistList artistListResponse) {

                        Log.d(TAG, " getXiaMiArtists success artistListsize ="
                                + artistListResponse.getTotal());

                        // A response that arrives after the view is gone is dropped without
                        // touching the buffers or reporting.
                        if (isViewDestroyed())
                        {
                            return;
                        }

                        // Pages are appended to the buffer, the page number advances only here,
                        // and the server's more flag decides whether the merge waits for another
                        // page; an empty page marks Xiami finished.
                        mXiaMiArtistList.addAll(artistListResponse.getArtists());
                        mCurrentPageXiami++;
                        mXiaMiHasMore = artistListResponse.isMore();

                        if(artistListResponse.getArtists().size() == 0){
                            mXiamiArtistsIndex = -1;
                        }

                        searchResultCallBack(SOURCE_TYPE.SOURCE_TYPE_XIAMI);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.d(TAG, "errorCode=" + errorCode + ",message="
                                + message);

                        if (isViewDestroyed())
                        {
                            return;
                        }
                        // A failed request stops Xiami until a rebuild or setKeyWord resets the
                        // cursor, and it still reports so the round can finish.
                        mXiamiArtistsIndex = -1;
                        searchResultCallBack(SOURCE_TYPE.SOURCE_TYPE_XIAMI);
                    }
                });
    }
    /**
     * Requests the next Hifi page by item offset; nothing is sent or reported when the cursor is
     * -1. Without a checked Hifi account it reports done at once with no data, so an empty buffer
     * puts Hifi at -1 in the next rebuild.
     */
    public void getHifiArtists(){
        Log.d(TAG, "loadHifiFromSearch");

        if(mHifiArtistsIndex == -1){
            return;
        }

        if (!mAppContext.mHifiAccountState.isAccountChecked()) {
            searchResultCallBack(SOURCE_TYPE.SOURCE_TYPE_HIFI);
            return;
        }

        Log.d(TAG, "SearchArtists Now!!! mCurrentPageHifi = " + mCurrentPageHifi);

        // 设置筛选条件
        HashMap<String, Object> mUrlParams = new HashMap<String, Object>();
        mUrlParams.put("searchtype", 10);
        // Offset paging: page 2 sends startitem 20 with maxitem 10.
        mUrlParams.put("startitem", mCurrentPageHifi * ITEMS_PER_PAGE_HIFI);
        mUrlParams.put("maxitem", ITEMS_PER_PAGE_HIFI);

        HashMap<String, Object> mFormParams = new HashMap<String, Object>();
        mFormParams.put("key", mKeyWord);

        HifiCommonRequest.search(mUrlParams, mFormParams,
                new IHifiDataCallback<SearchResults>() {

                    @Override
                    public void onSuccess(SearchResults artistListResponse) {

                        Log.d(TAG, " getHifiArtists success artistListsize ="
                                + artistListResponse.getTotal());

                        if (isViewDestroyed())
                        {
                            return;
                        }

                        mHifiArtistList.addAll(artistListResponse.getList());

                        // More remains while the items before this page plus this page's count
                        // stay below the total: page 0 with 10 of 23 gives 10 < 23, more; page 2
                        // with 3 gives 23, no more. The counter advances afterwards because the
                        // check needs this page's offset.
                        mHifiHasMore = (mCurrentPageHifi * ITEMS_PER_PAGE_HIFI + artistListResponse.getList().size())
                                < artistListResponse.getTotal();
                        mCurrentPageHifi++;

                        // Unlike Xiami, this tests the whole buffer, so an empty later page does
                        // not by itself end Hifi.
                        if(mHifiArtistList.size() == 0){
                            mHifiArtistsIndex = -1;
                        }

                        searchResultCallBack(SOURCE_TYPE.SOURCE_TYPE_HIFI);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.d(TAG, "errorCode=" + errorCode + ",message="
                                + message);

                        if (isViewDestroyed())
                        {
                            return;
                        }
                        mHifiArtistsIndex = -1;
                        searchResultCallBack(SOURCE_TYPE.SOURCE_TYPE_HIFI);
                    }
                });
    }
    /**
     * Queries MediaStore artists whose name contains the keyword, rebuilds the phone buffer from
     * scratch and reports at once, all on the calling thread; a % or _ in the keyword acts as a
     * LIKE wildcard.
     */
    public void getPhoneArtists(){
        if(mPhoneArtistsIndex == -1){
            return;
        }
        String selection = MediaStore.Audio.Artists.ARTIST + " like ?";
        String[] selectionArgs = new String[] { "%" + mKeyWord + "%" };
        Cursor c;
        mListPhoneArtist.clear();
        ContentResolver resolver = getActivity().getContentResolver();
        c = resolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, null, selection,
                selectionArgs,
                null);

        if (c.moveToFirst()) {
            do {
                long id = c
                        .getLong(c
                                .getColumnIndexOrThrow(MediaStore.Audio.Artists._ID));
                String name = c
                        .getString(c
                                .getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST));
                int tracks = c.getInt(c
                        .getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_TRACKS));


                // Artists with an empty name get the placeholder label so they still show and can
                // be tapped.
                if (TextUtils.isEmpty(name)) {
                    name = getResources().getString(R.string.noartist);
                    mListPhoneArtist.add(new AllSearchArtistListItemInfo(name,null,id,tracks,null,null,R.drawable.icon_bd,SOURCE_TYPE.SOURCE_TYPE_PHONE));
                } else {
                    mListPhoneArtist.add(new AllSearchArtistListItemInfo(name,null,id,tracks,null,null,R.drawable.icon_bd,SOURCE_TYPE.SOURCE_TYPE_PHONE));
                }



            } while (c.moveToNext());
        }

        c.close();
        // 添加未归档曲目
        ArrayList<String> list = mAppContext.mMusicScanManager.getMusicList();
        String artistName = getResources().getString(R.string.noartist);


        // One extra row, built from the scan manager's music list, is added under the placeholder
        // label when that list is non-empty and the label contains the keyword; its id is 0 and
        // its count is the list size.
        if (list.size() > 0 && artistName.contains(mKeyWord)) {
            mListPhoneArtist.add(new AllSearchArtistListItemInfo(artistName,null,0,list.size(),null,null,R.drawable.icon_bd,SOURCE_TYPE.SOURCE_TYPE_PHONE));
        }
        // No rows marks the phone source finished.
        if(mListPhoneArtist.size() == 0){
            mPhoneArtistsIndex = -1;
        }
        searchResultCallBack(SOURCE_TYPE.SOURCE_TYPE_PHONE);
    }
    /**
     * Searches the MPD device by artist and turns the returned songs into one row per distinct
     * artist name; the buffer is cleared before the request, so its rows fill in only when the
     * reply arrives.
     */
    public void getDeviceArtists(){




        if(mDeviceArtistsIndex == -1){
            return;
        }

        mListDeviceArtist.clear();
        Log.d(TAG, "get Artist from device");
        HashMap<String, Object> searchMap = new HashMap<String, Object>();
        searchMap.put("KEY_WORD", mKeyWord);
        searchMap.put("TYPE", "Artist");
        MpdCommonRequest.searchTracks(searchMap, new IMpdDataCallback<SongList>() {

            @Override
            public void onSuccess(SongList result) {
                Log.d(TAG,
                        "Search success ,get " + result.list.size()
                                + " songs");

                if (isViewDestroyed()){
                    return;
                }

                ArrayList<Song> songList = result.list;

                String artistName = getResources().getString(R.string.noartist);

                // Songs with an empty artist all fold into one placeholder row, and a name already
                // in the buffer is not added again.
                for (Song song : songList) {
                    String artist;
                    if (TextUtils.isEmpty(song.artist)) {
                        artist = artistName;
                    } else {
                        artist = song.artist;
                    }
                    boolean isIn = false;
                    for(AllSearchArtistListItemInfo info : mListDeviceArtist){
                        if(Str.isEqual(info.getName(),artist)){
                            isIn = true;
                            break;
                        }
                    }
                    if(!isIn){
                        // Device rows carry -1 for both id and count; the tap handler uses only
                        // the name.
                        mListDeviceArtist.add(new AllSearchArtistListItemInfo(artist,null,-1,-1,null,null,R.drawable.icon_sb,SOURCE_TYPE.SOURCE_TYPE_DEVICE));
                    }
                }


                // Zero songs marks the device source finished.
                if(songList.size() == 0){
                    mDeviceArtistsIndex = -1;
                }
                searchResultCallBack(SOURCE_TYPE.SOURCE_TYPE_DEVICE);


            }

            @Override
            public void onError(int errorCode, String message) {
                Log.d(TAG, "can't get artistlist,errorCode=" + errorCode
                        + ",message=" + message);

                if (isViewDestroyed())
                {
                    return;
                }

                // A failed device search ends that source and still reports, so the round can
                // finish.
                mDeviceArtistsIndex = -1;
                searchResultCallBack(SOURCE_TYPE.SOURCE_TYPE_DEVICE);
            }
        });
    }


    /**
     * Adapter variant for search results that shows no bottom text under an artist.
     */
    class  SearchResultArtistListAdapter  extends  AllSearchArtistListAdapter
    {
        public SearchResultArtistListAdapter(Context context, List<? extends AllSearchArtistListItemInfo> list) {
            super(context, list);
        }

        @Override
        public String getBottomText(int position) {
            return "";
        }
    }


    /**
     * Takes the new filter and rebuilds at once when shown, otherwise defers to onResumeOrVisible;
     * because the merge marks hidden sources -1, a rebuild also changes which sources the next
     * load queries.
     */
    SearchFilterManager.OnFilterChangeListener mOnFilterChangeListener = new SearchFilterManager.OnFilterChangeListener() {
        @Override
        public void onFilterChange(SearchFilterManager.SearchFilter filter) {
            mSearchFilter = filter;
            // 当前fragment被销毁，或者不在前台显示
            if (isVisible2()) {
                updateArtistListUi();
            } else {
                hasChangeInBackground = true;
            }
        }
    };

}
