/*
 * Base for the screen tests. Before each test it makes a served folder under a JUnit temporary
 * folder, starts a ContentServer on that folder, points StoragePaths.baseUrl at the server and
 * launches MenuActivity; after each test it stops the server. Subclasses put files on the server
 * with serve and step the main looper with waitUntil while background work finishes. They also
 * build images and zips in memory with picture, png, jpeg and zip. baseUrl is set before any
 * screen starts, so every fetch goes to this server.
 */
package com.melvitor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import contentserver.ContentServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

/**
 * What the screen tests share: the app started from its menu, as it is launched, and the content
 * server serving a temporary folder.
 */
public abstract class AppTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	protected File served;
	private ContentServer server;

	@Before
	public void startAppAndServer() throws IOException {
		served = temp.newFolder("served");
		server = new ContentServer(served);
		// Set before the menu starts so that any screen opened later fetches from this server.
		StoragePaths.baseUrl = server.baseUrl();
		// The launch runs the menu's setup, which stores the static display size checked in
		// MenuActivityTest.
		Robolectric.setupActivity(MenuActivity.class);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Puts a file on the content server. */
	protected File serve(String path, byte[] content) throws IOException {
		// path is relative to the served folder, and any missing folders along it are made first.
		File file = new File(served, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		return file;
	}

	protected File serve(String path, String content) throws IOException {
		return serve(path, content.getBytes(StandardCharsets.UTF_8));
	}

	/** Runs the main looper until the condition holds, for at most a minute. */
	protected static void waitUntil(Callable<Boolean> condition) {
		// The deadline is checked only between polls, so a condition call that blocks is not cut
		// short.
		long end = System.currentTimeMillis() + 60000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					// fail throws AssertionError, an Error rather than an Exception, so the catch
					// below lets the timeout through unchanged.
					fail("timed out");
				}
				// Each pass runs the tasks queued on the main looper so posted callbacks happen,
				// then sleeps 20 ms so background threads can progress.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// A checked exception from the condition or from sleep fails the test with that
			// exception as its cause.
			throw new AssertionError(e);
		}
		// A final idle runs anything posted by the work that made the condition true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A w by h image, its left half red and its right half blue. */
	protected static Bitmap picture(int w, int h) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.RED);
		// After the clip, the second drawColor covers only x from w/2 on: with w 80, columns 0 to
		// 39 are red and 40 to 79 blue.
		canvas.clipRect(w / 2, 0, w, h);
		canvas.drawColor(Color.BLUE);
		return bitmap;
	}

	protected static byte[] png(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		picture(w, h).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	protected static File jpeg(File file, int w, int h) throws IOException {
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			// JPEG at quality 90 is lossy, so the decoded colours are close to picture's but not
			// exact.
			picture(w, h).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** A zip of the given entries, name then content. */
	protected static byte[] zip(Object... entries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			// Entries alternate name and bytes; an odd count ends in
			// ArrayIndexOutOfBoundsException and wrong types in ClassCastException.
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry((String) entries[i]));
				zip.write((byte[]) entries[i + 1]);
			}
		}
		return bytes.toByteArray();
	}

	/** Runs the machine's ffmpeg, for making test media and reading it back. */
	protected static String ffmpeg(String... args) throws Exception {
		String[] command = new String[args.length + 2];
		command[0] = "ffmpeg";
		// -y comes before the caller's arguments so ffmpeg overwrites an existing output without
		// asking.
		command[1] = "-y";
		System.arraycopy(args, 0, command, 2, args.length);
		// stderr is merged because ffmpeg prints its reports, including the Duration line, there;
		// reading to the end before waitFor keeps a full pipe from stalling the process.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		process.waitFor();
		return output;
	}
}
