/*
 * Tests the music list and the trimmer against the test server, using media made by the machine's
 * ffmpeg. Before each test, an 8-second 440 Hz MP3 is written into the app's music folder and
 * registered with ShadowMediaPlayer as 8000 ms long. A list naming that saved song and an online
 * one is then served, along with 5000 bytes for the online song. The tests cover listing and
 * downloading, including a transfer that breaks off, and trimming a song and returning the cut
 * file. They also cover a song ffmpeg cannot cut, a missing list and a trimmer with no playable
 * audio.
 */
package com.melvitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.appyvet.rangebar.RangeBar;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicTest extends AppTest {
	File saved;

	@Before
	public void songs() throws Exception {
		// The app folders must exist before ffmpeg writes into the music folder.
		StoragePaths.createAppDirectories();
		saved = new File(StoragePaths.getMusicFile("saved.mp3"));
		ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=8", "-c:a", "libmp3lame", saved.getPath());
		// ShadowMediaPlayer plays only sources it has been told about, so the song's length is
		// given here; 8000 ms matches the 8-second tone.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.getPath()), new ShadowMediaPlayer.MediaInfo(8000, 0));
		serve("music/list.json", "{\"success\":1,\"table_music\":[{\"id\":\"1\",\"link\":\"saved.mp3\"},{\"id\":\"2\",\"link\":\"online.mp3\"}]}");
		serve("music/online.mp3", new byte[5000]);
	}

	static double seconds(File media) throws Exception {
		// Given only an input, ffmpeg prints the file's length as Duration: h:m:s.ss; for example
		// 00:00:03.02 gives 0 * 3600 + 0 * 60 + 3.02 = 3.02 seconds.
		Matcher m = Pattern.compile("Duration: (\\d+):(\\d+):([\\d.]+)").matcher(ffmpeg("-i", media.getPath()));
		assertTrue(m.find());
		return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Double.parseDouble(m.group(3));
	}

	private static void touch(View view, int action, float x) {
		long now = SystemClock.uptimeMillis();
		// A single-pointer event at the vertical middle of the view, so only x varies between
		// calls.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
	}

	@Test
	public void listsSavedThenNewOnlineSongsAndDownloadsOnTouch() throws Exception {
		final ListMusicActivity list = Robolectric.setupActivity(ListMusicActivity.class);
		// musicLinks is static and lists saved songs before new online ones, so the expected order
		// is saved.mp3, then online.mp3.
		waitUntil(() -> ListMusicActivity.musicLinks.size() == 2);
		assertEquals(Arrays.asList("saved.mp3", "online.mp3"), ListMusicActivity.musicLinks);

		ListView listView = (ListView) ((ViewGroup) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		shadowOf(listView).populateItems();
		// Row 1 is online.mp3, and its last child is the title that starts the download on touch.
		ViewGroup row = (ViewGroup) listView.getChildAt(1);
		View title = row.getChildAt(row.getChildCount() - 1);
		final File online = new File(StoragePaths.getMusicFile("online.mp3"));
		// A transfer that breaks off partway leaves no file behind.
		String server = StoragePaths.baseUrl;
		// A loopback server on a free port sends a 200 with no fixed length, writes 3000 bytes and
		// then aborts the exchange.
		HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		broken.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(new byte[3000]);
			exchange.getResponseBody().flush();
			throw new IOException("broken off");
		});
		broken.start();
		// Only this download goes to the broken server; the original address is kept in server and
		// restored below.
		StoragePaths.baseUrl = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + broken.getAddress().getPort();
		touch(title, MotionEvent.ACTION_DOWN, 1);
		touch(title, MotionEvent.ACTION_UP, 1);
		waitUntil(() -> "Can't download".equals(ShadowToast.getTextOfLatestToast()));
		broken.stop(0);
		// The 3000 bytes already received must not be left behind as online.mp3.
		assertTrue(!online.exists());

		StoragePaths.baseUrl = server;
		shadowOf(listView).populateItems();
		row = (ViewGroup) listView.getChildAt(1);
		title = row.getChildAt(row.getChildCount() - 1);
		touch(title, MotionEvent.ACTION_DOWN, 1);
		touch(title, MotionEvent.ACTION_UP, 1);
		// Success is the full 5000 bytes served for online.mp3.
		waitUntil(() -> online.length() == 5000);
	}

	@Test
	public void trimsChosenSongAndHandsItBack() throws Exception {
		ListMusicActivity list = Robolectric.setupActivity(ListMusicActivity.class);
		ListView listView = (ListView) ((ViewGroup) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		shadowOf(listView).populateItems();
		// Item 0 is the saved song; clicking it starts CutMusicActivity for a result, with the
		// file path in the audio extra.
		shadowOf(listView).performItemClick(0);
		Intent trim = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(saved.getPath(), trim.getStringExtra("audio"));

		CutMusicActivity cutter = Robolectric.buildActivity(CutMusicActivity.class, trim).setup().get();
		RangeBar rangeBar = cutter.findViewById(R.id.rangebar);
		// Dividing the width by the song's 8 seconds makes one tick one second, so 2 and 5 ticks
		// stand for 2 s and 5 s.
		float tick = rangeBar.getWidth() / 8f;
		// The left thumb is dragged from 0 to 2 seconds, then the right thumb from 8 to 5 seconds.
		touch(rangeBar, MotionEvent.ACTION_DOWN, 0);
		touch(rangeBar, MotionEvent.ACTION_MOVE, 2 * tick);
		touch(rangeBar, MotionEvent.ACTION_DOWN, 8 * tick);
		touch(rangeBar, MotionEvent.ACTION_MOVE, 5 * tick);
		ViewGroup header = (ViewGroup) ((ViewGroup) cutter.findViewById(R.id.layoutRoot)).getChildAt(2);
		// The third child of the header confirms the range and sets the result.
		header.getChildAt(2).performClick();
		Intent trimmed = shadowOf(cutter).getResultIntent();
		assertEquals(2, trimmed.getIntExtra("start_sec", -1));
		assertEquals(5, trimmed.getIntExtra("end_sec", -1));
		// A second trimmer on the same intent checks that the header's first child closes the
		// screen.
		CutMusicActivity left = Robolectric.buildActivity(CutMusicActivity.class, trim).setup().get();
		((ViewGroup) ((ViewGroup) left.findViewById(R.id.layoutRoot)).getChildAt(2)).getChildAt(0).performClick();
		assertTrue(left.isFinishing());

		// Handing the 2 to 5 second range back makes the list cut the song and finish with the new
		// file's path in linkAudio.
		shadowOf(list).receiveResult(trim, Activity.RESULT_OK, trimmed);
		waitUntil(() -> list.isFinishing());
		File audio = new File(shadowOf(list).getResultIntent().getStringExtra("linkAudio"));
		assertEquals(StoragePaths.getMusicBackgroundDir(), audio.getParent());
		// The cut file must last 5 - 2 = 3 seconds, within 0.2 s.
		assertEquals(3.0, seconds(audio), 0.2);
	}

	@Test
	public void songThatFfmpegCannotCutIsRefused() throws Exception {
		final ListMusicActivity list = Robolectric.setupActivity(ListMusicActivity.class);
		File broken = new File(StoragePaths.getMusicFile("broken.mp3"));
		// 100 zero bytes are not audio that ffmpeg can read.
		Files.write(broken.toPath(), new byte[100]);
		Intent trim = new Intent(list, CutMusicActivity.class).putExtra("audio", broken.getPath());
		list.startActivityForResult(trim, 11);
		// The result names the broken file in trim_link, with a range from 0 to 2 seconds.
		shadowOf(list).receiveResult(trim, Activity.RESULT_OK, new Intent().putExtra("trim_link", broken.getPath())
				.putExtra("start_sec", 0).putExtra("end_sec", 2));
		waitUntil(() -> "Can't trim this music".equals(ShadowToast.getTextOfLatestToast()));
		// After the failed cut the list stays open instead of finishing.
		assertTrue(!list.isFinishing());
	}

	@Test
	public void listWithoutServerKeepsSavedSongsAndSaysSo() throws Exception {
		// Without the served list the fetch fails, so only the song already saved stays in
		// musicLinks.
		new File(served, "music/list.json").delete();
		Robolectric.setupActivity(ListMusicActivity.class);
		waitUntil(() -> "Can't Connect Internet!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("saved.mp3"), ListMusicActivity.musicLinks);
	}

	@Test
	public void trimmerWithoutPlayableAudioToastsAndCloses() throws Exception {
		CutMusicActivity cutter = Robolectric.setupActivity(CutMusicActivity.class);
		// With no audio extra, the trimmer shows a toast and finishes during setup.
		assertEquals("Can't pick", ShadowToast.getTextOfLatestToast());
		assertTrue(cutter.isFinishing());

		File broken = new File(StoragePaths.getMusicFile("broken.mp3"));
		Files.write(broken.toPath(), new byte[100]);
		// The shadow player is told to throw IOException when given this file as its source.
		ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getPath()), new IOException("unreadable"));
		// Only create runs, so the toast and the finish must both happen during creation.
		cutter = Robolectric.buildActivity(CutMusicActivity.class, new Intent().putExtra("audio", broken.getPath())).create().get();
		// Two toasts in all, counting the one from the first trimmer.
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(cutter.isFinishing());
	}
}
