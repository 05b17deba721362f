/*
 * Checks small rules of the storage and layout helpers without starting any screen. Each test
 * stands alone. URL building reads the static StoragePaths.baseUrl. Unzipping and text reading
 * work inside a TemporaryFolder that JUnit deletes afterwards. The photo and archive bytes come
 * from AppTest's static builders.
 */
package com.melvitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.melvitor.collagephoto.AssetCopier;
import com.melvitor.storage.FileUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void urlsFollowTheBaseUrlSetting() {
		// baseUrl is static and shared by every test in the run, so each test that needs it sets
		// it itself; here the sound URL is the base plus /music/ plus the name.
		StoragePaths.baseUrl = "http://localhost:4711";
		assertEquals("http://localhost:4711/music/a.mp3", StoragePaths.getSoundUrl("a.mp3"));
		assertTrue(StoragePaths.getThemeSlideshowListUrl().startsWith("http://localhost:4711/"));
	}

	@Test
	public void unzipLandsEntriesWithTheirFoldersAndTextReadsBack() throws Exception {
		File zip = temp.newFile("pack.zip");
		// The archive is built from name and content pairs; the entry theme2/d1.png has a folder
		// part, which unzip must create under out.
		Files.write(zip.toPath(), AppTest.zip("theme2/d1.png", new byte[] { 1, 2, 3 }, "top.txt", "hello".getBytes()));
		File dir = temp.newFolder("out");
		FileUtils.unzip(zip.getPath(), dir.getPath());
		assertEquals(3, new File(dir, "theme2/d1.png").length());
		assertEquals("hello", FileUtils.readText(null, new File(dir, "top.txt").getPath()));
		// A file that does not exist reads as null rather than throwing; both reads pass a null
		// Context.
		assertNull(FileUtils.readText(null, new File(dir, "missing.txt").getPath()));
	}

	@Test
	public void sampledDecodingStaysWithinItsBound() throws Exception {
		File photo = AppTest.jpeg(new File(temp.getRoot(), "big.jpg"), 1000, 600);
		Bitmap sampled = AssetCopier.decodeSampled(photo, 200);
		// Worked case: with a bound of 200, the 1000x600 photo comes back at 500x300, halved once
		// and not shrunk further to fit the bound, while a bound of 600 leaves the width at 1000.
		assertEquals(500, sampled.getWidth());
		assertEquals(300, sampled.getHeight());
		assertEquals(1000, AssetCopier.decodeSampled(photo, 600).getWidth());
	}

	@Test
	public void borderWithoutWindowTakesTheWholePreview() {
		// Window index 0 and index 9, with no theme, both fall back to the full 300x200 preview
		// with no margins.
		FrameLayout.LayoutParams none = LayoutCalculator.buildBorderLayout(null, 0, 300, 200).params;
		FrameLayout.LayoutParams missing = LayoutCalculator.buildBorderLayout(null, 9, 300, 200).params;
		for (FrameLayout.LayoutParams params : new FrameLayout.LayoutParams[] { none, missing }) {
			assertEquals(300, params.width);
			assertEquals(200, params.height);
			assertEquals(0, params.leftMargin + params.topMargin);
		}
	}
}
