/*
 * Reads the style list from a bundled asset line by line, keeps only lines with exactly three
 * comma-separated fields, and shows them in a two-column grid of square cells.
 */
package com.melvitor;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.GridView;

import com.melvitor.adapter.StringTriple;
import com.melvitor.adapter.StyleFrameAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The magazine styles, read from the bundled styles.txt (one style a line: icon name, frame list
 * link and style name, split by commas), in a grid; a tap opens that style's frames.
 */
public class ListStyleFrameActivity extends Activity {
	ArrayList<StringTriple> styles = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GridView gridView = new GridView(this);
		gridView.setBackgroundColor(Color.parseColor("#f0f2f5"));
		gridView.setNumColumns(2);
		setContentView(gridView);
		// The reader closes on every way out; a read error is logged and the lines read before it
		// are still shown.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("styles.txt")))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] parts = line.split(",");
				// A line such as a.png, list1, Retro becomes three trimmed fields; a line with no
				// comma or with an extra comma is skipped.
				if (parts.length == 3) {
					styles.add(new StringTriple(parts[0].trim(), parts[1].trim(), parts[2].trim()));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Cells are half the width the menu measured on both sides.
		gridView.setAdapter(new StyleFrameAdapter(this, styles, MenuActivity.displayWidth / 2, MenuActivity.displayWidth / 2));
	}
}
