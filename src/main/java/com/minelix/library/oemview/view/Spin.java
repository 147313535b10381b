/*
 * Draws a vertical number wheel that shows three rows of values between a minimum and a maximum,
 * with the middle row as the selected one, and lets the user drag or fling it. The position is
 * held as one pixel offset, mCurrentScrollOffset, equal to the row height times (value - minimum).
 * Touch moves, the fling scroller and the snap scroller all change that offset through scrollBy,
 * which wraps it around the range when repeat is on. computeScroll advances whichever scroller is
 * running; when a fling ends, ensureScrollWheelAdjusted snaps to the nearest row, sets mCurValue
 * and reports it, either at once or after the snap animation. The row height comes from layout, so
 * offsets and snapping work only after onLayout has run.
 */
package com.minelix.library.oemview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.minelix.library.basis.Log;
import com.minelix.library.oemview.R;

public class Spin extends View {
    private final static String TAG = "Spin";
    private final static boolean DEBUG = true;

    /**
     * Pixel size of the longest formatted value and of one text line, set by measureLongestWidth
     * and used by onMeasure when the size is not exact.
     */
    protected int mFormatWidth;
    protected int mFormatHeight;
    /**
     * The number of items show in the selector wheel.
     */
    private static final int SELECTOR_WHEEL_ITEM_COUNT = 3;

    /**
     * The duration of scrolling while snapping to a given position.
     */
    private static final int SELECTOR_ADJUSTMENT_DURATION_MILLIS = 800;

    /**
     * Divisor applied to the maximum fling velocity.
     */
    private static final int SELECTOR_MAX_FLING_VELOCITY_ADJUSTMENT = 8;

    protected Bitmap mBitmap = null;
    protected Bitmap mBitmapUp = null;
    protected Bitmap mBitmapDown = null;
    protected Drawable mDrawable = null;
    protected boolean mRepeat = true;
    private boolean mIsDraging = false;
    /**
     * One of the OnScrollListener states, changed only through onScrollStateChange so that
     * listeners hear each transition once.
     */
    private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private OnScrollListener mOnScrollListener;
    private OnSpinChangeListener mOnSpinChangeListener;

    /**
     * Formats each shown value and the longest one. As a field initializer it is ready before the
     * constructor body calls measureLongestWidth.
     */
    OnSpinFormat mOnSpinFormat = new defaultSpinFromat();

    /**
     * Pixel distance of the wheel from the minimum value, equal to mUnitHeight * (value -
     * mMinValue) when aligned. Without repeat it stays in 0..mUnitHeight*(range-1); with repeat,
     * scrollBy keeps it in 0..mUnitHeight*range-1.
     */
    private int mCurrentScrollOffset = 0;

    protected int mWidth;

    protected int mHeight;

    protected int mPosY = 0;

    protected int mMaxValue;

    protected int mMinValue;

    protected int mTextSize;

    protected int mTextColor;

    protected int mTextColorHighlight;

    /**
     * Extra spacing around each item: measurement adds it to the size, and drawing shifts the text
     * by half the difference of opposite sides.
     */
    protected int mSpaceLeft;
    protected int mSpaceRight;
    protected int mSpaceTop;
    protected int mSpaceBottom;
    protected String mStrUnit;
    /**
     * Gap between the right edge of the unit text and the right edge of the content.
     */
    protected int mUnitSpaceRight;

    /**
     * Selected value; ensureScrollWheelAdjusted sets it from the snapped offset, while setValue
     * and setValueSmooth set it directly.
     */
    protected int mCurValue;

    /**
     * Cap for fling speed in pixels per second, an eighth of the platform maximum.
     */
    private int mMaximumFlingVelocity;

    private int mMinimumFlingVelocity;

    /**
     * Runs flings and setValueSmooth animations, while mAdjustScroller runs the short snap onto a
     * row; computeScroll prefers this one while it is running.
     */
    private final Scroller mFlingScroller;

    private final Scroller mAdjustScroller;

    /**
     * Last scroller Y already applied to the offset; 0 means a fresh scroll, so computeScroll
     * takes the scroller's start Y on the next frame.
     */
    private int mPreviousScrollerY;

    /**
     * Y of the last ACTION_DOWN, used for the touch-slop test; mLastDownOrMoveEventY holds the
     * latest event Y and is used for deltas between moves.
     */
    private float mLastDownEventY;

    private float mLastDownOrMoveEventY;

    private VelocityTracker mVelocityTracker;

    protected int mMotionDownY;

    /**
     * Height of one row, a third of the content height, computed in onLayout. It is 0 until then,
     * and snapping divides by it.
     */
    private int mUnitHeight;

    private int mTouchSlop;

    private Camera mCamera;

    public static final float mMatrixRevert[] = {
            -1.0f, 0.0f, 0.0f, 0.0f, 0.0f,
            0.0f, -1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 0.0f, -1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f, 0.0f
    };

    public void setOnSpinChangeListener(OnSpinChangeListener l) {
        mOnSpinChangeListener = l;
    }

    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    /**
     * Reads attributes with defaults of max 10, min 0, 48 px text, black text, white highlight, no
     * spacing and repeat on, then starts at the minimum.
     */
    public Spin(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.Spin);
        mMaxValue = a.getInt(R.styleable.Spin_android_max, 10);
        mMinValue = a.getInt(R.styleable.Spin_spinMinValue, 0);
        mTextSize = a.getDimensionPixelSize(R.styleable.Spin_android_textSize,
                48);
        mTextColor = a.getColor(R.styleable.Spin_android_textColor,
                0xFF000000);

        mTextColorHighlight = a.getColor(R.styleable.Spin_android_textColorHighlight,
                0xFFFFFFFF);
        mSpaceLeft = a.getDimensionPixelSize(R.styleable.Spin_spinSpaceLeft,
                0);
        mSpaceRight = a.getDimensionPixelSize(R.styleable.Spin_spinSpaceRight,
                0);
        mSpaceTop = a.getDimensionPixelSize(R.styleable.Spin_spinSpaceTop,
                0);
        mSpaceBottom = a.getDimensionPixelSize(R.styleable.Spin_spinSpaceBottom,
                0);

        mUnitSpaceRight = a.getDimensionPixelSize(R.styleable.Spin_spinUnitSpaceRight, 0);
        mStrUnit = a.getString(R.styleable.Spin_spinTextUnit);

        mRepeat = a.getBoolean(R.styleable.Spin_spinRepeat, true);

        mDrawable = a.getDrawable(R.styleable.Spin_android_src);

        mCurValue = mMinValue;

        setWillNotDraw(false);
        mCamera = new Camera();

        // The fling scroller runs with flywheel on, so a new fling in the same direction builds on
        // leftover speed; the snap scroller eases out with a DecelerateInterpolator factor of 2.5.
        mFlingScroller = new Scroller(getContext(), null, true);
        mAdjustScroller = new Scroller(getContext(),
                new DecelerateInterpolator(2.5f));

        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        // For example, a platform maximum of 8000 px/s caps flings at 1000 px/s.
        mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity()
                / SELECTOR_MAX_FLING_VELOCITY_ADJUSTMENT;

        // Recycled only after every attribute has been read; the TypedArray must not be used
        // afterwards.
        a.recycle();

        // Needs mTextSize and mOnSpinFormat already set; mUnitHeight is still 0 at this point.
        measureLongestWidth();
    }

    public Spin(Context context) {
        this(context, null);
    }

    public int getValue() {
        return mCurValue;
    }

    /**
     * Jumps without animation. Values outside the range, or equal to the current one, are ignored,
     * and no change listener is called.
     */
    public void setValue(int value) {
        if (value < mMinValue || value > mMaxValue) {
            return;
        }
        if (mCurValue == value) {
            return;
        }
        mCurValue = value;
        // Before the first layout mUnitHeight is 0, so the offset is 0 until onLayout recomputes
        // it from mCurValue.
        calcScrollOffset();

        invalidate();
    }

    private void calcScrollOffset() {
        mCurrentScrollOffset = mUnitHeight * (mCurValue - mMinValue);
    }

    /**
     * Animates to a value on the fling scroller; when that scroller finishes, onScrollerFinished
     * snaps and reports the value to the change listener.
     */
    public void setValueSmooth(int value) {
        if (DEBUG) {
            Log.d(TAG, String.format("setValueSmooth value=%d", value));
        }
        if (value < mMinValue || value > mMaxValue) {
            return;
        }
        if (mCurValue == value) {
            return;
        }
        // Set before the animation starts, so getValue returns the target at once.
        mCurValue = value;

        int scrollOffset = mUnitHeight * (mCurValue - mMinValue);
        // With repeat, take the shorter way round the wheel. With values 0..9 and mUnitHeight 100, baseDelta is
        // 1000; going from 9 (offset 900) to 0 gives a delta of 900, which becomes -100, one step
        // forward through the wrap.
        int delta = mCurrentScrollOffset - scrollOffset;
        int baseDelta = mUnitHeight * (mMaxValue - mMinValue + 1);
        if (mRepeat && delta > baseDelta / 2) {
            delta -= baseDelta;
        } else if (mRepeat && delta < -baseDelta / 2) {
            delta += baseDelta;
        }

        if (DEBUG) {

            Log.d(TAG, String.format("setValueSmooth mCurrentScrollOffset=%d", mCurrentScrollOffset));
        }

        // Stops a pending snap so that only this scroll moves the offset; resetting
        // mPreviousScrollerY lets computeScroll begin from this scroll's start Y of 0.
        mAdjustScroller.abortAnimation();
        mPreviousScrollerY = 0;
        // computeScroll subtracts the distance covered from the offset, so the offset moves by
        // -delta and lands on scrollOffset, wrapped by scrollBy when repeat is on.
        mFlingScroller.startScroll(mFlingScroller.getCurrX(), 0, 0, delta);

        invalidate();
    }

    /**
     * Replaces only the upper bound; mFormatWidth, the scroll offset and mCurValue are not
     * recalculated here.
     */
    public void setMax(int max) {
        mMaxValue = max;
    }

    /**
     * Measures the longest formatted string at mTextSize, and one text line as descent minus
     * ascent rounded up, for onMeasure. For example, ascent -44.5 and descent 11.7 give a height
     * of 57.
     */
    void measureLongestWidth() {

        String strLongesValue = mOnSpinFormat.onLongestFromat(mMinValue,
                mMaxValue);

        Paint paint = new Paint();
        paint.setTextSize(mTextSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        mFormatHeight = (int) Math.ceil(fm.descent - fm.ascent);
        mFormatWidth = (int) paint.measureText(strLongesValue);
        if (DEBUG) {
            Log.d(TAG, "mFormatWidth=" + mFormatWidth);
            Log.d(TAG, "mFormatHeight=" + mFormatHeight);
            Log.d(TAG, "mUnitHeight=" + mUnitHeight);
        }
    }

    /**
     * Splits the content height into three rows. For example, a 330 px view with 15 px top and
     * bottom padding gives 100 px rows; integer division drops any remainder.
     */
    private void initializeSelectorWheel() {
        mUnitHeight = (getBottom() - getTop() - getPaddingBottom() - getPaddingTop())
                / SELECTOR_WHEEL_ITEM_COUNT;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs only on a size or position change; the offset is then rebuilt from mCurValue so the
        // selected value stays in the middle row at the new row height.
        if(changed) {
            initializeSelectorWheel();
            calcScrollOffset();
        }
    }

    /**
     * Number of selectable values, counting both ends; 0..9 gives 10.
     */
    protected int getValueRange() {
        return mMaxValue - mMinValue + 1;
    }

    /**
     * Down stops a fling, moves past the touch slop start scrolling, and up either flings or snaps
     * depending on speed. Returning true for every event keeps the move and up events coming to
     * this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastDownEventY = event.getY();
                mLastDownOrMoveEventY = mLastDownEventY;
                // Catching a running fling stops it where it is and reports idle; no snap happens
                // until the finger lifts.
                if (!mFlingScroller.isFinished()) {
                    mFlingScroller.forceFinished(true);
                    onScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float currentMoveY = event.getY();
                // Nothing scrolls until the finger has moved more than the touch slop from the
                // down point. The event that crosses the slop only changes state, and later moves
                // are measured from the previous event.
                if (mScrollState != OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    int deltaDownY = (int) Math.abs(currentMoveY - mLastDownEventY);
                    if (deltaDownY > mTouchSlop) {
                        onScrollStateChange(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                    }
                } else {
                    // Scroll widget if it's moving.
                    int deltaMoveY = (int) (currentMoveY - mLastDownOrMoveEventY);

                    // Without repeat, the move is shortened so the offset stops exactly at 0 or at
                    // the last value. With 10 values and 100 px rows the limit is 900: at offset
                    // 880, a move of -50 would give 930, so it becomes -20 and the offset ends at
                    // 900.
                    if (!mRepeat) {
                        int newScrollOffset = mCurrentScrollOffset - deltaMoveY;
                        int scrollOffsetMax = mUnitHeight * (getValueRange() - 1);
                        if (newScrollOffset >= scrollOffsetMax) {
                            deltaMoveY = mCurrentScrollOffset - scrollOffsetMax;
                        } else if (newScrollOffset < 0) {
                            deltaMoveY = mCurrentScrollOffset;
                        }
                    }

                    // A positive deltaMoveY (finger moving down) lowers the offset, which brings
                    // smaller values into the middle row.
                    scrollBy(0, deltaMoveY);
                    invalidate();
                }
                mLastDownOrMoveEventY = currentMoveY;
                break;
            case MotionEvent.ACTION_UP:
                VelocityTracker velocityTracker = mVelocityTracker;
                // Velocity in pixels per second, capped at the reduced maximum.
                velocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
                int initialVelocity = (int) velocityTracker.getYVelocity();
                // A fast lift flings, and the snap follows when the fling ends; a slower lift
                // snaps straight to the nearest row.
                if (Math.abs(initialVelocity) > mMinimumFlingVelocity) {
                    fling(initialVelocity);
                    onScrollStateChange(OnScrollListener.SCROLL_STATE_FLING);
                } else {
                    ensureScrollWheelAdjusted();
                    onScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
                }
                // Released after each gesture; the next event obtains a new tracker.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;

            // Cancel snaps like a slow lift but never flings.
            case MotionEvent.ACTION_CANCEL:
                mIsDraging = false;
                ensureScrollWheelAdjusted();
                onScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
                invalidate();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * An exact spec is used as given; otherwise the width fits the longest formatted value plus
     * padding and item spacing, capped by an AT_MOST limit.
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = getPaddingLeft() + getPaddingRight() + mFormatWidth
                    + mSpaceLeft + mSpaceRight;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
            if (DEBUG) {
                Log.d(TAG, "measureWidth=" + result);
            }
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // Three rows, each tall enough for one text line plus its top and bottom spacing. With
            // a 57 px line, 10 px spacing on each side and no padding, that is 231 px.
            result = getPaddingTop() + getPaddingBottom() + (mFormatHeight + mSpaceTop + mSpaceBottom) * SELECTOR_WHEEL_ITEM_COUNT;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
            if (DEBUG) {
                Log.d(TAG, "measureHeight=" + result);
            }
        }
        return result;
    }

    /**
     * Ignores repeats of the current state, so the listener hears only real transitions.
     */
    private void onScrollStateChange(int scrollState) {
        if (mScrollState == scrollState) {
            return;
        }
        mScrollState = scrollState;
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChange(this, scrollState);
        }
    }

    /**
     * The scroller is bounded to Y 0..Integer.MAX_VALUE, so a downward fling starts at 0 and
     * counts up, and an upward one starts at the top bound and counts down. computeScroll applies
     * only the change in Y, so the start value never reaches the offset.
     */
    private void fling(int velocityY) {
        mPreviousScrollerY = 0;
        if (velocityY > 0) {
            mFlingScroller.fling(0, 0, 0, velocityY, 0, 0, 0, Integer.MAX_VALUE);
        } else {
            mFlingScroller.fling(0, Integer.MAX_VALUE, 0, velocityY, 0, 0, 0, Integer.MAX_VALUE);
        }
        invalidate();
    }

    /**
     * Snaps the offset to the nearest row, sets mCurValue from the snapped offset at once and
     * calls onFinish. It returns true when a snap animation was started, in which case the change
     * listener is called later from onScrollerFinished, and false when the wheel was already
     * aligned, after calling the change listener here.
     */
    private boolean ensureScrollWheelAdjusted() {

        boolean bScrolled = false;
        // adjust to the closest value

        int newScrollOffset = mCurrentScrollOffset;
        // Distance past the last row boundary; mUnitHeight must be nonzero, which holds after a
        // layout whose content height is at least three pixels.
        int deltaYInBlock = mCurrentScrollOffset % mUnitHeight;

        if (DEBUG) {
            Log.d(TAG, String.format("ensureScrollWheelAdjusted mCurrentScrollOffset=%d", mCurrentScrollOffset));
        }

        if (deltaYInBlock != 0) {
            mPreviousScrollerY = 0;

            // Past half a row, the wheel moves on to the next boundary instead. With 100 px rows,
            // offset 230 gives 30 and snaps back to 200; offset 270 gives 70, which becomes -30
            // and snaps on to 300.
            if (deltaYInBlock > mUnitHeight / 2) {
                deltaYInBlock = mUnitHeight - deltaYInBlock;
                deltaYInBlock = -deltaYInBlock;
            }
            newScrollOffset = newScrollOffset - deltaYInBlock;
            // computeScroll subtracts the distance covered, so the offset ends at newScrollOffset.
            mAdjustScroller.startScroll(0, 0, 0, deltaYInBlock, SELECTOR_ADJUSTMENT_DURATION_MILLIS);

            bScrolled = true;
            invalidate();
        } else {
            mAdjustScroller.forceFinished(true);
        }

        // With repeat, the snapped offset can reach a full turn. With values 0..9 and 100 px rows,
        // offset 970 snaps to 1000, which gives 10; the loop below wraps that to 0.
        mCurValue = (newScrollOffset / mUnitHeight) + mMinValue;
        while (mCurValue < mMinValue) {
            mCurValue = mCurValue + (mMaxValue - mMinValue) + 1;
        }
        while (mCurValue > mMaxValue) {
            mCurValue = (mCurValue - (mMaxValue - mMinValue) - 1);
        }
        if (DEBUG) {
            Log.d(TAG, String.format("ensureScrollWheelAdjusted mCurValue=%d", mCurValue));
        }
        if (DEBUG) {
            Log.d(TAG, String.format("onScrollStateChange SCROLL_STATE_IDLE 1"));
        }
        if (mOnScrollListener != null) {
            mOnScrollListener.onFinish(this);
        }

        // return true if we are scrolling to the right position; otherwise
        // report the value right away.
        if (bScrolled) {
            return true;
        }
        if (mOnSpinChangeListener != null) {
            mOnSpinChangeListener.onSpinChanged(this, mCurValue, true);
        }
        return false;
    }

    /**
     * Moves the wheel rather than the view's own scroll position by subtracting y from the offset;
     * x is ignored. With repeat the offset is wrapped into one turn: in a 1000 px turn, offset 950
     * with y of -100 gives 1050, then 50.
     */
    @Override
    public void scrollBy(int x, int y) {
        mCurrentScrollOffset -= y;

        int floodRange = mUnitHeight * (mMaxValue - mMinValue + 1);
        if (mRepeat) {
            while (mCurrentScrollOffset >= floodRange) {
                mCurrentScrollOffset -= floodRange;
            }

            while (mCurrentScrollOffset < 0) {
                mCurrentScrollOffset += floodRange;
            }
        }
    }

    /**
     * Called by the framework while drawing. It advances the fling scroller if that is running,
     * otherwise the snap scroller, and applies only the change in Y since the last frame.
     */
    @Override
    public void computeScroll() {
        Scroller scroller = mFlingScroller;
        if (scroller.isFinished()) {
            scroller = mAdjustScroller;
            if (scroller.isFinished()) {
                return;
            }
        }
        scroller.computeScrollOffset();

        int currentScrollerY = scroller.getCurrY();
        // A fresh scroll is marked by mPreviousScrollerY being 0, so the first frame measures from
        // the scroller's start Y, which is Integer.MAX_VALUE for an upward fling.
        if (mPreviousScrollerY == 0) {
            mPreviousScrollerY = scroller.getStartY();
        }
        int deltaYInBlock = currentScrollerY - mPreviousScrollerY;
        if (scroller == mFlingScroller) {
            // Without repeat, a fling that would pass either end is cut to land exactly on that
            // end and stopped, which leads into the snap-and-idle path below.
            if (!mRepeat) {
                int newScrollOffset = mCurrentScrollOffset - deltaYInBlock;
                int scrollOffsetMax = mUnitHeight * (getValueRange() - 1);
                if (newScrollOffset >= scrollOffsetMax) {
                    deltaYInBlock = mCurrentScrollOffset - scrollOffsetMax;
                    scroller.forceFinished(true);
                } else if (newScrollOffset < 0) {
                    deltaYInBlock = mCurrentScrollOffset;
                    scroller.forceFinished(true);
                }
            }
        }
        scrollBy(0, deltaYInBlock);

        mPreviousScrollerY += deltaYInBlock;

        // Keeps requesting frames while the scroller runs, then hands over once it has finished.
        if (scroller.isFinished()) {
            onScrollerFinished(scroller);
        } else {
            invalidate();
        }
    }

    /**
     * When a fling or setValueSmooth animation ends, this snaps (which may start the snap
     * scroller) and reports idle. When the snap ends, the value is reported only if the state is
     * idle.
     */
    private void onScrollerFinished(Scroller scroller) {
        if (scroller == mFlingScroller) {
            ensureScrollWheelAdjusted();
            onScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
        } else {
            if (mScrollState != OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                if (DEBUG) {
                    Log.d(TAG, String.format("onScrollStateChange SCROLL_STATE_IDLE 2"));
                }
                if (mScrollState == OnScrollListener.SCROLL_STATE_IDLE && mOnSpinChangeListener != null) {
                    mOnSpinChangeListener.onSpinChanged(this, mCurValue, true);
                }
            }
        }
    }

    /**
     * Updates mFormatWidth and mFormatHeight for the next measure pass.
     */
    public void setOnSpinFormat(OnSpinFormat iface) {
        mOnSpinFormat = iface;

        measureLongestWidth();
    }

    /**
     * Draws four rows of text into an offscreen bitmap. It then copies the top and bottom rows in
     * mTextColor, and the middle row recoloured with mTextColorHighlight over the optional focus
     * drawable.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mWidth = this.getRight() - this.getLeft() - this.getPaddingLeft()
                - this.getPaddingRight();
        mHeight = this.getBottom() - this.getTop() - this.getPaddingBottom()
                - this.getPaddingTop();

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(mTextSize);

        // draw focus.
        if (mDrawable != null) {
            canvas.save();

            canvas.translate(getPaddingLeft(), getPaddingTop() + mUnitHeight);
            mDrawable.setBounds(new Rect(0, 0, mWidth, mUnitHeight));
            mDrawable.draw(canvas);
            canvas.restore();
        }

        // calc longest value.
        String strLongesValue = mOnSpinFormat.onLongestFromat(mMinValue,
                mMaxValue);

        // draw text.
        Rect rect = new Rect();
        paint.setAlpha(255);
        paint.getTextBounds(strLongesValue, 0, strLongesValue.length(), rect);

        final int scrollOffsetY = mCurrentScrollOffset;
        // use "- 1" item here.需要从上一个往下画一个，否则不能循环
        int currentItem = (scrollOffsetY / mUnitHeight) - 1 + mMinValue;
        int startYInScrollOffset = -scrollOffsetY % mUnitHeight;
        final int selectorItemCount = SELECTOR_WHEEL_ITEM_COUNT + 1;

        Bitmap bitmapTmp = Bitmap.createBitmap(mWidth, mHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvasTemp = new Canvas(bitmapTmp);
        canvasTemp.drawARGB(0, 0, 0, 0);
        paint.setColor(mTextColor);

        Rect rectTextDraw = new Rect();
        for (int i = 0; i < selectorItemCount; i++) {
            String strValue = "";
            // Without repeat, values beyond either end leave their row blank; with repeat they
            // wrap by one range, so min-1 shows max.
            if (mRepeat || (currentItem >= mMinValue && currentItem <= mMaxValue)) {
                int realValue = currentItem;
                if (realValue > mMaxValue) {
                    realValue = realValue - getValueRange();
                } else if (realValue < mMinValue) {
                    realValue = getValueRange() + realValue;
                }

                strValue = mOnSpinFormat.onFromat(realValue);

                // Baseline at the middle of row i plus half the text size, moved by the scroll
                // remainder and by half the difference between top and bottom spacing.
                int top = i * mUnitHeight + mUnitHeight / 2 + mTextSize / 2
                        + startYInScrollOffset + (mSpaceTop - mSpaceBottom) / 2;

                paint.getTextBounds(strValue, 0, strValue.length(), rectTextDraw);

                // Centres each string by its own measured bounds, shifted by half the difference
                // between left and right spacing.
                int left = (mWidth - rectTextDraw.width()) / 2 + (mSpaceLeft - mSpaceRight) / 2;
                canvasTemp.drawText(strValue, left, top, paint);
            }
            currentItem += 1;
        }

        Bitmap bitmapUpDownFocus = Bitmap.createBitmap(mWidth, mUnitHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvasUpDown = new Canvas(bitmapUpDownFocus);
        canvasUpDown.drawARGB(0, 0, 0, 0);

        // Copies the middle band. SRC_IN with the highlight colour keeps each glyph pixel's alpha
        // and replaces its colour, so text crossing a row edge changes colour at that edge.
        canvasUpDown.drawBitmap(bitmapTmp, new Rect(0, mUnitHeight, mWidth,
                mUnitHeight * 2), new Rect(0, 0, mWidth, mUnitHeight), null);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmapUpDownFocus);
        bitmapDrawable.setColorFilter(mTextColorHighlight, PorterDuff.Mode.SRC_IN);
        bitmapDrawable.setBounds(0, 0, mWidth, mUnitHeight);

        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + mUnitHeight);
        bitmapDrawable.draw(canvas);
        canvas.restore();

        // The top and bottom bands come straight from the offscreen bitmap in mTextColor, clipped
        // to their rows.
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.drawBitmap(bitmapTmp, new Rect(0, 0, mWidth, mUnitHeight),
                new Rect(0, 0, mWidth, mUnitHeight), null);
        canvas.drawBitmap(bitmapTmp, new Rect(0, mUnitHeight * 2, mWidth,
                        mUnitHeight * 3),
                new Rect(0, mUnitHeight * 2, mWidth, mUnitHeight * 3), null);
        canvas.restore();

        // draw unit text.
        if (mStrUnit != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + mUnitHeight);
            paint.setColor(mTextColorHighlight);

            int topUnit = mUnitHeight / 2 + mTextSize / 2 + (mSpaceTop - mSpaceBottom) / 2;
            paint.getTextBounds(mStrUnit, 0, mStrUnit.length(), rectTextDraw);
            int leftUnit = mWidth - rectTextDraw.width() - mUnitSpaceRight;
            canvas.drawText(mStrUnit, leftUnit, topUnit, paint);
            canvas.restore();
        }
    }

    /**
     * Receives the settled value; every call in this class passes true for bFromUser, including
     * the one that follows setValueSmooth.
     */
    public interface OnSpinChangeListener {
        void onSpinChanged(Spin v, int nValue, boolean bFromUser);
    }

    /**
     * Turns values into display strings; onLongestFromat gives the string used to size the view,
     * so it needs to be at least as wide as any onFromat result.
     */
    public interface OnSpinFormat {
        String onFromat(int nValue);

        String onLongestFromat(int nMinValue, int nMaxValue);
    }

    public class defaultSpinFromat implements OnSpinFormat {

        @Override
        public String onFromat(int nValue) {
            // Pads to two digits: 7 becomes 07, and 123 stays 123.
            return String.format("%02d", nValue);
        }

        @Override
        public String onLongestFromat(int nMinValue, int nMaxValue) {
            // Uses the maximum as the widest value, for example 59 for the range 0..59.
            return onFromat(nMaxValue);
        }

    }

    public interface OnScrollListener {

        int SCROLL_STATE_IDLE = 0;

        int SCROLL_STATE_TOUCH_SCROLL = 1;

        int SCROLL_STATE_FLING = 2;

        /**
         * Called each time ensureScrollWheelAdjusted runs, after mCurValue is set and before any
         * change listener call.
         */
        void onFinish(Spin v);

        /**
         * Callback invoked while the spin scroll state has changed.
         *
         * @param view The view whose scroll state is being reported.
         * @param scrollState The new scroll state. One of
         *            {@link #SCROLL_STATE_IDLE},
         *            {@link #SCROLL_STATE_TOUCH_SCROLL} or
         *            {@link #SCROLL_STATE_FLING}.
         */
        void onScrollStateChange(Spin view, int scrollState);
    }
}
