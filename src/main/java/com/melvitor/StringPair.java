/*
 * Holds two strings in package-private fields, assigned by the constructor.
 */
package com.melvitor;

public class StringPair {
	String first;
	String second;

	public StringPair(String f, String s)
	{
		first = f;
		second = s;
		
	}
}
