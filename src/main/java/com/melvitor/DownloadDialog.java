/*
 * Builds the download dialog but does not show it: a white dialog of fixed size holding the
 * caller's progress bar above a tappable text. The text view is kept in a static field so the
 * download tasks can relabel it after the dialog is built. Each call replaces that field, so only
 * the latest dialog's text can be reached.
 */
package com.melvitor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melvitor.storage.FileUtils;
import com.melvitor.widget.DownloadProgressBar;

/**
 * The download dialog: the progress bar over a "Cancel" text, which the tasks turn into "OK
 * Completed"; a tap on it dismisses the dialog.
 */
public class DownloadDialog {
	public static TextView cancelText;

	public static Dialog showDownloadDialog(Context context, DownloadProgressBar progressBar, int width, int height) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		FrameLayout root = new FrameLayout(context);
		root.setBackgroundColor(Color.WHITE);
		dialog.setContentView(root, new FrameLayout.LayoutParams(width, height));
		// The bar is given 90% of the width and a quarter of the height; for a 400 by 300 dialog
		// that is 360 and 75.
		root.addView(FileUtils.place(progressBar, 0, height / 4, (int) (width * 0.9), height / 4, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		cancelText = FileUtils.place(new TextView(context), 0, height / 8, width, height / 3, Gravity.BOTTOM);
		cancelText.setGravity(Gravity.CENTER);
		cancelText.setTextColor(Color.parseColor("#069bad"));
		cancelText.setText("Cancel");
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tap only dismisses; whatever stops a running download has to react to that
				// dismiss.
				dialog.dismiss();
			}
		});
		root.addView(cancelText);
		return dialog;
	}
}
