/*
 * A plain holder with public fields; what a type number means is settled by the code that reads
 * it.
 */
package com.melvitor;

/** The chosen border: its image file, its number and its kind. */
public class LibraryItem {
	public String filePath;
	public int position;
	public int type;

	public LibraryItem(String filePath, int position, int type) {
		this.filePath = filePath;
		this.position = position;
		this.type = type;
	}
}
