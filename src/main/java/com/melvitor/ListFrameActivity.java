/*
 * A two-column grid whose adapter shows a list that a loader task fills in the background. A style
 * extra makes the magazine frame loader run; without it, the slideshow theme loader runs on the
 * same link.
 */
package com.melvitor;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.melvitor.adapter.FrameListAdapter;
import com.melvitor.adapter.ThemeItem;

import java.util.ArrayList;

/**
 * The frames of one magazine style ("style") from its list on the server ("link"). A tap on a
 * frame not yet downloaded downloads it; a tap on a downloaded one opens the magazine editor.
 */
public class ListFrameActivity extends Activity {
	/**
	 * Static so code outside this screen can reach the grid's adapter; each new screen replaces
	 * it.
	 */
	public static BaseAdapter frameAdapter;
	/**
	 * The same list goes to the adapter and to the loader, which fills it after the adapter is
	 * set.
	 */
	ArrayList<ThemeItem> frames = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GridView gridView = new GridView(this);
		gridView.setBackgroundColor(Color.parseColor("#f0f2f5"));
		gridView.setNumColumns(2);
		setContentView(gridView);
		String style = getIntent().getStringExtra("style");
		String url = StoragePaths.getServerUrl(getIntent().getStringExtra("link"));
		// Cells are half the display wide and two thirds of the display width tall, using the
		// width the menu measured.
		frameAdapter = new FrameListAdapter(this, style, frames, MenuActivity.displayWidth / 2, MenuActivity.displayWidth * 2 / 3);
		gridView.setAdapter(frameAdapter);
		if (style != null) {
			new StyleThemeLoader(this, style, url, frames).execute();
		} else {
			new SlideshowThemeLoader(this, url, frames).execute();
		}
	}
}
