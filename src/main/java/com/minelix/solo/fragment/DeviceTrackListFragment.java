/*
 * Shows an alphabetically sorted list of MPD songs, chosen by artist, genre, composer, album, the
 * whole library or one folder, and lets the user play, favorite and batch-edit them, and copy,
 * move or delete files in folder mode. Most loads go through mIdleChangeRunnable, which calls
 * onFirstInit for the non-folder types or updateTrackListOfFolder for folders. Both end in
 * updateTrackListUi, which rebuilds listTrack and feeds the adapter. Database-update events, MPD
 * idle broadcasts and pull-to-refresh start new loads, and an update that arrives while the page
 * is hidden is held in needRefresh until onVisible. File operations share a paste state kept in
 * App, which the edit, paste and file callbacks move between none, copy, move and pasting.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.minelix.library.basis.Log;
import com.minelix.library.framework.OnDialogDestroyListener;
import com.minelix.library.mpd.EasyMpdDataCallback;
import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.data.AllList;
import com.minelix.library.mpd.data.Song;
import com.minelix.library.mpd.data.SongId;
import com.minelix.library.mpd.data.SongList;
import com.minelix.library.mpd.data.Status;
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
import com.minelix.solo.adapter.DeviceBatchEditListItemInfo;
import com.minelix.solo.adapter.DeviceTrackListAdapter;
import com.minelix.solo.adapter.DeviceTrackListItemInfo;
import com.minelix.solo.adapter.ListItemType;
import com.minelix.solo.fileManageUnity.FileManagerCallBack;
import com.minelix.solo.fileManageUnity.FileManagerProgressCallback;
import com.minelix.solo.fileManageUnity.FileOperationManager;
import com.minelix.solo.fileManageUnity.TrackFileInfo;
import com.minelix.solo.util.AllListHelper;
import com.minelix.solo.util.CheckLineinAgent;
import com.minelix.solo.util.CheckPlayObject;
import com.minelix.solo.util.FavoriteManager;
import com.minelix.solo.util.FavoriteTrack;
import com.minelix.solo.util.FileProgressManager;
import com.minelix.solo.util.MpdStatusManager;
import com.minelix.solo.util.MpdUpdateDatabaseManager;
import com.minelix.solo.util.MusicScanManager;
import com.minelix.solo.util.PendingPlayObject;
import com.minelix.solo.util.PendingPlaySong;
import com.minelix.solo.util.PendingPlaySongList;
import com.minelix.solo.util.PubInterface;
import com.minelix.solo.util.TRACK_TYPE;
import com.minelix.solo.util.SOURCE_TYPE;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DeviceTrackListFragment extends BaseSupportFragment 
{
	protected static final String TAG = "DeviceTrackListFragment";
	
	private Context mContext;
	
	
	protected ListView list_track;
	/**
	 * Rows shown by the adapter. After updateTrackListUi it holds one leading item, the sorted
	 * songs and one trailing item, or nothing when there are no songs. Play and edit code skips
	 * every row whose type is not CONTENT.
	 */
	protected List<DeviceTrackListItemInfo> listTrack;
	protected DeviceTrackListAdapter mTrackAdapter;
	protected PinyinComparator2 pinyinComparator;
	protected CharacterParser characterParser;
	/**
	 * Last path part of the file most recently sent to addonce, shown in the success toast.
	 */
	protected String AddtoQueueString = "";
	/**
	 * Chooses which query onFirstInit runs and whether the folder-only features (file edit, paste
	 * dialog, extra broadcast actions) are active. It defaults to the whole library.
	 */
	protected TRACK_TYPE mTrackType = TRACK_TYPE.TRACK_TYPE_ALL;
	protected List<Song> CurrentSonglist;
	
	
	protected String mStrArtist;
	protected String mStrAlbum;
	protected String mStrComposer;
	protected String mStrGenre;
	protected String mStrFolder;
	
	
	protected View mBtnPlayall;
	/**
	 * Songs of the current folder in folder mode. They come from setSongList or from
	 * updateTrackListOfFolder, and the delete callback edits the list in place before redrawing.
	 */
	protected List<Song> mSongList;
	/**
	 * Reset in initViews so that the first onResume after each view creation runs the initial load
	 * once.
	 */
	boolean mIsInited = false;
	private boolean flag_play = false;
	Handler mHandler = new Handler();
	private boolean flag_addall = false;
	
	
	private PullToRefreshListView mPullRefreshListView;
	
	private LinearLayout mSubTitleBar;
	private	String	mSubTitleStr;
	private View mNoItemPage;
	
	private boolean mIfNeedSubTitle = false;
	private boolean mIfNeedMainTitle = false;
	private String mMainTitle;
	private boolean mNeedRefresh = false;
	
	AllList mAllList;
	EditNetworkDialog mEditNetworkDialog;
	
	/**
	 * True while the last MPD status reported a database update. Only mOnMpdStatusListener changes
	 * it.
	 */
	boolean mInUpdating;
	
	FavoriteManager mFavoriteManager;
	/**
	 * Set when favorites change while this fragment is paused.
	 */
	boolean mIsNeedUpdateFavorite;
	/**
	 * Row whose favorite dialog is open; the dialog's favorite button reads it.
	 */
	DeviceTrackListItemInfo mCurrentDeviceTrackListItemInfo;
	
	PostToast mPostToast;
	
	/**
	 * When true, the first load waits for onVisible instead of onResume, and onResume leaves the
	 * title bar alone.
	 */
	boolean mIsUnderViewPager; 
	DeviceTrackListAdapter.OnButtonClickListener mOnButtonClickListener = new DeviceTrackListAdapter.OnButtonClickListener() {

		@Override
		public void onClickPlayAll(int position) {
			// Play-all always starts from the first song row, whichever row held the button.
			onClickPlay(getFirstContentPosition(), true);
		}

		@Override
		public void onClickAdd(int position) {

		}

		@Override
		public void onClickEdit(int position) {

			Log.d("DeviceTrackListFragment","onClickEdit pos = " + position);
			// Row 0 is the leading row that carries the batch-edit control; any other position
			// edits one track.
			if(position == 0){
				// In folder mode the batch editor gets each song's file path with a leading slash,
				// plus the current folder, and both bars are hidden while it shows. An open paste
				// dialog is closed first so it does not sit over the editor.
				if(mTrackType == TRACK_TYPE.TRACK_TYPE_UNDER_FOLDER) {
					List<DeviceBatchEditListItemInfo> listItemInfo = new ArrayList<DeviceBatchEditListItemInfo>();
					for (Song song : mSongList) {
						
						DeviceBatchEditListItemInfo info = new DeviceBatchEditListItemInfo(song.fileName, 
								(song.artist==null? getActivity().getResources().getString(R.string.noartist):song.artist),
								(song.album==null? getActivity().getResources().getString(R.string.noalbum):song.album), 0, "/" + song.file);
						listItemInfo.add(info);
					}
					if(mTrackPasteDialogFragment != null) {
						mTrackPasteDialogFragment.dismiss();
						mTrackPasteDialogFragment = null;
					}
					DeviceBatchEditFragment frag = new DeviceBatchEditFragment();
					frag.setInfoList(listItemInfo);
					frag.setCurrentDir(mStrFolder);
					frag.setmOnlyShowTracks(true);
					showNewFragment(frag);
					mSupportFragmentManage.getBottomBar().setVisible(false);
					mSupportFragmentManage.getTitleBar().setVisible(false);
				}else {
					// Outside folder mode a common batch editor is fed from the CONTENT rows only,
					// each marked as a device file.
					CommonBatchEditFragment frag = new CommonBatchEditFragment();
					mSupportFragmentManage.removeFragment(frag);
					List<CommonBatchEditListItemInfo> listItemInfo = new ArrayList<CommonBatchEditListItemInfo>();
					for (DeviceTrackListItemInfo info : listTrack) {
						
						if(info.type == ListItemType.CONTENT) {
							CommonBatchEditListItemInfo editListItemInfo = new CommonBatchEditListItemInfo(info.getName(), 
									info.artist, 
									info.album, 
									info.file, 
									null, SOURCE_TYPE.SOURCE_TYPE_DEVICE, 0, 0, 0);
							listItemInfo.add(editListItemInfo);
						}
					}
					frag.setInfoList(listItemInfo);
					showNewFragment(frag);
				}

			}else {
				Log.d("DeviceTrackListFragment", "mTrackType == "+mTrackType);
				if(mTrackType == TRACK_TYPE.TRACK_TYPE_UNDER_FOLDER) {
					// The single-track edit dialog opens only when no paste is pending, when the
					// pending content is a folder, or when a paste is running. If a track copy or
					// move is pending, the tap does nothing.
					int state = App.getPasteState();
					if(App.getPasteContent() == App.PASTE_CONTENT_FOLDER || 
							state == App.STATE_NONE || 
							state == App.STATE_PASTING) {
						
						// One edit dialog instance is reused. While a paste runs it shows its
						// pasting layout. Otherwise the tapped track is stored in App as the only
						// paste source, so copy, move, next-play and delete all act on it.
						if(mTrackEditDialogFragment == null) {
							mTrackEditDialogFragment = new TrackEditDialogFragment();
						}
						//show Pasting layout
						if(App.getPasteState() == App.STATE_PASTING) {
							mTrackEditDialogFragment.isPasting(true);
						}else {//show edit layout
							DeviceTrackListItemInfo dfitemInfo = listTrack.get(position);
							ArrayList<TrackFileInfo> trackList = new ArrayList<TrackFileInfo>();
							TrackFileInfo position1Info = new TrackFileInfo(TrackFileInfo.SRC_DEVICE_TRACK, dfitemInfo.file, dfitemInfo.name);
							trackList.add(position1Info);
							Log.d("DeviceTrackListFragment", "setSrcFileUrlArray dfitemInfo.mUrl = " + dfitemInfo.file);
							App.setSrcFileUrlArray(trackList);
							App.setPasteContent(App.PASTE_CONTENT_TRACK);
							//命名pasting 或者 编辑 其实就是是否显示粘贴布局
							mTrackEditDialogFragment.isPasting(false);
						}
						mTrackEditDialogFragment.setOnClickListener(mEditDialogListener);
						mTrackEditDialogFragment.setDialogType(TrackEditDialogFragment.EDIT_DIALOG_TYPE_EDIT);
						mTrackEditDialogFragment.show(getFragmentManager());
					}
				}else {
					// Non-folder lists open the favorite dialog instead.
					openEditDialog(position);
				}

			}

		}
	};
	
	private TrackEditDialogFragment mTrackEditDialogFragment;
	private TrackEditDialogFragment mTrackPasteDialogFragment;
	
	/**
	 * Handles the single-track edit dialog. The first switch performs the action and the second
	 * records the paste state, so copy and move differ only in the state they leave behind.
	 */
	private View.OnClickListener mEditDialogListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			int id = v.getId();
			mTrackEditDialogFragment.dismiss();
			switch (id) {
			// Copy falls through into move: both open the paste dialog, which the user then
			// confirms in whichever folder they navigate to.
			case R.id.copy_btn:
				
			case R.id.move_btn:
				mTrackPasteDialogFragment = new TrackEditDialogFragment();
				mTrackPasteDialogFragment.setDialogType(TrackEditDialogFragment.EDIT_DIALOG_TYPE_PASTE);
				mTrackPasteDialogFragment.setOnClickListener(mPasteDialogListener);
				mTrackPasteDialogFragment.show(getFragmentManager());
				break;
			case R.id.next_play_btn:
				// Queues the stored track to play next. A leading slash is stripped, so
				// "/music/a.flac" becomes "music/a.flac".
				TrackFileInfo fileInfo = App.getSrcFileUrlArray().get(0);
				String path = fileInfo.trackUrl;
				String PlayUrl = path.startsWith("/") ? path.substring(1, path.length()) : path;
				PendingPlaySongList pendingPlaySongList = new PendingPlaySongList();
				pendingPlaySongList.isGetPlayUrl = true;
				pendingPlaySongList.isAddToPlayQueue = true;
				pendingPlaySongList.isAddTag = true;
				pendingPlaySongList.isSaveToCache = true;
				pendingPlaySongList.isChangePosition = true;
				ArrayList<PendingPlaySong> playSongs = pendingPlaySongList.pendingPlaySongList;
				PendingPlaySong track = new PendingPlaySong();
				track.playUrl = PlayUrl;
				track.album = null;
				track.artist = null;
				track.track = null;
				track.coverUrl = null;
				track.sourceType = SOURCE_TYPE.SOURCE_TYPE_DEVICE;
				playSongs.add(track);
				mAppContext.mPendingPlayManager.addRequest(pendingPlaySongList);
				break;
			// Delete first asks for confirmation in a frameless dialog that outside taps cannot
			// close; the deletion itself runs from the confirm button.
			case R.id.delete_btn:
				final Dialog warningDialog = new Dialog(mContext,R.style.NoFrameDialog);
				warningDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_delete_warning, null);
				warningDialog.setContentView(view);
				view.findViewById(R.id.dialog_warning_confirm_btn).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						FileOperationManager fileOperationManager = mAppContext.mFileOperation;
						// Deletes the single stored source track. If the file manager or the
						// source is null, the dialog just closes.
						TrackFileInfo TrackInfo = App.getSrcFileUrlArray().get(0);
						if(fileOperationManager != null && TrackInfo != null ) {
							ArrayList<TrackFileInfo> files = new ArrayList<TrackFileInfo>();
							files.add(TrackInfo);
							fileOperationManager.deleteFile(files, new FileManagerCallBack<String>() {

								@Override
								public void onSuccess(final String name, final Object object) {
									mSupportFragmentManage.toast(mAppContext.getString(R.string.delete_success_str));
									// After a successful delete the device database is rescanned,
									// and only then are the returned paths removed from mSongList
									// and the list redrawn on the UI thread. A one-song list is
									// simply cleared; otherwise each path removes its first
									// matching song.
									mAppContext.mMusicScanManager.updateDeviceMediaDatabse(null, new MusicScanManager.OnFinishListener() {
										
										@Override
										public void onSuccess() {
											if(mSongList.size()==1) {
												mSongList.clear();
											}else {
												if(object!=null) {
													ArrayList<String> desPathList = (ArrayList<String>)object;
													for (String despath : desPathList) {
														Log.d(TAG, "despath = " + despath);
														for (final Song song : mSongList) {
															if(song.file.equals(despath)) {
																// The break matters: continuing the for-each loop
																// after removing from mSongList would throw
																// ConcurrentModificationException.
																mSongList.remove(song);
																break;
															}
														}
													}
												}
											}
											((Activity)mContext).runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													updateTrackListUi(mSongList);												
												}
											});

										}
										
										@Override
										public void onFailed(int errorCode, String message) {
											Log.d(TAG,"update onError: " + errorCode + " " + (message==null? "" : message));		
										}
									});
								}

								@Override
								public void onFailed(int errorCode, String name, Object extra) {
									mSupportFragmentManage.Toast(mAppContext.getString(R.string.delete_failed_str), Toast.LENGTH_SHORT);
									Log.d(TAG,"update onError: " + errorCode + " " + (name==null? "" : name));
									mAppContext.mMusicScanManager.updateDeviceMediaDatabse(null, null);
									
								}

								@Override
								public void onCancled(Object extra) {
									Log.d(TAG,"Operation is canlced!");									
								}
							});
			            }
						warningDialog.dismiss();
					}
				});
				view.findViewById(R.id.dialog_warning_cancle_btn).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						warningDialog.dismiss();						
					}
				});
				warningDialog.setCanceledOnTouchOutside(false);
				warningDialog.show();
				break;
				

			default:
				break;
			}
			
			// Runs after the action so that the paste dialog opened by copy or move finds COPY or
			// MOVE when the user presses paste.
			switch (id) {
			case R.id.copy_btn:
				App.setPasteState(App.STATE_COPY);
				break;
			case R.id.move_btn:
				App.setPasteState(App.STATE_MOVE);
				break;

			default:
				break;
			}			
		}
	};
	
	/**
	 * Handles the paste dialog. Cancel clears the pending paste. Paste runs the stored copy or
	 * move into the current folder, sets PASTING while it runs and NONE in each callback. Any
	 * other button also clears the state.
	 */
	private View.OnClickListener mPasteDialogListener = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {

			int id = v.getId();
			if(id == R.id.cancle_btn) {
				mTrackPasteDialogFragment.dismiss();
				App.setPasteState(App.STATE_NONE);
			}else if(id == R.id.paste_btn){
				final ArrayList<TrackFileInfo> srcPath = App.getSrcFileUrlArray();
				mTrackPasteDialogFragment.dismiss();
				final FileOperationManager fileOperationManager = mAppContext.mFileOperation;
				// Without a file manager the paste is dropped and the state stays as it was.
				if(fileOperationManager == null) {
					return ;
				}
				if(App.getPasteState() == App.STATE_COPY) {

					// PASTING is set before the start, so the edit dialog shows its pasting layout
					// and onResume does not reopen the paste dialog while the copy runs.
					App.setPasteState(App.STATE_PASTING);

					mFileProgressTitle = mAppContext.getString(R.string.copying_str);
					// Progress goes to mFprogressCallBack, which owns the progress dialog. A false
					// return resets the state to NONE below.
					boolean result = fileOperationManager.copyFile(srcPath, mStrFolder, mFprogressCallBack,

							new FileManagerCallBack<String>() {
								@Override
								public void onSuccess(String name, Object extra) {
									App.setPasteState(App.STATE_NONE);
									mAppContext.mMusicScanManager.updateDeviceMediaDatabse(null, new MusicScanManager.OnFinishListener() {

										@Override
										public void onFailed(int errorCode, String message) {
											Log.d(TAG,"update onError: " + errorCode + " " + (message==null? "" : message));	
										}

										@Override
										public void onSuccess() {	
										}
									});
									mSupportFragmentManage.Toast(R.string.copy_file_success,Toast.LENGTH_SHORT);
								}

								@Override
								public void onCancled(Object extra) {
									Log.d(TAG,"Operation is canlced!");
									App.setPasteState(App.STATE_NONE);
									mSupportFragmentManage.Toast(R.string.cancle_success,Toast.LENGTH_SHORT);
									// On cancel, extra is read as a list of paths, and a non-empty
									// list triggers a device database rescan.
									ArrayList<String> desFileArrayMsg = (ArrayList<String>)extra;
									if (desFileArrayMsg != null ) {
										if(desFileArrayMsg.size() > 0) {
											mAppContext.mMusicScanManager.updateDeviceMediaDatabse(null, new MusicScanManager.OnFinishListener() {

												@Override
												public void onFailed(int errorCode, String message) {
												}

												@Override
												public void onSuccess() {
												}
											});
										}
									}
								}

								@Override
								public void onFailed(int errorCode, String name, Object extra) {
									App.setPasteState(App.STATE_NONE);
									ArrayList<String> desFileArrayMsg = (ArrayList<String>)extra;
									if (desFileArrayMsg != null ) {
										if(desFileArrayMsg.size() > 0) {
											if(srcPath.get(0).trackSrc == TrackFileInfo.SRC_DEVICE_TRACK) {
												mAppContext.mMusicScanManager.updateDeviceMediaDatabse(null, null);
											}
										}
									}
									// Maps the file manager's error code to a detail line under
									// the failure message; codes not listed leave the line empty.
									// The toast is skipped once the activity or the view is gone.
									String errorInfo  = "";
									if(errorCode == 1003){
										errorInfo = mContext.getResources().getString(R.string.error_busy_state);
									}else if(errorCode == 1002){
										errorInfo = mContext.getResources().getString(R.string.error_open_failed);
									}else if(errorCode == 1004){
										errorInfo = mContext.getResources().getString(R.string.no_device_space);
									}else if(errorCode == 1005){
										errorInfo = mContext.getResources().getString(R.string.error_time_out);
									}

									if (getActivity() != null && !isViewDestroyed()) {
										mSupportFragmentManage.Toast(mAppContext.getString(R.string.copy_file_failed) + "\n" + errorInfo, Toast.LENGTH_SHORT);
									}
								}
							});

					if(!result) {
						App.setPasteState(App.STATE_NONE);
					}
				}else if(App.getPasteState() == App.STATE_MOVE) {

					App.setPasteState(App.STATE_PASTING);
					Log.d(TAG, "srcPath = "+srcPath);
					mFileProgressTitle = mAppContext.getString(R.string.moving_str);
					// The move destination is the folder with a leading slash added; the copy
					// above passes the folder unchanged.
					boolean result = fileOperationManager.movefile(srcPath, "/" + mStrFolder, mFprogressCallBack,

							new FileManagerCallBack<String>() {
								@Override
								public void onSuccess(String name, Object extra) {
									mSupportFragmentManage.Toast(R.string.move_file_success,Toast.LENGTH_SHORT);
									mAppContext.mMusicScanManager.updateDeviceMediaDatabse(null, new MusicScanManager.OnFinishListener() {

										@Override
										public void onSuccess() {		
										}

										@Override
										public void onFailed(int errorCode, String message) {		
											Log.d(TAG,"update failed,");
										}
									});
									// Moving phone tracks also refreshes the phone media gallery
									// with the paths in extra.
									if(srcPath.get(0).trackSrc == TrackFileInfo.SRC_PHONE_TRACK && extra!= null) {
										mAppContext.mMusicScanManager.updatePhoneMeidaGallery((ArrayList<String>) extra, null, null);
									}
									App.setPasteState(App.STATE_NONE);
								}

								@Override
								public void onFailed(int errorCode, String name, Object extra) {
									Log.d(TAG,mAppContext.getString(R.string.move_file_failed) + (name==null? "" : name));
									ArrayList<String> desFileArrayMsg = (ArrayList<String>)extra;
									if(desFileArrayMsg != null) {
										if(desFileArrayMsg.size() > 0) {
											// A failure with written paths rescans the side the
											// sources came from: the device database for device
											// tracks, the phone gallery for phone tracks.
											if(srcPath.get(0).trackSrc == TrackFileInfo.SRC_DEVICE_TRACK) {
												mAppContext.mMusicScanManager.updateDeviceMediaDatabse(null, null);
											}else if(srcPath.get(0).trackSrc == TrackFileInfo.SRC_PHONE_TRACK){
												mAppContext.mMusicScanManager.updatePhoneMeidaGallery(desFileArrayMsg, null, null);
											}
										}
									}
									App.setPasteState(App.STATE_NONE);
									String errorInfo = "";
									if(errorCode == 1003) {
										errorInfo = mContext.getResources().getString(R.string.error_busy_state);
									}else if(errorCode == 1002) {
										errorInfo = mContext.getResources().getString(R.string.error_open_failed);
									}else if(errorCode == 1004) {
										errorInfo = mContext.getResources().getString(R.string.no_device_space);
									}else if(errorCode == 451) {
										errorInfo = mContext.getResources().getString(R.string.no_device_space);
									}else if(errorCode == 1005) {
										errorInfo = mContext.getResources().getString(R.string.error_time_out);
									}

									if (getActivity() != null && !isViewDestroyed()) {
										mSupportFragmentManage.Toast(mAppContext.getString(R.string.move_file_failed) + "\n" + errorInfo, Toast.LENGTH_SHORT);
									}																		
								}

								@Override
								public void onCancled(Object extra) {
									Log.d(TAG,"Operation is canlced!");
									App.setPasteState(App.STATE_NONE);
									mSupportFragmentManage.Toast(R.string.cancle_success,Toast.LENGTH_SHORT);
									ArrayList<String> desFileArrayMsg = (ArrayList<String>)extra;
									if (desFileArrayMsg != null ) {
										if(desFileArrayMsg.size() > 0) {
											mAppContext.mMusicScanManager.updateDeviceMediaDatabse(null, new MusicScanManager.OnFinishListener() {

												@Override
												public void onSuccess() {
												}

												@Override
												public void onFailed(int errorCode, String message) {
												}
											});
											if(srcPath.get(0).trackSrc == TrackFileInfo.SRC_PHONE_TRACK) {
												mAppContext.mMusicScanManager.updatePhoneMeidaGallery(desFileArrayMsg, null, null);
											}
										}
									}
								}
							});
					if(!result) {
						App.setPasteState(App.STATE_NONE);
					}
				}
			}else {
				App.setPasteState(App.STATE_NONE);
			}
		}
	};

	
	/**
	 * Back on the progress dialog cancels the running file task. Returning false still lets the
	 * dialog handle the key in the usual way.
	 */
	private DialogInterface.OnKeyListener mPorgressFgKeyListener = new DialogInterface.OnKeyListener() {
	    @Override  
	    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	        
	    	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    		mAppContext.mFileOperation.cancleCurentTask();
	        }
			return false;  
	    }  
	};  

	/**
	 * Resets the per-view state and registers the favorite, database-update and MPD status
	 * listeners. onDestroyView removes the same three, so the two methods must stay in step.
	 */
	@Override
	public void initViews(View mainView) {
		super.initViews(mainView);
		mContext = getActivity();
		mIsInited = false;
		mTrackAdapter = null;
		mInUpdating = false;
		mPostToast = new PostToast(getActivity(), mHandler);
		Log.d(TAG,"initViews mStrGenre="+mStrGenre);
		mFavoriteManager = mAppContext.mFavoriteManager;
		mFavoriteManager.addOnFavoriteChangeListener(mOnFavoriteChangeListener);
		mAppContext.mMpdUpdateDatabaseManager.addOnMpdUpdateDatabaseListener(onMpdUpdateDatabaseListener);
		mAppContext.mMpdStatusManager.addOnMpdStatusListener(mOnMpdStatusListener);
		InitAllView(mainView);
	}
	
	void sendListCmd() {
		
		
	}
	
	public int getFragmentLayoutResId() {

		return R.layout.fragment_device_track_list;
	}
	
	/**
	 * Wires the alphabet side bar, pull-to-refresh and list clicks. listTrack starts empty here;
	 * rows arrive later through updateTrackListUi.
	 */
	protected void InitAllView(View view)
	{
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator2();
		
		mNoItemPage = view.findViewById(R.id.no_item_page);
		SideBar sideBar = (SideBar) view.findViewById(R.id.sidrbar);
		TextView dialog = (TextView) view.findViewById(R.id.dialog);
		mSubTitleBar = (LinearLayout) view.findViewById(R.id.sub_title_bar);
		// The sub title bar and its back button appear only when mIfNeedSubTitle is true at the
		// moment the view is built.
		if(mIfNeedSubTitle) {
			mSubTitleBar.setVisibility(View.VISIBLE);
			
			((ImageButton) view.findViewById(R.id.btn_back))
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSupportFragmentManage.onFragmentPop();					
				}
			});
			((TextView)view.findViewById(R.id.text_title)).setText(mSubTitleStr);

		}	
		sideBar.setTextView(dialog);
		
		//点击右下角的字母，然后listview进行相应的跳转
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener()
		{
			@Override
			public void onTouchingLetterChanged(String s)
			{
				// The side bar can be touched before the first load; with no adapter it does
				// nothing.
				if (mTrackAdapter == null)
					return;
				//该字母首次出现的位置
				int position = mTrackAdapter.getPositionForSection(s.charAt(0));
				// -1 means no row starts with that letter. The +1 accounts for the ListView's
				// positions being one above listTrack indexes, as in onItemClick.
				if (position != -1)
					list_track.setSelection(position + 1);
			}
		});
		
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list_tracks);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getActivity().getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull refreshes the list at once, from the folder directly or through the
				// shared refresh runnable, and also asks MPD to update its database, ignoring the
				// reply.
				if(mTrackType == TRACK_TYPE.TRACK_TYPE_UNDER_FOLDER) {
					
					Log.d(TAG,"receive Idle update DataBase now");
					updateTrackListOfFolder(mStrFolder);
				}else {
					tryRefreshListView();
				}
				
				MpdCommonRequest.updateDataBase(null,new IMpdDataCallback<MpdResponse>() {
					
					@Override
					public void onSuccess(MpdResponse result) {
					}
					
					@Override
					public void onError(final int errorCode, final String msg) {
					}
				});

			}
		});
		
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
			}
		});
		listTrack = new ArrayList<DeviceTrackListItemInfo>();
		
		list_track = mPullRefreshListView.getRefreshableView();
		list_track.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int listItemPosition, long id) {

				// The adapter's selection uses the ListView position, while listTrack uses that
				// value minus one: position 1 is listTrack index 0. Only CONTENT rows start
				// playback.
				mTrackAdapter.SetSelectedId(listItemPosition);
				int arrayListPosition = listItemPosition - 1;
				Log.d(TAG,"onItemClick = " + arrayListPosition);
				if(listTrack.get(arrayListPosition).type != ListItemType.CONTENT) {
					return;
				}
				onClickPlay(arrayListPosition, false);
			}
		});
		
		// Keyboard or remote selection highlights the row by ListView position, the same way
		// clicks do.
		list_track.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int listItemPosition, long id) {
				Log.d(TAG,"list_track onItemSelected = " + listItemPosition);
				if(mTrackAdapter != null) {					
					mTrackAdapter.SetSelectedId(listItemPosition);
					mTrackAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}

	public void setIfNeedSubTitle(boolean ifNeed) {
		mIfNeedSubTitle = ifNeed;
		mIfNeedSubTitle = false;
	}
	
	public void setIfNeedMainTitle(boolean ifNeed) {
		mIfNeedMainTitle = ifNeed;
	}
	
	public void setMainTitle(String title) {
		mMainTitle = title;
	}
	
	public void setSubTitle(String subTitle) {
		mSubTitleStr = subTitle;
	}
	

	/**
	 * Opens a paste dialog only when a paste is pending and none is held yet.
	 */
	private void showPasteDialog(){
		if(App.getPasteState() != App.STATE_NONE && mTrackPasteDialogFragment==null) {
			
			mTrackPasteDialogFragment = new TrackEditDialogFragment();
			mTrackPasteDialogFragment.setDialogType(TrackEditDialogFragment.EDIT_DIALOG_TYPE_PASTE);
			mTrackPasteDialogFragment.setOnClickListener(mPasteDialogListener);
			mTrackPasteDialogFragment.show(getFragmentManager());
		}
	}
	/**
	 * Closes and drops the held paste dialog, but only while a paste is pending.
	 */
	private void dismissPasteDialog() {
		if(App.getPasteState() != App.STATE_NONE && mTrackPasteDialogFragment!=null) {
			mTrackPasteDialogFragment.dismiss();
			mTrackPasteDialogFragment = null;
		}
	}
	
	public void setArtist(String Artist) {
		mStrArtist = Artist;
	}

	public void setAlbum(String album) {
		mStrAlbum = album;
	}
	
	public void setComposer(String composer) {
		mStrComposer = composer;
	}
	
	public void setGenre(String genre) {
		mStrGenre = genre;
	}
	
	public void setFolder(String strFolder) {
		mStrFolder = strFolder;
	}
	
	public void setSongList(List<Song> songList) {
		Log.d(TAG, "set SongList NOW");
		mSongList = songList;
	}

	public void setTrackType(TRACK_TYPE trackType) {
		mTrackType = trackType;
	}
	
	public void setIsUnderViewPager(boolean isUnderViewPager) {
		mIsUnderViewPager = isUnderViewPager;
	}
	
	/**
	 * Under a view pager this is where the first load happens. Later it replays a refresh that was
	 * deferred while hidden. The work is posted so that it runs on a later handler turn.
	 */
	@Override
	protected void onVisible() {
		
		Log.d(TAG, getFragmentName() + " onVisible ");
		if(mTrackAdapter == null || needRefresh)
		{
			mHandler.post(new Runnable() {				
				@Override
				public void run() {
					needRefresh = false;
					tryRefreshListView();
				}
			});
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Does nothing while the fragment is not shown, so a hidden pager page neither loads nor
		// changes the title bar.
		if(!isShowed()){
			return ;
		}
		Log.d(TAG,"onResume");
		if(!mIsInited)
		{
			mIsInited = true;
			if(!mIsUnderViewPager)
				tryRefreshListView();
			
			initHeadFragment();
		}
		
		// Title bar handling: hidden when the sub title bar is used, titled with mMainTitle when a
		// main title is wanted, otherwise just shown.
		if(!mIsUnderViewPager) {
			if(mSupportFragmentManage.getTitleBar() != null) {
				if(mIfNeedSubTitle) {
					mSupportFragmentManage.getTitleBar().setVisible(false);
				} else if(mIfNeedMainTitle) {
					mSupportFragmentManage.getTitleBar().setTitle(mMainTitle,0);
					mSupportFragmentManage.getTitleBar().setVisible(true);
				} else {
					mSupportFragmentManage.getTitleBar().setVisible(true);
				}
			}
		}
		
		// Coming back to a folder with a track copy or move pending reopens the paste dialog, so
		// the user can paste here.
		if(mTrackType == TRACK_TYPE.TRACK_TYPE_UNDER_FOLDER && mStrFolder != null
				&& !TextUtils.isEmpty(mStrFolder)) {
			if(App.getPasteContent() == App.PASTE_CONTENT_TRACK && (
					App.getPasteState() == App.STATE_COPY ||
							App.getPasteState() == App.STATE_MOVE)) {
				mTrackPasteDialogFragment = new TrackEditDialogFragment();
				mTrackPasteDialogFragment.setDialogType(TrackEditDialogFragment.EDIT_DIALOG_TYPE_PASTE);
				mTrackPasteDialogFragment.setOnClickListener(mPasteDialogListener);
				mTrackPasteDialogFragment.show(getFragmentManager());
			}
		}
		
		// The folder batch editor hides the bottom bar, so resuming here shows it again.
		if(mTrackType == TRACK_TYPE.TRACK_TYPE_UNDER_FOLDER) {
			mSupportFragmentManage.getBottomBar().setVisible(true);//show bottom bar again
		}
	}
	
	/**
	 * Only folder lists listen for the edit-dialog broadcast and MPD idle events. Because the
	 * filter depends on mTrackType, the type must be set before this is read.
	 */
	@Override
	protected IntentFilter getIntentFilter() {
		IntentFilter filter = super.getIntentFilter();
		if(mTrackType == TRACK_TYPE.TRACK_TYPE_UNDER_FOLDER) {
			filter.addAction("track_edit_dialog_receive");
			filter.addAction("com.minelix.solo.mpc.MPD_IDLE");
		}
		
		return filter;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// A pending paste dialog is closed on pause; onResume or the edit broadcast builds a new
		// one.
		dismissPasteDialog();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mFavoriteManager.removeOnFavoriteChangeListener(mOnFavoriteChangeListener);
		mAppContext.mMpdUpdateDatabaseManager.removeOnMpdUpdateDatabaseListener(onMpdUpdateDatabaseListener);
		mAppContext.mMpdStatusManager.removeOnMpdStatusListener(mOnMpdStatusListener);
		// Detaching and dropping the adapter makes onVisible treat the next view as not yet
		// loaded.
		list_track.setAdapter(null);
		mTrackAdapter = null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Removing before posting keeps at most one pending run of mIdleChangeRunnable, so a burst of
	 * refresh requests becomes one load.
	 */
	protected void tryRefreshListView(){
		mHandler.removeCallbacks(mIdleChangeRunnable);
		mHandler.post(mIdleChangeRunnable);
	}
	/**
	 * Only one favorite dialog exists at a time: while mEditNetworkDialog is set, further calls do
	 * nothing, and its destroy listener clears the field. The favorite button toggles the track,
	 * saves, and then sets the check mark from the stored state rather than from the toggle.
	 */
	public void openEditDialog(int position) {
		
		if(mEditNetworkDialog == null) {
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
					DeviceTrackListItemInfo info = mCurrentDeviceTrackListItemInfo;
					// The favorite is built from the row's artist, album, name, file and cover,
					// with device as its source; exist and remove match on this object.
					FavoriteTrack favoriteTrack = new FavoriteTrack(info.artist, info.album, info.name, info.file, info.coverUrl, SOURCE_TYPE.SOURCE_TYPE_DEVICE, 0);
					if(mFavoriteManager.exist(favoriteTrack)) {
						mFavoriteManager.remove(favoriteTrack, mOnFavoriteChangeListener);
						mSupportFragmentManage.Toast(getString(R.string.unfavorite_success), Toast.LENGTH_SHORT);
					} else {
						mFavoriteManager.add(favoriteTrack, mOnFavoriteChangeListener);
						mSupportFragmentManage.Toast(getString(R.string.favorite_success), Toast.LENGTH_SHORT);
					}
					mFavoriteManager.save();
					if(mFavoriteManager.exist(favoriteTrack)) {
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
			mCurrentDeviceTrackListItemInfo = listTrack.get(position);
			DeviceTrackListItemInfo info = mCurrentDeviceTrackListItemInfo;
			FavoriteTrack favoriteTrack = new FavoriteTrack(info.artist, info.album, info.name, info.file, info.coverUrl, SOURCE_TYPE.SOURCE_TYPE_DEVICE, 0);
			if(mFavoriteManager.exist(favoriteTrack)) {
				mEditNetworkDialog.setBtnFavoriteChecked(true);
			} else {
				mEditNetworkDialog.setBtnFavoriteChecked(false);
			}
			mEditNetworkDialog.show(mFragmentManager);
		}
	}

	/**
	 * Rebuilds listTrack from songList and redraws. A null or empty songList leaves listTrack
	 * empty and shows the no-item page. The adapter is created on the first call and refreshed on
	 * later calls.
	 */
	protected void updateTrackListUi(List<Song> songList) {
		listTrack.clear();
		if((songList != null) && (songList.size() > 0))
		{
			for (int i = 0 ; i < songList.size() ; i++)
			{
				DeviceTrackListItemInfo trackInfo;
				Song song = songList.get(i);
				
				// Name choice: an empty title gives the no-title string, folder mode shows the
				// file name, and every other case shows the title. A missing artist or album gets
				// its placeholder string.
				if (TextUtils.isEmpty(song.getTitle())) 
				{
					trackInfo = new DeviceTrackListItemInfo(
							getResources().getString(R.string.notitle),
							song.duration, 
							song.file, 
							(song.artist==null? mAppContext.getString(R.string.noartist):song.artist),
							(song.album==null? mAppContext.getString(R.string.noalbum):song.album),
							song.AlbumUri);					
				}else if(mTrackType == TRACK_TYPE.TRACK_TYPE_UNDER_FOLDER){
					trackInfo = new DeviceTrackListItemInfo(
							song.fileName, 
							song.duration, 
							song.file, 
							(song.artist==null? mAppContext.getString(R.string.noartist):song.artist),
							(song.album==null? mAppContext.getString(R.string.noalbum):song.album),
							song.AlbumUri);
				}else 
				{
					trackInfo = new DeviceTrackListItemInfo(
							song.getTitle(), 
							song.duration, 
							song.file, 
							(song.artist==null? mAppContext.getString(R.string.noartist):song.artist),
							(song.album==null? mAppContext.getString(R.string.noalbum):song.album),
							song.AlbumUri);
				}

				listTrack.add(trackInfo);

			}	
		}
		
		if(listTrack.isEmpty()) {
			if(mNoItemPage != null) {
				mNoItemPage.setVisibility(View.VISIBLE);
			}
		} else {
			if(mNoItemPage != null) {
				mNoItemPage.setVisibility(View.INVISIBLE);
			}
			// 根据a-z进行排序源数据
			Collections.sort(listTrack, pinyinComparator);
			// The sort has already run, so the leading row added here and the trailing row built
			// from the song count (12 for twelve songs) stay first and last.
			List<DeviceTrackListItemInfo> newList = new ArrayList<DeviceTrackListItemInfo>();
			DeviceTrackListItemInfo info = new DeviceTrackListItemInfo();
			newList.add(info);
			for (int i = 0; i < listTrack.size(); i++) {
				newList.add(listTrack.get(i));
			}
			newList.add(new DeviceTrackListItemInfo(listTrack.size()));
			listTrack = newList;
		}
	
		
		// listTrack was just replaced by a new list, which is why later calls pass it through
		// refresh.
		if(mTrackAdapter == null)
		{
			mTrackAdapter = new DeviceTrackListAdapter(getActivity(), listTrack);
			mTrackAdapter.SetTextColor(R.color.sandybeige);
			list_track.setAdapter(mTrackAdapter); 
			mTrackAdapter.setOnButtonClickListener(mOnButtonClickListener);
		}
		else
		{
			mTrackAdapter.refresh(listTrack);
		}
	}

	/**
	 * An edit-dialog broadcast shows or hides the paste dialog for this folder. An MPD idle event
	 * whose subsystem is "update" reloads the folder.
	 */
	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		if("track_edit_dialog_receive".equals(action)) {
			Log.d(TAG, "receive TrackEditDialogFragment action");
			if(mStrFolder == null || TextUtils.isEmpty(mStrFolder)) {
				return;
			}
			// true with a copy or move pending opens a new paste dialog; false closes any held one
			// without clearing the field.
			boolean showState = intent.getBooleanExtra("track_edit_dialog_show_state", false);
			if(showState) {
				if(App.getPasteState() == App.STATE_COPY || 
						App.getPasteState() == App.STATE_MOVE) {
					mTrackPasteDialogFragment = new TrackEditDialogFragment();
					mTrackPasteDialogFragment.setDialogType(TrackEditDialogFragment.EDIT_DIALOG_TYPE_PASTE);
					mTrackPasteDialogFragment.setOnClickListener(mPasteDialogListener);
					mTrackPasteDialogFragment.show(getFragmentManager());
				}

			}else {
				if(!showState) {
					if(mTrackPasteDialogFragment!=null) {
						mTrackPasteDialogFragment.dismiss();
					}
				}
			}

		} else if(action.equals("com.minelix.solo.mpc.MPD_IDLE")) {
			String subsystem = intent.getStringExtra("IDLE_EVENT");
			if(subsystem != null && subsystem.equals("update")) {
				updateTrackListOfFolder(mStrFolder);
			}
		}
	}
	
	/**
	 * Runs two chained MPD requests for the folder: getAllList for its playlists, then listAllInfo
	 * for its songs. It keeps the songs whose Str.getPath equals the folder, appends the valid
	 * playlists as file-only songs, stores the result in mSongList and draws it on the UI thread.
	 * Each outcome ends the pull-to-refresh spinner after 700 ms.
	 */
	private void updateTrackListOfFolder(final String folder) {
		HashMap<String,Object> params = new HashMap<String,Object>();
		// The folder is wrapped in double quotes so that a path with spaces stays one MPD
		// argument.
		params.put("URL", "\"" + folder + "\"");
		MpdCommonRequest.getAllList(params,new IMpdDataCallback<AllList>() {

			@Override
			public void onSuccess(AllList result) {
				mAllList = result;
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("URL", "\""+folder+"\"");
				MpdCommonRequest.listAllInfo(params,new IMpdDataCallback<SongList>() {
					
					@Override
					public void onSuccess(SongList result) {
						
						// Replies can arrive after the view is gone; this check keeps them from
						// touching views that were dropped.
						if (isViewDestroyed()) return;
						if(result.isValid()) {
							
							List<Song> newSongList = new ArrayList<Song>();
							
							for(Song song : result.list) {
								
								String folderName = Str.getPath(song.file);
								if(folderName != null && folderName.equals(folder)) {
									
									newSongList.add(song);
								}
							}
							
							List<String> playlists = AllListHelper.getValidPlaylist(mAllList);
							for(String playlist : playlists) {
								
								Song song = new Song();
								song.setFile(playlist);
								newSongList.add(song);
							}
							mSongList = newSongList;
							
							((Activity)mContext).runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Log.d(TAG, "folder = " + folder  + " mSongList size = " + mSongList.size());
									updateTrackListUi(mSongList);									
								}
							});

							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									mPullRefreshListView.onRefreshComplete();
								}								
							}, 700);							
						}	
					}
					
					@Override
					public void onError(int errorCode, String msg) {
						Log.d(TAG,"can't get trackList,errorCode=" + errorCode + ",message=" + msg);
						if (isViewDestroyed()) return;
						// On error the held folder list is emptied and redrawn, which shows the
						// no-item page.
						if(mSongList != null) {
							mSongList.clear();
							((Activity)mContext).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Log.d(TAG, "folder = " + folder  + " mSongList size = " + mSongList.size());
									updateTrackListUi(mSongList);
								}
							});
						}
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mPullRefreshListView.onRefreshComplete();
							}
						}, 700);
					}
				});
			}
			@Override
			public void onError(int errorCode, String msg) {
				mAllList = null;
				if (isViewDestroyed()) return;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullRefreshListView.onRefreshComplete();
					}
				}, 700);
			}
		});
	}
	
	/**
	 * Returns the index of the first CONTENT row, or -1 when there is none. With rows [leading,
	 * song, song, trailing] it returns 1.
	 */
	int getFirstContentPosition() {
		int contentIndex = 0;
		for(int i = 0; i < listTrack.size(); i++) {
			
			DeviceTrackListItemInfo info = listTrack.get(i);
			if(info.type == ListItemType.CONTENT) {
				contentIndex = i;
				return contentIndex;
			}
		}
		return -1;
	}
	
	/**
	 * Converts a row index into a song index by counting the CONTENT rows before it. For [leading,
	 * song, song, trailing] and position 2, row 1 counts as 1 and row 2 returns 1, so the second
	 * song starts. For position 1 it returns 0.
	 */
	int getMappedContentPosition(int position) {
		
		int contentIndex = 0;
		for(int i = 0; i < listTrack.size() && i <= position; i++) {
			DeviceTrackListItemInfo info = listTrack.get(i);
			if(info.type == ListItemType.CONTENT) {
				if(i >= position) {
					return contentIndex;
				}else {
					contentIndex++;
				}
			}
		}
		return contentIndex;
	}

	/**
	 * Playback first goes through CheckLineinAgent. The runnable it runs reads the position back
	 * from mObject1 and starts either play-all or single play.
	 */
	public void onClickPlay(final int position, final boolean isPlayAll) {
		CheckLineinAgent checkLineinAgent = new CheckLineinAgent(mFragment);
		checkLineinAgent.setFragmentManager(getFragmentManager());
		checkLineinAgent.setSupportFragmentManage(mSupportFragmentManage);
		checkLineinAgent.startCheck(new EasyRunnable(position) {

			@Override
			public void run() {
				
				int newPosition = (Integer)mObject1;
				if(isPlayAll) {
					doActionPlay(newPosition);
				}else {
					doActionPlaySingle(newPosition);
				}
			}
			
		}, 300);
	}
	
	/**
	 * Refuses lists with no song rows. Otherwise it passes the tapped file to the app's
	 * single-play request, with only the URL and the device source filled in.
	 */
	protected void doActionPlaySingle(final int position) {
		boolean isExist = false;
		for (DeviceTrackListItemInfo info : listTrack) {
			if(info.type == ListItemType.CONTENT) {
				isExist = true;
				break;
			}
		}
		if(!isExist) {
			mSupportFragmentManage.Toast("没有曲目", Toast.LENGTH_SHORT);
			return;
		}
		final DeviceTrackListItemInfo infoItem = listTrack.get(position);
		if(infoItem != null && infoItem.type == ListItemType.CONTENT) {
		mAppContext.doActionPlaySingle(new PubInterface.ISetPendingPlaySong() {

			@Override
			public void OnSetPendingPlaySong(PendingPlaySong pendingPlaySong) {
				pendingPlaySong.playUrl = infoItem.file;
				pendingPlaySong.album = null;
				pendingPlaySong.artist = null;
				pendingPlaySong.track = null;
				pendingPlaySong.coverUrl = null;
				pendingPlaySong.sourceType = SOURCE_TYPE.SOURCE_TYPE_DEVICE;
			}
		});
		} else {
			mSupportFragmentManage.Toast("没有曲目", Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Replaces the play queue with every song row in list order and also records that list as the
	 * phone playlist.
	 */
	public void doActionPlay(int position) {
		boolean isExist = false;
		for (DeviceTrackListItemInfo info : listTrack) {
			if(info.type == ListItemType.CONTENT) {
				isExist = true;
				break;
			}
		}
		if(!isExist) {
			mSupportFragmentManage.Toast("没有曲目", Toast.LENGTH_SHORT);
			return;
		}
		// Old pending work is dropped, and the clear-pending and clear-queue requests are queued
		// before the new list, so the new songs go into an emptied queue.
		mAppContext.mPendingAfterLineinManager.dropOld();
		mAppContext.mPendingPlayManager.addRequest(new PendingPlayObject(PendingPlayObject.TYPE.CLEAR_PENDING));
		mAppContext.mPendingPlayManager.addRequest(new PendingPlayObject(PendingPlayObject.TYPE.CLEAR_PLAY_QUEUE));
		PendingPlaySongList pendingPlaySongList = new PendingPlaySongList();
		pendingPlaySongList.isGetPlayUrl = true;
		pendingPlaySongList.isAddToPlayQueue = true;
		pendingPlaySongList.isAddTag = true;
		pendingPlaySongList.isSaveToCache = true;
		// startPos is a song index, not a row index: the first song row maps to 0.
		pendingPlaySongList.startPos = getMappedContentPosition(position);
		pendingPlaySongList.checkPlayObject = new CheckPlayObject();
		ArrayList<PendingPlaySong> playSongs = pendingPlaySongList.pendingPlaySongList;
		for (DeviceTrackListItemInfo info : listTrack) {
			
			if(info.type != ListItemType.CONTENT) {
				continue;
			}
			PendingPlaySong track = new PendingPlaySong();
			track.playUrl = info.file;
			track.album = null;
			track.artist = null;
			track.track = null;
			track.coverUrl = null;
			track.sourceType = SOURCE_TYPE.SOURCE_TYPE_DEVICE;
			playSongs.add(track);
		}
		mAppContext.mPendingPlayManager.addRequest(pendingPlaySongList);
		mAppContext.mPhonePlaylistManager.setPlaylist(pendingPlaySongList);
	}
	
	/**
	 * Adds one file straight to the MPD queue with addonce and, when the returned song id is
	 * valid, plays it with playSong. Indexes past the end are ignored.
	 */
	public void onClickPlaySingle(final int arrayListPosition)
	{
		if (arrayListPosition < listTrack.size())
		{
			String strFile = listTrack.get(arrayListPosition).file;
			
			AddtoQueueString = Str.getLastName(strFile);

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("URL", strFile);
			MpdCommonRequest.addonce(params,new EasyMpdDataCallback<SongId>(listTrack.get(arrayListPosition)) {
				
				@Override
				public void onSuccess(SongId result) {
					if (isViewDestroyed()) return;
					if (result.isValid())
					{
						mSupportFragmentManage.Toast(R.string.addsuccess,AddtoQueueString, R.drawable.icon_toast);
						playSong(result.getSongId());
					}
					else
					{
						mSupportFragmentManage.Toast("无效歌曲ID", R.drawable.icon_toast);
					}
				}
				
				@Override
				public void onError(int errorCode, String msg) {
					if (isViewDestroyed()) return;
					mSupportFragmentManage.toast("无法获取歌曲ID");
				}
			});
		}
	}

	/**
	 * Loads songs for the current type. Artist, genre, composer and album each run one query and
	 * draw the result, and an invalid result shows the no-item page. Each failure toasts the error
	 * code and message. Every branch ends the pull-to-refresh spinner after 700 ms.
	 */
	void onFirstInit()
	{
		
		Log.d(TAG,"onFirstInit ,mTrackType ==  " + mTrackType);
		if (mTrackType == TRACK_TYPE.TRACK_TYPE_UNDER_ARTIST)
		{
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("artist", mStrArtist);
			
			
			MpdCommonRequest.getArtistSongList(parameters,new IMpdDataCallback<SongList>() {
				
				@Override
				public void onSuccess(SongList result) {
					if (isViewDestroyed()) return;
					if(result.isValid())
					{
						updateTrackListUi(result.list);	
					}
					else
					{
						if(mNoItemPage != null) {
							mNoItemPage.setVisibility(View.VISIBLE);
						}
					}	
					
					mHandler.postDelayed(new Runnable() {


						@Override
						public void run() {
							mPullRefreshListView.onRefreshComplete();
						}
						
					}, 700);
				}
				
				@Override
				public void onError(int errorCode, String msg) {
					if (isViewDestroyed()) return;
					mHandler.postDelayed(new Runnable() {


						@Override
						public void run() {
							mPullRefreshListView.onRefreshComplete();
						}
						
					}, 700);
					
					mSupportFragmentManage.toast("无法获取歌手曲目列表,错误码=" + errorCode + ",消息=" + msg);
				}
			});
		}
		else if (mTrackType == TRACK_TYPE.TRACK_TYPE_UNDER_GENRE)
		{
			
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			Log.d(TAG,"mStrGenre=" + mStrGenre);
			parameters.put("genre", mStrGenre);
			
			MpdCommonRequest.getGenreSongList(parameters,new IMpdDataCallback<SongList>() {
				
				@Override
				public void onSuccess(SongList result) {
					if (isViewDestroyed()) return;
					if(result.isValid())
					{
						updateTrackListUi(result.list);	
					}
					else
					{
						if(mNoItemPage != null) {
							mNoItemPage.setVisibility(View.VISIBLE);
						}
					}	
					
					mHandler.postDelayed(new Runnable() {


						@Override
						public void run() {
							mPullRefreshListView.onRefreshComplete();
						}
						
					}, 700);
				}
				
				@Override
				public void onError(int errorCode, String msg) {
					if (isViewDestroyed()) return;
					mHandler.postDelayed(new Runnable() {


						@Override
						public void run() {
							mPullRefreshListView.onRefreshComplete();
						}
						
					}, 700);
					
					mSupportFragmentManage.toast("无法获取风格曲目列表,错误码=" + errorCode + ",消息=" + msg);
				}
			});
		}
		else if (mTrackType == TRACK_TYPE.TRACK_TYPE_UNDER_COMPOSER)
		{
			
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			Log.d(TAG,"mStrGenre=" + mStrComposer);
			parameters.put("composer", mStrComposer);
			
			MpdCommonRequest.getComposerSongList(parameters,new IMpdDataCallback<SongList>() {
				
				@Override
				public void onSuccess(SongList result) {
					if (isViewDestroyed()) return;
					if(result.isValid())
					{
						updateTrackListUi(result.list);	
					}
					else
					{
						if(mNoItemPage != null) {
							mNoItemPage.setVisibility(View.VISIBLE);
						}
					}	
					
					mHandler.postDelayed(new Runnable() {


						@Override
						public void run() {
							mPullRefreshListView.onRefreshComplete();
						}
						
					}, 700);
				}
				
				@Override
				public void onError(int errorCode, String msg) {
					if (isViewDestroyed()) return;
					mHandler.postDelayed(new Runnable() {


						@Override
						public void run() {
							mPullRefreshListView.onRefreshComplete();
						}
						
					}, 700);
					
					mSupportFragmentManage.toast("无法获取作曲家曲目列表,错误码=" + errorCode + ",消息=" + msg);
				}
			});
		}
		else if (mTrackType == TRACK_TYPE.TRACK_TYPE_UNDER_ALBUM)
		{
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			Log.d(TAG,"mStrAlbum=" + mStrAlbum);
			parameters.put("album",mStrAlbum);
			
			MpdCommonRequest.getAlbumSongList(parameters,new IMpdDataCallback<SongList>() {
				
				@Override
				public void onSuccess(SongList result) {
					if (isViewDestroyed()) return;
					if(result.isValid())
					{
						updateTrackListUi(result.list);	
					}
					else
					{
						if(mNoItemPage != null) {
							mNoItemPage.setVisibility(View.VISIBLE);
						}
					}	
					
					mHandler.postDelayed(new Runnable() {


						@Override
						public void run() {
							mPullRefreshListView.onRefreshComplete();
						}
						
					}, 700);
				}
				
				@Override
				public void onError(int errorCode, String msg) {
					if (isViewDestroyed()) return;
					mHandler.postDelayed(new Runnable() {


						@Override
						public void run() {
							mPullRefreshListView.onRefreshComplete();
						}
						
					}, 700);
					
					mSupportFragmentManage.toast("无法获取专辑歌曲列表,错误码=" + errorCode + ",消息=" + msg);
				}
			});
		}
		else if (mTrackType == TRACK_TYPE.TRACK_TYPE_ALL)
		{
			// Blocks further refresh runs until the playlist request finishes; mIdleChangeRunnable
			// retries each second meanwhile. The lock is cleared in both playlist callbacks and on
			// a track-list error.
			mIsUpdateLocked = true;
			MpdCommonRequest.getTrackList(null,new IMpdDataCallback<SongList>() {
				
				@Override
				public void onSuccess(SongList result) {
					if (isViewDestroyed()) return;
					if(result.isValid())
					{
						// A complete result also fetches the playlists, then appends the valid
						// ones to result.list itself and redraws.
						if(result.isComplete()) {
							MpdCommonRequest.getAllList(null, new EasyMpdDataCallback<AllList>(result) {
								
								@Override
								public void onSuccess(AllList result) {
									mIsUpdateLocked = false;
									mAllList = result;
									if (isViewDestroyed()) return;
									SongList songList = (SongList)mObject1;
									List<String> playlists = AllListHelper.getValidPlaylist(mAllList);
									for(String playlist : playlists) {
										
										Song song = new Song();
										song.setFile(playlist);
										songList.list.add(song);
									}
									updateTrackListUi(songList.list);	
								}
								
								@Override
								public void onError(int errorCode, String msg) {
									mIsUpdateLocked = false;
									if (isViewDestroyed()) return;
									mHandler.postDelayed(new Runnable() {


										@Override
										public void run() {
											mPullRefreshListView.onRefreshComplete();
										}
										
									}, 700);

									mSupportFragmentManage.toast("无法获取曲目列表,错误码=" + errorCode + ",消息=" + msg);
								}
							});
						}
						
						// The condition reduces to: draw when the update state is FIRST or the
						// result is complete. For example, state LAST with a partial result draws
						// nothing yet, while state FIRST draws a partial list at once.
						if(mUpdateState==MpdUpdateDatabaseManager.UPDATE_STATE_FIRST||(mUpdateState!=MpdUpdateDatabaseManager.UPDATE_STATE_FIRST&&result.isComplete())){
							updateTrackListUi(result.list);	
						}
						// A LAST state is used up here and reset to FIRST for the next update
						// round.
						if(mUpdateState==MpdUpdateDatabaseManager.UPDATE_STATE_LAST) {
							mUpdateState = MpdUpdateDatabaseManager.UPDATE_STATE_FIRST;
						}
					}
					else
					{
						if(mNoItemPage != null) {
							mNoItemPage.setVisibility(View.VISIBLE);
						}
					}	
					
					mHandler.postDelayed(new Runnable() {


						@Override
						public void run() {
							mPullRefreshListView.onRefreshComplete();
						}
						
					}, 700);
				}
				
				@Override
				public void onError(int errorCode, String msg) {
					mIsUpdateLocked = false;
					if (isViewDestroyed()) return;
					mHandler.postDelayed(new Runnable() {


						@Override
						public void run() {
							mPullRefreshListView.onRefreshComplete();
						}
						
					}, 700);

					mSupportFragmentManage.toast("无法获取曲目列表,错误码=" + errorCode + ",消息=" + msg);

				}
			});				
		} else if(mTrackType == TRACK_TYPE.TRACK_TYPE_UNDER_FOLDER) {
			
			if(mSongList!=null) {
				Log.d(TAG, "mSongList.size = " + mSongList.size());
			}else {
				Log.d(TAG, "mSongList.size =  Null");
			}
			// Folder mode draws the list handed in through setSongList; null shows the no-item
			// page.
			if(mSongList == null) {
				if(mNoItemPage != null) {
					mNoItemPage.setVisibility(View.VISIBLE);
				}
			}else {
				updateTrackListUi(mSongList);
			}
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullRefreshListView.onRefreshComplete();
				}
			}, 700);
		}

	}
	
	/**
	 * Sends playid for the given MPD song id; only errors reach the user.
	 */
	public void playSong(int songId)
	{
		new HashMap<String, Object>();
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("ID", songId);
		
		MpdCommonRequest.playid(parameters,new IMpdDataCallback<MpdResponse>() {
			
			@Override
			public void onSuccess(MpdResponse result) {
				if (isViewDestroyed()) return;
			}
			
			@Override
			public void onError(int errorCode, String msg) {
				if (isViewDestroyed()) return;
				mSupportFragmentManage.Toast("无法发送播放命令", R.drawable.icon_toast);
				
			}
		});
	}
	

	void initHeadFragment()
	{
		
	}
	
	
	private String mFileProgressTitle;
	private Progress_dialog_fragment	mProgressFragment;
	
	/**
	 * Shared refresh step. If the view is gone it clears the lock and stops. Folder mode reloads
	 * the folder. Other modes wait in one-second steps while mIsUpdateLocked is set and then call
	 * onFirstInit.
	 */
	Runnable mIdleChangeRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (isViewDestroyed()) {
				mIsUpdateLocked = false;
				return;
			}
			if(mTrackType == TRACK_TYPE.TRACK_TYPE_UNDER_FOLDER) {
				Log.d(TAG,"receive Idle update DataBase now");
				updateTrackListOfFolder(mStrFolder);
			} else {
				if (mIsUpdateLocked) {
					mHandler.postDelayed(this, 1000);	
					return;
				}
				onFirstInit();
			}
		}
	};
	
	/**
	 * Last state passed to onUpdate; onFirstInit reads it to decide whether partial track lists
	 * are drawn.
	 */
	int mUpdateState = MpdUpdateDatabaseManager.UPDATE_STATE_FIRST;
	
	boolean mIsUpdateLocked = false;
	
	/**
	 * While hidden, an update only sets needRefresh for onVisible. While visible, it records the
	 * state and reposts the refresh runnable after dropping any pending run.
	 */
	MpdUpdateDatabaseManager.OnMpdUpdateDatabaseListener onMpdUpdateDatabaseListener = new MpdUpdateDatabaseManager.OnMpdUpdateDatabaseListener() {
		
		@Override
		public void onUpdate(int updateState) {
			if(isViewDestroyed())return;
			//当前页面不可见时，不进行更新操作
			if(!isVisible) {
				needRefresh = true;
				return ;
			}
			
			Log.d(TAG,"try refresh now");
			mUpdateState = updateState;
			mHandler.removeCallbacks(mIdleChangeRunnable);
			mHandler.post(mIdleChangeRunnable);
			
		}
	}; 
	
	/**
	 * Owns the progress dialog of the current copy or move. The dialog is built on the first
	 * report, updated for values 1 to 99, and torn down at 100 or -1. The fields keep the last
	 * name, sizes, percent and speed so that the destroy listener can pass them to
	 * FileProgressManager.
	 */
	public FileManagerProgressCallback mFprogressCallBack = new FileManagerProgressCallback() {
		
		String fileName;
		int oldValue = 0;
		long curCount = 0;
		long talCount = 0;
		double oldSpeed = 0;
		@Override
		public void onProgress(int progress, long curSize, long totalSize, String name, String fromPath, String toDir, double speed) {
			fileName = name;
			curCount = curSize;
			talCount = totalSize;
			
			// 第一次显示进度条
			if(mProgressFragment == null) {
				// First report: builds and shows the dialog with title, paths, name and zero
				// progress, and wires back-key and cancel-button cancelling.
				mProgressFragment = new Progress_dialog_fragment();
				
				// 设置进度条内容
				mProgressFragment.setTitle(mFileProgressTitle);
				mProgressFragment.setToPath(mContext.getString(R.string.to_str) + toDir);
				mProgressFragment.setFromPath(mContext.getString(R.string.from_str) + fromPath);
				mProgressFragment.setfileName(mContext.getString(R.string.name) + name);
				mProgressFragment.setProgress(0, 0, totalSize);
				mProgressFragment.setSpeed(speed);
				
				mProgressFragment.setOnKeyListener(mPorgressFgKeyListener);
				
				mProgressFragment.setCancleBtnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						mProgressFragment.setOnDialogDestroyListener(null);
						mProgressFragment.dismissAllowingStateLoss();
						mAppContext.mFileOperation.cancleCurentTask();
					}
				});	
				// 显示
				mProgressFragment.show(getFragmentManager());
				
				// Set after show. If the dialog is destroyed while the task still runs, the task
				// goes on in the background, and a toast plus a remote progress view are fed from
				// the saved values. Cancel and normal finish clear this listener before dismissing
				// so that neither triggers it.
				mProgressFragment.setOnDialogDestroyListener(new OnDialogDestroyListener() {

					@Override
					public void onDestroy() {
						Log.d(TAG,"progress dialog is destoryed !!!lyx");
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
			
			//不更新一样的内容
			if(progress>0&&progress<100) {
				// Repeated reports are skipped: two reports of 42 at the same speed redraw once.
				if (oldValue == progress&&oldSpeed==speed)
					return ;
				oldValue = progress;
				oldSpeed = speed;
				
				// When the dialog is paused but not cancelled, progress goes to the remote view
				// instead of the dialog.
				if(mProgressFragment.isPaused()&& !mProgressFragment.isCancled()) {
					FileProgressManager.RemoteViewInfo info = FileProgressManager.getInstance().new RemoteViewInfo();
					info.setName(name);
					info.setTitle(mFileProgressTitle);
					info.setPercent(progress);
					info.setFinish(false);
					info.setSpeed_b(speed);
					info.setCurSize(curSize);
					info.setTotalSize(totalSize);
					FileProgressManager.getInstance().updateRemoteViews(info);
				}else {
					mProgressFragment.setfileName(mContext.getString(R.string.name) + name);
					mProgressFragment.setToPath(mContext.getString(R.string.to_str) + toDir);
					mProgressFragment.setSpeed(speed);
					// 设置进度
					mProgressFragment.setProgress(progress, curSize, totalSize);
				}
			}
			
			// 结束后删除进度条
			if(progress == 100||progress==-1) {
				// Finish: removes the remote view if it was in use, and dismisses only when the
				// dialog is still attached. The field is cleared so the next operation builds a
				// new dialog.
				if(mProgressFragment.isPaused()){
					FileProgressManager.getInstance().deleteRemoteViews();
				}
				mProgressFragment.setOnDialogDestroyListener(null);
				// 判断当前的fragment是否添加到manage中
				if(mProgressFragment.getFragmentManager() != null) {
					mProgressFragment.dismissAllowingStateLoss();
				}
				mProgressFragment = null;
			}
		}
	};
	
	FavoriteManager.OnFavoriteChangeListener mOnFavoriteChangeListener = new FavoriteManager.OnFavoriteChangeListener() {

		@Override
		public void onFavoriteChange() {
			// Only a change that happens while paused is recorded.
			if(mIsPaused) {
				mIsNeedUpdateFavorite = true;
			}
		}
	};
	
	MpdStatusManager.OnMpdStatusListener mOnMpdStatusListener = new MpdStatusManager.OnMpdStatusListener() {
		
		@Override
		public void onGetStatus(Status status) {
			
			if(isViewDestroyed()) return;
			
			if(mTrackAdapter == null) return;
			// Any id other than -1 is treated as an update in progress. The flag changes only on
			// transitions, which are logged.
			if(status.getUpdatingDbId() != -1) {
				if(!mInUpdating) {
					mInUpdating = true;
					Log.d(TAG, "start rotate");
				}
			}else {
				if(mInUpdating) {
					mInUpdating = false;
					Log.d(TAG, "stop rotate");
				}
			}
		}
		
		@Override
		public void onLossConnect() {
		}
		
		@Override
		public void onConnectTimeout() {
			
		}
	};
	
	
	/**
	 * Starts true so that the first onVisible loads the list, and is set again when an update
	 * arrives while the page is hidden.
	 */
	boolean needRefresh = true;

	@Override
	public String getFragmentName() {
		return TAG;
	}

}
