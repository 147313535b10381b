/*
 * Shows a paged list of albums, either an artist's albums or the results of a keyword search, in a
 * pull-to-refresh list, and opens a XiamiTrackListFragment for the tapped album. The caller sets
 * the mode and its inputs (keyword or artist id, search flag, optional preloaded albums, titles)
 * before the view is built, because initViews reads the search flag. The first onResume after
 * initViews requests page one. Each successful response appends to mOriListAlbum, rebuilds the row
 * list and adapter, advances mCurrentPage and updates mHasMore. The mLoading flag keeps at most
 * one request in flight, and pull-down or reaching the last row triggers the next request.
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
import com.minelix.library.widget.PostToast;
import com.minelix.solo.R;
import com.minelix.solo.adapter.XiamiAlbumListAdapter;
import com.minelix.solo.adapter.XiamiAlbumListItemInfo;
import com.minelix.solo.xiami.IXiamiDataCallback;
import com.minelix.solo.xiami.XiamiCommonRequest;
import com.minelix.solo.xiami.data.Album;
import com.minelix.solo.xiami.data.AlbumList;
import com.minelix.solo.xiami.util.XiamiTools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 这个类作为虾米音乐专辑列表
 */
public class XiamiAlbumListFragment extends BaseSupportFragment{
	private static final String TAG = "XiamiAlbumListFragment";
	protected XiamiAlbumListAdapter mAlbumAdapter;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Holds every album received so far, across all loaded pages; the rows shown are rebuilt from
	 * it on each update.
	 */
	List<Album>               mOriListAlbum;
	
	protected ListView        list_album;
	/**
	 * Row models derived from mOriListAlbum; the adapter and the click handler both read this same
	 * list, so clicked positions map into it.
	 */
	protected List<XiamiAlbumListItemInfo> listAlbum;
	View                      mListEmptyView;
	View                      mListErrorView;

	private boolean           first;
	int                       mArtistId;
	/**
	 * One-based number of the next page to request; it advances only after a successful response.
	 */
	int                       mCurrentPage;
	/**
	 * Starts false, so reaching the last row loads nothing until a response reports that more
	 * pages exist.
	 */
	boolean                   mHasMore = false;

	/**
	 * True while a request is outstanding; both load methods return at once when it is set, so
	 * overlapping triggers cannot fetch the same page twice.
	 */
	private boolean           mLoading;
	boolean                   mIsDownloadLocked;
	boolean                   mIsPaused;
	PostToast                 mPostToast;
	private String            mKeyWord;
	private int               mTotalSearchAlbum;		//表示当前所搜到的专辑数
	private boolean           mIsShowSearchResult = false;		//True:显示搜索结果；false:显示专辑列表      默认false
	private String            mMainTitle;
	private boolean 		  mIfNeedChangeMainTitle = false;
	private String            mSubTitleStr;
	private LinearLayout      mSubTitleBar;
	private boolean           mIfNeedSubTitle = false; 	//默认不需要二级标题栏
	private Handler mHandler = new Handler();
	
	public void setIfNeedSubTitle(boolean isNeedSubTitle){
		mIfNeedSubTitle           = isNeedSubTitle;
		mIfNeedSubTitle = false;
	}
	
	public void setmIfNeedChangeMainTitle(boolean flag){
		mIfNeedChangeMainTitle = flag;
	}
	
	public void setMainTitle(String mainTitle){
		mMainTitle = mainTitle;
	}
	
	public void setSubTitle(String subTitle){
		mSubTitleStr = subTitle;
	}
	

	
	/**
	 * 这里对于搜索出来的结果是直接在这一个列表中显示
	 * @param keyword
	 */
	public void setKeyWord(String keyword){
		Log.d(TAG, "setKeyWord = "+keyword);
		mKeyWord = keyword;
	}
	

	
	/**
	 * The list is kept by reference, not copied, so later pages are appended into the caller's
	 * list; initViews keeps it only when the search flag was set beforehand.
	 */
	public void setOriAlbumLists(List<Album> originList, int totalNumber){
		mOriListAlbum = originList;
		mTotalSearchAlbum = totalNumber;
	}
	
	
	public void setShowSearchResult(){
		mIsShowSearchResult = true;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!isShowed()) {
			return;
		}
		// first is set true in initViews, so only the first resume after the view is built starts
		// a load; later resumes only restore the bars.
		if (first) {
			first = false;
			if (mIsShowSearchResult){
				loadAlbumsFromSearch();
			}else{
				loadAlbums();
			}
		}
		
		if(mSupportFragmentManage.getTitleBar() != null){
			if (mIsShowSearchResult || mIfNeedSubTitle){
				mSupportFragmentManage.getTitleBar().setVisible(false);
			}else{
				if(mIfNeedChangeMainTitle == true){
					mSupportFragmentManage.getTitleBar().setTitle(mMainTitle, 0);
				}
				mSupportFragmentManage.getTitleBar().setVisible(true);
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

	@Override
	public void initViews(View view) {
		super.initViews(view);
		// Resets paging state each time the view is rebuilt, so a recreated view starts again from
		// page one.
		mCurrentPage = 1;
		mHasMore = false;
		mLoading = false;
		first = true;
		mIsDownloadLocked = false;
		listAlbum = new ArrayList<XiamiAlbumListItemInfo>();
		// In search mode any list given through setOriAlbumLists is kept; otherwise a fresh empty
		// list replaces it.
		if(!mIsShowSearchResult) {
			mOriListAlbum = new ArrayList<Album>();
		}
		mAlbumAdapter = null;
		mPostToast = new PostToast(getActivity(), mHandler);
		
		InitAllView(view);
	}

	protected void InitAllView(View view){
		mListEmptyView = view.findViewById(R.id.list_empty_view);
		mListErrorView = view.findViewById(R.id.list_error_view);
		
		mSubTitleBar = (LinearLayout)view.findViewById(R.id.sub_title_bar);
		if(mIfNeedSubTitle){
			mSubTitleBar.setVisibility(View.VISIBLE);
			ImageButton btnBack = (ImageButton)view.findViewById(R.id.btn_back);
			btnBack.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mSupportFragmentManage.onFragmentPop();
				}
			});
			TextView subTitle = (TextView)view.findViewById(R.id.text_title);
			subTitle.setText(mSubTitleStr);
		}
		
		
		mPullRefreshListView = (PullToRefreshListView)view.findViewById(R.id.list_pullList);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(
							getActivity().getApplicationContext(),
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							label);
					
					// Clearing and resetting to page one only when idle means a pull during a
					// running request changes nothing, and the load call below then returns early
					// because mLoading is still set.
					if (!mLoading) {
						mOriListAlbum.clear();
						mCurrentPage = 1;
					}
					if(mIsShowSearchResult){
						loadAlbumsFromSearch();
					}else{
						loadAlbums();
					}
				}
		});
		
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				Log.d(TAG, "mCurrentPage="+mCurrentPage+",mHasMore="+mHasMore);
				if(mIsShowSearchResult){
					if (mHasMore){
						loadAlbumsFromSearch();
					}
				}else{
					if (mHasMore){
						loadAlbums();
					}
				}
			}	
		});
		
		list_album = mPullRefreshListView.getRefreshableView();
		list_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
				// 列表头部占一个位置
				int index = position - 1;
				if (index < listAlbum.size()) {
					XiamiTrackListFragment tmpFragment = new XiamiTrackListFragment();
					// The cover URL is passed through XiamiTools before it goes to the track list;
					// the album name becomes the main title, and also the sub-title when this list
					// itself shows one.
					tmpFragment.setmCoverUrl(XiamiTools.changeHighQualityImageUrl(listAlbum.get(index).coverUrl));
					tmpFragment.setTrackType(XiamiTrackListFragment.TRACK_TYPE.TRACK_TYPE_UnderAlbum);
					if(mIfNeedSubTitle == true){
						tmpFragment.setSubTitle(listAlbum.get(index).name);
						tmpFragment.setIfNeedSubTitle(true);
					}
					tmpFragment.setMainTitle(listAlbum.get(index).name);
					tmpFragment.setAlbumId(listAlbum.get(index).id);
					showNewFragment(tmpFragment);
				}

			}
		});
	}
	
	Drawable getDefaultCoverImage(){
		// Returns null while detached, since getResources() on a fragment needs an attached
		// activity.
		if(getActivity() == null){
			return null;
		}
		return getResources().getDrawable(R.drawable.icon_music);
		
	}
	
	protected void updateAlbumListUi(List<Album> albumList) {
		Log.d(TAG, "updateAlbumListUi");
		// Rows are rebuilt from the whole given list on each call rather than appended, so the
		// list passed in must contain every page loaded so far.
		listAlbum.clear();
		
		Iterator<Album> it = albumList.iterator(); 
		while (it.hasNext()) { 
			Album album = it.next(); 
			listAlbum.add(new XiamiAlbumListItemInfo(album.getAlbumName(),
					null, 
					album.getAlbumId(),album.getArtistName(),album.getGrade(),album.getAlbumCategory(),
					album.getGmtPublish(),album.getAlbumLogo()));
		}

		// The adapter is created on the first update and reused afterwards, so the same listener
		// and ListView binding stay in place across refreshes.
		if (null == mAlbumAdapter) {
			mAlbumAdapter = new XmAlbumListAdapter(getActivity(), listAlbum);
			mAlbumAdapter.setOnButtonClickListener(mOnButtonClickListener);
			list_album.setAdapter(mAlbumAdapter);
		} else {
			mAlbumAdapter.refresh(listAlbum);
		}
	}
	
	public void setArtistId(int artistId){
		mArtistId = artistId;
	}
	
	/**
	 * 从搜索页面过来时显示专辑结果的函数
	 */
	public void loadAlbumsFromSearch(){
		Log.d(TAG, "loadAlbumsFromSearch");
		if (mLoading){
			return ;
		}
		mLoading = true;
		// Sends the keyword and the current page; with mCurrentPage 3, page 3 is requested and on
		// success the next request asks for page 4.
		HashMap<String, Object> paramss = new HashMap<String, Object>();
		paramss.put("key", mKeyWord);
		paramss.put("page", mCurrentPage);
		XiamiCommonRequest.getSearchAlbums(paramss,new IXiamiDataCallback<AlbumList>(){

			@Override
			public void onSuccess(AlbumList albumList) {
				Log.d(TAG, "albumList="+albumList);
				// A response can arrive after the view is gone; returning early avoids touching
				// list_album and the pull-to-refresh view.
				if(isViewDestroyed()){
					return ;
				}
				// Appends this page and then redraws from the accumulated list, so earlier pages
				// stay visible.
				mOriListAlbum.addAll(albumList.getAlbums());
				list_album.setEmptyView(mListEmptyView);
				updateAlbumListUi(mOriListAlbum);
				mHasMore = albumList.isMore();
				mCurrentPage++;
				mLoading = false;
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onError(int errorCode, String message) {
				Log.d(TAG, "errorCode="+errorCode+",message="+message);
				if(isViewDestroyed()){
					return ;
				}
				// On failure the page counter and mHasMore stay unchanged, so the next attempt
				// asks for the same page; the rows are emptied while mOriListAlbum still holds the
				// earlier albums.
				mLoading = false;
				list_album.setEmptyView(mListErrorView);
				// An empty list makes the ListView fall back to the error view set just above.
				updateAlbumListUi(new ArrayList<Album>());
				mPullRefreshListView.onRefreshComplete();
			}});
	}
	
	
	
	/**
	 * Same flow as loadAlbumsFromSearch, but requests the artist's albums by mArtistId, so
	 * setArtistId must be called before the first resume.
	 */
	public void loadAlbums(){
        if (mLoading){
            return ;
        }
        mLoading = true;
        
        HashMap<String, Object> paramss = new HashMap<String, Object>();
		paramss.put("artist_id", mArtistId);
		paramss.put("page", mCurrentPage);
		XiamiCommonRequest.getArtistAlbum(paramss,new IXiamiDataCallback<AlbumList>(){

			@Override
			public void onSuccess(AlbumList albumList) {
				Log.d(TAG, "albumList="+albumList);
				if(isViewDestroyed()){
					return ;
				}
				mOriListAlbum.addAll(albumList.getAlbums());
				list_album.setEmptyView(mListEmptyView);
				updateAlbumListUi(mOriListAlbum);
				mCurrentPage++;
				mHasMore = albumList.isMore();
				mLoading = false;
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onError(int errorCode, String message) {
				Log.d(TAG, "errorCode="+errorCode+",message="+message);
				if(isViewDestroyed()){
					return ;
				}
				mLoading = false;
				list_album.setEmptyView(mListErrorView);
				updateAlbumListUi(new ArrayList<Album>());
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}
	
	@Override
	public int getFragmentLayoutResId() {
		return R.layout.fragment_xiami_album_list;
	}

	@Override
	public String getFragmentName() {
		return "XiamiAlbumListFragment";
	}
	
	XiamiAlbumListAdapter.OnButtonClickListener mOnButtonClickListener = new XiamiAlbumListAdapter.OnButtonClickListener() {

		@Override
		public void onClickAdd(int position) {
		}

		@Override
		public void onClickEdit(int position) {
		}

		@Override
		public void onClickPlayAll(int position) {
		}

		@Override
		public void onCoverDrawableNull(int position) {
		}
	};
	
    class XmAlbumListAdapter extends XiamiAlbumListAdapter {
    	/**
    	 * Passes its rows straight to XiamiAlbumListAdapter; the only change is the text under
    	 * each row.
    	 */
    	public XmAlbumListAdapter(Context context, List<? extends XiamiAlbumListItemInfo> data) {
    		super(context, data);
    	}

		@Override
		public String getBottomText(int position) {
			return "";
		}    	
    }
}
