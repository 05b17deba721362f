/*
 * Decodes images on one background thread and posts each result to the view on the main thread. A
 * path that exists as a file is sampled from disk; any other path is read as an asset and scaled
 * to the given width. Results are cached by path until release.
 */
package com.melvitor.ladyload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.melvitor.collagephoto.AssetCopier;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows an asset path or a file in an image view, sampled to a given size and decoded off the
 * main thread; decoded images are kept until release.
 */
public class ImageLoader {
	private final Context context;
	private final Map<String, Bitmap> cache = new ConcurrentHashMap<>();
	/**
	 * A single thread, so images decode one at a time in request order.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		// Keeps the application context, so the loader holds no activity.
		this.context = context.getApplicationContext();
	}

	public void displayImage(final String path, final ImageView view, final int size) {
		executor.execute(() -> {
			// The cache key is the path alone, so a later call with another size gets the bitmap
			// decoded first.
			Bitmap bitmap = cache.get(path);
			if (bitmap == null) {
				// The file check comes first; only a path with no file behind it is tried as an
				// asset.
				bitmap = new File(path).exists() ? AssetCopier.decodeSampled(new File(path), size) : decodeAsset(path, size);
			}
			if (bitmap != null) {
				cache.put(path, bitmap);
				final Bitmap shown = bitmap;
				// The view is touched only on the main thread.
				mainHandler.post(() -> view.setImageBitmap(shown));
			}
		});
	}

	private Bitmap decodeAsset(String path, int size) {
		try (InputStream in = context.getAssets().open(path)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			// Scales to size wide and keeps the height in proportion using integer arithmetic. For
			// example, 800x600 with size 200 gives 200x150.
			return bitmap == null ? null : AssetCopier.scaleBitmap(bitmap, size * bitmap.getHeight() / bitmap.getWidth(), size);
		} catch (Exception e) {
			return null;
		}
	}

	public void release() {
		cache.clear();
	}
}
