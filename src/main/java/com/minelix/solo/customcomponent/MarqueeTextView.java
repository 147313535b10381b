/*
 * A single-line TextView that scrolls its text as a marquee while its own flag says it is focused,
 * without needing real input focus.
 */
package com.minelix.solo.customcomponent;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 不需要真正取得焦点就能跑马灯滚动的单行文字；setFocused(false) 停止滚动
 */
public class MarqueeTextView extends TextView {
    private boolean mFocused = true;

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without limit.
        setMarqueeRepeatLimit(-1);
        setHorizontallyScrolling(true);
    }

    public void setFocused(boolean focused) {
        mFocused = focused;
        // 重新设置一次，让跑马灯按新状态开始或停止
        setSelected(focused);
    }

    @Override
    public boolean isFocused() {
        // The marquee runs only while the view reports focus, so this flag stands in for real
        // focus; it starts true.
        return mFocused;
    }
}
