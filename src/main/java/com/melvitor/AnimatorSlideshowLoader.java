/*
 * Downloads a JSON list of entries on a background thread, then turns them into ThemeItem objects
 * for a grid on the UI thread. doInBackground calls fetchItems, which requests the stored URL and
 * fills items with string maps keyed id, icon, link and lock. onPostExecute hands off to
 * populateGrid, which appends one ThemeItem per entry to the caller's list and notifies
 * ThemeAniActivity.themeAdapter. items is the only state the two phases share, and AsyncTask runs
 * onPostExecute only after doInBackground returns.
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

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class AnimatorSlideshowLoader extends AsyncTask {
	JsonParser parser = new JsonParser();
	// url to get all products list
	private static String url ;

	// products JSONArray
	JSONArray jsonItems = null;

	/**
	 * Rebuilt from empty on each fetch, so it holds only the latest response's entries; an
	 * unsuccessful or unparsable response leaves it empty.
	 */
	public ArrayList<HashMap<String, String>> items;
    Activity activity;
    GridView gridView;
    boolean visible;
    ArrayList<ThemeItem> themeItems;
	public AnimatorSlideshowLoader(Activity activity, ArrayList<ThemeItem> tItems, GridView gridView, boolean visible) {
		this.activity = activity;
		this.gridView = gridView;
		this.visible= visible;
		this.themeItems = tItems;
		// url is static, so this replaces it for every instance of the class, and any fetch uses
		// whichever value was set last.
		url = StoragePaths.getLibAnimatorSlideshowListUrl(); 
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
		items = new ArrayList<>();

		// Building Parameters
		ArrayList<NameValuePair> params = new ArrayList<>();
		// get all products from url
        JSONObject json = parser.requestJson(url,
				"GET", params);

		// A null response ends the fetch with "", while every other path returns null;
		// populateGrid ignores this value and decides from items alone.
		if (json == null) return "";
		Log.d("All Products: ", json.toString());
		try {
			// Getting Array of Products
			if (json.getInt("success") == 1) {
				jsonItems = json.getJSONArray("table_lib_animator_slideshow2018");
				activity.getPackageName();
				Environment.getExternalStorageDirectory().getPath();
				// looping through All Products
				for (int i = 0; i < jsonItems.length(); i++) {
					JSONObject c = jsonItems.getJSONObject(i);
					// Storing each json item in variable
					String id = c.getString("id");
					String path = c.getString("icon");
					String link = c.getString("link");
					String lock = c.getString("lock");

					StoragePaths.createAppDirectories();

					// creating new HashMap
					HashMap<String, String> map = new HashMap<>();
					// adding each child node to HashMap key => value
					map.put("id", id);
					map.put("icon", path);
					map.put("link", link);
					map.put("lock", lock);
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
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	protected void populateGrid (String result){
		try {
            ProgressDialogHelper.dismissProgress();
			// The no-item toast shows even when visible is false; only the grid update below
			// depends on visible.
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
				String lock = items.get(i).get("lock");
				// This constructor takes the lock flag, and all four float arguments are passed as
				// 0.0F.
				ThemeItem item = new ThemeItem(link, path, 0.0F, 0.0F, 0.0F, 0.0F, lock);
				themeItems.add(item);

			}
			ThemeAniActivity.themeAdapter.notifyDataSetChanged();
		} catch (Exception e){}
	}
}
