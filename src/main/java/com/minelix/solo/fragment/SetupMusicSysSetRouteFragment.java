/*
 * Collects the Wi-Fi network the phone is currently on, plus a password, and hands them on to the
 * sound-box network-setup screen. initViews loads saved passwords, fills in the SSID from the live
 * connection and pre-fills any stored password. Pressing Next queues MSG_TRY_SEND_WIFI_INFO on
 * mHandler. That step saves the password and writes the credentials into the shared
 * SetupMusicSysDataMgr singleton before starting SetupMusicSysWifiSCActivity. onActivityResult
 * turns the returned codes into failure tips or a Wi-Fi reconnect. The reconnect reports back
 * through the same handler.
 */
package com.minelix.solo.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.minelix.ams501lib.communicate.BcsCommonRequest;
import com.minelix.ams501lib.communicate.BcsConfig;
import com.minelix.ams501lib.communicate.IBcsDataCallback;
import com.minelix.ams501lib.communicate.data.DeviceResultInfo;
import com.minelix.dms500.AppContext;
import com.minelix.library.text.Str;
import com.minelix.solo.OpenExistMusicSysActivity;
import com.minelix.solo.R;
import com.minelix.solo.SetupMusicSysSelectRouteActivity;
import com.minelix.solo.SetupMusicSysSetRouteActivity;
import com.minelix.solo.SetupMusicSysWifiSCActivity;
import com.minelix.solo.util.SetupMusicSysDataMgr;
import com.minelix.solo.util.UtilWifi;

import org.json.JSONException;
import org.json.JSONObject;

public class SetupMusicSysSetRouteFragment extends SetupMusicSysBaseSupportFragment
{
	private static final String					TAG						= "SetupMusicSysSetRoute";
	private static final String					CLASS_NAME				= "SetupMusicSysSetRouteFragment";

	/**
	 * The codes work out to 3, 4, 6, 7 and 8, and mHandler's switch also handles UtilWifi's fail
	 * and timeout codes.
	 */
	private static final int					MSG_BASE				= 1;
	public static final int						MSG_TRY_SEND_WIFI_INFO	= MSG_BASE + 2;									// 尝试发送wifi信息给设备
	private static final int					MSG_READ_SETTING_WIFI	= MSG_BASE + 3;									// 读取设置wifi
	private static final int					MSG_CONNECT_DEVICE		= MSG_BASE + 5;									// 连接设备
	private static final int					MSG_FINISH				= MSG_BASE + 6;									// 结束界面
	private static final int					MSG_RECONNECTED_WIFI	= MSG_BASE + 7;

	private TextView							mTipView				= null;
	private TextView							mTvSSID					= null;
	private EditText							mEtPwd					= null;

	private ImageButton							mImageShowPwdButton		= null;

	/**
	 * Starts true to match the visible-password input type that initViews sets; the eye button
	 * flips it.
	 */
	private boolean								mIsShowPwd				= true;											// 默认为显示;
	private String								mSSID					= "";

	/**
	 * Static, so the saved SSID-to-password map is loaded from mAppConfig once and then shared by
	 * every instance of this fragment.
	 */
	private static JSONObject					mJsonWifiPasswords;

	/**
	 * Synchronized together with the getter so that a stop flag written on one thread is seen by
	 * the other.
	 */
	@Override
	public synchronized void setmIsStopHandlerMsg(boolean isStop)
	{
		mIsStopHandlerMsg = isStop;
	}

	@Override
	public synchronized boolean getmIsStopHandlerMsg()
	{
		return mIsStopHandlerMsg;
	}

	@Override
	public int getFragmentLayoutResId()
	{
		return R.layout.fragment_setup_musicsys_set_route;
	}

	@Override
	public String getFragmentName()
	{
		return CLASS_NAME;
	}

	@Override
	public void initViews(View view)
	{
		super.initViews(view);
		// Prev closes the hosting activity and Next starts the send; both only act while
		// isShowed() is true, so clicks on a hidden fragment are ignored.
		mBottonBar.addOnClickBtnListener(new SetupMusicSysBottomBarFragment.OnClickBtnListener() {
			@Override
			public void onClickPrev()
			{
				if (isShowed())
				{
					getActivity().finish();
				}
			}

			@Override
			public void onClickNext()
			{
				if (isShowed())
				{// 仅仅用于发送配置命令
					sendRouteInfo();
				}
			}

			@Override
			public void onClickOk()
			{
			}

		});

		mTipView = (TextView) view.findViewById(R.id.tv_fail_tip_fragment_setup_musicsys_set_route);
		mTvSSID = (TextView) view.findViewById(R.id.tv_ssid_fragment_setup_musicsys_set_route);
		mEtPwd = (EditText) view.findViewById(R.id.et_pwd_fragment_setup_musicsys_set_route);
		mImageShowPwdButton = (ImageButton) view.findViewById(R.id.imgbtn_show_passwrod_fragment_setup_musicsys_set_route);

		// 显示隐藏wifi密码
		mImageShowPwdButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The icon is updated before the input type so the two stay in step on every
				// toggle.
				mIsShowPwd = !mIsShowPwd;
				updateShowPasswordButton();
				if (mIsShowPwd)
				{
					mEtPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
				else
				{
					mEtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});

		// The view is rebuilt on each initViews, so the visibility state and stop flag are reset
		// to their defaults here.
		mIsStopHandlerMsg = false;
		mIsShowPwd = true;
		updateShowPasswordButton();

		mEtPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

		// Loaded only when still null, which keeps edits already made through the static map from
		// being overwritten.
		if (mJsonWifiPasswords == null)
		{
			mJsonWifiPasswords = mAppConfig.getWifiPasswords();
		}

		// Must run after mJsonWifiPasswords is loaded, because setSSID looks up the saved password
		// for the detected SSID.
		setSSID(mSSID);
	}

	public boolean isBusy()
	{
		return isShowBusyViewFragment();
	}

	/**
	 * Created without a Looper argument, so it is bound to the thread that builds the fragment;
	 * every message below runs on that thread.
	 */
	private Handler			mHandler	= new Handler() {
											@Override
											public void handleMessage(Message msg)
											{
												super.handleMessage(msg);
												// Drops messages that arrive after the view is gone
												// or the fragment is detached, including delayed
												// retries still queued.
												if (isViewDestroyed() || !isAdded())
												{
													return;
												}

												switch (msg.what)
												{
													case MSG_TRY_SEND_WIFI_INFO:
														String pwd = getPwd();
														try
														{
															// Stores the typed password under the current SSID,
															// replacing any older entry, so it is pre-filled
															// next time this network is detected.
															mJsonWifiPasswords.put(mSSID, pwd);
														}
														catch (JSONException e)
														{
															e.printStackTrace();
														}
														// The map is persisted before the activity is
														// launched, so the password is kept even if the
														// setup that follows fails.
														mAppConfig.setWifiPasswords(mJsonWifiPasswords);
														SetupMusicSysDataMgr.instance().setmConnWifiSSID(mSSID);
														SetupMusicSysDataMgr.instance().setmConnWifiPwd(pwd);
														SetupMusicSysDataMgr.instance().setmIsPhoneAsAP(false);
														if (getActivity() != null && !isViewDestroyed())
														{
															Log.d(TAG, "start SetupMusicSysWifiSCActivity");
															FragmentActivity activity = getActivity();
															Intent it = new Intent(activity, SetupMusicSysWifiSCActivity.class);
															// 2001 is the request code that onActivityResult
															// looks for; RESULT_CODE_WIFI_SC_FAIL is the result code it treats as a
															// failed sound-box network setup.
															startActivityForResult(it, 2001);
														}
														break;

													case MSG_READ_SETTING_WIFI: {
														// The first argument is empty, so only the posted
														// part runs: it shows the "reading" busy text
														// without closing it or enabling any button.
														updateReqDevSendMsgResultView("", false, -1,
																getResources().getString(R.string.read_setting_device_wifi) + "...", -1);
														String deviceIp = SetupMusicSysDataMgr.instance().getmSetupQueryIpAddr();
														int port = SetupMusicSysDataMgr.instance().getmSetupQueryPort();

														BcsCommonRequest.readSettingWifi(new BcsConfig(deviceIp, port, AppContext.QUERY_TIMEOUT_DEFAULT), null,
																new IBcsDataCallback<DeviceResultInfo>() {
																	@Override
																	public void onSuccess(DeviceResultInfo info)
																	{
																		String tips;
																		boolean isSuccess;
																		String result = info.result.toString();
																		if (result.equals("ok"))
																		{
																			tips = getResources().getString(R.string.read_setting_device_wifi)
																					+ getResources().getString(R.string.success);
																			isSuccess = true;
																		}
																		else if (result.equals("busy"))
																		{
																			tips = getResources().getString(R.string.read_setting_device_wifi)
																					+ getResources().getString(R.string.busy);
																			isSuccess = false;
																		}
																		else
																		{
																			tips = getResources().getString(R.string.read_setting_device_wifi)
																					+ getResources().getString(R.string.fail);
																			isSuccess = false;
																		}

																		// Only "ok" counts as success. Any other result
																		// counts one attempt; past the limit it closes the
																		// busy view, re-enables Prev (event code 1) and
																		// shows a retry choice.
																		if (!isSuccess)
																		{
																			accuCommTryTimes();
																			showBusyViewFragment(tips);
																			if (isExceedMaxTryTimes())
																			{
																				updateReqDevSendMsgResultView(tips, true, 1, "", -1);
																				showSelectOperatorFragment(
																						getString(com.minelix.solo.R.string.config_device), tips, getString(com.minelix.solo.R.string.retry),
																						4);
																			}
																			else
																			{
																				// Below the limit the attempt counter is reset, and
																				// the same message is posted again after a delay.
																				resetCommTryTimes();
																				postDelayHandlerMsg(mHandler, MSG_READ_SETTING_WIFI);
																			}
																		}
																	}

																	@Override
																	public void onError(int errorCode, String errorMsg)
																	{
																		// Transport errors follow the same count-then-retry
																		// path as a non-ok result, but the final dialog
																		// reports that sending the command failed.
																		accuCommTryTimes();
																		if (isExceedMaxTryTimes())
																		{
																			String tips = getResources().getString(R.string.read_setting_device_wifi)
																					+ getResources().getString(R.string.fail);
																			updateReqDevSendMsgResultView(tips, true, 1, "", -1);

																			showSelectOperatorFragment(
																					getString(com.minelix.solo.R.string.config_device), getResources().getString(R.string.send_cmd)
																							+ getString(com.minelix.solo.R.string.fail), getString(com.minelix.solo.R.string.retry), 4);
																		}
																		else
																		{
																			/* 显示失败继续请求 */
																			final String failedBusyTitle = getString(com.minelix.solo.R.string.retry)
																					+ getResources().getString(R.string.read_setting_device_wifi) + "...";
																			showBusyViewFragment(failedBusyTitle);
																			resetCommTryTimes();
																			postDelayHandlerMsg(mHandler, MSG_READ_SETTING_WIFI);
																		}
																	}
																});
													}
														break;

													case MSG_CONNECT_DEVICE:
														jumpConnectDevice();
														break;

													case MSG_FINISH:
														getActivity().finish();
														break;
													case MSG_RECONNECTED_WIFI:
														// mHandler is passed to UtilWifi. A false return
														// means the attempt did not start, so the fail code
														// is sent at once and handled by the case below.
														if (!UtilWifi.getInstance().connectWifiHost(getActivity(), mHandler, SetupMusicSysDataMgr.instance().getmReConnectSSID(),
																SetupMusicSysDataMgr.instance().getmReConnectPWD()))
														{
															mHandler.sendEmptyMessage(UtilWifi.MSG_CONNECT_WIFHHOST_FAIL);
														}
														break;
													// Both the immediate failure and UtilWifi's fail and
													// timeout codes end here: the busy view closes and
													// the phone-network failure tip is shown.
													case UtilWifi.MSG_CONNECT_WIFHHOST_FAIL:
													case UtilWifi.MSG_CONNECT_WIFIHOST_TIMEOUT:
														dismissBusyViewFragment();
														showConfigPhoneNetworkFailMsg();
														break;
													default:
														break;
												}
											}
										};

	public String getmSSID()
	{
		return mSSID;
	}

	public void sendRouteInfo()
	{
		// Only the SSID is checked; an empty password is accepted and passed on as is.
		if (mSSID.isEmpty())
		{
			alert(getResources().getString(R.string.SSID) + "  " + getResources().getString(R.string.input_not_allow_null));
			return;
		}
		// The work is queued rather than done inline, so the route type below is already set when
		// the message runs on the handler's thread.
		mHandler.sendEmptyMessage(MSG_TRY_SEND_WIFI_INFO);
		SetupMusicSysDataMgr.instance().setmRouteType(SetupMusicSysDataMgr.ROUTE_TYPE_THIRE_HOTPOT);
	}

	public String getPwd()
	{
		// Returns an empty string before the views exist, so callers never get null.
		return mEtPwd != null ? mEtPwd.getText().toString() : "";
	}

	private void setSSID(String ssid)
	{
		// The SSID shown always comes from the phone's current connection through UtilWifi, not
		// from the argument.
		mSSID = UtilWifi.getInstance().getConnectWifiSsid(getActivity());
		if (mTvSSID != null)
		{
			mTvSSID.setText(mSSID);
		}
		getPwdFromSave(mSSID);
	}

	private void showConfigPhoneNetworkFailMsg()
	{
		if (getActivity() == null || isViewDestroyed())
		{
			return;
		}
		String tip = getResources().getString(R.string.config_mobile_phone_network_fail_tip);

		mTipView.setText(tip);
	}

	private void showConfigSoundBoxNetworkFailMsg()
	{
		if (getActivity() == null || isViewDestroyed())
		{
			return;
		}
		String tip = getResources().getString(R.string.config_sound_box_network_fail_tip);
		mTipView.setText(tip);
	}

	private void cleanFailMsg()
	{
		if (getActivity() == null || isViewDestroyed())
		{
			return;
		}
		mTipView.setText("");
	}

	/**
	 * A non-empty busyTitle is shown right away; the rest is posted to mHandler. enableBtnEvent 1
	 * enables Prev, 2 enables Next, and -1 leaves both buttons alone.
	 */
	private void updateReqDevSendMsgResultView(String busyTitle, final boolean isCloseBusy, final int enableBtnEvent, final String nextBusyTitle,
			final int nextResDevCmdType, String... args)
	{
		if (!busyTitle.isEmpty())
		{
			showBusyViewFragment(busyTitle);
		}

		mHandler.post(new Runnable() {
			@Override
			public void run()
			{
				if (!nextBusyTitle.isEmpty())
				{
					showBusyViewFragment(nextBusyTitle);
				}

				int resDevCmdType = nextResDevCmdType;
				if (isCloseBusy)
				{
					dismissBusyViewFragment();
				}

				if (enableBtnEvent != -1)
				{
					if (enableBtnEvent == 1)
					{
						mBottonBar.setPrevBtnEnabled(true);
					}
					else if (enableBtnEvent == 2)
					{
						mBottonBar.setNextBtnEnabled(true);
					}
				}
			}
		});
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	private void jumpConnectDevice()
	{
		// Writes the same shared credentials as the send path, so the device-connection screen
		// reads the SSID and password entered here.
		SetupMusicSysDataMgr.instance().setmConnWifiSSID(mSSID);
		SetupMusicSysDataMgr.instance().setmConnWifiPwd(getPwd());
		SetupMusicSysDataMgr.instance().setmIsPhoneAsAP(false);

		Intent intent = new Intent();
		intent.putExtra("KEY_OPEN_MODE", OpenExistMusicSysActivity.OPEN_MODE_CONFIG_NEW_DEVICE);
		intent.setClass(getActivity(), OpenExistMusicSysActivity.class);
		// Started through the activity, so its result goes to the activity's onActivityResult
		// under REQ_CODE_CONNECT_DEVICE.
		getActivity().startActivityForResult(intent, SetupMusicSysSetRouteActivity.REQ_CODE_CONNECT_DEVICE);
	}

	private void updateShowPasswordButton()
	{
		if (mImageShowPwdButton != null)
		{
			if (mIsShowPwd)
			{
				mImageShowPwdButton.setImageResource(R.drawable.icon_switch_1_b);
			}
			else
			{
				mImageShowPwdButton.setImageResource(R.drawable.icon_switch_1_a);
			}
		}
	}

	private void getPwdFromSave(String ssid)
	{
		String password2 = "";
		// With no SSID, or no map loaded, the password field is left untouched.
		if (TextUtils.isEmpty(ssid) || mJsonWifiPasswords == null)
		{
			return;
		}

		try
		{
			// A missing key throws JSONException, which leaves password2 empty, so the field is
			// cleared for a network with no saved password.
			password2 = (String) mJsonWifiPasswords.get(ssid);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		if (mEtPwd != null)
		{
			mEtPwd.setText(password2);
			// Puts the cursor at the end of the pre-filled text, for example at 8 for an
			// 8-character password.
			mEtPwd.setSelection(password2.length());
		}
	}

	private String getShowReConnectSSID()
	{
		String reconnect = SetupMusicSysDataMgr.instance().getmReConnectSSID();
		AppContext.getInstance();
		// Names that AppContext matches as device SSIDs are shortened with Str.getDevicePrefixSSID
		// before they are shown in the busy text.
		if (AppContext.isNameMatchDevice(reconnect))
		{
			reconnect = Str.getDevicePrefixSSID(reconnect);
		}
		return reconnect;
	}

	private void openSelecRouteActivity()
	{
		Intent intent = new Intent();
		// Clears the select-route activity's static next-activity flag before launching it, so it
		// returns a result here instead of going on.
		SetupMusicSysSelectRouteActivity.setmIsNeedCreateNextActivity(false);
		intent.setClass(getActivity(), SetupMusicSysSelectRouteActivity.class);
		startActivityForResult(intent, SetupMusicSysSetRouteActivity.REQUEST_CODE_SELECT_ROUTE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
		switch (requestCode)
		{
			case SetupMusicSysSetRouteActivity.REQ_CODE_CONNECT_DEVICE:
				// After the device-connection screen returns, the phone reconnects to the SSID
				// stored in SetupMusicSysDataMgr, with busy text showing the network's display
				// name.
				showBusyViewFragment(getString(com.minelix.solo.R.string.connect) + getShowReConnectSSID());
				mHandler.sendEmptyMessage(MSG_RECONNECTED_WIFI);

				break;
			case 2001:
				// Only RESULT_CODE_WIFI_SC_FAIL shows the sound-box failure tip; any other result
				// code clears the tip.
				if (resultCode == SetupMusicSysWifiSCActivity.RESULT_CODE_WIFI_SC_FAIL)
				{
					showConfigSoundBoxNetworkFailMsg();
					String ssid = mTvSSID.getText().toString();
					String newssid = UtilWifi.getInstance().getConnectWifiSsid(getActivity());
					// The SSID is refreshed only when the phone now reports a non-empty network
					// that differs from the one shown; the password field is not reloaded here.
					if (newssid.length() > 0 && !ssid.equals(newssid))
					{
						mSSID = UtilWifi.getInstance().getConnectWifiSsid(getActivity());
						mTvSSID.setText(mSSID);
					}
				}
				else
				{
					cleanFailMsg();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reapplied on every resume so the bottom bar always shows an enabled Next and no OK
		// button on this step.
		mBottonBar.setNextBtnVisible(true);
		mBottonBar.setNextBtnEnabled(true);
		mBottonBar.setOkBtnVisible(false);
	}
	@Override
	void release() {
		// Closes any busy view left open by a pending read or reconnect once the base release has
		// run.
		super.release();
		dismissBusyViewFragment();
	}
}
