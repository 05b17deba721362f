/*
 * Fetches the style sticker list in the background and keeps entries whose style field equals this
 * task's style and whose file is not yet in that style's sticker folder. Then, on the UI thread,
 * it adds one entry per kept file to the container through the host.
 */
package com.melvitor;

import android.os.AsyncTask;
import android.widget.LinearLayout;

import com.melvitor.ladyload.JsonParser;
import com.melvitor.storage.FileUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the online stickers of one style and adds to the editor's container each one that is
 * not yet in the style's sticker folder.
 */
public class StyleFrameLoadTask extends AsyncTask<Void, Void, ArrayList<String>> {
	JsonParser parser = new JsonParser();
	EditNewPhotoActivity host;
	LinearLayout container;
	String style;

	public StyleFrameLoadTask(EditNewPhotoActivity host, LinearLayout container, String style) {
		this.host = host;
		this.container = container;
		this.style = style;
	}

	@Override
	protected ArrayList<String> doInBackground(Void... params) {
		ArrayList<String> files = new ArrayList<>();
		JSONObject json = parser.requestJson(StoragePaths.getStyleStickerListUrl(), "GET", new ArrayList<NameValuePair>());
		// Any exception, whether from the request's result or from a missing key, is caught below,
		// and the files gathered up to that point are returned.
		try {
			JSONArray items = json.getJSONArray("table_sticker");
			for (int i = 0; i < items.length(); i++) {
				JSONObject c = items.getJSONObject(i);
				String file = c.getString("link");
				// The folder check means a sticker already saved is never offered again.
				if (style.equals(c.getString("style"))
						&& !FileUtils.exists(StoragePaths.getStickerFile(style) + "/" + file)) {
					files.add(file);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return files;
	}

	@Override
	protected void onPostExecute(ArrayList<String> files) {
		for (String file : files) {
			// Each pair is made with the file first and the style second.
			host.addStyleSticker(container, new StringPair(file, style));
		}
	}
}
