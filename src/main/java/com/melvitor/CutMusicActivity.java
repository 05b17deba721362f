/*
 * Lets the user choose a start and end second within the audio file passed in the "audio" extra,
 * and hands that choice back to the calling activity. onCreate builds the screen: a centred circle
 * image, the header from buildHeader, a range bar, a bottom seek bar and a banner. It also starts
 * looped playback in a MediaPlayer, and finishes with a toast when the path is missing or the
 * player cannot be set up. The range bar keeps startSec and endSec, while the seek bar and
 * progressTask keep playback and the bar in step. TRIM returns path and range with RESULT_OK; back
 * finishes with no result.
 */
package com.melvitor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appyvet.rangebar.RangeBar;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.melvitor.collagephoto.AssetCopier;
import com.melvitor.storage.FileUtils;

import java.io.File;

public class CutMusicActivity extends Activity {
    /**
     * Children are added in the order circle image, header, bottom bar, banner, so later ones draw
     * over earlier ones where they overlap.
     */
    FrameLayout rootLayout;
    MediaPlayer mediaPlayer;
    /**
     * Returned unchanged as "trim_link" when TRIM is tapped.
     */
    String audioPath;
    /**
     * Whole seconds. They start at 0 and the truncated duration, so TRIM without touching the
     * range returns the full track; a 125400 ms file gives endSec 125.
     */
    int startSec = 0, endSec = 0;
    AdView adView;
    /**
     * Read once in onCreate; only buildHeader and the banner margin use these, the other views
     * size themselves from MenuActivity.displayWidth/displayHeight.
     */
    int screenWidth, screenHeight;
    /**
     * Works in milliseconds: progressTask sets its max to the player duration and its progress to
     * the current position.
     */
    SeekBar seekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_cut_audio);
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // The music background folder is deleted before createAppDirectories runs.
        FileUtils.deleteFile(new File(StoragePaths.getMusicBackgroundDir()));
        StoragePaths.createAppDirectories();

        audioPath = getIntent().getStringExtra("audio");
        // Returning here keeps the rest of onCreate from touching a null path; the lifecycle
        // methods check mediaPlayer for null for the same reason.
        if (audioPath == null) {
            Toast.makeText(this, "Can't pick", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        rootLayout = (FrameLayout) findViewById(R.id.layoutRoot);
        // Square image whose side is 70% of the display width.
        ImageView imageView = AssetCopier.createCenterImage(this, 0, 0, (int) (MenuActivity.displayWidth * 0.7), (int) (MenuActivity.displayWidth * 0.7));
        imageView.setBackgroundResource(R.drawable.cirle_music);
        rootLayout.addView(imageView);
        buildHeader();

        RangeBar rangeBar = (RangeBar) findViewById(R.id.rangebar);
        // Full width, 20% of the display height, lifted by 10% of the height so it sits directly
        // above the 10% bottom bar built below.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(MenuActivity.displayWidth, (int) (MenuActivity.displayHeight * 0.2));
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.bottomMargin = (int) (MenuActivity.displayHeight * 0.1);
        rangeBar.setLayoutParams(layoutParams);

        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(audioPath);
            // prepare() is synchronous, so start() can follow at once; looping keeps the track
            // playing while the user adjusts the range.
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setLooping(true);
            rangeBar.setTickStart(0f);
            // Integer division gives whole seconds for the last tick, matching endSec.
            rangeBar.setTickEnd(mediaPlayer.getDuration() / 1000);
            startSec = 0;
            endSec = mediaPlayer.getDuration() / 1000;
        } catch (Exception ex) {
            // A file that cannot be played is refused like a missing one.
            Toast.makeText(this, "Can't pick", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                startProgressUpdates();
            }
        });

        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int i, int i1, String s, String s1) {
                // Pin indices are stored as seconds and playback jumps to the left pin; a left pin
                // of 12 seeks to 12000 ms.
                mediaPlayer.seekTo(i * 1000);
                startSec = i;
                endSec = i1;
            }
        });

        // Bottom bar of 10% display height holding the decorative layer and the seek bar.
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(Color.parseColor("#e5c6b8"));
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(MenuActivity.displayWidth, (int) (MenuActivity.displayHeight * 0.1));
        layoutParams1.gravity = Gravity.BOTTOM;
        frameLayout.setLayoutParams(layoutParams1);
        rootLayout.addView(frameLayout);

        FrameLayout vuzaLayer = AssetCopier.createLayout(this, 0, 0, MenuActivity.displayWidth, (int) (MenuActivity.displayHeight * 0.1));
        vuzaLayer.setBackgroundResource(R.drawable.vuza_music);
        frameLayout.addView(vuzaLayer);

        seekBar = new SeekBar(this);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(MenuActivity.displayWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        seekBar.setLayoutParams(layoutParams2);
        seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_drawable));
        seekBar.setThumb(getResources().getDrawable(R.drawable.thumb_drawable));
        frameLayout.addView(seekBar);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // b is true only for user changes, so progressTask's setProgress calls never feed
                // back into seekTo.
                if (mediaPlayer != null && b) {
                    mediaPlayer.seekTo(i);
                    mediaPlayer.seekTo(i);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        adView = new AdView(this);
        adView.setAdSize(AdSize.g);
        adView.setAdUnitId(AppConstants.BANNER_AD_UNIT);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        // 8% of screen height equals the header height, placing the banner just under the header.
        params.topMargin = (int) (screenHeight * 0.08);
        adView.setLayoutParams(params);
        rootLayout.addView(adView);
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.b();
        }
        super.onPause();
        // Playback pauses with the activity; onResume restarts it.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.a();
        }
        if (mediaPlayer != null) {
            // Resuming always restarts from the range start, not from where playback paused; a
            // start of 12 s seeks to 12000 ms.
            mediaPlayer.start();
            mediaPlayer.seekTo(startSec * 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // Releases the player's native resources; the handler is then cleared so no queued
            // progressTask run stays pending.
            mediaPlayer.release();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Re-posts itself 1 ms later while a player exists, copying the position and duration in ms to
     * the seek bar; at 30500 ms of 125400 the thumb sits near 24%. With no player it clears every
     * pending callback instead.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (handler == null) {
                return;
            }
            if (mediaPlayer != null) {
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                seekBar.setMax(mediaPlayer.getDuration());
                handler.postDelayed(this, 1);
            } else if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    };
    /**
     * Created during construction on the main thread, so progressTask runs there and may touch
     * seekBar.
     */
    private Handler handler = new Handler();

    private void startProgressUpdates() {
        // First run after 10 ms; progressTask keeps itself going from then on.
        handler.postDelayed(progressTask, 10);
    }

    /**
     * Needs rootLayout and screenWidth/screenHeight set first. The header is 8% of screen height:
     * a square back icon 6.5% of height at 1/40 width from the left, the title at 20% width, and a
     * TRIM box 16% of height wide at the right.
     */
    public void buildHeader() {
        FrameLayout header = FileUtils.createHeaderLayout(CutMusicActivity.this, 0, 0, screenWidth, (int) (screenHeight * 0.08));
        header.setBackgroundColor(Color.parseColor("#e9f5f7"));
        rootLayout.addView(header);

        ImageView back = new ImageView(CutMusicActivity.this);
        back.setBackgroundResource(R.drawable.back_change);
        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams((int) (screenHeight * 0.065), (int) (screenHeight * 0.065));
        params3.gravity = Gravity.CENTER_VERTICAL;
        params3.leftMargin = screenWidth / 40;
        back.setLayoutParams(params3);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        header.addView(back);

        TextView textView = new TextView(CutMusicActivity.this);
        textView.setText("Trim Music");
        // The Context-taking setTextAppearance serves API levels below 23, the single-argument
        // form 23 and up.
        if (Build.VERSION.SDK_INT < 23) {
            textView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        } else {
            textView.setTextAppearance(android.R.style.TextAppearance_Medium);
        }
        textView.setTextColor(Color.parseColor("#4d4d4d"));
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        params2.leftMargin = (int) (screenWidth * 0.2);
        textView.setLayoutParams(params2);
        header.addView(textView);


        FrameLayout trim = AssetCopier.createRightLayout(CutMusicActivity.this, 0, 0, (int) (screenHeight * 0.16), (int) (screenHeight * 0.08));
        trim.setBackgroundColor(Color.parseColor("#069bad"));
        header.addView(trim);

        TextView trimText = new TextView(CutMusicActivity.this);
        trimText.setText("TRIM");
        if (Build.VERSION.SDK_INT < 23) {
            trimText.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        } else {
            trimText.setTextAppearance(android.R.style.TextAppearance_Medium);
        }
        trimText.setTextColor(Color.parseColor("#ffffff"));
        FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params4.gravity = Gravity.CENTER;
        trimText.setLayoutParams(params4);
        trim.addView(trimText);

        trim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The caller reads "trim_link", then "start_sec" and "end_sec" as int seconds.
                intent.putExtra("trim_link", audioPath);
                intent.putExtra("start_sec", startSec);
                intent.putExtra("end_sec", endSec);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
