// Stand-in for MagicIndicator's LinePagerIndicator: a line along the bottom edge under the
// selected title, in the first of its colours.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class LinePagerIndicator extends View implements IPagerIndicator {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private View selectedTitle;

	public LinePagerIndicator(Context context) {
		super(context);
	}

	public void setColors(int... colors) {
		// Uses only the first colour and throws on none; the library picks colours by page,
		// blending while scrolling.
		paint.setColor(colors[0]);
		invalidate();
	}

	@Override
	public void onPageSelected(View selectedTitle) {
		this.selectedTitle = selectedTitle;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (selectedTitle != null) {
			float lineHeight = 3 * getResources().getDisplayMetrics().density;
			canvas.drawRect(selectedTitle.getLeft(), getHeight() - lineHeight, selectedTitle.getRight(), getHeight(), paint);
		}
	}
}
