/*
 * Keeps at most one dialog in a static field; every new request closes the old one first.
 */
package com.melvitor;

import android.app.ProgressDialog;
import android.content.Context;

/** One shared progress dialog: showProgress makes it, the caller shows it, dismissProgress closes it. */
public class ProgressDialogHelper {
	private static ProgressDialog progressDialog;

	public static ProgressDialog showProgress(Context context, String message, boolean cancelable) {
		dismissProgress();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(cancelable);
		return progressDialog;
	}

	public static void dismissProgress() {
		// Errors from dismissing are swallowed, and the field is cleared either way so the next
		// call starts fresh.
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
		} finally {
			progressDialog = null;
		}
	}
}
