/*
 * A ListView that measures to the full height of its rows, capped by the parent's height when one
 * is given.
 */
package com.minelix.solo.customcomponent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 高度随内容的 ListView(弹出列表用)
 */
public class WrapListView extends ListView {

    public WrapListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度不限时按全部行的高度测量，否则不超过给定高度
        int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE >> 2 : MeasureSpec.getSize(heightMeasureSpec);
        // MAX_VALUE >> 2 keeps the size within the bits a MeasureSpec can hold, because the top
        // two bits store the mode; AT_MOST then lets ListView sum all its rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST));
    }
}
