/*
 * Shows the phone's local audio tracks, either all of them or only those in one folder, by one
 * artist or on one album, as a pinyin-sorted list with a letter sidebar and pull-to-refresh. Users
 * can play tracks, mark favorites, and copy, move, paste or delete files. getLocalTrackList
 * gathers tracks from the MediaStore and from MusicScanManager's extra path list, and
 * updateTrackListUi2 wraps and sorts them. The resulting listTrack has one extra row before and
 * after the tracks, and the click handlers map list positions back to indices among its CONTENT
 * rows. Playback builds PendingPlaySong entries whose URL points at this phone's UPnP HTTP port
 * and sends them through the pending play manager or directly as MPD requests. Copy and move use a
 * clipboard kept in App's static paste content and state: the edit dialog fills it, the paste
 * dialog in a folder view runs the operation, and the state is PASTING while it runs and NONE
 * again in every completion callback.
 */
package com.minelix.solo.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.minelix.library.mpd.data.SongId;
import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.library.sortlistview.CharacterParser;
import com.minelix.library.sortlistview.PinyinComparator2;
import com.minelix.library.sortlistview.SideBar;
import com.minelix.library.text.Str;
import com.minelix.library.util.EasyRunnable;
import com.minelix.library.widget.PostToast;
import com.minelix.solo.App;
import com.minelix.solo.R;
import com.minelix.solo.adapter.CommonBatchEditListItemInfo;
import com.minelix.solo.adapter.ListItemType;
import com.minelix.solo.adapter.PhoneBatchEditListItemInfo;
import com.minelix.solo.adapter.PhoneTrackInfo;
import com.minelix.solo.adapter.PhoneTrackListAdapter;
import com.minelix.solo.adapter.PhoneTrackListItemInfo;
import com.minelix.solo.fileManageUnity.FileManagerCallBack;
import com.minelix.solo.fileManageUnity.FileManagerProgressCallback;
import com.minelix.solo.fileManageUnity.FileOperationManager;
import com.minelix.solo.fileManageUnity.TrackFileInfo;
import com.minelix.solo.util.CheckLineinAgent;
import com.minelix.solo.util.CheckPlayObject;
import com.minelix.solo.util.DownloadSongInfo;
import com.minelix.solo.util.DownloadSongListener;
import com.minelix.solo.util.FavoriteManager;
import com.minelix.solo.util.FavoriteTrack;
import com.minelix.solo.util.FileProgressManager;
import com.minelix.solo.util.MusicScanManager;
import com.minelix.solo.util.PendingPlayObject;
import com.minelix.solo.util.PendingPlaySong;
import com.minelix.solo.util.PendingPlaySongList;
import com.minelix.solo.util.PubInterface;
import com.minelix.solo.util.TRACK_TYPE;
import com.minelix.solo.util.SOURCE_TYPE;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneTrackListFragment extends BaseSupportFragment {
	protected static final String TAG = "PhoneTrackListFragment";
	protected Context mContext;
	void onFirstInit() {
	}
	
	/**
	 * Holds the last path component of the track most recently sent to the MPD queue by
	 * onClickPlaySingle, so the success toast can name it.
	 */
	protected String AddtoQueueString = "";
	void initHeadFragment() {
	}
	protected String mStrArtist;
	protected String mStrAlbum;
	protected String mStrFolder;
	/**
	 * Selects the filter that getLocalTrackList applies. Only TRACK_TYPE_UNDER_FOLDER turns on the
	 * paste dialog, the extra broadcast action and the file edit dialog. The default shows every
	 * track.
	 */
	protected TRACK_TYPE mTrackType = TRACK_TYPE.TRACK_TYPE_ALL;
	long mArtistCursorId;
	long mAlbumCursorId;
    /**
     * When true, onResume neither loads the list nor touches the title and bottom bars, so the
     * first load has to come from onVisible.
     */
    boolean mIsUnderViewPager;
    private String mMainTitle;
    PostToast mPostToast;
    /**
     * Empty-state view, made visible when the filtered list has no tracks and invisible otherwise.
     */
    private View mNoItemPage;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/**
	 * initViews resets this, so the first onResume after each view creation runs the one-time load
	 * and initHeadFragment.
	 */
	boolean mIsInited = false;
	/**
	 * Reloads and the delayed end of the refresh animation are posted through this handler, so
	 * they run later on its looper rather than inside the scan, download or refresh callback that
	 * requested them.
	 */
	Handler mHandler = new Handler();
	protected View mBtnPlayall;
	
    /**
     * Called at the end of initViews. It creates the pinyin parser and comparator that
     * updateTrackListUi2 sorts with, and an empty listTrack so the click and refresh handlers have
     * a list before the first load finishes.
     */
    protected void InitAllView(View container) {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator2();
		mNoItemPage = container.findViewById(R.id.no_item_page);
		SideBar sidrbar = (SideBar) container.findViewById(R.id.sidrbar);
		TextView dialog = (TextView) container.findViewById(R.id.dialog);
		sidrbar.setTextView(dialog);
		
		mSubTitleBar = (LinearLayout) container.findViewById(R.id.sub_title_bar);
		if (mIfNeedSubTitle) {
			mSubTitleBar.setVisibility(View.VISIBLE);
			ImageButton btn_back = (ImageButton) container.findViewById(R.id.btn_back);
			btn_back.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mSupportFragmentManage.onFragmentPop();
				}
			});
			
			TextView textTitle = (TextView) container.findViewById(R.id.text_title);
			textTitle.setText(mSubTitleStr);
			
		}
		sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mTrackAdapter.getPositionForSection(s.charAt(0));
				// getPositionForSection gives -1 when no track starts with the touched letter.
				// Otherwise the adapter index is shifted up by one for the list view; onItemClick
				// removes the same one-row offset.
				if (position != -1) {
					list_track.setSelection(position + 1);
				}
			}
		});
		mPullRefreshListView = (PullToRefreshListView) container.findViewById(R.id.list_tracks);
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
	        		// Shows the time of this pull as the last-updated label in the refresh header.
	        		String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
	        				System.currentTimeMillis(),
	     				   DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
	     						   | DateUtils.FORMAT_ABBREV_ALL);
	        		// Update the LastUpdatedLabel
	        		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);  
	    		        
					// Collects CONTENT rows whose file is gone from storage. Each path is deleted
					// from the media gallery here and then rescanned below so the scan manager
					// drops it too.
					ArrayList<String> delPathList = new ArrayList<String>();
					ArrayList<String> paths = new ArrayList<String>();
					for(PhoneTrackListItemInfo item:listTrack){
						if(item.type == ListItemType.CONTENT){
							File file = new File(item.file);
							if(!file.exists()){
								mAppContext.mMusicScanManager.deleteTrackFromMediaGallery(file.getAbsolutePath());
								delPathList.add(item.file);
							}
						}
					}
					// Only when something was removed: rescan those paths, then clear the list and
					// pass it with the update listener to updatePhoneMeidaGallery.
					if(delPathList.size() > 0){
						String[] delPathStrs = new String[delPathList.size()];
						delPathList.toArray(delPathStrs);
						mAppContext.mMusicScanManager.scanFiles(delPathStrs, null,null);
						delPathList.clear();
						mAppContext.mMusicScanManager.updatePhoneMeidaGallery(delPathList, mMusicScanManagerOnUpdateListener, null);
					}
					
					// A folder view rescans only mStrFolder and any other view runs a full
					// selfCheck, both reporting through mMusicScanManagerOnUpdateListener. The
					// direct updateTrackListUi call shows the current data at once and also ends
					// the pull animation.
					if(mTrackType == TRACK_TYPE.TRACK_TYPE_UNDER_FOLDER){
					    	//如果是在文件夹界面下就只扫描该文件夹
						String[] folder=new String[1];
						folder[0] = mStrFolder;
					    	mAppContext.mMusicScanManager.scanFiles(folder, null,mMusicScanManagerOnUpdateListener);
					    }else{
						mAppContext.mMusicScanManager.selfCheck(null, mMusicScanManagerOnUpdateListener);
						}
					
					updateTrackListUi();
			}
		});
		
		// Add an end-of-list listener
		mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
			}
		});
		
		
    		// Starts empty. updateTrackListUi2 later replaces the reference with a padded copy, so
    		// read the field each time rather than keeping an old reference.
    		listTrack = new ArrayList<PhoneTrackListItemInfo>();
    		list_track = mPullRefreshListView.getRefreshableView();
		list_track.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view,
			    int position, long id) {
		    	//更改选中状态
			mTrackAdapter.SetSelectedId(position);
			
			// List view positions are one ahead of listTrack indices, so decrementing maps the tap
			// onto its listTrack row. SetSelectedId above still gets the raw position. Rows whose
			// type is not CONTENT are ignored and only CONTENT rows start playback.
			position--;
			Log.d(TAG, "onItemClick = "+ position);
			//涉及到播放就在这里处理
			if(listTrack.get(position).type != ListItemType.CONTENT){
				return;
			 }
			
			onClickPlay(position,false);
		    }
		    });
		    
		    // Keyboard or trackball selection only moves the highlight, using the raw list
		    // position. Unlike a click, it never plays anything.
		    list_track.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			    Log.d(TAG, "list_track onItemSelected = "+position);
			    if (mTrackAdapter!=null) {
				//更改选中状态
				mTrackAdapter.SetSelectedId(position);
				mTrackAdapter.notifyDataSetChanged();
			    }
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		    });
    }
    
    private boolean mIfNeedSubTitle;
    private LinearLayout mSubTitleBar;
    private String mSubTitleStr;

	/**
	 * Stores the argument and then overwrites it with false. The sub-title branches in InitAllView
	 * and onResume are therefore not taken whatever the caller passes, and onResume shows the main
	 * title bar instead.
	 */
	public void setIfNeedSubTitle(boolean ifNeedSubTitle) {
	    mIfNeedSubTitle = ifNeedSubTitle;
	    //此处强制不显示subtitlebar
	    mIfNeedSubTitle = false;
	}

	public void setSubTitle(String title) {
	    mSubTitleStr = title;
	}
	
	/**
	 * Folder views also listen for the edit-dialog broadcast that onReceiveBroadcast uses to show
	 * or hide the paste dialog. The check reads mTrackType, so setTrackType has to be called
	 * before the base class builds the filter.
	 */
	@Override
	protected IntentFilter getIntentFilter() {
		IntentFilter intentFilter = super.getIntentFilter();
		if (mTrackType == TRACK_TYPE.TRACK_TYPE_UNDER_FOLDER) {
			intentFilter.addAction("track_edit_dialog_receive");
		}
		return intentFilter;
	}

	/**
	 * Resets per-view state so a recreated view starts fresh with no adapter, then registers the
	 * favorite, download and scan listeners. onDestroyView removes the same three.
	 */
	@Override
	public void initViews(View container) {
		super.initViews(container);
		mIsInited = false;
		mTrackAdapter = null;
		mFavoriteManager = mAppContext.mFavoriteManager;
		mFavoriteManager.addOnFavoriteChangeListener(mOnFavoriteChangeListener);
		mPostToast = new PostToast(getActivity(), mHandler);
		mAppContext.mDownloadSongManager.addDownloadSongListener(mOutSideDownLoadListener);
		mAppContext.mMusicScanManager.addOnUpdateListener(mMusicScanManagerOnUpdateListener);
		// mContext must be set before InitAllView and before any download callback fires, because
		// that callback casts it to Activity to reach the UI thread.
		mContext = getActivity();
		InitAllView(container);
	}

	EditNetworkDialog mEditNetworkDialog;
	/**
	 * Row whose favorite dialog is open. The favorite button toggles this captured item instead of
	 * looking the position up in listTrack again.
	 */
	PhoneTrackListItemInfo mCurrentPhoneTrackListItemInfo;
	FavoriteManager mFavoriteManager;
	/**
	 * Set only while the fragment is paused and favorites change.
	 */
	boolean mIsNeedUpdateFavorite;
	public void setArtist(String artist){
		mStrArtist = artist;
	}
	
	public void setAlbum(String album){
		mStrAlbum = album;
	}
	
	public void setFolder(String folder){
		mStrFolder = folder;
	}
	
	public void setTrackType(TRACK_TYPE type){
		mTrackType = type;
	}
	
	public void setArtistCusorId(long cursorId){
		mArtistCursorId = cursorId;
	}
	
	public void setAlbumCusorId(long cursorId){
		mAlbumCursorId = cursorId;
	}
	
	/**
	 * Counts only rows of type CONTENT. For five rows where only the middle three are CONTENT, it
	 * returns 3.
	 */
	public int getCurListTrackSize(List<PhoneTrackListItemInfo> list){
		int size = 0;
		for(PhoneTrackListItemInfo item : list){
			if(item.type == ListItemType.CONTENT) {
				size++;	
			}
		}
		return size;
	}
	
	FavoriteManager.OnFavoriteChangeListener mOnFavoriteChangeListener = new FavoriteManager.OnFavoriteChangeListener() {
		
		@Override
		public void onFavoriteChange() {
			// Only records that a change happened while paused; the visible list is not reloaded
			// here.
			if (mIsPaused) {
				mIsNeedUpdateFavorite = true;
			}
		}
	};
	
	/**
	 * MusicScanManager calls this when its data changes. It returns if the view is gone, otherwise
	 * posts a reload; updateTrackListUi posts again itself, so the rebuild runs two handler turns
	 * later.
	 */
	MusicScanManager.OnUpdateListener mMusicScanManagerOnUpdateListener = new MusicScanManager.OnUpdateListener(){

		@Override
		public void onDataChange() {
			Log.d(TAG, "MusicScanManager update now");
			if (isViewDestroyed()) {
				Log.d(TAG, "PhoneTrackListFragment not exsit");
				return;
			}
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					Log.d(TAG, " update Music DataBase now");
					updateTrackListUi();
				}
			});
			
		}
		
	};
	private DownloadSongListener mOutSideDownLoadListener = new DownloadSongListener() {

		// When a downloaded song has been scanned, the list is reloaded so the song appears. The
		// view-destroyed check runs on the UI thread just before the reload.
		@Override
		public void onDownloadScanFinished(DownloadSongInfo info) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
				    if (isViewDestroyed()) {
						return;
					}
					updateTrackListUi();
				}
			});
		}

		@Override
		public void onDownloadStart(DownloadSongInfo info) {
		}

		@Override
		public void onDownloadProgress(DownloadSongInfo info) {
		}

		@Override
		public void onDownloadFound(DownloadSongInfo info) {
		}

		@Override
		public void onDownloadNotFound(DownloadSongInfo info) {
		}
	};
	/**
	 * Loads the list the first time the fragment becomes visible, which is the only load path for
	 * pager-hosted instances because onResume skips loading for them. An existing adapter means
	 * data is already shown, and pulls and scan callbacks keep it current.
	 */
	@Override
	protected void onVisible() {
		Log.d(TAG, getFragmentName()+ " onVisible ");
		if (mTrackAdapter != null) {
			return;
		}
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				updateTrackListUi();
			}
		});
	}
	@Override
	public void setIsUnderViewPager(boolean isUnderViewPager) {
		mIsUnderViewPager = isUnderViewPager;
	}
	public void setMainTitle(String title) {
		mMainTitle = title;
	}

	/**
	 * Does nothing while the fragment is not shown. The first resume after initViews loads the
	 * list (unless a pager leaves that to onVisible) and calls initHeadFragment.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(!isShowed())
			return;
		if (!mIsInited) {
			mIsInited = true;
			if (!mIsUnderViewPager) {
				updateTrackListUi();
			}
			initHeadFragment();
		}
		
		// Outside a pager this fragment sets up the title and bottom bars. With the sub-title flag
		// off, the main title is set and the title bar shown.
		if (!mIsUnderViewPager) {
			if (mSupportFragmentManage.getTitleBar() != null) {
				if (mIfNeedSubTitle) {
					mSupportFragmentManage.getTitleBar().setVisible(false);
				} else {
					mSupportFragmentManage.getTitleBar().setTitle(mMainTitle, 0);
					mSupportFragmentManage.getTitleBar().setVisible(true);
				}
				
			}
			if (mSupportFragmentManage.getBottomBar() != null) {
				mSupportFragmentManage.getBottomBar().setVisible(true);
			}
		}
		
		// In a folder view, a pending copy or move of tracks or files reopens the paste dialog
		// that onPause dismissed. The null check prevents a second dialog from stacking on one
		// already open.
		if (mTrackType == TRACK_TYPE.TRACK_TYPE_UNDER_FOLDER) {
			int content = App.getPasteContent();
			int state = App.getPasteState();
			
			if((content == App.PASTE_CONTENT_TRACK || content == App.PASTE_CONTENT_FILES) &&
					(state == App.STATE_COPY || state == App.STATE_MOVE)) {
				if (mTrackPasteDialogFragment == null) {
					mTrackPasteDialogFragment = new TrackEditDialogFragment();
					mTrackPasteDialogFragment.setDialogType(TrackEditDialogFragment.EDIT_DIALOG_TYPE_PASTE);
					mTrackPasteDialogFragment.setOnClickListener(mPasteDialogListener);
					mTrackPasteDialogFragment.show(getFragmentManager());
				} 
			}
		}
	}
	
	/**
	 * Returns the index of the first CONTENT row in listTrack, or -1 when there is none. Play-all
	 * starts here, and doActionPlay's empty check returns before a -1 is ever used as an index.
	 */
	int getFirstContentPosition() {
		for (int x = 0; x < listTrack.size(); x++) {
			if (listTrack.get(x).type == ListItemType.CONTENT) {
				return x;
			}
		}
		return -1;
	}
	
	/**
	 * Converts a listTrack index into its index among CONTENT rows only, which is the order
	 * doActionPlay builds the queue in. For rows [other, A, B, C, other] and position 2, A is
	 * counted at x=1 and B matches at x=2, giving 1. A non-CONTENT position gives the number of
	 * CONTENT rows before it, so position 4 gives 3.
	 */
	int getMappedContentPosition(int position) {
		int contentPosition = 0;
		for (int x = 0; x < listTrack.size(); x++) {
			if (x > position) {
				return contentPosition;
			}
			if (listTrack.get(x).type == ListItemType.CONTENT) {
				if (x >= position) {
					return contentPosition;
				}
				contentPosition++;
			}
		}
		return contentPosition;
	}
	
	/**
	 * Routes every play request through CheckLineinAgent. The position travels in EasyRunnable's
	 * mObject1, and playall picks whole-list or single-song play.
	 */
	public void onClickPlay(int position, final boolean playall) {
		CheckLineinAgent checkLineinAgent = new CheckLineinAgent(mFragment);
		checkLineinAgent.setFragmentManager(getFragmentManager());
		checkLineinAgent.setSupportFragmentManage(mSupportFragmentManage);
		checkLineinAgent.startCheck(new EasyRunnable(position) {
			@Override
			public void run() {
				int position = (Integer) mObject1;
				if (!playall) {
					doActionPlaySingle(position);
				} else {
					doActionPlay(position);
				}
				
			}
		}, 300);
}
	 /**
	  * Shows a toast and stops when listTrack has no CONTENT row at all. Otherwise it gives the
	  * app context a callback that fills the pending song with this row's local HTTP URL and tags.
	  * The cover stays null and the net song id 0, and the source is marked as the phone.
	  */
	 protected void doActionPlaySingle(int position) {
			boolean bFound = false;

	        for(PhoneTrackListItemInfo item:listTrack){
	        	if(item.type == ListItemType.CONTENT){
	        		bFound = true;
	        		break;
	        	}
	        }
	        if(!bFound){
				mSupportFragmentManage.Toast("没有曲目", 0);
				return;
			}
	        final PhoneTrackListItemInfo infoItem = listTrack.get(position);
	        if(infoItem != null&&infoItem.type == ListItemType.CONTENT){      		  
	        	mAppContext.doActionPlaySingle(new PubInterface.ISetPendingPlaySong() {

	     			@Override
	     			public void OnSetPendingPlaySong(PendingPlaySong pendingPlaySong) {
	     				pendingPlaySong.playUrl = generatePlayUrl(infoItem.file);
	     				pendingPlaySong.album = infoItem.album;
	     				pendingPlaySong.artist = infoItem.artist;
	     				pendingPlaySong.track = infoItem.name;
	     				pendingPlaySong.coverUrl = null;
	     				pendingPlaySong.netSongId = 0;
	     				pendingPlaySong.sourceType = SOURCE_TYPE.SOURCE_TYPE_PHONE;
	     			}
	     		});
	        }else{
	     		mSupportFragmentManage.Toast("没有曲目", 0);
	        }
	 }

    /**
     * Replaces playback with every CONTENT row of the current list, in list order, starting at the
     * tapped track.
     */
    public void doActionPlay(int position) {
	boolean bFound = false;

	        for(PhoneTrackListItemInfo item:listTrack){
	        	if(item.type == ListItemType.CONTENT){
	        		bFound = true;
	        		break;
	        	}
	        }
	        if(!bFound){
				mSupportFragmentManage.Toast("没有曲目", 0);
				return;
			}
	        // Old line-in pending work is dropped, and clear-pending and clear-play-queue requests
	        // are added before the new list request.
	        mAppContext.mPendingAfterLineinManager.dropOld();
	        mAppContext.mPendingPlayManager.addRequest(
	        		new PendingPlayObject(PendingPlayObject.TYPE.CLEAR_PENDING));
	        mAppContext.mPendingPlayManager.addRequest(
			       	new PendingPlayObject(PendingPlayObject.TYPE.CLEAR_PLAY_QUEUE));
	        
	        final PendingPlaySongList pendingPlaySongList = new PendingPlaySongList();
	        pendingPlaySongList.isGetPlayUrl = true;
	        pendingPlaySongList.isAddToPlayQueue = true;
	        pendingPlaySongList.isAddTag = true;
	        pendingPlaySongList.isSaveToCache = true;
	        // startPos is the tapped row's index among CONTENT rows, matching the loop below,
	        // which skips other rows. Tapping listTrack index 2 with one non-CONTENT row before it
	        // starts at song 1.
	        pendingPlaySongList.startPos = getMappedContentPosition(position);
	        CheckPlayObject checkPlayObject = new CheckPlayObject();
	        
	        pendingPlaySongList.checkPlayObject = checkPlayObject;
	        ArrayList<PendingPlaySong> list = pendingPlaySongList.pendingPlaySongList;
	        for (int i = 0; i < listTrack.size(); i++) {
	        	final PhoneTrackListItemInfo infoItem = listTrack.get(i);
	        	if(infoItem.type != ListItemType.CONTENT){
	        		continue;
	        	}
	     		PendingPlaySong pendingPlaySong = new PendingPlaySong();
	    		pendingPlaySong.playUrl = generatePlayUrl(infoItem.file);
	    		pendingPlaySong.album = infoItem.album;
	    		pendingPlaySong.artist = infoItem.artist;
	    		pendingPlaySong.track = infoItem.name;
	    		pendingPlaySong.coverUrl = null;
	    		pendingPlaySong.netSongId = 0;
	    		pendingPlaySong.sourceType = SOURCE_TYPE.SOURCE_TYPE_PHONE;
	    		list.add(pendingPlaySong);
	        }
	        // The same list object is both queued for playback and stored as the phone playlist.
	        mAppContext.mPendingPlayManager.addRequest(pendingPlaySongList);
	        mAppContext.mPhonePlaylistManager.setPlaylist(pendingPlaySongList);
	}

	/**
	 * Sends one track straight to MPD instead of through the pending play manager. The chain is
	 * addonce with its URL, then addtagidonce with artist, album and title for the returned id,
	 * then playid.
	 */
	public void onClickPlaySingle(int position) {
		
		// Line-in playback in car mode blocks this path with a warning toast.
		if(mAppContext.mLineinPlay && mAppContext.mLineinMode == DeviceIdleInfo.LINEIN_MODE.car){
			mSupportFragmentManage.Toast(getResources().getString(R.string.warning_linein_play), 0);
			return;
		}
		// Positions at or past the end of listTrack are ignored without any message.
		if(position < listTrack.size()){
			String strSongFileURL = listTrack.get(position).file;
			String fullurl = generatePlayUrl(strSongFileURL);
			AddtoQueueString = Str.getLastName(strSongFileURL);
			Map<String,Object> fields = new HashMap<String, Object>();
			fields.put("URL", fullurl);
			MpdCommonRequest.addonce(fields, new EasyMpdDataCallback<SongId>(listTrack.get(position)) {
				
				@Override
				public void onSuccess(final SongId result) {
					if (isViewDestroyed()) {
						return;
					}
					// An invalid song id ends the chain with a toast; a valid one is tagged next,
					// with the row passed along in mObject1.
					if ( result.isValid()) {
						mSupportFragmentManage.Toast(R.string.addsuccess, AddtoQueueString, R.drawable.icon_toast);
						PhoneTrackListItemInfo phoneTrackListItemInfo = (PhoneTrackListItemInfo) mObject1;
						Map<String,Object> fields1 = new HashMap<String, Object>();
						fields1.put("ID", result.getSongId());
						fields1.put("ARTIST", phoneTrackListItemInfo.artist);
						fields1.put("ALBUM", phoneTrackListItemInfo.album);
						fields1.put("TITLE", phoneTrackListItemInfo.name);
						MpdCommonRequest.addtagidonce(fields1, new EasyMpdDataCallback<MpdResponse>(result) {
							
							@Override
							public void onSuccess(MpdResponse response) {
								if (isViewDestroyed()) {
									return;
								}
								SongId songId = (SongId) mObject1;
								playSong(songId.getSongId());
							}
							
							// A tagging failure is reported but playback still starts, because the
							// song is already in the queue under the returned id.
							@Override
							public void onError(int errorCode, String errorMsg) {
								if (isViewDestroyed()) {
									return;
								}
								mSupportFragmentManage.toast("无法添加标签,错误码="+errorCode+",消息="+errorMsg  );
								SongId songId = (SongId) mObject1;
								playSong(songId.getSongId());
							}
						});
					}else{
						mSupportFragmentManage.Toast("无效的歌曲ID",R.drawable.icon_toast);
					}
				}
				
				@Override
				public void onError(int errorCode, String errorMsg) {
					if (isViewDestroyed()) {
						return;
					}
					mSupportFragmentManage.toast("无法获取歌曲ID,错误码="+errorCode+",消息="+errorMsg);
				}
			});
		}
	}

	/**
	 * Asks MPD to play the queued song with this id. Only a failure is reported, and nothing is
	 * shown once the view is destroyed.
	 */
	public void playSong(int songID) {
		 HashMap<String,Object> fields  = new HashMap<String ,Object>();
		 fields.put("ID", songID);
		 MpdCommonRequest.playid( fields, new IMpdDataCallback<MpdResponse>() {
			
			@Override
			public void onSuccess(MpdResponse result) {
				if (isViewDestroyed()) {
					return;
				}
			}
			
			@Override
			public void onError(int errorCode, String errorMsg) {
				if (isViewDestroyed()) {
					return;
				}
				mSupportFragmentManage.Toast("无法发送播放命令", R.drawable.icon_toast);
			}
		});
	}

	/**
	 * Dismisses the paste dialog, allowing state loss because this can run after state is saved.
	 * onResume or the edit broadcast recreate it while the clipboard still holds a copy or move.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mTrackPasteDialogFragment != null) {
			mTrackPasteDialogFragment.dismissAllowingStateLoss();
			mTrackPasteDialogFragment = null;
		}
	}

	/**
	 * Detaching and nulling the adapter makes the next view build a fresh adapter in
	 * updateTrackListUi2, and onVisible treats a null adapter as the cue to load.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		list_track.setAdapter(null);
		mTrackAdapter = null;
		mFavoriteManager.removeOnFavoriteChangeListener(mOnFavoriteChangeListener);
		mAppContext.mDownloadSongManager.removeDownloadSongListener(mOutSideDownLoadListener);
		mAppContext.mMusicScanManager.removeOnUpdateListener(mMusicScanManagerOnUpdateListener);
	}
	
	/**
	 * Closes a paste dialog still attached before the fragment itself goes away.
	 */
	@Override
	public void onDestroy() {
		if (mTrackPasteDialogFragment != null) {
			mTrackPasteDialogFragment.dismissAllowingStateLoss();
			mTrackPasteDialogFragment = null;
		}
		super.onDestroy();
	}

	/**
	 * Opens the favorite dialog for a row outside folder views. The null check blocks a second
	 * dialog, and the destroy listener clears the field so the next tap can open one again.
	 */
	public void openEditDialog(int currentClickPos) {
		if (mEditNetworkDialog == null ) {
			mEditNetworkDialog = new EditNetworkDialog();
			mEditNetworkDialog.setOnDialogDestroyListener(new OnDialogDestroyListener() {
				
				@Override
				public void onDestroy() {
					mEditNetworkDialog = null;
				}
			});
			mEditNetworkDialog.setOnClickBtnListener(new EditNetworkDialog.OnClickBtnListener() {
				// Toggles the row's favorite entry and saves. It then checks existence again so
				// the button shows the stored result rather than the intended one.
				@Override
				public void onClickBtnFavorite() {
					PhoneTrackListItemInfo playlistItemInfo = mCurrentPhoneTrackListItemInfo;
					FavoriteTrack favoriteItem = new FavoriteTrack(playlistItemInfo.artist, playlistItemInfo.album, 
		                    playlistItemInfo.name, playlistItemInfo.file, null, SOURCE_TYPE.SOURCE_TYPE_PHONE, 0L);
					 if (mFavoriteManager.exist(favoriteItem)) {
		                    mFavoriteManager.remove(favoriteItem,mOnFavoriteChangeListener);
		                } else {
		                    mFavoriteManager.add(favoriteItem,mOnFavoriteChangeListener);
		                }
					mFavoriteManager.save();
					if (mFavoriteManager.exist(favoriteItem)) {
						mEditNetworkDialog.setBtnFavoriteChecked(true);
					} else {
						mEditNetworkDialog.setBtnFavoriteChecked(false);
					}
					
				}
				
				@Override
				public void onClickBtnDownload() {
				}
			});
			mEditNetworkDialog.setBtnDownloadVisible(false);
			// The tapped row is captured before the dialog is shown, so the favorite button acts
			// on it even if listTrack is replaced meanwhile.
			mCurrentPhoneTrackListItemInfo = listTrack.get(currentClickPos);
			

			PhoneTrackListItemInfo playlistItemInfo = mCurrentPhoneTrackListItemInfo;
			FavoriteTrack favoriteItem = new FavoriteTrack(playlistItemInfo.artist, playlistItemInfo.album, 
                    playlistItemInfo.name, playlistItemInfo.file, null, SOURCE_TYPE.SOURCE_TYPE_PHONE, 0L);
			if (mFavoriteManager.exist(favoriteItem)) {
				mEditNetworkDialog.setBtnFavoriteChecked(true);
			} else {
				mEditNetworkDialog.setBtnFavoriteChecked(false);
			}
			mEditNetworkDialog.show(mFragmentManager);
		
			
		}
	}

    protected List<PhoneTrackListItemInfo> listTrack ;
    
    /**
     * Builds the unsorted track list for the current filter from two sources: every external
     * MediaStore audio row, then each path in MusicScanManager's music list. It returns null when
     * the fragment has no activity.
     */
    List<PhoneTrackInfo> getLocalTrackList() {
		List<PhoneTrackInfo> localTrackList = new ArrayList<PhoneTrackInfo>();
		if(getActivity() == null){
			return null;
		}
		ContentResolver resolver = getActivity().getContentResolver();

		  // Queries all columns of every external audio row. Each field is then read with
		  // getColumnIndexOrThrow, which throws if a column is missing.
		  Cursor cursor = resolver.query(
				 Media.EXTERNAL_CONTENT_URI,
		         null, null, null, null);
		  if (cursor != null) {
			  if (cursor.moveToFirst())
				{
					do
					{
						String artist = cursor
								.getString(cursor
										.getColumnIndexOrThrow(Media.ARTIST));
						String album = cursor.getString(cursor
								.getColumnIndexOrThrow(Media.ALBUM));
						String name = cursor.getString(cursor
								.getColumnIndexOrThrow(Media.TITLE));
						String path = cursor.getString(cursor
								.getColumnIndexOrThrow(Media.DATA));
						String media_name = cursor.getString(cursor
								.getColumnIndexOrThrow(Media.DISPLAY_NAME));
						int duration = cursor.getInt(cursor.getColumnIndexOrThrow(Media.DURATION));
						// Folder views match rows whose parent path equals mStrFolder and show the
						// display name instead of the title. Artist and album views compare tags
						// with Str.isEqual, and any other type takes every row.
						boolean bAdd = false;
						// 文件夹里面的曲目
						if (mTrackType == TRACK_TYPE.TRACK_TYPE_UNDER_FOLDER) {
							String media_path = Str.getPath(path);
							if (media_path != null) {
								if (media_path.equals(mStrFolder)) {
									bAdd = true;
									name = media_name;
								}
							}

						} else if (mTrackType == TRACK_TYPE.TRACK_TYPE_UNDER_ARTIST) {
							if (Str.isEqual(artist, mStrArtist)) {
								bAdd = true;
							}
						} else if (mTrackType == TRACK_TYPE.TRACK_TYPE_UNDER_ALBUM) {
							if (Str.isEqual(album, mStrAlbum)) {
								bAdd = true;
							}
						} else {
							bAdd = true;
						}

						if (bAdd) {
							// An empty title falls back to the display name. Duration is in
							// milliseconds and is rounded up to whole seconds: 1001 gives 2, 1000
							// gives 1, and 0 stays 0.
							if(TextUtils.isEmpty(name)){
								localTrackList.add(new PhoneTrackInfo(artist, album, media_name,
										(duration + 999) / 1000, path));
							}else{
								localTrackList.add(new PhoneTrackInfo(artist, album, name,
										(duration + 999) / 1000, path));
							}
						}
					}
					while (cursor.moveToNext());
				}
		  }
		  // The cursor is closed whether or not it had rows, before the second source is read.
		  if(cursor != null){
		      	cursor.close();
		        cursor = null;
		  }
		  
		  // Paths from the scan manager carry no tags, so they get the no-artist and no-album
		  // labels, their last path component as name, and duration 0. Artist views include them
		  // only when the selected artist is empty, equals that label or is <unknown>; album views
		  // only when the album is empty or equals its label.
		  for(String path:mAppContext.mMusicScanManager.getMusicList()){
		  	 boolean bAdd = false;
		  	 if (mTrackType == TRACK_TYPE.TRACK_TYPE_UNDER_FOLDER) {
				String media_path = Str.getPath(path);
				if (media_path != null) {
					if (media_path.equals(mStrFolder)) {
						bAdd = true;
					}
				}
			} else if (mTrackType == TRACK_TYPE.TRACK_TYPE_UNDER_ARTIST) {
				if (Str.isEqual(mStrArtist, "")
				    ||Str.isEqual(mStrArtist, getResources().getString(R.string.noartist))
				    ||Str.isEqual(mStrArtist, "<unknown>")) {
					bAdd = true;
				}
			} else if (mTrackType == TRACK_TYPE.TRACK_TYPE_UNDER_ALBUM) {
				if (Str.isEqual(mStrAlbum, "")||Str.isEqual(mStrAlbum, getResources().getString(R.string.noalbum))) {
					bAdd = true;
				}
			} else {
				bAdd = true;
			}

			if (bAdd) {
				localTrackList.add(new PhoneTrackInfo(getResources().getString(R.string.noartist),
									getResources().getString(R.string.noalbum), Str
									.getLastName(path),
									0, path));
			}
		  }
		return localTrackList;
	}
    
    protected PhoneTrackListAdapter mTrackAdapter;
    protected ListView list_track;
	protected CharacterParser characterParser;
	protected PinyinComparator2 pinyinComparator;
	private boolean flag_addall = false;
	private PullToRefreshListView mPullRefreshListView;
	private boolean flag_needUpdate=true;
	/**
	 * Rebuilds the list on the handler and ends the pull-to-refresh animation 600 ms later.
	 * onRefreshComplete is called after every reload, including ones not started by a pull.
	 */
	protected void updateTrackListUi() {
	    mHandler.post(new Runnable() {
		@Override
		public void run() {
		    if (isViewDestroyed()) {
				return;
			}
		    List<PhoneTrackInfo> mPhoneTrackInfoList = getLocalTrackList();
		    Log.d(TAG, "mPhoneTrackInfoList.size() = "+ mPhoneTrackInfoList.size());
		    updateTrackListUi2(mPhoneTrackInfoList);
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mPullRefreshListView.onRefreshComplete();
				}
			}, 600);
		}
	    });
	}

	/**
	 * Wraps each PhoneTrackInfo as a list item and sorts with the pinyin comparator. When there
	 * are tracks, listTrack is replaced by a new list with an item from the no-argument
	 * constructor first and one built from the track count last; three tracks become five rows
	 * with the tracks at indices 1 to 3. An empty result leaves listTrack empty and shows the
	 * empty page.
	 */
	protected void updateTrackListUi2(List<PhoneTrackInfo> mPhoneTrackInfoList){
		if(mPhoneTrackInfoList == null)
			return;
		listTrack.clear();
		
		int size = 0;
		if(mPhoneTrackInfoList != null){
			size = mPhoneTrackInfoList.size();
		}
		
		for (int i = 0; i < size; i++) {
			PhoneTrackInfo phoneTrackInfo = mPhoneTrackInfoList.get(i);
			PhoneTrackListItemInfo playlistItemInfo = new PhoneTrackListItemInfo(phoneTrackInfo.track,
					phoneTrackInfo.artist, phoneTrackInfo.album, phoneTrackInfo.file);
			listTrack.add(playlistItemInfo);
		}
		if (listTrack.isEmpty()) {
			if(mNoItemPage != null)
				mNoItemPage.setVisibility(View.VISIBLE);
		} else {
			if(mNoItemPage != null)
				mNoItemPage.setVisibility(View.INVISIBLE);
			Collections.sort(listTrack, pinyinComparator);
			List<PhoneTrackListItemInfo>sources = listTrack;
			List<PhoneTrackListItemInfo>dest = new ArrayList<PhoneTrackListItemInfo>();

			dest.add(new PhoneTrackListItemInfo());
			for (int i = 0; i < sources.size(); i++) {
				dest.add(sources.get(i));
			}
			dest.add(new PhoneTrackListItemInfo(sources.size()));
			listTrack = dest;
		}
		
		// The first load creates the adapter on this list; later loads pass the new list to
		// refresh, so the adapter and listTrack share the same rows.
		if (mTrackAdapter == null) {
			mTrackAdapter = new PhoneTrackListAdapter(getActivity(), listTrack);
			mTrackAdapter.SetTextColor(R.color.sandybeige);
			mTrackAdapter.setOnButtonClickListener(mOnButtonClickListener);
			list_track.setAdapter(mTrackAdapter);
		} else {
		    mTrackAdapter.refresh(listTrack);
		}
	}

	/**
	 * The MPD command action only logs its command id. The edit-dialog action opens the paste
	 * dialog when its extra is true and the clipboard holds a pending copy or move of tracks or
	 * files, and dismisses the dialog when the extra is false.
	 */
	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.minelix.solo.mpc.MPD_CMD_RECEIVE".equals(action)) {
			int windowId = intent.getIntExtra("CMD", 0);
			boolean issuc = intent.getBooleanExtra("RESULT", false);
			Log.d(TAG, "cmd "+windowId);
		}else if("track_edit_dialog_receive".equals(action)){
			Log.d(TAG, "receive TrackEditDialogFragment action");
			boolean isShow = intent.getBooleanExtra("track_edit_dialog_show_state", false);
			if(isShow){
				int content = App.getPasteContent();
				int state = App.getPasteState();
				if((content == App.PASTE_CONTENT_TRACK || content == App.PASTE_CONTENT_FILES) && 
						(state == App.STATE_COPY || state == App.STATE_MOVE)) {
					if (mTrackPasteDialogFragment == null) {
						mTrackPasteDialogFragment = new TrackEditDialogFragment();
						mTrackPasteDialogFragment.setDialogType(TrackEditDialogFragment.EDIT_DIALOG_TYPE_PASTE);
						mTrackPasteDialogFragment.setOnClickListener(mPasteDialogListener);
						mTrackPasteDialogFragment.show(getFragmentManager());
					} 
				}
				
			}else{
				if (mTrackPasteDialogFragment != null) {
					
					mTrackPasteDialogFragment.dismissAllowingStateLoss();
					mTrackPasteDialogFragment = null;
				}
				
			}
		}
	}
	
	 private String generatePlayUrl(String fileName) {       
		  String path = "file://" +fileName;
		  return String.format("http://%s:%d/%s%s",
     			  NetworkUtils.getIp(),
     			  UPnPGlobal.getInstance().mPort,
     			  MD5Util.string2MD5(StringUtils.getPrefixPath(path)),
     			  StringUtils.getSuffixName(path));
	     }
	
	
	PhoneTrackListAdapter.OnButtonClickListener mOnButtonClickListener = new PhoneTrackListAdapter.OnButtonClickListener() {
		
		// Play-all ignores the clicked position and starts at the first CONTENT row.
		@Override
		public void onClickPlayAll(int currentClickPos) {
			onClickPlay(getFirstContentPosition(), true);
		}
		
		@Override
		public void onClickEdit(int currentClickPos) {
			
			// Position 0 opens batch editing of every CONTENT row. Folder views use
			// PhoneBatchEditFragment, given the current folder, and close any paste dialog first.
			// Other views use CommonBatchEditFragment with the phone source type.
			if (currentClickPos == 0) {
				if(mTrackType != TRACK_TYPE.TRACK_TYPE_UNDER_FOLDER){
					CommonBatchEditFragment fragment = new CommonBatchEditFragment();
					mSupportFragmentManage.removeFragment(fragment);
					List< CommonBatchEditListItemInfo> infoList = new ArrayList<CommonBatchEditListItemInfo>();
					for(PhoneTrackListItemInfo item: listTrack){
						if(item.type != ListItemType.CONTENT)
							continue;
						infoList.add(new CommonBatchEditListItemInfo(item.getName(),item.artist,item.album,item.file,null,SOURCE_TYPE.SOURCE_TYPE_PHONE,0L,0L,0L));
					}
					fragment.setInfoList(infoList);
					showNewFragment(fragment);
				}else if(mTrackType == TRACK_TYPE.TRACK_TYPE_UNDER_FOLDER){
					PhoneBatchEditFragment fragment = new PhoneBatchEditFragment();
					List< PhoneBatchEditListItemInfo> infoList = new ArrayList<PhoneBatchEditListItemInfo>();
					List<PhoneTrackInfo> phoneTrackInfoList = getLocalTrackList();
					for(PhoneTrackListItemInfo item: listTrack){
						if(item.type != ListItemType.CONTENT)
							continue;
						infoList.add(new PhoneBatchEditListItemInfo(item.getName(), item.artist,item.album,item.file));
					}
					if (mTrackPasteDialogFragment != null) {
						mTrackPasteDialogFragment.dismissAllowingStateLoss();
						mTrackPasteDialogFragment = null;
					}
					fragment.setInfoList(infoList);
					fragment.setCurFoler(mStrFolder);
					showNewFragment(fragment);
				}
				
				return ;
			}
			// In folder views the file edit dialog opens unless a copy or move of tracks or files
			// is waiting to be pasted. It does open when the clipboard holds a folder, is idle or
			// is already pasting, and any previous edit dialog is closed first.
			if(mTrackType == TRACK_TYPE.TRACK_TYPE_UNDER_FOLDER){
				int content = App.getPasteContent();
				int state = App.getPasteState();
					if (content == App.PASTE_CONTENT_FOLDER ||state == App.STATE_NONE||state == App.STATE_PASTING) {
						if (mtrackEditDialogFragment != null) {
							mtrackEditDialogFragment.dismissAllowingStateLoss();
							mtrackEditDialogFragment = null;
						}
						mtrackEditDialogFragment = new TrackEditDialogFragment();
						// During a paste the dialog opens in pasting mode and the clipboard is
						// left untouched. Otherwise this track becomes the clipboard's single
						// source, and its row index is kept for the next-play action.
						if(App.getPasteState() == App.STATE_PASTING) {
							mtrackEditDialogFragment.isPasting(true);
						} else {
							ArrayList<TrackFileInfo> srcTrackArray = new ArrayList<TrackFileInfo> ();
							srcTrackArray.add(new TrackFileInfo(TrackFileInfo.SRC_PHONE_TRACK, listTrack.get(currentClickPos).file, listTrack.get(currentClickPos).name));
							mCurrentClickPos = currentClickPos;
							App.setSrcFileUrlArray(srcTrackArray);
							App.setPasteContent(App.PASTE_CONTENT_TRACK);
							mtrackEditDialogFragment.isPasting(false);
						}

						mtrackEditDialogFragment.setDialogType(TrackEditDialogFragment.EDIT_DIALOG_TYPE_EDIT);
						mtrackEditDialogFragment.setOnClickListener(mEditDialogListener);
						mtrackEditDialogFragment.show(getFragmentManager());
					}

			}else{
				// Views other than folders get the favorite dialog instead.
				openEditDialog(currentClickPos);
			}
		}
		
		@Override
		public void onClickAdd(int currentClickPos) {
			
		}

	};
	
	@Override
	public int getFragmentLayoutResId() {
		return R.layout.fragment_phone_track_list;
	}

	@Override
	public String getFragmentName() {
		return TAG ;
	}
	
	/**
	 * Paste dialog. It is null whenever none is shown, and every opener checks that to avoid
	 * stacking dialogs.
	 */
	private TrackEditDialogFragment mTrackPasteDialogFragment;
	/**
	 * File edit dialog, replaced on each edit tap after closing any previous one.
	 */
	private TrackEditDialogFragment mtrackEditDialogFragment;
	/**
	 * listTrack index of the row last put on the clipboard by onClickEdit; the next-play button
	 * reads it.
	 */
	private int mCurrentClickPos;
	/**
	 * Copy/move progress dialog, created on the first progress report and nulled when the
	 * operation ends.
	 */
	private Progress_dialog_fragment mProgressFragment;
	/**
	 * Title shown in the progress dialog and notification, set to copying or moving just before
	 * the operation starts.
	 */
	private String mFileProgressTitle;
	
	
	/**
	 * Drives the copy/move progress dialog. While that dialog is paused, or after it is destroyed,
	 * progress goes to a notification through FileProgressManager instead. The fields keep the
	 * last reported values so the destroy listener can post them.
	 */
	public FileManagerProgressCallback mFprogressCallBack = new FileManagerProgressCallback() {
		long talCount = 0;
		long curCount = 0;
		String fileName;
		int oldValue = 0;
		double oldSpeed = 0.0d;
		boolean fileRemoteFlag = false;
		int notifySpeedShowTimes = 0;
		
		@Override
		public void onProgress(int percent, long curSize, long totalSize, String curFileName, String fromPath, String toPath, double speed) {
			this.fileName = curFileName;
			this.curCount = curSize;
			this.talCount = totalSize;
			// The first report creates the dialog, fills it with this report's paths, name and
			// speed, and shows it.
			if(mProgressFragment == null) {
				mProgressFragment = new Progress_dialog_fragment();
				mProgressFragment.setTitle(mFileProgressTitle);
				mProgressFragment.setProgress(0, 0, totalSize);
				mProgressFragment.setToPath(mContext.getString(R.string.to_str) + toPath);
				mProgressFragment.setFromPath(mContext.getString(R.string.from_str) + fromPath);
				mProgressFragment.setfileName(mContext.getString(R.string.name) + curFileName);
				mProgressFragment.setSpeed(speed);
				mProgressFragment.setCancleBtnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The destroy listener is cleared before dismissing, so a user cancel does
						// not post the background notice. Then the running task is cancelled.
						mProgressFragment.setOnDialogDestroyListener(null);
						mProgressFragment.dismissAllowingStateLoss();
						mAppContext.mFileOperation.cancleCurentTask();
					}
				});
				
				mProgressFragment.show(getFragmentManager());
				
				// If the dialog is destroyed any other way the operation keeps running: a toast
				// says so, and a notification starts from the last percent and sizes.
				mProgressFragment.setOnDialogDestroyListener(new OnDialogDestroyListener() {
					
					@Override
					public void onDestroy() {
						Log.d(TAG, "progress dialog is destoryed !!!kmp");
						mSupportFragmentManage.Toast(R.string.doinbackground, Toast.LENGTH_SHORT);
						FileProgressManager.RemoteViewInfo info2 = FileProgressManager.getInstance().new RemoteViewInfo();
						info2.setName(fileName);
						info2.setTitle(mFileProgressTitle);
						info2.setPercent(oldValue);
						info2.setFinish(false);
						info2.setCurSize(curCount);
						info2.setTotalSize(talCount);
						FileProgressManager.getInstance().updateRemoteViews(info2);
					}
				});
			}
			
			// Reports from 0 to 99 are handled only when the percent or the speed differs from the
			// previous report.
			if((percent >= 0) && (percent < 100)&&(oldValue != percent || oldSpeed != speed)){
				if(mProgressFragment.isPaused() && !mProgressFragment.isCancled() ) {
					// While paused, a percent change always updates the notification, but a
					// speed-only change waits on the counter. An update resets it to 0 and the
					// increment below makes it 1, so after an update two speed-only reports are
					// skipped and the third updates.
					if(oldValue != percent || (oldSpeed != speed && notifySpeedShowTimes >= 3))
					{
		                 FileProgressManager.RemoteViewInfo info2 = FileProgressManager.getInstance().new RemoteViewInfo();
		                 info2.setName(curFileName);
		                 info2.setPercent(percent);
		                 info2.setTitle(mFileProgressTitle);
		                 info2.setFinish(false);
		                 info2.setCurSize(curSize);
		                 info2.setSpeed_b(speed);
		                 info2.setTotalSize(totalSize);
		                 
		                 FileProgressManager.getInstance().updateRemoteViews(info2);
		                 fileRemoteFlag = true;
						 notifySpeedShowTimes = 0;
					}
				    notifySpeedShowTimes++;
				} else {
				        // Back in the foreground, any notification posted earlier is removed and
				        // the dialog shows the new values.
				        if(fileRemoteFlag) {
                            FileProgressManager.getInstance().deleteRemoteViews();
                            fileRemoteFlag = false;
                        }
						
						mProgressFragment.setfileName(mContext.getString(R.string.name) + curFileName);
						mProgressFragment.setToPath(mContext.getString(R.string.to_str) + toPath);
						mProgressFragment.setSpeed(speed);
						mProgressFragment.setProgress(percent, curSize, totalSize);
				}
				oldValue = percent;
				oldSpeed = speed;
			}
				
			
			// At 100 or -1 the dialog is torn down. The notification is removed if the dialog is
			// paused, and the destroy listener is cleared so no background notice follows. The
			// field is nulled so the next operation builds a fresh dialog.
			if (percent == 100 || percent == -1) {
				if(mProgressFragment.isPaused()) {
	                   FileProgressManager.getInstance().deleteRemoteViews();
				}
				
				mProgressFragment.setOnDialogDestroyListener(null);
				// The dialog is dismissed only while it is still attached to a fragment manager.
				if(mProgressFragment.getFragmentManager() != null) {
					mProgressFragment.dismissAllowingStateLoss();
				}
				mProgressFragment = null;
			}
		}
		
	};

	/**
	 * Handles the file edit dialog's buttons after closing that dialog.
	 */
	private OnClickListener mEditDialogListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mtrackEditDialogFragment != null) {
				mtrackEditDialogFragment.dismissAllowingStateLoss();
				mtrackEditDialogFragment = null;
			}
			
			switch (v.getId()) {
			// Move falls through to copy: both open the paste dialog, and the second switch below
			// records which one was chosen in the paste state.
			case R.id.move_btn:	
			case R.id.copy_btn://复制 粘贴
				if (mTrackPasteDialogFragment == null) {
					mTrackPasteDialogFragment = new TrackEditDialogFragment();
					mTrackPasteDialogFragment.setDialogType(TrackEditDialogFragment.EDIT_DIALOG_TYPE_PASTE);
					mTrackPasteDialogFragment.setOnClickListener(mPasteDialogListener);
					mTrackPasteDialogFragment.show(getFragmentManager());
				}
				break;
			case R.id.next_play_btn:
				// Queues only the clipboard row, with isChangePosition set and without the clear
				// requests doActionPlay adds. The row comes from mCurrentClickPos, which
				// onClickEdit sets only when no paste is running.
				PendingPlaySongList pendingPlaySongList = new PendingPlaySongList();
				pendingPlaySongList.isGetPlayUrl = true;
				pendingPlaySongList.isAddToPlayQueue = true;
				pendingPlaySongList.isAddTag = true;
				pendingPlaySongList.isSaveToCache = true;
				pendingPlaySongList.isChangePosition = true;
				ArrayList<PendingPlaySong> list = pendingPlaySongList.pendingPlaySongList;
				final PhoneTrackListItemInfo infoItem = listTrack.get(mCurrentClickPos);
				PendingPlaySong pendingPlaySong = new PendingPlaySong();
				pendingPlaySong.playUrl = generatePlayUrl(infoItem.file);
				pendingPlaySong.album = infoItem.album;
				pendingPlaySong.artist = infoItem.artist;
				pendingPlaySong.track = infoItem.name;
				pendingPlaySong.coverUrl = null;
				pendingPlaySong.netSongId = 0;
				pendingPlaySong.sourceType = SOURCE_TYPE.SOURCE_TYPE_PHONE;
				list.add(pendingPlaySong);
				mAppContext.mPendingPlayManager.addRequest(pendingPlaySongList);
				break;
			case R.id.delete_btn://删除
				final Dialog deleteDialog = new Dialog(mContext, R.style.NoFrameDialog);
				deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				View warningView = LayoutInflater.from(mContext).inflate(R.layout.dialog_delete_warning, null);
				deleteDialog.setContentView(warningView);
				TextView contentTextView = (TextView)warningView.findViewById(R.id.content_text);
				// The warning names the first clipboard entry, which onClickEdit set to this track
				// unless a paste was running.
				TrackFileInfo trackFileInfo = App.getSrcFileUrlArray().get(0);
				String text;
				if(trackFileInfo.trackSrc == TrackFileInfo.SRC_PHONE_TRACK) {
					text = String.format(mAppContext.getString(R.string.deleteFileWarningStr), mAppContext.getString(R.string.track_str)+"\""+trackFileInfo.trackTitle+"\"");
				} else {
					text = String.format(mAppContext.getString(R.string.deleteFileWarningStr), "");
				}
				contentTextView.setText(text);
				Button Confirm = (Button)warningView.findViewById(R.id.dialog_warning_confirm_btn);
				Confirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirm reads the clipboard again at that moment. After deletion the
						// media gallery is updated with the paths the operation reports: on
						// success with a toast once the update finishes, on failure only for
						// phone-track sources.
						final FileOperationManager mFileOperation = mAppContext.mFileOperation;
						TrackFileInfo trackFileInfo = App.getSrcFileUrlArray().get(0); 
						if(trackFileInfo == null) {
							deleteDialog.dismiss();
							return;
						}
						if(mFileOperation != null) {
							final ArrayList<TrackFileInfo> srcArray = new ArrayList<TrackFileInfo>();
							srcArray.add(trackFileInfo);
							flag_needUpdate=false;
							mFileOperation.deleteFile(srcArray, new FileManagerCallBack<String>() {
								@SuppressWarnings("unchecked")
								@Override
								public void onSuccess(String path, Object obj) {
									if(obj != null) {
										
										ArrayList<String> updatePathList = (ArrayList<String>)obj;
										mAppContext.mMusicScanManager.updatePhoneMeidaGallery(updatePathList, mMusicScanManagerOnUpdateListener, 
												new MusicScanManager.OnFinishListener() {
													@Override
													public void onSuccess() {
														mSupportFragmentManage.toast(mContext.getString(R.string.delete_success_str));
														Log.d(TAG, "updatePhoneMediaGallery success!!");
													}
													@Override
													public void onFailed(int errorCode, String msg) {
														Log.d(TAG, "onFailed ,errorCode = " + errorCode + " msg = " + msg);
													}
										});
									}
								}

								@SuppressWarnings("unchecked")
								@Override
								public void onFailed(int errorCode, String errorMsg, Object obj) {
									mSupportFragmentManage.toast(mAppContext.getString(R.string.delete_failed_str)+"\n"+errorMsg);
									if(obj != null) {
										if(srcArray.get(0).trackSrc == TrackFileInfo.SRC_PHONE_TRACK) {
											ArrayList<String> updatePathList = (ArrayList<String>)obj;
											mAppContext.mMusicScanManager.updatePhoneMeidaGallery(updatePathList, mMusicScanManagerOnUpdateListener, null);
										}
									}
								}

								@Override
								public void onCancled(Object obj) {
									Log.d(TAG, "Operation is canlced");
								}
							});
						}
						deleteDialog.dismiss();
					}
				});
				
				Button cancle = (Button)warningView.findViewById(R.id.dialog_warning_cancle_btn);
				cancle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteDialog.dismiss();
					}
				});
				
				// Touches outside do not close the warning; only its two buttons do.
				deleteDialog.setCanceledOnTouchOutside(false);
				deleteDialog.show();
				break;
			}

			// Records whether the paste dialog will copy or move. Next-play and delete leave the
			// paste state unchanged.
			switch (v.getId()) {
			case R.id.copy_btn:// 复制
				App.setPasteState(App.STATE_COPY);
				break;
			case R.id.move_btn:// 移动
				App.setPasteState(App.STATE_MOVE);
				break;
			default:
				break;
			}

		}
	};
	
	/**
	 * Closes the paste dialog and, for the paste button, runs the clipboard's copy or move into
	 * mStrFolder.
	 */
	private OnClickListener mPasteDialogListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mTrackPasteDialogFragment != null) {
				mTrackPasteDialogFragment.dismissAllowingStateLoss();
				mTrackPasteDialogFragment = null;
			}

			switch (v.getId()) {
			case R.id.paste_btn:// 粘贴

				final FileOperationManager mFileOperation = mAppContext.mFileOperation;
				final ArrayList<TrackFileInfo> srcPath =  App.getSrcFileUrlArray();
				// Without a file operation manager nothing happens, and the paste state is left as
				// it was.
				if(mFileOperation == null) {
					return;
				}
				// PASTING is set before starting so onResume and the broadcast do not reopen the
				// paste dialog and onClickEdit opens its dialog in pasting mode. Every callback
				// sets NONE again, and if copyFile returns false the state is reset at once.
				if(App.getPasteState() == App.STATE_COPY) {//copy
					App.setPasteState(App.STATE_PASTING);
					mFileProgressTitle = getActivity().getString(R.string.copying_str);
					boolean isAdded = mFileOperation.copyFile(srcPath, mStrFolder, mFprogressCallBack, new FileManagerCallBack<String>() {

						@SuppressWarnings("unchecked")
						@Override
						public void onSuccess(String path, Object obj) {
							App.setPasteState(App.STATE_NONE);
							// obj is taken as the list of affected paths. They are rescanned into
							// the phone gallery, and the success toast waits for that update.
							ArrayList<String> updateFileList = (ArrayList<String>)obj;
							if(updateFileList!= null && updateFileList.size() >0) {
								for(String x : updateFileList) {
									Log.d(TAG, "update path = " + x);
								}
								mAppContext.mMusicScanManager.updatePhoneMeidaGallery(updateFileList, mMusicScanManagerOnUpdateListener, 
										new MusicScanManager.OnFinishListener() {
									@Override
									public void onSuccess() {
										mSupportFragmentManage.Toast(R.string.copy_file_success, Toast.LENGTH_SHORT);
										Log.d(TAG, "update success");
									}
									@Override
									public void onFailed(int errorCode, String msg) {
										Log.d(TAG, "update failed,errorCode = " + errorCode + " msg = " + msg);
									}
								});
							}
							Log.d(TAG, "文件复制成功！！");
						}

						@SuppressWarnings("unchecked")
						@Override
						public void onFailed(int errorCode, String errorMsg, Object obj) {
							App.setPasteState(App.STATE_NONE);
							mSupportFragmentManage.Toast(mAppContext.getString(R.string.copy_file_failed)+"\n"+(errorMsg == null? "": errorMsg), Toast.LENGTH_SHORT);
							ArrayList<String> updateFileList = (ArrayList<String>)obj;
							if(updateFileList!= null && updateFileList.size() >0) {
								// On failure, partial results are rescanned without listeners, and
								// only when the source is a phone track.
								if((srcPath.get(0).trackSrc == TrackFileInfo.SRC_PHONE_TRACK)) {
									mAppContext.mMusicScanManager.updatePhoneMeidaGallery(updateFileList, null, null);
								}
							}
							Log.d(TAG, "文件复制失败！！");
						}

						@SuppressWarnings("unchecked")
						@Override
						public void onCancled(Object obj) {
							Log.d(TAG, "Operation is canlced");
							App.setPasteState(App.STATE_NONE);
							mSupportFragmentManage.Toast(R.string.cancle_success, Toast.LENGTH_SHORT);
							ArrayList<String> updateFileList = (ArrayList<String>)obj;
							if(updateFileList!= null && updateFileList.size() >0) {
								mAppContext.mMusicScanManager.updatePhoneMeidaGallery(updateFileList, mMusicScanManagerOnUpdateListener, null);
							}
						}
					});
					if(!isAdded) {
						App.setPasteState(App.STATE_NONE);
					}
					
				} else if(App.getPasteState() == App.STATE_MOVE) {//move

					App.setPasteState(App.STATE_PASTING);
					mFileProgressTitle = getActivity().getString(R.string.moving_str);
					boolean isAdded = mFileOperation.movefile(srcPath, mStrFolder, mFprogressCallBack, new FileManagerCallBack<String>() {

						@SuppressWarnings("unchecked")
						@Override
						public void onSuccess(String path, Object obj) {
							App.setPasteState(App.STATE_NONE);
							ArrayList<String> updateFileList = (ArrayList<String>)obj;
							if(updateFileList!= null && updateFileList.size() >0) {
								// For device sources, the last path belongs to the device side: it
								// is removed and sent to the device database, and the rest go to
								// the phone gallery. [a, b, c] sends c to the device and a, b to
								// the phone.
								if((srcPath.get(0).trackSrc == TrackFileInfo.SRC_DEVICE_TRACK) || (srcPath.get(0).trackSrc == TrackFileInfo.SRC_DEVICE_FOLDER)) {
									ArrayList<String> updateDeviceFileList = new ArrayList<String>();
									String newPath = updateFileList.get(updateFileList.size() - 1);
									updateFileList.remove(updateFileList.size() - 1);
									updateDeviceFileList.add(newPath);
									mAppContext.mMusicScanManager.updateDeviceMediaDatabse(updateDeviceFileList, null);
								}
								mAppContext.mMusicScanManager.updatePhoneMeidaGallery(updateFileList, mMusicScanManagerOnUpdateListener, 
										new MusicScanManager.OnFinishListener() {
									@Override
									public void onSuccess() {
										mSupportFragmentManage.Toast(R.string.move_file_success, Toast.LENGTH_SHORT);
										Log.d(TAG, "update media gallery sucess");
									}
									@Override
									public void onFailed(int errorCode, String msg) {
										Log.d(TAG, "update failed,errorCode = " + errorCode + " " + (msg == null? "":msg));
									}
								});
							}
						}

						@SuppressWarnings("unchecked")
						@Override
						public void onFailed(int errorCode, String errorMsg, Object obj) {
							App.setPasteState(App.STATE_NONE);
							mSupportFragmentManage.Toast(mAppContext.getString(R.string.move_file_failed)+"\n"+errorMsg, Toast.LENGTH_SHORT);
							ArrayList<String> updateFileList = (ArrayList<String>)obj;
							if(updateFileList!= null && updateFileList.size() >0) {
								if((srcPath.get(0).trackSrc == TrackFileInfo.SRC_DEVICE_TRACK) || (srcPath.get(0).trackSrc == TrackFileInfo.SRC_DEVICE_FOLDER)) {
									ArrayList<String> updateDeviceFileList = new ArrayList<String>();
									String newPath = updateFileList.get(updateFileList.size() - 1);
									updateFileList.remove(updateFileList.size() - 1);
									updateDeviceFileList.add(newPath);
									mAppContext.mMusicScanManager.updateDeviceMediaDatabse(updateDeviceFileList, null);
								}

								// After a failed move, the phone gallery is updated without
								// listeners and only for phone-track sources, after any device
								// path is split off.
								if(srcPath.get(0).trackSrc == TrackFileInfo.SRC_PHONE_TRACK) {
									mAppContext.mMusicScanManager.updatePhoneMeidaGallery(updateFileList, null, null);
								} 
							}
						}

						@SuppressWarnings("unchecked")
						@Override
						public void onCancled(Object obj) {
							Log.d(TAG, "operation is canlced");
							App.setPasteState(App.STATE_NONE);
							mSupportFragmentManage.Toast(getActivity().getString(R.string.cancle_success), Toast.LENGTH_SHORT);
							ArrayList<String> updateFileList = (ArrayList<String>)obj;
							if(updateFileList!= null && updateFileList.size() >0) {
								if((srcPath.get(0).trackSrc == TrackFileInfo.SRC_DEVICE_TRACK) || (srcPath.get(0).trackSrc == TrackFileInfo.SRC_DEVICE_FOLDER)) {
									ArrayList<String> updateDeviceFileList = new ArrayList<String>();
									String newPath = updateFileList.get(updateFileList.size() - 1);
									updateFileList.remove(updateFileList.size() - 1);
									updateDeviceFileList.add(newPath);
									mAppContext.mMusicScanManager.updateDeviceMediaDatabse(updateDeviceFileList, null);
								}
								mAppContext.mMusicScanManager.updatePhoneMeidaGallery(updateFileList, mMusicScanManagerOnUpdateListener, null);
							}
						}
					});
					if(!isAdded) {
						App.setPasteState(App.STATE_NONE);
					}

				}
				break;
			}

			// Any other button, such as cancel, sets the paste state to NONE, so the paste dialog
			// is not offered again until a new copy or move.
			if (v.getId() != R.id.paste_btn) {
				App.setPasteState(App.STATE_NONE);
			}
		}
	};
	
	
}
