/*
 * Drains a stream in 4 KB chunks into a byte buffer and decodes the whole with the named charset.
 */
package com.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class NetworkUtil {

	// Reads the stream to its end and closes it.
	public static String readStream(InputStream in, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		// An unknown charset name throws UnsupportedEncodingException, an IOException.
		return out.toString(charset);
	}
}
