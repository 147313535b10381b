/*
 * Shows a list of artists in one of two modes, with a letter side bar for jumping and a tap that
 * opens the artist's album list. In browse mode, loadArtists reads the artists from a local
 * database table on a worker thread and posts the rows back through mHandler. loadArtists2
 * separately asks the server for a total count, and compareNums logs both counts once both are
 * known. In search mode, loadArtistsFromSearch fetches server result pages one at a time and
 * appends them to mOriListArtist. Both modes feed updateArtistListUi, which builds or refreshes
 * the adapter over listArtist.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.dms500.AppContext;
import com.minelix.library.basis.Log;
import com.minelix.library.sortlistview.CharacterParser;
import com.minelix.library.sortlistview.PinyinComparator2;
import com.minelix.library.sortlistview.SideBar;
import com.minelix.solo.R;
import com.minelix.solo.adapter.XiamiArtistListAdapter;
import com.minelix.solo.adapter.XiamiArtistListItemInfo;
import com.minelix.solo.util.XiamiArtistUpdateManager;
import com.minelix.solo.xiami.IXiamiDataCallback;
import com.minelix.solo.xiami.XiamiCommonRequest;
import com.minelix.solo.xiami.cache.XiamiArtistDatabase;
import com.minelix.solo.xiami.cache.XiamiArtistEntity;
import com.minelix.solo.xiami.data.Artist;
import com.minelix.solo.xiami.data.ArtistList;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class XiamiArtistListFragment extends BaseSupportFragment {
    private static final String TAG = "XiamiArtistListFragment";

    /**
     * Created with the fragment, so it is bound to the looper of the constructing thread; database
     * results are posted through it so that list and view changes happen on that thread.
     */
    private Handler mHandler = new Handler();
    private long mCategoryId = -1;
    private String mTagName;
    private boolean first;
    private boolean mLoading;
    /**
     * Next search page to request, starting at 1. Search mode and loadArtists2 both write it.
     */
    int mCurrentPage;
    /**
     * Set only from a search response; pull-to-refresh and end-of-list loading check it before
     * fetching another page.
     */
    boolean mHasMore = false;

    String mStrType = "chinese_B";
    String mStrTableName = "";

    /**
     * -1 means the count is not known yet; compareNums waits until neither count is -1.
     */
    int mNumFromServer = -1;
    int mNumFromDatabase = -1;

    /**
     * Guards loadArtists2 only. mLoading is shared by loadArtists and loadArtistsFromSearch, so
     * those two never overlap.
     */
    private boolean mLoading2;
    private String mKeyWord;

    protected 	ListView list_artist;
    private 	PullToRefreshListView mPullRefreshListView;
    View 		mListEmptyView;
    View 		mListErrorView;
    private 	int mTotalSearchArtist;

    private 	boolean mIsShowSearchResult = false;
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    protected PinyinComparator2 pinyinComparator;
    protected XiamiArtistListAdapter mArtistAdapter;
    protected List<XiamiArtistListItemInfo> listArtist;

    /**
     * Raw artists from all search pages fetched so far; each new page is appended and the whole
     * list is rendered again.
     */
    List<Artist> mOriListArtist;

    /**
     * Carries up to three values into a posted callback; run does nothing, so each use overrides
     * it and casts the fields back.
     */
    class DeliveryRunnable implements Runnable {
        public Object mObject1;
        public Object mObject2;
        public Object mObject3;

        public DeliveryRunnable() {
            this(null, null, null);
        }
        public DeliveryRunnable(Object object1) {
            this(object1, null, null);
        }
        public DeliveryRunnable(Object object1, Object object2) {
            this(object1, object2, null);
        }
        public DeliveryRunnable(Object object1, Object object2, Object object3) {
            mObject1 = object1;
            mObject2 = object2;
            mObject3 = object3;
        }

        @Override
        public void run() {
        }
    }

    boolean mIsDownloadLocked;
    boolean mIsUnderViewPager;
    boolean mIsPaused;
    XiamiArtistUpdateManager mXiamiArtistUpdateManager;
    XiamiArtistDatabase mXiamiArtistDatabase;

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_xiami_artist_list;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        mCurrentPage = 1;
        mHasMore = false;
        mLoading = false;
        mLoading2 = false;
        first = true;
        mIsDownloadLocked = false;
        listArtist = new ArrayList<XiamiArtistListItemInfo>();
        mOriListArtist = new ArrayList<Artist>();
        // Both the update manager and the database come from the shared app context, so this must
        // run after the base initViews has made mAppContext usable.
        mXiamiArtistUpdateManager = mAppContext.mXiamiArtistUpdateManager;

        // A null adapter makes the next updateArtistListUi create and attach a new one, and makes
        // onVisible start loading.
        mArtistAdapter = null;
        mXiamiArtistDatabase = mAppContext.mXiamiArtistDatabase;
        InitAllView(view);
    }

    protected void InitAllView(View view)
    {
        mListEmptyView = view.findViewById(R.id.list_empty_view);
        mListErrorView = view.findViewById(R.id.list_error_view);

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator2();

        final SideBar sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        TextView dialog = (TextView) view.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);


        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if(mArtistAdapter == null)
                {
                    return;
                }
                // 该字母首次出现的位置
                int position = mArtistAdapter.getPositionForSection(s.charAt(0));
                // -1 means no entry has that letter, so the list does not move; otherwise the +1
                // matches the one-row offset used by the item click handler.
                if (position != -1) {
                    list_artist.setSelection(position + 1);
                }
            }
        });
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list_pullList);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull during a load keeps the accumulated results and the page number, so the
                // running request continues from where it was.
                if(!mLoading) {
                    mOriListArtist.clear();
                    mCurrentPage = 1;
                }
                if(mIsShowSearchResult)
                {
                    // In search mode a pull fetches again from the first page, or while the server
                    // has reported more pages.
                    if(mHasMore || mCurrentPage == 1)
                    {
                        loadArtistsFromSearch();
                    }
                }
                else
                {
                    // Browse mode reloads the whole table, so the page reset above has no effect
                    // here.
                    loadArtists();
                }
            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                Log.d(TAG, "mCurrentPage=" + mCurrentPage + ",mHasMore=" + mHasMore);
                if(mIsShowSearchResult)
                {
                    if(mHasMore)
                    {

                        loadArtistsFromSearch();
                    }
                }
                else
                {
                    if(mHasMore) {
                        loadArtists();
                    }
                }
                boolean hassRefresh = mHasMore;
            }
        });
        list_artist = mPullRefreshListView.getRefreshableView();

        list_artist.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id)
            {
                // List positions are one ahead of indexes in listArtist; the size check drops any
                // position past its end.
                final int iPos = position - 1;
                if(iPos < listArtist.size()) {
                    XiamiAlbumListFragment xiamiAlbumListFragment = new XiamiAlbumListFragment();
                    xiamiAlbumListFragment.setmIfNeedChangeMainTitle(true);
                    xiamiAlbumListFragment.setMainTitle(listArtist.get(iPos).name);
                    // The album fragment takes an int id, so the item's id is narrowed here.
                    xiamiAlbumListFragment.setArtistId((int) listArtist.get(iPos).id);
                    showNewFragment(xiamiAlbumListFragment);
                }
            }
        });
    }

    /**
     * Every button callback is empty, so row buttons cause no action here.
     */
    XiamiArtistListAdapter.OnButtonClickListener mOnButtonClickListener = new XiamiArtistListAdapter.OnButtonClickListener() {
        @Override
        public void onClickAdd(int view) {

        }

        @Override
        public void onClickPlayAll(int view) {

        }

        @Override
        public void onClickEdit(int view) {

        }

        @Override
        public void onCoverDrawableNull(int view) {

        }
    };
    public void setKeyWord(String strKeyWord)
    {
        Log.d(TAG, "setKeyWord = " + strKeyWord);
        mKeyWord = strKeyWord;
    }
    /**
     * Replaces the list that search pages are appended to, and sets the total passed to the
     * closing entry when the search has no more pages.
     */
    public void setOriArtistLists(List<Artist> listArtist, int allCount)
    {
        mOriListArtist = listArtist;
        mTotalSearchArtist = allCount;
    }
    public void setShowSearchResult()
    {
        mIsShowSearchResult = true;
    }

    @Override
    protected void onVisible() {
        Log.d(TAG, getFragmentName() + " onVisible ");
        // An existing adapter means the list is already loaded, so becoming visible again does not
        // query again.
        if(mArtistAdapter!=null){
            return;
        }
        if(!mIsShowSearchResult) {
            // Posting runs both loads after the current message instead of inside the visibility
            // callback. The database read and the server count then run side by side, since they
            // use different loading flags.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadArtists();
                    loadArtists2();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only on the first resume. A fragment inside a ViewPager leaves its first load to
        // onVisible, so tabs that are never shown are not loaded.
        if(first) {
            Log.d(TAG, "onResume first");
            first = false;
            if(mIsShowSearchResult)
            {
                loadArtistsFromSearch();
            }
            else if(!mIsUnderViewPager) {
                loadArtists();
            }
        }
        mIsPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsPaused = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching and nulling the adapter lets a recreated view build a fresh adapter, and lets
        // onVisible load again.
        list_artist.setAdapter(null);
        mArtistAdapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getFragmentName() {
        return "XiamiArtistListFragment";
    }

    class XmArtistListAdapter extends XiamiArtistListAdapter
    {
        public XmArtistListAdapter(Context context,
                                   List<? extends XiamiArtistListItemInfo> objects) {
            super(context, objects);
        }

        @Override
        public String getBottomText(int position) {
            // Every row gets an empty bottom text.
            return "";
        }
    }
    public void setArtistType(String strType)
    {
        mStrType = strType;
    }
    public void setTableName(String strName)
    {
        mStrTableName = strName;
    }

    Drawable getDefaultCoverImage()
    {
        // Without an activity, getResources cannot be used, so the caller gets null.
        if(getActivity() == null)
        {
            return null;
        }
        return getResources().getDrawable(R.drawable.icon_music);
    }
    protected void updateArtistListUi(List<Artist> listItemInfo)
    {
        Log.d(TAG, "updateArtistListUi,list.count = " + listItemInfo.size());
        // The list is rebuilt from the input on each call, so the adapter always shows only what
        // was last passed in.
        listArtist.clear();
        ArrayList<XiamiArtistListItemInfo> listOneLetters = new ArrayList<XiamiArtistListItemInfo>();
        ArrayList<XiamiArtistListItemInfo> listFilterDateList = new ArrayList<XiamiArtistListItemInfo>();
        for (Artist info : listItemInfo)
        {
            XiamiArtistListItemInfo item = new XiamiArtistListItemInfo(info.getArtistName(), null, info.getArtistId(), info.getCountLikes(),info.getEnglishNameShort(), info.getRecommends(), info.getArtistLogo());
            // In browse mode an artist with more than 20000 likes is added to both the popular
            // list and the full list. For example, 25000 likes goes to both, while 5000 likes goes
            // only to the full list.
            if(!mIsShowSearchResult)
            {
                if(item.countLikes > 20000)
                {
                    listOneLetters.add(item);
                }
                listFilterDateList.add(item);
            }
            else
            {
                listArtist.add(item);
            }
        }
        if(!mIsShowSearchResult) {
            // Popular artists first, by likes descending
            Collections.sort(listOneLetters, new Comparator<XiamiArtistListItemInfo>() {
                @Override
                public int compare(XiamiArtistListItemInfo item1, XiamiArtistListItemInfo item2) {
                    if (item1.countLikes < item2.countLikes) {
                        return 1;
                    } else if (item1.countLikes == item2.countLikes) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
            // The full list is sorted by pinyin before the popular items are relabelled, so this
            // sort uses their own letters.
            Collections.sort(listFilterDateList, pinyinComparator);
            for (XiamiArtistListItemInfo item : listOneLetters) {
                // The same item objects also sit in listFilterDateList, so the "?" letter is set
                // on those entries too.
                item.setSortLetters("?");
            }
            listArtist.addAll(listOneLetters);
            listArtist.addAll(listFilterDateList);
        }
        // A closing entry built from a count is appended only when there is at least one artist.
        if(!listArtist.isEmpty())
        {
            if(mIsShowSearchResult)
            {
                Log.d(TAG, "hasMore = " + mHasMore);
                // In search mode the total is added only after the last page, so the entry does
                // not show while more pages can be loaded.
                if(!mHasMore) {
                    listArtist.add(new XiamiArtistListItemInfo(mTotalSearchArtist));
                }
            }
            else
            {
                // In browse mode the count is the number of rows taken before this entry is added.
                // With 3 popular and 50 full entries it is 53.
                listArtist.add(new XiamiArtistListItemInfo(listArtist.size()));
            }
        }
        if(mArtistAdapter == null) {
            mArtistAdapter = new XmArtistListAdapter(getActivity(), listArtist);
            mArtistAdapter.setOnButtonClickListener(mOnButtonClickListener);
            list_artist.setAdapter(mArtistAdapter);
        }else{
            // Updating the existing adapter keeps the list view's adapter in place.
            mArtistAdapter.refresh(listArtist);
        }
    }
    @Override
    public void setIsUnderViewPager(boolean isUnderViewPager)
    {
        mIsUnderViewPager = isUnderViewPager;
    }
    public void loadArtistsFromSearch()
    {
        Log.d(TAG, "loadArtistFromSearch");
        // Returns while any load is running, so a second pull or end-of-list event cannot request
        // the same page twice.
        if(mLoading) {
            return;
        }
        mLoading = true;
        Log.d(TAG, "SearchArtists Now!!! mCurrentPage = " + mCurrentPage);
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("key", mKeyWord);
        params.put("page",mCurrentPage);
        XiamiCommonRequest.getSearchArtists(params, new IXiamiDataCallback<ArtistList>() {
            @Override
            public void onSuccess(final ArtistList artistList) {
                Log.d(TAG, "artistList=" + artistList);
                // A response after the view is gone is dropped before it can touch the list views.
                if (isViewDestroyed()) {
                    return;
                }
                mOriListArtist.addAll(artistList.getArtists());
                list_artist.setEmptyView(mListEmptyView);
                mHasMore = artistList.isMore();
                updateArtistListUi(mOriListArtist);
                // The page advances only after a successful page, so a failed request is repeated
                // with the same page number.
                mCurrentPage++;
                mLoading = false;
                mPullRefreshListView.onRefreshComplete();
            }
            @Override
            public void onError(final int errorCode, final String message) {
                Log.d(TAG, "errorCode=" + errorCode + ",message=" + message);
                if (isViewDestroyed()) {
                    return;
                }
                // On failure the error view is shown and the list is emptied, while mOriListArtist
                // keeps the pages already fetched.
                mLoading = false;
                list_artist.setEmptyView(mListErrorView);
                updateArtistListUi(new ArrayList<Artist>());
                mPullRefreshListView.onRefreshComplete();
            }
        });
    }
    public void loadArtists()
    {
        if(mLoading) {
            return;
        }
        mLoading = true;
        new Thread()
        {
            @Override
            public void run()
            {
                final List<Artist> listClr = new ArrayList<Artist>();
                long t = System.currentTimeMillis();
                Cursor c = null;
                // The app-wide lock keeps this read from overlapping other code that takes the
                // same lock around the artist database; the finally block always releases it.
                AppContext.getInstance().mLockXiamiArtistDatabase.lock();
                try
                {
                    // Only artists with more than 1000 likes are read; the bound is passed as a
                    // string argument for the placeholder.
                    c=mXiamiArtistDatabase.query(mStrTableName, XiamiArtistEntity.projections, "countLikes>?", new String[]{"1000"}, null);
                    if(c!=null&&c.moveToFirst())
                    {
                        do
                        {
                            final Artist item = new Artist();
                            // A row whose columns cannot be read is still added, with whatever
                            // fields were set before the failure.
                            try
                            {
                                item.setArtistId(c.getInt(c.getColumnIndexOrThrow("_id")));
                                item.setArtistName(c.getString(c.getColumnIndexOrThrow("artistName")));
                                item.setArtistLogo(c.getString(c.getColumnIndexOrThrow("artistLogo")));
                                item.setCountLikes(c.getInt(c.getColumnIndexOrThrow("countLikes")));
                                item.setArea(c.getString(c.getColumnIndexOrThrow("area")));
                                item.setEnglishName(c.getString(c.getColumnIndexOrThrow("englishName")));
                                item.setRecommends(c.getInt(c.getColumnIndexOrThrow("recommends")));
                                item.setGender(c.getString(c.getColumnIndexOrThrow("gender")));
                                item.setCategory(c.getInt(c.getColumnIndexOrThrow("category")));
                                item.setDescription(c.getString(c.getColumnIndexOrThrow("description")));
                            }
                            catch (Exception e)
                            {
                                Log.e(TAG, e.toString());
                            }
                            listClr.add(item);
                        } while(c.moveToNext());
                    }
                }
                catch (Exception e)
                {
                    // A failed query hands on what was read, so the loading flag still clears.
                    Log.e(TAG, e.toString());
                }
                finally
                {
                    if(c != null)
                    {
                        c.close();
                    }
                    // Runs before the lock is released, so any closing of the database happens
                    // while no other holder can use it.
                    mXiamiArtistDatabase.checkClose();
                    AppContext.getInstance().mLockXiamiArtistDatabase.unlock();
                }
                t = System.currentTimeMillis() - t;
                Log.d(TAG, "query t=" + t);
                // The list is handed over in mObject1 so the UI update runs on mHandler's thread,
                // not on this worker thread.
                mHandler.post(new DeliveryRunnable(listClr) {
                    @Override
                    public void run() {
                        if (isViewDestroyed()) {
                            return;
                        }
                        final List<Artist> listClr = (List<Artist>) mObject1;
                        long t = System.currentTimeMillis();
                        list_artist.setEmptyView(mListEmptyView);
                        updateArtistListUi(listClr);
                        t = System.currentTimeMillis() - t;
                        Log.d(TAG, "update t=" + t);
                        mLoading = false;
                        // Saves the database count so compareNums can run once the server total is
                        // also known.
                        mNumFromDatabase = listClr.size();
                        compareNums();
                        mPullRefreshListView.onRefreshComplete();
                    }
                });
            }
        }.start();
    }
    public void loadArtists2()
    {
        if(mLoading2) {
            return;
        }
        mLoading2 = true;
        // Resets the shared page counter to 1 as well as requesting page 1 here.
        mCurrentPage = 1;
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("type", mStrType);
        params.put("page",mCurrentPage);
        // Only the response's total is used, so two entries are enough for each request.
        params.put("limit",2);
        XiamiCommonRequest.getArtistWordbook(params, new IXiamiDataCallback<ArtistList>() {
            @Override
            public void onSuccess(final ArtistList artistList) {
                Log.d(TAG, "artistList=" + artistList);
                if (isViewDestroyed()) {
                    return;
                }
                // Whichever of this response and the database load arrives second makes
                // compareNums log both numbers.
                mNumFromServer = artistList.getTotal();
                compareNums();
                mLoading2 = false;
            }
            @Override
            public void onError(final int errorCode, final String message) {
                Log.d(TAG, "errorCode=" + errorCode + ",message=" + message);
                if (isViewDestroyed()) {
                    return;
                }
                // On error mNumFromServer stays -1, so compareNums does nothing for this load.
                mLoading2 = false;
            }
        });
    }
    public void compareNums()
    {
        // Runs only when both counts are known; until then, each caller returns here without
        // effect.
        if(mNumFromServer == -1 || mNumFromDatabase == -1)
        {
            return;
        }
        Log.d(TAG, "compareNums mNumFromServer=" + mNumFromServer + ",mNumFromDatabase=" + mNumFromDatabase);
    }
}
