/*
 * A vertical index bar that draws the 27 entries of LETTERS in equal slots and maps touch
 * positions to those slots. dispatchTouchEvent handles every touch itself. A move into a new slot
 * records mChoose, calls the listener and updates the optional TextView; up or cancel clears the
 * choice and hides that TextView. onDraw highlights the entry at mChoose, which is why each change
 * calls invalidate.
 */
package com.minelix.library.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 列表右侧的 A-Z 索引条：触摸或滑过某个字母时回调 onTouchingLetterChanged，
 * 并在 setTextView 给的 TextView 上显示该字母，手指抬起后隐藏。
 */
public class SideBar extends View {
	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String letter);
	}

	private OnTouchingLetterChangedListener mListener;
	private TextView mTextDialog;
	/**
	 * -1 means no letter is chosen; any other value is an index into LETTERS.
	 */
	private int mChoose = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
				getResources().getDisplayMetrics()));
	}

	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Each letter gets an equal share of the height inside the padding; for 540 pixels that is
		// 540 / 27 = 20 pixels.
		float itemHeight = (float) height / LETTERS.length;
		float x = getWidth() / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			// 选中的字母用高亮色
			mPaint.setColor(i == mChoose ? Color.rgb(0x33, 0x99, 0xff) : Color.GRAY);
			mPaint.setFakeBoldText(i == mChoose);
			// Centers the text in its slot: ascent is negative, so (itemHeight - ascent - descent)
			// / 2 puts the baseline half the text height below the slot's center.
			float y = getPaddingTop() + itemHeight * i + (itemHeight - mPaint.ascent() - mPaint.descent()) / 2;
			canvas.drawText(LETTERS[i], x, y, mPaint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Example: with padding 0 and height 540, y = 45 gives (int)(45 / 540 * 27) = 2, which is
		// C. The cast truncates toward zero, so a y up to one slot above the top gives 0. A y
		// below the bottom gives 27 or more and is ignored.
		int index = height <= 0 ? -1 : (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);

		// Up and cancel are handled before the index check, so the choice is cleared even if the
		// finger is outside the bar.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mChoose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			return true;
		}
		// An out-of-range index keeps the previous letter chosen, and moving within one slot calls
		// the listener only once.
		if (index != mChoose && index >= 0 && index < LETTERS.length) {
			mChoose = index;
			if (mListener != null) {
				mListener.onTouchingLetterChanged(LETTERS[index]);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(LETTERS[index]);
				mTextDialog.setVisibility(View.VISIBLE);
			}
			invalidate();
		}
		// Returns true for every event without calling super, so the bar keeps the whole gesture
		// and no click handling runs.
		return true;
	}
}
