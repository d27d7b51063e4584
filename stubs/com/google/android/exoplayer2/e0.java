// Stand-in for ExoPlayer 2's default EventListener bodies (com.google.android.exoplayer2.e0),
// which PlaybackService forwards the callbacks it ignores to: each does nothing.
package com.google.android.exoplayer2;

public final class e0 {
	public static void b(f0.a listener, d0 playbackParameters) {
	}

	public static void c(f0.a listener, int repeatMode) {
	}

	public static void h(f0.a listener, o0 timeline, Object manifest, int reason) {
	}

	public static void f(f0.a listener, int reason) {
	}

	public static void g(f0.a listener) {
	}
}
