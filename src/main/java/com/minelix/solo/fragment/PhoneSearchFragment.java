/*
 * Searches the device's media store for local audio whose title, artist or album contains the
 * typed text, and lists the matches; tapping a match queues it on an MPD player and plays it. Each
 * text change runs getLocalTrackList on the calling thread, turns the result into listTrack with
 * updateTrackListUi2, and shows or hides the no-result page. An item click builds an http URL from
 * this device's IP and the UPnP port, then chains addonce, addtagidonce and playid. Each step
 * starts from the previous step's success callback and stops once the view is destroyed. The title
 * bar is hidden while this page is resumed and shown again when its view is destroyed.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.minelix.dms500phone.upnp.UPnPGlobal;
import com.minelix.dms500phone.upnp.utils.MD5Util;
import com.minelix.dms500phone.upnp.utils.NetworkUtils;
import com.minelix.dms500phone.upnp.utils.StringUtils;
import com.minelix.library.basis.Log;
import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.data.SongId;
import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.library.sortlistview.ClearEditText;
import com.minelix.solo.R;
import com.minelix.solo.adapter.PhoneTrackInfo;
import com.minelix.solo.adapter.PhoneTrackListAdapter;
import com.minelix.solo.adapter.PhoneTrackListItemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhoneSearchFragment extends BaseSupportFragment {

	private String TAG = "PhoneSearchFragment";
	private Context mContext;
	ListView resultList;
	LinearLayout mNoResultLayout;
	protected PhoneTrackListAdapter mTrackAdapter;
	/**
	 * Both the adapter's data and the index the click listener reads by position, so it must stay
	 * in the same order as the rows on screen.
	 */
	List<PhoneTrackListItemInfo> listTrack = new ArrayList<PhoneTrackListItemInfo>();
	protected String AddtoQueueString = "";
	
	/*
	 * 函数：获取Fragment名字 输入：无 输出：返回Fragment名字
	 */
	@Override
	public String getFragmentName() {
		return "PhoneSearchFragment";
	}

	// 按标题、歌手或专辑搜索本地音乐
	List<PhoneTrackInfo> getLocalTrackList(String keyword)
	{
		List<PhoneTrackInfo> listTrack = new ArrayList<PhoneTrackInfo>();
		StringBuilder sbSelection = new StringBuilder();
		// Three OR'ed LIKE clauses, each bound to %keyword%, so "love" matches any track whose
		// title, artist or album contains "love".
		sbSelection.append("title like ?");
		sbSelection.append(" or artist like ?");
		sbSelection.append(" or album like ?");
		String[] selectionArgs = {"%"+ keyword + "%","%"+ keyword + "%","%"+ keyword + "%"};
		// A null projection returns every column; the loop below reads title, album, artist, data
		// path and duration by name.
		Cursor cursor = getActivity().getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				sbSelection.toString(), selectionArgs, null);

		if (cursor.moveToFirst()) {
			do {
				String title = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE)); // 音乐名称
				String album = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM)); // 专辑名
				String artist = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST)); // 歌手名
				String file = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)); // 路径
				int time = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)); // 时长
				Log.d(TAG, "file="+file);
				Log.d(TAG, "duration="+time);
				// 毫秒转为秒，向上取整
				time += 999;
				// Tracks with a null or empty title are listed under the notitle string.
				if (TextUtils.isEmpty(title)) {// 如果是空
					listTrack.add(new PhoneTrackInfo(artist, album, getResources().getString(R.string.notitle), time / 1000,file));
				} else {
					listTrack.add(new PhoneTrackInfo(artist, album, title, time / 1000,file));
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		Log.d(TAG, "list.size()="+listTrack.size());

		return listTrack;
	}

	protected void updateTrackListUi2(List<PhoneTrackInfo> listTracks) {
		// The shown list is rebuilt from scratch on every search, so earlier results never carry
		// over.
		listTrack.clear();
		for (int i = 0; i < listTracks.size(); i++) {
			PhoneTrackInfo stub = listTracks.get(i);
			PhoneTrackListItemInfo item = new PhoneTrackListItemInfo(
					stub.track, stub.artist, stub.album,
					stub.file);
			listTrack.add(item);
		}

		// An empty result still refreshes the adapter, which clears the rows left from the
		// previous search.
		if (listTrack.isEmpty()) {
			mTrackAdapter.refresh(listTrack);
		} else {
			// The second pass copies every item into a new list in the same order. That list
			// replaces listTrack and goes to the adapter, so later clicks index the same list the
			// adapter shows.
			char last = 0xFFFF;
			ArrayList<PhoneTrackListItemInfo> listTracknew = new ArrayList<PhoneTrackListItemInfo>();

			for (int i = 0; i < listTrack.size(); i++) {
				PhoneTrackListItemInfo track = listTrack.get(i);
				PhoneTrackListItemInfo stub2 = null;
				if (last != track.getSortLetters().charAt(0)) {
					last = track.getSortLetters().charAt(0);

				}
				stub2 = track;

				listTracknew.add(stub2);
			}
			listTrack = listTracknew;
			mTrackAdapter.refresh(listTrack);
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Brings back the title bar that onResume hid.
		mSupportFragmentManage.getTitleBar().setVisible(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title bar stays hidden for as long as this page is resumed; onDestroyView shows it
		// again.
		mSupportFragmentManage.getTitleBar().setVisible(false);

	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		ImageButton back = (ImageButton) view.findViewById(R.id.btn_search_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back button pops this fragment through the shared fragment manager.
				mSupportFragmentManage.onFragmentPop();
			}
		});
		mContext = getActivity();
		resultList = (ListView) view.findViewById(R.id.search_result_list);
		mNoResultLayout = (LinearLayout) view.findViewById(R.id.no_result_page);
	    // The adapter starts with the empty field list; each search replaces its data through
	    // refresh.
	    mTrackAdapter = new PhoneTrackListAdapter(mContext, listTrack);
	    mTrackAdapter.SetTextColor(R.color.sandybeige);
	    mTrackAdapter.setHighlightColorId(mContext.getResources().getColor(R.color.green));
	    resultList.setAdapter(mTrackAdapter);
	    resultList.setOnItemClickListener(mResultItemClickListener);
	    
	    final ClearEditText clearEditText = (ClearEditText) view.findViewById(R.id.edit_search_content);
	    clearEditText.setHint(mContext.getResources().getString(R.string.phone_search_hint));
	    clearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String strSearchcontent = clearEditText.getText().toString();
				List<PhoneTrackInfo> listTrackInfo = new ArrayList<PhoneTrackInfo>();
				// Empty text gives an empty list, so clearing the box clears the results and keeps
				// the no-result page hidden.
				if (!strSearchcontent.isEmpty()) {
					listTrackInfo = getLocalTrackList(strSearchcontent);
					// The highlight keyword is updated only for non-empty text, so the previous
					// keyword stays set after the box is cleared.
					mTrackAdapter.setHighLightKeyWord(strSearchcontent);
				}else{
					listTrackInfo = new ArrayList<PhoneTrackInfo>();
				}
				updateTrackListUi2(listTrackInfo);
				
				// For example "xyz" with no matches shows the no-result page, while empty text
				// hides it.
				if(listTrackInfo.size() == 0 && !strSearchcontent.isEmpty()){
					mNoResultLayout.setVisibility(View.VISIBLE);
				}else{
					mNoResultLayout.setVisibility(View.INVISIBLE);
				}
			}
	    	
	    });
	}
	private AdapterView.OnItemClickListener mResultItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes listTrack, which matches the adapter's rows after the last
			// updateTrackListUi2.
			final PhoneTrackListItemInfo curTrack = listTrack.get(position);
			String file = "file://" + listTrack.get(position).file;
            String url = String.format("http://%s:%d/%s%s",NetworkUtils.getIp(),UPnPGlobal.getInstance().mPort,MD5Util.string2MD5(StringUtils.getPrefixPath(file)),
                    StringUtils.getSuffixName(file));
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("URL", url);
			// Queues the URL once; the returned SongId identifies the new queue entry for the
			// tagging and play steps.
			MpdCommonRequest.addonce(params,new IMpdDataCallback<SongId>() {
				@Override
				public void onSuccess(SongId data) {
					if (isViewDestroyed()) {
						return;
					}
					// Kept final so the nested callbacks can pass the same id to addtagidonce and
					// playid.
					final int songId = data.getSongId();
					
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("ID", songId);
					params.put("TITLE", curTrack.name);
					params.put("ARTIST", curTrack.artist);
					params.put("ALBUM", curTrack.album);
					// Tags the queued entry with the tapped item's title, artist and album before
					// playing it.
					MpdCommonRequest.addtagidonce(params,new IMpdDataCallback<MpdResponse>() {
						@Override
						public void onSuccess(MpdResponse data) {
							Log.d(TAG, "addtagid success ,now play!!");
							if (isViewDestroyed()) {
								return;
							}

							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("ID", songId);
							// Plays the tagged entry; the null callback means the result of this
							// call is not handled.
							MpdCommonRequest.playid(params,null);
						}
					
						@Override
						public void onError(int code, String error) {
							// On a tagging failure the error is only logged, and playid is never
							// called.
							Log.d(TAG, "addtagid failed, errorCode "+ code +" message = " + error);
							if (isViewDestroyed()) {
								return;
							}
							
						}
					});
				}
				
				@Override
				public void onError(int code, String error) {
					// On a queueing failure the error is only logged, and neither tagging nor
					// playback is attempted.
					Log.d(TAG, "Addid failed!! error = " + error);
					if (isViewDestroyed()) {
						return;
					}
					
				}
			});
		}
	};
	@Override
	public int getFragmentLayoutResId() {
		return R.layout.phone_device_search_layout;
	}

}
