/*
 * Shows the music service's rank lists in a pull-to-refresh list and opens a track list fragment
 * for a tapped row. initViews resets the paging and loading flags and wires the views. onResume
 * starts the first load once per view, and each pull-to-refresh also calls loadItems. loadItems
 * allows one rank-list request at a time, guarded by mLoading. Its callbacks pick the empty or
 * error view, rebuild listAlbum through updateAlbumListUi and end the refresh animation.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minelix.library.basis.Log;
import com.minelix.solo.R;
import com.minelix.solo.adapter.XiamiRankListAdapter;
import com.minelix.solo.adapter.XiamiRankListItemInfo;
import com.minelix.solo.xiami.IXiamiDataCallback;
import com.minelix.solo.xiami.XiamiCommonRequest;
import com.minelix.solo.xiami.data.RankItem;
import com.minelix.solo.xiami.data.RankList;
import com.minelix.solo.xiami.data.RankListList;
import com.minelix.solo.xiami.util.XiamiTools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XiamiRankListFragment extends BaseSupportFragment {
	public void setIfNeedChangeMainTile(boolean ifNeedChangeMainTile) {
		mIfNeedChangeMainTile = ifNeedChangeMainTile;
	}

	public void setMainTitle(String mainTitle) {
		mMainTitle = mainTitle;
	}

	/**
	 * When true, every onResume writes mMainTitle with the logo into the title bar; otherwise the
	 * bar's title is left as it is.
	 */
	private boolean mIfNeedChangeMainTile;
	private String mMainTitle;

	private static final String TAG = "XiamiRankListFragment";

	boolean mHasMore = false;
	int mCurrentPage;
	/**
	 * True while a rank-list request is in flight; loadItems returns at once while it is set, so
	 * overlapping pulls or scrolls never start a second request.
	 */
	private boolean mLoading;
	/**
	 * Set in initViews and cleared by the first shown onResume, so the initial load happens once
	 * per created view rather than on every resume.
	 */
	private boolean first;
	boolean mIsDownloadLocked;
	boolean mIsPaused;
	private PullToRefreshListView mPullRefreshListView;

	protected XiamiRankListAdapter mAlbumAdapter;
	protected ListView list_album;

	/**
	 * Flattened rows behind the adapter: a category row followed by that category's item rows,
	 * rebuilt whole on every response.
	 */
	protected List<XiamiRankListItemInfo> listAlbum;

	List<RankItem> mOriListCollect;

	// 空显示区域视图
	View mListEmptyView;
	// 加载错误视图
	View mListErrorView;

	private Handler mHandler = new Handler();

	@Override
	public void initViews(View view) {
		super.initViews(view);
		// Every view creation starts from page 1 with no request pending and a fresh adapter, so
		// state from an earlier view does not leak into the new one.
		mCurrentPage = 1;
		mHasMore = false;
		mLoading = false;
		first = true;
		mIsDownloadLocked = false;
		listAlbum = new ArrayList<XiamiRankListItemInfo>();
		mOriListCollect = new ArrayList<RankItem>();
		mAlbumAdapter = null;
		InitAllView(view);
	}

	protected void InitAllView(View view) {
		mListEmptyView = view.findViewById(R.id.list_empty_view);
		mListErrorView = view.findViewById(R.id.list_error_view);

		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.list_pullList);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getActivity()
								.getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel

						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Paging is reset only when no request is running; if one is, loadItems
						// below returns without starting another and the pending callback
						// completes the refresh.
						if (!mLoading) {
							mOriListCollect.clear();
							mCurrentPage = 1;
						}
						// Do work to refresh the list here.
						loadItems();
					}
				});

		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					public void onLastItemVisible() {
						Log.d(TAG, "mCurrentPage=" + mCurrentPage
								+ ",mHasMore=" + mHasMore);
						// While mHasMore is false, reaching the end of the list starts no request.
						if (mHasMore) {
							loadItems();
						}
					}
				});

		list_album = mPullRefreshListView.getRefreshableView();
		list_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The code treats adapter position 0 as a row in front of the data, so position
				// minus one is the listAlbum index; the size check drops taps past the data rows.
				position--;
				if (position < listAlbum.size()) {
					XiamiTrackListFragment fg = new XiamiTrackListFragment();
					// The detail fragment gets the higher-quality cover URL, the row's type string
					// and its name as title, and is marked as a track list under a rank.
					fg.setmCoverUrl(XiamiTools
							.changeHighQualityImageUrl(listAlbum.get(position).coverUrl));
					fg.setTrackType(XiamiTrackListFragment.TRACK_TYPE.TRACK_TYPE_UnderRank);
					fg.setStrType(listAlbum.get(position).strType);
					fg.setMainTitle(listAlbum.get(position).name);
					showNewFragment(fg);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isShowed()) {
			return;
		}

		// Reached only after the isShowed check, so a fragment resumed while hidden keeps first
		// set and loads when it is next resumed while shown.
		if (first == true) {
			first = false;
			loadItems();
		}
		if (mSupportFragmentManage.getTitleBar() != null) {
			if (mIfNeedChangeMainTile) {
				mSupportFragmentManage.getTitleBar().setTitle(mMainTitle,
						R.drawable.icon_xiami_logo);
			}

			mSupportFragmentManage.getTitleBar().setVisible(true);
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

	/**
	 * Returns null when no activity is attached, because getResources needs one.
	 */
	Drawable getDefaultCoverImage() {
		if (getActivity() == null)
			return null;
		return getResources().getDrawable(R.drawable.icon_music);
	}

	class XmArtistListAdapter extends XiamiRankListAdapter {

		public XmArtistListAdapter(Context context,
				List<? extends XiamiRankListItemInfo> list) {
			super(context, list);
		}

		@Override
		public String getBottomText(final int position) {
			return "";
		}
	}

	XiamiRankListAdapter.OnButtonClickListener mOnButtonClickListener = new XiamiRankListAdapter.OnButtonClickListener() {

		@Override
		public void onClickAdd(int position) {

		}

		@Override
		public void onClickEdit(int position) {

		}

		@Override
		public void onCoverDrawableNull(int position) {

		}

		@Override
		public void onClickPlayAll(int position) {

		}
	};

	/**
	 * Each RankList adds one row for its category and then one row per item, so two lists of 3 and
	 * 2 items give 7 rows. The adapter is created on the first call and refreshed with the same
	 * list afterwards.
	 */
	protected void updateAlbumListUi(List<RankList> listBase) {
		Log.d(TAG, "updateAlbumListUi");
		listAlbum.clear();
		for (RankList l : listBase) {
			listAlbum.add(new XiamiRankListItemInfo(l.getCategory()));
			for (RankItem i : l.getItems()) {
				listAlbum.add(new XiamiRankListItemInfo(i.getTitle(),null, i.getType(), i.getUpdateDate(), i.getSongs(), i.getLogo()));
			}
		}
		if (mAlbumAdapter == null) {
			mAlbumAdapter = new XmArtistListAdapter(getActivity(), listAlbum);
			mAlbumAdapter.setOnButtonClickListener(mOnButtonClickListener);
			list_album.setAdapter(mAlbumAdapter);
		} else {
			mAlbumAdapter.refresh(listAlbum);
		}
	}

	public void loadItems() {
		if (mLoading) {
			return;
		}

		mLoading = true;
		XiamiCommonRequest.getRankList(new HashMap<>(), new IXiamiDataCallback<RankListList>() {
			@Override
			public void onSuccess(final RankListList itemListList) {
				Log.d(TAG, "itemListList=" + itemListList);
				// A response arriving after the view is destroyed returns before touching any view
				// or mLoading.
				if (isViewDestroyed())
					return;
				// A successful but empty result shows the empty view; onError switches to the
				// error view instead.
				list_album.setEmptyView(mListEmptyView);
				updateAlbumListUi(itemListList.getItemList());
				mLoading = false;
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onError(final int errorCode, final String message) {
				Log.d(TAG, "errorCode=" + errorCode + ",message=" + message);
				if (isViewDestroyed())
					return;
				mLoading = false;
				list_album.setEmptyView(mListErrorView);
				// Clearing the rows lets the error view show in place of any earlier data.
				updateAlbumListUi(new ArrayList<RankList>());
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
		return TAG;
	}
}
