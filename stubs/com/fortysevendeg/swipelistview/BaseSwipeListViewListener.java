// Stand-in for fortysevendeg SwipeListView's BaseSwipeListViewListener: the callbacks the app
// overrides, each doing nothing here.
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {
	/** A row was dismissed (SwipeListView.dismiss). */
	public void b(int position, boolean toRight) {
	}

	/** A tap on a row's front view. */
	public void onClickFrontView(int position) {
	}

	/** A tap on a row's back view. */
	public void onClickBackView(int position) {
	}

	/** The swipe mode for that row; -1 uses the list's own mode. */
	public int onChangeSwipeMode(int position) {
		return -1;
	}
}
