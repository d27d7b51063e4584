// Stand-in for MagicIndicator's CommonNavigator: a horizontally scrolling row of the adapter's
// title views (each a View) with its indicator (a View) drawn over them.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class CommonNavigator extends HorizontalScrollView {
	private final LinearLayout titles;
	private IPagerIndicator indicator;

	public CommonNavigator(Context context) {
		super(context);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		titles = new LinearLayout(context);
	}

	public void setAdapter(CommonNavigatorAdapter adapter) {
		removeAllViews();
		titles.removeAllViews();
		// The titles are built once, so later adapter changes are not picked up, unlike the
		// library, which watches its adapter for data set changes.
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.addView((View) adapter.getTitleView(getContext(), i),
					new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		indicator = adapter.getIndicator(getContext());
		FrameLayout content = new FrameLayout(getContext());
		content.addView(titles, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		content.addView((View) indicator, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void onPageSelected(int position) {
		for (int i = 0; i < titles.getChildCount(); i++) {
			IPagerTitleView title = (IPagerTitleView) titles.getChildAt(i);
			if (i == position) {
				title.onSelected(i, titles.getChildCount());
			} else {
				title.onDeselected(i, titles.getChildCount());
			}
		}
		View selected = titles.getChildAt(position);
		// The indicator is handed the selected title view; the library's indicator gets every
		// title's position data and the scroll offsets.
		indicator.onPageSelected(selected);
		smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
	}
}
