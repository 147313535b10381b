/*
 * Shows the audio files of one phone folder as a selectable list and applies batch copy, move,
 * delete or add-to-playlist to the checked items. A caller supplies the folder and an initial item
 * list through the setters before the view is built. InitAllView renders that list through
 * updateTrackListUi, which sorts it with PinyinComparator2, inserts letter headers and appends a
 * trailing count item. The adapter holds the selection, and every change to it passes through
 * handleItemCheck to set the select-all label and enable or disable the action buttons. A
 * MusicScanManager listener, registered in onCreateView and removed in onDestroy, reloads the
 * folder from MediaStore and the scan list whenever the media data changes, including after a
 * delete.
 */
package com.minelix.solo.fragment;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.ams501lib.communicate.data.DeviceIdleInfo;
import com.minelix.dms500phone.upnp.UPnPGlobal;
import com.minelix.dms500phone.upnp.utils.MD5Util;
import com.minelix.dms500phone.upnp.utils.NetworkUtils;
import com.minelix.dms500phone.upnp.utils.StringUtils;
import com.minelix.library.basis.Log;
import com.minelix.library.sortlistview.CharacterParser;
import com.minelix.library.sortlistview.PinyinComparator2;
import com.minelix.library.sortlistview.SideBar;
import com.minelix.library.text.Str;
import com.minelix.solo.App;
import com.minelix.solo.R;
import com.minelix.solo.adapter.ListItemType;
import com.minelix.solo.adapter.PhoneBatchEditListAdapter;
import com.minelix.solo.adapter.PhoneBatchEditListItemInfo;
import com.minelix.solo.fileManageUnity.FileManagerCallBack;
import com.minelix.solo.fileManageUnity.FileOperationManager;
import com.minelix.solo.fileManageUnity.TrackFileInfo;
import com.minelix.solo.util.MusicScanManager;
import com.minelix.solo.util.PendingAfterLineinInfo;
import com.minelix.solo.util.PendingPlaySong;
import com.minelix.solo.util.PendingPlaySongList;
import com.minelix.solo.util.TRACK_TYPE;
import com.minelix.solo.util.SOURCE_TYPE;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PhoneBatchEditFragment extends BaseSupportFragment {

	/**
	 * Used both as the log tag and as the value getFragmentName returns.
	 */
	final static protected String TAG = "PhoneBatchEditFragment";
	protected CharacterParser characterParser;
	/**
	 * Backs the adapter. After updateTrackListUi it holds header and footer items as well as
	 * tracks, so positions in it do not map one-to-one to files.
	 */
	protected List<PhoneBatchEditListItemInfo> listTrack;
	protected ListView list_track;
	private Button mMoveBtn;
	private Button mCopyBtn;
	private Button mDeleteBtn;
	private TextView mMoveTv;
	private TextView mDeleteTv;
	private TextView mCopyTv;
	protected Context mContext;
	protected PhoneBatchEditListAdapter mTrackAdapter;
	protected String mStrArtist;
	/**
	 * Both track loaders keep a file only when Str.getPath of its path equals this string exactly.
	 * A null folder therefore matches nothing, and the list comes out empty.
	 */
	protected String mStrFolder;
	protected String mStrComposer;
	protected String mStrAlbum;
	
	long mArtistCursorId;
	long mAlbumCursorId;
    
	protected String AddtoQueueString = "";
	protected PinyinComparator2 pinyinComparator;

	/**
	 * Reset in initViews and set on the first shown onResume, so initHeadFragment runs once per
	 * created view.
	 */
	boolean mIsInited = false;
	/**
	 * Bound to the looper of the thread that constructs the fragment. The scan listener posts its
	 * UI work through it.
	 */
	Handler mHandler = new Handler();
	/**
	 * Mirrors the select-all button. When true, the next click clears the selection instead of
	 * selecting everything.
	 */
	boolean mIsSelectAll = false;
	protected TRACK_TYPE mTrackType = TRACK_TYPE.TRACK_TYPE_ALL;
	/**
	 * Initial items supplied through setInfoList and rendered once in InitAllView. If it is null,
	 * nothing is rendered and no adapter is created there.
	 */
	protected List<PhoneBatchEditListItemInfo> mListTrackOri;
	private Button mSelectAllBtn;
	private Button mAddToPlayListBtn;

	private TextView mAddToPlayListTv;

    /**
     * Invoked by MusicScanManager, including after a delete through updatePhoneMeidaGallery. It
     * rebuilds the list from the current folder contents.
     */
    MusicScanManager.OnUpdateListener mMusicScanManagerOnUpdateListener = new MusicScanManager.OnUpdateListener() {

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
                	
                	// Clears the select-all state and the adapter's selection before the items are
                	// replaced, so the action buttons start disabled for the new list.
                	setSeleteAllBtnState(false);
                	if (mTrackAdapter != null) mTrackAdapter.selectNone();
                	// The view may be destroyed between posting and running, so it is checked
                	// again before any view is touched.
                	if (isViewDestroyed()) {
                		return;
                	}
                	
                	// Returns null when the fragment is detached, and updateTrackListUi ignores a
                	// null list.
                	List<PhoneBatchEditListItemInfo> tracklist = getLocalTrackList();
                	
                	updateTrackListUi(tracklist);
                }
            });

        }

    };
	
	
	@Override
	public int getFragmentLayoutResId() {
		return R.layout.fragment_batch_edit_folder;
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	/**
	 * Clears the adapter so that a recreated view gets a new adapter bound to its new ListView
	 * instead of the old one.
	 */
	@Override
	public void initViews(View v) {

		super.initViews(v);
		mIsInited = false;
		mTrackAdapter = null;
		mContext = getActivity();

		InitAllView(v);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);	
		
		// Removal happens in onDestroy rather than onDestroyView, so callbacks can arrive while no
		// view exists. The isViewDestroyed checks in the listener cover that case.
		mAppContext.mMusicScanManager.addOnUpdateListener(mMusicScanManagerOnUpdateListener);
		
		return view;
	}
	
	/**
	 * Combines two sources for the folder. First come MediaStore audio rows whose parent path
	 * matches. Then come paths from MusicScanManager's list in the same folder, which get the
	 * placeholder no-artist and no-album strings.
	 */
	List<PhoneBatchEditListItemInfo> getLocalTrackList()
    {
    	
    	List<PhoneBatchEditListItemInfo> trackList = new ArrayList<PhoneBatchEditListItemInfo>();
    	
    	if (getActivity()==null) {
    		return null;
    	}
        ContentResolver cr = getActivity().getContentResolver();
        // In SQL, a NULL title also fails the != '' test, so rows without a title are excluded as
        // well as rows with an empty one.
        String where = MediaStore.Audio.Media.TITLE + " != ''";
        Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where, null, null);
        if (cursor.moveToFirst()) {
                do {
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                    String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    String url = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    String filename = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    Integer duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    String folderPath = Str.getPath(url);
                    if (folderPath != null && folderPath.equals(mStrFolder))
                    {
                    	if (TextUtils.isEmpty(title))
                    	{
                    		trackList.add(new PhoneBatchEditListItemInfo(filename, artist, album, url));
                    	}
                    	else
                    	{
                    		trackList.add(new PhoneBatchEditListItemInfo(filename, artist, album, url));
                    	}
                    }
                    
                } while (cursor.moveToNext());
        }
        // The cursor is closed only after the loop, and the scan list is read after that.
        cursor.close();

        List<String> musicList = mAppContext.mMusicScanManager.getMusicList();
        Iterator<String> iter = musicList.iterator();
        while (iter.hasNext())
        {
        	String url = iter.next();
        	String folderPath = Str.getPath(url);
        	if (folderPath != null && folderPath.equals(mStrFolder))
        	{
        		// Scan-list entries are named by the last component of their path, since no title
        		// or tag data comes with them.
        		trackList.add(new PhoneBatchEditListItemInfo(Str.getLastName(url), getResources().getString(R.string.noartist), getResources().getString(R.string.noalbum), url));
        	}
        }
        
        return trackList;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

	/**
	 * Has the same effect as setFolder.
	 */
	public void setCurFoler(String path)
	{

		mStrFolder = path;		
	}
	
	/*
	 *  作用：将Cursor中当前文件夹的曲目信息加载到列表中
	 */
	public List<PhoneBatchEditListItemInfo> updateTrackList()
    {
    	
    	// Differs from getLocalTrackList. It queries every external audio row with no where clause
    	// and prefers the title over the file name. It marks items as CONTENT, calls init with the
    	// chosen name, and adds no MusicScanManager entries.
    	List<PhoneBatchEditListItemInfo> tracklist = new ArrayList<PhoneBatchEditListItemInfo>();

    	Cursor cursor = null;
        ContentResolver cr = getActivity().getContentResolver();
        String where = null;


        cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where, null, null);
        if (cursor.moveToFirst()) {
                do {
                    String tracktitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    String trackalbum = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                    String trackartist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    String url = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    Integer trackbyte = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    String filename = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    String folderPath = Str.getPath(url);
                    if (folderPath != null && folderPath.equals(mStrFolder))
                    {
                    	PhoneBatchEditListItemInfo itemInfo = new PhoneBatchEditListItemInfo();
                    	
                    	itemInfo.url = url;
                    	itemInfo.album = trackalbum;
                    	itemInfo.artist = trackartist;
                    	itemInfo.type = ListItemType.CONTENT;
                    	// Falls back to the display file name when the title is null or empty, so
                    	// each item gets a non-empty name whenever the file name has one.
                    	if (TextUtils.isEmpty(tracktitle))
                    	{
                    		itemInfo.name = filename;                    		
                    	}
                    	else
                    	{
                    		itemInfo.name = tracktitle;
                    	}
                    	itemInfo.init(itemInfo.name);
                    	tracklist.add(itemInfo);
                    }
                    
                } while (cursor.moveToNext());
        }
    	Log.d(TAG, "get tracksize = "+ tracklist.size());
        cursor.close();
		return tracklist;
    }
	
	/**
	 * Sets the flag, the button label and every action button together. Selecting all enables the
	 * buttons, and clearing disables them regardless of the adapter's count.
	 */
	private void setSeleteAllBtnState(boolean bSeleteAll)
	{
		if(bSeleteAll)
		{
			mIsSelectAll = true;
			mSelectAllBtn.setText(mContext.getString(R.string.diselect_all));
			setEditButtonState(true);
		}
		else
		{
			mIsSelectAll = false;
			mSelectAllBtn.setText(mContext.getString(R.string.choose_all));
			setEditButtonState(false);
		}
	}
	
	/**
	 * Add-to-playlist always follows bstate. Copy, move and delete stay disabled while the
	 * app-wide paste state is STATE_PASTING, even when bstate is true.
	 */
	private void setEditButtonState(boolean bstate)
	{
	    mAddToPlayListBtn.setEnabled(bstate);
		mAddToPlayListTv.setEnabled(bstate);

		if (App.getPasteState() == App.STATE_PASTING) {
			mCopyBtn.setEnabled(false);
			mMoveBtn.setEnabled(false);
			mDeleteBtn.setEnabled(false);
			mCopyTv.setEnabled(false);
			mMoveTv.setEnabled(false);
			mDeleteTv.setEnabled(false);
			return;
		}


		mCopyBtn.setEnabled(bstate);
		mMoveBtn.setEnabled(bstate);
		mDeleteBtn.setEnabled(bstate);

		mCopyTv.setEnabled(bstate);
		mMoveTv.setEnabled(bstate);
		mDeleteTv.setEnabled(bstate);

	}
	
	/**
	 * Runs after each checkbox or row toggle. The select-all step first sets the buttons from the
	 * all-selected state, and the count check then overrides that. Example: 3 tracks with 1
	 * checked gives isAllSelected false, so the buttons are disabled, then a count of 1 enables
	 * them again.
	 */
	private void handleItemCheck()
	{
		boolean bSeleteAll = mTrackAdapter.isAllSelected();
		
		setSeleteAllBtnState(bSeleteAll);
		
		int iCheckCount = mTrackAdapter.getSelectedItemCount();  // 被选中的行数
		
		if( iCheckCount > 0)
		{
			setEditButtonState(true);
		}
		else
		{
			Log.d(TAG, "checkcount == 0 ,so change button state");
			setEditButtonState(false);
		}
	}
	
	/**
	 * For each selected path, removes the first item with an equal url. The break right after
	 * remove stops the for-each from advancing over the modified list, which would otherwise throw
	 * ConcurrentModificationException. Each path therefore removes at most one item.
	 */
	private void reloadTrackList( List<PhoneBatchEditListItemInfo> addtrackList,ArrayList<String> selectedItems)
	{
		for(String item : selectedItems)
		{
			for(PhoneBatchEditListItemInfo oitem : addtrackList)
			{
				if(item.equals(oitem.url))
				{
					addtrackList.remove(oitem);
					break;
				}
			}
		}
	}

	/**
	 * Builds the text for the delete confirmation dialog. One selection gives a single quoted
	 * title. Several give a capped list of titles with a trailing marker when some are left out.
	 * Only SRC_PHONE_TRACK entries contribute titles; any other source leaves an empty name in the
	 * message.
	 */
	private String getDeleteWarnString(){
		String ReturnString = "";
		ArrayList<TrackFileInfo> sFilesSelected = mTrackAdapter.getSeletedItemsInfo();
		// Decremented after each examined file, with the loop stopping once it goes below zero.
		// That caps the examined files at five. Example: 7 selected tracks gives counts 3, 2, 1,
		// 0, -1, so the loop breaks after the fifth title.
		int iCheckCount = 4;
		// An empty selection takes the else branch. It produces an empty name list, and no "...."
		// is added because 0 is not less than 0.
		if(sFilesSelected.size() == 1){  // Single track, show its name
			TrackFileInfo oFileInfo = sFilesSelected.get(0);
			if(oFileInfo.trackSrc == TrackFileInfo.SRC_PHONE_TRACK){
				ReturnString = mAppContext.getString(R.string.track_str);
				ReturnString += "\"" + oFileInfo.trackTitle + "\"";
			}
			ReturnString = String.format(mAppContext.getString(R.string.deleteFileWarningStr), ReturnString);
		}
		else{   // More than one track selected, show the first few of them
			ArrayList<String> sTrackSelected = new ArrayList<String>();
			Iterator<TrackFileInfo> iter = sFilesSelected.iterator();
			while (iter.hasNext())
			{
				TrackFileInfo oFileInfo = iter.next();
				if(oFileInfo.trackSrc == TrackFileInfo.SRC_PHONE_TRACK){
					sTrackSelected.add(oFileInfo.trackTitle);
				}
				iCheckCount--;
				if(iCheckCount < 0) break;
			}

			String sTracks = "";
			if(sTrackSelected.size() > 0){
				sTracks = mAppContext.getString(R.string.track_str);
				Iterator<String> iter1 = sTrackSelected.iterator();
				while (iter1.hasNext()){
					String sTrack = iter1.next();
					sTracks += "\"" + sTrack + "\"、";
				}
			}

			ReturnString = sTracks;
			// Cuts off the trailing separator added after the last title. Example: label"a"、"b"、
			// becomes label"a"、"b". With no separator, lastIndexOf returns -1 and the whole string
			// is kept.
			ReturnString = ReturnString.substring(0, ReturnString.lastIndexOf("、")==-1 ? ReturnString.length() : ReturnString.lastIndexOf("、"));
			// Example: 5 titles collected out of 7 selected files gives "...." after the names.
			if(sTrackSelected.size() < sFilesSelected.size()){
				ReturnString += "....";
			}
			ReturnString = String.format(mAppContext.getString(R.string.delete_warining_files), ReturnString);
		}
		return ReturnString;
	}

	/**
	 * Toggles between selecting all and none, then refreshes the adapter with listTrack so the
	 * checkboxes redraw.
	 */
	public View.OnClickListener selectAllClkHandler = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d(TAG,"selectAllClkHandler was click");
			if(mIsSelectAll){
				mTrackAdapter.selectNone();
				setSeleteAllBtnState(false);
			}
			else{
				mTrackAdapter.selectAll();
				int iCheckCount = mTrackAdapter.getSelectedItemCount();
				setSeleteAllBtnState(true);
			}
			mTrackAdapter.refresh(listTrack);

        }
    };

    /**
     * Leaves the batch screen without acting on the selection.
     */
    public View.OnClickListener selectCompleteClkHandler = new View.OnClickListener() {
    	public void onClick(View v) {
    		mSupportFragmentManage.onFragmentPop();
        }
    };

    /**
     * Only onChecked acts. It routes the adapter's checkbox toggles into the same button update as
     * row clicks.
     */
    private PhoneBatchEditListAdapter.OnButtonClickListener mOnBatchEditListener = new PhoneBatchEditListAdapter.OnButtonClickListener() {


		@Override
		public void onClickAdd(int position) {
		}

		@Override
		public void onClickPlayAll(int position) {
		}

		@Override
		public void onClickEdit(int position) {
		}

		@Override
		public void onChecked(int position) {
			handleItemCheck();
		}
	};

	/**
	 * Copy and move store the same selection and content type, then pop the fragment. They differ
	 * only in the paste state set after the switch.
	 */
	private View.OnClickListener mOnEditBtnClkListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.copy_btn:{
					App.setSrcFileUrlArray(mTrackAdapter.getSeletedItemsInfo());
					App.setPasteContent(App.PASTE_CONTENT_TRACK);
					mSupportFragmentManage.onFragmentPop();
					break;
				}

				case R.id.delete_btn:			
				{
					final Dialog dialog = new Dialog(mContext, R.style.NoFrameDialog);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater factory = LayoutInflater.from(mContext);
					View view = factory.inflate(R.layout.dialog_delete_warning, null);
					TextView dialog_content = ((TextView) view.findViewById(R.id.content_text));
					// The warning text is built from the selection at the moment the dialog opens.
					dialog_content.setText(getDeleteWarnString());

					dialog.setContentView(view);
					Button dialog_warning_confirm_btn = (Button) view.findViewById(R.id.dialog_warning_confirm_btn);
					dialog_warning_confirm_btn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							dialog.dismiss();

							FileOperationManager oFileManage = mAppContext.mFileOperation;
							// The selection is read again at confirm time, and nothing is deleted
							// when it is empty or the file manager is null.
							ArrayList<TrackFileInfo> trackInfoLists = mTrackAdapter.getSeletedItemsInfo();
							if(oFileManage!=null && trackInfoLists.size() > 0)
							{
								// Clears any pending copy or move state before the delete starts.
								App.setPasteState(App.STATE_NONE);
								oFileManage.deleteFile(trackInfoLists, new FileManagerCallBack<String>() {

									@Override
									public void onSuccess(String ss, Object failedList) {
										// The second callback argument is cast to a list of paths
										// and handed to the gallery update together with the scan
										// listener, which reloads this list. The success toast
										// appears only once that update reports success. When the
										// argument is null, neither the refresh nor the toast
										// happens.
										if (failedList != null){
											mAppContext.mMusicScanManager.updatePhoneMeidaGallery((ArrayList<String>)failedList
													, mMusicScanManagerOnUpdateListener, new MusicScanManager.OnFinishListener() {
														@Override
														public void onSuccess() {
															mSupportFragmentManage.Toast(R.string.delete_success_str, 0);
														}

														@Override
														public void onFailed(int error, String errstr) {
															Log.d(TAG,"Nupdate phone Gallery failed");
														}
													});
										}

										Log.d(TAG,"delete succes ,so refresh");
									}

									@Override
									public void onFailed(int code, String msg, Object failedList){
										if(failedList != null){
											// On failure, the message is appended to the failure
											// text, and the gallery is still updated with the
											// returned paths with no finish listener.
											mSupportFragmentManage.Toast(mContext.getString(R.string.delete_failed_str) + msg, 0);
											mAppContext.mMusicScanManager.updatePhoneMeidaGallery((ArrayList<String>)failedList
													, mMusicScanManagerOnUpdateListener, null);
										}
										Log.d(TAG, "file delete failed!");
									}

									@Override
									public void onCancled(Object failedList){
										Log.d(TAG, "Operation is cancled!!!");
									}
								});
							}
						}
					}) ;
					Button dialog_warning_cancle_btn = (Button) view.findViewById(R.id.dialog_warning_cancle_btn);
					dialog_warning_cancle_btn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							dialog.dismiss();
						}
					}) ;
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					break;
				}

				case R.id.move_btn:{
					App.setSrcFileUrlArray(mTrackAdapter.getSeletedItemsInfo());
					App.setPasteContent(App.PASTE_CONTENT_TRACK);
					mSupportFragmentManage.onFragmentPop();
					break;
				}

				case R.id.addToPlayList_btn:{

					final ArrayList<PhoneBatchEditListItemInfo> selectedTracks = mTrackAdapter.getSeletedItems();

					onClickBtnAddToPlaylistCheckLinein(selectedTracks);
					break;
				}
				default:
					break;
			}
			// Runs after the switch, so for copy and move the paste state is set after
			// onFragmentPop has already been called.
			if (R.id.copy_btn == v.getId()) {
				App.setPasteState(App.STATE_COPY);
			} else	if (R.id.move_btn == v.getId()) {
				App.setPasteState(App.STATE_MOVE);
			}

		}
	};

	/**
	 * In line-in car mode, adding is deferred. OK queues a request that calls doActionAdd later
	 * with the same tracks, and Cancel does nothing. In every other case the tracks are added at
	 * once.
	 */
	void onClickBtnAddToPlaylistCheckLinein(ArrayList<PhoneBatchEditListItemInfo> selectedTracks) {
	    if (mAppContext.mLineinPlay && mAppContext.mLineinMode == DeviceIdleInfo.LINEIN_MODE.car) { // 如果是Linein状态，提示是否切换播放源
	        LineinDialogFragment fragment = new LineinDialogFragment();
	        fragment.setOnClickBtnListener(new LineinDialogFragment.EasyOnClickBtnListener(selectedTracks) {
	            @Override
	            public void onClickBtnOk() {
	                super.onClickBtnOk();
	                // The tracks passed to the EasyOnClickBtnListener constructor are read back
	                // here from mObject1.
	                final ArrayList<PhoneBatchEditListItemInfo> selectedTracks = (ArrayList<PhoneBatchEditListItemInfo>) mObject1;
	                PendingAfterLineinInfo request = new PendingAfterLineinInfo() {
	                    @Override
	                    public void work(HashMap<String, Object> params) {
	                        ArrayList<PhoneBatchEditListItemInfo> selectedTracks = (ArrayList<PhoneBatchEditListItemInfo>) params.get("fileList");
	                        doActionAdd(selectedTracks);
	                    }
	                };
	                // This key must match the one read in work, or the deferred request receives
	                // null.
	                request.params.put("fileList", selectedTracks);
	                mAppContext.mPendingAfterLineinManager.addRequest(request);
	            }
	            @Override
	            public void onClickBtnCancel() {

	            }
	        });
	        fragment.setTitle(getString(R.string.switch_while_in_lineinplay));
	        fragment.show(mFragmentManager);
	    } else {
	        doActionAdd(selectedTracks);
	    }
	}

	/**
	 * Only CONTENT items become songs, so letter headers and the footer are skipped. When no
	 * CONTENT item is selected, only a toast is shown.
	 */
	void doActionAdd(ArrayList<PhoneBatchEditListItemInfo> selectedTracks) {
	    boolean hasTrack = false;
	    for (PhoneBatchEditListItemInfo track : selectedTracks) {
	        if (track.type == ListItemType.CONTENT) {
	            hasTrack = true;
	            break;
	        }
	    }
	    if (!hasTrack) {
	        mSupportFragmentManage.Toast("没有曲目", 0);
	        return;
	    }

	    PendingPlaySongList list = new PendingPlaySongList();
	    list.isGetPlayUrl = true;
	    list.isAddToPlayQueue = true;
	    list.isAddTag = true;
	    list.isSaveToCache = true;
	    list.isUpdatePhonePlaylist = true;
	    list.startPos = 0;

	    // Songs are appended directly into the list object's own collection, so the same
	    // PendingPlaySongList reaches both the pending-play and the phone-playlist managers.
	    ArrayList<PendingPlaySong> infos = list.pendingPlaySongList;
	    for (PhoneBatchEditListItemInfo item : selectedTracks) {
	        if (item.type != ListItemType.CONTENT) {
	            continue;
	        }
	        PendingPlaySong info = new PendingPlaySong();
	        // The file is handed out as an HTTP URL on this device rather than as a file path.
	        info.playUrl = generatePlayUrl(item.url);
	        info.album = item.album;
	        info.artist = item.artist;
	        info.track = item.name;
	        info.coverUrl = null;
	        info.netSongId = 0L;
	        info.sourceType = SOURCE_TYPE.SOURCE_TYPE_PHONE;
	        infos.add(info);
	    }

	    mAppContext.mPendingPlayManager.addRequest(list);
	    mAppContext.mPhonePlaylistManager.setPlaylist(list);
	    mSupportFragmentManage.Toast(mAppContext.getString(R.string.addto_playlist_success), 0);
	}

	private String generatePlayUrl(String filePath) {
	    String url = "file://" + filePath;
	    String host = NetworkUtils.getIp();
	    int port = UPnPGlobal.getInstance().mPort;
	    String id = MD5Util.string2MD5(StringUtils.getPrefixPath(url));
	    String suffix = StringUtils.getSuffixName(url);
	    String result = String.format("http://%s:%d/%s%s", host, port, id, suffix);
	    return result;
	}

	/**
	 * Order matters here. Views and listeners are wired and the action buttons disabled first.
	 * listTrack is then created, and only after that does the first render happen, because
	 * updateTrackListUi clears listTrack.
	 */
	protected void InitAllView(View view)
	{
		//初始化字符解释器
		CharacterParser parser = CharacterParser.getInstance();
		characterParser = parser;
		pinyinComparator = new PinyinComparator2();

		//初始化滑动bar
		SideBar sideBar = (SideBar) view.findViewById(R.id.sidrbar);
		TextView dialog = (TextView) view.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		mSelectAllBtn = (Button) view.findViewById(R.id.select_all_btn);
		mSelectAllBtn.setOnClickListener(selectAllClkHandler);
		
		Button selectCompleteBtn = (Button) view.findViewById(R.id.select_complete_btn);
		selectCompleteBtn.setOnClickListener(selectCompleteClkHandler);
		
		mCopyBtn	= (Button) view.findViewById(R.id.copy_btn);
		mMoveBtn		= (Button) view.findViewById(R.id.move_btn);
		mDeleteBtn		= (Button) view.findViewById(R.id.delete_btn);

		mAddToPlayListBtn = (Button) view.findViewById(R.id.addToPlayList_btn);
		view.findViewById(R.id.addToPlayList_layout);

		mCopyTv	= (TextView) view.findViewById(R.id.copy_tv);
		mDeleteTv		= (TextView) view.findViewById(R.id.delete_tv);
		mMoveTv		    = (TextView) view.findViewById(R.id.move_tv);
		mAddToPlayListTv = (TextView) view.findViewById(R.id.addToPlayList_tv);
		
		mCopyBtn.setOnClickListener(mOnEditBtnClkListener);
		mMoveBtn.setOnClickListener(mOnEditBtnClkListener);
		mDeleteBtn.setOnClickListener(mOnEditBtnClkListener);
		mAddToPlayListBtn.setOnClickListener(mOnEditBtnClkListener);
		// Starts with nothing selected, so every action button is disabled.
		setEditButtonState(false);

		//设置滑动条的响应事件
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener(){

			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = mTrackAdapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					list_track.setSelection(position);
				}

			}
		});

		listTrack = new ArrayList<PhoneBatchEditListItemInfo>();

        list_track = (ListView) view.findViewById(R.id.list_tracks);
		list_track.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
		
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
											long id) 
					{
						Log.d(TAG, "!!!!onItemClick = " + position);
						
						// A row click toggles that position, updates the buttons from the new
						// selection, then redraws.
						mTrackAdapter.setchecked(position);
								
						handleItemCheck();
							mTrackAdapter.notifyDataSetChanged();
					}
				});
				
				list_track .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						Log.d(TAG, "list_track onItemSelected = " + position);
						if( mTrackAdapter != null)
						{
							mTrackAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

		});

		// Renders the list given through setInfoList. A non-null but empty list pops the fragment
		// right away.
		updateTrackListUi(mListTrackOri);
	}
	
	
	public void setArtist(String strArtist)
	{
		mStrArtist = strArtist;
	}

	public void setAlbum(String strAlbum)
	{
		mStrAlbum = strAlbum;
	}

	public void setComposer(String strComposer)
	{
		mStrComposer = strComposer;
	}

	public void setFolder(String strFolder)
	{
		mStrFolder = strFolder;
	}
	
	public void setTrackType(TRACK_TYPE type)
	{
		mTrackType = type;
	}
	    
	public void setArtistCusorId(long id)
	{
		mArtistCursorId = id;
	}

	public void setAlbumCusorId(long id)
	{
		mAlbumCursorId = id;
	}
	
	public void setInfoList (List<PhoneBatchEditListItemInfo> list)
	{
		mListTrackOri = list;
	}

	@Override
	public void onResume() {

		super.onResume();
		// Skipped while the fragment is not the one being shown, so the title bar is left alone.
		if(!isShowed())
			return;
		
		Log.d(TAG, "onResume");
		
		if (!mIsInited) {
			mIsInited = true;
			initHeadFragment();			
		}
		
		if(mSupportFragmentManage.getTitleBar() != null)
		{
			mSupportFragmentManage.getTitleBar().setTitle("批量操作", 0);
			mSupportFragmentManage.getTitleBar().setVisible(true);
		}
		
		if(mSupportFragmentManage.getBottomBar() != null)
		{
			mSupportFragmentManage.getBottomBar().setVisible(false);
		}

	}

	@Override
	public void onPause() {

		super.onPause();		
	}

	@Override
	public void onDestroy() {
	    // Pairs with the registration in onCreateView.
	    mAppContext.mMusicScanManager.removeOnUpdateListener(mMusicScanManagerOnUpdateListener);
		super.onDestroy();		
	}
	
	/**
	 * Copies the given items into listTrack, so the caller's list is not sorted in place. An empty
	 * result pops the fragment but still refreshes the adapter. A non-empty one is sorted, given a
	 * header item each time the first sort letter changes, and ended with a footer holding the
	 * track count.
	 */
	protected void updateTrackListUi(List<PhoneBatchEditListItemInfo> list)
	{
		if (list == null)
		{
			return;
		}
		listTrack.clear();
		for (int i=0; i<list.size(); i++)
		{
			PhoneBatchEditListItemInfo PhoneTrackListItemInfo = list.get(i);
						
			listTrack.add(PhoneTrackListItemInfo);
		}

  		if(listTrack.isEmpty())
  		{
  			Log.d(TAG, "listrack is null");
			mSupportFragmentManage.onFragmentPop();

  		}
  		else
  		{
	    	// 排序    
	    	Collections.sort(listTrack, pinyinComparator);
            List<PhoneBatchEditListItemInfo> tempListTrack = new ArrayList<PhoneBatchEditListItemInfo>();
            PhoneBatchEditListItemInfo PhoneTrackListItemInfo = null;
            // 0xffff differs from any ordinary sort letter, so the first track always gets a
            // header. Example: sort letters A, A, B give header A, track, track, header B, track,
            // footer(3).
            char lastSortLetter = 0xffff; // 保存上一个字母
            //添加title 项
	    	for(int i=0; i<listTrack.size(); ++i) {
				PhoneTrackListItemInfo = listTrack.get(i);
				String sortLetter = PhoneTrackListItemInfo.getSortLetters();
				if (lastSortLetter != sortLetter.charAt(0)) {
					lastSortLetter = sortLetter.charAt(0);
					tempListTrack.add(new PhoneBatchEditListItemInfo(String.format("%c", lastSortLetter)));
				}
				tempListTrack.add(PhoneTrackListItemInfo);
			}
	    	// listTrack.size() is read before listTrack is replaced, so the footer holds the track
	    	// count without headers.
	    	tempListTrack.add(new PhoneBatchEditListItemInfo(listTrack.size()));
	        listTrack = tempListTrack;
        
	    	Log.d(TAG, "listrack  = tempListTrack ,size = " + tempListTrack.size());
  		}
	        
		//设置listview
        if(mTrackAdapter == null)
        {
			// The adapter is created once per view, and later renders only pass the new list
			// through refresh.
			mTrackAdapter = new PhoneBatchEditListAdapter(getActivity(),  listTrack);
			mTrackAdapter.SetTextColor(R.color.sandybeige);
			mTrackAdapter.setOnButtonClickListener(mOnBatchEditListener);	
			list_track.setAdapter(mTrackAdapter);
        }
        mTrackAdapter.refresh(listTrack);
	}
	
	void onFirstInit() {
	}
	
	/**
	 * Called once per created view from onResume and has no body here.
	 */
	void initHeadFragment() {
	}
	
	void sendListCmd() {
	}

}
