/*
 * Robolectric tests of the slideshow flow: picking photos in the gallery, ordering and editing
 * them in a grid, rendering a video and finishing it in the video editor. Test media are made with
 * ffmpeg filter sources, such as solid-colour frames, sine-tone songs and a grey clip.
 * Robolectric's media shadows cannot measure real files, so song also registers each tone's length
 * with them. The video editor tests share videoEditor, chooseSong, confirmExport and export, which
 * step through the screens by child index and the results of started activities. Rendered output
 * is checked by running ffmpeg over it, reading stream names and decoded duration, or by sampling
 * pixels.
 */
package com.melvitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.melvitor.collagephoto.SaveActivity;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.melvitor.storage.FileUtils;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SlideshowTest extends AppTest {

	/**
	 * ffmpeg's lavfi colour source writes a single 96x64 frame of the named colour, in the format
	 * set by the file's extension; the parent directory is created first.
	 */
	private File colour(File file, String colour) throws Exception {
		file.getParentFile().mkdirs();
		ffmpeg("-f", "lavfi", "-i", "color=c=" + colour + ":s=96x64", "-frames:v", "1", file.getPath());
		return file;
	}

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		// The event always lands at (1, 1) in view coordinates, which is enough for buttons that
		// act on any touch.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
	}

	/** The colour at the centre of a grid cell, once Glide shows it. */
	private static int cellColour(GridChangeActivity grid, int position) {
		// Grid cells are read as ImageViews, and the image is loaded in the background, so the
		// bitmap is polled for.
		final ImageView cell = (ImageView) grid.gridView.getChildAt(position);
		waitUntil(() -> FileUtils.getBitmap(cell) != null);
		Bitmap bitmap = FileUtils.getBitmap(cell);
		// Sampling the middle pixel keeps the result clear of any scaling or cropping at the
		// edges.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	private static int centre(String path) {
		// decodeFile returns null for a file it cannot read, which makes this throw instead of
		// returning a colour.
		return BitmapFactory.decodeFile(path).getPixel(240, 240);
	}

	/** The last "time=" that ffmpeg reports decoding the given stream, in seconds. */
	private static double decodedSeconds(File media, String stream) throws Exception {
		// Decoding the chosen stream into the null muxer makes ffmpeg print progress lines such as
		// time=00:00:04.08.
		Matcher m = Pattern.compile("time=(\\d+):(\\d+):([\\d.]+)").matcher(ffmpeg("-i", media.getPath(), "-map", stream, "-f", "null", "-"));
		double seconds = -1;
		while (m.find()) {
			// Each match replaces the last, so the final report wins; for example 00:01:02.50
			// gives 0*3600 + 1*60 + 2.5 = 62.5. With no match the result stays -1.
			seconds = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Double.parseDouble(m.group(3));
		}
		return seconds;
	}

	@Test
	public void galleryCopiesPicksAndOpensGrid() throws Exception {
		GalleryActivity gallery = Robolectric.setupActivity(GalleryActivity.class);
		Intent picker = shadowOf(gallery).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		// The picker is a GET_CONTENT request that allows picking several items.
		assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

		ClipData picks = ClipData.newRawUri("", Uri.fromFile(colour(new File(temp.getRoot(), "a.jpg"), "red")));
		picks.addItem(new ClipData.Item(Uri.fromFile(colour(new File(temp.getRoot(), "b.jpg"), "green"))));
		picks.addItem(new ClipData.Item(Uri.fromFile(colour(new File(temp.getRoot(), "c.jpg"), "blue"))));
		Intent result = new Intent();
		result.setClipData(picks);
		// The three picks come back as ClipData and are copied, in order, to basic1.jpg through
		// basic3.jpg in the image temp directory.
		shadowOf(gallery).receiveResult(picker, Activity.RESULT_OK, result);
		for (int i = 1; i <= 3; i++) {
			assertTrue(new File(StoragePaths.getImageTempDir(), "basic" + i + ".jpg").exists());
		}
		assertEquals(GridChangeActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
		GridChangeActivity grid = Robolectric.setupActivity(GridChangeActivity.class);
		for (int i = 0; i < 3; i++) {
			// This only waits until each of the three cells has loaded a picture; no colour is
			// checked yet.
			cellColour(grid, i);
		}

		// A second pick under the same names: the grid shows the new picture.
		result.setClipData(ClipData.newRawUri("", Uri.fromFile(colour(new File(temp.getRoot(), "d.jpg"), "yellow"))));
		shadowOf(gallery).receiveResult(picker, Activity.RESULT_OK, result);
		int pixel = cellColour(Robolectric.setupActivity(GridChangeActivity.class), 0);
		assertEquals(255, Color.green(pixel), 40);
		// Yellow is (255, 255, 0), so a green channel near 255 excludes the red picture that was
		// at basic1.jpg before.
		assertEquals(0, Color.blue(pixel), 40);
	}

	@Test
	public void gridRendersPhotosInDraggedOrderAndOpensVideoEditor() throws Exception {
		String[] colours = { "red", "green", "blue" };
		for (int i = 0; i < 3; i++) {
			colour(new File(StoragePaths.getImageTempDir(), "basic" + (i + 1) + ".jpg"), colours[i]);
		}
		final GridChangeActivity grid = Robolectric.setupActivity(GridChangeActivity.class);
		ArrayList<String> paths = ReflectionHelpers.getField(grid, "photoPaths");
		// getField returns the activity's own list, so sorting it puts the red, green and blue
		// files in name order for the grid, and later reads see its live contents.
		paths.sort(null);
		// The red photo comes back from the photo editor yellow, at the editor's size.
		shadowOf(grid.gridView).performItemClick(0);
		// The plain started-activity record of the same click is drained, so later peeks see only
		// activities started after it.
		shadowOf(grid).getNextStartedActivity();
		Intent edit = shadowOf(grid).getNextStartedActivityForResult().intent;
		File edited = colour(new File(StoragePaths.getPhotoCollageDir(), "edited.jpg"), "yellow");
		// The reply's "linksave" replaces the clicked photo's path with edited.jpg.
		shadowOf(grid).receiveResult(edit, Activity.RESULT_OK, new Intent(edit).putExtra("linksave", edited.getPath()));
		// Updates posted by the result handler run only once the main looper goes idle.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		GridView view = grid.gridView;
		view.getOnItemLongClickListener().onItemLongClick(view, view.getChildAt(0), 0, 0);
		View last = view.getChildAt(2);
		long now = SystemClock.uptimeMillis();
		// A long press on cell 0 starts a drag, and one move over cell 2 drops it there, so the
		// order becomes green, blue, edited yellow.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, last.getLeft() + 5, last.getTop() + 5, 0));
		assertEquals(edited.getPath(), paths.get(2));

		View save = ((ViewGroup) ((ViewGroup) grid.findViewById(R.id.layoutRoot)).getChildAt(0)).getChildAt(0);
		// A save while ffmpeg is busy closes its dialog, so the next one runs.
		final AtomicBoolean busy = new AtomicBoolean(true);
		// init makes the shared ffmpeg instance available so a job can hold it busy before save is
		// pressed.
		AppInitializer.init(grid);
		// -re reads the two-second silent source at real-time speed, which keeps ffmpeg busy for
		// about two seconds.
		AppInitializer.ffmpeg.execute(new String[] { "-re", "-f", "lavfi", "-i", "anullsrc", "-t", "2", "-f", "null", "-" },
				(FFmpegExecuteResponseHandler) Proxy.newProxyInstance(FFmpegExecuteResponseHandler.class.getClassLoader(),
						new Class<?>[] { FFmpegExecuteResponseHandler.class }, (proxy, method, args) -> {
					// The expected value is true only for onFinish, so every other callback leaves
					// busy at true and onFinish alone sets it to false.
					busy.compareAndSet(method.getName().equals("onFinish"), false);
					return null;
				}));
		save.performClick();
		// The first save meets the busy ffmpeg; the wait needs both its dialog closed and the
		// background job finished before the second save.
		waitUntil(() -> !grid.progressDialog.isShowing() && !busy.get());
		save.performClick();
		waitUntil(() -> shadowOf(grid).peekNextStartedActivity() != null);
		Intent editor = shadowOf(grid).getNextStartedActivity();
		assertEquals(EditVideoActivity.class.getName(), editor.getComponent().getClassName());
		// KEY_DURATION carries the time each photo is shown, 1 second here.
		assertEquals(1f, editor.getFloatExtra("KEY_DURATION", 0), 0);
		// Every frame stays: the asset frame and the three photos, a second each.
		assertEquals(4.1, decodedSeconds(new File(editor.getStringExtra("KEY_LINK_VIDEO")), "0:v"), 0.3);
		// Frames 1 to 3 follow the grid: green, blue, then the dragged edited yellow.
		int[] expected = { Color.GREEN, Color.BLUE, Color.YELLOW };
		for (int i = 0; i < 3; i++) {
			int pixel = centre(StoragePaths.getInputImageDir() + "/" + (i + 1) + ".jpg");
			// Red and blue together tell the three colours apart: green is (0, 0) in those
			// channels, blue (0, 255), yellow (255, 0).
			assertEquals(Color.red(expected[i]), Color.red(pixel), 40);
			assertEquals(Color.blue(expected[i]), Color.blue(pixel), 40);
		}
	}

	@Test
	public void gridNeedsTwoPhotosAndTakesEditedPhoto() throws Exception {
		File photo = colour(new File(StoragePaths.getImageTempDir(), "basic1.jpg"), "red");
		GridChangeActivity grid = Robolectric.setupActivity(GridChangeActivity.class);
		((ViewGroup) ((ViewGroup) grid.findViewById(R.id.layoutRoot)).getChildAt(0)).getChildAt(0).performClick();
		// With one photo the save button does nothing but toast for the number still missing, here
		// 1.
		assertEquals("Select more 1 pictures", ShadowToast.getTextOfLatestToast());

		shadowOf(grid.gridView).performItemClick(0);
		ShadowActivity.IntentForResult edit = shadowOf(grid).getNextStartedActivityForResult();
		assertEquals(EditNewPhotoActivity.class.getName(), edit.intent.getComponent().getClassName());
		// The photo editor is opened with "flag" set, so it sends the saved path back instead of
		// opening its own viewer.
		assertTrue(edit.intent.getBooleanExtra("flag", false));
		Intent edited = new Intent(edit.intent).putExtra("linksave", "/edited.jpg");
		shadowOf(grid).receiveResult(edit.intent, Activity.RESULT_OK, edited);
		assertEquals(Arrays.asList("/edited.jpg"), ReflectionHelpers.getField(grid, "photoPaths"));
		// The edited path replaces the original in photoPaths, but the original file stays on
		// disk.
		assertTrue(photo.exists());
	}

	/** The video editor on a rendered video, showing a square photo that came back from the photo editor. */
	private EditVideoActivity videoEditor() throws Exception {
		File video = new File(StoragePaths.getOutputTempDir(), "temp_basic1.mp4");
		video.getParentFile().mkdirs();
		// The grey 160x160 clip lasts 2 seconds and stands in for the rendered slideshow at
		// temp_basic1.mp4.
		ffmpeg("-f", "lavfi", "-i", "color=c=gray:s=160x160:d=2", video.getPath());
		Intent intent = new Intent().putExtra("KEY_LINK_VIDEO", video.getPath()).putExtra("KEY_DURATION", 1f);
		final EditVideoActivity editor = Robolectric.buildActivity(EditVideoActivity.class, intent).setup().get();
		// The duration icon's parent handles ACTION_UP by opening the photo editor for a result;
		// its plain start record is drained on the next line.
		touch((View) editor.durationIcon.getParent(), MotionEvent.ACTION_UP);
		shadowOf(editor).getNextStartedActivity();
		ShadowActivity.IntentForResult edit = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(EditNewPhotoActivity.class.getName(), edit.intent.getComponent().getClassName());
		File photo = jpeg(new File(StoragePaths.getPhotoCollageDir(), "edited.jpg"), 160, 160);
		shadowOf(editor).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("linksave", photo.getPath()));
		// The square edited photo replaces the preview, which is loaded in the background.
		waitUntil(() -> FileUtils.getBitmap(editor.previewView) != null);
		return editor;
	}

	private File song(String name, int seconds) throws Exception {
		File song = new File(temp.getRoot(), name);
		// A 440 Hz sine tone lasting the given number of seconds, encoded as MP3.
		ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-c:a", "libmp3lame", song.getPath());
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(song.getPath())),
				MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
		// The retriever and the player are each told the same length in milliseconds, e.g. 5 s
		// gives "5000", since their shadows report only registered data.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
		return song;
	}

	private void chooseSong(EditVideoActivity editor, File song) {
		// The music name view opens the music list on ACTION_UP, and its reply carries the song
		// path as "linkAudio".
		touch(editor.musicNameView, MotionEvent.ACTION_UP);
		shadowOf(editor).getNextStartedActivity();
		ShadowActivity.IntentForResult music = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(ListMusicActivity.class.getName(), music.intent.getComponent().getClassName());
		shadowOf(editor).receiveResult(music.intent, Activity.RESULT_OK, new Intent().putExtra("linkAudio", song.getPath()));
	}

	/** Taps save and confirms the export dialog. */
	private static void confirmExport(EditVideoActivity editor) {
		FrameLayout next = (FrameLayout) editor.topBar.getChildAt(0);
		// The next button is child 0 of the first FrameLayout in topBar; it raises the export
		// dialog, whose confirming button is child 3 of its root.
		touch(next.getChildAt(0), MotionEvent.ACTION_UP);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup root = dialog.findViewById(R.id.layout_root_dialog);
		touch(root.getChildAt(3), MotionEvent.ACTION_UP);
	}

	/** Exports and waits for the viewer; returns the exported video. */
	private File export(final EditVideoActivity editor) {
		confirmExport(editor);
		waitUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
		Intent viewer = shadowOf(editor).getNextStartedActivity();
		assertEquals(SaveActivity.class.getName(), viewer.getComponent().getClassName());
		// Every export is written to the same outfinal.mp4, which is why a second export replaces
		// the first.
		assertEquals(StoragePaths.getPhotoCollageFile("outfinal.mp4"), viewer.getStringExtra("linksave"));
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Every dialog shown so far must be closed once the viewer has opened.
			assertTrue(!dialog.isShowing());
		}
		return new File(viewer.getStringExtra("linksave"));
	}

	@Test
	public void videoEditorExportsBorderAndMusicIntoTheViewer() throws Exception {
		String borders = StoragePaths.getBorderThemeDir();
		EditVideoActivity editor = videoEditor();
		// Before anything is added the border list has 2 entries, and entry 1 is the one that
		// opens the store.
		assertEquals(2, editor.themeList.getChildCount());
		// The store saved a border: coming back rebuilds the list with it.
		FileUtils.saveFile(png(400, 400), borders, "bother1.png");
		FileUtils.saveFile(png(40, 40), borders, "icon_bother1.png");
		// The window file gives width:height:left:top in the border's own pixels, here
		// 200:100:100:50 on a 400 px border.
		FileUtils.writeTextFile(null, borders + "/icon_bother1_tst", "200:100:100:50");
		((ViewGroup) editor.themeList.getChildAt(1)).getChildAt(0).performClick();
		// Child 0 of entry 1 opens the border store for a result; an empty RESULT_OK reply then
		// makes the list read the new border from disk.
		shadowOf(editor).getNextStartedActivity();
		ShadowActivity.IntentForResult store = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(ThemeActivity.class.getName(), store.intent.getComponent().getClassName());
		shadowOf(editor).receiveResult(store.intent, Activity.RESULT_OK, null);

		ViewGroup border = (ViewGroup) editor.themeList.getChildAt(1);
		// After the rebuild, entry 1 is the new border, and child 1 of that entry applies it.
		border.getChildAt(1).performClick();
		FrameLayout.LayoutParams window = (FrameLayout.LayoutParams) editor.previewView.getLayoutParams();
		int w = EditVideoActivity.screenWidth;
		// The 400 px border's 200x100 window at (100, 50), scaled to the preview's width.
		assertEquals(w / 2, window.width, 1);
		assertEquals(w / 4, window.height, 1);
		assertEquals(w / 4, window.leftMargin, 1);
		// The scale is w / 400, so with w = 480 the window is 240x120 at a left margin of 120 and
		// a top margin of 60.
		assertEquals(w / 8, window.topMargin, 1);

		File bordered = export(editor);
		assertTrue(ffmpeg("-i", bordered.getPath()).contains("Video: mpeg4"));
		// The bordered export is MPEG-4 video decoding to about 12 seconds.
		assertEquals(12.0, decodedSeconds(bordered, "0:v"), 0.5);

		// A second export, now with music, replaces the first file.
		chooseSong(editor, song("long.mp3", 14));
		File video = export(editor);
		String streams = ffmpeg("-i", video.getPath());
		assertTrue(streams.contains("Video: mpeg4"));
		assertTrue(streams.contains("Audio: aac"));
		// A 14-second song does not lengthen the video, which still decodes to about 12 seconds.
		assertEquals(12.0, decodedSeconds(video, "0:v"), 0.5);
	}

	@Test
	public void shortSongIsLoopedToCoverTheVideo() throws Exception {
		String theme = StoragePaths.getAniThemeFile("theme1");
		// d1.png and icon_theme1.png on disk are enough for theme1 to appear in the animated theme
		// list.
		FileUtils.saveFile(png(16, 16), theme, "d1.png");
		FileUtils.saveFile(png(16, 16), theme, "icon_theme1.png");
		final EditVideoActivity editor = videoEditor();
		chooseSong(editor, song("short.mp3", 5));
		File video = export(editor);
		// The 5-second song is repeated until the audio stream matches the 12-second video.
		assertEquals(12.0, decodedSeconds(video, "0:a"), 0.5);

		// Under an animated theme too, with a space in the song's name.
		waitUntil(() -> editor.aniThemeList.getChildCount() == 3);
		((ViewGroup) editor.aniThemeList.getChildAt(2)).getChildAt(0).performClick();
		// Entry 2 of the animated list is theme1 on disk, after the "more" and "none" entries;
		// applying it shows a dialog, which must close before the song is changed.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		chooseSong(editor, song("short song.mp3", 5));
		assertEquals(12.0, decodedSeconds(export(editor), "0:a"), 0.5);
	}

	@Test
	public void musicThatCannotBeUsedStopsTheExport() throws Exception {
		FileUtils.saveFile(png(16, 16), StoragePaths.getAniThemeFile("theme1"), "d1.png");
		FileUtils.saveFile(png(16, 16), StoragePaths.getAniThemeFile("theme1"), "icon_theme1.png");
		final EditVideoActivity editor = videoEditor();
		File song = new File(temp.getRoot(), "broken.mp3");
		// 100 zero bytes with no registered duration cannot be measured, so export stops before
		// rendering, shows the music toast and opens nothing.
		Files.write(song.toPath(), new byte[100]);
		chooseSong(editor, song);
		confirmExport(editor);
		assertEquals("Can't use this music, please choice again!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(editor).getNextStartedActivity());
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());

		// Music that measures but that ffmpeg cannot read fails the export.
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(song.getPath())),
				MediaMetadataRetriever.METADATA_KEY_DURATION, "14000");
		confirmExport(editor);
		waitUntil(() -> "Can't export video".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(editor).getNextStartedActivity());
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());

		// Under an animated theme, unmeasurable music closes the dialog too.
		waitUntil(() -> editor.aniThemeList.getChildCount() == 3);
		((ViewGroup) editor.aniThemeList.getChildAt(2)).getChildAt(0).performClick();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		File unmeasured = new File(temp.getRoot(), "unmeasured.mp3");
		Files.write(unmeasured.toPath(), new byte[100]);
		chooseSong(editor, unmeasured);
		// Clearing the toast record makes showedToast match only a toast raised by the next
		// export.
		ShadowToast.reset();
		confirmExport(editor);
		waitUntil(() -> ShadowToast.showedToast("Can't use this music, please choice again!"));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void animatedThemesFromDiskAndServerPlay() throws Exception {
		String theme = StoragePaths.getAniThemeFile("theme1");
		FileUtils.saveFile(png(24, 24), theme, "d1.png");
		FileUtils.saveFile(png(16, 16), theme, "d2.png");
		FileUtils.saveFile(png(16, 16), theme, "icon_theme1.png");
		serve("worldcup/list.json", "{\"success\":1,\"table_world_cup\":[{\"id\":\"1\",\"icon\":\"icon.png\",\"link\":\"theme2\"},"
				+ "{\"id\":\"2\",\"icon\":\"icon.png\",\"link\":\"theme1\"}]}");
		byte[] pack = zip("theme2/d1.png", png(16, 16), "theme2/icon_theme2.png", png(16, 16));
		// The first third of the zip is served so the first download is cut short.
		serve("worldcup/theme2.zip", Arrays.copyOf(pack, pack.length / 3));
		final EditVideoActivity editor = videoEditor();
		// More, none, the theme on disk, then the online one not on disk.
		waitUntil(() -> editor.aniThemeList.getChildCount() == 4);
		((ViewGroup) editor.aniThemeList.getChildAt(2)).getChildAt(0).performClick();
		// The frames are drawn from d1 on.
		waitUntil(() -> editor.previewImage != null && FileUtils.getBitmap(editor.previewImage) != null
				&& FileUtils.getBitmap(editor.previewImage).getWidth() == 24);
		// The theme's frames are its d-numbered images in order; the 24 px width of the preview
		// shows it is drawn from d1 first.
		assertEquals(Arrays.asList(theme + "/d1.png", theme + "/d2.png"), editor.themeFrames);
		// session is static, and its theme label holds the theme folder path.
		assertEquals(theme, EditVideoActivity.session.theme.label);

		// A truncated pack leaves no theme behind; the whole one then downloads.
		final ViewGroup online = (ViewGroup) editor.aniThemeList.getChildAt(3);
		online.getChildAt(0).performClick();
		waitUntil(() -> "Can't download".equals(ShadowToast.getTextOfLatestToast()));
		// The failed download leaves no theme2 folder behind.
		assertTrue(!new File(StoragePaths.getAniThemeFile("theme2")).exists());
		serve("worldcup/theme2.zip", pack);
		online.getChildAt(0).performClick();
		final Dialog download = ShadowDialog.getLatestDialog();
		waitUntil(() -> !download.isShowing());
		// Once the full pack has downloaded, child 1 of the online entry is hidden, and the next
		// tap applies theme2's single frame.
		assertEquals(View.INVISIBLE, online.getChildAt(1).getVisibility());
		online.getChildAt(0).performClick();
		waitUntil(() -> editor.themeFrames.size() == 1 && editor.themeFrames.get(0).contains("theme2"));
	}

	@Test
	public void musicDeletesAndExitDialogsLeaveToMenuOrGallery() throws Exception {
		EditVideoActivity editor = videoEditor();
		File tune = song("tune.mp3", 3);
		chooseSong(editor, tune);
		// Play stops the music, then a newly chosen song plays, and play starts over in its place.
		editor.playButton.performClick();
		// The same song is chosen again, and the player this creates is the one the next play must
		// end.
		chooseSong(editor, tune);
		MediaPlayer chosen = editor.mediaPlayer;
		editor.playButton.performClick();
		// END is the state after release, so the chosen song's player has been released, not
		// reused.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(chosen).getState());
		assertEquals("tune.mp3", editor.musicNameView.getText().toString());
		editor.deleteMusicButton.performClick();
		// Deleting the music resets the label and clears the music path in the shared session.
		assertEquals("Tap to add music", editor.musicNameView.getText().toString());
		assertEquals(null, EditVideoActivity.session.musicPath);

		editor.backButton.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// button2 of the confirm dialog opens the gallery to pick again.
		confirm.findViewById(R.id.button2).performClick();
		Intent gallery = shadowOf(editor).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());

		editor.onBackPressed();
		ViewGroup root = ShadowDialog.getLatestDialog().findViewById(R.id.layout_root_dialog);
		touch(root.getChildAt(3), MotionEvent.ACTION_UP);
		Intent menu = shadowOf(editor).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
		// Leaving through the back-press dialog goes to the menu as a new, cleared task and also
		// clears the session's preview path.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, menu.getFlags());
		assertEquals(null, EditVideoActivity.session.previewPath);
	}
}
