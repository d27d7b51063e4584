/*
 * A centered tab title that the indicator recolours: onSelected applies selectedColor and
 * onDeselected normalColor, so both setters must be called before the first selection, or the text
 * takes colour 0, fully transparent.
 */
package com.musicstreaming.lanlevan;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * A tab title in MainFragment's indicator: the selected colour while its page is selected, the
 * normal colour otherwise.
 */
public class TabTitleView extends TextView implements IPagerTitleView {
	private int normalColor;
	private int selectedColor;

	public TabTitleView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		// 10 dp in pixels, horizontal only: at density 2.0 this gives 20.
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		setPadding(padding, 0, padding, 0);
	}

	public void setNormalColor(int normalColor) {
		this.normalColor = normalColor;
	}

	public void setSelectedColor(int selectedColor) {
		this.selectedColor = selectedColor;
	}

	@Override
	public void onSelected(int index, int totalCount) {
		setTextColor(selectedColor);
	}

	@Override
	public void onDeselected(int index, int totalCount) {
		setTextColor(normalColor);
	}
}
