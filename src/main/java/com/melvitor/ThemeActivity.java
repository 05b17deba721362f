/*
 * Shows the border theme store as a two-column grid of square cells, with its adapter and a loader
 * sharing one item list. A loading dialog is shown, then the loader is started to fill the list.
 * Back sets RESULT_OK before finishing.
 */
package com.melvitor;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.melvitor.adapter.PhotoGridAdapter;
import com.melvitor.adapter.ThemeItem;

import java.util.ArrayList;

/**
 * The store of border themes: a grid of the online ones not yet downloaded; a tap downloads one
 * into the border folder. Leaving returns RESULT_OK, so the editor rebuilds its border list.
 */
public class ThemeActivity extends Activity {
	/**
	 * Static, so it refers to the adapter of the most recently created instance.
	 */
	public static BaseAdapter adapter;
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
		// Each cell is half the display width on both sides, taken from MenuActivity.displayWidth,
		// which must already be set. For example, 1080 gives 540x540.
		adapter = new PhotoGridAdapter(this, themeItems, MenuActivity.displayWidth / 2, MenuActivity.displayWidth / 2);
		gridView.setAdapter(adapter);
		ProgressDialogHelper.showProgress(this, "Loading..", false).show();
		// The loader gets the same themeItems list the adapter reads.
		new SlideshowLoader(this, themeItems, gridView, true).execute();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
}
