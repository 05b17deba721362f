/*
 * Lazily creates the single shared ffmpeg runner; callers run init before reading the static
 * field, as the trimming screen does.
 */
package com.melvitor;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

/** Holds the one ffmpeg runner of the app. */
public class AppInitializer {
	public static FFmpeg ffmpeg;

	public static void init(Context context) {
		if (ffmpeg == null) {
			ffmpeg = new FFmpeg();
		}
	}
}
