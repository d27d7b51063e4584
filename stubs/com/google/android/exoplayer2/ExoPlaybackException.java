// Stand-in for ExoPlayer 2's ExoPlaybackException: the error the player stand-in reports.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
	/**
	 * Only the cause is kept; ExoPlayer's exception also records an error type.
	 */
	public ExoPlaybackException(Throwable cause) {
		super(cause);
	}
}
