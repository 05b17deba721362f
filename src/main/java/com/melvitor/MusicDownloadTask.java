/*
 * Runs as an AsyncTask: the dialog shows before the work starts, the background loop streams the
 * URL into a part file and publishes percent progress, and the result on the UI thread either
 * hides the icon or shows a toast. cancel may come from the UI thread at any time; the flag stops
 * the loop between reads and the part file is deleted.
 */
package com.melvitor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.melvitor.storage.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads one sticker into its style's sticker folder under a progress dialog; when it is done
 * the download mark hides and the dialog closes. The file is written as a part file and renamed
 * at the end, so a cancelled download leaves nothing.
 */
public class MusicDownloadTask extends AsyncTask<Void, Integer, Boolean> {
	Activity activity;
	ImageView downloadIcon;
	ProgressDialog dialog;
	String url;
	String style;
	String file;
	/**
	 * Volatile because the UI thread sets it while the background loop reads it.
	 */
	volatile boolean cancelled;
	/**
	 * Set only in onPostExecute, on the UI thread.
	 */
	boolean ended;

	public MusicDownloadTask(Activity activity, ImageView downloadIcon, ProgressDialog dialog, String url, String style, String file) {
		this.activity = activity;
		this.downloadIcon = downloadIcon;
		this.dialog = dialog;
		this.url = url;
		this.style = style;
		this.file = file;
	}

	/** True once the task has ended, so its dialog's dismiss is no cancel. */
	public boolean isCanceled() {
		return ended;
	}

	public void cancel() {
		cancelled = true;
		cancel(true);
		// The part file is deleted at once; a loop still running stops at its next check.
		FileUtils.deleteFile(new File(partPath()));
	}

	private String partPath() {
		return StoragePaths.getStickerFile(style) + "/" + file + ".part";
	}

	@Override
	protected void onPreExecute() {
		dialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			// Spaces become %20 so that a name with spaces makes a valid URL; other characters are
			// sent as they are.
			URLConnection connection = new URL(url.replace(" ", "%20")).openConnection();
			// -1 when the server sends no length; progress is then never published.
			int length = connection.getContentLength();
			long total = 0;
			byte[] data = new byte[1024];
			int count;
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partPath())) {
				while (!cancelled && (count = in.read(data)) != -1) {
					out.write(data, 0, count);
					total += count;
					if (length > 0) {
						// Percent from bytes: 512 of 2048 gives 25. Because total is a long, the
						// product cannot overflow even past 2 GB.
						publishProgress((int) (total * 100 / length));
					}
				}
			}
			// The file gets its final name only when the loop reached the end without a cancel; a
			// failed rename also reads as a failed download.
			return !cancelled && new File(partPath()).renameTo(new File(StoragePaths.getStickerFile(style) + "/" + file));
		} catch (Exception e) {
			// Any error, from a bad URL to a missing folder, removes the partial file.
			FileUtils.deleteFile(new File(partPath()));
			return false;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		dialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean success) {
		// Marked ended before the dismiss below, so that dismiss is not read as a cancel.
		ended = true;
		if (success) {
			downloadIcon.setVisibility(View.INVISIBLE);
		} else {
			Toast.makeText(activity, "Can't download", Toast.LENGTH_SHORT).show();
		}
		dialog.dismiss();
	}
}
