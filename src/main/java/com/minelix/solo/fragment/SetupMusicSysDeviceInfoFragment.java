/*
 * Drives one step of a device setup wizard: it scans Wi-Fi for matching devices, joins the chosen
 * device's hotspot, and fetches its info. It then either shows stored info or gives the device the
 * phone's hotspot credentials and opens the next activity. Every step runs as a message on
 * mHandler, which uses the main looper. Scan callbacks, connection results and network callbacks
 * only post messages back to it. State that outlives this page lives in the SetupMusicSysDataMgr
 * singleton, while mCommTryTimes counts attempts for both the hotspot connection and the info
 * request. initViews must run first because it builds mWifiSearcher and queues the first message,
 * and release() detaches the searcher and clears queued messages.
 */
package com.minelix.solo.fragment;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minelix.ams501lib.communicate.BcsCommonRequest;
import com.minelix.ams501lib.communicate.BcsConfig;
import com.minelix.ams501lib.communicate.IBcsDataCallback;
import com.minelix.ams501lib.communicate.data.DeviceInfo2;
import com.minelix.ams501lib.communicate.data.DeviceResultInfo;
import com.minelix.dms500.AppContext;
import com.minelix.library.text.Str;
import com.minelix.library.util.EasyRunnable;
import com.minelix.solo.OpenExistMusicSysActivity;
import com.minelix.solo.R;
import com.minelix.solo.SetupMusicSysHotpointSetWiFiActivity;
import com.minelix.solo.SetupMusicSysSelectRouteActivity;
import com.minelix.solo.SetupMusicSysSetPhoneHotspotActivity;
import com.minelix.solo.SetupMusicSysSetRouteActivity;
import com.minelix.solo.util.SetupMusicSysDataMgr;
import com.minelix.solo.util.UtilWifi;
import com.minelix.solo.util.WifiSearcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SetupMusicSysDeviceInfoFragment extends SetupMusicSysBaseSupportFragment{

	private final static String TAG			 = "SetMusicSysDevInfoFrag";
	private final static String CLASS_NAME 	 = "SetupMusicSysDeviceInfoFragment";


	/***********************************************************************/
	private static final int MSG_SEARCH_DEVICE         = 0x0001;
	/**
	 * Message codes handled by mHandler; onSelectOperatorFragmentBtnOk also sends them back as
	 * dialog button ids, so each one doubles as a retry action.
	 */
	private static final int MSG_START_CONNECT_DEVICE  = 0x0002;
	private static final int MSG_STEP_PREV_PAGE        = 0x0003;
	private static final int MSG_SHOW_DEVICE_INFO      = 0x0004;
	private static final int MSG_GET_DEVICE_INFO      = 0x0005;
	private static final int MSG_STEP_NEXT     		   = 0x0006;
	private static final int MSG_SET_HOTSPOT           = 0x0007;
	private static final int MSG_CONNECT_DEVICE        = 0x0008;

	/**
	 * Device hotspot picked either automatically when exactly one device is found, or from the
	 * selection list; while null, getConnectingDeviceSSID yields an empty SSID and
	 * startConnectDevice falls back to the hotspot path.
	 */
	ScanResult mConnectingDeviceScanResult;

	/***********************************************************************/
	private static final int [] ARRAY_HANDLER_MSG = {
		MSG_SEARCH_DEVICE,
		MSG_START_CONNECT_DEVICE,
		MSG_STEP_PREV_PAGE,
		MSG_SHOW_DEVICE_INFO,
		MSG_GET_DEVICE_INFO
	};

	/***********************************************************************/
	private boolean mIsStartSearch = false;
	/**
	 * Built in initViews; startSearch runs a scan only while this is non-null and no scan is
	 * already in flight.
	 */
	private WifiSearcher mWifiSearcher = null;

	/**
	 * Number of extra rescans allowed after a scan finds no device, before the not-found alert is
	 * shown.
	 */
	private static final int TRY_SEARCH_TIMES = 3;
	private int mTrySearchTimes = TRY_SEARCH_TIMES;
	/***********************************************************************/
	private DeviceinfoFragment     mDeviceInfoFragment = null;

	public SetupMusicSysDeviceInfoFragment() {
		Log.i(TAG, "SetupMusicSysSearchDeviceFragment");
	}

	/**
	 * When false, initViews relabels the bottom buttons as back and OK, and MSG_STEP_NEXT only
	 * finishes the activity instead of opening a router step; the setter must be called before
	 * initViews for the labels to change.
	 */
	private boolean mNeedSetDeviceWifi = true;
	
	public void setmNeedSetDeviceWifi(boolean mNeedSetDeviceWifi) {
		this.mNeedSetDeviceWifi = mNeedSetDeviceWifi;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public int getFragmentLayoutResId() {
		return R.layout.fragment_setup_musicsys_base;
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		if (!mNeedSetDeviceWifi) { // 不需要给设备设置连接的WIFI
			mBottonBar.setPrevBtnText(getString(R.string.btn_back));
			mBottonBar.setNextBtnText(getString(R.string.ok));
			mBottonBar.setNextBtnDrawableRight(null);
			mBottonBar.setPrevBtnDrawableLeft(null);
		}
		// Prev closes the activity outright; Next passes mHandler and MSG_STEP_NEXT down, so the
		// nickname save can send MSG_STEP_NEXT itself once it completes.
		mBottonBar.addOnClickBtnListener(new SetupMusicSysBottomBarFragment.OnClickBtnListener() {
			@Override
			public void onClickPrev() {
				getActivity().finish();
			}

			@Override
			public void onClickNext() {
				// 设置音箱的昵称
				processNextBtn(mHandler, MSG_STEP_NEXT, -1);
			}

			@Override
			public void onClickOk() {

			}
		});

		mWifiSearcher = new WifiSearcher(getActivity(), new WifiSearcher.ISearchWifiListener() {
			@Override
			public void onISearchWifiFailed(WifiSearcher.ErrorType errorType) {
				Log.d(TAG, "search wifi failed="+errorType);
				// Scan callbacks can arrive after the fragment is detached or its view is gone, so
				// they are dropped then.
				if (!isAdded() || isViewDestroyed())
					return;

				// With the phone's own access point on, the user is asked to open Wi-Fi by hand
				// instead of Wi-Fi being reset; in both cases a new search is queued after 2 s.
				if (UtilWifi.getInstance().isWifiApEnabled(getActivity())) {
					InfoDialogFragment infoFragment = new InfoDialogFragment();
					infoFragment.setContent(getString(R.string.open_wifi_manually));
					infoFragment.setHasOkButton(true);
					infoFragment.setHasCancelButton(false);
					infoFragment.show(getFragmentManager());
				} else {
					UtilWifi.getInstance().resetWifi(getActivity());
				}
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isAdded())
							return;

						mHandler.sendEmptyMessage(MSG_SEARCH_DEVICE);
					}
				}, 2000);
			}

			@Override
			public void onISearchWifiSuccess(final List<ScanResult> results) {
				Log.d(TAG, "search wifi success="+results.size());
				if (!isAdded() || isViewDestroyed())
					return;

				// The branch below is chosen by the size of the manager's found-device map after
				// filtering, not by results.size().
				SetupMusicSysDataMgr.instance().filterSearchDevice(results);
				// mHandler runs on the main looper, so the UI work below happens on the main
				// thread, and the fragment state is checked again there.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!isAdded() || isViewDestroyed())
							return;

						// One device: connect straight away, and record its SSID with an empty
						// password as the reconnect target.
						if (SetupMusicSysDataMgr.instance().getmMapFindDevice().size() == 1) { // 如果是1台设备直接配置
							mConnectingDeviceScanResult = SetupMusicSysDataMgr.instance().getMatchFindDevice();
							SetupMusicSysDataMgr.instance().setmReConnectSSID(getConnectingDeviceSSID());
							SetupMusicSysDataMgr.instance().setmReConnectPWD("");
							mHandler.sendEmptyMessage(MSG_START_CONNECT_DEVICE);
						} else if (SetupMusicSysDataMgr.instance().getmMapFindDevice().size() > 1) {
							// Several devices: the map values are copied in map iteration order,
							// and the picker is shown after 1 ms; tapping an item stores that scan
							// result and sends MSG_START_CONNECT_DEVICE.
							final List<ScanResult> scanResultList = new ArrayList<ScanResult>();
							Iterator<Map.Entry<String, ScanResult>> it = SetupMusicSysDataMgr.instance().getmMapFindDevice().entrySet().iterator();
							while (it.hasNext()) {
								Map.Entry<String, ScanResult> entry = it.next();
								Log.d(TAG, "find device=" + entry.getKey());
								scanResultList.add(entry.getValue());
							}

							// 延后显示设备选择列表
							mHandler.postDelayed(new EasyRunnable(scanResultList) {
								@Override
								public void run() {
									if (!isAdded()) {
										return;
									}

									List<ScanResult> results = (List<ScanResult>) mObject1;
									SelectDeviceFragment selectDeviceFragment = new SelectDeviceFragment();
									selectDeviceFragment.setInfoList(results);
									selectDeviceFragment.addOnClickItemListener(new SelectDeviceFragment.OnClickItemListener() {
										@Override
										public void onClickItem(int index, ScanResult scanResult) {
											mConnectingDeviceScanResult = scanResult;
											mHandler.sendEmptyMessage(MSG_START_CONNECT_DEVICE);
										}
									});
									showUniqueFragment(selectDeviceFragment);
								}
							}, 1);
						} else {
							// Post-decrement: starting at 3, empty scans seen at 3, 2 and 1
							// trigger a Wi-Fi reset and rescan, and the fourth empty scan sees 0,
							// shows not found, restores 3 and leaves the page after 2 s.
							if (mTrySearchTimes-- == 0) {
								mTrySearchTimes = TRY_SEARCH_TIMES;
								alert(getResources().getString(R.string.not_found_device));
								Log.d(TAG, "not found device");
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (!isAdded()) {
											return;
										}

										mHandler.sendEmptyMessage(MSG_STEP_PREV_PAGE);
									}
								}, 2000);
							} else {
								UtilWifi.getInstance().resetWifi(getActivity());
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (!isAdded()) {
											return;
										}

										mHandler.sendEmptyMessage(MSG_SEARCH_DEVICE);
									}
								}, 2000);
							}
						}
					}
				});
			}

			@Override
			public void onISearchFinish() {
				mIsStartSearch = false;
			}
		});

		// The new searcher has no scan running yet, so the guard in startSearch is reopened.
		mIsStartSearch = false;

		mDeviceInfoFragment = new DeviceinfoFragment();
		mDeviceInfoFragment.setBottomBar(mBottonBar);

		// Each visit to this page starts with a fresh attempt count.
		mCommTryTimes = 0;

		// Info already fetched for the same device: skip searching and show it; otherwise show the
		// busy view and begin the search chain.
		if (SetupMusicSysDataMgr.instance().ismIsHasGetDeviceInfo() && !SetupMusicSysDataMgr.instance().ismIsConnectOtherDevice()) {
			mHandler.sendEmptyMessage(MSG_SHOW_DEVICE_INFO);
		} else {
			setShowBusyViewFragmentTip1(getString(R.string.config_device));
			showBusyViewFragment(null);
			mHandler.sendEmptyMessage(MSG_SEARCH_DEVICE);
		}
	}

	/**
	 * Three paths. With the direct-link flag set, it opens the hotspot Wi-Fi activity and restores
	 * the default query address. On Android 7.1 or later, it opens the phone hotspot activity.
	 * Otherwise it sends the local hotspot SSID and password with WPA to the device at the setup
	 * address. Success then sends MSG_CONNECT_DEVICE, and failure shows a dialog whose retry id
	 * MSG_SET_HOTSPOT reruns this method.
	 */
	private void showSettingHotSpot() {
		if (mAppContext.WifiSetFormDirectLink){
			Intent intent = new Intent();
			intent.setClass(getActivity(), SetupMusicSysHotpointSetWiFiActivity.class);
			startActivity(intent);
			mAppContext.mQueryIpAddr = AppContext.DEFAULT_QueryIpAddr;
			return;
		}
		if (AppContext.getSdkVersionNumber() >= AppContext.getAndroid7_1_SdkVersionNumber()) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), SetupMusicSysSetPhoneHotspotActivity.class);
			startActivity(intent);
		} else {
			showBusyViewFragment(getResources().getString(R.string.sending_wifi_info) + getResources().getString(R.string.success));
			HashMap<String, Object> data = new HashMap<>();
			data.put("ssid", mAppConfig.getLocalHotspotName());
			data.put("password", mAppConfig.getLocalHotspotPassword());
			data.put("security", "WPA");
			BcsCommonRequest.setWifi(new BcsConfig(SetupMusicSysDataMgr.instance().getmSetupQueryIpAddr(),
							SetupMusicSysDataMgr.instance().getmSetupQueryPort(), AppContext.QUERY_TIMEOUT_DEFAULT),
					data, new IBcsDataCallback<DeviceResultInfo>() {
						@Override
						public void onSuccess(DeviceResultInfo data) {
							// Not guarded by isAdded here, but handleMessage drops the message if
							// the fragment is detached.
							mHandler.sendEmptyMessage(MSG_CONNECT_DEVICE);
						}

						@Override
						public void onError(int errorCode, String message) {
							if (!isAdded()) {
								return;
							}
							dismissBusyViewFragment();
							mBottonBar.setPrevBtnEnabled(true);
							showSelectOperatorFragment(getString(R.string.config_device), getResources().getString(R.string.sending_wifi_info) + getResources().getString(R.string.fail), getString(R.string.retry), MSG_SET_HOTSPOT);
						}
					});
		}
	}

	// 开启手机热点并打开连接设备页面
	private void jumpConnectDevice() {
		// Records the phone hotspot as the network the device should join, and marks the phone as
		// access point, before the hotspot is switched on and the connect activity is opened in
		// new-device mode.
		SetupMusicSysDataMgr.instance().setmConnWifiSSID(mAppConfig.getLocalHotspotName());
		SetupMusicSysDataMgr.instance().setmConnWifiPwd(mAppConfig.getLocalHotspotPassword());
		SetupMusicSysDataMgr.instance().setmRouteType(SetupMusicSysDataMgr.ROUTE_TYPE_PHONE_HOTPOT);
		SetupMusicSysDataMgr.instance().setmIsPhoneAsAP(true);
		UtilWifi.getInstance().setWifiAp(getActivity(), true);
		Intent intent = new Intent();
		intent.putExtra("KEY_OPEN_MODE", OpenExistMusicSysActivity.OPEN_MODE_CONFIG_NEW_DEVICE);
		intent.setClass(getActivity(), OpenExistMusicSysActivity.class);
		startActivity(intent);
	}

	private void showDeviceInfo() {
		if (mDeviceInfoFragment != null) {
			// A setup address still equal to the default means the phone is talking over the
			// device's own hotspot (set on MSG_CONNECT_WIFIHOST_SUCCESS), so that hotspot is
			// flagged for closing later.
			if (SetupMusicSysDataMgr.instance().getmSetupQueryIpAddr().equals(AppContext.DEFAULT_QueryIpAddr)) {
				SetupMusicSysDataMgr.instance().setmIsNeedCloseDeviceHotspot(true);
			}
			mDeviceInfoFragment.updateData();
			showUniqueFragment(mDeviceInfoFragment);
		}
		// Buttons are enabled even when no info fragment exists.
		mBottonBar.setPrevBtnEnabled(true);
		mBottonBar.setNextBtnEnabled(true);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	//启动设备搜索
	private void startSearch() {
		// The flag blocks overlapping scans and is cleared in onISearchFinish; Next stays disabled
		// while searching.
		if (mWifiSearcher != null && !mIsStartSearch) {
			mIsStartSearch = true;
			mBottonBar.setNextBtnEnabled(false);
			setShowBusyViewFragmentTip2(getString(R.string.searching) + getString(R.string.audio));
			mWifiSearcher.search();
		}
	}

	private String getConnectingDeviceSSID() {
		// No chosen device gives an empty string, which startConnectDevice treats as not found.
		return mConnectingDeviceScanResult != null ? mConnectingDeviceScanResult.SSID : "";
	}

	//启动连接设备
	private void startConnectDevice() {
		String ssid = getConnectingDeviceSSID();
		// Any earlier connection attempt is stopped first, so results reported on mHandler come
		// from this attempt.
		UtilWifi.getInstance().stopConnectWifiHost();

		if (!ssid.isEmpty()) {
			String deviceName = Str.getDevicePrefixSSID(ssid);
			setShowBusyViewFragmentTip2(getResources().getString(R.string.connecting) + " " + deviceName);
			// A false return sends the failure code locally, so it takes the same counted retry
			// path as a failure reported later by UtilWifi.
			if (!UtilWifi.getInstance().connectWifiHost(getActivity(), mHandler, ssid, "")) {
				mHandler.sendEmptyMessage(UtilWifi.MSG_CONNECT_WIFHHOST_FAIL); // 连接失败
			}
		} else { //表示没搜到
			// With no device SSID, the phone hotspot route is used instead of joining a device
			// hotspot.
			mHandler.sendEmptyMessage(MSG_SET_HOTSPOT);
		}
	}

	// 停止搜索和连接，清除待处理消息
	@Override
	void release() {
		// The listener is cleared before the search is completed so a finishing scan cannot call
		// back into this fragment; only the five codes in ARRAY_HANDLER_MSG are removed from the
		// queue.
		super.release();

		mWifiSearcher.setmISearchWifiListener(null);
		mWifiSearcher.compliteSearch();

		UtilWifi.getInstance().stopConnectWifiHost();
		clearHandleMsg(ARRAY_HANDLER_MSG, mHandler);
	}

	@Override
	public boolean processNextBtn(Handler parentHandler, int MSG_ID, int data) {
		if (mDeviceInfoFragment != null && mDeviceInfoFragment.isAdded() && mDeviceInfoFragment.isShowed()) {
			boolean isNeedWait = mDeviceInfoFragment.setDeviceNickName(parentHandler, MSG_ID, data);
			if (isNeedWait) {
				mBottonBar.setNextBtnEnabled(false);
			}
			return true;
		}

		return false;
	}

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The name is derived before the isAdded check and is only used by the
			// MSG_GET_DEVICE_INFO text.
			String deviceName = Str.getDevicePrefixSSID(getConnectingDeviceSSID());

			if (!isAdded()) { 
				Log.i(TAG, "!isAdded()");
				return;
			}

			switch (msg.what) {
				case MSG_SEARCH_DEVICE:
					startSearch();
					break;
				case MSG_START_CONNECT_DEVICE:
					startConnectDevice();
					break;
				case MSG_STEP_PREV_PAGE:
					getActivity().finish();
					break;
				case MSG_STEP_NEXT:  //下一步
					mBottonBar.setNextBtnEnabled(true);
					// finish() only schedules closing, so getActivity() is still usable below to
					// start the next screen.
					getActivity().finish();

					if (mNeedSetDeviceWifi) { //需要给设备设置连接的WiFi

						String connSSID = SetupMusicSysDataMgr.instance().getCurrentPhoneConnectWifSSID();
						Intent intent = new Intent();
						// With no SSID for the phone's current Wi-Fi, the route picker opens and
						// is told to open the following page itself; otherwise route settings open
						// directly.
						if (connSSID == null || connSSID.isEmpty()) { //WIFI没连接就让用户去选择wifi
							SetupMusicSysSelectRouteActivity.setmIsNeedCreateNextActivity(true);
							intent.setClass(getActivity(), SetupMusicSysSelectRouteActivity.class);
						} else {
							intent.setClass(getActivity(), SetupMusicSysSetRouteActivity.class);
						}
						startActivity(intent);
					}
					break;
				case MSG_SHOW_DEVICE_INFO:
					showDeviceInfo();
					break;
				case MSG_GET_DEVICE_INFO:
					setShowBusyViewFragmentTip2(getString(R.string.get) + " " + deviceName + " " + getString(R.string.infomation));
					showBusyViewFragment(null);

					// 获取设备信息
					{
						// Success stores the DeviceInfo2, moves on to the hotspot setup and resets
						// the attempt count. On error, each failure is counted. Below the limit, a
						// retry toast is shown and a delayed MSG_GET_DEVICE_INFO is posted. At the
						// limit, a dialog with retry id MSG_GET_DEVICE_INFO is shown, and any
						// non-empty error message is appended to its text.
						BcsCommonRequest.getDeviceInfo2(
								new BcsConfig(SetupMusicSysDataMgr.instance().getmSetupQueryIpAddr(),
										SetupMusicSysDataMgr.instance().getmSetupQueryPort(), AppContext.QUERY_TIMEOUT_DEFAULT),
								null,
								new IBcsDataCallback<DeviceInfo2>() {
							@Override
							public void onSuccess(DeviceInfo2 data) {
								SetupMusicSysDataMgr.instance().setmSetupDeviceInfo2(data);

								{
									showSettingHotSpot();
								}

								resetCommTryTimes();
							}

							@Override
							public void onError(int errorCode, String message) {
								if (!isAdded()) {
									return;
								}
								accuCommTryTimes();
								if (isExceedMaxTryTimes()) {
									String text = getResources().getString(R.string.get_audio_info) + getResources().getString(R.string.fail);
									if (!message.isEmpty()) {
										text += " msg:"+message;
									}
									dismissBusyViewFragment();
									mBottonBar.setPrevBtnEnabled(true);
									showSelectOperatorFragment(getString(R.string.config_device), text, getString(R.string.retry), MSG_GET_DEVICE_INFO);
								} else {
									if (getActivity() != null && getResources() != null) {
										String tip = getString(R.string.retry) + getResources().getString(R.string.get_audio_info) + "...";
										showToast(tip, true);
									}
									postDelayHandlerMsg(mHandler, MSG_GET_DEVICE_INFO);
								}
							}
						});
						break;
					}
				case MSG_SET_HOTSPOT: //没搜到设备时设置热点
					{
						showSettingHotSpot();
						break;
					}
				case MSG_CONNECT_DEVICE: //用本地手机热点连接音箱
					jumpConnectDevice();
					break;
				default:

					switch (msg.what) {
						// These codes are reported on mHandler by connectWifiHost, and the failure is also
						// sent locally. They must stay clear of the MSG_ values 1 to 8. Each one
						// counts as an attempt, and the shared counter decides between retrying
						// and showing the retry dialog.
						case UtilWifi.MSG_CONNECT_WIFHHOST_FAIL: // 连接失败
						case UtilWifi.MSG_CONNECT_WIFIHOST_TIMEOUT: // 连接超时
						case UtilWifi.MSG_COMMECT_WIFIHOST_MISMATCH_NAME: // 名称不匹配
						{
							// Timeout and fail get their own texts; the only remaining code, name
							// mismatch, gets a name-not-match text.
							String tipInfo = msg.what == UtilWifi.MSG_CONNECT_WIFIHOST_TIMEOUT ? getResources().getString(R.string.timeout) :
									msg.what == UtilWifi.MSG_CONNECT_WIFHHOST_FAIL ? getResources().getString(R.string.fail) :
											getString(R.string.name) + getString(R.string.not) + getString(R.string.match);
							accuCommTryTimes();
							if (!isExceedMaxTryTimes()) { // 没超过最大次数则继续尝试
								mHandler.sendEmptyMessage(MSG_START_CONNECT_DEVICE);
							} else {
								dismissBusyViewFragment();
								showSelectOperatorFragment(getString(R.string.config_device), tipInfo, getString(R.string.retry), MSG_START_CONNECT_DEVICE);
							}
						}
						break;
						case UtilWifi.MSG_CONNECT_WIFIHOST_SUCCESS: { // 已连接设备热点，获取设备信息
							// The phone is now on the device's hotspot, so requests go to the
							// default address; the count is reset so the info request gets its own
							// full set of attempts.
							SetupMusicSysDataMgr.instance().setmSetupQueryIpAddr(AppContext.DEFAULT_QueryIpAddr);
							resetCommTryTimes();
							mHandler.sendEmptyMessage(MSG_GET_DEVICE_INFO);
							break;
						}
						default:
					}
			}
		}
	};

	@Override
	public void onSelectOperatorFragmentBtnOk(int buttonId) {
		super.onSelectOperatorFragmentBtnOk(buttonId);
		if (buttonId != -1) {
			mHandler.sendEmptyMessage(buttonId);
		}
	}

	@Override
	public boolean processBackKey() {
		// Back leaves through MSG_STEP_PREV_PAGE, which is dropped if the fragment is detached;
		// returning true marks the key as handled.
		mHandler.sendEmptyMessage(MSG_STEP_PREV_PAGE);

		return true;
	}

	@Override
	public String getFragmentName() {
		return CLASS_NAME;
	}

}
