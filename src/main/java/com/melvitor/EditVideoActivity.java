/*
 * Turns one still photo into a short square video: the photo sits in a square preview, the user
 * can lay a static border image, an animated frame sequence and a music track over it, and the
 * result is exported as an MP4 through chained ffmpeg commands. Editing state lives in the static
 * MediaHolder session (previewPath, videoPath, border, theme, musicPath), which the pickers write
 * and startExport reads. An animated theme plays in three steps: LoadFramesTask fills themeFrames,
 * a Timer posts to FrameHandler every 60 ms, and FrameHandler draws the next frame on the main
 * thread. Export snapshots the preview into two stills and builds a basic video from them. It then
 * queues border, frame overlay and audio steps in one list, which runFfmpegCommands runs in order
 * before opening SaveActivity with the result.
 */
package com.melvitor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import com.melvitor.adapter.PackDownloadTask;
import com.melvitor.adapter.ThemeItem;
import com.melvitor.collagephoto.AssetCopier;
import com.melvitor.ladyload.JsonParser;
import com.melvitor.collagephoto.SaveActivity;
import com.melvitor.storage.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lays its views out by hand from screenWidth and screenHeight. There is a top bar 0.09 of the
 * height tall, then a square preview as wide as the screen, then a toolbar 0.09 of the height
 * tall, and tool panels fill what is left. On a 1080x1920 display the preview spans y 172 to 1252,
 * the toolbar 1252 to 1424, and the panels start at 1425.
 */
public class EditVideoActivity extends Activity {

	/**
	 * Loaded at the end of onCreate; runFfmpegCommands consults it only after the last command of
	 * an export has finished.
	 */
	private com.google.android.gms.ads.InterstitialAd adInterstitial;
	/**
	 * Read from the KEY_DURATION intent extra in onCreate, defaulting to 1.0, and passed on to
	 * ListMusicActivity as DURATION_FRAME. Being static, it holds the value of the most recently
	 * created instance.
	 */
	public static float duration = 1.0F;
	/**
	 * Display size in pixels, set in onCreate before any setup method runs; every panel, icon and
	 * dialog size below is a fraction of these two values.
	 */
	public static int screenWidth, screenHeight;
	final String INDEX_NAME_KEY = "index_name";
	/**
	 * Paths of the active animated theme's frames in playback order. LoadFramesTask adds to it on
	 * its background thread while FrameHandler reads it on the main thread, which is why the list
	 * is wrapped as synchronized.
	 */
	List<String> themeFrames = Collections.synchronizedList(new ArrayList<String>());
	public FrameLayout rootLayout;
	/**
	 * previewOverlay holds the border image and previewFrame the animated frame image;
	 * setupPreview stacks both over previewView, with previewFrame on top.
	 */
	FrameLayout previewFrame, previewOverlay;
	ImageView previewView, previewImage;
	SeekBar seekBar;
	/**
	 * Playback toggle state for playButton; it starts true and flips on every tap.
	 */
	boolean paused = true;
	ImageView playButton;
	ImageView backButton;
	FrameLayout toolbar, topBar;
	ImageView themeIcon, musicIcon, durationIcon, aniThemeIcon;
	FrameLayout musicPanel, themePanel, aniThemePanel, durationPanel,
			previewContainer;
	TextView musicNameView;
	ImageView deleteMusicButton;
	LinearLayout themeList, aniThemeList;
	MediaPlayer mediaPlayer;
	/**
	 * Editing state shared by the whole screen and by the export: the photo, the working video,
	 * the border, the animated theme and the music path. A new one is created and cleared in each
	 * onCreate.
	 */
	public static MediaHolder session;
	/**
	 * Single progress dialog shared by the exports and the frame loader. The tasks reuse it when
	 * it is non-null, and each sets it back to null after dismissing it.
	 */
	public ProgressDialog progressDialog;
	int retryCount = 0;
	/**
	 * Set to the finished video's path just before SaveActivity is opened.
	 */
	String outputPath;
	/**
	 * Drives frame playback. LoadFramesTask replaces it, and wherever playback stops it is
	 * cancelled together with frameTask and any FrameHandler messages still queued.
	 */
	private Timer frameTimer;
	private FrameHandler frameHandler;
	FrameTimerTask frameTask;
	/**
	 * Index into themeFrames of the next frame to draw. Only FrameHandler advances it; setting it
	 * to 0 restarts the loop from the first frame.
	 */
	private int frameIndex;
	/**
	 * While false, FrameHandler draws nothing and keeps resetting frameIndex to 0. It is cleared
	 * when a theme picker or a download is opened, and set again when frames load or a download
	 * dialog closes.
	 */
	boolean framesEnabled = true;
	ArrayList<ThemeItem> themeItems = new ArrayList<ThemeItem>();
	boolean loaded = false;
	int tickCount = 0;
	/**
	 * Request codes that onActivityResult matches to tell which picker returned: photo edit, music
	 * pick, border store and animated theme picker.
	 */
	final int REQUEST_EDIT_PHOTO = 272;
	final int REQUEST_MUSIC = 1;
	final int REQUEST_THEME = 3;
	final int REQUEST_ANI_THEME = 5;

	final int defaultCode = 2;

	/**
	 * Once posted, it reposts itself on tickHandler every millisecond and does nothing else.
	 * tickHandler is only read when run executes, so declaring it after this field is fine.
	 */
	private Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			tickHandler.postDelayed(this, 1L);
		}
	};
	private Handler tickHandler = new Handler();

	/**
	 * Runs arr one command at a time: each ffmpeg call is started only from the previous one's
	 * onFinish, so any command that reads an earlier output sees a finished file. With three
	 * commands, index 0 finishes and starts 1, which starts 2; there index + 1 == 3, so the chain
	 * ends and finalPath goes to SaveActivity. A failed command ends the chain where it stands.
	 */
	private void runFfmpegCommands(final int index,
			final ArrayList<String[]> arr, final String finalPath) {
		try {
			// Called before AppInitializer.ffmpeg is used, and again on every step of the chain.
			AppInitializer.init(this);
			AppInitializer.ffmpeg.execute(arr.get(index),
					new com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler() {
						// Set when ffmpeg fails; onFinish() then ends the chain with a message.
						boolean failed;

						// The onProgress(String) callback only mirrors the text it receives into the
						// progress dialog, when one is showing.
						@Override
						public void onProgress(String msg) {
							Log.d("TAG", "Processs command : ffmpeg " + msg);
							if (progressDialog != null) {
								progressDialog.setMessage("Processing\n"
										+ msg);
							}
						}

						@Override
						public void onFinish() {
							// After the last command finalPath holds the finished video: the dialog
							// is closed and SaveActivity is opened with that path. A failed command
							// closes the dialog and ends the chain instead.
							if (index + 1 == arr.size() || failed) {
								try {
									if (progressDialog != null
											&& progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
								} catch (Exception e) {
								} finally {
									progressDialog = null;
								}
								if (failed) {
									Toast.makeText(EditVideoActivity.this,
											"Can't export video", Toast.LENGTH_SHORT).show();
									return;
								}

								outputPath = finalPath;
								// to show ad interstitial
								if (adInterstitial.a()) {
									adInterstitial.b();
									adInterstitial
											.setAdListener(new com.google.android.gms.ads.AdListener() {

												@Override
												public void c() {
													FileUtils
															.deleteFile(new File(
																	StoragePaths
																			.getOutputTempDir()));
													Intent i = new Intent(
															EditVideoActivity.this,
															SaveActivity.class);
													// NEW_TASK together with CLEAR_TASK drops this
													// editor from the back stack, so going back from
													// SaveActivity does not return here.
													i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
															| Intent.FLAG_ACTIVITY_CLEAR_TASK);
													i.putExtra(
															"linksave",
															finalPath);
													EditVideoActivity.this
															.startActivity(i);
												}

												@Override
												public void a() {
												}

												@Override
												public void onAdFailedToLoad(int errorCode) {
												}

												@Override
												public void b() {
												}

												@Override
												public void d() {
												}
											});
								} else {
									FileUtils.deleteFile(new File(StoragePaths
											.getOutputTempDir()));
									Intent i = new Intent(
											EditVideoActivity.this,
											SaveActivity.class);
									i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TASK);
									i.putExtra("linksave", finalPath);
									EditVideoActivity.this.startActivity(i);
								}
							} else {
								// Not the last command and nothing failed: start the next command
								// with the same list and final path.
								runFfmpegCommands(1 + index, arr,
										finalPath);
							}
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(String message) {
						}

						@Override
						public void onFailure(String s) {
							failed = true;
						}

					});
		} catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException e) {
			// Another ffmpeg run is still active: the dialog is closed and this chain stops
			// without running any later command.
			progressDialog.dismiss();

		}
	}

	/**
	 * Export path used when an animated theme is active. The constructor makes sure the app
	 * folders exist and the shared progressDialog is showing. doInBackground only counts the theme
	 * folder, and onPostExecute, on the main thread, builds the whole ffmpeg command list and
	 * starts it.
	 */
	public class ExportVideoTask extends AsyncTask<Void, Integer, Void> {

		String folderPath;
		int frameCount = 0;

		public ExportVideoTask(String folderPath) {
			this.folderPath = folderPath;
			StoragePaths.createAppDirectories();

			// Reuses the dialog startExport has already shown; a new one is created only when the
			// field is null.
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(EditVideoActivity.this,
						"Copying..", "", true);
			}
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			// frameCount stays 0 until doInBackground has counted the folder, so this guard avoids
			// a division by zero. With 40 files and a value of 10, the message reads Copying 25%.
			if (frameCount != 0) {
				progressDialog.setMessage("Copying " + values[0] * 100
						/ frameCount + "%");
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {

			} finally {
				progressDialog = null;
			}
			// A fresh Saving dialog replaces the copying one. When the chain ends,
			// runFfmpegCommands closes whichever dialog is in the field at that moment.
			progressDialog = ProgressDialog.show(EditVideoActivity.this,
					"Saving Video...", "", true);
			progressDialog.show();
			StoragePaths.createAppDirectories();
			// Clears the previous result and the temp and still-image folders, so the new commands
			// read no file left by an earlier export.
			FileUtils.deleteFile(new File(StoragePaths.getPhotoCollageFile("outfinal.mp4")));
			StoragePaths.getOutputTempFile("outtemp.mp4");
			FileUtils.deleteFile(new File(StoragePaths.getOutputTempDir()));
			FileUtils.deleteFile(new File(StoragePaths.getInputImageDir()));
			// Renders the preview as it is shown into a 640x640 bitmap, and that still is the
			// picture the video is built from. A null bitmap stops the export here.
			Bitmap bitmap = AssetCopier.scaleBitmap(AssetCopier
					.getBitmap(previewView), 640, 640);
			if (bitmap == null) {
				progressDialog.dismiss();
				return;
			}
			// The same still is written twice, numbered 0 and 1; -start_number 0 in the command
			// below makes the numbered input begin at the first of them.
			saveBitmapFrame(bitmap, 0, StoragePaths.getInputImageDir());
			saveBitmapFrame(bitmap, 1, StoragePaths.getInputImageDir());
			FileUtils.recycleBitmap(bitmap);
			String imagePattern = StoragePaths.getInputImagePattern();
			String workingVideoPath = StoragePaths
					.getOutputTempFile("temp_basic1.mp4");
			// exportVideo below takes session.videoPath as its input, so it must point at the basic
			// video before that call.
			session.videoPath = workingVideoPath;
			// -framerate 1/12 reads the stills at one per 12 seconds, -r 24 repeats them at 24
			// output frames per second, and the scale filter fixes the size at 640x640. The string
			// is later split on single spaces, so no path inside it may contain a space.
			String createBasicVideoCmd = "-framerate 1/12 -start_number 0 -i "
					+ imagePattern + " -vcodec mpeg4 -q:v 1 -r 24"
					+ " -preset ultrafast -pix_fmt yuv420p -vf scale=640x640"
					+ " " + workingVideoPath;
			String[] createBasicVideoCmdArr = createBasicVideoCmd.split(" ");
			ArrayList<String[]> list = new ArrayList<String[]>();
			String pngFrameVideoPath;
			// Until a border step is added, the frame overlay below takes the basic video itself
			// as its input.
			pngFrameVideoPath = session.videoPath;
			list.add(createBasicVideoCmdArr);

			// create video with png border
			if (session.border != null
					&& session.border.filePath != null) {

				// With a border, VideoExportHelper.exportVideo supplies the commands that turn the
				// basic video into addframe.mp4, and that file becomes the frame overlay's input.
				String newPath = StoragePaths.getOutputTempFile("addframe.mp4");
				pngFrameVideoPath = newPath;

				ArrayList<String> command = VideoExportHelper.exportVideo(
						EditVideoActivity.this, session.videoPath, newPath);
				for (int i = 0; i < command.size(); i++) {
					String s = command.get(i);
					String[] cmdArray = s.split(" ");
					list.add(cmdArray);
				}
			}

			// No usable music: the frame overlay writes straight to the collage outfinal.mp4,
			// which is the final result.
			if (session.musicPath == null
					|| !FileUtils.exists(session.musicPath)) {
				String noAudioPath = StoragePaths
						.getPhotoCollageFile("outfinal.mp4");
				ArrayList<String> command = EditVideoActivity.this
						.buildFfmpegCommand(pngFrameVideoPath, noAudioPath);

				// buildFfmpegCommand returns null when its command cannot be built, for example
				// when session.theme is null.
				if (command == null) {
					Toast.makeText(EditVideoActivity.this,
							"Can't export video", Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
					return;
				}

				String noAudio = command.get(0);

				String[] noAudioCmdArray = noAudio.split(" ");
				list.add(noAudioCmdArray);
				runFfmpegCommands(0, list, noAudioPath);

			} else {
				// With music, the overlay first goes to a temp outfinal.mp4, and the audio merge
				// then writes the collage outfinal.mp4 from it.
				String overlayPath = StoragePaths.getOutputTempFile("outfinal.mp4");

				ArrayList<String> command = EditVideoActivity.this
						.buildFfmpegCommand(pngFrameVideoPath, overlayPath);

				if (command == null) {
					Toast.makeText(EditVideoActivity.this,
							"Can't export video", Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
					return;
				}

				String noAudio = command.get(0);

				String[] noAudioCmdArray = noAudio.split(" ");

				list.add(noAudioCmdArray);
				String audioAndVideo = StoragePaths
						.getPhotoCollageFile("outfinal.mp4");
				// Track length in milliseconds, or 0 when it cannot be read, which stops the
				// export just below.
				long audioDuration = getMediaDuration(session.musicPath);

				if (audioDuration == 0L) {
					Toast.makeText(EditVideoActivity.this, "Can't use this music, please choice again!",
							Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
					return;
				}

				// A track of at least 12 seconds is merged as it is, with both its own length and
				// the 12000 ms video length passed to the merge builder.
				if (12000L <= audioDuration) {
					list.add(VideoExportHelper.buildMergeAudioCommand(
							overlayPath, session.musicPath, audioAndVideo,
							12000L, audioDuration));
					runFfmpegCommands(0, list, audioAndVideo);
				} else {
					// repeat the audio until it covers the 12 second video
					int copyCount = 1;
					long totalDuration;
					// copyCount starts at 1 and is raised before the first test, so at least two
					// copies are used. A 5000 ms track gives 10000 ms with two copies, still under
					// 12000, then 15000 ms with three, so copyCount ends at 3.
					do {
						copyCount++;
						totalDuration = audioDuration * copyCount;
					} while (totalDuration < 12000L);

					// Builds an ffmpeg concat input that names the same file copyCount times;
					// three copies give concat:a.mp3|a.mp3|a.mp3.
					String filter = "concat:" + session.musicPath;
					for (int i = 2; i <= copyCount; i++) {
						filter += "|" + session.musicPath;
					}

					String outputAudio = StoragePaths.getOutputTempFile("outfinal.mp3");

					// An argument list, so a music path containing a space stays one argument.
					String[] concatAudioCmdArr = { "-i", filter, "-c", "copy", outputAudio };

					// The merge receives the concatenated length, copyCount times the track
					// length, rather than the single track length.
					String[] cmdArr = VideoExportHelper
							.buildMergeAudioCommand(overlayPath, outputAudio,
									audioAndVideo, 12000L,
									totalDuration);

					// The concatenation is queued before the merge because the merge reads
					// outputAudio.
					list.add(concatAudioCmdArr);
					list.add(cmdArr);

					runFfmpegCommands(0, list, audioAndVideo);
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			File extractedFrameDir = new File(folderPath);
			// The folder is listed only to set frameCount for the progress text. If listFiles
			// returns null, for example for a missing folder, frameCount stays 0.
			File[] listFrames = extractedFrameDir.listFiles();
			if (listFrames == null) {
				return null;
			}
			frameCount = listFrames.length;

			for (int i = 1; i <= listFrames.length; i++) {
				String source = folderPath + "/" + "d" + (i) + ".png";
				FileUtils.exists(source);
			}
			return null;
		}
	}

	/**
	 * Loads an animated theme in three steps. The constructor empties themeFrames and shows a Load
	 * Theme dialog, and doInBackground collects the frame files d1.png, d2.png and so on.
	 * onPostExecute then puts a fresh image view in the frame layer and restarts the 60 ms Timer
	 * that drives FrameHandler.
	 */
	public class LoadFramesTask extends AsyncTask<Void, Integer, Void> {

		String folderPath;
		int frameTotal = 1;

		public LoadFramesTask(String folderPath) {
			this.folderPath = folderPath;

			if (themeFrames != null && themeFrames.size() > 0) {
				themeFrames.clear();
			}

			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(EditVideoActivity.this,
						"Load Theme..", "", true);
			}
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			try {
				// Shows the current frame number as a share of the folder's entry count: frame 5
				// in a 10-entry folder reads Load 50%.
				if (values != null && frameTotal != 0) {
					progressDialog.setMessage("Load " + values[0] * 100
							/ frameTotal + "%");
				}

			} catch (Exception ex) {

			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {

			} finally {
				progressDialog = null;
			}

			// No frame was found: the old frame view, timer and playback are left as they were.
			if (themeFrames.size() == 0) {
				return;
			}
			// Replaces whatever the frame layer held with one square image view, as wide as the
			// screen, that FrameHandler draws into.
			previewFrame.removeAllViews();
			previewImage = AssetCopier
					.createThumbView(EditVideoActivity.this,
							0, 0,
							screenWidth,
							screenWidth);
			previewFrame.addView(previewImage);
			previewImage.clearAnimation();

			// Cancels the old timer and task and drops queued messages, so the old timer has
			// stopped posting before the new one starts.
			if (frameTimer != null) {
				frameTimer.cancel();
				frameHandler.removeCallbacksAndMessages(null);
				frameTimer = null;
				frameTask.cancel();
				frameTask = null;
			}

			// Playback restarts at the first frame. The first tick fires after 60 ms and the
			// following ones every 60 ms.
			framesEnabled = true;
			frameIndex = 0;
			frameTimer = new Timer();
			frameTimer.schedule(
					frameTask = new FrameTimerTask(), 60L, 60L);
		}

		@Override
		protected Void doInBackground(Void... params) {
			File extractedFrameDir = new File(folderPath);
			File[] listFrames = extractedFrameDir.listFiles();
			frameTotal = listFrames.length;
			// Every entry in the folder, including an icon or music.mp3, counts toward the names
			// tried, d1.png up to dN.png. Missing numbers are skipped and the frames keep their
			// numeric order. A folder with d1 to d8 plus two other files tries d1 to d10 and
			// collects eight frames.
			for (int i = 1; i <= listFrames.length; i++) {
				String source = folderPath + "/" + "d" + (i) + ".png";
				if (FileUtils.exists(source)) {
					publishProgress(i);
					themeFrames.add(folderPath + "/" + "d" + (i) + ".png");
				}
			}
			return null;
		}
	}

	/**
	 * Builds the music panel below the toolbar: a note icon, the track-name label that opens
	 * ListMusicActivity, and a delete button. The panel starts hidden, and its label reflects
	 * session.musicPath as it stands when the panel is built.
	 */
	public void setupMusicPanel() {
		// y is 0.18 of the height plus the width, just below the toolbar, and the height is what
		// remains of the screen. On 1080x1920 that gives y 1425 and height 494.
		musicPanel = FileUtils
				.createPanel(EditVideoActivity.this, 0,
						(int) (screenHeight * 0.18 + screenWidth),
						screenWidth,
						(int) (screenHeight - screenWidth - screenHeight * 0.18));
		musicPanel.setBackgroundColor(Color.parseColor("#fafafa"));
		rootLayout.addView(musicPanel);
		musicPanel.setVisibility(View.INVISIBLE);

		ImageView noteIcon = AssetCopier.createIconView(
				EditVideoActivity.this, (int) (screenWidth * 0.03), 0,
				(int) (screenHeight * 0.06), (int) (screenHeight * 0.06));
		Glide.with(EditVideoActivity.this)
				.load(Uri.parse("file:///android_asset/icon_menu/icon_tone.png")).into(noteIcon);
		musicPanel.addView(noteIcon);

		musicNameView = AssetCopier.createLabel(EditVideoActivity.this,
				(int) (screenWidth * 0.16), 0, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		musicNameView.setTextAppearance(EditVideoActivity.this,
				android.R.style.TextAppearance_Medium);
		musicNameView.setTextColor(Color.parseColor("#585858"));
		musicPanel.addView(musicNameView);

		deleteMusicButton = AssetCopier.createActionView(
				EditVideoActivity.this, (int) (screenWidth * 0.03),
				0,
				(int) (screenHeight * 0.06),
				(int) (screenHeight * 0.06));
		Glide.with(EditVideoActivity.this)
				.load(Uri.parse("file:///android_asset/icon_menu/icon_delete_music.png"))
				.into(deleteMusicButton);
		musicPanel.addView(deleteMusicButton);

		// Releases and forgets the current player, and resets the label and the button to the
		// no-music state.
		deleteMusicButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (mediaPlayer != null) {
						mediaPlayer.release();
					}
					mediaPlayer = null;
					musicNameView.setText("Tap to add music");
					deleteMusicButton.setVisibility(View.GONE);
					// Clearing session.musicPath leaves the music out of the next export.
					session.musicPath = null;
				} catch (Exception e) {

				}

			}
		});

		if (session.musicPath != null) {
			File file = new File(session.musicPath);
			String fileName = file.getName();
			// Names longer than 21 characters are cut to their last 20. A 25-character name loses
			// its first 5 characters, while a 21-character name is shown whole.
			String showName = (fileName.length() > 21) ? fileName.substring(fileName.length() - 20)
					: fileName;
			musicNameView.setText(showName);
			deleteMusicButton.setVisibility(View.VISIBLE);
		} else {
			musicNameView.setText("Tap to add music");
			deleteMusicButton.setVisibility(View.GONE);
		}

		// Shrinks the label to 80% on press and restores it on release, and the release opens the
		// music picker. Returning true keeps the gesture, so ACTION_UP is delivered.
		musicNameView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					musicNameView.setScaleX(0.8F);
					musicNameView.setScaleY(0.8F);
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
					musicNameView.setScaleX(1.0F);
					musicNameView.setScaleY(1.0F);

					Intent i = new Intent(EditVideoActivity.this,
							ListMusicActivity.class);
					i.putExtra("DURATION_FRAME", duration);
					startActivityForResult(i, REQUEST_MUSIC);
				}

				return true;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops frame playback, then clears drawables through recycleView and releases the loader
		// obtained from LoaderHolder.
		if (frameTimer != null) {
			frameTimer.cancel();
			frameHandler.removeCallbacksAndMessages(null);
			frameTimer = null;
		}

		previewOverlay.setBackground(null);
		recycleView(rootLayout);
		LoaderHolder.getLoader(EditVideoActivity.this).release();
	}

	/**
	 * Builds the border strip, a horizontally scrolling row with a reset button, one thumbnail per
	 * saved border and a store button. It also creates durationPanel; both panels start hidden.
	 */
	public void setupThemePanel() {
		// Starts just below the toolbar like the other panels, but its height leaves out a further
		// 0.12 of the screen height: 436 pixels on 1080x1920.
		themePanel = FileUtils
				.createPanel(
						EditVideoActivity.this,
						0,
						(int) (screenWidth + screenHeight * 0.09F + screenHeight * 0.09),
						screenWidth,
						(int) (screenHeight - screenHeight * 0.09 - screenWidth - screenHeight * 0.12));

		rootLayout.addView(themePanel);

		HorizontalScrollView scrollView = new HorizontalScrollView(
				EditVideoActivity.this);
		scrollView.setHorizontalScrollBarEnabled(false);
		themeList = new LinearLayout(EditVideoActivity.this);
		// The row is as wide as its children, so the scroll view can scroll it, and as tall as the
		// space under the toolbar.
		FrameLayout.LayoutParams themeListParam = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				(int) (screenHeight - screenHeight * 0.18 - screenWidth));
		themeListParam.gravity = Gravity.LEFT
				| Gravity.CENTER_VERTICAL;
		themeList.setLayoutParams(themeListParam);
		scrollView.addView(themeList);

		themePanel.addView(scrollView);
		themePanel.setVisibility(View.INVISIBLE);

		addResetButton(themeList,
				R.drawable.icon_none, 0);
		addCustomThemes(themeList);
		addThemeStoreButton(themeList);

		// y is the width plus 0.21 of the height, and the panel is 0.13 of the height tall: y 1483
		// and height 249 on 1080x1920.
		durationPanel = FileUtils
				.createPanel(
						EditVideoActivity.this,
						0,
						(int) (screenHeight * 0.08 + screenWidth + screenHeight * 0.13),
						screenWidth, (int) (screenHeight * 0.13));
		durationPanel.setBackgroundColor(Color.parseColor("#a0b1b6"));
		rootLayout.addView(durationPanel);
		durationPanel.setVisibility(View.INVISIBLE);
	}

	/**
	 * Builds the animated-theme strip: a button for the theme picker, a none button and the themes
	 * already on disk, with themes still to download added later by ThemeListTask. Unlike the
	 * other panels, this one is left visible.
	 */
	public void setupAniThemePanel() {
		aniThemePanel = FileUtils
				.createPanel(EditVideoActivity.this, 0,
						(int) (screenHeight * 0.18 + screenWidth),
						screenWidth,
						(int) (screenHeight - screenHeight * 0.18 - screenWidth));
		rootLayout.addView(aniThemePanel);

		HorizontalScrollView scrollView = new HorizontalScrollView(
				EditVideoActivity.this);
		scrollView.setHorizontalScrollBarEnabled(false);

		aniThemeList = new LinearLayout(EditVideoActivity.this);
		FrameLayout.LayoutParams themeListParam = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				(int) (screenHeight - screenHeight * 0.18 - screenWidth));
		themeListParam.gravity = Gravity.LEFT
				| Gravity.CENTER_VERTICAL;
		aniThemeList.setLayoutParams(themeListParam);
		scrollView.addView(aniThemeList);

		aniThemePanel.addView(scrollView);

		addMoreButton(aniThemeList);
		addNoneTheme(aniThemeList, R.drawable.icon_none, 0);
		addLocalThemes(aniThemeList);

		new ThemeListTask(EditVideoActivity.this).execute();
	}

	/**
	 * Thumbnail that opens ThemeAniActivity. Frame playback and music stop first, and the strip is
	 * rebuilt when the picker returns OK.
	 */
	public void addMoreButton(LinearLayout themeLayout) {
		final FrameLayout themeFrame = AssetCopier.createThumbFrame(
				EditVideoActivity.this, 0, 0,
				(int) (screenHeight * 0.16), (int) (screenHeight * 0.16));

		final ImageView themeThumb = AssetCopier.createThumbView(
				EditVideoActivity.this, 0, 0,
				(int) (screenHeight * 0.16), (int) (screenHeight * 0.16));

		Glide.with(EditVideoActivity.this)
				.load(Uri.parse("file:///android_asset/icon_menu/icon_more2.png")).into(themeThumb);

		themeFrame.addView(themeThumb);
		themeLayout.addView(themeFrame);

		themeThumb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				framesEnabled = false;
				try {
					if (mediaPlayer != null) {
						mediaPlayer.release();
					}
					mediaPlayer = null;
				} catch (Exception e) {

				}

				Intent i = new Intent(EditVideoActivity.this,
						ThemeAniActivity.class);
				startActivityForResult(i, REQUEST_ANI_THEME);
			}

		});

	}

	/**
	 * Adds a thumbnail for a theme listed by ThemeListTask. Its icon loads from
	 * getWorldCupFileUrl(linkItem, URL) under a download mark and a spinner, and the spinner hides
	 * when the icon arrives. A tap selects the theme when its first frame is on disk; otherwise it
	 * downloads the theme with PackDownloadTask.
	 */
	public void addDownloadedTheme(final LinearLayout themeLayout, final String linkItem, String URL) {
		try {
			final FrameLayout themeFrame = AssetCopier.createThumbFrame(
					EditVideoActivity.this, 0, 0,
					(int) (screenHeight * 0.16), (int) (screenHeight * 0.16));

			// Thumbnails keep a 300:368 width-to-height ratio; with a 1920-pixel height, the
			// 307-pixel cell holds a 250-pixel-wide image.
			final ImageView themeThumb = AssetCopier.createThumbView(
					EditVideoActivity.this, 0, 0,
					(int) ((screenHeight * 0.16) * 300 / 368),
					(int) (screenHeight * 0.16));
			new File(linkItem);

			themeFrame.addView(themeThumb);

			themeLayout.addView(themeFrame);

			final ImageView downloadMark = new ImageView(EditVideoActivity.this);
			FrameLayout.LayoutParams markParam = new FrameLayout.LayoutParams(
					(int) ((screenHeight * 0.16) * 300 / 368),
					(int) (screenHeight * 0.16));
			markParam.gravity = Gravity.CENTER;
			downloadMark.setLayoutParams(markParam);
			Glide.with(EditVideoActivity.this)
					.load(Uri.parse("file:///android_asset/icon/icon_download_mark.png"))
					.into(downloadMark);
			themeFrame.addView(downloadMark);

			final com.github.b.a.a.b_2 themeProgress = new com.github.b.a.a.b_2(
					EditVideoActivity.this);
			FrameLayout.LayoutParams pParam = new FrameLayout.LayoutParams(
					(int) (screenHeight * 0.07),
					(int) (screenHeight * 0.07));
			pParam.gravity = Gravity.CENTER;
			themeProgress.setLayoutParams(pParam);
			themeProgress.setIndeterminateDrawable(new com.github.b.a.a.c.b());

			themeFrame.addView(themeProgress);

			final String pngPath = StoragePaths.getWorldCupFileUrl(linkItem, URL);

			Glide.with(EditVideoActivity.this)
					.load(pngPath).asBitmap()
					.into((new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
							themeThumb.setImageBitmap(resource);
							themeProgress.setVisibility(View.INVISIBLE);
						}
					}));

			themeThumb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A first frame named either d1.png or d1.pn counts as the theme being on
					// disk.
					if (FileUtils.exists(StoragePaths.getAniThemeFile(linkItem) + "/d1.png")
							|| FileUtils.exists(StoragePaths.getAniThemeFile(linkItem) + "/d1.pn")) {

						try {
							// Selecting a theme clears the music first; the theme folder's
							// music.mp3, if present, becomes the new track.
							previewFrame.removeAllViews();

							if (mediaPlayer != null) {
								mediaPlayer.release();
							}
							mediaPlayer = null;
							session.musicPath = null;

							File dir = new File(
									StoragePaths.getAniThemeFile(linkItem));
							// The folder name without theme must be a decimal number, 7 for
							// theme7, and it picks the sticker layout for the preview photo. A
							// name that does not parse throws, and the catch below ends the
							// selection.
							int border = Integer.parseInt(new File(
									StoragePaths.getAniThemeFile(linkItem)).getName()
									.replace("theme", ""));
							LayoutSlot layout = LayoutCalculator
									.buildStickerLayout(EditVideoActivity.this,
											border, screenWidth, screenWidth);
							previewView.setLayoutParams(layout.params);

							File[] listFrames = dir.listFiles();

							// An empty or unreadable folder leaves the frame layer cleared and
							// session.theme unchanged.
							if (listFrames != null && listFrames.length != 0) {
								if (FileUtils.exists(StoragePaths.getAniThemeFile(linkItem) + "/music.mp3")) {
									try {
										mediaPlayer = new MediaPlayer();
										mediaPlayer.setDataSource(StoragePaths.getAniThemeFile(linkItem)
												+ "/music.mp3");
										mediaPlayer.prepare();
										mediaPlayer.start();
										mediaPlayer.setLooping(true);
										session.musicPath = StoragePaths
												.getAniThemeFile(linkItem) + "/music.mp3";

										String fullString = new File(session.musicPath)
												.getName();
										String showString = (fullString.length() > 21) ? fullString
												.substring(fullString.length() - 20) : fullString;
										musicNameView.setText(showString);
										deleteMusicButton
												.setVisibility(View.VISIBLE);
									} catch (Exception e) {

									}

								} else {

									session.musicPath = null;
									if (mediaPlayer != null) {
										mediaPlayer.release();
									}
									mediaPlayer = null;
								}

								// Placeholder image view; LoadFramesTask replaces it once the
								// frames have loaded.
								previewImage = AssetCopier.createThumbView(
										EditVideoActivity.this, 0, 0, screenWidth,
										screenWidth);
								previewFrame.addView(previewImage);
								previewImage.clearAnimation();
								LoadFramesTask aniLoadTack = new LoadFramesTask(
										StoragePaths.getAniThemeFile(linkItem));
								aniLoadTack.execute();
								// session.theme tells the export and onResume which frame folder
								// is active.
								session.theme = new LabelCount(
										StoragePaths.getAniThemeFile(linkItem),
										listFrames.length);

							}
						} catch (Exception e) {

						}
					} else {
						// No frames yet: playback pauses during the download, and how the dialog
						// is dismissed decides the outcome.
						framesEnabled = false;
						final ProgressDialog progressDialog = new ProgressDialog(
								EditVideoActivity.this);
						progressDialog.setMessage("Downloading file. Please wait...");
						progressDialog.setIndeterminate(false);
						progressDialog.setMax(100);
						progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progressDialog.setCancelable(true);
						String url = StoragePaths.getWorldCupIpUrl(linkItem);
						final PackDownloadTask downloadTask = new PackDownloadTask(
								EditVideoActivity.this, progressDialog, url, linkItem);
						downloadTask.execute();

						progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								// Dismissed before completion, the download is cancelled and its
								// folder deleted. After completion the download mark is hidden, so
								// the next tap selects the theme. Playback resumes in both cases.
								if (!downloadTask.getCompleted()) {
									downloadTask.cancelDownload();
									Toast.makeText(EditVideoActivity.this,
											"Download is canceled",
											Toast.LENGTH_SHORT).show();
									FileUtils.deleteFile(new File(StoragePaths
											.getAniThemeFile(linkItem)));
									framesEnabled = true;
								} else {
									downloadMark.setVisibility(View.INVISIBLE);
									framesEnabled = true;
								}
							}
						});
					}
				}
			});
		} catch (Exception e) {
			Log.d("x", e.getMessage());
		}
	}

	/**
	 * Adds a thumbnail for each theme folder that contains icon_<name>.png. Entries whose names
	 * contain _MA or nomedia are deleted instead.
	 */
	public void addLocalThemes(final LinearLayout themeLayout) {
		String borderDir = StoragePaths.getAniThemeDir();
		File borderDirFolder = new File(borderDir);
		// Creates the folder when it is absent, one level only, before it is listed.
		borderDirFolder.mkdir();
		File[] listFile = borderDirFolder.listFiles();

		if (listFile != null && listFile.length > 0) {
			for (int i = 0; i < listFile.length; i++) {
				String name = listFile[i].getName();
				if (name.contains("_MA") || name.contains("nomedia")) {
					FileUtils.deleteFile(listFile[i]);
					continue;
				}

				if (FileUtils.exists(listFile[i].getPath()
						+ "/" + "icon_" + name + ".png")) {

					addLocalTheme(themeLayout, name,
							listFile[i].getPath());
				}
			}

		}
	}

	/**
	 * Thumbnail for a theme on disk. A tap does the same selection as a downloaded theme: reset
	 * the music, apply the folder's sticker layout, play its music.mp3 when present and load its
	 * frames.
	 */
	public void addLocalTheme(LinearLayout themeLayout, String name, final String folderPath) {
		String url = folderPath + "/icon_" + name + ".png";
		final FrameLayout themeFrame = AssetCopier.createThumbFrame(
				EditVideoActivity.this, 0, 0,
				(int) (screenHeight * 0.16), (int) (screenHeight * 0.16));
		final ImageView themeThumb = AssetCopier.createThumbView(
				EditVideoActivity.this, 0, 0,
				(int) ((screenHeight * 0.16) * 300 / 368),
				(int) (screenHeight * 0.16));

		Glide.with(EditVideoActivity.this).load(url)
				.into(themeThumb);

		themeFrame.addView(themeThumb);
		themeLayout.addView(themeFrame);

		themeThumb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					previewFrame.removeAllViews();

					if (mediaPlayer != null) {
						mediaPlayer.release();
					}
					mediaPlayer = null;
					session.musicPath = null;

					File dir = new File(folderPath);
					int border = Integer.parseInt(new File(folderPath)
							.getName().replace("theme", ""));
					LayoutSlot layout = LayoutCalculator
							.buildStickerLayout(EditVideoActivity.this, border,
									screenWidth, screenWidth);
					previewView.setLayoutParams(layout.params);

					File[] listFrames = dir.listFiles();

					if (listFrames != null && listFrames.length != 0) {
						if (FileUtils.exists(folderPath + "/music.mp3")) {
							try {
								mediaPlayer = new MediaPlayer();
								mediaPlayer.setDataSource(folderPath + "/music.mp3");
								mediaPlayer.prepare();
								mediaPlayer.start();
								mediaPlayer.setLooping(true);
								session.musicPath = folderPath + "/music.mp3";

								String fullString = new File(session.musicPath).getName();
								String showString = (fullString.length() > 21) ? fullString
										.substring(fullString.length() - 20) : fullString;
								musicNameView.setText(showString);
								deleteMusicButton.setVisibility(View.VISIBLE);
							} catch (Exception e) {

							}

						} else {
							session.musicPath = null;
							if (mediaPlayer != null) {
								mediaPlayer.release();
							}
							mediaPlayer = null;
						}
						LoadFramesTask aniLoadTack = new LoadFramesTask(folderPath);
						aniLoadTack.execute();
						// Records the folder and its entry count; the export and onResume read the
						// folder back from session.theme.label.
						session.theme = new LabelCount(
								folderPath, listFrames.length);
					}
				} catch (Exception e) {

				}
			}

		});
	}

	/**
	 * The none button stops and clears frame playback, removes the theme and the music, and resets
	 * the music panel. After it, the next export takes the border path or the plain path.
	 */
	public void addNoneTheme(LinearLayout layout, int resource, final int position) {
		final FrameLayout themeFrame = AssetCopier.createThumbFrame(
				EditVideoActivity.this, 0, 0,
				(int) (screenHeight * 0.16), (int) (screenHeight * 0.16));

		final ImageView themeThumb = AssetCopier.createThumbView(
				EditVideoActivity.this, 0, 0,
				(int) (screenHeight * 0.16), (int) (screenHeight * 0.16));

		Glide.with(EditVideoActivity.this)
				.load(Uri.parse("file:///android_asset/icon_menu/icon_none2.png")).into(themeThumb);

		themeFrame.addView(themeThumb);
		layout.addView(themeFrame);

		themeThumb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					if (frameTimer != null) {
						frameTimer.cancel();
						frameHandler.removeCallbacksAndMessages(null);
						frameTimer = null;
						frameTask.cancel();
						frameTask = null;
					}
				} catch (Exception e) {
				}

				previewFrame.removeAllViews();
				session.theme = null;
				session.musicPath = null;
				try {
					if (mediaPlayer != null) {
						mediaPlayer.release();
					}
					mediaPlayer = null;
					musicNameView.setText("Tap to add music");
					deleteMusicButton.setVisibility(View.GONE);
				} catch (Exception e) {

				}
				session.theme = null;
			}

		});

	}

	/**
	 * Removes the border: it empties the overlay layer, clears session.border and restores the
	 * preview photo's layout for border index 0.
	 */
	public void addResetButton(LinearLayout themeList, int resource, final int position) {
		final FrameLayout themeButtonFrame = FileUtils.createItemFrame(
				EditVideoActivity.this, 0, 0,
				(int) (screenHeight * 0.15), (int) (screenHeight * 0.15));

		Button themeReset = FileUtils
				.createButton(EditVideoActivity.this, 0, 0,
						(int) (screenHeight * 0.14), (int) (screenHeight * 0.14));
		themeReset.setBackgroundResource(resource);

		themeButtonFrame.addView(themeReset);
		themeList.addView(themeButtonFrame);
		themeReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				previewOverlay.removeAllViews();
				session.border = null;
				LayoutSlot layout = LayoutCalculator.buildBorderLayout(
						EditVideoActivity.this, 0, screenWidth, screenWidth);
				previewView.setLayoutParams(layout.params);
			}
		});
	}

	/**
	 * Scans the border folder for files whose names contain bother, do not contain icon_, and
	 * contain .png or .jpg. A border is listed only when the image and its icon_ sibling both
	 * exist; otherwise the image and a _tst companion are deleted.
	 */
	public void addCustomThemes(LinearLayout themeLayout) {
		String borderDir = StoragePaths.getBorderThemeDir();
		File borderDirFolder = new File(borderDir);
		borderDirFolder.mkdir();
		File[] listFile = borderDirFolder.listFiles();

		if (listFile != null && listFile.length > 0) {
			for (int i = 0; i < listFile.length; i++) {
				String name;

				name = listFile[i].getName();

				if (name.contains("bother") && !name.contains("icon_")
						&& (name.contains(".png") || name.contains(".jpg"))) {

					String url = listFile[i].getParent() + "/" + "icon_" + name;

					if (FileUtils.exists(StoragePaths
							.getBorderThemeFile("" + name))
							&& FileUtils.exists(url)) {
						addCustomTheme(themeLayout, url,
								listFile[i].getPath());
					} else {
						FileUtils.deleteFile(new File(listFile[i].getPath()));

						// For bother3.png the companion is bother3_tst; a .jpg name keeps its
						// extension before _tst.
						String newName = name.replace(".png", "");
						newName += "_tst";

						FileUtils
								.deleteFile(new File(
										StoragePaths.getBorderThemeFile(newName)));

					}
				}
			}

		}
	}

	/**
	 * Adds one border thumbnail. A tap lays the full image over the preview and records it in
	 * session.border for the export.
	 */
	public void addCustomTheme(LinearLayout themeLayout, String url, final String filePath) {

		// A cell 0.13 of the height square, with a white square 0.12 of the height behind the
		// thumbnail and a spinner until Glide delivers the bitmap.
		final FrameLayout themeFrame = FileUtils.createItemFrame(
				EditVideoActivity.this, 0, 0,
				(int) (screenHeight * 0.13), (int) (screenHeight * 0.13));

		final FrameLayout themeAnalystFrame = FileUtils.createLayer(
				EditVideoActivity.this, 0, 0,
				(int) (screenHeight * 0.12), (int) (screenHeight * 0.12));
		themeAnalystFrame.setBackgroundColor(Color.parseColor("#ffffff"));

		themeFrame.addView(themeAnalystFrame);

		final ImageView themeThumb = FileUtils.createImageView(
				EditVideoActivity.this, 0, 0,
				(int) (screenHeight * 0.12), (int) (screenHeight * 0.12));

		themeFrame.addView(themeThumb);

		final com.github.b.a.a.b_2 themeProgress = new com.github.b.a.a.b_2(
				EditVideoActivity.this);
		FrameLayout.LayoutParams pParam = new FrameLayout.LayoutParams(
				(int) (screenHeight * 0.07),
				(int) (screenHeight * 0.07));
		pParam.gravity = Gravity.CENTER;
		themeProgress.setLayoutParams(pParam);
		themeProgress.setIndeterminateDrawable(new com.github.b.a.a.c.o());

		themeFrame.addView(themeProgress);

		// Decoded as a 150x150 bitmap into a SimpleTarget, which hides the spinner when the bitmap
		// arrives.
		Glide.with(EditVideoActivity.this).load(url).asBitmap()
				.into((new SimpleTarget<Bitmap>(150, 150) {
					@Override
					public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
						themeThumb.setImageBitmap(resource);
						themeProgress.setVisibility(View.INVISIBLE);
					}
				}));

		themeLayout.addView(themeFrame);

		themeThumb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				previewOverlay.removeAllViews();
				final ImageView borderOverlay = FileUtils.createImageView(
						EditVideoActivity.this, 0, 0,
						screenWidth, screenWidth);
				previewOverlay.addView(borderOverlay);

				// Tries decodeSampled with 720 first and decodeBitmap second. When both return
				// null, the overlay stays empty and session.border keeps its previous value.
				Bitmap bitmap = AssetCopier.decodeSampled(new File(
						filePath), 720);
				if (bitmap == null) {
					bitmap = AssetCopier.decodeBitmap(filePath);
				}
				if (bitmap == null) {
					return;
				}
				borderOverlay.setImageBitmap(bitmap);

				// The border number is the file name without its first six characters and its
				// four-character extension: bother12.png gives 12. The name must have exactly six
				// characters before the number.
				int i = filePath.lastIndexOf("/");
				String arr = filePath.substring(i + 1);
				String m = arr.substring(6, arr.length() - 4);
				int position = Integer.parseInt(m);
				// Exports check session.border and its filePath to decide whether to add the
				// border step.
				session.border = new LibraryItem(filePath, position, 2);

				// The same number selects the preview layout that buildBorderLayout returns for
				// this border.
				LayoutSlot layout1 = LayoutCalculator.buildBorderLayout(
						EditVideoActivity.this, position, screenWidth,
						screenWidth);
				previewView.setLayoutParams(layout1.params);
			}
		});
	}

	/**
	 * Button that opens ThemeActivity with REQUEST_THEME; the border strip is rebuilt when it
	 * returns OK. The download icon centred on it is sized to 0.06 of the height after it has been
	 * added.
	 */
	public void addThemeStoreButton(LinearLayout themeButtonFrame) {
		final FrameLayout themeStoreFrame = FileUtils.createItemFrame(
				EditVideoActivity.this, 0, 0,
				(int) (screenHeight * 0.15), (int) (screenHeight * 0.15));

		Button themeStoreButton = FileUtils
				.createButton(EditVideoActivity.this, 0, 0,
						(int) (screenHeight * 0.12), (int) (screenHeight * 0.12));
		themeStoreButton.setBackgroundColor(Color.parseColor("#269bd8"));

		themeStoreFrame.addView(themeStoreButton);
		themeButtonFrame.addView(themeStoreFrame);

		themeStoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(EditVideoActivity.this,
						ThemeActivity.class);
				startActivityForResult(i, REQUEST_THEME);

			}

		});

		ImageView themeStoreIcon = new ImageView(EditVideoActivity.this);
		themeStoreIcon.setBackgroundResource(R.drawable.icon_download_online);
		FrameLayout.LayoutParams tsIconParam = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tsIconParam.gravity = Gravity.CENTER;
		themeStoreIcon.setLayoutParams(tsIconParam);

		themeStoreFrame.addView(themeStoreIcon);

		themeStoreIcon.getLayoutParams().width = (int) (screenHeight * 0.06);
		themeStoreIcon.getLayoutParams().height = (int) (screenHeight * 0.06);
	}

	/**
	 * Walks the view tree depth first. It detaches background drawable callbacks and clears image
	 * drawables, then empties each group once its children are done. AdapterView subclasses are
	 * not descended into, since removeAllViews throws for them.
	 */
	protected void recycleView(View view) {
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				recycleView(group.getChildAt(i));
			}
			if (!(view instanceof AbsSpinner) && !(view instanceof AbsListView)) {
				group.removeAllViews();
			}
		}
	}

	/**
	 * Builds the toolbar under the preview with four quarter-width buttons: duration, theme,
	 * animated theme and music, from left to right. Each button resets the other icons to their
	 * normal images and hides the other panels. The theme, animated-theme and music buttons also
	 * toggle their own panel.
	 */
	public void setupToolbar() {
		toolbar = FileUtils.createPanel(EditVideoActivity.this, 0, (int) (screenWidth + (int) (screenHeight * 0.09)), screenWidth,
				(int) (screenHeight * 0.09));

		toolbar.setBackgroundColor(Color.parseColor("#212121"));
		rootLayout.addView(toolbar);

		FrameLayout separate = AssetCopier.createLine(
				EditVideoActivity.this, 0, 0, screenWidth, 2);
		separate.setBackgroundColor(Color.parseColor("#368ec1"));
		toolbar.addView(separate);

		FrameLayout.LayoutParams toolbarParams = null;

		FrameLayout durationButton = new FrameLayout(EditVideoActivity.this);
		// Icons are a quarter of the width wide and 0.4 of that tall: 270 by 108 on a 1080-pixel
		// screen.
		toolbarParams = new FrameLayout.LayoutParams(screenWidth / 4,
				(int) (screenHeight * 0.09));
		toolbarParams.gravity = Gravity.LEFT
				| Gravity.CENTER_VERTICAL;
		durationButton.setLayoutParams(toolbarParams);

		durationIcon = new ImageView(EditVideoActivity.this);
		FrameLayout.LayoutParams durationParam = new FrameLayout.LayoutParams(
				screenWidth / 4, (screenWidth / 4) * 200 / 500);
		durationParam.gravity = Gravity.CENTER;
		durationIcon.setLayoutParams(durationParam);

		Glide.with(EditVideoActivity.this)
				.load(Uri.parse("file:///android_asset/icon_menu/icon_duration.png")).into(durationIcon);

		durationButton.addView(durationIcon);
		toolbar.addView(durationButton);

		// Releasing this button opens EditNewPhotoActivity on the current photo. The result
		// returns as REQUEST_EDIT_PHOTO and replaces both photo paths.
		durationButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_DOWN: {

					Glide
							.with(EditVideoActivity.this)
							.load(Uri.parse("file:///android_asset/icon_menu/icon_duration_press.png"))
							.into(durationIcon);

					break;
				}
				case MotionEvent.ACTION_UP: {

					Glide
							.with(EditVideoActivity.this)
							.load(Uri.parse("file:///android_asset/icon_menu/icon_duration.png"))
							.into(durationIcon);
					Glide.with(EditVideoActivity.this)
							.load(Uri.parse("file:///android_asset/icon_menu/icon_theme.png"))
							.into(themeIcon);
					Glide
							.with(EditVideoActivity.this)
							.load(Uri.parse("file:///android_asset/icon_menu/icon_ani_theme.png"))
							.into(aniThemeIcon);
					Glide.with(EditVideoActivity.this)
							.load(Uri.parse("file:///android_asset/icon_menu/icon_music.png"))
							.into(musicIcon);

					themePanel.setVisibility(View.INVISIBLE);
					musicPanel.setVisibility(View.INVISIBLE);
					durationPanel.setVisibility(View.INVISIBLE);
					aniThemePanel.setVisibility(View.INVISIBLE);

					Intent i = new Intent(EditVideoActivity.this, EditNewPhotoActivity.class);
					i.putExtra("link", session.previewPath);
					i.putExtra("flag", true);
					startActivityForResult(i, REQUEST_EDIT_PHOTO);

					break;
				}

				}
				return true;
			}

		});

		FrameLayout themeButton = new FrameLayout(EditVideoActivity.this);
		toolbarParams = new FrameLayout.LayoutParams(screenWidth / 4,
				(screenWidth / 4) * 200 / 500);
		toolbarParams.gravity = Gravity.LEFT
				| Gravity.CENTER_VERTICAL;
		// The theme button sits a quarter of the width in from the left, and the animated-theme
		// button a quarter in from the right, so the two fill the middle slots.
		toolbarParams.leftMargin = screenWidth / 4;
		themeButton.setLayoutParams(toolbarParams);
		themeIcon = new ImageView(EditVideoActivity.this);
		FrameLayout.LayoutParams themeLParam = new FrameLayout.LayoutParams(
				screenWidth / 4, (screenWidth / 4) * 200 / 500);
		themeLParam.gravity = Gravity.CENTER;
		themeIcon.setLayoutParams(themeLParam);

		Glide.with(EditVideoActivity.this)
				.load(Uri.parse("file:///android_asset/icon_menu/icon_theme.png")).into(themeIcon);

		themeButton.addView(themeIcon);
		toolbar.addView(themeButton);

		themeButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_UP: {

					Glide
							.with(EditVideoActivity.this)
							.load(Uri.parse("file:///android_asset/icon_menu/icon_duration.png"))
							.into(durationIcon);
					Glide
							.with(EditVideoActivity.this)
							.load(Uri.parse("file:///android_asset/icon_menu/icon_ani_theme.png"))
							.into(aniThemeIcon);
					Glide.with(EditVideoActivity.this)
							.load(Uri.parse("file:///android_asset/icon_menu/icon_music.png"))
							.into(musicIcon);

					musicPanel.setVisibility(View.INVISIBLE);
					durationPanel.setVisibility(View.INVISIBLE);
					aniThemePanel.setVisibility(View.INVISIBLE);

					if (themePanel.getVisibility() == View.VISIBLE) {
						themePanel.setVisibility(View.INVISIBLE);
						Glide.with(EditVideoActivity.this)
								.load(Uri.parse("file:///android_asset/icon_menu/icon_theme.png"))
								.into(themeIcon);
					} else {
						themePanel.setVisibility(View.VISIBLE);
						Glide
								.with(EditVideoActivity.this)
								.load(Uri.parse("file:///android_asset/icon_menu/icon_theme_press.png"))
								.into(themeIcon);
					}
					break;
				}

				}
				return true;
			}

		});

		FrameLayout animationButton = new FrameLayout(EditVideoActivity.this);
		toolbarParams = new FrameLayout.LayoutParams(screenWidth / 4,
				(screenWidth / 4) * 200 / 500);
		toolbarParams.gravity = Gravity.RIGHT
				| Gravity.CENTER_VERTICAL;
		toolbarParams.rightMargin = screenWidth / 4;
		animationButton.setLayoutParams(toolbarParams);

		aniThemeIcon = new ImageView(EditVideoActivity.this);
		FrameLayout.LayoutParams aniThemeParam = new FrameLayout.LayoutParams(
				screenWidth / 4, (screenWidth / 4) * 200 / 500);
		aniThemeParam.gravity = Gravity.CENTER;
		aniThemeIcon.setLayoutParams(aniThemeParam);

		// Starts with its pressed image because the animated-theme panel is the one panel that
		// setup leaves visible.
		Glide.with(EditVideoActivity.this)
				.load(Uri.parse("file:///android_asset/icon_menu/icon_ani_theme_press.png"))
				.into(aniThemeIcon);

		animationButton.addView(aniThemeIcon);
		toolbar.addView(animationButton);

		animationButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_UP: {
					try {
						Glide
								.with(EditVideoActivity.this)
								.load(Uri.parse("file:///android_asset/icon_menu/icon_theme.png"))
								.into(themeIcon);
						Glide
								.with(EditVideoActivity.this)
								.load(Uri.parse("file:///android_asset/icon_menu/icon_duration.png"))
								.into(durationIcon);
						Glide.with(EditVideoActivity.this)
								.load(Uri.parse("file:///android_asset/icon_menu/icon_music.png"))
								.into(musicIcon);

						musicPanel.setVisibility(View.INVISIBLE);
						durationPanel.setVisibility(View.INVISIBLE);
						themePanel.setVisibility(View.INVISIBLE);

						if (aniThemePanel.getVisibility() == View.VISIBLE) {
							aniThemePanel.setVisibility(View.INVISIBLE);
							Glide
									.with(EditVideoActivity.this)
									.load(Uri.parse("file:///android_asset/icon_menu/icon_ani_theme.png"))
									.into(aniThemeIcon);
						} else {
							aniThemePanel.setVisibility(View.VISIBLE);
							Glide
									.with(EditVideoActivity.this)
									.load(Uri.parse("file:///android_asset/icon_menu/icon_ani_theme_press.png"))
									.into(aniThemeIcon);
						}

					} catch (Exception ex) {

					}
					break;
				}

				}
				return true;
			}

		});

		FrameLayout musicButton = new FrameLayout(EditVideoActivity.this);
		toolbarParams = new FrameLayout.LayoutParams(screenWidth / 4,
				(screenWidth / 4) * 200 / 500);
		toolbarParams.gravity = Gravity.RIGHT
				| Gravity.CENTER_VERTICAL;
		musicButton.setLayoutParams(toolbarParams);
		musicIcon = new ImageView(EditVideoActivity.this);
		Glide.with(EditVideoActivity.this)
				.load(Uri.parse("file:///android_asset/icon_menu/icon_music.png")).into(musicIcon);
		FrameLayout.LayoutParams musicIconParam = new FrameLayout.LayoutParams(
				screenWidth / 4, (screenWidth / 4) * 200 / 500);
		musicIconParam.gravity = Gravity.CENTER;
		musicIcon.setLayoutParams(musicIconParam);

		musicButton.addView(musicIcon);

		musicIcon.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_UP: {
					Glide.with(EditVideoActivity.this)
							.load(Uri.parse("file:///android_asset/icon_menu/icon_ani_theme.png"))
							.into(aniThemeIcon);
					Glide.with(EditVideoActivity.this)
							.load(Uri.parse("file:///android_asset/icon_menu/icon_theme.png"))
							.into(themeIcon);
					Glide.with(EditVideoActivity.this)
							.load(Uri.parse("file:///android_asset/icon_menu/icon_duration.png"))
							.into(durationIcon);
					Glide.with(EditVideoActivity.this)
							.load(Uri.parse("file:///android_asset/icon_menu/icon_music.png"))
							.into(musicIcon);

					themePanel.setVisibility(View.INVISIBLE);
					durationPanel.setVisibility(View.INVISIBLE);
					aniThemePanel.setVisibility(View.INVISIBLE);

					// This button tests for INVISIBLE where the others test for VISIBLE; both act
					// as a toggle because panels are only ever set to these two states.
					if (musicPanel.getVisibility() == View.INVISIBLE) {
						musicPanel.setVisibility(View.VISIBLE);
						Glide.with(EditVideoActivity.this)
								.load(Uri.parse("file:///android_asset/icon_menu/icon_music_press.png"))
								.into(musicIcon);
					} else {
						musicPanel.setVisibility(View.INVISIBLE);
						Glide.with(EditVideoActivity.this)
								.load(Uri.parse("file:///android_asset/icon_menu/icon_music.png"))
								.into(musicIcon);
					}

					break;
				}

				}
				return true;
			}

		});
		toolbar.addView(musicButton);
	}

	/**
	 * Export confirmation dialog: a card 0.94 of the width wide and 2.2 times as wide as it is
	 * tall, with cancel at the bottom left and OK at the bottom right. On a 1080-pixel width it is
	 * 1015 by 461, with the divider 221 pixels down. OK closes the dialog and calls startExport.
	 */
	public void showExportDialog() {

		final Dialog dialog = new Dialog(EditVideoActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_show_music);
		dialog.getWindow()
				.setLayout((int) (screenWidth * 0.94),
						(int) (screenWidth * 0.94 / 2.2));

		int dialogWidth = (int) (screenWidth * 0.94);
		int dialogHeight = (int) (screenWidth * 0.94 / 2.2);

		FrameLayout dialogRoot = (FrameLayout) dialog
				.findViewById(R.id.layout_root_dialog);
		FrameLayout.LayoutParams roolDialogParam = new FrameLayout.LayoutParams(
				dialogWidth, dialogHeight);
		dialogRoot.setBackgroundColor(Color.parseColor("#ffffff"));

		FrameLayout line = new FrameLayout(EditVideoActivity.this);
		FrameLayout.LayoutParams lineParam = new FrameLayout.LayoutParams(
				dialogWidth, 2);
		lineParam.gravity = Gravity.TOP;
		lineParam.topMargin = (int) (dialogHeight * 0.48);
		line.setLayoutParams(lineParam);
		line.setBackgroundColor(Color.parseColor("#000000"));
		dialogRoot.addView(line);

		TextView dialogTitle = new TextView(EditVideoActivity.this);
		FrameLayout.LayoutParams dTitleParam = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dTitleParam.gravity = Gravity.TOP
				| Gravity.CENTER_HORIZONTAL;
		dTitleParam.topMargin = (int) (dialogHeight * 0.1);
		dialogTitle.setLayoutParams(dTitleParam);
		dialogTitle.setText("Export Video");
		dialogTitle.setTextColor(Color.parseColor("#484747"));
		dialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		dialogRoot.addView(dialogTitle);

		final FrameLayout cancelButton = new FrameLayout(
				EditVideoActivity.this);
		FrameLayout.LayoutParams cancelParam = new FrameLayout.LayoutParams(
				dialogWidth / 2, dialogHeight / 3);
		cancelParam.gravity = Gravity.BOTTOM
				| Gravity.LEFT;
		cancelButton.setLayoutParams(cancelParam);
		dialogRoot.addView(cancelButton);

		ImageView cancelIcon = FileUtils.createIcon(EditVideoActivity.this,
				0, 0, (int) (dialogHeight * 0.18), (int) (dialogHeight * 0.18));
		cancelIcon.setBackgroundResource(R.drawable.icon_cancel);
		cancelButton.addView(cancelIcon);

		// Tints the button on press and acts on release; returning true keeps the rest of the
		// gesture coming.
		cancelButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					cancelButton.setBackgroundColor(Color
							.parseColor("#faedfc"));
					break;
				}
				case MotionEvent.ACTION_UP: {
					cancelButton.setBackgroundColor(Color
							.parseColor("#ffffff"));

					dialog.dismiss();
					break;
				}
				}
				return true;
			}

		});

		final FrameLayout okButton = new FrameLayout(EditVideoActivity.this);
		FrameLayout.LayoutParams okParam = new FrameLayout.LayoutParams(
				dialogWidth / 2, dialogHeight / 3);
		okParam.gravity = Gravity.BOTTOM
				| Gravity.RIGHT;
		okButton.setLayoutParams(okParam);
		dialogRoot.addView(okButton);

		ImageView okIcon = FileUtils.createIcon(EditVideoActivity.this,
				0, 0, (int) (dialogHeight * 0.18), (int) (dialogHeight * 0.18));
		okIcon.setBackgroundResource(R.drawable.icon_ok);
		okButton.addView(okIcon);

		okButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					okButton.setBackgroundColor(Color.parseColor("#faedfc"));
					break;
				}
				case MotionEvent.ACTION_UP: {
					okButton.setBackgroundColor(Color.parseColor("#ffffff"));

					dialog.dismiss();
					startExport();

					break;
				}
				}
				return true;
			}

		});

		dialog.show();
	}

	/**
	 * Builds the top bar with a save button that opens the export dialog and a back button that
	 * asks before leaving. The save icon is 0.057 of the height tall and about 2.01 times as wide,
	 * 219 by 109 on a 1920-pixel height.
	 */
	public void setupTopBar() {
		topBar = FileUtils.createPanel(EditVideoActivity.this, 0, 0, screenWidth,
				(int) (screenHeight * 0.09));

		topBar.setBackgroundColor(Color.parseColor("#1d1d1d"));
		rootLayout.addView(topBar);

		FrameLayout.LayoutParams topBarButtonParams = null;

		FrameLayout nextButton = AssetCopier.createButtonFrame(
				EditVideoActivity.this, (int) (screenWidth * 0.02), 0,
				(int) (screenHeight * 0.057 * 450 / 224),
				(int) (screenHeight * 0.057));
		topBar.addView(nextButton);

		ImageView nextIcon = new ImageView(EditVideoActivity.this);

		topBarButtonParams = new FrameLayout.LayoutParams(
				(int) (screenHeight * 0.057 * 450 / 224),
				(int) (screenHeight * 0.057));
		topBarButtonParams.gravity = Gravity.CENTER;

		nextIcon.setLayoutParams(topBarButtonParams);

		Glide.with(EditVideoActivity.this)
				.load(Uri.parse("file:///android_asset/icon/icon_save_blue.png")).into(nextIcon);
		nextButton.addView(nextIcon);

		nextIcon.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_UP: {

					showExportDialog();

					break;
				}

				}
				return true;
			}

		});

		backButton = new ImageView(EditVideoActivity.this);
		Glide.with(EditVideoActivity.this)
				.load(Uri.parse("file:///android_asset/icon/icon_back_cirle.png"))
				.into(backButton);
		FrameLayout.LayoutParams backParam = new FrameLayout.LayoutParams(
				(int) (screenHeight * 0.06),
				(int) (screenHeight * 0.06));
		backParam.gravity = Gravity.LEFT
				| Gravity.CENTER_VERTICAL;
		backParam.leftMargin = screenWidth / 30;
		backButton.setLayoutParams(backParam);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showConfirmExitDialog();
			}

		});

		topBar.addView(backButton);
	}

	/**
	 * Non-cancelable confirmation for the back button; Yes opens GalleryActivity as a new task,
	 * which clears this screen from the stack.
	 */
	public void showConfirmExitDialog() {
		final Dialog dialog = new Dialog(EditVideoActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		dialog.setCancelable(false);

		TextView textview1 = (TextView) dialog.findViewById(R.id.message);
		TextView textview = (TextView) dialog.findViewById(R.id.title);
		Button buttonOk = (Button) dialog.findViewById(R.id.button2);
		Button buttonCancel = (Button) dialog.findViewById(R.id.next_button);
		RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.rlmain);

		textview.setText(styledTitle("Exit Without Save"));
		textview1.setText("Confirm Exit ?");
		dialog.show();

		buttonOk.setText(styledTitle("Yes"));
		buttonCancel.setText(styledTitle("No"));

		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent i = new Intent(EditVideoActivity.this,
						GalleryActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);

				startActivity(i);
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Wraps title in bold and underline spans that cover its whole length.
	 */
	public SpannableString styledTitle(String title) {
		SpannableString titleText = new SpannableString(title);
		titleText.setSpan(new StyleSpan(Typeface.BOLD), 0, titleText.length(),
				0);
		titleText.setSpan(new UnderlineSpan(), 0, titleText.length(), 0);
		return titleText;
	}

	/**
	 * Acts only on RESULT_OK; each request code updates the part of the screen that its picker
	 * changed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_EDIT_PHOTO) {
				// The edited photo becomes both the preview and the video source for the next
				// export.
				session.previewPath = data.getStringExtra("linksave");
				session.videoPath = data.getStringExtra("linksave");
				Glide.with(EditVideoActivity.this)
						.load(session.previewPath).into(previewView);
			}

			if (requestCode == REQUEST_MUSIC) {

				// The old player is released before the new track is loaded, so the old track
				// stops.
				if (mediaPlayer != null) {
					mediaPlayer.release();
				}
				// session.musicPath now holds the new music path; it is used by playback and the next
				// export.
				session.musicPath = data.getStringExtra("linkAudio");
				if (FileUtils.exists(session.musicPath)) {
					try {
						mediaPlayer = new MediaPlayer();
						mediaPlayer.setDataSource(session.musicPath);
						mediaPlayer.prepare();
						mediaPlayer.start();
						mediaPlayer.setLooping(true);

						String fullString = new File(session.musicPath).getName();
						String showString = (fullString.length() > 21) ? fullString
								.substring(fullString.length() - 20) : fullString;
						musicNameView.setText(showString);
						deleteMusicButton.setVisibility(View.VISIBLE);
					} catch (Exception e) {

					}
				}

				// Also stores the link_video extra in session.link.
				session.musicPath = data.getStringExtra("linkAudio");
				session.link = data.getStringExtra("link_video");

			}

			if (requestCode == REQUEST_THEME) {
				if (themeList == null) {
					return;
				}
				// Rebuilds the strip in the same order as setupThemePanel, so newly stored borders
				// appear.
				themeList.removeAllViews();
				addResetButton(themeList, R.drawable.icon_none, 0);

				addCustomThemes(themeList);
				addThemeStoreButton(themeList);
			}

			if (requestCode == REQUEST_ANI_THEME) {
				if (aniThemeList == null) {
					return;
				}
				// Rebuilds the strip in setupAniThemePanel's order and starts a new ThemeListTask
				// for the themes still to download.
				aniThemeList.removeAllViews();
				addMoreButton(aniThemeList);
				addNoneTheme(aniThemeList, R.drawable.icon_none, 0);
				addLocalThemes(aniThemeList);

				new ThemeListTask(EditVideoActivity.this).execute();
			}
		}
	}

	/**
	 * Restarts what onPause stopped. The active theme's frames are reloaded from
	 * session.theme.label, and a new looping player starts for session.musicPath when that file
	 * exists.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (session.theme != null) {
			LoadFramesTask aniLoadTack = new LoadFramesTask(
					session.theme.label);
			aniLoadTack.execute();
		}

		if (session.musicPath != null) {
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			if (session.musicPath != null
					&& FileUtils.exists(session.musicPath)) {
				try {
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setDataSource(session.musicPath);
					mediaPlayer.prepare();
					mediaPlayer.start();
					mediaPlayer.setLooping(true);

				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Stops frame playback and releases the player when the screen leaves the foreground; the
	 * timer is cancelled only while a theme is set.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		try {
			if (session.theme != null) {
				if (frameHandler != null && frameTask != null) {
					frameTimer.cancel();
					frameHandler.removeCallbacksAndMessages(null);
					frameTimer = null;
					frameTask.cancel();
					frameTask = null;
				}
			}
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {

		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The display size and the session must be set before the setup methods run, because those
		// methods size every view from screenWidth and screenHeight and read the session.
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_edit_video);
		Display display = getWindowManager().getDefaultDisplay();
		// Created on the main thread, so FrameHandler's messages are handled there.
		frameHandler = new FrameHandler();

		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		rootLayout = (FrameLayout) findViewById(R.id.layout_root);

		Intent i = getIntent();

		duration = i.getFloatExtra("KEY_DURATION", 1.0F);

		session = new MediaHolder();
		session.clear();

		// A theme chosen before this screen opened is taken over once, and the static field is
		// cleared. Its music.mp3, when present, becomes the track.
		if (MenuActivity.themeAnimation != null) {
			session.theme = MenuActivity.themeAnimation;

			if (FileUtils.exists(MenuActivity.themeAnimation.label + "/music.mp3")) {
				session.musicPath = MenuActivity.themeAnimation.label + "/music.mp3";
			}
			MenuActivity.themeAnimation = null;
		}
		// All three path fields start from KEY_LINK_VIDEO; the export later points videoPath at
		// its temp video.
		session.previewPath = getIntent().getStringExtra("KEY_LINK_VIDEO");
		session.videoPath = getIntent().getStringExtra("KEY_LINK_VIDEO");
		session.link = getIntent().getStringExtra("KEY_LINK_VIDEO");

		// FrameLayout draws later children on top, so the panels added after the preview appear
		// over it. setupMusicPanel reads session.musicPath, so the session is filled first.
		setupToolbar();
		setupPreview();
		setupSeekBar();
		setupTopBar();
		setupThemePanel();
		setupAniThemePanel();
		setupMusicPanel();

		rootLayout.setBackgroundColor(Color.parseColor("#212121"));

		// Requested at the end of onCreate; runFfmpegCommands checks it only after an export has
		// finished.
		adInterstitial = new com.google.android.gms.ads.InterstitialAd(EditVideoActivity.this);
		adInterstitial.setAdUnitId(AppConstants.INTERSTITIAL_AD_UNIT);
		com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
			.a();
		adInterstitial.loadAd(adRequest);
	}

	/**
	 * Builds the square preview at y equal to 0.09 of the height, three full-size layers deep: the
	 * photo, the border overlay above it and the animated frames on top. finish() only schedules
	 * the close, so the rest of this method still runs when the photo is missing.
	 */
	public void setupPreview() {
		previewContainer = FileUtils
				.createPanel(EditVideoActivity.this, 0, (int) (screenHeight * 0.09),
						screenWidth, screenWidth);
		previewContainer.setBackgroundColor(Color.BLUE);
		rootLayout.addView(previewContainer);

		previewView = FileUtils.createImageView(EditVideoActivity.this,
				0, 0, screenWidth, screenWidth);
		previewContainer.addView(previewView);

		previewOverlay = FileUtils
				.createLayer(EditVideoActivity.this, 0, 0, screenWidth,
						screenWidth);
		previewContainer.addView(previewOverlay);

		previewFrame = FileUtils
				.createLayer(EditVideoActivity.this, 0, 0, screenWidth,
						screenWidth);
		previewContainer.addView(previewFrame);

		if (!FileUtils.exists(session.previewPath)) {
			Toast.makeText(EditVideoActivity.this,
					"Video can't create", Toast.LENGTH_SHORT).show();
			finish();
		}

		Glide.with(EditVideoActivity.this)
				.load(session.videoPath).into(previewView);

	}

	/**
	 * Builds one command that lays the frames in session.theme.label (d%d.png) over videoPath and
	 * writes savePath at 640x640. Returns a one-item list, or null on any exception, such as
	 * session.theme being null.
	 */
	public ArrayList<String> buildFfmpegCommand(String videoPath, String savePath) {
		ArrayList<String> list = new ArrayList<String>();
		try {
			String png = session.theme.label + "/d%d.png";

			// 12000 ms divided by 1000 gives 12, so the looped frame input is cut off after 12
			// seconds.
			long durationSeconds = (int) 12000L / 1000;
			// Everything is drawn on a blank 640x640 canvas. The video is scaled to width 640 with
			// an even height, then the frames, scaled to 640x640, go on top, both at 0,0.
			// shortest=1 on the first overlay ends it with the video, since the blank source never
			// ends. The string is split on single spaces, so no path may contain a space.
			String command = "-i "
					+ videoPath
					+ " "
					+ "-loop 1 -t "
					+ durationSeconds
					+ " -r 24"
					+ " -i "
					+ png
					+ " "
					+ "-filter_complex nullsrc=size=640x640"
					+ "[base];"
					+ "[0:v]setpts=PTS-STARTPTS,scale=640"
					+ ":-2[upperleft];"
					+ "[1:v]setpts=PTS-STARTPTS,scale=640:640"
					+ "[upperright];"
					+ "[base][upperleft]overlay=shortest=1:x=0:y=0[tmp1];"
					+ "[tmp1][upperright]overlay=shortest=0:x=0:y=0 -vcodec mpeg4 -q:v 3 -acodec copy "
					+ savePath;

			list.add(command);
		} catch (Exception e) {
			list = null;
		}
		return list;

	}

	/**
	 * Writes arg0 as a quality-100 JPEG named finalIndex plus AppConstants.IMAGE_EXTENSION in
	 * folder, and returns its path, or an empty string when writing fails.
	 */
	public String saveBitmapFrame(Bitmap arg0, int finalIndex, String folder) {
		StoragePaths.createAppDirectories();
		File dir = new File(folder);
		File file = new File(dir, finalIndex + AppConstants.IMAGE_EXTENSION);
		FileOutputStream fOut;
		try {
			fOut = new FileOutputStream(file);
			arg0.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return file.toString();
	}

	/**
	 * Entry point of every export: playback is halted and a Saving dialog shown first. An active
	 * theme then hands off to ExportVideoTask, and a border builds the basic video, border and
	 * optional audio commands. With neither, only music is added to the basic video, and with no
	 * music either the method only shows a toast.
	 */
	public void startExport() {
		try {
			if (session.theme != null) {
				if (frameHandler != null && frameTask != null) {
					frameTimer.cancel();
					frameHandler.removeCallbacksAndMessages(null);
					frameTimer = null;
					frameTask.cancel();
					frameTask = null;
				}
			}
			if (mediaPlayer != null) {
				mediaPlayer.pause();
			}
		} catch (Exception e) {
		}

		progressDialog = ProgressDialog.show(EditVideoActivity.this,
				"Saving Video...", "", true);
		progressDialog.show();

		ArrayList<String[]> list = new ArrayList<String[]>();

		// ExportVideoTask builds its own command list and reuses the dialog shown above.
		if (session.theme != null) {
			ExportVideoTask exTask = new ExportVideoTask(
					session.theme.label);
			exTask.execute();
			return;
		}

		if (session.border != null) {
			StoragePaths.createAppDirectories();
			FileUtils.deleteFile(new File(StoragePaths.getPhotoCollageFile("outfinal.mp4")));
			StoragePaths.getOutputTempFile("outtemp.mp4");
			FileUtils.deleteFile(new File(StoragePaths.getOutputTempDir()));
			FileUtils.deleteFile(new File(StoragePaths.getInputImageDir()));
			Bitmap bitmap = AssetCopier.scaleBitmap(
					AssetCopier.getBitmap(previewView), 640, 640);
			if (bitmap == null) {
				progressDialog.dismiss();
				return;
			}
			saveBitmapFrame(bitmap, 0, StoragePaths.getInputImageDir());
			saveBitmapFrame(bitmap, 1, StoragePaths.getInputImageDir());
			FileUtils.recycleBitmap(bitmap);

			String imagePattern = StoragePaths.getInputImagePattern();
			String workingVideoPath = StoragePaths
					.getOutputTempFile("temp_basic1.mp4");
			// The border commands below read session.videoPath, so it must already name the basic
			// video.
			session.videoPath = workingVideoPath;
			String createBasicVideoCmd = "-framerate 1/12 -start_number 0 -i "
					+ imagePattern + " -vcodec mpeg4 -q:v 1 -r 24"
					+ " -preset ultrafast -pix_fmt yuv420p -vf scale=640x640"
					+ " " + workingVideoPath;
			String[] createBasicVideoCmdArr = createBasicVideoCmd.split(" ");
			list.add(createBasicVideoCmdArr);

			String pngFrameVideoPath;
			String newPath = StoragePaths.getOutputTempFile("addframe.mp4");
			pngFrameVideoPath = newPath;

			// The border commands sit between the basic video and the audio step; their output,
			// addframe.mp4, is what the merge or the copy reads.
			ArrayList<String> command = VideoExportHelper.exportVideo(
					EditVideoActivity.this, session.videoPath, newPath);
			for (int i = 0; i < command.size(); i++) {
				String s = command.get(i);
				String[] cmdArray = s.split(" ");
				list.add(cmdArray);
			}

			if (session.musicPath != null
					&& FileUtils.exists(session.musicPath)) {
				String savePath = StoragePaths.getPhotoCollageFile("outfinal.mp4");

				// Same music rules as ExportVideoTask: a 0 ms length stops the export, 12 seconds
				// or more is merged directly, and a shorter track is repeated first.
				long audioDuration = getMediaDuration(session.musicPath);

				if (audioDuration == 0L) {
					Toast.makeText(EditVideoActivity.this, "Can't use this music, please choice again!",
							Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
					return;
				}

				if (12000L <= audioDuration) {
					list.add(VideoExportHelper.buildMergeAudioCommand(
							pngFrameVideoPath, session.musicPath, savePath,
							12000L, audioDuration));
					runFfmpegCommands(0, list, savePath);
				} else {
					// repeat the audio until it covers the 12 second video
					int copyCount = 1;
					long totalDuration;
					do {
						copyCount++;
						totalDuration = copyCount * audioDuration;
					} while (totalDuration < 12000L);

					String filter = "concat:" + session.musicPath;
					for (int i = 2; i <= copyCount; i++) {
						filter += "|" + session.musicPath;
					}

					File fileWave = new File(session.musicPath);
					// On this path the concatenated audio is named finalMer plus the track's file
					// name, so song.mp3 becomes finalMersong.mp3.
					String outputAudio = StoragePaths
							.getOutputTempFile("finalMer" + fileWave.getName());

					String[] concatAudioCmdArr = { "-i", filter, "-c", "copy",
							outputAudio };

					String[] cmdArr = VideoExportHelper
							.buildMergeAudioCommand(pngFrameVideoPath,
									outputAudio, savePath, 12000L,
									totalDuration);

					list.add(concatAudioCmdArr);
					list.add(cmdArr);

					runFfmpegCommands(0, list, savePath);
				}
			} else {
				// Without music the bordered video is the result, copied into the collage folder.
				String savePath = StoragePaths.getPhotoCollageFile("outfinal.mp4");
				list.add(new String[] { "-i", pngFrameVideoPath, "-c", "copy", savePath });
				runFfmpegCommands(0, list, savePath);
			}
		}

		// Reached after the border branch as well, but session.border is unchanged there, so this
		// block runs only when no border is set.
		if (session.border == null) {

			String videoPath = session.videoPath;
			StoragePaths.createAppDirectories();
			FileUtils.deleteFile(new File(StoragePaths.getPhotoCollageFile("outfinal.mp4")));
			StoragePaths.getOutputTempFile("outtemp.mp4");
			FileUtils.deleteFile(new File(StoragePaths.getOutputTempDir()));
			FileUtils.deleteFile(new File(StoragePaths.getInputImageDir()));
			Bitmap bitmap = AssetCopier.scaleBitmap(
					AssetCopier.getBitmap(previewView), 640, 640);
			if (bitmap == null) {
				progressDialog.dismiss();
				return;
			}
			saveBitmapFrame(bitmap, 0, StoragePaths.getInputImageDir());
			saveBitmapFrame(bitmap, 1, StoragePaths.getInputImageDir());
			FileUtils.recycleBitmap(bitmap);
			String imagePattern = StoragePaths.getInputImagePattern();
			String workingVideoPath = StoragePaths
					.getOutputTempFile("temp_basic1.mp4");
			session.videoPath = workingVideoPath;
			String createBasicVideoCmd = "-framerate 1/12 -start_number 0 -i "
					+ imagePattern + " -vcodec mpeg4 -q:v 1 -r 24"
					+ " -preset ultrafast -pix_fmt yuv420p -vf scale=640x640"
					+ " " + workingVideoPath;
			String[] createBasicVideoCmdArr = createBasicVideoCmd.split(" ");

			if (session.musicPath != null
					&& FileUtils.exists(session.musicPath)) {
				// the merge below reads the basic video, so it has to be built first
				list.add(createBasicVideoCmdArr);

				StoragePaths.getOutputTempFile("outfinal.mp4");
				String savePath = StoragePaths.getPhotoCollageFile("outfinal.mp4");

				long audioDuration = getMediaDuration(session.musicPath);

				if (audioDuration == 0L) {
					Toast.makeText(EditVideoActivity.this, "Can't use this music, please choice again!",
							Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
					return;
				}

				if (12000L <= audioDuration) {
					list.add(VideoExportHelper.buildMergeAudioCommand(
							session.videoPath, session.musicPath, savePath,
							12000L, audioDuration));
					runFfmpegCommands(0, list, savePath);
				} else {
					// repeat the audio until it covers the 12 second video
					int copyCount = 1;
					long totalDuration;
					do {
						copyCount++;
						totalDuration = copyCount * audioDuration;
					} while (totalDuration < 12000L);

					String filter = "concat:" + session.musicPath;
					for (int i = 2; i <= copyCount; i++) {
						filter += "|" + session.musicPath;
					}

					File fileWave = new File(session.musicPath);
					String outputAudio = StoragePaths
							.getOutputTempFile("finalMer" + fileWave.getName());

					String[] concatAudioCmdArr = { "-i", filter, "-c", "copy",
							outputAudio };

					String[] cmdArr = VideoExportHelper.buildMergeAudioCommand(
							session.videoPath, outputAudio, savePath,
							12000L, totalDuration);

					list.add(concatAudioCmdArr);
					list.add(cmdArr);

					runFfmpegCommands(0, list, savePath);
				}

				// The chain started above runs asynchronously. This swaps in a new dialog, and the
				// chain's final onFinish closes whichever dialog the field holds at that point.
				progressDialog.dismiss();
				progressDialog = ProgressDialog.show(EditVideoActivity.this,
						"Saving Video...", "", true);
				progressDialog.show();
			} else {

				// No theme, no border and no music: the dialog is closed and the user is asked to
				// apply an effect instead of exporting.
				try {
					progressDialog.dismiss();
					progressDialog = null;
				} catch (Exception e) {

				}
				Toast.makeText(EditVideoActivity.this, "_Apply Effect To Photo",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	/**
	 * Dialog shown for the back key. OK clears the session and the still and temp folders, then
	 * opens MenuActivity as a new task; cancel only closes the dialog. Its card is 0.9 of the
	 * width wide and a third of that tall, 972 by 324 on a 1080-pixel screen.
	 */
	public void showExitDialog() {

		final Dialog dialog = new Dialog(EditVideoActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_show_music);
		dialog.getWindow().setLayout((int) (screenWidth * 0.9),
				(int) (screenWidth * 0.9 / 3.0));
		int dialogWidth = (int) (screenWidth * 0.9);
		int dialogHeight = (int) (screenWidth * 0.9 / 3.0);

		FrameLayout dialogRoot = (FrameLayout) dialog
				.findViewById(R.id.layout_root_dialog);
		FrameLayout.LayoutParams roolDialogParam = new FrameLayout.LayoutParams(
				dialogWidth, dialogHeight);
		dialogRoot.setBackgroundColor(Color.parseColor("#ffffff"));

		FrameLayout dialogLayoutBg = new FrameLayout(EditVideoActivity.this);
		FrameLayout.LayoutParams dlBgParam = new FrameLayout.LayoutParams(
				dialogWidth, (int) (dialogHeight * 0.2));
		dlBgParam.gravity = Gravity.TOP;
		dialogLayoutBg.setLayoutParams(dlBgParam);
		dialogLayoutBg.setBackgroundColor(Color.parseColor("#ece8ed"));

		dialogRoot.addView(dialogLayoutBg);

		TextView dialogTitle = new TextView(EditVideoActivity.this);
		FrameLayout.LayoutParams dTitleParam = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dTitleParam.gravity = Gravity.TOP
				| Gravity.LEFT;
		dTitleParam.leftMargin = (int) (dialogWidth * 0.05);
		dialogTitle.setLayoutParams(dTitleParam);
		dialogTitle.setText("Exit without save?");
		dialogTitle.setTextColor(Color.parseColor("#484747"));
		dialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		dialogRoot.addView(dialogTitle);

		final FrameLayout cancelButton = new FrameLayout(
				EditVideoActivity.this);
		FrameLayout.LayoutParams cancelParam = new FrameLayout.LayoutParams(
				dialogWidth / 2, (int) (dialogHeight * 0.4));
		cancelParam.gravity = Gravity.BOTTOM
				| Gravity.LEFT;
		cancelButton.setLayoutParams(cancelParam);
		dialogRoot.addView(cancelButton);

		ImageView cancelIcon = FileUtils.createImageView(EditVideoActivity.this,
				0, 0, (int) (dialogHeight * 0.23), (int) (dialogHeight * 0.23));
		cancelIcon.setBackgroundResource(R.drawable.icon_cancel);
		cancelButton.addView(cancelIcon);

		cancelButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					cancelButton.setBackgroundColor(Color
							.parseColor("#faedfc"));
					break;
				}
				case MotionEvent.ACTION_UP: {
					cancelButton.setBackgroundColor(Color
							.parseColor("#ffffff"));
					dialog.dismiss();
					break;
				}
				}
				return true;
			}

		});

		final FrameLayout okButton = new FrameLayout(EditVideoActivity.this);
		FrameLayout.LayoutParams okParam = new FrameLayout.LayoutParams(
				dialogWidth / 2, (int) (dialogHeight * 0.4));
		okParam.gravity = Gravity.BOTTOM
				| Gravity.RIGHT;
		okButton.setLayoutParams(okParam);
		dialogRoot.addView(okButton);

		ImageView okIcon = FileUtils.createImageView(EditVideoActivity.this,
				0, 0, (int) (dialogHeight * 0.23), (int) (dialogHeight * 0.23));
		okIcon.setBackgroundResource(R.drawable.icon_ok);
		okButton.addView(okIcon);

		okButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					okButton.setBackgroundColor(Color.parseColor("#faedfc"));
					break;
				}
				case MotionEvent.ACTION_UP: {
					okButton.setBackgroundColor(Color.parseColor("#ffffff"));
					dialog.dismiss();

					session.clear();
					FileUtils.deleteFile(new File(StoragePaths.getInputImageDir()));
					FileUtils.deleteFile(new File(StoragePaths.getOutputTempDir()));

					Intent i = new Intent(EditVideoActivity.this,
							MenuActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);

					startActivity(i);
					break;
				}
				}
				return true;
			}

		});
		dialog.show();

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Builds the seek bar strip at 0.08 of the height, and places the play button over the lower
	 * left corner of the preview.
	 */
	public void setupSeekBar() {
		FrameLayout seekBarMain = AssetCopier.createBarFrame(
				EditVideoActivity.this, 0, (int) (screenHeight * 0.08),
				screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		seekBarMain.setBackgroundColor(Color.parseColor("#e6f1f1"));
		rootLayout.addView(seekBarMain);

		seekBar = new SeekBar(EditVideoActivity.this);
		FrameLayout.LayoutParams seekBarParam = new FrameLayout.LayoutParams(
				screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		seekBarParam.gravity = Gravity.CENTER;
		seekBar.setLayoutParams(seekBarParam);
		seekBar.setProgressDrawable(getResources().getDrawable(
				R.drawable.progress_drawable));
		// No thumb is drawn; the bar shows only its progress drawable.
		seekBar.setThumb(null);

		seekBarMain.addView(seekBar);

		playButton = new ImageView(EditVideoActivity.this);
		FrameLayout.LayoutParams playParam = new FrameLayout.LayoutParams(
				(int) (screenWidth * 0.12), (int) (screenWidth * 0.12));
		playButton.setAlpha(0.3F);
		playButton.setBackgroundResource(R.drawable.icon_play);
		playButton.getBackground().setDither(true);
		playParam.gravity = Gravity.LEFT
				| Gravity.TOP;
		playParam.leftMargin = (int) (screenWidth * 0.02);
		// The preview's bottom edge, the width plus 0.09 of the height, minus 0.14 of the width
		// leaves a gap of 0.02 of the width under the button, which is 0.12 of the width tall. On
		// 1080x1920 the button spans y 1101 to 1230, 22 pixels above the preview's bottom edge at
		// 1252.
		playParam.topMargin = (int) (screenWidth + screenHeight * 0.09 - screenWidth * 0.14);
		playButton.setLayoutParams(playParam);
		rootLayout.addView(playButton);

		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// When paused is true a tap releases the player; otherwise it starts a new looping
				// player from session.musicPath. The flag flips on every tap.
				if (paused) {
					playButton.setBackgroundResource(R.drawable.icon_pause);
					playButton.setAlpha(0.8F);
					if (mediaPlayer != null) {
						mediaPlayer.release();
					}
				} else {
					try {
						playButton.setBackgroundResource(R.drawable.icon_play);
						playButton.setAlpha(0.8F);
						if (session.musicPath != null) {
							if (mediaPlayer != null) {
								mediaPlayer.release();
							}
							mediaPlayer = new MediaPlayer();
							mediaPlayer.setDataSource(session.musicPath);
							mediaPlayer.prepare();
							mediaPlayer.start();
							mediaPlayer.setLooping(true);
						}
					} catch (Exception ex) {
					}
				}
				paused = !paused;

			}
		});

	}

	/**
	 * Runs on the Timer thread. It only posts a message; all view work, and advancing frameIndex,
	 * happens in FrameHandler.
	 */
	private class FrameTimerTask extends TimerTask {
		@Override
		public void run() {
			frameHandler.sendEmptyMessage(frameIndex); // Send the Message
														// to
														// Handler
		}
	}

	/**
	 * Created in onCreate, so it handles messages on the main thread. It draws the field
	 * frameIndex, not msg.what, then advances it.
	 */
	private class FrameHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// With three frames, ticks draw indices 0, 1 and 2, and the fourth tick only
				// resets frameIndex to 0, so one loop takes four 60 ms ticks. While framesEnabled
				// is false, every tick resets the index and nothing is drawn.
				if (frameIndex >= 0 && frameIndex < themeFrames.size()
						&& framesEnabled) {
					// Paths containing .png are decoded with BitmapFactory; any other path goes
					// through AssetCopier.decodeBitmap.
					if (themeFrames.get(frameIndex).contains(".png")) {
						Bitmap bitmap = BitmapFactory
								.decodeFile(themeFrames.get(frameIndex));
						if (previewImage != null) {
							previewImage.setImageBitmap(bitmap);
						}
					} else {
						Bitmap bitmap = AssetCopier
								.decodeBitmap(themeFrames
										.get(frameIndex));
						if (previewImage != null) {
							previewImage.setImageBitmap(bitmap);
						}
					}
					frameIndex++;
				} else {
					frameIndex = 0;
				}

				Log.v("Loaing Image: ", "" + frameIndex);

			} catch (Exception ex) {
				Log.v("Exception in Handler ", ex.getMessage());
			}

		}
	}

	/**
	 * Parses filePath as a Uri and reads the duration metadata in milliseconds. Any failure,
	 * including a missing or non-numeric value, returns 0, which the exports treat as unusable
	 * music.
	 */
	public long getMediaDuration(String filePath) {

		int timeInMilliseconds = 0;

		try {
			Uri uri = Uri.parse(filePath);
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			mmr.setDataSource(EditVideoActivity.this, uri);
			timeInMilliseconds = Integer
					.parseInt(mmr
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			mmr.release();
			return timeInMilliseconds;

		} catch (Exception e) {

		}
		return 0;

	}

	/**
	 * Fetches the remote theme list on a background thread, then on the main thread adds a
	 * download thumbnail for each theme not yet on disk. The constructor empties themeItems on the
	 * caller's thread before the fetch starts.
	 */
	public class ThemeListTask extends AsyncTask<String, String, String> {

		Context context;

		private String requestUrl;
		public ArrayList<HashMap<String, String>> themeMaps;
		JsonParser jsonParser = new JsonParser();
		JSONArray themeArray = null;

		public ThemeListTask(Activity mainActivity) {
			this.context = mainActivity;
			requestUrl = StoragePaths.getAniWorldCupUrl();

			themeItems.clear();

		}

		/**
		 * Fetches the theme list and keeps the themes that are not downloaded yet.
		 * */
		@Override
		protected String doInBackground(String... args) {

			themeMaps = new ArrayList<HashMap<String, String>>();
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// A GET with no parameters. A null reply ends the task with an empty themeMaps, so
			// onPostExecute adds nothing.
			JSONObject json = jsonParser.requestJson(requestUrl, "GET", params);

			if (json == null) {
				return "";
			}

			Log.d("All Products: ", json.toString());

			try {
				// The reply must carry success equal to 1 and an array table_world_cup of objects
				// with id, icon and link. Any other success value shows Load Error on the main
				// thread.
				int success = json.getInt("success");

				if (success == 1) {
					themeArray = json.getJSONArray("table_world_cup");
					context.getPackageName();
					Environment.getExternalStorageDirectory().getPath();

					for (int i = 0; i < themeArray.length(); i++) {
						JSONObject c = themeArray.getJSONObject(i);

						String id = c.getString("id");
						String icon = c.getString("icon");
						String link = c.getString("link");

						StoragePaths.createAppDirectories();

						// Themes whose folder already holds a first frame are left out, so only
						// missing themes get a download thumbnail.
						if (!FileUtils.exists(StoragePaths.getAniThemeFile(link + "/d1.pn"))
								&& !FileUtils.exists(StoragePaths.getAniThemeFile(link + "/d1.png"))) {
							HashMap<String, String> map = new HashMap<String, String>();

							map.put("id", id);
							map.put("icon", icon);
							map.put("link", link);

							themeMaps.add(map);

						}
					}
				} else {
					EditVideoActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "Load Error",
									Toast.LENGTH_SHORT).show();
						}
					});

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String file_url) {

			// Runs on the main thread, so thumbnails can be added to aniThemeList here.
			if (themeMaps.size() == 0) {
				return;
			}

			for (int i = 0; i < themeMaps.size(); i++) {
				String pid = themeMaps.get(i).get("link");
				String icon = themeMaps.get(i).get("icon");

				// Records each listed theme's link and icon in themeItems, with the four float
				// fields set to zero, before adding its thumbnail.
				ThemeItem item = new ThemeItem(pid, icon, 0.0F, 0.0F, 0.0F, 0.0F);
				themeItems.add(item);

				addDownloadedTheme(aniThemeList, pid, icon);

			}

		}
	}

}
