/*
 * Lets the user pick or type an SSID. When the view is created, and on each tap of the refresh
 * icon, it asks the device at the app context's query address and port for its SSID list. It fills
 * the list with the non-empty names and copies a tapped name into the edit field. The refresh icon
 * animates from the request until the success or error callback. getSSID returns whatever the
 * field holds, typed or picked.
 */
package com.minelix.solo.fragment;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.minelix.ams501lib.communicate.BcsCommonRequest;
import com.minelix.ams501lib.communicate.BcsConfig;
import com.minelix.ams501lib.communicate.IBcsDataCallback;
import com.minelix.ams501lib.communicate.data.SSIDInfoList;
import com.minelix.dms500.AppContext;
import com.minelix.solo.R;
import com.minelix.solo.adapter.SelectListItemImageViewAdapter;

import java.util.ArrayList;

public class SetupMusicSysChoiceApFragment extends SetupMusicSysBaseSupportFragment
      {
	private ListView mListViewRoute = null;
	private String mSSID = "";
	private EditText mEtSSID = null;
	/**
	 * The same list object is handed to the adapter and to setListData, so clearing and refilling
	 * it here changes what the list shows.
	 */
	private ArrayList<String> mArrayRoute = new ArrayList<String>();
	private SelectListItemImageViewAdapter mSelectRouteItemAdapter = null;
	private SSIDInfoList mSSIDInfoList;
	ImageView mViewRefresh;
	Animation mAnimationRefresh;
	public SetupMusicSysChoiceApFragment()
	{
	}

	/**
	 * Requires initViews to have run, because mEtSSID is read without a null check.
	 */
	public String getSSID()
	{
		return mEtSSID.getText().toString();
	}
	@Override
	public void initViews(View view) {
		super.initViews(view);

		mEtSSID = (EditText) view.findViewById(R.id.et_ssid_fragment_select_route);

		mListViewRoute = (ListView) view.findViewById(R.id.listview_route_fragment_select_route);
		mListViewRoute.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// the list shows mArrayRoute, which skips empty SSIDs
				mSSID = mArrayRoute.get(position);
				updateRouteItemInfo();
				mSelectRouteItemAdapter.notifyDataSetChanged();
			}
		});
		mSelectRouteItemAdapter = new SelectListItemImageViewAdapter(getActivity(), 0, 0, mArrayRoute);
		mListViewRoute.setAdapter(mSelectRouteItemAdapter);
		
		mViewRefresh = (ImageView)view.findViewById(R.id.refresh);
		mAnimationRefresh = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_animation);
		mViewRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getSSIDList();
			}
		});
		
		getSSIDList();
	}
	
	/**
	 * Each success clears and rebuilds the list. Each tap sends a new request.
	 */
	void getSSIDList()
	{
		startRefreshAnimation();
		String ip = mAppContext.mQueryIpAddr;
		int port = AppContext.mQueryPort;
		BcsConfig bcs = new BcsConfig(ip, port, AppContext.QUERY_TIMEOUT_DEFAULT);
		BcsCommonRequest.getSSIDList(bcs, null, new IBcsDataCallback<SSIDInfoList>() {
			
			@Override
			public void onSuccess(SSIDInfoList result) {
				mSSIDInfoList = result;
				mArrayRoute.clear();
				// Empty names are dropped, e.g. ["A", "", "B"] becomes ["A", "B"], so list
				// positions index this filtered list.
				for(int i=0; i<mSSIDInfoList.mSSIDList.size(); i++)
				{
					String ssid = mSSIDInfoList.mSSIDList.get(i).ssid;
					if(!TextUtils.isEmpty(ssid))
						mArrayRoute.add(ssid);
				}
				mSelectRouteItemAdapter.setListData(mArrayRoute);
				mSelectRouteItemAdapter.notifyDataSetChanged();
				stopRefreshAnimation();
			}
			
			@Override
			public void onError(int errCode, String errMsg) {
				// On error the list keeps its previous contents; only the animation stops.
				stopRefreshAnimation();
			}
		});
	}

	void startRefreshAnimation()
	{
		mViewRefresh.startAnimation(mAnimationRefresh);
	}
	
	void stopRefreshAnimation()
	{
		mViewRefresh.clearAnimation();
	}
	
	/**
	 * Safe to call before initViews thanks to the null check. The cursor is moved to the end of
	 * the copied name.
	 */
	public void updateRouteItemInfo() {
		if (mEtSSID != null) {
			// 将查询路由器总信息获取到的ssid显示
			mEtSSID.setText(mSSID);
			mEtSSID.setSelection(mEtSSID.getText().length());
		}
	}
	@Override
	public int getFragmentLayoutResId() {
		return R.layout.fragment_select_route;
	}
	@Override
	public String getFragmentName() {
		return "SetupMusicSysBaseSupportFragment";
	}
}
