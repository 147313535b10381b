/*
 * Shows one category's artists as a list sorted by letter, with pull-to-refresh, and opens an
 * artist's albums when a row is tapped. loadArtists asks HifiCommonRequest for pages of
 * ITEMS_PER_PAGE using mArtistId. Each successful response goes to updateArtistListUi, which
 * appends the rows to the shared listArtist, re-sorts it and binds it. While mHasMore holds, the
 * next request is chained at once. mLoading, mCurrentPage and mHasMore are shared by the loader,
 * pull-to-refresh and the last-item listener, so a refresh resets the list only when no request is
 * in flight. The first load starts in onResume, or in onVisible when the fragment sits under a
 * view pager.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.library.basis.Log;
import com.minelix.library.sortlistview.CharacterParser;
import com.minelix.library.sortlistview.PinyinComparator2;
import com.minelix.library.sortlistview.SideBar;
import com.minelix.library.widget.PostToast;
import com.minelix.solo.R;
import com.minelix.solo.adapter.HifiArtistListAdapter;
import com.minelix.solo.adapter.HifiArtistListItemInfo;
import com.minelix.solo.hifi.HifiCommonRequest;
import com.minelix.solo.hifi.HifiTools;
import com.minelix.solo.hifi.IHifiDataCallback;
import com.minelix.solo.hifi.data.ArtistList;
import com.minelix.solo.hifi.data.ArtistListItem;
import com.minelix.solo.util.XiamiArtistUpdateManager;
import com.minelix.solo.xiami.cache.XiamiArtistDatabase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class HifiArtistListFragment extends BaseSupportFragment {
		
	private static final String TAG = "HifiArtistListFragment";
	
	protected ListView list_artist;
	protected HifiArtistListAdapter mArtistAdapter;
	
	/**
	 * Display rows backing the adapter; they are appended page by page, re-sorted by pinyin after
	 * each page, and cleared on an idle pull-to-refresh.
	 */
	protected List<HifiArtistListItemInfo> listArtist;
	
	private CharacterParser characterParser;
	protected PinyinComparator2 pinyinComparator;
	
	private PullToRefreshListView mPullRefreshListView;
	private long mCategoryId = -1;
	
	/**
	 * Zero-based page index; the request's startitem is mCurrentPage * ITEMS_PER_PAGE, so page 2
	 * starts at item 200.
	 */
	int mCurrentPage;
	boolean mIsPaused,mIsUnderViewPager,mIsDownloadLocked;
	
	private boolean first;
	
	PostToast mPostToast;
	
	XiamiArtistDatabase mXiamiArtistDatabase;
	XiamiArtistUpdateManager mXiamiArtistUpdateManager;
	
	int mNumFromServer = -1;
	int mNumFromDatabase = -1;
	
	View mListEmptyView;
	
	/**
	 * True while the items received so far are fewer than the server's total; it gates loads from
	 * scrolling and from refresh in search mode.
	 */
	boolean mHasMore = false;
	
	View mListErrorView;
	
	String mStrType = "chinese_B";
	String mStrTableName = "";
	
	/**
	 * Sent as the "id" request parameter; HifiArtistMainFragment sets it to a category id.
	 */
	long mArtistId = 0;
	
	List<ArtistListItem> mOriListArtist;
	
	private String mKeyWord;
	private String mTagName;
	
	private int mTotalSearchArtist;
	
	final int ITEMS_PER_PAGE = 100;
	
	private boolean mIsShowSearchResult = false;
	
	private Handler mHandler = new Handler();
	
	/**
	 * mLoading makes loadArtists return at once while a request is in flight; it is cleared on
	 * success or on error.
	 */
	private boolean mLoading,mLoading2;
	
	
	/**
	 * Resets paging and load flags and allocates fresh lists each time the view is built, so a
	 * rebuilt view starts from page zero with no adapter.
	 */
	@Override
	public void initViews(View view) {
		super.initViews(view);
		mCurrentPage = 0;
		mHasMore = false;
		mLoading = false;
		mLoading2 = false;
		first = true;
		mIsDownloadLocked = false;
		listArtist = new ArrayList<HifiArtistListItemInfo>();
		mOriListArtist = new ArrayList<ArtistListItem>();
		mXiamiArtistUpdateManager = mAppContext.mXiamiArtistUpdateManager;
		mArtistAdapter = null;
		mXiamiArtistDatabase = mAppContext.mXiamiArtistDatabase;
		
		InitAllView(view);
	}
	
	protected void InitAllView(View view) {
		mListEmptyView = view.findViewById(R.id.list_empty_view);
		mListErrorView = view.findViewById(R.id.list_error_view);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator2();

		SideBar sideBar = (SideBar) view.findViewById(R.id.sidrbar);
		TextView dialog = (TextView) view.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// Jumps the list to the first artist under the touched letter. The +1 skips the list's
		// header row, and -1 from the adapter means no artist has that letter.
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				if (mArtistAdapter == null)
					return;
				// 该字母首次出现的位置
				int position = mArtistAdapter.getPositionForSection(s.charAt(0));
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
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The lists are cleared only when idle. If a request is in flight, its results
				// still land in the lists, and loadArtists below returns at once on the mLoading
				// guard.
				if (!mLoading) {
					listArtist.clear();
					mOriListArtist.clear();
					mCurrentPage = 0;
				}
				if (mIsShowSearchResult) {
					if (mHasMore) {
						loadArtistsFromSearch();
					}
				}
				else {
					loadArtists();
				}
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				Log.d(TAG, "mCurrentPage="+mCurrentPage+",mHasMore="+mHasMore);
				if (mIsShowSearchResult) {
					if (mHasMore) {
						loadArtistsFromSearch();
					}
				}
				else {
					// Reaching the end of the list fetches more only while the last response
					// reported more items.
					if (mHasMore) {
						loadArtists();
					}
				}
			}
		});
		list_artist = mPullRefreshListView.getRefreshableView();
		list_artist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list view has a header row, so shift by one
				position -= 1;
				// Taps past the data rows are ignored; the chosen artist's name and id open its
				// albums in a new fragment.
				if (position < listArtist.size()) {
					HifiAlbumListFragment hifiAlbumListFragment = new HifiAlbumListFragment();
					hifiAlbumListFragment.setmIfNeedChangeMainTitle(true);
					hifiAlbumListFragment.setMainTitle(listArtist.get(position).name);
					hifiAlbumListFragment.setArtistId(listArtist.get(position).id);
					hifiAlbumListFragment.setAlbumType(HifiAlbumListFragment.ALBUM_TYPE_UNDER_ARTIST);
					showNewFragment(hifiAlbumListFragment);
				}
			}
		});
	}
	
	public void setKeyWord(String keyWord) {
		Log.d(TAG, "setKeyWord = "+keyWord);
		mKeyWord = keyWord;
	}
	
	public void setOriArtistLists(List<ArtistListItem> list,int totalSearchArtist) {
		mOriListArtist = list;
		mTotalSearchArtist = totalSearchArtist;
	}
	
	public void setShowSearchResult() {
		mIsShowSearchResult = true;
	}
	
	/**
	 * An existing adapter means the data is already shown, so nothing reloads. Posting to the
	 * handler defers the load until after the current message.
	 */
	@Override
	protected void onVisible() {
		Log.d(TAG,getFragmentName() +" onVisible ");
		if (mArtistAdapter != null) {
			return;
		}
		if (!mIsShowSearchResult) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					loadArtists();
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// first lets the initial load happen once per fragment instance. Under a view pager it is
		// skipped here and left to onVisible.
		if (first) {
			Log.d(TAG,"onResume first");
			first = false;
			if (mIsShowSearchResult) {
				loadArtistsFromSearch();
			}
			else {
				if (!mIsUnderViewPager) {
					loadArtists();
				}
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
		// Detaching and nulling the adapter lets onVisible and updateArtistListUi build a new one
		// for the next view, instead of reusing one bound to the destroyed list.
		list_artist.setAdapter(null);
		mArtistAdapter = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void setArtistId(long id) {
		mArtistId = id;
	}
	
	/**
	 * Same rows as HifiArtistListAdapter, but getBottomText returns an empty string for every
	 * position.
	 */
	class TempArtistListAdapter extends HifiArtistListAdapter {

		public TempArtistListAdapter(Context context,List<? extends HifiArtistListItemInfo> listArtist) {
			super(context,listArtist);
		}
		
		@Override
		public String getBottomText(int position) {
			return "";
		}
		
	}
	
	Drawable getDefaultCoverImage() {
		// getResources needs an attached activity, so a detached fragment gets null.
		if (getActivity() == null) {
			return null;
		}
		return getResources().getDrawable(R.drawable.icon_music);
	}
	
	@Override
	public int getFragmentLayoutResId() {
		return R.layout.fragment_hifi_artist_list;
	}
	
	@Override
	public String getFragmentName() {
		return TAG;
	}
	
	/**
	 * Turns each server item into a row with a small-image URL, appends it to listArtist and sorts
	 * the whole list, so rows from later pages merge into letter order. The first call creates and
	 * binds the adapter; later calls pass the same list to refresh.
	 */
	protected void updateArtistListUi(List<ArtistListItem> listData) {
		Log.d(TAG, "updateArtistListUi"+",list.count = "+listData.size());
		for (ArtistListItem item : listData) {
			HifiArtistListItemInfo mHifiArtistListItemInfo = new HifiArtistListItemInfo(item.getName(),null,item.getId(),HifiTools.genSmallImageUrl(item.getSmallimg()));
			listArtist.add(mHifiArtistListItemInfo);
		}
		if(!listArtist.isEmpty()) {
			Collections.sort(listArtist, pinyinComparator);
		}
		if (mArtistAdapter == null) {
			mArtistAdapter = new TempArtistListAdapter(getActivity(),listArtist);
			mArtistAdapter.setOnButtonClickListener(mOnButtonClickListener);
			list_artist.setAdapter(mArtistAdapter);
		}
		else {
			mArtistAdapter.refresh(listArtist);
		}
	}

	HifiArtistListAdapter.OnButtonClickListener mOnButtonClickListener = new HifiArtistListAdapter.OnButtonClickListener() {

		@Override
		public void onClickPlayAll(int position) {
		}

		@Override
		public void onClickAdd(int position) {
		}

		@Override
		public void onClickEdit(int position) {
		}

		@Override
		public void onCoverDrawableNull(int position) {
		}
		
	};
	
	@Override
	public void setIsUnderViewPager(boolean isUnderPager) {
		mIsUnderViewPager = isUnderPager;
	}
	
	public void loadArtists() {
		Log.d(TAG, "loadArtistFromSearch");
		if (mLoading) {
			return;
		}
		mLoading = true;
		Log.d(TAG, "SearchArtists Now!!! mCurrentPage = "+mCurrentPage);
		// Request window: with ITEMS_PER_PAGE at 100, page 0 asks for items 0 to 99 and page 3 for
		// items 300 to 399.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", mArtistId);
		params.put("startitem", (mCurrentPage) * ITEMS_PER_PAGE);
		params.put("maxitems", ITEMS_PER_PAGE);
		
		HifiCommonRequest.getArtistList(params, new IHifiDataCallback<ArtistList>() {

			@Override
			public void onSuccess(ArtistList artistList) {
				Log.d(TAG, "artistList="+artistList);
				// A response that arrives after the view is destroyed is dropped before any view
				// is touched.
				if (isViewDestroyed()) {
					return;
				}
				
				// The empty view is set again here because an earlier error may have replaced it
				// with the error view.
				list_artist.setEmptyView(mListEmptyView);
				updateArtistListUi(artistList.getList());
				// Items received so far are compared with the total before the page advances. With
				// a total of 250, pages of 100, 100 and 50 give 100<250, then 200<250, then
				// 250<250 is false, which ends the chain.
				mHasMore = mCurrentPage * ITEMS_PER_PAGE + artistList.getList().size() < artistList.getTotal();
				mCurrentPage++;
				mLoading = false;
				mPullRefreshListView.onRefreshComplete();
				// Each success starts the next page at once, so the whole category loads without
				// further scrolling.
				if (mHasMore) {
					loadArtists();
				}
			}

			@Override
			public void onError(int errorCode, String message) {
				Log.d(TAG, "errorCode="+errorCode+",message="+message);
				if (isViewDestroyed()) {
					return;
				}
				
				// mCurrentPage was not advanced, so the next load asks for the same page.
				mLoading = false;
				mPullRefreshListView.onRefreshComplete();
				if (!isViewDestroyed()) {
					list_artist.setEmptyView(mListErrorView);
				}
			}
			
		});
		
	}
	
	public void loadArtistsFromSearch() {
	}
       
}
