/*
 * Robolectric tests that drive the photo editor activity against a 300x200 JPEG, covering its
 * sticker, filter, save, back-button and bad-input paths. The setup puts a cat sticker group on
 * disk and serves a sticker index and a style list that also name a dog group and an extra cat
 * image, so the editor builds its sticker list from both sources. Each test opens the editor
 * through edit, which waits for that list. The tests then reach views by child index and private
 * fields by reflection, using label, icon, intensity and touch. Background work is awaited with
 * waitUntil rather than a fixed delay.
 */
package com.melvitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melvitor.collagephoto.SaveActivity;
import com.melvitor.overlay.OverlayView;
import com.melvitor.storage.FileUtils;

import java.io.File;
import java.nio.file.Files;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditorTest extends AppTest {
	/**
	 * A 300x200 JPEG at basic1.jpg in the image temp directory, written again before every test
	 * and passed to the editor as its "link" extra.
	 */
	File photo;

	@Before
	public void photoAndStickers() throws Exception {
		// The 3:2 size is what the frame-ratio check in the first test relies on.
		photo = jpeg(new File(StoragePaths.getImageTempDir(), "basic1.jpg"), 300, 200);
		String cats = StoragePaths.getStickerFile("cat");
		// The cat group on disk is an icon, a data.txt holding its display name and one sticker
		// image, cat1.png.
		FileUtils.saveFile(png(20, 20), cats, "icon_style.png");
		FileUtils.writeTextFile(null, cats + "/data.txt", "Cats");
		FileUtils.saveFile(png(40, 40), cats, "cat1.png");
		// The index lists Dogs before Cats, yet the editor shows Cats first, which is the order
		// the first test checks.
		serve("sticker/main.json", "{\"success\":1,\"table_main_sticker\":[{\"id\":\"1\",\"icon\":\"dog.png\",\"type\":\"dog\",\"name\":\"Dogs\"},"
				+ "{\"id\":\"2\",\"icon\":\"cat.png\",\"type\":\"cat\",\"name\":\"Cats\"}]}");
		serve("sticker/style.json", "{\"table_sticker\":[{\"style\":\"cat\",\"link\":\"cat2.png\"},{\"style\":\"dog\",\"link\":\"dog1.png\"}]}");
		// Only cat2.png is served, so the download in the first test comes from this entry in
		// style.json.
		serve("sticker/library/cat2.png", png(40, 40));
	}

	private EditNewPhotoActivity edit(Intent intent) {
		final EditNewPhotoActivity editor = Robolectric.buildActivity(EditNewPhotoActivity.class, intent).setup().get();
		// Setup alone does not finish the list, which comes from disk and the served index; two
		// children means both the Cats and Dogs groups are in place.
		waitUntil(() -> editor.stickerList != null && editor.stickerList.getChildCount() == 2);
		return editor;
	}

	private static String label(View styleItem) {
		// Child 1 of a list item is its name label, so this cast fails on an item laid out
		// differently.
		return ((TextView) ((ViewGroup) styleItem).getChildAt(1)).getText().toString();
	}

	/** The image of a sticker or style item, which takes the taps. */
	private static View icon(View item) {
		View second = ((ViewGroup) item).getChildAt(1);
		// Items that carry a label at child 1 keep their image one level down, as the first child
		// of child 0; other items have the image itself at child 1.
		return second instanceof TextView ? ((ViewGroup) ((ViewGroup) item).getChildAt(0)).getChildAt(0) : second;
	}

	private static float intensity(GPUImageFilter filter) {
		// The filter keeps its shader values in a private map named "uniforms", and the strength
		// is stored there under "intensity".
		return ReflectionHelpers.<java.util.Map<String, Float>>getField(filter, "uniforms").get("intensity");
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Both times are "now" and the meta state is 0, so the view sees one fresh single-pointer
		// event at (x, y) in its own coordinates.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void listsStylesAndStickersAndEditsStickerOverlays() {
		final EditNewPhotoActivity editor = edit(new Intent().putExtra("link", photo.getPath()));
		// The frame takes the photo's 3:2 ratio.
		assertEquals(editor.screenWidth, editor.photoFrame.getLayoutParams().width);
		// For example, a screenWidth of 480 gives a frame of 480 by 480*2/3 = 320, matching the
		// 300x200 photo.
		assertEquals(editor.screenWidth * 2 / 3, editor.photoFrame.getLayoutParams().height);
		assertEquals("Cats", label(editor.stickerList.getChildAt(0)));
		assertEquals("Dogs", label(editor.stickerList.getChildAt(1)));

		// Tapping the Cats icon fills styleContainer with its two styles: cat1.png from disk and
		// cat2.png from the served style list.
		icon(editor.stickerList.getChildAt(0)).performClick();
		waitUntil(() -> editor.styleContainer.getChildCount() == 2);
		icon(editor.styleContainer.getChildAt(1)).performClick();
		final File downloaded = new File(StoragePaths.getStickerFile("cat"), "cat2.png");
		// Tapping the second style saves cat2.png into the cat sticker folder in the background,
		// so the test polls for the file.
		waitUntil(() -> downloaded.exists());

		icon(editor.styleContainer.getChildAt(0)).performClick();
		// overlays is a static list, so it holds every sticker placed on the photo, here just the
		// one.
		assertEquals(1, EditNewPhotoActivity.overlays.size());
		final OverlayView overlay = EditNewPhotoActivity.overlays.get(0);
		// getBounds is only meaningful after layout, which gives the overlay a nonzero width.
		waitUntil(() -> overlay.getWidth() > 0);
		RectF start = overlay.getBounds();
		ViewGroup transform = editor.transformPanel;
		// A single ACTION_DOWN on child 3 and then on child 0 of the panel is enough; together
		// they shift the bounds 3 px right and 3 px down.
		touch(transform.getChildAt(3), MotionEvent.ACTION_DOWN, 1, 1);
		touch(transform.getChildAt(0), MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals(start.left + 3, overlay.getBounds().left, 0.01);
		assertEquals(start.top + 3, overlay.getBounds().top, 0.01);
		transform.getChildAt(6).performClick();
		// One click on child 6 scales the width by 1.02, e.g. 40 px becomes 40.8 px; child 5 is
		// then checked only to grow it further.
		assertEquals(start.width() * 1.02f, overlay.getBounds().width(), 0.01);
		transform.getChildAt(5).performClick();
		assertTrue(overlay.getBounds().width() > start.width() * 1.02f);
		editor.alphaSeekBar.setProgress(40);
		// Seek bar progress maps to alpha as progress / 100, so 40 gives 0.4.
		assertEquals(0.4f, overlay.getAlpha(), 0.001);

		RectF shown = overlay.getBounds();
		touch(overlay, MotionEvent.ACTION_DOWN, shown.centerX(), shown.centerY());
		touch(overlay, MotionEvent.ACTION_MOVE, shown.centerX() + 10, shown.centerY());
		// A drag of 10 px to the right moves the sticker's centre by exactly 10 px.
		assertEquals(shown.centerX() + 10, overlay.getBounds().centerX(), 0.01);

		float[] corner = { 0, 0 };
		// Mapping the local point (0, 0) through the overlay's private matrix gives the on-screen
		// position of its top-left corner.
		ReflectionHelpers.<android.graphics.Matrix>getField(overlay, "matrix").mapPoints(corner);
		touch(overlay, MotionEvent.ACTION_DOWN, corner[0], corner[1]);
		// A tap on that corner deletes the sticker: it leaves the static list and is detached from
		// its parent.
		assertTrue(EditNewPhotoActivity.overlays.isEmpty());
		assertEquals(null, overlay.getParent());
	}

	@Test
	public void effectSetsItsFilterStrengthAndBokehShowsOverPhoto() {
		final EditNewPhotoActivity editor = edit(new Intent().putExtra("link", photo.getPath()));
		// Items: none, then the effects in order: STRECHT, OIL1, CARTOON1, CONTRAST, GRAYSCALE, ...
		editor.effectList.getChildAt(5).performClick();
		// Child 5 of effectList is the fifth effect after the "none" item. gpuImageView is
		// private, so its filter is read by reflection.
		final Object view = ReflectionHelpers.getField(editor, "gpuImageView");
		// The filter is applied off the click, and this effect starts at strength 0.8, so the test
		// polls for both conditions.
		waitUntil(() -> ReflectionHelpers.getField(view, "filter") != null && intensity(ReflectionHelpers.getField(view, "filter")) == 0.8f);
		GPUImageFilter filter = ReflectionHelpers.getField(view, "filter");
		assertTrue(ReflectionHelpers.<String>getField(filter, "fragmentShader").contains("0.2125, 0.7154, 0.0721"));
		editor.filterIntensityBar.setProgress(50);
		// The bar changes the strength of the filter that is already in place, 50 giving 0.5,
		// without swapping in a new filter.
		assertEquals(0.5f, intensity(filter), 0.001);

		// The bokeh entries are the last 25 items of effectList, so the first one sits at the item
		// count minus 25; the test clicks the image at child 0 of that item.
		int firstBokeh = editor.effectList.getChildCount() - 25;
		((ViewGroup) editor.effectList.getChildAt(firstBokeh)).getChildAt(0).performClick();
		assertTrue(editor.filterPreview.getDrawable() instanceof BitmapDrawable);
		// The bokeh image is drawn over the photo on filterPreview at 30 % opacity.
		assertEquals(0.3f, editor.filterPreview.getAlpha(), 0.001);
	}

	@Test
	public void saveOpensViewerOrReturnsLinksave() {
		EditNewPhotoActivity editor = edit(new Intent().putExtra("link", photo.getPath()));
		// The save button is child 0 of the root layout's second child.
		View save = ((ViewGroup) editor.rootLayout.getChildAt(1)).getChildAt(0);
		// A save that cannot be written opens nothing.
		File blocked = new File(StoragePaths.getPhotoCollageDir(), "1.jpg");
		// A directory at the path of 1.jpg makes the write of that file fail, which assumes the
		// first save is named 1.jpg.
		blocked.mkdirs();
		save.performClick();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// After the failure the progress dialog closes and no activity is started.
		assertEquals(null, shadowOf(editor).peekNextStartedActivity());
		blocked.delete();
		save.performClick();
		waitUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
		Intent viewer = shadowOf(editor).getNextStartedActivity();
		assertEquals(SaveActivity.class.getName(), viewer.getComponent().getClassName());
		File saved = new File(viewer.getStringExtra("linksave"));
		assertTrue(saved.exists());
		// The saved file lands directly in the photo collage directory and reaches the viewer
		// through the "linksave" extra.
		assertEquals(StoragePaths.getPhotoCollageDir(), saved.getParent());

		// With "flag" set, save returns to the caller instead of opening the viewer: the editor
		// finishes with RESULT_OK, the original "link" and the new "linksave".
		final EditNewPhotoActivity flagged = edit(new Intent().putExtra("link", photo.getPath()).putExtra("flag", true));
		((ViewGroup) flagged.rootLayout.getChildAt(1)).getChildAt(0).performClick();
		waitUntil(() -> flagged.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(flagged).getResultCode());
		Intent result = shadowOf(flagged).getResultIntent();
		assertEquals(photo.getPath(), result.getStringExtra("link"));
		assertTrue(new File(result.getStringExtra("linksave")).exists());
	}

	@Test
	public void backAsksBeforeLeavingWithoutSave() {
		EditNewPhotoActivity editor = edit(new Intent().putExtra("link", photo.getPath()));
		editor.onBackPressed();
		// The exit dialog lays out its message at child 1 and the confirming button at child 3 of
		// layout_root_dialog.
		ViewGroup dialog = ShadowDialog.getLatestDialog().findViewById(R.id.layout_root_dialog);
		assertEquals("Exit without save?", ((TextView) dialog.getChildAt(1)).getText().toString());
		// The button responds to ACTION_UP, so no press needs to come before it.
		touch(dialog.getChildAt(3), MotionEvent.ACTION_UP, 1, 1);
		assertTrue(editor.isFinishing());
	}

	@Test
	public void missingOrUnreadablePhotoToastsAndCloses() throws Exception {
		// Without any "link" extra the editor toasts, dismisses its dialog and finishes during
		// setup.
		EditNewPhotoActivity editor = Robolectric.setupActivity(EditNewPhotoActivity.class);
		assertEquals("Can't pick this photo", ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		Robolectric.buildActivity(EditNewPhotoActivity.class, new Intent().putExtra("link", "/no/such.jpg")).setup();
		// A path with no file behind it counts as a second failed pick.
		assertEquals(2, ShadowToast.shownToastCount());

		File text = new File(StoragePaths.getImageTempDir(), "basic2.jpg");
		// A text file with a .jpg name passes the existence check, but decoding it fails later, so
		// finishing is awaited instead of asserted at once.
		Files.write(text.toPath(), "not a photo".getBytes());
		final EditNewPhotoActivity unreadable = Robolectric.buildActivity(EditNewPhotoActivity.class, new Intent().putExtra("link", text.getPath())).setup().get();
		waitUntil(() -> unreadable.isFinishing());
		assertEquals(3, ShadowToast.shownToastCount());
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void groupPickedInLibraryAppearsInEditorStyles() throws Exception {
		// The served group list offers a single Birds group whose icon is served from
		// sticker/group.
		serve("sticker/group.json", "{\"success\":1,\"table_group_sticker\":[{\"id\":\"1\",\"icon\":\"bird.png\",\"style\":\"bird\",\"name\":\"Birds\",\"link\":\"bird\"}]}");
		serve("sticker/group/bird.png", png(30, 30));
		final EditNewPhotoActivity editor = edit(new Intent().putExtra("link", photo.getPath()));
		((ViewGroup) editor.stickerBar).getChildAt(0).performClick();
		// Child 0 of stickerBar opens the library for a result, and that request intent is reused
		// below to deliver the reply.
		Intent more = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(ThemeLibrarySticker.class.getName(), more.getComponent().getClassName());

		ThemeLibrarySticker library = Robolectric.buildActivity(ThemeLibrarySticker.class, more).setup().get();
		// The library's list is the first view under the content root.
		final ListView list = (ListView) ((ViewGroup) library.findViewById(android.R.id.content)).getChildAt(0);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		// Robolectric does not lay out the list, so its rows are built here before the item click.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		assertTrue(library.isFinishing());
		String folder = StoragePaths.getStickerFile("bird");
		assertTrue(new File(folder, "icon_style.png").exists());
		// Picking the group writes its icon and its name file into the bird sticker folder and
		// closes the library.
		assertEquals("Birds", FileUtils.readText(library, folder + "/data.txt"));

		shadowOf(editor).receiveResult(more, Activity.RESULT_OK, null);
		// The returned result makes the editor rebuild its list, which grows from 2 to 3 groups.
		waitUntil(() -> editor.stickerList.getChildCount() == 3);
		boolean listed = false;
		for (int i = 0; i < 3; i++) {
			// The Birds entry is looked for in every slot because its position in the list is not
			// fixed.
			listed |= label(editor.stickerList.getChildAt(i)).equals("Birds");
		}
		assertTrue(listed);
	}
}
