// Stand-in for ExoPlayer 2's SimpleExoPlayer (com.google.android.exoplayer2.n0). It decodes no
// audio: prepare reads the HLS playlist for its duration, the position then runs with the uptime
// clock while playing, and reaching the duration ends playback. Listener callbacks come on the
// main looper.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class n0 {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<f0.a> listeners = new ArrayList<>();
	private final Runnable end = new Runnable() {
		@Override
		public void run() {
			positionMs = durationMs;
			state = 4;
			for (f0.a listener : listeners) {
				listener.e(playWhenReady, state);
			}
		}
	};
	private boolean playWhenReady;
	private int state = 1; // 1 idle, 2 buffering, 3 ready, 4 ended
	private long durationMs;
	private long positionMs; // position when the clock was last restarted
	private long startedAt;
	private int preparation; // bumped by prepare and stop, so a stale playlist read is dropped

	/** setPlayWhenReady */
	public void S(boolean playWhenReady) {
		positionMs = l();
		this.playWhenReady = playWhenReady;
		restartClock();
	}

	/** addListener */
	public void K(f0.a listener) {
		listeners.add(listener);
	}

	/** prepare: reads the playlist off the main thread, then reports loading and ready. */
	public void P(final HlsMediaSource source) {
		final int current = ++preparation;
		handler.removeCallbacks(end);
		state = 2;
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
								state = 3;
								restartClock();
								for (f0.a listener : listeners) {
									listener.f(true);
									listener.e(playWhenReady, state);
								}
							}
						}
					});
				} catch (final IOException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (current == preparation) {
								state = 1;
								for (f0.a listener : listeners) {
									listener.n(new ExoPlaybackException(e));
								}
							}
						}
					});
				}
			}
		}).start();
	}

	/** isPlaying */
	public boolean n() {
		return state == 3 && playWhenReady;
	}

	/** getCurrentPosition */
	public long l() {
		return n() ? Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - startedAt) : positionMs;
	}

	/** getDuration */
	public long N() {
		return durationMs;
	}

	/** seekTo; a seek before the playlist is read is kept for the start. */
	public void o(long positionMs) {
		this.positionMs = positionMs;
		if (state == 4) {
			state = 3;
		}
		restartClock();
	}

	/** stop */
	public void p() {
		e(false);
	}

	/** release: stops for good; the player is not used again. */
	public void release() {
		e(true);
	}

	/** stop(reset): a reset also returns the position to 0. */
	public void e(boolean reset) {
		preparation++;
		positionMs = reset ? 0 : l();
		state = 1;
		handler.removeCallbacks(end);
	}

	private void restartClock() {
		handler.removeCallbacks(end);
		startedAt = SystemClock.uptimeMillis();
		if (n()) {
			handler.postDelayed(end, Math.max(0, durationMs - positionMs));
		}
	}
}
