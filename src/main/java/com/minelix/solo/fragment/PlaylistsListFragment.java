/*
 * Shows the stored playlists from the player as a list sorted with PinyinComparator2, with a
 * filter box and a letter side bar for jumping, and switches to a track view for one playlist.
 * Commands go out through mMpdp, and the replies come back as broadcasts handled in
 * onReceiveBroadcast, which rebuild the lists or chain the next command. The playlist and
 * playlist-info replies are what swap the visible panel. Adapter positions always index the shown
 * lists (shownPlaylist, shownTracklist), which the filters replace. trackOrder keeps the server's
 * track order, so removals can send the server-side index.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.minelix.dms500.PlaylistListAdapter;
import com.minelix.dms500.RemoveableListAdapter;
import com.minelix.dms500.mpc.Playlist;
import com.minelix.dms500.mpc.RenamePlaylist;
import com.minelix.dms500.mpc.Song;
import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500phone.SortableListItemInfo;
import com.minelix.dms500phone.upnp.utils.MD5Util;
import com.minelix.dms500phone.upnp.utils.StringUtils;
import com.minelix.library.basis.Log;
import com.minelix.library.framework.OnBackPressedListener;
import com.minelix.library.sortlistview.CharacterParser;
import com.minelix.library.sortlistview.ClearEditText;
import com.minelix.library.sortlistview.PinyinComparator2;
import com.minelix.library.sortlistview.SideBar;
import com.minelix.solo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaylistsListFragment extends BaseSupportFragment {
	protected static final String TAG = "PlaylistsListFragment";
	private View ParentView;
	private String AddtoQueueString = "";
	private String titleimageuri;

	/**
	 * Mirrors the rename box through its text watcher and is reset to empty when the rename popup
	 * closes.
	 */
	private String mStrUser = "";
	private CharacterParser characterParser;
	private PinyinComparator2 pinyinComparator;

	private SwipeListView list_playlist;
	private SwipeListView list_track;
	private LayoutInflater mLayoutInflater;
	/**
	 * Full lists built from the last server replies; the filter methods choose subsets of these
	 * same objects.
	 */
	private List<SortableListItemInfo> playlist;
	private List<SortableListItemInfo> tracklist;
	/**
	 * Lists the adapters currently display, either the full list or a filtered copy; every
	 * selected id or click position is an index into these.
	 */
	private List<SortableListItemInfo> shownPlaylist;
	private List<SortableListItemInfo> shownTracklist;
	/**
	 * Copy of the track list in server order, taken before any filter sort, so a track's index
	 * here is its position inside the playlist. It starts empty, so a lookup before the first load
	 * finds nothing.
	 */
	private List<SortableListItemInfo> trackOrder = new ArrayList<SortableListItemInfo>();
	private PlaylistListAdapter mPlaylistsAdapter;
	private RemoveableListAdapter mPlaylistinfoAdapter;

	private PopupWindow Delete_popupWindow;
	private PopupWindow Rename_popupWindow;

	private TextView txt_delete_info;
	private Button btn_yes;
	private Button btn_no;
	private EditText edit_name;
	private Button btn_cancel;
	private Button btn_save;
	private TextView txt_info;

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public int getFragmentLayoutResId() {
		return R.layout.fragment_playlists;
	}
	@Override
	public void initViews(View root) {
		super.initViews(root);
		InitAllView(root);
	}
	/**
	 * Wires up the inflater, sorting helpers, side bar, both filter boxes, both swipe lists and
	 * the menu buttons. The adapters are not made here; they are made on the first reply that
	 * fills each list.
	 */
	private void InitAllView(View root) {
		mLayoutInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator2();

		SideBar sideBar = (SideBar) root.findViewById(R.id.sidrbar);
		TextView dialog = (TextView) root.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mPlaylistsAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					list_playlist.setSelection(position);
				}
			}
		});

		// 根据输入框输入值的改变来过滤搜索
		ClearEditText mClearEditText = (ClearEditText) root
				.findViewById(R.id.edit_filter_playlist);
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterDataPlaylist(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		ClearEditText mClearEditText1 = (ClearEditText) root
				.findViewById(R.id.edit_filter_tracklist);
		mClearEditText1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterDataTracklist(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		playlist = new ArrayList<SortableListItemInfo>();
		tracklist = new ArrayList<SortableListItemInfo>();
		list_playlist = (SwipeListView) root.findViewById(R.id.list_playlist);
		list_track = (SwipeListView) root.findViewById(R.id.list_track);
		parent_playlist = root.findViewById(R.id.parent_playlist);
		parent_track_list = root.findViewById(R.id.parent_tracklist);
		linearlayout_menu = (LinearLayout) root.findViewById(R.id.layout_menu);

		list_playlist.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				Log.d(TAG, "position = " + position);
				// The selection is stored before the lookup so the playlist name is read from the
				// tapped row of the shown, possibly filtered, list.
				mPlaylistsAdapter.SetSelectedId(position);
				mPlaylistsAdapter.notifyDataSetChanged();
				if (mPlaylistsAdapter != null
						&& mPlaylistsAdapter.getCount() > 0) {
					// Asks for this playlist's tracks; the reply arrives as CMD_listplaylistinfo
					// and switches the screen to the track panel.
					mMpdp.listplaylistinfo(shownPlaylist.get(
							mPlaylistsAdapter.GetSelectedId()).name);
				}
			}

			@Override
			public void onClickBackView(int position) {
				Log.d(TAG, "onClickBackView position = " + position);
			}
		});
		list_playlist
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Log.d(TAG, "list_alltracks onItemSelected = " + arg2);
						if (mPlaylistsAdapter != null) {
							mPlaylistsAdapter.SetSelectedId(arg2);
							mPlaylistsAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		list_track.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				Log.d(TAG, "position = " + position);
			}

			@Override
			public void onClickBackView(int position) {
				Log.d(TAG, "onClickBackView position = " + position);
			}
		});
		list_track.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Log.d(TAG, "list_track onItemSelected = " + arg2);
				if (mPlaylistinfoAdapter != null) {
					mPlaylistinfoAdapter.SetSelectedId(arg2);
					mPlaylistinfoAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		list_track.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					// The offset is set only on the first layout pass, once the list has a real
					// width, because later passes would reset it again.
					boolean isFirst = true;

					@Override
					public void onGlobalLayout() {
						if (isFirst) {
							isFirst = false;
							// Sets the swipe offset to six eighths of the list width, e.g. a width
							// of 800 gives 600.
							list_track.setOffsetLeft((list_track.getRight() - list_track
									.getLeft()) * 6 / 8);
						}
					}
				});
		
		
		View v = root.findViewById(R.id.edit);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlaylistsAdapter != null
						&& mPlaylistsAdapter.getCount() > 0) {
	                 // Reloads the tracks of the selected playlist, the same request a tap on a
	                 // playlist row sends.
	                 mMpdp.listplaylistinfo(shownPlaylist.get(mPlaylistsAdapter.GetSelectedId()).name);
	             }
			}
		});
		v = root.findViewById(R.id.delete);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlaylistsAdapter != null
						&& mPlaylistsAdapter.getCount() > 0) {
					CreateDeletePlaylistDialog(v);
				}
			}
		});
		v = root.findViewById(R.id.rename);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlaylistsAdapter != null
						&& mPlaylistsAdapter.getCount() > 0) {
					CreateRenamePlaylistDialog(v);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The playlist request goes out only on the first resume, so returning to the fragment
		// keeps the lists already shown.
		if (first) {
			first = false;
			mMpdp.listplaylists();
		}
		// The back listener is added here and removed in onPause, so it only acts while the
		// fragment is resumed.
		mSupportFragmentManage.addOnBackPressedListener(mOnBackPressedListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Both popups are dismissed and dropped so none outlives the pause; the next open builds
		// them again from the layout.
		if (Delete_popupWindow != null) {
			Delete_popupWindow.dismiss();
			Delete_popupWindow = null;
		}
		if (Rename_popupWindow != null) {
			Rename_popupWindow.dismiss();
			Rename_popupWindow = null;
		}
		mSupportFragmentManage.removeOnBackPressedListener(mOnBackPressedListener);
	}

	private boolean first = true;
	Handler mHandlerGetUrlBirmap = new Handler() {
		public void handle(Message msg) {
			if (mIsViewDestroyed) {
				return;
			}
			switch (msg.what) {
			case 1:
				Drawable drawable = mAppContext.mDrawableCache.get(mAppConfig
						.getSourceImageUri());
				break;

			default:
				break;
			}
		}
	};

	// playlist button onClick 事件
	PlaylistListAdapter.OnButtonClickListener mOnButtonClickListenerPlaylist = new PlaylistListAdapter.OnButtonClickListener() {

		@Override
		public void onLoadClick(int position) {
			mPlaylistsAdapter.SetSelectedId(position);
			// Loads the playlist on the player; the CMD_load reply then starts playback.
			mMpdp.load(shownPlaylist.get(mPlaylistsAdapter.GetSelectedId()).name);
			list_playlist.closeOpenedItems();
		}

		@Override
		public void onDeleteClick(int position) {
			mPlaylistsAdapter.SetSelectedId(position);
			if (mPlaylistsAdapter != null
					&& mPlaylistsAdapter.getCount() > 0) {
				// getView() is only used as the anchor for centering the popup.
				CreateDeletePlaylistDialog(getView());
			}
			list_playlist.closeOpenedItems();
		}

		@Override
		public void onRenameClick(int position) {
			mPlaylistsAdapter.SetSelectedId(position);
			if (mPlaylistsAdapter != null
					&& mPlaylistsAdapter.getCount() > 0) {
				CreateRenamePlaylistDialog(getView());
			}
			list_playlist.closeOpenedItems();
		}
	};

	// tracklist button onClick 事件
	RemoveableListAdapter.OnButtonClickListener mOnButtonClickListenerTracklist = new RemoveableListAdapter.OnButtonClickListener() {

		@Override
		public void onRemoveClick(int position) {
			// Removes the track at its position within the playlist that is currently
			// selected.
			mMpdp.playlistdelete(shownPlaylist.get(mPlaylistsAdapter.GetSelectedId()).name,
					indexOfSame(trackOrder, shownTracklist.get(position)));
			list_track.closeOpenedItems();
		}


	};


	/**
	 * Compares by reference, not equals, so two tracks with the same title still map to their own
	 * positions. It returns -1 when the item is not in the list.
	 */
	private int indexOfSame(List<SortableListItemInfo> list, SortableListItemInfo item) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) == item) {
				return i;
			}
		}
		return -1;
	}

	private View parent_playlist;
	private View parent_track_list;
	private LinearLayout linearlayout_menu;

	// 更新列表
	private void updateListUi(List<Playlist> list) {
		// A new playlist list always brings the playlist panel to the front, even when a track
		// view was open.
		parent_playlist.setVisibility(View.VISIBLE);
		linearlayout_menu.setVisibility(View.GONE);
		parent_track_list.setVisibility(View.GONE);
		Log.d(TAG, "list.size 1 ="+(list == null ? 0 : list.size()));
		playlist.clear();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				playlist.add(new SortableListItemInfo(list.get(i).playlist));
			}
		}
		Log.d(TAG, "playlist.size 1 ="+playlist.size());
		Collections.sort(playlist, pinyinComparator);
		// Resets the shown list to the full list, so selected ids index the full sorted list
		// again.
		shownPlaylist = playlist;
		Log.d(TAG, "playlist.size 2 ="+playlist.size());
		if (mPlaylistsAdapter == null) {
			// The adapter is made once; later replies only refresh it with the rebuilt list.
			mPlaylistsAdapter = new PlaylistListAdapter(getActivity(), playlist);
			mPlaylistsAdapter.SetTextColor(R.color.earthyyellow);
			list_playlist.setAdapter(mPlaylistsAdapter);
			mPlaylistsAdapter.setOnButtonClickListener(mOnButtonClickListenerPlaylist);
			mPlaylistsAdapter
					.setOnItemLayout(new PlaylistListAdapter.OnItemLayout() {

						@Override
						public void onLayoutFinished(int width) {
							// The adapter reports a row width once laid out, and that width is
							// used as the swipe offset for playlist rows.
							list_playlist.setOffsetLeft(width);
						}
					});
		} else {
			mPlaylistsAdapter.refresh(playlist);
		}
	}

	/**
	 * Picks the title to show for a song. A null file, or a file without both of the markers
	 * checked below, uses getTitle. Otherwise the prefix path of fileName goes through
	 * MD5Util.convertMD5 and the text after its last slash is kept.
	 */
	public String mapTrackTitle(Song song)
	{
		String title = null;
		if(song.file == null)
		{
			title = song.getTitle();
		}
		else
		{
			if(song.file.indexOf("http://192.168.") != -1 && song.file.indexOf(":6620/") != -1 )
			{
				String temp = StringUtils.getPrefixPath(song.fileName);
				temp = MD5Util.convertMD5(temp);
				if(temp!= null)
				{
					// With no slash, lastIndexOf gives -1, so substring starts at 0 and keeps the
					// whole converted string.
					title = temp.substring( temp.lastIndexOf("/") + 1);
				}
				else
				{
					title = song.getTitle();
				}
			}
			else
			{
				title = song.getTitle();
			}
		}

		return title;
	}

	// 更新列表
	private void updateplaylistinfo(List<Song> list) {
		parent_playlist.setVisibility(View.GONE);
		linearlayout_menu.setVisibility(View.GONE);
		parent_track_list.setVisibility(View.VISIBLE);
		tracklist.clear();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
                tracklist.add(new SortableListItemInfo(mapTrackTitle(list.get(i))));
			}
		}
		// The snapshot is taken before any filter sort so it keeps the server order that
		// playlistdelete indexes need.
		trackOrder = new ArrayList<SortableListItemInfo>(tracklist);
		shownTracklist = tracklist;
		if (!tracklist.isEmpty()) {
		}
		if(mPlaylistinfoAdapter == null) {
			mPlaylistinfoAdapter = new RemoveableListAdapter(getActivity(), tracklist);
			mPlaylistinfoAdapter.SetTextColor(R.color.earthyyellow);
			list_track.setAdapter(mPlaylistinfoAdapter);
			mPlaylistinfoAdapter.setOnButtonClickListener(mOnButtonClickListenerTracklist);
		} else {
			mPlaylistinfoAdapter.refresh(tracklist);
		}
	}

	/**
	 * An empty filter gives back the full list itself, so the sort below reorders playlist in
	 * place. Otherwise it keeps entries whose name or sort letters contain the text, ignoring
	 * case; e.g. "ro" matches "Rock".
	 */
	private void filterDataPlaylist(String filterStr) {
		List<SortableListItemInfo> filterDateList = new ArrayList<SortableListItemInfo>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = playlist;
		} else {
			filterDateList.clear();
			for (SortableListItemInfo sortModel : playlist) {
				String name = sortModel.getName();
				if (name.toLowerCase().indexOf(
						filterStr.toLowerCase()) != -1
						|| sortModel.getSortLetters().toLowerCase()
								.indexOf(filterStr.toLowerCase()) != -1) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		shownPlaylist = filterDateList;
		// mPlaylistsAdapter must already exist, which holds only once a playlist reply has come
		// in.
		mPlaylistsAdapter.refresh(filterDateList);
	}

	/**
	 * Works like filterDataPlaylist over the tracks. An empty filter sorts tracklist itself, and
	 * this is why trackOrder is a separate copy.
	 */
	private void filterDataTracklist(String filterStr) {
		List<SortableListItemInfo> filterDateList = new ArrayList<SortableListItemInfo>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = tracklist;
		} else {
			filterDateList.clear();
			for (SortableListItemInfo sortModel : tracklist) {
				String name = sortModel.getName();
				if (name.toLowerCase().indexOf(
						filterStr.toLowerCase()) != -1
						|| sortModel.getSortLetters().toLowerCase()
								.indexOf(filterStr.toLowerCase()) != -1) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		shownTracklist = filterDateList;
		mPlaylistinfoAdapter.refresh(filterDateList);
	}

	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.minelix.solo.mpc.MPD_CMD_RECEIVE".equals(action)) {
			int cmdid = intent.getIntExtra("CMD", 0);
			boolean result = intent.getBooleanExtra("RESULT", false);
			switch (cmdid) {
			case Mpdp.CMD_listplaylists: {
				List<Playlist> list = (List<Playlist>) intent
						.getSerializableExtra("LISTPLAYLISTS");
				updateListUi(list);
				break;
			}
			case Mpdp.CMD_listplaylistinfo: {
				if(result){
					// The song list is read from the shared app context rather than from the
					// intent, and only when the command succeeded.
					List<Song> list = mAppContext.CurrentSongList;
					updateplaylistinfo(list);
                }
				break;
			}
			case Mpdp.CMD_rmplaylist: {
				if (Delete_popupWindow != null) {
					Delete_popupWindow.dismiss();
				}
				// After a delete or rename the whole playlist list is requested again; its reply
				// rebuilds the view through updateListUi.
				mMpdp.listplaylists();
				break;
			}
			case Mpdp.CMD_renameplaylist: {
				if (Rename_popupWindow != null) {
					Rename_popupWindow.dismiss();
				}
				mMpdp.listplaylists();
				break;
			}
			case Mpdp.CMD_playlistdelete: {
				// After a track is removed, the same playlist's tracks are fetched again so the
				// view and trackOrder match the server.
				mMpdp.listplaylistinfo(shownPlaylist.get(mPlaylistsAdapter.GetSelectedId()).name);
				break;
			}
			case Mpdp.CMD_load: {
				mMpdp.play();
				break;
			}
			default:
				break;
			}

		}

	}

	/**
	 * The popup is built once and kept after Yes or No only dismisses it; the info text is rebuilt
	 * on every call so it names the currently selected playlist.
	 */
	private void CreateDeletePlaylistDialog(View parent) {
		if (Delete_popupWindow == null) {
			View layout = mLayoutInflater.inflate(
					R.layout.dialog_delete_playlist, null);

			txt_delete_info = (TextView) layout.findViewById(R.id.txt_info);
			btn_yes = (Button) layout.findViewById(R.id.btn_yes);
			btn_no = (Button) layout.findViewById(R.id.btn_no);
			Delete_popupWindow = new PopupWindow(layout,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			btn_no.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Delete_popupWindow.dismiss();
				}
			});
			btn_yes.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The name is read when Yes is pressed, from the selection at that moment; the
					// CMD_rmplaylist reply closes the popup.
					mMpdp.rmplaylist(shownPlaylist.get(mPlaylistsAdapter.GetSelectedId()).name);
				}
			});
		}
		String infoFormate = getResources().getString(R.string.deleteplaylist);
		String info = String.format(infoFormate,
				shownPlaylist.get(mPlaylistsAdapter.GetSelectedId()).name);
		txt_delete_info.setText(info);

		Delete_popupWindow.setFocusable(true);
		Delete_popupWindow.setOutsideTouchable(true);
		Delete_popupWindow.setBackgroundDrawable(new BitmapDrawable());
		Delete_popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	/**
	 * Unlike the delete popup, this one is dropped on cancel or save, so each open builds a fresh
	 * layout and text watcher.
	 */
	private void CreateRenamePlaylistDialog(View parent) {
		if (Rename_popupWindow == null) {
			View layout = mLayoutInflater.inflate(
					R.layout.dialog_rename_playlist, null);

			edit_name = (EditText) layout.findViewById(R.id.txt_name);
			btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
			btn_save = (Button) layout.findViewById(R.id.btn_save);
			txt_info = (TextView) layout.findViewById(R.id.txt_info);
			Rename_popupWindow = new PopupWindow(layout,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Rename_popupWindow.dismiss();
					Rename_popupWindow = null;
					// 清空用户输入信息
					mStrUser = "";
					edit_name.setText(mStrUser);
				}
			});

			btn_save.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String newname = edit_name.getText().toString();
					String oldname = shownPlaylist.get(mPlaylistsAdapter.GetSelectedId()).name;
					// Nothing is sent when either name is empty, but the popup still closes and
					// the box is cleared.
					if (!TextUtils.isEmpty(newname)
							&& !TextUtils.isEmpty(oldname)) {
						RenamePlaylist renameplaylist = new RenamePlaylist(oldname,
								newname);
						mMpdp.renameplaylist(renameplaylist);
					}
					Rename_popupWindow.dismiss();
					Rename_popupWindow = null;
					// 清空用户输入信息
					mStrUser = "";
					edit_name.setText(mStrUser);
				}
			});

			edit_name.addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					mStrUser = s.toString();
				}
			});
		}
		String infoFormate = getResources().getString(R.string.renameplaylist);
		String info = String.format(infoFormate,
				shownPlaylist.get(mPlaylistsAdapter.GetSelectedId()).name);
		txt_info.setText(info);

		Rename_popupWindow.setFocusable(true);
		Rename_popupWindow.setOutsideTouchable(true);
		// Setting a background drawable, together with outside-touchable, lets a touch outside the
		// popup close it.
		Rename_popupWindow.setBackgroundDrawable(new BitmapDrawable());
		Rename_popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	OnBackPressedListener mOnBackPressedListener = new OnBackPressedListener() {

		@Override
		public boolean onBackPressed() {
			boolean ret = false;
			if (parent_track_list.getVisibility() == View.VISIBLE) {
				parent_playlist.setVisibility(View.VISIBLE);
				linearlayout_menu.setVisibility(View.GONE);
				parent_track_list.setVisibility(View.GONE);
				ret = true;
			}
			return ret;
		}
	};
}
