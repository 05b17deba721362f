package com.melvitor;

/**
 * The video editor's session: the shown image (title), the video the export starts from
 * (folder), the link handed in (url), the music (status), the animated theme (media) and the
 * border (adRequest).
 */
public class MediaHolder {
	public String title;
	public String folder;
	public String url;
	public String status;
	public LabelCount media;
	public LibraryItem adRequest;

	public void clear() {
		title = null;
		folder = null;
		url = null;
		status = null;
		media = null;
		adRequest = null;
	}
}
