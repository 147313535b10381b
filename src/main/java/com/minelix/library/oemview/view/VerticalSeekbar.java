/*
 * Draws a vertical seek bar whose value grows upward, built from a progress drawable split into
 * background, secondary and progress layers, plus an optional thumb and text label, and turns
 * touches into progress changes. The attribute constructor reads styling and calls tileify,
 * measureWidth and measureHeight record the track size that onDraw later uses, and onTouchEvent
 * drives a start, track and stop sequence. onStartTrackingTouch sets mIsDragging, trackTouchEvent
 * maps the touch y onto mProgress and notifies the listener, and onStopTrackingTouch clears the
 * flag. The public setters change values and redraw without calling the listener.
 */
package com.minelix.library.oemview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.minelix.library.basis.Log;
import com.minelix.library.oemview.R;

public class VerticalSeekbar extends View{

	private static final String TAG = "VerticalSeekbar";
	private OnVerticalSeekbarChangeListener mOnVerticalSeekbarChangeListener;
	/**
	 * Default label formatter zero-pads to at least two digits, so 5 shows as "05" and 123 as
	 * "123"; it is consulted only when mShowText is set.
	 */
	OnTextFormat mOnTextFormat = new defaultTextFromat();
	
	public interface OnVerticalSeekbarChangeListener{
		void onProgressChanged(VerticalSeekbar verticalSeekbar, int progress, boolean fromUser);
		void onStartTrackingTouch(VerticalSeekbar verticalSeekbar);
		void onStopTrackingTouch(VerticalSeekbar verticalSeekbar);
	}
	public interface OnTextFormat{
		String onFromat(int progress);
	}
	public class defaultTextFromat implements OnTextFormat{
		public String onFromat(int progress)
		{
			return String.format("%02d", progress);
		}
	}

	/**
	 * Reads no attributes, so every drawable stays null and mTouchSlop stays 0, which means any
	 * vertical move starts a drag when the bar sits in a scrolling container; max, min and max
	 * sizes keep their field defaults.
	 */
	public VerticalSeekbar(Context context) {
		super(context);
	}

	public VerticalSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.VerticalSeekbar);
        mDrawableThumb = typedArray.getDrawable(R.styleable.VerticalSeekbar_android_thumb);
        mThubmOffset = typedArray.getDimensionPixelSize(R.styleable.VerticalSeekbar_android_thumbOffset, 0);
        mDrawableProgress = typedArray.getDrawable(R.styleable.VerticalSeekbar_android_progressDrawable);
        // Must run after progressDrawable is read, because tileify may replace mDrawableProgress
        // with the progress layer of a layer list.
        tileify(mDrawableProgress);
        // Field initializers run before this body, so each fallback here is the field default such
        // as 24 or 48.
        mMinWidth = typedArray.getDimensionPixelSize(R.styleable.VerticalSeekbar_android_minWidth, mMinWidth);
        mMaxWidth = typedArray.getDimensionPixelSize(R.styleable.VerticalSeekbar_android_maxWidth, mMaxWidth);
        mMinHeight = typedArray.getDimensionPixelSize(R.styleable.VerticalSeekbar_android_minHeight, mMinHeight);
        mMaxHeight = typedArray.getDimensionPixelSize(R.styleable.VerticalSeekbar_android_maxHeight, mMaxHeight);
        mMax = typedArray.getInteger(R.styleable.VerticalSeekbar_android_max, mMax);
        mProgress = typedArray.getInteger(R.styleable.VerticalSeekbar_android_progress, 0);
        mSecondaryProgress = typedArray.getInteger(R.styleable.VerticalSeekbar_android_secondaryProgress, 0);
        mShowText = typedArray.getBoolean(R.styleable.VerticalSeekbar_verticalSeekbarShowText, false);
        mTextSize = typedArray.getDimensionPixelSize(R.styleable.VerticalSeekbar_android_textSize, 24);
        mTextColor = typedArray.getColor(R.styleable.VerticalSeekbar_android_textColor, Color.BLACK);
        mTextOffsetX = typedArray.getDimensionPixelSize(R.styleable.VerticalSeekbar_verticalSeekbarTextOffsetX, 0);
        mTextOffsetY = typedArray.getDimensionPixelSize(R.styleable.VerticalSeekbar_verticalSeekbarTextOffsetY, 0);
        Log.d(TAG,"max="+mMax);
        typedArray.recycle();
        // Distance in pixels a finger must move vertically in ACTION_MOVE before a drag starts
        // without an initial ACTION_DOWN claim.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	protected Drawable mDrawableBackground = null;
	protected Drawable mDrawableProgress = null;
	protected Drawable mDrawableSecondary = null;
	protected Drawable mDrawableThumb = null;
	
	protected boolean mShowText;
	protected int mTextSize;
	protected int mTextColor;
	protected int mTextOffsetX;
	protected int mTextOffsetY;
	protected int mThubmOffset = 0;
	protected int mMinWidth = 24;
	protected int mMaxWidth = 48;
	protected int mMinHeight = 24;
	protected int mMaxHeight = 48;
	
	protected int mMax = 100;
	protected int mProgress = 0;
	protected int mSecondaryProgress = 0;

	protected int mCenterX = 0;
	protected int mCenterY = 0;
	protected int mOffsetX = 0;
	protected int mOffsetY = 0;
	protected int mWidth = 0;
	protected int mHeight = 0;

	/**
	 * Track width and height written during measurement; onDraw uses mBackgroundWidth as the width
	 * of every track layer.
	 */
	int mBackgroundWidth = 0;
	int mBackgroundHeight = 0;
	int mDownPosX;
	int mDownPosY;
	
    boolean mIsDragging;
	int mTouchSlop;

	// Splits a layer-list progress drawable into its background, secondary and progress layers.
	void tileify(Drawable drawable)
	{
		if(drawable == null)
		{
			return;
		}
		if(drawable instanceof LayerDrawable)
		{
			LayerDrawable layerDrawable = (LayerDrawable)drawable;
			mDrawableBackground = layerDrawable.findDrawableByLayerId(android.R.id.background);
			mDrawableSecondary = layerDrawable.findDrawableByLayerId(android.R.id.secondaryProgress);
			// Level 10000 is the full ClipDrawable level, so the layer draws unclipped and the
			// filled amount is controlled only by the bounds height set in onDraw.
			if(mDrawableSecondary instanceof ClipDrawable)
			{
				(mDrawableSecondary).setLevel(10000);
			}
			// If the layer list has no progress layer this becomes null and no fill is drawn.
			mDrawableProgress = layerDrawable.findDrawableByLayerId(android.R.id.progress);
			if(mDrawableProgress instanceof ClipDrawable)
			{
				((ClipDrawable)mDrawableProgress).setLevel(10000);
			}
		}
		else
		{
			mDrawableProgress = drawable;
		}
	}
	
	public void setOnVerticalSeekbarChangeListener(OnVerticalSeekbarChangeListener onVerticalSeekbarChangeListener)
	{
		mOnVerticalSeekbarChangeListener = onVerticalSeekbarChangeListener;
	}
	/**
	 * Converts the touch y into progress over a travel range equal to the padded height minus the
	 * thumb height. Example: height 232, no padding, thumb 32 gives h=200; a touch at y=66 becomes
	 * 50 after removing half the thumb, so progress is 100 - 100*50/200 = 75. Touches above the
	 * track clamp to 0, giving mMax, and touches below clamp to h, giving 0.
	 */
	private void trackTouchEvent(MotionEvent event)
	{
		int y = (int)event.getY();
		int d = mDrawableThumb != null ? mDrawableThumb.getIntrinsicHeight() : 0;
		int h = getBottom() - getTop() - getPaddingBottom() - getPaddingTop() - d;
		y -= d/2;
		y = y - getPaddingTop();
		if(y < 0)
		{
			y = 0;
		}
		else if(y > h)
		{
			y = h;
		}
		
		// top of the track is the maximum value
		mProgress = mMax - mMax * y / h;
		
		if (mOnVerticalSeekbarChangeListener != null)
		{
			mOnVerticalSeekbarChangeListener.onProgressChanged(this, this.mProgress, true);
		}
		// Redraws so the fill and thumb follow the finger.
		invalidate();
	}
	
	/**
	 * Setters store the value as given without clamping it against the other and without calling
	 * the listener.
	 */
	public void setMax(int max)
	{
		if(mMax != max)
		{
			mMax = max;
			invalidate();
		}
	}
	public int getMax()
	{
		return mMax;
	}
	public void setProgress(int progress)
	{
		if(mProgress != progress)
		{
			mProgress = progress;
			invalidate();
		}
	}
	public int getProgress()
	{
		return mProgress;
	}
	public void setSecondaryProgress(int progress)
	{
		if(mSecondaryProgress!= progress)
		{
			mSecondaryProgress = progress;
			invalidate();
		}
	}
	public int getSecondaryProgress()
	{
		return mSecondaryProgress;
	}
	
	public void setOnTextFormat(OnTextFormat onTextFormat)
	{
		mOnTextFormat = onTextFormat;
	}
	void onStartTrackingTouch()
	{
		mIsDragging = true;
		if (mOnVerticalSeekbarChangeListener != null)
		{
			mOnVerticalSeekbarChangeListener.onStartTrackingTouch(this);
		}
	}
	void onStopTrackingTouch()
	{
		mIsDragging = false;
		if (mOnVerticalSeekbarChangeListener != null)
		{
			mOnVerticalSeekbarChangeListener.onStopTrackingTouch(this);
		}
	}
	
	/**
	 * Returns false when disabled so the parent can handle the gesture; otherwise every event is
	 * consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    if (!isEnabled()) {
	        return false;
	    }
	    
		int x;
	    int y;
	    switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        	mDownPosX = (int)event.getX();
	        	mDownPosY = (int)event.getY();
	            // Inside a scrolling container the down only records the start position, so a
	            // parent can still scroll; tracking begins in ACTION_MOVE once the finger passes
	            // the slop.
	            if (isInScrollingContainer()) {
	            }else{
					onStartTrackingTouch();
					attemptClaimDrag();
		            trackTouchEvent(event);
	            }
	        
	            break;

	        case MotionEvent.ACTION_MOVE:
	            if (mIsDragging) {
		            trackTouchEvent(event);
	            } else {
	                x = (int) event.getX();
	                y = (int) event.getY();
	                // start dragging once the vertical movement exceeds the touch slop
	                if(Math.abs(y - mDownPosY) > mTouchSlop)
	                {
			            onStartTrackingTouch();
			            trackTouchEvent(event);
			            // Stops ancestors from intercepting the rest of this gesture once the drag
			            // has begun.
			            attemptClaimDrag();
	                }
	            }
	            break;

	        // A tap that never became a drag still fires start, one progress change and stop,
	        // jumping the value to the tap position.
	        case MotionEvent.ACTION_UP:
	            if (mIsDragging) {
		            trackTouchEvent(event);
	                onStopTrackingTouch();
	            }else{
	    			onStartTrackingTouch();
		            trackTouchEvent(event);
	                onStopTrackingTouch();
	            }
	            break;

	        // A cancel leaves mProgress at the last tracked value.
	        case MotionEvent.ACTION_CANCEL:
	            if (mIsDragging) {
	                onStopTrackingTouch();
	            }
	            break;

	        default:
	            break;
	    }
	    return true;
	}
	
	/**
	 * Walks every ancestor ViewGroup and returns true as soon as one reports that it delays its
	 * children's pressed state.
	 */
	public boolean isInScrollingContainer() {
		ViewParent p = getParent();
		while (p != null && p instanceof ViewGroup) {
			if (((ViewGroup) p).shouldDelayChildPressedState()) {
				return true;
			}
			p = p.getParent();
		}
		return false;
	}
	
    /**
     * The request propagates up the parent chain and lasts until the current gesture ends.
     */
    private void attemptClaimDrag() {
	    if (getParent() != null) {
	        getParent().requestDisallowInterceptTouchEvent(true);
	    }
	}

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}
	
    /**
     * With EXACTLY the spec size, including padding, becomes the track width. Otherwise the track
     * width is the progress drawable's intrinsic width clamped into mMinWidth..mMaxWidth, and the
     * desired width is padding plus the larger of thumb and track. Example: intrinsic 10, limits
     * 24..48 and thumb 32 give track 24 and desired width 32 plus padding; AT_MOST then caps this
     * at the offered size.
     */
    private int measureWidth(int measureSpec)
    {
    	int mode = MeasureSpec.getMode(measureSpec);
    	int size = MeasureSpec.getSize(measureSpec);
    	if(mode == MeasureSpec.EXACTLY)
    	{
    		mBackgroundWidth = size;
    	}
    	else
    	{
    		int widthThumb = 0;
    		if(mDrawableThumb != null)
    		{
    			widthThumb = mDrawableThumb.getIntrinsicWidth();
    		}
    		mBackgroundWidth = Math.max(mMinWidth, Math.min(mMaxWidth, mDrawableProgress != null ? mDrawableProgress.getIntrinsicWidth() : 0));
    		int width = getPaddingLeft() + getPaddingRight() + Math.max(widthThumb, mBackgroundWidth);
    		if(mode == MeasureSpec.AT_MOST)
    		{
    			size = Math.min(width, size);
    		}
    		else
    		{
    			size = width;
    		}
    	}
    	return size;
    }
    /**
     * Mirrors measureWidth on the vertical axis and stores the result in mBackgroundHeight.
     */
    private int measureHeight(int measureSpec)
    {
    	int mode = MeasureSpec.getMode(measureSpec);
    	int size = MeasureSpec.getSize(measureSpec);
    	if(mode == MeasureSpec.EXACTLY)
    	{
    		mBackgroundHeight = size;
    	}
    	else
    	{
    		int heightThumb = 0;
    		if(mDrawableThumb!= null)
    		{
    			heightThumb = mDrawableThumb.getIntrinsicHeight();
    		}
    		mBackgroundHeight = Math.max(mMinHeight, Math.min(mMaxHeight, mDrawableProgress != null ? mDrawableProgress.getIntrinsicHeight() : 0));
    		
    		int height = getPaddingTop() + getPaddingBottom() + Math.max(heightThumb, mBackgroundHeight);
 		
    		if(mode == MeasureSpec.AT_MOST)
    		{
    			size = Math.min(height, size);
    		}
    		else
    		{
    			size = height;
    		}
    	}
    	return size;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int x = mWidth;
		int d0 = mDrawableThumb != null ? mDrawableThumb.getIntrinsicHeight() : 0;
		int h2;
		canvas.translate(getPaddingLeft(), getPaddingTop());
		int width = getRight() - getLeft() - getPaddingLeft() - getPaddingRight();
		// Subtracting the thumb height keeps the thumb inside the view at both ends, matching the
		// range trackTouchEvent maps onto.
		int height = getBottom() - getTop() - getPaddingBottom() - getPaddingTop() - d0;
				
		if(mDrawableBackground != null)
		{
			canvas.save();
			// Centers the track horizontally and shifts it down half a thumb so it runs between
			// the thumb centers at the two ends.
			canvas.translate((width - mBackgroundWidth) / 2, d0/2 + 0);
			mDrawableBackground.setBounds(0, 0, mBackgroundWidth, height);
			mDrawableBackground.draw(canvas);
			canvas.restore();
		}
		
		if(mDrawableSecondary != null)
		{
			// The fill height is proportional to the value and is bottom-aligned so it grows
			// upward. Example: height 200 with secondary 30 of 100 gives h2=60, drawn from y=140
			// plus half the thumb.
			h2 = mSecondaryProgress * height / mMax;
			canvas.save();
			canvas.translate((width - mBackgroundWidth) / 2, (height - h2) + d0/2);
			mDrawableSecondary.setBounds(0, 0, mBackgroundWidth, h2);
			mDrawableSecondary.draw(canvas);
			canvas.restore();
		}
		
		if(mDrawableProgress != null)
		{
			h2 = mProgress * height / mMax;
			canvas.save();
			canvas.translate((width - mBackgroundWidth) / 2, (height - h2) + d0/2);
			mDrawableProgress.setBounds(0, 0, mBackgroundWidth, h2);
			mDrawableProgress.draw(canvas);
			canvas.restore();
        }
		
        if(mDrawableThumb != null)
        {
        	int w = mDrawableThumb.getIntrinsicWidth();
    		int h = mDrawableThumb.getIntrinsicHeight();

    		// The thumb travels over the padded track height minus its own height. Example:
    		// height=32, progress 50 of 100 gives y0=16 and a top edge at 16.
    		int y0= mProgress * height / mMax;
    		canvas.save();
    		// The thumb's top edge sits at height - y0, so at mMax it touches the top of the
    		// padded area and at 0 it rests at the bottom.
    		canvas.translate((width - w) / 2, height - y0);
    		mDrawableThumb.setBounds(0, 0, w, h);
    		mDrawableThumb.draw(canvas);
    		canvas.restore();
        }
        if(mShowText)
        {
        	// A new Paint and Rect are created on each draw that shows the label.
        	Paint paint = new Paint();
            paint.setAntiAlias(true);  
            paint.setTextSize(mTextSize);
            paint.setColor(mTextColor);
            Rect rect = new Rect();
            String s1 = mOnTextFormat.onFromat(mProgress);
            paint.getTextBounds(s1, 0, s1.length(), rect);
            int xs1 = rect.right - rect.left;
            int ys1 = rect.bottom - rect.top;
            int y0= mProgress * height / mMax;
            canvas.save();
            // text is centered on the thumb
    		canvas.translate((width - xs1)/2+mTextOffsetX, height - y0+(ys1+d0)/2+mTextOffsetY);
    		canvas.drawText(s1, 0, 0, paint);  
    		canvas.restore();
        }
    }
	
}
