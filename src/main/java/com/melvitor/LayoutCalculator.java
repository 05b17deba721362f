/*
 * Turns a border's window, given in the image's pixels, into layout params for a preview of any
 * size by reading the image's bounds and the side file. The sticker variant applies the same rule
 * to the same border files.
 */
package com.melvitor;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.melvitor.storage.FileUtils;

/**
 * Places the preview inside a border's window. Border n is the image bother<n>.png in the border
 * folder; the store writes its side file under its icon's name, icon_bother<n>_tst, holding
 * "width:height:padX:padY" of the window in the image's pixels.
 */
public class LayoutCalculator {

	/** The window of border n scaled to a w by h preview; n = 0, or a border without side file, is the whole w by h. */
	public static LayoutSlot buildBorderLayout(Context context, int n, int w, int h) {
		// The default covers the whole preview from the top left and stays when the side file or
		// the image size is missing.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h, Gravity.TOP | Gravity.LEFT);
		String values = n == 0 ? null : FileUtils.readText(context, StoragePaths.getBorderThemeFile("icon_bother" + n + "_tst"));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the bounds are decoded, so the pixels are never loaded; a missing image leaves the
		// sizes not positive and the default stands.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(StoragePaths.getBorderThemeFile("bother" + n + ".png"), options);
		if (values != null && options.outWidth > 0 && options.outHeight > 0) {
			// A side file with fewer than four parts, or with a value that is not a number, throws
			// out of this method, since nothing here catches it.
			String[] parts = values.trim().split(":");
			// Example: a 1000 by 800 image, a 500 by 400 preview and the text 600:400:200:100 give
			// a 300 by 200 window at left 100 and top 50.
			float scaleX = (float) w / options.outWidth;
			float scaleY = (float) h / options.outHeight;
			params.width = (int) (Float.parseFloat(parts[0]) * scaleX);
			params.height = (int) (Float.parseFloat(parts[1]) * scaleY);
			params.leftMargin = (int) (Float.parseFloat(parts[2]) * scaleX);
			params.topMargin = (int) (Float.parseFloat(parts[3]) * scaleY);
		}
		return new LayoutSlot(params);
	}

	/** Animated themes carry no window of their own, so theme n takes the same place as border n. */
	public static LayoutSlot buildStickerLayout(Context context, int n, int w, int h) {
		return buildBorderLayout(context, n, w, h);
	}
}
