/*
 * Volley image cache that keeps decoded bitmaps by URL in a least-recently-used map and evicts the
 * oldest entries once their byte total passes the limit.
 */
package com.caltarel.volleyTool;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Volley's image cache over an LruCache of at most 8 MB.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageCache {

	public BitmapLruCache() {
		super(8 * 1024 * 1024);
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		// Row stride times row count is the bitmap's pixel bytes, so a 100x100 ARGB_8888 image
		// costs 400 * 100 = 40,000 of the 8,388,608 allowed.
		return bitmap.getRowBytes() * bitmap.getHeight();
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
