/*
 * Shows a pull-to-refresh list that starts with a preset list of SliderContent entries and appends
 * album pages fetched through HifiCommonRequest.getAlbumList. Fetched albums are turned into
 * SliderContent entries of type "album" and collected in mSliderContentListMore.
 * updateCombinedAlbumList joins the preset and fetched lists, and updateAlbumListUi turns the
 * result into listAlbum rows for the adapter. A tap on a row opens a track list or album list
 * fragment, chosen by the entry's type string. mCurrentItem, mTotalNum, mHasMore and mLoading hold
 * the paging state between requests. setSliderContentList must be called before the list is built,
 * because updateCombinedAlbumList passes the preset list straight to addAll.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.library.basis.Log;
import com.minelix.library.text.Str;
import com.minelix.library.widget.PostToast;
import com.minelix.solo.R;
import com.minelix.solo.adapter.HifiAlbumListAdapter;
import com.minelix.solo.adapter.HifiAlbumListItemInfo;
import com.minelix.solo.adapter.HifiFirstPageListItemInfo;
import com.minelix.solo.hifi.HifiCommonRequest;
import com.minelix.solo.hifi.HifiTools;
import com.minelix.solo.hifi.IHifiDataCallback;
import com.minelix.solo.hifi.data.AlbumList;
import com.minelix.solo.hifi.data.AlbumListItem;
import com.minelix.solo.hifi.data.Music;
import com.minelix.solo.hifi.data.SliderContent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.minelix.solo.util.SOURCE_TYPE;

public class HifiFirstPageListFragment extends BaseSupportFragment {
    private static final String TAG = "HifiFirstPageListFragment";

    public final static int ALBUM_TYPE_UNDER_RADIO = 2;
    public final static int ALBUM_TYPE_UNDER_MENU =2; 
    public final static int ALBUM_TYPE_UNDER_ARTIST =3;
	
    /**
     * mCurrentItem is the server offset for the next request, and grows by the count each response
     * reports. mTotalNum is the server's total, and stays 0 until the first response arrives.
     */
    int mCurrentItem;
    int mCurrentPage;
    int mTotalNum;
    View mViewBusy;
    boolean mHasMore = false;
    private boolean mLoading;
    private boolean first;
    
    protected ListView list_album;
    protected List<HifiFirstPageListItemInfo> listAlbum;
    protected HifiAlbumListAdapter mAlbumAdapter;
    protected int mAlbumType = ALBUM_TYPE_UNDER_ARTIST;
	PostToast	  mPostToast;
	
	long   mArtistId;
	int    mMenuId;  
	View   mListEmptyView;
	View   mListErrorView;
	private boolean	mIsShowSearchResult = false;
	boolean mIsPaused;
	
	private PullToRefreshListView mPullRefreshListView;
    
    List<SliderContent> mSliderContentList;
    List<SliderContent> mSliderContentListMore;
    
	@Override
	public void initViews(View view) {
		super.initViews(view);
		// Resets the paging state each time a view is created, so a recreated view starts again
		// from offset 0 with an empty fetched list.
		mCurrentPage = 0;
		mCurrentItem = 0;
		mTotalNum = 0;
		mHasMore = false;
		mLoading = false;
		first    = true;
		mIsDownloadLocked = false;
        mSliderContentListMore = new ArrayList<SliderContent>();
		listAlbum=new ArrayList<HifiFirstPageListItemInfo>();
		mAlbumAdapter=null;
        InitAllView(view);
	}
	
	protected void InitAllView(View view) {
        mListEmptyView = view.findViewById(R.id.list_empty_view);
        mListErrorView = view.findViewById(R.id.list_error_view);
        mSubTitleBar = (LinearLayout) view.findViewById(R.id.sub_title_bar);
        if(mIfNeedSubTitle)
        {
            mSubTitleBar.setVisibility(View.VISIBLE);
            ((ImageButton)view.findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSupportFragmentManage.onFragmentPop();
                }
            });
            ((TextView)view.findViewById(R.id.text_title)).setText(mSubTitleStr);
        }
    	mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list_pullList);
    	mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String mLabel = DateUtils.formatDateTime(getActivity().getApplicationContext(),
	                    System.currentTimeMillis(),
	                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
	                            | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(mLabel);
				// A pull refresh resets the offset and clears the fetched entries. The response
				// then rebuilds the list from the preset entries plus the first page. mTotalNum
				// keeps its old value.
				mCurrentItem = 0;
                mSliderContentListMore.clear();
				mHasMore     = false;
				loadAlbumList();
			}
		});
    	
    	mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				com.minelix.library.basis.Log.d(TAG, "mCurrentPage=" + mCurrentPage + ",mHasMore=" + mHasMore);
				// Loads more when no total has been received yet or the last response reported
				// more items. The mLoading guard in loadAlbumList stops duplicate requests while
				// one is running.
				if(mTotalNum == 0 || mHasMore)
				{
					loadAlbumList();
				}
			}
		});
    	
        list_album = mPullRefreshListView.getRefreshableView();
        list_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the pull-to-refresh header occupies the first list position
                int pos = position - 1;
				if(pos < listAlbum.size()){
					//should judge the type 
					SliderContent extra = (SliderContent)listAlbum.get(pos).extra;
					// Chooses the target by the entry's type string. Track entries open a track
					// list, album entries open an album's tracks, broadcast entries open an album
					// list under the radio type, and musiclist entries open a music-list track
					// view. Any other type is logged and shown as a toast.
					if(Str.isEqual(extra.getType(),"track")){
						//convert to a track list
						List<Music> tracks = new ArrayList<Music>();
						Music track=new Music();
                        track.setId(extra.getContentId());
                        track.setName(extra.getContentTitle());
                        track.setArtist(extra.getArtistName());
                        track.setAlbumimg(extra.getImgUrl());
                        track.setAlbumname(extra.getAlbumName());
                        track.setPrice(extra.getPrice());

						tracks.add(track);
						HifiTrackListFragment trackListFragment=new HifiTrackListFragment();
						trackListFragment.setTrackType(HifiTrackListFragment.TRACK_TYPE.TRACK_TYPE_UnderFristPageTrack);
						trackListFragment.setTrackLists(tracks, 1);
                        if(mIfNeedSubTitle)
                        {
                            trackListFragment.setSubTitle(listAlbum.get(pos).name);
                            trackListFragment.setIfNeedSubTitle(true);
                        }

						trackListFragment.setMainTitle(listAlbum.get(pos).name);
						trackListFragment.setAlbumId(listAlbum.get(pos).id);
						trackListFragment.setmCoverUrl(listAlbum.get(pos).coverUrl);
						showNewFragment(trackListFragment);
					}
					else if(Str.isEqual(extra.getType(),"album")){
						HifiTrackListFragment trackListFragment=new HifiTrackListFragment();
						trackListFragment.setTrackType(HifiTrackListFragment.TRACK_TYPE.TRACK_TYPE_UnderAlbum);
						Log.d(TAG,"albumId = "+listAlbum.get(pos).id);
                        if(mIfNeedSubTitle)
                        {
                            trackListFragment.setSubTitle(listAlbum.get(pos).name);
                            trackListFragment.setIfNeedSubTitle(true);
                        }
						trackListFragment.setMainTitle(listAlbum.get(pos).name);
						trackListFragment.setAlbumId(listAlbum.get(pos).id);
						// Album rows pass coverUrlBig, while the track and musiclist branches pass
						// coverUrl.
						trackListFragment.setmCoverUrl(listAlbum.get(pos).coverUrlBig);
						showNewFragment(trackListFragment);
					}
					else if(Str.isEqual(extra.getType(),"broadcast")){
						Log.d(TAG, "radioId = "+listAlbum.get(pos).id);
						HifiAlbumListFragment albumFrag=new HifiAlbumListFragment();
						albumFrag.setmIfNeedChangeMainTitle(true);
                        albumFrag.setMainTitle(listAlbum.get(pos).name);
						// The broadcast id is passed through setArtistId, together with the radio
						// album type.
						albumFrag.setArtistId(listAlbum.get(pos).id);
						albumFrag.setAlbumType(ALBUM_TYPE_UNDER_RADIO);
						showNewFragment(albumFrag);
					}
					else if(Str.isEqual(extra.getType(),"musiclist")){
						Log.d(TAG, "musicListId = "+listAlbum.get(pos).id);
						HifiTrackListFragment trackListFragment=new HifiTrackListFragment();
						trackListFragment.setTrackType(HifiTrackListFragment.TRACK_TYPE.TRACK_TYPE_UnderMusicList);
                        if(mIfNeedSubTitle)
                        {
                            trackListFragment.setSubTitle(listAlbum.get(pos).name);
                            trackListFragment.setIfNeedSubTitle(true);
                        }
                        trackListFragment.setMainTitle(listAlbum.get(pos).name);
						trackListFragment.setAlbumId(listAlbum.get(pos).id);
						trackListFragment.setmCoverUrl(listAlbum.get(pos).coverUrl);
						showNewFragment(trackListFragment);
					}
					else{
						Log.e(TAG ,"unknown type = "+extra.getType());
						mSupportFragmentManage.toast("未知类型:"+extra.getType());
					}
				}
			}
		});
        mViewBusy=view.findViewById(R.id.img_busy);
    }

	private int mTotalSearchAlbum;
    
    private boolean mIfNeedSubTitle=false;
    private boolean mIfNeedChangeMainTitle=false;

	public void setIfNeedSubTitle(boolean ifNeddSubTitle) {
		mIfNeedSubTitle = ifNeddSubTitle;
		mIfNeedSubTitle=false;
	}
	
	public void setmIfNeedChangeMainTitle(boolean mIfNeedChangeMainTitle) {
		this.mIfNeedChangeMainTitle = mIfNeedChangeMainTitle;
	}
	
	private String mMainTitle;
	private LinearLayout mSubTitleBar;
	private String mSubTitleStr;
	
	public void setMainTitle(String str)
    {
		mMainTitle=str;
    }

    public void setSubTitle(String str)
    {
        mSubTitleStr = str;
    }

	public void setKeyWord(String string) {
		Log.d(TAG, "setKeyWord = " + string);
		mKeyWord = string;
	}

	public void setShowSearchResult() {
		mIsShowSearchResult = true;
	}
	
	private Handler mHandler = new Handler();
	
	/**
	 * Returns while an adapter exists, so the rows are built only once for each view. Otherwise it
	 * posts the build to the handler. When the preset list has fewer than 5 entries, it also
	 * fetches the first album page to fill the screen.
	 */
	@Override
	protected void onVisible() {
		Log.d(TAG, getFragmentName() + " onVisible ");
		if(null != mAlbumAdapter){
			return;
		}
		if(!mIsShowSearchResult){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					updateCombinedAlbumList();
                    if(null != mSliderContentList && mSliderContentList.size() < 5){
                            loadAlbumList();
                    }
				}
			});
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
        // Detaching and clearing the adapter makes onVisible and updateAlbumListUi build a new
        // adapter for the next view.
        list_album.setAdapter(null);
        mAlbumAdapter = null;
	}
	boolean mIsUnderViewPager;
	@Override
	public void setIsUnderViewPager(boolean isUnderViewPager){
		mIsUnderViewPager = isUnderViewPager;
	}
	
	@Override
	public void onResume() {
		super.onResume();
        // Does nothing until the fragment is shown.
        if(!isShowed())
        {
            return ;
        }
		// On the first shown resume, the list is built here only outside a ViewPager. Inside one,
		// onVisible builds it.
		if(first)
		{
			first=false;
			if(!mIsUnderViewPager)
			{
				updateCombinedAlbumList();
			}
		}
		if(!mIsUnderViewPager){
			if(mSupportFragmentManage.getTitleBar()!=null)
			{
				// Search results and subtitle mode hide the shared title bar. Otherwise it shows
				// either the custom main title or the source name.
				if(mIsShowSearchResult || mIfNeedSubTitle)
				{
					mSupportFragmentManage.getTitleBar().setVisible(false);
				}
				else
				{
					if(mIfNeedChangeMainTitle)
					{
						mSupportFragmentManage.getTitleBar().setTitle(mMainTitle, 0);
					}
					else
					{
						mSupportFragmentManage.getTitleBar().setTitle(getString(R.string.source_hifi),0);
					}
					mSupportFragmentManage.getTitleBar().setVisible(true);
				}
				mSupportFragmentManage.getTitleBar().setSourceType(SOURCE_TYPE.SOURCE_TYPE_HIFI);
			}

			if(mSupportFragmentManage.getBottomBar()!=null){
				mSupportFragmentManage.getBottomBar().setVisible(true);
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
	public void onDestroy() {
		super.onDestroy();
        
	}
	
	@Override
	public int getFragmentLayoutResId() {
		return R.layout.fragment_xiami_album_list;
	}
	
	@Override
	public String getFragmentName() {
		return TAG;
	}
	
	/**
	 * Returns null when the fragment is not attached, so the resources are never read without an
	 * activity.
	 */
	Drawable getDefaultCoverImage() {
		if (getActivity() == null) {
			return null;
		}
		return getResources().getDrawable(R.drawable.icon_music);
	}
	
	boolean mIsDownloadLocked;
	private String  mKeyWord;
	
    /**
     * Page size sent as maxitems in each album request.
     */
    final int ITEMS_PER_PAGE = 15;
    
	/**
	 * All callbacks are empty, so adapter button events have no effect in this list.
	 */
	HifiAlbumListAdapter.OnButtonClickListener mOnButtonClickListener = new HifiAlbumListAdapter.OnButtonClickListener() {

		@Override
		public void onCoverDrawableNull(int position) {
		}

        @Override
        public void onClickEdit(int position) {

        }

        @Override
        public void onClickAdd(int position) {

        }

        @Override
        public void onClickPlayAll(int position) {

        }
    };

	/**
	 * Rebuilds listAlbum from scratch on every call, then appends one footer row created from an
	 * int. In search mode the footer is added only when no pages remain, and it carries
	 * mTotalSearchAlbum. Otherwise it always carries the number of content rows. For example, 12
	 * albums give a footer built with 12, for 13 rows in all. No footer is added when the list is
	 * empty.
	 */
	protected void updateAlbumListUi(List<SliderContent> albums) {		
		Log.d(TAG, "updateAlbumListUi");
		listAlbum.clear();
		
		for(SliderContent album : albums){
			listAlbum.add(new HifiFirstPageListItemInfo(album.getContentTitle(), null, album.getContentId(), album.getArtistName(), 0, null, HifiTools.genSmallImageUrl(album.getImgUrl()), HifiTools.genBigImageUrl(album.getImgUrl()), album));
		}
		if(!listAlbum.isEmpty()){
			if (mIsShowSearchResult) {
				Log.d(TAG, "hasMore = "+mHasMore);
				if (!mHasMore) {
					listAlbum.add(new HifiFirstPageListItemInfo(mTotalSearchAlbum));
				}
			} else {
				listAlbum.add(new HifiFirstPageListItemInfo(listAlbum.size()));
			}
		}
		
		// Creates the adapter once per view and only refreshes it afterwards.
		if (mAlbumAdapter == null) {
			mAlbumAdapter = new TempAlbumListAdapter(getActivity(), listAlbum);
			mAlbumAdapter.setOnButtonClickListener(mOnButtonClickListener);
			list_album.setAdapter(mAlbumAdapter);
		} else {
			mAlbumAdapter.refresh(listAlbum);
		}
	}
	
    public void setSliderContentList(List<SliderContent> list)
    {
        mSliderContentList = list;
    }
	
	/**
	 * Adapter that shows an empty bottom text for every row.
	 */
	class TempAlbumListAdapter extends HifiAlbumListAdapter {

        public TempAlbumListAdapter(Context context, List<? extends HifiAlbumListItemInfo> list) {
            super(context, list);
        }

        @Override
        public String getBottomText(int position) {
            return "";
        }
    }
	
	public void setMenuId(int id){
		mMenuId = id;
	}
	/**
	 * Keeps the preset entries first and the fetched entries after them, in the order they
	 * arrived.
	 */
	protected void updateCombinedAlbumList() {
        List<SliderContent> combinedAlbumList = new ArrayList<SliderContent>();
        combinedAlbumList.addAll(mSliderContentList);
        combinedAlbumList.addAll(mSliderContentListMore);
        updateAlbumListUi(combinedAlbumList);
    }

	protected void loadAlbumList(){
		// Only one request runs at a time. The flag is cleared in both callbacks.
		if(mLoading){
			return;
		}
		mLoading = true;
		HashMap<String, Object> args = new HashMap<String, Object>();
        // Requests the menu's albums starting at the current offset, with up to ITEMS_PER_PAGE
        // items and the menu album type.
        args.put("id",mMenuId);
        args.put("startitem",mCurrentItem);
        args.put("maxitems" ,ITEMS_PER_PAGE);
        args.put("type",ALBUM_TYPE_UNDER_MENU);
		HifiCommonRequest.getAlbumList(args, new IHifiDataCallback<AlbumList>() {
			@Override
			public void onSuccess(AlbumList albumList) {
				// If the view is gone, it returns before touching any views. mLoading then stays
				// true until initViews resets it for a new view.
				if(isViewDestroyed()){
					return;
				}
                if(null != albumList){
                    // The offset advances by the server's count, including albums skipped below.
                    // For example, with a total of 40, pages of 15, 15 and 10 move the offset to
                    // 15, 30 and then 40. mHasMore turns false once the offset reaches the total.
                    mCurrentItem += albumList.getNum();
                    mTotalNum = albumList.getTotal();
                    if(mCurrentItem >= mTotalNum){
                        mHasMore = false;
                    }
                    else{
                        mHasMore = true;
                    }
                    for(AlbumListItem item : albumList.getAlbum())
                    {
                        SliderContent sliderContent = new SliderContent();
                        sliderContent.setContentTitle(item.getName());
                        sliderContent.setContentId(item.getId());
                        sliderContent.setArtistName(item.getArtist());
                        sliderContent.setImgUrl(item.getSmallimg());
                        sliderContent.setType("album");

                        String albumName=sliderContent.getContentTitle();
                        // Titles containing the text DTS anywhere (case-sensitive) are left out of
                        // the list, but they still count toward the offset.
                        boolean isDTS=albumName!=null && albumName.matches(".*(DTS).*");
                        if(isDTS ) {
                        	continue;
                        }
                        else{
                        	mSliderContentListMore.add(sliderContent);
                        }
                    }
                    updateCombinedAlbumList();
                }
                // Runs even when the response is null, so the spinner and refresh header always
                // stop.
                mLoading =false;
                mPullRefreshListView.onRefreshComplete();
                mViewBusy.clearAnimation();
                mViewBusy.setVisibility(View.GONE);
            }

			@Override
			public void onError(int errorCode, String errorString) {
				// Paging state is left as it was, so a retry asks for the same offset again.
				if(isViewDestroyed()){
					return;
				}
				// The flag is cleared so a later pull or scroll can start a new request.
				mLoading =false;
                mPullRefreshListView.onRefreshComplete();
                mViewBusy.clearAnimation();
                mViewBusy.setVisibility(View.GONE);
			}
		});
	}
	
}
