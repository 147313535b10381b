/*
 * Stand-in for the PullToRefresh 2.x library's PullToRefreshBase (com.handmark.pulltorefresh.library),
 * written from this project's callers (the *ListFragment screens): a vertical LinearLayout holding
 * a loading view, the refreshable view and a second loading view. Dragging down at the top
 * (Mode.PULL_FROM_START) or up at the end (Mode.PULL_FROM_END) shows the loading view; releasing
 * past its height calls OnRefreshListener.onRefresh, and onRefreshComplete() hides it again.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Only these two modes exist in this stub, so a list pulls from one end at a time; the
	 * library's Mode also has BOTH and DISABLED.
	 */
	public enum Mode {
		PULL_FROM_START,
		PULL_FROM_END
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private final T mRefreshableView;
	private final LoadingLayout mHeader;
	private final LoadingLayout mFooter;
	private final ILoadingLayout mProxy;
	private Mode mMode = Mode.PULL_FROM_START;
	private boolean mShowViewWhileRefreshing = true;
	private boolean mRefreshing;
	private OnRefreshListener<T> mOnRefreshListener;

	private final int mTouchSlop;
	private final int mThreshold;
	private float mInitialY;
	private boolean mDragging;
	private boolean mPullFromStart;
	private float mDistance;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// A release refreshes only past this fixed 56 dp of half the finger's travel, whereas the
		// library measures the pull against the loading view's own height.
		mThreshold = dp(56);
		mHeader = new LoadingLayout(context);
		mFooter = new LoadingLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mProxy = new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				mHeader.setLastUpdatedLabel(label);
				mFooter.setLastUpdatedLabel(label);
			}

			@Override
			public void setLoadingDrawable(Drawable drawable) {
				mHeader.setLoadingDrawable(drawable);
				mFooter.setLoadingDrawable(drawable);
			}

			@Override
			public void setPullLabel(CharSequence label) {
				mHeader.setPullLabel(label);
				mFooter.setPullLabel(label);
			}

			@Override
			public void setRefreshingLabel(CharSequence label) {
				mHeader.setRefreshingLabel(label);
				mFooter.setRefreshingLabel(label);
			}

			@Override
			public void setReleaseLabel(CharSequence label) {
				mHeader.setReleaseLabel(label);
				mFooter.setReleaseLabel(label);
			}
		};
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可以从顶部下拉 */
	protected abstract boolean isReadyForPullStart();

	/** 可以从底部上拉 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return mProxy;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void setShowViewWhileRefreshing(boolean show) {
		mShowViewWhileRefreshing = show;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/**
	 * Both loading views simply turn GONE at once here, where the library scrolls the header back
	 * out of sight.
	 */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeader.reset();
		mFooter.reset();
	}

	protected void setLoadingTextColor(ColorStateList color) {
		mHeader.setTextColor(color);
		mFooter.setTextColor(color);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialY = ev.getY();
				mDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mDragging && !mRefreshing) {
					float dy = ev.getY() - mInitialY;
					if (mMode == Mode.PULL_FROM_START && dy > mTouchSlop && isReadyForPullStart()) {
						mDragging = true;
						mPullFromStart = true;
					} else if (mMode == Mode.PULL_FROM_END && -dy > mTouchSlop && isReadyForPullEnd()) {
						mDragging = true;
						mPullFromStart = false;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return false;
		}
		LoadingLayout layout = mPullFromStart ? mHeader : mFooter;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				// 阻尼：手指移动一半的距离
				mDistance = Math.abs(ev.getY() - mInitialY) / 2f;
				layout.pulling(mDistance > mThreshold);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && mDistance > mThreshold) {
					mRefreshing = true;
					layout.refreshing(mShowViewWhileRefreshing);
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onRefresh(this);
					}
				} else {
					layout.reset();
				}
				mDistance = 0;
				break;
		}
		return true;
	}

	private int dp(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
				getResources().getDisplayMetrics());
	}

	/** 拉动时显示的提示：图标、状态文字、上次更新时间 */
	private class LoadingLayout extends LinearLayout implements ILoadingLayout {
		private final ImageView mImage;
		private final TextView mLabel;
		private final TextView mSubLabel;
		/**
		 * Fixed English texts until the setters replace them, whereas the library's defaults come
		 * from its own translated string resources.
		 */
		private CharSequence mPullLabel = "Pull to refresh";
		private CharSequence mReleaseLabel = "Release to refresh";
		private CharSequence mRefreshingLabel = "Loading...";

		LoadingLayout(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER);
			setPadding(dp(8), dp(8), dp(8), dp(8));
			setMinimumHeight(mThreshold);
			// The icon stays hidden until setLoadingDrawable gives one and never turns while
			// refreshing, unlike the library, which shows a default icon and rotates it.
			mImage = new ImageView(context);
			mImage.setVisibility(GONE);
			addView(mImage, new LayoutParams(dp(24), dp(24)));
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(VERTICAL);
			texts.setGravity(Gravity.CENTER_HORIZONTAL);
			mLabel = new TextView(context);
			mSubLabel = new TextView(context);
			mSubLabel.setVisibility(GONE);
			texts.addView(mLabel);
			texts.addView(mSubLabel);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.leftMargin = dp(8);
			addView(texts, lp);
			setVisibility(GONE);
		}

		void pulling(boolean release) {
			mLabel.setText(release ? mReleaseLabel : mPullLabel);
			setVisibility(VISIBLE);
		}

		void refreshing(boolean show) {
			mLabel.setText(mRefreshingLabel);
			setVisibility(show ? VISIBLE : GONE);
		}

		void reset() {
			mLabel.setText(mPullLabel);
			setVisibility(GONE);
		}

		void setTextColor(ColorStateList color) {
			mLabel.setTextColor(color);
			mSubLabel.setTextColor(color);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mSubLabel.setText(label);
			mSubLabel.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {
			mImage.setImageDrawable(drawable);
			mImage.setVisibility(drawable == null ? GONE : VISIBLE);
		}

		@Override
		public void setPullLabel(CharSequence label) {
			mPullLabel = label;
		}

		@Override
		public void setRefreshingLabel(CharSequence label) {
			mRefreshingLabel = label;
			if (mRefreshing) {
				mLabel.setText(label);
			}
		}

		@Override
		public void setReleaseLabel(CharSequence label) {
			mReleaseLabel = label;
		}
	}
}
