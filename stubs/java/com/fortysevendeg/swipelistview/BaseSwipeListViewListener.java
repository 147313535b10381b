/*
 * Stand-in for the SwipeListView library's BaseSwipeListViewListener (com.fortysevendeg.swipelistview),
 * written from this project's caller (PlaylistsListFragment): a tap on a row's front view or on
 * its opened back view.
 */
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {
	public void onClickFrontView(int position) {
	}

	public void onClickBackView(int position) {
	}
}
