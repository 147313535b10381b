/*
 * Shows a pull-to-refresh list of audio categories for one category id, fetched through
 * AudioInfoManager and cached in ACache under the id turned into a string. loadAlbums is the
 * single fetch path: outside a pull refresh it serves a non-empty cache, otherwise it requests a
 * page and appends the results to mOriListAlbum and audioInfosTotal. updateAlbumListUi then
 * rebuilds the displayed rows. The first load comes from onResume for a standalone instance, or
 * from onVisible inside a view pager. The mLoading flag blocks new loads while a request is
 * pending, and three consecutive failures switch the list to the error view.
 */
package com.minelix.solo.idaddy.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minelix.library.basis.Log;
import com.minelix.solo.R;
import com.minelix.solo.fragment.BaseSupportFragment;
import com.minelix.solo.idaddy.adapter.IdaddyCoverListAdapter;
import com.minelix.solo.idaddy.adapter.IdaddyCoverListItemInfo;
import com.minelix.solo.idaddy.audioinfo.AudioInfoManager;
import com.minelix.solo.idaddy.audioinfo.model.AudioCatInfo;
import com.minelix.solo.idaddy.audioinfo.model.AudioInfos;
import com.minelix.solo.idaddy.net.OnCommonResult;
import com.minelix.solo.idaddy.tools.ACache;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class IdaddyAlbumListFragment extends BaseSupportFragment
{
	private static final String TAG = "IdaddyAlbumListFragment";

	View mListEmptyView;
	View mListErrorView;
	View mListLoadingView;

	protected IdaddyCoverListAdapter mAlbumAdapter;

	protected ListView list_album;


	/**
	 * Rows the adapter displays, rebuilt from mOriListAlbum by updateAlbumListUi; the same list
	 * object is shared by the adapter and the click handler.
	 */
	protected List<IdaddyCoverListItemInfo> listAlbum;
	
	boolean mIsUnderViewPager;
	
	/**
	 * Category whose albums are listed; -1 until setCategoryId is called, and its string form is
	 * also the cache key.
	 */
	private long mCategoryId = -1;
	private String mTagName;

	/**
	 * Finds the state views and the pull-to-refresh list, then wires the refresh, load-more and
	 * item-click listeners; initViews calls it after resetting state, so the listeners work on
	 * fresh lists.
	 */
	protected void InitAllView(View view)
	{
		mListEmptyView = view.findViewById(R.id.list_empty_view);
		mListErrorView = view.findViewById(R.id.list_error_view);
		mListLoadingView = view.findViewById(R.id.list_loading_view);
		mPullRefreshListView = (PullToRefreshListView)view.findViewById(R.id.list_pullList);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				// Data is cleared only when no request is pending; while one is, loadAlbums below
				// returns at once, so the refresh only waits for the pending callback.
				if(!mLoading)
				{
					mOriListAlbum.clear();
					audioInfosTotal.audioinfos.cats.clear();
					mDownloadIndex = 0;
					mCurrentPage = 1;
				}
				// Makes loadAlbums skip the cache and go to the network; both result callbacks
				// reset it to false.
				mIsPullRefresh = true;
				
				loadAlbums(mCategoryId, 0);
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				Log.i(TAG, "mCurrentPage=" + mCurrentPage + ",mTotalPage=" + mTotalPage);
				// A full page of 50 suggests more items remain
				if(mOriListAlbum.size()%50==0)
				{
					// Bypasses the cache so more rows come from the network, with the current item
					// count passed as the page argument, e.g. 50 loaded rows request from 50. An
					// empty list also passes the check, since 0 % 50 == 0.
					mIsPullRefresh = true;
					loadAlbums(mCategoryId, mOriListAlbum.size());
				}
			}
		});
		list_album = mPullRefreshListView.getRefreshableView();
		
		list_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Position 0 is the pull-to-refresh header
				int index = position -1;
				// Keeps the click within the displayed rows; the chosen row's cover, intro, id,
				// track count and name configure the track list fragment that is then shown.
				if(index<listAlbum.size())
				{
					IdaddyCoverListItemInfo info = listAlbum.get(index);
					
					IdaddyTrackListFragment fragment = new IdaddyTrackListFragment();
					fragment.setmCoverUrl(info.coverUrl);
					fragment.setmCoverDetailInfo(info.intro);
					fragment.setAlbumId(listAlbum.get(index).id);
					fragment.setTrackTotal((int)listAlbum.get(index).includeTrackCount);
					fragment.setAlbumName(info.name);
					fragment.setMainTitle(info.name);
					fragment.setIfNeedMainTitle(true);
					fragment.setCoverUrl(info.coverUrl);
					showNewFragment(fragment);
				}
			}
			
		});
	}
	
	/**
	 * Runs on every view creation, resetting paging, loading and lifecycle flags and creating
	 * fresh lists so a rebuilt view inherits no data; the null adapter makes the next
	 * updateAlbumListUi create and attach a new one.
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
		mIsDestroyed = false;
		
		mReloadCount = 0;
		
		listAlbum = new ArrayList<IdaddyCoverListItemInfo>();
		mOriListAlbum = new ArrayList<AudioCatInfo>();
		audioInfosTotal = new AudioInfos();
		
		mAlbumAdapter = null;
		
		InitAllView(view);
	}

	/**
	 * True until the first onResume while shown, which is where a standalone instance loads for
	 * the first time.
	 */
	private boolean first;

	boolean mIsPaused;

	int mCurrentPage;

	int mTotalPage;

	boolean mIsDownloadLocked;

	boolean mIsDownloadReset;

	boolean mIsDestroyed;

	/**
	 * Set while a network request is pending; loadAlbums returns immediately while it is true.
	 */
	private boolean mLoading;

	private PullToRefreshListView mPullRefreshListView;

	private boolean mIsPullRefresh = false;
	
	private boolean mIsShowSearchResult = false;

	/**
	 * Raw categories accumulated across pages; updateAlbumListUi filters this list into listAlbum.
	 */
	List<AudioCatInfo> mOriListAlbum;

	/**
	 * Accumulated response written back to the cache after each successful page, so the cache
	 * holds every category loaded so far.
	 */
	private AudioInfos audioInfosTotal;

	private Handler mHandler = new Handler();
	
	IdaddyCoverListAdapter.OnButtonClickListener mOnButtonClickListener = new IdaddyCoverListAdapter.OnButtonClickListener() {
		
		@Override
		public void onClickPlayAll(int groupPosition) {
			
		}
		
		@Override
		public void onClickEdit(int groupPosition) {
		}
		
		@Override
		public void onCoverDrawableNull(int position)
		{
		}

		@Override
		public void onClickAdd(int groupPosition) {
		}
	};

	/**
	 * Consecutive failed requests; any successful callback resets it to 0.
	 */
	int mReloadCount = 0;

	public void setShowSearchResult()
	{
		mIsShowSearchResult = true;
	}
	
	/**
	 * Path used inside a view pager. An existing adapter means data is already shown, so nothing
	 * reloads. The load is posted to the handler, so it runs after the current message rather than
	 * inside this callback.
	 */
	@Override
	protected void onVisible() {
		if(mAlbumAdapter!=null)
		{
			return;
		}
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				loadAlbums(mCategoryId, 0);
			}
		});		
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(!isShowed())
		{
			return;
		}
		if(first)
		{
			first = false;
			// Inside a view pager the first load comes from onVisible instead, so only a
			// standalone fragment loads here.
			if(!mIsUnderViewPager)
			{
				loadAlbums(mCategoryId, 0);
			}
		}
		
		if(!mIsUnderViewPager)
		{
			if(mSupportFragmentManage.getTitleBar()!=null)
			{
				// Search results are shown with the title bar hidden.
				if(mIsShowSearchResult)
				{
					mSupportFragmentManage.getTitleBar().setVisible(false);
				}
				else
				{
					mSupportFragmentManage.getTitleBar().setVisible(true);
				}
			}
			if(mSupportFragmentManage.getBottomBar()!=null)
			{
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
	
	/**
	 * Dropping the adapter means the next view creation builds a new one, and onVisible loads
	 * again because it skips only when an adapter exists.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		list_album.setAdapter(null);
		mAlbumAdapter = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler = null;
		mIsDestroyed = true;
	}

	Drawable getDefaultCoverImage() {
		return getResources().getDrawable(R.drawable.icon_music);
	}

	/**
	 * Rebuilds the rows from scratch on each call and keeps only categories whose cat_count is
	 * positive, so empty categories never appear.
	 */
	protected void updateAlbumListUi(List<AudioCatInfo> list)
	{
		listAlbum.clear();
		mListLoadingView.setVisibility(View.GONE);
		for(AudioCatInfo album: list)
		{
			if(album.cat_count>0)
			{
				listAlbum.add(
					new IdaddyCoverListItemInfo(album.cat_name, 
							null, album.cat_id,album.cat_group_age_scope,
							album.cat_name, album.cat_count, album.cat_icon_url
						)
				);
			}
		}
		mPullRefreshListView.setVisibility(View.VISIBLE);
		// When at least one row exists, one extra item built from the row count is appended, e.g.
		// three rows get a fourth item built with 3. An empty list gets none, which leaves the
		// empty view showing.
		if(!listAlbum.isEmpty())
		{
			listAlbum.add(new IdaddyCoverListItemInfo(listAlbum.size()));
		}
		// The adapter is created once per view and after that only refreshed with the same list.
		if(mAlbumAdapter==null)
		{
			mAlbumAdapter = new IdaddyAlbumListAdapter(getActivity(), listAlbum);
			mAlbumAdapter.setOnButtonClickListener(mOnButtonClickListener);
			list_album.setAdapter(mAlbumAdapter);
		}
		else
		{
			mAlbumAdapter.refresh(listAlbum);
		}
	}
	
	public void setCategoryId(long id)
	{
		mCategoryId = id;
	}
	
	public void setTagName(String tagName)
	{
		mTagName = tagName;
	}

	int mDownloadIndex = 0;
	long mTimeStartGetAlbum = 0;
	@Override
	public void setIsUnderViewPager(boolean isUnderViewPager) {
		mIsUnderViewPager = isUnderViewPager;
	}
	
	/**
	 * The page argument goes straight to getAudioList: callers pass 0 for the start and the loaded
	 * item count for more. The id is sent in brackets, e.g. 12 becomes "[12]".
	 */
	public void loadAlbums(final long categoryId, int page)
	{
		if(mLoading)
		{
			return;
		}
		mTimeStartGetAlbum = System.currentTimeMillis();
				
		AudioInfos audioCache = (AudioInfos) ACache.get(getActivity()).getAsObject(categoryId+"");
		
		// The cache is used only outside a pull refresh and only when it holds at least one
		// category. It replaces the contents of both held lists instead of appending to them.
		if(!mIsPullRefresh 
			&& audioCache!=null 
			&& audioCache.audioinfos!=null
			&& audioCache.audioinfos.cats!=null
			&& !audioCache.audioinfos.cats.isEmpty()
		)
		{
			
			mOriListAlbum.clear();
			mOriListAlbum.addAll(audioCache.audioinfos.cats);
			
			audioInfosTotal.audioinfos.cats.clear();
			audioInfosTotal.audioinfos.cats.addAll(audioCache.audioinfos.cats);

			list_album.setEmptyView(mListEmptyView);
			updateAlbumListUi(mOriListAlbum);
		}
		else
		{
			mLoading = true;
			
			AudioInfoManager.getInstance(getActivity()).getAudioList("["+categoryId+"]", page, AudioInfoManager.VERBOSE, new OnCommonResult<AudioInfos>() {
				
				@Override
				public void setOnResult(boolean isOk, AudioInfos data)
				{
					// A callback that arrives after the view is gone returns before touching the
					// released list views.
					if(isViewDestroyed())
					{
						return;
					}
					// mTotalPage receives only this page's size, not a total, and it is read only
					// by the log in the load-more listener.
					if(data!=null && data.audioinfos!=null)
						mTotalPage = data.audioinfos.cats.size();
					if(data!=null && data.audioinfos!=null)
					{
						if(data!=null && data.audioinfos!=null)
						{
							audioInfosTotal.audioinfos.cats.addAll(data.audioinfos.cats);
							
							// The old entry is removed and then the accumulated result is written,
							// so the entry for this id holds all categories loaded so far.
							ACache cache = ACache.get(getActivity());
							cache.remove(categoryId+"");
							cache.put(categoryId+"", audioInfosTotal);
						}
						mOriListAlbum.addAll(data.audioinfos.cats);
						list_album.setEmptyView(mListEmptyView);
						{
							updateAlbumListUi(mOriListAlbum);
						}
						
						mCurrentPage = 2;
					}
					mLoading = false;
					mReloadCount = 0;
					mIsPullRefresh = false;
					mPullRefreshListView.onRefreshComplete();
				}
				
				@Override
				public void onFailedResult(String msg)
				{
					if(isViewDestroyed())
					{
						return;
					}
					mLoading = false;
					mIsPullRefresh = false;
					
					// Counts 1 and 2 retry from offset 0 with mCategoryId, and count 3 shows the
					// error view. mIsPullRefresh was just cleared, so a retry may be served from
					// the cache.
					mReloadCount ++;
					if(mReloadCount<3)
					{
						loadAlbums(mCategoryId, 0);
					}
					else
					{
						list_album.setEmptyView(mListErrorView);
						// Passing the held data keeps rows already loaded; with none held, the
						// error view set above becomes visible.
						updateAlbumListUi(mOriListAlbum);
					}
					mPullRefreshListView.onRefreshComplete();
				}
			});
		}
	}
	
	@Override
	public int getFragmentLayoutResId() {
		return R.layout.fragment_xm_album_list;
	}

	class IdaddyAlbumListAdapter extends IdaddyCoverListAdapter
	{
		public IdaddyAlbumListAdapter(Context context,
				List<? extends IdaddyCoverListItemInfo> listItemInfo) {
			super(context, listItemInfo);
		}

		/**
		 * Every row gets an empty bottom text.
		 */
		@Override
		public String getBottomText(int position) {
			return "";
		}
	}

	

	@Override
	public String getFragmentName() {
		return TAG;
	}

}
