/*
 * Lazily creates one process-wide bitmap LruCache, measured in bytes, and hands the same instance
 * to every caller.
 */
package com.example.lbquitsmoke.image.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * One bitmap memory cache for the whole app, 1/8 of the available memory.
 */
public class ImageCache {

	private static LruCache<String, Bitmap> lruCache;

	/**
	 * synchronized, so two first callers cannot build two caches.
	 */
	public static synchronized LruCache<String, Bitmap> GetLruCache(Context context) {
		if (lruCache == null) {
			// maxMemory is a long, and the min keeps the cast inside int range; a 256 MB heap
			// gives 32 MB.
			int maxSize = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
			lruCache = new LruCache<String, Bitmap>(maxSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// Bytes per row times rows, so the cap counts bitmap memory rather than
					// entries.
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};
		}
		return lruCache;
	}
}
