/*
 * Shows remote images in ImageViews. loadBitmap records the view's latest URL and sets a cached
 * bitmap at once. On a cache miss it downloads on one of five pool threads and posts the result
 * back to the main looper. There the bitmap is cached even if the view has moved on, but it is set
 * only while the view still maps to the same URL. Scaling happens on every show, so the cache
 * keeps the full-size image.
 */
package com.ralratix.gaaf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by URL on a worker pool and keeps them by URL. Each ImageView remembers its latest
 * URL, so a recycled row only shows the image of its latest call. The maps are used on the main
 * thread only.
 */
public enum BitmapManager {
	INSTANCE;

	private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private final Map<ImageView, String> imageViews = new WeakHashMap<ImageView, String>();
	private final ExecutorService pool = Executors.newFixedThreadPool(5);

	/**
	 * A width and height of 0 keep the image's own size.
	 */
	public void loadBitmap(final String url, final ImageView imageView, final int width, final int height) {
		// Recorded before the cache check, so a cache hit also overrides any download still
		// pending for this view.
		imageViews.put(imageView, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(scale(bitmap, width, height));
			return;
		}
		// The download runs in the pool, and posting through a main-looper handler keeps both maps
		// on the main thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		pool.submit(new Runnable() {
			public void run() {
				final Bitmap bmp = downloadBitmap(url);
				handler.post(new Runnable() {
					public void run() {
						if (bmp == null)
							return;
						cache.put(url, bmp);
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(scale(bmp, width, height));
					}
				});
			}
		});
	}

	private Bitmap scale(Bitmap bitmap, int width, int height) {
		if (width == 0 && height == 0)
			return bitmap;
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	private Bitmap downloadBitmap(String url) {
		try {
			InputStream in = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			Log.e("BitmapManager", "Failed to load " + url);
			return null;
		}
	}
}
