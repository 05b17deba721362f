/*
 * Shows the .jpg photos found in the image temp folder in a three-column grid and turns them into
 * a slideshow video when saved. Tapping a photo opens EditNewPhotoActivity, and onActivityResult
 * swaps the edited path into photoPaths and rebuilds the adapter. Saving runs startProcessing,
 * then ImageEncodeTask, which writes each photo as a numbered 480x480 JPEG off the UI thread, then
 * runFfmpegChain, which encodes the video and opens EditVideoActivity with its path and duration.
 * photoPaths and progressDialog are shared by all of these steps, and the dialog doubles as the
 * busy marker that keeps a second save from starting.
 */
package com.melvitor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.melvitor.adapters.grid.ImageGridAdapter2;
import com.melvitor.collagephoto.AssetCopier;
import com.melvitor.storage.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.a.a.e;

public class GridChangeActivity extends Activity {
    /**
     * Three-column grid filled by imageAdapter.
     */
    e gridView;
    /**
     * Full file paths in the order File.listFiles returned them, which the platform does not sort;
     * entries are replaced in place after edits.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();
    ImageGridAdapter2 imageAdapter;
    AdView adView;
    /**
     * Request code for EditNewPhotoActivity, checked again in onActivityResult.
     */
    final int requestCode = 1;
    /**
     * Seconds each photo is shown; it feeds "-framerate 1/duration" and is passed on as
     * KEY_DURATION.
     */
    float duration = 1;
    /**
     * Loaded in onCreate and reloaded in the close callback set in runFfmpegChain.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.grid_change_layout);

        FrameLayout mainLayout = (FrameLayout) findViewById(R.id.layoutRoot);
        // Header is 1/12 of the display height; the list fills what lies between it and the 1/10
        // bottom bar. At 1920 px the header is 160, the bar 192 and the list 1568 px tall starting
        // at 160.
        FrameLayout layout_header = AssetCopier.createTopLayout(this, 0, 0, MenuActivity.displayWidth, MenuActivity.displayHeight / 12);
        mainLayout.addView(layout_header);
        layout_header.setBackgroundColor(Color.parseColor("#000000"));

        ImageView ivSave = AssetCopier.createRightImage(this, (int) (MenuActivity.displayWidth * 0.03), 0,
                (int) (MenuActivity.displayHeight * 0.1), (int) (MenuActivity.displayHeight * 0.1));
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_save_blue.png")).into(ivSave);
        layout_header.addView(ivSave);

        ImageView ivCancel = AssetCopier.createLeftImage(this, (int) (MenuActivity.displayWidth * 0.03), 0,
                (int) (MenuActivity.displayHeight * 0.06), (int) (MenuActivity.displayHeight * 0.06));
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_back_cirle.png")).into(ivCancel);
        layout_header.addView(ivCancel);

        final FrameLayout layoutList = AssetCopier.createLayout(this, 0, MenuActivity.displayHeight / 12, MenuActivity.displayWidth,
                MenuActivity.displayHeight - MenuActivity.displayHeight / 12 - MenuActivity.displayHeight / 10);
        mainLayout.addView(layoutList);
        gridView = new e(this);
        gridView.setNumColumns(3);
        layoutList.addView(gridView);

        photoPaths.clear();
        File files = new File(StoragePaths.getImageTempDir());
        // listFiles returns null for a missing folder, which leaves the list empty.
        File[] list = files.listFiles();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                String link = list[i].getPath();
                // Matches ".jpg" anywhere in the path and is case-sensitive, so "a.JPG" is left
                // out.
                if (link.contains(".jpg")) {
                    photoPaths.add(link);
                }
            }
        }

        imageAdapter = new ImageGridAdapter2(GridChangeActivity.this, photoPaths, 3);
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                gridView.a(i);
                return true;
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes photoPaths directly, so the grid must show the list in the
                // same order.
                String link = photoPaths.get(position);
                Intent intent = new Intent(GridChangeActivity.this, EditNewPhotoActivity.class);
                intent.putExtra("link", link);
                intent.putExtra("flag", true);
                // flag true is sent with the path; the edited result comes back through
                // onActivityResult under this requestCode.
                startActivityForResult(intent, requestCode);
            }
        });
        Toast.makeText(this, "Hold and drag photo to Rearrange its", Toast.LENGTH_SHORT).show();
        ivSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startProcessing();
            }
        });

        FrameLayout layout_reorder = AssetCopier.createBottomLayout(this, 0, 0, MenuActivity.displayWidth, MenuActivity.displayHeight / 10);
        layout_reorder.setBackgroundColor(Color.parseColor("#000000"));
        mainLayout.addView(layout_reorder);
        TextView tvReorder = AssetCopier.createCenterText(this, 0, 0, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tvReorder.setText("Reorder");
        layout_reorder.addView(tvReorder);
        tvReorder.setTextAppearance(this, android.R.style.TextAppearance_Large);
        tvReorder.setTextColor(Color.parseColor("#ffffff"));
        tvReorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gridView.a(0);
            }
        });

        adView = new AdView(this);
        adView.setAdSize(AdSize.g);
        adView.setAdUnitId(AppConstants.BANNER_AD_UNIT);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        // The banner sits right under the header and overlaps the list until its load callback
        // moves the list down.
        params.topMargin = MenuActivity.displayHeight / 12;
        adView.setLayoutParams(params);
        mainLayout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder()
                .b("YOUR_TEST_DEVICE_ID")
                .a();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                Log.i("Ads", "onAdFailedToLoad");
            }

            @Override
            public void a() {
                Log.i("Ads", "onAdLoaded");
                // Shrink the grid so it starts below the loaded banner
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(MenuActivity.displayWidth,
                        MenuActivity.displayHeight - MenuActivity.displayHeight / 12 - MenuActivity.displayHeight / 10 - dpToPx(AdSize.a.a()));
                layoutParams.gravity = Gravity.TOP;
                layoutParams.topMargin = MenuActivity.displayHeight / 12 + dpToPx(AdSize.a.a());
                layoutList.setLayoutParams(layoutParams);
            }

            @Override
            public void b() {
                Log.i("Ads", "onAdOpened");
            }

            @Override
            public void d() {
                Log.i("Ads", "onAdLeftApplication");
            }

            @Override
            public void c() {
                Log.i("Ads", "onAdClosed");
            }
        });

        interstitialAd = new InterstitialAd(GridChangeActivity.this);
        interstitialAd.setAdUnitId(AppConstants.INTERSTITIAL_AD_UNIT);
        interstitialAd.loadAd(new AdRequest.Builder().a());
    }

    /**
     * Rounds to the nearest pixel: 50 dp at density 2.625 gives 131.25 + 0.5, truncated to 131.
     */
    public int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every list entry equal to "link" becomes "linksave". The adapter is then rebuilt from
        // the updated list rather than notified.
        if (data != null) {
            if (requestCode == GridChangeActivity.this.requestCode) {
                // The editor returns the new path as "linksave" alongside the original "link".
                String newLink = data.getStringExtra("linksave");
                String oldLink = data.getStringExtra("link");
                for (int i = 0; i < photoPaths.size(); i++) {
                    if (oldLink.equals(photoPaths.get(i))) {
                        photoPaths.set(i, newLink);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gridView.setAdapter(null);
                        imageAdapter.clear();
                        gridView.invalidateViews();
                        imageAdapter = new ImageGridAdapter2(GridChangeActivity.this, photoPaths, 3);
                        gridView.setAdapter(imageAdapter);
                    }
                });
            }
        }
    }

    /**
     * Non-null and showing while a save is running; set back to null when the task fails or the
     * ffmpeg chain ends.
     */
    ProgressDialog progressDialog;

    public void startProcessing() {
        // A second tap during a save returns here, so only one encode task runs at a time.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = ProgressDialog.show(this, "Copying files..", "", true);
        progressDialog.show();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
        // At least two photos are required; with zero or one the dialog closes again and a toast
        // asks for more.
        if (photoPaths.size() > 1) {
            new ImageEncodeTask().execute();
        } else {
            progressDialog.dismiss();
            progressDialog = null;
            Toast.makeText(this, "Select more 1 pictures", Toast.LENGTH_SHORT).show();
        }
    }

    public class ImageEncodeTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Set only in doInBackground and read in onPostExecute, which runs after it on the UI
         * thread.
         */
        boolean success = true;

        @Override
        protected Void doInBackground(Void... voids1) {
            int maxResolution;
            // The decode limit is the display width capped at 1080: 720 stays 720, 1440 becomes
            // 1080.
            if (MenuActivity.displayWidth > 1080) {
                maxResolution = 1080;
            } else {
                maxResolution = MenuActivity.displayWidth;
            }
            // Output and input folders are emptied first so frames from an earlier save cannot
            // join this video.
            FileUtils.deleteFile(new File(StoragePaths.getOutputTempDir()));
            FileUtils.deleteFile(new File(StoragePaths.getInputImageDir()));
            // Pre-incremented before each save, so frames are named from 1; three photos give
            // files 1, 2 and 3 with IMAGE_EXTENSION.
            int frame = 0;
            for (int i = 0; i < photoPaths.size(); i++) {
                String path = photoPaths.get(i);
                Bitmap bitmap = FileUtils.decodeBitmap(path, maxResolution);
                // A photo whose path contains "basic" must decode, prepare and scale to 480x480.
                // Any null result aborts the whole task with success false. Other (edited) photos
                // that decode are cropped and scaled the same way; those that fail to decode are
                // skipped, and the frames that follow keep the numbering without a gap.
                if (path.contains("basic")) {
                    if (bitmap == null) {
                        success = false;
                        return null;
                    }
                    bitmap = FileUtils.prepareBitmap(bitmap);
                    if (bitmap == null) {
                        success = false;
                        return null;
                    }
                    bitmap = AssetCopier.scaleBitmap(bitmap, 480, 480);
                    if (bitmap == null) {
                        success = false;
                        return null;
                    }
                    saveBitmap(bitmap, ++frame, StoragePaths.getInputImageDir());
                } else {
                    if (bitmap != null) {
                        saveBitmap(AssetCopier.scaleBitmap(FileUtils.prepareBitmap(bitmap), 480, 480), ++frame, StoragePaths.getInputImageDir());
                    }
                }
            }
            // The directories are recreated. Failures copying the "image" assets are ignored.
            StoragePaths.createAppDirectories();
            try {
                // The assets land in the same folder as the numbered frames, after them.
                AssetCopier.copyAssets(GridChangeActivity.this, getAssets(), "image", StoragePaths.getInputImageDir());
            } catch (Exception ex) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // On failure the dialog closes here because no ffmpeg run follows to close it.
            if (success == false) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                Toast.makeText(GridChangeActivity.this, "Can't pick phot", Toast.LENGTH_SHORT).show();
            } else {
                String inputPath = StoragePaths.getInputImagePattern();
                String outputFile = StoragePaths.getOutputTempFile("temp_basic1.mp4");
                // Input is read at 1/duration frames per second (duration 1 makes "1/1.0") and
                // written as mpeg4 at 15 fps; zoompan raises zoom by 0.002 per step and turns each
                // input frame into 25 output frames of 640x640.
                String ffmpegCmd = "-framerate 1/" + duration + " -start_number 0 -i " + inputPath + " -vcodec mpeg4 -q:v 1 -r 15 -preset ultrafast -pix_fmt yuv420p " +
                        "-filter_complex zoompan=z='zoom+0.002':d=25:s=640x640 " + outputFile;
                // Arguments are split on single spaces, so the input pattern and output path must
                // contain no spaces.
                String[] cmd = ffmpegCmd.split(" ");
                ArrayList<String[]> cmds = new ArrayList<String[]>();
                cmds.add(cmd);

                // One command in the list, so the chain finishes after its first run.
                runFfmpegChain(0, cmds, outputFile);
            }
        }
    }

    /**
     * Writes a quality-100 JPEG named fileName plus IMAGE_EXTENSION into path, asks the media
     * scanner to index it, recycles the bitmap only after compress, and returns the file path, or
     * "" when writing throws. The stream is closed by try-with-resources.
     */
    public String saveBitmap(Bitmap bitmap, int fileName, String path) {
        StoragePaths.createAppDirectories();
        File folder = new File(path);
        File file = new File(folder, fileName + AppConstants.IMAGE_EXTENSION);

        try (FileOutputStream stream1 = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream1);
            stream1.flush();
            scanMediaFile(file.toString());
            FileUtils.recycleBitmap(bitmap);
            return file.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    public void scanMediaFile(String fileName) {
        // From KitKat one file is scanned; older versions broadcast a media-mounted event for the
        // whole external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(fileName);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }


    // Runs the commands one after another; after the last one opens the video editor
    private void runFfmpegChain(final int sequence, final ArrayList<String[]> cmds, final String outputPath) {
        // Runs cmds[sequence] and keeps index one ahead; with one command, sequence 0 gives index
        // 1, which equals the size and ends the chain in onFinish.
        final int index = sequence + 1;
        try {
            AppInitializer.init(this);
            AppInitializer.ffmpeg.execute(cmds.get(index - 1), new FFmpegExecuteResponseHandler() {
                // Set when ffmpeg fails; onFinish() then ends the chain with a message.
                boolean failed;

                @Override
                public void onSuccess(String message) {

                }

                @Override
                public void onFailure(String message) {
                    failed = true;
                }

                @Override
                public void onProgress(String message) {
                    // Each ffmpeg output line replaces the dialog message, minus a known
                    // pixel-format warning; the dialog is non-null for the whole chain.
                    Log.d("TAG", "Started command : ffmpeg " + message);
                    progressDialog.setMessage("Processing\n" + message.replace("deprecated pixel format used, make sure you did set range correctly", ""));
                }

                @Override
                public void onFinish() {
                    // Only the last command, or a failed one, finishes the chain. When
                    // interstitialAd.a() holds, the editor is opened from the ad listener's c()
                    // callback, which also requests a new ad. Otherwise the editor opens right away.
                    if (index == cmds.size() || failed) {
                        try {
                            if (progressDialog != null) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        } catch (Exception ex) {
                        } finally {
                            progressDialog = null;
                        }
                        if (failed) {
                            Toast.makeText(GridChangeActivity.this, "Can't export video", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The temp image folder is removed once the video is made, so a save that
                        // fails keeps the photos for the next try.
                        FileUtils.deleteFile(new File(StoragePaths.getImageTempDir()));
                        if (interstitialAd != null && interstitialAd.a()) {
                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void c() {
                                    interstitialAd.loadAd(new AdRequest.Builder().a());
                                    Intent intent = new Intent(GridChangeActivity.this, EditVideoActivity.class);
                                    intent.putExtra("KEY_LINK_VIDEO", outputPath);
                                    intent.putExtra("KEY_DURATION", duration);
                                    startActivity(intent);
                                }
                            });
                            interstitialAd.b();
                            return;
                        }
                        Intent intent = new Intent(GridChangeActivity.this, EditVideoActivity.class);
                        intent.putExtra("KEY_LINK_VIDEO", outputPath);
                        intent.putExtra("KEY_DURATION", duration);
                        startActivity(intent);

                    } else {
                        // The next command starts only after this one finishes, with index as its
                        // sequence.
                        runFfmpegChain(index, cmds, outputPath);
                    }
                }

                @Override
                public void onStart() {

                }
            });
        } catch (FFmpegCommandAlreadyRunningException ex) {
            // Nothing runs, so the dialog closes and startProcessing takes the next tap.
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is first handed to the grid while its b() holds; otherwise the activity closes as
        // usual.
        if (gridView.b()) {
            gridView.a();
        } else {
            super.onBackPressed();
        }
    }
}
