/*
 * Loads theme entries from a caller-supplied URL in the background and keeps only those whose
 * style field matches the style given at construction and whose border-theme file is not already
 * stored. Kept entries are appended as ThemeItem objects to the caller's list. fetchItems fills
 * items with one string map per kept entry. populateItems parses each entry's size and padding
 * strings to floats, builds the ThemeItems and notifies ListFrameActivity.frameAdapter. items is
 * the only state passing between the background and UI phases and is rebuilt on every fetch.
 */
package com.melvitor;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.melvitor.adapter.ThemeItem;
import com.melvitor.ladyload.JsonParser;
import com.melvitor.storage.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class StyleThemeLoader extends AsyncTask {
	JsonParser parser = new JsonParser();
	// url to get all products list
	private static String url ;

	// products JSONArray
	JSONArray jsonItems = null;

	public ArrayList<HashMap<String, String>> items;
    Activity activity;
    String style;
    ArrayList<ThemeItem> themeItems;

	public StyleThemeLoader(Activity activity, String s, String url, ArrayList<ThemeItem> tItems) {
		this.activity = activity;
		this.style = s;
		this.themeItems = tItems;
		// url is static, so this replaces it for every instance of the class.
		StyleThemeLoader.url = url;
	}

	@Override
	protected String  doInBackground(Object... params) {
		String str = fetchItems();
		return str;
	}

	protected void onPostExecute (Object result) {
		populateItems((String) result);
	}

	protected String fetchItems(String... args) {
		try{
		items = new ArrayList<>();

		// Building Parameters
		ArrayList<NameValuePair> params = new ArrayList<>();
		// get all products from url
        JSONObject json = parser.requestJson(url,
				"GET", params);

		if (json == null) return "";
		Log.d("All Products: ", json.toString());
			// Getting Array of Products
			if (json.getInt("success") == 1) {
				jsonItems = json.getJSONArray("table_theme_music_editor_pip_2");
				activity.getPackageName();
				// looping through All Products
				for (int i = 0; i < jsonItems.length(); i++) {
					JSONObject c = jsonItems.getJSONObject(i);
					// Storing each json item in variable
					String id = c.getString("id");
					String path = c.getString("icon");
					String link = c.getString("link");
					String w = c.getString("size_w");
					String h = c.getString("size_h");
					String padX = c.getString("pad_x");
					String padY = c.getString("pad_y");
					String stylei = c.getString("style");
					StoragePaths.createAppDirectories();

					// skip items whose file already exists
					if (FileUtils.exists(StoragePaths.getBorderThemeFile(link)))
						continue;
					
					// Matching uses equals, so it is exact and case-sensitive: with style "love",
					// an entry styled "Love" or "birthday" is skipped, and a null style matches
					// nothing. The file-existence check above runs first, so either test alone
					// excludes an entry.
					if (!stylei.equals(style)) continue;
					// creating new HashMap
					HashMap<String, String> map = new HashMap<>();
					// adding each child node to HashMap key => value
					map.put("id", id);
					map.put("icon", path);
					map.put("link", link);
					map.put("size_w", "" + w);
					map.put("size_h", "" + h);
					map.put("pad_x", "" + padX);
					map.put("pad_y", "" + padY);
					map.put("style", "" + stylei);
					
					// adding HashList to ArrayList
					items.add(map);
				}
			} else {
				// no products found
				// The fetch runs off the UI thread, which has no looper for a toast.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(activity, "Load Error", Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	protected void populateItems(String result) {
		// With no kept entries, including when the request failed or returned no answer, this
		// toast shows rather than an error-specific one.
		if (items.size() == 0)
			Toast.makeText(activity, "Update Soon!. Please comeback A few days!", Toast.LENGTH_SHORT).show();

		if (items.size() == 0)
			return;
		for (int i = 0; i < items.size(); i++) {
			String link = items.get(i).get("link");
			String path = items.get(i).get("icon");
			// For example, a size_h of "480" becomes 480.0f.
			float w = Float.parseFloat(items.get(i).get("size_w"));
			float h = Float.parseFloat(items.get(i).get("size_h"));
			float padx = Float.parseFloat(items.get(i).get("pad_x"));
			float pady = Float.parseFloat(items.get(i).get("pad_y"));

			ThemeItem item = new ThemeItem(link, path, w, h, padx, pady);
			themeItems.add(item);

			// The adapter is notified after each item is added, inside the loop.
			ListFrameActivity.frameAdapter.notifyDataSetChanged();
		}
	}
}
