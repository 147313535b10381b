package com.minelix.library.framework;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.minelix.library.framework.fragment.AbsBaseSupportFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 在 getContainerResId() 容器里管理一栈 Fragment 的 Activity：压栈、弹栈、替换，
 * 返回键先交给监听者，并记录生命周期状态。
 */
public abstract class SupportFragmentManageBaseActivity<F extends AbsBaseSupportFragment> extends FragmentActivity
		implements SupportFragmentManageBase<F> {

	public static boolean DEBUG = false;

	protected FragmentManager mFragmentManager;
	protected List<F> mFragmentList = new ArrayList<>();
	protected boolean mIsPaused = false;
	protected boolean mIsStopped = false;
	protected boolean mIsDestroyed = false;

	private final List<OnBackPressedListener> mOnBackPressedListeners = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mFragmentManager = getSupportFragmentManager();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mIsStopped = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsPaused = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsPaused = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		mIsStopped = true;
	}

	@Override
	protected void onDestroy() {
		mIsDestroyed = true;
		super.onDestroy();
	}

	@Override
	public void showNewFragment(F fragment) {
		if (mFragmentList.isEmpty()) {
			beforeShowFirstFragment();
		}
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		if (!mFragmentList.isEmpty()) {
			ft.hide(mFragmentList.get(mFragmentList.size() - 1));
		}
		ft.add(getContainerResId(), fragment, fragment.getFragmentName());
		ft.commitAllowingStateLoss();
		mFragmentList.add(fragment);
	}

	@Override
	public void showUniqueFragment(F fragment) {
		if (!mFragmentList.contains(fragment)) {
			removeFragment(fragment.getFragmentName());
			showNewFragment(fragment);
			return;
		}
		// 同一实例已在栈里：去掉同名的其他实例，把它移到栈顶显示。
		// 同一实例先删后加时，支持库给它新建的视图不在容器里
		for (int i = mFragmentList.size() - 1; i >= 0; i--) {
			F f = mFragmentList.get(i);
			if (f != fragment && fragment.getFragmentName().equals(f.getFragmentName())) {
				removeFragment(f);
			}
		}
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		F top = mFragmentList.get(mFragmentList.size() - 1);
		if (top != fragment) {
			ft.hide(top);
			mFragmentList.remove(fragment);
			mFragmentList.add(fragment);
		}
		ft.show(fragment);
		ft.commitAllowingStateLoss();
	}

	@Override
	public void replaceNewFragment(F fragment) {
		if (mFragmentList.isEmpty()) {
			showNewFragment(fragment);
			return;
		}
		F top = mFragmentList.remove(mFragmentList.size() - 1);
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.remove(top);
		ft.add(getContainerResId(), fragment, fragment.getFragmentName());
		ft.commitAllowingStateLoss();
		mFragmentList.add(fragment);
	}

	@Override
	public void onFragmentPop() {
		if (mFragmentList.isEmpty()) {
			return;
		}
		F top = mFragmentList.remove(mFragmentList.size() - 1);
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.remove(top);
		if (!mFragmentList.isEmpty()) {
			ft.show(mFragmentList.get(mFragmentList.size() - 1));
		}
		ft.commitAllowingStateLoss();
		// 重新露出的 Fragment 再走一次 onResume，由它恢复标题栏、底栏
		if (!mFragmentList.isEmpty() && !mIsPaused) {
			mFragmentManager.executePendingTransactions();
			mFragmentList.get(mFragmentList.size() - 1).onResume();
		}
	}

	@Override
	public void removeFragment(String fragmentName) {
		for (int i = mFragmentList.size() - 1; i >= 0; i--) {
			F f = mFragmentList.get(i);
			if (fragmentName != null && fragmentName.equals(f.getFragmentName())) {
				if (i == mFragmentList.size() - 1) {
					onFragmentPop();
				} else {
					mFragmentList.remove(i);
					mFragmentManager.beginTransaction().remove(f).commitAllowingStateLoss();
				}
			}
		}
	}

	@Override
	public void removeFragment(F fragment) {
		int i = mFragmentList.indexOf(fragment);
		if (i >= 0 && i == mFragmentList.size() - 1) {
			onFragmentPop();
		} else if (i >= 0) {
			mFragmentList.remove(i);
			mFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
		}
	}

	@Override
	public boolean isFragmentExist(String fragmentName) {
		for (F f : mFragmentList) {
			if (fragmentName != null && fragmentName.equals(f.getFragmentName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void clearFragmentExcept(F fragment) {
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		for (F f : mFragmentList) {
			if (f != fragment) {
				ft.remove(f);
			}
		}
		boolean kept = mFragmentList.contains(fragment);
		mFragmentList.clear();
		if (kept) {
			mFragmentList.add(fragment);
			ft.show(fragment);
		}
		ft.commitAllowingStateLoss();
	}

	@Override
	public List<F> getFragmentList() {
		return mFragmentList;
	}

	@Override
	public void addOnBackPressedListener(OnBackPressedListener listener) {
		if (listener != null && !mOnBackPressedListeners.contains(listener)) {
			mOnBackPressedListeners.add(listener);
		}
	}

	@Override
	public void removeOnBackPressedListener(OnBackPressedListener listener) {
		mOnBackPressedListeners.remove(listener);
	}

	@Override
	public boolean isBackKeyConsumed() {
		for (int i = mOnBackPressedListeners.size() - 1; i >= 0; i--) {
			if (mOnBackPressedListeners.get(i).onBackPressed()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void changeBackgroundBlurImage(int resId) {
	}
}
