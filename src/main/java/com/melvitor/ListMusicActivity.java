/*
 * Lists the songs already saved in the music folder, while a loader task adds the online ones. A
 * tap on a saved song starts the trimmer for a result. That result drives an ffmpeg stream copy of
 * the chosen span into the background music folder. On success the trimmed path goes back to the
 * caller and the screen closes. The song list and its adapter are static so that other code can
 * reach them.
 */
package com.melvitor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.melvitor.adapter.MusicOnlineAdapter;
import com.melvitor.storage.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * One list of the songs in the music folder followed by the online ones not yet downloaded. A
 * missing song downloads on touch; a saved one opens the trimmer, and the trimmed copy goes back
 * to the caller as "linkAudio".
 */
public class ListMusicActivity extends Activity {
	public static ArrayList<String> musicLinks = new ArrayList<>();
	public static MusicOnlineAdapter musicAdapter;
	public static int displayWidth;
	final int REQUEST_TRIM = 11;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Measured here for other code to read, apart from the width the menu keeps.
		displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		FrameLayout rootLayout = new FrameLayout(this);
		rootLayout.setBackgroundColor(Color.parseColor("#fafafa"));
		setContentView(rootLayout);
		ListView listView = new ListView(this);
		rootLayout.addView(listView);

		StoragePaths.createAppDirectories();
		// Replaced rather than cleared, so a list taken from an earlier screen keeps its items.
		musicLinks = new ArrayList<>();
		// list gives null when the folder is missing or unreadable; the list then starts empty.
		String[] saved = new File(StoragePaths.getMusicDir()).list();
		if (saved != null) {
			for (String name : saved) {
				musicLinks.add(name);
			}
		}
		musicAdapter = new MusicOnlineAdapter(this, musicLinks, true);
		listView.setAdapter(musicAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// An online entry not yet downloaded has no file, so a tap on it starts no trim
				// here.
				String path = StoragePaths.getMusicFile(musicLinks.get(position));
				if (FileUtils.exists(path)) {
					Intent intent = new Intent(ListMusicActivity.this, CutMusicActivity.class);
					intent.putExtra("audio", path);
					startActivityForResult(intent, REQUEST_TRIM);
				}
			}
		});
		// Loads the online entries in the background while the saved songs are already listed.
		new MusicListLoader(this, listView, rootLayout, true).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a finished trim with data goes on; a cancel leaves this screen open.
		if (requestCode != REQUEST_TRIM || resultCode != RESULT_OK || data == null) {
			return;
		}
		String song = data.getStringExtra("trim_link");
		int startSec = data.getIntExtra("start_sec", 0);
		int endSec = data.getIntExtra("end_sec", 0);
		StoragePaths.createAppDirectories();
		// The trimmed copy keeps the song's file name inside the background music folder; an older
		// copy under that name is deleted first.
		final String trimmed = StoragePaths.getMusicBackgroundDir() + "/" + new File(song).getName();
		FileUtils.deleteFile(new File(trimmed));
		// The span is copied without re-encoding: a start of 10 and an end of 25 give -ss 10 -t
		// 15. Equal or reversed times give a zero or negative length.
		String[] cmd = { "-i", song, "-ss", String.valueOf(startSec), "-t", String.valueOf(endSec - startSec), "-c", "copy", trimmed };
		progressDialog = ProgressDialog.show(this, "Trimming..", "", true);
		// Makes sure the shared runner exists before it is used.
		AppInitializer.init(this);
		try {
			AppInitializer.ffmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {
				@Override
				public void onStart() {
				}

				@Override
				public void onProgress(String line) {
				}

				@Override
				public void onSuccess(String output) {
					// The caller reads the trimmed path from linkAudio.
					setResult(RESULT_OK, new Intent().putExtra("linkAudio", trimmed));
					finish();
				}

				@Override
				public void onFailure(String output) {
					Toast.makeText(ListMusicActivity.this, "Can't trim this music", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFinish() {
					progressDialog.dismiss();
				}
			});
		} catch (FFmpegCommandAlreadyRunningException e) {
			// No handler callback comes when the command is refused, so the dialog is closed here
			// as well.
			progressDialog.dismiss();
		}
	}
}
