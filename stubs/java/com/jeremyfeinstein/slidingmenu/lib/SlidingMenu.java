/*
 * Stand-in for the SlidingMenu library's view (com.jeremyfeinstein.slidingmenu.lib), written from
 * this project's caller (MainMediaActivity): a FrameLayout whose children from the layout are the
 * content; setMenu() puts the menu view behind them at the left edge. showMenu() shows the menu and
 * moves the content right by the menu's width, showContent() moves it back and hides the menu.
 * A tap on the moved content closes the menu; with TOUCHMODE_MARGIN a swipe to the right that
 * starts at the left edge opens it. No drag animation.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_MARGIN = 0;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private View mMenu;
	private boolean mMenuShowing;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private int mBehindWidth;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private float mFadeDegree;
	private OnOpenListener mOnOpenListener;
	private OnCloseListener mOnCloseListener;

	private final int mTouchSlop;
	private final int mMarginWidth;
	private float mDownX, mDownY;
	private boolean mEdgeDown;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMarginWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = ContextCompat.getDrawable(getContext(), resId);
		invalidate();
	}

	/** 菜单打开时内容仍露出的宽度 */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		applyMenuWidth();
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
		applyMenuWidth();
	}

	/**
	 * The degree is only stored and nothing here reads it, so the menu does not fade in and out as
	 * the library's menu does.
	 */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		if (menu.getParent() != null) {
			((ViewGroup) menu.getParent()).removeView(menu);
		}
		addView(menu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.START));
		menu.setVisibility(mMenuShowing ? VISIBLE : GONE);
		applyMenuWidth();
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOnOpenListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mOnCloseListener = listener;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	/**
	 * The content jumps straight to its open place instead of sliding there as the library's
	 * showMenu() does.
	 */
	public void showMenu() {
		if (mMenuShowing || mMenu == null) {
			return;
		}
		mMenuShowing = true;
		mMenu.setVisibility(VISIBLE);
		moveContent(menuWidth());
		if (mOnOpenListener != null) {
			mOnOpenListener.onOpen();
		}
	}

	public void showContent() {
		if (!mMenuShowing) {
			return;
		}
		mMenuShowing = false;
		if (mMenu != null) {
			mMenu.setVisibility(GONE);
		}
		moveContent(0);
		if (mOnCloseListener != null) {
			mOnCloseListener.onClose();
		}
	}

	private int menuWidth() {
		if (mBehindWidth > 0) {
			return mBehindWidth;
		}
		int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return Math.max(0, w - mBehindOffset);
	}

	private void applyMenuWidth() {
		if (mMenu != null) {
			ViewGroup.LayoutParams lp = mMenu.getLayoutParams();
			lp.width = mBehindWidth > 0 ? mBehindWidth
					: (mBehindOffset > 0 ? menuWidth() : LayoutParams.MATCH_PARENT);
			mMenu.setLayoutParams(lp);
		}
		if (mMenuShowing) {
			moveContent(menuWidth());
		}
	}

	private void moveContent(int x) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mMenu) {
				child.setTranslationX(x);
			}
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mMenuShowing && mShadowDrawable != null && mShadowWidth > 0) {
			int right = menuWidth();
			mShadowDrawable.setBounds(right - mShadowWidth, 0, right, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	/**
	 * While the menu is open, any touch on the content closes it when the finger lifts, whichever
	 * way it moved; the content never follows the finger as in the library.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mEdgeDown = !mMenuShowing && mTouchModeAbove == TOUCHMODE_MARGIN
						&& mDownX < mMarginWidth;
				// 菜单打开时点到内容区即收起
				return mMenuShowing && mDownX >= menuWidth();
			case MotionEvent.ACTION_MOVE:
				return mEdgeDown && ev.getX() - mDownX > mTouchSlop
						&& Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			return mMenuShowing || mEdgeDown;
		}
		if (action == MotionEvent.ACTION_UP) {
			if (mMenuShowing) {
				showContent();
			} else if (mEdgeDown && ev.getX() - mDownX > mTouchSlop) {
				showMenu();
			}
			mEdgeDown = false;
		} else if (action == MotionEvent.ACTION_CANCEL) {
			mEdgeDown = false;
		}
		return true;
	}
}
