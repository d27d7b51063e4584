// Stand-in for ExoPlayer 2's ExoPlayerFactory (com.google.android.exoplayer2.t), which is not
// served by any registry: makes the player stand-in.
package com.google.android.exoplayer2;

import android.content.Context;

public final class t {
	public static n0 b(Context context) {
		return new n0();
	}
}
