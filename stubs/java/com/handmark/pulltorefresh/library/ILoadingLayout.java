/*
 * Stand-in for the PullToRefresh 2.x library's ILoadingLayout (com.handmark.pulltorefresh.library),
 * written from this project's callers (the *ListFragment screens): the texts and icon of the
 * loading view shown while pulling.
 */
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);

	void setLoadingDrawable(Drawable drawable);

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
}
