/*
 * Shows the device's music as a list of folders, built by grouping the song list returned by
 * MpdCommonRequest.getTrackList by each song's parent path into FolderInfo entries. The folder
 * list is reloaded on pull-to-refresh, on database-update callbacks, on USB insert and pop idle
 * events, on resume outside a ViewPager, and when the fragment becomes visible with a refresh
 * pending. Every reload goes through tryGetFileList, then getDeviceFolderList, then getFolderInfo,
 * then updateFolderListUi, which rebuilds listFolder for the adapter. mOriFolderInfo keeps the
 * last grouping so that clicks and edit actions can find each folder's songs. Delete, copy and
 * move of a folder's tracks are coordinated through App-wide paste state and a source file list,
 * which FileOperationManager uses, with a lazily created progress dialog.
 */
package com.minelix.solo.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.minelix.ams501lib.communicate.data.DeviceIdleInfo;
import com.minelix.ams501lib.communicate.data.DeviceIdleInfoList;
import com.minelix.dms500.cover.StringsUtils;
import com.minelix.library.basis.Log;
import com.minelix.library.framework.OnDialogDestroyListener;
import com.minelix.library.mpd.EasyMpdDataCallback;
import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.data.AllList;
import com.minelix.library.mpd.data.Song;
import com.minelix.library.mpd.data.SongList;
import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.library.sortlistview.CharacterParser;
import com.minelix.library.sortlistview.PinyinComparator2;
import com.minelix.library.text.Str;
import com.minelix.solo.App;
import com.minelix.solo.R;
import com.minelix.solo.adapter.DeviceTrackFolderListAdapter;
import com.minelix.solo.adapter.DeviceTrackFolderListItemInfo;
import com.minelix.solo.fileManageTask.NormalOperationTask;
import com.minelix.solo.fileManageUnity.FileManagerCallBack;
import com.minelix.solo.fileManageUnity.FileManagerProgressCallback;
import com.minelix.solo.fileManageUnity.FileOperationManager;
import com.minelix.solo.fileManageUnity.TrackFileInfo;
import com.minelix.solo.util.AllListHelper;
import com.minelix.solo.util.BcsIdleManager;
import com.minelix.solo.util.FileProgressManager;
import com.minelix.solo.util.MpdUpdateDatabaseManager;
import com.minelix.solo.util.MusicScanManager;
import com.minelix.solo.util.TRACK_TYPE;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceTrackFolderListFragment extends BaseSupportFragment{
	protected String  TAG = " DeviceTrackFolderListFragment";
	
	protected  TextView txt_dir;
    protected ListView list_folder;
    protected    DeviceTrackFolderListAdapter  mAdapter;
    /**
     * Backing list of the adapter. It is created once in InitAllView, and updateFolderListUi
     * clears and refills this same object on every reload.
     */
    protected    List<DeviceTrackFolderListItemInfo>  listFolder;
    
    /**
     * Sets the length of preSelection.
     */
    protected  final static int MAX_FOLDER_DEPTH = 100;

    /**
     * Set to true in initViews and cleared in onResume.
     */
    protected  boolean flag_create;
	
	protected  boolean flag_play=false;
	
	protected  String  AddtoQueueString="";
	
	protected  int  preSelection[]=new int[MAX_FOLDER_DEPTH];
	
	protected   boolean  prefolder=false;
	
	private PullToRefreshListView mPullRefreshListView;
	private Context  mContext;
	String mDeviceRootDir;
	String mDeviceMusicDir;
	
	/**
	 * Path prefix that getFolderInfo uses to detect USB folders. It is also the path of the
	 * placeholder folder shown while a USB device is reported inserted.
	 */
	String USB_ROOT_DIR = "usb1";
	
	/**
	 * Used to post reloads so that they run as a separate message instead of inside the caller's
	 * callback.
	 */
	Handler mHandler = new Handler();
	
	private CharacterParser characterParser;

	private PinyinComparator2 pinyinComparator;
	
	/**
	 * Paste dialog. It is replaced on each show, and every path that shows another dialog or
	 * navigates away dismisses the current one first.
	 */
	private TrackEditDialogFragment mTrackPasteDialogFragment;
	private TrackEditDialogFragment mtrackEditDialogFragment;
	/**
	 * Created on the first progress callback of a copy or move, and set back to null on finish or
	 * cancel, so a later operation builds a fresh dialog.
	 */
	private Progress_dialog_fragment mProgressFragment;
	/**
	 * Set just before copyFile or movefile starts, because the progress callback reads it when it
	 * creates the dialog.
	 */
	private String mFileProgressTitle;
	
	/**
	 * When true, onResume skips loading, and the first load is left to onVisible.
	 */
	boolean mIsUnderViewPager;
	/**
	 * Result of the last getAllList call; set to null when that call fails.
	 */
	AllList  mAllList;
	/**
	 * Only the edit button does anything; add and play-all are empty.
	 */
	DeviceTrackFolderListAdapter.OnButtonClickListener mOnButtonClickListener = new DeviceTrackFolderListAdapter.OnButtonClickListener()
	{

		@Override
		public void onClickEdit(int position) {
			// Folders with a zero count, such as the placeholder entries, cannot be edited.
			if(listFolder.get(position).subCounts == 0)
			{
				return;
			}
			// Closes any previous edit dialog before a new one can be opened.
			if(mtrackEditDialogFragment != null)
				mtrackEditDialogFragment.dismiss();
			// While a copy, move or paste is pending, no new edit may start, because the edit
			// would overwrite the shared source list.
			if(App.getPasteState() != App.STATE_NONE)
			{
				return;
			}
			
			// Returns an empty list when the path is not in mOriFolderInfo, and that case is
			// rejected below.
			ArrayList<TrackFileInfo> list = getDirectoryTrackInfoList(listFolder.get(position).path);
			if(list.size() == 0)
			{
				return;
			}
			mtrackEditDialogFragment = new TrackEditDialogFragment();
			// These App-wide values are read later by the delete confirmation and by the paste
			// listener, so they must be set before the dialog is shown.
			App.setSrcFileUrlArray(list);
			App.setPasteContent(App.PASTE_CONTENT_FOLDER);
			mtrackEditDialogFragment.isPasting(false);
			mtrackEditDialogFragment.setDialogType(TrackEditDialogFragment.EDIT_DIALOG_TYPE_EDIT);
			mtrackEditDialogFragment.setOnClickListener(mEditDialogListener);
			mtrackEditDialogFragment.isNeedNextPlayBtn(false);
			mtrackEditDialogFragment.show(getFragmentManager());
		}

		@Override
		public void onClickAdd(int position) {
			
		}

		@Override
		public void onClickPlayAll(int position) {
			
		}
		
	};
	
	/**
	 * A single shared instance, so that removeCallbacks in the database listener can drop a reload
	 * that is still pending.
	 */
	Runnable mIdleChangeRunnable = new Runnable()
	{

		@Override
		public void run() {
			if (isViewDestroyed()) {
				return;
			}
			tryGetFileList();
		}
		
	};
	
	MpdUpdateDatabaseManager.OnMpdUpdateDatabaseListener onMpdUpdateDatabaseListener = new MpdUpdateDatabaseManager.OnMpdUpdateDatabaseListener()
	{

		@Override
		public void onUpdate(int updateType) {
			if (isViewDestroyed()) {
				return;
			}
			// While the fragment is hidden, the listener only marks the list as stale; onVisible
			// performs the reload later.
			if(isVisible == false)
			{
				needRefresh = true;
				return;
			}
			Log.d(TAG,"try refresh now");
			// Removing before posting keeps at most one queued reload, however many update events
			// arrive in a burst.
			mHandler.removeCallbacks(mIdleChangeRunnable);
			mHandler.post(mIdleChangeRunnable);
		}
		
	};
	
	BcsIdleManager.OnBcsIdleListener bcsIdleListener = new BcsIdleManager.OnBcsIdleListener()
	{

		@Override
		public void onGetIdle(DeviceIdleInfoList list) {
			// Each USB insert or pop entry in the batch starts its own reload, so a batch with two
			// such entries reloads twice.
			for(DeviceIdleInfo item : list.mIdleList)
			{
				if(item.type == DeviceIdleInfo.TYPE.TYPE_UsbInsert)
				{
					Log.d(TAG,"find usb insert now");
					if (isViewDestroyed()) {
						continue;
					}
					tryGetFileList();
				}
				else if(item.type == DeviceIdleInfo.TYPE.TYPE_UsbPop)
				{
					Log.d(TAG,"find usb pop now");
					if (isViewDestroyed()) {
						continue;
					}
					tryGetFileList();
				}
			}
		}
		
	};
	@Override
	public String getFragmentName() {
		return "DeviceTrackFolderListFragment";
	}
	
	/**
	 * Folder grouping from the latest load. It is replaced as a whole on each load and searched by
	 * path in getSongListOfPath and getDirectoryTrackInfoList.
	 */
	protected List<FolderInfo> mOriFolderInfo;
	/**
	 * One folder path, its song count and its songs. Placeholders pass a null song with a count of
	 * 0, so their trackList holds one null element; callers check subCounts before they read the
	 * songs.
	 */
	class FolderInfo
	{
		public String path;
		public int subCounts;
		public List<Song> trackList;
		public FolderInfo(String p,int sub,Song song)
		{
			path = p;
			subCounts = sub;
			trackList = new ArrayList<>();
			trackList.add(song);
		}
	}
	@Override
	public void initViews(View view) {
		super.initViews(view);
		
		// A null adapter makes the first updateFolderListUi create a new adapter and attach it to
		// this view.
		mAdapter=null;
		flag_create=true;
		// Empty until the first load, so path lookups before then find nothing.
		mOriFolderInfo = new ArrayList<>();
		// Both listeners registered here are removed again in onDestroyView.
		mAppContext.mMpdUpdateDatabaseManager.addOnMpdUpdateDatabaseListener(onMpdUpdateDatabaseListener);
		mContext = getActivity();
		mDeviceRootDir = mContext.getString(R.string.device_root);
		mDeviceMusicDir = mAppContext.getDeviceMusicDirectory();
		mAppContext.mBcsIdleManager.addOnBcsIdleListener(bcsIdleListener);
		InitAllView(view);
	}
	
	protected void InitAllView(View view)
	{
    	pinyinComparator = new PinyinComparator2();
		mPullRefreshListView = (PullToRefreshListView)view.findViewById(R.id.list_folder);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.  
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),  
				         DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE |  
				         DateUtils.FORMAT_ABBREV_ALL);  
				
				// 显示最后更新的时间  
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label); 
        		// Asks for a database update first. On success it reloads after 100 ms, and
        		// getDeviceFolderList then ends the refresh animation. On error it only ends the
        		// animation.
        		MpdCommonRequest.updateDataBase(null, new IMpdDataCallback<MpdResponse>() {

                    @Override
                    public void onSuccess(MpdResponse data) {
                        mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								tryGetFileList();
							}
						}, 100);
                    }

                    @Override
                    public void onError(int error, String message) {
        				mPullRefreshListView.onRefreshComplete();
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
		
  	  	// listFolder must exist before any updateFolderListUi call, because that method clears it
  	  	// without a null check.
  	  	listFolder=new ArrayList<DeviceTrackFolderListItemInfo>();
  	  	list_folder=  mPullRefreshListView.getRefreshableView();
  	  	txt_dir = (TextView)view.findViewById(R.id.text_dir);
  	  	
  	  	list_folder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the pull-to-refresh header occupies position 0
				int new_position = position - 1;
				Log.d(TAG,"position = " + new_position);
				DeviceTrackFolderListItemInfo tmp = listFolder.get(new_position);
				
				DeviceTrackListFragment fragment = new DeviceTrackListFragment();
				fragment.setTrackType(TRACK_TYPE.TRACK_TYPE_UNDER_FOLDER);
				fragment.setFolder(tmp.path);
				fragment.setIfNeedMainTitle(true);
				Log.d(TAG,"info.path = " + tmp.path);
				// Receives null for folders whose count is zero or whose path is not in
				// mOriFolderInfo.
				fragment.setSongList(getSongListOfPath(tmp.path));
				String title = tmp.path;
				try
				{
					// Takes the part after the last slash, so "usb1/Music/Rock" gives "Rock". A
					// path with no slash gives lastIndexOf -1 and so substring(0), which is the
					// whole path. Any exception leaves the full path as the title.
					title = tmp.path.substring(tmp.path.lastIndexOf("/") + 1,tmp.path.length());
				}catch(Exception e)
				{}
				fragment.setMainTitle(title);
				// Closes the paste dialog before moving to the track list.
				if(mTrackPasteDialogFragment != null)
					mTrackPasteDialogFragment.dismiss();
				showNewFragment(fragment);
			}
		});
  	  	
  		list_folder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(TAG,"list_alltracks onItemSelected = "+position);
		        // Passes the raw list-view position, which still includes the header row.
		        if(mAdapter!=null)
		          {
		    		  mAdapter.SetSelectedId(position);
		              mAdapter.notifyDataSetChanged();
		          }
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	/**
	 * Linear search by exact path. It returns null when the path is absent, and also for a folder
	 * with a zero count, so the placeholder's null element is never handed out.
	 */
	private List<Song> getSongListOfPath(String path)
	{
		for(FolderInfo item : mOriFolderInfo)
		{
			if(item.path.equals(path))
			{
				Log.d(TAG,"find path = " + item.path + " subCounts = " + item.subCounts);
				if(item.subCounts == 0)
					return null;
				
				return item.trackList;
			}
		}
		
		return null;
	}
	
	/**
	 * Converts a folder's songs into TrackFileInfo entries tagged SRC_DEVICE_TRACK. The paste
	 * listener checks that tag to see that the source is already on the device.
	 */
	private ArrayList<TrackFileInfo> getDirectoryTrackInfoList(String path)
	{
		ArrayList<TrackFileInfo> list = new ArrayList<>();
		List<Song> songList = null;
		for(FolderInfo item : mOriFolderInfo)
		{
			if(item.path.equals(path))
			{
				songList = item.trackList;
				break;
			}
		}
		if(songList != null)
		{
			Log.d(TAG,"songList size = " + songList.size());
			for(Song item : songList)
			{
				TrackFileInfo f = new TrackFileInfo(TrackFileInfo.SRC_DEVICE_TRACK, item.file, item.getTitle());
				list.add(f);
			}
		}
		return list;
	}
	
	@Override
	protected void onVisible() {
		Log.d(TAG,getFragmentName() + " onVisible ");
		if(App.getPasteContent() == App.PASTE_CONTENT_FOLDER)
        {
        	if((App.getPasteState() == App.STATE_COPY) || (App.getPasteState() == App.STATE_MOVE))
        	{
        		mTrackPasteDialogFragment = new TrackEditDialogFragment();
        		mTrackPasteDialogFragment.setDialogType(TrackEditDialogFragment.EDIT_DIALOG_TYPE_PASTE);
        		mTrackPasteDialogFragment.setOnClickListener(mPasteDialogListener);
        		mTrackPasteDialogFragment.show(getFragmentManager());
        	}
        }
		if((mAdapter == null) || needRefresh)
		{
			mHandler.post(new Runnable()
			{

				@Override
				public void run() {
					// Cleared just before the reload, so an update that arrives during the load
					// sets the flag again.
					needRefresh = false;
					tryGetFileList();
				}
				
			});
		}
	}
	
	@Override
	protected void onInvisible() {
		super.onInvisible();
		if(mTrackPasteDialogFragment != null)
		{
			mTrackPasteDialogFragment.dismiss();
		}
	}

	
	@Override
	protected IntentFilter getIntentFilter() {
		// Adds the action that onReceiveBroadcast handles to the filter from the base class.
		IntentFilter intentFilter = super.getIntentFilter();
		intentFilter.addAction("track_edit_dialog_receive");
		return intentFilter;
	}	
	
	/**
	 * Repeats the paste-dialog step of onVisible, for callers that need the dialog without a
	 * reload.
	 */
	public void notifyShow()
	{
		if(App.getPasteContent() == App.PASTE_CONTENT_FOLDER)
        {
        	if((App.getPasteState() == App.STATE_COPY) || (App.getPasteState() == App.STATE_MOVE))
        	{
        		mTrackPasteDialogFragment = new TrackEditDialogFragment();
        		mTrackPasteDialogFragment.setDialogType(TrackEditDialogFragment.EDIT_DIALOG_TYPE_PASTE);
        		mTrackPasteDialogFragment.setOnClickListener(mPasteDialogListener);
        		mTrackPasteDialogFragment.show(getFragmentManager());
        	}
        }
	}
	

	@Override
	public void onResume() {
		
		super.onResume();
		// onResume runs after initViews, so flag_create is true only between view creation and the
		// first resume.
		flag_create=false;
		if(mIsUnderViewPager == false)
		{
			// Outside a ViewPager, onVisible is not relied on for loading, so the list loads on
			// every resume.
			tryGetFileList();
		}
	}

	@Override 
	public void onPause() {
		
		super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregisters the listeners so that database and USB callbacks stop reaching this fragment
		// after its view is gone.
		mAppContext.mMpdUpdateDatabaseManager.removeOnMpdUpdateDatabaseListener(onMpdUpdateDatabaseListener);
		mAppContext.mBcsIdleManager.removeOnBcsIdleListener(bcsIdleListener);
		list_folder.setAdapter(null);
		// Cleared so that the next view creation attaches a new adapter to its new ListView.
		mAdapter = null;
	}
	
	/**
	 * Common entry point for every reload. It does nothing once the view is destroyed, because the
	 * later steps touch views.
	 */
	public void tryGetFileList()
	{
		if (isViewDestroyed()) {
			return;
		}
        
		getDeviceFolderList();
	}
	
	boolean isMusicFile(File file)
	{
		String shortName = file.getName().toString();
		String ext = StringsUtils.getExtension(shortName);
		
		// Uses exact equals, so it matches only when getExtension returns exactly "mp3", "wav" or
		// "aac".
		return (ext.equals("mp3") || ext.equals("wav") || ext.equals("aac"));
	}
 
	/**
	 * Groups songs by Str.getPath of their file, using a linear search per song, and drops songs
	 * whose parent is null. For example, parents P, M, P, where M equals mDeviceMusicDir, give [M
	 * count 1, P count 2]: P is appended, M is inserted at index 0, and the second P raises P's
	 * count.
	 */
	private List<FolderInfo> getFolderInfo(List<Song> list)
	{
		List<FolderInfo> newList = new ArrayList<>();
		boolean hasMusicDev = false;
		boolean hasUsbDir = false;
		for(int i = 0;i < list.size();i++)
		{
			Song song = list.get(i);
			String parent = Str.getPath(song.file);
			if(parent == null)
				continue;
			boolean test = false;
			for(FolderInfo item : newList)
			{
				if(parent.equals(item.path))
				{
					item.subCounts++;
					item.trackList.add(song);
					test = true;
					break;
				}
			}
				
			if(test == false)
			{
				if(parent.equals(mDeviceMusicDir))
				{
					// The music directory is always placed at index 0, and updateFolderListUi
					// keeps index 0 out of the sort.
					newList.add(0, new FolderInfo(parent,1,song));
					hasMusicDev = true;
				}
				else
					newList.add(new FolderInfo(parent,1,song));
				
				// Plain prefix test: any parent path that begins with USB_ROOT_DIR counts as a USB
				// folder.
				if(parent.startsWith(USB_ROOT_DIR))
				{
					hasUsbDir = true;
				}
			}
		}
		if(hasMusicDev == false)
		{
			// Ensures the music directory always appears, with a count of 0 when it holds no
			// songs.
			newList.add(0, new FolderInfo(mDeviceMusicDir,0,null));
		}
		if(hasUsbDir == false && mAppContext.mHasUsbInsert == true)
		{
			// Inserted at index 0 after the music entry, so the list starts with [usb1, music,
			// ...] and the USB placeholder becomes the unsorted top item.
			newList.add(0,new FolderInfo(USB_ROOT_DIR,0,null));
			Log.d(TAG,"check usb dir now!!");
			// Checks whether the USB device really has directories. This callback edits
			// mOriFolderInfo, not newList, so it relies on the caller having stored this result
			// there first.
			mAppContext.getUsbDirectorys(new NormalOperationTask.NormalOperationCallback()
			{

				@Override
				public void onResult(boolean success, Object data) {
					boolean isExist = false;
					if(success)
					{
						// A successful result is treated as a list, and a non-empty list means the
						// USB folder has content.
						isExist =  ((ArrayList<?>)data).size() > 0;
					}
					if(success == true && isExist == true)
					{
						//Usb has files don't needs to delete
					}
					else
					{
						if (isViewDestroyed()) {
							return;
						}
						Log.d(TAG,"Usb direcotry not exists, so refresh folder");
						
						// Removes the entry only if index 0 is still the USB placeholder, so a
						// list that has since changed is left intact.
						if(mOriFolderInfo.get(0).path.equals(USB_ROOT_DIR))
						{
							mOriFolderInfo.remove(0);
						}
						// Clearing the flag stops later loads from adding the placeholder again.
						mAppContext.mHasUsbInsert = false;
						updateFolderListUi(mOriFolderInfo);
					}
				}
				
			});
		}
		return newList;
	}
	
	private void getDeviceFolderList() {
		// On success the list is built from the track list at once. When the result is complete,
		// it is rebuilt a second time after getAllList adds extra entries.
		MpdCommonRequest.getTrackList(null, new IMpdDataCallback<SongList>() {

            @Override
            public void onSuccess(SongList data) {
            	if (isViewDestroyed()) {
					return;
				}
            	if(data.isComplete())
        		{
        			MpdCommonRequest.getAllList(null, new EasyMpdDataCallback<AllList>(data) {
						
						@Override
						public void onSuccess(AllList value) {
							// mObject1 holds the SongList given to the EasyMpdDataCallback
							// constructor.
							SongList songList = (SongList)mObject1;
							mAllList = value;
							if (isViewDestroyed()) {
								return;
							}
							// Each string from getValidPlaylist becomes a Song with only its file
							// set, so it is grouped by its parent path like a track.
							for(String item : AllListHelper.getValidPlaylist(mAllList))
							{
								Song tmp = new Song();
								tmp.setFile(item);
								songList.list.add(tmp);
							}
							
							// Replaces the grouping built from the plain track list earlier in the
							// outer callback.
							mOriFolderInfo = getFolderInfo(songList.list);
							updateFolderListUi(mOriFolderInfo);
						}
						
						@Override
						public void onError(final int error, final String message) {
							Log.d(TAG,"can't get trackList,errorCode=" + error + ",message=" + message);
							if (isViewDestroyed()) {
								return;
							}
							mAllList = null;
						}
					});
        		}
            	Log.d(TAG,"getTrackList success,data size = " + data.list.size());
        		mOriFolderInfo = getFolderInfo(data.list);
        		updateFolderListUi(mOriFolderInfo);
        		// Ends the pull-to-refresh animation for refreshes started by a pull and for other
        		// loads alike.
        		mPullRefreshListView.onRefreshComplete();
            }

            @Override
            public void onError(final int error, final String message) {
            	Log.d(TAG,"can't get trackList,errorCode=" + error + ",message=" + message);
            	if (isViewDestroyed()) {
            		return;
            	}
            	mPullRefreshListView.onRefreshComplete();
            }

        });
	}
	
	@Override
	public void setIsUnderViewPager(boolean b)
	{
		mIsUnderViewPager = b;
	}
	
	/**
	 * Converts folders to list items, using the last path segment as the name and falling back to
	 * the full path when Str.getLastName returns null. The first folder stays on top, the rest are
	 * sorted with PinyinComparator2, and a summary item holding the folder count is added at the
	 * end.
	 */
	private void updateFolderListUi(List<FolderInfo> listInfo)
	{
		Log.d(TAG,"updateFolderListUi");
		listFolder.clear();
		DeviceTrackFolderListItemInfo item;
		for(FolderInfo info : listInfo)
		{
			item = new DeviceTrackFolderListItemInfo(
					Str.getLastName(info.path) == null ? info.path : Str.getLastName(info.path),
					R.drawable.icon_list_folder,
					info.subCounts, info.path);
			listFolder.add(item);
		}
		// getFolderInfo always adds at least the music directory entry, so this guard only matters
		// for other callers.
		if(!listFolder.isEmpty())
		{
			// keep the first folder on top, sort the rest, then append the count item
			DeviceTrackFolderListItemInfo tmp = listFolder.remove(0);
			Collections.sort(listFolder, pinyinComparator);
			listFolder.add(0, tmp);
			// The size is taken after the first item is put back, so 4 folders produce a summary
			// item with 4.
			listFolder.add(new DeviceTrackFolderListItemInfo(listFolder.size()));
		}
		
		if(mAdapter==null)
		{
			// The adapter is built once per view; later loads only refresh it with the same list.
			mAdapter=new DeviceTrackFolderListAdapter(getActivity(),listFolder);
			list_folder.setAdapter(mAdapter);
			mAdapter.setOnButtonClickListener(mOnButtonClickListener);
		}
		else
		{
			   mAdapter.refresh(listFolder);
		}
	}
	
    /**
     * An empty filter shows the full list object. Otherwise it keeps items whose name or sort
     * letters contain the filter without regard to case, so "ro" keeps "Rock".
     */
    private void filterData(String filterStr) {
        List<DeviceTrackFolderListItemInfo> filterDateList = new ArrayList<DeviceTrackFolderListItemInfo>();
         
        if(TextUtils.isEmpty(filterStr)){
                filterDateList = listFolder;
        }else{
       	 	filterDateList.clear();
                for(DeviceTrackFolderListItemInfo sortModel : listFolder){
                        String name = sortModel.getName();
                        if(name.toLowerCase().indexOf(filterStr.toLowerCase()) != -1 || 
                            sortModel.getSortLetters().toLowerCase().indexOf(filterStr.toLowerCase()) != -1){
                                filterDateList.add(sortModel);
                        }
                }
        }
         
        if(mAdapter != null)
        {
			mAdapter.refresh(filterDateList);
		}
    }
    
    /**
     * The paste button copies or moves the source list into mDeviceRootDir according to the App
     * paste state; any other button ends the paste. Only the first source entry is checked: if it
     * is already a device track, success is reported without touching files.
     */
    private View.OnClickListener mPasteDialogListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			int id = v.getId();
			mTrackPasteDialogFragment.dismiss();
			if(id == R.id.paste_btn)
			{
				FileOperationManager fileOperation = mAppContext.mFileOperation;
				ArrayList<TrackFileInfo> srcPath = App.getSrcFileUrlArray();
				if(fileOperation == null)
				{
					return ;
				}
				if(App.getPasteState() == App.STATE_COPY)
				{
					if(srcPath.get(0).trackSrc == TrackFileInfo.SRC_DEVICE_TRACK)
					{
						mSupportFragmentManage.Toast(mAppContext.getString(R.string.copy_file_success), 0);
						App.setPasteState(App.STATE_NONE);
						return;
					}
					// STATE_PASTING blocks new edits in onClickEdit while the operation runs.
					App.setPasteState(App.STATE_PASTING);
					mFileProgressTitle = mAppContext.getString(R.string.copying_str);
					// A false return means the operation did not start, so the state is reset at
					// once instead of waiting for a callback.
					if(!fileOperation.copyFile(srcPath, mDeviceRootDir, mFprogressCallBack, new FileManagerCallBack<String>(){

						@Override
						public void onSuccess(String data, Object data2) {
							mSupportFragmentManage.Toast(R.string.copy_file_success, 0);
							App.setPasteState(App.STATE_NONE);
							// A rescan is requested after a successful copy; the list reloads only
							// through the database-update listener.
							mAppContext.mMusicScanManager.updateDeviceMediaDatabse(null, new MusicScanManager.OnFinishListener()
		        			{

								@Override
								public void onSuccess() {
									Log.d(TAG,"updateSuccess ,so try to getFileList");
								}

								@Override
								public void onFailed(int errorCode, String message) {
									Log.d(TAG,"update failed, errorCode = " + errorCode + "message = " + (message == null ? "" : message));
								}
		        				
		        			});
							Log.d(TAG,"文件复制成功！！");
						}

						@Override
						public void onFailed(int errorCode, String message,
								Object data) {
							App.setPasteState(App.STATE_NONE);
							mSupportFragmentManage.Toast(R.string.copy_file_failed, 0);
							Log.d(TAG,"文件复制失败！！");
						}

						@Override
						public void onCancled(Object data) {
							Log.d(TAG,"Operation is canlced");
							App.setPasteState(App.STATE_NONE);
							mSupportFragmentManage.Toast(R.string.cancle_success, 0);
							@SuppressWarnings("unchecked")
							ArrayList<String> list = (ArrayList<String>)data;
							
							// Only a cancel that has already handled some files triggers a rescan.
							if(list != null && list.size() > 0)
							{
								mAppContext.mMusicScanManager.updateDeviceMediaDatabse(null, new MusicScanManager.OnFinishListener()
			        			{

									@Override
									public void onSuccess() {
									}

									@Override
									public void onFailed(int errorCode,
											String message) {
									}
			        				
			        			});
							}
						}
						
					}))
					{
						App.setPasteState(App.STATE_NONE);
					}
				}
				else if(App.getPasteState() == App.STATE_MOVE)
				{
					if(srcPath.get(0).trackSrc == TrackFileInfo.SRC_DEVICE_TRACK)
					{
						mSupportFragmentManage.Toast(mAppContext.getString(R.string.move_file_success), 0);
						App.setPasteState(App.STATE_NONE);
						return;
					}
					App.setPasteState(App.STATE_PASTING);
					mFileProgressTitle = mAppContext.getString(R.string.moving_str);
					if(!fileOperation.movefile(srcPath, mDeviceRootDir, mFprogressCallBack, new FileManagerCallBack<String>(){

						@Override
						public void onSuccess(String data, Object data2) {
							mSupportFragmentManage.Toast(R.string.move_file_success, 0);
							App.setPasteState(App.STATE_NONE);
							// When a result list comes back, a phone source also gets
							// updatePhoneMeidaGallery with that list, and then the device database
							// is rescanned.
							if(data2 != null)
							{
								if(srcPath.get(0).trackSrc == TrackFileInfo.SRC_PHONE_TRACK)
								{
									@SuppressWarnings("unchecked")
									ArrayList<String> list = (ArrayList<String>)data2;
									if(data2 != null)
									{
										mAppContext.mMusicScanManager.updatePhoneMeidaGallery(list, null, null);
									}
								}
								
								mAppContext.mMusicScanManager.updateDeviceMediaDatabse(null, new MusicScanManager.OnFinishListener()
			        			{

									@Override
									public void onSuccess() {
									}

									@Override
									public void onFailed(int errorCode,
											String message) {
									}
			        				
			        			});
							}
						}

						@Override
						public void onFailed(int errorCode, String message,
								Object data) {
							App.setPasteState(App.STATE_NONE);
							mSupportFragmentManage.Toast(mAppContext.getString(R.string.move_file_failed) + " " + (message == null ? "" : message), 0);
						}

						@Override
						public void onCancled(Object data) {
							Log.d(TAG,"operation is canlced");
							App.setPasteState(App.STATE_NONE);
							mSupportFragmentManage.Toast(mAppContext.getString(R.string.cancle_success), 0);
							
							@SuppressWarnings("unchecked")
							ArrayList<String> list = (ArrayList<String>)data;
							if(list != null && list.size() > 0)
							{
								mAppContext.mMusicScanManager.updateDeviceMediaDatabse(null, new MusicScanManager.OnFinishListener()
			        			{

									@Override
									public void onSuccess() {
									}

									@Override
									public void onFailed(int errorCode,
											String message) {
									}
			        				
			        			});
								// The phone gallery is updated only for phone sources, after the
								// device rescan has been requested.
								if(srcPath.get(0).trackSrc == TrackFileInfo.SRC_PHONE_TRACK)
								{
									mAppContext.mMusicScanManager.updatePhoneMeidaGallery(list, null, null);
								}
							}
						}
						
					}))
					{
						App.setPasteState(App.STATE_NONE);
					}
				}
			}
			else
			{
				// Any button other than paste abandons the pending copy or move.
				App.setPasteState(App.STATE_NONE);
			}
		}
    };
    
    /**
     * One shared instance is used for every copy and move. The dialog is created on the first
     * callback, updated for values 0 to 99, and closed for 100 or -1.
     */
    public FileManagerProgressCallback mFprogressCallBack = new FileManagerProgressCallback() {
		// These fields persist across operations, because this instance is reused, and they hold
		// the latest values for the destroy listener.
		int oldValue = 0;
		long curCount = 0,talCount = 0;
		String fileName;
		double oldSpeed = 0;
		@Override
		public void onProgress(int value, long currentCount, long totalCount,
				String currentName, String oldPath, String newPath, double spendSecondTime) {
			fileName = currentName;
			curCount = currentCount;
			talCount = totalCount;
			if(null == mProgressFragment)
			{
				mProgressFragment = new Progress_dialog_fragment();
				mProgressFragment.setTitle(mFileProgressTitle);
				mProgressFragment.setToPath(mContext.getString(R.string.to_str) + newPath);
				mProgressFragment.setFromPath(mContext.getString(R.string.from_str) + oldPath);
				mProgressFragment.setfileName(mContext.getString(R.string.name) + currentName);
				mProgressFragment.setProgress(0, 0, totalCount);
				mProgressFragment.setSpeed(spendSecondTime);
				mProgressFragment.setCancleBtnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The destroy listener is cleared before dismissing, so a user cancel does
						// not show the background-progress toast and notification.
						mProgressFragment.setOnDialogDestroyListener(null);
						mProgressFragment.dismissAllowingStateLoss();
						mAppContext.mFileOperation.cancleCurentTask();
						mProgressFragment = null;
					}});
				mProgressFragment.show(getFragmentManager());
				// When the dialog is destroyed in any other way, the last known progress moves
				// into FileProgressManager so that it continues outside the dialog.
				mProgressFragment.setOnDialogDestroyListener(new OnDialogDestroyListener() {
					@Override
					public void onDestroy() {
						Log.d(TAG,"progress dialog is destoryed !!!kto");
						mSupportFragmentManage.Toast(R.string.doinbackground, Toast.LENGTH_SHORT);
						FileProgressManager.RemoteViewInfo info = FileProgressManager.getInstance().new RemoteViewInfo();
						info.setName(fileName);
						info.setTitle(mFileProgressTitle);
						info.setPercent(oldValue);
						info.setFinish(false);
						info.setCurSize(curCount);
						info.setTotalSize(talCount);
						FileProgressManager.getInstance().updateRemoteViews(info);
					}
				});
			}
			
			if(null == mProgressFragment)
			{
				return;
			}
			if((value >= 0) && (value < 100))
			{
				// Skips updates when neither the percent nor the speed changed since the last
				// call.
				if(oldValue != value || oldSpeed != spendSecondTime)
				{
					oldValue = value;
					oldSpeed = spendSecondTime;
					// While the dialog is paused and not cancelled, progress goes to the
					// FileProgressManager views instead of the dialog.
					if((mProgressFragment.isPaused()) && (!mProgressFragment.isCancled()))
					{
						FileProgressManager.RemoteViewInfo info = FileProgressManager.getInstance().new RemoteViewInfo();
						info.setName(currentName);
						info.setTitle(mFileProgressTitle);
						info.setPercent(value);
						info.setFinish(false);
						info.setSpeed_b(spendSecondTime);
						info.setCurSize(currentCount);
						info.setTotalSize(totalCount);
						FileProgressManager.getInstance().updateRemoteViews(info);
					}
					else
					{
						mProgressFragment.setfileName(mContext.getString(R.string.name) + currentName);
						mProgressFragment.setToPath(mContext.getString(R.string.to_str) + newPath);
						mProgressFragment.setSpeed(spendSecondTime);
						mProgressFragment.setProgress(value, currentCount, totalCount);
					}
				}
			}
			if((value == 100) || (value == -1))//finish
			{
				// A paused dialog means progress was shown through FileProgressManager, so those
				// views are removed on finish.
				if(mProgressFragment.isPaused())
				{
					FileProgressManager.getInstance().deleteRemoteViews();
				}
				// Cleared first, so the dismiss below does not run the background-progress
				// handling.
				mProgressFragment.setOnDialogDestroyListener(null);
				// Dismisses only while the dialog is still attached to a fragment manager.
				if(mProgressFragment.getFragmentManager() != null)
				{
					mProgressFragment.dismissAllowingStateLoss();
				}
				mProgressFragment = null;
			}
		}
	};
    
	/**
	 * Delete opens a confirmation that deletes App's source list, rescans, and then reloads. Copy
	 * and move show the paste dialog and record the chosen operation in App state.
	 */
	private View.OnClickListener mEditDialogListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			mtrackEditDialogFragment.dismiss();
			if(id == R.id.delete_btn)
			{
				final Dialog deleteDialog = new Dialog(mContext, R.style.NoFrameDialog);
				deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				
				LayoutInflater inflater = LayoutInflater.from(mContext);
				View view = inflater.inflate(R.layout.dialog_delete_warning, null);
				deleteDialog.setContentView(view);
				Button confirmBtn = (Button)view.findViewById(R.id.dialog_warning_confirm_btn);
				confirmBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FileOperationManager fileOperation = mAppContext.mFileOperation;
						ArrayList<TrackFileInfo> mList = App.getSrcFileUrlArray();
						// Skips the delete when the file manager or the source list is missing or
						// empty, but the dialog still closes.
						if(fileOperation != null && mList != null && mList.size() > 0)
						{
							fileOperation.deleteFile(mList, new FileManagerCallBack<String>(){
								@Override
								public void onSuccess(String data, Object data2) {
									mSupportFragmentManage.Toast(mContext.getString(R.string.delete_success_str), 0);
				        			mAppContext.mMusicScanManager.updateDeviceMediaDatabse(null, new MusicScanManager.OnFinishListener()
				        			{

										@Override
										public void onSuccess() {
											// Reloads only after the rescan succeeds, so the list
											// reflects the removed files.
											tryGetFileList();
										}

										@Override
										public void onFailed(int errorCode,
												String message) {
											Log.d(TAG,"DeviceTrackFolder failed,errorCode = " + errorCode + "message = " + (message == null ? "" : message));
										}
				        				
				        			});
								}
								
								@Override
								public void onFailed(int errorCode, String message,
										Object data) {
									mSupportFragmentManage.Toast(mContext.getString(R.string.delete_failed_str) + (message == null ? "" : message), 0);
								}

								@Override
								public void onCancled(Object data) {
									Log.d(TAG,"Operation is canlced");
								}
							});
						}
						deleteDialog.dismiss();
					}
				});
				Button cancleBtn = (Button)view.findViewById(R.id.dialog_warning_cancle_btn);
				cancleBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						deleteDialog.dismiss();
					}
				});
				// Touches outside the dialog are ignored, so only the two buttons close it.
				deleteDialog.setCanceledOnTouchOutside(false);
				deleteDialog.show();
			}
			else if((id == R.id.copy_btn) || (id == R.id.move_btn))
			{
				if(mTrackPasteDialogFragment != null)
					mTrackPasteDialogFragment.dismiss();
				mTrackPasteDialogFragment = new TrackEditDialogFragment();
				mTrackPasteDialogFragment.setDialogType(TrackEditDialogFragment.EDIT_DIALOG_TYPE_PASTE);
				mTrackPasteDialogFragment.setOnClickListener(mPasteDialogListener);
				mTrackPasteDialogFragment.show(getFragmentManager());
			}
			
			// The paste dialog is already shown, but its listener reads App state only when
			// clicked, so setting the state after showing is enough.
			if(id == R.id.copy_btn)
			{
				App.setPasteState(App.STATE_COPY);
			}
			else if(id == R.id.move_btn)
			{
				App.setPasteState(App.STATE_MOVE);
			}
		}
	};
	
	/**
	 * Starts true so the first onVisible loads the list. The database listener sets it while the
	 * fragment is hidden, and the runnable posted by onVisible clears it.
	 */
	boolean needRefresh = true;
	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		// A show broadcast opens the paste dialog only when single tracks are being copied or
		// moved. A hide broadcast dismisses any paste dialog.
		if("track_edit_dialog_receive".equals(intent.getAction()))
		{
			Log.d(TAG,"receive TrackEditDialogFragment action");
			boolean isShow = intent.getBooleanExtra("track_edit_dialog_show_state", false);
			if(isShow)
			{
				if(App.getPasteContent() == App.PASTE_CONTENT_TRACK)
				{
		        	if((App.getPasteState() == App.STATE_COPY) || (App.getPasteState() == App.STATE_MOVE))
		        	{
		        		mTrackPasteDialogFragment = new TrackEditDialogFragment();
		        		mTrackPasteDialogFragment.setDialogType(TrackEditDialogFragment.EDIT_DIALOG_TYPE_PASTE);
		        		mTrackPasteDialogFragment.setOnClickListener(mPasteDialogListener);
		        		mTrackPasteDialogFragment.show(getFragmentManager());
		        	}
				}
			}
			else
			{
				if(!isShow && mTrackPasteDialogFragment != null)
				{
					mTrackPasteDialogFragment.dismiss();
				}
			}
		}
	}

	@Override
	public int getFragmentLayoutResId() {
		return R.layout.fragment_device_forderlist_2;
	}
}
