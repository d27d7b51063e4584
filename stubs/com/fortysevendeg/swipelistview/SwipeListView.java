// Stand-in for fortysevendeg SwipeListView: a ListView whose rows have a front view over back
// controls. A horizontal swipe to the left on a row (swipe mode 1 both or 3 left) opens it: its
// front moves left so that offsetLeft of it stays in view and the back controls show. A swipe to
// the right closes it. One row is open at a time; rows reveal at once (no animation, no long
// press, reveal as the only left action).
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class SwipeListView extends ListView {
	private int swipeMode = 1;
	private float offsetLeft;
	private BaseSwipeListViewListener listener = new BaseSwipeListViewListener();
	private int openPosition = INVALID_POSITION;
	private int downPosition = INVALID_POSITION;
	private float downX;
	private float downY;
	private boolean swiping;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	/** Only 0, reveal, is supported. */
	public void setSwipeActionLeft(int swipeActionLeft) {
	}

	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	/** Rows open and close at once here. */
	public void setAnimationTime(long animationTime) {
	}

	/** Long presses never open rows here. */
	public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		this.listener = listener;
	}

	/** Binds a (maybe recycled) row's front view to its position. */
	public void recycle(View front, final int position) {
		front.setTranslationX(position == openPosition ? Math.min(0, offsetLeft - getWidth()) : 0);
		front.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClickFrontView(position);
			}
		});
		((View) front.getParent()).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClickBackView(position);
			}
		});
	}

	/** Sets a row open or closed. */
	public void w(View front, int position, boolean opened) {
		if (opened) {
			openPosition = position;
		} else if (openPosition == position) {
			openPosition = INVALID_POSITION;
		}
		recycle(front, position);
	}

	/** Dismisses a row: the listener removes it. */
	public void dismiss(int position) {
		openPosition = INVALID_POSITION;
		listener.b(position, false);
		invalidateViews();
	}

	/** Closes a row. */
	public void closeAnimate(int position) {
		if (openPosition == position) {
			openPosition = INVALID_POSITION;
			invalidateViews();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float dx = ev.getX() - downX;
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && downPosition != INVALID_POSITION
				&& Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
				&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
			int mode = listener.onChangeSwipeMode(downPosition);
			if (mode < 0) {
				mode = swipeMode;
			}
			// Only a left swipe opens a row here. The library also opens rows with a right swipe
			// in modes 1 and 2, using offsetRight, which this list cannot do.
			boolean open = dx < 0 && (mode == 1 || mode == 3);
			if (open || (dx > 0 && openPosition == downPosition)) {
				openPosition = open ? downPosition : INVALID_POSITION;
				downPosition = INVALID_POSITION;
				swiping = true;
				invalidateViews();
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (swiping) {
			int action = ev.getActionMasked();
			swiping = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
