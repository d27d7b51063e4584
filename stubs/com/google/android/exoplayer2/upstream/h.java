// Stand-in for ExoPlayer 2's DataSource (com.google.android.exoplayer2.upstream.h): only its
// Factory (h.a), which here opens an address for reading.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface h {
	interface a {
		InputStream a(Uri uri) throws IOException;
	}
}
