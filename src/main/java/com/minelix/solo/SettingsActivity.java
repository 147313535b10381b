/*
 * Settings screen that hosts SettingsFragment and a stack of child fragments. It closes itself
 * when the app broadcasts the LossConnect action and copies AppContext state into and out of saved
 * instance bundles. While visible, it holds the shared screen wake lock if the config asks for
 * that.
 */
package com.minelix.solo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.minelix.dms500.AppConfig;
import com.minelix.dms500.AppContext;
import com.minelix.library.basis.Log;
import com.minelix.solo.fragment.SettingsFragment;

public class SettingsActivity extends MediaBaseActivity {

	AppConfig mAppConfig;
	AppContext mAppContext;
	private boolean mWakeLockAcquired;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// A translucent status bar is only requested on KITKAT (API 19) or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		mAppContext = AppContext.getInstance();
		mAppConfig = AppConfig.getAppConfig(this);

		// Restores AppContext state when the activity is recreated; onRestoreInstanceState repeats
		// the same call.
		mAppContext.onRestoreInstanceState(savedInstanceState);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.minelix.solo.LossConnect");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(mBroadcastReceiver, filter);

		replaceNewFragment(new SettingsFragment());
	}

	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.minelix.solo.LossConnect".equals(intent.getAction())) { // 失去连接
				Log.d(TAG, "receive " + intent.getAction());
				finish();
				return;
			}

		}

	};

	private final String TAG = "SettingsActivity";

	@Override
	protected void onResume() {
		super.onResume();

		// mWakeLockAcquired records that this activity took the lock, so onPause releases only a
		// lock it acquired itself.
		if(mAppConfig.getIsScreenWakeLock()) { 
			mAppContext.mWakeLock.acquire();
			mWakeLockAcquired = true;
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mAppContext.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mAppContext.onSaveInstanceState(outState);
	}

	@Override
	public void findDevice() {
		super.findDevice();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// isHeld is also checked, so a lock already released elsewhere is not released again; the
		// flag is cleared either way.
		if(mWakeLockAcquired && mAppContext.mWakeLock.isHeld()) { 
			mAppContext.mWakeLock.release();
		}
		mWakeLockAcquired = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onBackPressed() {
		// Fragments get the first chance to consume back before any stack handling.
		if(isBackKeyConsumed())
			return;		
		
		// With one fragment left the activity closes normally; with two or more, the top fragment
		// is popped.
		if (mFragmentList.size() == 1) {
			super.onBackPressed();
		} else if (mFragmentList.size() == 2) {
			onFragmentPop();
		} else {
			onFragmentPop();
		}
	}

	@Override
	public int getContainerResId() {
		return R.id.content;
	}

	@Override
	protected boolean hasMpd() {
		return true;
	}

}
