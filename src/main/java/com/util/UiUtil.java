/*
 * Small view helpers: toasts of short or long duration, and a lookup from a list adapter position
 * to the row view drawn for it right now.
 */
package com.util;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

public class UiUtil {

	public static void showShortToast(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	// The row shown for an adapter position, or null while that row is scrolled out of view.
	public static View getListItemView(int position, ListView listView) {
		// Children hold only the drawn rows, and header views count as list positions; for
		// example, adapter position 5 with 1 header and first visible position 4 gives child 5 + 1
		// - 4 = 2.
		int index = position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
		if (index < 0 || index >= listView.getChildCount()) {
			return null;
		}
		return listView.getChildAt(index);
	}
}
