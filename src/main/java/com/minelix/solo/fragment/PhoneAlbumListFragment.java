/*
 * Builds an album list from the device's MediaStore audio entries and fetches album covers for the
 * rows on screen, one request at a time. updateAlbumListUi groups tracks by album name and counts
 * them. It adds the scan manager's track count to the "no album" entry, sorts by pinyin, appends
 * one extra item built from the album count, and hands the list to the adapter. tryDownload picks
 * the first visible album without a cover and sets a lock, and downloadCover queues it with
 * CoverManager. The listener posts the result to mHandler, which stores the bitmap or marks the
 * album not found, releases the lock and calls tryDownload again. The list is rebuilt on first
 * resume, or on first visibility under a view pager, and again on pull-to-refresh, music scan
 * changes and download scan completion.
 */
package com.minelix.solo.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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
import com.minelix.library.sortlistview.CharacterParser;
import com.minelix.library.sortlistview.PinyinComparator2;
import com.minelix.library.sortlistview.SideBar;
import com.minelix.library.text.Str;
import com.minelix.solo.R;
import com.minelix.solo.adapter.PhoneCoverListAdapter;
import com.minelix.solo.adapter.PhoneCoverListItemInfo;
import com.minelix.solo.util.ALBUM_TYPE;
import com.minelix.solo.util.DownloadSongInfo;
import com.minelix.solo.util.DownloadSongListener;
import com.minelix.solo.util.MusicScanManager;
import com.minelix.solo.util.TRACK_TYPE;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhoneAlbumListFragment extends BaseSupportFragment {
	protected static final String TAG = "PhoneAlbumListFragment";
	
	private PullToRefreshListView mPullRefreshListView;
	protected PhoneCoverListAdapter mAlbumAdapter;
	protected ListView list_album;
	protected PinyinComparator2 pinyinComparator;
	/**
	 * Backing list handed to the adapter and cleared and refilled in place by updateAlbumListUi.
	 * Because of the pull-to-refresh header, list row r shows listAlbum index r - 1.
	 */
	protected List<PhoneCoverListItemInfo> listAlbum; // All Album
																	// List
	protected ALBUM_TYPE mAlbumType = ALBUM_TYPE.ALBUM_TYPE_ALL;
	CharacterParser characterParser;

	View mNoItemPage;

	protected String mStrArtist;
	long mArtistCursorId;
	View mBtnPlayall;
	String AddtoQueueString = "";

	private boolean TEST = false;

	/**
	 * Guards the one-time list build in the first onResume.
	 */
	boolean mIsInited;
	/**
	 * While true, tryDownload returns at once, so no new cover request starts between onPause and
	 * the next onResume.
	 */
	boolean mIsPaused;

	int mDownloadIndex;
	/**
	 * True while a cover request from tryDownload is outstanding. It is cleared by either handler
	 * message, or at once when no visible row needs a cover. This keeps at most one such request
	 * in flight.
	 */
	boolean mIsDownloadLocked;
	CoverManager mCoverManager;

	private static final int MSG_Downloaded = 1;
	private static final int MSG_coverNotFound = 2;

	Context mContext;
	
	/**
	 * When true, the first resume skips the list build and leaves it to onVisible.
	 */
	boolean mIsUnderViewPager;

	@Override
	public int getFragmentLayoutResId() {
		return R.layout.fragment_phone_album_list;
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		listAlbum = new ArrayList<PhoneCoverListItemInfo>();
		
		mIsInited=false;
		mDownloadIndex = 0;
		mAlbumAdapter = null;
		mIsDownloadLocked = false;
		mCoverManager = CoverManager.getInstance();
		mContext = getActivity();
		// Both listeners are removed again in onDestroyView.
		mAppContext.mDownloadSongManager
				.addDownloadSongListener(mOutSideDownLoadListener);
		mAppContext.mMusicScanManager.addOnUpdateListener(mMusicScanManagerOnUpdateListener);
		InitAllView(view);
	}

	void initHeadFragment(){
		
	}
	
	@Override
	public String getFragmentName() {
		return "PhoneAlbumListFragment";
	}

	protected void InitAllView(View view) {
		mNoItemPage = view.findViewById(R.id.no_item_page);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator2();
		SideBar sideBar = (SideBar) view.findViewById(R.id.sidrbar);
		TextView dialog = (TextView) view.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// Looks up the first listAlbum index whose section matches the touched letter. -1
				// means no album starts with it, and the list is left where it is.
				int position = mAlbumAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					// One more for the pull-to-refresh header, as onItemClick takes one off.
					list_album.setSelection(position + 1);
				}

			}
		});
		
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list_pullList);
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
				// Asks the scan manager to recheck, and also rebuilds the list from current data
				// straight away. If the scan reports a change, the listener rebuilds it again.
				mAppContext.mMusicScanManager.selfCheck(null,mMusicScanManagerOnUpdateListener);
				updateAlbumListUi(null);
				
				// Ends the refresh animation 700 ms later. The view may have been destroyed by
				// then, hence the check.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if(isViewDestroyed()){
							return;
						}
						// Call onRefreshComplete when the list has been refreshed.
						mPullRefreshListView.onRefreshComplete();
					}
				}, 700);
	
			}
		});
		
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			
			@Override
			public void onLastItemVisible() {
				
			}
		});

		list_album = mPullRefreshListView.getRefreshableView();
		list_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int ipos,
					long id) {
				// The pull-to-refresh header takes the first position
				int position = ipos - 1;
				mAlbumAdapter.SetSelectedId(position);
				PhoneCoverListItemInfo item;

				item = listAlbum.get(position);
				// oriName is the raw MediaStore album value, which is null or empty for the "no
				// album" row, while name is the display text used as the title.
				if (mAlbumType == ALBUM_TYPE.ALBUM_TYPE_UNDER_ARTIST) {

				} else if (mAlbumType == ALBUM_TYPE.ALBUM_TYPE_ALL) {
					PhoneTrackListFragment newfrag = new PhoneTrackListFragment();
					newfrag.setAlbum(listAlbum
							.get(position).oriName);
					newfrag.setTrackType(TRACK_TYPE.TRACK_TYPE_UNDER_ALBUM);
					newfrag.setMainTitle(listAlbum
							.get(position).name);
					newfrag.setAlbumCusorId(item.id);
					showNewFragment(newfrag);
				}

			}
		});
		list_album.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(TAG, "list_album onItemSelected = " + position);
				if (mAlbumAdapter != null) {
					// Same header offset as in onItemClick: selection position 1 is listAlbum
					// index 0.
					mAlbumAdapter.SetSelectedId(position - 1);
					mAlbumAdapter.notifyDataSetChanged();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}


	public void setArtist(String str) {
		mStrArtist = str;
	}

	public void setAlbumType(ALBUM_TYPE type) {
		mAlbumType = type;
	}

	public void setArtistCusorId(long id) {
		mArtistCursorId = id;
	}
	
	@Override
	public void setIsUnderViewPager(boolean is){
		mIsUnderViewPager = is;
	}

	@Override
	protected void onVisible() {
		Log.d(TAG,
				getFragmentName()
						+ " onVisible ,mAlbumAdapter == null ?"
						+ (mAlbumAdapter == null));
		// Only the first visit loads the list. The adapter stays non-null until onDestroyView
		// clears it, so a recreated view loads again.
		if(mAlbumAdapter != null){
			return;
		}
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				
				updateAlbumListUi(null);

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		if(!mIsInited){
			mIsInited=true;
			if(!mIsUnderViewPager){
				updateAlbumListUi(null);
			}
			initHeadFragment();
		}
		mIsPaused=false;
		// Restarts cover fetching on every resume, since any tryDownload calls made while paused
		// did nothing.
		tryDownload();
	}

	@Override
	public void onPause() {
		super.onPause();
		mIsPaused=true;
	};
	/**
	 * Scans the visible rows and requests a cover for the first album that has none, a non-null
	 * name that is not the "no album" label, and no earlier not-found result.
	 */
	void tryDownload(){
		if(mIsDownloadLocked){
			return;
		}
		if(mIsPaused){
			return;
		}
		// The lock is taken before the search and given back below if nothing qualifies.
		mIsDownloadLocked=true;
		String albumName= null;
		if(list_album!=null){
			// Converts list positions to listAlbum indexes. For example, visible rows 0 to 5 give
			// i from -1 to 4, and -1, the header, is skipped by the bounds check.
			for(int i=list_album.getFirstVisiblePosition()-1;i<=list_album.getLastVisiblePosition()-1;i++){
				if(i<0||i>=listAlbum.size()){
					continue;
				}
				if(listAlbum.get(i).getCoverImage()==null&&listAlbum.get(i).name!=null&&!Str.isEqual(listAlbum.get(i).name, getResources().getString(R.string.noalbum))&&listAlbum.get(i).isCoverNotFound==false){
					albumName = listAlbum.get(i).name;
					break;
				}
			}
		}

		
		if(albumName!=null){
			downloadCover(albumName, true);
		}else{
			mIsDownloadLocked=false;
		}
	}
	
	/**
	 * Returns null when detached, because getResources needs an attached activity.
	 */
	Drawable getDefaultCoverImage(){
		if(getActivity()==null){
			return null;
		}
		return getResources().getDrawable(R.drawable.icon_music);
	}

	/**
	 * Groups every external audio track by its ALBUM value with a linear search, keeping
	 * first-seen order. For example, albums A, B, A give A with count 2, then B with count 1.
	 */
	protected void updateAlbumListUi(List<String> strTracksUi) {
		Log.d(TAG, "updateAlbumListUi");
		listAlbum.clear();
		class TempInfo{
			
			public String name;
			public int count;	
			public TempInfo(String str){
				name =str;
				this.count=1;
			}

		}
		ArrayList<TempInfo>  tempAlbumInfos=new  ArrayList<TempInfo>();
		Context context = getActivity();
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				null, null, null, null);
		
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					String title = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
					String album = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
					
					String artist = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
					String path = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
					String url = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
					int duration = cursor.getInt(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
					boolean isFind=false;
					for(TempInfo info:tempAlbumInfos){
						if(Str.isEqual(album, info.name)){
							info.count++;
							isFind=true;
							break;
						}
					}
					if(isFind==false){
						tempAlbumInfos.add(new TempInfo(album));
					}

					
				} while (cursor.moveToNext());
			}
		}
		// The cursor is closed after the loop whether or not it had rows.
		if(cursor!=null){
			cursor.close();
		}
		for(TempInfo tempInfo:tempAlbumInfos){
			PhoneCoverListItemInfo item;
			// A null or empty album name gets the "no album" display label. oriName keeps the raw
			// value so track lookup still uses the real MediaStore album.
			if (TextUtils.isEmpty(tempInfo.name))
			{
				String noAlbum = getResources().getString(R.string.noalbum);
				item=new PhoneCoverListItemInfo(noAlbum, null, 0, tempInfo.count);
			}
			else
			{
				item=new PhoneCoverListItemInfo(tempInfo.name, null, 0, tempInfo.count);
			}
			listAlbum.add(item);
			item.oriName = tempInfo.name;
		}

		ArrayList<String> shareTracksPath = mAppContext.mMusicScanManager
				.getMusicList();

		// Tracks from the scan manager are folded into the "no album" row. For example, an
		// existing count of 2 plus 3 scanned paths gives 5. If there is no such row, a new one is
		// created with count 3.
		if (shareTracksPath.size() > 0) {
			boolean isNoAlbumExist = false;
			PhoneCoverListItemInfo noAlbumItem=null;
			for (PhoneCoverListItemInfo albumItem : listAlbum) {
				if (Str.isEqual(getResources().getString(R.string.noalbum),
						albumItem.name)) {
					noAlbumItem = albumItem;
					isNoAlbumExist = true;
					break;
				}
			}
			if (isNoAlbumExist) {
				noAlbumItem.subCounts += shareTracksPath
						.size();
			} else {
				listAlbum.add(new PhoneCoverListItemInfo(getResources()
						.getString(R.string.noalbum), null, 0, shareTracksPath
						.size()));
			}
		}

		// The extra item built from the album count is only added when albums exist, and after
		// sorting, so it is always the last entry.
		if (listAlbum.isEmpty()) {
			if(mNoItemPage!=null){
				mNoItemPage.setVisibility(View.VISIBLE);
			}			
		} else {
			if(mNoItemPage!=null){
				mNoItemPage.setVisibility(View.INVISIBLE);
			}	

			// Sort albums by pinyin
			Collections.sort(listAlbum, pinyinComparator);
			
			listAlbum
					.add(new PhoneCoverListItemInfo(listAlbum
							.size()));
		}

		// The first build creates and configures the adapter. Later builds only refresh it with
		// the same list.
		if (mAlbumAdapter == null) {
			mAlbumAdapter = new PhoneAlbumListAdapter(
					getActivity(), listAlbum);
			mAlbumAdapter
					.SetTextColor(R.color.yellow);
			mAlbumAdapter.setOnButtonClickListener(mOnButtonClickListener);
			mAlbumAdapter.setDefaultCoverDrawable(getDefaultCoverImage());
			list_album.setAdapter(mAlbumAdapter);

		} else {
			mAlbumAdapter.refresh(listAlbum);
		}
		
		
		// Cover fetching is deferred through the handler so it runs after the current UI work. It
		// is skipped if onDestroyView has since nulled the adapter.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(mAlbumAdapter!=null)
				tryDownload();
			}
		});

	}

	
	private DownloadSongListener mOutSideDownLoadListener = new DownloadSongListener() {

		@Override
		public void onDownloadFound(DownloadSongInfo info) {

		}

		@Override
		public void onDownloadScanFinished(DownloadSongInfo info) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Log.d(TAG, "outSide Media Change,So update Album");
					updateAlbumListUi(null);
					
				}
			});
		
		}
		@Override
		public void onDownloadProgress(DownloadSongInfo info) {

		}

		@Override
		public void onDownloadStart(DownloadSongInfo info) {

		}

		@Override
		public void onDownloadNotFound(DownloadSongInfo info) {

		}

	};

	PhoneCoverListAdapter.OnButtonClickListener mOnButtonClickListener = new PhoneCoverListAdapter.OnButtonClickListener() {

		@Override
		public void onClickPlayAll(int position) {

		}

		@Override
		public void onClickEdit(int position) {

		}

		@Override
		public void onClickAdd(int index) {
			if (mAlbumType == ALBUM_TYPE.ALBUM_TYPE_UNDER_ARTIST) {
				
			}
 else if (mAlbumType == ALBUM_TYPE.ALBUM_TYPE_ALL) {
		
			}
		}

		@Override
		public void onCoverDrawableNull(int position) {
			// The adapter reports a row with no cover drawable. tryDownload returns at once if a
			// request is already in flight.
			tryDownload();
			
		}

	};
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
		
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches and drops the adapter so that onVisible will build a fresh one for the next
		// view. It also unregisters the listeners added in initViews.
		list_album.setAdapter(null);
		mAlbumAdapter=null;
		mAppContext.mDownloadSongManager
		.removeDownloadSongListener(mOutSideDownLoadListener);
		mAppContext.mMusicScanManager.removeOnUpdateListener(mMusicScanManagerOnUpdateListener);
		listAlbum.clear();
	}

	

	/**
	 * Requests a cover for one album, capped at the cover_image_size dimension. An album that
	 * fails isValid is reported as not found at once, through the same handler path, so the
	 * download lock is still released.
	 */
	public void downloadCover(String albumName, boolean bHighPriority) {
		AlbumInfo albumInfo = new AlbumInfo(albumName,
				AlbumInfo.ALBUM_TYPE.ALBUM_TYPE_ALBUM_ONLY);
		CoverInfo coverInfo = new CoverInfo(albumInfo);
		coverInfo.setCoverMaxSize(getResources().getDimensionPixelSize(
				R.dimen.cover_image_size));
		coverInfo.setPriority(bHighPriority);
		coverInfo.setListener(mChCoverDownloadListener);
		mChCoverDownloadListener.tagAlbumCover(albumInfo);
		Log.d(TAG, "album =" + albumInfo);
		if (!albumInfo.isValid()) {
			Log.d(TAG, "album invalid");
			mChCoverDownloadListener.onCoverNotFound(coverInfo);
		} else {
			Log.d(TAG, "album valid");
			mCoverManager.addCoverRequest(coverInfo);
		}
	}
	/**
	 * Forwards cover results to mHandler, so list updates run on the handler's thread rather than
	 * on the caller of the callback.
	 */
	class ChCoverDownloadListener implements CoverDownloadListener {

		@Override
		public void tagAlbumCover(AlbumInfo albumInfo) {

		}

		@Override
		public void onCoverDownloadStarted(CoverInfo coverInfo) {

		}

		@Override
		public void onCoverDownloaded(CoverInfo coverInfo) {
			Log.d(TAG, String.format("onCoverDownloaded"));
			Message message = new Message();
			message.what = MSG_Downloaded;
			message.obj = coverInfo;
			mHandler.sendMessage(message);
		}

		@Override
		public void onCoverNotFound(CoverInfo coverInfo) {
			Message message = new Message();
			message.what = MSG_coverNotFound;
			message.obj = coverInfo;
			mHandler.sendMessage(message);
		}
	};

	class PhoneAlbumListAdapter extends PhoneCoverListAdapter {

		public PhoneAlbumListAdapter(Context context,
				List<? extends PhoneCoverListItemInfo> list) {
			super(context, list);
		}

		@Override
		public String getBottomText(int position) {
			// Shows the given position number followed by the albums_unit string.
			int trackNumber = position;
			return trackNumber + getResources().getString(R.string.albums_unit);
		}

	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the view is destroyed are dropped, since listAlbum and
			// the adapter are already cleared.
			if (mIsViewDestroyed) {
				return;
			}
			switch (msg.what) {
			case MSG_Downloaded:
				CoverInfo info = (CoverInfo) msg.obj;
				// Only the first bitmap of the result is used.
				Bitmap bitmap = info.getBitmap()[0];
				mIsDownloadLocked = false;
				if (bitmap != null) {
					for (PhoneCoverListItemInfo coverItem : listAlbum) {
						// Results are matched to rows by display name, and every row with that
						// name gets the cover.
						if (info.getAlbumOri().equals(coverItem.name)) {
							coverItem.setCoverImage(new BitmapDrawable(
									getActivity().getResources(), bitmap));
							mAlbumAdapter.notifyDataSetChanged();
						}
					}

					if (getActivity() != null) {
						tryDownload();
					}
				}
				break;
			case MSG_coverNotFound:
				mIsDownloadLocked = false;
				info = (CoverInfo) msg.obj;
				for (PhoneCoverListItemInfo coverItem : listAlbum) {
					if (info.getAlbumOri().equals(coverItem.name)) {
						// Marking the album keeps tryDownload from requesting it again, so the
						// chain moves on to the next visible row.
						coverItem.isCoverNotFound=true;
					}
				}
				
				tryDownload();
				break;

			}
			
		}
	};
	
	MusicScanManager.OnUpdateListener mMusicScanManagerOnUpdateListener = new MusicScanManager.OnUpdateListener() {

		@Override
		public void onDataChange() {
			// Rebuilds on the handler's thread, and not at all once the view is gone.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if(isViewDestroyed()){
						return;
					}
					updateAlbumListUi(null);
					
				}
			});
		
		}
		
	};
	/**
	 * One listener instance serves every cover request.
	 */
	ChCoverDownloadListener mChCoverDownloadListener = new ChCoverDownloadListener();
	private boolean mNeedRefresh = false;
}
