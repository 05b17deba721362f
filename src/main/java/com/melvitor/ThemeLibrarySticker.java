/*
 * Lists the online sticker groups in a ListView whose adapter and loader share one entry list. A
 * tap writes the group's icon and title into the group's sticker folder, sets RESULT_OK and
 * closes. The icon is taken from what the row is showing, not fetched again.
 */
package com.melvitor;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvitor.adapter.LabeledThumbAdapter;
import com.melvitor.storage.FileUtils;
import com.melvitor.storage.LibraryEntry;

import java.util.ArrayList;

/**
 * The sticker library: the online sticker groups not yet saved. Picking one stores its icon as
 * icon_style.png and its name as data.txt in its folder under the sticker folder, which is what
 * the photo editor lists as a style, and closes.
 */
public class ThemeLibrarySticker extends Activity {
	/**
	 * Filled by StickerGroupLoader and read by the adapter; a click uses the position as an index
	 * into it.
	 */
	ArrayList<LibraryEntry> stickers = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(this);
		listView.setBackgroundColor(Color.parseColor("#fafafa"));
		setContentView(listView);
		LabeledThumbAdapter adapter = new LabeledThumbAdapter(this, stickers);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LibraryEntry entry = stickers.get(position);
				// One folder per entry.style, so picking the same group again writes over its two
				// files.
				String folder = StoragePaths.getStickerFile(entry.style);
				// The row's first view is the group's icon.
				View icon = ((ViewGroup) view.findViewById(R.id.layoutRoot)).getChildAt(0);
				// The bytes come from the icon view as it stands on screen, so the saved icon is
				// whatever that row currently displays.
				FileUtils.saveFile(FileUtils.viewToBytes(icon), folder, "icon_style.png");
				// data.txt holds only the title.
				FileUtils.writeTextFile(ThemeLibrarySticker.this, folder + "/data.txt", entry.title);
				setResult(RESULT_OK);
				finish();
			}
		});
		// The loader gets the adapter as well as the list, so it can refresh the rows after adding
		// entries.
		new StickerGroupLoader(this, adapter, stickers, listView, true).execute();
	}
}
