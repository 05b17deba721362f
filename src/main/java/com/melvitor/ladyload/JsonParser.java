/*
 * Builds a URL-encoded query from the parameters, sends it with the given method, reads the whole
 * body and parses it as a JSON object.
 */
package com.melvitor.ladyload;

import com.melvitor.storage.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/** Requests a URL and reads its answer as a JSON object. */
public class JsonParser {

	/**
	 * Sends the request with the parameters in its query. Returns null when the request fails or
	 * the answer is no JSON object.
	 */
	public JSONObject requestJson(String url, String method, List<NameValuePair> params) {
		try {
			StringBuilder query = new StringBuilder();
			for (NameValuePair pair : params) {
				// Each name and value is encoded as UTF-8, with & placed only between pairs.
				query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(pair.getName(), "UTF-8"))
						.append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			if (query.length() > 0) {
				// Uses & when the URL already has a query, and ? otherwise. The parameters go in
				// the URL whatever the method.
				url += (url.contains("?") ? "&" : "?") + query;
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				FileUtils.copyStream(in, body);
				// An answer that is a JSON array or plain text throws here, and the method returns
				// null.
				return new JSONObject(body.toString("UTF-8"));
			}
		} catch (Exception e) {
			// Every error, network or parsing, ends as null, so callers can't tell them apart.
			return null;
		}
	}
}
