/*
 * Hosts ServerMessageFragment in the base layout. Before showing it, tints the system bars, saves
 * the phone's current wifi SSID into the setup data and posts a request to close the app's other
 * open activities. The handler reacts only to MSG_FinishOtherActivity.
 */
package com.minelix.solo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.minelix.solo.fragment.ServerMessageFragment;
import com.minelix.solo.util.SetupMusicSysDataMgr;
import com.minelix.solo.util.SystemBarTintManager;
import com.minelix.solo.util.UtilWifi;

public class ServerMessageActivity extends BaseSimpleSupportFragmentActivity {

	private final String TAG = "ServerMessageActivity";
	ServerMessageFragment mServerMessageFragment;

	@Override
	protected boolean hasMpd() {
		return false;
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_FinishOtherActivity) {
				mAppContext.finishOtherOpenActivity(ServerMessageActivity.this);
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		// 激活状态栏设置
		tintManager.setStatusBarTintEnabled(true);
		// 激活导航栏设置
		tintManager.setNavigationBarTintEnabled(true);

		//获取当前所连接WIFI Name
		String wifiName = UtilWifi.getInstance().getConnectWifiSsid(this);
		// Keeps the SSID the phone is connected to now in the shared setup data.
		SetupMusicSysDataMgr.instance().backCurrentPhoneConnectSSID(wifiName);
		// Posted rather than run directly, so the other activities are closed after onCreate
		// returns.
		mHandler.sendEmptyMessage(MSG_FinishOtherActivity);

		mServerMessageFragment = new ServerMessageFragment();
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.replace(R.id.content, mServerMessageFragment);
		ft.commitAllowingStateLoss();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void changeBackgroundImage(int backgroundImageResId) {
		View v = findViewById(R.id.root);
		if (v != null) {
			v.setBackgroundResource(backgroundImageResId);
		}
	}

	@Override
	public int getContainerResId() {
		return R.id.content;
	}

}
