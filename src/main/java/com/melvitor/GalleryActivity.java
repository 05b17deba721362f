/*
 * Shows no view of its own. onCreate starts the system picker for several images, and
 * onActivityResult copies every returned item into the emptied image temp folder, then opens the
 * grid and closes. Wiping the folder first means the grid sees only this pick.
 */
package com.melvitor;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.melvitor.storage.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Opens the system picker for several images and copies each pick into the image temp folder as
 * basic<n>.jpg, the name the grid treats as a fresh photo; then opens the grid.
 */
public class GalleryActivity extends Activity {
	final int REQUEST_PICK = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		startActivityForResult(intent, REQUEST_PICK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request, a cancel or missing data closes the screen before the temp folder is
		// touched.
		if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null) {
			finish();
			return;
		}
		ArrayList<Uri> picks = new ArrayList<>();
		// A multi-select result comes as clip data; a single pick may come only as the data URI,
		// so both are checked.
		ClipData clip = data.getClipData();
		if (clip != null) {
			for (int i = 0; i < clip.getItemCount(); i++) {
				picks.add(clip.getItemAt(i).getUri());
			}
		} else if (data.getData() != null) {
			picks.add(data.getData());
		}
		// Deleting and then recreating the folders leaves the temp folder empty, so no photo from
		// an earlier pick is left.
		FileUtils.deleteFile(new File(StoragePaths.getImageTempDir()));
		StoragePaths.createAppDirectories();
		// Files are numbered from 1 in pick order: three picks give basic1.jpg, basic2.jpg and
		// basic3.jpg. A failed copy shows a toast and the loop goes on with the next pick.
		for (int i = 0; i < picks.size(); i++) {
			try (InputStream in = getContentResolver().openInputStream(picks.get(i));
					OutputStream out = new FileOutputStream(StoragePaths.getImageTempDir() + "/basic" + (i + 1) + AppConstants.IMAGE_EXTENSION)) {
				FileUtils.copyStream(in, out);
			} catch (Exception e) {
				Toast.makeText(this, "Can't pick photo", Toast.LENGTH_SHORT).show();
			}
		}
		// The grid opens even when no pick was copied.
		startActivity(new Intent(this, GridChangeActivity.class));
		finish();
	}
}
