/*
 * Plain mutable state; clear nulls every field so one session's choices do not carry into the
 * next.
 */
package com.melvitor;

/**
 * The video editor's session: the shown preview, the video the export starts from, the link
 * handed in, the music, the animated theme and the border.
 */
public class MediaHolder {
	public String previewPath;
	public String videoPath;
	public String link;
	public String musicPath;
	public LabelCount theme;
	public LibraryItem border;

	public void clear() {
		previewPath = null;
		videoPath = null;
		link = null;
		musicPath = null;
		theme = null;
		border = null;
	}
}
