/*
 * Searches the local network for sound devices while this screen is visible, lists their nicknames
 * in a horizontal list, and opens the main media screen when a device is tapped. In disconnect
 * mode it also opens the main media screen when the last-used device name shows up. onResume posts
 * a start message to mHandler, which runs a UDP search thread that reports back through the same
 * handler. After repeated UDP errors the handler starts a TCP search, whose results take the same
 * list-refresh path. Both the list and auto-connect read the shared device map in AppContext, and
 * onPause stops the searches.
 */
package com.minelix.solo.fragment;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.minelix.ams501lib.communicate.data.DeviceInfo2;
import com.minelix.dms500.AppContext;
import com.minelix.library.util.LocationUtil;
import com.minelix.solo.App;
import com.minelix.solo.MainMediaActivity;
import com.minelix.solo.R;
import com.minelix.solo.SetupMusicSysInitActivity;
import com.minelix.solo.SetupMusicSysSetRouteActivity;
import com.minelix.solo.util.ReqDevUtil;
import com.minelix.solo.util.SetupMusicSysDataMgr;
import com.minelix.solo.util.UtilWifi;
import com.minelix.solo.view.HorizontalListView;
import com.minelix.solo.view.HorizontalListViewAdapter;
import com.minelix.solo.OpenExistMusicSysActivity;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Map;

/**
 * Implements the search callbacks so both search threads can ask this fragment whether to keep
 * looking after each device.
 */
public class ConnectOtherDeviceFragment extends BaseSupportFragment implements ReqDevUtil.ISearchDevice
{

	public static final String TAG = ConnectOtherDeviceFragment.class.getSimpleName();
	public static final String CLASS_NAME = ConnectOtherDeviceFragment.class.getSimpleName();
	/**
	 * Handler message codes; MSG_MATCHING_DEVICE and MSG_FINISH_MATCH_DEVICE are handed to the UDP
	 * search thread as its reply codes.
	 */
	protected static final int MSG_START_MATCH_DEVICE = 1;
	protected static final int MSG_MATCHING_DEVICE = 2;
	protected static final int MSG_FINISH_MATCH_DEVICE = 3;
	protected static final int MSG_ENTER_MAIN_ACTIVITY = 4;
	/**
	 * One-shot flag: read by initAllView to pick the tip text, then reset to false there.
	 */
	private boolean mShowTips = false;
	/**
	 * Selects the disconnect tip text and also turns on auto-connect whenever a search reports
	 * devices.
	 */
	private boolean mShowDisconnectView = false;
	/**
	 * Kept index-for-index with listDevNickname so a tapped list position maps straight to its
	 * device; created in initAllView.
	 */
	private ArrayList<AppContext.DeviceInfo2Link> mArrayDevList = null;

	private ArrayList<String> listDevNickname = new ArrayList<String>();

	private ReqDevUtil.SearchDeviceThread mSearchDeviceThread = null;
	private ReqDevUtil.SearchTCPDeviceThread mSearchTCPDeviceThread = null;
	protected int mSearchFlag = 4;
	/**
	 * Counts UDP search errors since the last UDP success or the last TCP start.
	 */
	private int UdpErrCount = 0;
	/**
	 * True while a TCP fallback search runs; while set, UDP errors are not counted.
	 */
	private boolean StartTCPSearch = false;

	/**
	 * Every search result arrives here, so list updates and the search flags are only changed on
	 * this handler's thread.
	 */
	protected Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Search threads can post after the fragment is gone, so late messages are dropped
			// when isFragmentValid reports false.
			if (!isFragmentValid())
			{
				return;
			}

			switch (msg.what)
			{
				case MSG_START_MATCH_DEVICE:
					// Emptying the shared map first means the list shows only devices found by
					// this new search.
					mAppContext.clearCurrentNetWorkMusicSysDev();
					mSearchDeviceThread = new ReqDevUtil.SearchDeviceThread(getActivity(),mHandler,MSG_FINISH_MATCH_DEVICE, MSG_MATCHING_DEVICE);
					// The large try count keeps the thread searching until exitThread is called in
					// onPause.
					mSearchDeviceThread.setmTryCount(99999);
					mSearchDeviceThread.setmISearchDevice(ConnectOtherDeviceFragment.this);
					mSearchDeviceThread.start();
					break;
				case MSG_MATCHING_DEVICE:
					// An empty map leaves the current list as it is.
					if(AppContext.getInstance().mMapCurrentNetWorkDevice.size()>0)
					{
						updateDevList();
						UdpErrCount = 0;
						// A UDP hit makes a running TCP fallback unneeded, so it is told to exit
						// and the flag is cleared.
						if(StartTCPSearch){
							ReqDevUtil.setExitTCP(true);
							StartTCPSearch = false;
						}
						if(mShowDisconnectView){
							autoConnectDevice();
						}
					}
					break;
				case ReqDevUtil.MSG_SEARCH_ERROR:
					// UDP search failed; after 3 failures fall back to a TCP search
					if(StartTCPSearch){
						break;
					}
					// The TCP fallback is used only when neither the current setup nor the last
					// connection had the phone acting as hotspot.
					if(!SetupMusicSysDataMgr.instance().ismIsPhoneAsAP() && !mAppConfig.getIsLastPhoneAsAp()){
						UdpErrCount++;
						// Errors one and two only raise the count; the third resets it to 0 and
						// starts the TCP thread, and later errors are ignored until
						// MSG_TCP_SEARCH_FINISH arrives.
						if(UdpErrCount >= 3){
							if(!StartTCPSearch) {
								UdpErrCount = 0;
								mSearchTCPDeviceThread = new ReqDevUtil.SearchTCPDeviceThread(getActivity(),mHandler,ReqDevUtil.MSG_TCP_MATCHING_DEVICE, ReqDevUtil.MSG_TCP_SEARCH_FINISH);
								mSearchTCPDeviceThread.setmISearchDevice(ConnectOtherDeviceFragment.this);
								mSearchTCPDeviceThread.start();
								StartTCPSearch = true;
							}
						}
					}
					break;
				// These codes are the ones handed to SearchTCPDeviceThread above.
				// Clearing the flag lets later UDP failures start another TCP search.
				case ReqDevUtil.MSG_TCP_SEARCH_FINISH:
					// TCP search ended
					StartTCPSearch = false;
					break;
				// Unlike the UDP branch, this neither resets UdpErrCount nor stops the TCP search.
				case ReqDevUtil.MSG_TCP_MATCHING_DEVICE:
					// TCP search found devices
					if(AppContext.getInstance().mMapCurrentNetWorkDevice.size()>0)
					{
						updateDevList();
						if(mShowDisconnectView){
							autoConnectDevice();
						}
					}
					break;
				case MSG_ENTER_MAIN_ACTIVITY:
					jumpMainMediaActivity();
					break;
			}
		}
	};

	/**
	 * Looks for the device whose devicename equals the saved last-connected name. On a match it
	 * records that device's address, the current Wi-Fi SSID and the phone address, saves them as
	 * the last connection with the phone-as-hotspot flag false, then opens the main screen.
	 */
	private void autoConnectDevice(){
		for (Map.Entry<String, AppContext.DeviceInfo2Link> entry : AppContext.getInstance().mMapCurrentNetWorkDevice.entrySet())
		{
			AppContext.DeviceInfo2Link devObj = entry.getValue();
			if (devObj != null) {
				if(devObj.mDeviceInfo2.devicename.equals(mAppConfig.getLastConnectDeviceName())){
					mAppContext.updateDeviceConnectParam(devObj.mDeviceInfo2,devObj.mInetAddr);
					String wifiName = UtilWifi.getInstance().getConnectWifiSsid(getActivity());
					mAppContext.mStrWifiName = wifiName;
					mAppContext.mAddrPhone = devObj.mPhoneAddr;
					mAppConfig.saveLastPhoneConnectInfo(wifiName,
							"",
							devObj.mDeviceInfo2.devicename,devObj.mDeviceInfo2.nickname,false
					);

					jumpMainMediaActivity();
				}
			}
		}
	}

	private TextView mTipView = null;
	private TextView mSsidView = null;
	private Button btn_WifiSet;
	private String mSsid = null;

	@Override
	public int getFragmentLayoutResId()
	{
		return R.layout.fragment_connect_other_device;
	}

	@Override
	public String getFragmentName()
	{
		return ConnectOtherDeviceFragment.class.getSimpleName();
	}

	/**每找到一个设备进行回调
	 * 1.如果不需要再找了返回false
	 * 2.如果需要继续找，返回true。
	 * @param deviceInfo2
	 * @param addrPhone     手机端IP地址。
	 * @return true表示继续找下一个，返回false表示停止搜索。
	 */
	@Override
	public boolean isNeedSearchNextDevice(DeviceInfo2 deviceInfo2, InetAddress addrPhone) {
		// Always continuing means a search thread stops only when told to exit, as onPause does.
		return true;
	}

	/**
	 * Search state changes are ignored; the list and count text change only through handler
	 * messages.
	 */
	@Override
	public void showSearchDeviceState(int state)
	{
	}

	/**
	 * Rebuilds both lists from the shared map in the same pass, skipping null entries, and updates
	 * the count text. For example, three non-null devices give three titles and a count of 3 in
	 * network_device_count.
	 */
	protected void updateDevList()
	{
		mArrayDevList.clear();
		listDevNickname.clear();
		for (Map.Entry<String, AppContext.DeviceInfo2Link> entry : AppContext.getInstance().mMapCurrentNetWorkDevice.entrySet())
		{
			AppContext.DeviceInfo2Link devObj = entry.getValue();
			if (devObj != null)
			{
				mArrayDevList.add(devObj);
				listDevNickname.add(devObj.mDeviceInfo2.nickname);
			}
		}
		hListViewAdapter.setTitles(listDevNickname);
		hListViewAdapter.notifyDataSetChanged();
		String strDeviceCount = String.format(getString(R.string.network_device_count), listDevNickname.size());
		m_textNetworkDeviceCount.setText(strDeviceCount);
	}



	/**
	 * Closes other open activities, starts MainMediaActivity and finishes the host activity, so
	 * Back does not return here; needs the fragment attached.
	 */
	protected void jumpMainMediaActivity()
	{
		mAppContext.finishOtherOpenActivity(getActivity());
		Intent i = new Intent();
		i.setClass(getActivity(), MainMediaActivity.class);
		getActivity().startActivity(i);
		getActivity().finish();
	}

	private HorizontalListViewAdapter hListViewAdapter;
	private TextView m_textNetworkDeviceCount;
    View mViewContent;
    View mViewParentLocationService;

	@Override
	public void onStop()
	{
		super.onStop();
	}

	/**
	 * Takes effect only if called before initViews builds the views.
	 */
	public void setShowTips(boolean showTips)
	{
		this.mShowTips = showTips;
	}

	/**
	 * Read when the views are built for the tip text, and on each search result for auto-connect.
	 */
	public void setShowDisconnectView(boolean showDisconnectView)
	{
		this.mShowDisconnectView = showDisconnectView;
	}

	@Override
	public void initViews(View paramView)
	{
		super.initViews(paramView);
		initAllView(paramView);
	}

	/**
	 * Opens the phone-hotspot setup flow and clears AppContext's WifiSetFormDirectLink flag.
	 */
	private void openOpenPhoneHotSpotActivity() {
		Intent i = new Intent();
		i.setClass(getActivity(), SetupMusicSysInitActivity.class);
		startActivity(i);
		mAppContext.WifiSetFormDirectLink = false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// On Android 7.0 and later, the content is hidden behind a location prompt while GPS is
		// off. This is re-checked on each resume, so returning from settings updates it.
		if (mAppContext.getSdkVersionNumber() >= mAppContext.getAndroid7_0_SdkVersionNumber()) {
			if (LocationUtil.isGpsOpen(getActivity())) {
				mViewParentLocationService.setVisibility(View.GONE);
                mViewContent.setVisibility(View.VISIBLE);
			} else {
				mViewParentLocationService.setVisibility(View.VISIBLE);
                mViewContent.setVisibility(View.GONE);
			}
		}

		// Every resume starts a fresh UDP search, which also empties the shared device map.
		mHandler.sendEmptyMessage(MSG_START_MATCH_DEVICE);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Drops a start message not yet handled, so no search thread starts after the pause.
		mHandler.removeMessages(MSG_START_MATCH_DEVICE);
		if (mSearchDeviceThread != null) {
			mSearchDeviceThread.exitThread();
		}
		// Signals any TCP fallback search to exit through ReqDevUtil's shared flag.
		ReqDevUtil.setExitTCP(true);
	}

	/**
	 * Binds views and listeners, fills the SSID label and tip text from Wi-Fi state and saved
	 * config, and sets up the device list with a count of 0.
	 */
	public void initAllView(View rootView)
	{
		mArrayDevList = new ArrayList<AppContext.DeviceInfo2Link>();

		mViewParentLocationService = rootView.findViewById(R.id.parent_location_service);
		mViewContent = rootView.findViewById(R.id.layout_main_content);
		rootView.findViewById(R.id.btn_open_location_service).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocationUtil.openGpsSettings(getActivity());
			}
		});

		btn_WifiSet = (Button) rootView.findViewById(R.id.btn_setup_music_sys_fragment_connect_other_device);
		btn_WifiSet.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(getActivity(), SetupMusicSysSetRouteActivity.class);
				// Setup data is reset before the route-setup screen opens.
				SetupMusicSysDataMgr.instance().initSetupMusicSysData();
				getActivity().startActivity(intent);
			}
		});

		Button btnPhoneAsAp = (Button) rootView.findViewById(R.id.btn_phone_as_ap);
		btnPhoneAsAp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOpenPhoneHotSpotActivity();
			}
		});


		mTipView = (TextView) rootView.findViewById(R.id.tip_config_fail);
		mSsidView = (TextView) rootView.findViewById(R.id.tip_current_mobile_phone_connection);
		mSsid = UtilWifi.getInstance().getConnectWifiSsid(getActivity());
		// With the phone's hotspot on, the label shows the hotspot text and router setup is
		// disabled; refresh repeats this check.
		if (UtilWifi.getInstance().isWifiApEnabled(getActivity()))
		{
			mSsidView.setText(getString(R.string.phoneIaAP));
			btn_WifiSet.setEnabled(false);
		}
		else
		{
			String strSsid = getResources().getString(R.string.current_mobile_phone_connection) + mSsid;
			mSsidView.setText(strSsid);
			btn_WifiSet.setEnabled(true);
		}

		// Tip order: the reconnect-failure tip wins when requested and a device was connected
		// before, otherwise the disconnect tip, otherwise the layout's text stays.
		if (mShowTips && mAppConfig.getIsConnectDeviceEver())
		{
			//connect the last connection
			mShowTips = false;
			if(!mAppConfig.getIsLastPhoneAsAp())
				mTipView.setText(getString(R.string.cannot_connect) + getString(R.string.network) + mAppConfig.getLastPhoneConnectWifiName() + getString(R.string.inside_str) + " " + mAppConfig.getLastConnectDeviceNickName());
			else
				mTipView.setText(getString(R.string.cannot_con_directbox) + " " + mAppConfig.getLastConnectDeviceNickName());
		}
		else if (mShowDisconnectView)
		{

			// disconnect the existed connection
			if(checkCurrentConnecttion()){
				// disconnect_tip1 gets only the device nickname because the phone is still on the
				// old network; disconnect_tip2 also names that Wi-Fi.
				if (!mAppConfig.getIsLastPhoneAsAp())
				{
					String strTip = String.format(getString(R.string.disconnect_tip1),mAppConfig.getLastConnectDeviceNickName());
					mTipView.setText(strTip);
				}else{
					mTipView.setText(getString(R.string.cannot_con_directbox) + " " + mAppConfig.getLastConnectDeviceNickName());
				}
			}else{
				if (!mAppConfig.getIsLastPhoneAsAp())
				{
					String strTip = String.format(getString(R.string.disconnect_tip2),mAppConfig.getLastPhoneConnectWifiName(),mAppConfig.getLastConnectDeviceNickName());
					mTipView.setText(strTip);
				}else{
					mTipView.setText(getString(R.string.cannot_con_directbox) + " " + mAppConfig.getLastConnectDeviceNickName());
				}
			}

		}
		HorizontalListView hListView = (HorizontalListView) rootView.findViewById(R.id.list_devices);
		hListViewAdapter = new HorizontalListViewAdapter(getActivity().getApplicationContext());
		hListView.setAdapter(hListViewAdapter);
		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id)
			{
				// Highlights the tapped item, then connects to the device at the same index in
				// mArrayDevList.
				hListViewAdapter.setSelectIndex(pos);
				hListViewAdapter.notifyDataSetChanged();
				mAppContext.updateDeviceConnectParam(mArrayDevList.get(pos).mDeviceInfo2,mArrayDevList.get(pos).mInetAddr);
				String wifiName = UtilWifi.getInstance().getConnectWifiSsid(getActivity());
				mAppContext.mStrWifiName = wifiName;
				mAppContext.mAddrPhone = mArrayDevList.get(pos).mPhoneAddr;
				// The saved names come from mAppContext.mDeviceInfo2, not from the list entry.
				mAppConfig.saveLastPhoneConnectInfo(wifiName,
						"",
						mAppContext.mDeviceInfo2.devicename,mAppContext.mDeviceInfo2.nickname,false
				);
				jumpMainMediaActivity();
			}
		});
		m_textNetworkDeviceCount = (TextView) rootView.findViewById(R.id.text_network_device_count);
		// Shows a count of 0 until the first search result calls updateDevList.
		String strDeviceCount = String.format(getString(R.string.network_device_count), 0);
		m_textNetworkDeviceCount.setText(strDeviceCount);
	}

	/**
	 * @return true when the phone is the hotspot and its SSID and password match the configured ones,
	 * or when the phone is on the same Wi-Fi network as in the last connection.
	 */
	boolean checkCurrentConnecttion(){
		if(SetupMusicSysDataMgr.instance().ismIsPhoneAsAP())
		{
			if(UtilWifi.getInstance().isWifiApEnabled(getActivity())){
				String SSID = SetupMusicSysDataMgr.instance().getmConnWifiSSID();
				String SSIEPWD = SetupMusicSysDataMgr.instance().getmConnWifiPwd();
				WifiConfiguration	mWifiCfg = App.mInstance.getWifiApConfiguration();
				// WifiConfiguration keeps SSID and key in quotes, so quotes are removed; a null
				// key counts as empty, matching an empty configured password.
				String SSID2 = mWifiCfg.SSID.replaceAll("\"","");
				String SSIEPWD2 = mWifiCfg.preSharedKey == null ? "" : mWifiCfg.preSharedKey.replaceAll("\"","");
				if(SSID2.equals(SSID)&&SSIEPWD2.equals(SSIEPWD)){
					return true;
				}else{
					return false;
				}
			}else{
				return false;
			}

		}else{
			String mStrWifiName = mAppConfig.getLastPhoneConnectWifiName();
			// Exact string match between the current SSID and the one saved at the last
			// connection.
			if(UtilWifi.getInstance().getConnectWifiSsid(getActivity()).equals(mStrWifiName)){
				return true;
			}else{
				return false;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 根据上面发送过去的请求吗来区别
		switch (requestCode) {
			// With request code 2000 and the list-count result, a count below 1 (including a
			// missing extra, which defaults to 0) shows the fail tip; otherwise the tip is
			// cleared.
			case 2000:
				if (resultCode == OpenExistMusicSysActivity.RESULT_CODE_GET_LIST_ITEM_COUNT) {
					int listCount = data.getIntExtra("key_get_list_item_count", 0);
					if (listCount < 1) {
						showFailMsg();
					} else {
						cleanFailMsg();
					}
				}
				break;
		}
	}


	/**
	 * Re-reads Wi-Fi state for the label and button, and clears the fail tip when the SSID has
	 * changed, because that tip names the old network.
	 */
	public void refresh() {
		if (getActivity() == null || isViewDestroyed()) {
			return;
		}

		String newSSID = UtilWifi.getInstance().getConnectWifiSsid(getActivity());

		if (UtilWifi.getInstance().isWifiApEnabled(getActivity()))
		{
			mSsidView.setText(getString(R.string.phoneIaAP));
			btn_WifiSet.setEnabled(false);
		}
		else
		{
			String strSsid = getResources().getString(R.string.current_mobile_phone_connection) + newSSID;
			mSsidView.setText(strSsid);
			btn_WifiSet.setEnabled(true);
		}

		if(!mSsid.equals(newSSID)){
			mSsid = newSSID;
			cleanFailMsg();
		}
	}

	/**
	 * Builds the tip from the in text, the remembered mSsid and can_not_find_sound_box, so it
	 * names the network known at the last refresh.
	 */
	public void showFailMsg() {
		if (getActivity() == null || isViewDestroyed()) {
			return;
		}
		String str = getResources().getString(R.string.in) + mSsid + getResources().getString(R.string.can_not_find_sound_box);
		mTipView.setText(str);
	}

	private void cleanFailMsg() {
		if (getActivity() == null || isViewDestroyed()) {
			return;
		}

		mTipView.setText("");
	}
}
