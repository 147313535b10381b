/*
 * Shows the user's favorite tracks as a letter-indexed list and starts playback of one track or of
 * all of them. Favorites come from the app-wide FavoriteManager, and updateTrackListUi turns each
 * one into a list row. It then sorts the rows by pinyin, frames them with a header row, a letter
 * row per initial and a tail row, and hands the result to FavoriteTrackListAdapter. Rows for Xiami
 * and HIFI tracks whose play URL is not cached are queued in mPlayUrlList and resolved one request
 * at a time by loadTrackPlayUrls, which writes each URL back into the matching rows. Play clicks
 * go through CheckLineinAgent before rows are turned into PendingPlaySong requests for the app's
 * pending-play managers.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.ams501lib.communicate.data.DeviceIdleInfo;
import com.minelix.dms500phone.upnp.UPnPGlobal;
import com.minelix.dms500phone.upnp.utils.MD5Util;
import com.minelix.dms500phone.upnp.utils.NetworkUtils;
import com.minelix.dms500phone.upnp.utils.StringUtils;
import com.minelix.library.basis.Log;
import com.minelix.library.framework.OnDialogDestroyListener;
import com.minelix.library.mpd.data.XimalayaExtra;
import com.minelix.library.sortlistview.CharacterParser;
import com.minelix.library.sortlistview.PinyinComparator2;
import com.minelix.library.sortlistview.SideBar;
import com.minelix.library.util.EasyRunnable;
import com.minelix.library.widget.PostToast;
import com.minelix.solo.R;
import com.minelix.solo.adapter.CommonBatchEditListItemInfo;
import com.minelix.solo.adapter.FavoriteTrackListAdapter;
import com.minelix.solo.adapter.FavoriteTrackListItemInfo;
import com.minelix.solo.adapter.ListItemType;
import com.minelix.solo.adapter.PhoneTrackInfo;
import com.minelix.solo.hifi.HifiCommonRequest;
import com.minelix.solo.hifi.IHifiDataCallback;
import com.minelix.solo.hifi.data.SongDetail;
import com.minelix.solo.util.CheckLineinAgent;
import com.minelix.solo.util.CheckPlayObject;
import com.minelix.solo.util.FavoriteManager;
import com.minelix.solo.util.FavoriteTrack;
import com.minelix.solo.util.PendingPlayObject;
import com.minelix.solo.util.PendingPlaySong;
import com.minelix.solo.util.PendingPlaySongList;
import com.minelix.solo.util.PubInterface;
import com.minelix.solo.util.TRACK_TYPE;
import com.minelix.solo.util.SOURCE_TYPE;
import com.minelix.solo.xiami.IXiamiDataCallback;
import com.minelix.solo.xiami.XiamiCommonRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class FavoriteTrackListFragment extends BaseSupportFragment {
	final boolean TEST = false;
	protected static final String TAG = "FavoriteTrackListF";

	protected String AddtoQueueString = "";
	protected View mBtnPlayall;

	protected ListView list_track;

	protected TRACK_TYPE mTrackType = TRACK_TYPE.TRACK_TYPE_ALL;
	protected String mStrArtist;
	protected String mStrAlbum;
	protected String mStrComposer;
	protected String mStrFolder;

	private int AddTrackId;

	long mAlbumCursorId;
	long mArtistCursorId;
	PhoneTrackInfo mCurrentPhoneTrackInfo;

	protected Context mContext;

	private boolean flag_addall = false;

	protected CharacterParser characterParser;
	/**
	 * Rows shown by the adapter. After a non-empty rebuild it mixes header, letter and tail rows
	 * with track rows, so any position used to index it must be checked for ListItemType.CONTENT
	 * before it is treated as a track.
	 */
	protected List<FavoriteTrackListItemInfo> listTrack;

	protected PinyinComparator2 pinyinComparator;

	protected FavoriteTrackListAdapter mTrackAdapter;

	private LinearLayout noDateView;

	/**
	 * Set on the first visible onResume so that initHeadFragment runs once per view; initViews
	 * resets it to false.
	 */
	boolean mIsInited = false;
	Handler mHandler = new Handler();

	FavoriteManager mFavoriteManager;

	/**
	 * Non-null only while a dialog is open. Its destroy listener clears it, which lets
	 * openEditDialog build a new one.
	 */
	EditNetworkDialog mEditNetworkDialog;
	FavoriteTrackListItemInfo mCurrentFavoriteTrackListItemInfo;

	PostToast mPostToast;
	
	/**
	 * Holds the Xiami and HIFI tracks whose play URL was not in the app caches during the last
	 * rebuild. Each updateTrackListUi call clears and refills it, and loadTrackPlayUrls works
	 * through it in order.
	 */
	List<PlayUrlInfo> mPlayUrlList = new ArrayList<PlayUrlInfo>();

	/**
	 * One pending play-URL lookup. playUrl stays null until a request finishes. It then holds the
	 * fetched URL, or an empty string after a failed request, so the loader does not pick that
	 * entry again.
	 */
	class PlayUrlInfo{
		public PlayUrlInfo(long id, int sourceType){
			this.id = id;
			this.sourceType = sourceType;
		}
		public long id;
		public int sourceType;
		public String playUrl;
	}
	/**
	 * Handles the adapter's row buttons. Play-all starts at the first track row. Edit either opens
	 * batch editing (position 0) or drops that row's track from favorites.
	 */
	FavoriteTrackListAdapter.OnButtonClickListener mOnButtonClickListener = new FavoriteTrackListAdapter.OnButtonClickListener() {

		@Override
		public void onClickPlayAll(int position) {
			// The position argument is ignored. If no track row exists, this passes -1, and
			// doActionPlay returns at its own empty check before using it.
			onClickPlay(getFirstContentPosition(), true);
		}

		@Override
		public void onClickEdit(int position) {
			Log.d(TAG, "position=" + position);
			// Position 0 is the header row built by updateTrackListUi, so it opens batch editing
			// instead of removing a track.
			if (position == 0) {
				// 编辑
				FavoriteBatchEditFragment favoriteBatchEditFragment = new FavoriteBatchEditFragment();
				mSupportFragmentManage.removeFragment(favoriteBatchEditFragment);
				
				// Only track rows are copied; header, letter and tail rows are filtered out by
				// their type.
				List<CommonBatchEditListItemInfo> listSong = new ArrayList<CommonBatchEditListItemInfo>();
				for (FavoriteTrackListItemInfo info : listTrack){
					if (info.type == ListItemType.CONTENT){
						listSong.add(new CommonBatchEditListItemInfo(info.getName(), info.artist, info.album, info.file, info.coverUrl, info.sourceType, 
								0L, info.netSongId, info.scheduleId));
					}
				}
				
				favoriteBatchEditFragment.setHasBtnFavorite(false);
				favoriteBatchEditFragment.setInfoList(listSong);
				showNewFragment(favoriteBatchEditFragment);
			} else {
				// 从收藏中移除该条目
				FavoriteTrackListItemInfo info = listTrack.get(position);
				// A FavoriteTrack is rebuilt from the row's fields and handed to remove. The list
				// is then saved and rebuilt from the manager's current list, so row positions
				// match the new contents.
				FavoriteTrack track = new FavoriteTrack(info.artist, info.album, info.name, info.file, info.coverUrl, info.sourceType, info.netSongId);
				mFavoriteManager.remove(track, mOnFavoriteChangeListener);
				mFavoriteManager.save();
				List<FavoriteTrack> favoriteTrackList = getFavoriteTrackList();
				updateTrackListUi(favoriteTrackList);
			}
		}

		@Override
		public void onClickAdd(int position) {
		}
	};

	/**
	 * Set by initViews and whenever favorites change while paused; onResume consumes it and
	 * rebuilds the list once.
	 */
	boolean mIsNeedUpdateFavorite;
	FavoriteManager.OnFavoriteChangeListener mOnFavoriteChangeListener = new FavoriteManager.OnFavoriteChangeListener() {
		@Override
		public void onFavoriteChange() {
			// While paused, the rebuild is deferred to onResume instead of touching the list now.
			if (mIsPaused){
				mIsNeedUpdateFavorite = true;
				return;
			}
			List<FavoriteTrack> favoriteTrackList = getFavoriteTrackList();
			updateTrackListUi(favoriteTrackList);
		}
	};
	
	@Override
	public void initViews(View view) {

		super.initViews(view);
		// Resetting these makes the first onResume after a new view run initHeadFragment, rebuild
		// the list and create a fresh adapter for the new ListView.
		mIsInited = false;
		mTrackAdapter = null;
		mIsNeedUpdateFavorite = true;
		mFavoriteManager = mAppContext.mFavoriteManager;
		// Registered here and removed in onDestroy, so change callbacks arrive for the fragment's
		// whole lifetime, including while paused.
		mFavoriteManager.addOnFavoriteChangeListener(mOnFavoriteChangeListener);
		
		mPostToast = new PostToast(getActivity(), mHandler);
		mContext = FavoriteTrackListFragment.this.getActivity();
		InitAllView(view);
	}

	protected void InitAllView(View mViewCache) {
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator2();

		// 侧边栏控件
		SideBar sideBar = (SideBar) mViewCache.findViewById(R.id.sidrbar);
		TextView dialog = (TextView) mViewCache.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		noDateView = (LinearLayout) mViewCache
				.findViewById(R.id.no_item_page);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mTrackAdapter.getPositionForSection(s.charAt(0));
				// getPositionForSection returns -1 when no row starts with the touched letter, and
				// in that case the list does not scroll.
				if (position != -1) {
					list_track.setSelection(position);
				}
			}
		});
		listTrack = new ArrayList<FavoriteTrackListItemInfo>();
		list_track = (ListView) mViewCache
				.findViewById(R.id.list_tracks);
		list_track.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mTrackAdapter.SetSelectedId(position);
				Log.d(TAG, "onItemClick = " + position);

				// Header, letter and tail rows can be selected but do not start playback.
				if (listTrack.get(position).type != ListItemType.CONTENT){
					return;
				}
				
				onClickPlay(position, false);
			}
		});

		list_track.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				Log.d(TAG, "list_track onItemSelected = " + pos);
				if (mTrackAdapter != null) {
					mTrackAdapter.SetSelectedId(pos);
					mTrackAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}


	@Override
	public void onResume() {
		super.onResume();

		// Nothing is refreshed while this fragment is not the one shown, so a pending update flag
		// stays set for a later resume.
		if (!isShowed()){
			return;
		}
		
		Log.d(TAG, "onResume");

		if (mSupportFragmentManage.getTitleBar() != null){
			mSupportFragmentManage.getTitleBar().setVisible(true);
			mSupportFragmentManage.getTitleBar().setTitle("收藏列表", 0);
		}
		if (mSupportFragmentManage.getBottomBar() != null){
			mSupportFragmentManage.getBottomBar().setVisible(true);
		}
		if (!mIsInited) {
			mIsInited = true;

			initHeadFragment();
		}

		// Rebuilding here covers both the first display and any favorite changes that arrived
		// while paused.
		if (mIsNeedUpdateFavorite){
			mIsNeedUpdateFavorite = false;
			
			List<FavoriteTrack> favoriteTrackList = getFavoriteTrackList();
			updateTrackListUi(favoriteTrackList);
		}
	}

	void initHeadFragment() {
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		mFavoriteManager.removeOnFavoriteChangeListener(mOnFavoriteChangeListener);
	}

	void onFirstInit() {
	}

	/**
	 * Opens the favorite toggle dialog for one row and stores that row in
	 * mCurrentFavoriteTrackListItemInfo for the button handler. A call made while a dialog is
	 * already open does nothing.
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
				public void onClickBtnDownload() {
				}

				@Override
				public void onClickBtnFavorite() {
					FavoriteTrack track = new FavoriteTrack(mCurrentFavoriteTrackListItemInfo.artist, mCurrentFavoriteTrackListItemInfo.album,
							mCurrentFavoriteTrackListItemInfo.name, mCurrentFavoriteTrackListItemInfo.file, mCurrentFavoriteTrackListItemInfo.coverUrl,
							mCurrentFavoriteTrackListItemInfo.sourceType, mCurrentFavoriteTrackListItemInfo.netSongId);
					// Toggles membership, then calls exist again so the button shows the manager's
					// actual state rather than the intended one.
					if (mFavoriteManager.exist(track)){
						mFavoriteManager.remove(track, null);
					} else {
						mFavoriteManager.add(track, null);
					}
					if (mFavoriteManager.exist(track)){
						mEditNetworkDialog.setBtnFavoriteChecked(true);
					} else {
						mEditNetworkDialog.setBtnFavoriteChecked(false);
					}
					mFavoriteManager.save();
				}
			});
			mEditNetworkDialog.setBtnDownloadVisible(false);
			
			mCurrentFavoriteTrackListItemInfo = listTrack.get(position);
			FavoriteTrack track = new FavoriteTrack(mCurrentFavoriteTrackListItemInfo.artist, mCurrentFavoriteTrackListItemInfo.album,
					mCurrentFavoriteTrackListItemInfo.name, mCurrentFavoriteTrackListItemInfo.file, mCurrentFavoriteTrackListItemInfo.coverUrl, 
					mCurrentFavoriteTrackListItemInfo.sourceType, mCurrentFavoriteTrackListItemInfo.netSongId);
			if (mFavoriteManager.exist(track)){
				mEditNetworkDialog.setBtnFavoriteChecked(true);
			} else {
				mEditNetworkDialog.setBtnFavoriteChecked(false);
			}
			mEditNetworkDialog.show(mFragmentManager);
		}
	}

	List<FavoriteTrack> getFavoriteTrackList(){
		return mFavoriteManager.getList();
	}

	/**
	 * Rebuilds listTrack from the favorites. For example, sorted letters A, A, B give [header, A,
	 * t1, t2, B, t3, tail(3)]. With no favorites the list stays empty, with no header or tail, and
	 * the empty view is shown. A null list leaves everything unchanged.
	 */
	protected void updateTrackListUi(List<FavoriteTrack> favoriteTrackList) {
		if (favoriteTrackList == null){
			return;
		}
		
		String playUrl;
		
		listTrack.clear();

		mPlayUrlList.clear();
		
		for (int i = 0; i < favoriteTrackList.size(); ++i){
			FavoriteTrack track = favoriteTrackList.get(i);
			
			playUrl = null;
			// 2: 虾米, 4: hifi
			if (track.getSourceType() == SOURCE_TYPE.SOURCE_TYPE_XIAMI && track.getNetSongId() != 0){
				// Only Xiami tracks with a non-zero net id use the URL cache. A miss leaves
				// playUrl null, so the row's file is null until loadTrackPlayUrls fills it.
				playUrl = mAppContext.mXiamiPlayUrlCache.get(track.getNetSongId());
				if (playUrl == null){
					//需要获取playurl
					mPlayUrlList.add(new PlayUrlInfo(track.getNetSongId(), track.getSourceType()));
				}
			} else if (track.getSourceType() == SOURCE_TYPE.SOURCE_TYPE_HIFI && track.getNetSongId() != 0) {
				// HIFI tracks are left out of the list entirely until the HIFI account has been
				// checked.
				if (!mAppContext.mHifiAccountState.isAccountChecked()){
					continue;
				}
				SongDetail songDetail = mAppContext.mHifiPlayUrlCache.get(track.getNetSongId());
				if (songDetail == null){
					//需要获取playurl
					mPlayUrlList.add(new PlayUrlInfo(track.getNetSongId(), track.getSourceType()));
				} else {
					playUrl = songDetail.getListenurl();
				}
			} else {
				// Other sources, and Xiami or HIFI tracks with net id 0, use the URL stored with
				// the favorite.
				playUrl = track.getPlayUrl();
			}
			FavoriteTrackListItemInfo item = new FavoriteTrackListItemInfo(track.getTrack(), track.getArtist(), 
					track.getAlbum(), playUrl, 
					track.getCoverUrl(), track.getSourceType(), track.getLocalFile(), track.getScheduleId());
			// Only Xiami and HIFI rows carry the net id, which the loader uses to find the rows to
			// update.
			if (track.getSourceType() == SOURCE_TYPE.SOURCE_TYPE_XIAMI || track.getSourceType() == SOURCE_TYPE.SOURCE_TYPE_HIFI){
				item.netSongId = track.getNetSongId();
			}
			listTrack.add(item);
		}
		
		//1排序
		if (listTrack.isEmpty()){
			noDateView.setVisibility(View.VISIBLE);
		}else{
			noDateView.setVisibility(View.GONE);
			
			// Sorting must come first, because a letter row is inserted only where the first sort
			// letter differs from the previous track's.
			Collections.sort(listTrack, pinyinComparator);

			List<FavoriteTrackListItemInfo> listTracksSort = new ArrayList<FavoriteTrackListItemInfo>();
			
			//2头部
			listTracksSort.add(new FavoriteTrackListItemInfo());
			//3正文
			char cur = 0xffff;
			// cur starts at 0xffff, so the first track opens a section unless its sort letter is
			// that same char.
			for (int i = 0; i < listTrack.size(); i++) {
				//4添加索引
				FavoriteTrackListItemInfo item2 = listTrack.get(i);

				if (cur != item2.getSortLetters().charAt(0)) {
					cur = item2.getSortLetters().charAt(0);
					
					listTracksSort.add(new FavoriteTrackListItemInfo(String.format("%c", cur)));
				}

				listTracksSort.add(item2);
			}
			//5添加尾巴
			listTracksSort.add(new FavoriteTrackListItemInfo(listTrack.size()));
			//6正文加前后+允许显示索引，全部放入列表
			listTrack = listTracksSort;
		} 

		//7更新到ui
		if (mTrackAdapter == null) {
			// The adapter is created once per view, on the first rebuild. Later rebuilds pass the
			// new list object to refresh, because listTrack is replaced rather than changed in
			// place.
			mTrackAdapter = new FavoriteTrackListAdapter(getActivity(), listTrack);
			mTrackAdapter.SetTextColor(R.color.sandybeige);
			list_track.setAdapter(mTrackAdapter);
			mTrackAdapter.setOnButtonClickListener(mOnButtonClickListener);
		} else {
			mTrackAdapter.refresh(listTrack);
		}
		
		// Lookups start after the rows exist, because each result is written into the rows by net
		// id.
		if (mPlayUrlList.size() > 0){
			loadTrackPlayUrls();
		}
	}

	private boolean mLoadingPlayUrls;
	PlayUrlInfo mCurrentFetchSongPlayUrlInfo;
	/**
	 * Resolves queued play URLs one at a time. Each callback records its result, clears
	 * mLoadingPlayUrls and calls this method again, which picks the next entry whose playUrl is
	 * still null. A call made while a request is in flight returns at once; the running chain
	 * rescans mPlayUrlList on its next step, so entries queued by a later rebuild are still
	 * reached.
	 */
	public void loadTrackPlayUrls(){
		if (mLoadingPlayUrls){
			return;
		}
		mLoadingPlayUrls = true;
		
		mCurrentFetchSongPlayUrlInfo = null;
		for (PlayUrlInfo info : mPlayUrlList){
			if (info.playUrl == null){
				//找到尚未获取的事例
				mCurrentFetchSongPlayUrlInfo = info;
				break;
			}
		}
		if (mCurrentFetchSongPlayUrlInfo != null){
			if (mCurrentFetchSongPlayUrlInfo.sourceType == SOURCE_TYPE.SOURCE_TYPE_XIAMI){
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("song_id", mCurrentFetchSongPlayUrlInfo.id);
				// Xiami requests ask by song id, with the lyric type and quality fixed here.
				params.put("lyric_type", 2);
				params.put("quality", "h");
				XiamiCommonRequest.getSongDetail(params, new IXiamiDataCallback<com.minelix.solo.xiami.data.SongDetail>() {

					@Override
					public void onSuccess(com.minelix.solo.xiami.data.SongDetail data) {
						Log.d(TAG, "songDetail=" + data);
						// Once the view is destroyed, the chain stops and the flag is cleared, so
						// nothing is written into the old rows and the next view can start its own
						// chain.
						if (isViewDestroyed()){
							mLoadingPlayUrls = false;
							return;
						}
						// The Xiami cache stores the response's expiry alongside the URL.
						mAppContext.mXiamiPlayUrlCache.put(data.getSongId(), data.getListenFile(), data.getExpire());
						mCurrentFetchSongPlayUrlInfo.playUrl = data.getListenFile();
						
						// Every row with that net id gets the URL, not only the first match.
						for (FavoriteTrackListItemInfo info : listTrack){
							if (info.netSongId == data.getSongId()){
								info.file = data.getListenFile();
							}
						}
						mLoadingPlayUrls = false;
						loadTrackPlayUrls();
					}

					@Override
					public void onError(int errCode, String errMsg) {
						Log.d(TAG, "errorCode=" + errCode + ",message=" + errMsg);
						if (isViewDestroyed()){
							mLoadingPlayUrls = false;
							return;
						}
						// An empty string marks the entry as tried, so the loop moves on instead
						// of retrying, and checkPlayUrl reports the row as invalid rather than
						// pending.
						mCurrentFetchSongPlayUrlInfo.playUrl = "";
						
						for (FavoriteTrackListItemInfo info : listTrack){
							if (info.netSongId == mCurrentFetchSongPlayUrlInfo.id){
								info.file = "";
							}
						}
						mLoadingPlayUrls = false;
						loadTrackPlayUrls();
					}
				});
				
			} else if (mCurrentFetchSongPlayUrlInfo.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI){
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("id", mCurrentFetchSongPlayUrlInfo.id);
				HifiCommonRequest.getSongDetails(params, new IHifiDataCallback<SongDetail>() {

					@Override
					public void onSuccess(SongDetail data) {
						Log.d(TAG, "songDetail=" + data);
						if (isViewDestroyed()){
							mLoadingPlayUrls = false;
							return;
						}
						// The HIFI cache stores the whole SongDetail, and later rebuilds read the
						// listen URL from it.
						mAppContext.mHifiPlayUrlCache.put(data.getId(), data);
						mCurrentFetchSongPlayUrlInfo.playUrl = data.getListenurl();
						
						for (FavoriteTrackListItemInfo info : listTrack){
							if (info.netSongId == data.getId()){
								info.file = data.getListenurl();
							}
						}
						
						mLoadingPlayUrls = false;
						loadTrackPlayUrls();
					}

					@Override
					public void onError(int errCode, String errMsg) {
						if (isViewDestroyed()){
							mLoadingPlayUrls = false;
							return;
						}
						mCurrentFetchSongPlayUrlInfo.playUrl = "";
						
						for (FavoriteTrackListItemInfo info : listTrack){
							if (info.netSongId == mCurrentFetchSongPlayUrlInfo.id){
								info.file = "";
							}
						}
						
						mLoadingPlayUrls = false;
						loadTrackPlayUrls();
					}
				});
			}
		} else {
			// No entry with a null playUrl is left, so the chain ends here.
			mLoadingPlayUrls = false;
			Log.d(TAG, "loading whole track playUrl list complete");
		}
	}
	
	/**
	 * 检查曲目是否可用
	 */
	public boolean checkPlayUrl(int position){
		// A null file means the URL is still being fetched, and an empty string means the fetch
		// failed. Both cases show a toast and return false.
		if (listTrack.get(position).file == null){
			mSupportFragmentManage.Toast("播放地址尚未获取到", R.drawable.icon_toast);
			return false;
		}
		
		if (listTrack.get(position).file.equals("")){
			mSupportFragmentManage.Toast("无效的播放地址", R.drawable.icon_toast);
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the index of the first track row, or -1 when listTrack holds none.
	 */
	int getFirstContentPosition(){
		int pos = -1;
		for (int i = 0 ; i < listTrack.size(); i++){
			if (listTrack.get(i).type == ListItemType.CONTENT){
				pos = i;
				break;
			}
		}
		return pos;
	}
	
	/**
	 * Counts the track rows strictly before position, which gives that row's index among tracks
	 * only. For example, rows [non-track, non-track, track, track] with position 3 give 1.
	 */
	int getMappedContentPosition(int position){
		int newPosition = 0;

		for (int i = 0 ; i < listTrack.size()&& i <= position; i++){
			if (listTrack.get(i).type == ListItemType.CONTENT){
				if (i >= position){
					break;
				}
				newPosition ++;
			}
		}
		return newPosition;
	}
	
	/**
	 * @param position where to start
	 */
	public void onClickPlay(int position, final boolean isPlayAll){
		// Playback waits for CheckLineinAgent. The runnable carries the position boxed in
		// EasyRunnable and chooses single or play-all when the check lets it run; 300 is passed
		// along to startCheck.
		CheckLineinAgent agent = new CheckLineinAgent(mFragment);
		agent.setFragmentManager(getFragmentManager());
		agent.setSupportFragmentManage(mSupportFragmentManage);
		agent.startCheck(new EasyRunnable(Integer.valueOf(position)) {
			
			@Override
			public void run() {
				int position = (Integer) mObject1;
				if (!isPlayAll) {
					doActionPlaySingle(position);
				} else {
					doActionPlay(position);
				}
			}
		}, 300);
	}
	
	/**
	 * 单曲播放
	 */
	public void doActionPlaySingle(int position) {

		// Some track row must exist, and the row at position must itself be a track; otherwise a
		// "no track" toast is shown.
		boolean hasContent = false;
		for (FavoriteTrackListItemInfo infoT : listTrack){
			if (infoT.type == ListItemType.CONTENT){
				hasContent = true;
				break;
			}
		}
		if (!hasContent){
			mSupportFragmentManage.Toast("没有曲目", 0);
			return;
		}
		
		final FavoriteTrackListItemInfo infoItem = listTrack.get(position);
		if (infoItem == null){
			mSupportFragmentManage.Toast("没有曲目", 0);
			return;
		}
		if (infoItem.type != ListItemType.CONTENT){
			mSupportFragmentManage.Toast("没有曲目", 0);
			return;
		}
		
		// mAppContext drives the request, and this callback only fills in the song fields on the
		// object it is given.
		mAppContext.doActionPlaySingle(new PubInterface.ISetPendingPlaySong() {
			
			@Override
			public void OnSetPendingPlaySong(PendingPlaySong out) {
				// 0: 本地, 1: samba, 3: 喜马拉雅, 4: hifi
				if (infoItem.sourceType == SOURCE_TYPE.SOURCE_TYPE_PHONE){
					// Phone files are exposed through generatePlayUrl's local HTTP URL. Every
					// other source passes the row's file as it is, HIFI included.
					out.playUrl = generatePlayUrl(infoItem.file);
				} else {
					out.playUrl = infoItem.file;
				}
				// Device-source songs send null metadata and leave netSongId unset.
				if (infoItem.sourceType != SOURCE_TYPE.SOURCE_TYPE_DEVICE){
					out.album = infoItem.album;
					out.artist = infoItem.artist;
					out.track = infoItem.name;
					out.coverUrl = infoItem.coverUrl;
					out.netSongId = infoItem.netSongId;
				} else if (infoItem.sourceType == SOURCE_TYPE.SOURCE_TYPE_DEVICE){
					out.album = null;
					out.artist = null;
					out.track = null;
					out.coverUrl = null;
				}
				out.sourceType = infoItem.sourceType;
				if (out.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI){
					out.quality = mAppContext.getHifiDefaultQuality();
				} else if (out.sourceType == SOURCE_TYPE.SOURCE_TYPE_XM){
					// A Ximalaya row with scheduleId 0 plays as a track; any other value plays as
					// a radio schedule with that id.
					if (infoItem.scheduleId == 0){
						out.extra = new XimalayaExtra("track", 0L);
					} else {
						out.extra = new XimalayaExtra("radio", infoItem.scheduleId);
					}
				}
			}
		});
	}

	/**
	 * 全部播放：从position开始的条目在前，之前的条目接在后面
	 */
	public void doActionPlay(int position) {

		// Play all. For example, track rows at 2, 3 and 5 with position 3 are queued as 3, 5, 2.
		// This empty check also guards the -1 that play-all passes when there are no tracks.
		boolean hasContent = false;
		for (FavoriteTrackListItemInfo infoT : listTrack){
			if (infoT.type == ListItemType.CONTENT){
				hasContent = true;
				break;
			}
		}
		if (!hasContent){
			mSupportFragmentManage.Toast("没有曲目", 0);
			return;
		}

		// 与旧指令的互斥
		mAppContext.mPendingAfterLineinManager.dropOld();
		
		// 1 丢掉原有队列
		mAppContext.mPendingPlayManager.addRequest(new PendingPlayObject(PendingPlayObject.TYPE.CLEAR_PENDING));
		// 2 清空播放队列
		mAppContext.mPendingPlayManager.addRequest(new PendingPlayObject(PendingPlayObject.TYPE.CLEAR_PLAY_QUEUE));
		
		// 重新生成播放列表，从选中条目开始
		List<FavoriteTrackListItemInfo> listPlay = new ArrayList<FavoriteTrackListItemInfo>();
		// By this point the line-in pending work has been dropped, then the clear-pending and
		// clear-queue requests were added in that order, ahead of every song request. Rows from
		// position to the end come first, then the rows before it; non-track rows are kept here
		// and skipped below.
		for (int i = position; i < listTrack.size(); i++ ){
			listPlay.add(listTrack.get(i));
		}
		for (int i = 0; i < position && i < listTrack.size(); i++){
			listPlay.add(listTrack.get(i));
		}
		// 4 加入列表请求
		PendingPlaySongList songList = new PendingPlaySongList();
		songList.isGetPlayUrl = true;
		songList.isAddToPlayQueue = true;
		songList.isAddTag = true;
		songList.isSaveToCache = true;
		songList.startPos = 0;
		songList.isUpdatePhonePlaylist = true;

		songList.checkPlayObject = new CheckPlayObject();
		ArrayList<PendingPlaySong> list = songList.pendingPlaySongList;
		for (FavoriteTrackListItemInfo info : listPlay){
			if (info.type != ListItemType.CONTENT){
				continue;
			}
			
			PendingPlaySong song = new PendingPlaySong();
			if (info.sourceType == SOURCE_TYPE.SOURCE_TYPE_PHONE){
				song.playUrl = generatePlayUrl(info.file);
			} else if (info.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
				// HIFI files go through genHifiPlayurl here, while Xiami and other network URLs
				// are used unchanged.
				song.playUrl = mAppContext.genHifiPlayurl(info.file);
			} else {
				song.playUrl = info.file;
			}
			if (info.sourceType != SOURCE_TYPE.SOURCE_TYPE_DEVICE){
				song.album = info.album;
				song.artist = info.artist;
				song.track = info.name;
				song.coverUrl = info.coverUrl;
				song.netSongId = info.netSongId;
			} else if (info.sourceType == SOURCE_TYPE.SOURCE_TYPE_DEVICE){
				song.album = null;
				song.artist = null;
				song.track = null;
				song.coverUrl = null;
			}
			song.sourceType = info.sourceType;
			if (song.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI){
				song.quality = mAppContext.getHifiDefaultQuality();
			} else if (song.sourceType == SOURCE_TYPE.SOURCE_TYPE_XM){
				if (info.scheduleId == 0){
					song.extra = new XimalayaExtra("track", 0L);
				} else {
					song.extra = new XimalayaExtra("radio", info.scheduleId);
				}
			}
			
			// Each track is submitted in its own addRequest call using the same songList object.
			// Its song list is cleared after each call, so it never holds more than one song when
			// handed over.
			list.add(song);
			mAppContext.mPendingPlayManager.addRequest(songList);
			list.clear();
		}
	}

	/**
	 * Adds one row to the queue without clearing anything, and refuses while line-in playback is
	 * active in car mode. Position must point at a track row, because listTrack.get(position) is
	 * read directly. No HIFI quality or Ximalaya extra is set.
	 */
	public void onClickPlaySingle(int position) {
		if(mAppContext.mLineinPlay && mAppContext.mLineinMode == DeviceIdleInfo.LINEIN_MODE.car){
			mSupportFragmentManage.Toast(getResources().getString(R.string.warning_linein_play), 0);
			return;
		}

		PendingPlaySongList songList = new PendingPlaySongList();
		songList.isGetPlayUrl = true;
		songList.isAddToPlayQueue = true;
		songList.isAddTag = true;
		songList.isSaveToCache = true;
		songList.isUpdatePhonePlaylist = true;
		songList.startPos = 0;

		songList.checkPlayObject = new CheckPlayObject();
		ArrayList<PendingPlaySong> list = songList.pendingPlaySongList;
		FavoriteTrackListItemInfo info = listTrack.get(position);
		
		PendingPlaySong song = new PendingPlaySong();
		if (info.sourceType == SOURCE_TYPE.SOURCE_TYPE_PHONE){
			song.playUrl = generatePlayUrl(info.file);
		} else if (info.sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI) {
			song.playUrl = mAppContext.genHifiPlayurl(info.file);
		} else {
			song.playUrl = info.file;
		}
		if (info.sourceType != SOURCE_TYPE.SOURCE_TYPE_DEVICE){
			song.album = info.album;
			song.artist = info.artist;
			song.track = info.name;
			song.coverUrl = info.coverUrl;
			song.netSongId = info.netSongId;
		} else if (info.sourceType == SOURCE_TYPE.SOURCE_TYPE_DEVICE){
			song.album = null;
			song.artist = null;
			song.track = null;
			song.coverUrl = null;
		}
		song.sourceType = info.sourceType;
		
		list.add(song);
		mAppContext.mPendingPlayManager.addRequest(songList);
	}

	private String generatePlayUrl(String file) {
		String playUrl = "file://" + file;
		playUrl = String.format("http://%s:%d/%s%s", NetworkUtils.getIp(), UPnPGlobal.getInstance().mPort, 
				MD5Util.string2MD5(StringUtils.getPrefixPath(playUrl)), StringUtils.getSuffixName(playUrl));
		return playUrl;
	}

	@Override
	public int getFragmentLayoutResId() {
		return R.layout.fragment_favorite_track_list;
	}

	@Override
	public String getFragmentName() {
		return "FavoriteTrackListFragment";
	}

	@Override
	protected boolean hasMpd() {
		return false;
	}
}
