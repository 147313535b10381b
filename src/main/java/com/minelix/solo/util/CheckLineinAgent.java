/*
 * Runs an action right away unless the device is in car line-in, AirPlay or UPnP renderer mode, in
 * which case it first shows a confirmation dialog. The constructor takes a fragment used for
 * string lookup. setFragmentManager must be called before any dialog can be shown, and
 * setAllow(true) skips the AirPlay and UPnP prompts.
 */
package com.minelix.solo.util;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;

import com.minelix.ams501lib.communicate.data.DeviceIdleInfo;
import com.minelix.dms500.AppContext;
import com.minelix.library.mpd.data.Source;
import com.minelix.solo.R;
import com.minelix.solo.SupportFragmentManage;
import com.minelix.solo.fragment.BaseSupportFragment;
import com.minelix.solo.fragment.DLNADialogFragment;
import com.minelix.solo.fragment.LineinDialogFragment;

import java.util.HashMap;

public class CheckLineinAgent {
	BaseSupportFragment mContext;
	SupportFragmentManage mSupportFragmentManage;
	FragmentManager mFragmentManager;
	Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * When true, AirPlay and UPnP renderer sources no longer prompt; car line-in still does.
	 */
	boolean isAllow = false;
	AppContext mAppContext = AppContext.getInstance();
	
	public CheckLineinAgent(BaseSupportFragment context) {
		mContext = context;
	}
	
	public void setAllow(boolean flag){
		isAllow = flag;
	}
	public void setSupportFragmentManage(SupportFragmentManage supportFragmentManage){
		mSupportFragmentManage = supportFragmentManage;
	}
	
	public void setFragmentManager(FragmentManager fragmentManager){
		mFragmentManager = fragmentManager;
	}
	
	/**
	 * The type argument is not read; both overloads end in checkLineinStatus.
	 */
	public void startCheck(Runnable callback, int type){
		checkLineinStatus(callback);
	}
	
	public void startCheck(Runnable callback){
		startCheck(callback, 1);
	}

	/**
	 * Either shows a confirmation dialog whose OK runs callback, or runs callback at once.
	 */
	protected void checkLineinStatus(final Runnable callback) {
		// OK on a DLNA / airplay prompt takes the device back, then runs the request.
		DLNADialogFragment.EasyOnClickBtnListener dlnaOk = new DLNADialogFragment.EasyOnClickBtnListener(callback) {
			@Override
			public void onClickBtnOk() {
				super.onClickBtnOk();
				callback.run();
			}
		};
		// Car line-in is checked first, so it prompts even when isAllow is true or when the source
		// is AirPlay or UPnP.
		if (mAppContext.mLineinPlay && mAppContext.mLineinMode == DeviceIdleInfo.LINEIN_MODE.car) {
			LineinDialogFragment lineinDialogFragment = new LineinDialogFragment();
			lineinDialogFragment.setOnClickBtnListener(new LineinDialogFragment.EasyOnClickBtnListener(callback) {
				@Override
				public void onClickBtnOk() {
					super.onClickBtnOk();
					// The request runs once the device has left car line-in.
					mAppContext.mPendingAfterLineinManager.addRequest(new PendingAfterLineinInfo() {
						@Override
						public void work(HashMap<String, Object> params) {
							callback.run();
						}
					});
				}
			});
			lineinDialogFragment.setTitle(mContext.getString(R.string.switch_while_in_lineinplay));
			lineinDialogFragment.show(mFragmentManager);
		} else if (mAppContext.status.source.source == Source.SOURCE.airplay && !isAllow) {
			DLNADialogFragment dlnaDialogFragment = new DLNADialogFragment();
			dlnaDialogFragment.setOnClickBtnListener(dlnaOk);
			dlnaDialogFragment.setTitle(mContext.getString(R.string.switch_while_in_airplay));
			dlnaDialogFragment.show(mFragmentManager); 
		} else if (mAppContext.status.source.source == Source.SOURCE.upnp_render && !isAllow) {
			DLNADialogFragment dlnaDialogFragment = new DLNADialogFragment();
			dlnaDialogFragment.setOnClickBtnListener(dlnaOk);
			dlnaDialogFragment.setTitle(mContext.getString(R.string.switch_while_in_dlna));
			dlnaDialogFragment.show(mFragmentManager);
		} else {
			// When no dialog is needed, the action runs synchronously on the caller's thread; a
			// null callback is skipped.
			if (callback != null) {
				callback.run();
			}
		}
	}
}
