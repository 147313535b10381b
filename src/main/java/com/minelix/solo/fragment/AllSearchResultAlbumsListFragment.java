/*
 * Shows album search results for one keyword, merged from five sources: albums in the phone's
 * MediaStore, a device queried through MPD, and the Xiami, Hifi and Ximalaya online catalogues.
 * loadAlbums starts one fetch per source, and each fetch fills that source's buffer list and then
 * reports through searchResultCallBack. searchResultCallBack marks the source done, ends the
 * loading state once all five have reported, and schedules updateAlbumListUi. updateAlbumListUi
 * rebuilds the shown list from scratch by interleaving the buffers, using the per-source index
 * fields both as read cursors and, at -1, as the marker that a source is finished or hidden.
 * setKeyWord must run before loading, since loadAlbums does nothing while the keyword is null;
 * scrolling to the last row loads further pages for sources that are not finished.
 */
package com.minelix.solo.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import com.minelix.library.text.Str;
import com.minelix.library.widget.PostToast;
import com.minelix.solo.R;
import com.minelix.solo.adapter.AllSearchAlbumListAdapter;
import com.minelix.solo.adapter.AllSearchAlbumListItemInfo;
import com.minelix.solo.hifi.HifiCommonRequest;
import com.minelix.solo.hifi.HifiTools;
import com.minelix.solo.hifi.IHifiDataCallback;
import com.minelix.solo.hifi.data.SearchResultItem;
import com.minelix.solo.hifi.data.SearchResults;
import com.minelix.solo.util.SearchFilterManager;
import com.minelix.solo.util.TRACK_TYPE;
import com.minelix.solo.util.SOURCE_TYPE;
import com.minelix.solo.xiami.IXiamiDataCallback;
import com.minelix.solo.xiami.XiamiCommonRequest;
import com.minelix.solo.xiami.data.Album;
import com.minelix.solo.xiami.data.AlbumList;
import com.minelix.solo.xiami.util.XiamiTools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AllSearchResultAlbumsListFragment extends
		BaseSupportFragment {

	private PullToRefreshListView mPullRefreshListView;
	protected ListView list_album;

	/**
	 * Serves as both the log tag and the name returned by getFragmentName.
	 */
	private String TAG = "AllSearchResultAlbumsListFragment";
	private String mKeyWord;

	private LinearLayout mNoResultLayout;

	/**
	 * True until the first onResumeOrVisible call starts the initial load; setKeyWord also checks
	 * it before clearing the buffers.
	 */
	private boolean first = true;
	/**
	 * Lets only one rebuild, the first one that runs while no load is in progress, set the footer
	 * label to no-more-content.
	 */
	private boolean mFirstUpdate = true;

	/**
	 * Next page to request from each paged source: Xiami and Ximalaya count from 1, and Hifi
	 * counts from 0 because its page number is multiplied by ITEMS_PER_PAGE_HIFI to get the start
	 * item.
	 */
	private int mXiaMiCurrentPage;
	private int mHifiCurrentPage;
	private int mXmCurrentPage;
	final int ITEMS_PER_PAGE_HIFI = 10;
	
	/**
	 * Whether the Xiami and Hifi servers have results beyond what is buffered; when true, the
	 * interleave stops at the end of that buffer instead of marking the source finished.
	 */
	boolean mXiaMiHasMore = false;
	boolean mHifiHasMore = false;
	/**
	 * Set by loadAlbums and cleared only when all five sources have reported back, so repeated
	 * last-item events do not start a second round of requests.
	 */
	private boolean mLoading;

	/**
	 * The merged, interleaved rows bound to the adapter; item clicks index into this list.
	 */
	protected List<AllSearchAlbumListItemInfo> mListAlbum;

	protected AllSearchAlbumListAdapter mAlbumAdapter;
	boolean mIsDownloadLocked;

	/**
	 * Read cursor per source into its buffer list. -1 means the source has nothing more to show
	 * (empty, failed, exhausted or hidden by the filter), and every get* method returns early at
	 * -1, so the value also stops further fetches until setKeyWord resets it to 0.
	 */
	private int mPhoneAlbumIndex;
	private int mDeviceAlbumIndex;
	private int mXiamiAlbumIndex;
	private int mHifiAlbumIndex;
	private int mXmAlbumIndex;
	/**
	 * Total page count from the last Ximalaya response; compared with mXmCurrentPage to decide
	 * whether more pages exist.
	 */
	private int mXmTotalPage;

	/**
	 * Per-source result buffers. The phone and device lists are refilled on every fetch, while the
	 * Xiami, Hifi and Ximalaya lists grow page by page and are emptied only by setKeyWord.
	 */
	List<AllSearchAlbumListItemInfo> mListDeviceAlbum;
	List<AllSearchAlbumListItemInfo> mListPhoneAlbum;
	List<Album> mXiaMiListAlbum;
	List<SearchResultItem> mHifiListAlbum;
	List<com.ximalaya.ting.android.opensdk.model.album.Album> mXmAlbumList;

	int mArtistId;

	PostToast mPostToast;
	/**
	 * Per-source done flags for the current load round; searchResultCallBack sets them and checks
	 * whether all five are set.
	 */
	private boolean mPhoneSearchState = false;
	private boolean mDeviceSearchState = false;
	private boolean mXiamiSearchState = false;
	private boolean mHifiSearchState = false;
	private boolean mXmSearchState = false;

	/**
	 * Rebuilds triggered by searchResultCallBack are posted to this handler rather than run
	 * inline.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void initViews(View view) {
		super.initViews(view);
		mXiaMiCurrentPage = 1;
		mHifiCurrentPage = 0;
		mXmCurrentPage = 1;
		mXiaMiHasMore = false;
		mHifiHasMore = false;
		mLoading = false;
		first = true;
		mIsDownloadLocked = false;
		mPhoneAlbumIndex = 0;
		mDeviceAlbumIndex = 0;
		mXiamiAlbumIndex = 0;
		mHifiAlbumIndex = 0;
		mXmAlbumIndex = 0;
		mListAlbum = new ArrayList<>();
		mListDeviceAlbum = new ArrayList<>();
		mListPhoneAlbum = new ArrayList<>();
		mXiaMiListAlbum = new ArrayList<>();
		mHifiListAlbum = new ArrayList<>();
		mXmAlbumList = new ArrayList<>();
		
		mAlbumAdapter = null;
		mPostToast = new PostToast(getActivity(), mHandler);

		mNoResultLayout = (LinearLayout) view
				.findViewById(R.id.no_result_page);

		// The current filter decides which sources updateAlbumListUi includes; the listener
		// registered next is removed again in onDestroyView.
		mSearchFilter = mAppContext.mSearchFilterManager.getSearchFilter();
		mAppContext.mSearchFilterManager
				.addOnFilterChangeListener(mOnFilterChangeListener);
		
		InitAllView(view);
	}

	protected void InitAllView(View view) {

		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.list_pullList);
		// Only the pull-from-end gesture is enabled, and more results are loaded from the
		// last-item-visible callback rather than from a refresh.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						Log.d(TAG, "mCurrentPage=" + mXiaMiCurrentPage
								+ ",mHasMore=" + mXiaMiHasMore);
						// When the phone, Xiami, Hifi and Ximalaya cursors are all -1, the footer
						// only shows no-more-content. Otherwise another load round starts, which
						// loadAlbums ignores while a round is already running.
						if (mPhoneAlbumIndex == -1 && mXmAlbumIndex == -1 &&
								mXiamiAlbumIndex == -1 && mHifiAlbumIndex == -1 && mXmAlbumIndex == -1) {
							setPullRrefressListLable(getActivity().getString(
									R.string.no_more_content));
							return;
						} else {
							loadAlbums();
						}
					}
				});

		list_album = mPullRefreshListView.getRefreshableView();
		list_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AllSearchAlbumListItemInfo info;
				// The click position is decremented to index mListAlbum; positions that fall
				// outside it after the shift, such as 0 becoming -1, are ignored.
				position--;

				if (position >= 0 && position < mListAlbum.size()) {
					info = mListAlbum.get(position);
					// Each source opens its own track list fragment, passing the id, name and
					// cover that were stored in the row when it was built.
					switch (info.src_type) {
					case SOURCE_TYPE.SOURCE_TYPE_PHONE:
						PhoneTrackListFragment pFragment = new PhoneTrackListFragment();
						pFragment.setAlbum(info.name);
						pFragment.setTrackType(TRACK_TYPE.TRACK_TYPE_UNDER_ALBUM);
						pFragment.setAlbumCusorId(info.id);
						pFragment.setIfNeedSubTitle(true);
						pFragment.setSubTitle(info.name);
						showNewFragment(pFragment);
						break;
					case SOURCE_TYPE.SOURCE_TYPE_DEVICE:
						String album = info.name;
						// Device rows for songs without an album carry the placeholder text, which
						// is turned back into an empty album name before the device is queried.
						if (Str.isEqual(album, getResources().getString(R.string.noalbum))) {
							album = "";
						}
						DeviceTrackListFragment dFragment = new DeviceTrackListFragment();
						dFragment.setAlbum(album);
						dFragment.setTrackType(TRACK_TYPE.TRACK_TYPE_UNDER_ALBUM);
						dFragment.setIfNeedMainTitle(true);
						dFragment.setMainTitle(album);
						showNewFragment(dFragment);
						break;
					case SOURCE_TYPE.SOURCE_TYPE_XIAMI:
						XiamiTrackListFragment fragment = new XiamiTrackListFragment();
						// The Xiami detail page gets the higher-quality variant of the stored
						// cover URL.
						fragment.setmCoverUrl(XiamiTools
								.changeHighQualityImageUrl(info.coverUrl));
						fragment.setTrackType(XiamiTrackListFragment.TRACK_TYPE.TRACK_TYPE_UnderAlbum);
						fragment.setIfNeedSubTitle(true);
						fragment.setSubTitle(info.name);
						fragment.setAlbumId(info.id);
						showNewFragment(fragment);
						break;
					case SOURCE_TYPE.SOURCE_TYPE_XM:
						XmTrackListFragment fragment2 = new XmTrackListFragment();
						fragment2.setmCoverUrl(info.coverUrl);
						fragment2.setAlbumId(info.id);
						fragment2.setAlbumName(info.name);
						fragment2.setIfNeedSubTitle(true);
						fragment2.setSubTitle(info.name);
						showNewFragment(fragment2);
						break;
					case SOURCE_TYPE.SOURCE_TYPE_HIFI:
						HifiTrackListFragment hifiFragment = new HifiTrackListFragment();
						hifiFragment.setTrackType(HifiTrackListFragment.TRACK_TYPE.TRACK_TYPE_UnderAlbum);
						Log.d(TAG, "albumId = "+ info.id);
						hifiFragment.setSubTitle(info.name);
						hifiFragment.setIfNeedSubTitle(true);
						hifiFragment.setMainTitle(info.name);
						hifiFragment.setAlbumId(info.id);
						hifiFragment.setmCoverUrl(info.coverUrl);
						showNewFragment(hifiFragment);
						break;
					}
				}

			}
		});

	}

	/**
	 * Prepares a new search: every cursor goes back to 0 and every page counter to its first page,
	 * so the next loadAlbums fetches all sources from the start. It does not start loading itself.
	 */
	public void setKeyWord(String key) {
		Log.d(TAG, "setKeyWord = " + key);
		mKeyWord = key;

		// clear all ,need to update
		mPhoneAlbumIndex = 0;
		mXiamiAlbumIndex = 0;
		mHifiAlbumIndex = 0;
		mXmAlbumIndex = 0;
		mDeviceAlbumIndex = 0;
		mXmCurrentPage = 1;
		mXiaMiCurrentPage = 1;
		mHifiCurrentPage = 0;
		mXiaMiHasMore = false;
		mHifiHasMore = false;
		mXmTotalPage = 0;
		// Buffers are cleared only once the first load has run, that is, when first is false.
		if (!first) {
			mXmAlbumList.clear();
			mXiaMiListAlbum.clear();
			mHifiListAlbum.clear();
			mListDeviceAlbum.clear();
			mListPhoneAlbum.clear();
		}
	}

	@Override
	public void onResumeOrVisible() {
		super.onResumeOrVisible();

		if (first) {
			first = false;
			loadAlbums();
		}
		if (!isUnderViewPager()) {
			if (mSupportFragmentManage.getTitleBar() != null) {
				mSupportFragmentManage.getTitleBar().setVisible(false);
			}
			if (mSupportFragmentManage.getBottomBar() != null) {
				mSupportFragmentManage.getBottomBar().setVisible(true);
			}
		}
		if (hasChangeInBackground) {
			updateAlbumListUi();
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
		mAppContext.mSearchFilterManager
				.removeOnFilterChangeListener(mOnFilterChangeListener);
		
		list_album.setAdapter(null);
		mAlbumAdapter = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int getFragmentLayoutResId() {
		return R.layout.fragment_allsearch_album_list;
	}

	@Override
	public String getFragmentName() {
		return this.TAG;
	}

	/**
	 * Returns null when the fragment is not attached to an activity, in which case the adapter
	 * gets no default cover.
	 */
	Drawable getDefaultCoverImage() {
		if (getActivity() == null) {
			return null;
		}
		Drawable drawable = getResources().getDrawable(R.drawable.icon_music);
		return drawable;
	}

	/**
	 * Puts the same text on the pull, refreshing and release labels and removes the loading
	 * drawable, so the footer shows a static message such as no-more-content.
	 */
	private void setPullRrefressListLable(String string) {
		mPullRefreshListView.getLoadingLayoutProxy().setPullLabel(string);
		mPullRefreshListView.getLoadingLayoutProxy()
				.setRefreshingLabel(string);
		mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel(string);
		mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(null);
		mPullRefreshListView.setShowViewWhileRefreshing(false);
	}

	/**
	 * The adapter's button callbacks are all left empty for this list.
	 */
	AllSearchAlbumListAdapter.OnButtonClickListener mOnButtonClickListener = new AllSearchAlbumListAdapter.OnButtonClickListener() {
		@Override
		public void onClickPlayAll(int index) {
		}

		@Override
		public void onClickEdit(int index) {
		}

		@Override
		public void onCoverDrawableNull(int index) {

		}

		@Override
		public void onClickAdd(int index) {

		}
	};

	/**
	 * Adapter variant whose rows show no bottom text.
	 */
	class AllSearchListAdapter extends AllSearchAlbumListAdapter {
		public AllSearchListAdapter(Context context, List<? extends AllSearchAlbumListItemInfo> list) {
			super(context, list);
		}

		@Override
		public String getBottomText(int index) {
			return "";
		}
	}

	/**
	 * Rebuilds mListAlbum from the five buffers, then shows the no-result page or binds the rows.
	 * It runs after every reported fetch and every filter change, and always restarts all cursors
	 * at 0 rather than continuing from earlier positions.
	 */
	protected void updateAlbumListUi() {
		Log.d(TAG, "updateAlbumListUi,mPhoneAlbumIndex = " + mPhoneAlbumIndex + "mDeviceAlubumIndex= " + mDeviceAlbumIndex + " mXiamiAlbumIndex = " + mXiamiAlbumIndex + "mxmAlumIndex = "+ mXmAlbumIndex);
		Log.d(TAG, "mPhoneAlbumsize= " + mListPhoneAlbum.size() + " mdeviceAlbumSize =" + mListDeviceAlbum.size() + " mXmAlbumSize = " + mXmAlbumList.size() + " mXiamiAlbumList SIZE= " + mXiaMiListAlbum.size());
		mPhoneAlbumIndex = 0;
		mDeviceAlbumIndex = 0;
		mXiamiAlbumIndex = 0;
		mHifiAlbumIndex = 0;
		mXmAlbumIndex = 0;
		// An empty buffer starts at -1 so the loop below skips it.
		if (mPhoneAlbumIndex >= mListPhoneAlbum.size())
			mPhoneAlbumIndex = -1;
		if (mDeviceAlbumIndex >= mListDeviceAlbum.size())
			mDeviceAlbumIndex = -1;
		if (mXiamiAlbumIndex >= mXiaMiListAlbum.size())
			mXiamiAlbumIndex = -1;
		if (mHifiAlbumIndex >= mHifiListAlbum.size())
			mHifiAlbumIndex = -1;
		if (mXmAlbumIndex >= mXmAlbumList.size())
			mXmAlbumIndex = -1;
		mListAlbum.clear();
		boolean end = false;
		// Interleave the sources, taking at most 5 items from each per round
		while(end == false) {
			// The end check sits at the top of the loop, so it fires on the pass after the last
			// source finishes. Example: phone has 7 rows, device 3 and the others none. Pass one
			// adds phone 0–4, then device 0–2, and device goes to -1. Pass two adds phone 5–6, and
			// phone goes to -1. Pass three adds nothing and ends the loop, giving P0–P4, D0–D2,
			// P5, P6.
			if (mPhoneAlbumIndex == -1 && mDeviceAlbumIndex == -1 &&
					mXiamiAlbumIndex == -1 && mHifiAlbumIndex == -1 && mXmAlbumIndex == -1) {
					end = true;
			}
			// Hifi rows come first in each round; a source hidden by the filter is set to -1 so it
			// counts as finished.
			if (mSearchFilter.isHifiVisible() && mHifiAlbumIndex >= 0) {
				for(int i = 0 ; i < 5; i++) {
					SearchResultItem resultItem = mHifiListAlbum.get(mHifiAlbumIndex);
					String album = resultItem.getName();
					Pattern pattern = null;
					Matcher matcher = null;
					boolean result = false;
					// Albums whose name contains "DTS" are left out, but they still advance the
					// cursor and use up one of the five slots in this round.
					if (album != null) {
						pattern = Pattern.compile(".*(DTS).*");
						matcher = pattern.matcher(album);
						result = matcher.matches();
					}
					if (!result){
						mListAlbum.add(new AllSearchAlbumListItemInfo(resultItem.getName(), null, resultItem.getContentid(),
								resultItem.getArtistname(), 0, null, -1, HifiTools.genSmallImageUrl(resultItem.getImgurl()), R.drawable.icon_hifi, SOURCE_TYPE.SOURCE_TYPE_HIFI));
					}

					mHifiAlbumIndex ++;
					// At the end of the buffer while the server has more, the cursor stays at the
					// buffer size instead of -1, so a later load fetches the next page. The rest
					// of the current round still runs, then the loop ends.
					if (mHifiAlbumIndex == mHifiListAlbum.size()) {
						if (mHifiHasMore) {
							end = true;
							break;
						} else {
							mHifiAlbumIndex = -1;
							break;
						}
					}
				}
			} else {
				mHifiAlbumIndex = -1;
			}

			if (mSearchFilter.isPhoneVisible() && mPhoneAlbumIndex >= 0) {
				for (int i = 0; i < 5; i++) {
					// Phone and device rows are already list items and are added as they are;
					// these sources have no further pages, so reaching the end of the buffer
					// finishes them.
					mListAlbum.add(mListPhoneAlbum.get(mPhoneAlbumIndex));
					mPhoneAlbumIndex++;
					if (mPhoneAlbumIndex == mListPhoneAlbum.size()) {
						mPhoneAlbumIndex = -1;
						break;
					}
				}
			} else {
				mPhoneAlbumIndex = -1;
			}

			if (mSearchFilter.isDeviceVisible() && mDeviceAlbumIndex >= 0) {
				for (int i = 0; i < 5; i++) {
					mListAlbum.add(mListDeviceAlbum.get(mDeviceAlbumIndex));
					mDeviceAlbumIndex++;
					if (mDeviceAlbumIndex == mListDeviceAlbum.size()) {
						mDeviceAlbumIndex = -1;
						break;
					}
				}
			} else {
				mDeviceAlbumIndex = -1;
			}

			if (mSearchFilter.isXiamiVisible() && mXiamiAlbumIndex >= 0) {
				for (int i = 0; i < 5; i++) {
					Album albumResult = mXiaMiListAlbum.get(mXiamiAlbumIndex);
					mListAlbum.add(new AllSearchAlbumListItemInfo(albumResult
							.getAlbumName(), null, albumResult.getAlbumId(),
							albumResult.getArtistName(), albumResult.getGrade(),
							albumResult.getAlbumCategory(), albumResult
									.getGmtPublish(), albumResult
									.getAlbumLogo(), R.drawable.icon_xm, SOURCE_TYPE.SOURCE_TYPE_XIAMI));
					mXiamiAlbumIndex++;
					if (mXiamiAlbumIndex == mXiaMiListAlbum.size()) {
						if (mXiaMiHasMore) {
							end = true;
							break;
						} else {
							mXiamiAlbumIndex = -1;
							break;
						}
					}
				}
			} else {
				mXiamiAlbumIndex = -1;
			}

			if (mSearchFilter.isXimalayaVisible() && mXmAlbumIndex >= 0) {
				for (int i = 0; i < 5; i++) {
					com.ximalaya.ting.android.opensdk.model.album.Album album = mXmAlbumList
							.get(mXmAlbumIndex);
					mListAlbum.add(new AllSearchAlbumListItemInfo(album
							.getAlbumTitle(), null, album.getId(), album
							.getAnnouncer().getNickname(), null, null,
							-1, album.getCoverUrlLarge(), R.drawable.icon_xmly,
							SOURCE_TYPE.SOURCE_TYPE_XM));
					mXmAlbumIndex++;
					if (mXmAlbumIndex == mXmAlbumList.size()) {
						Log.d(TAG, "mXmCurrentPage = " + mXmCurrentPage + " mXmTotalPage = " + mXmTotalPage );
						// mXmCurrentPage is incremented after each page that arrives. With 3 total
						// pages, after page 1 it is 2 and 1 < 3 keeps the source open. After page
						// 3 it is 4, and 3 < 3 is false, so the source is marked -1.
						if (mXmCurrentPage - 1 < mXmTotalPage) {
							end = true;
							break;
						} else {
							mXmAlbumIndex = -1;
							break;
						}
					}
				}
			} else {
				mXmAlbumIndex = -1;
			}
		}

		// The no-result page appears whenever the rebuilt list is empty, including when the filter
		// hides every source.
		if (mListAlbum.isEmpty()) {
			mNoResultLayout.setVisibility(View.VISIBLE);
			TextView tv = (TextView) mNoResultLayout
					.findViewById(R.id.no_result_tv);
			tv.setText(getActivity().getString(
					R.string.no_album_found));
		} else {
			mNoResultLayout.setVisibility(View.INVISIBLE);
		}

		// The adapter is created once per view with the default cover and the empty button
		// callbacks, and afterwards only refreshed with the rebuilt list.
		if (mAlbumAdapter == null) {
			mAlbumAdapter = new AllSearchListAdapter(getActivity(), mListAlbum);
			mAlbumAdapter.SetTextColor(R.color.yellow);
			mAlbumAdapter.setOnButtonClickListener(mOnButtonClickListener);
			mAlbumAdapter.setDefaultCoverDrawable(getDefaultCoverImage());
			list_album.setAdapter(mAlbumAdapter);
		} else {
			mAlbumAdapter.refresh(mListAlbum);
		}
		// Only the first rebuild after a finished search round switches the footer to "no more
		// content" when every source is already finished.
		if (mFirstUpdate && !mLoading) {
			mFirstUpdate = false;
			if (mPhoneAlbumIndex == -1 && mXmAlbumIndex == -1 &&
					mXiamiAlbumIndex == -1 && mHifiAlbumIndex == -1 && mXmAlbumIndex == -1) {
				setPullRrefressListLable(getActivity().getString(
						R.string.no_more_content));
			}
		}
	}

	public void setArtistId(int artistId) {
		mArtistId = artistId;
	}

	SearchFilterManager.SearchFilter mSearchFilter;
	boolean hasChangeInBackground = false;

	/**
	 * Stores the new filter and rebuilds at once if the fragment is visible; otherwise the rebuild
	 * waits for onResumeOrVisible.
	 */
	SearchFilterManager.OnFilterChangeListener mOnFilterChangeListener = new SearchFilterManager.OnFilterChangeListener() {
		@Override
		public void onFilterChange(SearchFilterManager.SearchFilter filter) {
			mSearchFilter = filter;
			if (isVisible2()) {
				updateAlbumListUi();
			} else {
				hasChangeInBackground = true;
			}
		}
	};

	/**
	 * Called by each fetch when it finishes, whether it succeeded, failed or skipped its request.
	 * Once all five flags are set, the round ends: mLoading is cleared so the next scroll can load
	 * again, and the pull-to-refresh footer is released. Every call, not only the last, leads to a
	 * rebuild, so results appear as each source answers.
	 */
	public void searchResultCallBack(int type) {
		switch (type) {
			case SOURCE_TYPE.SOURCE_TYPE_PHONE:
				mPhoneSearchState = true;
				break;
			case SOURCE_TYPE.SOURCE_TYPE_DEVICE:
				mDeviceSearchState = true;
				break;
			case SOURCE_TYPE.SOURCE_TYPE_XIAMI:
				mXiamiSearchState = true;
				break;
			case SOURCE_TYPE.SOURCE_TYPE_XM:
				mXmSearchState = true;
				break;
			case SOURCE_TYPE.SOURCE_TYPE_HIFI:
				mHifiSearchState = true;
				break;
		}
		if (mPhoneSearchState && mDeviceSearchState && mXiamiSearchState
				&& mHifiSearchState && mXmSearchState) {
			mLoading = false;
			mPullRefreshListView.onRefreshComplete();
			// A destroyed view stops the rebuild only on the call that completes the round;
			// earlier calls still schedule one.
			if (isViewDestroyed()) {
				return;
			}
		}

		if (isVisible2()) {
			mHandler.post(new Runnable() {
				public void run() {
					updateAlbumListUi();
				}
			});

		} else {
			hasChangeInBackground = true;
		}

	}

	/**
	 * Queries MediaStore albums whose name contains the keyword, using a LIKE pattern with % on
	 * both sides, and replaces the phone buffer with the results. It runs synchronously and calls
	 * searchResultCallBack before returning.
	 */
	public void getPhoneAlbums() {
		if (mPhoneAlbumIndex == -1)
			return;

		StringBuilder where = new StringBuilder();
		where.append(MediaStore.Audio.Albums.ALBUM + " like ?");
		String[] keywords = new String[] { "%" + mKeyWord + "%" };
		mListPhoneAlbum.clear();

		ContentResolver resolver = this.getActivity().getContentResolver();
		Uri albumUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
		Cursor cursor = resolver.query(albumUri, null, where.toString(),
				keywords, null);
		if (cursor.moveToFirst()) {
			do {
				long id = cursor.getLong(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID));
				String artist = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST));
				String album = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM));

				// Blank album or artist names get the same placeholder strings that the device
				// source uses.
				if (TextUtils.isEmpty(album)) {
					album = getResources().getString(R.string.noalbum);
				}

				if (TextUtils.isEmpty(artist)) {
					artist = getResources().getString(R.string.noartist);
				}
				mListPhoneAlbum.add(new AllSearchAlbumListItemInfo(album, null, id,
						artist, null, null, -1, null, R.drawable.icon_bd, SOURCE_TYPE.SOURCE_TYPE_PHONE));
			} while (cursor.moveToNext());
		}
		// When scanned music exists and the keyword occurs in the no-album placeholder text, a
		// no-album row with id 0 is appended after the query results.
		List<String> dbMusics = mAppContext.mMusicScanManager.getMusicList();
		String noAlbum = getResources().getString(R.string.noalbum);
		if (dbMusics.size() > 0) {
			if (noAlbum.contains(mKeyWord)) {
				mListPhoneAlbum.add(new AllSearchAlbumListItemInfo(
						noAlbum, null, 0,
						getResources().getString(R.string.noartist), null, null,
						-1, null, R.drawable.icon_bd, SOURCE_TYPE.SOURCE_TYPE_PHONE));
			}
		}

		cursor.close();
		// An empty result marks the source finished, so later rounds skip the query.
		if (mListPhoneAlbum.size() == 0) {
			mPhoneAlbumIndex = -1;
		}
		searchResultCallBack(SOURCE_TYPE.SOURCE_TYPE_PHONE);
	}

	/**
	 * Asks the device over MPD for tracks matching the keyword by album and turns them into one
	 * row per distinct album name; each row shows the artist of the first track seen for that
	 * album.
	 */
	public void getDeviceAlbums() {
		if (mDeviceAlbumIndex == -1)
			return;

		mListDeviceAlbum.clear();

		Log.d(TAG, "get Artist from device");
		HashMap<String, Object> requireParam = new HashMap<>();
		requireParam.put("KEY_WORD", mKeyWord);
		requireParam.put("TYPE", "Album");

		MpdCommonRequest.searchTracks(requireParam, new IMpdDataCallback<SongList>() {
			@Override
			public void onSuccess(SongList data) {
				Log.d(TAG, "Search success ," + "get " + data.list.size() + " songs");
				if (isViewDestroyed()) {
					return;
				}
				ArrayList<Song> songs = data.list;
				String noArtist = getResources().getString(R.string.noartist);
				String noAlbum = getResources().getString(R.string.noalbum);
				// The inner linear scan drops duplicate album names, so the work grows with the
				// number of tracks times the number of albums.
				for (Song song : songs) {
					String artist = TextUtils.isEmpty(song.artist) ? noArtist : song.artist;
					String album = TextUtils.isEmpty(song.album) ? noAlbum : song.album;
					boolean exist = false;
					for (AllSearchAlbumListItemInfo item : mListDeviceAlbum) {
						if (Str.isEqual(item.getName(), album)) {
							exist = true;
							break;
						}
					}
					if (!exist) {
						mListDeviceAlbum.add(new AllSearchAlbumListItemInfo(album, null, -1,
								artist, null, null,
								-1, null, R.drawable.icon_sb, SOURCE_TYPE.SOURCE_TYPE_DEVICE));
					}
				}
				// The source finishes only when no tracks came back or the request failed;
				// otherwise the next round asks the device again and rebuilds the buffer.
				if (songs.size() == 0) {
					mDeviceAlbumIndex = -1;
				}
				searchResultCallBack(SOURCE_TYPE.SOURCE_TYPE_DEVICE);
			}

			@Override
			public void onError(int errorCode, String message) {
				Log.d(TAG, "can't get artistlist," + "errorCode="
						+ errorCode + ",message=" + message);
				if (isViewDestroyed()) {
					return;
				}
				mDeviceAlbumIndex = -1;
				searchResultCallBack(SOURCE_TYPE.SOURCE_TYPE_DEVICE);
			}
		});

	}

	/**
	 * Requests the next Ximalaya search page, with the keyword as "q" and a 1-based "page", and
	 * appends its albums to the buffer.
	 */
	public void getXmAlbums() {
		if (mXmAlbumIndex == -1)
			return;

		Map<String, String> param = new HashMap<>();
		param.put("q", mKeyWord);
		param.put("page", "" + mXmCurrentPage);

		CommonRequest.getSearchedAlbums(param,  new IDataCallBack<SearchAlbumList>() {
			@Override
			public void onSuccess(SearchAlbumList searchAlbumList) {
				Log.d(TAG, "getXmAlbums success," + "size = " + (searchAlbumList != null ? searchAlbumList.getTotalCount() : 0));
				if (searchAlbumList != null) {
					// The page counter advances only when albums arrived; a missing or empty page
					// marks Ximalaya finished.
					mXmTotalPage = searchAlbumList.getTotalPage();
				}
				if (searchAlbumList != null && searchAlbumList.getAlbums() != null) {
					mXmAlbumList.addAll(searchAlbumList.getAlbums());
					mXmCurrentPage++;
				}
				if (searchAlbumList == null || searchAlbumList.getAlbums() == null || searchAlbumList.getAlbums().size() == 0) {
					mXmAlbumIndex = -1;
				}
				mPullRefreshListView.onRefreshComplete();
				searchResultCallBack(SOURCE_TYPE.SOURCE_TYPE_XM);
			}

			@Override
			public void onError(int i, String s) {
				Log.d(TAG, "getXmTrack error,"+ "code=" + i + ",message=" + s);
				mPullRefreshListView.onRefreshComplete();
				mXmAlbumIndex = -1;
				searchResultCallBack(SOURCE_TYPE.SOURCE_TYPE_XM);
			}
		});
	}

	/**
	 * Requests the next Xiami search page and appends it; the server's more flag is kept in
	 * mXiaMiHasMore for the interleave.
	 */
	public void getXiaMiAlbums() {
		if (mXiamiAlbumIndex == -1)
			return;
		Log.d(TAG, "getXiaMiAlbums ,mKeyWord = " + mKeyWord);
		HashMap<String, Object> requireParam = new HashMap<>();
		requireParam.put("key", mKeyWord);
		requireParam.put("page", mXiaMiCurrentPage);
		XiamiCommonRequest.getSearchAlbums(requireParam,new IXiamiDataCallback<AlbumList>() {

			@Override
			public void onSuccess(AlbumList albumList) {
				if (isViewDestroyed()) {
					return;
				}
				mXiaMiListAlbum.addAll(albumList.getAlbums());
				mXiaMiHasMore = albumList.isMore();
				mPullRefreshListView.onRefreshComplete();
				mXiaMiCurrentPage++;
				// An empty page marks Xiami finished.
				if (albumList.getAlbums().size() == 0) {
					mXiamiAlbumIndex = -1;
				}
				searchResultCallBack(SOURCE_TYPE.SOURCE_TYPE_XIAMI);
				Log.d(TAG, "get Xiami result success,mCurrentXiamiIndex =  "
						+ mXiamiAlbumIndex);
			}

			@Override
			public void onError(int errorCode, String message) {
				Log.d(TAG, "errorCode=" + errorCode + ",message=" + message);
				if (isViewDestroyed()) {
					return;
				}
				mPullRefreshListView.onRefreshComplete();
				mXiamiAlbumIndex = -1;
				searchResultCallBack(SOURCE_TYPE.SOURCE_TYPE_XIAMI);

			}
		});
	}

	/**
	 * Requests up to ITEMS_PER_PAGE_HIFI albums starting at item page × 10. Without a checked Hifi
	 * account, it reports done at once and sends no request.
	 */
	public void getHifiAlbums() {
		if (mHifiAlbumIndex == -1)
			return;
		if (!mAppContext.mHifiAccountState.isAccountChecked()) {
			searchResultCallBack(SOURCE_TYPE.SOURCE_TYPE_HIFI);
			return;
		}
		Log.d(TAG, "getHifiAlbums ,mKeyWord = " + mKeyWord);
		HashMap<String, Object> param = new HashMap<>();
		param.put("searchtype", 1);
		param.put("startitem", mHifiCurrentPage * ITEMS_PER_PAGE_HIFI);
		param.put("maxitem", ITEMS_PER_PAGE_HIFI);

		HashMap<String, Object> requireParam = new HashMap<>();
		requireParam.put("key", mKeyWord);
		HifiCommonRequest.search(param, requireParam, new IHifiDataCallback<SearchResults>() {

			@Override
			public void onSuccess(SearchResults result) {
				if (isViewDestroyed()) {
					return;
				}
				mHifiListAlbum.addAll(result.getList());
				// More results exist while the items seen so far are below the total. With 25
				// results, page 0 gives 0 + 10 < 25 and page 1 gives 10 + 10 < 25, while page 2
				// gives 20 + 5 = 25, which ends paging. The page counter is incremented only after
				// this check.
				mHifiHasMore = (mHifiCurrentPage * ITEMS_PER_PAGE_HIFI + result.getList().size()) < result.getTotal();
				mPullRefreshListView.onRefreshComplete();
				mHifiCurrentPage++;
				if (result.getList().size() == 0) {
					mHifiAlbumIndex = -1;
				}
				searchResultCallBack(SOURCE_TYPE.SOURCE_TYPE_HIFI);
				Log.d(TAG, "get Hifi result success,mCurrentHifiIndex =  "
						+ mHifiAlbumIndex);

			}

			@Override
			public void onError(int errorCode, String message) {
				Log.d(TAG, "errorCode=" + errorCode + ",message=" + message);
				if (isViewDestroyed()) {
					return;
				}
				mPullRefreshListView.onRefreshComplete();
				mHifiAlbumIndex = -1;
				searchResultCallBack(SOURCE_TYPE.SOURCE_TYPE_HIFI);

			}

		});


	}

	/**
	 * Starts one load round for every source that is not finished, returning at once without a
	 * keyword or while a round is still running.
	 */
	public void loadAlbums() {
		if (null == mKeyWord) {
			return;
		}
		if (mLoading) {
			return;
		}
		mLoading = true;
		// Only active sources have their done flag cleared. A source at -1 returns from its fetch
		// without calling back, so its flag keeps its value from an earlier round.
		if (mPhoneAlbumIndex != -1)
			mPhoneSearchState = false;
		if (mDeviceAlbumIndex != -1)
			mDeviceSearchState = false;
		if (mXiamiAlbumIndex != -1)
			mXiamiSearchState = false;
		if (mHifiAlbumIndex != -1)
			mHifiSearchState = false;
		if (mXmAlbumIndex != -1)
			mXmSearchState = false;

		// All cursors at 0, as after setKeyWord or initViews, marks a fresh search, so the shown
		// rows are cleared before new results arrive.
		if (mXmAlbumIndex == 0 && mXiamiAlbumIndex == 0 &&
				mHifiAlbumIndex == 0 && mDeviceAlbumIndex == 0 && mPhoneAlbumIndex == 0)
			mListAlbum.clear();
		getDeviceAlbums();
		getPhoneAlbums();

		// Without internet, the three online sources are marked done without requests, so the
		// round can end on the phone and device results alone.
		if (!mAppContext.mIsNoInternet) {
			getXiaMiAlbums();
			getHifiAlbums();
			getXmAlbums();
		} else {
			Log.d(TAG, "In No Internet Mode,So Not to search xm and ximalay");
			mXiamiSearchState = true;
			mHifiSearchState = true;
			mXmSearchState = true;
		}
	}

}
