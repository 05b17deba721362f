/*
 * Loads one photo named by an intent path, lets the user tint it with GPU filters or a bokeh image
 * and place stickers on it, then captures the composed frame and saves it as a JPEG. onCreate
 * builds the photo frame, the top save bar and the tab bar, then loadPhoto decodes the image
 * through Glide; the effect and sticker panels are built only inside that callback, so listeners
 * that use them need it to have run first. Sticker state is shared through currentOverlay, the
 * static activeOverlay and the static overlays list, which onCreate clears. Filters pass through
 * applyFilter, which swaps the GPUImageView filter and rebuilds the filterAdjuster driven by the
 * intensity bar. Saving puts the filtered bitmap into photoView, hides the GPU view, captures
 * photoFrame and writes it in SavePhotoTask, which then opens the save screen or returns the path
 * to the caller.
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
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.melvitor.collagephoto.AssetCopier;
import com.melvitor.overlay.OverlayBase;
import com.melvitor.overlay.OverlaySource;
import com.melvitor.overlay.OverlayView;
import com.melvitor.storage.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class EditNewPhotoActivity extends Activity {

	/**
	 * Static, so it is shared with every other user of this class; this screen only reads it, to
	 * switch it out of edit mode before another overlay is selected.
	 */
	public static OverlayBase activeOverlay;
	/**
	 * Stickers placed on the photo, in insertion order; onRaise moves an entry to the end. Because
	 * the list is static it would outlive this screen, so onCreate empties it.
	 */
	public static ArrayList<OverlayView> overlays = new ArrayList<>();

	/**
	 * alphaPanel is a top bar holding the sticker opacity slider that covers the save bar while a
	 * sticker is selected; the two tabs show which bottom panel is open through their background
	 * colour, #dfdfdf for open and white for closed.
	 */
	FrameLayout rootLayout, photoFrame, alphaPanel, stickerTab, effectTab,
			stickerBar;
	/**
	 * Created by createStylePanel as a child of stickerPanel and swapped with stickerBar whenever
	 * a style is opened or closed.
	 */
	public FrameLayout stylePanel;
	/**
	 * Pixel size of the default display, read once in onCreate; nearly every panel is sized as a
	 * fraction of it, for example the 0.09 bars come to 172 px on a 1920 px tall screen.
	 */
	int screenWidth, screenHeight;
	FrameLayout transformPanel;
	FrameLayout effectPanel;
	FrameLayout stickerPanel;
	LinearLayout stickerList;
	LinearLayout styleContainer;
	LinearLayout effectList;
	com.github.b.a.a.b_2 styleLoader, stickerLoader;
	SeekBar alphaSeekBar;
	com.google.android.gms.ads.AdView adView;
	/**
	 * Displayed size of the photo inside photoFrame, set in the Glide callback from the
	 * aspect-ratio fit; createEffectPanel reads imageHeight for its list margin.
	 */
	int imageWidth, imageHeight;

	@Override
	protected void onPause() {

		// adView exists only when loadPhoto() succeeded, hence the null check.
		if (adView != null) {

			adView.b();
		}

		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
		if (adView != null) {
			adView.a();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, which is why the window flags
		// are set first.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_new_create);
		rootLayout = (FrameLayout) findViewById(R.id.layoutRoot);
		rootLayout.setBackgroundColor(Color.parseColor("#dfdfdf"));
		// These values drive every later layout call, so they must be read before any create*
		// method runs.
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// Clearing here keeps stickers from an earlier session of this screen out of the new one.
		overlays.clear();

		// add progressdialog
		ProgressDialogHelper.showProgress(this, "Loading", false).show();
		// CREATE LAYOUT
		createPhotoFrame();
		// FrameLayout draws later children on top, so both bars are added after photoFrame and
		// stay visible over it.
		createSavePanel();
		createTabPanel();
		// loadPhoto() needs photoFrame from createPhotoFrame(). The transform panel and the ad are
		// built only when a usable image path was passed; otherwise there is nothing to edit and
		// the screen closes.
		if(loadPhoto()){
			// The ad and the transform panel exist only on this path, so code that reaches them
			// runs only once loadPhoto has returned true.
			adView = new com.google.android.gms.ads.AdView(this);
			adView.setAdSize(com.google.android.gms.ads.AdSize.g);
			adView.setAdUnitId(AppConstants.BANNER_AD_UNIT);

			// set adView position
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.BOTTOM;
			// Lifts the ad by 0.09 of the screen height, the same height as the bars; for 1920 px
			// that is 172 px.
			layoutParams.bottomMargin = (int) (screenHeight * 0.09);
			adView.setLayoutParams(layoutParams);
			rootLayout.addView(adView);

			// Start loading the ad.
			com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
					.b("YOUR_TEST_DEVICE_ID").a();
			adView.loadAd(adRequest);
			adView.setAdListener(new com.google.android.gms.ads.AdListener() {
				// add margin to bottom panel
				@Override
				public void a() {


					// Moves stickerPanel (0.15 tall) and effectPanel (0.23 tall) to the bottom
					// edge with a margin of 0.09 screen height plus a dp value turned into pixels
					// by dpToPx, so the panels sit above the ad view; both panels are created only
					// in the Glide callback.
					FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(
							screenWidth, (int) (screenHeight * 0.15));
					l.gravity = Gravity.BOTTOM;
					l.bottomMargin = (int) (screenHeight * 0.09)
							+ dpToPx(com.google.android.gms.ads.AdSize.a.a());
					stickerPanel.setLayoutParams(l);
					FrameLayout.LayoutParams l2 = new FrameLayout.LayoutParams(
							screenWidth, (int) (screenHeight * 0.23));
					l2.gravity = Gravity.BOTTOM;
					l2.bottomMargin = (int) (screenHeight * 0.09)
							+ dpToPx(com.google.android.gms.ads.AdSize.a.a());
					effectPanel.setLayoutParams(l2);
				}

				@Override
				public void b() {
					Log.i("Ads", "onAdOpened");
				}

				@Override
				public void c() {
					Log.i("Ads", "onAdClosed");
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					Log.i("Ads", "onAdFailedToLoad");
				}

				@Override
				public void d() {
					Log.i("Ads", "onAdLeftApplication");
				}
			});
			// Added after the ad, so the transform panel draws above it.
			createTransformPanel();
		} else {
			// The Glide load never started on this path, so nothing else will close the loading
			// dialog.
			ProgressDialogHelper.dismissProgress();
			finish();
		}
	}

	/**
	 * Range 0 to 255, built in createEffectPanel; each change sets the bokeh preview's alpha and
	 * the current filter's intensity.
	 */
	SeekBar filterIntensityBar;

	// create transform panel - button up-down-left-right..
	public void createTransformPanel() {

		// Strip 0.2 of the screen height tall with a top margin of 0.09, holding the move, rotate
		// and zoom buttons; it stays hidden until a sticker is added or selected.
		transformPanel = AssetCopier.createPanel(this, 0,
				(int) (screenHeight * 0.09), // margin top
				screenWidth, (int) (screenHeight * 0.2));
		transformPanel.setBackgroundColor(Color.parseColor("#ededed"));
		// An empty listener still makes the panel clickable, so taps on its background are
		// consumed and never reach photoFrame, whose click hides all panels.
		transformPanel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		rootLayout.addView(transformPanel);
		transformPanel.setVisibility(View.INVISIBLE);

		// CREATE ICON
		ImageView down = AssetCopier
				.createVerticalIcon(this, (int) (screenWidth * 0.05),
						(int) (screenWidth * 0.02), // margin top
						(int) (screenHeight * 0.075), (int) (screenHeight * 0.075));
		down.setBackgroundResource(R.drawable.icon_down_new);
		transformPanel.addView(down);
		down.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Only ACTION_DOWN moves the overlay, so each press moves it one step of 3 and
				// holding the button does not repeat; returning false leaves the event to the
				// view's own handling.
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					// move overlay
					currentOverlay.move(0, 3);
					break;

				default:
					break;
				}

				return false;
			}
		});

		// CREATE ICON UP
		ImageView up = AssetCopier.createVerticalIcon(this, (int) (screenWidth * 0.32),
				(int) (screenWidth * 0.02), // margin top
				(int) (screenHeight * 0.075), (int) (screenHeight * 0.075));
		up.setBackgroundResource(R.drawable.icon_up_new);
		transformPanel.addView(up);
		up.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Negative y moves up because Android screen coordinates grow downward.
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					// move overlay
					currentOverlay.move(0, -3);
					break;

				default:
					break;
				}

				return false;
			}
		});
		ImageView left = AssetCopier.createHorizontalIcon(this,
				(int) (screenWidth * 0.32), (int) (screenWidth * 0.02), // margin
																		// top
				(int) (screenHeight * 0.075), (int) (screenHeight * 0.075));
		left.setBackgroundResource(R.drawable.icon_left_new);
		transformPanel.addView(left);
		left.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Same single-step press handling as the vertical buttons, with a step of -3 on x.
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					// move overlay
					currentOverlay.move(-3, 0);
					break;

				default:
					break;
				}

				return false;
			}
		});
		ImageView right = AssetCopier.createHorizontalIcon(this,
				(int) (screenWidth * 0.05), (int) (screenWidth * 0.02), // margin
																		// top
				(int) (screenHeight * 0.075), (int) (screenHeight * 0.075));
		right.setBackgroundResource(R.drawable.icon_right_new);
		transformPanel.addView(right);
		right.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Positive x moves the overlay right by one step of 3.
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					// move overlay
					currentOverlay.move(3, 0);
					break;

				default:
					break;
				}

				return false;
			}
		});
		ImageView rotateLeft = AssetCopier.createRotateIcon(this,
				(int) (screenWidth * 0.05), (int) (screenWidth * 0.02), // margin
																		// top
				(int) (screenHeight * 0.075), (int) (screenHeight * 0.075));
		rotateLeft.setBackgroundResource(R.drawable.icon_rotate_left_new);
		transformPanel.addView(rotateLeft);
		// Each click rotates the selected overlay one step; the sign of the argument picks the
		// direction, and nothing happens when no overlay is selected.
		rotateLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (currentOverlay != null)
					currentOverlay.rotate(-1);
			}
		});
		ImageView rotateRight = AssetCopier.createRotateIcon(this,
				(int) (screenWidth * 0.32), (int) (screenWidth * 0.02), // margin
																		// top
				(int) (screenHeight * 0.075), (int) (screenHeight * 0.075));
		rotateRight.setBackgroundResource(R.drawable.icon_rotate_right_new);
		transformPanel.addView(rotateRight);
		rotateRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (currentOverlay != null)
					currentOverlay.rotate(1);
			}
		});
		ImageView zoomIn = AssetCopier.createZoomIcon(this,
				(int) (screenWidth * 0.32), (int) (screenWidth * 0.02), // margin
																		// top
				(int) (screenHeight * 0.075), (int) (screenHeight * 0.075));
		zoomIn.setBackgroundResource(R.drawable.icon_zoom_in_new);
		transformPanel.addView(zoomIn);
		// Each click multiplies the overlay scale by 1.02; one zoom in followed by one zoom out
		// gives 1.02 × 0.98 = 0.9996, so the size does not return exactly.
		zoomIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (currentOverlay != null)
					currentOverlay.scale(1.02f);
			}
		});
		ImageView zoomOut = AssetCopier.createZoomIcon(this,
				(int) (screenWidth * 0.05), (int) (screenWidth * 0.02), // margin
																		// top
				(int) (screenHeight * 0.075), (int) (screenHeight * 0.075));
		zoomOut.setBackgroundResource(R.drawable.icon_zoom_out_new);
		transformPanel.addView(zoomOut);
		zoomOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (currentOverlay != null)
					currentOverlay.scale(0.98f);
			}
		});
	}

	// change dp to px
	public int dpToPx(float dp) {
		// Multiplies by the screen density and adds 0.5 before truncating, rounding to the nearest
		// pixel: 50 dp at density 2.625 gives 131.25 + 0.5 = 131.75, which becomes 131.
		float density = getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	/**
	 * Back never finishes directly; the user must confirm in showExitDialog.
	 */
	@Override
	public void onBackPressed() {

		// showDialog
		showExitDialog();
	}

	// alert exit without save
	public void showExitDialog() {

		// Builds a confirm dialog 0.9 of the screen width wide and a third of that tall, 972 by
		// 324 px on a 1080 px screen, with a title strip in the top 20% and two buttons sharing
		// the bottom strip.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_show_music);
		final int dialogWidth = (int) (screenWidth * 0.9);
		final int dialogHeight = (int) ((screenWidth * 0.9) / 3);
		Window window = dialog.getWindow();
		window.setLayout(dialogWidth, dialogHeight);
		FrameLayout content = (FrameLayout) dialog
				.findViewById(R.id.layout_root_dialog);
		FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(
				dialogWidth, dialogHeight);
		content.setBackgroundColor(Color.parseColor("#ffffff"));
		FrameLayout panel = new FrameLayout(this);
		// The title strip and both buttons are 20% of the dialog height, 64 px in the example
		// above.
		FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
				dialogWidth, (int) ((double) dialogHeight * 0.2));
		layoutParams2.gravity = Gravity.TOP;
		panel.setLayoutParams(layoutParams2);
		panel.setBackgroundColor(Color.parseColor("#ece8ed"));
		content.addView(panel);
		TextView textname = new TextView(this); // dialog title
		FrameLayout.LayoutParams layoutParams5 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams5.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		layoutParams5.leftMargin = (int) (dialogWidth * 0.05);
		textname.setLayoutParams(layoutParams5);
		textname.setText("Exit without save?");
		textname.setTextColor(Color.parseColor("#484747"));
		textname.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		content.addView(textname);
		// Left half, showing the cancel icon: releasing on it only closes the dialog and the
		// editor stays open.
		final FrameLayout yes = new FrameLayout(this);
		FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(
				dialogWidth / 2, (int) ((double) dialogHeight * 0.2));
		layoutParams4.gravity = Gravity.LEFT | Gravity.BOTTOM;
		yes.setLayoutParams(layoutParams4);
		content.addView(yes);
		ImageView cksub = FileUtils.createImageView(this, 0, 0,
				(int) (dialogHeight * 0.18), (int) (dialogHeight * 0.18));
		cksub.setBackgroundResource(R.drawable.icon_cancel);
		yes.addView(cksub);
		// Returning true from every event keeps the gesture coming to this view, which is what
		// lets ACTION_UP arrive after ACTION_DOWN has tinted the button.
		yes.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN)
					yes.setBackgroundColor(Color.parseColor("#faedfc"));
				if (event.getAction() == MotionEvent.ACTION_UP) {
					yes.setBackgroundColor(Color.parseColor("#ffffff"));
					dialog.dismiss();
				}
				return true;
			}
		});
		final FrameLayout no = new FrameLayout(this);
		FrameLayout.LayoutParams layoutParams6 = new FrameLayout.LayoutParams(
				dialogWidth / 2, (int) ((double) dialogHeight * 0.2));
		layoutParams6.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		no.setLayoutParams(layoutParams6);
		content.addView(no);
		ImageView ck2 = FileUtils.createImageView(this, 0, 0,
				(int) (dialogHeight * 0.18), (int) (dialogHeight * 0.18));
		ck2.setBackgroundResource(R.drawable.icon_ok);
		no.addView(ck2);
		// Right half, showing the ok icon: releasing on it closes the dialog and then finishes the
		// activity, dropping unsaved edits.
		no.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN)
					no.setBackgroundColor(Color.parseColor("#faedfc"));

				if (event.getAction() == MotionEvent.ACTION_UP) {

					no.setBackgroundColor(Color.parseColor("#ffffff"));
					dialog.dismiss();
					finish();
				}
				return true;
			}
		});

		dialog.show();
	}

	public boolean loadPhoto() {

		// "link" is the path of the image to edit; "flag" chooses whether a save returns the
		// result to the caller or opens the save screen.
		imagePath = getIntent().getStringExtra("link");
		fromIntent = getIntent().getBooleanExtra("flag", false);
		// A missing extra or a path that does not exist is refused before any view is built, so
		// onCreate can close the screen.
		if (imagePath == null) {

			// alert fail
			Toast.makeText(EditNewPhotoActivity.this, "Can't pick this photo",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!FileUtils.exists(imagePath)) {

			// alert fail
			Toast.makeText(EditNewPhotoActivity.this, "Can't pick this photo",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		// Starts as a square of screen width; the Glide callback resizes it to the photo's aspect
		// ratio.
		photoView = AssetCopier.createIcon(this, 0, 0, screenWidth, screenWidth);
		filterPreview = AssetCopier.createIcon(this, 0, 0, -1, -1);
		overlayContainer = AssetCopier.createOverlayLayer(this, 0, 0, -1, -1);
		// Stacking order inside photoFrame, bottom to top: photoView, gpuImageView,
		// overlayContainer, filterPreview. The bokeh preview therefore draws over stickers, and
		// saving hides gpuImageView so photoView with the baked filter shows underneath.
		photoFrame.addView(photoView);

		gpuImageView = new GPUImageView(this);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		layoutParams.gravity = Gravity.CENTER;
		gpuImageView.setLayoutParams(layoutParams);

		photoFrame.addView(gpuImageView);
		photoFrame.addView(overlayContainer);
		photoFrame.addView(filterPreview);

		// Glide decodes on its own schedule, so this method returns true before the bitmap
		// arrives; sizing, panel creation and closing the dialog happen in the callbacks below.
		com.bumptech.glide.Glide.with(this).load(imagePath).asBitmap().into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap bmp, GlideAnimation<? super Bitmap> arg1) {

				// resize photoFrame include imageframe
				if (bmp != null) {
					try {
						// rsize is width over height; 1 or more uses the landscape branch, where
						// the photo fills the screen width, so a 4000×3000 image on a 1080 px wide
						// screen gets 1080 by 810.
						float rsize = (float) (bmp.getWidth())
								/ (float) (bmp.getHeight());
						if (rsize >= 1) { // landscape
							FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
									screenWidth, (int) (screenWidth / rsize));
							layout.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
							layout.topMargin = (int) (screenHeight * 0.1);
							photoFrame.setLayoutParams(layout);

							FrameLayout.LayoutParams layout2 = new FrameLayout.LayoutParams(
									screenWidth, (int) (screenWidth / rsize));
							layout2.gravity = Gravity.CENTER;
							photoView.setLayoutParams(layout2);
							photoView.setImageBitmap(bmp);
							imageWidth = screenWidth;
							imageHeight = (int) (screenWidth / rsize);
							EditNewPhotoActivity.this.setGpuImage(bmp);
						} else {
							// portrait
							int h = (int) (screenHeight - screenHeight * 0.195);
							// Portrait starts from 80.5% of the screen height and lowers the
							// height one pixel at a time until the width fits. For a 3000×4000
							// image on 1080×1920: h = 1545, w = 1158; the loop stops at h = 1441,
							// where w = (int) 1080.75 = 1080.
							int w = (int) (h * rsize);
							while (w > screenWidth) {
								h--;
								w = (int) (h * rsize);
							}
							FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
									w, h);
							layout.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
							layout.topMargin = (int) (screenHeight * 0.1);
							photoFrame.setLayoutParams(layout);

							FrameLayout.LayoutParams layout2 = new FrameLayout.LayoutParams(
									w, h);
							layout2.gravity = Gravity.CENTER;
							photoView.setImageBitmap(bmp);
							photoView.setLayoutParams(layout2);
							imageWidth = w;
							imageHeight = h;
							EditNewPhotoActivity.this.setGpuImage(bmp);
						}

						// The loading dialog closes only after a successful sizing.
						ProgressDialogHelper.dismissProgress();

					} catch (Exception e) {

					}
				}

				// These run even when bmp is null or the sizing threw. The effect and sticker
				// panels only exist after this point, which is why the photo click checks
				// effectPanel. createEffectPanel() reads imageHeight, so it must follow the size
				// calculation.
				EditNewPhotoActivity.this.createEffectPanel();
				EditNewPhotoActivity.this.createStickerPanel();
			}

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				// A file that does not decode is refused like a missing one.
				Toast.makeText(EditNewPhotoActivity.this, "Can't pick this photo",
						Toast.LENGTH_SHORT).show();
				ProgressDialogHelper.dismissProgress();
				finish();
			}
		});
		// Means the load was started, not that the image decoded; decode failure is handled in
		// onLoadFailed.
		return true;
	}

	// setup gpuimageView
	private void setGpuImage(final Bitmap bmp) {

		// GPUImageView renders this bitmap through whatever filter is current, and keeps doing so
		// after each applyFilter.
		gpuImageView.setImage(bmp);
	}

	// relate view in photoframe
	String imagePath;
	/**
	 * Holds the plain photo; on save it receives the filtered bitmap so the captured frame
	 * contains the effect.
	 */
	ImageView photoView;
	ImageView filterPreview;
	FrameLayout overlayContainer;
	private GPUImageView gpuImageView;
	/**
	 * Value of the "flag" extra, read by SavePhotoTask to choose between returning a result and
	 * starting the save screen.
	 */
	boolean fromIntent;

	// create photo frame - photo image.
	public void createPhotoFrame() {

		// Fills the space between the top and bottom bars: top margin 0.09 of the screen height
		// and height of the screen minus 0.18.
		photoFrame = AssetCopier.createFullPanel(this, 0,
				(int) (screenHeight * 0.09), // margin top
				screenWidth, screenHeight - (int) (screenHeight * 0.18));
		rootLayout.addView(photoFrame);
		// Tapping the photo closes every panel and deselects every sticker; the effectPanel check
		// skips this until the Glide callback has built the panels.
		photoFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (effectPanel != null) {
					effectPanel.setVisibility(View.INVISIBLE);
					stickerPanel.setVisibility(View.INVISIBLE);
					effectTab.setBackgroundColor(Color.parseColor("#ffffff"));
					stickerTab.setBackgroundColor(Color.parseColor("#ffffff"));
					// Null entries are skipped; all other overlays leave edit mode.
					for (int i = 0; i < overlays.size(); i++) {

						if (overlays.get(i) != null)
							overlays.get(i).setInEdit(false);
					}

					alphaPanel.setVisibility(View.INVISIBLE);
					adView.setVisibility(View.INVISIBLE);
					transformPanel.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	// create savePanel - top panel.
	public void createSavePanel() {

		// Top bar with the save and back icons.
		FrameLayout panel = AssetCopier.createFullPanel(this, 0, 0, // margin
																		// top
				screenWidth, (int) (screenHeight * 0.09));
		panel.setBackgroundColor(Color.WHITE);
		rootLayout.addView(panel);

		// Same size and position as the top bar and added after it, so while visible it covers the
		// save icon; selectOverlay shows it.
		alphaPanel = AssetCopier.createFullPanel(this, 0, 0, // margin top
				screenWidth, (int) (screenHeight * 0.09));
		alphaPanel.setBackgroundColor(Color.WHITE);
		rootLayout.addView(alphaPanel);
		alphaPanel.setVisibility(View.INVISIBLE);
		// CREATE save IMAGE
		ImageView save = AssetCopier.createSaveIcon(this, (int) (screenWidth * 0.03), 0, // margin
																				// top
				(int) (screenHeight * 0.12), (int) (screenHeight * 0.06));
		save.setBackgroundResource(R.drawable.icon_new_save);
		panel.addView(save);

		// CREATE back IMAGE
		ImageView back = AssetCopier.createBackIcon(this,
				(int) (screenWidth * 0.03), 0, // margin top
				(int) (screenHeight * 0.06), (int) (screenHeight * 0.06));
		back.setBackgroundResource(R.drawable.back_change);
		panel.addView(back);

		// CREATE ALPHA SEEKBAR

		alphaSeekBar = new SeekBar(this);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				(int) (screenWidth * 0.8), FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		alphaSeekBar.setLayoutParams(layoutParams);
		// Progress 0 to 100 maps to alpha value/100, so 40 gives 0.4; starting at 100 means fully
		// opaque.
		alphaSeekBar.setMax(100);
		alphaSeekBar.setProgress(100);
		alphaSeekBar.setMinimumHeight(50);
		alphaPanel.addView(alphaSeekBar);
		alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onProgressChanged(SeekBar seekbar, int value,
					boolean arg2) {

				// Changes only the selected overlay; with none selected the slider has no effect.
				if (currentOverlay != null)
					currentOverlay.setAlpha((float) (value) / 100);
			}
		});
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Saving runs only while the opacity bar is hidden, that is, while no sticker is
				// in edit mode.
				if (alphaPanel.getVisibility() == View.INVISIBLE) {

					// Reads the GPU render back as a normal bitmap, so the capture of photoFrame,
					// a plain view tree, contains the filter.
					Bitmap result = gpuImageView.getGPUImage().getBitmapWithFilterApplied();
					photoView.setImageBitmap(result);
					// Hidden until SavePhotoTask succeeds, so photoView with the baked filter is
					// what the capture shows.
					gpuImageView.setVisibility(View.INVISIBLE);
					gpuImageView.invalidate();
					// The frame is captured on the UI thread here; only the file writing runs in
					// the task.
					new SavePhotoTask(AssetCopier.captureView(photoFrame), false).execute();
				}
			}
		});
	}

	// create panel effect and sticker
	public void createTabPanel() {

		// Bottom tab bar, split into an effects half and a stickers half.
		FrameLayout panel = AssetCopier.createPanel(this, 0, 0, // margin
																// top
				screenWidth, (int) (screenHeight * 0.09));
		panel.setBackgroundColor(Color.WHITE);
		rootLayout.addView(panel);

		// CREATE EFFECT TAB
		effectTab = AssetCopier.createTabLeft(this, 0, 0, // margin
																// top
				screenWidth / 2, (int) (screenHeight * 0.09));
		panel.addView(effectTab);
		ImageView effectIcon = AssetCopier.createIcon(this, 0, 0, (int) (screenHeight * 0.065),
				(int) (screenHeight * 0.065));
		effectIcon.setBackgroundResource(R.drawable.icon_new_effect);
		effectTab.addView(effectIcon);

		// create sticker tab
		stickerTab = AssetCopier.createTabRight(this, 0, 0, // margin
																// top
				screenWidth / 2, (int) (screenHeight * 0.09));
		panel.addView(stickerTab);
		ImageView stickerIcon = AssetCopier.createIcon(this, 0, 0, (int) (screenHeight * 0.065),
				(int) (screenHeight * 0.065));
		stickerIcon.setBackgroundResource(R.drawable.icon_new_sticker);
		stickerTab.addView(stickerIcon);

		// setup on click
		effectTab.setBackgroundColor(Color.parseColor("#dfdfdf"));
		// The effect panel starts visible, which is why this tab begins with the open colour. Each
		// tab toggles its own panel and the ad together, then closes the other tab's panel and
		// both sticker editing bars.
		effectTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (effectPanel.getVisibility() == View.INVISIBLE) {

					effectPanel.setVisibility(View.VISIBLE);
					effectTab.setBackgroundColor(Color.parseColor("#dfdfdf"));
					adView.setVisibility(View.VISIBLE);
				} else {

					effectPanel.setVisibility(View.INVISIBLE);
					effectTab.setBackgroundColor(Color.parseColor("#ffffff"));
					adView.setVisibility(View.INVISIBLE);
				}
				// Runs in both branches, so at most one of the two bottom panels is open after any
				// tab click.
				stickerPanel.setVisibility(View.INVISIBLE);
				stickerTab.setBackgroundColor(Color.parseColor("#ffffff"));
				transformPanel.setVisibility(View.INVISIBLE);
				alphaPanel.setVisibility(View.INVISIBLE);

			}
		});

		stickerTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (stickerPanel.getVisibility() == View.INVISIBLE) {

					stickerPanel.setVisibility(View.VISIBLE);
					stickerTab.setBackgroundColor(Color.parseColor("#dfdfdf"));
					adView.setVisibility(View.VISIBLE);
				} else {

					stickerPanel.setVisibility(View.INVISIBLE);
					stickerTab.setBackgroundColor(Color.parseColor("#ffffff"));
					adView.setVisibility(View.INVISIBLE);
				}
				effectPanel.setVisibility(View.INVISIBLE);
				effectTab.setBackgroundColor(Color.parseColor("#ffffff"));
				transformPanel.setVisibility(View.INVISIBLE);
				alphaPanel.setVisibility(View.INVISIBLE);
			}
		});
	}

	// CREATE STICKER PANEL
	public void createStickerPanel() {

		// Bottom panel 0.15 of the screen height tall; the ad listener may later reposition it
		// above the ad.
		stickerPanel = AssetCopier.createScrollPanel(this, 0,
				(int) (screenHeight * 0.09), // margin top
				screenWidth, (int) (screenHeight * 0.15));
		FrameLayout color = AssetCopier.createPanel(this, 0, 0, screenWidth,
				(int) (screenHeight * 0.15));
		color.setBackgroundColor(Color.parseColor("#f2f2f2"));
		stickerPanel.addView(color);
		rootLayout.addView(stickerPanel);
		stickerPanel.setVisibility(View.INVISIBLE);

		// add stickerBar to stickerPanel
		stickerBar = AssetCopier.createOverlayLayer(this, 0, 0, screenWidth,
				(int) (screenHeight * 0.15));
		stickerPanel.addView(stickerBar);

		// create more button
		ImageView more = AssetCopier.createBackIcon(this, (int) (screenWidth * 0.02),
				0, (int) (screenHeight * 0.12), (int) (screenHeight * 0.12));
		more.setBackgroundResource(R.drawable.icon_new_more);
		stickerBar.addView(more);
		// Opens the sticker library for a result; onActivityResult rebuilds the style list when it
		// returns.
		more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(EditNewPhotoActivity.this,
						ThemeLibrarySticker.class);
				startActivityForResult(intent, stickerRequestCode);
			}
		});

		// CREATE ITEM LIST

		FrameLayout panelShow = AssetCopier.createTabLeft(this,
				(int) (screenHeight * 0.15), 0, // margin top
				screenWidth - (int) (screenHeight * 0.15),
				(int) (screenHeight * 0.15));
		// stickerLoader is shown until the first style item is added, because addStickerItem hides
		// it.
		stickerBar.addView(panelShow);
		stickerLoader = new com.github.b.a.a.b_2(this);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				(int) (screenHeight * 0.1), (int) (screenHeight * 0.1));
		layoutParams.gravity = Gravity.CENTER;
		stickerLoader.setLayoutParams(layoutParams);
		com.github.b.a.a.c.m double_bounce = new com.github.b.a.a.c.m();
		stickerLoader.setIndeterminateDrawable(double_bounce);
		panelShow.addView(stickerLoader);
		stickerLoader.setVisibility(View.VISIBLE);

		HorizontalScrollView scroll = new HorizontalScrollView(this);
		scroll.setHorizontalScrollBarEnabled(false);
		stickerList = new LinearLayout(this);
		FrameLayout.LayoutParams layoutParamAvatar = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, (int) (screenHeight * 0.15));
		layoutParamAvatar.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		stickerList.setLayoutParams(layoutParamAvatar);
		scroll.addView(stickerList);
		panelShow.addView(scroll);
		// createStylePanel() must run after stickerPanel exists, because stylePanel is placed
		// inside it. loadStickerStyles() must run after stickerList and stickerLoader exist.
		createStylePanel();
		loadStickerStyles();
	}

	/**
	 * Request code matched in onActivityResult to recognise the return from the sticker library.
	 */
	public static int stickerRequestCode = 3;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The list is reloaded whatever the result code, so styles downloaded in the library
		// appear even when the user backs out.
		if (requestCode == stickerRequestCode) {

			loadStickerStyles();
		}
	}

	public void loadStickerStyles() {

		try {

			// Clearing first lets this method be called again without duplicating items.
			stickerList.removeAllViews();
			FileUtils.exists(StoragePaths.getStickerDir());

			String path = StoragePaths.getStickerDir();
			File folder = new File(path);
			// Creates the sticker folder if absent, so listFiles returns an array rather than null
			// on a fresh install.
			folder.mkdir();
			File[] list = folder.listFiles();

			if (list != null && list.length > 0)
				for (int i = 0; i < list.length; i++) {

					String link = list[i].getName();
					String name = list[i].getPath() + "/icon_style.png";
					// Entries without a dot in the name are treated as style folders; a folder is
					// listed only if it has icon_style.png and a data.txt that reads as non-null,
					// whose text becomes the label.
					if (link.contains(".") == false) {

						if (FileUtils.exists(name)) {

							String label = list[i].getPath() + "/data.txt";
							label = FileUtils.readText(EditNewPhotoActivity.this, label);
							if (label != null) {

								StickerItem stickerItem = new StickerItem(
										"icon_style.png", link, label);
								addStickerItem(stickerList, stickerItem);
							}
						}
					}
				}
		} catch (Exception e) {

		}
		// Runs after the local scan and receives the same list; any exception in the scan skips
		// the remaining folders but still reaches this call.
		StickerLoader task = new StickerLoader(this, stickerList, true);
		task.execute();
	}

	// CREATE STYLE POPUP
	public void createStylePanel() {

		// Same height as stickerPanel and placed inside it with no top margin, so when shown it
		// covers the panel exactly in stickerBar's place.
		stylePanel = AssetCopier.createScrollPanel(this, 0,
				(int) (screenHeight * 0.0), // margin top
				screenWidth, (int) (screenHeight * 0.15));
		FrameLayout colorbg = AssetCopier.createPanel(this, 0, 0, screenWidth,
				(int) (screenHeight * 0.15));
		colorbg.setBackgroundColor(Color.parseColor("#f2f2f2"));
		stylePanel.addView(colorbg);
		stickerPanel.addView(stylePanel);
		stylePanel.setVisibility(View.INVISIBLE);

		// CREATE BACK BUTTON
		ImageView backButton = AssetCopier.createBackIcon(this,
				(int) (screenWidth * 0.02), 0, // margin top
				(int) (screenHeight * 0.12), (int) (screenHeight * 0.12));
		backButton.setBackgroundResource(R.drawable.icon_new_return);
		stylePanel.addView(backButton);
		// Returns from a style's stickers to the style list by swapping visibility with
		// stickerBar.
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				stylePanel.setVisibility(View.INVISIBLE);
				stickerBar.setVisibility(View.VISIBLE);
			}
		});

		// CREATE ITEM LIST

		FrameLayout panelForItem = AssetCopier.createTabLeft(this,
				(int) (screenHeight * 0.14), 0, screenWidth
						- (int) (screenHeight * 0.14), // margin
														// top
				(int) (screenHeight * 0.15));
		// Hidden at first; openStyle shows it and addStyleSticker hides it again when an item is
		// added.
		styleLoader = new com.github.b.a.a.b_2(this);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				(int) (screenHeight * 0.1), (int) (screenHeight * 0.1));
		layoutParams.gravity = Gravity.CENTER;
		styleLoader.setLayoutParams(layoutParams);
		com.github.b.a.a.c.m double_bounce = new com.github.b.a.a.c.m();
		styleLoader.setIndeterminateDrawable(double_bounce);
		panelForItem.addView(styleLoader);
		styleLoader.setVisibility(View.INVISIBLE);
		stylePanel.addView(panelForItem);

		HorizontalScrollView scroll = new HorizontalScrollView(this);
		scroll.setHorizontalScrollBarEnabled(false);
		styleContainer = new LinearLayout(this);
		FrameLayout.LayoutParams layoutParamStyle = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, (int) (screenHeight * 0.15));
		layoutParamStyle.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		styleContainer.setLayoutParams(layoutParamStyle);
		scroll.addView(styleContainer);
		panelForItem.addView(scroll);
	}

	// add one sticker of a style
	public void addStyleSticker(LinearLayout layout, final StringPair pair) {

		// Sizes below come from MenuActivity.displayHeight, not this screen's screenHeight.
		styleLoader.setVisibility(View.INVISIBLE);
		FrameLayout item = FileUtils.createFrame(EditNewPhotoActivity.this, 0, 0,
				(int) (MenuActivity.displayHeight * 0.13),
				(int) (MenuActivity.displayHeight * 0.13));
		FrameLayout bg = AssetCopier.createItemFrame(EditNewPhotoActivity.this, 0,
				0, (int) (MenuActivity.displayHeight * 0.12),
				(int) (MenuActivity.displayHeight * 0.12));
		bg.setBackgroundResource(R.drawable.icon_new_item);
		item.addView(bg);
		final ImageView ivItem = FileUtils.createImageView(EditNewPhotoActivity.this,
				0, 0, (int) (MenuActivity.displayHeight * 0.1),
				(int) (MenuActivity.displayHeight * 0.1));
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				(int) (MenuActivity.displayHeight * 0.1),
				(int) (MenuActivity.displayHeight * 0.1));
		layoutParams.gravity = Gravity.CENTER;
		ivItem.setLayoutParams(layoutParams);
		item.addView(ivItem);
		// pair.first is the sticker file name and pair.second its style folder, matching how
		// openStyle builds the pair.
		String style = StoragePaths.getStickerFile(pair.second) + "/"
				+ pair.first;
		ImageView download = null;

		// A sticker not yet on local storage gets a download badge and a preview loaded from the
		// library URL; a local one is shown from the file.
		if (FileUtils.exists(style) == false) { // downloadicon

			// create download icon
			download = AssetCopier.createDownloadIcon(EditNewPhotoActivity.this, 0,
					0, (int) (MenuActivity.displayHeight * 0.02),
					(int) (MenuActivity.displayHeight * 0.02));
			download.setBackgroundResource(R.drawable.icon_new_download);
			item.addView(download);
			com.bumptech.glide.Glide.with(this)
					.load(StoragePaths.getStickerLibraryFileUrl(pair.first))
					.into(ivItem);

		} else { // load icon style from card sdcard

			com.bumptech.glide.Glide.with(this).load(style).into(ivItem);
		}
		layout.addView(item);
		final ImageView downloadIcon = download;

		// Existence is checked again at click time because a download may have completed since the
		// item was built.
		ivItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String style = StoragePaths.getStickerFile(pair.second)
						+ "/" + pair.first;
				// A local file is decoded and placed as a new overlay; a file that fails to decode
				// is ignored.
				if (FileUtils.exists(style)) { // sdcard

					Bitmap bmp = BitmapFactory.decodeFile(style);
					if (bmp != null) {
						addOverlay(bmp, null);
					}
				} else {

					// Creates the app and style folders before the download task writes into them.
					StoragePaths.createAppDirectories();
					FileUtils.makeDirs(StoragePaths.getStickerFile(pair.second));
					// downloading file
					ProgressDialog progress = new ProgressDialog(
							EditNewPhotoActivity.this);
					progress.setMessage("Downloading file. Please wait...");
					progress.setIndeterminate(false);
					progress.setMax(100);
					progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progress.setCancelable(true);
					// Receives the badge, the dialog, the library URL, the folder and the file
					// name; how it updates them is up to the task.
					final MusicDownloadTask task = new MusicDownloadTask(
							EditNewPhotoActivity.this, downloadIcon, progress,
							StoragePaths.getStickerLibraryFileUrl(pair.first),
							pair.second, pair.first);
					task.execute();
					// When the dialog is dismissed and the task reports isCanceled() as false,
					// this shows the cancel toast, cancels the task and deletes whatever is at the
					// sticker's local path.
					progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {

							if (task.isCanceled() == false) {

								// alert fail
								Toast.makeText(EditNewPhotoActivity.this,
										"Download Canceled", Toast.LENGTH_SHORT).show();
								task.cancel();
								FileUtils.deleteFile(new File(style));
							}
						}
					});
				}
			}
		});
	}

	// add sticker overlay onto the photo
	private void addOverlay(Bitmap bmp, OverlaySource source) {

		// Each sticker becomes its own view on top of the photo; the listener keeps overlays, the
		// selection and the editing bars in step with it.
		final OverlayView overlay = new OverlayView(this, source, false);
		overlay.setImageBitmap(bmp);
		overlay
				.setOperationListener(new OverlayView.OperationListener() {

					@Override
					public void onRemoveRequested() {

						// Removes the overlay from both the list and the container, then hides the
						// bars that act on a selection.
						overlays.remove(overlay);
						overlayContainer.removeView(overlay);
						transformPanel.setVisibility(View.INVISIBLE);
						alphaPanel.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onSelected(OverlayView view) {

						// Clears the static selection first, then moves edit mode from the current
						// overlay to the tapped one.
						if (activeOverlay != null) {

							activeOverlay.setInEdit(false);
						}
						if (view != null) {

							currentOverlay.setInEdit(false);
							currentOverlay = view;
							currentOverlay.setInEdit(true);
							// The editing bars open only for overlays in the list, that is, ones
							// added through addOverlay and not yet removed.
							if (overlays.contains(currentOverlay)) {
								float value = view.getAlpha();
								// Syncs the slider with the overlay's opacity: alpha 0.4 sets
								// progress 40.
								alphaSeekBar.setProgress((int) (value * 100));
								alphaPanel.setVisibility(View.VISIBLE);
								transformPanel.setVisibility(View.VISIBLE);
								stickerPanel.setVisibility(View.INVISIBLE);
							}
						}
					}

					@Override
					public void onRaise(OverlayView overlay) {

						// Moves the overlay to the end of the list, for example [A, B, C] raising
						// A gives [B, C, A]; an overlay already last is left alone. Only the list
						// order changes here.
						int pos = overlays.indexOf(overlay);

						if (pos == overlays.size() - 1) {

							return;
						}
						OverlayView o = overlays.remove(pos);
						overlays.add(overlays.size(), o);
					}

					@Override
					public void onMoved(OverlayView view) {

					}
				});

		// add to view
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		// Fills overlayContainer, so the overlay works in the photo frame's coordinates.
		overlayContainer.addView(overlay, layoutParams);
		// Selected before it joins the list; the new sticker opens the opacity bar here and the
		// transform bar below.
		selectOverlay(overlay);
		overlays.add(overlay);
		stickerPanel.setVisibility(View.INVISIBLE);
		transformPanel.setVisibility(View.VISIBLE);
	}

	// current overlayview
	OverlayView currentOverlay;

	private void selectOverlay(OverlayView view) {

		// Both the current and the static overlay leave edit mode, so only the new view is in edit
		// mode afterwards.
		if (currentOverlay != null) {

			currentOverlay.setInEdit(false);
		}
		if (activeOverlay != null) {

			activeOverlay.setInEdit(false);
		}
		// The opacity bar keeps its previous position here; only onSelected syncs it to an
		// overlay's alpha.
		currentOverlay = view;
		view.setInEdit(true);
		alphaPanel.setVisibility(View.VISIBLE);
	}

	// open a style and list its stickers
	public void openStyle(final String name) {

		// Show loader
		styleLoader.setVisibility(View.VISIBLE);
		// The list is cleared and stickerBar swapped for stylePanel before loading, so the user
		// sees the loader over an empty list.
		styleContainer.removeAllViews();
		// Hide original layout
		stickerBar.setVisibility(View.INVISIBLE);
		// Show stylePanel Layout
		stylePanel.setVisibility(View.VISIBLE);

		FileUtils.exists(StoragePaths.getStickerFile(name));
		String path = StoragePaths.getStickerFile(name);
		File folder = new File(path);
		// Ensures the style folder exists so listFiles yields an array.
		folder.mkdir();
		File[] list = folder.listFiles();

		// Load native
		if (list != null && list.length > 0) {

			for (int i = 0; i < list.length; i++) {

				String link = list[i].getName();
				// Any name containing ".png", except the style's own icon, is listed as a sticker
				// of this style.
				if (link.contains(".png") && !link.contains("icon_style")) {
					addStyleSticker(styleContainer, new StringPair(link, name));
				}
			}
		}

		// Runs after the local files have been added to the same container.
		StyleFrameLoadTask task = new StyleFrameLoadTask(
				EditNewPhotoActivity.this, styleContainer, name);
		task.execute();
	}

	/**
	 * Folder name of the last opened style, empty until a style item is tapped.
	 */
	String currentStyleName = "";

	// add one style item
	public void addStickerItem(LinearLayout layout, final StickerItem pair) {

		// Each style item is a frame 0.13 by 0.15 of MenuActivity.displayHeight, with the icon on
		// a background tile and the label below.
		FrameLayout item = FileUtils.createFrame(EditNewPhotoActivity.this,
				0, 0, (int) (MenuActivity.displayHeight * 0.13),
				(int) (MenuActivity.displayHeight * 0.15));
		FrameLayout bg = FileUtils.createStyleFrame(EditNewPhotoActivity.this, 0,
				(int) (MenuActivity.displayHeight * 0.01),
				(int) (MenuActivity.displayHeight * 0.1),
				(int) (MenuActivity.displayHeight * 0.1));
		bg.setBackgroundResource(R.drawable.icon_new_item);
		item.addView(bg);
		final ImageView ivItem = FileUtils.createImageView(EditNewPhotoActivity.this,
				0, 0, (int) (MenuActivity.displayHeight * 0.08),
				(int) (MenuActivity.displayHeight * 0.08));
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				(int) (MenuActivity.displayHeight * 0.08),
				(int) (MenuActivity.displayHeight * 0.08));
		layoutParams.gravity = Gravity.CENTER;
		// The icon comes from the style folder when the file exists there, and otherwise from the
		// library URL for the same file name.
		ivItem.setLayoutParams(layoutParams);

		// load icon from sdcard or library
		if (FileUtils.exists(StoragePaths.getStickerFile(pair.folder) + "/"
				+ pair.iconFile)) {

			com.bumptech.glide.Glide.with(this)
					.load(new File(StoragePaths.getStickerFile(pair.folder)
							+ "/" + pair.iconFile)).into(ivItem);
		} else {
			com.bumptech.glide.Glide.with(this).load(StoragePaths.getStickerLibraryFileUrl(pair.iconFile))
					.into(ivItem);
		}

		bg.addView(ivItem);
		// Any added item hides the list's loader.
		stickerLoader.setVisibility(View.INVISIBLE);

		TextView text = FileUtils.createTextView(this, 0,
				(int) (MenuActivity.displayHeight * 0.005),
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		text.setText(pair.label);
		text.setTextColor(Color.parseColor("#717171"));
		item.addView(text);
		layout.addView(item);

		// Tapping a style opens its stickers and records its folder as the current style.
		ivItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// store icon and label of the style
				if (!FileUtils.exists(StoragePaths.getStickerFile(pair.folder)
						+ "/icon_style.png")) {

					// Only the first time, writes the icon and label files that loadStickerStyles()
					// requires. After that the style is found locally on the next scan.
					FileUtils.saveFile(FileUtils.viewToBytes(ivItem),
							StoragePaths.getStickerFile(pair.folder), "icon_style.png");
					// write text
					String data = pair.label;
					FileUtils.writeTextFile(EditNewPhotoActivity.this,
							StoragePaths.getStickerFile(pair.folder) + "/data.txt",
							data);
				}

				openStyle(pair.folder);
				currentStyleName = pair.folder;
			}
		});
	}

	public void createEffectPanel() {

		// Bottom panel 0.23 of the screen height tall: the intensity bar at the top and the item
		// list along the bottom. It is not hidden here, so it is open after loading.
		effectPanel = AssetCopier.createScrollPanel(this, 0,
				(int) (screenHeight * 0.09), // margin
												// top
				screenWidth, (int) (screenHeight * 0.23));
		FrameLayout bg = AssetCopier.createPanel(this, 0, 0, screenWidth,
				(int) (screenHeight * 0.23));
		bg.setBackgroundColor(Color.parseColor("#f2f2f2"));
		effectPanel.addView(bg);
		// Added to rootLayout after the ad and transform panel, so it draws above them.
		rootLayout.addView(effectPanel);

		HorizontalScrollView scroll = new HorizontalScrollView(this);
		scroll.setHorizontalScrollBarEnabled(false);
		effectList = new LinearLayout(this);
		FrameLayout.LayoutParams layoutParamAvatar = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, (int) (screenHeight * 0.15));
		layoutParamAvatar.gravity = Gravity.BOTTOM | Gravity.LEFT;
		// 2% of the displayed photo height, which is why this method has to run after the Glide
		// sizing.
		layoutParamAvatar.bottomMargin = (int) (imageHeight * 0.02);
		effectList.setLayoutParams(layoutParamAvatar);
		scroll.addView(effectList);
		effectPanel.addView(scroll);

		// Items appear left to right in the order added: the none item, the filter types, then the
		// bokeh images.
		addNoneItem(effectList, 0);
		// add simple effect
		effectList.addView(createEffectItem(this, 0, 0,
				(int) (screenHeight * 0.15), (int) (screenHeight * 0.15),
				StyleEntry.FilterType.STRECHT));
		effectList.addView(createEffectItem(this, 0, 0,
				(int) (screenHeight * 0.15), (int) (screenHeight * 0.15),
				StyleEntry.FilterType.OIL1));
		effectList.addView(createEffectItem(this, 0, 0,
				(int) (screenHeight * 0.15), (int) (screenHeight * 0.15),
				StyleEntry.FilterType.CARTOON1));
		effectList.addView(createEffectItem(this, 0, 0,
				(int) (screenHeight * 0.15), (int) (screenHeight * 0.15),
				StyleEntry.FilterType.CONTRAST));
		effectList.addView(createEffectItem(this, 0, 0,
				(int) (screenHeight * 0.15), (int) (screenHeight * 0.15),
				StyleEntry.FilterType.GRAYSCALE));
		effectList.addView(createEffectItem(this, 0, 0,
				(int) (screenHeight * 0.15), (int) (screenHeight * 0.15), StyleEntry.FilterType.HUE));
		effectList.addView(createEffectItem(this, 0, 0,
				(int) (screenHeight * 0.15), (int) (screenHeight * 0.15),
				StyleEntry.FilterType.I_1977));
		effectList.addView(createEffectItem(this, 0, 0,
				(int) (screenHeight * 0.15), (int) (screenHeight * 0.15),
				StyleEntry.FilterType.I_AMARO));
		effectList.addView(createEffectItem(this, 0, 0,
				(int) (screenHeight * 0.15), (int) (screenHeight * 0.15),
				StyleEntry.FilterType.I_BRANNAN));
		effectList.addView(createEffectItem(this, 0, 0,
				(int) (screenHeight * 0.15), (int) (screenHeight * 0.15),
				StyleEntry.FilterType.I_INKWELL));
		effectList.addView(createEffectItem(this, 0, 0,
				(int) (screenHeight * 0.15), (int) (screenHeight * 0.15),
				StyleEntry.FilterType.I_LORDKELVIN));
		effectList.addView(createEffectItem(this, 0, 0,
				(int) (screenHeight * 0.15), (int) (screenHeight * 0.15),
				StyleEntry.FilterType.I_RISE));
		effectList.addView(createEffectItem(this, 0, 0,
				(int) (screenHeight * 0.15), (int) (screenHeight * 0.15),
				StyleEntry.FilterType.I_SIERRA));
		effectList.addView(createEffectItem(this, 0, 0,
				(int) (screenHeight * 0.15), (int) (screenHeight * 0.15),
				StyleEntry.FilterType.I_VALENCIA));
		effectList.addView(createEffectItem(this, 0, 0,
				(int) (screenHeight * 0.15), (int) (screenHeight * 0.15),
				StyleEntry.FilterType.LOOKUP_AMATORKA));
		effectList.addView(createEffectItem(this, 0, 0,
				(int) (screenHeight * 0.15), (int) (screenHeight * 0.15),
				StyleEntry.FilterType.MONOCHROME));
		effectList.addView(createEffectItem(this, 0, 0,
				(int) (screenHeight * 0.15), (int) (screenHeight * 0.15),
				StyleEntry.FilterType.PIXELATION));
		effectList.addView(createEffectItem(this, 0, 0,
				(int) (screenHeight * 0.15), (int) (screenHeight * 0.15),
				StyleEntry.FilterType.POSTERIZE));
		effectList.addView(createEffectItem(this, 0, 0,
				(int) (screenHeight * 0.15), (int) (screenHeight * 0.15),
				StyleEntry.FilterType.SATURATION));
		effectList.addView(createEffectItem(this, 0, 0,
				(int) (screenHeight * 0.15), (int) (screenHeight * 0.15),
				StyleEntry.FilterType.SEPIA));
		effectList.addView(createEffectItem(this, 0, 0,
				(int) (screenHeight * 0.15), (int) (screenHeight * 0.15),
				StyleEntry.FilterType.SHARPEN));
		effectList.addView(createEffectItem(this, 0, 0,
				(int) (screenHeight * 0.15), (int) (screenHeight * 0.15),
				StyleEntry.FilterType.SOBEL_EDGE_DETECTION));
		effectList.addView(createEffectItem(this, 0, 0,
				(int) (screenHeight * 0.15), (int) (screenHeight * 0.15),
				StyleEntry.FilterType.TONE_CURVE));
		effectList.addView(createEffectItem(this, 0, 0,
				(int) (screenHeight * 0.15), (int) (screenHeight * 0.15),
				StyleEntry.FilterType.VIGNETTE));
		effectList.addView(createEffectItem(this, 0, 0,
				(int) (screenHeight * 0.15), (int) (screenHeight * 0.15),
				StyleEntry.FilterType.WHITE_BALANCE));
		effectList.addView(createEffectItem(this, 0, 0,
				(int) (screenHeight * 0.15), (int) (screenHeight * 0.15),
				StyleEntry.FilterType.BLEND_ADD));
		effectList.addView(createEffectItem(this, 0, 0,
				(int) (screenHeight * 0.15), (int) (screenHeight * 0.15),
				StyleEntry.FilterType.BLEND_ALPHA));
		effectList.addView(createEffectItem(this, 0, 0,
				(int) (screenHeight * 0.15), (int) (screenHeight * 0.15),
				StyleEntry.FilterType.BLEND_COLOR));
		effectList.addView(createEffectItem(this, 0, 0,
				(int) (screenHeight * 0.15), (int) (screenHeight * 0.15),
				StyleEntry.FilterType.BLEND_COLOR_DODGE));
		// boke overlays from assets
		for (int i = 1; i <= 25; i++) {
			// Asset paths boke/boke1.jpg to boke/boke25.jpg, one tile each.
			String link = "boke/boke" + i + ".jpg";
			addBokehItem(effectList, link);
		}

		// Add filter intensity bar
		filterIntensityBar = new SeekBar(this);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				(int) (screenWidth * 0.8), FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		layoutParams.topMargin = (int) (screenHeight * 0.01);
		filterIntensityBar.setLayoutParams(layoutParams);
		// 0 to 255 so that value/255 gives an alpha between 0 and 1.
		filterIntensityBar.setMax(255);
		// Set before the listener is attached, so this starting value changes neither the preview
		// nor the filter.
		filterIntensityBar.setProgress(100);
		filterIntensityBar.setMinimumHeight(50);
		effectPanel.addView(filterIntensityBar);
		filterIntensityBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar arg0) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar arg0) {

					}

					@Override
					public void onProgressChanged(SeekBar seekbar, int value,
							boolean arg2) {

						// Drives two things at once: the bokeh preview's opacity (100 gives about
						// 0.39) and, once a filter exists, its intensity, followed by a re-render.
						filterPreview.setAlpha((float) (value) / 255);
						if (filterAdjuster != null) {
							filterAdjuster.setIntensity(value);
							gpuImageView.requestRender();
						}
					}
				});
	}

	// CREATE EFFECT ITEM
	public FrameLayout createEffectItem(Context context, int marginleft, int margintop,
			int width, int height, final StyleEntry.FilterType effectname) {

		// Uses LinearLayout parameters because the tile goes into effectList, a LinearLayout;
		// margins are 5 px.
		FrameLayout frame = new FrameLayout(context);

		// create content
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,
				height);
		layoutParams.leftMargin = 5;
		layoutParams.topMargin = 5;
		layoutParams.gravity = Gravity.CENTER;

		frame.setBackgroundColor(Color.parseColor("#e7e7e7"));
		frame.setLayoutParams(layoutParams);
		// Other types load their icon from icon_effect/ named after the type's string form; NONE
		// shows a smaller text icon at 55% of the tile.
		if (effectname != StyleEntry.FilterType.NONE) {
			ImageView icon = new ImageView(this);
			FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(
					(int) (width * 0.9), (int) (height * 0.9));
			layoutParams1.gravity = Gravity.CENTER;
			icon.setLayoutParams(layoutParams1);
			com.bumptech.glide.Glide.with(this)
					.load(Uri.parse("file:///android_asset/icon_effect/"
							+ effectname + ".png")).into(icon);
			frame.addView(icon);
		} else {
			ImageView icon = new ImageView(this);
			FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(
					(int) (width * 0.55), (int) (height * 0.55));
			layoutParams1.gravity = Gravity.CENTER;
			icon.setLayoutParams(layoutParams1);
			com.bumptech.glide.Glide.with(this)
					.load(Uri
							.parse("file:///android_asset/icon_effect/icon_normal_text.png"))
					.into(icon);
			frame.addView(icon);
		}
		frame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The intensity bar is hidden for STRECHT and OIL1 and shown for every other type.
				if (effectname != StyleEntry.FilterType.STRECHT && effectname != StyleEntry.FilterType.OIL1) {
					filterIntensityBar
								.setVisibility(View.VISIBLE);
				} else {
					filterIntensityBar
								.setVisibility(View.INVISIBLE);
				}
				// Tapping the effect already current does nothing; otherwise the bokeh preview is
				// cleared and the filter is built in ApplyEffectTask.
				if (effectname != currentEffect) {

					// processing
					filterPreview.setImageBitmap(null);
					currentEffect = effectname;
					new ApplyEffectTask(currentEffect).execute();
				}
			}
		});
		return frame;
	}

	/**
	 * Filter currently set on gpuImageView; applyFilter compares its class with the next one.
	 */
	private GPUImageFilter currentFilter;
	/**
	 * Rebuilt with each new filter; the intensity bar and ApplyEffectTask set intensity through
	 * it.
	 */
	private StyleEntry.FilterAdjuster filterAdjuster;

	private void applyFilter(final GPUImageFilter filter) {

		// A filter is replaced only when none is set or the new one is of a different class. Two
		// filters of the same class, such as the plain pass-through built for none and for bokeh,
		// do not replace each other and the old adjuster stays. A null filter is accepted only
		// when none is current.
		if (currentFilter == null
				|| (filter != null && !currentFilter.getClass().equals(
						filter.getClass()))) {
			// Keeps the filter, the view and the adjuster in step; every later intensity change
			// goes to this filter.
			currentFilter = filter;
			gpuImageView.setFilter(currentFilter);
			filterAdjuster = new StyleEntry.FilterAdjuster(currentFilter);
		}
	}

	/**
	 * Last effect type chosen from the list; set to null by the none and bokeh items so any type
	 * can be chosen again afterwards.
	 */
	StyleEntry.FilterType currentEffect;

	// import preview effect
	public void addBokehItem(LinearLayout scroll, final String bokeLink) {

		// Tile 0.15 of the screen height square with a 0.13 thumbnail of the bokeh asset.
		FrameLayout content = AssetCopier.createOverlayLayer(this, 0, 0, // margin
																// top
				(int) (screenHeight * 0.15), (int) (screenHeight * 0.15)); // height
		ImageView effectIcon = AssetCopier.createIcon(this, 0,
				0, // margin top
				(int) (screenHeight * 0.13), (int) (screenHeight * 0.13));
		com.bumptech.glide.Glide.with(this)
				.load(Uri.parse("file:///android_asset/" + bokeLink))
				.into(effectIcon);
		content.addView(effectIcon);
		scroll.addView(content);
		effectIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				// The vertex shader passes positions and texture coordinates through, and the
				// fragment shader outputs the sampled texel unchanged, so the photo is drawn
				// without any filter under the bokeh preview.
				String vertexShader = "attribute vec4 position;\n"
						+ "attribute vec4 inputTextureCoordinate;\n"
						+ " \n"
						+ "varying vec2 textureCoordinate;\n"
						+ " \n"
						+ "void main()\n"
						+ "{\n"
						+ "    gl_Position = position;\n"
						+ "    textureCoordinate = inputTextureCoordinate.xy;\n"
						+ "}";
				String fragmentShader = "varying highp vec2 textureCoordinate;\n"
						+ " \n"
						+ "uniform sampler2D inputImageTexture;\n"
						+ " \n"
						+ "void main()\n"
						+ "{\n"
						+ "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
						+ "}";
				GPUImageFilter filter = new GPUImageFilter(
						vertexShader, fragmentShader);
				applyFilter(filter);
				// Cleared so tapping an effect tile afterwards always applies its filter.
				currentEffect = null;
				// The link is first tried as a file path; when that decodes to null the same path
				// is read from the app's assets.
				Bitmap bmp = BitmapFactory.decodeFile(bokeLink);
				if(bmp == null)
					bmp = AssetCopier.loadAssetBitmap(EditNewPhotoActivity.this, bokeLink);
				// CENTER_CROP makes the bokeh image cover the whole photo frame.
				filterPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);

				filterPreview.setImageBitmap(bmp);
				// Starts at 0.3 opacity; moving the intensity bar replaces this with value/255.
				filterPreview.setAlpha(0.3f);
				filterIntensityBar.setVisibility(View.VISIBLE);
			}
		});
	}

	// create item content - none
	public void addNoneItem(LinearLayout scroll, int noneresid) {

		// A noneresid of 0 selects the default icon; any other value is used as the drawable
		// resource.
		FrameLayout content = AssetCopier.createOverlayLayer(this, 0, 0, // margin
																// top
				(int) (screenHeight * 0.15), (int) (screenHeight * 0.15)); // height

		FrameLayout stroke = AssetCopier.createItemFrame(this, 0, 0, // margin
																		// top
				(int) (screenHeight * 0.13), (int) (screenHeight * 0.13)); // height
		stroke.setBackgroundColor(Color.BLACK);
		stroke.setAlpha(0.6f);
		content.addView(stroke);

		Button effectIcon = AssetCopier.createNoneButton(this, 0, 0, // margin
																	// top
				(int) (screenHeight * 0.1), (int) (screenHeight * 0.1)); // height
		if (noneresid == 0) {
			effectIcon.setBackgroundResource(R.drawable.icon_new_none);
		} else {
			effectIcon.setBackgroundResource(noneresid);
		}
		content.addView(effectIcon);
		scroll.addView(content);
		effectIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clears the effect state and the bokeh preview, then applies the same
				// pass-through shaders as the bokeh items.
				currentEffect = null;
				// display orginbmp
				filterPreview.setImageBitmap(null);
				String vertexShader = "attribute vec4 position;\n"
						+ "attribute vec4 inputTextureCoordinate;\n"
						+ " \n"
						+ "varying vec2 textureCoordinate;\n"
						+ " \n"
						+ "void main()\n"
						+ "{\n"
						+ "    gl_Position = position;\n"
						+ "    textureCoordinate = inputTextureCoordinate.xy;\n"
						+ "}";
				String fragmentShader = "varying highp vec2 textureCoordinate;\n"
						+ " \n"
						+ "uniform sampler2D inputImageTexture;\n"
						+ " \n"
						+ "void main()\n"
						+ "{\n"
						+ "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
						+ "}";
				GPUImageFilter filter = new GPUImageFilter(
						vertexShader, fragmentShader);
				applyFilter(filter);
			}
		});
	}

	/**
	 * Writes the captured frame as a JPEG in the photo collage folder and returns its path, or an
	 * empty string when writing fails.
	 */
	public String saveBitmap(Bitmap bitmap) {

		StoragePaths.createAppDirectories();
		File f = new File(imagePath);
		// The file name is the source name with every "basic" removed: "basic_12.jpg" becomes
		// "_12.jpg".
		String imageName = f.getName().replace("basic", "");
		File file = new File(StoragePaths.getPhotoCollageDir() + "/"
				+ imageName);

		// try-with-resources closes the stream even when compress or the gallery call throws.
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 100 is the highest JPEG setting.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			addToGallery(file.toString());
			// The bitmap is released only on success, after it has been fully written.
			FileUtils.recycleBitmap(bitmap);
			return (file.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	// add image to gallery
	public void addToGallery(String file) {

		// On API 19 and later only the new file is scanned; earlier versions get a media-mounted
		// broadcast for the whole external storage.
		if (Build.VERSION.SDK_INT >= 19) {
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File f = new File(file);
			Uri contentUri = Uri.fromFile(f);
			intent.setData(contentUri);
			EditNewPhotoActivity.this.sendBroadcast(intent);
		} else {
			EditNewPhotoActivity.this.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
							+ Environment.getExternalStorageDirectory())));
		}
	}

	/**
	 * Shows a blocking dialog, writes the captured bitmap off the UI thread, then hands the saved
	 * file on.
	 */
	public class SavePhotoTask extends AsyncTask<Bitmap, Void, Void> {

		private boolean keepOriginal;
		Bitmap bitmap;
		private String savedPath = "";
		public ProgressDialog progressDialog;

		public SavePhotoTask(Bitmap bitmap, boolean keepOriginal) {

			this.bitmap = bitmap;
			this.keepOriginal = keepOriginal;
		}

		/**
		 * The dialog is created once and reused; setCancelable(false) stops back from closing it
		 * during the write.
		 */
		public void showProgress() {

			if (progressDialog == null) {

				progressDialog = new ProgressDialog(EditNewPhotoActivity.this);
				progressDialog.setCancelable(false);
				progressDialog.setTitle("Saving..");
			}
			progressDialog.show();
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			showProgress();

		}

		@Override
		protected void onProgressUpdate(Void... values) {

			super.onProgressUpdate(values);

		}

		/**
		 * The bitmap comes from the constructor; params is not read.
		 */
		@Override
		protected Void doInBackground(Bitmap... params) {

			savedPath = saveBitmap(bitmap);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			try {

				// The dialog is closed and the field cleared in finally, even if dismiss throws.
				if (progressDialog != null && progressDialog.isShowing()) {

					progressDialog.dismiss();
				}
			} catch (Exception e) {

			} finally {
				progressDialog = null;
			}
			// An empty path means saveBitmap failed, and nothing further happens.
			if (!savedPath.isEmpty()) {

				gpuImageView.setVisibility(View.VISIBLE);
				gpuImageView.invalidate();
				// The saved file is copied to a name built from tempPrefix() and "edit_photo.jpg"
				// in the same folder, and the first copy is deleted, so the output always takes
				// that name.
				String filename = "edit_photo.jpg";
				String fname = FileUtils.tempPrefix() + filename;
				FileUtils.copyFile(savedPath, StoragePaths.getPhotoCollageDir(), fname);
				FileUtils.deleteFile(new File(savedPath));

				// Without the "flag" extra the save screen opens with the path as "linksave"; with
				// it, the path is put on this screen's own intent, returned as RESULT_OK and the
				// editor closes.
				if (!fromIntent) {
					Intent intent = new Intent(EditNewPhotoActivity.this,
							com.melvitor.collagephoto.SaveActivity.class);
					intent.putExtra("linksave", StoragePaths
							.getPhotoCollageDir() + "/" + fname);
					startActivity(intent);
				}
				else {
					Intent returnIntent = getIntent();
					returnIntent.putExtra("linksave", StoragePaths.getPhotoCollageDir() + "/" + fname);
					setResult(RESULT_OK, returnIntent);
					finish();
				}
			}
		}

	}

	/**
	 * Builds the filter for one effect type off the UI thread and redraws when done; the dialog
	 * opened in the constructor is closed in onPostExecute.
	 */
	public class ApplyEffectTask extends AsyncTask<Void, Void, Void> {

		StyleEntry.FilterType effect;

		public ApplyEffectTask(StyleEntry.FilterType effect) {

			this.effect = effect;
			// The constructor runs on the clicking thread, so the processing dialog appears before
			// the background work starts.
			ProgressDialogHelper.showProgress(EditNewPhotoActivity.this,
					"Processing..", false).show();
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			ProgressDialogHelper.dismissProgress();
			gpuImageView.requestRender();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				// Waits half a second before building the filter.
				Thread.sleep(500);
				GPUImageFilter filter;
				// NONE gets the pass-through shaders; every other type is built by
				// StyleEntry.createFilter.
				if (effect == StyleEntry.FilterType.NONE) {

					String vertexShader = "attribute vec4 position;\n"
							+ "attribute vec4 inputTextureCoordinate;\n"
							+ " \n"
							+ "varying vec2 textureCoordinate;\n"
							+ " \n"
							+ "void main()\n"
							+ "{\n"
							+ "    gl_Position = position;\n"
							+ "    textureCoordinate = inputTextureCoordinate.xy;\n"
							+ "}";
					String fragmentShader = "varying highp vec2 textureCoordinate;\n"
							+ " \n"
							+ "uniform sampler2D inputImageTexture;\n"
							+ " \n"
							+ "void main()\n"
							+ "{\n"
							+ "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
							+ "}";
					filter = new GPUImageFilter(vertexShader,
							fragmentShader);
				} else {

					filter = StyleEntry.createFilter(EditNewPhotoActivity.this,
							effect);
				}
				// When the new filter has the same class as the current one it is not applied, and
				// the intensity below goes to the existing adjuster.
				applyFilter(filter);
				// Starting intensities per type: CARTOON1 10, CARTOON2 40, CARTOON3 80, CARTOON4
				// 100, BRIGHTNESS 80, WHITE_BALANCE 30, VIGNETTE 0, BLEND_DISSOLVE and EXPOSURE
				// 50, every other type 80. Any exception here is swallowed, and onPostExecute
				// still closes the dialog.
				if (effect == StyleEntry.FilterType.CARTOON1)
					filterAdjuster.setIntensity(10);
				else if (effect == StyleEntry.FilterType.CARTOON2)
					filterAdjuster.setIntensity(40);
				else if (effect == StyleEntry.FilterType.CARTOON3)
					filterAdjuster.setIntensity(80);
				else if (effect == StyleEntry.FilterType.CARTOON4)
					filterAdjuster.setIntensity(100);
				else if (effect == StyleEntry.FilterType.BRIGHTNESS)
					filterAdjuster.setIntensity(80);
				else if (effect == StyleEntry.FilterType.WHITE_BALANCE)
					filterAdjuster.setIntensity(30);
				else if (effect == StyleEntry.FilterType.VIGNETTE)
					filterAdjuster.setIntensity(0);
				else if (effect == StyleEntry.FilterType.BLEND_DISSOLVE)
					filterAdjuster.setIntensity(50);
				else if (effect == StyleEntry.FilterType.EXPOSURE)
					filterAdjuster.setIntensity(50);
				else
					filterAdjuster.setIntensity(80);
			} catch (Exception e) {

			}
			return null;
		}
	}
}
