/*
 * Plain constants read by the other screens; a change here renames the app folder or the frame
 * files for every screen at once.
 */
package com.melvitor;

/**
 * Constants shared by the screens: the package folder name, the frame image extension and the
 * ad unit ids handed to the ad views.
 */
public class AppConstants {
	public static final String PACKAGE_NAME = "com.melvitor";
	/**
	 * Appended to numbered frame names, so the input pattern reads 0.jpg, 1.jpg and so on, and the
	 * picked photos are basic1.jpg onward.
	 */
	public static final String IMAGE_EXTENSION = ".jpg";
	public static final String BANNER_AD_UNIT = "banner";
	public static final String INTERSTITIAL_AD_UNIT = "interstitial";
	public static final String EXTRA_AD_UNIT = "native";
}
