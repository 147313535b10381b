/*
 * Shows the player's album list, fetched from the MPD server, as a pinyin-sorted list with a
 * letter side bar, pull-to-refresh and album covers loaded in the background. getData asks for
 * album names and updateAlbumListUi turns them into list items, sorts them, adds a footer item and
 * binds or refreshes the adapter. Covers are fetched one at a time: tryDownload picks a visible
 * item without a cover, downloadCover queues it with CoverManager, and ChCoverDownloadListener
 * forwards the result as a message to mHandler. mHandler stores the cover and calls tryDownload
 * again, so the chain walks through the visible rows. mIsDownloadLocked, mIsPaused and needRefresh
 * are the shared flags that pause, serialize or postpone this work.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.dms500.cover.AlbumInfo;
import com.minelix.dms500.cover.CoverDownloadListener;
import com.minelix.dms500.cover.CoverInfo;
import com.minelix.dms500.cover.CoverManager;
import com.minelix.library.basis.Log;
import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.data.AlbumList;
import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.library.sortlistview.CharacterParser;
import com.minelix.library.sortlistview.PinyinComparator2;
import com.minelix.library.sortlistview.SideBar;
import com.minelix.library.text.Str;
import com.minelix.library.widget.PostToast;
import com.minelix.solo.R;
import com.minelix.solo.adapter.CoverListAdapter;
import com.minelix.solo.adapter.CoverListItemInfo;
import com.minelix.solo.util.ALBUM_TYPE;
import com.minelix.solo.util.MpdUpdateDatabaseManager;
import com.minelix.solo.util.TRACK_TYPE;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceAlbumListFragment extends BaseSupportFragment {
	protected static final String TAG = "DeviceAlbumListFragment";
	private PullToRefreshListView mPullRefreshListView;
	protected ListView list_album;
	boolean mIsInited;
	/**
	 * Backing list for the adapter, in display order; list view positions are one ahead of these
	 * indices, which is why clicks, selection and tryDownload all shift by one.
	 */
	protected List<CoverListItemInfo> listAlbum;

	ChCoverDownloadListener mChCoverDownloadListener;

	protected PinyinComparator2 pinyinComparator;
	CharacterParser characterParser;

	boolean mIsPaused;
	
	protected CoverListAdapter mAlbumAdapter;
			
	private boolean TEST = false;

	private static final int MSG_Downloaded = 1;
	private static final int MSG_coverNotFound = 2;
	int mDownloadIndex;

	PostToast mPostToast;

	protected String mStrArtist;
	protected String mStrComposer;
	
	protected ALBUM_TYPE mAlbumType = ALBUM_TYPE.ALBUM_TYPE_ALL;
	
	/**
	 * True while one cover request is in flight, so at most one download runs; mHandler clears it
	 * when a result arrives.
	 */
	boolean mIsDownloadLocked;

	Context mContext;
	
	public DeviceAlbumListFragment() {
		super();
		mChCoverDownloadListener = new ChCoverDownloadListener();
	}
	
	@Override
	public void initViews(View contentView) {
		super.initViews(contentView);

		listAlbum = new ArrayList<CoverListItemInfo>();

		mIsInited = false;

		mDownloadIndex = 0;

		mAlbumAdapter = null;

		mIsDownloadLocked = false;

		mPostToast = new PostToast(getActivity(), mHandler);

		mAppContext.mMpdUpdateDatabaseManager.addOnMpdUpdateDatabaseListener(onMpdUpdateDatabaseListener);
		mCoverManager = CoverManager.getInstance();
		
		mContext = this.getActivity();

		InitAllView(contentView);
	}
	
	protected void InitAllView(View view) {
		mNoItemPage = view.findViewById(R.id.no_item_page);
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator2();

		SideBar sideBar = (SideBar) view.findViewById(R.id.sidrbar);
		
		TextView tv_dialog = (TextView) view.findViewById(R.id.dialog);
		
		sideBar.setTextView(tv_dialog);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String stra) {
				// 该字母首次出现的位置
				char s = stra.charAt(0);
				if (mAlbumAdapter == null) {
					// No adapter yet means nothing has loaded, so there is nowhere to jump.
					return;
				}
				// Gets the index of the first item filed under the touched letter, or -1 when none
				// is; adding 1 turns that index back into a list position.
				int position = mAlbumAdapter.getPositionForSection(s);
				if (position != -1) {
					list_album.setSelection(position + 1);
				}

			}
		});

		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list_pullList);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Reloads the album list right away and also asks MPD to rescan its database; the
				// empty callbacks ignore that request's outcome.
				getData();
				MpdCommonRequest.updateDataBase(null, new IMpdDataCallback<MpdResponse>() {
					@Override
					public void onSuccess(MpdResponse obj) {
					}
					@Override
					public void onError(int errorCode, String errorDescription) {
					}
				});
			}
		});
		// Add an end-of-list listener
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
			}
		});
		
		list_album = mPullRefreshListView.getRefreshableView();
		list_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> list, View view, int idx, long arg3) {
				// 点击进入专辑播放
				int posi = idx - 1;
				
				mAlbumAdapter.SetSelectedId(posi);
				CoverListItemInfo info = listAlbum.get(posi);
				String album = listAlbum.get(posi).name;
				// The placeholder title for albums with no name is mapped back to the empty
				// string, so the track list is asked for tracks whose album tag is empty.
				if ( Str.isEqual(album, getResources().getString(R.string.noalbum)) ) 
					album = "";	//没有专辑名
				DeviceTrackListFragment fragment = new DeviceTrackListFragment();
				fragment.setAlbum(album);
				fragment.setIfNeedMainTitle(true);
				fragment.setTrackType(TRACK_TYPE.TRACK_TYPE_UNDER_ALBUM);
				fragment.setMainTitle(album);
				showNewFragment(fragment);
			}
		});

		list_album.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> list, View arg1, int id, long arg3) {

				Log.d(TAG, "" + "list_album onItemSelected = " + id);

				// force draw selected item
				if (mAlbumAdapter != null) {
					// Same one-position shift as in the click handler, so the adapter highlights
					// the matching item.
					mAlbumAdapter.SetSelectedId(id - 1);
					mAlbumAdapter.notifyDataSetChanged();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
	}

	public void setArtist(String artist) {
		mStrArtist = artist;
	}
	
	public void setComposer(String composer)
	{
		mStrComposer = composer;
	}
	
	public void setAlbumType(ALBUM_TYPE albumType) {
		mAlbumType = albumType;
	}
	
	boolean mIsUnderViewPager;
	@Override
	public void setIsUnderViewPager(boolean isUnderViewPager) {
		mIsUnderViewPager = isUnderViewPager;
	}
	
	@Override
	public int getFragmentLayoutResId() {
		return R.layout.fragment_device_album_list;
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}
		
	@Override
	protected void onVisible() {
		Log.d(TAG, getFragmentName() + " onVisible ");
		
		// The list is kept while an adapter exists and no database change came in while hidden;
		// otherwise it is reloaded.
		if (mAlbumAdapter != null && !needRefresh) {
			return;
		}
		
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// 加载数据
				needRefresh = false;
				getData();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		
		Log.d(TAG, "onResume");
		
		// Runs only on the first resume. Under a ViewPager, onVisible loads the data, so it is
		// skipped here to avoid a second request.
		if (!mIsInited) {
			mIsInited = true;
			
			// 加载数据
			if (!mIsUnderViewPager)
				getData();
			
			initHeadFragment();
			
		}

		mIsPaused = false;
		// Every resume restarts the cover chain, which onPause stopped.
		tryDownload();
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Makes tryDownload return early, so the cover chain stops after the request that is in
		// flight.
		mIsPaused = true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		mAppContext.mMpdUpdateDatabaseManager.removeOnMpdUpdateDatabaseListener(onMpdUpdateDatabaseListener);
		
		// Detaching and dropping the adapter makes the next updateAlbumListUi build a fresh one
		// for the new view.
		list_album.setAdapter(null);
		
		mAlbumAdapter = null;
		listAlbum.clear();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// 取数据并显示
	public void getData() {
		MpdCommonRequest.getAlbumList(null, new IMpdDataCallback<AlbumList>() {
			
			@Override
			public void onSuccess(AlbumList obj) {
				// The reply can arrive after the view is gone, when its widgets must not be
				// touched.
				if(isViewDestroyed())
					return;
				
				// An invalid reply shows the empty page and leaves the current items untouched.
				if(obj.isValid())
				{
					List<String> data = obj.list;
					updateAlbumListUi(data);
				}
				else
				{
					// 是否显示空页面
					if (mNoItemPage != null) {
						mNoItemPage.setVisibility(View.VISIBLE);
					}
				}
				
				// The refresh spinner is stopped on success and on error alike, or it would keep
				// spinning after a pull.
				mPullRefreshListView.onRefreshComplete();
			}
			
			@Override
			public void onError(int errorCode, String errorDescription) {
				if(isViewDestroyed())
					return;
				
				mPullRefreshListView.onRefreshComplete();
				mSupportFragmentManage.toast("无法获取专辑列表,错误码" + "=" + errorCode + "," + "消息" +"="+ errorDescription);
			}
		});
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Messages posted before the view was destroyed are dropped.
			if(mIsViewDestroyed)
				return;
			
			switch (msg.what) {
			case MSG_Downloaded:
				CoverInfo coverInfo = (CoverInfo) msg.obj;
				Bitmap cover = coverInfo.getBitmap()[0];
				// The lock is released before the chain continues, so the tryDownload below can
				// start the next request.
				mIsDownloadLocked = false;
				if (cover != null) {
					// Every item with this album name gets the cover, because several items can
					// share a name.
					for (CoverListItemInfo info : listAlbum) {
						if (coverInfo.getAlbumOri().equals(info.name)) {
							info.setCoverImage(new BitmapDrawable(getActivity().getResources(), cover));

							mAlbumAdapter.notifyDataSetChanged();
						}
					}

					// The next download is chained only when a bitmap came back and the fragment
					// still has an activity.
					if(getActivity() != null)
						tryDownload();
				}
				break;
			case MSG_coverNotFound:
				mIsDownloadLocked = false;
				coverInfo = (CoverInfo) msg.obj;
				for (CoverListItemInfo item : listAlbum) {
					if (coverInfo.getAlbumOri().equals(item.name)) {
						// Marking the item makes tryDownload skip it from now on, so a missing
						// cover is not requested again and again.
						item.isCoverNotFound = true;
					}
				}
				tryDownload();
				break;
			default:
				break;
			}
		}
	};

	CoverListAdapter.OnButtonClickListener mOnButtonClickListener = new  CoverListAdapter.OnButtonClickListener() {
		
		@Override
		public void onClickPlayAll(int position) {
		}
		
		@Override
		public void onClickEdit(int position) {
		}
		
		@Override
		public void onClickAdd(int position) {
		}

		@Override
		public void onCoverDrawableNull(int position) {
			// The adapter reports an item drawn without a cover; a download is attempted, and the
			// lock makes this a no-op while one is running.
			tryDownload();
		}
	};

	class DeviceAlbumListAdapter extends CoverListAdapter
	{
		
		public DeviceAlbumListAdapter(Context context, List<? extends CoverListItemInfo> mList) {
			super(context, mList);
		}
		
		@Override
		public String getBottomText(int positon) {
			// Text for the footer item, with the given number followed by the album label.
			return positon + "张专辑";
		}
				
	}

	void tryDownload() {
		// Returns early while a request is in flight or the fragment is paused; each result in
		// mHandler calls this again.
		if (mIsDownloadLocked) {
			return;
		}
		
		if (mIsPaused) {
			return;
		}
		
		mIsDownloadLocked = true;
		
		String downloadAlbum = null;
		
		if (list_album != null) {
			// Scans only the rows on screen, shifted to listAlbum indices. For example, visible
			// positions 0 to 5 give i from -1 to 4, and -1 fails the bounds check. The first item
			// with no cover, a real name and no not-found mark is chosen.
			for (int i = list_album.getFirstVisiblePosition() - 1; i <= list_album.getLastVisiblePosition() - 1; i++) {
				if (i >= 0 && i < listAlbum.size() && (listAlbum.get(i).getCoverImage() == null) && listAlbum.get(i).name != null && !Str.isEqual(listAlbum.get(i).name, getResources().getString(R.string.noalbum)) && !listAlbum.get(i).isCoverNotFound) {
					downloadAlbum = listAlbum.get(i).name;
					break;
				}
			}
		}
		
		if (downloadAlbum != null) {
			downloadCover(downloadAlbum, true);
		}
		else
		{
			// Nothing left to fetch on screen, so the lock is released and the chain ends until
			// the next trigger.
			mIsDownloadLocked = false;
		}
	}
	
	Drawable getDefaultCoverImage()
	{
		// Without an attached activity there are no resources to read, so the adapter gets no
		// default image.
		if(getActivity() == null)
			return null;
		
		return getResources().getDrawable(R.drawable.icon_music);
	}
	
	class ChCoverDownloadListener implements CoverDownloadListener {

		@Override
		public void onCoverDownloaded(CoverInfo coverInfo) {
			// The callbacks only post messages, so all list and adapter changes happen in
			// mHandler.
			Log.d(TAG, String.format("onCoverDownloaded"));
			
			Message msg = new Message();
			msg.what = MSG_Downloaded;
			msg.obj = coverInfo;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onCoverNotFound(CoverInfo coverInfo) {
			Message msg = new Message();
			msg.what = MSG_coverNotFound;
			msg.obj = coverInfo;
			mHandler.sendMessage(msg);
		}

		@Override
		public void tagAlbumCover(AlbumInfo album) {

		}

		@Override
		public void onCoverDownloadStarted(CoverInfo coverInfo) {

		}
	}

	void initHeadFragment() {
	}

	/**
	 * Rebuilds listAlbum from the server's album names and binds or refreshes the adapter, then
	 * starts fetching covers.
	 */
	protected void updateAlbumListUi(List<String> data) {
		Log.d(TAG, "updateAlbumListUi");
		
		listAlbum.clear();
		
		ALBUM_TYPE albumType = mAlbumType;
		ALBUM_TYPE allType = ALBUM_TYPE.ALBUM_TYPE_ALL;
				
		for (int i = 0; i < data.size(); i++) {
			// An album with an empty name is shown under the placeholder title, which tryDownload
			// and the click handler both check for.
			if (data.get(i).isEmpty()) {
				String strAlbum = this.getResources().getString(R.string.noalbum);
				listAlbum.add(new CoverListItemInfo(strAlbum, null));
			} else {
				listAlbum.add(new CoverListItemInfo(data.get(i), null));
			}
		}

		if (listAlbum.isEmpty()) {
			// 是否显示空页面
			if (mNoItemPage != null) {
				mNoItemPage.setVisibility(View.VISIBLE);
			}
		} else {
			// 是否显示空页面
			if (mNoItemPage != null) {
				mNoItemPage.setVisibility(View.INVISIBLE);
			}
			
			// The footer is appended after sorting so it stays last. It is built from the album
			// count taken before it is added.
			Collections.sort(listAlbum, pinyinComparator);
			
			//添加底部占位
			listAlbum.add(new CoverListItemInfo(listAlbum.size()));
		}
		
		
		if (mAlbumAdapter == null) {
			mAlbumAdapter = new DeviceAlbumListAdapter(getActivity(), listAlbum);
			
			mAlbumAdapter.SetTextColor(R.color.yellow);
			mAlbumAdapter.setOnButtonClickListener(mOnButtonClickListener);
			mAlbumAdapter.setDefaultCoverDrawable(getDefaultCoverImage());
			list_album.setAdapter(mAlbumAdapter);
		} else {
			mAlbumAdapter.refresh(listAlbum);
		}

		
		// Posted rather than called directly, so the cover search runs in a later message, after
		// the adapter change has been handled.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				tryDownload();
			}
		});
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr 过滤字符串
	 */
	private void filterData(String filterStr) {
		List<CoverListItemInfo> filterDateList = new ArrayList<CoverListItemInfo>();

		// With no filter, the full list itself is sorted and shown. Otherwise an item matches when
		// the filter occurs, ignoring case, in its name or in its sort letters.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = listAlbum;
		} else {
			filterDateList.clear();
			for (CoverListItemInfo sortModel : listAlbum) {
				String name = sortModel.getName();
				if (name.toLowerCase().indexOf(filterStr.toLowerCase()) != -1 || sortModel.getSortLetters().toLowerCase().indexOf(filterStr.toLowerCase()) != -1) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		if(mAlbumAdapter != null)
			mAlbumAdapter.refresh(filterDateList);
	}

	CoverManager mCoverManager;
	/**
	 * Builds an album-only cover request sized to the cover dimension and queues it with
	 * CoverManager. An invalid album is reported straight back as not found, which still goes
	 * through mHandler, so the lock is released and the chain moves on.
	 */
	public void downloadCover(String album, boolean isPriority) {

		AlbumInfo albumInfo;
		
		// When TEST is set, a fixed album name is requested in place of the one passed in.
		if (TEST) {
			albumInfo = new AlbumInfo("A-Teens", AlbumInfo.ALBUM_TYPE.ALBUM_TYPE_ALBUM_ONLY);
		} else {
			albumInfo = new AlbumInfo(album, AlbumInfo.ALBUM_TYPE.ALBUM_TYPE_ALBUM_ONLY);
		}
		
		
		CoverInfo coverInfo = new CoverInfo(albumInfo);
		coverInfo.setCoverMaxSize(getResources().getDimensionPixelSize(R.dimen.cover_image_size));
		coverInfo.setPriority(isPriority);

		coverInfo.setListener(mChCoverDownloadListener);

		mChCoverDownloadListener.tagAlbumCover(albumInfo);
		
		Log.d(TAG,"album ="+albumInfo);
		if (albumInfo.isValid()) {
			Log.d(TAG,"album valid");
			mCoverManager.addCoverRequest(coverInfo);
		} else {
			Log.d(TAG,"album invalid");
			mChCoverDownloadListener.onCoverNotFound(coverInfo);
		}
	}
	
	String AddtoQueueString = "";
	View mBtnPlayall;
	private boolean flag_play = false;
	private View mNoItemPage;
	/**
	 * Reloads the list unless the view has been destroyed by the time it runs.
	 */
	Runnable mIdleChangeRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (!isViewDestroyed()) {
				getData();
			}
		}
	};
	
	MpdUpdateDatabaseManager.OnMpdUpdateDatabaseListener onMpdUpdateDatabaseListener = new MpdUpdateDatabaseManager.OnMpdUpdateDatabaseListener() {
		
		@Override
		public void onUpdate(int status) {
			
			if(isViewDestroyed())
				return;
			
			// While hidden, the change is only recorded; onVisible reloads when the fragment is
			// shown again.
			if(!isVisible)
			{
				needRefresh = true;
				return;
			}
			
			Log.d(TAG, "try refresh now");
			// Removing before posting folds a burst of updates into one pending reload.
			mHandler.removeCallbacks(mIdleChangeRunnable);
			mHandler.post(mIdleChangeRunnable);
		}
	};
	
	/**
	 * Starts true, so the first onVisible always loads.
	 */
	boolean needRefresh = true;
}
