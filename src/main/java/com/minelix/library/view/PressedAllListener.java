/*
 * A touch listener that applies the pressed state to a view and all its descendants, plus a static
 * helper that sets enabled the same way. setPressedAll and setViewEnabled both walk the tree depth
 * first through ViewGroup children.
 */
package com.minelix.library.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 按下时让控件及其所有子控件都显示按下状态，抬起或取消时恢复。
 * 返回 false，点击事件照常交给 OnClickListener。
 */
public class PressedAllListener implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!v.isEnabled()) {
			// A disabled view gets no pressed feedback, and returning false lets it handle the
			// event normally.
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				setPressedAll(v, true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setPressedAll(v, false);
				break;
			case MotionEvent.ACTION_MOVE:
				// 移出控件范围即取消按下状态
				if (event.getX() < 0 || event.getY() < 0 || event.getX() > v.getWidth() || event.getY() > v.getHeight()) {
					// Coordinates are relative to the view, so for a 200 by 100 view x = 210
					// counts as outside. Moving back inside does not restore the pressed state.
					setPressedAll(v, false);
				}
				break;
		}
		return false;
	}

	private static void setPressedAll(View v, boolean pressed) {
		v.setPressed(pressed);
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				setPressedAll(group.getChildAt(i), pressed);
			}
		}
	}

	/**
	 * 设置控件及其所有子控件的可用状态
	 */
	public static void setViewEnabled(View v, boolean enabled) {
		if (v == null) {
			return;
		}
		v.setEnabled(enabled);
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				setViewEnabled(group.getChildAt(i), enabled);
			}
		}
	}
}
