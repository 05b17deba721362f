/*
 * Tests the saved-work viewer and the My Works grid. The viewer is opened with a linksave extra
 * that is either a local file or a server URL. Each test waits for the preview to hold a
 * BitmapDrawable, checks the preview size against SaveActivity.screenWidth, and follows the footer
 * buttons to the intents they start. Shared files go out as content URIs from FileProvider. The
 * works test builds one photo and one video on disk, then checks the video badge and the viewer
 * launch.
 */
package com.melvitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.melvitor.collagephoto.SaveActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewerAndWorksTest extends AppTest {

	private SaveActivity view(String link) {
		// setup takes the activity through create, start and resume before the preview is looked
		// up.
		Intent intent = new Intent().putExtra("linksave", link);
		return Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
	}

	/** The content container of the viewer: header, footer, preview. */
	private FrameLayout content(SaveActivity viewer) {
		// The children of the returned container are used by position; a change to the viewer
		// layout breaks these casts and the indexes used below.
		FrameLayout root = viewer.findViewById(R.id.layout_root);
		LinearLayout column = (LinearLayout) ((ScrollView) root.getChildAt(0)).getChildAt(0);
		return (FrameLayout) column.getChildAt(0);
	}

	@Test
	public void showsSavedPhotoAtWidthAndSharesItThroughFileProvider() throws Exception {
		File photo = jpeg(new File(StoragePaths.getPhotoCollageDir(), "saved.jpg"), 200, 100);
		final SaveActivity viewer = view(photo.getPath());
		final ImageView preview = (ImageView) content(viewer).getChildAt(2);
		waitUntil(() -> preview.getDrawable() instanceof BitmapDrawable);
		assertEquals(SaveActivity.screenWidth, preview.getLayoutParams().width);
		// Worked case: the 200x100 photo is fitted to the screen width, so a width of W gives a
		// height of W/2.
		assertEquals(SaveActivity.screenWidth / 2, preview.getLayoutParams().height);

		FrameLayout footer = (FrameLayout) content(viewer).getChildAt(1);
		footer.getChildAt(0).performClick();
		Intent chooser = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", stream.getScheme());
		assertEquals(viewer.getString(R.string.file_provider_authority), stream.getAuthority());
		// The URI path equals the photo path because getUriForFile in this build puts the absolute
		// path into the URI unchanged.
		assertEquals(photo.getPath(), stream.getPath());
		// Reading the URI through the content resolver must give back the file's exact bytes.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), viewer.getContentResolver().openInputStream(stream).readAllBytes());

		footer.getChildAt(1).performClick();
		Intent home = shadowOf(viewer).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), home.getComponent().getClassName());
		// The flags are compared whole: NEW_TASK together with CLEAR_TASK, and no other flag.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
	}

	@Test
	public void savesLinkFromOutsideBeforeSharingIt() throws Exception {
		// A link that does not load closes the loading dialog.
		view(StoragePaths.getServerUrl("shared/missing.png"));
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		serve("shared/outside.png", png(120, 160));
		// A 120x160 portrait image is served from the shared folder of the test server.
		final SaveActivity viewer = view(StoragePaths.getServerUrl("shared/outside.png"));
		final ImageView preview = (ImageView) content(viewer).getChildAt(2);
		waitUntil(() -> preview.getDrawable() instanceof BitmapDrawable);
		// A portrait image is fitted to the width in height.
		assertEquals(SaveActivity.screenWidth, preview.getLayoutParams().height);

		((FrameLayout) content(viewer).getChildAt(1)).getChildAt(0).performClick();
		// Sharing a server link does not start an activity at once, so the test waits until one is
		// started.
		waitUntil(() -> shadowOf(viewer).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(viewer).getNextStartedActivity();
		Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		File copy = new File(stream.getPath());
		assertTrue(copy.exists());
		// The shared file is a copy written into the photo collage folder, not the server URL
		// itself.
		assertEquals(StoragePaths.getPhotoCollageDir(), copy.getParent());
	}

	@Test
	public void myWorksShowsSavedFilesWithBadgeOnVideosAndOpensViewer() throws Exception {
		jpeg(new File(StoragePaths.getPhotoCollageDir(), "photo.jpg"), 64, 64);
		// The video is named outfinal.mp4 and is made by running ffmpeg on a one-second 64x64
		// green colour source.
		File video = new File(StoragePaths.getPhotoCollageDir(), "outfinal.mp4");
		ffmpeg("-f", "lavfi", "-i", "color=c=green:s=64x64:d=1", video.getPath());
		MyVideoActivity works = Robolectric.setupActivity(MyVideoActivity.class);
		GridView grid = (GridView) ((ViewGroup) works.findViewById(android.R.id.content)).getChildAt(0);
		// Both files in the collage folder are listed, the photo and the video.
		assertEquals(2, grid.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			File file = (File) grid.getAdapter().getItem(i);
			// Views are asked from the adapter directly, with no recycled view; the cell inside
			// layoutRoot has one child for a photo and two for a video.
			FrameLayout cell = (FrameLayout) ((FrameLayout) grid.getAdapter().getView(i, null, grid).findViewById(R.id.layoutRoot)).getChildAt(0);
			assertEquals(file.equals(video) ? 2 : 1, cell.getChildCount());
		}
		// The order of the two items is not assumed: if item 0 is the video it is clicked at 0,
		// otherwise at 1.
		int videoAt = grid.getAdapter().getItem(0).equals(video) ? 0 : 1;
		shadowOf(grid).performItemClick(videoAt);
		Intent opened = shadowOf(works).getNextStartedActivity();
		assertEquals(SaveActivity.class.getName(), opened.getComponent().getClassName());
		// The viewer gets the video's path through the same linksave extra used above.
		assertEquals(video.getPath(), opened.getStringExtra("linksave"));
	}
}
