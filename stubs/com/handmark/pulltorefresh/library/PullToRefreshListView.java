// Stand-in for handmark PullToRefresh's PullToRefreshListView: a ListView whose one header row
// shows "Refreshing..." while a refresh runs, and which carries one empty footer row of its own.
// Pulling down from the top (or setRefreshing) starts a refresh; the last-item listener fires when
// scrolling stops with the last row in view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	private final ListView listView;
	private final TextView refreshingText;
	private OnRefreshListener<ListView> refreshListener;
	private OnLastItemVisibleListener lastItemVisibleListener;
	private float pullStartY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		listView = new ListView(context) {
			// The app sets its own scroll listener on this list, so the last-item check rides along.
			@Override
			public void setOnScrollListener(final OnScrollListener listener) {
				super.setOnScrollListener(new OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						if (scrollState == SCROLL_STATE_IDLE && lastItemVisibleListener != null
								&& getLastVisiblePosition() == getCount() - 1) {
							lastItemVisibleListener.onLastItemVisible();
						}
						if (listener != null) {
							listener.onScrollStateChanged(view, scrollState);
						}
					}

					@Override
					public void onScroll(AbsListView view, int first, int visible, int total) {
						if (listener != null) {
							listener.onScroll(view, first, visible, total);
						}
					}
				});
			}
		};
		listView.setOnScrollListener(null);
		FrameLayout header = new FrameLayout(context);
		refreshingText = new TextView(context);
		refreshingText.setText("Refreshing...");
		refreshingText.setGravity(Gravity.CENTER);
		refreshingText.setPadding(0, 24, 0, 24);
		refreshingText.setVisibility(View.GONE);
		header.addView(refreshingText, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		listView.addHeaderView(header, null, false);
		listView.addFooterView(new FrameLayout(context), null, false);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ListView getRefreshableView() {
		return listView;
	}

	public void setOnRefreshListener(OnRefreshListener<ListView> listener) {
		refreshListener = listener;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		lastItemVisibleListener = listener;
	}

	public void setRefreshing() {
		refreshingText.setVisibility(View.VISIBLE);
		listView.setSelection(0);
		if (refreshListener != null) {
			refreshListener.onRefresh(this);
		}
	}

	public void onRefreshComplete() {
		refreshingText.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Only the start and end of a gesture count here: a release at least 80 dp below a
			// touch that began with the list at its top starts a refresh, and no pull header is
			// shown in between, unlike the library's view.
			pullStartY = listView.canScrollVertically(-1) ? -1 : ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && pullStartY >= 0
				&& ev.getY() - pullStartY > getResources().getDisplayMetrics().density * 80) {
			// A pull while a refresh is running starts another one here; the library's view
			// ignores pulls while refreshing.
			setRefreshing();
		}
		return super.dispatchTouchEvent(ev);
	}
}
