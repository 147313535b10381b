package com.minelix.library.framework;

import java.util.List;

/**
 * 一个容器里管理一栈 Fragment 的 Activity 所提供的方法。
 */
public interface SupportFragmentManageBase<F> {

	/**
	 * 装 Fragment 的容器 id
	 */
	int getContainerResId();

	/**
	 * 第一个 Fragment 显示前调用
	 */
	void beforeShowFirstFragment();

	/**
	 * 新 Fragment 压栈显示，原栈顶隐藏
	 */
	void showNewFragment(F fragment);

	/**
	 * 同名的 Fragment 先移除，再压栈显示
	 */
	void showUniqueFragment(F fragment);

	/**
	 * 用新 Fragment 替换栈顶
	 */
	void replaceNewFragment(F fragment);

	/**
	 * 弹出栈顶，显示下一个
	 */
	void onFragmentPop();

	void removeFragment(String fragmentName);

	/**
	 * 移除这一个 Fragment(在栈顶时同 onFragmentPop)
	 */
	void removeFragment(F fragment);

	boolean isFragmentExist(String fragmentName);

	/**
	 * 除了给定的 Fragment，其余全部移除
	 */
	void clearFragmentExcept(F fragment);

	List<F> getFragmentList();

	void addOnBackPressedListener(OnBackPressedListener listener);

	void removeOnBackPressedListener(OnBackPressedListener listener);

	/**
	 * 后加的监听先问，有一个消费了返回键就返回 true
	 */
	boolean isBackKeyConsumed();

	/**
	 * 用资源图片高斯模糊后作背景
	 */
	void changeBackgroundBlurImage(int resId);
}
