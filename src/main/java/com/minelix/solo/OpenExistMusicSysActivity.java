/*
 * Decides how to reconnect to a music system and hosts the fragments for that step.
 * startConnDevice takes the wifi and device details either from the new-device setup data or from
 * the last saved connection and stores the wifi details in AppContext. It then either shows
 * ConnectDeviceFragment or starts ConnectOtherDeviceActivity. Child fragments drive later steps by
 * sending message codes to mHandler, through mIProcessChildFragmentMsg or a handler reference, and
 * the handler swaps fragments, opens wifi settings, restarts setup or finishes. Messages that
 * arrive after the activity is stopped or destroyed are dropped.
 */
package com.minelix.solo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.minelix.dms500.AppConfig;
import com.minelix.dms500.AppContext;
import com.minelix.solo.fragment.BaseSupportFragment;
import com.minelix.solo.fragment.ConnectDeviceFragment;
import com.minelix.solo.fragment.OpenExistMusicSysFragment;
import com.minelix.solo.util.SetupMusicSysDataMgr;
import com.minelix.solo.util.UtilWifi;

public class OpenExistMusicSysActivity extends BaseSimpleSupportFragmentActivity
{
  private static final String TAG = "OpenExistMusicSysActivity";
  /**
   * Intent extra holding one of the OPEN_MODE values; when the extra is absent the mode is
   * OPEN_MODE_DEFAULT.
   */
  public static final String KEY_OPEN_MODE = "KEY_OPEN_MODE";
  public static final int OPEN_MODE_DEFAULT = 0;
  public static final int OPEN_MODE_FIND_NETWORK_DEVICE = 1;
  public static final int OPEN_MODE_CONFIG_NEW_DEVICE = 2;
  private int mOpenMode;
  public static final int MSG_CHECK_WIFI_CONFIG = 3;
  private static final int MSG_START_CONN_DEVICE = 4;
  private static final int MSG_OPEN_WIFI_SETTING = 5;
  public static final int MSG_RE_SETUP_MUSIC_SYS = 6;
  public static final int MSG_FINISH = 7;
  public static final int RESULT_CODE_GET_LIST_ITEM_COUNT = 2000;
  public static final String RESULT_KEY_GET_LIST_ITEM_COUNT = "key_get_list_item_count";
  private IProcessChildFragmentMsg mIProcessChildFragmentMsg = new IProcessChildFragmentMsg()
  {
    
	  public void onIProcessChildFragmentMsg(int msgID)
    {
      // -1 means no action; any other value is forwarded unchanged as a handler message code.
      if(msgID != -1)
      {
    	  mHandler.sendEmptyMessage(msgID);
      }
    }

    
  };
  /**
   * Set when the wifi settings screen is opened and cleared when the wifi check fragment is shown.
   */
  private boolean mIsCheckSetWifi = false;
  private BaseSupportFragment mCurrFragment = null;
  private Handler mHandler = new Handler()
  {
    public void handleMessage(Message paramAnonymousMessage)
    {
      super.handleMessage(paramAnonymousMessage);
      // A stopped or destroyed activity ignores every message, so late fragment callbacks cannot
      // replace fragments or start activities.
      if ((OpenExistMusicSysActivity.this.mIsStopped) || (OpenExistMusicSysActivity.this.mIsDestroyed))
        return;

      switch (paramAnonymousMessage.what)
      {
      default:
    	  break;
      case MSG_FinishOtherActivity:
        // close the other open activities
        OpenExistMusicSysActivity.this.mAppContext.finishOtherOpenActivity(OpenExistMusicSysActivity.this);
        break;
      case MSG_CHECK_WIFI_CONFIG:
        OpenExistMusicSysActivity.this.mIsCheckSetWifi = false;
        // The new fragment receives the handler and MSG_START_CONN_DEVICE, so it can post that
        // message back with a flag in arg1.
        OpenExistMusicSysActivity.this.mCurrFragment = new OpenExistMusicSysFragment();
        	((OpenExistMusicSysFragment)OpenExistMusicSysActivity.this.mCurrFragment).setmHandlerRef(OpenExistMusicSysActivity.this.mHandler, OpenExistMusicSysActivity.MSG_START_CONN_DEVICE);
        	OpenExistMusicSysActivity.this.replaceNewFragment(OpenExistMusicSysActivity.this.mCurrFragment);
        break;
      case MSG_START_CONN_DEVICE:
        int i = paramAnonymousMessage.arg1;
        boolean bl = false;
        // When arg1 equals START_GET_DEVICE_CONNECTION_FLAG, the mode returns to default so the
        // saved connection is used, and ConnectDeviceFragment is told to start getting the device
        // connection.
        if (i == OpenExistMusicSysFragment.START_GET_DEVICE_CONNECTION_FLAG)
        {
        	OpenExistMusicSysActivity.this.resetOpenMode();
          bl = true;
        }
        OpenExistMusicSysActivity.this.startConnDevice(bl);	
        break;
      case MSG_OPEN_WIFI_SETTING:
        OpenExistMusicSysActivity.this.mIsCheckSetWifi = true;
        UtilWifi.getInstance().showWifiSetting(OpenExistMusicSysActivity.this);
        break;
      case MSG_RE_SETUP_MUSIC_SYS:
    	  Intent msgIntentMain = new Intent();
    	  msgIntentMain.setClass(OpenExistMusicSysActivity.this, SetupMusicSysSetRouteActivity.class);
    	  // The setup data is initialised before the route activity starts.
    	  SetupMusicSysDataMgr.instance().initSetupMusicSysData();
    	  OpenExistMusicSysActivity.this.startActivity(msgIntentMain);
    	  break;
      case MSG_FINISH:
    	  OpenExistMusicSysActivity.this.finish();
    	  break;
      }
    }
  };
  private String mConnSSID = "";
  private String mConnWifiPwd = "";
  private String mConnDevName = "";
  private String mDevNickName = "";
  private String mDevMacAddr = "";
  private AppContext mAppContext = null;
  private AppConfig mAppConfig = null;
  /**
   * Message codes passed to clearHandleMsg in onDestroy.
   */
  private static final int ARRAY_HANDLER_MSG[] =
	  { MSG_CHECK_WIFI_CONFIG, MSG_START_CONN_DEVICE, MSG_OPEN_WIFI_SETTING, MSG_RE_SETUP_MUSIC_SYS, MSG_FINISH };

  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_base);
    
    // The mode starts at default, so a null intent leaves it there.
    resetOpenMode();
    
    Intent intent = getIntent();
    if (intent != null) {
    	mOpenMode = intent.getIntExtra(KEY_OPEN_MODE, OPEN_MODE_DEFAULT);
    }
    
    mAppContext = AppContext.getInstance();
    mAppConfig = AppConfig.getAppConfig(this);
    startConnDevice(false);
  }
  
  private void resetOpenMode() {
    mOpenMode = OPEN_MODE_DEFAULT;
  }
  
  private void startConnDevice(boolean changeWifi) {
	  // New-device mode reads the values just entered during setup; every other mode uses the last
	  // connection saved in AppConfig.
	  if (mOpenMode == OPEN_MODE_CONFIG_NEW_DEVICE) {
		  mConnSSID = SetupMusicSysDataMgr.instance().getmConnWifiSSID();
		  mConnWifiPwd = SetupMusicSysDataMgr.instance().getmConnWifiPwd();
		  mConnDevName = SetupMusicSysDataMgr.instance().getmSetupDeviceInfo2().devicename;
		  mDevNickName = SetupMusicSysDataMgr.instance().getmSetupDeviceInfo2().nickname;
	  } else {
		  mConnSSID = mAppConfig.getLastPhoneConnectWifiName();
		  mConnWifiPwd = mAppConfig.getLastPhoneConnectWifiPassword();
		  mConnDevName = mAppConfig.getLastConnectDeviceName();
		  mDevNickName = mAppConfig.getLastConnectDeviceNickName();
	  }
	  mAppContext.updateCurrentConnectWifiInfo(mConnSSID, mConnWifiPwd);

	  // Only default and new-device modes with a non-empty SSID and device name connect here. For
	  // example, mode 1, or mode 0 with an empty saved SSID, falls through to
	  // ConnectOtherDeviceActivity.
	  if (((mOpenMode == OPEN_MODE_DEFAULT) || (mOpenMode == OPEN_MODE_CONFIG_NEW_DEVICE))
			  && !mConnSSID.isEmpty() && !mConnDevName.isEmpty()) {
		  //开始搜索设备
		  mHandler.sendEmptyMessage(MSG_FinishOtherActivity);
		  // The close-other-activities message just posted runs after this method returns; before
		  // the fragment is shown it receives the change-wifi flag, the message callback and both
		  // device names.
		  mCurrFragment = new ConnectDeviceFragment();
		  ((ConnectDeviceFragment)mCurrFragment).setmIsStartGetDeviceConnection(changeWifi);
		  ((ConnectDeviceFragment)mCurrFragment).setmIProcessChildFragmentMsg(mIProcessChildFragmentMsg);
		  ((ConnectDeviceFragment)mCurrFragment).setmNickName(mDevNickName);
		  ((ConnectDeviceFragment)mCurrFragment).setmConnDevName(mConnDevName);

		  replaceNewFragment(mCurrFragment);
		  return;
	  }
	  	
	  	Intent msgIntent = new Intent();
	  	// The other activity is started with SHOW_TIPS_KEY false, and this activity is not
	  	// finished here.
	  	msgIntent.putExtra("SHOW_TIPS_KEY", false);
	  	msgIntent.setClass(this, ConnectOtherDeviceActivity.class);
	  	startActivity(msgIntent);
  }

  public void changeBackgroundImage(int paramInt)
  {
    View localView = findViewById(R.id.root);
    if (localView != null)
    {
      localView.setBackgroundResource(paramInt);
    }
  }

  public interface IProcessChildFragmentMsg
  {
    public void onIProcessChildFragmentMsg(int paramInt);
  }

  public void onBackPressed()
  {
    // While the wifi check fragment is current, back returns its list item count to the caller
    // under RESULT_CODE_GET_LIST_ITEM_COUNT instead of using the normal back handling.
    if ((this.mCurrFragment instanceof OpenExistMusicSysFragment))
    {
      int itemCount = ((OpenExistMusicSysFragment)this.mCurrFragment).getListItemCount();
      Intent resIntent = new Intent();
      resIntent.putExtra(RESULT_KEY_GET_LIST_ITEM_COUNT, itemCount);
      setResult(RESULT_CODE_GET_LIST_ITEM_COUNT, resIntent);
      finish();
    }
    else
    {
      super.onBackPressed();
    }
  }
  protected void onDestroy()
  {
	  super.onDestroy();
	  // Asks clearHandleMsg to drop pending mHandler messages with the listed codes.
	  clearHandleMsg(ARRAY_HANDLER_MSG, mHandler);
  }

  
  protected void onResume() {
	  super.onResume();
  }

  public int getContainerResId() {
	  return R.id.content;
  }
}
