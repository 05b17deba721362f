/*
 * Gathers static helpers for copying assets, decoding and scaling bitmaps, and drawing a view into
 * a bitmap. The rest are view factories: each creates a new view of its type and hands it, with
 * its margins, size and a fixed gravity, to FileUtils.place, returning the placed view. Several
 * factories share the same type and gravity and differ only in name.
 */
package com.melvitor.collagephoto;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvitor.storage.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import static com.melvitor.storage.FileUtils.place;

/**
 * Asset, bitmap and capture helpers, and the factories of the views that the screens place in
 * FrameLayouts: each gets the given size, its margins and the gravity that its name says.
 */
public class AssetCopier {

	/** Copies every file of the asset folder into dest. */
	public static void copyAssets(Context context, AssetManager assets, String folder, String dest) throws IOException {
		// A folder that lists as null copies nothing and creates no destination.
		String[] names = assets.list(folder);
		if (names == null) {
			return;
		}
		// The destination is made before any file is opened inside it.
		FileUtils.makeDirs(dest);
		for (String name : names) {
			// Both streams are closed even when a copy fails. An IOException ends the loop,
			// leaving the files already copied in place. An existing file of the same name is
			// overwritten.
			try (InputStream in = assets.open(folder + "/" + name); OutputStream out = new FileOutputStream(new File(dest, name))) {
				FileUtils.copyStream(in, out);
			}
		}
	}

	/**
	 * Returns null when the asset can't be opened or doesn't decode.
	 */
	public static Bitmap loadAssetBitmap(Context context, String path) {
		try (InputStream in = context.getAssets().open(path)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}

	public static Bitmap decodeBitmap(String path) {
		// Returns null when the file can't be decoded.
		return BitmapFactory.decodeFile(path);
	}

	/** Decodes the file with the largest power-of-two sampling that keeps both sides at maxSize or more. */
	public static Bitmap decodeSampled(File file, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the dimensions into options.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		options.inSampleSize = 1;
		// For example, a 4000x3000 file with maxSize 1080 stops at 2, since 4000/4 is less than
		// 1080, giving 2000x1500.
		while (options.outWidth / (options.inSampleSize * 2) >= maxSize
				&& options.outHeight / (options.inSampleSize * 2) >= maxSize) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	/** The bitmap scaled to newWidth by newHeight; null stays null. */
	public static Bitmap scaleBitmap(Bitmap bitmap, int newHeight, int newWidth) {
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}

	/** The bitmap that the image view shows, or null. */
	public static Bitmap getBitmap(ImageView view) {
		return FileUtils.getBitmap(view);
	}

	/** Draws the view, as laid out, into a new bitmap. */
	public static Bitmap captureView(View view) {
		// Sides are kept at least 1 because createBitmap rejects 0. A view that isn't laid out yet
		// gives a blank 1x1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Right and vertically centred, like createButtonFrame, createRightImage, createRightLayout,
	 * createSaveIcon and createTabRight.
	 */
	public static ImageView createActionView(Context c, int ml, int mt, int w, int h) {
		return place(new ImageView(c), ml, mt, w, h, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	}

	public static ImageView createBackIcon(Context c, int ml, int mt, int w, int h) {
		return place(new ImageView(c), ml, mt, w, h, Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	/**
	 * Top gravity, shared with createLine and createTopLayout.
	 */
	public static FrameLayout createBarFrame(Context c, int ml, int mt, int w, int h) {
		return place(new FrameLayout(c), ml, mt, w, h, Gravity.TOP);
	}

	/**
	 * Bottom gravity, shared with createPanel and createScrollPanel.
	 */
	public static FrameLayout createBottomLayout(Context c, int ml, int mt, int w, int h) {
		return place(new FrameLayout(c), ml, mt, w, h, Gravity.BOTTOM);
	}

	public static FrameLayout createButtonFrame(Context c, int ml, int mt, int w, int h) {
		return place(new FrameLayout(c), ml, mt, w, h, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	}

	/**
	 * Centred, like createIcon, createItemFrame, createNoneButton, createOverlayLayer and
	 * createThumbView.
	 */
	public static ImageView createCenterImage(Context c, int ml, int mt, int w, int h) {
		return place(new ImageView(c), ml, mt, w, h, Gravity.CENTER);
	}

	public static TextView createCenterText(Context c, int ml, int mt, int w, int h) {
		return place(new TextView(c), ml, mt, w, h, Gravity.CENTER);
	}

	/**
	 * Top right, the same as createRotateIcon.
	 */
	public static ImageView createDownloadIcon(Context c, int ml, int mt, int w, int h) {
		return place(new ImageView(c), ml, mt, w, h, Gravity.TOP | Gravity.RIGHT);
	}

	/**
	 * Top left despite its name, the same as createFrameLayout, createFullPanel and createLayout.
	 */
	public static FrameLayout createFooterLayout(Context c, int ml, int mt, int w, int h) {
		return place(new FrameLayout(c), ml, mt, w, h, Gravity.TOP | Gravity.LEFT);
	}

	public static FrameLayout createFrameLayout(Context c, int ml, int mt, int w, int h) {
		return place(new FrameLayout(c), ml, mt, w, h, Gravity.TOP | Gravity.LEFT);
	}

	public static FrameLayout createFullPanel(Context c, int ml, int mt, int w, int h) {
		return place(new FrameLayout(c), ml, mt, w, h, Gravity.TOP | Gravity.LEFT);
	}

	/**
	 * Bottom left, while createZoomIcon is bottom right and createVerticalIcon is top left.
	 */
	public static ImageView createHorizontalIcon(Context c, int ml, int mt, int w, int h) {
		return place(new ImageView(c), ml, mt, w, h, Gravity.LEFT | Gravity.BOTTOM);
	}

	public static ImageView createIcon(Context c, int ml, int mt, int w, int h) {
		return place(new ImageView(c), ml, mt, w, h, Gravity.CENTER);
	}

	/**
	 * Left and vertically centred, like createBackIcon, createLabel, createLeftImage,
	 * createTabLeft and createThumbFrame.
	 */
	public static ImageView createIconView(Context c, int ml, int mt, int w, int h) {
		return place(new ImageView(c), ml, mt, w, h, Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	/**
	 * Top and horizontally centred; no other factory uses this gravity.
	 */
	public static ImageView createImageView(Context c, int ml, int mt, int w, int h) {
		return place(new ImageView(c), ml, mt, w, h, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
	}

	public static FrameLayout createItemFrame(Context c, int ml, int mt, int w, int h) {
		return place(new FrameLayout(c), ml, mt, w, h, Gravity.CENTER);
	}

	public static TextView createLabel(Context c, int ml, int mt, int w, int h) {
		return place(new TextView(c), ml, mt, w, h, Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	public static FrameLayout createLayout(Context c, int ml, int mt, int w, int h) {
		return place(new FrameLayout(c), ml, mt, w, h, Gravity.TOP | Gravity.LEFT);
	}

	public static ImageView createLeftImage(Context c, int ml, int mt, int w, int h) {
		return place(new ImageView(c), ml, mt, w, h, Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	public static FrameLayout createLine(Context c, int ml, int mt, int w, int h) {
		return place(new FrameLayout(c), ml, mt, w, h, Gravity.TOP);
	}

	public static Button createNoneButton(Context c, int ml, int mt, int w, int h) {
		return place(new Button(c), ml, mt, w, h, Gravity.CENTER);
	}

	public static FrameLayout createOverlayLayer(Context c, int ml, int mt, int w, int h) {
		return place(new FrameLayout(c), ml, mt, w, h, Gravity.CENTER);
	}

	public static FrameLayout createPanel(Context c, int ml, int mt, int w, int h) {
		return place(new FrameLayout(c), ml, mt, w, h, Gravity.BOTTOM);
	}

	public static ImageView createRightImage(Context c, int ml, int mt, int w, int h) {
		return place(new ImageView(c), ml, mt, w, h, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	}

	public static FrameLayout createRightLayout(Context c, int ml, int mt, int w, int h) {
		return place(new FrameLayout(c), ml, mt, w, h, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	}

	public static ImageView createRotateIcon(Context c, int ml, int mt, int w, int h) {
		return place(new ImageView(c), ml, mt, w, h, Gravity.RIGHT | Gravity.TOP);
	}

	public static ImageView createSaveIcon(Context c, int ml, int mt, int w, int h) {
		return place(new ImageView(c), ml, mt, w, h, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	}

	public static FrameLayout createScrollPanel(Context c, int ml, int mt, int w, int h) {
		return place(new FrameLayout(c), ml, mt, w, h, Gravity.BOTTOM);
	}

	public static FrameLayout createTabLeft(Context c, int ml, int mt, int w, int h) {
		return place(new FrameLayout(c), ml, mt, w, h, Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	public static FrameLayout createTabRight(Context c, int ml, int mt, int w, int h) {
		return place(new FrameLayout(c), ml, mt, w, h, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	}

	public static FrameLayout createThumbFrame(Context c, int ml, int mt, int w, int h) {
		return place(new FrameLayout(c), ml, mt, w, h, Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	public static ImageView createThumbView(Context c, int ml, int mt, int w, int h) {
		return place(new ImageView(c), ml, mt, w, h, Gravity.CENTER);
	}

	public static FrameLayout createTopLayout(Context c, int ml, int mt, int w, int h) {
		return place(new FrameLayout(c), ml, mt, w, h, Gravity.TOP);
	}

	public static ImageView createVerticalIcon(Context c, int ml, int mt, int w, int h) {
		return place(new ImageView(c), ml, mt, w, h, Gravity.LEFT | Gravity.TOP);
	}

	public static ImageView createZoomIcon(Context c, int ml, int mt, int w, int h) {
		return place(new ImageView(c), ml, mt, w, h, Gravity.RIGHT | Gravity.BOTTOM);
	}
}
