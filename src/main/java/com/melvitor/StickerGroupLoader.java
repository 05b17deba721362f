package com.melvitor;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.melvitor.adapter.LabeledThumbAdapter;
import com.melvitor.ladyload.JsonParser;
import com.melvitor.storage.FileUtils;
import com.melvitor.storage.LibraryEntry;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads sticker groups and adds those whose icon file is missing to the shared stickers list shown
 * by the adapter.
 */
public class StickerGroupLoader extends AsyncTask {
	JsonParser parser = new JsonParser();
	// url to get all products list
	private static String url;

	// products JSONArray
	JSONArray jsonItems = null;

	/**
	 * Static, so each fetch replaces the list that any earlier loader or other reader sees.
	 */
	public static ArrayList<HashMap<String, String>> groupItems;

	ThemeLibrarySticker host;
	View container;
	LabeledThumbAdapter adapter;
	ArrayList<LibraryEntry> stickers;
	boolean visible;

	public StickerGroupLoader(ThemeLibrarySticker host,
			LabeledThumbAdapter adapter, ArrayList<LibraryEntry> stickers,
			View container, boolean visible) {
		this.host = host;
		this.container = container;
		this.adapter = adapter;
		this.stickers = stickers;
		this.visible = visible;
		// url is static and is set again by every new loader.
		url = StoragePaths.getGroupStickerListUrl();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	/**
	 * getting All products from url
	 * */
	@Override
	protected String doInBackground(Object... params) {
		String str = fetchGroups();
		return str;
	}

	protected String fetchGroups(String... args) {
		groupItems = new ArrayList<>();

		// Building Parameters
		ArrayList<NameValuePair> params = new ArrayList<>();
		// get all products from url
		JSONObject json = parser.requestJson(url, "GET", params);

		// On a null response the list stays empty, and showStickers returns without any message.
		if (json == null)
			return "";
		Log.d("All Products: ", json.toString());
		try {
			// Getting Array of Products
			if (json.getInt("success") == 1) {
				jsonItems = json.getJSONArray("table_group_sticker");
				// looping through All Products
				for (int i = 0; i < jsonItems.length(); i++) {
					JSONObject c = jsonItems.getJSONObject(i);
					// Storing each json item in variable
					String id = c.getString("id");
					String path = c.getString("icon");
					String style = c.getString("style");
					String name = c.getString("name");
					// A group counts as present when the file at the sticker directory plus
					// "/<style>/icon_style.png" exists; style "cat" checks
					// ".../cat/icon_style.png".
					String link = c.getString("link");
					
					// skip groups whose icon already exists
					if (FileUtils.exists(StoragePaths.getStickerDir() + "/"
							+ style + "/icon_style.png"))
						continue;
					
					// creating new HashMap
					HashMap<String, String> map = new HashMap<>();
					// adding each child node to HashMap key => value
					map.put("id", id);
					map.put("icon", path);
					map.put("style", "" + style);
					map.put("name", "" + name);
					map.put("link", "" + link);
					// adding HashList to ArrayList
					groupItems.add(map);
				}
			} else {
				// no products found
				// The fetch runs off the UI thread, which has no looper for a toast.
				host.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(host, "Load Error", Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	protected void onPostExecute(Object result) {
		showStickers((String) result);
	}

	/**
	 * Shows the container and adds entries only when there are new groups and visible is true. Any
	 * exception is swallowed, and entries added before it stay.
	 */
	protected void showStickers(String result) {
		try {
			if (groupItems.size() == 0)
				return;
			if (!visible)
				return;
			if (groupItems.size() == 0)
				return;
			container.setVisibility(View.VISIBLE);

			String type[] = new String[groupItems.size()];
			String path[] = new String[groupItems.size()];

			for (int i = 0; i < groupItems.size(); i++) {
				LibraryEntry item = new LibraryEntry(groupItems.get(i).get(
						"icon"), groupItems.get(i).get("style"), groupItems.get(
						i).get("name"), groupItems.get(i).get("link"));
				stickers.add(item);
				adapter.notifyDataSetChanged();
			}

		} catch (Exception e) {

		}
	}
}
