/*
 * A pull-to-refresh list of Ximalaya albums, fetched either by category and tag through loadAlbums
 * or by keyword through loadAlbumsFromSearch; tapping an album opens a track list fragment.
 * Callers set the category, tag, keyword or search mode with the setters before the view appears.
 * The first load then comes from onResume, or from onVisible when the fragment sits under a view
 * pager. Both loaders share mLoading, mCurrentPage, mTotalPage and mReloadCount: each page is
 * appended to mOriListAlbum, the whole list is redrawn through updateAlbumListUi, and reaching the
 * last item fetches the next page until mTotalPage is passed.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.minelix.library.basis.Log;
import com.minelix.solo.R;
import com.minelix.solo.adapter.XmCoverListAdapter;
import com.minelix.solo.adapter.XmCoverListAdapter.OnButtonClickListener;
import com.minelix.solo.adapter.XmCoverListItemInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XmAlbumListFragment extends BaseSupportFragment
{
	private static final String TAG = "XmAlbumListFragment";
	//from ui
	private boolean mLoading;
	private boolean first;

	/**
	 * Search term sent as the q parameter by loadAlbumsFromSearch.
	 */
	private String mKeyWord;
	private PullToRefreshListView mPullRefreshListView;
	protected ListView list_album;
	View mListEmptyView;
	View mListErrorView;
	View mListLoadingView;
	protected List<XmCoverListItemInfo> listAlbum;
	protected XmCoverListAdapter mAlbumAdapter;
	//from other Fragment
	private long mCategoryId = -1;
	private String mTagName;
	/**
	 * Chooses which loader a pull refresh, a last-item scroll or the first onResume calls.
	 */
	private boolean mIsShowSearchResult = false;
	
	private Handler mHandler = new Handler();
	
	boolean mIsUnderViewPager;
	
	/**
	 * mCurrentPage is the next page to request, starting at 1. mTotalPage comes from the latest
	 * response and is 0 before any reply, so the last-item listener fetches nothing until a first
	 * page arrives.
	 */
	int mCurrentPage, mTotalPage;
	/**
	 * Failed attempts in a row; reset to 0 by any successful load.
	 */
	int mReloadCount;
	/**
	 * Start time of the latest loadAlbums request, used only to log the elapsed time on error.
	 */
	long mTimeStartGetAlbum;
	
	//下载相关
	int mDownloadIndex;
	/**
	 * Every album received so far across pages, in arrival order. updateAlbumListUi rebuilds the
	 * displayed list from it, and a pull refresh clears it.
	 */
	List<Album> mOriListAlbum;
	boolean mIsDownloadLocked;
	boolean mIsDownloadReset;
	boolean mIsDestroyed;

	boolean mIsPaused;
	
	@Override
	public void initViews(View parentView) {
		super.initViews(parentView);
		
		// Reset on each view creation so a recreated view starts again at page 1 with no albums
		// and no adapter.
		mCurrentPage = 1;
		mTotalPage = 0;
		mLoading = false;
		first = true;
		
		mDownloadIndex = 0;
		mIsDownloadLocked = false;
		mIsDownloadReset = false;
		mIsDestroyed = false;
		mReloadCount = 0;
		listAlbum = new ArrayList<XmCoverListItemInfo>();
		mOriListAlbum = new ArrayList<Album>();
		mAlbumAdapter = null;
		
		InitAllView(parentView);
	}
	
	public void setKeyWord(String keyword)
	{
		Log.i(TAG, "setKeyWord = " + keyword);
		mKeyWord = keyword;
	}
	
	public void setShowSearchResult()
	{
		mIsShowSearchResult = true;
	}
	
	/**
	 * Every button callback of the adapter is empty on this screen.
	 */
	OnButtonClickListener mOnButtonClickListener = new OnButtonClickListener() {
		
		@Override
		public void onClickPlayAll(int position) {
			
		}
		
		@Override
		public void onClickAdd(int position) {
		}

		@Override
		public void onCoverDrawableNull(int position) {
		}

		@Override
		public void onClickEdit(int position) {
		}
		
	};

	
	protected void InitAllView(View parentView)
	{
		mListEmptyView = parentView.findViewById(R.id.list_empty_view);
		mListErrorView  = parentView.findViewById(R.id.list_error_view);
		mListLoadingView = parentView.findViewById(R.id.list_loading_view);
		
		mPullRefreshListView = (PullToRefreshListView)parentView.findViewById(R.id.list_pullList);
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
		                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
		                | DateUtils.FORMAT_ABBREV_ALL);

		        // Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				// The reset is skipped while a request is in flight; the loader call below then
				// returns at once because mLoading is set, so the running request completes
				// normally.
				if (!mLoading)
				{
					mOriListAlbum.clear();
					mDownloadIndex = 0;
					mCurrentPage = 1;
				}
				if (mIsShowSearchResult) {
					loadAlbumsFromSearch();
				}
				else {
					loadAlbums(mCategoryId, mTagName);
				}
			}
			
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				Log.i(TAG, "mCurrentPage=" + mCurrentPage + ",mTotalPage=" + mTotalPage);
				// E.g. with mTotalPage 3, after page 3 loads mCurrentPage becomes 4 and scrolling
				// to the end requests nothing more.
				if (mCurrentPage <= mTotalPage) {
					if (mIsShowSearchResult) {
						loadAlbumsFromSearch();
					}
					else {
						loadAlbums(mCategoryId, mTagName);
					}
				}
			}
		});
		
		list_album = mPullRefreshListView.getRefreshableView();
		list_album.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the pull-to-refresh header
				int index = position - 1;
				// Excludes the last entry, which is the page-count footer added in
				// updateAlbumListUi. E.g. three albums plus the footer give size 4, so indices 0
				// to 2 open a track list and index 3 does nothing.
				if (index < listAlbum.size() - 1)
				{
					XmCoverListItemInfo info = listAlbum.get(index);
					XmTrackListFragment fragment = new XmTrackListFragment();
					fragment.setmCoverUrl(info.coverUrl);
		            fragment.setmCoverDetailInfo(info.intro);
					fragment.setAlbumId(listAlbum.get(index).id);
		            fragment.setAlbumName(info.name);
		            fragment.setMainTitle(info.name);
					fragment.setIfNeedMainTitle(true);
					showNewFragment(fragment);
				}
				
			}
			
		});
	}
	
	@Override
	protected void onVisible() {
		// A non-null adapter means albums are already shown, so showing the page again does not
		// reload.
		if (mAlbumAdapter != null) {
			return;
		}
		// The load is posted to the handler, so it runs after onVisible returns rather than inside
		// it.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				loadAlbums(mCategoryId, mTagName);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Nothing below runs while isShowed() returns false, including the first load and the bar
		// updates.
		if (!isShowed()) return;
		
		if (first) {
			first = false;
			// Under a view pager, the first load is left to onVisible.
			if (!mIsUnderViewPager) {
				//需要先加载数据
				if (mIsShowSearchResult) {
					loadAlbumsFromSearch();
				}
				else {
					loadAlbums(mCategoryId, mTagName);
				}
			}
		}
		
		if (!mIsUnderViewPager) {
			if (mSupportFragmentManage.getTitleBar() != null) {
				// The title bar is hidden while showing search results and shown otherwise.
				mSupportFragmentManage.getTitleBar().setVisible(!mIsShowSearchResult);
			}
			if (mSupportFragmentManage.getBottomBar() != null) {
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
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the adapter and drops the reference, so updateAlbumListUi creates a new adapter
		// for the next view and onVisible will load again.
		list_album.setAdapter(null);
		mAlbumAdapter = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler = null;
		mIsDestroyed = true;
	}

	Drawable getDefaultCoverImage()
	{
		return getResources().getDrawable(R.drawable.icon_music);
	}
	
	protected void updateAlbumListUi(List<Album> list)
	{
		// Rebuilds the whole display list from every accumulated album each time, not just the
		// newest page.
		listAlbum.clear();
		for (Album album : list)
		{
			listAlbum.add(new XmCoverListItemInfo(album.getAlbumTitle(), null, album.getId(), 
					album.getPlayCount(), album.getAlbumIntro(), album.getIncludeTrackCount(), album.getCoverUrlLarge()));
		}
		mListLoadingView.setVisibility(View.GONE);
		mPullRefreshListView.setVisibility(View.VISIBLE);
		//add totalPage view
		if (!listAlbum.isEmpty()) {
			// The footer is built from the album count before it is added; e.g. 25 albums give a
			// footer built with 25 and a list size of 26. An empty result gets no footer, so the
			// empty or error view can show.
			listAlbum.add(new XmCoverListItemInfo(listAlbum.size()));
		}
		// The first call creates and attaches the adapter; later calls hand it the rebuilt list.
		if (mAlbumAdapter == null)
		{
			mAlbumAdapter = new XmAlbumListAdapter(getActivity(), listAlbum);
			mAlbumAdapter.setOnButtonClickListener(mOnButtonClickListener);
			list_album.setAdapter(mAlbumAdapter);
		}
		else
		{
			mAlbumAdapter.refresh(listAlbum);
		}
	}

	class XmAlbumListAdapter extends XmCoverListAdapter {

		public XmAlbumListAdapter(Context context, List<? extends XmCoverListItemInfo> list) {
			super(context, list);
		}

		/**
		 * Returns an empty string, so no album shows bottom text.
		 */
		@Override
		public String getBottomText(int position) {
	        return "";
		}
		
	}
	
	public void setCategoryId(long categoryId) {
		mCategoryId = categoryId;
	}
	
	public void setTagName(String tagName) {
		mTagName = tagName;
	}
	
	@Override
	public void setIsUnderViewPager(boolean under) {
		mIsUnderViewPager = under;
	}
	
	@Override
	public int getFragmentLayoutResId() {
		return R.layout.fragment_xm_album_list;
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}
	
	public void loadAlbumsFromSearch()
	{
		if (mLoading)
		{
			return;
		}
		// Set before the request and cleared in both callbacks; a second call while it is set
		// returns without requesting, which prevents two pages being fetched at once.
		mLoading = true;
		
		// The short HTTP config is used only for this request; both callbacks restore the default
		// config before checking whether the view still exists.
		CommonRequest.getInstanse().setHttpConfig(mAppContext.getXmShortConfig());
		
		final Map<String, String> params = new HashMap<String, String>();
		params.put("page", "" + mCurrentPage);
		params.put("q", mKeyWord);
	
		CommonRequest.getSearchedAlbums(params, new IDataCallBack<SearchAlbumList>() {

			@Override
			public void onSuccess(final SearchAlbumList obj) {
				CommonRequest.getInstanse().setHttpConfig(mAppContext.getXmDefaultConfig());
				
				// Once the view is destroyed, the callback stops here, leaving mLoading set until
				// initViews resets it.
				if (isViewDestroyed()) return;

				Log.i(TAG, "getRadios ok,object=" + obj);
				if (obj != null)
				{
					mTotalPage = obj.getTotalPage();
				}
				if (obj != null && obj.getAlbums() != null)
				{
					Log.i(TAG, "getRadios ok,object.getAlbums()=" + obj.getAlbums());
					mOriListAlbum.addAll(obj.getAlbums());
					list_album.setEmptyView(mListEmptyView);
					updateAlbumListUi(mOriListAlbum);
					// Search paging advances by one on each successful page, whereas loadAlbums
					// takes the next page from the response.
					mCurrentPage++;
				}
				mLoading = false;
				mReloadCount = 0;
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onError(int code, String message) {
				Log.i(TAG, "getRadios error,code=" + code + ",message=" + message);
				CommonRequest.getInstanse().setHttpConfig(mAppContext.getXmDefaultConfig());
				if (isViewDestroyed()) return;

				mLoading = false;
				
				// Retries until the count reaches 3, then shows the error view in place of an empty
				// list; albums already loaded stay. The count is shared with loadAlbums, and a
				// successful load of either kind sets it back to 0.
				mReloadCount++;
				if (mReloadCount < 3) {
					loadAlbumsFromSearch();
				}
				else {
					list_album.setEmptyView(mListErrorView);
					updateAlbumListUi(mOriListAlbum);
				}
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}
	
	public void loadAlbums(long id, String tagname)
	{
		if (mLoading)
		{
			return;
		}
		mLoading = true;
		mTimeStartGetAlbum = System.currentTimeMillis();
		CommonRequest.getInstanse().setHttpConfig(mAppContext.getXmShortConfig());
		
		final Map<String, String> params = new HashMap<String, String>();
		params.put("category_id", "" + id);
		if (tagname != null) {
			// No tag_name is sent when the tag equals this literal, so the request covers the
			// whole category.
			if (!tagname.equals("推荐")) {
				params.put("tag_name", "" + tagname);
			}
		}
		// Sent as the constant "1" with every album-list request.
		params.put("calc_dimension", "1");
		params.put("page", "" + mCurrentPage);
		
		CommonRequest.getAlbumList(params, new IDataCallBack<AlbumList>() {

			@Override
			public void onSuccess(final AlbumList obj) {
				CommonRequest.getInstanse().setHttpConfig(mAppContext.getXmDefaultConfig());
				if (isViewDestroyed()) return;

				if (obj != null)
				{
					mTotalPage = obj.getTotalPage();
				}
				if (obj != null && obj.getAlbums() != null)
				{
					mOriListAlbum.addAll(obj.getAlbums());
					list_album.setEmptyView(mListEmptyView);
					updateAlbumListUi(mOriListAlbum);
					// The next page comes from the page the server reports; e.g. a reply for page
					// 2 sets mCurrentPage to 3.
					mCurrentPage = obj.getCurrentPage() + 1;
				}

				mLoading = false;
				mReloadCount = 0;
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onError(int code, String message) {
				Log.i(TAG, "getAlbums error,code=" + code + ",message=" + message);
				// Logs the time since this attempt started; mTimeStartGetAlbum is reset on every
				// call, including retries.
				Log.i(TAG, "getAlbums t=" + (System.currentTimeMillis() - mTimeStartGetAlbum));
				CommonRequest.getInstanse().setHttpConfig(mAppContext.getXmDefaultConfig());
				if (isViewDestroyed()) return;
				
				mLoading = false;
				
				mReloadCount++;
				// The first and second consecutive failures retry at once. The third (count 3)
				// shows the error view in place of an empty list and keeps the albums already
				// loaded.
				if (mReloadCount < 3) {
					loadAlbums(mCategoryId, mTagName);
				}
				else {
					list_album.setEmptyView(mListErrorView);
					updateAlbumListUi(mOriListAlbum);
				}
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}
}
