/*
 * A full-screen activity that builds an ErrorMessageFragment from the Intent extras and places it
 * in R.id.content during onCreate; it does not connect to MPD.
 */
package com.minelix.solo;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.minelix.solo.fragment.ErrorMessageFragment;

/**
 * 全屏显示一条错误信息: 标题和内容来自 Intent 的 "title" 和 "content"
 */
public class ErrorMessageActivity extends BaseSimpleSupportFragmentActivity {

	private final String TAG = "ErrorMessageActivity";
	ErrorMessageFragment mErrorMessageFragment;

	/**
	 * 这个界面不连接 MPD
	 */
	@Override
	protected boolean hasMpd() {
		return false;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);

		mErrorMessageFragment = new ErrorMessageFragment();
		// A missing extra gives a null title or content, which is passed straight to the fragment.
		mErrorMessageFragment.setTitle(getIntent().getStringExtra("title"));
		mErrorMessageFragment.setContent(getIntent().getStringExtra("content"));
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.replace(R.id.content, mErrorMessageFragment);
		// commitAllowingStateLoss does not throw if state was already saved. Because onCreate
		// replaces the container each time, a restored fragment is swapped for a new one.
		ft.commitAllowingStateLoss();
	}

	@Override
	public int getContainerResId() {
		return R.id.content;
	}
}
