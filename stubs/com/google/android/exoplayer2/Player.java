// Stand-in for ExoPlayer 2's Player: its playback states and its EventListener, with the callbacks
// PlaybackService implements; like the library's, each does nothing unless overridden.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * This declares no player methods, unlike ExoPlayer's Player; only the states and the listener are
 * here.
 */
public interface Player {
	int STATE_IDLE = 1;
	int STATE_BUFFERING = 2;
	int STATE_READY = 3;
	int STATE_ENDED = 4;

	interface EventListener {
		default void onLoadingChanged(boolean isLoading) {
		}

		default void onIsPlayingChanged(boolean isPlaying) {
		}

		default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		}

		default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
		}

		default void onPlayerError(ExoPlaybackException error) {
		}
	}
}
