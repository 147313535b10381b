/*
 * A screen of eight test buttons that send manual calls to the Xiami request layer and the artist
 * update manager and write what comes back only to the log. initViews must run first: it sets up
 * XiamiCommonRequest with the activity and the KEY and SECRET values, takes the shared artist
 * update manager from mAppContext, and only then attaches the click listeners in InitAllView.
 * Buttons 1 to 4 fetch artist wordbook pages and log each artist plus the last index whose like
 * count reaches 1000. Buttons 5 and 6 step mLimit, button 7 starts the manager's first update, and
 * button 8 opens the collection tags screen.
 */
package com.minelix.solo.fragment;

import android.view.View;
import android.view.View.OnClickListener;

import com.minelix.library.basis.Log;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.solo.R;
import com.minelix.solo.util.XiamiArtistUpdateManager;
import com.minelix.solo.xiami.IXiamiDataCallback;
import com.minelix.solo.xiami.XiamiCommonRequest;
import com.minelix.solo.xiami.data.Artist;
import com.minelix.solo.xiami.data.ArtistList;

import java.util.HashMap;

public class XiamiTestFragment extends BaseSupportFragment
{
	private static final String TAG = "XiamiTestFragment";
	
	/**
	 * Passed with SECRET to XiamiCommonRequest.init in initViews.
	 */
	static final String KEY = "YOUR_XIAMI_APP_KEY";
	static final String SECRET = "YOUR_XIAMI_APP_SECRET";
	
	private boolean mLoading = false;
	
	private boolean first;
	
	/**
	 * Changed by one on each click of btn_5 or btn_6 and logged; starts at 20.
	 */
	int mLimit = 20;
	
	XiamiArtistUpdateManager mXiamiArtistUpdateManager;
	
	@Override
	public void initViews(View parentView) {
		super.initViews(parentView);
		
		// Runs in initViews, before any listener exists, so XiamiCommonRequest is set up before
		// any button can send a wordbook request.
		XiamiCommonRequest.getInstance().init(getActivity(), KEY, SECRET);
		MpdCommonRequest.getInstance();
		
		// The manager is read from mAppContext rather than created here, so button 7 acts on the
		// instance stored there.
		mXiamiArtistUpdateManager = mAppContext.mXiamiArtistUpdateManager;
		
		InitAllView(parentView);
	}
	
	protected void InitAllView(View parentView)
	{
		first = true;
		
		parentView.findViewById(R.id.btn_1).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("type", "chinese_B");
				map.put("page", 1);
				// Page 1 with a limit of 100000 asks for one large page of type chinese_B; the
				// server's total is logged before each returned artist.
				map.put("limit", 100000);
				XiamiCommonRequest.getArtistWordbook(map, new IXiamiDataCallback<ArtistList>() {

					@Override
					public void onSuccess(final ArtistList data) {
						Log.d(TAG, "artistList.getTotal()=" + data.getTotal());
						int i = 0;
						// The counter gives each artist its position in the returned page,
						// starting at 0.
						for (Artist artist : data.getArtists()) {
							Log.d(TAG, "[" + i + "]" + artist + "\n");
							i++;
						}
						Log.d(TAG, "end--------------------");
						
						// Scans from the end so the first match is the highest index with at least
						// 1000 likes; e.g. likes [5000, 2000, 1200, 800, 10] check index 4 (10),
						// then 3 (800), then stop at 2 (1200) and log i=2. If none match, nothing
						// is logged.
						for (i = data.getArtists().size() - 1; i >= 0; i--) {
							Artist artist = data.getArtists().get(i);
							if (artist.getCountLikes() >= 1000)
							{
								Log.d(TAG, "1000 likes i=" + i);
								break;
							}
						}
						
					}

					@Override
					public void onError(int errorCode, final String message) {
						Log.d(TAG, "errorCode=" + errorCode + ",message=" + message);
					}
					
				});
			}
		});
		
		parentView.findViewById(R.id.btn_2).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Same request and logging as btn_1, but for type chinese_F.
				map.put("type", "chinese_F");
				map.put("page", 1);
				map.put("limit", 100000);
				XiamiCommonRequest.getArtistWordbook(map, new IXiamiDataCallback<ArtistList>() {

					@Override
					public void onSuccess(final ArtistList data) {
						Log.d(TAG, "artistList.getTotal()=" + data.getTotal());
						int i = 0;
						for (Artist artist : data.getArtists()) {
							Log.d(TAG, "[" + i + "]" + artist + "\n");
							i++;
						}
						Log.d(TAG, "end--------------------");
						
						for (i = data.getArtists().size() - 1; i >= 0; i--) {
							Artist artist = data.getArtists().get(i);
							if (artist.getCountLikes() >= 1000)
							{
								Log.d(TAG, "1000 likes i=" + i);
								break;
							}
						}
					}

					@Override
					public void onError(int errorCode, final String message) {
						Log.d(TAG, "errorCode=" + errorCode + ",message=" + message);
					}
					
				});
			}
		});
		parentView.findViewById(R.id.btn_3).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("type", "chinese_M");
				map.put("page", 1);
				// Type chinese_M is requested in pages of 3000: this button asks for page 1 and
				// btn_4 for page 2.
				map.put("limit", 3000);
				XiamiCommonRequest.getArtistWordbook(map, new IXiamiDataCallback<ArtistList>() {

					@Override
					public void onSuccess(final ArtistList data) {
						Log.d(TAG, "artistList.getTotal()=" + data.getTotal());
						int i = 0;
						for (Artist artist : data.getArtists()) {
							Log.d(TAG, "[" + i + "]" + artist + "\n");
							i++;
						}
						Log.d(TAG, "end--------------------");
						
						for (i = data.getArtists().size() - 1; i >= 0; i--) {
							Artist artist = data.getArtists().get(i);
							if (artist.getCountLikes() >= 1000)
							{
								Log.d(TAG, "1000 likes i=" + i);
								break;
							}
						}
					}

					@Override
					public void onError(int errorCode, final String message) {
						Log.d(TAG, "errorCode=" + errorCode + ",message=" + message);
					}
					
				});
			}
		});
		parentView.findViewById(R.id.btn_4).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("type", "chinese_M");
				// Page 2 of chinese_M with the same limit of 3000 as btn_3.
				map.put("page", 2);
				map.put("limit", 3000);
				XiamiCommonRequest.getArtistWordbook(map, new IXiamiDataCallback<ArtistList>() {

					@Override
					public void onSuccess(final ArtistList data) {
						Log.d(TAG, "artistList.getTotal()=" + data.getTotal());
						int i = 0;
						for (Artist artist : data.getArtists()) {
							// Adds 3000, the page size, so logged positions continue from the 3000
							// entries of page 1; e.g. the first artist here is logged as [3000].
							Log.d(TAG, "[" + (3000 + i++) + "]" + artist + "\n");
						}
						Log.d(TAG, "end--------------------");
						
						// This scan logs the index within page 2 only, without the 3000 offset
						// used in the listing above.
						for (i = data.getArtists().size() - 1; i >= 0; i--) {
							Artist artist = data.getArtists().get(i);
							if (artist.getCountLikes() >= 1000)
							{
								Log.d(TAG, "1000 likes i=" + i);
								break;
							}
						}
					}

					@Override
					public void onError(int errorCode, final String message) {
						Log.d(TAG, "errorCode=" + errorCode + ",message=" + message);
					}
					
				});
			}
		});
		parentView.findViewById(R.id.btn_5).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// No bound is checked, so repeated clicks can push mLimit below zero.
				mLimit++;
				Log.d(TAG, "mLimit=" + mLimit);
			}
		});
		parentView.findViewById(R.id.btn_6).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				mLimit--;
				Log.d(TAG, "mLimit=" + mLimit);
			}
		});
		parentView.findViewById(R.id.btn_7).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Delegates to the manager taken from mAppContext in initViews.
				mXiamiArtistUpdateManager.firstUpdate();
			}
		});
		parentView.findViewById(R.id.btn_8).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				XiamiCollectionTagsFragment fragment = new XiamiCollectionTagsFragment();
				// Opens the collection tags screen through the base class's showNewFragment.
				showNewFragment(fragment);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (first) {
			// Only cleared here; the flag is set in InitAllView.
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
}
