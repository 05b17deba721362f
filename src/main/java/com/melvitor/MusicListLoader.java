package com.melvitor;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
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
 * Fetches the music list and appends the links of files not yet on disk to
 * ListMusicActivity.musicLinks.
 */
@SuppressWarnings("rawtypes")
public class MusicListLoader extends AsyncTask {
	JsonParser parser = new JsonParser();
	// url to get all products list
	private static String url;

	// products JSONArray
	JSONArray jsonItems = null;

	// Hashmap for ListView
	public static ArrayList<HashMap<String, String>> items;
	
	/**
	 * 0 means no error was recorded, 1 means success was not 1, and 2 means JSON parsing threw.
	 */
	int errorCode = 0;
	Activity activity;
	ListView listView;
	FrameLayout container;
	boolean visible;
	
	public MusicListLoader(Activity activity, ListView listView, FrameLayout frame, boolean visible) {
		this.activity = activity;
		this.listView = listView;
		this.container = frame;
		this.visible = visible;
		// url is static, so the latest constructed loader decides the address.
		url = StoragePaths.getMusicListUrl();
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
		String str = fetchMusic();
		return str;
	}

	protected String fetchMusic(String... args) {
		items = new ArrayList<>();

		// Building Parameters
		ArrayList<NameValuePair> params = new ArrayList<>();
		
		JSONObject json = parser.requestJson(url, "GET",
				params);

		// A null response returns "", which populateList reports as no connection.
		if (json == null) return "";
		Log.d("All Products: ", json.toString());
		try {
			// Getting Array of Products
			if (json.getInt("success") == 1) {
				jsonItems = json.getJSONArray("table_music");
				// looping through All Products
				for (int i = 0; i < jsonItems.length(); i++) {
					JSONObject c = jsonItems.getJSONObject(i);
					// Storing each json item in variable
					String id = c.getString("id");
					String link = c.getString("link");
					
					// The music directory is made on every iteration, before the file existence
					// check.
					String des = StoragePaths.getMusicDir();
					FileUtils.makeDirs(des);

					// skip music files that already exist
					if (FileUtils.exists(StoragePaths.getMusicFile(link)))
						continue;
					
					// creating new HashMap
					HashMap<String, String> map = new HashMap<String, String>();
					// adding each child node to HashMap key => value
					map.put("id", id);
					map.put("link", link);

					// adding HashList to ArrayList
					items.add(map);
				}
			} else {
				// no products found
				errorCode = 1;
			}
		} catch (JSONException e) {
			errorCode = 2;
			e.printStackTrace();
		}

		return null;
	}

	protected void onPostExecute(Object result) {
		populateList((String) result);
	}

	/**
	 * Updating parsed JSON data into ListView
	 * */
	protected void populateList(String result) {
		try {
			// With no items, a fetch that got no answer ("") shows the connection toast and any
			// other ending, such as every listed file already existing, shows the no-item toast.
			if (items.size() == 0) {
				if ("".equals(result))
					Toast.makeText(activity, "Can't Connect Internet!",
							Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(activity, "No New Item!", Toast.LENGTH_SHORT)
							.show();
			}

			// Toasts appear even when not visible; list changes need both visible and items.
			if (!visible)
				return;

			if (items.size() == 0)
				return;
			listView.setVisibility(View.VISIBLE);

			String ids[] = new String[items.size()];
			String link[] = new String[items.size()];

			for (int i = 0; i < items.size(); i++) {
				link[i] = items.get(i).get("link");
				ListMusicActivity.musicLinks.add(link[i]);
				
			}
			ListMusicActivity.musicAdapter.notifyDataSetChanged();
		} catch (Exception e) {

		}
	}
}
