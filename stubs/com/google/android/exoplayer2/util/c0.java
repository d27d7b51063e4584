// Stand-in for ExoPlayer 2's Util (com.google.android.exoplayer2.util.c0): the user agent only.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public final class c0 {
	public static String K(Context context, String applicationName) {
		return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
	}
}
