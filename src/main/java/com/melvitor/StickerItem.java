/*
 * A plain holder; its fields are package-private, so only classes in this package read them.
 */
package com.melvitor;

/** One sticker style: its icon file, its folder under the sticker folder and its label. */
public class StickerItem {
	String iconFile;
	String folder;
	String label;

	public StickerItem(String iconFile, String folder, String label) {
		this.iconFile = iconFile;
		this.folder = folder;
		this.label = label;
	}
}
