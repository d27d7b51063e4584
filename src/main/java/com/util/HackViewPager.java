/*
 * Gates both touch entry points of ViewPager on the slipping flag, which starts true, so by
 * default it behaves as a plain ViewPager.
 */
package com.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off; setCurrentItem still moves it.
 */
public class HackViewPager extends ViewPager {
	private boolean slipping = true;

	public HackViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSlipping(boolean slipping) {
		this.slipping = slipping;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With slipping false the && skips super, returning false so touches go on to the
		// children.
		return slipping && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return slipping && super.onTouchEvent(ev);
	}
}
