/*
 * Shows a paged, pull-to-refresh list of music collections: either recommended ones, or search
 * results for a keyword and sort type. loadCollects and loadCollectsFromSearch each request one
 * page, append the returned Collect objects to mOriListCollect, and call updateCollectListUi,
 * which rebuilds the display items and the adapter from that whole accumulated list. Pulling down
 * restarts from page 1, and reaching the last row fetches the next page while the server reports
 * more. Tapping a row opens a track list for that collection. setOnChange resets paging and bumps
 * a sequence number so that replies to older requests are dropped.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minelix.library.basis.Log;
import com.minelix.solo.R;
import com.minelix.solo.adapter.XiamiCollectListAdapter;
import com.minelix.solo.adapter.XiamiCollectListItemInfo;
import com.minelix.solo.xiami.IXiamiDataCallback;
import com.minelix.solo.xiami.XiamiCommonRequest;
import com.minelix.solo.xiami.data.Collect;
import com.minelix.solo.xiami.data.CollectList;
import com.minelix.solo.xiami.util.XiamiTools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XiamiCollectListFragment extends BaseSupportFragment {
	private String TAG = "XiamiCollectListFragment";
	protected ListView list_Collect;
	protected XiamiCollectListAdapter mCollectAdapter;
	/**
	 * Display items rebuilt from mOriListCollect on every update, plus at most one trailing
	 * summary item; both the click handler and the adapter index into it.
	 */
	protected List<XiamiCollectListItemInfo> listCollect;
	/**
	 * Every Collect received since the last reset, page after page; updateCollectListUi redraws
	 * from this list.
	 */
	List<Collect> mOriListCollect = null;
	private String mTagName;

	private long mCategoryId = -1;
	
	View mListEmptyView;
	View mListErrorView;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Next page number to request; it only advances after a successful reply, so a failed page is
	 * asked for again.
	 */
	int mCurrentPage;
	boolean mHasMore = false;
	/**
	 * Set while a request is in flight; both load methods return at once while it is true, so only
	 * one page is fetched at a time.
	 */
	private boolean mLoading;
	private boolean mIsShowSearchResult = false;
	private String mKeyWord;
	/**
	 * When true, the next onResume on a shown fragment starts the first load.
	 */
	private boolean first;
	boolean mIsDownloadLocked;
	String mSortType;
	/**
	 * Lets setOnChange defer the reload to onResume when the fragment is not in the foreground.
	 */
	boolean mIsPaused;
	private int mTotalSearchCollect;
	/**
	 * Bumped by setOnChange. Each request captures it, and a reply whose captured value no longer
	 * matches is ignored, so results for an old keyword or sort type never land in the list.
	 */
	private int mRequestSeq;
	
	@Override
	public void initViews(View rootView) {
		super.initViews(rootView);
		mCurrentPage = 1;
		mHasMore = false;
		mLoading = false;
		first = true;
		mIsDownloadLocked = false;
		mSortType = "hot";

		listCollect = new ArrayList<XiamiCollectListItemInfo>();
		// In search mode the first page comes from setOriCollectLists before the view is built, so
		// that list is kept rather than replaced, and loading goes on from the next page.
		if(!mIsShowSearchResult){
			mOriListCollect = new ArrayList<Collect>();
		}else if(mOriListCollect != null && !mOriListCollect.isEmpty()){
			mCurrentPage = 2;
		}
		mCollectAdapter = null;
		InitAllView(rootView);
	}
	
	public void onDestroyView(){
		super.onDestroyView();
		listCollect.clear();
		if(mOriListCollect != null){
			mOriListCollect.clear();
		}
	}
	
	protected void InitAllView(View rootView) {
		mListEmptyView = rootView.findViewById(R.id.list_empty_view);
		mListErrorView = rootView.findViewById(R.id.list_error_view);
		mPullRefreshListView = (PullToRefreshListView)rootView.findViewById(R.id.list_pullList);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// If a request is already running, paging is not reset and the load call below
				// returns at once; the spinner then stops when that running request completes.
				if(!mLoading){
					// restart from the first page
					mOriListCollect.clear();
					mCurrentPage = 1;
				}
				if(mIsShowSearchResult){
					loadCollectsFromSearch();
				}else{
					loadCollects();
				}
			}
		});
		
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				Log.d(TAG, "mCurrentPage="+mCurrentPage+",mHasMore="+mHasMore);
				if(mIsShowSearchResult){
					if(mHasMore){
						loadCollectsFromSearch();
					}
				}else{
					if(mHasMore){
						loadCollects();
					}
				}
			}
		});
		list_Collect = mPullRefreshListView.getRefreshableView();
		list_Collect.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the list has a header, so shift by one
				int pos = position - 1;
				if(pos >= listCollect.size())
				{
					return;
				}

				XiamiTrackListFragment fragment = new XiamiTrackListFragment();
				fragment.setmCoverUrl(XiamiTools.changeHighQualityImageUrl(listCollect.get(pos).coverUrl));
				fragment.setTrackType(XiamiTrackListFragment.TRACK_TYPE.TRACK_TYPE_UnderList);
				fragment.setListId(listCollect.get(pos).id);
				fragment.setMainTitle(listCollect.get(pos).name);
				showNewFragment(fragment);
			}
		});
		ColorStateList cl = getResources().getColorStateList(R.color.dark_grey);
		mPullRefreshListView.setTextColor(cl);
	}
	
	@Override
	public void onResume() {
		super.onResume();

    	// Nothing loads and the bars are left alone until the fragment is actually shown; first
    	// stays set, so a later resume does the initial load.
    	if(!isShowed())
    	{
    		return;
    	}
		
		if (first) {
			first = false;
			if(mIsShowSearchResult){
				loadCollectsFromSearch();
			}else{
				loadCollects();
			}
		}

		if (mSupportFragmentManage.getTitleBar() != null) {
			// Search results leave the title bar as the caller set it; only the recommend view
			// forces it visible.
			if(!mIsShowSearchResult){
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
	public int getFragmentLayoutResId() {
		return R.layout.fragment_xiami_collect_list;
	}

	@Override
	public String getFragmentName() {
		return "XiamiCollectListFragment";
	}
	
	public void setKeyWord(String keyWord){
		Log.d(TAG, "setKeyWord = "+keyWord);
		mKeyWord = keyWord;
	}
	
	public void setOriCollectLists(List<Collect> listCollect, int totalSize){
		mOriListCollect = listCollect;
		mTotalSearchCollect = totalSize;
	}
	
	public void setShowSearchResult(boolean showSearchResult){
		mIsShowSearchResult = showSearchResult;
	}
	
	public void setSortType(String sortType){
		mSortType = sortType;
	}

	/**
	 * Called when the keyword or sort type changes, and the order of steps matters. The sequence
	 * bump makes any in-flight reply stale, and clearing mLoading lets the new request start even
	 * though the old one never finished. When paused, only first is set, so the load happens on
	 * the next onResume; otherwise onResume is called now to start it.
	 */
	public void setOnChange() {
		mRequestSeq++;
		mLoading = false;
		mCurrentPage = 1;
		mOriListCollect.clear();
		if(mIsPaused){
			first = true;
		}else{
			first = true;
			onResume();
		}
	}

	Drawable getDefaultCoverImage() {
		// Returns null once detached from its activity, since getResources would throw there.
		if (getActivity() == null)
			return null;
		return getResources().getDrawable(R.drawable.icon_music);
	}
	
    /**
     * Every callback is empty, so rows ignore add, edit, play-all and missing-cover events.
     */
    XiamiCollectListAdapter.OnButtonClickListener mOnButtonClickListener = new XiamiCollectListAdapter.OnButtonClickListener() {
		@Override
		public void onCoverDrawableNull(int pos) {
		}

		@Override
		public void onClickAdd(int pos) {
		}

		@Override
		public void onClickEdit(int pos) {
		}

		@Override
		public void onClickPlayAll(int pos) {
		}
	};
	
    protected void updateCollectListUi(List<Collect> listCollect) {
		Log.d(TAG, "updateCollectListUi");
        // Rebuilds the whole display list rather than appending to it, so callers pass the full
        // accumulated list.
        this.listCollect.clear();
        for(Collect xmCollect:listCollect){
        	this.listCollect.add(new XiamiCollectListItemInfo(xmCollect.getCollectName(), null, xmCollect.getListId(), xmCollect.getPlayCount(),
        			xmCollect.getDescription(), xmCollect.getTagArray(), xmCollect.getCollectLogo(), xmCollect.getUser_name(), null
        			, xmCollect.getAuthorAvatar()));
		}
		// The summary item is added only when at least one collect exists, so an empty result
		// leaves the list empty and the empty view shows. Search mode adds it only while more
		// pages remain, carrying the total search count. Recommend mode always adds it, carrying
		// the row count; for example, 20 collects give an item built with 20.
		if (!this.listCollect.isEmpty()) {
			if(mIsShowSearchResult){
				if(mHasMore){
					this.listCollect.add(new XiamiCollectListItemInfo(mTotalSearchCollect));
				}
			}else{
				this.listCollect.add(new XiamiCollectListItemInfo(this.listCollect.size()));
			}
		} 
		// The adapter is created on the first update and refreshed afterwards; initViews nulls it,
		// so a rebuilt view gets a fresh one.
		if (mCollectAdapter == null) {
			mCollectAdapter = new XmArtistListAdapter(getActivity(), this.listCollect);
			mCollectAdapter.setOnButtonClickListener(mOnButtonClickListener);
			list_Collect.setAdapter(mCollectAdapter);
		} else {
			mCollectAdapter.refresh(this.listCollect);
		}
	}
    class XmArtistListAdapter extends XiamiCollectListAdapter{
    	public XmArtistListAdapter(Context ctx,
				List<? extends XiamiCollectListItemInfo> listinfo) {
			super(ctx, listinfo);
		}
    	@Override
        public String getBottomText(int pos) {
            return "";
        }
    	
    }

	public void loadCollectsFromSearch() {
		Log.d(TAG, "loadCollectsFromSearch");
		if(mLoading){
			return;
		}
		mLoading = true;
		// Captured so the callback can tell whether setOnChange ran while this request was out.
		final int seq = mRequestSeq;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("key", mKeyWord);
		params.put("page", mCurrentPage);
		params.put("type", mSortType);
		XiamiCommonRequest.getSearchCollects(params, new IXiamiDataCallback<CollectList>() {
			@Override
			public void onSuccess(CollectList collectList) {
				Log.d(TAG, "collectList="+collectList);
				if (isViewDestroyed() || seq != mRequestSeq) {
					return;
				}
				mOriListCollect.addAll(collectList.getCollects());
				list_Collect.setEmptyView(mListEmptyView);
				// Set before updateCollectListUi because the search summary item depends on it.
				mHasMore = collectList.isMore();
				updateCollectListUi(mOriListCollect);
				// Advanced only after the page is stored, so the next request asks for the
				// following page.
				mCurrentPage++;
				mLoading = false;
				mPullRefreshListView.onRefreshComplete();
				mListErrorView.setVisibility(View.GONE);
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				Log.d(TAG, "errorCode="+errorCode+",message="+errorMessage);
				if (isViewDestroyed() || seq != mRequestSeq) {
					return;
				}
				mLoading = false;
				// On failure the rows already loaded are kept and the error view is made visible;
				// mCurrentPage is unchanged, so the next attempt retries the same page.
				mListErrorView.setVisibility(View.VISIBLE);
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}

	public void loadCollects() {
		if(mLoading){
			return;
		}
		mLoading = true;
		final int seq = mRequestSeq;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("page", mCurrentPage);
		XiamiCommonRequest.getCollectRecommend(params, new IXiamiDataCallback<CollectList>() {
			@Override
			public void onSuccess(CollectList collectList) {
                if (isViewDestroyed() || seq != mRequestSeq) {
                    return;
                }
				mOriListCollect.addAll(collectList.getCollects());
				list_Collect.setEmptyView(mListEmptyView);
				// The recommend summary item does not read mHasMore, so updating it after the
				// redraw does not change what is shown.
				updateCollectListUi(mOriListCollect);
				mCurrentPage++;
				mHasMore = collectList.isMore();
				mLoading = false;
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
                Log.d(TAG, "errorCode="+errorCode+ ",message="+errorMessage);
                if (isViewDestroyed() || seq != mRequestSeq) {
                    return;
                }
				mLoading = false;
				// The error view becomes the empty view and the list is redrawn empty.
				// mOriListCollect still keeps its collects, so a later successful page is appended
				// to them.
				list_Collect.setEmptyView(mListErrorView);
				updateCollectListUi(new ArrayList<Collect>());
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}

}
