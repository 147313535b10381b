/*
 * Shows the collect (playlist) results of a keyword search, one page per request, in a list that
 * loads more pages as the user scrolls. setKeyWord stores the keyword and resets paging. The first
 * onResumeOrVisible calls loadCollects, which sends the keyword and page number to
 * XiamiCommonRequest.getSearchCollects. Each successful response is added to mOriListCollect and
 * updates mHasMore, and updateCollectListUi rebuilds the displayed rows from mOriListCollect. A
 * search filter listener rebuilds the rows at once when the fragment is visible, or sets
 * hasChangeInBackground so the rebuild waits until it is next shown. Tapping a row opens that
 * collect's track list.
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

import com.minelix.library.basis.Log;
import com.minelix.solo.R;
import com.minelix.solo.adapter.AllSearchCollectListAdapter;
import com.minelix.solo.adapter.AllSearchCollectListItemInfo;
import com.minelix.solo.util.SearchFilterManager;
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

public class AllSearchResultCollectsListFragment extends BaseSupportFragment {
	private String TAG = "AllSearchResultCollectsListFragment";
	/**
	 * Only the first updateCollectListUi call may set the end-of-content label; after that only
	 * onLastItemVisible sets it.
	 */
	private boolean mFirstUpdate = true;
	private LinearLayout mNoResultLayout;

	/**
	 * 1-based page number sent as "page"; incremented after each successful response.
	 */
	int mCurrentPage;
	/**
	 * Copied from the last response's isMore(); it decides whether scrolling to the end loads
	 * another page.
	 */
	boolean mHasMore;
	boolean mIsDownloadLocked;

	protected AllSearchCollectListAdapter mCollectAdapter;
	/**
	 * Display rows rebuilt from mOriListCollect; when more pages exist they end with one extra row
	 * that has no collect behind it.
	 */
	protected List<AllSearchCollectListItemInfo> listCollect;
	/**
	 * Raw results of every page loaded so far for the current keyword.
	 */
	List<Collect> mOriListCollect;
	private String mKeyWord;
	private String mTagName;
	private long mCategoryId = -1;
	private Handler mHandler = new Handler();
	private PullToRefreshListView mPullRefreshListView;
	protected ListView list_Collect;
	/**
	 * Makes the first onResumeOrVisible after view creation start the initial load.
	 */
	private boolean first = true;
	/**
	 * Set while a request is in flight so overlapping scroll events don't send duplicate page
	 * requests.
	 */
	private boolean mLoading;
	SearchFilterManager.SearchFilter mSearchFilter;

	@Override
	public void initViews(View view) {
		super.initViews(view);

		// Every new view starts again from page 1 with empty lists and no adapter, so the next
		// update builds an adapter for the new ListView.
		mCurrentPage = 1;
		mHasMore = false;
		mLoading = false;
		first = true;
		mIsDownloadLocked = false;
		listCollect = new ArrayList<AllSearchCollectListItemInfo>();
		mOriListCollect = new ArrayList<>();
		mCollectAdapter = null;
		mNoResultLayout = (LinearLayout) view.findViewById(R.id.no_result_page);

		// The listener is removed again in onDestroyView.
		mSearchFilter = mAppContext.mSearchFilterManager.getSearchFilter();
		mAppContext.mSearchFilterManager
				.addOnFilterChangeListener(mOnFilterChangeListener);

		InitAllView(view);

	}

	/**
	 * Puts the same text on the pull, refreshing and release labels and hides the drawable, so the
	 * footer shows a fixed message such as "no more content".
	 */
	private void setPullRrefressListLable(String strLabel) {
		mPullRefreshListView.getLoadingLayoutProxy().setPullLabel(strLabel);
		mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(
				strLabel);
		mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel(strLabel);
		mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(null);
		mPullRefreshListView.setShowViewWhileRefreshing(false);
	}

	protected void InitAllView(View view) {
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.list_pullList);
		// Only the footer end can be pulled, which matches paging forward.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		// Load the next page when the end of the list is reached.
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						Log.d(TAG, "mCurrentPage=" + mCurrentPage + ",mHasMore="
								+ mHasMore);
						// loadCollects returns before its response arrives, so the second check
						// sees the same mHasMore as the first and works as an else branch.
						if (mHasMore) {
							loadCollects();
						}
						if (!mHasMore) {
							setPullRrefressListLable(getActivity().getString(
									R.string.no_more_content));
						}
					}
				});
		list_Collect = mPullRefreshListView.getRefreshableView();
		list_Collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Skip the header row of the pull-to-refresh list.
				position = position - 1;

				// Checking mOriListCollect too excludes the trailing extra row: with 20 collects
				// and more pages, listCollect has 21 rows, so tapping index 20 passes the first
				// check but fails the second.
				if (position < listCollect.size() && position < mOriListCollect.size()) {
					AllSearchCollectListItemInfo item = listCollect
							.get(position);

					XiamiTrackListFragment fragment = new XiamiTrackListFragment();
					// The new track list gets the high-quality cover, the collect name as its
					// subtitle and the collect's list id.
					fragment.setmCoverUrl(XiamiTools
							.changeHighQualityImageUrl(item.coverUrl));
					fragment.setTrackType(XiamiTrackListFragment.TRACK_TYPE.TRACK_TYPE_UnderList);
					fragment.setIfNeedSubTitle(true);
					fragment.setSubTitle(item.name);
					fragment.setListId(item.id);
					showNewFragment(fragment);
				}
			}
		});
	}

	@Override
	public int getFragmentLayoutResId() {
		return R.layout.fragment_allsearch_collect_list;
	}

	@Override
	public String getFragmentName() {
		return "AllSearchResultCollectsListFragment";
	}

	@Override
	public void onResumeOrVisible() {
		super.onResumeOrVisible();

		// Loads only once per view; later pages come from scrolling.
		if (first) {
			first = false;
			loadCollects();
		}
		if (!isUnderViewPager()) {
			if (mSupportFragmentManage.getTitleBar() != null) {
				mSupportFragmentManage.getTitleBar().setVisible(false);
			}
			if (mSupportFragmentManage.getBottomBar() != null) {
				mSupportFragmentManage.getBottomBar().setVisible(true);
			}
		}

		// Applies a filter change that arrived while the fragment was hidden.
		if (hasChangeInBackground) {
			updateCollectListUi(mOriListCollect);
		}
		hasChangeInBackground = false;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!isShowed()) {
			return;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the adapter so the destroyed ListView no longer holds it.
		list_Collect.setAdapter(null);
		mCollectAdapter = null;

		mAppContext.mSearchFilterManager
				.removeOnFilterChangeListener(mOnFilterChangeListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Sends no request; resetting to page 1 makes the next successful load clear the old results
	 * instead of appending to them.
	 */
	public void setKeyWord(String name) {
		Log.d(TAG, "setKeyWord = " + name);
		mKeyWord = name;

		mHasMore = false;
		mCurrentPage = 1;
	}

	AllSearchCollectListAdapter.OnButtonClickListener mOnButtonClickListener = new AllSearchCollectListAdapter.OnButtonClickListener() {

		@Override
		public void onCoverDrawableNull(int position) {
		}

		@Override
		public void onClickPlayAll(int position) {

		}

		@Override
		public void onClickEdit(int position) {

		}

		@Override
		public void onClickAdd(int position) {

		}
	};

	/**
	 * List adapter whose rows show no bottom text.
	 */
	class AllSearchXmArtistListAdapter extends AllSearchCollectListAdapter {
		public AllSearchXmArtistListAdapter(Context context,
				List<? extends AllSearchCollectListItemInfo> listData) {
			super(context, listData);
		}

		@Override
		public String getBottomText(int position) {
			return "";
		}
	}

	/**
	 * Returns null when detached from an activity, because getResources needs one.
	 */
	Drawable getDefaultCoverImage() {
		if (getActivity() == null) {
			return null;
		}
		Drawable drawable = getResources().getDrawable(
				R.drawable.icon_music);
		return drawable;
	}

	boolean hasChangeInBackground = false;

	SearchFilterManager.OnFilterChangeListener mOnFilterChangeListener = new SearchFilterManager.OnFilterChangeListener() {

		@Override
		public void onFilterChange(SearchFilterManager.SearchFilter searchFilter) {
			mSearchFilter = searchFilter;
			if (isVisible2()) {
				updateCollectListUi(mOriListCollect);
			} else {
				hasChangeInBackground = true;
			}
		}
	};

	/**
	 * Rebuilds listCollect from items, or leaves it empty when the filter hides Xiami results.
	 * Then it shows the no-result page or the rows, and creates or refreshes the adapter.
	 */
	protected void updateCollectListUi(List<Collect> items) {
		Log.d(TAG, "updateCollectListUi");
		listCollect.clear();

		if (mSearchFilter.isXiamiVisible()) {
			for (Collect info : items) {
				listCollect.add(new AllSearchCollectListItemInfo(info.getCollectName(),
						null, info.getListId(), info.getPlayCount(), info.getDescription(),
						info.getTagArray(), info.getCollectLogo(), info.getUser_name(), null,
						info.getAuthorAvatar(), R.drawable.icon_xm));
			}
		}

		// The empty case also covers a hidden Xiami filter, so hidden results show the same "no
		// collect found" page.
		if (listCollect.isEmpty()) {
			mNoResultLayout.setVisibility(View.VISIBLE);
			TextView tv = (TextView) mNoResultLayout.findViewById(R.id.no_result_tv);
			tv.setText(getActivity().getString(R.string.no_collect_found));
		} else {
			mNoResultLayout.setVisibility(View.INVISIBLE);
			// The extra row takes the current size as its argument, e.g. 20 after 20 collects.
			if (mHasMore) {
				listCollect.add(new AllSearchCollectListItemInfo(listCollect
						.size()));
			}
		}

		// The adapter is created once per view; later updates pass the rebuilt list to refresh.
		if (mCollectAdapter == null) {
			mCollectAdapter = new AllSearchXmArtistListAdapter(getActivity(),
					listCollect);
			mCollectAdapter.SetTextColor(R.color.yellow);
			mCollectAdapter.setOnButtonClickListener(mOnButtonClickListener);
			mCollectAdapter.setDefaultCoverDrawable(getDefaultCoverImage());
			list_Collect.setAdapter(mCollectAdapter);
		} else {
			mCollectAdapter.refresh(listCollect);
		}

		if (mFirstUpdate) {
			mFirstUpdate = false;
			if (!mHasMore) {
				setPullRrefressListLable(getActivity().getString(
						R.string.no_more_content));
			}
		}
	}

	public void loadCollects() {
		Log.d(TAG, getFragmentName() + " loadCollects");
		// With no keyword set there is nothing to search.
		if (mKeyWord == null) {
			return;
		}
		if (mLoading) {
			return;
		}
		// Offline mode sends no request. It clears the results so the empty-state page appears,
		// and it leaves mLoading and the page number unchanged.
		if(mAppContext.mIsNoInternet){
			Log.d(TAG, "In No Internet Mode,So Not to search xm and ximalay");
			mOriListCollect.clear();
			if(isVisible){
				updateCollectListUi(mOriListCollect);
			}
			return;
		}
		// mLoading is cleared in both callbacks unless the view was destroyed first; initViews
		// resets it for a new view.
		mLoading = true;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", mKeyWord);
		map.put("page", mCurrentPage);
		XiamiCommonRequest.getSearchCollects(map,
				new IXiamiDataCallback<CollectList>() {

					@Override
					public void onSuccess(CollectList data) {
						Log.d(TAG, "Xiami getSearchCollects success");
						// Results that arrive after the view is gone are dropped, because the list
						// and its views no longer exist.
						if (isViewDestroyed()) {
							return;
						}
						// Page 1 starts a new result set; later pages are appended, so
						// mOriListCollect holds all pages loaded so far.
						if (mCurrentPage == 1) {
							mOriListCollect.clear();
						}
						mHasMore = data.isMore();
						mOriListCollect.addAll(data.getCollects());
						if(isVisible){
							updateCollectListUi(mOriListCollect);
						} else {
							hasChangeInBackground = true;
						}

						// The page advances only on success, so after an error the next load asks
						// for the same page.
						mCurrentPage++;
						mLoading = false;
						// Ends the footer's refreshing state started by pulling from the end.
						mPullRefreshListView.onRefreshComplete();
					}

					@Override
					public void onError(int errorCode, String message) {
						Log.d(TAG, "errorCode=" + errorCode + ",message="
								+ message);
						if (isViewDestroyed()) {
							return;
						}
						// The page number is left as it was, so the next scroll asks for the same
						// page again.
						mLoading = false;
						mPullRefreshListView.onRefreshComplete();
						return;
					}

				});
	}
}
