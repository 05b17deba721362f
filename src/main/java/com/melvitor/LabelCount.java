/*
 * A mutable pair; the count is stored as given, with no check against the folder.
 */
package com.melvitor;

/** An animated theme: its frame folder and the number of files in it. */
public class LabelCount {
	public String label;
	public int count;

	public LabelCount(String label, int count) {
		this.label = label;
		this.count = count;
	}
}
