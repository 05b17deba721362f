/*
 * Drives the theme and sticker store screens end to end against files that AppTest's serve puts on
 * the test server. Each test serves the list JSON and item files first, then starts the activity.
 * It polls with waitUntil until the grid's adapter reaches the expected count, because that count
 * does not hold yet when setup returns. Robolectric gives the grid no child views until
 * populateItems is called, so taps come after it. Results are checked on disk through
 * StoragePaths, and failures are checked through toasts.
 */
package com.melvitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.melvitor.storage.FileUtils;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThemeStoreTest extends AppTest {

	private static GridView grid(Activity store) {
		// The grid is the first child of the first child of the content view; a change to the
		// store layout breaks this cast chain.
		return (GridView) ((ViewGroup) ((ViewGroup) store.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	@Test
	public void borderStoreListsNewThemesAndDownloadsTappedOne() throws Exception {
		// Two themes are listed, but bother2.png is saved locally below before the store opens, so
		// only bother1 is offered and the grid count is 1.
		serve("theme/list.json", "{\"success\":1,\"table_theme_slideshow_2018\":["
				+ "{\"id\":\"1\",\"icon\":\"icon_bother1.png\",\"link\":\"bother1.png\",\"size_w\":\"400\",\"size_h\":\"300\",\"pad_x\":\"50\",\"pad_y\":\"60\"},"
				+ "{\"id\":\"2\",\"icon\":\"icon_bother2.png\",\"link\":\"bother2.png\",\"size_w\":\"1\",\"size_h\":\"1\",\"pad_x\":\"0\",\"pad_y\":\"0\"}]}");
		serve("theme/icon/icon_bother1.png", png(60, 60));
		serve("theme/item/bother1.png", png(500, 500));
		// The app folders are made first so that saving into the border theme folder has somewhere
		// to go.
		StoragePaths.createAppDirectories();
		FileUtils.saveFile(png(10, 10), StoragePaths.getBorderThemeDir(), "bother2.png");

		final ThemeActivity store = Robolectric.setupActivity(ThemeActivity.class);
		final GridView grid = grid(store);
		waitUntil(() -> grid.getAdapter().getCount() == 1);
		shadowOf(grid).populateItems();
		FrameLayout cell = grid.getChildAt(0).findViewById(R.id.layout_item);
		// The border store reacts to a click on the cell's first child; once the download is done
		// the item leaves the list, so the count drops to 0.
		cell.getChildAt(0).performClick();
		waitUntil(() -> grid.getAdapter().getCount() == 0);

		// The stored theme must have the served file's byte count, and its icon is stored next to
		// it.
		assertEquals(new File(served, "theme/item/bother1.png").length(), new File(StoragePaths.getBorderThemeFile("bother1.png")).length());
		assertTrue(new File(StoragePaths.getBorderThemeFile("icon_bother1.png")).exists());
		// The size and padding values from the list, 400, 300, 50 and 60, are kept as floats
		// joined with colons, in a file named after the icon plus _tst.
		assertEquals("400.0:300.0:50.0:60.0", FileUtils.readText(store, StoragePaths.getBorderThemeFile("icon_bother1_tst")));

		store.onBackPressed();
		// After a download, going back reports RESULT_OK to the caller.
		assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
	}

	@Test
	public void failedBorderDownloadToastsAndLeavesNoFile() throws Exception {
		// Only the list is served here, not bother3.png or its icon, so the download fails: a
		// Can't download toast appears, no file is left on disk, and the item stays listed.
		serve("theme/list.json", "{\"success\":1,\"table_theme_slideshow_2018\":["
				+ "{\"id\":\"1\",\"icon\":\"icon_bother3.png\",\"link\":\"bother3.png\",\"size_w\":\"1\",\"size_h\":\"1\",\"pad_x\":\"0\",\"pad_y\":\"0\"}]}");
		ThemeActivity store = Robolectric.setupActivity(ThemeActivity.class);
		final GridView grid = grid(store);
		waitUntil(() -> grid.getAdapter().getCount() == 1);
		shadowOf(grid).populateItems();
		((FrameLayout) grid.getChildAt(0).findViewById(R.id.layout_item)).getChildAt(0).performClick();
		waitUntil(() -> "Can't download".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!new File(StoragePaths.getBorderThemeFile("bother3.png")).exists());
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void animatedStoreUnpacksTappedThemeAndBadgesIt() throws Exception {
		serve("animator/list.json", "{\"success\":1,\"table_lib_animator_slideshow2018\":["
				+ "{\"id\":\"1\",\"icon\":\"icon.png\",\"link\":\"theme1\",\"lock\":\"0\"}]}");
		serve("animator/theme1/icon.png", png(30, 40));
		// The pack holds a theme1 folder with d1.png, d2.png and icon_theme1.png.
		byte[] pack = zip("theme1/d1.png", png(8, 8), "theme1/d2.png", png(8, 8), "theme1/icon_theme1.png", png(8, 8));
		// A pack cut short does not unpack: no badge, and nothing of it stays.
		serve("animator/theme1/theme1.zip", Arrays.copyOf(pack, pack.length / 3));

		final ThemeAniActivity store = Robolectric.setupActivity(ThemeAniActivity.class);
		final GridView grid = grid(store);
		waitUntil(() -> grid.getAdapter().getCount() == 1);
		shadowOf(grid).populateItems();
		final FrameLayout cell = grid.getChildAt(0).findViewById(R.id.layout_item);
		// The cell's child count before any tap; a successful unpack adds one view to it, while
		// the failed try must leave it unchanged.
		final int children = cell.getChildCount();
		// The animated store answers item clicks on the grid itself, unlike the border store,
		// which needs a click on the cell's child.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		waitUntil(() -> "Can't download".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(children, cell.getChildCount());
		assertTrue(!new File(StoragePaths.getAniThemeFile("theme1")).exists());
		// No theme1.ip file stays in the animated theme folder, neither after this failure nor
		// after the later success.
		assertTrue(!new File(StoragePaths.getAniThemeDir(), "theme1.ip").exists());
		// Serving the whole pack at the same path replaces the cut one, so the second tap
		// downloads the full archive.
		serve("animator/theme1/theme1.zip", pack);
		final FrameLayout tapped = grid.getChildAt(0).findViewById(R.id.layout_item);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		waitUntil(() -> tapped.getChildCount() == children + 1);

		// The archive entries under theme1/ land inside the folder that getAniThemeFile names for
		// theme1.
		String folder = StoragePaths.getAniThemeFile("theme1");
		assertTrue(new File(folder, "d1.png").exists());
		assertTrue(new File(folder, "icon_theme1.png").exists());
		assertTrue(!new File(StoragePaths.getAniThemeDir(), "theme1.ip").exists());

		store.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
	}

	@Test
	public void listsTheServerRefusesSayLoadError() throws Exception {
		// All three lists answer success 0; both stores and the photo editor must each show Load
		// Error.
		for (String list : new String[] { "animator/list.json", "sticker/group.json", "sticker/main.json" }) {
			serve(list, "{\"success\":0}");
		}
		Robolectric.setupActivity(ThemeAniActivity.class);
		waitUntil(() -> ShadowToast.showedToast("Load Error"));
		// The toast record is cleared between screens, so the next wait cannot pass on the
		// previous screen's toast.
		ShadowToast.reset();
		Robolectric.setupActivity(ThemeLibrarySticker.class);
		waitUntil(() -> ShadowToast.showedToast("Load Error"));
		ShadowToast.reset();
		// The photo editor needs a real image in the temporary image folder, passed to it through
		// the link extra.
		File photo = jpeg(new File(StoragePaths.getImageTempDir(), "basic1.jpg"), 30, 20);
		Robolectric.buildActivity(EditNewPhotoActivity.class, new Intent().putExtra("link", photo.getPath())).setup();
		waitUntil(() -> ShadowToast.showedToast("Load Error"));
	}
}
