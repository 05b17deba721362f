/*
 * Static helpers for the app's storage and screens: file and folder I/O that sends every byte copy
 * through copyStream, zip extraction, bitmap saving, cropping and capture, and a family of view
 * factories. The writers catch IOException and print it, so a failed write gives the caller no
 * signal beyond a missing or partial file. readText reports failure as null, and unzip lets the
 * exception through. Each create* factory makes a new view and hands it to place. The factories
 * differ only in view class and gravity, and that gravity then decides which sides the two margins
 * apply to.
 */
package com.melvitor.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.melvitor.collagephoto.AssetCopier;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File, text, zip and bitmap helpers, and the factories of the views that the screens place in
 * FrameLayouts.
 */
public class FileUtils {

	public static boolean exists(String path) {
		// A null path counts as absent rather than reaching the File constructor, which throws on
		// null.
		return path != null && new File(path).exists();
	}

	/** Deletes a file, or a folder with all that it holds. */
	public static void deleteFile(File file) {
		// listFiles gives null for a plain file or an unreadable folder, which ends the recursion
		// there; children go first because File.delete fails on a folder that is not empty.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		// The boolean result is ignored, so a file that cannot be removed stays without notice to
		// the caller.
		file.delete();
	}

	public static void makeDirs(String path) {
		// mkdirs also creates missing parents; its false result, which also comes back when the
		// folder already exists, is ignored, so any real failure shows up only when a later write
		// fails.
		new File(path).mkdirs();
	}

	public static void writeTextFile(Context context, String path, String text) {
		// Opening the stream truncates an existing file before any byte is written; the text is
		// always stored as UTF-8, the same charset readText decodes with.
		try (OutputStream out = new FileOutputStream(path)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The file's text, or null when it cannot be read. */
	public static String readText(Context context, String path) {
		try (InputStream in = new FileInputStream(path)) {
			// The whole file is buffered before decoding, so a multi-byte UTF-8 character is never
			// split across two buffer reads.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copyStream(in, out);
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		// Copies in 8 KB chunks until read gives -1 and closes neither stream, so the caller keeps
		// ownership; unzip relies on this to go on reading later entries from the same
		// ZipInputStream.
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}

	public static void saveFile(byte[] data, String dir, String name) {
		// The folder is made first so the output file can be opened; an existing file of the same
		// name is overwritten.
		makeDirs(dir);
		try (OutputStream out = new FileOutputStream(new File(dir, name))) {
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void copyFile(String source, String dir, String name) {
		makeDirs(dir);
		// Both streams close, in reverse order of opening, even when the copy throws.
		try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(new File(dir, name))) {
			copyStream(in, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Writes a .png name as PNG and any other as JPEG at quality 100. */
	public static void saveBitmap(Bitmap bitmap, String dir, String name) {
		// A null bitmap writes nothing and creates no folder.
		if (bitmap == null) {
			return;
		}
		makeDirs(dir);
		try (OutputStream out = new FileOutputStream(new File(dir, name))) {
			// The suffix test is case-sensitive, so a name such as a.PNG is written as JPEG.
			bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The view as drawn, as PNG bytes. */
	public static byte[] viewToBytes(View view) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the bytes.
		AssetCopier.captureView(view).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The bitmap that the image view shows, also through Glide's cross-fade and squaring, or null. */
	public static Bitmap getBitmap(ImageView view) {
		// getDrawable may give null, which fails every instanceof check below and ends in the null
		// result.
		Drawable drawable = view.getDrawable();
		if (drawable instanceof TransitionDrawable) {
			TransitionDrawable transition = (TransitionDrawable) drawable;
			// The last layer is the one the transition ends on, so the bitmap being faded in is
			// returned rather than the old one.
			drawable = transition.getDrawable(transition.getNumberOfLayers() - 1);
		}
		if (drawable instanceof GlideDrawable) {
			// getCurrent gives the drawable actually being drawn when a Glide drawable wraps
			// another.
			drawable = drawable.getCurrent();
		}
		if (drawable instanceof GlideBitmapDrawable) {
			return ((GlideBitmapDrawable) drawable).getBitmap();
		}
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	public static Bitmap getBitmapFromView(View view) {
		return AssetCopier.captureView(view);
	}

	/** Extracts every entry of the zip file into dir, keeping the entries' folders. */
	public static void unzip(String zipPath, String dir) throws IOException {
		File target = new File(dir);
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				// Each entry name is resolved under dir, so an entry a/b.png is written to
				// dir/a/b.png.
				File file = new File(target, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parents are made for file entries too, since a zip need not list its folders as
				// separate entries before their files.
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					// On a ZipInputStream, read gives -1 at the end of the current entry, so
					// copyStream writes just this entry; only the inner output stream is closed,
					// which keeps the zip open for getNextEntry.
					copyStream(zip, out);
				}
			}
		}
	}

	public static boolean assetExists(Context context, String path) {
		// Opening the asset is the existence test, and try-with-resources closes the stream at
		// once.
		try (InputStream in = context.getAssets().open(path)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static void recycleBitmap(Bitmap bitmap) {
		// A null or already recycled bitmap is skipped, so the call can be repeated on the same
		// bitmap.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/** Decodes the file halved while both sides stay at maxResolution or more. */
	public static Bitmap decodeBitmap(String path, int maxResolution) {
		return AssetCopier.decodeSampled(new File(path), maxResolution);
	}

	/** The centred square of the bitmap. */
	public static Bitmap prepareBitmap(Bitmap bitmap) {
		// The shorter side sets the square and the offsets centre it: a 300 by 200 bitmap gives a
		// 200 by 200 square starting at x 50, y 0.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
	}

	/** A prefix that makes each saved name new. */
	public static String tempPrefix() {
		// Built from the wall-clock time in milliseconds, with a trailing underscore so a name can
		// be appended directly.
		return "temp" + System.currentTimeMillis() + "_";
	}

	public static String generateFileName() {
		// Locale.US keeps the digits ASCII on every device; the pattern gives a 19-character stamp
		// of date, time and milliseconds that sorts in time order as text.
		return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
	}

	/**
	 * Gives the view FrameLayout params of the given size and gravity; the first margin is taken
	 * from the side the gravity names (right or left) and the second from the bottom or the top.
	 */
	public static <T extends View> T place(T view, int margin1, int margin2, int width, int height, int gravity) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, gravity);
		// Only a horizontal part equal to RIGHT puts margin1 on the right; LEFT, CENTER_HORIZONTAL
		// or no horizontal gravity put it on the left, so Gravity.CENTER sets leftMargin and
		// topMargin.
		if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
			params.rightMargin = margin1;
		} else {
			params.leftMargin = margin1;
		}
		// The same rule holds vertically: only BOTTOM takes margin2 as bottomMargin, and every
		// other vertical gravity takes it as topMargin.
		if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
			params.bottomMargin = margin2;
		} else {
			params.topMargin = margin2;
		}
		view.setLayoutParams(params);
		return view;
	}

	public static Button createButton(Context c, int ml, int mt, int w, int h) {
		// The ml and mt arguments are passed on as margin1 and margin2, so they act as left and
		// top margins only because this gravity is neither RIGHT nor BOTTOM.
		return place(new Button(c), ml, mt, w, h, Gravity.CENTER);
	}

	public static FrameLayout createFrame(Context c, int ml, int mt, int w, int h) {
		return place(new FrameLayout(c), ml, mt, w, h, Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	public static FrameLayout createFrameLayout(Context c, int ml, int mt, int w, int h) {
		return place(new FrameLayout(c), ml, mt, w, h, Gravity.CENTER);
	}

	public static FrameLayout createHeaderLayout(Context c, int ml, int mt, int w, int h) {
		return place(new FrameLayout(c), ml, mt, w, h, Gravity.TOP);
	}

	public static ImageView createIcon(Context c, int ml, int mt, int w, int h) {
		return place(new ImageView(c), ml, mt, w, h, Gravity.CENTER);
	}

	public static ImageView createIconView(Context c, int ml, int mt, int w, int h) {
		// With RIGHT gravity the ml argument becomes the right margin, measured in from the
		// parent's right edge.
		return place(new ImageView(c), ml, mt, w, h, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	}

	public static ImageView createImageView(Context c, int ml, int mt, int w, int h) {
		return place(new ImageView(c), ml, mt, w, h, Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	public static FrameLayout createItemFrame(Context c, int ml, int mt, int w, int h) {
		return place(new FrameLayout(c), ml, mt, w, h, Gravity.CENTER);
	}

	public static FrameLayout createLayer(Context c, int ml, int mt, int w, int h) {
		return place(new FrameLayout(c), ml, mt, w, h, Gravity.TOP | Gravity.LEFT);
	}

	public static FrameLayout createPanel(Context c, int ml, int mt, int w, int h) {
		return place(new FrameLayout(c), ml, mt, w, h, Gravity.TOP | Gravity.LEFT);
	}

	public static FrameLayout createSeparatorLayout(Context c, int ml, int mt, int w, int h) {
		// With BOTTOM gravity the mt argument becomes the bottom margin; BOTTOM sets no horizontal
		// part, so ml stays a left margin.
		return place(new FrameLayout(c), ml, mt, w, h, Gravity.BOTTOM);
	}

	public static FrameLayout createStyleFrame(Context c, int ml, int mt, int w, int h) {
		return place(new FrameLayout(c), ml, mt, w, h, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
	}

	public static TextView createTextView(Context c, int ml, int mt, int w, int h) {
		return place(new TextView(c), ml, mt, w, h, Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}
}
