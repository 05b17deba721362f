/*
 * Shows a finished image full-screen, with a header, a square preview slot, a share and home
 * footer, and a native ad below, all built in code. onCreate nests a ScrollView the size of the
 * screen, a vertical LinearLayout, a content FrameLayout and an ad FrameLayout. It then calls
 * buildHeader, loadPreview and loadAds in that order. The image path arrives as the "linksave"
 * extra. loadPreview loads it with Glide, sizes the preview from the bitmap's aspect ratio and
 * sets up sharing through FileProvider. onDestroy walks the view tree to drop drawable references.
 */
package com.melvitor.collagephoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.melvitor.AppConstants;
import com.melvitor.MenuActivity;
import com.melvitor.ProgressDialogHelper;
import com.melvitor.R;
import com.melvitor.StoragePaths;
import com.melvitor.storage.FileUtils;

import java.io.File;
import java.util.List;

/**
 * Positions come from fractions of the screen size. The header takes 8% of the height, the preview
 * gets a slot screenWidth tall below it, and the footer takes 12% of the height right after that
 * slot.
 */
public class SaveActivity extends Activity {
    /**
     * These are static, so other code can read them after onCreate fills them. Each onCreate
     * overwrites them with the current display size.
     */
    public static int screenWidth;
    public static int screenHeight;
    FrameLayout rootLayout;
    ScrollView scrollView;
    LinearLayout contentLayout;
    FrameLayout contentContainer;
    FrameLayout adContainer;
    ImageView shareButton;
    ImageView previewImage;
    /**
     * Holds a file path or a Uri string from the launching intent. loadPreview and both share
     * handlers read it.
     */
    String saveLink;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window settings come before setContentView, because requestWindowFeature throws
        // once content has been set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.save_activity_collage);
        rootLayout = (FrameLayout)findViewById(R.id.layout_root);
        rootLayout.setBackgroundColor(Color.parseColor("#494948"));
        Display display = getWindowManager().getDefaultDisplay();
        // Every layout size below is derived from these two values.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // loadPreview calls contains on this value, so the starting intent has to supply the
        // extra.
        saveLink = getIntent().getStringExtra("linksave");
        FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(screenWidth, screenHeight);
        // A ScrollView takes only one direct child, so everything that scrolls lives inside
        // contentLayout.
        scrollView = new ScrollView(this);
        scrollView.setLayoutParams(scrollParams);
        rootLayout.addView(scrollView);
        contentLayout = new LinearLayout(this);
        FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(screenWidth,FrameLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(linearParams);
        scrollView.addView(contentLayout);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // Both containers share this one params object: full screen width, with the height
        // wrapping the content.
        FrameLayout.LayoutParams frameLayout = new FrameLayout.LayoutParams(screenWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        contentContainer = new FrameLayout(this);
        adContainer = new FrameLayout(this);
        contentContainer.setLayoutParams(frameLayout);
        adContainer.setLayoutParams(frameLayout);
        // Added in this order, the vertical layout puts the content above the ad slot.
        contentLayout.addView(contentContainer);
        contentLayout.addView(adContainer);
        // buildHeader must run before loadPreview, because loadPreview sets the click listener on
        // shareButton, which buildHeader creates.
        buildHeader();
        loadPreview();
        // Requests the app-install format only.
        loadAds(true, false);
    }
    private int adRequestCount = 0;
    /**
     * Builds an AdLoader for the chosen native formats. Each loaded ad replaces whatever is in
     * adContainer, so at most one ad view is shown. With both flags false it only shows a toast
     * and requests nothing.
     */
    private void loadAds(boolean appInstallAds, boolean contentAds) {
        if(!appInstallAds && !contentAds) {
            Toast.makeText(this, "At least one ad format must be checked to request an ad.", Toast.LENGTH_SHORT).show();
            return;
        }
        AdLoader.Builder builder = new AdLoader.Builder(this, AppConstants.EXTRA_AD_UNIT);
        if(appInstallAds) {
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener(){
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd unifiedNativeAd) {
                    // Inflated without a parent; the view joins the hierarchy only when it is
                    // added to adContainer below.
                    NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_app_install, null);
                    populateAppInstallAd(unifiedNativeAd, adView);
                    // Clearing first stops a later ad from stacking under an earlier one.
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                }

            });
        }
        if(contentAds) {
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd unifiedNativeAd) {
                    NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                            .inflate(R.layout.ad_content, null);
                    populateContentAd(unifiedNativeAd, adView);
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                }
            });
        }
        // The video and ad options are built and attached to the builder before the loader itself
        // is built from it.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .a(true)
                .a();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                  .a();
        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            // A failed request is ignored. adContainer stays empty, and since its height wraps its
            // content it takes up no space.
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
            // This a() override only schedules a scroll. The 500 ms delay lets it run after this
            // callback returns and after any layout passes that happen in between.
            @Override
            public void a() {
                super.a();
                // Scroll down so the freshly loaded ad below the preview is visible.
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 500);

            }
        }).a();
                // Sends one request; results arrive through the listeners registered above.
                adLoader.loadAd(new AdRequest.Builder().a());

    }

    /**
     * Registers each asset view with the ad view and fills in the texts, icon and media from the
     * ad. It hides optional fields the ad lacks, and attaches the ad with setNativeAd only after
     * every view is in place.
     */
    private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        VideoController vc = nativeAppInstallAd.j();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void a() {
                super.a();
            }
        });
        // Each view is looked up inside the inflated ad layout, so these ids must exist there for
        // the casts below to work.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.b());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.d());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.f());

        ((ImageView) adView.getIconView()).setImageDrawable(
                nativeAppInstallAd.e().a());
        MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.appinstall_image);
        // Only one of the media view and the main image view stays visible, chosen by vc.b(). The
        // image branch shows the first entry of the ad's c() list.
        if (vc.b()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            mainImageView.setImageDrawable(nativeAppInstallAd.c().get(0).a());
        }
        // INVISIBLE rather than GONE keeps the space of a missing price, store or rating, so the
        // layout does not shift from one ad to the next.
        if (nativeAppInstallAd.i() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.i());
        }
        if (nativeAppInstallAd.h() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.h());
        }

        if (nativeAppInstallAd.g() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.g().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAppInstallAd);
    }
    /**
     * Follows the same steps for the content format. It registers the asset views, fills them,
     * shows the first image only when the list is non-empty, hides the logo when the ad has none,
     * and attaches the ad last.
     */
    private void populateContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));
        ((TextView)adView.getHeadlineView()).setText(nativeContentAd.b());
        ((TextView)adView.getBodyView()).setText(nativeContentAd.d());
        ((TextView)adView.getCallToActionView()).setText(nativeContentAd.f());
        ((TextView)adView.getAdvertiserView()).setText(nativeContentAd.g());
        List<NativeAd.Image> images = nativeContentAd.c();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).a());
        }
        NativeAd.Image logoImage = nativeContentAd.e();
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.a());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeContentAd);
    }
    com.google.android.gms.ads.AdView adView;
    @Override
    protected void onPause() {
        // The ad view is paused before the activity's own pause and resumed after super.onResume,
        // so the two calls mirror each other.
        if(adView != null){
            adView.b();
        }
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(adView != null){
            adView.a();
        }
    }
    /**
     * The footer strip that holds the share and home buttons. It is kept as a field, while the
     * header stays local.
     */
    FrameLayout footerBar;
    /**
     * Builds the header (back button and title) and the footer (share and home) inside
     * contentContainer. Example on a 1080 x 1920 screen: the header is 1080 x 153, the back button
     * is 124 px square with a 27 px left margin, and the footer is 230 px tall.
     */
    public void buildHeader() {
        FrameLayout layoutHeader = AssetCopier.createFrameLayout(this, 0, 0, screenWidth, (int) (screenHeight * 0.08));
        layoutHeader.setBackgroundColor(Color.parseColor("#e9f5f7"));

        contentContainer.addView(layoutHeader);
        ImageView imgBack = new ImageView(this);
        imgBack.setBackgroundResource(R.drawable.back_change);
        int buttonSize = (int) (screenHeight * 0.065);
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        buttonParams.gravity = Gravity.CENTER_VERTICAL;
        buttonParams.leftMargin = screenWidth/40;
        imgBack.setLayoutParams(buttonParams);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back only closes this screen and returns to whatever started it.
                finish();
            }
        });
        layoutHeader.addView(imgBack);

        TextView txtTitle = new TextView(this);
        txtTitle.setText("Photo Viewer");
        // Before API 23 only the form of setTextAppearance that takes a Context exists. From M on,
        // the single-argument form is used.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            txtTitle.setTextAppearance(this, android.R.style.TextAppearance_Large);
        }else{
            txtTitle.setTextAppearance(android.R.style.TextAppearance_Large);
        }
        txtTitle.setTextColor(Color.parseColor("#4d4d4d"));

        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER;
        txtTitle.setLayoutParams(titleParams);
        layoutHeader.addView(txtTitle);

        // The footer's top is the header height plus screenWidth, which leaves a square slot of
        // side screenWidth for the preview. On 1080 x 1920 that is 153.6 + 1080, truncated to
        // 1233.
        footerBar = AssetCopier.createFooterLayout(this, 0, (int)(screenHeight*0.08 + screenWidth), screenWidth, (int) (screenHeight*0.12));
        footerBar.setBackgroundColor(Color.parseColor("#e9f3f4"));
        contentContainer.addView(footerBar);
        // Share and home get mirrored offsets of +0.2 and -0.2 of the screen width. Each is
        // square, with a side of 10% of the screen height.
        shareButton = AssetCopier.createImageView(this, (int) (screenWidth*0.2), 0, (int) (screenHeight*0.1), (int) (screenHeight*0.1));
        shareButton.setImageResource(R.drawable.icon_share_change);
        footerBar.addView(shareButton);
        ImageView btnHome = AssetCopier.createImageView(this, -(int) (screenWidth*0.2), 0, (int) (screenHeight*0.1), (int) (screenHeight*0.1));
        btnHome.setImageResource(R.drawable.icon_home);
        footerBar.addView(btnHome);

        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SaveActivity.this, MenuActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the whole task, so the menu becomes the
                // only activity and back cannot return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Once the superclass teardown is done, the whole tree under rootLayout has its drawable
        // links dropped and is emptied.
        super.onDestroy();
        recycleViewTree(rootLayout);
    }
    /**
     * Walks the tree depth first. It clears the callback of each background and the drawable of
     * each ImageView, recurses into ViewGroup children, and then empties the group. It returns
     * early on null, on views that are not groups, and on AdapterViews, which do not support
     * removeAllViews.
     */
    protected void recycleViewTree(View mRootView) {
        if(mRootView == null) {
            return;
        }
        else
        {
            if(mRootView.getBackground() != null) {
                mRootView.getBackground().setCallback(null);
            }
            if(mRootView instanceof ImageView) {
                ((ImageView)mRootView).setImageDrawable(null);
            }

            if(!(mRootView instanceof ViewGroup) || (mRootView instanceof AdapterView)) {
                return;
            }

            // Each recursive call only empties the child's own children and never detaches the
            // child itself, so index i stays valid throughout the loop.
            for(int i = 0; i < ((ViewGroup)mRootView).getChildCount(); i++) {
                recycleViewTree(((ViewGroup)mRootView).getChildAt(i));
            }

            // Children are removed only after every one of them has been visited.
            if(!(mRootView instanceof AbsSpinner) && !(mRootView instanceof AbsListView)) {
                ((ViewGroup)mRootView).removeAllViews();
            }
        }
    }
    /**
     * Adds the preview ImageView below the header and picks one of two paths, based on whether
     * saveLink contains the package name. A path inside the app's storage is loaded as a file Uri,
     * and that file is shared directly. Anything else is loaded as a parsed Uri and copied to a
     * new JPEG before sharing.
     */
    public void loadPreview (){
        // Added after the header and footer, so the FrameLayout draws it above them where they
        // overlap. Its size is replaced once the bitmap is ready.
        previewImage = AssetCopier.createImageView(this, 0, (int)(screenHeight*0.08), screenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        contentContainer.addView(previewImage);
        if(saveLink.contains(AppConstants.PACKAGE_NAME)) {
            Glide.with(SaveActivity.this)
                    .load(Uri.fromFile(new File(saveLink)))
                    .asBitmap()
                    .into( new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                            ProgressDialogHelper.dismissProgress();
                            if(resource != null) {
                                // ratio = width / height picks the fit. Landscape or square images
                                // (ratio >= 1) fill the screen width; portrait images fill a box
                                // screenWidth tall. E.g. on a 1080-wide screen, 2000 x 1000 gives
                                // ratio 2 and a 1080 x 540 box, while 1000 x 2000 gives 0.5 and a
                                // 540 x 1080 box.
                                float ratio = (float) resource.getWidth() / resource.getHeight();
                                if (ratio >= 1) {
                                    FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(screenWidth, (int) (screenWidth / ratio));
                                    frameLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                                    frameLayoutParams.topMargin = (int) (screenHeight * 0.08);
                                    previewImage.setLayoutParams(frameLayoutParams);
                                    // The scaled bitmap uses the same box size as the layout, with
                                    // the height passed first.
                                    Bitmap bmp = AssetCopier.scaleBitmap(resource, (int) (screenWidth / ratio), screenWidth);
                                    previewImage.setImageBitmap(bmp);

                                } else {
                                    FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams((int) (screenWidth * ratio), screenWidth);
                                    frameLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                                    frameLayoutParams.topMargin = (int) (screenHeight * 0.08);
                                    previewImage.setLayoutParams(frameLayoutParams);
                                    Bitmap bmp = AssetCopier.scaleBitmap(resource, screenWidth, (int) (screenWidth * ratio));
                                    previewImage.setImageBitmap(bmp);
                                }
                            }
                        }
                    });
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // Saved videos carry "mp4" in their name, as in My works; the rest are photos.
                    String videoType = saveLink.contains("mp4") ? "video/*" : "image/*";
                    String subjectTxt = "Subject Here";
                    String shareText = "Here is the share content body";
                    shareIntent.setType(videoType);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subjectTxt);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    File fileWithinMyDir = new File(saveLink);
                    // Shares the original file directly; FileProvider issues a Uri only for files
                    // under the paths configured for this authority.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(SaveActivity.this, getString(R.string.file_provider_authority), fileWithinMyDir));
                    startActivity(Intent.createChooser(shareIntent, "Share via"));
                }
            });

        } else {
            // On this path the progress dialog stays up until the bitmap arrives or fails.
            ProgressDialogHelper.showProgress(SaveActivity.this, "Loading..", false).show();
            // Uri.parse keeps content Uris and other schemes as they are, unlike the file Uri
            // built on the other path.
            Glide.with(SaveActivity.this)
                    .load(Uri.parse(saveLink))
                    .asBitmap()
                    .into( new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                            ProgressDialogHelper.dismissProgress();
                            if(resource != null) {
                                // Same sizing as on the file path: ratio >= 1 fills the width,
                                // otherwise the box is screenWidth tall.
                                float ratio = (float) resource.getWidth() / resource.getHeight();
                                if (ratio >= 1) {
                                    FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(screenWidth, (int) (screenWidth / ratio));
                                    frameLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                                    frameLayoutParams.topMargin = (int) (screenHeight * 0.08);
                                    previewImage.setLayoutParams(frameLayoutParams);
                                    Bitmap bmp = AssetCopier.scaleBitmap(resource, (int) (screenWidth / ratio), screenWidth);
                                    previewImage.setImageBitmap(bmp);

                                } else {
                                    FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams((int) (screenWidth * ratio), screenWidth);
                                    frameLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                                    frameLayoutParams.topMargin = (int) (screenHeight * 0.08);
                                    previewImage.setLayoutParams(frameLayoutParams);
                                    Bitmap bmp = AssetCopier.scaleBitmap(resource, screenWidth, (int) (screenWidth * ratio));
                                    previewImage.setImageBitmap(bmp);
                                }
                            }
                        }

                        // Dismissing on failure keeps the Loading dialog from staying up when
                        // Glide cannot load the source. The preview then keeps its first size and
                        // shows no image.
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            ProgressDialogHelper.dismissProgress();
                        }
                    });
            // A source that is not a local file is saved into the photo collage directory first,
            // because FileProvider can only hand out Uris for files under its configured paths.
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProgressDialogHelper.showProgress(SaveActivity.this, "Save..", false).show();
                    // The name is generated once per tap and used for both the save and the share,
                    // so the shared file is the one just written. Each tap writes a new file.
                    final String fileName = FileUtils.generateFileName() + ".jpg";
                    final String filePath = StoragePaths.getPhotoCollageDir() + "/" + fileName;
                    // Copy the image into local storage first, then share the saved file.
                    Glide.with(SaveActivity.this)
                            .load(saveLink)
                            .asBitmap()
                            .into( new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                FileUtils.saveBitmap(resource, StoragePaths.getPhotoCollageDir(), fileName);
                                ProgressDialogHelper.dismissProgress();
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                String videoType = "image/*";
                                String subjectTxt = "Subject Here";
                                String shareText = "Here is the share content body";
                                shareIntent.setType(videoType);
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subjectTxt);
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                                File fileWithinMyDir = new File(filePath);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(SaveActivity.this, getString(R.string.file_provider_authority), fileWithinMyDir));
                                startActivity(Intent.createChooser(shareIntent, "Share via"));
                            }

                            // A failed load only closes the Save dialog; nothing is written or
                            // shared.
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                ProgressDialogHelper.dismissProgress();
                            }
                        });
                }
            });
        }
    }
}
