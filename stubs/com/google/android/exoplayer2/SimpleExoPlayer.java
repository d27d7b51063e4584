// Stand-in for ExoPlayer 2's SimpleExoPlayer. It decodes no audio: prepare reads the HLS playlist
// for its duration, the position then runs with the uptime clock while playing, and reaching the
// duration ends playback. Listener callbacks come on the main looper.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class SimpleExoPlayer implements Player {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Player.EventListener> listeners = new ArrayList<>();
	private final Runnable end = new Runnable() {
		@Override
		public void run() {
			positionMs = durationMs;
			state = STATE_ENDED;
			for (Player.EventListener listener : listeners) {
				listener.onPlayerStateChanged(playWhenReady, state);
			}
		}
	};
	private boolean playWhenReady;
	private int state = STATE_IDLE;
	private long durationMs;
	private long positionMs; // position when the clock was last restarted
	private long startedAt;
	private int preparation; // bumped by prepare and stop, so a stale playlist read is dropped

	/**
	 * Listeners hear nothing here, while ExoPlayer reports a playWhenReady change through
	 * onPlayerStateChanged.
	 */
	public void setPlayWhenReady(boolean playWhenReady) {
		positionMs = getCurrentPosition();
		this.playWhenReady = playWhenReady;
		restartClock();
	}

	public void addListener(Player.EventListener listener) {
		listeners.add(listener);
	}

	/** Reads the playlist off the main thread, then reports loading and ready. */
	public void prepare(final HlsMediaSource source) {
		final int current = ++preparation;
		handler.removeCallbacks(end);
		// Buffering is set without telling listeners, and loading is never reported as finished,
		// unlike ExoPlayer.
		state = STATE_BUFFERING;
		positionMs = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final long duration = source.readDurationMs();
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (current == preparation) {
								durationMs = duration;
								state = STATE_READY;
								restartClock();
								for (Player.EventListener listener : listeners) {
									listener.onLoadingChanged(true);
									listener.onPlayerStateChanged(playWhenReady, state);
								}
							}
						}
					});
				} catch (final IOException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (current == preparation) {
								state = STATE_IDLE;
								for (Player.EventListener listener : listeners) {
									listener.onPlayerError(new ExoPlaybackException(e));
								}
							}
						}
					});
				}
			}
		}).start();
	}

	public boolean isPlaying() {
		return state == STATE_READY && playWhenReady;
	}

	public long getCurrentPosition() {
		return isPlaying() ? Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - startedAt) : positionMs;
	}

	public long getDuration() {
		// This gives 0 until the playlist has been read, where ExoPlayer gives C.TIME_UNSET.
		return durationMs;
	}

	/** A seek before the playlist is read is kept for the start. */
	public void seekTo(long positionMs) {
		this.positionMs = positionMs;
		if (state == STATE_ENDED) {
			state = STATE_READY;
		}
		restartClock();
	}

	public void stop() {
		stop(false);
	}

	/** Stops for good; the player is not used again. */
	public void release() {
		stop(true);
	}

	/** A reset also returns the position to 0. */
	public void stop(boolean reset) {
		preparation++;
		positionMs = reset ? 0 : getCurrentPosition();
		// Listeners are not told of the return to idle, unlike ExoPlayer.
		state = STATE_IDLE;
		handler.removeCallbacks(end);
	}

	private void restartClock() {
		handler.removeCallbacks(end);
		startedAt = SystemClock.uptimeMillis();
		if (isPlaying()) {
			handler.postDelayed(end, Math.max(0, durationMs - positionMs));
		}
	}
}
