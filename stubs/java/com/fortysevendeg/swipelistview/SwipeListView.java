/*
 * Stand-in for the SwipeListView library's view (com.fortysevendeg.swipelistview), written from
 * this project's caller (PlaylistsListFragment): a ListView whose rows open with a swipe to the
 * left and close with a swipe to the right. A row whose layout is a FrameLayout of two or more
 * layers has its top (last) layer as the front view; opening slides it left so that offsetLeft
 * pixels of it stay in view and the layers below show. A tap on a row not taken by one of its own
 * buttons goes to onClickFrontView, or to onClickBackView while the row is open.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

public class SwipeListView extends ListView {
	private BaseSwipeListViewListener mListener;
	private float mOffsetLeft;
	private int mOpenedPosition = INVALID_POSITION;

	private final int mTouchSlop;
	private float mDownX, mDownY;
	private int mDownPosition = INVALID_POSITION;
	private boolean mSwiping;
	private boolean mMoved;
	private boolean mCancelSent;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		mListener = listener;
	}

	public void setOffsetLeft(float offsetLeft) {
		mOffsetLeft = offsetLeft;
	}

	public void closeOpenedItems() {
		mOpenedPosition = INVALID_POSITION;
		for (int i = 0; i < getChildCount(); i++) {
			slide(getChildAt(i), false);
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// 复用的行要按当前位置重新摆放
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			slide(getChildAt(i), first + i == mOpenedPosition);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
			mSwiping = false;
			mMoved = false;
			mCancelSent = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
				mMoved = true;
			}
			if (!mSwiping && Math.abs(dx) > mTouchSlop && Math.abs(dx) > 2 * Math.abs(dy)
					&& mDownPosition != INVALID_POSITION) {
				mSwiping = true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 横向滑动时从行内按钮手里接过触摸
		return mSwiping || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (mSwiping) {
			if (!mCancelSent) {
				// 列表自己不再处理这次触摸
				mCancelSent = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (action == MotionEvent.ACTION_UP) {
				if (ev.getX() < mDownX) {
					closeOpenedItems();
					mOpenedPosition = mDownPosition;
					layoutChildren();
				} else if (mDownPosition == mOpenedPosition) {
					closeOpenedItems();
				}
			}
			return true;
		}
		if (action == MotionEvent.ACTION_UP && !mMoved && mListener != null
				&& mDownPosition != INVALID_POSITION) {
			if (mDownPosition == mOpenedPosition) {
				mListener.onClickBackView(mDownPosition);
			} else {
				mListener.onClickFrontView(mDownPosition);
			}
		}
		return super.onTouchEvent(ev);
	}

	private void slide(View row, boolean open) {
		if (!(row instanceof FrameLayout) || ((ViewGroup) row).getChildCount() < 2) {
			return;
		}
		ViewGroup group = (ViewGroup) row;
		View front = group.getChildAt(group.getChildCount() - 1);
		front.setTranslationX(open ? -Math.max(0, row.getWidth() - mOffsetLeft) : 0);
	}
}
