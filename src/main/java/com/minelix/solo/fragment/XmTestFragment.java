/*
 * A test screen that wires eight buttons to single calls of the opensdk CommonRequest search and
 * list APIs, and to XmCommonRequest uploads of playback records, logging each result or error with
 * Log.d. loadCategorys, loadTags, loadAlbums and loadTracks share the mLoading flag. Each of them
 * returns at once while another request is in flight and clears the flag in both its success and
 * error callbacks, so at most one of them runs at a time. The three search methods ignore the
 * flag. mCurrentPage is sent as the page number but is not changed anywhere in this class.
 */
package com.minelix.solo.fragment;

import android.view.View;

import com.minelix.library.basis.Log;
import com.minelix.library.dilivery.IDataCallback;
import com.minelix.solo.R;
import com.minelix.solo.ximalaya.XmCommonRequest;
import com.minelix.solo.ximalaya.data.Result;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;
import com.ximalaya.ting.android.opensdk.model.live.program.ProgramList;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class XmTestFragment extends BaseSupportFragment {

	private static final String TAG = "XmTestFragment";

	private boolean first;

	@Override
	public void initViews(View rootView) {
		super.initViews(rootView);
		InitAllView(rootView);

	}

	protected void InitAllView(View rootView) {
		// Reset on each view setup and cleared by the first onResume that follows.
		first = true;

		rootView.findViewById(R.id.btn_1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchTracks("老虎", "1", null);
			}
		});
		rootView.findViewById(R.id.btn_2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchRadios("山西", "1");
			}
		});
		rootView.findViewById(R.id.btn_3).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchAlbums("电子", null, null);
			}
		});
		rootView.findViewById(R.id.btn_4).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// loadTracks is guarded by mLoading, so a tap during another guarded load does
				// nothing.
				loadTracks(269472);
			}
		});
		rootView.findViewById(R.id.btn_5).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The shared request object is configured again on every click, before
				// uploadTrackData, so the upload runs with the key, package name, OS type, device
				// id and SDK version set here.
				XmCommonRequest req = XmCommonRequest.getInstance();
				req.setAppkey("YOUR_XIMALAYA_APP_KEY");
				req.setPackId(getActivity().getPackageName());
				req.setClientOsType("2");
				req.setDeviceId(mAppContext.mDeviceInfo2.devicename);
				req.setSdkVersion(CommonRequest.getInstanse().getSdkVersion());
				// Values are Objects here (ints and a long), unlike the String-only map that
				// CommonRequest.getProgram takes on btn_7.
				HashMap<String, Object> map = new HashMap<>();
				map.put("track_id", 1);
				map.put("duration", 10);
				map.put("played_secs", 10);
				// Start time in milliseconds since the epoch, as Date.getTime() returns it.
				map.put("started_at", new Date().getTime());
				map.put("play_type", 0);
				XmCommonRequest.uploadTrackData(map, new IDataCallback<Result>() {

					@Override
					public void onError(int code, String message) {
						Log.d(TAG, "uploadTrackData error,code="+code+",message="+message);
					}

					@Override
					public void onSuccess(Result result) {
						Log.d(TAG, "result="+result);
					}
					
				});
			}
		});
		rootView.findViewById(R.id.btn_6).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same configuration as btn_5, repeated so that this upload also runs after the
				// setters, whichever button is tapped first.
				XmCommonRequest req = XmCommonRequest.getInstance();
				req.setAppkey("YOUR_XIMALAYA_APP_KEY");
				req.setPackId(getActivity().getPackageName());
				req.setClientOsType("2");
				req.setDeviceId(mAppContext.mDeviceInfo2.devicename);
				req.setSdkVersion(CommonRequest.getInstanse().getSdkVersion());
				HashMap<String, Object> map = new HashMap<>();
				map.put("radio_id", 1);
				map.put("program_schedule_id", 1);
				map.put("program_id", 1);
				map.put("duration", 10);
				map.put("played_secs", 10);
				map.put("started_at", new Date().getTime());
				XmCommonRequest.uploadRadioData(map, new IDataCallback<Result>() {

					@Override
					public void onError(int code, String message) {
						Log.d(TAG, "uploadRadioData error,code="+code+",message="+message);
					}

					@Override
					public void onSuccess(Result result) {
						Log.d(TAG, "result="+result);
					}
					
				});
			}
		});
		rootView.findViewById(R.id.btn_7).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap<>();
				// getProgram takes string values, so the radio id is passed as text.
				map.put("radio_id", "792");
				CommonRequest.getProgram(map, new IDataCallBack<ProgramList>() {
					
					@Override
					public void onSuccess(ProgramList result) {
						Log.d(TAG, "result="+result);
					}
					
					@Override
					public void onError(int code, String message) {
						Log.d(TAG, "getProgram error,code="+code+",message="+message);
					}
				});
			}
		});
		rootView.findViewById(R.id.btn_8).setOnClickListener(new View.OnClickListener() {
			
			// The click handler does nothing.
			@Override
			public void onClick(View v) {
				
			}
		});
		

	}

	@Override
	public void onResume() {
		super.onResume();
		if (first) {
			first = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int getFragmentLayoutResId() {
		return R.layout.fragment_xm_test;
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}
	/**
	 * True from the moment a guarded load starts until its callback fires; while set, the guarded
	 * load methods return without sending anything.
	 */
	private boolean mLoading = false;
	int mCurrentPage = 1;
	public void loadCategorys() {
		if(mLoading) {
			return;
		}
		mLoading = true;
		Map<String, String> map = new HashMap<String, String>();
		CommonRequest.getCategories(map, new IDataCallBack<CategoryList>() {

			@Override
			public void onSuccess(CategoryList object) {
				if(object != null) {
					object.getCategories();
				}
				// Clearing the flag in both callbacks reopens the guard whatever the outcome; if
				// no callback ever fires, later guarded loads keep returning early.
				mLoading = false;
			}

			@Override
			public void onError(int code, String message) {
				Log.d(TAG, "getCategories error,code="+code+",message="+message);
				mLoading = false;
			}

		});
	}

	public void loadTags(int cid) {
		if(mLoading) {
			return;
		}
		mLoading = true;
		Map<String, String> map = new HashMap<String, String>();
		// The id is sent as its decimal string, and type is always "0".
		map.put("category_id", cid+"");
		map.put("type", "0");
		CommonRequest.getTags(map, new IDataCallBack<TagList>() {

			@Override
			public void onSuccess(TagList object) {
				if(object != null) {
					object.getTagList();
				}
				mLoading = false;
			}

			@Override
			public void onError(int code, String message) {
				Log.d(TAG, "getCategories error,code="+code+",message="+message);
				mLoading = false;
			}

		});
	}
	
	public void searchAlbums(String q,String page,String category_id) {
		Map<String, String> map = new HashMap<>();
		// A null query sends no request at all, while page and category are optional and are
		// simply left out when null.
		if(q == null) {
			return;
		}
		map.put("q", q);
		if(page != null) {
			map.put("page", page);
		}
		if(category_id != null) {
			map.put("category_id", category_id);
		}
		CommonRequest.getSearchedAlbums(map, new IDataCallBack<SearchAlbumList>() {

			@Override
			public void onError(int code, String message) {
				Log.d(TAG,"errorcode = "+code+" message = "+message);
			}

			@Override
			public void onSuccess(SearchAlbumList result) {
				Log.d(TAG,"searchalbumList = "+result);
			}
			
		});
	}

	public void searchRadios(String q,String page) {
		// Unlike the album and track searches, a null query does not stop the call; the request is
		// sent with whatever keys are present, possibly none.
		Map<String, String> map = new HashMap<>();
		if(page != null) {
			map.put("page", page);
		}
		if(q != null) {
			map.put("q", q);
		}
		CommonRequest.getSearchedRadios(map, new IDataCallBack<RadioList>() {

			@Override
			public void onError(int code, String message) {
				Log.d(TAG,"errorcode = "+code+" message = "+message);
			}

			@Override
			public void onSuccess(RadioList result) {
				Log.d(TAG,"radios = "+result);
			}
			
		});
	}

	public void searchTracks(String q,String page,String category_id) {
		Map<String, String> map = new HashMap<>();
		if(q == null) {
			return;
		}
		map.put("q", q);
		if(page != null) {
			map.put("page", page);
		}
		if(category_id != null) {
			map.put("category_id", category_id);
		}
		CommonRequest.getSearchedTracks(map, new IDataCallBack<SearchTrackList>() {

			@Override
			public void onError(int code, String message) {
				Log.d(TAG,"errorcode = "+code+" message = "+message);
			}

			@Override
			public void onSuccess(SearchTrackList result) {
				Log.d(TAG,"searchTrackList = "+result);
			}
			
		});
	}

	public void loadAlbums(int cid,String q) {
		if(mLoading) {
			return;
		}
		mLoading = true;
		Map<String, String> map = new HashMap<String, String>();
		map.put("category_id", cid+"");
		// String concatenation turns a null q into the text "null", so the key is always present.
		map.put("tag_name", q+"");
		// mCurrentPage starts at 1 and is sent as text, e.g. "1".
		map.put("page", mCurrentPage+"");
		CommonRequest.getAlbums(map, new IDataCallBack<AlbumList>() {

			@Override
			public void onSuccess(AlbumList object) {
				Log.d(TAG, "getRadios ok,object="+object);
				if(object != null) {
					if(object.getAlbums() != null) {
						Log.d(TAG, "getRadios ok,object.getAlbums()="+object.getAlbums());
					}
				}
				mLoading = false;
			}

			@Override
			public void onError(int code, String message) {
				Log.d(TAG, "getRadios error,code="+code+",message="+message);
				mLoading = false;
			}

		});
	}

	public void loadTracks(int aid) {
		if(mLoading) {
			return;
		}
		mLoading = true;
		Map<String, String> map = new HashMap<String, String>();
		map.put("album_id", aid+"");
		// Tracks are always requested in ascending order.
		map.put("sort", "asc");
		map.put("page", mCurrentPage+"");
		CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {

			@Override
			public void onSuccess(TrackList object) {
				Log.d(TAG, "getRadios ok,object="+object);
				// The track list is logged only when both the result and its list are non-null;
				// the flag is cleared either way.
				if(object != null) {
					if(object.getTracks() != null) {
						Log.d(TAG, "getRadios ok,object.getTracks()="+object.getTracks());
					}
				}
				mLoading = false;
			}

			@Override
			public void onError(int code, String message) {
				Log.d(TAG, "getRadios error,code="+code+",message="+message);
				mLoading = false;
			}

		});
	}
}
