// Stand-in for ExoPlayer 2's ExoPlayerFactory, which is not served by any registry: makes the
// player stand-in.
package com.google.android.exoplayer2;

import android.content.Context;

public final class ExoPlayerFactory {
	/**
	 * The context is ignored here, while ExoPlayer uses it to build the player's renderers.
	 */
	public static SimpleExoPlayer newSimpleInstance(Context context) {
		return new SimpleExoPlayer();
	}
}
