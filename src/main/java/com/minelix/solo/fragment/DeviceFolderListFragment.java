/*
 * Shows the music server's folder tree in a pull-to-refresh list and acts on its entries:
 * browsing, playing, queueing, batch editing, and copy, move or delete through file-operation
 * callbacks. Every folder listing is requested by tryGetFileList, which sends an MPD listInfo
 * request, filters the result, may step straight into a lone folder at the top one or two levels,
 * updates the navigation fields and passes the data to updateDirectoryListUi to rebuild mFilelist
 * and the adapter. Navigation state is shared by mTempdirectory (folder being requested),
 * mCurDirectory (folder shown), mPreDirectory (back target) and the depth counters, and the back
 * handler, click handlers and listeners all read and change it. One flag, checked by tryLock and
 * set by lock, keeps a single listing in flight. Reloads come from pull-to-refresh, database idle
 * events, USB insert or removal and the fragment becoming visible again, while App's static paste
 * state decides when the paste dialog is offered.
 */
package com.minelix.solo.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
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
import com.minelix.dms500.AppContext;
import com.minelix.library.basis.Log;
import com.minelix.library.framework.OnBackPressedListener;
import com.minelix.library.framework.OnDialogDestroyListener;
import com.minelix.library.mpd.EasyMpdDataCallback;
import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.data.AllList;
import com.minelix.library.mpd.data.Directory;
import com.minelix.library.mpd.data.Idle;
import com.minelix.library.mpd.data.Song;
import com.minelix.library.mpd.data.SongList;
import com.minelix.library.mpd.data.Status;
import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.library.sortlistview.CharacterParser;
import com.minelix.library.sortlistview.PinyinComparator;
import com.minelix.library.text.Str;
import com.minelix.library.util.EasyRunnable;
import com.minelix.solo.App;
import com.minelix.solo.R;
import com.minelix.solo.adapter.DeviceBatchEditListItemInfo;
import com.minelix.solo.adapter.DeviceFolderListAdapter;
import com.minelix.solo.adapter.DeviceFolderListItemInfo;
import com.minelix.solo.adapter.ListItemType;
import com.minelix.solo.fileManageUnity.FileManagerCallBack;
import com.minelix.solo.fileManageUnity.FileManagerProgressCallback;
import com.minelix.solo.fileManageUnity.FileOperationManager;
import com.minelix.solo.fileManageUnity.TrackFileInfo;
import com.minelix.solo.util.BcsIdleManager;
import com.minelix.solo.util.CheckLineinAgent;
import com.minelix.solo.util.CheckPlayObject;
import com.minelix.solo.util.FileProgressManager;
import com.minelix.solo.util.MpdIdleManager;
import com.minelix.solo.util.MpdStatusManager;
import com.minelix.solo.util.MpdUpdateDatabaseManager;
import com.minelix.solo.util.MusicScanManager;
import com.minelix.solo.util.MusicSuffix;
import com.minelix.solo.util.PendingAfterLineinInfo;
import com.minelix.solo.util.PendingPlayObject;
import com.minelix.solo.util.PendingPlaySong;
import com.minelix.solo.util.PendingPlaySongList;
import com.minelix.solo.util.PubInterface;
import com.minelix.solo.util.SOURCE_TYPE;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.litepal.util.LogUtil;

/**
 * Hooks into BaseSupportFragment through the layout id, initViews, onVisible, onInvisible, the
 * intent filter and onReceiveBroadcast; mAppContext, mSupportFragmentManage and isVisible used
 * below come from that base class.
 */
public class DeviceFolderListFragment extends BaseSupportFragment {

    private String TAG = "DeviceFolderListFragment";

    private Context mContext;

    protected ListView list_folder;
    protected DeviceFolderListAdapter mAdapter;
    /**
     * mCurDirectory is the folder whose listing is on screen, written as a server path without a
     * leading slash except for the root "/"; tryGetFileList copies mTempdirectory into it only
     * after a response arrives for a forward or backward move.
     */
    protected String mCurDirectory;
    /**
     * mTempdirectory is the folder the current or next listInfo request is for; filterDirectory
     * and the error path compare against it rather than mCurDirectory because they run before the
     * new folder has been promoted to current.
     */
    protected String mTempdirectory;
    /**
     * mPreDirectory is where the back handler goes next; each forward load sets it to the folder
     * being left, and each back press replaces it with its own parent by trimming at the last
     * slash.
     */
    protected String mPreDirectory;
    /**
     * mDirlist is the latest listInfo result; click and button handlers index its directory and
     * song lists with adapter positions, so its order has to match the rows built from it in
     * mFilelist (header, folders, tracks, playlists).
     */
    protected SongList mDirlist;
    /**
     * mFilelist holds the adapter rows; updateDirectoryListUi clears and refills it, always
     * putting a header row at index 0 before the folder, track and playlist rows.
     */
    protected List<DeviceFolderListItemInfo> mFilelist;
    protected boolean flag_play = false;
    /**
     * flag_create makes the first onResume that happens while the fragment is shown load the root
     * folder; it is cleared right after, so later resumes keep the current folder.
     */
    protected boolean flag_create = true;
    /**
     * While mIsMainPause is true the back handler returns false and leaves the back press to the
     * host.
     */
    protected boolean mIsMainPause = false;
    private boolean flag_addrootDir = false;
    private int addrootDir_index = 0;
    Handler mHandler = new Handler();

    private PullToRefreshListView mPullRefreshListView;
    private String mDeviceMusicDir;

    /**
     * mInUpdating mirrors whether the last MPD status reported a database update in progress; it
     * only changes on transitions so each start and stop is logged once.
     */
    boolean mInUpdating;
    boolean mIsUnderViewPager;
    private PinyinComparator pinyinComparator;
    private CharacterParser characterParser;
    protected String AddtoQueueString = "";
    /**
     * mDirDepth counts levels entered below the server root; after the first forward load of "/"
     * it is 1, not 0, because a forward response increments it even when the folder entered is the
     * root itself.
     */
    protected int mDirDepth;
    /**
     * mDirDepth0size is 1 when the root held exactly one folder and tryGetFileList entered it
     * automatically; mDirDepth1size marks the same for the second level. Both are read by the back
     * handler and the path label.
     */
    protected int mDirDepth0size;
    protected int mDirDepth1size;
    /**
     * Top-level folders whose names start with this prefix get the USB storage icon in
     * updateDirectoryListUi.
     */
    private String USB_ROOT_PREFIX = "usb";
   
    /**
     * preSelection stores, per depth, the row that was clicked to go deeper, so that a back move
     * can scroll to it again; its size equals MAX_FOLDER_DEPTH and depth is capped below it before
     * writing.
     */
    protected int preSelection[] = new int [100] ;
    /**
     * prefolder is set by the back handler to ask the next updateDirectoryListUi call to restore
     * the saved row; it is cleared when no valid saved row exists.
     */
    protected boolean prefolder = false;
    
    protected static final int MAX_FOLDER_DEPTH = 100;

    protected TextView txt_dir;
    
    /**
     * Direction codes for tryGetFileList: backward lowers mDirDepth and promotes mTempdirectory,
     * forward raises it and also records the folder left in mPreDirectory, and standby reloads the
     * shown folder without touching depth or paths.
     */
    private final int DIR_BACKWARD = 0;
    private final int DIR_FORWARD = 1;
    private final int DIR_STANDBY = 2;
    private static final String DEVICE_ROOT_DIR = "/";
    /**
     * mlockflag is true while a listInfo request started by tryGetFileList has not yet finished.
     */
    private boolean mlockflag = false;

	/**
	 * Records whether mOnBackPressedListener is registered, so the add and remove calls spread
	 * over notifyShow, onVisible, notifyHide, onInvisible and onPause each happen at most once per
	 * registration.
	 */
	private boolean mAddBackListenerFlag = false;

    /**
     * Title for the progress dialog and notifications, set by copyfileProc or movefileProc before
     * the operation starts and read later by mFprogressCallBack.
     */
    private String mFileProgressTitle;

    
    
    /**
     * Folder names that filterDirectory hides, compared case-insensitively; names starting with
     * "." are hidden as well.
     */
    private final String[] EXCLUDE_DIR_LIST = {"lost+found", "System Volume Information"};

    /**
     * The progress dialog is created lazily by the first progress callback of an operation and set
     * back to null when progress reports 100 or -1.
     */
    private Progress_dialog_fragment mProgressFragment;
    
    private TrackEditDialogFragment mTrackEditDialogFragment = null;
	/**
	 * A non-null mTrackPasteDialogFragment means the paste dialog is currently offered; the show
	 * paths test it so the dialog is not opened twice.
	 */
	private TrackEditDialogFragment mTrackPasteDialogFragment = null;
	
	/**
	 * Reacts to USB insert and removal idle events. When the view still exists and the shared
	 * mUsbStateChange flag is set, it clears the flag before acting, so further matching entries
	 * do nothing until the flag is set again, then resets every depth counter and both paths to
	 * "/" and reloads the root forward. With mCurDirectory also "/", the reload leaves
	 * mPreDirectory at the root, so back from the new root is not consumed.
	 */
	BcsIdleManager.OnBcsIdleListener bcsIdleListener = new BcsIdleManager.OnBcsIdleListener()
	{
		@Override
		public void onGetIdle(DeviceIdleInfoList idleList) {
			for (DeviceIdleInfo deviceIdleInfo : idleList.mIdleList) {
				if (deviceIdleInfo.type == DeviceIdleInfo.TYPE.TYPE_UsbInsert) {
					Log.d(TAG, "find usb insert now,AppContext.getInstance().mUsbStateChange = " + AppContext.getInstance().mUsbStateChange);
					if(!isViewDestroyed()){
						if( AppContext.getInstance().mUsbStateChange) {
							AppContext.getInstance().mUsbStateChange = false;
							mTempdirectory = "/";
							mDirDepth = 0;
							mDirDepth0size = 0;
							mDirDepth1size = 0;
							mCurDirectory = "/";
							tryGetFileList(mTempdirectory, DIR_FORWARD); //insert
							mSupportFragmentManage.Toast(mAppContext.getString(R.string.usb_insert_str), Toast.LENGTH_SHORT);
						}
					}
				}else if (deviceIdleInfo.type == DeviceIdleInfo.TYPE.TYPE_UsbPop) {
					Log.d(TAG, "find usb pop now,AppContext.getInstance().mUsbStateChange ="+ AppContext.getInstance().mUsbStateChange);
					if(!isViewDestroyed()){
						if( AppContext.getInstance().mUsbStateChange){
							AppContext.getInstance().mUsbStateChange = false;
							mTempdirectory = "/";
							mDirDepth = 0;
							mDirDepth0size = 0;
							mDirDepth1size = 0;
							mCurDirectory = "/";
							tryGetFileList(mTempdirectory, DIR_FORWARD); //pop
							mSupportFragmentManage.Toast(mAppContext.getString(R.string.usb_unplug_str), Toast.LENGTH_SHORT);
						}
					}
				}
			}
		}
	};

    /**
     * Only watches the status for a running database update; connection loss and timeouts are
     * ignored here.
     */
    MpdStatusManager.OnMpdStatusListener mOnMpdStatusListener = new MpdStatusManager.OnMpdStatusListener() {

        @Override
        public void onLossConnect() {
        }
        @Override
        public void onConnectTimeout(){
        }
        @Override
        public void onGetStatus(Status status) {
        	
        	// 若页面销毁则返回
        	if (DeviceFolderListFragment.this.isViewDestroyed()) return;
        	
        	// adapter为空则返回
            if(mAdapter == null){
                return;
            }
            
            // An updating DB id of -1 means no database update is running; any other value turns
            // mInUpdating on.
            if(status.getUpdatingDbId() != -1){
                if (!mInUpdating) {
                    mInUpdating = true;
                    Log.d(TAG,"start rotate");
                }
            } else {
                if (mInUpdating) {
                    mInUpdating = false;
                    Log.d(TAG,"stop rotate");
                }
            }

        }
    };

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_device_forderlist;
    }

    @Override
    public String getFragmentName() {
        return "DeviceFolderListFragment";
    }

    /**************************************************************************************/
    /****************************生命周期相关函数******************************************/
    /**************************************************************************************/

    @Override
    public void initViews(View view) {
        // Listeners added here are removed in onDestroyView, so they live exactly as long as the
        // view.
        super.initViews(view);
        mContext = getActivity();
        // The adapter is dropped because it belonged to the previous view's ListView;
        // updateDirectoryListUi creates a new one on the next listing.
        mAdapter = null;

        mInUpdating = false;

        // Depth counters are reset only when no folder or the root is current, so a view rebuilt
        // while inside a subfolder keeps its navigation state.
        if (mCurDirectory == null || mCurDirectory.equals("/")) {
            mDirDepth = 0;
            mDirDepth0size = 0;
            mDirDepth1size = 0;
        }
        mDeviceMusicDir = mAppContext.getDeviceMusicDirectory();

        // 设置监听
        mAppContext.mMpdIdleManager.addOnMpdIdleListener(mOnMpdIdleListener);
        mAppContext.mBcsIdleManager.addOnBcsIdleListener(bcsIdleListener);
        mAppContext.mMpdStatusManager.addOnMpdStatusListener(mOnMpdStatusListener);

        InitAllView(view);

    }
    
    /**
     * Adds the broadcast action that onReceiveBroadcast uses to show or hide the paste dialog.
     */
    @Override
    protected IntentFilter getIntentFilter() {
    	
    	IntentFilter iFilter =  super.getIntentFilter();
    	iFilter.addAction("track_edit_dialog_receive");
    	return iFilter;
    }
    
    /**
     * Only tests the flag and does not set it; callers must follow a true result with lock(). The
     * back handler uses it alone to swallow back presses while a listing is loading.
     */
    private boolean tryLock() {
    	if (mlockflag) {
    		return false;
    	}
    	return true;
    }
    
    /**
     * A second lock while already locked changes nothing and is only logged.
     */
    private void lock() {
    	if (!mlockflag) {
    		mlockflag = true;
    	} else {
    		Log.d(TAG, "lock failed!");
    	}
    }
    
    /**
     * Called on every exit of the listInfo callbacks, before the recursive auto-enter requests,
     * and from onResume.
     */
    private void unlock() {
    	mlockflag = false;
    }

    protected void InitAllView(View view) {
        mFilelist = new ArrayList<DeviceFolderListItemInfo>();

        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list_folder);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> listView) {

                // Shows when the pull was made, formatted with abbreviated date and time.
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                listView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                Log.d(TAG, "receive Idle update DataBase now");
                // A pull reloads the shown folder in standby mode, or the root forward when
                // nothing was loaded yet, and separately asks the server to update its database;
                // the request's result is ignored, and any database idle event that follows is
                // handled by mOnMpdIdleListener.
                if (mCurDirectory == null) {
                    mTempdirectory = "/";
                    tryGetFileList(mTempdirectory, DIR_FORWARD);
                } else {
                    tryGetFileList(mCurDirectory, DIR_STANDBY);
                }
                
                MpdCommonRequest.updateDataBase(null, new IMpdDataCallback<MpdResponse>() {

					@Override
					public void onSuccess(MpdResponse data) {
					}

					@Override
					public void onError(int errorCode, String message) {
					}});
            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });

        // Clicks and selections are attached to the inner ListView that the pull-to-refresh
        // wrapper holds.
        list_folder = mPullRefreshListView.getRefreshableView();
        txt_dir = (TextView) view.findViewById(R.id.text_dir);
        txt_dir.setText(DEVICE_ROOT_DIR);

        list_folder.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id)
            {
                Log.d(TAG,"position = "+position);
                // A raw position above 0 is lowered by one before it is used as an mFilelist
                // index, so the header row and the folders line up as below.
                if (position > 0) {
                    position--;
                }
                if (mFilelist.size() > position) {
                    if (mFilelist.get(position).type == ListItemType.CONTENT) {
                        // Folder rows sit at mFilelist indexes 1 to the folder count, so folder
                        // index is position - 1. Example: with three folders, an adjusted position
                        // of 2 opens directory index 1; position 4 falls through to onClickPlay as
                        // a track row.
                        if (mDirlist.getDirectorylist().size() > 0 && position <= mDirlist.getDirectorylist().size()) {
                            // A listing the server marked incomplete is shown but cannot be
                            // entered; the click is refused with a busy toast.
                            if(mDirlist != null && !mDirlist.isComplete()){
                                mSupportFragmentManage.toast("忙");
                                return;
                            }
                            // Entering is refused at depth MAX_FOLDER_DEPTH - 1, which keeps the
                            // preSelection write and the depth increment inside the 100-slot
                            // array.
                            if(mDirDepth < MAX_FOLDER_DEPTH - 1) {
                                // The clicked row is saved under the current depth before moving
                                // forward, so returning to this level can scroll back to it.
                                preSelection[mDirDepth] = position;

                                mTempdirectory = mDirlist.getDirectorylist().get(position - 1).directory;
                                tryGetFileList(mTempdirectory, DIR_FORWARD);
                            } else {
                                mSupportFragmentManage.toast(mAppContext.getString(R.string.dir_path_too_deep));
                            }
                        } else {
                            // 点击播放音乐
                            onClickPlay(position);
                        }
                    }
                }

            }
        });
        list_folder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id)
            {
                // Selection via keys or a pointer highlights the row through the adapter; touch
                // clicks are handled separately above.
                Log.d(TAG,"list_alltracks onItemSelected = "+position);
                if(mAdapter != null) {
                    mAdapter.SetSelectedId(position);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

    }

    /**
     * Finds the first folder source (trackSrc 1) whose path is the destination or one of its
     * parent folders. It removes that source from mSrcFile and returns its last path segment.
     * Example: the destination "usb0/music/live" is compared as "/usb0/music/live"; the source
     * "/usb0/music" matches and "music" is returned. Returns null when no folder source matches.
     */
    private String checkIfInSubDirs(ArrayList<TrackFileInfo> mSrcFile, String mCurDir) {
        String desPath = mCurDir.indexOf("/") != 0 ? "/" + mCurDir: mCurDir;

        for (TrackFileInfo info : mSrcFile) {
            if (info.trackSrc == TrackFileInfo.SRC_DEVICE_FOLDER) {
                String srcPath = info.trackUrl;
                Log.d(TAG, "tempPath = " + desPath + " srcPath = " + srcPath);
                if (desPath.equals(srcPath) || desPath.startsWith(srcPath + "/")) {
                    // Removing during the for-each is followed at once by the return, so the
                    // iterator never advances over the changed list.
                    mSrcFile.remove(info);
                    int pos1 = srcPath.lastIndexOf("/");
                    pos1 = pos1 == -1 ? 0 : pos1 + 1;
                    String folder = srcPath.substring(pos1, srcPath.length());
                    return folder;
                }
            }
        }

        return null;
    }

    /**
     * Copies the sources stored in App into mCurDirectory. The paste state becomes PASTING before
     * the call and returns to NONE in every callback, or right away when copyFile returns false.
     * Each callback passes the path list it receives to the device media database update so that
     * copied or partly copied files are rescanned.
     */
    private void copyfileProc() {
        FileOperationManager mFileOperation = mAppContext.mFileOperation;
        if (mFileOperation == null) {
            return;
        }

        ArrayList<TrackFileInfo> srcFile = App.getSrcFileUrlArray();
        mFileProgressTitle = mAppContext.getString(R.string.copying_str);
        App.setPasteState(App.STATE_PASTING);

        if (!mFileOperation.copyFile(srcFile, mCurDirectory, mFprogressCallBack,
                new FileManagerCallBack<String>() {

                    @Override
                    public void onSuccess(String result, Object obj) {

                        // obj is cast to the list of paths the operation wrote; null or empty
                        // leaves pathArray empty, and the database update is still requested with
                        // it.
                        ArrayList<String> paths = (ArrayList<String>) obj;
                        mSupportFragmentManage.Toast(R.string.copy_file_success, Toast.LENGTH_SHORT);
                        App.setPasteState(App.STATE_NONE);

                        ArrayList<String> pathArray = new ArrayList<String>();
                        if (paths != null && paths.size() > 0) {
                            pathArray.addAll(paths);
                        }

                        mAppContext.mMusicScanManager.updateDeviceMediaDatabse(pathArray,
                                new MusicScanManager.OnFinishListener() {

                                    @Override
                                    public void onSuccess() {

                                        Log.d(TAG, "updateSuccess ,so try to getFileList");
                                    }

                                    @Override
                                    public void onFailed(int errorCode, String message) {
                                        Log.d(TAG, "update failed, errorCode = " + errorCode + "message = "
                                                + (message == null ? "" : message));
                                    }
                                });
                        Log.d(TAG,mAppContext.getString(R.string.copy_file_success));
                    }

                    @Override
                    public void onFailed(int errorCode, String result, Object obj) {

                        App.setPasteState(App.STATE_NONE);
                        ArrayList<String> paths = (ArrayList<String>) obj;
                        if (paths != null && paths.size() > 0) {
                            ArrayList<String> pathArray = new ArrayList<String>();
                            pathArray.addAll(paths);
                            mAppContext.mMusicScanManager.updateDeviceMediaDatabse(pathArray, null);
                        }

                        // Known codes are replaced by local messages: 1003 busy, 1002 open
                        // failure, 1004 or 451 out of space, 1005 timeout; any other code keeps
                        // the result text the operation supplied.
                        if (errorCode == 1003) {
                            result = mContext.getResources().getString(R.string.error_busy_state);
                        } else if (errorCode == 1002) {
                            result = mContext.getResources().getString(R.string.error_open_failed);
                        } else if (errorCode == 1004 || errorCode == 451) {
                            result = mContext.getResources().getString(R.string.no_device_space);
                        } else if (errorCode == 1005) {
                            result = mContext.getResources().getString(R.string.error_time_out);
                        } 
                        
                        // The toast is skipped when the fragment is detached or its view is gone,
                        // since the failure can arrive after the user has left.
                        if (getActivity() != null && !isViewDestroyed()) {
                            mSupportFragmentManage.Toast(
                                    mAppContext.getString(R.string.copy_file_failed) + " " + result,
                                    Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onCancled(Object obj) {

                        Log.d(TAG,"Operation is canlced");
                        App.setPasteState(App.STATE_NONE);
                        mSupportFragmentManage.Toast(R.string.cancle_success, Toast.LENGTH_SHORT);

                        ArrayList<String> paths = (ArrayList<String>) obj;
                        if (paths != null && paths.size() > 0) {
                            ArrayList<String> pathArray = new ArrayList<String>();
                            pathArray.addAll(paths);
                            mAppContext.mMusicScanManager.updateDeviceMediaDatabse(pathArray,
                                    new MusicScanManager.OnFinishListener() {

                                        @Override
                                        public void onSuccess() {
                                            // 暂不做处理

                                        }

                                        @Override
                                        public void onFailed(int errorCode, String message) {
                                            // 暂不做处理

                                        }
                                    });
                        }

                    }

                }))
            App.setPasteState(App.STATE_NONE);
    }

    /**
     * Moves the stored sources into "/" plus mCurDirectory, unlike copyfileProc which passes
     * mCurDirectory as is. Only the first source's trackSrc decides how the returned paths are
     * split: for phone tracks the last path is the device-side result and the rest are phone
     * paths. Unlike copy, the success path clears the paste state after the rescans are requested.
     */
    private void movefileProc() {
        FileOperationManager mFileOperation = mAppContext.mFileOperation;
        if (mFileOperation == null) {
            return;
        }
        final ArrayList<TrackFileInfo> srcPath = App.getSrcFileUrlArray();

        mFileProgressTitle = mAppContext.getString(R.string.moving_str);
        App.setPasteState(App.STATE_PASTING);

        if (!mFileOperation.movefile(srcPath, DEVICE_ROOT_DIR + mCurDirectory, mFprogressCallBack,
                new FileManagerCallBack<String>() {

                    @Override
                    public void onSuccess(String result, Object obj) {
                        mSupportFragmentManage.Toast(R.string.move_file_success, Toast.LENGTH_SHORT);
                        // 从数据库中删除该文件
                        ArrayList<String> paths = (ArrayList<String>) obj;

                        ArrayList<String> pathArray = new ArrayList<String>();
                        if (paths != null && paths.size() > 0) {
                            // Example for a phone source: paths [p1, p2, d] becomes a device
                            // rescan of [d], and paths itself, now [p1, p2], is later sent to
                            // updatePhoneMeidaGallery; other sources rescan every path on the
                            // device.
                            if(srcPath.get(0).trackSrc == TrackFileInfo.SRC_PHONE_TRACK) {
                                String pathName = paths.get(paths.size()-1);
                                paths.remove(paths.size()-1);
                                pathArray.add(pathName);
                            } else {
                                pathArray.addAll(paths);
                            }
                        }

                        mAppContext.mMusicScanManager.updateDeviceMediaDatabse(pathArray,
                                new MusicScanManager.OnFinishListener() {

                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onFailed(int errorCode, String message) {

                                        Log.d(TAG, "update failed,");
                                    }
                                });
                        // paths was already shortened above, so the phone gallery update receives
                        // only the phone-side entries.
                        if(srcPath.get(0).trackSrc == TrackFileInfo.SRC_PHONE_TRACK && obj != null) {
                            mAppContext.mMusicScanManager.updatePhoneMeidaGallery(paths, null, null);
                        }
                        App.setPasteState(App.STATE_NONE);
                    }

                    @Override
                    public void onFailed(int errorCode, String result, Object obj) {

                        ArrayList<String> pathArray = new ArrayList<String>();
                        ArrayList<String> paths = (ArrayList<String>) obj;
                        if (paths != null && paths.size() > 0) {
                        	if(srcPath.get(0).trackSrc == TrackFileInfo.SRC_PHONE_TRACK) {
                                String pathName = paths.get(paths.size()-1);
                                paths.remove(paths.size()-1);
                                pathArray.add(pathName);
                            } else {
                                pathArray.addAll(paths);
                            }
                            
                            mAppContext.mMusicScanManager.updateDeviceMediaDatabse(pathArray, null);
                            if(srcPath.get(0).trackSrc == TrackFileInfo.SRC_PHONE_TRACK) {
                                mAppContext.mMusicScanManager.updatePhoneMeidaGallery(paths, null, null);
                            }
                        }

                        App.setPasteState(App.STATE_NONE);
                        // Same code-to-message mapping as in copyfileProc; unknown codes keep the
                        // supplied text.
                        if (errorCode == 1003) {
                            result = mContext.getResources().getString(R.string.error_busy_state);
                        } else if (errorCode == 1002) {
                            result = mContext.getResources().getString(R.string.error_open_failed);
                        } else if (errorCode == 1004 || errorCode == 451) {
                            result = mContext.getResources().getString(R.string.no_device_space);
                        } else if (errorCode == 1005) {
                            result = mContext.getResources().getString(R.string.error_time_out);
                        } 
                        if (getActivity() != null && !isViewDestroyed()) {
                        	
                        	// The move failure message puts the reason on its own line, where the
                        	// copy failure uses a space.
                        	mSupportFragmentManage.Toast(
                        			mAppContext.getString(R.string.move_file_failed) + "\n" + result,
                        			Toast.LENGTH_SHORT);
                        	Log.d(TAG,mAppContext.getString(R.string.move_file_failed)+ " "+ result);
						}
                    }

                    @Override
                    public void onCancled(Object obj) {

                        Log.d(TAG,"Operation is canlced!");
                        App.setPasteState(App.STATE_NONE);

                        mSupportFragmentManage.Toast(mAppContext.getString(R.string.cancle_success), Toast.LENGTH_SHORT);
                        ArrayList<String> paths = (ArrayList<String>) obj;
                        if (paths != null && paths.size() > 0) {
                        	ArrayList<String> pathArray = new ArrayList<String>();
                        	// A cancelled move can still have moved some files, so the partial
                        	// paths are split and rescanned the same way as on success.
                        	if(srcPath.get(0).trackSrc == TrackFileInfo.SRC_PHONE_TRACK) {
                        		String pathName = paths.get(paths.size()-1);
                        		paths.remove(paths.size()-1);
                        		pathArray.add(pathName);
                        	} else {
                        		pathArray.addAll(paths);
                        	}
                        	mAppContext.mMusicScanManager.updateDeviceMediaDatabse(pathArray,
                        			new MusicScanManager.OnFinishListener() {

                        				@Override
                        				public void onSuccess() {

                        				}

                        				@Override
                        				public void onFailed(int errorCode, String message) {

                        				}
                        			});
                        	if(srcPath.get(0).trackSrc == TrackFileInfo.SRC_PHONE_TRACK) {
                        		mAppContext.mMusicScanManager.updatePhoneMeidaGallery(paths, null, null);
                        	}
                        }

                    }

                }))
            App.setPasteState(App.STATE_NONE);
    }

    @Override
    public void setIsUnderViewPager(boolean isUnderViewPager) {
        // When false, onResume makes the bottom bar visible; under a pager the host is left in
        // charge of it.
        mIsUnderViewPager = isUnderViewPager;
    }

    public void notifyShow() {
        // onVisible may already have offered the dialog on this show
        if ((App.getPasteContent() == App.PASTE_CONTENT_FOLDER ||
                App.getPasteContent() == App.PASTE_CONTENT_FILES) &&
                ((App.getPasteState() == App.STATE_COPY) || (App.getPasteState() == App.STATE_MOVE)) && mTrackPasteDialogFragment == null) {
            mTrackPasteDialogFragment = new TrackEditDialogFragment();
            mTrackPasteDialogFragment.setDialogType(TrackEditDialogFragment.EDIT_DIALOG_TYPE_PASTE);
            mTrackPasteDialogFragment.setOnClickListener(mPasteDialogListener);
            mTrackPasteDialogFragment.show(getFragmentManager());
        }
        // Showing the page lifts the back-press pause so the back handler navigates folders again.
        mIsMainPause = false;
        
        // The back listener is registered only while the page is shown, so folder navigation does
        // not catch back presses from other pages.
        if (!mAddBackListenerFlag) {
			mAddBackListenerFlag = true;
			mSupportFragmentManage.addOnBackPressedListener(mOnBackPressedListener);
		}
    }

    public void notifyHide() {
        // Hiding closes the paste dialog and unregisters the back listener, undoing notifyShow.
        if (mTrackPasteDialogFragment != null) {
            mTrackPasteDialogFragment.dismissAllowingStateLoss();
            mTrackPasteDialogFragment = null;
        }
        
        if (mAddBackListenerFlag) {
			mAddBackListenerFlag = false;
			mSupportFragmentManage.removeOnBackPressedListener(mOnBackPressedListener);
		}
    }

	@Override
	protected void onInvisible() {
		super.onInvisible();
		// A listing shown before hiding is marked stale so onVisible reloads it; database events
		// that arrive while hidden also set this flag.
		if (mAdapter != null) {
			mNeedRefresh = true;
		}
		
		if (mTrackPasteDialogFragment != null) {
			mTrackPasteDialogFragment.dismissAllowingStateLoss();
			mTrackPasteDialogFragment = null;
		}
		
		if (mAddBackListenerFlag && mSupportFragmentManage != null) {
			mAddBackListenerFlag = false;
			mSupportFragmentManage.removeOnBackPressedListener(mOnBackPressedListener);
		}
	}
	
	@Override
	protected void onVisible() {
		Log.d(TAG, getFragmentName()+" onVisible ");
		mIsMainPause = false;
		
		if (!mAddBackListenerFlag && mSupportFragmentManage != null) {
			mAddBackListenerFlag = true;
			mSupportFragmentManage.addOnBackPressedListener(mOnBackPressedListener);
		}
		
		// The paste dialog is offered only inside a subfolder while a copy or move is pending; the
		// root is not treated as a paste target.
		if (mCurDirectory != null && !mCurDirectory.equals("/") && (App.getPasteState() == App.STATE_COPY || App.getPasteState() == App.STATE_MOVE)) {
			mTrackPasteDialogFragment = new TrackEditDialogFragment();
			mTrackPasteDialogFragment.setDialogType(TrackEditDialogFragment.EDIT_DIALOG_TYPE_PASTE);
			mTrackPasteDialogFragment.setOnClickListener(mPasteDialogListener);
			mTrackPasteDialogFragment.show(getFragmentManager());
		} else {
			mTrackPasteDialogFragment = null;
		}
		
		// Without a pending refresh, becoming visible only restores the listener and the dialog.
		if (!mNeedRefresh) {
			return;
		}
		
		// The reload is posted so it runs after the current visibility callback has returned; the
		// flag is cleared inside the posted task, just before the listing is requested.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mNeedRefresh = false;
				if (mCurDirectory == null) {
        			mTempdirectory = DEVICE_ROOT_DIR;
        			tryGetFileList(mTempdirectory, DIR_FORWARD);
        		} else {
        			tryGetFileList(mCurDirectory, DIR_STANDBY); // 重新获取数据库，刷新页面
        		}
			}
		});
	}

    @Override
    public void onResume() {

        super.onResume();

        // Resumes of a page that is not shown are ignored, so flag_create stays set until the page
        // is actually shown.
        if (!isShowed()) {
            return;
        }

        if (flag_create) {
            flag_create = false;
            mTempdirectory = "/";
            mCurDirectory = "/";
            tryGetFileList(mTempdirectory, DIR_FORWARD); // 重新获取数据库，刷新页面
        }
        mIsMainPause = false;
        //重新获取列表的状态的标志
        unlock();
        
        if (!mIsUnderViewPager && mSupportFragmentManage != null) {
        	mSupportFragmentManage.getBottomBar().setVisible(true);
		}
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d(TAG, "onPause");

        // The back listener is unregistered when paused; onVisible or notifyShow register it
        // again.
        if (mAddBackListenerFlag && mSupportFragmentManage != null) {
			mAddBackListenerFlag = false;
			mSupportFragmentManage.removeOnBackPressedListener(mOnBackPressedListener);
		}
        
        // dismissPasteDialog only acts while a paste state other than NONE is set.
        dismissPasteDialog();
    }

    @Override
    public void onDestroyView() {
        // Removes the same three listeners initViews added, so none of them calls into a destroyed
        // view.
        super.onDestroyView();

        // 清除监听
        mAppContext.mMpdIdleManager.removeOnMpdIdleListener(mOnMpdIdleListener);
        mAppContext.mBcsIdleManager.removeOnBcsIdleListener(bcsIdleListener);
        mAppContext.mMpdStatusManager.removeOnMpdStatusListener(mOnMpdStatusListener);
    }

    /**************************************************************************************/
    /****************************基本功能相关函数******************************************/
    /**************************************************************************************/
    public void filterDirectory(ArrayList<Directory> list) {
        ArrayList<Directory> needRemoveDir =  new ArrayList<Directory>();
        for (String gone : EXCLUDE_DIR_LIST) {
            for (Directory dir : list) {
                if(dir.directoryName.equalsIgnoreCase(gone)) {
                   Log.d(TAG, "find direcoty \"" + dir.directoryName +"\" need to exclude ");
                   needRemoveDir.add(dir);
                }
                else {
                    //以"."开头的特殊文件夹需要排除
                    if (dir.directoryName.startsWith(".")) {
                    	 Log.d(TAG, "find direcoty \"" + dir.directoryName +"\" need to exclude ");
                    	needRemoveDir.add(dir);
                    }
                }
            }
            list.removeAll(needRemoveDir);

            //已经删除完dir,提升效率 不需要继续遍历
            if (list.size() == 0) {
                break;
            }
        }


        // 过滤设备中的Music文件夹
        if (mDeviceMusicDir != null) {
            // mTempdirectory is tested because this runs before the folder being loaded is
            // promoted to current.
            if (mTempdirectory.equals(mAppContext.getString(R.string.device_internal))) {
                boolean find = false;
                for (Directory dir : list) {
                    if (dir.directory.equals(mDeviceMusicDir)) {
                        find = true;
                        break;
                    }
                }

                if (!find) {
                    // The display name is the last path segment of mDeviceMusicDir; for
                    // "a/b/Music" it is "Music".
                    list.add(0,
                    		new Directory(mDeviceMusicDir, mDeviceMusicDir.substring(mDeviceMusicDir.lastIndexOf("/")+1, mDeviceMusicDir.length())));
                }
                return;
            }

            // At the root the internal-storage entry must be row 0: it is added when missing, or
            // removed from position pos and reinserted at the front, so a list [usb0, internal]
            // becomes [internal, usb0].
            if (mTempdirectory.equals(DEVICE_ROOT_DIR)) {
                int pos = 0;
                boolean find = false;
                for (Directory dir : list) {
                    if (dir.directory.equals(mAppContext.getString(R.string.device_internal))) {
                        find = true;
                        break;
                    }
                    pos++;
                }

                if (!find) {
                    list.add(0,
                    		new Directory(mAppContext.getString(R.string.device_internal), mAppContext.getString(R.string.device_internal)));
                    return;
                }

                if (pos != 0) {
                    list.remove(pos);
                    list.add(0,
                    		new Directory(mAppContext.getString(R.string.device_internal), mAppContext.getString(R.string.device_internal)));
                }
                return;
            }

        }
    }

    /**
     * Loads one folder listing. A request is refused while another is in flight; otherwise it
     * locks, sends listInfo with url, or "/" for null, and moves the navigation state according to
     * direction when the answer arrives. Every exit of both callbacks unlocks except the
     * incomplete-listing return, and both schedule the pull-to-refresh spinner to stop 700 ms
     * later.
     */
    public void tryGetFileList(String url,final int direction) {


        if (!tryLock()) {
        	Log.d(TAG, "there has progress,was refreshing filelist");
            return;
        }
        lock();
        Log.d(TAG, "start get folder=" + url);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("URL", url == null ? DEVICE_ROOT_DIR : url);
        
        // url is handed to the callback as mObject1, which is read back only for logging.
        MpdCommonRequest.listInfo(params, new EasyMpdDataCallback<SongList>(url) {

			@Override
			public void onSuccess(SongList data) {

                String folder = (String) mObject1;
                Log.d(TAG, "after get folder=" + folder);
                Log.d(TAG, "getDirectorylist size="+data.getDirectorylist().size());
                Log.d(TAG, "getFilelist size="+ data.list.size());

                // A response that arrives after the view is gone only releases the lock.
                if (isViewDestroyed()) {
                	unlock();
                    return;
                }
                mDirlist = data;
                // A partial listing is rendered as is and the method returns here without calling
                // unlock, so the request flag stays set.
                if(!data.isComplete()) {
                    updateDirectoryListUi(data);
                    return;
                }
                filterDirectory(mDirlist.getDirectorylist());

                // A root holding a single folder other than the device music folder is entered at
                // once. Example: "/" lists only "usb0" and "usb0" lists only "usb0/sda1": the
                // chain requests "/", "usb0", then "usb0/sda1", and the final forward response
                // leaves depth 3, mCurDirectory "usb0/sda1" and mPreDirectory "usb0".
                if (mDirDepth == 0 && mDirlist.getDirectorylist().size() == 1 && !mDirlist.getDirectorylist().get(0).directory.equals(mDeviceMusicDir)) {
                    mDirDepth++;
                    mDirDepth0size = 1;
                    mCurDirectory = mTempdirectory;
                    mTempdirectory = mDirlist.getDirectorylist().get(0).directory;
                    // unlock must run before the recursive call, because its tryLock would
                    // otherwise refuse the request.
                    unlock();
                    tryGetFileList(mDirlist.getDirectorylist().get(0).directory,direction);
                } else if (mDirDepth == 1 && mDirDepth0size == 1 && mDirlist.getDirectorylist().size() == 1 && !mDirlist.getDirectorylist().get(0).directory.equals(mDeviceMusicDir)) {
                    mDirDepth++;
                    mDirDepth1size = 1;
                    mPreDirectory = mCurDirectory;
                    mCurDirectory = mTempdirectory;
                    mTempdirectory = mDirlist.getDirectorylist().get(0).directory;
                    unlock();
                    tryGetFileList(mDirlist.getDirectorylist().get(0).directory,direction);
                } else {
                    // 得到文件
                    if (direction == DIR_FORWARD) {
                        // Depth is capped at MAX_FOLDER_DEPTH - 1 so preSelection indexes stay
                        // valid; the folder left becomes the back target.
                        if(mDirDepth < MAX_FOLDER_DEPTH - 1) {
                            mDirDepth++;
                        }
                        mPreDirectory = mCurDirectory;
                        mCurDirectory = mTempdirectory;
                    } else if (direction == DIR_BACKWARD) {
                        // Depth never goes below zero; mPreDirectory was already moved up by the
                        // back handler before this request.
                        if(mDirDepth > 0)
                            mDirDepth--;
                        mCurDirectory = mTempdirectory;
                    }
                    if (mCurDirectory == null) {
                        mCurDirectory = DEVICE_ROOT_DIR;
                    }

                    Log.d(TAG, "receive dir");
                    // Playlists are cleared from the root listing, so only folders and tracks
                    // appear there.
                    if(mCurDirectory.equals(DEVICE_ROOT_DIR)) {
                        mDirlist.playlists.clear();
                    }
                    updateDirectoryListUi(mDirlist);
                    List<Directory> dirs = mDirlist.getDirectorylist();
                    List<Song> files = mDirlist.list;
                    for (Directory dir : dirs) {
                        Log.d(TAG,"dir  = "+dir.directoryName);
                    }
                    for (Song song : files) {
                        Log.d(TAG,"song = "+song.fileName);
                    }
                }
                mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
                    mPullRefreshListView.onRefreshComplete();
                    }
                }, 700);
                unlock();
			}

			@Override
			public void onError(int errorCode, String message) {
				
				Log.d(TAG, "can't get trackList,errorCode="+errorCode+",message="+message);
				
	            if (isViewDestroyed()) {
	            	unlock();
	                return;
	            }

	            // On error an empty complete listing replaces the old one. Only the
	            // internal-storage folder and the device music folder are still treated as
	            // entered, with the music folder added as the only entry of internal storage, and
	            // a backward move to the root still lowers the depth, so the screen stays
	            // consistent when the server cannot list those paths.
	            mDirlist = new SongList();
	            mDirlist.setIsComplete(true);

	            if(mTempdirectory.equals(mAppContext.getString(R.string.device_internal)) || mTempdirectory.equals(mDeviceMusicDir)) {
	                if(mTempdirectory.equals(mAppContext.getString(R.string.device_internal))) {
	                    mDirlist.getDirectorylist().add(0, new Directory(mDeviceMusicDir, mDeviceMusicDir.substring(mDeviceMusicDir.lastIndexOf("/") + 1,mDeviceMusicDir.length())));
	                }
	                if (direction == DIR_FORWARD) {
	                    mDirDepth++;
	                    mPreDirectory = mCurDirectory;
	                    mCurDirectory = mTempdirectory;
	                } else if (direction == DIR_BACKWARD) {
	                    if(mDirDepth > 0)
	                        mDirDepth--;
	                    mCurDirectory = mTempdirectory;
	                }
	            } else if(mTempdirectory.equals(DEVICE_ROOT_DIR) && direction == DIR_BACKWARD) {
	                if(mDirDepth > 0)
	                    mDirDepth--;
	                mCurDirectory = mTempdirectory;
	            }
	            // The render is posted to the UI thread and happens only when the replacement list
	            // reports itself valid.
	            if (mDirlist != null && mDirlist.isValid()) {
	                ((Activity) mContext).runOnUiThread(new Runnable() {

	                    @Override
	                    public void run() {
	                        updateDirectoryListUi(mDirlist);
	                    }
	                });
	            }

	            mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
	                mPullRefreshListView.onRefreshComplete();
	                }
	            }, 700);
	            unlock();
			}
		});

	}

    private void showPasteDialog() {
        // isVisible comes from the base class; the dialog is opened only while a copy or move is
        // pending and none is already showing.
        if (isVisible && (App.getPasteState() == App.STATE_COPY || App.getPasteState() == App.STATE_MOVE)
                && mTrackPasteDialogFragment == null) {
            mTrackPasteDialogFragment = new TrackEditDialogFragment();
            mTrackPasteDialogFragment.setDialogType(TrackEditDialogFragment.EDIT_DIALOG_TYPE_PASTE);
            mTrackPasteDialogFragment.setOnClickListener(mPasteDialogListener);
            mTrackPasteDialogFragment.show(getFragmentManager());
        }
    }

    private void dismissPasteDialog() {
        // With the paste state NONE the dialog reference is left as is.
        if (App.getPasteState() != App.STATE_NONE && mTrackPasteDialogFragment != null) {
            mTrackPasteDialogFragment.dismissAllowingStateLoss();
            mTrackPasteDialogFragment = null;
        }
    }

    /**
     * Rebuilds the path label, the paste dialog state, mFilelist and the adapter from one listing,
     * then optionally restores the saved row. The label hides folders that were entered
     * automatically, and the row order produced here (header, folders, tracks, playlists) is what
     * the click and button handlers assume when they turn positions into list indexes.
     */
    private void updateDirectoryListUi(SongList data) {
        Log.d(TAG, "updateDirectoryListUi");
        Log.d(TAG, "mTempDirecotry = " + mTempdirectory + " mCurDirectory = " + mCurDirectory + " DirDepth = "
                + mDirDepth + " " + mDirDepth1size + " " + mDirDepth0size);
        // Both top levels were skipped, so the label drops the first two path segments. Example:
        // "usb0/sda1/music" is cut to "sda1/music" and then shown from its next slash as "/music";
        // "usb0/sda1" has no further slash and shows "/".
        if (mDirDepth1size == 1 && mDirDepth0size == 1) {
            Log.d(TAG, "2");
            String str = mCurDirectory;
            int pos = str.indexOf("/");
            Log.d(TAG, "index1 = " + pos);
            str = str.substring(pos + 1, str.length());
            pos = str.indexOf(DEVICE_ROOT_DIR);
            if (pos == -1) {
                txt_dir.setText(DEVICE_ROOT_DIR);
            } else {
            String strRela = str.substring(pos, str.length());
            txt_dir.setText(strRela);
            }
        } else if (mDirDepth0size == 1) {
            Log.d(TAG, "1");
            String str = mCurDirectory;
            int pos = str.indexOf(DEVICE_ROOT_DIR);
            Log.d(TAG, "index1 = " + pos);
            if (pos == -1) {
                txt_dir.setText(DEVICE_ROOT_DIR);
            } else {
                String strRela = str.substring(pos, str.length());
                txt_dir.setText(strRela);
            }
        } else {
            Log.d(TAG, "0");
            // Without skipped levels the label is "/" at depth 0 or the root, and otherwise "/"
            // plus the server path.
            if (TextUtils.isEmpty(mCurDirectory) || mDirDepth == 0) {
                txt_dir.setText(DEVICE_ROOT_DIR);
            } else if (mCurDirectory.equals(DEVICE_ROOT_DIR)) {
                txt_dir.setText(mCurDirectory);
            } else {
                txt_dir.setText(DEVICE_ROOT_DIR + mCurDirectory);
            }
        }
        // A label of "/" with no skipped root means the real root, where the paste dialog is
        // closed; every other folder offers it.
        if (txt_dir.getText().toString().equals("/") && mDirDepth0size == 0) {
            dismissPasteDialog();
        } else {
            showPasteDialog();
        }
        mFilelist.clear();

        // The header row at the root after the first forward load uses the boolean constructor
        // with false; every other folder gets the default header.
        if(mCurDirectory.equals(DEVICE_ROOT_DIR) && mDirDepth == 1) {
            mFilelist.add(new DeviceFolderListItemInfo(false));
        } else {
            mFilelist.add(new DeviceFolderListItemInfo());
        }

        if (data != null) {
            if (data.getDirectorylist().size() > 0) {
                for (int i = 0; i < data.getDirectorylist().size(); i++) {
                    // Folder and track row URLs get a leading "/", which play code strips again
                    // before sending them to the server.
                    String url = DEVICE_ROOT_DIR + data.getDirectorylist().get(i).directory;
                    // Only at the root do storage folders get their own icons and the
                    // five-argument row constructor with false; deeper folders use the plain
                    // folder row.
                    if (mCurDirectory.equals(DEVICE_ROOT_DIR) && (mDirDepth == 1 || mDirDepth == 0)) {
                        if(data.getDirectorylist().get(i).directoryName.equals(mAppContext.getString(R.string.device_internal)) ) {
                            mFilelist.add(new DeviceFolderListItemInfo(DeviceFolderListItemInfo.TYPE_FOLDER,
                                    data.getDirectorylist().get(i).directoryName, R.drawable.icon_internalstorage,url,false));
                            continue;
                        } else if(data.getDirectorylist().get(i).directoryName.startsWith(USB_ROOT_PREFIX)) {
                            mFilelist.add(new DeviceFolderListItemInfo(DeviceFolderListItemInfo.TYPE_FOLDER,
                                    data.getDirectorylist().get(i).directoryName, R.drawable.icon_usb_storage,url,false));
                            continue;
                        }
                        mFilelist.add(new DeviceFolderListItemInfo(DeviceFolderListItemInfo.TYPE_FOLDER,
                                data.getDirectorylist().get(i).directoryName,
								R.drawable.icon_folder,url,false));
                    } else {
                        mFilelist.add(new DeviceFolderListItemInfo(DeviceFolderListItemInfo.TYPE_FOLDER,
                                data.getDirectorylist().get(i).directoryName,
								R.drawable.icon_folder,url));
                    }

                }
            }

            if (data.list.size() > 0) {
                for (int i = 0; i < data.list.size(); i++) {
                    String url = DEVICE_ROOT_DIR + data.list.get(i).file;
                    String artist = data.list.get(i).artist;
                    // Missing artist or album tags are replaced by localized placeholder strings
                    // so rows never show null.
                    if(artist == null) {
                        artist = mAppContext.getString(R.string.no_artist);
                    }
                    
                    String album = data.list.get(i).album;
                    if(album == null) {
                        album = mAppContext.getString(R.string.unknown_album); 
                    }
                    
                    String title = data.list.get(i).fileName;
                    mFilelist.add(new DeviceFolderListItemInfo(DeviceFolderListItemInfo.TYPE_TRACK,
                            title,artist, album, R.drawable.icon_track,url));
                   
                }
            }
            
            
            // Playlist entries become track-type rows titled with the last path name; their URLs
            // are not prefixed, and entries whose name cannot be extracted are skipped.
            if (data.playlists.size() > 0) {
            	for (String url : data.playlists) {
					String title = Str.getLastName(url);
					
					if(title!=null){
						mFilelist.add(new DeviceFolderListItemInfo(
								DeviceFolderListItemInfo.TYPE_TRACK, title,
								R.drawable.icon_track, url));
					}
            }
        }
        }
        
        if (mFilelist.isEmpty()) {
            if (mAdapter != null) {
                mAdapter.refresh(mFilelist);
            }
        } else {
            // The adapter is created once per view and reused; later listings only refresh it with
            // the rebuilt rows.
            if (mAdapter == null) {
                mAdapter = new OemDeviceFolderListAdapter(getActivity(), mFilelist);
                list_folder.setAdapter(mAdapter);
                mAdapter.setOnButtonClickListener(mOnButtonClickListener);
            } else {
                mAdapter.refresh(mFilelist);
            }
        }

        Log.d(TAG, "prefolder = " + prefolder +  " DirDepth =" + mDirDepth  + " preSelection = " + preSelection[mDirDepth] + " size = " + data.getDirectorylist().size());
        // The saved row is restored only when it lies between 1 and the folder count of this
        // level, meaning it still points at a folder row; it is placed 10 pixels from the top.
        if (prefolder && mDirDepth < MAX_FOLDER_DEPTH && preSelection[mDirDepth] > 0
                && preSelection[mDirDepth] <  data.getDirectorylist().size() + 1 ) {
            list_folder.setSelectionFromTop(preSelection[mDirDepth],10);
            Log.d(TAG,"setselection = " + preSelection[mDirDepth]);
        } else {
            prefolder = false;
        }
    }
    
    public void onClickPlay(int position) {
        // Playback waits for the line-in check; the position travels in the EasyRunnable's
        // mObject1 because the anonymous run method reads it from there, with 300 passed through
        // to startCheck.
        CheckLineinAgent agent = new CheckLineinAgent(mFragment);

        // 设置fragment管理器
        agent.setFragmentManager(getFragmentManager());
        agent.setSupportFragmentManage(mSupportFragmentManage);

        agent.startCheck(new EasyRunnable(position) {

            @Override
            public void run() {
                int position = (Integer) mObject1;
                doActionPlaySingle(position);
            }
        }, 300);

    }
    
	public void onClickPlayDirectoryCheckLinein(final String directory,
			final boolean needPlay) {
		
		// While line-in is playing in car mode the user is asked first; on OK the directory is
		// queued on mPendingAfterLineinManager and later played with needPlay true whatever value
		// was passed, and cancel drops the request.
		if (mAppContext.mLineinPlay&&mAppContext.mLineinMode == DeviceIdleInfo.LINEIN_MODE.car) {
			LineinDialogFragment dialogFragment = new LineinDialogFragment();
			final HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("directory", directory);
			params.put("needPlay_track", needPlay);
			dialogFragment
					.setOnClickBtnListener(new LineinDialogFragment.EasyOnClickBtnListener(params) {

						@Override
						public void onClickBtnOk() {
							super.onClickBtnOk();
							final HashMap<String, Object> params = (HashMap<String, Object>) mObject1;
							String directory = (String) params
									.get("directory");
							// 设置好下一首播放
							PendingAfterLineinInfo pendingAfterLineinInfo = new PendingAfterLineinInfo() {

								@Override
								public void work(final HashMap<String, Object> params) {
									
									String directory = (String) params
											.get("directory");
									doActionPlayDirectory(directory, true);
								}
								
							};
							pendingAfterLineinInfo.params.put("directory", directory);
							mAppContext.mPendingAfterLineinManager.addRequest(pendingAfterLineinInfo);
						}

						@Override
						public void onClickBtnCancel() {

						}
					});
			dialogFragment.setTitle(getString(R.string.switch_while_in_lineinplay));
			dialogFragment.show(mFragmentManager);
		} else {
			doActionPlayDirectory(directory, needPlay);
		}
	}
    
    /**
     * Turns an mFilelist index into an index among track rows, counting TYPE_TRACK content rows
     * before it, which matches the song order doActionPlay builds. Example with row 0 a header,
     * rows 1 and 2 folders and rows 3 and 4 tracks: position 4 returns 1 and position 3 returns 0.
     */
    int getMappedContentPosition(final int position) {

        int content_pos = 0;

        for (int j = 0; j < mFilelist.size(); j++) {
                if (j > position) {
                    break;
                }

                DeviceFolderListItemInfo item = mFilelist.get(j);

                if (item.type != ListItemType.CONTENT) {
                    continue;
                }

                // current position
            if (j >= position) {
                    return content_pos;
                }

            	if (item.srcType == DeviceFolderListItemInfo.TYPE_TRACK) {
                    content_pos++;
                }
            }

        return content_pos;
    }
    
    /**
     * Queues everything getAllList returns for a folder. With needPLay true the pending requests
     * and the play queue are cleared first and a CheckPlayObject is attached; with false the songs
     * are only appended. An empty result neither changes the queue nor shows a toast.
     */
    public void doActionPlayDirectory(String url, final boolean needPLay) {
        // 请求接口，获取列表，加入到播放列表
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Only one leading slash is removed, since server paths here are relative; "/usb0/music"
        // is sent as "usb0/music".
        url = url.startsWith("/") ? url.replaceFirst("/", "") : url;
        params.put("URL", url);
        
        MpdCommonRequest.getAllList(params, new IMpdDataCallback<AllList>() {

			@Override
			public void onSuccess(AllList data) {

				if (data.files.size()>0||data.playlists.size()>0) {
					
					mAppContext.mPendingAfterLineinManager.dropOld();
					if(needPLay){
						mAppContext.mPendingPlayManager
								.addRequest(new PendingPlayObject(PendingPlayObject.TYPE.CLEAR_PENDING));
						mAppContext.mPendingPlayManager
								.addRequest(new PendingPlayObject(PendingPlayObject.TYPE.CLEAR_PLAY_QUEUE));
					}
					

					PendingPlaySongList list = new PendingPlaySongList();
					list.isGetPlayUrl = true;
					list.isAddToPlayQueue = true;
					list.isAddTag = true;
					list.isSaveToCache = true;
					list.startPos = 0;

					
					if (needPLay) {
						//需要播放的才设置
						list.checkPlayObject= new CheckPlayObject();
					}
					ArrayList<PendingPlaySong> songs = list.pendingPlaySongList;

					// Songs carry only their path and device source type; album, artist, track and
					// cover are left null for the pending play manager to handle.
					for (String aUrl : data.files) {
						PendingPlaySong song = new PendingPlaySong();
						song.playUrl = aUrl;
						song.album = null;
						song.artist = null;
						song.track = null;
						song.coverUrl = null;
						song.sourceType = SOURCE_TYPE.SOURCE_TYPE_DEVICE;
						songs.add(song);
					}
					
					for (String playlistUrl : data.playlists) {
						PendingPlaySong song = new PendingPlaySong();
						song.playUrl = playlistUrl;
						song.album = null;
						song.artist = null;
						song.track = null;
						song.coverUrl = null;
						song.sourceType = SOURCE_TYPE.SOURCE_TYPE_DEVICE;
						songs.add(song);
					}
					
					mAppContext.mPendingPlayManager.addRequest(list);
					mAppContext.mPhonePlaylistManager.setPlaylist(list);
					mSupportFragmentManage.toast(mAppContext.getString(R.string.addto_playlist_success));
				}
			}

			@Override
			public void onError(int errorCode, String message) {
	            Log.d(TAG, "adddirecotry to playlist failed. errorCode = "
	                    + errorCode + " msg = " + message);
	            // 失败
	            mSupportFragmentManage.toast(mAppContext.getString(R.string.addToPlaylistFailed));
			}
		});

    }

    /**
     * Plays one row. position is an mFilelist index, and both a content row anywhere in the list
     * and a content row at that position are required, otherwise a no-tracks toast is shown. Only
     * TYPE_TRACK rows get a play URL, with the leading slash removed.
     */
    protected void doActionPlaySingle(final int position) {
        boolean hasTracks = false;
        Iterator<DeviceFolderListItemInfo> it = mFilelist.iterator();
        while (it.hasNext()) {
        	DeviceFolderListItemInfo item = it.next();
            if (item.type ==ListItemType.CONTENT) {
                hasTracks = true;
                break;
            }
        }
        if (!hasTracks) {
            mSupportFragmentManage.Toast(mAppContext.getString(R.string.no_tracks), Toast.LENGTH_SHORT);
            return;
        }
        final DeviceFolderListItemInfo infoItem = mFilelist.get(position);
        if (infoItem == null||infoItem.type != ListItemType.CONTENT) {
            mSupportFragmentManage.Toast(mAppContext.getString(R.string.no_tracks), Toast.LENGTH_SHORT);
            return;
        }
        mAppContext.doActionPlaySingle(new PubInterface.ISetPendingPlaySong() {

            @Override
            public void OnSetPendingPlaySong(PendingPlaySong song)
            {
                if (infoItem.srcType == DeviceFolderListItemInfo.TYPE_TRACK)
                {
                    song.playUrl = infoItem.mUrl.startsWith("/")?infoItem.mUrl.substring(1, infoItem.mUrl.length()):infoItem.mUrl;
                    song.album = null;
                    song.artist = null;
                    song.track = null;
                    song.coverUrl = null;
                    song.sourceType = SOURCE_TYPE.SOURCE_TYPE_DEVICE;
                }
            }
        });
    }

    /**
     * Replaces the play queue with every track row of the shown folder and starts at the clicked
     * track, using getMappedContentPosition to turn the row into a song index; folder and playlist
     * rows are left out.
     */
    public void doActionPlay(int position) {

        boolean hasTracks = false;
        Iterator<DeviceFolderListItemInfo> it = mFilelist.iterator();
        while (it.hasNext()) {
            DeviceFolderListItemInfo item = it.next();
            if (item.type ==ListItemType.CONTENT) {
                hasTracks = true;
                break;
            }
        }
        if (!hasTracks) {
            mSupportFragmentManage.Toast(mAppContext.getString(R.string.no_tracks), Toast.LENGTH_SHORT);
            return;
        }
        mAppContext.mPendingAfterLineinManager.dropOld();
        mAppContext.mPendingPlayManager.addRequest(new PendingPlayObject(PendingPlayObject.TYPE.CLEAR_PENDING));
        mAppContext.mPendingPlayManager.addRequest(new PendingPlayObject(PendingPlayObject.TYPE.CLEAR_PLAY_QUEUE));

        PendingPlaySongList list = new PendingPlaySongList();
        list.isGetPlayUrl = true;
        list.isAddToPlayQueue = true;
        list.isAddTag = true;
        list.isSaveToCache = true;
        list.startPos = getMappedContentPosition(position);
        list.checkPlayObject = new CheckPlayObject();

        ArrayList<PendingPlaySong> songs = list.pendingPlaySongList;

        for (Iterator<DeviceFolderListItemInfo> iter = mFilelist.iterator(); iter.hasNext();)
        {
            DeviceFolderListItemInfo item = iter.next();

            if (item.type != ListItemType.CONTENT) {
                continue;
            }

            final PendingPlaySong song = new PendingPlaySong();
            
            	if(item.srcType == DeviceFolderListItemInfo.TYPE_TRACK) {
                song.playUrl = item.mUrl.startsWith("/")?item.mUrl.substring(1, item.mUrl.length()):item.mUrl;
                song.album = null;
                song.artist = null;
                song.track = null;
                song.coverUrl = null;
                song.sourceType = SOURCE_TYPE.SOURCE_TYPE_DEVICE;
                songs.add(song);
            }
        }

        mAppContext.mPendingPlayManager.addRequest(list);
        mAppContext.mPhonePlaylistManager.setPlaylist(list);

    }

    /**
     * An empty filter restores the full mFilelist; otherwise rows are kept whose name or sort
     * letters contain the filter, case-insensitively. Only the adapter's rows change, mFilelist
     * itself is untouched.
     */
    private void filterData(String filterStr) {
        List<DeviceFolderListItemInfo> filterDateList = new ArrayList<DeviceFolderListItemInfo>();

        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = mFilelist;
        } else {
            filterDateList.clear();
            for (DeviceFolderListItemInfo sortModel : mFilelist) {
                String name = sortModel.getName();
                if (name.toLowerCase().indexOf(filterStr.toLowerCase()) != -1
                        || sortModel.getSortLetters().toLowerCase().indexOf(filterStr.toLowerCase())!=-1) {
                    filterDateList.add(sortModel);
                }
            }
        }
        if (mAdapter != null) {
            mAdapter.refresh(filterDateList);
        }
    }
    /**************************************************************************************/
    /****************************设备状态改变相关函数******************************************/
    /**************************************************************************************/
    
    boolean mNeedRefresh = false;
    // 设备Idle改变的监听器
    MpdIdleManager.OnMpdIdleListener mOnMpdIdleListener = new MpdIdleManager.OnMpdIdleListener() {
        @Override
        public void onGetIdle(Idle idle) {

            if (isViewDestroyed()) {
                return;
            }

            // Only database changes matter; the first one found either defers the reload while
            // hidden or schedules it.
            for (Idle.SUBSYSTEM subsystem : idle.mSubSystemList) {
                if (subsystem != Idle.SUBSYSTEM.database) {
                    continue;
                }
                if (!isVisible) {
                    mNeedRefresh = true;
                    return;
                }
                Log.d(TAG, "try refresh now");
                // Removing the pending runnable before posting collapses a burst of events into
                // one reload.
                mHandler.removeCallbacks(mIdleChangeRunnable);
                mHandler.post(mIdleChangeRunnable);
                break;
            }
        }
    };

    MpdUpdateDatabaseManager.OnMpdUpdateDatabaseListener onMpdUpdateDatabaseListener = new MpdUpdateDatabaseManager.OnMpdUpdateDatabaseListener() {

        @Override
        public void onUpdate(int updateId) {
        	
        	if (DeviceFolderListFragment.this.isViewDestroyed()) {
				return;
			}
        	
        	// Same deferral rule as the idle listener: a hidden page only marks itself for
        	// refresh.
        	if (!isVisible) {
				mNeedRefresh = true;
				return;
			}
        	Log.d(TAG, "try refresh now");
        	mHandler.removeCallbacks(mIdleChangeRunnable);
		    mHandler.post(mIdleChangeRunnable);
        }
	};
	
	Runnable mIdleChangeRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (DeviceFolderListFragment.this.isViewDestroyed()) {
				return;
			}
			if (mCurDirectory == null) {
    			mTempdirectory = DEVICE_ROOT_DIR;
    			tryGetFileList(mTempdirectory, DIR_FORWARD);
    		} else {
    			// mTempdirectory is reset to the shown folder before a standby reload, so
    			// filterDirectory and the error path compare against the folder actually being
    			// reloaded rather than a stale target.
    			mTempdirectory = mCurDirectory;
    			tryGetFileList(mCurDirectory, DIR_STANDBY); // 重新获取数据库，刷新页面
    		}
		}
	};

    /**************************************************************************************/
    /****************************Adapter监听相关函数******************************************/
    /**************************************************************************************/

    DeviceFolderListAdapter.OnButtonClickListener mOnButtonClickListener = new DeviceFolderListAdapter.OnButtonClickListener() {

        @Override
        public void onClickAdd(int position) {

            // Position 0 is the header row and has no add action.
            if (position <= 0) {
                return;
            }
            HashMap<String, Object> params = null;
            // Positions 1..dirCount add folder position - 1. Other positions index the track
            // list after subtracting the directory count and the header row.
            if (position <= mDirlist.getDirectorylist().size()) {
                params = new HashMap<String, Object>();
                params.put("URL", mDirlist.getDirectorylist().get(position - 1).directory);
                MpdCommonRequest.add(params, new IMpdDataCallback<MpdResponse>() {

					@Override
					public void onSuccess(MpdResponse data) {
						
						mSupportFragmentManage.toast("添加文件夹成功");
					}

					@Override
					public void onError(int errorCode, String message) {
						
						mSupportFragmentManage.toast("添加文件夹失败，错误码="+errorCode+",消息="+message);
					}});
                AddtoQueueString = "Folder: " + mDirlist.getDirectorylist().get(position - 1).directoryName;
            } else {
            	// Example: with two folders, position 4 maps to song index 4 - 2 - 1 = 1.
            	final String url= mDirlist.list.get(position - mDirlist.getDirectorylist().size() - 1).file;
        		// CUE files are loaded as playlists, while other files are added to the queue
        		// directly.
        		final boolean temp = MusicSuffix.isFileCue(url);
                	if (!temp) {
                		AddtoQueueString = "File: "
                                + mDirlist.list.get(position - mDirlist.getDirectorylist().size() - 1)
                                        .fileName;
                        params = new HashMap<String, Object>();
                        params.put("URL", url);
                        MpdCommonRequest.add(params, new IMpdDataCallback<MpdResponse>() {

        					@Override
        					public void onSuccess(MpdResponse data) {

        						mSupportFragmentManage.toast("添加文件成功");
        					}

        					@Override
        					public void onError(int errorCode, String message) {

        						mSupportFragmentManage.toast("添加文件失败，错误码=" + errorCode + ",消息=" + message);
        					}
        				});
					}else {
						HashMap<String, Object> params1 = new HashMap<String, Object>();
		                params1.put("URL", url);
		                MpdCommonRequest.loadPlaylist(params1, new EasyMpdDataCallback<MpdResponse>() {
							
							@Override
							public void onSuccess(MpdResponse data) {
								
								mSupportFragmentManage.toast("添加列表成功");
							}
							
							@Override
							public void onError(int errorCode, String message) {
								
								mSupportFragmentManage.toast("添加列表失败，错误码="
	            								+ errorCode +",消息=" + message);
							}
						});
					}
            }
        }

        @Override
        public void onClickPlayAll(int position) {

            // Play-all exists only on the header row.
            if (position != 0) {
                return;
            }
            // The shown folder is played whenever one is set; the first-folder branch applies only
            // when mCurDirectory is empty and the listing is at depth 0.
            if (!TextUtils.isEmpty(mCurDirectory)) {
                onClickPlayDirectoryCheckLinein(mCurDirectory, true);
            }
            else if (mDirDepth == 0 && mDirlist.getDirectorylist().size() > 0) {
                // 当前是根目录，第一次操作时，会直接响应
                flag_addrootDir = true;
                addrootDir_index = 0;
                onClickPlayDirectoryCheckLinein(mDirlist.getDirectorylist().get(0).directory, true);
            } 

        }

        @Override
        public void onClickEdit(int position) {
            Log.d(TAG, "onClickEdit position = " + position);
            // The header row opens batch edit for the shown folder. The first folderCount content
            // rows are marked as folders, which relies on folders coming before tracks in
            // mFilelist. The paste dialog is closed and both bars are hidden while the batch edit
            // fragment is shown.
            if (position == 0) {
                List<DeviceBatchEditListItemInfo> infoList = new ArrayList<DeviceBatchEditListItemInfo>();
                DeviceBatchEditListItemInfo batchEditListItemInfo;
                int folderCount = mDirlist.getDirectorylist().size();
                int flagFolder = 0;
                for (DeviceFolderListItemInfo item : mFilelist) {
                    if (item.type !=  ListItemType.CONTENT) {
                        continue;
                    }
                    int isFolder = DeviceBatchEditListItemInfo.TYPE_TRACK;
                    if(folderCount > 0 && flagFolder < folderCount) {
                        isFolder = DeviceBatchEditListItemInfo.TYPE_FOLDER;
                        flagFolder++;
                    }
                    batchEditListItemInfo = new DeviceBatchEditListItemInfo(isFolder,item.getName(),
                            item.artist,item.album,item.imageResId,item.mUrl);
                    infoList.add(batchEditListItemInfo);
                }


                if (mTrackPasteDialogFragment != null) {
                    mTrackPasteDialogFragment.dismissAllowingStateLoss();
                    mTrackPasteDialogFragment = null;
                }
                DeviceBatchEditFragment batchEditFragment = new DeviceBatchEditFragment();
                batchEditFragment.setInfoList(infoList);
                batchEditFragment.setCurrentDir(mCurDirectory);
                showNewFragment(batchEditFragment);
                //更新界面
                mSupportFragmentManage.getBottomBar().setVisible(false);
                mSupportFragmentManage.getTitleBar().setVisible(false);
                return;
            }
            
            int copyOrMove = App.getPasteState();
            App.getPasteContent();
            
            
            // Rows beyond the list or not of content type have no edit dialog.
            if (position >= mFilelist.size() || mFilelist.get(position).type != ListItemType.CONTENT) {
                return;
            }
            if (mTrackEditDialogFragment != null) {
                mTrackEditDialogFragment.dismiss();
                mTrackEditDialogFragment = null;
            }
            // The edit dialog opens only while no copy or move is waiting to be pasted; during a
            // running paste it opens in pasting mode and the stored sources are kept.
            if (copyOrMove == App.STATE_NONE
                    || copyOrMove == App.STATE_PASTING) {
                if (mTrackEditDialogFragment == null) {
                    mTrackEditDialogFragment = new TrackEditDialogFragment();
                } else {
                    if (!mTrackEditDialogFragment.isAdded()) {
                        mTrackEditDialogFragment.dismissAllowingStateLoss();
                        mTrackEditDialogFragment = new TrackEditDialogFragment();
                    }
                }
                int itemType = TrackFileInfo.SRC_DEVICE_TRACK;
                // Rows 1 to the folder count are folders, which edit as a folder source with an
                // add-to-playlist label; later rows are tracks with a play-next label.
                if (mDirlist.getDirectorylist().size() > 0
                        && position <= mDirlist.getDirectorylist().size()) {
                    mTrackEditDialogFragment.setNextPlayText(mAppContext.getString(R.string.addto_playlist));
                    itemType = TrackFileInfo.SRC_DEVICE_FOLDER;
                } else {
                    mTrackEditDialogFragment.setNextPlayText(mAppContext.getString(R.string.next_play_str));
                    itemType = TrackFileInfo.SRC_DEVICE_TRACK;
                }

                if(App.getPasteState() == App.STATE_PASTING) {
                    mTrackEditDialogFragment.isPasting(true);
                } else {
                    DeviceFolderListItemInfo infoItem = mFilelist.get(position);
                    ArrayList<TrackFileInfo> fileSrcInfo = new ArrayList<TrackFileInfo>();
                    TrackFileInfo tempFileInfo = new TrackFileInfo(itemType, infoItem.mUrl, infoItem.getName());
                    // 存入各个信息
                    fileSrcInfo.add(tempFileInfo);
                    // Outside a paste the clicked row becomes the only stored source for the
                    // following copy, move, delete or play-next action.
                    App.setSrcFileUrlArray(fileSrcInfo);
                    App.setPasteContent(App.PASTE_CONTENT_FILES);

                    mTrackEditDialogFragment.isPasting(false);
                }
                mTrackEditDialogFragment.setOnClickListener(mEditDialogListener);
                mTrackEditDialogFragment.setDialogType(TrackEditDialogFragment.EDIT_DIALOG_TYPE_EDIT);
                mTrackEditDialogFragment.show(getFragmentManager());
            }

        }

    };

    OnBackPressedListener mOnBackPressedListener = new OnBackPressedListener() {

        @Override
        public boolean onBackPressed() {

            // A paused page leaves the back press to the host.
            if (mIsMainPause) {
                return false;
            }
            Log.d(TAG, "mTempDir = " + mTempdirectory + " mCurrentDIR = " + mCurDirectory
                    + " DirDepth = " + mDirDepth + " DirDepth0size = " + mDirDepth0size + " DirDepth1size = "
                    + mDirDepth1size);

            // Back presses during a load are consumed and ignored, so the host does not navigate
            // away while the listing changes.
            if (!tryLock()) {
                Log.d(TAG,"is locked ,so not back now");
            	return true;
            }

            // These cases are the visible root: depth 0 or 1 at "/", depth 2 with the root
            // skipped, or depth 3 with both top levels skipped. Returning false hands the back
            // press to the host instead of going above the first shown level.
            if (mDirDepth == 0
                    || mDirDepth == 1 ) {
                if (mTempdirectory.equals(DEVICE_ROOT_DIR)) {
                    return false;
                }
            }
            if (mDirDepth == 2
                    && mDirDepth0size == 1) {
                return false;
            }
            if (mDirDepth == 3
                    && mDirDepth1size == 1 && mDirDepth0size == 1) {
                return false;
            }
            {
                Log.d(TAG,"BACK now ,mCurrentDir = "+mCurDirectory + " PreDirectory = "+mPreDirectory);
                // The back target is requested and mPreDirectory moves up one level for the next
                // press. Example: "usb0/music/live" becomes "usb0/music", and "usb0", whose slash
                // index is -1, becomes "/".
                mTempdirectory = mPreDirectory;
                int pos = 0;
                if (mPreDirectory == null) {
                    return false;
                } else {
                    pos = mPreDirectory.lastIndexOf("/");
                    if (pos <= 0 || mPreDirectory.equals(DEVICE_ROOT_DIR)) {
                        mPreDirectory = DEVICE_ROOT_DIR;
                    } else {
                        mPreDirectory = mPreDirectory.substring(0, pos);
                    }
                }

                // prefolder asks the coming render to scroll to the row that was clicked at that
                // level.
                prefolder = true;
                tryGetFileList(mTempdirectory, DIR_BACKWARD);
            }

            return true;

        }
    };
    /**************************************************************************************/
    /****************************Paste相关相关函数******************************************/
    /**************************************************************************************/
    private View.OnClickListener mEditDialogListener = new View.OnClickListener() {

        @SuppressWarnings("unchecked")
		@Override
        public void onClick(View v) {

            int id = v.getId();

            int state = App.STATE_NONE;
            // The edit dialog is closed before any action, so actions that open dialogs of their
            // own do not stack on it.
            if (mTrackEditDialogFragment != null) {
                mTrackEditDialogFragment.dismissAllowingStateLoss();
                mTrackEditDialogFragment = null;
            }

            switch (id) {
                case R.id.next_play_btn:
                    HashMap<String, Object> params = new HashMap<String, Object>();           	
                    // Every action reads the first stored source set by onClickEdit; one leading
                    // slash is removed to form a server path.
                    String url = App.getSrcFileUrlArray().get(0).trackUrl;                    
        			if (url.startsWith("/")) {
        				url = url.substring(1, url.length());
        			}
                    
                    // A folder is appended through doActionPlayDirectory without clearing the
                    // queue; a track goes in as a single-song list with isChangePosition set.
                    if(App.getSrcFileUrlArray().get(0).trackSrc == TrackFileInfo.SRC_DEVICE_FOLDER) {
						doActionPlayDirectory(url, false);
                    } else {
						params.put("URL", url);
						PendingPlaySongList list = new PendingPlaySongList();
						list.isGetPlayUrl = true;
						list.isAddToPlayQueue = true;
						list.isAddTag = true;
						list.isSaveToCache = true;
						list.isChangePosition = true;
						ArrayList<PendingPlaySong> songs = list
								.pendingPlaySongList;

						PendingPlaySong song = new PendingPlaySong();
						song.playUrl = url;
						song.album = null;
						song.artist = null;
						song.track = null;
						song.coverUrl = null;
						song.sourceType = SOURCE_TYPE.SOURCE_TYPE_DEVICE;

						songs.add(song);

						mAppContext.mPendingPlayManager.addRequest(list);
                    }
                    break;
                case R.id.copy_btn:
                case R.id.move_btn:
                    // Copy and move share the paste dialog; the chosen state is stored in App so
                    // mPasteDialogListener can pick copyfileProc or movefileProc later, possibly
                    // from another page.
                    if (id == R.id.copy_btn) {
                        state = App.STATE_COPY;
                    } else if (id == R.id.move_btn) {
                        state = App.STATE_MOVE;
                    }
                    mTrackPasteDialogFragment = new TrackEditDialogFragment();
                    mTrackPasteDialogFragment.setDialogType(TrackEditDialogFragment.EDIT_DIALOG_TYPE_PASTE);
                    mTrackPasteDialogFragment.setOnClickListener(mPasteDialogListener);
                    mTrackPasteDialogFragment.show(getFragmentManager());
                    App.setPasteState(state);
                    break;
                case R.id.delete_btn:   
                    Dialog dialog = new Dialog(mContext, R.style.NoFrameDialog); 
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    View view_dialog = LayoutInflater.from(mContext).inflate(R.layout.dialog_delete_warning, null);
                    dialog.setContentView(view_dialog);
                    TextView content_txt = (TextView)view_dialog.findViewById(R.id.content_text);
                    TrackFileInfo fileinfo = App.getSrcFileUrlArray().get(0);
                    String string;
                    // The warning names the item as a track or a folder; other source types get an
                    // empty name.
                    if(fileinfo.trackSrc == TrackFileInfo.SRC_DEVICE_TRACK) {
                        string = String.format(mAppContext.getString(R.string.deleteFileWarningStr), mAppContext.getString(R.string.track_str) + "\"" + fileinfo.trackTitle + "\"");
                    } else if(fileinfo.trackSrc == TrackFileInfo.SRC_DEVICE_FOLDER) {
                        string = String.format(mAppContext.getString(R.string.deleteFileWarningStr), mAppContext.getString(R.string.folder_str) + "\"" + fileinfo.trackTitle + "\"");
                    } else {
                        // 其他情况
                        string = String.format(mAppContext.getString(R.string.deleteFileWarningStr), "");
                    }
                    content_txt.setText(string);
                    Button confirm_btn = (Button)view_dialog.findViewById(R.id.dialog_warning_confirm_btn);
                    confirm_btn.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            FileOperationManager mFileOperation = mAppContext.mFileOperation;  
                            String mSrcUrl = App.getSrcFileUrlArray().get(0).trackUrl;
                            
                            if (mFileOperation != null && mSrcUrl != null) {
                                ArrayList<String> paths = new ArrayList<String>();
                                ArrayList<TrackFileInfo> fileinfo = App.getSrcFileUrlArray(); 
                                mFileOperation.deleteFile(fileinfo, new FileManagerCallBack<String>() {

                                    @Override
                                    public void onSuccess(String result, Object obj) {
                                        // 从数据库中删除该文件
                                        mSupportFragmentManage.toast(mAppContext.getString(R.string.delete_success_str));
                                        ArrayList<String> paths = (ArrayList<String>) obj;
                                        
                                        if (paths != null && paths.size() > 0) {
                                            ArrayList<String> pathArray = new ArrayList<String>();
                                            String pathName = paths.get(0);
                                            // Leading "//" or "/" is stripped before the rescan;
                                            // "//usb0/a.mp3" and "/usb0/a.mp3" both become
                                            // "usb0/a.mp3". Only the first returned path is
                                            // rescanned.
                                            if(pathName.startsWith("//")) {
                                                pathName = pathName.replaceFirst("//", "");
                                            } else if (pathName.startsWith("/")) {
                                                pathName = pathName.replaceFirst("/", "");
                                            }
                                            pathArray.add(pathName);
                                            
                                            mAppContext.mMusicScanManager.updateDeviceMediaDatabse(pathArray, new MusicScanManager.OnFinishListener() {
                                                
                                                @Override
                                                public void onSuccess() {
                                                    
                                                }
                                                
                                                @Override
                                                public void onFailed(int errorCode, String message) {
                                                    
                                                    Log.d(TAG, "DeviceTrackFolder failed,errorCode = " + errorCode+"message = "+ (message == null?"":message));
                                                }
                                            });
                                        
                                        }

                                    }

                                    @Override
                                    public void onFailed(int errorcode, String result, Object obj) {
                                        mSupportFragmentManage.toast(mContext.getString(R.string.delete_failed_str));
                                        ArrayList<String> paths = (ArrayList<String>) obj;
                                       
                                        // A failed delete rescans the same first path, since part
                                        // of a folder may already be gone.
                                        if (paths != null && paths.size() > 0) {
                                            ArrayList<String> pathArray = new ArrayList<String>();
                                            String pathName = paths.get(0);
                                            if(pathName.startsWith("//")) {
                                                pathName = pathName.replaceFirst("//", "");
                                            } else if (pathName.startsWith("/")) {
                                                pathName = pathName.replaceFirst("/", "");
                                            }
                                            pathArray.add(pathName);
                                            
                                            mAppContext.mMusicScanManager.updateDeviceMediaDatabse(pathArray, new MusicScanManager.OnFinishListener() {
                                                
                                                @Override
                                                public void onSuccess() {
                                                    
                                                }
                                                
                                                @Override
                                                public void onFailed(int errorCode, String message) {
                                                    Log.d(TAG, "DeviceTrackFolder failed,errorCode = " + errorCode+"message = "+ (message == null?"":message));
                                          
                                                }
                                            });
                                        
                                        }

                                    }

                                    @Override
                                    public void onCancled(Object obj) {
                                        Log.d(TAG, "Operation is canlced!");
                                    }

                                });
                            }
                            
                            // The confirmation dialog closes whether or not a delete was started.
                            dialog.dismiss();
                        }
                    });
                    Button cancle_btn = (Button)view_dialog.findViewById(R.id.dialog_warning_cancle_btn);
                    cancle_btn.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            
                            dialog.dismiss();
                        }
                    });
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                default:
                    break;
            }
        }
    };

    private View.OnClickListener mPasteDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            // The paste dialog closes on any button before the action runs.
            if (mTrackPasteDialogFragment != null) {
                mTrackPasteDialogFragment.dismissAllowingStateLoss();
                mTrackPasteDialogFragment = null;
            }
            switch (id) {
                case R.id.paste_btn:
                    // 粘贴的目标文件夹和源文件夹相同时直接结束
                    final ArrayList<TrackFileInfo> srcFileList = App.getSrcFileUrlArray();
                    // The source folder is the first source's URL up to its last slash. Example:
                    // "/usb0/music/a.mp3" gives "/usb0/music", which equals "/" plus a current
                    // folder of "usb0/music", so the paste ends at once with a success toast and
                    // no file operation.
                    int spliterIndex = srcFileList.get(0).trackUrl.lastIndexOf('/');
                    String srcFolder = srcFileList.get(0).trackUrl.substring(0,
                            spliterIndex == -1 ? srcFileList.get(0).trackUrl.length() : spliterIndex);
                    if (srcFolder.equals("/" + mCurDirectory)) {
                        mSupportFragmentManage.Toast(mAppContext.getString(R.string.copy_file_success), Toast.LENGTH_SHORT);
                        App.setPasteState(App.STATE_NONE);
                        return;
                    } else {

                        // 目标文件夹位于被复制的文件夹之内时给出提示
                        final String folder = checkIfInSubDirs(srcFileList, mCurDirectory);
                        if (folder != null) {
                            final Dialog dialog = new Dialog(mContext, R.style.NoFrameDialog);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            View view_dialog = LayoutInflater.from(mContext).inflate(R.layout.dialog_delete_warning,
                                    null);
                            dialog.setContentView(view_dialog);
                            TextView content_txt = (TextView) view_dialog.findViewById(R.id.content_text);
                            String string = String.format(mAppContext.getString(R.string.in_same_dir_warn), folder);
                            content_txt.setText(string);
                            Button confirm_btn = (Button) view_dialog.findViewById(R.id.dialog_warning_confirm_btn);
                            TextView title = (TextView) view_dialog.findViewById(R.id.title);
                            title.setText(mAppContext.getString(R.string.hint));
                            confirm_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    dialog.dismiss();
                                    // If that removal left srcFileList empty, the paste ends here
                                    // with the state cleared.
                                    if (srcFileList.size() == 0) {
                                        Log.d(TAG, "没有需要复制的内容");
                                        App.setPasteState(App.STATE_NONE);
                                        return;
                                    }
                                    if (App.getPasteState() == App.STATE_COPY) {
                                        copyfileProc();
                                    } else if (App.getPasteState() == App.STATE_MOVE) {
                                        movefileProc();
                                    }
                                }
                            });
                            Button cancle_btn = (Button) view_dialog.findViewById(R.id.dialog_warning_cancle_btn);
                            cancle_btn.setVisibility(View.GONE);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            return;
                        }
                        if (App.getPasteState() == App.STATE_COPY) {
                            copyfileProc();
                        } else if (App.getPasteState() == App.STATE_MOVE) {
                            movefileProc();
                        }
                    }
                    break;
                default:
                    // Any other button of the paste dialog abandons the pending copy or move.
                    App.setPasteState(App.STATE_NONE);
                    break;
            }
        }
    };
    /**************************************************************************************/
    /****************************文件拷贝移动相关函数******************************************/
    /**************************************************************************************/
    private DialogInterface.OnKeyListener mPorgressFgKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

            // The back key cancels the running file operation; returning false lets the dialog
            // still process the key.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                mAppContext.mFileOperation.cancleCurentTask();
            }

            return false;
        }
    };
    /**
     * Drives the progress dialog and the background notification for copy and move. The fields
     * keep the last reported values so the destroy listener can publish a notification with them
     * when the dialog goes away without a cancel.
     */
    public FileManagerProgressCallback mFprogressCallBack = new FileManagerProgressCallback() {

        int oldValue = 0;
        long curCount = 0;
        long talCount = 0;
        String fileName;
        boolean fileRemoteFlag = false;
        double oldSpeed = 0;
        int notifySpeedShowTimes = 0;

        @Override
        public void onProgress(int progress, long curSize, long talSize, String fileNames, final String srcFilePath,
				String desFilePath, double mSpeedbits) {
            fileName = fileNames;
            curCount = curSize;
            talCount = talSize;

            // The dialog is created by the first callback of an operation, starting at 0 with the
            // total size, and shown with the title set before the operation began.
            if (mProgressFragment == null) {
                mProgressFragment = new Progress_dialog_fragment();
                mProgressFragment.setTitle(mFileProgressTitle);
                mProgressFragment.setToPath(mContext.getString(R.string.to_str) + desFilePath);
                mProgressFragment.setFromPath(mContext.getString(R.string.from_str) + srcFilePath);
                mProgressFragment.setfileName(mContext.getString(R.string.name) + fileNames);
                mProgressFragment.setSpeed(mSpeedbits);
                mProgressFragment.setProgress(0, 0, talSize);
                mProgressFragment.setCancleBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The destroy listener is detached first so a user cancel does not also
                        // post the continue-in-background notification.
                        mProgressFragment.setOnDialogDestroyListener(null);
                        if(mProgressFragment.getFragmentManager() != null) {
                            mProgressFragment.dismissAllowingStateLoss();
                        }
                        mAppContext.mFileOperation.cancleCurentTask();
                    }
                });
                mProgressFragment.show(getFragmentManager());
                mProgressFragment.setOnDialogDestroyListener(new OnDialogDestroyListener() {

                    @Override
                    public void onDestroy() {
                        Log.d(TAG, "progress dialog is destoryed !!!lyx");
                        mSupportFragmentManage.Toast(R.string.doinbackground, Toast.LENGTH_SHORT);
                        FileProgressManager.RemoteViewInfo remoteViewInfo = FileProgressManager.getInstance().new RemoteViewInfo();
                        remoteViewInfo.setName(fileName);
                        remoteViewInfo.setTitle(mFileProgressTitle);
                        remoteViewInfo.setPercent(oldValue);
                        remoteViewInfo.setFinish(false);
                        remoteViewInfo.setCurSize(curCount);
                        remoteViewInfo.setTotalSize(talCount);
                        FileProgressManager.getInstance().updateRemoteViews(remoteViewInfo);
                    }
                });
            }
            if (mProgressFragment == null) {
                return;
            }
        
            // Updates happen only between 1 and 99 percent and only when the percent or speed
            // changed.
            if (progress > 0 && progress < 100 && (oldValue != progress || oldSpeed != mSpeedbits)) {
                
                if (mProgressFragment.isPaused() && !mProgressFragment.isCancled()) {
                    // 准备发送Notification，追加FileRemoteViews
                    if (oldValue != progress || (oldSpeed != mSpeedbits && notifySpeedShowTimes >= 3)) {
                        FileProgressManager.RemoteViewInfo remoteViewInfo = FileProgressManager.getInstance().new RemoteViewInfo();
                        remoteViewInfo.setName(fileNames);
                        remoteViewInfo.setTitle(mFileProgressTitle);
                        remoteViewInfo.setPercent(progress);
                        remoteViewInfo.setFinish(false);
                        remoteViewInfo.setSpeed_b(mSpeedbits);
                        remoteViewInfo.setCurSize(curSize);
                        remoteViewInfo.setTotalSize(talSize);
                        FileProgressManager.getInstance().updateRemoteViews(remoteViewInfo);
                        fileRemoteFlag = true;
                        notifySpeedShowTimes = 0;
                    }
                    notifySpeedShowTimes ++;
                } else {
                    // 准备更新页面，还原页面
                    if (fileRemoteFlag) {
                        FileProgressManager.getInstance().deleteRemoteViews();
                        fileRemoteFlag = false;
                    }
                    mProgressFragment.setfileName(mContext.getString(R.string.name) + fileNames);
                    mProgressFragment.setToPath(mContext.getString(R.string.to_str) + desFilePath);
                    mProgressFragment.setSpeed(mSpeedbits);
                    mProgressFragment.setProgress(progress, curSize, talSize);
                }
                oldValue = progress;
                oldSpeed = mSpeedbits;
                
            } else if (progress == 100 || progress == -1) {
                // 需要删除Notification栏
                if (mProgressFragment.isPaused()) {
                    FileProgressManager.getInstance().deleteRemoteViews();
                }
                mProgressFragment.setOnDialogDestroyListener(null);
                if(mProgressFragment.getFragmentManager() != null) {
                    mProgressFragment.dismissAllowingStateLoss();
                }
                mProgressFragment = null;
            }

        }
    };

    /**************************************************************************************/
    /****************************工具类相关函数******************************************/
    /**************************************************************************************/

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
    	// The extra's true value offers the paste dialog, false closes it. Unlike notifyShow,
    	// pending tracks count here as well as files and folders.
    	if ("track_edit_dialog_receive".equals(intent.getAction())) {
    		
    		Log.d(TAG, "receive TrackEditDialogFragment action " + isShowed());
    		boolean isShowDialog = intent.getBooleanExtra(
    				"track_edit_dialog_show_state", false);
    		if (isShowDialog) {
    			// Pages that are not visible or are hidden ignore the show request, so only the
    			// page on screen opens the dialog.
    			if (!isVisible || isHidden()) {
    				Log.d(TAG, "DeviceFolder tag1 not show\n");
    				return;
    			}

    			if ((App.getPasteContent() == App.PASTE_CONTENT_TRACK
    					|| App.getPasteContent() == App.PASTE_CONTENT_FILES || App
    					.getPasteContent() == App.PASTE_CONTENT_FOLDER)
    					&& (App.getPasteState() == App.STATE_COPY
    							|| App.getPasteState() == App.STATE_MOVE)
    							&& mTrackPasteDialogFragment == null) {
    				mTrackPasteDialogFragment = new TrackEditDialogFragment();
    				
    				mTrackPasteDialogFragment
    				.setDialogType(TrackEditDialogFragment.EDIT_DIALOG_TYPE_PASTE);
    				mTrackPasteDialogFragment.setOnClickListener(mPasteDialogListener);
    				mTrackPasteDialogFragment.show(getFragmentManager());
    			}

    		} else if (!isShowDialog) {
    			if (mTrackPasteDialogFragment != null) {
    				
    				mTrackPasteDialogFragment.dismissAllowingStateLoss();
    				mTrackPasteDialogFragment = null;
    			}
    		}
    	}
    }
    

    /**
     * Adapter subclass used for every listing here; it only changes getBottomText to the count
     * followed by " Artists", so 5 gives "5 Artists".
     */
    class OemDeviceFolderListAdapter extends DeviceFolderListAdapter
    {
        public OemDeviceFolderListAdapter(Context context,
                List<? extends DeviceFolderListItemInfo> list)
        {
            super(context, list);
        }

        public String getBottomText(int count)
        {
            return count+" Artists";
        }

    }
}
