/*
 * Lists the audio devices found on the phone's current Wi-Fi network and lets the user pick one to
 * connect to. A search is driven through handler messages: the start message shows a busy view,
 * each progress message replaces its text, and the finish message dismisses it and then either
 * fills the list from the device map shared in AppContext or, when that map is empty, hands a
 * result with the count back to the host activity and finishes it. Tapping a row copies that
 * device's connection data and the current SSID into the shared app context and saved config, then
 * signals the handler registered through setmHandlerRef. The search starts from initViews and
 * again from the refresh icon, which spins until the finish message arrives.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.ams501lib.communicate.data.DeviceInfo2;
import com.minelix.dms500.AppContext;
import com.minelix.library.basis.Log;
import com.minelix.solo.OpenExistMusicSysActivity;
import com.minelix.solo.R;
import com.minelix.solo.util.TextUtils;
import com.minelix.solo.util.UtilWifi;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OpenExistMusicSysFragment extends OpenExistMuaicSysFragmentBase
{
	public static final int START_GET_DEVICE_CONNECTION_FLAG = 100;
	private static String TAG = "OpenExistMusicSys";
	private static String CLASS_NAME = "OpenExistMusicSys";
	@Override
	protected void onHandlerMessage(Message msg){
		super.onHandlerMessage(msg);
		switch (msg.what) {
		case MSG_START_MATCH_DEVICE: // start search
			showBusyViewFragment(getResources().getString(R.string.search_network_device)+"...");
			break;
		case MSG_MATCHING_DEVICE: // show search state
			showBusyViewFragment((String)msg.obj);
			break;
		case MSG_FINISH_MATCH_DEVICE: // search finished
			showBusyViewFragment(getResources().getString(R.string.search_network_device) + getResources().getString(R.string.finish));
			dismissBusyViewFragment();

			// With a non-empty map the list is rebuilt and shown; otherwise the activity closes
			// with RESULT_CODE_GET_LIST_ITEM_COUNT, and since this branch runs only when the map
			// is empty the count sent is always 0.
			if( AppContext.getInstance().mMapCurrentNetWorkDevice.size() > 0 ) {
				updateDevList();
				stopRefreshAnimation();
			} else {
				stopRefreshAnimation();
				int count = AppContext.getInstance().mMapCurrentNetWorkDevice.size();

				Intent intent = new Intent();
				intent.putExtra("key_get_list_item_count",count);
				getActivity().setResult(OpenExistMusicSysActivity.RESULT_CODE_GET_LIST_ITEM_COUNT,intent);
				getActivity().finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public String getFragmentName(){
		return CLASS_NAME;
	}
	private TextView mTvTitle = null;
	/**
	 * Backing list for the adapter, refilled by updateDevList from the shared device map.
	 */
	private ArrayList<AppContext.DeviceInfo2Link> mArrayDevList = null;
	private String mCurrWifiSSID = "";
	private ListView mListViewDev = null;
	private TextView mTvNotFindAudioTip = null;
	Animation mAnimationRefresh;
	ImageView mViewRefresh;
	private Handler mHandlerRef = null;
	/**
	 * -1 means no caller has registered a message code, so a row tap sends nothing onward.
	 */
	private int mStartConnMsg = -1;

    public void initViews(View parent)
    {
	    super.initViews(parent);
		mTvTitle = (TextView)parent.findViewById(R.id.tv_title_fragment_open_exit_musicsys);
		mListViewDev = (ListView) parent.findViewById(R.id.listview_fragment_open_exist_musicsys);
		mTvNotFindAudioTip = (TextView)parent.findViewById(R.id.tv_empty_list_fragment_open_exit_musicsys);
		mViewRefresh = (ImageView)parent.findViewById(R.id.refresh);
		mAnimationRefresh = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_animation);

		// refresh
		mViewRefresh.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// start animation
				startRefreshAnimation();
				mHandler.sendEmptyMessage(MSG_START_MATCH_DEVICE);
			}
		});

		mArrayDevList = new ArrayList<AppContext.DeviceInfo2Link>();
		mArrayAdapterExt = new ArrayAdapterExt(getActivity(), 0, 0, mArrayDevList);

		mListViewDev.setAdapter(mArrayAdapterExt);
		mListViewDev.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The row position indexes mArrayDevList directly, which holds the same entries,
				// in the same order, that the adapter shows.
				mAppContext.updateDeviceConnectParam(mArrayDevList.get(position).mDeviceInfo2,mArrayDevList.get(position).mInetAddr);

				mAppContext.mStrWifiName = mCurrWifiSSID;
				mAppContext.mAddrPhone = mArrayDevList.get(position).mPhoneAddr;
				mAppConfig.saveLastPhoneConnectInfo(mCurrWifiSSID, "", mAppContext.mDeviceInfo2.devicename, mAppContext.mDeviceInfo2.nickname, false);
				// Both a handler and a message code must have been set through setmHandlerRef
				// before a tap is forwarded.
				if (null != mHandlerRef && -1 != mStartConnMsg)
				{
					// The message is obtained from this fragment's handler, but sendMessage on
					// mHandlerRef retargets it, so it is delivered to the registered handler.
					Message msg = mHandler.obtainMessage();
					msg.arg1 = START_GET_DEVICE_CONNECTION_FLAG;
					msg.what = mStartConnMsg;
					mHandlerRef.sendMessage(msg);
				}
			}
		});

		mSearchFlag = 4;
		mTvTitle.setText(getResources().getString(R.string.deviceinfo));
		// Title and list stay hidden until updateDevList makes them visible after a search that
		// found devices.
		mTvTitle.setVisibility(View.INVISIBLE);
		mCurrWifiSSID = UtilWifi.getInstance().getConnectWifiSsid(getActivity());
		Log.d(TAG,"mCurrWifiSSID=" + mCurrWifiSSID);
		mHandler.sendEmptyMessage(MSG_START_MATCH_DEVICE);
		mListViewDev.setVisibility(View.INVISIBLE);
	}

	void startRefreshAnimation(){
		mViewRefresh.startAnimation(mAnimationRefresh);
	}
	void stopRefreshAnimation(){
		mViewRefresh.clearAnimation();
	}
    private OpenExistMusicSysFragment.ArrayAdapterExt mArrayAdapterExt = null;
    public void setmHandlerRef(Handler handlerRef, int startConnMsg)
    {
    	this.mHandlerRef = handlerRef;
    	this.mStartConnMsg = startConnMsg;
    }
    /**
     * Returns -1 before initViews has run, so callers can tell "not ready" apart from an empty
     * list.
     */
    public int getListItemCount()
    {
    	if (null != mListViewDev)
    	{
    		return mListViewDev.getCount();
    	}
    	return -1;
    }




    private class ArrayAdapterExt extends ArrayAdapter<AppContext.DeviceInfo2Link>
    {
    	/**
    	 * The resource and id arguments are ignored because getView inflates its own row layout.
    	 */
    	public ArrayAdapterExt(Context c, int res,int id, List<AppContext.DeviceInfo2Link> list){super(c, 0,0, list);}
        @Override
        public View getView(final int position, View view, ViewGroup p)
        {
        	Wrapper wrapper = null;
            // New rows get a Wrapper stored as their tag, and recycled rows reuse it, which avoids
            // a findViewById on every bind.
            if (view == null)
            {
                view = getActivity().getLayoutInflater().inflate(R.layout.list_item_find_device, null);
                wrapper = new Wrapper();
                wrapper.mTv1 = (TextView) view.findViewById(R.id.tv1_list_item_find_device);
                view.setTag(wrapper);
            } else
            {
                wrapper = (Wrapper) view.getTag();
            }
            DeviceInfo2 deviceInfo2 = mArrayDevList.get(position).mDeviceInfo2;
            if (null != deviceInfo2)
            {
            	// Label fallback order is nickname, then devicename, then the "audio" string
            	// followed by the position, so an unnamed device at position 2 shows that string
            	// followed by 2.
            	if (null != deviceInfo2.nickname && !deviceInfo2.nickname.isEmpty()) {
            		wrapper.mTv1.setText(deviceInfo2.nickname);
				} else if (null != deviceInfo2.devicename && !deviceInfo2.devicename.isEmpty()){
					wrapper.mTv1.setText(deviceInfo2.devicename);
				} else {
					wrapper.mTv1.setText(getString(R.string.audio) + position);
                }
			}
            return view;
        }

        class Wrapper
        {
        	private TextView mTv1 = null;
        }

    };

	/**
	 * Removes pending messages for every code in ARRAY_HANDLE_MSG, so no queued search update
	 * reaches a released fragment.
	 */
	void release(){
		super.release();
		clearHandleMsg(ARRAY_HANDLE_MSG,this.mHandler);
	}
	@Override
	public void onResume()
	{
		super.onResume();		
	}
    protected void updateDevList()
    {
    	// The empty view is attached only here, so the "not found" tip cannot appear before the
    	// first search finishes.
    	mListViewDev.setEmptyView(mTvNotFindAudioTip);
    	mTvTitle.setVisibility(View.VISIBLE);
    	mListViewDev.setVisibility(View.VISIBLE);
    	mTvTitle.setText(getResources().getString(R.string.current) + getString(R.string.network) + " " + mCurrWifiSSID + getString(R.string.inside_str) + getString(R.string.audio) + ":");


		// Clearing first means repeated refreshes replace the rows instead of appending
		// duplicates; null map values are skipped, and row order follows the map's iteration
		// order.
		mArrayDevList.clear();
		Iterator<Map.Entry<String, AppContext.DeviceInfo2Link>> iterator = AppContext.getInstance().mMapCurrentNetWorkDevice.entrySet().iterator();
		while (iterator.hasNext())
		{
			Map.Entry<String, AppContext.DeviceInfo2Link> entry = iterator.next();
			AppContext.DeviceInfo2Link value = entry.getValue();
			if (null != value)
			{
				mArrayDevList.add(value);
			}
		}
		mArrayAdapterExt.notifyDataSetChanged();
	}

	// handler messages cleared on release
	protected static final int[] ARRAY_HANDLE_MSG = {MSG_START_MATCH_DEVICE, MSG_MATCHING_DEVICE, MSG_FINISH_MATCH_DEVICE, MSG_ENTER_MAIN_ACTIVITY,
			OpenExistMusicSysFragment.MSG_SHOW_SET_HOTSPOT, OpenExistMusicSysFragment.MSG_SET_HOTSPOT_INFO};

	protected static final int MSG_SHOW_SET_HOTSPOT = 5;
	protected static final int MSG_SET_HOTSPOT_INFO = 6;

	private void setTitle(String title){
		if (mTvTitle != null){
			mTvTitle.setText(title);
		}
	}

	public int getFragmentLayoutResId(){return R.layout.fragment_open_exist_musicsys;}


	@Override
	public void showSearchDeviceState(int deviceCount)
	{
		// getString needs the fragment attached to an activity, so progress reports that arrive
		// after detach are dropped.
		if (!isAdded()){
			return;
		}
		// Negative counts are clamped to 0 before being turned into the progress dots.
		int count = Math.max(0,deviceCount);
		// The text is built here but shown through the handler, which applies it in
		// onHandlerMessage under MSG_MATCHING_DEVICE.
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_MATCHING_DEVICE;
		msg.obj = getString(R.string.searching) + getString(R.string.network) + " " +mCurrWifiSSID+" " + getString(R.string.inside_str) + getString(R.string.audio) + TextUtils.getDotString(count);
		mHandler.sendMessage(msg);
	}
	@Override
	public boolean isNeedSearchNextDevice(DeviceInfo2 mDeviceInfo2,
			InetAddress mInetAddr)
	{
		// Accepts every device, so the search never stops early on a match.
		return true;
	}





}
