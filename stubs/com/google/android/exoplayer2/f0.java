// Stand-in for ExoPlayer 2's Player (com.google.android.exoplayer2.f0): only its EventListener
// (f0.a), with the callbacks PlaybackService implements.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.j;

public interface f0 {
	interface a {
		void c(d0 playbackParameters);

		void f(boolean isLoading);

		void d(int repeatMode);

		void m(o0 timeline, Object manifest, int reason);

		void N(boolean isPlaying);

		/** State 1 idle, 2 buffering, 3 ready, 4 ended. */
		void e(boolean playWhenReady, int playbackState);

		void D(TrackGroupArray trackGroups, j trackSelections);

		void g(int reason);

		void n(ExoPlaybackException error);

		void q();
	}
}
