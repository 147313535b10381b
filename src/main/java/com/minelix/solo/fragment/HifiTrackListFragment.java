/*
 * Shows the HiFi tracks of an album, a music list, a track set handed in by the caller, or a
 * search, chosen by the TRACK_TYPE set before the first visible onResume. Album and music-list
 * tracks come from HifiCommonRequest. Each result runs through updateTrackListUi, which rebuilds
 * listTrack as a header row at index 0, the content rows, and sometimes a footer row with the
 * track count. loadTrackPlayUrls then fetches missing play URLs one song at a time, caching each
 * SongDetail. Play and batch actions turn the CONTENT rows into pending-play requests, downloads
 * or favorites, each running behind a line-in check.
 */
package com.minelix.solo.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.minelix.ams501lib.communicate.data.DeviceIdleInfo;
import com.minelix.dms500phone.upnp.UPnPGlobal;
import com.minelix.dms500phone.upnp.utils.MD5Util;
import com.minelix.dms500phone.upnp.utils.NetworkUtils;
import com.minelix.dms500phone.upnp.utils.StringUtils;
import com.minelix.library.basis.Log;
import com.minelix.library.framework.OnDialogDestroyListener;
import com.minelix.library.mpd.EasyMpdDataCallback;
import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.data.SongComment;
import com.minelix.library.mpd.data.SongId;
import com.minelix.library.mpd.data.Source;
import com.minelix.library.mpd.data.XimalayaExtra;
import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.library.util.EasyRunnable;
import com.minelix.library.util.Time;
import com.minelix.solo.R;
import com.minelix.solo.adapter.CommonBatchEditListItemInfo;
import com.minelix.solo.adapter.HifiTrackListAdapter;
import com.minelix.solo.adapter.HifiTrackListItemInfo;
import com.minelix.solo.adapter.ListItemType;
import com.minelix.solo.hifi.EasyHifiDataCallback;
import com.minelix.solo.hifi.HifiCommonRequest;
import com.minelix.solo.hifi.HifiTools;
import com.minelix.solo.hifi.IHifiDataCallback;
import com.minelix.solo.hifi.data.AccountInfo;
import com.minelix.solo.hifi.data.AlbumDetails;
import com.minelix.solo.hifi.data.Disk;
import com.minelix.solo.hifi.data.Music;
import com.minelix.solo.hifi.data.MusicListDetails;
import com.minelix.solo.hifi.data.SongDetail;
import com.minelix.solo.util.CheckLineinAgent;
import com.minelix.solo.util.CheckPlayObject;
import com.minelix.solo.util.DownloadChooseAgent;
import com.minelix.solo.util.DownloadSongInfo;
import com.minelix.solo.util.DownloadSongManager;
import com.minelix.solo.util.DownloadedFile;
import com.minelix.solo.util.DownloadedFileManager;
import com.minelix.solo.util.FavoriteManager;
import com.minelix.solo.util.FavoriteTrack;
import com.minelix.solo.util.PendingPlayObject;
import com.minelix.solo.util.PendingPlaySong;
import com.minelix.solo.util.PendingPlaySongList;
import com.minelix.solo.util.PubInterface;
import com.minelix.solo.util.SOURCE_TYPE;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class HifiTrackListFragment extends TrackListFragmentBase {

	private static final String TAG = "HifiTrackListFragment";

	/**
	 * Set true in initViews and cleared by the first onResume that passes isShowed, so the initial
	 * load runs once per view.
	 */
	private boolean first;
	private boolean flag_play;
	/**
	 * The rows the adapter shows: a header row, then CONTENT rows, then an optional footer count
	 * row. Positions from the adapter index into this list directly.
	 */
	protected List<HifiTrackListItemInfo> listTrack;
	protected ListView list_Track;
	DownloadSongManager mDownloadSongManager;
	DownloadedFileManager mDownloadedFileManager;
	FavoriteManager mFavoriteManager;
	private boolean mIfNeedSubTitle;
	boolean mIsPaused;
	private String mKeyWord;
	View mListEmptyView;
	View mListErrorView;
	private boolean mLoading;
	private String mMainTitle;
	/**
	 * Accumulates the Music objects returned by the album or music-list request. Load callbacks
	 * append to it, so a pull-to-refresh clears it first.
	 */
	List<Music> mOriListTrack;
	private PullToRefreshListView mPullRefreshListView;
	private LinearLayout mSubTitleBar;
	private String mSubTitleStr;
	private int mTotalSearchTracks;
	protected HifiTrackListAdapter mTrackAdapter;
	View mViewBusy;

	// 归类是专辑的track还是歌单的track;
	TRACK_TYPE mTrackType;
	boolean mIsDownloadLocked = false;
	/**
	 * Tracks handed in through setTrackLists for the first-page and search types. The reference is
	 * stored as given, so the clear in onDestroyView also empties the caller's list.
	 */
	List<Music> mSrcListTrack = null;


	private long mAlbumId = -1;
	private long mListId = -1;
	private String mStrType = null;

	private long mRadioId = -1;
	private int mPageIndex = 1;
	private boolean mHasMore = false;

	/**
	 * AddtoQueueString holds the label for the add-success toast in onClickPlaySingle.
	 */
	int mAddedIndex = 0;
	String AddtoQueueString = "";
	/**
	 * Songs with no cached SongDetail, filled by updateTrackListUi and worked through by
	 * loadTrackPlayUrls. An entry's playUrl is null while pending, "" after a failure, and the URL
	 * after success.
	 */
	List<PlayUrlInfo> mPlayUrlList = new ArrayList<>();
	Lock mLock = new ReentrantLock();

	/**
	 * The mPlayUrlList entry whose detail request is in flight. The callbacks write the result
	 * back through it.
	 */
	PlayUrlInfo mCurrentFetchSong;

	private Handler mHandler = new Handler();

	/**
	 * Glide target for the cover at mCoverUrl. When the bitmap arrives it becomes the top cover
	 * drawable, and the base class is told to repaint the background from it.
	 */
	private SimpleTarget target = new SimpleTarget<Bitmap>() {
		@Override
		public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
			setmTopCoverImage((Drawable) new SoftReference<>(new BitmapDrawable(getActivity().getResources(),
					resource)).get());
			changeBackgroundTopCoverImage();
		}
	};


	/**
	 * Resets per-view state and registers the favorite listener. onDestroyView removes that
	 * listener again. mTrackAdapter is nulled so the next updateTrackListUi builds a fresh adapter
	 * for this view.
	 */
	@Override
	public void initViews(View view) {
		super.initViews(view);

		mLoading = false;
		first = true;
		flag_play=false;
		mOriListTrack = new ArrayList<>();

		// various list
		listTrack = new ArrayList<>();

		mTrackAdapter = null;

		mFavoriteManager = mAppContext.mFavoriteManager;
		mFavoriteManager.addOnFavoriteChangeListener(mOnFavoriteChangeListener);

		// view
		InitAllView(view);
	}


	/**
	 * Binds the views and their listeners, and starts the busy spinner. The load callbacks hide
	 * the spinner once the first result or error arrives.
	 */
	protected void InitAllView(View view) {
		mListEmptyView = view.findViewById(R.id.list_empty_view);
		mListErrorView = view.findViewById(R.id.list_error_view);
		mSubTitleBar = (LinearLayout) view.findViewById(R.id.sub_title_bar);
		if (mIfNeedSubTitle) {
			mSubTitleBar.setVisibility(View.VISIBLE);
			ImageButton btnBack = (ImageButton) view
					.findViewById(R.id.btn_back);
			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mSupportFragmentManage.onFragmentPop();
				}
			});
			TextView textTitle = (TextView) view.findViewById(R.id.text_title);
			textTitle.setText(mSubTitleStr);
		}

		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list_track);

		// A pull reloads by track type. First-page tracks are already in memory, so they are
		// re-rendered without a request.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity()
								.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Clearing makes the next response replace the list rather than extend it. While a
				// load is in flight, that load's callback still appends to the list and the new
				// load call returns at once, so the list is left alone.
				if (!mLoading)
					mOriListTrack.clear();
				if (mTrackType == TRACK_TYPE.TRACK_TYPE_UnderAlbum)
					loadTracksUnderAlbum();
				else if (mTrackType == TRACK_TYPE.TRACK_TYPE_UnderMusicList)
					loadTracksUnderMusicList();
				else if (mTrackType == TRACK_TYPE.TRACK_TYPE_UnderFristPageTrack){
					updateTrackListUi(mSrcListTrack);
					loadTrackPlayUrls();
					// No request completes this refresh, so the pull indicator is closed after 700
					// ms.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mPullRefreshListView.onRefreshComplete();
						}
					}, 700);
				}else if (mTrackType == TRACK_TYPE.TRACK_TYPE_UnderSearch){
					loadTracksUnderSearch();
				}
				// Selection marks are dropped after every pull so the batch bar does not act on
				// rows from before the reload.
				if (mTrackAdapter != null) {
					canleCheck();
					mTrackAdapter.cancleMChose();
				}
			}
		});

		// Only search results page; reaching the bottom asks for more while mHasMore is set.
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (mTrackType == TRACK_TYPE.TRACK_TYPE_UnderSearch && mHasMore){
					loadTracksUnderSearch();
				}
			}
		});

		list_Track = mPullRefreshListView.getRefreshableView();

		mDownloadedFileManager = mAppContext.mDownloadedFileManager;

		mDownloadSongManager = mAppContext.mDownloadSongManager;

		Animation loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_animation);
		mViewBusy = view.findViewById(R.id.img_busy);
		mViewBusy.startAnimation(loadingAnimation);
		mViewBusy.setVisibility(View.VISIBLE);
		view.findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With one fragment or none on the stack, return opens the menu instead of popping
				// the last page.
				if(mSupportFragmentManage.getFragmentList().size()<=1){
					mSupportFragmentManage.showMenu();
				}else if(mSupportFragmentManage.getFragmentList().size()>1)
				mSupportFragmentManage.onFragmentPop();
			}
		});

		view.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Any earlier search page with the same name is removed first, so only one exists
				// on the stack.
				AllSearchResultFragment allSearchResultFragment = new AllSearchResultFragment();
				mSupportFragmentManage.removeFragment(allSearchResultFragment.getFragmentName());
				showNewFragment(allSearchResultFragment);
			}
		});

		// mCoverUrl comes from the base class. Without it, no cover is requested and the default
		// background stays.
		if (mCoverUrl != null){
			Glide.with(mFragment).load(mCoverUrl).asBitmap().into(target);
		}

	}


	public void setIfNeedSubTitle(boolean isNeed) {
		mIfNeedSubTitle = isNeed;
		mIfNeedSubTitle = false;
	}

	public void setSubTitle(String title) {
		mSubTitleStr = title;
	}

	public void setKeyWord(String keyword) {
		Log.d(TAG, "setKeyWord = " + keyword);
		mKeyWord = keyword;
	}

	public void setTrackLists(List<Music> list, int totalListSize) {
		mSrcListTrack = list;
		mTotalSearchTracks = totalListSize;
	}

	public void setSearchTrackType(){
		mTrackType = TRACK_TYPE.TRACK_TYPE_UnderSearch;
	}



	/**
	 * Asks the player to switch to shuffle. Success needs no UI work; failure shows a toast unless
	 * the view is gone.
	 */
	private void chageMode() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("playmode", "shuffle");
		MpdCommonRequest.setPlayMode(map, new IMpdDataCallback<MpdResponse>() {

			@Override
			public void onSuccess(MpdResponse response) {
				if (isViewDestroyed()) {
					return;
				}

			}

			@Override
			public void onError(int errorCode, String message) {
				if (isViewDestroyed()) {
					return;
				}
				mSupportFragmentManage.toast("无法发送播放模式命令");
			}
		});
	}

	/**
	 * Unchecks every row and redraws, leaving the list in normal mode.
	 */
	private void canleCheck() {
		for (HifiTrackListItemInfo taskItem : listTrack) {
			if (taskItem.isChecked == true)
				taskItem.isChecked = false;
		}
		mTrackAdapter.refresh(listTrack);
	}


	/**
	 * The selection is copied by doData before the line-in check starts. Callers such as
	 * onClickAdd clear the checks right after this call, and the delayed runnable still sees the
	 * rows that were checked at click time.
	 */
	public void onClickBtnAdd(final boolean isAll, final boolean isShowToast) {

		CheckLineinAgent checkLineinAgent = new CheckLineinAgent(mFragment);
		checkLineinAgent.setFragmentManager(getFragmentManager());
		checkLineinAgent.setSupportFragmentManage(mSupportFragmentManage);
		final List<CommonBatchEditListItemInfo> tracks = doData();
		checkLineinAgent.startCheck(new EasyRunnable() {
			@Override
			public void run() {
				if(isFragmentValid()){
					if (isAll){
						doActionAddAll();
					}else {
						doActionAdd(isShowToast, tracks);
					}
				}
			}
		}, 300);
	}

	public void doActionAdd(boolean isShowToast){
		doActionAdd(isShowToast, doData());
	}

	/**
	 * Queues the checked CONTENT rows of a snapshot. If none is checked, it shows a no-tracks
	 * toast and queues nothing.
	 */
	private void doActionAdd(boolean isShowToast, final List<CommonBatchEditListItemInfo> tracks){

		boolean flag = false;
		for (CommonBatchEditListItemInfo taskItem :tracks) {
			if(taskItem.type== ListItemType.CONTENT) {
				if (taskItem.isChecked) {
					flag = true;
					break;
				}
			}
		}
		if (flag == false) {
			mSupportFragmentManage.Toast("没有曲目", 0);
			return;
		}
		//最终添加到手机列表中的歌曲
		PendingPlaySongList pendingPlaySongList = new PendingPlaySongList();
		// The request fetches play URLs, enqueues, tags and caches each song, starting from its
		// first entry. It leaves the phone playlist to the setPlaylist call below.
		pendingPlaySongList.isGetPlayUrl = true;
		pendingPlaySongList.isAddToPlayQueue = true;
		pendingPlaySongList.isAddTag = true;
		pendingPlaySongList.isSaveToCache = true;
		pendingPlaySongList.isUpdatePhonePlaylist = false;
		pendingPlaySongList.startPos = 0;
		ArrayList<PendingPlaySong> list = pendingPlaySongList.pendingPlaySongList;
		for (CommonBatchEditListItemInfo taskItem :tracks) {
			if (taskItem.type!= ListItemType.CONTENT) {
				continue;
			}
			if(taskItem.isChecked) {
				PendingPlaySong pendingPlaySong = new PendingPlaySong();
				// Rows built by doData are always tagged HIFI. For this fragment's own rows, that
				// means the genHifiPlayurl branch and the default HiFi quality.
				if(taskItem.sourceType== SOURCE_TYPE.SOURCE_TYPE_PHONE){
					pendingPlaySong.playUrl = generatePlayUrl(taskItem.file);
				}else if (taskItem.sourceType== SOURCE_TYPE.SOURCE_TYPE_HIFI) {
					pendingPlaySong.playUrl = mAppContext.genHifiPlayurl(taskItem.file);
				}
				else {
					pendingPlaySong.playUrl = taskItem.file;
				}
				// Device-sourced songs are sent without metadata; every other source carries
				// album, artist, title, cover and network id.
				if (taskItem.sourceType != SOURCE_TYPE.SOURCE_TYPE_DEVICE) {
					pendingPlaySong.album = taskItem.album;
					pendingPlaySong.artist = taskItem.artist;
					pendingPlaySong.track = taskItem.name;
					pendingPlaySong.coverUrl = taskItem.coverUrl;
					pendingPlaySong.netSongId = taskItem.netSongId;
				}else if (taskItem.sourceType == SOURCE_TYPE.SOURCE_TYPE_DEVICE) {
					pendingPlaySong.album = null;
					pendingPlaySong.artist = null;
					pendingPlaySong.track = null;
					pendingPlaySong.coverUrl = null;
				}
				pendingPlaySong.sourceType = taskItem.sourceType;
				if (pendingPlaySong.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
					pendingPlaySong.quality = mAppContext.getHifiDefaultQuality();
				}else if(pendingPlaySong.sourceType == SOURCE_TYPE.SOURCE_TYPE_XM){
					// For the XM source, a zero scheduleId marks a plain track; any other value is
					// sent as a radio item with that schedule id.
					if (taskItem.scheduleId == 0){
						pendingPlaySong.extra = new XimalayaExtra("track",0L);
					}else {
						pendingPlaySong.extra = new XimalayaExtra("radio",taskItem.scheduleId);
					}
				}
				list.add(pendingPlaySong);
			}
		}
		// The same request object goes to the pending-play manager and becomes the phone playlist,
		// so both see one song order.
		mAppContext.mPendingPlayManager.addRequest(pendingPlaySongList);
		mAppContext.mPhonePlaylistManager.setPlaylist(pendingPlaySongList);

		if (isShowToast){
			showToast(getString(R.string.addto_playlist_success));
		}
	}

	/**
	 * Like doActionAdd but ignores the checks: every CONTENT row is queued, and the success toast
	 * always shows.
	 */
	public void doActionAddAll(){
		final List<CommonBatchEditListItemInfo> tracks = doData();
		boolean flag = false;
		for (CommonBatchEditListItemInfo taskItem :tracks) {
			if(taskItem.type== ListItemType.CONTENT) {
				flag = true;
				break;
			}
		}
		if (flag == false) {
			mSupportFragmentManage.Toast("没有曲目", 0);
			return;
		}
		//最终添加到手机列表中的歌曲
		PendingPlaySongList pendingPlaySongList = new PendingPlaySongList();
		pendingPlaySongList.isGetPlayUrl = true;
		pendingPlaySongList.isAddToPlayQueue = true;
		pendingPlaySongList.isAddTag = true;
		pendingPlaySongList.isSaveToCache = true;
		pendingPlaySongList.isUpdatePhonePlaylist = false;
		pendingPlaySongList.startPos = 0;
		ArrayList<PendingPlaySong> list = pendingPlaySongList.pendingPlaySongList;
		for (CommonBatchEditListItemInfo taskItem :tracks) {
			if (taskItem.type!= ListItemType.CONTENT) {
				continue;
			}
			PendingPlaySong pendingPlaySong = new PendingPlaySong();
			if(taskItem.sourceType== SOURCE_TYPE.SOURCE_TYPE_PHONE){
				pendingPlaySong.playUrl = generatePlayUrl(taskItem.file);
			}else if (taskItem.sourceType== SOURCE_TYPE.SOURCE_TYPE_HIFI) {
				pendingPlaySong.playUrl = mAppContext.genHifiPlayurl(taskItem.file);
			}
			else {
				pendingPlaySong.playUrl = taskItem.file;
			}
			if (taskItem.sourceType != SOURCE_TYPE.SOURCE_TYPE_DEVICE) {
				pendingPlaySong.album = taskItem.album;
				pendingPlaySong.artist = taskItem.artist;
				pendingPlaySong.track = taskItem.name;
				pendingPlaySong.coverUrl = taskItem.coverUrl;
				pendingPlaySong.netSongId = taskItem.netSongId;
			}else if (taskItem.sourceType == SOURCE_TYPE.SOURCE_TYPE_DEVICE) {
				pendingPlaySong.album = null;
				pendingPlaySong.artist = null;
				pendingPlaySong.track = null;
				pendingPlaySong.coverUrl = null;
			}
			pendingPlaySong.sourceType = taskItem.sourceType;
			if (pendingPlaySong.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
				pendingPlaySong.quality = mAppContext.getHifiDefaultQuality();
			}else if(pendingPlaySong.sourceType == SOURCE_TYPE.SOURCE_TYPE_XM){
				if (taskItem.scheduleId == 0){
					pendingPlaySong.extra = new XimalayaExtra("track",0L);
				}else {
					pendingPlaySong.extra = new XimalayaExtra("radio",taskItem.scheduleId);
				}
			}
			list.add(pendingPlaySong);
		}
		mAppContext.mPendingPlayManager.addRequest(pendingPlaySongList);
		mAppContext.mPhonePlaylistManager.setPlaylist(pendingPlaySongList);

		showToast(getString(R.string.addto_playlist_success));
	}






	/**
	 * At most one dialog exists at a time. Its destroy listener nulls the field, so the next open
	 * builds a new one.
	 */
	ChooseDownloadTypeDialog mChooseDownloadTypeDialog;

	public void openChooseDownloadTypeDialog() {

		// The button listeners below capture this snapshot when the dialog is created. A later
		// call while the dialog is still alive only refreshes the high-quality switch.
		final List<CommonBatchEditListItemInfo> cbeList = doData();

		if (mChooseDownloadTypeDialog == null) {
			mChooseDownloadTypeDialog = new ChooseDownloadTypeDialog();
			mChooseDownloadTypeDialog.setOnDialogDestroyListener(new OnDialogDestroyListener() {
				@Override
				public void onDestroy() {
					mChooseDownloadTypeDialog = null;
				}
			});
			mChooseDownloadTypeDialog.setOnClickBtnListener(new ChooseDownloadTypeDialog.OnClickBtnListener() {
				@Override
				public void onClickBtnNormal() {
					// normal anyway
					tryDownloadNormal(cbeList);
				}

				@Override
				public void onClickBtnHighQuality() {

					// Counts the checked HIFI rows; only those use the account's high-quality
					// allowance.
					int highQualityCount = 0;

					for( CommonBatchEditListItemInfo cbeItem : cbeList ) {
						if(cbeItem.type!= ListItemType.CONTENT) {
							continue;
						}
						if (cbeItem.isChecked == false) {
							continue;
						}
						if (cbeItem.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
							highQualityCount++;
						}

					}

					if (highQualityCount > 0) {
						// pre check download count left
						HashMap<String, Object> map = new HashMap<>();
						map.put("accountNo", mAppContext.mHifiAccountNo);
						// The count travels to the callback as mObject1, because the callback runs
						// later, after this local has gone out of scope.
						HifiCommonRequest.getAccountInfo(map, new EasyHifiDataCallback<AccountInfo>(highQualityCount) {
							@Override
							public void onSuccess(AccountInfo accountInfo) {
								int highQualityCount = (int) mObject1;
								// The download goes ahead when the allowance covers every song, or
								// when only one is asked for. With 2 left and 3 needed, it toasts
								// the shortfall; with 0 left and 1 needed, it still goes ahead.
								if( accountInfo.getLeftCount() >= highQualityCount || highQualityCount == 1 ) {
									// pick out cbeItems
									int count = 0;
									for( CommonBatchEditListItemInfo cbeItem : cbeList ) {
										if(cbeItem.type!= ListItemType.CONTENT) {
											continue;
										}
										if (cbeItem.isChecked == false) {
											continue;
										}
										if (cbeItem.sourceType == SOURCE_TYPE.SOURCE_TYPE_PHONE) {
											continue;
										}
										if (cbeItem.sourceType == SOURCE_TYPE.SOURCE_TYPE_DEVICE) {
											continue;
										}
										// A song already stored, or already queued, at high
										// quality is skipped, and the toast counts only the songs
										// actually queued.
										DownloadedFile downloadedFile = new DownloadedFile(cbeItem.artist, cbeItem.album, cbeItem.name,
												cbeItem.file, cbeItem.coverUrl, null, cbeItem.sourceType, cbeItem.netSongId);
										if (cbeItem.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
											downloadedFile.setQuality("highQuality");
										}
										if (mDownloadedFileManager.exist(downloadedFile)) {
											continue;
										}

										DownloadSongInfo downloadSongInfo = new DownloadSongInfo(cbeItem.artist, cbeItem.album, cbeItem.name,
												cbeItem.file, cbeItem.coverUrl, cbeItem.sourceType, cbeItem.netSongId);
										if (cbeItem.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
											downloadSongInfo.setQuality("highQuality");
										}
										if (mDownloadSongManager.isAlreadyInqueue(downloadSongInfo)) {
											continue;
										}
										mDownloadSongManager.tryDownload(downloadSongInfo);
										count++;
									}
									mSupportFragmentManage.Toast("添加" + count + "首歌到下载列表", 0);
								}else {
									mSupportFragmentManage.toast(String.format("下载数不足，剩余数%d,需要数%d", accountInfo.getLeftCount(), highQualityCount ));
								}
							}

							@Override
							public void onError(int errorCode, String message) {
								mAppContext.toast("无法获取账户信息，错误码="+errorCode+",消息="+message);
							}
						});
					}else {
						// With no checked HIFI rows, this re-reads the current rows rather than
						// the captured snapshot.
						tryDownloadNormal();
					}
				}
			});
			mChooseDownloadTypeDialog.show(mFragmentManager);
		}
		// The high-quality button is enabled only when the account check has run and reports state
		// 6.
		if (mAppContext.mHifiAccountState.isAccountChecked() && mAppContext.mHifiAccountState.getSate() == 6) {
			mChooseDownloadTypeDialog.setHighQualityEnable(true);
		} else {
			mChooseDownloadTypeDialog.setHighQualityEnable(false);
		}
	}

	public void tryDownloadNormal() {
		tryDownloadNormal(doData());
	}

	/**
	 * Queues every checked row not from the phone or the device at normal quality, skipping songs
	 * already stored or queued. The toast shows the number queued, which can be zero.
	 */
	private void tryDownloadNormal(List<CommonBatchEditListItemInfo> cbeList) {
		int count = 0;
		for( CommonBatchEditListItemInfo cbeItem : cbeList ) {
			if(cbeItem.type!= ListItemType.CONTENT) {
				continue;
			}
			if (cbeItem.isChecked == false) {
				continue;
			}
			if (cbeItem.sourceType == SOURCE_TYPE.SOURCE_TYPE_PHONE) {
				continue;
			}
			if (cbeItem.sourceType == SOURCE_TYPE.SOURCE_TYPE_DEVICE) {
				continue;
			}
			DownloadedFile downloadedFile = new DownloadedFile(cbeItem.artist, cbeItem.album, cbeItem.name,
					cbeItem.file, cbeItem.coverUrl, null, cbeItem.sourceType, cbeItem.netSongId);
			if (cbeItem.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
				downloadedFile.setQuality("normal");
			}
			if (mDownloadedFileManager.exist(downloadedFile)) {
				continue;
			}

			DownloadSongInfo downloadSongInfo = new DownloadSongInfo(cbeItem.artist, cbeItem.album, cbeItem.name,
					cbeItem.file, cbeItem.coverUrl, cbeItem.sourceType, cbeItem.netSongId);
			if (cbeItem.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
				downloadSongInfo.setQuality("normal");
			}
			if (mDownloadSongManager.isAlreadyInqueue(downloadSongInfo)) {
				continue;
			}
			mDownloadSongManager.tryDownload(downloadSongInfo);
			count++;
		}
		mSupportFragmentManage.Toast("添加" + count + "首歌到下载列表", 0);
	}

	/**
	 * Every row from doData is HIFI, so the count here equals the number of checked rows. The
	 * quality dialog opens only if that is nonzero and the account state allows it; otherwise
	 * normal download runs.
	 */
	public void onClickBtnDownload() {

		List<CommonBatchEditListItemInfo> cbeList = doData();
		int highQualityCount = 0;

		for( CommonBatchEditListItemInfo cbeItem : cbeList ) {
			if(cbeItem.type!= ListItemType.CONTENT) {
				continue;
			}
			if (cbeItem.isChecked == false) {
				continue;
			}
			if (cbeItem.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
				highQualityCount++;
			}

		}

		if (highQualityCount > 0) {
			if (mAppContext.mHifiAccountState.isAccountChecked() && mAppContext.mHifiAccountState.getSate() == 6) {
				openChooseDownloadTypeDialog();
			}else {
				tryDownloadNormal();
			}
		}else {
			tryDownloadNormal();
		}
	}

	/**
	 * Adds each checked row to favorites, then saves once and toasts only if at least one row was
	 * checked.
	 */
	public void onClickBtnFavorite() {
		List<CommonBatchEditListItemInfo> cbeList = doData();
		boolean temp = false;
		for( CommonBatchEditListItemInfo cbeItem : cbeList ) {
			if(cbeItem.type!= ListItemType.CONTENT) {
				continue;
			}
			if (cbeItem.isChecked == false) {
				continue;
			}
			FavoriteTrack favoriteTrack = new FavoriteTrack(cbeItem.artist, cbeItem.album, cbeItem.name,
					cbeItem.file, cbeItem.coverUrl, cbeItem.sourceType, cbeItem.netSongId);
			favoriteTrack.setScheduleId(cbeItem.scheduleId);
			mFavoriteManager.add(favoriteTrack, mOnFavoriteChangeListener);
			if( mFavoriteManager.exist(favoriteTrack)
					&& cbeItem.sourceType != SOURCE_TYPE.SOURCE_TYPE_XM
					&& cbeItem.sourceType != SOURCE_TYPE.SOURCE_TYPE_HIFI
					&& cbeItem.sourceType != 6){
				int sourceType = cbeItem.sourceType;
			}
			temp = true;
		}
		if (temp) {
			mFavoriteManager.save();
			mSupportFragmentManage.Toast(getActivity().getString(R.string.favorite_success), 0);
		}
	}

	/**
	 * Converts only the CONTENT rows into batch-edit items tagged HIFI, copying each check state.
	 * The header and footer are dropped, so [header, A, B, footer] becomes [A, B] and index i is
	 * the i-th song.
	 */
	private List<CommonBatchEditListItemInfo> doData() {
		List<CommonBatchEditListItemInfo> cbeList = new ArrayList<>();
		for (HifiTrackListItemInfo taskItem :listTrack ) {
			if ( taskItem.type== ListItemType.CONTENT ) {
				CommonBatchEditListItemInfo cbeInfo = new CommonBatchEditListItemInfo(taskItem.getName(), taskItem.artistName,
						taskItem.albumName, taskItem.playUrl, taskItem.coverUrlBig, SOURCE_TYPE.SOURCE_TYPE_HIFI,
						taskItem.isChecked, 0L, taskItem.id, 0L);
				cbeInfo.netSongId = taskItem.id;
				cbeList.add(cbeInfo);
			}
		}
		return cbeList;
	}






	private String generatePlayUrl(String filePath) {
		String url = String.format(
				"http://%s:%d/%s%s",
				NetworkUtils.getIp(),
				UPnPGlobal.getInstance().mPort,
				MD5Util.string2MD5(StringUtils.getPrefixPath("file://"+ filePath)),
				StringUtils
						.getSuffixName("file://" + filePath));
		return url;
	}

	/**
	 * Album and first-page lists show a header with cover details and take URLs and images
	 * straight from the Music objects. Music lists resolve them through the SongDetail cache.
	 */
	private boolean hasTopCover() {
		return mTrackType == TRACK_TYPE.TRACK_TYPE_UnderAlbum || mTrackType == TRACK_TYPE.TRACK_TYPE_UnderFristPageTrack;
	}

	boolean mIsNeedUpdateFavorite;
	/**
	 * While the fragment is paused, a change is only recorded in mIsNeedUpdateFavorite; when it is
	 * not paused, the listener does nothing.
	 */
	FavoriteManager.OnFavoriteChangeListener mOnFavoriteChangeListener = new FavoriteManager.OnFavoriteChangeListener() {
		@Override
		public void onFavoriteChange() {
			if (mIsPaused) {
				mIsNeedUpdateFavorite = true;
				return;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		// Nothing below runs while the fragment is hidden, including the first load, which waits
		// for the first resume that is shown.
		if(!isShowed())
			return;

		Log.d(TAG,"XiamiTrackList onResume ");

		if (first){
			first = false;
			if (mTrackType == TRACK_TYPE.TRACK_TYPE_UnderAlbum)
				loadTracksUnderAlbum();
			else if (mTrackType == TRACK_TYPE.TRACK_TYPE_UnderMusicList)
				loadTracksUnderMusicList();
			else if (mTrackType == TRACK_TYPE.TRACK_TYPE_UnderFristPageTrack){
				// For first-page tracks, only the first track's detail is fetched, to copy its
				// price before the list is rendered.
				if (mSrcListTrack != null && mSrcListTrack.size() > 0){
					mAppContext.getHifiSongDetail(mSrcListTrack.get(0).getId(), new IHifiDataCallback<SongDetail>() {
						@Override
						public void onSuccess(SongDetail songDetail) {
							if (mSrcListTrack != null && mSrcListTrack.size() > 0){
								mSrcListTrack.get(0).setPrice(songDetail.getPrice());
							}
							updateTrackListUi(mSrcListTrack);
							loadTrackPlayUrls();
							mViewBusy.clearAnimation();
							mViewBusy.setVisibility(View.GONE);
						}

						@Override
						public void onError(int errorCode, String message) {
							mSupportFragmentManage.toast("无法获取歌曲详情,错误码="+errorCode+",消息="+message);
						}
					});
				}
			}else if (mTrackType == TRACK_TYPE.TRACK_TYPE_UnderSearch){
				loadTracksUnderSearch();
			}
		}

		mIsPaused = false;

		// The main title bar is hidden on every path; only the last branch also sets mMainTitle on
		// it first.
		if (mSupportFragmentManage.getTitleBar() != null) {
			if (mIfNeedSubTitle) {
				mSupportFragmentManage.getTitleBar().setVisible(false);
			}else if (mTrackType == TRACK_TYPE.TRACK_TYPE_UnderSearch){
				mSupportFragmentManage.getTitleBar().setVisible(false);
			} else {
				mSupportFragmentManage.getTitleBar().setTitle(mMainTitle, 0);
				mSupportFragmentManage.getTitleBar().setVisible(false);
			}
		}
		if (mSupportFragmentManage.getBottomBar() != null) {
			mSupportFragmentManage.getBottomBar().setVisible(true);
		}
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
	 * Closes the adapter and detaches the favorite listener so later favorite changes no longer
	 * reach this view. It then empties all three track lists.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (mTrackAdapter != null) {
			mTrackAdapter.close();
		}


		mFavoriteManager.removeOnFavoriteChangeListener(mOnFavoriteChangeListener);
		listTrack.clear();
		mOriListTrack.clear();
		if (mSrcListTrack != null)
			mSrcListTrack.clear();

	}

	/**
	 * Receives row and batch-bar events from the adapter; positions are indexes into listTrack.
	 */
	HifiTrackListAdapter.OnButtonClickListener mOnButtonClickListener = new HifiTrackListAdapter.OnButtonClickListener() {

		@Override
		public void onClickPlayAll(int position) {
			onClickPlay(getFirstContentPosition(), true);
		}

		@Override
		public void onClickEdit(int position) {

			Log.d(TAG,"onClickEdit=" + position);

			// Position 0 is the header row. Its edit button opens batch editing over all CONTENT
			// rows, and any other position opens the single-track dialog.
			if( position == 0 ) {
				boolean isListEmpty = true;
				for( HifiTrackListItemInfo info : listTrack ) {
					if ( info.type == ListItemType.CONTENT ) {
						isListEmpty = false;
						break;
					}
				}

				if( isListEmpty == true ) {
					mSupportFragmentManage.toast("没有曲目");
					return;
				}
				CommonBatchEditFragment commonBatchEditFragment = new CommonBatchEditFragment();
				// An existing batch-edit page is removed first so the new one is the only
				// instance.
				mSupportFragmentManage.removeFragment(commonBatchEditFragment);

				List<CommonBatchEditListItemInfo> cbeList = new ArrayList<>();
				for ( HifiTrackListItemInfo info : listTrack ) {
					if ( info.type == ListItemType.CONTENT ) {
						CommonBatchEditListItemInfo cbeInfo = new CommonBatchEditListItemInfo(info.getName(), info.artistName,
								info.albumName, info.playUrl, info.coverUrlBig, SOURCE_TYPE.SOURCE_TYPE_HIFI,
								0L, info.id, 0L);
						cbeInfo.netSongId = info.id;
						cbeList.add(cbeInfo);
					}
				}
				commonBatchEditFragment.setInfoList(cbeList);
				commonBatchEditFragment.setHasBtnDownload(true);
				showNewFragment(commonBatchEditFragment);
				return;
			}
			openEditDialog(position);
		}
		@Override
		public void onClick(int position) {
			if(position < listTrack.size())
				onClickPlay(position,false);
		}

		@Override
		public void onMClick(int position) {
			// Toggles one row's check and redraws; the batch actions read these flags later
			// through doData.
			if (listTrack.get(position).isChecked){
				listTrack.get(position).isChecked = false;
			}else {
				listTrack.get(position).isChecked = true;
			}
			mTrackAdapter.refresh(listTrack);
		}

		@Override
		public void onRandPlay() {
			// The index is picked among the content rows, which follow the header in one run.
			int contentCount = doData().size();
			int selectedIndex = getFirstContentPosition() + new Random().nextInt(Math.max(contentCount, 1));
			chageMode();
			onClickPlay(selectedIndex,true);
		}

		@Override
		public void onClickAddQue() {
			onClickBtnAdd(true,true);
		}

		@Override
		public void onCoverDrawableNull(int postion) {
		}

		@Override
		public void onAllChoseClick(boolean isSelectedAll) {
			for (HifiTrackListItemInfo taskItem : listTrack) {
				taskItem.isChecked = isSelectedAll;
			}
			mTrackAdapter.refresh(listTrack);
		}

		@Override
		public void onCancleClick() {
			canleCheck();
		}

		// Queues the checked rows without a toast, then plays the first checked one. Its doData
		// index plus one gives its listTrack position because the header sits at 0: checked B at
		// index 1 plays position 2.
		@Override
		public void onPlayClick(int position) {
			//添加到播放队列
			onClickBtnAdd(false,false);
			//播放
			List<CommonBatchEditListItemInfo> tracks = doData();
			int pos = -1;
			boolean hit = false;
			for(int i =0;i<tracks.size();i++){
				if (tracks.get(i).isChecked){
					hit = true;
					pos = i;
					break;
				}
			}

			if(hit){
				// canleCheck below clears the flags, but onClickBtnAdd has already copied them, so
				// the queued set is unchanged.
				onClickPlay(pos+1,false);
			}
			//取消选中
			canleCheck();
		}

		@Override
		public void onClickAdd(int position) {
			onClickBtnAdd(false,true);
			//取消选中
			canleCheck();
		}


		@Override
		public void onLovaClick(int position) {
			onClickBtnFavorite();
			//取消选中
			canleCheck();
		}

		@Override
		public void onDownClick(int position) {
			onClickBtnDownload();
			//取消选中
			canleCheck();
		}
	};

	// edit dialog
	EditNetworkDialog mEditNetworkDialog;

	/**
	 * One dialog is reused. mCurrentTrackListItemInfo is replaced on every call, so the dialog's
	 * buttons always act on the row opened last.
	 */
	public void openEditDialog(int position) {
		if (mEditNetworkDialog == null) {
			mEditNetworkDialog = new EditNetworkDialog();
			mEditNetworkDialog.setOnDialogDestroyListener(new OnDialogDestroyListener() {
				@Override
				public void onDestroy() {
					mEditNetworkDialog = null;
				}
			});
			mEditNetworkDialog.setOnClickBtnListener(new EditNetworkDialog.OnClickBtnListener() {
				@Override
				public void onClickBtnFavorite() {
					HifiTrackListItemInfo info = mCurrentTrackListItemInfo;
					FavoriteTrack favoriteTrack = new FavoriteTrack(info.artistName, info.albumName, info.name,
							null, info.coverUrl, SOURCE_TYPE.SOURCE_TYPE_HIFI, info.id);
					if (mFavoriteManager.exist(favoriteTrack)) {
						mFavoriteManager.remove(favoriteTrack, mOnFavoriteChangeListener);
						mSupportFragmentManage.Toast(getString(R.string.unfavorite_success), 0);
					}else {
						mFavoriteManager.add(favoriteTrack, mOnFavoriteChangeListener);
						mSupportFragmentManage.Toast(getString(R.string.favorite_success), 0);
					}

					//发生变化后再次检测
					if( mFavoriteManager.exist(favoriteTrack) ) {
						mEditNetworkDialog.setBtnFavoriteChecked(true);
					}else {
						mEditNetworkDialog.setBtnFavoriteChecked(false);
					}

					mFavoriteManager.save();
				}

				@Override
				public void onClickBtnDownload() {
					HifiTrackListItemInfo info = mCurrentTrackListItemInfo;
					DownloadChooseAgent downloadChooseAgent = new DownloadChooseAgent(info.artistName, info.albumName,
							info.name, info.playUrl, info.coverUrl, SOURCE_TYPE.SOURCE_TYPE_HIFI, info.id);
					downloadChooseAgent.setSupportFragmentManage(mSupportFragmentManage);
					downloadChooseAgent.setFragmentManager(getFragmentManager());
					downloadChooseAgent.openChooseDownloadTypeDialog(null);
				}

			});
			mEditNetworkDialog.show(mFragmentManager);
		}
		// update dialog content
		mCurrentTrackListItemInfo = listTrack.get(position);
		HifiTrackListItemInfo info = mCurrentTrackListItemInfo;
		FavoriteTrack favoriteTrack = new FavoriteTrack(info.artistName, info.albumName, info.name,
				null, info.coverUrl, SOURCE_TYPE.SOURCE_TYPE_HIFI, info.id);
		if( mFavoriteManager.exist(favoriteTrack) ) {
			mEditNetworkDialog.setBtnFavoriteChecked(true);
		}else {
			mEditNetworkDialog.setBtnFavoriteChecked(false);
		}
		if (mAppContext.mIsNoInternet) {
			mEditNetworkDialog.setBtnDownloadEnable(false);
		}
	}

	HifiTrackListItemInfo mCurrentTrackListItemInfo;

	/**
	 * A null URL means the fetch has not finished; "" means loadTrackPlayUrls marked it failed.
	 * Each case gets its own toast.
	 */
	public boolean checkPlayUrl(int position) {
		if (listTrack.get(position).playUrl == null) {
			mSupportFragmentManage.Toast("播放地址尚未获取到", R.drawable.icon_toast);
			return false;
		}
		if (listTrack.get(position).playUrl.equals("")) {
			mSupportFragmentManage.Toast("无效的播放地址", R.drawable.icon_toast);
			return false;
		}
		return true;
	}

	/**
	 * Rebuilds listTrack from list and resets mPlayUrlList. The old rows are kept aside only to
	 * carry their check marks across.
	 */
	protected void updateTrackListUi(List<Music> list) {
		List<HifiTrackListItemInfo> listTrackBackup = new ArrayList<>(listTrack);
		listTrack.clear();
		mPlayUrlList.clear();

		// The header row is added whenever the input has tracks, even if every track is later
		// skipped as DTS.
		if (list.size() > 0) {
			HifiTrackListItemInfo trackListItemInfo = new HifiTrackListItemInfo();
			if (hasTopCover()){
				trackListItemInfo.setmCoverDetailInfo(mCoverDetailInfo);
				trackListItemInfo.isHifi = true;
			}
			listTrack.add(trackListItemInfo);
		}

		// DTS tracks never get a row.
		for (Music tmp : list) {

			if (HifiTools.isDts(tmp)){
				continue;
			}

			String url = null;
			String albumImgUrl = null;
			String albumImgUrlBig = null;
			if (hasTopCover()){
				url = tmp.getTesturl();
				albumImgUrl = tmp.getAlbumimg();
				albumImgUrlBig = tmp.getAlbumimg();
			}else {
				// A cache hit supplies URL and images at once. A miss queues the id for
				// loadTrackPlayUrls and leaves the row's URL null until then.
				SongDetail songDetail = mAppContext.mHifiPlayUrlCache.get(tmp.getId());
				if (songDetail == null) {
					mPlayUrlList.add(new PlayUrlInfo(tmp.getId()));
				} else {
					url = songDetail.getListenurl();
					albumImgUrl = songDetail.getSmallimg();
					albumImgUrlBig = songDetail.getAlbumimg();
				}
			}

			// A missing total time becomes a duration of 0 rather than being parsed.
			listTrack.add(new HifiTrackListItemInfo(tmp.getName(),tmp.getId(),null,
					tmp.getTotaltime() != null? Time.durationFromString(tmp.getTotaltime()):0,
					tmp.getArtist(),url,tmp.getAlbumname(), HifiTools.genSmallImageUrl(albumImgUrl), HifiTools.genBigImageUrl(albumImgUrlBig),false));

		}

		// Check marks are restored by matching names; each old row marks only the first new row
		// with the same name. A row with a null name throws here, and that pair is only logged.
		for(int i = 0 ; i < listTrackBackup.size(); i ++){
			for (int j = 0; j < listTrack.size(); j++){
				try {
					if ((listTrackBackup.get(i).name.equals(listTrack.get(j).name))){
						listTrack.get(j).isChecked = listTrackBackup.get(i).isChecked;
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					android.util.Log.d(TAG,"拷贝数据出现错误了");
				}

			}
		}

		if (!listTrack.isEmpty()){
			// The header copies the album, artist and covers of the first content row and shows
			// mMainTitle. It needs at least one content row after it.
			if (hasTopCover() && listTrack.size() >= 2){
				listTrack.get(0).albumName = listTrack.get(1).albumName;
				listTrack.get(0).artistName = listTrack.get(1).artistName;
				listTrack.get(0).name = mMainTitle;
				listTrack.get(0).coverUrl = listTrack.get(1).coverUrl;
				listTrack.get(0).coverUrlBig = listTrack.get(1).coverUrlBig;
			}

			// Search lists get a total-count footer only after the last page. Other lists without
			// a top cover get a footer holding the rows below the header: header plus 5 songs
			// gives size 6, footer 5.
			if (mTrackType == TRACK_TYPE.TRACK_TYPE_UnderSearch){
				if (!mHasMore)
					listTrack.add(new HifiTrackListItemInfo(mTotalSearchTracks));
			}else {
				Log.d(TAG,"listTrack.size() = " + listTrack.size());
				if (!hasTopCover())
					listTrack.add(new HifiTrackListItemInfo(listTrack.size()-1));
			}
		}


		// The adapter is created once per view and refreshed afterwards, so the list keeps its
		// scroll position on reloads.
		if (mTrackAdapter == null) {
			mTrackAdapter = new OemTrackListAdapter(mFragment, listTrack);
			mTrackAdapter.setOnButtonClickListener(mOnButtonClickListener);
			list_Track.setAdapter(mTrackAdapter);
		} else {
			mTrackAdapter.refresh(listTrack);
		}
	}

	/**
	 * Adapter subclass whose footer shows the count followed by the localized songs unit.
	 */
	class OemTrackListAdapter extends HifiTrackListAdapter {

		public OemTrackListAdapter(BaseSupportFragment fragment,
								   List<? extends HifiTrackListItemInfo> list) {
			super(fragment, list);
		}

		@Override
		public String getBottomText(int number) {
			return number + HifiTrackListFragment.this.getResources().getString(R.string.songs_unit);
		}

	}

	public void setTrackType(TRACK_TYPE type) {
		mTrackType = type;
	}

	public void setAlbumId(long id) {
		mAlbumId = id;
	}

	public void setMainTitle(String title) {
		mMainTitle = title;
	}


	/**
	 * Re-entry is refused while a request is in flight. mLoading is cleared in both callbacks,
	 * except when the view has been destroyed.
	 */
	public void loadTracksUnderAlbum() {
		if (mLoading )
			return;

		mLoading = true;
		HashMap<String, Object> map = new HashMap<>();
		Log.d(TAG, "loadTracksUnderAlbum mAlbumId=" + mAlbumId);
		map.put("id", mAlbumId);
		HifiCommonRequest.getAlbumDetails(map, new IHifiDataCallback<AlbumDetails>() {
			@Override
			public void onSuccess(AlbumDetails albumDetails) {
				Log.d(TAG, "albumDetails=" + albumDetails);
				if (isViewDestroyed()) {
					return;
				}

				// Tracks of every disk are appended in disk order, giving one flat list.
				for (Disk disk : albumDetails.getDisks()) {
					mOriListTrack.addAll(disk.getMusics());
				}
				mListErrorView.setVisibility(View.GONE);
				list_Track.setEmptyView(mListEmptyView);
				// The introduction is stored before the rebuild, because updateTrackListUi copies
				// mCoverDetailInfo into the header row.
				mCoverDetailInfo = (albumDetails.getIntroduction());
				updateTrackListUi(mOriListTrack);
				loadTrackPlayUrls();
				mViewBusy.clearAnimation();
				mViewBusy.setVisibility(View.GONE);
				mLoading = false;
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onError(int errorCode, String message) {
				Log.d(TAG, "errorCode=" + errorCode + ",message=" + message);
				if (isViewDestroyed()) {
					return;
				}
				mLoading = false;
				mPullRefreshListView.onRefreshComplete();
				if (isViewDestroyed())
					return;
				// The error view takes the spinner's place; pulling the list asks again.
				list_Track.setEmptyView(mListErrorView);
				mViewBusy.clearAnimation();
				mViewBusy.setVisibility(View.GONE);
			}
		});
	}


	public void loadTracksUnderMusicList() {
		if (mLoading )
			return;
		mLoading = true;
		HashMap<String, Object> map = new HashMap<>();
		Log.d(TAG, "loadTracksUnderMusicList mAlbumId=" + mAlbumId);
		// The music-list request is keyed by the value set through setAlbumId.
		map.put("id", mAlbumId);
		HifiCommonRequest.getMusicListDetails(map, new IHifiDataCallback<MusicListDetails>() {
			@Override
			public void onSuccess(MusicListDetails musicListDetails) {
				Log.d(TAG, "musicListDetails=" + musicListDetails);
				if (isViewDestroyed()) {
					return;
				}
				mOriListTrack.addAll(musicListDetails.getMusicListItems());

				mListErrorView.setVisibility(View.GONE);
				list_Track.setEmptyView(mListEmptyView);
				updateTrackListUi(mOriListTrack);
				loadTrackPlayUrls();

				mViewBusy.clearAnimation();
				mViewBusy.setVisibility(View.GONE);
				mLoading = false;
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onError(int errorCode, String message) {
				Log.d(TAG, "errorCode=" + errorCode + ",message=" + message);
				if (isViewDestroyed()) {
					return;
				}
				mLoading = false;
				mPullRefreshListView.onRefreshComplete();
				if (isViewDestroyed())
					return;
				// The error view takes the spinner's place; pulling the list asks again.
				list_Track.setEmptyView(mListErrorView);
				mViewBusy.clearAnimation();
				mViewBusy.setVisibility(View.GONE);
			}
		});
	}

	public void loadTracksUnderSearch(){

	}


	/**
	 * True while a detail request of the fetch chain is in flight, so overlapping calls cannot
	 * start a second chain.
	 */
	private boolean mLoadingPlayUrls;

	/**
	 * 获取完整的跟随歌单，所有播放url
	 * 如果当前的歌单中有播放url失败的，需要获取出来
	 * 1.找出需要获取地址的歌曲  PlayUrlInfo
	 * 2.获取
	 * 3.成功获取完毕，结束
	 */
	public void loadTrackPlayUrls() {

		if (mLoadingPlayUrls) {
			return;
		}
		mLoadingPlayUrls = true;

		mCurrentFetchSong = null;
		// Takes the first entry still null. Entries set to "" count as done, so each pass consumes
		// one entry and the chain ends. Three entries give three requests, then the complete
		// branch.
		for (PlayUrlInfo playUrlInfo : mPlayUrlList) {
			if (playUrlInfo.playUrl == null) {
				mCurrentFetchSong = playUrlInfo;
				break;
			}
		}

		if (mCurrentFetchSong != null) {
			HashMap<String, Object> map = new HashMap<>();
			Log.d(TAG, "loadTracksUnderAlbum mAlbumId=" + mAlbumId);
			map.put("id", mCurrentFetchSong.id);
			HifiCommonRequest.getSongDetails(map, new IHifiDataCallback<SongDetail>() {
				@Override
				public void onSuccess(SongDetail songDetail) {
					Log.d(TAG, "songDetail=" + songDetail);
					if (isViewDestroyed()) {
						return;
					}

					// Every row with this id gets the small cover; first-page rows also take
					// duration, artist and album from the detail.
					for (HifiTrackListItemInfo item : listTrack) {
						if (item.id == songDetail.getId()) {
							item.coverUrl = songDetail.getSmallimg();
							if (mTrackType == TRACK_TYPE.TRACK_TYPE_UnderFristPageTrack){
								item.duration = Time.durationFromString(songDetail.getPlaytimes());
								item.artistName = songDetail.getArtistname();
								item.albumName = songDetail.getAlbumname();
							}
						}
					}

					HashMap<String, Object> map = new HashMap<>();
					map.put("url", songDetail.getListenurl());
					map.put("accountNo", mAppContext.mHifiAccountNo);

					// A null result from genPlayurl is handled like a failed request: the entry
					// and its rows get "".
					String playUrl = HifiCommonRequest.genPlayurl(map);
					if (playUrl != null) {

						long id = songDetail.getId();
						songDetail.getSmallimg();

						// Only successful details are cached, so a later rebuild takes the URL
						// from the cache instead of queueing the song again.
						mAppContext.mHifiPlayUrlCache.put(id, songDetail);

						mCurrentFetchSong.playUrl = playUrl;
						for (HifiTrackListItemInfo item : listTrack) {
							if (item.id == id) {
								item.playUrl = playUrl;
							}
						}
						// The flag must be cleared before the recursive call, or the guard at the
						// top would end the chain at once.
						mLoadingPlayUrls = false;
						loadTrackPlayUrls();
					} else {

						long id = songDetail.getId();

						mCurrentFetchSong.playUrl = "";
						for (HifiTrackListItemInfo item : listTrack) {
							if (item.id == id) {
								item.playUrl = "";
							}
						}
						mLoadingPlayUrls = false;
						loadTrackPlayUrls();
					}

				}

				@Override
				public void onError(int errorCode, String message) {
					Log.d(TAG, "errorCode=" + errorCode + ",message=" + message);
					if (isViewDestroyed()) {
						return;
					}
					// A failed request marks the song with "" so the chain moves on instead of
					// retrying the same id.
					mCurrentFetchSong.playUrl = "";
					for (HifiTrackListItemInfo item : listTrack) {
						if (item.id == mCurrentFetchSong.id) {
							item.playUrl = "";
						}
					}
					mLoadingPlayUrls = false;
					loadTrackPlayUrls();
				}
			});
		} else {
			mLoadingPlayUrls = false;
			Log.d(TAG, "loading whole track playUrl list complete");
			if (isViewDestroyed()) {
				return;
			}
		}
	}

	/**
	 * One pending URL fetch: playUrl is null while waiting, "" after failure, or the resolved URL.
	 */
	class PlayUrlInfo {
		public long id;
		public String playUrl;
		public PlayUrlInfo(long id) {
			this.id = id;
		}
	}
	/**
	 * Returns the listTrack index of the first CONTENT row, or -1 when there is none; [header, A,
	 * B] gives 1.
	 */
	int getFirstContentPosition(){
		int playAllPosition = -1;
		for( int i=0; i<listTrack.size(); i++ ) {
			if( listTrack.get(i).type == ListItemType.CONTENT) {
				playAllPosition = i;
				break;
			}
		}
		return playAllPosition;
	}
	/**
	 * Counts the CONTENT rows before position, turning a listTrack index into a song index. With
	 * [header, A, B, C], position 2 gives 1; a negative position gives 0.
	 */
	int getMappedContentPosition(int position) {
		int mappedPosition = 0;
		for( int i=0; i<listTrack.size() && i<=position; i++ ) {
			if(listTrack.get(i).type ==ListItemType.CONTENT) {
				if( i >= position ) {
					return mappedPosition;
				}
				mappedPosition++;
			}
		}
		return mappedPosition;
	}

	/**
	 * Playback waits for the line-in check. The position travels in the runnable as mObject1, and
	 * isPlayAll selects whole-list or single-song play.
	 */
	public void onClickPlay(final int position, final boolean isPlayAll) {

		CheckLineinAgent checkLineinAgent = new CheckLineinAgent(mFragment);
		checkLineinAgent.setFragmentManager(getFragmentManager());
		checkLineinAgent.setSupportFragmentManage(mSupportFragmentManage);
		checkLineinAgent.startCheck(new EasyRunnable(position) {
			@Override
			public void run() {
				int position = (int) mObject1;

				if(!isPlayAll)
					doActionPlaySingle(position);
				else
					doActionPlay(position);
			}
		},300);
	}


	public void doActionPlay(int position){
		boolean flag = false;
		for (HifiTrackListItemInfo taskItem : listTrack) {
			if (taskItem.type == ListItemType.CONTENT) {
				flag = true;
				break;
			}
		}
		if (flag == false) {
			mSupportFragmentManage.Toast("没有曲目", 0);
			return;
		}
		// Earlier after-line-in work, pending requests and the device queue are dropped first, so
		// the new list replaces what was playing.
		mAppContext.mPendingAfterLineinManager.dropOld();

		PendingPlayObject pendingPlayObject = new PendingPlayObject(PendingPlayObject.TYPE.CLEAR_PENDING);
		mAppContext.mPendingPlayManager.addRequest(pendingPlayObject);

		pendingPlayObject = new PendingPlayObject(PendingPlayObject.TYPE.CLEAR_PLAY_QUEUE);
		mAppContext.mPendingPlayManager.addRequest(pendingPlayObject);

		PendingPlaySongList pendingPlaySongList = new PendingPlaySongList();
		pendingPlaySongList.isAddToPlayQueue = true;
		pendingPlaySongList.isAddTag = true;
		pendingPlaySongList.isSaveToCache = true;
		// The start position is the song index rather than the row index, because the song list
		// below holds CONTENT rows only.
		pendingPlaySongList.startPos = getMappedContentPosition(position);
		pendingPlaySongList.checkPlayObject = new CheckPlayObject();
		ArrayList<PendingPlaySong> list = pendingPlaySongList.pendingPlaySongList;

		// Every CONTENT row is sent, including rows whose URL fetch is still pending.
		for (HifiTrackListItemInfo info : listTrack) {
			if (info.type != ListItemType.CONTENT) {
				continue;
			}
			PendingPlaySong pendingPlaySong = new PendingPlaySong();
			pendingPlaySong.artist = info.artistName;
			pendingPlaySong.album = info.albumName;
			pendingPlaySong.track = info.name;
			pendingPlaySong.coverUrl = info.coverUrlBig;
			pendingPlaySong.netSongId = info.id;
			pendingPlaySong.sourceType = SOURCE_TYPE.SOURCE_TYPE_HIFI;
			pendingPlaySong.quality = mAppContext.getHifiDefaultQuality();
			pendingPlaySong.playUrl = mAppContext.genHifiPlayurl(info.playUrl);
			list.add(pendingPlaySong);
		}
		mAppContext.mPendingPlayManager.addRequest(pendingPlaySongList);
		mAppContext.mPhonePlaylistManager.setPlaylist(pendingPlaySongList);
	}


	void doActionPlaySingle(int position) {

		boolean flag = false;
		for (HifiTrackListItemInfo taskItem : listTrack) {
			if (taskItem.type == ListItemType.CONTENT) {
				flag = true;
				break;
			}
		}
		if (flag == false) {
			mSupportFragmentManage.Toast("没有曲目", 0);
			return;
		}
		// The row must exist and be a CONTENT row; the header or footer gets the no-tracks toast
		// instead.
		final HifiTrackListItemInfo infoItem = listTrack.get(position);
		if( infoItem == null || infoItem.type != ListItemType.CONTENT ) {
			mSupportFragmentManage.Toast("没有曲目", 0);
			return;
		}
		// The app context builds the request and calls back to fill in this row's metadata,
		// quality and URL.
		mAppContext.doActionPlaySingle(new PubInterface.ISetPendingPlaySong() {
			@Override
			public void OnSetPendingPlaySong(PendingPlaySong pendingPlaySong) {
				pendingPlaySong.artist = infoItem.artistName;
				pendingPlaySong.album = infoItem.albumName;
				pendingPlaySong.track = infoItem.name;
				pendingPlaySong.coverUrl = infoItem.coverUrlBig;
				pendingPlaySong.netSongId = infoItem.id;
				pendingPlaySong.sourceType = SOURCE_TYPE.SOURCE_TYPE_HIFI;
				pendingPlaySong.quality = mAppContext.getHifiDefaultQuality();
				pendingPlaySong.playUrl = mAppContext.genHifiPlayurl(infoItem.playUrl);
			}
		});
	}

	public void onClickPlaySingle(int position) {

		// Nothing is queued in car line-in mode, and UPnP-render or AirPlay sources are left
		// untouched with no message.
		if (mAppContext.mLineinPlay == true && mAppContext.mLineinMode == DeviceIdleInfo.LINEIN_MODE.car) {
			mSupportFragmentManage.Toast(getResources().getString(R.string.warning_linein_play), 0);
			return;
		}

		if (mAppContext.status.source.source == Source.SOURCE.upnp_render
				|| mAppContext.status.source.source == Source.SOURCE.airplay) {
			return;
		}

		if (position < listTrack.size()) {

			AddtoQueueString = "Track: " + listTrack.get(position).name;
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("URL", listTrack.get(position).playUrl);
			// Adds the row's URL once. The row rides along as mObject1 so the callback can tag the
			// new entry.
			MpdCommonRequest.addonce(map, new EasyMpdDataCallback<SongId>(listTrack.get(position)) {

				@Override
				public void onSuccess(SongId songId) {
					if (isViewDestroyed()) {
						return;
					}
					if (songId.isValid()) {
						mSupportFragmentManage.Toast(R.string.addsuccess, AddtoQueueString, R.drawable.icon_toast);

						HifiTrackListItemInfo info = (HifiTrackListItemInfo) mObject1;
						HifiTrackListItemInfo item = (HifiTrackListItemInfo) mObject1;
						HashMap<String, Object> map = new HashMap<>();
						map.put("ID", songId.getSongId());
						map.put("ARTIST", item.artistName);
						map.put("ALBUM", item.albumName);
						map.put("TITLE", item.name);
						map.put("ALBUMURI", item.coverUrl);
						// The comment tag is a SongComment JSON holding the track id and the
						// current time in seconds.
						map.put("COMMENT", new SongComment("xiami", item.id, (int) (System
								.currentTimeMillis() / 1000L)).toJsonString());
						MpdCommonRequest.addtagidonce(map,
								new EasyMpdDataCallback<MpdResponse>(songId) {

									@Override
									public void onSuccess(
											MpdResponse mpdResponse) {
										if (isViewDestroyed()) {
											return;
										}
										SongId songId = (SongId) mObject1;
										playSong(songId.getSongId());
									}

									@Override
									public void onError(int errorCode,
                                                         String message) {
										if (isViewDestroyed()) {
											return;
										}
										// A tagging failure only warns; the song still plays,
										// since it is already in the queue.
										mSupportFragmentManage.toast("无法添加标签,错误码="
												+ errorCode + ",消息=" + message);

										SongId songId = (SongId) mObject1;
										playSong(songId.getSongId());
									}
								});
					} else {
						mSupportFragmentManage.Toast("无效的歌曲ID", R.drawable.icon_toast);
					}
				}

				@Override
				public void onError(int errorCode, String message) {
					if (isViewDestroyed()) {
						return;
					}
					mSupportFragmentManage.toast("无法获取歌曲ID,错误码="
							+ errorCode + ",消息=" + message);
				}
			});


		}



	}

	/**
	 * Starts playback of a queued entry by its player-assigned id; only a failure shows a toast.
	 */
	public void playSong(int songId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ID", songId);
		MpdCommonRequest.playid(map, new IMpdDataCallback<MpdResponse>() {

			@Override
			public void onSuccess(MpdResponse response) {
				if (isViewDestroyed()) {
					return;
				}
			}

			@Override
			public void onError(int errorCode, String message) {
				if (isViewDestroyed()) {
					return;
				}
				mSupportFragmentManage.Toast("无法发送播放命令", R.drawable.icon_toast);
			}
		});
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	protected boolean hasMpd() {
		return false;
	}

	@Override
	public int getFragmentLayoutResId() {
		return R.layout.fragment_xm_track_list;
	}


	/**
	 * Selects how the first load and each pull-to-refresh get their tracks, and whether a top
	 * cover header is shown.
	 */
	public enum TRACK_TYPE {
		TRACK_TYPE_UnderAlbum,
		TRACK_TYPE_UnderMusicList,
		TRACK_TYPE_UnderFristPageTrack,
		TRACK_TYPE_UnderSearch,
	}

}
