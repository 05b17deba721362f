/*
 * Holds the four strings as public fields, set by the constructor in the order icon, style, title,
 * link.
 */
package com.melvitor.storage;

/** One online sticker group: its icon, its style folder, its title and its link. */
public class LibraryEntry {
	public String iconName;
	public String style;
	public String title;
	public String link;

	public LibraryEntry(String iconName, String style, String title, String link) {
		this.iconName = iconName;
		this.style = style;
		this.title = title;
		this.link = link;
	}
}
