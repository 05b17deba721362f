/*
 * Lists every file in the collage folder, in the order the file system returns them, in a
 * two-column grid, and opens the viewer with the tapped file's path as linksave. The list is built
 * once in onCreate, so a file saved later shows only when the screen is created again.
 */
package com.melvitor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melvitor.adapter.VideoFileAdapter;
import com.melvitor.collagephoto.SaveActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** My works: the files of the photo collage folder in two columns; a tap opens the viewer. */
public class MyVideoActivity extends Activity {
	/**
	 * Measured here for other code to read; this class does not read it.
	 */
	public static int displayWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		GridView gridView = new GridView(this);
		gridView.setBackgroundColor(Color.parseColor("#f0f2f5"));
		gridView.setNumColumns(2);
		setContentView(gridView);
		final ArrayList<File> files = new ArrayList<>();
		// listFiles gives null when the folder is missing, which leaves the grid empty.
		File[] saved = new File(StoragePaths.getPhotoCollageDir()).listFiles();
		if (saved != null) {
			files.addAll(Arrays.asList(saved));
		}
		gridView.setAdapter(new VideoFileAdapter(this, files, true));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener reads the same list the adapter shows, so the positions match.
				Intent intent = new Intent(MyVideoActivity.this, SaveActivity.class);
				intent.putExtra("linksave", files.get(position).getPath());
				startActivity(intent);
			}
		});
	}
}
