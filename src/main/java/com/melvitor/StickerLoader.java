package com.melvitor;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melvitor.ladyload.JsonParser;
import com.melvitor.storage.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the main sticker types and, when visible, adds an item to the host for each type whose
 * icon is not on disk.
 */
@SuppressWarnings("rawtypes")
public class StickerLoader extends AsyncTask {
	JsonParser parser = new JsonParser();
	// url to get all products list
	private static String url;

	// products JSONArray
	JSONArray jsonItems = null;

	/**
	 * Static, so each fetch replaces the list shared by every loader.
	 */
	public static ArrayList<HashMap<String, String>> items;

	EditNewPhotoActivity host;
	LinearLayout container;
	boolean visible;

	public StickerLoader(EditNewPhotoActivity host, LinearLayout container,
			boolean visible) {
		this.host = host;
		this.container = container;
		this.visible = visible;
		// url is static and is reset by each new loader.
		url = StoragePaths.getMainStickerListUrl();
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
		String str = fetchStickers();
		return str;
	}

	protected String fetchStickers(String... args) {
		items = new ArrayList<>();

		// Building Parameters
		ArrayList<NameValuePair> params = new ArrayList<>();
		// get all products from url
		JSONObject json = parser.requestJson(url, "GET", params);

		if (json == null) return "";
		Log.d("All Products: ", json.toString());

		try {
			// Getting Array of Products
			if (json.getInt("success") == 1) {
				jsonItems = json.getJSONArray("table_main_sticker");

				// looping through All Products
				for (int i = 0; i < jsonItems.length(); i++) {
					JSONObject c = jsonItems.getJSONObject(i);

					// Storing each json item in variable
					String id = c.getString("id");
					String path = c.getString("icon");
					String type = c.getString("type");
					// A type counts as present when the file at the sticker directory plus
					// "/<type>/icon_style.png" exists.
					String name = c.getString("name");

					// skip sticker types whose icon already exists
					if (FileUtils.exists(StoragePaths.getStickerDir() + "/"
							+ type + "/icon_style.png"))
						continue;

					// creating new HashMap
					HashMap<String, String> map = new HashMap<String, String>();

					// adding each child node to HashMap key => value
					map.put("id", id);
					map.put("icon", path);
					map.put("type", "" + type);
					map.put("name", "" + name);

					// adding HashList to ArrayList
					items.add(map);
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
		populateStickers((String) result);
	}

	protected void populateStickers(String result) {
		try {
			// An empty list returns silently; the only error toast is raised in the fetch when
			// success is not 1.
			if (items.size() == 0)
				return;
			if (!visible)
				return;

			if (items.size() == 0)
				return;

			container.setVisibility(View.VISIBLE);

			String path[] = new String[items.size()];
			String type[] = new String[items.size()];
			for (int i = 0; i < items.size(); i++) {
				path[i] = items.get(i).get("icon");
				type[i] = items.get(i).get("type");

				// Each entry is added to container through the host. An exception ends the loop
				// and is swallowed, and items already added stay.
				host.addStickerItem(container, new StickerItem(
						items.get(i).get("icon"), items.get(i).get("type"), items
								.get(i).get("name")));
			}
		} catch (Exception e) {

		}
	}
}
