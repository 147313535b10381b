/*
 * A base DialogFragment that inflates a layout named by the subclass and styles its window from
 * overridable hooks each time it starts. onCreate removes the title bar and keeps the fragment
 * manager. onCreateView inflates the layout and hands the root to initViews. onStart applies
 * cancel-on-outside, size, modality, dimming and background, in that order. mIsViewDestroyed
 * records whether the inflated view still exists, and a listener set beforehand is told when the
 * fragment is destroyed.
 */
package com.minelix.library.framework.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.minelix.library.framework.OnDialogDestroyListener;

/**
 * 对话框基类：布局 id 与名字由子类给出，onCreateView 填充布局后调 initViews；
 * 子类可改宽高、是否模态、是否暗背景、点外面是否取消；析构时回调监听者。
 */
public abstract class AbsBaseDialogFragment extends DialogFragment {

	/**
	 * Starts true, so the view counts as gone before onCreateView runs; it becomes false after
	 * inflation and true again in onDestroyView.
	 */
	protected boolean mIsViewDestroyed = true;
	protected FragmentManager mFragmentManager;
	private OnDialogDestroyListener mOnDialogDestroyListener;

	public abstract int getFragmentLayoutResId();

	public abstract String getFragmentName();

	public void initViews(View view) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragmentManager = getFragmentManager();
		// Theme 0 keeps the default dialog theme, so only the title bar is removed.
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getFragmentLayoutResId(), container, false);
		mIsViewDestroyed = false;
		initViews(view);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// getDialog returns null when the fragment is not shown as a dialog, and then there is no
		// window to configure.
		Dialog dialog = getDialog();
		if (dialog == null) {
			return;
		}
		dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
		Window window = dialog.getWindow();
		if (window != null) {
			// Sizing happens here rather than in onCreate because the dialog's window must already
			// exist. By default the size is 85% of the screen width by wrap_content height.
			window.setLayout(getDialogWidth(), getDialogHeight());
			if (isNotTouchModal()) {
				window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			}
			if (isNotDimBehide()) {
				window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			}
			if (isSetBackgroundColor()) {
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
			// This runs after the transparent background, so if both hooks return true the
			// resource background wins.
			if (isSetBackgroundResource()) {
				window.setBackgroundDrawableResource(getBackgroundResourceID());
			}
		}
	}

	/**
	 * 窗口背景透明(由布局自己画背景)
	 */
	protected boolean isSetBackgroundColor() {
		return false;
	}

	/**
	 * 窗口背景用 getBackgroundResourceID() 的图片
	 */
	protected boolean isSetBackgroundResource() {
		return false;
	}

	protected int getBackgroundResourceID() {
		return 0;
	}

	/**
	 * 默认宽度为屏幕宽的 85%
	 */
	public int getDialogWidth() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// On a 1080-pixel-wide screen this gives (int)(1080 * 0.85) = 918 pixels.
		return (int) (dm.widthPixels * 0.85f);
	}

	public int getDialogHeight() {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	public boolean isNotTouchModal() {
		return false;
	}

	public boolean isNotDimBehide() {
		return false;
	}

	public boolean isCanceledOnTouchOutside() {
		return true;
	}

	/**
	 * Uses getFragmentName as the fragment tag, so the dialog can later be looked up under that
	 * name.
	 */
	public void show(FragmentManager manager) {
		show(manager, getFragmentName());
	}

	public void setOnDialogDestroyListener(OnDialogDestroyListener listener) {
		mOnDialogDestroyListener = listener;
	}

	public boolean isViewDestroyed() {
		return mIsViewDestroyed;
	}

	@Override
	public void onDestroyView() {
		mIsViewDestroyed = true;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// The listener is called after super.onDestroy, and only if one was set.
		super.onDestroy();
		if (mOnDialogDestroyListener != null) {
			mOnDialogDestroyListener.onDestroy();
		}
	}
}
