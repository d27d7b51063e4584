// Stand-in for ExoPlayer 2's HlsMediaSource: reads the HLS media playlist; its duration is the sum
// of the #EXTINF segment lengths.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class HlsMediaSource {
	private final DataSource.Factory dataSourceFactory;
	private final Uri uri;

	private HlsMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
		this.dataSourceFactory = dataSourceFactory;
		this.uri = uri;
	}

	/** Reads the playlist and returns its duration in ms. */
	public long readDurationMs() throws IOException {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(dataSourceFactory.open(uri), "UTF-8"))) {
			String line = reader.readLine();
			if (line == null || !line.startsWith("#EXTM3U")) {
				throw new IOException("Not an HLS playlist: " + uri);
			}
			double seconds = 0;
			// A master playlist yields 0 here because its variants are not followed; ExoPlayer
			// loads a variant's media playlist.
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("#EXTINF:")) {
					seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
				}
			}
			return (long) (seconds * 1000);
		} catch (NumberFormatException e) {
			throw new IOException(e);
		}
	}

	public static final class Factory {
		private final DataSource.Factory dataSourceFactory;

		public Factory(DataSource.Factory dataSourceFactory) {
			this.dataSourceFactory = dataSourceFactory;
		}

		public HlsMediaSource createMediaSource(Uri uri) {
			return new HlsMediaSource(dataSourceFactory, uri);
		}
	}
}
