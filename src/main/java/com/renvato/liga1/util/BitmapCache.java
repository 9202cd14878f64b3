/*
 * An LruCache sized in bytes, because sizeOf() returns each bitmap's byte count. The limit is
 * 4*1024*1024 = 4,194,304 bytes, so a 100×100 ARGB_8888 bitmap (40,000 bytes) uses about 1%.
 */
package com.renvato.liga1.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley's image cache kept in memory, up to 4 MB of bitmaps.
 */
public class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	public BitmapCache() {
		super(4 * 1024 * 1024);
	}

	@Override
	protected int sizeOf(String url, Bitmap bitmap) {
		return bitmap.getByteCount();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
