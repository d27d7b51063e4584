// Stand-in for fortysevendeg SwipeListView's BaseSwipeListViewListener: the callbacks the app
// overrides, each doing nothing here.
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {
	/** A row was dismissed (SwipeListView.f). */
	public void b(int position, boolean toRight) {
	}

	/** A tap on a row's front view. */
	public void d(int position) {
	}

	/** A tap on a row's back view. */
	public void i(int position) {
	}

	/** The swipe mode for that row; -1 uses the list's own mode. */
	public int k(int position) {
		return -1;
	}
}
