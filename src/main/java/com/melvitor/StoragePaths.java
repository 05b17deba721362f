/*
 * Builds every folder path from the external storage root plus the package name, and every server
 * address from baseUrl, by plain string joining. Nothing is cached: each call rebuilds the string,
 * so a change to baseUrl affects every later address. No name is checked for being empty or for
 * holding slashes. A new folder has to be added to createAppDirectories to be made at start.
 */
package com.melvitor;

import android.os.Environment;

import com.melvitor.storage.FileUtils;


/**
 * Every folder of the app, under a folder named for the package on external storage, and every
 * list and file address of the content server, built on baseUrl.
 */
public class StoragePaths {
	/** The content server; it runs on this machine. */
	public static String baseUrl = "http://localhost:8080";

	public static String getAppDir() {
		// For example, a root of /storage/emulated/0 gives /storage/emulated/0/com.melvitor.
		return Environment.getExternalStorageDirectory().getPath() + "/" + AppConstants.PACKAGE_NAME;
	}

	public static void createAppDirectories() {
		// Every folder sits directly under the app folder, so the order of creation does not
		// matter.
		String[] dirs = { getBorderThemeDir(), getAniThemeDir(), getStickerDir(), getStyleIconDir(),
				getMusicDir(), getMusicBackgroundDir(), getPhotoCollageDir(), getImageTempDir(),
				getInputImageDir(), getOutputTempDir() };
		for (String dir : dirs) {
			FileUtils.makeDirs(dir);
		}
	}

	public static void createNomediaFile(String dir, String name) {
		// The folder is made first so the empty file has somewhere to go.
		FileUtils.makeDirs(dir);
		FileUtils.writeTextFile(null, dir + "/" + name, "");
	}

	public static String getBorderThemeDir() { return getAppDir() + "/border"; }
	public static String getBorderThemeFile(String name) { return getBorderThemeDir() + "/" + name; }
	public static String getAniThemeDir() { return getAppDir() + "/animated"; }
	public static String getAniThemeFile(String name) { return getAniThemeDir() + "/" + name; }
	public static String getStickerDir() { return getAppDir() + "/sticker"; }
	/**
	 * Also used as a style's own folder: a style name gives sticker/<style>, with that style's
	 * files inside.
	 */
	public static String getStickerFile(String name) { return getStickerDir() + "/" + name; }
	public static String getStyleIconDir() { return getAppDir() + "/style_icon"; }
	public static String getMusicDir() { return getAppDir() + "/music"; }
	public static String getMusicFile(String name) { return getMusicDir() + "/" + name; }
	public static String getMusicBackgroundDir() { return getAppDir() + "/music_background"; }
	public static String getPhotoCollageDir() { return getAppDir() + "/collage"; }
	public static String getPhotoCollageFile(String name) { return getPhotoCollageDir() + "/" + name; }
	public static String getImageTempDir() { return getAppDir() + "/image_temp"; }
	public static String getInputImageDir() { return getAppDir() + "/input_image"; }
	/** The numbered frames that the ffmpeg commands read: 0.jpg, 1.jpg, ... */
	public static String getInputImagePattern() { return getInputImageDir() + "/%d" + AppConstants.IMAGE_EXTENSION; }
	public static String getOutputTempDir() { return getAppDir() + "/output_temp"; }
	public static String getOutputTempFile(String name) { return getOutputTempDir() + "/" + name; }

	/** A path on the content server. */
	public static String getServerUrl(String path) { return baseUrl + "/" + path; }

	/**
	 * List addresses are fixed JSON paths on the server; the music list, for example, is
	 * baseUrl/music/list.json.
	 */
	public static String getMainStickerListUrl() { return getServerUrl("sticker/main.json"); }
	public static String getGroupStickerListUrl() { return getServerUrl("sticker/group.json"); }
	public static String getStyleStickerListUrl() { return getServerUrl("sticker/style.json"); }
	public static String getGroupStickerUrl(String icon) { return getServerUrl("sticker/group/" + icon); }
	public static String getStickerLibraryFileUrl(String name) { return getServerUrl("sticker/library/" + name); }
	public static String getMusicListUrl() { return getServerUrl("music/list.json"); }
	public static String getSoundUrl(String name) { return getServerUrl("music/" + name); }
	public static String getThemeSlideshowListUrl() { return getServerUrl("theme/list.json"); }
	public static String getThemeSlideshowFileUrl(String name) { return getServerUrl("theme/icon/" + name); }
	public static String getThemeSlideshowItemUrl(String name) { return getServerUrl("theme/item/" + name); }
	public static String getLibAnimatorSlideshowListUrl() { return getServerUrl("animator/list.json"); }
	/**
	 * Name and file become two path segments: a and 1.png give animator/a/1.png.
	 */
	public static String getLibAnimatorFileUrl(String name, String file) { return getServerUrl("animator/" + name + "/" + file); }
	public static String getAniWorldCupUrl() { return getServerUrl("worldcup/list.json"); }
	public static String getWorldCupFileUrl(String link, String icon) { return getServerUrl("worldcup/" + link + "/" + icon); }
	/**
	 * The same link names a folder of files and, with .zip added, an archive.
	 */
	public static String getWorldCupIpUrl(String link) { return getServerUrl("worldcup/" + link + ".zip"); }
	public static String getStyleFrameEditorUrl(String icon) { return getServerUrl("magazine/style/" + icon); }
}
