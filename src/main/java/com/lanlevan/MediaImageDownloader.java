package com.lanlevan;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MediaImageDownloader extends BaseImageDownloader {
	private PackageManager packageManager;
	public MediaImageDownloader(Context context) {
        super(context);
        packageManager = context.getPackageManager();
    }
	/**
	 * One retriever is created per downloader instance and reused for every audio URI.
	 */
	private MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
	@Override
	public InputStream getStream(String imageUri, Object extra)
			throws IOException {
		Log.d("image", "getStream:" + imageUri);
		if(imageUri.startsWith("video://")) {
			// video URIs are left to the default loader
		} else if(imageUri.startsWith("audio://")) {
			try {
				byte[] data;
				// The loader's worker threads share this one retriever, so each source is set and
				// read under its lock.
				synchronized (metadataRetriever) {
					metadataRetriever.setDataSource(imageUri.substring(8));
					data = metadataRetriever.getEmbeddedPicture();
				}
	    		// A file with no embedded picture yields null, and the stream constructor then
	    		// throws; the catch reports this as an IOException.
	    		return new ByteArrayInputStream(data);
			} catch(Exception e) {
				throw new IOException();
			}
		} else if(imageUri.startsWith("package://")) {
			try {
				Drawable drawable = packageManager.getApplicationIcon(imageUri.substring(10));
				// Only bitmap-backed icons are served; any other drawable type ends in
				// IOException.
				if(drawable instanceof BitmapDrawable) {
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
					return new ByteArrayInputStream(bos.toByteArray());
				}
				throw new IOException();
			} catch(Exception e) {
				throw new IOException();
			}
		}
		return super.getStream(imageUri, extra);
	}
}
