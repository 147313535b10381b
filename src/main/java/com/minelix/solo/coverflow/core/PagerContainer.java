/*
 * A FrameLayout that finds its first ViewPager child after inflation and turns off clipping on
 * both itself and the pager, so neighbouring pages can draw outside the pager's bounds. Touches on
 * the container are shifted into the pager's coordinates and dispatched to it.
 */
package com.minelix.solo.coverflow.core;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 放一个 ViewPager 的容器: 不裁剪子视图，两边露出相邻页；在露出部分的触摸也交给 ViewPager
 */
public class PagerContainer extends FrameLayout {
    private ViewPager mPager;

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clipping must be off here as well as on the pager, or side pages would be cut off at the
        // pager's edges.
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first ViewPager found is used; with none, touches fall back to normal
        // FrameLayout handling.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ViewPager) {
                mPager = (ViewPager) child;
                mPager.setClipChildren(false);
                break;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mPager == null) {
            return super.onTouchEvent(ev);
        }
        // 换算成 ViewPager 自己的坐标
        ev.offsetLocation(-mPager.getLeft(), -mPager.getTop());
        return mPager.dispatchTouchEvent(ev);
    }
}
