/*
 * Paged layout that, when it has more than one child, only lets a drag begin at a screen edge. On
 * the first page the touch must start within mTouchWidth pixels of the right edge, and on any
 * other page within mTouchWidth of the left edge. The check runs on ACTION_DOWN and is stored in
 * mIsValidStart, which onInterceptTouchEvent and onTouchEvent both read for the rest of the
 * gesture. With one child or none, every event goes straight to PagedLayout.
 */
package com.minelix.dms500phone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.minelix.library.basis.Log;

public class SidePagedLayout extends PagedLayout {

	private static final String TAG = "SidePagedLayout";

	public SidePagedLayout(Context context) {
		super(context);

	}

	public SidePagedLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SidePagedLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Edge band width in pixels: with a width of 720 on page 0, a down at x >= 680 starts a valid
	 * drag.
	 */
	int mTouchWidth = 40;
	boolean mIsValidStart = false;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		if (getChildCount() > 1) {
			int action = event.getAction();
			int x = (int) event.getX();
			int y = (int) event.getY();

			if (action == MotionEvent.ACTION_DOWN) {
				mIsValidStart = false;
				int width = getWidth();
				if (mCurrentPage == 0) {
					if (x >= width - mTouchWidth) {
						mIsValidStart = true;
						Log.d(TAG, String.format("fit down right"));
						Log.d(TAG,
								String.format(
										"mDownX=%d,width=%d,mTouchWidth=%d", x,
										width, mTouchWidth));
					}
				} else {
					if (x <= mTouchWidth) {
						mIsValidStart = true;
						Log.d(TAG, String.format("fit down left"));
						Log.d(TAG,
								String.format(
										"mDownX=%d,width=%d,mTouchWidth=%d", x,
										width, mTouchWidth));
					}
				}
			}
			if (mIsValidStart) {
				 Log.d(TAG,
				 String.format("mIsValidStart"));
				return super.onInterceptTouchEvent(event);
			} else {
				return false;
			}

		} else {
			return super.onInterceptTouchEvent(event);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mIsValidStart || getChildCount() <= 1) {
			return super.onTouchEvent(event);
		} else {
			return false;
		}
	}

}
