/*
 * Lists the phone folders that hold music, one row per folder with its track count, built from
 * MediaStore audio rows plus the music scan manager's file list. The gathering step
 * (getFolderListFromCursor) fills mOriFolderInfo, and updateFolderListUi then turns it into sorted
 * adapter rows with a footer item, so the two always run in that order. Tapping a row opens a
 * PhoneTrackListFragment for that folder. The edit button stores the folder as the app-wide paste
 * source in App statics and opens a dialog whose copy, move and delete choices drive
 * FileOperationManager. A paste dialog is shown whenever a folder or files copy/move is pending in
 * App, and scan, download and file-operation callbacks rebuild the list afterwards.
 */
package com.minelix.solo.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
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

import com.minelix.dms500.cover.StringsUtils;
import com.minelix.library.basis.Log;
import com.minelix.library.framework.OnDialogDestroyListener;
import com.minelix.library.sortlistview.CharacterParser;
import com.minelix.library.sortlistview.PinyinComparator2;
import com.minelix.library.text.Str;
import com.minelix.solo.App;
import com.minelix.solo.R;
import com.minelix.solo.adapter.ListItemType;
import com.minelix.solo.adapter.PhoneFolderListAdapter;
import com.minelix.solo.adapter.PhoneFolderListItemInfo;
import com.minelix.solo.fileManageUnity.FileManagerCallBack;
import com.minelix.solo.fileManageUnity.FileManagerProgressCallback;
import com.minelix.solo.fileManageUnity.FileOperationManager;
import com.minelix.solo.fileManageUnity.TrackFileInfo;
import com.minelix.solo.util.DownloadSongInfo;
import com.minelix.solo.util.DownloadSongListener;
import com.minelix.solo.util.FileProgressManager;
import com.minelix.solo.util.MusicScanManager;
import com.minelix.solo.util.MusicSuffix;
import com.minelix.solo.util.TRACK_TYPE;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.litepal.util.LogUtil;

/**
 *手机音乐文件夹列表列表
 */
public class PhoneFolderListFragment extends BaseSupportFragment {
	protected static final String TAG="PhoneFolderList";
	
    /**
     * Rows handed to the adapter, rebuilt from scratch by updateFolderListUi; after a non-empty
     * rebuild the last element is a footer item made from the folder count, not a folder.
     */
    protected List<PhoneFolderListItemInfo> listFolder;
    protected ListView list_folder;
    protected TextView txt_dir;
    protected PhoneFolderListAdapter mAdapter;
	public Context mContext;
    boolean mIsUnderViewPager;
    /**
     * Raw path and track-count pairs for each folder; cleared and refilled by
     * getFolderListFromCursor, and also appended to by listFiles and FileFilter1.
     */
    protected List<FolderInfo> mOriFolderInfo;

    /**
     * Set true in initViews and cleared in onResume.
     */
    protected boolean flag_create;
    protected boolean flag_play=false;
    
    /**
     * Edit dialog opened from a row's edit button; it is dismissed and nulled before a new one is
     * made and when any of its buttons is clicked, so at most one is held.
     */
    private TrackEditDialogFragment mtrackEditDialogFragment;
    protected String AddtoQueueString="";
    protected static final int MAX_FOLDER_DEPTH = 100;
    protected int[] preSelection = new int[MAX_FOLDER_DEPTH];
    protected boolean prefolder = false;
    /**
     * Starting point of the file-system walk done by GetFolderListTask.
     */
    String ROOT_DIR  ="/mnt";
    /**
     * Bound to the looper of the thread that builds the fragment; used to post list rebuilds and
     * to end the pull-to-refresh animation.
     */
    Handler mHandler = new Handler();
    
    private CharacterParser characterParser;
    private PinyinComparator2 pinyinComparator;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * App storage folder; it is always present in mOriFolderInfo after getFolderListFromCursor,
     * with count 0 if no track lives there, and is created on disk if missing.
     */
    private String mGoldHornFolder;
    /**
     * External storage root, the default destination of a paste.
     */
    private String mStorageDir;
    
    /**
     * Set to the copying or moving string before an operation starts, and read whenever the
     * progress dialog or its background notification is built.
     */
    private String mFileProgressTitle;
    /**
     * Created lazily by the first progress callback and nulled once progress reaches 100 or -1, so
     * each operation gets a fresh dialog.
     */
    private Progress_dialog_fragment mProgressFragment = null;
    
	@Override
	public void initViews(View container) {
		super.initViews(container);
    	// A null adapter makes the next updateFolderListUi create and attach a fresh adapter
    	// instead of refreshing an old one.
    	mAdapter = null;
    	flag_create  = true;
    	mContext = getActivity();
		mOriFolderInfo = new ArrayList<FolderInfo>();
		mGoldHornFolder = mAppContext.getStorageDirectory(null);
		mStorageDir =  Environment.getExternalStorageDirectory().getAbsolutePath();
		mAppContext.mMusicScanManager.addOnUpdateListener(mMusicScanManagerOnUpdateListener);
        InitAllView(container);
	}

    /**
     * Creates the comparator and row list before any listener can fire, wires the pull-to-refresh
     * list, and registers the download listener that onDestroyView removes.
     */
    protected void InitAllView(View ctrlView) {
        pinyinComparator = new PinyinComparator2();
        listFolder = new ArrayList<PhoneFolderListItemInfo>();
        txt_dir = (TextView)ctrlView.findViewById(R.id.text_dir);
        mAppContext.mDownloadSongManager.addDownloadSongListener(mOutSideDownLoadListener);
        mPullRefreshListView = (PullToRefreshListView)ctrlView.findViewById(R.id.list_folder);
        // A pull stamps the last-updated label, asks the scan manager to rescan the current
        // folders, rebuilds the list at once, and ends the refresh animation 700 ms later without
        // waiting for the scan.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME  
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                String[] folderList = null;
                if (listFolder != null && listFolder.size() > 0) {
            		int filecounts = 0;
            		String filename;
            		// Sized to all rows, footer included; only folder rows fill slots, from index
            		// 0 upward, so trailing slots stay null.
            		folderList = new String[listFolder.size()];
            		for (PhoneFolderListItemInfo mFolderInfo : listFolder) {
            			// Footer and other non-CONTENT rows carry no folder path to scan.
            			if(mFolderInfo.type != ListItemType.CONTENT)
            				continue;
            			filename = mFolderInfo.path;
                        folderList[filecounts] = filename;
            			filecounts++;
            		}
                	// The same update listener that onDataChange serves is passed along with the
                	// paths.
                	mAppContext.mMusicScanManager.scanFiles(folderList, null, mMusicScanManagerOnUpdateListener);
                }

                // Rebuilds from the current MediaStore data and scan list right away, before any
                // rescan result arrives.
                tryGetFileList();
                mHandler.postDelayed(new Runnable(){
					@Override
					public void run() {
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
        list_folder = mPullRefreshListView.getRefreshableView();
        list_folder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int viewId, long id) {
            	//-1是因为最上面多的1项属于去头部信息，并不属于真实的歌单列表。
                int position = viewId - 1;
                Log.d(TAG, "position = " + position);
                // For example, tapping the first folder gives viewId 1 and reads listFolder index
                // 0.
                PhoneFolderListItemInfo folderInfo = listFolder.get(position);
                PhoneTrackListFragment pTrack = new PhoneTrackListFragment();
                pTrack.setTrackType(TRACK_TYPE.TRACK_TYPE_UNDER_FOLDER);
                pTrack.setFolder(folderInfo.path);
                // The title is the last path segment: "/storage/emulated/0/Music" gives "Music"; a
                // path with no slash gives the whole string, since lastIndexOf returns -1 and
                // adding 1 yields 0.
                pTrack.setMainTitle(folderInfo.path.substring(folderInfo.path.lastIndexOf("/") + 1, folderInfo.path.length()));
                // A pending paste dialog is closed and forgotten before navigating, so it does not
                // stay over the new fragment.
                if(mTrackPasteDialogFragment != null) {
                	mTrackPasteDialogFragment.dismissAllowingStateLoss();
                	mTrackPasteDialogFragment = null;
                }
                showNewFragment(pTrack);
            }
        });
        
        list_folder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    final int position, long id) {
            	Log.d(TAG, "list_alltracks onItemSelected = " + position);
                // Highlights the row chosen by key navigation; the adapter repaints after
                // SetSelectedId.
                if(mAdapter!=null) {
                	mAdapter.SetSelectedId(position);
                	mAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
    
    @Override
    protected void onVisible() {
    	Log.d(TAG, getFragmentName() + " onVisible ");
    	if((App.getPasteContent() == App.PASTE_CONTENT_FOLDER
				|| App.getPasteContent() == App.PASTE_CONTENT_FILES )
				&& (App.getPasteState() == App.STATE_COPY || App.getPasteState() == App.STATE_MOVE)) {
    		if(mTrackPasteDialogFragment == null) {
    			mTrackPasteDialogFragment = new TrackEditDialogFragment();
        		mTrackPasteDialogFragment.setDialogType(TrackEditDialogFragment.EDIT_DIALOG_TYPE_PASTE);
        		mTrackPasteDialogFragment.setOnClickListener(mPasteDialogListener);
        		mTrackPasteDialogFragment.show(getFragmentManager());
    		}
		}
    	if(null != mAdapter)
    		return;
    	// Posting runs the query after the current UI message has finished instead of inside the
    	// visibility callback.
    	mHandler.post(new Runnable() {
            @Override
            public void run() {
            	tryGetFileList();
            }
        });
    }
    
    @Override
    protected void onInvisible() {
    	super.onInvisible();
    	if(mTrackPasteDialogFragment != null){
    		mTrackPasteDialogFragment.dismissAllowingStateLoss();
    		mTrackPasteDialogFragment = null;
    	}
    }
    
    /**
     * Same paste check as onVisible, without loading the list; lets callers bring the paste dialog
     * back.
     */
    public void notifyShow() {
    	if((App.getPasteContent() == App.PASTE_CONTENT_FOLDER
				|| App.getPasteContent() == App.PASTE_CONTENT_FILES )
				&& (App.getPasteState() == App.STATE_COPY || App.getPasteState() == App.STATE_MOVE)) {
    		if(mTrackPasteDialogFragment == null) {
        		mTrackPasteDialogFragment = new TrackEditDialogFragment();
        		mTrackPasteDialogFragment.setDialogType(TrackEditDialogFragment.EDIT_DIALOG_TYPE_PASTE);
        		mTrackPasteDialogFragment.setOnClickListener(mPasteDialogListener);
        		mTrackPasteDialogFragment.show(getFragmentManager());
        	}
    	}
	}
    
    /**
     * Counterpart of notifyShow; nulling allows a later show.
     */
    public void notifyHide() {
    	if(mTrackPasteDialogFragment != null){
    		mTrackPasteDialogFragment.dismissAllowingStateLoss();
    		mTrackPasteDialogFragment = null;
    	}
    }
    
    @Override
	protected IntentFilter getIntentFilter() {
    	IntentFilter intentFilter = super.getIntentFilter();
    	intentFilter.addAction("track_edit_dialog_receive");
		return intentFilter;
	}

	@Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG,"onResume");
        flag_create = false;
        if(!mIsUnderViewPager) {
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
    	mAppContext.mDownloadSongManager.removeDownloadSongListener(mOutSideDownLoadListener);
    	mAppContext.mMusicScanManager.removeOnUpdateListener(mMusicScanManagerOnUpdateListener);
    	list_folder.setAdapter(null);
    	mAdapter = null;
    }

    /**
     * If there is no activity, getFolderListFromCursor returns early and the UI is rebuilt from
     * the previous contents of mOriFolderInfo.
     */
    public void tryGetFileList(){
    	getFolderListFromCursor();
    	updateFolderListUi(mOriFolderInfo);
    }
    
	/**
	 * True only when StringsUtils.getExtension returns exactly "mp3", "wav" or "aac"; FileFilter1
	 * uses MusicSuffix instead.
	 */
	boolean isMusicFile(File file)
	{
		String name = file.getName();
		String ext = StringsUtils.getExtension(name);
		if (  ext.equals("mp3")
				||ext.equals("wav")
				||ext.equals("aac") ) {
			return true;
		}
		return false;
	}
	
	/**
	 * A folder path and the number of music files counted for it; subCounts grows by one for each
	 * further track found in the same folder.
	 */
	class FolderInfo{
		public FolderInfo(String _path,int _subCounts){
			path = _path;
			subCounts = _subCounts;
		}
		public String path;
		public int subCounts;
	}
	
	/**
	 * The root is recorded only when it directly holds at least one accepted music file; nested
	 * folders are recorded by FileFilter1 during the same listFiles call.
	 */
	public void listFiles(String root) {
		File list = new File(root);

		// Because the filter recurses while listing, deeper folders are added before their
		// parents: with one song in /mnt/a/b and one in /mnt/a, /mnt/a/b is added first.
		File[] subfiles = list.listFiles(new FileFilter1());
		if (subfiles != null && subfiles.length != 0) {
			mOriFolderInfo.add(new FolderInfo(root, subfiles.length));
		}
	}
	
	/**
	 * Accepts only music files. A directory is recursed into and recorded when it directly holds
	 * music files, then always rejected, so subfolders never add to a parent's count. For example,
	 * /mnt/x with 2 songs and a subfolder y with 3 songs records y with 3 and x with 2.
	 */
	class FileFilter1 implements FileFilter {
		@Override
		public boolean accept(File pathName) {
			if (pathName.isDirectory()) {
				String result = "accept " + "dir ";
				result = result + pathName + " ";
				File[] subfiles = pathName.listFiles(new FileFilter1());
				if (subfiles != null && subfiles.length != 0)
					mOriFolderInfo.add(new FolderInfo(pathName.getPath(), subfiles.length));

				if (subfiles != null && subfiles.length != 0) {
					Log.d(TAG, result + "false");
					return false;
				} else {
					result = result + "false";
					return false;
				}
			} else {
				String result = "accept " + "file ";
				result = result + pathName + " ";
				// MusicSuffix decides from the full path.
				if (MusicSuffix.isMusicFile(pathName.getAbsolutePath())) {
					result = result + "true";
					return true;
				} else {
					result = result + "false";
					return false;
				}
			}
		}
	}
	
	/**
	 * Walks ROOT_DIR off the UI thread, appending to mOriFolderInfo without clearing it, then
	 * rebuilds the rows on the UI thread. An exception during the walk is swallowed, so whatever
	 * was gathered before it is still shown.
	 */
	private class GetFolderListTask extends AsyncTask<Void, Void, String[]> {
         
		@Override
		protected String[] doInBackground(Void... params) {
			try{
				listFiles(ROOT_DIR);
			}catch(Exception e)
			{
			}
            // The result is not read; onPostExecute works from mOriFolderInfo.
            return new String[] {null};
		}

		@Override
		protected void onPostExecute(String[] result) {
			Log.d(TAG, "GetFolderListTask finished");
			updateFolderListUi(mOriFolderInfo);
			super.onPostExecute(result);
		}
	}
    
	/**
	 * Counts tracks per folder from MediaStore audio rows with a non-empty title, then from the
	 * scan manager's music list, and puts the storage folder at index 0. Rows whose folder no
	 * longer exists are not counted; their paths and parents are collected and handed to
	 * updatePhoneMediaGallery at the end.
	 */
	void getFolderListFromCursor(){
    	// Returns before clearing mOriFolderInfo, so the previous folders remain.
    	if(getActivity() == null){
    		Log.d(TAG, "getActivity()  == null");
    		return;
    	}
    	ContentResolver resolver = getActivity().getContentResolver();
        // 从媒体库中查询到music的游标
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;                     
        // Leaves out rows whose title is empty.
        String selection = MediaStore.Audio.Media.TITLE + " != ''";
        mOriFolderInfo.clear();
        Log.d(TAG, "mGoldHornFolder = " + mGoldHornFolder);
        ArrayList<String> listMusic = new ArrayList<String>();
        // A null projection returns all columns; only DATA is read.
        Cursor cursor = resolver.query(uri, null, selection, null, null);
        boolean isGoldHornFileFound = false;
		int pathIndex;
		String path;
        ArrayList<String> needDeletePaths = new ArrayList<String>();
        // 已加入待删除列表的父目录
        ArrayList<String> addedParentPaths = new ArrayList<String>();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				pathIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
				path = cursor.getString(pathIndex);
				// From here the value is compared with folder entries, so Str.getPath's result is
				// the folder key; a null result is skipped.
				path = Str.getPath(path);
				if (path == null) {
					continue;
				}

				File  pathFile = new File(path);
				// Records the missing path for every such row, but each parent only once: two
				// stale rows with path /a/b add /a/b, /a, /a/b.
				if(!pathFile.exists()){
					needDeletePaths.add(path);
					String parentPath = pathFile.getParent();
					boolean isParentExsist = false;
					for(String pathinFilter: addedParentPaths){
						if(pathinFilter.equals(parentPath)){
							isParentExsist = true;
							break;
						}
					}
					if(isParentExsist == false){
						needDeletePaths.add(parentPath);
						addedParentPaths.add(parentPath);
					}
					continue;
				}

				if (path != null) {
					boolean isRepeated = false;
					// Linear search, so each row costs one pass over the folders found so far.
					for (FolderInfo info : mOriFolderInfo) {
						if (path.equals(info.path)) {
							info.subCounts++; // 同文件夹的歌单数目增加.
							isRepeated = true;
							break;
						}
					}

					if (isRepeated == false) {
						// The storage folder's first sighting goes to index 0 of mOriFolderInfo;
						// all others are appended.
						if (path.equals(mGoldHornFolder)) {
							mOriFolderInfo.add(0, new FolderInfo(path, 1));
							isGoldHornFileFound = true;
						} else {
							mOriFolderInfo.add(new FolderInfo(path, 1));
						}
					}
				}
			} while (cursor.moveToNext());
		}

		if (cursor != null) {
			cursor.close();
		}
		// Scan-manager entries are counted the same way as cursor rows but with no existence
		// check.
		for(String path1 : mAppContext.mMusicScanManager.getMusicList())
		{
			listMusic.add(path1);
		}
		for(String file :listMusic){
			file = Str.getPath(file);
			if(file != null){
				boolean isRepeated = false;
				for(FolderInfo info:mOriFolderInfo){
					if(file.equals(info.path)){
						info.subCounts++;//同文件夹的歌单数目增加.
						isRepeated = true;
						break;
					}
				}
				if(isRepeated == false){
					if(file.equals(mGoldHornFolder)){
						mOriFolderInfo.add(0,new FolderInfo(file,1));
						isGoldHornFileFound = true;
					}
					else{
						mOriFolderInfo.add(new FolderInfo(file,1));
					}
				}
			}
		}
		// With no track in the storage folder, it is still listed with count 0 and created on
		// disk; onClickEdit ignores rows with count 0.
		if(!isGoldHornFileFound){
			mOriFolderInfo.add(0,new FolderInfo(mGoldHornFolder,0));
			File goldHornFile = new File(mGoldHornFolder);
			if(!goldHornFile.exists()){
				goldHornFile.mkdirs();
			}
		}
        // The gallery update is requested only when stale rows were found.
        if (needDeletePaths.size() > 0){
            mAppContext.mMusicScanManager.updatePhoneMediaGallery(needDeletePaths);
        }
    }
    
    @Override
	public void setIsUnderViewPager(boolean value) {
		mIsUnderViewPager = value;
	}

	@Override
	public String getFragmentName() {
		return "PhoneFolderListFragment";
	}
    
    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_phone_forderlist;
    }
    
    /**
     * Each folder becomes a row named by its last path segment, the rows are sorted with the
     * pinyin comparator, and a footer is appended. An empty input gives an empty list with no
     * footer.
     */
    private void updateFolderListUi(List<FolderInfo> alltracks){
    	Log.d(TAG, "updateFolderListUi");    	
    	listFolder.clear();
        for (FolderInfo folderInfo : alltracks) {
        	Log.d(TAG, "info.path = " + folderInfo.path + " info.subfolder = " + folderInfo.subCounts);
            listFolder.add(
                    new PhoneFolderListItemInfo(Str.getLastName(folderInfo.path), R.drawable.icon_folder, folderInfo.subCounts, folderInfo.path));
        }
        
        //加载头尾
        if (!listFolder.isEmpty()){
        	Collections.sort(listFolder, pinyinComparator);
        	// The footer gets the size before it is added, so its number equals the folder rows: 5
        	// folders give footer(5) and a list of 6.
        	listFolder.add(new PhoneFolderListItemInfo(listFolder.size()));
        }
        
        // The first call creates and attaches the adapter; later calls refresh it with the same
        // list object.
        if(mAdapter == null) {
        	mAdapter = new PhoneFolderListAdapter(getActivity(), listFolder);
        	list_folder.setAdapter(mAdapter);
        	mAdapter.setOnButtonClickListener(mOnButtonClickListener);
        } else{
        	mAdapter.refresh(listFolder);
        }
        
    }

    /**
     * Button callbacks from the adapter; position is used directly as the listFolder index, with
     * no header offset.
     */
    PhoneFolderListAdapter.OnButtonClickListener mOnButtonClickListener = new PhoneFolderListAdapter.OnButtonClickListener() {
		@Override
		public void onClickPlayAll(int position) {
		}

		@Override
		public void onClickEdit(int position) {
            // Folders with no tracks, such as a newly created storage folder, cannot be edited.
            if (listFolder.get(position).subCounts == 0)
                return;

			// Closes any earlier edit dialog so only one is shown.
			if(mtrackEditDialogFragment != null){
				mtrackEditDialogFragment.dismissAllowingStateLoss();
				mtrackEditDialogFragment = null;
			}
			// Only with no copy or move in progress; otherwise the tap just closes the old dialog.
			if (App.getPasteState() == App.STATE_NONE) {
				mtrackEditDialogFragment = new TrackEditDialogFragment();
	            ArrayList<TrackFileInfo> srcArray = new ArrayList<TrackFileInfo>();
	            // The folder becomes the single paste source in App, where the edit, delete and
	            // paste handlers read it back.
	            srcArray.add(new TrackFileInfo(TrackFileInfo.SRC_PHONE_TRACK, listFolder.get(position).path, listFolder.get(position).name));
				App.setSrcFileUrlArray(srcArray);
				App.setPasteContent(App.PASTE_CONTENT_FOLDER);
				mtrackEditDialogFragment.isPasting(false);
				mtrackEditDialogFragment.setDialogType(TrackEditDialogFragment.EDIT_DIALOG_TYPE_EDIT);
				mtrackEditDialogFragment.setOnClickListener(mEditDialogListener);
				mtrackEditDialogFragment.isNeedNextPlayBtn(false);
				mtrackEditDialogFragment
						.show(getFragmentManager());
			}
		}

		@Override
		public void onClickAdd(int position) {
		}

	};
    
	/**
	 * Progress for copy and move. The first call builds the progress dialog. While the dialog is
	 * paused, updates go to a FileProgressManager notification; otherwise to the dialog. Progress
	 * 100 or -1 closes it.
	 */
	public FileManagerProgressCallback mFprogressCallBack = new FileManagerProgressCallback() {

		// The last name, counts and percent are kept so the destroy listener can post a
		// notification with them.
		String fileName;
		// Last progress and speed seen; unchanged values cause no update.
		int oldValue = 0;
		long curCount = 0;
		long talCount = 0;
		double oldSpeed = 0;
		boolean fileRemoteFlag = false;
		// Counts callbacks while paused. A speed-only change updates the notification only once
		// this reaches 3: from 0 the fourth such call updates, and since it is reset then
		// incremented, every third call after that.
		int notifySpeedShowTimes = 0;
		@Override
		public void onProgress(int progress, long curCounts, long talCounts,
				String name, String path, String to, double speed) {
			fileName=name;
			curCount = curCounts;
			talCount = talCounts;
			// The dialog starts at progress 0 with the total count; real progress follows below.
			if (mProgressFragment == null) {
				mProgressFragment = new Progress_dialog_fragment();
				mProgressFragment.setTitle(mFileProgressTitle);
	            mProgressFragment.setToPath(mContext.getString(R.string.to_str)+to);
	            mProgressFragment.setFromPath(mContext.getString(R.string.from_str)+path);
				mProgressFragment.setfileName(mContext.getString(R.string.name)+name);
				mProgressFragment.setSpeed(speed);
				mProgressFragment.setProgress(0, 0, talCounts);
				// Cancel clears the destroy listener first so cancelling does not post the
				// background notification, then dismisses the dialog and cancels the running
				// operation.
				mProgressFragment.setCancleBtnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mProgressFragment.setOnDialogDestroyListener(null);
						mProgressFragment.dismissAllowingStateLoss();
						mAppContext.mFileOperation.cancleCurentTask();
					}
				});
				mProgressFragment.show(getFragmentManager());
				// If the dialog is destroyed any other way, the user is told work continues in the
				// background, and a notification with the last known values is posted.
				mProgressFragment.setOnDialogDestroyListener(new OnDialogDestroyListener() {
					@Override
					public void onDestroy() {
						Log.d(TAG, "progress dialog is destoryed !!!lyx");
						mSupportFragmentManage.Toast(R.string.doinbackground, Toast.LENGTH_SHORT);
						FileProgressManager.RemoteViewInfo remoteView = FileProgressManager.getInstance().new RemoteViewInfo();
						remoteView.setName(fileName);
						remoteView.setTitle(mFileProgressTitle);
						remoteView.setPercent(oldValue);
						remoteView.setFinish(false);
						remoteView.setCurSize(curCount);
						remoteView.setTotalSize(talCount);
						FileProgressManager.getInstance().updateRemoteViews(remoteView);
					}
				});
			}
			//设置进度
			if((progress < 100) && (progress >= 0)){
				if((oldValue != progress) || (oldSpeed != speed)){
					if((mProgressFragment.isPaused())&&(!mProgressFragment.isCancled())){
						if ( (oldValue != progress)||( oldSpeed != speed && notifySpeedShowTimes >= 3)) {
							FileProgressManager.RemoteViewInfo remoteView = FileProgressManager.getInstance().new RemoteViewInfo();
							remoteView.setName(name);
							remoteView.setPercent(progress);
							remoteView.setFinish(false);
							remoteView.setTitle(mFileProgressTitle);
							remoteView.setCurSize(curCounts);
							remoteView.setTotalSize(talCounts);
							remoteView.setSpeed_b(speed);
							FileProgressManager.getInstance().updateRemoteViews(remoteView);
							notifySpeedShowTimes = 0;
							fileRemoteFlag = true;
						}

						notifySpeedShowTimes++;
					} else{
						// Back on the visible dialog, the notification posted while paused is
						// removed once.
						if (fileRemoteFlag) {
							FileProgressManager.getInstance().deleteRemoteViews();
							fileRemoteFlag = false;
						}
						mProgressFragment.setfileName(mContext.getString(R.string.name)+name);
						mProgressFragment.setToPath(mContext.getString(R.string.to_str)+to);
						mProgressFragment.setSpeed(speed);
						mProgressFragment.setProgress(progress, curCount, talCount);
					}
					oldValue = progress;
					oldSpeed = speed;
				}
			}
			// The destroy listener is cleared before dismissing so finishing does not post a
			// background notification, and nulling lets the next operation build a new dialog.
			if((progress == 100)||(progress == -1)){
				if (mProgressFragment.isPaused())//done in background
					FileProgressManager.getInstance().deleteRemoteViews();
				mProgressFragment.setOnDialogDestroyListener(null);
				// Dismiss is skipped when the dialog has no fragment manager.
				if (mProgressFragment.getFragmentManager() != null)
					mProgressFragment.dismissAllowingStateLoss();
				mProgressFragment = null;
			}
		}
	};

	/**
	 * Closes the edit dialog; copy and move open the paste dialog and set the paste state, and
	 * delete opens a confirmation dialog.
	 */
	private View.OnClickListener mEditDialogListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(mtrackEditDialogFragment != null){
				mtrackEditDialogFragment.dismissAllowingStateLoss();
				mtrackEditDialogFragment = null;
			}
			switch (id) {
			case R.id.move_btn:
			case R.id.copy_btn:
				// The copy or move state is set after the switch, before any paste button can be
				// clicked.
				if(null == mTrackPasteDialogFragment) {
					mTrackPasteDialogFragment = new TrackEditDialogFragment();
					mTrackPasteDialogFragment.setDialogType(TrackEditDialogFragment.EDIT_DIALOG_TYPE_PASTE);
					mTrackPasteDialogFragment.setOnClickListener(mPasteDialogListener);
					mTrackPasteDialogFragment.show(getFragmentManager());
				}
				break;

			case R.id.delete_btn:
				// Confirmation dialog for deleting the folder stored as paste source.
				final Dialog dialog = new Dialog(mContext, R.style.NoFrameDialog);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
				
				View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_delete_warning, null);
				dialog.setContentView(dialogView);
				
				TextView contextTv = (TextView)dialogView.findViewById(R.id.content_text);
				// Index 0 is the single folder stored by onClickEdit.
				TrackFileInfo fileInfo = App.getSrcFileUrlArray().get(0);
				String deleteNamge = "";
				// Only a phone source is named in the warning; any other source gets an empty name
				// in the format.
				if(fileInfo.trackSrc == TrackFileInfo.SRC_PHONE_TRACK) {
					deleteNamge = mAppContext.getString(R.string.folder_str) + "\"" + fileInfo.trackTitle+ "\"";
				}else {
					deleteNamge = "";
				}
				String deleteWarning = String.format(mAppContext
						.getString(R.string.deleteFileWarningStr),deleteNamge);
				contextTv.setText(deleteWarning);
				
				Button confimBtn = (Button)dialogView.findViewById(R.id.dialog_warning_confirm_btn);
				confimBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						FileOperationManager operationManager =  mAppContext.mFileOperation;
						TrackFileInfo deleteFile = App.getSrcFileUrlArray().get(0);
						if(operationManager != null && deleteFile != null){
							ArrayList<TrackFileInfo> deleteList = new ArrayList<TrackFileInfo>();
							deleteList.add(deleteFile);
							// Success feeds the returned paths to the gallery update with the
							// update listener, which rebuilds this list; failure of a phone source
							// feeds the returned paths back without a listener.
							operationManager.deleteFile(deleteList, new FileManagerCallBack<String>() {
								
								@Override
								public void onSuccess(String result, Object obj) {
									mSupportFragmentManage.Toast(mContext.getString(R.string.delete_success_str), Toast.LENGTH_SHORT);
									if (obj!= null) {
										ArrayList<String> updateList = (ArrayList<String>)obj;
										mAppContext.mMusicScanManager.updatePhoneMeidaGallery(updateList, mMusicScanManagerOnUpdateListener,
												new MusicScanManager.OnFinishListener() {
													
													@Override
													public void onSuccess() {
														Log.d(TAG, "updatePhoneMediaGallery suceess!");
													}
													
													@Override
													public void onFailed(int errorCode, String msg) {
														Log.d(TAG, "updatePhoneMediaGallery failed" + errorCode +" "+ (msg == null ?"": msg));
													}
												});
									}
								}

								@Override
								public void onFailed(int errorCode, String msg, Object errorData) {
									mSupportFragmentManage.Toast(mAppContext.getString(R.string.delete_failed_str)+"\n"+(msg== null?"":msg), Toast.LENGTH_SHORT);
									if (errorData != null) {
										if(deleteList.get(0).trackSrc == TrackFileInfo.SRC_PHONE_TRACK){
											ArrayList<String> addList = (ArrayList<String>)errorData;
											mAppContext.mMusicScanManager.updatePhoneMeidaGallery(addList, null,null);
										}
									}
								}

								@Override
								public void onCancled(Object data) {
									Log.d(TAG, "Operation is canlced");
								}
							});
						}
						dialog.dismiss();
					}
				});
				
				Button cancleBtn = (Button)dialogView.findViewById(R.id.dialog_warning_cancle_btn);
				cancleBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();		
					}
				});
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				break;
			default:
				break;
			}
			// Remembers copy or move until the paste button is pressed; delete leaves the paste
			// state as it was.
			if(id == R.id.copy_btn){
				App.setPasteState(App.STATE_COPY);
			}else if(id == R.id.move_btn){
				App.setPasteState(App.STATE_MOVE);
			}
		}
		
	};
	
	/**
	 * Paste dialog; every show site checks it for null and every dismiss site nulls it, so at most
	 * one is held.
	 */
	private TrackEditDialogFragment mTrackPasteDialogFragment;
	/**
	 * Only a finished download scan matters: the list is rebuilt on the UI thread unless the view
	 * is gone. mContext is the activity set in initViews.
	 */
	private DownloadSongListener mOutSideDownLoadListener = new DownloadSongListener() {
		
		@Override
		public void onDownloadScanFinished(DownloadSongInfo info) {
			((Activity)mContext).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Log.d(TAG, "outSide Media Change,So update FOLDER");
					if(isViewDestroyed()) {
						return;
					}
					tryGetFileList();
				}
			});
		}

		@Override
		public void onDownloadFound(DownloadSongInfo info) {
		}

		@Override
		public void onDownloadNotFound(DownloadSongInfo info) {
		}

		@Override
		public void onDownloadProgress(DownloadSongInfo info) {
		}

		@Override
		public void onDownloadStart(DownloadSongInfo info) {
		}
	};
	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		String action = intent.getAction();    	
    	// 处理MPD服务反馈的信息
        if ("com.minelix.solo.mpc.MPD_CMD_RECEIVE".equals(action)) {
            int cmd = intent.getIntExtra("CMD", 0);
            intent.getBooleanExtra("RESULT", false);
            
        	Log.d(TAG, "cmd " + cmd);
            
        } else if ("track_edit_dialog_receive".equals(action)) {
        	Log.d(TAG, "receive TrackEditDialogFragment action " + isShowed());
        	boolean isShowDialog = intent.getBooleanExtra("track_edit_dialog_show_state", false);
        	if(isShowDialog) {
        		//这里有个本Fragment多次弹出的异常，需要避免，且按照如下特征来判断
        		if((App.getPasteContent() == App.PASTE_CONTENT_FOLDER
        				|| App.getPasteContent() == App.PASTE_CONTENT_FILES)
        				&& (App.getPasteState() == App.STATE_COPY || App.getPasteState() == App.STATE_MOVE)) {
        			if(mTrackPasteDialogFragment == null) {
        				mTrackPasteDialogFragment = new TrackEditDialogFragment();
           	    		mTrackPasteDialogFragment.setDialogType(TrackEditDialogFragment.EDIT_DIALOG_TYPE_PASTE);
           	    		mTrackPasteDialogFragment.setOnClickListener(mPasteDialogListener);
           	    		mTrackPasteDialogFragment.show(getFragmentManager());
        			}
        		}
        	} else {
        		if(!isShowDialog && mTrackPasteDialogFragment != null) {
        			mTrackPasteDialogFragment.dismissAllowingStateLoss();
        			mTrackPasteDialogFragment = null;
        		}
        	}
        }
    }
	
	/**
	 * Keeps rows whose name or sort letters contain the filter, ignoring case: "mu" matches
	 * "Music". An empty filter shows listFolder itself. Only the adapter is refreshed; listFolder
	 * is unchanged.
	 */
	private void filterData(String filterStr) {
		List<PhoneFolderListItemInfo> filterDateList = new ArrayList<PhoneFolderListItemInfo>();
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = listFolder;
		} else {
			filterDateList.clear();
			for (PhoneFolderListItemInfo sortModel : listFolder) {
				String name = sortModel.getName();
				if (name.toLowerCase().indexOf(filterStr.toLowerCase()) != -1
						|| sortModel.getSortLetters().toLowerCase()
								.indexOf(filterStr.toLowerCase()) != -1) {
					filterDateList.add(sortModel);
				}
			}
		}
		if(mAdapter != null) {
			mAdapter.refresh(filterDateList);
		}
	}
	
	/**
	 * The paste button copies or moves App's source list to the destination; any other button
	 * clears the paste state.
	 */
	private View.OnClickListener mPasteDialogListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(mTrackPasteDialogFragment != null){
				mTrackPasteDialogFragment.dismissAllowingStateLoss();
				mTrackPasteDialogFragment = null;
			}
			if (id == R.id.paste_btn) {
				
				final FileOperationManager operationManager =  mAppContext.mFileOperation;
				final ArrayList<TrackFileInfo> srcPath = App.getSrcFileUrlArray();

				// Without a manager it returns and the paste state stays as it was.
				if (operationManager == null) {
					return;
				}
				if(App.getPasteState() == App.STATE_COPY){//复制操作
					mFileProgressTitle = getActivity().getString(R.string.copying_str);
					
					// A phone source is not copied: the state is reset and a success toast shown
					// without calling the operation manager.
					if (srcPath.get(0).trackSrc == TrackFileInfo.SRC_PHONE_TRACK) {
						// 中断操作
						App.setPasteState(App.STATE_NONE);
						mSupportFragmentManage.Toast(
								getActivity().getString(R.string.copy_file_success),
								Toast.LENGTH_SHORT);
					} else {
						App.setPasteState(App.STATE_PASTING);
						// Destination: the external storage root by default, the receive directory
						// in tree-file mode, or, for a folder paste, the root plus the source
						// folder's last name.
						String dstPath = mStorageDir;
						if(mAppContext.mShowTreeFile){
							dstPath = mAppContext.getFileReceiveDirectory();
						}else if(App.getPasteContent() == App.PASTE_CONTENT_FOLDER){
							dstPath += "/" + Str.getLastName(Str.getPath(srcPath.get(0).trackUrl));
						}
						// A false return resets the paste state below.
						boolean isSucess = operationManager.copyFile(srcPath, dstPath,
								mFprogressCallBack,
								new FileManagerCallBack<String>() {

									@Override
									public void onSuccess(String result,
											Object ever) {
										mSupportFragmentManage.Toast(
												R.string.copy_file_success,
												Toast.LENGTH_SHORT);
										App.setPasteState(App.STATE_NONE);
										// Copied paths go to the gallery update with the update
										// listener, which rebuilds this list.
										if (ever != null) {
											ArrayList<String> list = (ArrayList<String>) ever;
											for (String string : list) {
												Log.d(TAG,
														"update path = " + string);
											}
											mAppContext.mMusicScanManager
													.updatePhoneMeidaGallery(
															list,
															mMusicScanManagerOnUpdateListener,
															new MusicScanManager.OnFinishListener() {

																@Override
																public void onSuccess() {
																	Log.d(TAG,
																			"copyfile sucess,then update phoneMediaGallery success");
																}

																@Override
																public void onFailed(
																		int errorCode,
																		String msg) {
																	Log.d(TAG,
																			"copyfile update phone gallery failed ."
																					+ (msg == null ? ""
																							: msg));
																}
															});
										}
									}

									@Override
									public void onFailed(int errorCode,
											String msg, Object obj) {
										App.setPasteState(App.STATE_NONE);
										// The state is reset before this check, so it is cleared
										// even when the view is gone.
										if(isViewDestroyed()) {
											return;
										}
										mSupportFragmentManage.Toast(mAppContext
												.getString(R.string.copy_file_failed)
												+ "\n"
												+ (msg == null ? "" : msg),
												Toast.LENGTH_SHORT);
										if (obj != null) {
											ArrayList<String> deleteList = (ArrayList<String>) obj;
											if (srcPath.get(0).trackSrc == TrackFileInfo.SRC_PHONE_TRACK) {
												mAppContext.mMusicScanManager
														.updatePhoneMeidaGallery(
																deleteList,
																mMusicScanManagerOnUpdateListener,
																null);
											}
										}
										Log.d(TAG, "文件复制失败！！msg = " + msg);
									}

									@Override
									public void onCancled(Object data) {
										Log.d(TAG, "Operation is canlced");
										App.setPasteState(App.STATE_NONE);
										mSupportFragmentManage.Toast(
												R.string.cancle_success,
												Toast.LENGTH_SHORT);
										ArrayList<String> deleteList = (ArrayList<String>) data;
										if (deleteList != null
												&& deleteList.size() > 0) {
											mAppContext.mMusicScanManager
													.updatePhoneMeidaGallery(
															deleteList,
															mMusicScanManagerOnUpdateListener,
															null);
										}
									}
								});
						if (!isSucess) {
							App.setPasteState(App.STATE_NONE);
						}
					}
				} else if(App.getPasteState() == App.STATE_MOVE){//移动操作
					// A phone source ends at once with a success toast and no file work, as for
					// copy.
					if (srcPath.get(0).trackSrc == TrackFileInfo.SRC_PHONE_TRACK) {
						// 中断操作
						mSupportFragmentManage.Toast(R.string.move_file_success,
								Toast.LENGTH_SHORT);
						App.setPasteState(App.STATE_NONE);
					} else {
						App.setPasteState(App.STATE_PASTING);
						mFileProgressTitle = getActivity().getString(R.string.moving_str);
						String dstPath = mStorageDir;
						if(mAppContext.mShowTreeFile){
							dstPath = mAppContext.getFileReceiveDirectory();
						}else if(App.getPasteContent() == App.PASTE_CONTENT_FOLDER){
							dstPath += "/" + Str.getLastName(Str.getPath(srcPath.get(0).trackUrl));
						}
						boolean movefilesucess = operationManager.movefile(srcPath, dstPath,
								mFprogressCallBack,
								new FileManagerCallBack<String>() {

									@Override
									public void onSuccess(String result,
											Object ever) {
										mSupportFragmentManage.Toast(
												R.string.move_file_success,
												Toast.LENGTH_SHORT);
										App.setPasteState(App.STATE_NONE);
										final ArrayList<String> addPaths = (ArrayList<String>) ever;
										if (addPaths != null
												&& addPaths.size() > 0) {
											// For device sources the last returned path is removed
											// from the list, stripped of a leading "//" or "/",
											// and sent as a root to updateDeviceMediaDatabse:
											// "/Music/Album" becomes "Music/Album". The rest go to
											// the phone gallery.
											if(srcPath.get(0).trackSrc == TrackFileInfo.SRC_DEVICE_TRACK
													|| srcPath.get(0).trackSrc == TrackFileInfo.SRC_DEVICE_FOLDER) {
												ArrayList<String> roots = new ArrayList<String>();
												String lastPath = addPaths.get(addPaths.size() - 1);
												addPaths.remove(addPaths.size() - 1);
												if(lastPath.startsWith("//")) {
													lastPath = lastPath.replaceFirst("//", "");
												}else if(lastPath.startsWith("/")){
													lastPath = lastPath.replaceFirst("/", "");
												}
												roots.add(lastPath);
												mAppContext.mMusicScanManager
												.updateDeviceMediaDatabse(
														roots,null);
											}
											mAppContext.mMusicScanManager
													.updatePhoneMeidaGallery(
															addPaths,
															mMusicScanManagerOnUpdateListener,
															new MusicScanManager.OnFinishListener() {

																@Override
																public void onSuccess() {
																	Log.d(TAG,
																			"updatePhoneMediaGallery success!!");
																}

																@Override
																public void onFailed(
																		int errorCode,
																		String msg) {
																	Log.d(TAG,
																			"updatephoneMeia faild."
																					+ (msg == null ? ""
																							: msg));
																}
															});
										}
									}

									@Override
									public void onFailed(int errorCode,
											String msg, Object obj) {
										App.setPasteState(App.STATE_NONE);
										mSupportFragmentManage.Toast(mAppContext
												.getString(R.string.move_file_failed)
												+ "\n"
												+ (msg == null ? "" : msg),
												Toast.LENGTH_SHORT);
										// On failure the returned paths are split the same way:
										// the last path goes to the device database for device
										// sources.
										final ArrayList<String> deleteList = (ArrayList<String>) obj;
										if (deleteList != null
												&& deleteList.size() > 0) {
											if(srcPath.get(0).trackSrc == TrackFileInfo.SRC_DEVICE_TRACK
													|| srcPath.get(0).trackSrc == TrackFileInfo.SRC_DEVICE_FOLDER) {
												ArrayList<String> roots = new ArrayList<String>();
												String lastPath = deleteList.get(deleteList.size() - 1);
												deleteList.remove(deleteList.size() - 1);
												if(lastPath.startsWith("//")) {
													lastPath = lastPath.replaceFirst("//", "");
												}else if(lastPath.startsWith("/")){
													lastPath = lastPath.replaceFirst("/", "");
												}
												roots.add(lastPath);
												mAppContext.mMusicScanManager
												.updateDeviceMediaDatabse(
														roots,null);
											}
											if (srcPath.get(0).trackSrc == TrackFileInfo.SRC_PHONE_TRACK) {
												mAppContext.mMusicScanManager
														.updatePhoneMeidaGallery(
																deleteList,
																mMusicScanManagerOnUpdateListener,
																null);
											}
										}
										Log.d(TAG, "movefile Failed ,error = "
												+ msg);
									}

									@Override
									public void onCancled(Object data) {
										Log.d(TAG, "operation is canlced");
										App.setPasteState(App.STATE_NONE);
										mSupportFragmentManage.Toast(getActivity()
												.getString(R.string.cancle_success),
												Toast.LENGTH_SHORT);
										// On cancel the returned paths are split as on success,
										// then the remainder goes to the phone gallery.
										ArrayList<String> deleteList = (ArrayList<String>) data;
										if (deleteList != null
												&& deleteList.size() > 0) {
											if(srcPath.get(0).trackSrc == TrackFileInfo.SRC_DEVICE_TRACK
													|| srcPath.get(0).trackSrc == TrackFileInfo.SRC_DEVICE_FOLDER) {
												ArrayList<String> roots = new ArrayList<String>();
												String lastPath = deleteList.get(deleteList.size() - 1);
												deleteList.remove(deleteList.size() - 1);
												if(lastPath.startsWith("//")) {
													lastPath = lastPath.replaceFirst("//", "");
												}else if(lastPath.startsWith("/")){
													lastPath = lastPath.replaceFirst("/", "");
												}
												roots.add(lastPath);
												mAppContext.mMusicScanManager
												.updateDeviceMediaDatabse(
														roots,null);
											}
											mAppContext.mMusicScanManager
													.updatePhoneMeidaGallery(
															deleteList,
															mMusicScanManagerOnUpdateListener,
															null);
										}
									}
								});
						// A false return resets the paste state.
						if(!movefilesucess) {
							App.setPasteState(App.STATE_NONE);
						}
					}
				}
			} else {
				//取消复制或移动操作
				App.setPasteState(App.STATE_NONE);
			}
		}
	};
	/**
	 * Scan updates are posted to mHandler, and the rebuild runs the same two steps as
	 * tryGetFileList, skipped once the view is destroyed.
	 */
	MusicScanManager.OnUpdateListener mMusicScanManagerOnUpdateListener = new MusicScanManager.OnUpdateListener() {
		
		@Override
		public void onDataChange() {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if(isViewDestroyed()) {
						return;
					}
					Log.d(TAG, "update PhoneFolderList now");
					getFolderListFromCursor();
					updateFolderListUi(mOriFolderInfo);
				}
			});
		}
	};
}
