/*
 * A base support Fragment that inflates a subclass layout and tracks its paused, view-destroyed
 * and user-visible state. It calls onVisible and onInvisible only on real transitions. onResume,
 * onPause, onHiddenChanged and setUserVisibleHint all feed changeVisible, which ignores calls that
 * repeat the current state. When the host context is a SupportFragmentManageBase it is kept, and
 * the show and replace methods forward to it; otherwise they do nothing.
 */
package com.minelix.library.framework.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minelix.library.framework.SupportFragmentManageBase;

/**
 * Fragment 基类：布局 id 与名字由子类给出，onCreateView 填充布局后调 initViews；
 * 记录暂停、显示（含在 ViewPager 里）的状态，并把页面切换交给宿主 Activity。
 */
public abstract class AbsBaseSupportFragment<M extends SupportFragmentManageBase<F>, F extends AbsBaseSupportFragment>
		extends Fragment {

	protected M mSupportFragmentManage;
	protected FragmentManager mFragmentManager;
	protected boolean mIsViewDestroyed = true;
	/**
	 * Starts true, so setUserVisibleHint cannot change visibility until onResume has run.
	 */
	protected boolean mIsPaused = true;
	/**
	 * Set by the owner through setIsUnderViewPager; when true, isShowed also requires the
	 * user-visible hint.
	 */
	protected boolean mIsUnderViewPager = false;
	/**
	 * 当前是否对用户可见
	 */
	protected boolean isVisible = false;

	public abstract int getFragmentLayoutResId();

	/**
	 * 栈里用的名字，默认是类名（常量池里的那一个：调用者用 == 比较名字）
	 */
	public String getFragmentName() {
		// intern() returns the pooled string, so for a class named SongListFragment the result is
		// the same object as the literal "SongListFragment".
		return getClass().getSimpleName().intern();
	}

	public void initViews(View root) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof SupportFragmentManageBase) {
			// If the host is not a SupportFragmentManageBase this field stays null, and
			// showNewFragment, showUniqueFragment and replaceNewFragment do nothing.
			mSupportFragmentManage = (M) context;
		}
		mFragmentManager = getFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getFragmentLayoutResId(), container, false);
		mIsViewDestroyed = false;
		initViews(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		mIsPaused = false;
		// A fragment resumed while hidden, or while not the current ViewPager page, stays
		// invisible until onHiddenChanged or setUserVisibleHint reports it.
		if (isShowed()) {
			changeVisible(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mIsPaused = true;
		// Pausing always reports invisible; changeVisible drops the call when the fragment is
		// already invisible.
		changeVisible(false);
	}

	@Override
	public void onDestroyView() {
		mIsViewDestroyed = true;
		super.onDestroyView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// 栈里的页面被盖住时走 onPause，再露出来时走 onResume：页面在 onResume 里设标题栏、底栏
		if (isResumed()) {
			if (hidden) {
				onPause();
			} else {
				onResume();
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A hint that arrives while paused or before the view exists is ignored here; onResume
		// picks it up later through isShowed.
		if (!mIsPaused && !mIsViewDestroyed) {
			changeVisible(isShowed());
		}
	}

	private void changeVisible(boolean visible) {
		// Calls with the same value are dropped, so onVisible and onInvisible strictly alternate.
		if (visible == isVisible) {
			return;
		}
		isVisible = visible;
		if (visible) {
			onVisible();
			// onResumeOrVisible runs on each change to visible, including the one triggered from
			// onResume.
			onResumeOrVisible();
		} else {
			onInvisible();
		}
	}

	/**
	 * 变为可见时调用
	 */
	protected void onVisible() {
	}

	/**
	 * 变为不可见时调用
	 */
	protected void onInvisible() {
	}

	/**
	 * 恢复或变为可见时调用，在 onVisible 之后
	 */
	public void onResumeOrVisible() {
	}

	public boolean isViewDestroyed() {
		return mIsViewDestroyed;
	}

	public boolean isPaused() {
		return mIsPaused;
	}

	/**
	 * 没被隐藏；在 ViewPager 里时还须是当前页
	 */
	public boolean isShowed() {
		// Example: a ViewPager page that is added and not hidden, but whose hint is false, does
		// not count as shown.
		return isAdded() && !isHidden() && (!mIsUnderViewPager || getUserVisibleHint());
	}

	public boolean isVisible2() {
		return isVisible;
	}

	public boolean isUnderViewPager() {
		return mIsUnderViewPager;
	}

	public void setIsUnderViewPager(boolean isUnderViewPager) {
		mIsUnderViewPager = isUnderViewPager;
	}

	@SuppressWarnings("unchecked")
	public void showNewFragment(F fragment) {
		if (mSupportFragmentManage != null) {
			mSupportFragmentManage.showNewFragment(fragment);
		}
	}

	public void showUniqueFragment(F fragment) {
		if (mSupportFragmentManage != null) {
			mSupportFragmentManage.showUniqueFragment(fragment);
		}
	}

	public void replaceNewFragment(F fragment) {
		if (mSupportFragmentManage != null) {
			mSupportFragmentManage.replaceNewFragment(fragment);
		}
	}
}
