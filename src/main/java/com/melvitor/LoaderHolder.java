/*
 * Creates one ImageLoader with the first context passed to getLoader and returns that same loader
 * on every later call.
 */
package com.melvitor;

import android.content.Context;

import com.melvitor.ladyload.ImageLoader;

public class LoaderHolder {
	public static ImageLoader loader;
	private static LoaderHolder instance;
	
	public static ImageLoader getLoader(Context c) {
		if (instance == null) {
			instance = new LoaderHolder();
			loader = new ImageLoader(c);
		}
		return loader;
	}
}
