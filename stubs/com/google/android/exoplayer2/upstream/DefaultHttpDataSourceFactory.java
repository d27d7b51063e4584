// Stand-in for ExoPlayer 2's DefaultHttpDataSourceFactory: opens an HTTP address with the given user agent.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
	private final String userAgent;

	public DefaultHttpDataSourceFactory(String userAgent) {
		this.userAgent = userAgent;
	}

	@Override
	public InputStream open(Uri uri) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(uri.toString()).openConnection();
		con.setRequestProperty("User-Agent", userAgent);
		con.setConnectTimeout(8000);
		con.setReadTimeout(8000);
		// Only 200 passes here; ExoPlayer accepts any 2xx code and throws
		// InvalidResponseCodeException otherwise.
		if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("Response code: " + con.getResponseCode());
		}
		return con.getInputStream();
	}
}
