/*
 * A horizontal AdapterView that creates one view per adapter item and places the views left to
 * right. It scrolls by shifting its children, not by changing its own scroll position. setAdapter
 * and the DataSetObserver set mDataChanged; the next measure then rebuilds all children, and
 * onLayout computes mMaxScrollX from the total child width and places the children offset by
 * mScrollX. Drags call scrollToX directly, flings run a Scroller that computeScroll steps, and a
 * tap hit-tests the children to fire item clicks. Selection is not supported.
 */
package com.minelix.solo.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向滚动的列表: 条目由 ListAdapter 提供，从左到右排列，可拖动和快速滑动，点击条目回调 OnItemClickListener
 * 条目数量不多(设备、应用、推荐内容)，所以一次建好全部条目视图，不做回收
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    /**
     * Pixels scrolled from the left edge, kept within 0..mMaxScrollX.
     */
    private int mScrollX = 0;
    /**
     * How far the content extends past the visible width; set in onLayout and 0 when everything
     * fits.
     */
    private int mMaxScrollX = 0;
    /**
     * Starts true so the first measure builds the children.
     */
    private boolean mDataChanged = true;
    private Scroller mScroller;
    private GestureDetector mGesture;

    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            mDataChanged = true;
            // Unlike onChanged, an invalidation also returns the scroll to the start; after
            // onChanged, onLayout only clamps the old scroll.
            mScrollX = 0;
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching stops any running fling.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Stops the parent from intercepting, so a horizontal drag is not taken over by
                // it.
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is positive when the finger moves left, which raises mScrollX and
                // shifts the content left.
                scrollToX(mScrollX + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a leftward fling has negative velocityX but must
                // scroll towards larger X; the Scroller is bounded to 0..mMaxScrollX.
                mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Rect rect = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        // The child index is used as the adapter position because rebuildChildren
                        // adds one child per item in order.
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering the old adapter stops its data changes from relaying out this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // A new adapter always starts at the left edge.
        mScrollX = 0;
        mDataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * 条目改变后重建全部条目视图
     */
    private void rebuildChildren() {
        // The InLayout variants add and remove children without requesting another layout while
        // measuring.
        removeAllViewsInLayout();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // No convertView is passed, so every rebuild creates fresh views.
            View child = mAdapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                // Without layout params from the adapter, a child wraps its width and matches the
                // height.
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged) {
            rebuildChildren();
            mDataChanged = false;
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Children get the exact inner height when this view's height is exact; otherwise they
        // measure freely.
        int childHeightSpec = heightMode == MeasureSpec.EXACTLY
                ? MeasureSpec.makeMeasureSpec(heightSize - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // Only a positive pixel width is exact; WRAP_CONTENT and MATCH_PARENT are negative
            // constants, so those children take their natural width.
            int childWidthSpec = params.width > 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // A child with MATCH_PARENT or WRAP_CONTENT height falls back to childHeightSpec.
            int heightSpec = params.height > 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY) : childHeightSpec;
            child.measure(childWidthSpec, heightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // For example, a tallest child of 80 with padding 10 and 10 gives 100, which an AT_MOST
        // limit of 90 cuts to 90.
        int height = maxHeight + getPaddingTop() + getPaddingBottom();
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mDataChanged) {
            // 数据在测量之后才改变: 重新测量
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        }
        // Measuring above runs onMeasure, which rebuilds the children and clears mDataChanged
        // before they are summed here.
        int totalWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            totalWidth += getChildAt(i).getMeasuredWidth();
        }
        // For example, three children of 120 with no padding total 360: a width of 300 gives 60,
        // and a width of 400 gives 0.
        mMaxScrollX = Math.max(0, totalWidth + getPaddingLeft() + getPaddingRight() - (right - left));
        // Clamped again because the data or the size may have shrunk since the last scroll.
        mScrollX = Math.max(0, Math.min(mScrollX, mMaxScrollX));
        // The first child starts at the left padding minus the scroll, and each next child follows
        // at the previous one's right edge.
        int x = getPaddingLeft() - mScrollX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    private void scrollToX(int x) {
        int newX = Math.max(0, Math.min(x, mMaxScrollX));
        if (newX != mScrollX) {
            // Children move opposite to the scroll; scrolling from 0 to 20 gives dx -20.
            int dx = mScrollX - newX;
            mScrollX = newX;
            for (int i = 0; i < getChildCount(); i++) {
                // Shifting children matches the positions onLayout would compute, so the next
                // layout reproduces them.
                getChildAt(i).offsetLeftAndRight(dx);
            }
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset stays true while a fling runs; postInvalidate asks for another frame
        // so computeScroll is called again.
        if (mScroller.computeScrollOffset()) {
            scrollToX(mScroller.getCurrX());
            postInvalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see the event first, and the gesture detector also sees every event; the result
        // is true if either handled it.
        boolean handled = super.dispatchTouchEvent(ev);
        return mGesture.onTouchEvent(ev) || handled;
    }
}
