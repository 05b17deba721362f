/*
 * Fetches a JSON list of slideshow theme entries in the background and adds those not yet stored
 * locally to a grid's ThemeItem list on the UI thread. fetchItems requests the static URL and
 * records id, icon, link, size and padding strings for each entry in items. populateGrid then
 * parses the four numeric strings into floats, builds one ThemeItem per entry, appends it to the
 * caller's list and notifies ThemeActivity.adapter. items is reset at the start of every fetch and
 * is the only data passed between the two phases.
 */
package com.melvitor;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.melvitor.adapter.ThemeItem;
import com.melvitor.ladyload.JsonParser;
import com.melvitor.storage.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class SlideshowLoader extends AsyncTask {
	JsonParser parser = new JsonParser();
	// url to get all products list
	private static String url ;

	// products JSONArray
	JSONArray jsonItems = null;

	public ArrayList<HashMap<String, String>> items;
    Activity activity;
    GridView gridView;
    boolean visible;
    ArrayList<ThemeItem> themeItems;
	public SlideshowLoader(Activity activity, ArrayList<ThemeItem> tItems, GridView gridView, boolean visible) {
		this.activity = activity;
		this.gridView = gridView;
		this.visible= visible;
		this.themeItems = tItems;
		// Being static, url is replaced for all instances of this class by each construction.
		url = StoragePaths.getThemeSlideshowListUrl(); 
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	/**
	 * getting All products from url
	 * */
	@Override
	protected String  doInBackground(Object... params) {
		String str = fetchItems();
		return str;
	}

	@Override
	protected void onPostExecute(Object result) {
		populateGrid((String) result);
	}

	protected String  fetchItems(String... args) {
		// The try spans the whole fetch, so a missing key in any entry stops the loop and keeps
		// only the entries parsed before it.
		try{
		items = new ArrayList<>();

		// Building Parameters
		ArrayList<NameValuePair> params = new ArrayList<>();
		// get all products from url
        JSONObject json = parser.requestJson(url,
				"GET", params);

		// populateGrid does not read this "" return and decides only from items; a success value
		// other than 1 also leaves items empty, with no load-error toast.
		if (json == null) return "";
		Log.d("All Products: ", json.toString());
		// Getting Array of Products
		if (json.getInt("success") == 1) {
			jsonItems = json.getJSONArray("table_theme_slideshow_2018");
			activity.getPackageName();
			Environment.getExternalStorageDirectory().getPath();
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
				StoragePaths.createAppDirectories();

				// skip items whose file already exists
				if (FileUtils.exists(StoragePaths.getBorderThemeFile(link)))
					continue;
				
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
				// adding HashList to ArrayList
				items.add(map);
			}
		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	protected void populateGrid (String result){
		try {
            ProgressDialogHelper.dismissProgress();
			if (items.size() == 0)
				Toast.makeText(activity, "No New Item!", Toast.LENGTH_SHORT).show();
			if (!visible)
				return;
			if (items.size() == 0)
				return;

			gridView.setVisibility(View.VISIBLE);

			for (int i = 0; i < items.size(); i++) {
				String link = items.get(i).get("link");
				String path = items.get(i).get("icon");
				// Each size and padding string is parsed here, e.g. a size_w of "300" becomes
				// 300.0f. A value that is not a number throws, which the catch below absorbs,
				// ending the loop with earlier items already added and the adapter not notified.
				float w = Float.parseFloat(items.get(i).get("size_w"));
				float h = Float.parseFloat(items.get(i).get("size_h"));
				float padx = Float.parseFloat(items.get(i).get("pad_x"));
				float pady = Float.parseFloat(items.get(i).get("pad_y"));

				ThemeItem item = new ThemeItem(link, path, w, h, padx, pady);
				themeItems.add(item);

			}
			ThemeActivity.adapter.notifyDataSetChanged();
		} catch (Exception e){}
	}
}
