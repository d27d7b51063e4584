// Stand-in for MagicIndicator's IPagerIndicator: marks the selected page's title view.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

public interface IPagerIndicator {
	/**
	 * The library's version takes a position, not a view.
	 */
	void onPageSelected(View selectedTitle);
}
