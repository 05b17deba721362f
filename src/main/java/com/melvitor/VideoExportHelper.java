/*
 * Builds ffmpeg arguments for the video export. One command puts the current border over the
 * video; the other muxes an audio track. The border command works on a fixed 640x640 canvas, and
 * the video's window inside it comes from LayoutCalculator, given the border's position.
 */
package com.melvitor;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;

/** The ffmpeg commands of the video export; each is split on spaces by its caller. */
public class VideoExportHelper {
	/**
	 * Side of the square output canvas, in pixels; both the layout and the scale filters use it.
	 */
	static final int SIZE = 640;

	/**
	 * Lays the chosen border image (session.border) over the video, with the video scaled into
	 * the border's window, at 640x640.
	 */
	public static ArrayList<String> exportVideo(Context context, String video, String out) {
		LibraryItem border = EditVideoActivity.session.border;
		// The window is worked out for a 640x640 page, so its size and margins are already in
		// output pixels.
		FrameLayout.LayoutParams window = LayoutCalculator.buildBorderLayout(context, border.position, SIZE, SIZE).params;
		ArrayList<String> commands = new ArrayList<String>();
		// The video is scaled to the window, padded to 640x640 at the window's margins, and then
		// covered by the border scaled to the full canvas. For example, a 301x451 window at 40,30
		// gives scale=300:450 and pad=640:640:40:30.
		commands.add("-i " + video + " -i " + border.filePath + " -filter_complex "
				+ "[0:v]scale=" + even(window.width) + ":" + even(window.height)
				+ ",pad=" + SIZE + ":" + SIZE + ":" + window.leftMargin + ":" + window.topMargin + "[in];"
				+ "[1:v]scale=" + SIZE + ":" + SIZE + "[frame];[in][frame]overlay=0:0"
				+ " -vcodec mpeg4 -q:v 3 -pix_fmt yuv420p " + out);
		return commands;
	}

	private static int even(int value) {
		// Clearing the low bit rounds odd sizes down, as yuv420p needs, so 301 becomes 300. The
		// max of 2 stops a 1 or 0 from becoming an unusable 0.
		return Math.max(2, value & ~1);
	}

	/** Puts the audio under the video, cut to the video's length. */
	public static String[] buildMergeAudioCommand(String video, String audio, String out, long videoMs, long audioMs) {
		// The video stream is copied unchanged and only the audio is encoded to AAC. The -t value
		// is the shorter length in seconds, so 12500 and 30000 ms give 12.5.
		return new String[] { "-i", video, "-i", audio, "-map", "0:v", "-map", "1:a", "-c:v", "copy",
				"-c:a", "aac", "-t", String.valueOf(Math.min(videoMs, audioMs) / 1000.0), out };
	}
}
