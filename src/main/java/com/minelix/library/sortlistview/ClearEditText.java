/*
 * An EditText that shows its right compound drawable as a clear button only while it is focused
 * and not empty. Lifting a touch over the button clears the text. The drawable is captured once in
 * the constructor. updateClearIcon re-checks visibility on every focus or text change and swaps
 * only the right drawable in or out, leaving the other three as they are.
 */
package com.minelix.library.sortlistview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 右侧带清除按钮的输入框：有文字且获得焦点时显示按钮，点按钮清空文字。
 * 按钮图片取布局里的 drawableRight，没有时用系统的清除图标。
 */
public class ClearEditText extends EditText {
	private Drawable mClearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Index 2 of getCompoundDrawables is the right-hand drawable.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		// Bounds must be set here because setCompoundDrawables draws with the drawable's existing
		// bounds.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		// Runs once the drawable is ready, so a new unfocused view starts without the button.
		updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The button area is only checked while the button is shown, so taps in the right padding
		// do nothing while it is hidden.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// 抬起点落在清除按钮范围内
			if (event.getX() > (getWidth() - getTotalPaddingRight())
					&& event.getX() < (getWidth() - getPaddingRight())) {
				// Example: with width 400, total right padding 60 and right padding 10, an up
				// event at x between 340 and 390 clears the text.
				setText("");
			}
		}
		// The event still reaches the superclass, so normal focus and cursor handling still
		// happen.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateClearIcon();
	}

	private void updateClearIcon() {
		// 父类构造时也会回调，此时按钮还没准备好
		if (mClearDrawable == null) {
			return;
		}
		boolean visible = isFocused() && getText().length() > 0;
		Drawable[] d = getCompoundDrawables();
		// Compares the current state with the wanted one, so setCompoundDrawables runs only when
		// visibility actually changes, not on every keystroke.
		if ((d[2] != null) != visible) {
			setCompoundDrawables(d[0], d[1], visible ? mClearDrawable : null, d[3]);
		}
	}
}
