/*
 * Base activity that hides the title bar, registers itself with the shared AppContext for as long
 * as it lives, and routes toast requests to AppContext. The layout hooks it overrides return null
 * or 0 or do nothing, so subclasses supply their own views.
 */
package com.minelix.solo;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.minelix.dms500.AppContext;
import com.minelix.solo.fragment.BottomBarFragment;
import com.minelix.solo.fragment.TitleBarFragment;

public class BaseSimpleSupportFragmentActivity extends
		KeyboardBaseFragmentActivity {

	private final String TAG = "BaseSimpleSupport";

	protected AppContext mAppContext = null;

	protected static final int CHILD_BASE_MSG = 2;
	protected static final int MSG_FinishOtherActivity = 1;

	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		// requestFeature must run before any content is set, so subclasses call setContentView
		// only after this onCreate returns.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		mAppContext = AppContext.getInstance();
		mAppContext.addOpenActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with addOpenActivity in onCreate so AppContext tracks only live activities.
		mAppContext.removeOpenActivity(this);
	}

	@Override
	public void toast(final String n) {
		mAppContext.toast(n);
	}

	@Override
	public void Toast(int txt_id, int toast_time) {
		mAppContext.toast(txt_id, toast_time);
	}

	@Override
	public void Toast(int txt_id, String tip_text, int toast_time) {
		mAppContext.toast(txt_id, toast_time);
	}

	@Override
	public void Toast(String tip_text, int toast_time) {
		mAppContext.toast(tip_text, toast_time);
	}

	@Override
	public void showMenu() {
	}

	@Override
	public void showContent() {

	}

	@Override
	public void changeBackgroundImage(int i) {

	}

	@Override
	public void changeBackgroundImage(Bitmap bitmap) {

	}

	/**
	 * Removes pending messages for each code in what_array; a null handler is ignored.
	 */
	protected void clearHandleMsg(int[] what_array, Handler handler) {
		if (handler != null) {
			for (int i : what_array) {
				handler.removeMessages(i);
			}
		}
	}

	@Override
	public TitleBarFragment getTitleBar() {
		return null;
	}

	@Override
	public BottomBarFragment getBottomBar() {
		return null;
	}

	@Override
	public int getContainerResId() {
		return 0;
	}

	@Override
	public void beforeShowFirstFragment() {

	}
}
