/*
 * Holds bitmaps by string key in an access-ordered map and drops the least recently read or
 * written entry once a put takes it past 50.
 */
package cache;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Covers kept in memory by image URL; past 50 the least recently used one is dropped.
 */
public class BitmapMemoryCache {
	private final Map<String, Bitmap> bitmaps = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			return size() > 50;
		}
	};

	/**
	 * Synchronized even for reads, because get reorders an access-ordered map.
	 */
	public synchronized Bitmap getBitmap(String key) {
		return bitmaps.get(key);
	}

	public synchronized void putBitmap(String key, Bitmap bitmap) {
		bitmaps.put(key, bitmap);
	}
}
