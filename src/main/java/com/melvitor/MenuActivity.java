/*
 * Makes the screen full-screen, stores the display size in static fields, creates the app folders,
 * and adds three coloured entries that each open one screen. Other screens size their grids from
 * displayWidth here, so they lay out correctly only after this screen has run.
 */
package com.melvitor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melvitor.collagephoto.AssetCopier;

/**
 * The home screen. It measures the display, which every other screen sizes itself from, and
 * opens the slideshow, the magazine and the saved works.
 */
public class MenuActivity extends Activity {
	public static int displayWidth, displayHeight;
	/** An animated theme handed to the next video editor, which uses it once. */
	public static LabelCount themeAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.grid_change_layout);
		Display display = getWindowManager().getDefaultDisplay();
		displayWidth = display.getWidth();
		displayHeight = display.getHeight();
		// Creating the folders here means the later screens find them in place.
		StoragePaths.createAppDirectories();

		FrameLayout rootLayout = (FrameLayout) findViewById(R.id.layoutRoot);
		rootLayout.setBackgroundColor(Color.parseColor("#e9f5f7"));
		addEntry(rootLayout, 0, "Slideshow", GalleryActivity.class);
		addEntry(rootLayout, 1, "Magazine", ListStyleFrameActivity.class);
		addEntry(rootLayout, 2, "My works", MyVideoActivity.class);
	}

	private void addEntry(FrameLayout rootLayout, int index, String title, final Class<? extends Activity> screen) {
		// The second value is index minus one times 20% of the height: for a 1000 pixel display
		// the three entries get -200, 0 and 200, each 150 tall and 70% of the width wide.
		TextView entry = AssetCopier.createCenterText(this, 0, (int) (displayHeight * (index - 1) * 0.2),
				(int) (displayWidth * 0.7), (int) (displayHeight * 0.15));
		entry.setText(title);
		entry.setGravity(Gravity.CENTER);
		entry.setTextAppearance(this, android.R.style.TextAppearance_Large);
		entry.setTextColor(Color.WHITE);
		entry.setBackgroundColor(Color.parseColor("#069bad"));
		entry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each listener keeps its own target screen from the call that made it.
				startActivity(new Intent(MenuActivity.this, screen));
			}
		});
		rootLayout.addView(entry);
	}
}
