/*
 * Shows the animated theme store as a two-column grid whose adapter and loader share one item
 * list. A tap either does nothing, when the theme's first frame is already on disk, or starts an
 * IconDownloadTask with a horizontal progress dialog. Dismissing that dialog before the task
 * reports completion cancels the download. Back sets RESULT_OK.
 */
package com.melvitor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import com.melvitor.adapter.IconDownloadTask;
import com.melvitor.adapter.PhotoCardAdapter;
import com.melvitor.adapter.ThemeItem;
import com.melvitor.storage.FileUtils;

import java.util.ArrayList;

/**
 * The store of animated themes: a grid of the online ones. A tap on one whose frames are not yet
 * in the animated theme folder downloads and unpacks its pack there. Leaving returns RESULT_OK.
 */
public class ThemeAniActivity extends Activity {
	/**
	 * Static, so it refers to the adapter of the most recently created instance.
	 */
	public static BaseAdapter themeAdapter;
	ArrayList<ThemeItem> themeItems = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout rootLayout = new FrameLayout(this);
		rootLayout.setBackgroundColor(Color.parseColor("#f0f2f5"));
		setContentView(rootLayout);
		GridView gridView = new GridView(this);
		gridView.setNumColumns(2);
		rootLayout.addView(gridView);
		// Cells are half the display wide and two thirds of it tall, so they are 3:4 portrait. For
		// example, 1080 gives 540x720.
		themeAdapter = new PhotoCardAdapter(this, themeItems, MenuActivity.displayWidth / 2, MenuActivity.displayWidth * 2 / 3);
		gridView.setAdapter(themeAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// frameName names both the theme's folder and its zip.
				String name = themeItems.get(position).frameName;
				// d1.png in the theme folder is taken as proof that the pack is unpacked, so a tap
				// on an installed theme is ignored.
				if (FileUtils.exists(StoragePaths.getAniThemeFile(name) + "/d1.png")) {
					return;
				}
				ProgressDialog progressDialog = new ProgressDialog(ThemeAniActivity.this);
				progressDialog.setMessage("Downloading file. Please wait...");
				// The scale runs from 0 to 100, so progress is set in percent.
				progressDialog.setMax(100);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				// Cancelable, so back dismisses the dialog and runs the dismiss listener below.
				progressDialog.setCancelable(true);
				// The pack URL is built from the name twice, as folder and as name.zip. The tapped
				// cell's layout_item frame is handed to the task.
				final IconDownloadTask task = new IconDownloadTask(ThemeAniActivity.this, themeItems, position, progressDialog,
						StoragePaths.getLibAnimatorFileUrl(name, name + ".zip"), name, (FrameLayout) view.findViewById(R.id.layout_item));
				task.execute();
				// A dismiss also happens once the download finishes, so the listener only cancels
				// when getCompleted() is still false.
				progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (!task.getCompleted()) {
							task.cancelDownload();
							Toast.makeText(ThemeAniActivity.this, "Download is canceled", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
		ProgressDialogHelper.showProgress(this, "Loading..", false).show();
		new AnimatorSlideshowLoader(this, themeItems, gridView, true).execute();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
}
