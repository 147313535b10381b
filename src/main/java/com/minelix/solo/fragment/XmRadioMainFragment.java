/*
 * Shows four entry buttons for radio lists (local, national, province and network); each click
 * opens a new list or province fragment with its own title. The local list needs a province code.
 * initViews reuses a code cached in mAppConfig if it was updated within the last hour. Otherwise
 * it loads province names and codes from the province.json asset and asks the location manager for
 * a location, matching the reported province to a code. A matched code is stored in mAppConfig
 * with the current time, and the local button is enabled. mLocalProvinceCode is shared between
 * that callback and the local button's click handler, which refuses with a toast while the code is
 * 0.
 */
package com.minelix.solo.fragment;

import android.os.Handler;
import android.view.View;

import com.minelix.library.basis.Log;
import com.minelix.library.file.Assets;
import com.minelix.library.view.PressedAllListener;
import com.minelix.solo.R;
import com.minelix.solo.util.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XmRadioMainFragment extends BaseSupportFragment
{
	private static final String TAG = "XmRadioMainFragment";

	View mViewLocal;
	/**
	 * 0 means no province code is known yet.
	 */
	int mLocalProvinceCode;
	private 			String 			mMainTitle;
	private 			boolean         mIfNeedChangeMainTile;
	Handler	mHanler = new Handler();
	List<ProvinceInfo> mProvinceInfoList;
	
	private boolean first = true;

	@Override
	public int getFragmentLayoutResId()
	{
		return R.layout.fragment_xm_radio_main;
	}

	@Override
	public String getFragmentName()
	{
		return TAG;
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		mProvinceInfoList = new ArrayList<ProvinceInfo>();
		mLocalProvinceCode = 0;
		// 3600000 ms is one hour, so a code cached 30 minutes ago is used and one cached 2 hours
		// ago is ignored.
		long lastTime = mAppConfig.getLocalProvinceCodeUpdateTime();
		// a cached province code is reused for one hour
		if ((System.currentTimeMillis() - lastTime) < 3600000L)
		{
			mLocalProvinceCode = mAppConfig.getLocalProvinceCode();
		}
		
		// The lookup also runs when the cached code itself is 0.
		if (mLocalProvinceCode == 0) {
			Assets asset = new Assets(getActivity());
			String json = asset.getAsString("province.json");
			if (json != null) {

				JSONArray arr = null;
				try {
					arr = new JSONArray(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				for (int i = 0; i < arr.length(); i++) {
					JSONObject js = arr.optJSONObject(i);
					if (js != null) {
						// Entries that are not objects are skipped; a missing name or value falls
						// back to optString's "" or optInt's 0.
						mProvinceInfoList.add(new ProvinceInfo(js.optString("name"), js.optInt("value")));
					}
				}
			}

			mAppContext.mLocationManager.tryGetLocation(new LocationManager.OnLocationListener() {
				@Override
				public void onGetLocation(LocationManager.LocationInfo location) {
					// Without a location or province, the code stays 0 and the local button keeps
					// its state.
					if (location == null || location.province == null) {
						return;
					}
					// The last character of the reported province name is dropped before the exact
					// comparison with asset names; a three-character name compares its first two.
					String provinceName = location.province.substring(0, location.province.length() - 1);
					// The first matching name wins. Its code and the time are saved, so a new view
					// within the hour skips this lookup.
					for (ProvinceInfo info : mProvinceInfoList) {
						if (info.name.equals(provinceName)) {
							mLocalProvinceCode = info.code;
							mAppConfig.setLocalProvinceCode(mLocalProvinceCode);
							mAppConfig.setLocalProvinceCodeUpdateTime(System.currentTimeMillis());
							Log.d(TAG, "find match province name=" + info.name + ",code=" + info.code);
							PressedAllListener.setViewEnabled(mViewLocal, true);
							break;
						}
					}
				}
			});
		}
		InitAllView(view);
	}
	
	public void requestLocationAgain()
	{
	}

	protected void InitAllView(View parent_view) 
	{		
		mViewLocal = parent_view.findViewById(R.id.btn_local);
		// The local button starts enabled only with a province code already known (cached, or
		// matched before this view existed); otherwise a matched location enables it later.
		PressedAllListener.setViewEnabled(mViewLocal, mLocalProvinceCode != 0);
		mViewLocal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click handler checks the code again and shows a toast instead of opening the
				// list while no code is known.
				if (mLocalProvinceCode == 0) {
					mSupportFragmentManage.toast("尚未定位成功");
					return;
				}
				// Each click opens a new list fragment; the local one also carries the province
				// code and the province radio type.
				XmRadioListFragment fragment = new XmRadioListFragment();
				fragment.setProvinceCode(mLocalProvinceCode);
				fragment.setRadioType(XmRadioListFragment.RADIO_TYPE_Province);
				fragment.setMainTitle(getActivity().getString(R.string.local_radio));
				fragment.setIfNeedChangeMainTile(true);
				showNewFragment(fragment);
			}
		});

		// Every entry button gets its own PressedAllListener for touch handling.
		mViewLocal.setOnTouchListener(new PressedAllListener());
		
		View btnNational = parent_view.findViewById(R.id.btn_national);
		btnNational.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				XmRadioListFragment fragment = new XmRadioListFragment();
				fragment.setRadioType(XmRadioListFragment.RADIO_TYPE_National);
				fragment.setMainTitle(getActivity().getString(R.string.national_radio));
				fragment.setIfNeedChangeMainTile(true);
				showNewFragment(fragment);
			}
		});
		btnNational.setOnTouchListener(new PressedAllListener());
		
		View btnProvince = parent_view.findViewById(R.id.btn_province);
		btnProvince.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				XmRadioProvinceFragment fragment = new XmRadioProvinceFragment();
				fragment.setMainTitle(getActivity().getString(R.string.province_radio));
				fragment.setIfNeedChangeMainTile(true);
				showNewFragment(fragment);
			}
		});
		btnProvince.setOnTouchListener(new PressedAllListener());
		
		View btnNetwrok = parent_view.findViewById(R.id.btn_network);
		btnNetwrok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				XmRadioListFragment fragment = new XmRadioListFragment();
				fragment.setRadioType(XmRadioListFragment.RADIO_TYPE_Network);
				fragment.setMainTitle(getActivity().getString(R.string.network_radio));
				fragment.setIfNeedChangeMainTile(true);
				showNewFragment(fragment);
			}
		});
		btnNetwrok.setOnTouchListener(new PressedAllListener());
	}

	public void setIfNeedChangeMainTile(boolean sign) {
		mIfNeedChangeMainTile = sign;
	}

	public void setMainTitle(String title) {
		mMainTitle = title;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if (!isShowed())
		{
			return;
		}
		
		if (first) {
			first = false;		
		}
		if (mSupportFragmentManage.getTitleBar() != null)
		{
			if (mIfNeedChangeMainTile) {
				mSupportFragmentManage.getTitleBar().setTitle(mMainTitle, 0);
			}
			mSupportFragmentManage.getTitleBar().setVisible(true);
		}
		if (mSupportFragmentManage.getBottomBar() != null) {
			mSupportFragmentManage.getBottomBar().setVisible(true);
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

	/**
	 * Pairs a province name from the asset with its numeric code, as read from the name and value
	 * fields.
	 */
	public class ProvinceInfo
	{
		public String name;
		public int code;
		public ProvinceInfo(String name, int code)
		{
			this.name = name;
			this.code = code;
		}
	}
}
