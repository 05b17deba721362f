/*
 * Drives the magazine flow against the test server. The style grid opens the frame list for a
 * style, and the frame list loads its JSON from the link extra. A tapped frame and its size file
 * are downloaded, and a second tap opens MainMagazineActivity. A second test fills an editor slot
 * from a picked photo, drags and pinches it, and saves the page. populateItems is called before
 * each click so the adapter's cells exist as child views.
 */
package com.melvitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.melvitor.collagephoto.AssetCopier;
import com.melvitor.collagephoto.MainMagazineActivity;
import com.melvitor.collagephoto.SaveActivity;
import com.melvitor.collagephoto.TransformImageView;
import com.melvitor.collagephoto.Vector2D;
import com.melvitor.storage.FileUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MagazineTest extends AppTest {

	private static GridView grid(Activity screen) {
		// The grid is taken as the first view under the content root.
		return (GridView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The image of a grid cell, which takes the taps. */
	private static View cellImage(GridView grid, int position) {
		// layoutRoot is looked up inside the given cell, so the same id may appear in every cell.
		return ((ViewGroup) grid.getChildAt(position).findViewById(R.id.layoutRoot)).getChildAt(0);
	}

	@Test
	public void stylesOpenTheirFramesWhichDownloadThenOpenTheEditor() throws Exception {
		ListStyleFrameActivity styles = Robolectric.setupActivity(ListStyleFrameActivity.class);
		GridView styleGrid = grid(styles);
		// Three styles are expected, and the first cell is the Love style.
		assertEquals(3, styleGrid.getAdapter().getCount());
		shadowOf(styleGrid).populateItems();
		cellImage(styleGrid, 0).performClick();
		Intent frames = shadowOf(styles).getNextStartedActivity();
		assertEquals(ListFrameActivity.class.getName(), frames.getComponent().getClassName());
		assertEquals("Love", frames.getStringExtra("style"));

		// The JSON is served at whatever path the link extra names; its second item is a Travel
		// frame, which the Love list leaves out, so the grid is expected to show exactly one cell.
		serve(frames.getStringExtra("link"), "{\"success\":1,\"table_theme_music_editor_pip_2\":["
				+ "{\"id\":\"1\",\"icon\":\"icon_bother5.png\",\"link\":\"bother5.png\",\"size_w\":\"300\",\"size_h\":\"300\",\"pad_x\":\"10\",\"pad_y\":\"20\",\"style\":\"Love\"},"
				+ "{\"id\":\"2\",\"icon\":\"icon_bother6.png\",\"link\":\"bother6.png\",\"size_w\":\"300\",\"size_h\":\"300\",\"pad_x\":\"0\",\"pad_y\":\"0\",\"style\":\"Travel\"}]}");
		// The icon and the frame image go under theme/icon and theme/item, the folders the list
		// downloads from.
		serve("theme/icon/icon_bother5.png", png(40, 40));
		serve("theme/item/bother5.png", png(320, 320));
		final ListFrameActivity list = Robolectric.buildActivity(ListFrameActivity.class, frames).setup().get();
		final GridView frameGrid = grid(list);
		// The list loads in the background, so the looper is stepped until the adapter holds the
		// single Love frame.
		waitUntil(() -> frameGrid.getAdapter().getCount() == 1);
		shadowOf(frameGrid).populateItems();
		cellImage(frameGrid, 0).performClick();
		final File frame = new File(StoragePaths.getBorderThemeFile("bother5.png"));
		// Download is complete when the stored frame has the served size and the dialog's button
		// shows the completed text.
		waitUntil(() -> frame.length() == new File(served, "theme/item/bother5.png").length()
				&& "OK Completed".equals(DownloadDialog.cancelText.getText().toString()));
		// The size file holds size_w, size_h, pad_x and pad_y as floats joined by colons: 300,
		// 300, 10, 20 become 300.0:300.0:10.0:20.0.
		assertEquals("300.0:300.0:10.0:20.0", FileUtils.readText(list, StoragePaths.getBorderThemeFile("icon_bother5_tst")));

		// With the dialog closed and the frame already stored, tapping the same cell again opens
		// the editor.
		DownloadDialog.cancelText.performClick();
		shadowOf(frameGrid).populateItems();
		cellImage(frameGrid, 0).performClick();
		Intent editor = shadowOf(list).getNextStartedActivity();
		assertEquals(MainMagazineActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(frame.getPath(), editor.getStringExtra("current_index_frame"));
		assertEquals("Love", editor.getStringExtra("style"));
	}

	private static void touch(View view, int action, float... xy) {
		// xy holds x, y pairs, one per pointer with ids 0, 1 and so on; four values give two
		// pointers.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void pickedPhotoFillsSlotMovesScalesAndPageSaves() throws Exception {
		// The frame is written straight into the border folder so the editor opens without a
		// download.
		File frame = new File(StoragePaths.getBorderThemeDir(), "bother5.png");
		FileUtils.saveFile(png(100, 100), frame.getParent(), frame.getName());
		Intent intent = new Intent().putExtra("current_index_frame", frame.getPath()).putExtra("style", "Love");
		MainMagazineActivity editor = Robolectric.buildActivity(MainMagazineActivity.class, intent).setup().get();
		// Child 1 of layoutRoot is the page, and its first child is the slot; child 0 holds the
		// bar whose first child saves.
		FrameLayout page = (FrameLayout) ((ViewGroup) editor.findViewById(R.id.layoutRoot)).getChildAt(1);
		FrameLayout slot = (FrameLayout) page.getChildAt(0);
		slot.performClick();
		ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
		// Tapping an empty slot must start an ACTION_PICK picker for a result, with request code
		// 290.
		assertEquals(290, picker.requestCode);
		Intent pick = picker.intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		File photo = jpeg(new File(temp.getRoot(), "photo.jpg"), 80, 60);
		// The result carries a file Uri to an 80 by 60 JPEG, as a gallery pick would.
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		TransformImageView view = (TransformImageView) slot.getChildAt(0);
		// Idling runs the image load that the result posts to the main looper.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The capture forces a draw of the view; the bitmap itself is not used.
		AssetCopier.captureView(view);
		// The field is read once by reflection, and later reads of the same object see the updated
		// values, so the view changes this vector in place.
		Vector2D at = ReflectionHelpers.getField(view, "translation");
		float x = at.getX(), y = at.getY();
		touch(view, MotionEvent.ACTION_DOWN, 100, 100);
		touch(view, MotionEvent.ACTION_MOVE, 130, 120);
		touch(view, MotionEvent.ACTION_UP, 130, 120);
		// A drag from (100, 100) to (130, 120) must move the image by exactly the finger's offset,
		// 30 across and 20 down.
		assertEquals(x + 30, at.getX(), 0.01);
		assertEquals(y + 20, at.getY(), 0.01);

		touch(view, MotionEvent.ACTION_DOWN, 100, 100);
		// The second pointer goes down at index 1, which is encoded in the pointer-index bits of
		// the action.
		touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
		touch(view, MotionEvent.ACTION_MOVE, 100, 100, 250, 100);
		// The fingers start 100 apart and end 150 apart, so the scale is 150 / 100 = 1.5.
		assertEquals(1.5f, (float) ReflectionHelpers.getField(view, "scale"), 0.001);
		// Touching the filled slot must not open the picker again.
		assertEquals(null, shadowOf(editor).getNextStartedActivityForResult());

		((ViewGroup) ((ViewGroup) editor.findViewById(R.id.layoutRoot)).getChildAt(0)).getChildAt(0).performClick();
		Intent viewer = shadowOf(editor).getNextStartedActivity();
		assertEquals(SaveActivity.class.getName(), viewer.getComponent().getClassName());
		// The saved page's path comes in the linksave extra, and the file must hold data.
		assertTrue(new File(viewer.getStringExtra("linksave")).length() > 0);
	}
}
