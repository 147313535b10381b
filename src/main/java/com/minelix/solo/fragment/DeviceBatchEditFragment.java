/*
 * Shows a checkable list of device folders and tracks and runs batch actions on the selected rows:
 * add them to the play queue, mark them for copy or move, or delete them after a confirmation
 * dialog. The caller hands in the rows and the current directory through setInfoList and
 * setCurrentDir before initViews, which builds the adapter from that list. Every selection change
 * goes through handleItemChecked, which keeps the select-all label and the action buttons in step
 * with the adapter. MPD idle events that report a database change re-query the current directory
 * through updateTrackListFiles. USB insert and removal events pop the fragment when the list is
 * empty. sortListItem turns the raw list into the displayed list with letter headers and a count
 * row.
 */
package com.minelix.solo.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.ams501lib.communicate.data.DeviceIdleInfo;
import com.minelix.ams501lib.communicate.data.DeviceIdleInfoList;
import com.minelix.dms500.mpc.DirectoryList;
import com.minelix.library.basis.Log;
import com.minelix.library.framework.OnBackPressedListener;
import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.data.AllList;
import com.minelix.library.mpd.data.Idle;
import com.minelix.library.mpd.data.Song;
import com.minelix.library.mpd.data.SongList;
import com.minelix.library.sortlistview.CharacterParser;
import com.minelix.library.sortlistview.PinyinComparator2;
import com.minelix.library.text.Str;
import com.minelix.library.util.EasyRunnable;
import com.minelix.solo.App;
import com.minelix.solo.R;
import com.minelix.solo.adapter.DeviceBatchEditListAdapter;
import com.minelix.solo.adapter.DeviceBatchEditListItemInfo;
import com.minelix.solo.fileManageTask.NormalOperationTask;
import com.minelix.solo.fileManageUnity.FileManagerCallBack;
import com.minelix.solo.fileManageUnity.FileOperationManager;
import com.minelix.solo.fileManageUnity.TrackFileInfo;
import com.minelix.solo.util.BcsIdleManager;
import com.minelix.solo.util.CheckLineinAgent;
import com.minelix.solo.util.CheckPlayObject;
import com.minelix.solo.util.MpdIdleManager;
import com.minelix.solo.util.MusicScanManager;
import com.minelix.solo.util.PendingPlaySong;
import com.minelix.solo.util.PendingPlaySongList;
import com.minelix.solo.util.SOURCE_TYPE;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DeviceBatchEditFragment extends BaseSupportFragment {
    private String TAG = "DeviceBatchEditFragment";
    protected DirectoryList Dirlist;    

    protected DeviceBatchEditListAdapter mTrackAdapter;
    /**
     * Raw rows with no headers and no count row. After setInfoList this is the caller's own list
     * object. The update methods clear and refill it in place, and sortListItem sorts it in place
     * before building a separate display list from it.
     */
    protected List<DeviceBatchEditListItemInfo> mDeviceTrackList;
    protected ListView list_folder;
    protected boolean flag_play = false;
    private CharacterParser characterParser;
    protected PinyinComparator2 pinyinComparator;   

    protected boolean flag_create = true;// 窗口是否已经创建
    private boolean flag_addrootDir = false;
    private int addrootDir_index = 0;
    
    protected int DirDepth;
    protected int DirDepth0size;
    protected int DirDepth1size;
    
    protected String AddtoQueueString = "";
    /**
     * Used in two ways: as the directory that database-idle refreshes query, and as the middle
     * part of each row's fullPath, "/" + mCurDirectory + "/" + name.
     */
    protected String mCurDirectory;
    /**
     * Created with no arguments, so it posts to the looper of the thread that constructs the
     * fragment. mOnMpdIdleListener uses it to coalesce refresh requests.
     */
    Handler mHandler = new Handler();
    protected static final int MAX_FOLDER_DEPTH =100;
    /**
     * Folder names dropped from MPD listings by filterDirectorys. The match ignores case, so
     * "LOST+FOUND" is also removed. Names starting with "." are dropped separately.
     */
    private final String[] EXCLUDE_DIR_LIST={"lost+found","System Volume Information"};

    private Button mDeleteBtn;
    private Button mCopyBtn;
    private Button mMoveBtn;
    private Button mAddToPlayListBtn;
    private TextView mAddToPlayListTv;
    private TextView mCopyTv;
    private TextView mDeleteTv;
    private TextView mMoveTv;
    /**
     * Reused across calls. doActionAdd clears it, fills it with track URLs, and may append folder
     * contents from the asynchronous getAllList callback before passing it to
     * doActionAddToPlaylist.
     */
    private ArrayList<String> mPlayUrls;
    private Context mContext;
    private Button mSelectAllBtn;
    /**
     * Tracks which label the select-all button shows. Only setSeleteAllBtnState writes it, and
     * selectAllClkHandler reads it to choose between selecting all rows and selecting none.
     */
    boolean mIsSelectAll = false;

    private boolean mOnlyShowTracks = false;

    /**
     * Order matters here. InitAllView must run first so list_folder exists before setAdapter.
     * pinyinComparator must exist before sortListItem is called. mDeviceTrackList must already be
     * set through setInfoList. The two idle listeners registered at the end are removed in
     * onDestroyView.
     */
    @Override
    public void initViews(View view) {
        super.initViews(view);
        mContext = getActivity();
        InitAllView(view);
        mTrackAdapter=null;
        DirDepth = 0;
        DirDepth0size=0;
        DirDepth1size=0;
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator2();
        mPlayUrls = new ArrayList<>();
        // The adapter is first built on the raw list, then refresh swaps in the sorted list that
        // carries headers and the count row.
        mTrackAdapter = new DeviceBatchEditListAdapter(getActivity(), mDeviceTrackList);
        list_folder.setAdapter(mTrackAdapter);
        mTrackAdapter.setOnButtonClickListener(mOnButtonClickListener);
        mTrackAdapter.refresh(sortListItem(mDeviceTrackList));
        mAppContext.mMpdIdleManager.addOnMpdIdleListener(mOnMpdIdleListener);
        mAppContext.mBcsIdleManager.addOnBcsIdleListener(bcsIdleListener);
    }
    
    @Override
    protected IntentFilter getIntentFilter() {
        return super.getIntentFilter();
    }

    /**
     * Stores the reference, not a copy, so the clear() calls in the update methods also empty the
     * caller's list.
     */
    public void setInfoList(List<DeviceBatchEditListItemInfo> infos) {
        mDeviceTrackList = infos;
    }

    /**
     * No slash is added or removed here. For example, "music" gives rows with a fullPath like
     * "/music/a.mp3".
     */
    public void setCurrentDir(String currentDir) {
        mCurDirectory = currentDir;
    }

    public void setmOnlyShowTracks(boolean mOnlyShowTracks) {
        this.mOnlyShowTracks = mOnlyShowTracks;
    }

    /**
     * Looks up the list and the action views, then routes every row tap and every action button
     * through the shared handlers. The buttons start disabled because nothing is selected yet.
     */
    protected void InitAllView(View view) {
        list_folder = (ListView) view.findViewById(R.id.list_tracks);
        list_folder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Log.d(TAG, "position = " + String.valueOf(position));
                // The adapter toggles the row. handleItemChecked then reads the new selection, and
                // notifyDataSetChanged redraws the check marks.
                mTrackAdapter.setchecked(position);
                handleItemChecked();
                mTrackAdapter.notifyDataSetChanged();

            }
        });
        list_folder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                Log.d(TAG, "list_alltracks onItemSelected = " + position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        mSelectAllBtn = (Button) view.findViewById(R.id.select_all_btn);
        mSelectAllBtn.setOnClickListener(selectAllClkHandler);
        Button btn = (Button) view.findViewById(R.id.select_complete_btn);
        btn.setOnClickListener(selectCompleteClkHandler);

        mCopyBtn = (Button) view.findViewById(R.id.copy_btn);
        mMoveBtn = (Button) view.findViewById(R.id.move_btn);
        mDeleteBtn = (Button) view.findViewById(R.id.delete_btn);
        mAddToPlayListBtn = (Button) view.findViewById(R.id.addToPlayList_btn);
        mCopyTv = (TextView) view.findViewById(R.id.copy_tv);
        mDeleteTv = (TextView) view.findViewById(R.id.delete_tv);
        mMoveTv = (TextView) view.findViewById(R.id.move_tv);
        mDeleteTv = (TextView) view.findViewById(R.id.delete_tv);
        mAddToPlayListTv = (TextView) view.findViewById(R.id.addToPlayList_tv);
        // All four action buttons share one listener, which branches on the view id.
        mCopyBtn.setOnClickListener(mEditDialogListener);
        mMoveBtn.setOnClickListener(mEditDialogListener);
        mDeleteBtn.setOnClickListener(mEditDialogListener);
        mAddToPlayListBtn.setOnClickListener(mEditDialogListener);
        setEditButtonState(false);
    }

    /**
     * The add-to-playlist button and its label always follow state. Copy, move and delete are
     * forced off while App reports STATE_PASTING. For example, with state true during a paste,
     * only add-to-playlist is enabled.
     */
    private void setEditButtonState(boolean state) {
        mAddToPlayListBtn.setEnabled(state);
        mAddToPlayListTv.setEnabled(state);
        if (App.getPasteState() == App.STATE_PASTING) {
            mCopyBtn.setEnabled(false);
            mMoveBtn.setEnabled(false);
            mDeleteBtn.setEnabled(false);
            mCopyTv.setEnabled(false);
            mMoveTv.setEnabled(false);
            mDeleteTv.setEnabled(false);
        } else {
            mCopyBtn.setEnabled(state);
            mMoveBtn.setEnabled(state);
            mDeleteBtn.setEnabled(state);
            mCopyTv.setEnabled(state);
            mMoveTv.setEnabled(state);
            mDeleteTv.setEnabled(state);
        }
    }

    /**
     * Besides flipping the label between deselect-all and choose-all, this also sets the edit
     * buttons to the same flag. Callers that need count-based enabling must fix the buttons
     * afterwards.
     */
    private void setSeleteAllBtnState(boolean isSelectAll) {
        if (isSelectAll) {
            mIsSelectAll = true;
            mSelectAllBtn.setText(mContext.getString(R.string.diselect_all));
            setEditButtonState(true);
        } else {
            mIsSelectAll = false;
            mSelectAllBtn.setText(mContext.getString(R.string.choose_all));
            setEditButtonState(false);
        }
    }

    /**
     * Two steps in a fixed order. setSeleteAllBtnState first disables the buttons whenever not
     * every row is selected, then the count check turns them back on. For example, with 2 of 5
     * rows checked the buttons go off and then on again, while the label stays at choose-all.
     */
    private void handleItemChecked() {
        setSeleteAllBtnState(mTrackAdapter.isAllSelected());
        if (mTrackAdapter.getSelectedItemCount() > 0) {
            setEditButtonState(true);
        } else {
            Log.d(TAG, "checkcount == 0 ,so change button state");
            setEditButtonState(false);
        }
    }

    // 将禁止列入搜索结果的文件夹排除在外
    private void filterDirectorys(ArrayList<com.minelix.library.mpd.data.Directory> directorylist) {

        // Works in place on the list passed in. For each excluded name it collects exact
        // case-insensitive matches plus every dot-prefixed folder, then removes them all.
        // Dot-prefixed entries are caught on the first pass.
        ArrayList<com.minelix.library.mpd.data.Directory> dirsNeedToDelete = new ArrayList<com.minelix.library.mpd.data.Directory>();
          for (String dirName : EXCLUDE_DIR_LIST) {
              for (com.minelix.library.mpd.data.Directory dir : directorylist) {
                  if (dir.directoryName.equalsIgnoreCase(dirName)) {
                      android.util.Log.d(TAG, "find direcoty \""+dir.directoryName+"\" need to exclude ");
                      dirsNeedToDelete.add(dir);
                  }
                  else if(dir.directoryName.startsWith(".")) {
                	  android.util.Log.d(TAG, "find direcoty \""+dir.directoryName+"\" need to exclude ");
                      dirsNeedToDelete.add(dir);
                  }
              }
              directorylist.removeAll(dirsNeedToDelete);
              // Once the list is empty, the remaining names cannot match anything, so the scan
              // stops.
              if (directorylist.size() == 0) {
                  return;
              }
          }
    }

    /**
     * Asks MPD to list one directory, using "/" when dir is null. It rebuilds mDeviceTrackList
     * with all folder rows first, then track rows, and on the UI thread resets the selection and
     * shows the re-sorted list. mIdleChangeRunnable calls it with mCurDirectory.
     */
    private void updateTrackListFiles(final String dir) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("URL", dir == null ? "/" : dir);

        MpdCommonRequest.listInfo(params, new IMpdDataCallback<SongList>() {
            @Override
            public void onSuccess(SongList data) {
                // An incomplete response is dropped before anything is cleared, so the rows on
                // screen stay as they were.
                if (!data.isComplete()) {
                    return;
                }                   
                // The list is cleared before the validity check, so an invalid but complete
                // response leaves it empty.
                mDeviceTrackList.clear();
                // Excluded and hidden folders are removed from the response before any folder row
                // is made.
                filterDirectorys(data.getDirectorylist());
                if (data.isValid()) {
                    if ( data.getDirectorylist().size() >0 ) {
                        for (int i=0; i<data.getDirectorylist().size(); i++) {
                            // The path is built from mCurDirectory, not from dir. For example,
                            // mCurDirectory "music" and folder "live" give "/music/live".
                            String fullPath  = "/"+mCurDirectory+"/"+data.getDirectorylist().get(i).directoryName;
                            DeviceBatchEditListItemInfo info;
                            info = new DeviceBatchEditListItemInfo(
                                    DeviceBatchEditListItemInfo.TYPE_FOLDER,
                                    data.getDirectorylist().get(i).directoryName,
                                    null,
                                    null,
                                    R.drawable.icon_list_folder,
                                    fullPath);
                            mDeviceTrackList.add(info);
                        }
                    }
                    if ( data.list.size()>0 ) {
                        for (int n=0;n<data.list.size();n++) {
                            String fullPath  = "/"+mCurDirectory+"/"+data.list.get(n).fileName;
                            DeviceBatchEditListItemInfo info;
                            String artist = data.list.get(n).artist;
                            // A missing artist or album is replaced with a localized placeholder,
                            // so track rows never carry null for these two fields.
                            if (artist == null) {
                                artist = mAppContext.getString(R.string.no_artist);
                            }
                            String album = data.list.get(n).album;
                            if (album == null) {
                                album = mAppContext.getString(R.string.unknown_album);
                            }
                            info = new DeviceBatchEditListItemInfo(
                                    DeviceBatchEditListItemInfo.TYPE_TRACK,
                                    data.list.get(n).fileName,
                                    artist,
                                    album,
                                    R.drawable.icon_list_music,
                                    fullPath);
                            mDeviceTrackList.add(info);
                        }
                    }
                }
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The view may be gone by the time this runs, and onDestroyView sets
                        // mTrackAdapter to null.
                        if (isViewDestroyed()) {
                            return;
                        }
                        // The rows may have changed, so any earlier selection and the select-all
                        // label are reset.
                        setSeleteAllBtnState(false);
                        mTrackAdapter.refresh(sortListItem(mDeviceTrackList));
                        mTrackAdapter.selectNone();
                    }
                });

            }

            // On failure the list is cleared. Unless it is refilled before the UI runnable runs,
            // the size check sees zero and pops this fragment.
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "can't get trackList,errorCode=" + code + ",message=" + message);
                mDeviceTrackList.clear();
                if (isViewDestroyed()) {
                    return;
                }
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTrackAdapter.refresh(sortListItem(mDeviceTrackList));
                        if (mDeviceTrackList.size() == 0 ) {
                            mSupportFragmentManage.onFragmentPop();
                        }
                    }
                });

            }
        });
    }

    /**
     * Requests every song under folder, then keeps only songs whose Str.getPath result equals
     * folder, which drops files found in subfolders. Each kept song becomes a row whose path is
     * "/" plus song.file. An invalid response changes nothing.
     */
    private void updateTrackListOfFolder(final String folder) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("URL", folder);
        MpdCommonRequest.listAllInfo(params, new IMpdDataCallback<SongList>() {
            @Override
            public void onSuccess(SongList data) {
                // Unlike updateTrackListFiles, this checks for a destroyed view before touching
                // the list.
                if (isViewDestroyed()) {
                    return;
                }
                if (data.isValid()) {
                    List<Song> tempLists = new ArrayList<Song>();
                    for (Song song : data.list) {
                        String path = Str.getPath(song.file);
                        if (path != null && path.equals(folder) ) {
                            tempLists.add(song);
                        }
                    }
                    mDeviceTrackList.clear();
                    // 获取文件列表
                    for (Song song : tempLists) {
                        DeviceBatchEditListItemInfo info = new DeviceBatchEditListItemInfo(song.fileName, 0, "/"+song.file);
                        mDeviceTrackList.add(info);
                    }
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTrackAdapter.selectNone();
                            setSeleteAllBtnState(false);
                            mTrackAdapter.refresh(sortListItem(mDeviceTrackList));
                        }
                    });

                }
            }

            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "can't get trackList,errorCode=" + code + ",message=" + message);
                mDeviceTrackList.clear();
                if (isViewDestroyed()) {
                    return;
                }
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTrackAdapter.refresh(sortListItem(mDeviceTrackList));
                        if (mDeviceTrackList.size() == 0 ) {
                            mSupportFragmentManage.onFragmentPop();
                        }
                    }
                });

            }
        });
    }
    
    /**
     * Builds the text for the delete dialog. One selected item gives the track or folder label and
     * its quoted title, or the template with an empty argument for any other source. Several items
     * give a summary that names at most five of them.
     */
    private String getDeleteWarnString() {
        ArrayList<TrackFileInfo> selectItems = mTrackAdapter.getSeletedItems();
        String warnStr;
        if (selectItems.size() == 1) {
            TrackFileInfo trackFileInfo = selectItems.get(0);
            if (trackFileInfo.trackSrc == TrackFileInfo.SRC_DEVICE_TRACK) {
                warnStr = String.format(
                        mAppContext.getString(R.string.deleteFileWarningStr), mAppContext.getString(R.string.track_str)+"\""+ trackFileInfo.trackTitle+"\"");
                return warnStr;
            } else if (trackFileInfo.trackSrc == TrackFileInfo.SRC_DEVICE_FOLDER) {
                warnStr = String.format(
                        mAppContext.getString(R.string.deleteFileWarningStr), mAppContext.getString(R.string.folder_str)+"\""+ trackFileInfo.trackTitle+"\"");
                return warnStr; 
            } else {
                warnStr = String.format(
                        mAppContext.getString(R.string.deleteFileWarningStr), "");
                return warnStr;
            }
        } else {
            ArrayList<String> playingList = new ArrayList<String>();
            ArrayList<String> folderList = new ArrayList<String>();
            // The counter starts at 4 and the loop breaks after the decrement makes it negative,
            // so at most five items are examined. Items that are neither tracks nor folders also
            // count toward the five.
            int i = 4;
            for (TrackFileInfo trackInfo : selectItems) {
                if (trackInfo.trackSrc == TrackFileInfo.SRC_DEVICE_TRACK) {
                    playingList.add(trackInfo.trackTitle);
                } else if (trackInfo.trackSrc == TrackFileInfo.SRC_DEVICE_FOLDER) {
                    folderList.add(trackInfo.trackTitle);
                }
                i--;
                if (i < 0) {
                    break;
                }
            }
            // Worked example with tracks a, b, c and folders F1 to F4 selected. Only a, b, c, F1
            // and F2 are examined. The text becomes the track label with "a"、"b"、"c", then ".",
            // then the folder label with "F1"、"F2", and "...." is added because 5 names are fewer
            // than 7 selected items.
            String new_warning = "";
            if (playingList.size() > 0) {
                new_warning += mAppContext.getString(R.string.track_str);
                for (String itemName : playingList) {
                    new_warning += "\"" + itemName + "\"、";
                }
            }
            // Strips the last "、" separator. When no track was named, lastIndexOf is -1 and the
            // string is kept whole. The "." that follows is added either way, so a folders-only
            // summary starts with ".".
            new_warning = new_warning.substring(0, new_warning.lastIndexOf("、")==-1? new_warning.length() : new_warning.lastIndexOf("、"));
            new_warning +=".";
            if (folderList.size() > 0) {
                new_warning += mAppContext.getString(R.string.folder_str);
                for (String itemName : folderList) {
                    new_warning += "\"" + itemName + "\"、";
                }
                new_warning = new_warning.substring(0, new_warning.lastIndexOf("、")==-1? new_warning.length() : new_warning.lastIndexOf("、"));
            }
            if (playingList.size() + folderList.size() < selectItems.size()) {
                new_warning += ".." + "..";
            }
            String totalWarnStr = String.format(
                    mAppContext.getString(R.string.delete_warining_files), new_warning);
            return totalWarnStr;
        }
    }
    
    /**
     * Wraps the URLs in one PendingPlaySongList that is flagged to fetch play URLs, join the play
     * queue, tag, cache and update the phone playlist. A CheckPlayObject is attached only when
     * playback should start at once. The same object goes to the pending play manager and becomes
     * the phone playlist.
     */
    private void doActionAddToPlaylist(ArrayList<String> playlist,
                                       boolean isPlayImmediately) 
    {
        PendingPlaySongList pendingPlaySongList = new PendingPlaySongList();

        // 设置参数
        pendingPlaySongList.isGetPlayUrl = true;
        pendingPlaySongList.isAddToPlayQueue = true; // 添加到正在播放
        pendingPlaySongList.isAddTag = true;
        if (isPlayImmediately) {
            pendingPlaySongList.checkPlayObject = new CheckPlayObject();
        }
        pendingPlaySongList.isSaveToCache = true;
        pendingPlaySongList.isUpdatePhonePlaylist = true; // 添加到手机播放列表

        pendingPlaySongList.startPos = 0;

        // 数据列表
        ArrayList<PendingPlaySong> currentList = pendingPlaySongList.pendingPlaySongList;

        // Whatever the line-in pending manager still holds is dropped before the new request is
        // queued.
        mAppContext.mPendingAfterLineinManager.dropOld();

        for (String url : playlist) {
            PendingPlaySong song = new PendingPlaySong();
            // Only one leading slash is removed, so "/music/a.mp3" becomes "music/a.mp3". URLs
            // already stripped in doActionAdd pass through unchanged.
            if (url.startsWith("/")) {
                url = url.substring(1, url.length());
            }
            song.playUrl = url;

            // 初始化
            song.album = null;
            song.artist = null;
            song.track = null;
            song.coverUrl = null;
            song.sourceType = SOURCE_TYPE.SOURCE_TYPE_DEVICE;

            currentList.add(song);
        }

        mAppContext.mPendingPlayManager.addRequest(pendingPlaySongList);

        // 更新手机播放列表
        mAppContext.mPhonePlaylistManager
                .setPlaylist(pendingPlaySongList);

    }

    /**
     * Splits the selection into track URLs, stored in mPlayUrls without a leading slash, and
     * folder URLs, kept as they are. With no folders, the tracks are queued at once. Otherwise the
     * folders are first checked and expanded through MPD, and the queue is sent only when both
     * asynchronous steps succeed.
     */
    void doActionAdd(ArrayList<TrackFileInfo> trackInfos, final boolean needPlay) {
        mPlayUrls.clear();
        ArrayList<String> dirs = new ArrayList<String>();
        for (TrackFileInfo file:trackInfos) {
            String url = file.trackUrl;
            if(file.trackSrc == TrackFileInfo.SRC_DEVICE_TRACK) {
                if (file.trackUrl.startsWith("/")) {
                    url = file.trackUrl.substring(1, file.trackUrl.length());
                }
                mPlayUrls.add(url);
            } else {
                dirs.add(url);
            }
        }
        if (dirs.size() > 0) {
            // checkDirHasMusic reports back through a callback. On success, resultData is cast to
            // the list of folder URLs to expand.
            mAppContext.checkDirHasMusic(dirs, new NormalOperationTask.NormalOperationCallback() {
                
                @Override
                public void onResult(boolean success, Object resultData) {
                    if (success) {
                        @SuppressWarnings("unchecked")
                        ArrayList<String> dirs = (ArrayList<String>) resultData;
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        int i = 0;
                        // Parameters are numbered from zero. For example, folders "/a" and "/b"
                        // give URL_COUNT=2, URL0="a" and URL1="b". replaceFirst removes only the
                        // leading slash.
                        params.put("URL_COUNT", dirs.size());
                        for (String url:dirs) {
                            String key = "URL" + i;
                            if (url.startsWith("/")) {
                                url = url.replaceFirst("/", "");
                            }
                            params.put(key, url);
                            i++;
                        }
                        MpdCommonRequest.getAllList(params,  new IMpdDataCallback<AllList>() {
                            
                            @Override
                            public void onSuccess(AllList data) {
                                // Queue order is the directly selected tracks first, then the
                                // playlists, then the files returned for the folders.
                                if(data.playlists.size() > 0) {
                                    mPlayUrls.addAll(data.playlists);
                                }
                                if(data.files.size() > 0) {
                                    mPlayUrls.addAll(data.files);
                                }
                                doActionAddToPlaylist(mPlayUrls, needPlay);
                                mSupportFragmentManage.toast(
                                        mAppContext.getString(R.string.addto_playlist_success));                                
                            }
                            
                            @Override
                            public void onError(int code, String msg) {
                                android.util.Log.d(TAG, "adddirecotry to playlist failed. errorCode = " + code +
                                        " msg = " + msg);
                                mSupportFragmentManage.toast(
                                        mAppContext.getString(R.string.addToPlaylistFailed));
                            }
                        });
                    } else {
                        mSupportFragmentManage.toast(
                                mAppContext.getString(R.string.addToPlaylistFailed));
                        
                    }
                }
            });
        } else {
            doActionAddToPlaylist(mPlayUrls, needPlay);
            mSupportFragmentManage.toast(
                    mAppContext.getString(R.string.addto_playlist_success));
        }
    }

    /**
     * Toggles between selecting every row and none, based on the current label state, then
     * refreshes the adapter with a freshly sorted display list.
     */
    public View.OnClickListener selectAllClkHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "selectAllClkHandler was click");
            if (mIsSelectAll) {
                mTrackAdapter.selectNone();
                setSeleteAllBtnState(false);
            }
            else {
                mTrackAdapter.selectAll();
                setSeleteAllBtnState(true);
            }
            mTrackAdapter.refresh(sortListItem(mDeviceTrackList));
        }
    };

    /**
     * Leaves the batch screen without doing anything to the selection.
     */
    public View.OnClickListener selectCompleteClkHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSupportFragmentManage.onFragmentPop();
        }
    };

    /**
     * The add button queues the selection after a line-in check. Copy and move record the
     * selection in App and return to the previous screen. Delete opens a confirmation dialog. A
     * second switch at the end sets the paste state for copy and move.
     */
    private View.OnClickListener mEditDialogListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.addToPlayList_btn:       
                    // The selection is taken at click time and handed to EasyRunnable, which the
                    // runnable reads back as mObject1. Changes to the selection during the check
                    // do not alter what gets queued.
                    final ArrayList<TrackFileInfo> lastSelectedItems = mTrackAdapter.getSeletedItems();
                    CheckLineinAgent agent = new CheckLineinAgent(mFragment);
                    agent.setFragmentManager(getFragmentManager());
                    agent.setSupportFragmentManage(mSupportFragmentManage);
                    agent.startCheck(new EasyRunnable(lastSelectedItems) {
                        @Override
                        public void run() {
                            ArrayList<TrackFileInfo> trackFileInfos = (ArrayList<TrackFileInfo>)mObject1;
                            doActionAdd(trackFileInfos, true);
                        }
                    }, 300);
                    break;
                case R.id.copy_btn:
                case R.id.move_btn:
                    ArrayList<TrackFileInfo> fileUrlArray = mTrackAdapter
                    .getSeletedItems();
                    // The paste content type depends on whether tree-file mode is on. The paste
                    // state itself is set after this switch, once the fragment has been popped.
                    App.setSrcFileUrlArray(fileUrlArray);
                    if (mAppContext.mShowTreeFile) {
                        App.setPasteContent(App.PASTE_CONTENT_FILES);
                    } else {
                        App.setPasteContent(App.PASTE_CONTENT_TRACK);
                    }

                    mSupportFragmentManage.onFragmentPop();
                    break;
                case R.id.delete_btn: {
                    final Dialog deleteDialog = new Dialog(mContext,
                            R.style.NoFrameDialog);
                    deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    View view = inflater.inflate(R.layout.dialog_delete_warning,
                            null);
                    TextView warnText = (TextView) view
                            .findViewById(R.id.content_text);
                    // The warning is built when the dialog opens, from the selection at that
                    // moment.
                    warnText.setText(getDeleteWarnString());
                    deleteDialog.setContentView(view);

                    Button addBtn = (Button) view
                            .findViewById(R.id.dialog_warning_confirm_btn);
                    addBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 执行删除操作
                            FileOperationManager mFileOperation = mAppContext.mFileOperation;
                            // The selection is read again at confirm time. Nothing is deleted when
                            // there is no file-operation manager or the selection is empty, but
                            // the dialog is still dismissed.
                            ArrayList<TrackFileInfo> fileUrlArray = mTrackAdapter
                                    .getSeletedItems();
                            if (mFileOperation != null && fileUrlArray.size() > 0) {
                                // The paste state is cleared before deleting, so a pending copy or
                                // move is dropped.
                                App.setPasteState(App.STATE_NONE);
                                mFileOperation.deleteFile(fileUrlArray,
                                        new FileManagerCallBack<String>() {

                                            @Override
                                            public void onSuccess(String srcURL,
                                                                  Object usrObj) {
                                                mSupportFragmentManage.toast(mAppContext.getString(R.string.delete_success_str));
                                                // usrObj is treated as a list of path strings, and
                                                // only the first one is used. A leading "//" or "/"
                                                // is stripped, so "//music/x" becomes "music/x", and
                                                // the media database is then rescanned for that
                                                // path.
                                                ArrayList<String> failedList = (ArrayList<String>) usrObj;
                                                if (failedList != null && failedList.size() > 0) {
                                                    ArrayList<String> updateUrlList = new ArrayList<String>();
                                                    String updateFolderStr = failedList.get(0);
                                                    if (updateFolderStr.startsWith("//")) {
                                                        updateFolderStr = updateFolderStr
                                                                .replaceFirst("//", "");
                                                    } else if (updateFolderStr.startsWith("/")) {
                                                        updateFolderStr = updateFolderStr
                                                                .replaceFirst("/", "");
                                                    }
                                                    updateUrlList.add(updateFolderStr);
                                                    mAppContext.mMusicScanManager.updateDeviceMediaDatabse(
                                                            updateUrlList, new MusicScanManager.OnFinishListener() {
                                                                
                                                                @Override
                                                                public void onSuccess() {
                                                                    
                                                                }
                                                                
                                                                @Override
                                                                public void onFailed(int errorCode, String msg) {
                                                                    Log.d(TAG, "errorCode = " + errorCode
                                                                            + " msg = " + msg);   
                                                                }
                                                            });
                                                }
                                            }

                                            @Override
                                            public void onFailed(int errorCode,
                                                                 String srcURL, Object usrObj) {
                                                // Failure reports a toast and then rescans the same
                                                // first path in the same way as success, so the
                                                // database is updated in both cases.
                                                mSupportFragmentManage.toast(mAppContext.getString(R.string.delete_failed_str));
                                                Log.d(TAG, "deletefile error: " + errorCode + " msg= " + srcURL);
                                                ArrayList<String> failedList = (ArrayList<String>) usrObj;
                                                if (failedList != null && failedList.size() > 0) {
                                                    ArrayList<String> updateUrlList = new ArrayList<String>();
                                                    String updateFolderStr = failedList.get(0);
                                                    if (updateFolderStr.startsWith("//")) {
                                                        updateFolderStr = updateFolderStr
                                                                .replaceFirst("//", "");
                                                    } else if (updateFolderStr.startsWith("/")) {
                                                        updateFolderStr = updateFolderStr
                                                                .replaceFirst("/", "");
                                                    }
                                                    updateUrlList.add(updateFolderStr);
                                                    mAppContext.mMusicScanManager.updateDeviceMediaDatabse(
                                                            updateUrlList, new MusicScanManager.OnFinishListener() {
                                                                
                                                                @Override
                                                                public void onSuccess() {
                                                                    
                                                                }
                                                                
                                                                @Override
                                                                public void onFailed(int errorCode, String msg) {
                                                                    Log.d(TAG, "DeviceTrackFolder failed,errorCode = " 
                                                                            + errorCode + "message = " + (msg == null ? "" : msg));
                                                                }
                                                            });
                                                }
                                            }

                                            @Override
                                            public void onCancled(Object usrObj) {
                                                Log.d(TAG,
                                                        "Operation is cancled!!");
                                            }

                                        });
                            }
                            deleteDialog.dismiss();

                        }
                    });
                    Button cancelBtn = (Button) view
                            .findViewById(R.id.dialog_warning_cancle_btn);
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteDialog.dismiss();
                        }
                    });

                    // Touches outside the dialog do not close it. Only the confirm and cancel
                    // buttons do.
                    deleteDialog
                            .setCanceledOnTouchOutside(false);
                    deleteDialog.show();
                    break;
                }
            }
            // Runs after the first switch for every button, but only copy and move change the
            // paste state here.
            switch (id) {
                case R.id.copy_btn:
                    App.setPasteState(App.STATE_COPY);
                    break;
                case R.id.move_btn:
                    App.setPasteState(App.STATE_MOVE);
                    break;
            }
        }
    };

    /**
     * Of the adapter's row-button callbacks, only onChecked acts. It takes the same path as a row
     * tap, so the buttons and label stay in sync.
     */
    DeviceBatchEditListAdapter.OnButtonClickListener mOnButtonClickListener = new DeviceBatchEditListAdapter.OnButtonClickListener() {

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
        public void onChecked(int position) {
            handleItemChecked();
        }

    };

    /**
     * Scans the idle event's subsystems for database, and only a database change triggers a
     * refresh. removeCallbacks before post keeps at most one refresh pending. For example, three
     * database events arriving before the runnable runs produce one reload.
     */
    MpdIdleManager.OnMpdIdleListener mOnMpdIdleListener = new MpdIdleManager.OnMpdIdleListener() {
        @Override
        public void onGetIdle(Idle idle) {
            if (mIsViewDestroyed) {
                return;
            }
            boolean databaseChanged = false;
            for (Idle.SUBSYSTEM subSystem: idle.mSubSystemList) {
                if (subSystem == Idle.SUBSYSTEM.database) {
                    databaseChanged = true;
                    break;
                }
            }

            if (databaseChanged) {
                Log.d(TAG, "idle changed");
                mHandler.removeCallbacks(mIdleChangeRunnable);
                mHandler.post(mIdleChangeRunnable);
            }
        }
    };

    /**
     * Reloads mCurDirectory through updateTrackListFiles, which resets the selection.
     */
    Runnable mIdleChangeRunnable = new Runnable() {
        @Override
        public void run() {
            if (isViewDestroyed()) {
                return;
            }
            updateTrackListFiles(mCurDirectory);
       }
    };
    
    /**
     * Handles every USB insert or removal entry in the batch the same way. While the view exists,
     * it posts a UI-thread check that pops the fragment only when the row list is empty. Each
     * matching entry posts its own check.
     */
    BcsIdleManager.OnBcsIdleListener bcsIdleListener = new BcsIdleManager.OnBcsIdleListener() {
        @Override
        public void onGetIdle(DeviceIdleInfoList deviceIdleInfoList) {
            for (DeviceIdleInfo deviceInfo:deviceIdleInfoList.mIdleList) {
                if (deviceInfo.type == DeviceIdleInfo.TYPE.TYPE_UsbInsert) {
                    Log.d(TAG, "find usb insert,exit now");
                    if (!isViewDestroyed()) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mDeviceTrackList.size() == 0 ) {
                                    mSupportFragmentManage.onFragmentPop();
                                }
                            }
                        });
                    }
                } else if (deviceInfo.type == DeviceIdleInfo.TYPE.TYPE_UsbPop) {
                    Log.d(TAG, "find usb pop now,exit now");
                    if (!isViewDestroyed()) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mDeviceTrackList.size() == 0 ) {
                                    mSupportFragmentManage.onFragmentPop();
                                }
                            }
                        });
                    }
                }
            }
            
        }
    };    

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_batch_edit_folder;
    }

    @Override
    public String getFragmentName() {
        return "DeviceBatchEditFragment";
    }

    /**
     * Consumes back presses by popping the fragment. It is registered in onResume and removed in
     * onPause, so it is active only while resumed.
     */
    OnBackPressedListener mOnBackPressedListener = new OnBackPressedListener() {
        @Override
        public boolean onBackPressed() {

            mSupportFragmentManage.onFragmentPop();
            return true;
        }
    };
    
    @Override
    public void onResume() {
        super.onResume();
        // When the fragment is not shown, the title, bottom bar and back listener are left
        // untouched.
        if (!isShowed()) {
            return;
        }
        if (flag_create) {
            flag_create = false;
        }

        if (mSupportFragmentManage.getTitleBar() != null) {
            String title = "批量操作";
            // The title bar shows the fixed batch-operation title and is made visible. The bottom
            // bar is hidden while this screen is up.
            mSupportFragmentManage.getTitleBar().setTitle(title,
                    0);
            mSupportFragmentManage.getTitleBar().setVisible(true);
        }
        
        if (mSupportFragmentManage.getBottomBar() != null) {
            mSupportFragmentManage.getBottomBar().setVisible(false);
        }
        mSupportFragmentManage.addOnBackPressedListener(mOnBackPressedListener);
        
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Removes the listeners added in initViews so idle events stop reaching this fragment.
     * Callbacks that arrive afterwards must check for a destroyed view before using the adapter,
     * which is set to null here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mAppContext.mMpdIdleManager.removeOnMpdIdleListener(mOnMpdIdleListener);
        mAppContext.mBcsIdleManager.removeOnBcsIdleListener(bcsIdleListener);
        mTrackAdapter=null;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        mSupportFragmentManage.removeOnBackPressedListener(mOnBackPressedListener);
    }

    /**
     * In tree-file mode the list is returned unchanged, with no headers and no count row.
     * Otherwise oldlist is sorted in place, and a header row is added whenever the first sort
     * letter changes. A final row carries the number of real items.
     */
    public List<DeviceBatchEditListItemInfo> sortListItem(List<DeviceBatchEditListItemInfo> oldlist) {
        if (mAppContext.mShowTreeFile) {
            return oldlist;
        }
        Collections.sort(oldlist, pinyinComparator);
        List<DeviceBatchEditListItemInfo> list = new ArrayList<DeviceBatchEditListItemInfo>();
        // Starts at the highest char value so the first item gets a header. For example, sort
        // letters A, A, B give header A, item, item, header B, item, then a count row of 3.
        char c = (char) 0xffff;
        for (int i = 0; i < oldlist.size(); i++) {
            DeviceBatchEditListItemInfo item = oldlist.get(i); 
            if (c != item.getSortLetters().charAt(0)) {
                c = item.getSortLetters().charAt(0);
                list.add(new DeviceBatchEditListItemInfo(
                        String.format("%c", c)));
            }
            list.add(item);
        }
        list.add(new DeviceBatchEditListItemInfo(oldlist.size()));//显示当前界面文件个数
        return list;
    }
    
}
