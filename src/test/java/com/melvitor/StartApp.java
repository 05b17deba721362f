/*
 * Launches the menu screen under Robolectric against a local content server and saves an image of
 * it. The server's address is copied into the static StoragePaths.baseUrl before the activity
 * exists, so every URL the app builds during startup points at it. The server is stopped whatever
 * happens.
 */
package com.melvitor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.melvitor.collagephoto.AssetCopier;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Starts the app as its launcher does, with the content server running (serving target/server),
 * and writes what the screen shows to target/menu.png. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		new File("target/server").mkdirs();
		ContentServer server = new ContentServer(new File("target/server"));
		StoragePaths.baseUrl = server.baseUrl();
		try {
			Activity menu = Robolectric.setupActivity(MenuActivity.class);
			// Idling the main looper runs the work posted during startup, so the capture shows
			// more than the first frame.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			View screen = menu.getWindow().getDecorView();
			try (OutputStream out = new FileOutputStream("target/menu.png")) {
				AssetCopier.captureView(screen).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		} finally {
			// Runs even when setup or capture throws, so no server is left running after the test.
			server.stop();
		}
	}
}
