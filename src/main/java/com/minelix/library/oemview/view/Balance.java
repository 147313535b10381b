/*
 * Shows a thumb on a two-axis pad whose position stands for balance values in [-max, max] on X and
 * Y, and lets the user drag it. onTouchEvent decides when a drag begins, either at once or, inside
 * a scrolling container, after the finger passes the touch slop, and then feeds events to
 * trackTouchEvent. trackTouchEvent maps touch pixels to balance values, notifies the listener and
 * invalidates, and onDraw maps the values back to pixels. Both scale padding by the ratio of view
 * size to the background's intrinsic size, so a background drawable must be set. Measurement also
 * uses that intrinsic size when the size is not exact.
 */
package com.minelix.library.oemview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.minelix.library.basis.Log;
import com.minelix.library.oemview.R;

/**
 * 平衡控制控件
 */
public class Balance extends View {
	/*--------常量--------*/
	private static final String TAG = "Balance";
	/**
	 * Axis maxima used by the one-argument constructor, and when the XML omits the attribute.
	 */
	protected final int DEFAULT_MAX_X = 10;
	protected final int DEFAULT_MAX_Y = 10;

	/*--------成员变量--------*/
	protected Drawable mDrawableThumb = null;
	/**
	 * Drawn at the horizontal centre and moved only vertically with the Y value; mDrawableThumbY
	 * is drawn at the vertical centre and moved only horizontally with the X value.
	 */
	protected Drawable mDrawableThumbX = null;
	protected Drawable mDrawableThumbY = null;
	protected int mMaxX;
	protected int mBalanceX;	// X轴平衡值 [-X轴最大值,X轴最大值]
	protected int mMaxY;
	protected int mBalanceY;	// Y轴平衡值 [-Y轴最大值,Y轴最大值]
	/**
	 * Intrinsic size of mDrawableThumb, used to centre it on the balance point; stays 0 when there
	 * is no thumb.
	 */
	protected int mWidthIndicator;
	protected int mHeightIndicator;
	/**
	 * Values at the last notification; set on ACTION_DOWN and after each trackTouchEvent, so
	 * onBalanceChanged fires only when a value actually changes.
	 */
	protected int mOldBalanceX;
	protected int mOldBalanceY;
	/**
	 * Stays 0 with the one-argument constructor, so in a scrolling container any move past the
	 * down point starts a drag.
	 */
	private int mScaledTouchSlop;
	protected int mMotionDownX;
	protected int mMotionDownY;
	/**
	 * True from the start of a drag until ACTION_UP or ACTION_CANCEL.
	 */
	protected boolean mIsDragging;

	private OnBalanceChangeListener mOnBalanceChangeListener;

	/*--------接口和回调--------*/
	public interface OnBalanceChangeListener {
		void onBalanceChanged(Balance balanceControl, int leftRightBalance, int upDownBalance,
		                      boolean fromUser);

		void onStartTrackingTouch(Balance balanceControl);

		void onStopTrackingTouch(Balance balanceControl);
	}

	/*--------构造函数--------*/
	public Balance(Context context) {
		super(context);
		mMaxX = DEFAULT_MAX_X;
		mMaxY = DEFAULT_MAX_Y;
	}

	public Balance(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.Balance);
		mDrawableThumb = attr.getDrawable(R.styleable.Balance_android_thumb);
		mBalanceX = attr.getInteger(R.styleable.Balance_balanceX, 0);
		mBalanceY = attr.getInteger(R.styleable.Balance_balanceY, 0);
		mMaxX = attr.getInteger(R.styleable.Balance_balanceMaxX, DEFAULT_MAX_X);
		mMaxY = attr.getInteger(R.styleable.Balance_balanceMaxY, DEFAULT_MAX_Y);
		mDrawableThumbX = attr.getDrawable(R.styleable.Balance_balanceThumbX);
		mDrawableThumbY = attr.getDrawable(R.styleable.Balance_balanceThumbY);
		// Bounds are fixed at intrinsic size here; onDraw places each drawable by translating the
		// canvas instead.
		if (mDrawableThumbX != null) {
			mDrawableThumbX.setBounds(0, 0, mDrawableThumbX.getIntrinsicWidth(),
					mDrawableThumbX.getIntrinsicHeight());
		}
		if (mDrawableThumbY != null) {
			mDrawableThumbY.setBounds(0, 0, mDrawableThumbY.getIntrinsicWidth(),
					mDrawableThumbY.getIntrinsicHeight());
		}

		if (mDrawableThumb != null) {
			mWidthIndicator = mDrawableThumb.getIntrinsicWidth();
			mHeightIndicator = mDrawableThumb.getIntrinsicHeight();

			mDrawableThumb.setBounds(0, 0, mWidthIndicator, mHeightIndicator);
		}

		// 在滚动容器之间滚动时检查是否已移动了足够拖动的微小距离
		mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		attr.recycle();
	}

	/*--------公有接口--------*/
	public void setOnBalanceChangeListener(OnBalanceChangeListener l) {
		mOnBalanceChangeListener = l;
	}

	public void setMaxX(int maxX) {
		mMaxX = maxX;
		invalidate();
	}

	public int getMaxX() {
		return mMaxX;
	}

	public void setMaxY(int maxY) {
		mMaxY = maxY;
		invalidate();
	}

	public int getMaxY() {
		return mMaxY;
	}

	/**
	 * Neither clamps to [-max, max] nor notifies the listener; it only redraws.
	 */
	public void setBalanceX(int value) {
		mBalanceX = value;
		invalidate();
	}

	public int getBalanceX() {
		return mBalanceX;
	}

	public void setBalanceY(int value) {
		mBalanceY = value;
		invalidate();
	}

	public int getBalanceY() {
		return mBalanceY;
	}

	/*--------私有函数--------*/
	private void trackTouchEvent(MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();

		final Drawable background = getBackground();

		final int width = getRight() - getLeft();
		final int height = getBottom() - getTop();

		// 计算左右和上下的边距及对应在此方向的实际（显示）范围
		final int paddingLeft = getPaddingLeft() * width / background.getIntrinsicWidth();
		final int paddingRight = getPaddingRight() * width / background.getIntrinsicWidth();
		final int paddingTop = getPaddingTop() * height / background.getIntrinsicHeight();
		final int paddingBottom = getPaddingBottom() * height / background.getIntrinsicHeight();

		final int innerWidth = width - paddingLeft - paddingRight;
		int realX = mBalanceX * innerWidth / mMaxX;

		final int innerHeight = height - paddingTop - paddingBottom;
		int realY = mBalanceY * innerHeight / mMaxY;

		// X轴
		if (x < paddingLeft) {
			mBalanceX = -mMaxX;
		} else if (x >= width - paddingRight) {
			mBalanceX = mMaxX;
		} else {
			// Maps the inner span linearly onto [-max, max], e.g. max 10, paddingLeft 40,
			// innerWidth 320: x = 200 gives 20 * 160 / 320 - 10 = 0, and x = 359 gives 6380 / 320
			// = 19 - 10 = 9; only x >= 360 reaches 10.
			mBalanceX = 2 * mMaxX * (x - paddingLeft) / innerWidth - mMaxX;
		}

		// Y轴
		if (y < paddingTop) {
			mBalanceY = -mMaxY;
		} else if (y >= height - paddingBottom) {
			mBalanceY = mMaxY;
		} else {
			// Y grows downward, so touches above the inner area give -mMaxY.
			mBalanceY = 2 * mMaxY * (y - paddingTop) / innerHeight - mMaxY;
		}

		if (mOldBalanceX != mBalanceX || mOldBalanceY != mBalanceY) {
			Log.d(TAG, String.format("mBalanceX =%d," + "mBalanceY=%d", mBalanceX, mBalanceY));
		}

		if (mOnBalanceChangeListener != null) {
			if (mOldBalanceX != mBalanceX || mOldBalanceY != mBalanceY) {
				mOnBalanceChangeListener.onBalanceChanged(this, mBalanceX, mBalanceY, true);
			}

			// Start is sent here only for ACTION_DOWN; a drag that begins on ACTION_MOVE gets its
			// start from onTouchEvent before this call.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mOnBalanceChangeListener.onStartTrackingTouch(this);
			} else if (event.getAction() == MotionEvent.ACTION_UP ||
					event.getAction() == MotionEvent.ACTION_CANCEL) {
				mOnBalanceChangeListener.onStopTrackingTouch(this);
			}
		}

		mOldBalanceX = mBalanceX;
		mOldBalanceY = mBalanceY;

		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mMotionDownX = (int) event.getX();
				mMotionDownY = (int) event.getY();
				// Snapshot so the first trackTouchEvent call compares against the value from
				// before the touch.
				mOldBalanceX = mBalanceX;
				mOldBalanceY = mBalanceY;
				// 在滚动容器中时，等移动超过阈值后再开始拖动
				if (isInScrollingContainer()) {
					// 等待滑动事件，不要偷偷拖
				} else {
					// 开始拖动
					attemptClaimDrag();
					// This call also sends onStartTrackingTouch, because the action is
					// ACTION_DOWN.
					trackTouchEvent(event);
					mIsDragging = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mIsDragging) {
					trackTouchEvent(event);
				} else {
					// 还没开始拖动
					final float x = event.getX();
					final float y = event.getY();
					if (Math.abs(x - mMotionDownX) > mScaledTouchSlop ||
							Math.abs(y - mMotionDownY) > mScaledTouchSlop) {
						// 开始拖动
						attemptClaimDrag();
						mIsDragging = true;
						// Sent here because trackTouchEvent sends start only for ACTION_DOWN.
						if (mOnBalanceChangeListener != null) {
							mOnBalanceChangeListener.onStartTrackingTouch(this);
						}
						trackTouchEvent(event);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Runs even when no drag started, so a tap inside a scrolling container still
				// moves the thumb to the tap point and sends onStopTrackingTouch.
				trackTouchEvent(event);
				mIsDragging = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				if (mIsDragging) {
					mIsDragging = false;
					if (mOnBalanceChangeListener != null) {
						mOnBalanceChangeListener.onStopTrackingTouch(this);
					}
				}
				break;
		}

		// Returning true keeps the rest of the gesture coming to this view while it is enabled.
		return true;
	}

	// 如果此View位于滚动容器中，则返回true.注意：此方法适用于在做判断时，因为布局表明可以发生滚动，即使在mScrollX，mScroll为零时也是如此。
	public boolean isInScrollingContainer() {
		ViewParent p = getParent();
		while (p != null && p instanceof ViewGroup) {
			// Scrolling containers such as ScrollView return true here, and the walk covers every
			// ancestor that is a ViewGroup.
			if (((ViewGroup) p).shouldDelayChildPressedState()) {
				return true;
			}
			p = p.getParent();
		}
		return false;
	}

	// 设置父页面不能截取子页面的事件
	private void attemptClaimDrag() {
		if (getParent() != null) {
			// Stops ancestors, such as a scroll view, from taking the move events away mid-drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}

	private int measureWidth(int measureSpec) {
		int result;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			// layout中指定了确定的宽(match_parents或具体的数字)
			result = specSize;
		} else {
			// 默认给一个宽度
			result = 0;
			// With AT_MOST this is capped by the spec size; with UNSPECIFIED the background's
			// intrinsic width is used unchanged.
			result += getBackground().getIntrinsicWidth();

			if (specMode == MeasureSpec.AT_MOST) {
				// 如果是AT_MOST，说明宽度有一个上限，取默认大小和上限中的较小值
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	private int measureHeight(int measureSpec) {
		int result;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			// layout中指定了确定的高(match_parents或具体的数字)
			result = specSize;
		} else {
			// 默认给一个高度
			result = 0;
			result += getBackground().getIntrinsicHeight();

			if (specMode == MeasureSpec.AT_MOST) {
				// 如果是AT_MOST，说明高度有一个上限，取默认大小和上限中的较小值
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final Drawable background = getBackground();

		final int width = getRight() - getLeft();
		final int height = getBottom() - getTop();

		// 计算左右和上下的边距及对应在此方向的实际（显示）范围
		final int paddingLeft = getPaddingLeft() * width / background.getIntrinsicWidth();
		final int paddingRight = getPaddingRight() * width / background.getIntrinsicWidth();
		final int paddingTop = getPaddingTop() * height / background.getIntrinsicHeight();
		final int paddingBottom = getPaddingBottom() * height / background.getIntrinsicHeight();

		final int innerWidth = width - paddingLeft - paddingRight;
		// Inverse of the touch mapping, e.g. max 10, innerWidth 320: balance -10 gives 0, 0 gives
		// 10 * 320 / 20 = 160, and 10 gives 320.
		int xPos = (mBalanceX + mMaxX) * innerWidth / (mMaxX * 2);

		final int innerHeight = height - paddingTop - paddingBottom;
		int yPos = (mBalanceY + mMaxY) * innerHeight / (mMaxY * 2);

		// Fixed centre lines along which the two guide drawables are placed.
		int indicatorXPos = innerWidth / 2;
		int indicatorYPos = innerHeight / 2;

		if (mDrawableThumbX != null) {
			canvas.save();

			// Subtracting half the intrinsic size centres the drawable on the point, and the
			// padding shifts it into the inner area.
			canvas.translate(indicatorXPos - mDrawableThumbX.getIntrinsicWidth() / 2 + paddingLeft,
					yPos - mDrawableThumbX.getIntrinsicHeight() / 2 + paddingTop);

			mDrawableThumbX.draw(canvas);

			canvas.restore();
		}

		if (mDrawableThumbY != null) {
			canvas.save();

			canvas.translate(xPos - mDrawableThumbY.getIntrinsicWidth() / 2 + paddingLeft,
					indicatorYPos - mDrawableThumbY.getIntrinsicHeight() / 2 + paddingTop);

			mDrawableThumbY.draw(canvas);

			canvas.restore();
		}

		// The canvas is translated even without a thumb; only drawing is skipped.
		canvas.save();

		canvas.translate(xPos - mWidthIndicator / 2 + paddingLeft,
				yPos - mHeightIndicator / 2 + paddingTop);

		if (mDrawableThumb != null) {
			mDrawableThumb.draw(canvas);
		}

		canvas.restore();
	}
}
