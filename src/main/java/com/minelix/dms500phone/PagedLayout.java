/*
 * Lays each child out side by side, one width per page, and scrolls the view horizontally.
 * onInterceptTouchEvent decides whether a gesture is a horizontal drag, and onTouchEvent then
 * moves the scroll and picks a page on release. snapToPage starts a Scroller animation that
 * computeScroll advances each frame until it finishes.
 */
package com.minelix.dms500phone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页容器：每个子控件占一整页，左右拖动翻页，松手后滑到最近的页（快速甩动翻到下一页）。
 */
public class PagedLayout extends ViewGroup {
	/**
	 * Index of the page the view rests on. onLayout re-scrolls to it whenever no animation is
	 * running.
	 */
	protected int mCurrentPage = 0;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinFlingVelocity;
	private float mLastX;
	private float mDownX;
	private float mDownY;
	private boolean mIsDragging = false;

	public PagedLayout(Context context) {
		this(context, null, 0);
	}

	public PagedLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagedLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();
		// Four times the system's minimum fling speed, so only a clear flick turns the page
		// regardless of position.
		mMinFlingVelocity = config.getScaledMinimumFlingVelocity() * 4;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Every child gets exactly the container's measured size, so each fills one page.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i spans x from i*width to (i+1)*width. With width 720, page 2 starts at 1440.
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		if (mScroller.isFinished()) {
			// Skipped while animating, so a relayout does not cut a running snap short.
			scrollTo(mCurrentPage * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = event.getX();
				mDownY = event.getY();
				// A touch that lands while a snap is running is taken at once, so the user can
				// catch the moving page.
				mIsDragging = !mScroller.isFinished();
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(event.getX() - mDownX);
				float dy = Math.abs(event.getY() - mDownY);
				// 横向移动超过阈值且大于纵向才算翻页拖动
				if (dx > mTouchSlop && dx > dy) {
					mIsDragging = true;
					mLastX = event.getX();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Clearing the flag hands later touches back to the children.
				mIsDragging = false;
				break;
		}
		return mIsDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
				}
				mLastX = event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				// Finger moving left gives a positive delta, which scrolls forward to the next
				// page.
				int delta = (int) (mLastX - event.getX());
				mLastX = event.getX();
				int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
				// Clamped between the first page and the last. For 3 pages of width 720, maxX is
				// 1440.
				int x = Math.max(0, Math.min(maxX, getScrollX() + delta));
				scrollTo(x, 0);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getXVelocity();
				int page;
				// Velocity is in pixels per second; a positive value means a rightward flick,
				// which goes to the previous page.
				if (velocity > mMinFlingVelocity) {
					page = mCurrentPage - 1;
				} else if (velocity < -mMinFlingVelocity) {
					page = mCurrentPage + 1;
				} else {
					// Rounds to the nearest page. With width 720 and scrollX 400, (400+360)/720
					// gives page 1.
					page = getWidth() > 0 ? (getScrollX() + getWidth() / 2) / getWidth() : mCurrentPage;
				}
				snapToPage(page);
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				mIsDragging = false;
				break;
		}
		return true;
	}

	private void snapToPage(int page) {
		// Clamps to the valid page range, so a fling past either end stays on the edge page.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		mCurrentPage = page;
		int dx = page * getWidth() - getScrollX();
		// The duration is twice the distance in milliseconds, capped at 600. A 200-pixel snap
		// takes 400 ms.
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 600));
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			// Requests another frame until the scroller reports it has finished.
			postInvalidate();
		}
	}
}
