/*
 * Builds a full-screen page: a header with a save icon over a square page that holds one photo
 * slot under the frame image. Picking a photo through ACTION_PICK replaces the slot's
 * TransformImageView. Saving draws the whole page, frame included, into a JPEG and opens
 * SaveActivity with its path. The display size is read once in onCreate, and every size on the
 * page is derived from it.
 */
package com.melvitor.collagephoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melvitor.R;
import com.melvitor.StoragePaths;
import com.melvitor.storage.FileUtils;

import java.io.File;

/**
 * The magazine editor: the frame image ("current_index_frame") over one photo slot. A tap on the
 * slot picks a photo (request 290), which then drags, pinches and rotates; save writes the page
 * into the photo collage folder and opens the viewer.
 */
public class MainMagazineActivity extends Activity {
    /**
     * Static and written on each onCreate, so they hold the size seen by the latest instance.
     */
    public static int displayWidth, displayHeight;
    static final int REQUEST_PICK = 290;
    FrameLayout page;
    PolygonFrameLayout slot;
    /**
     * Null until the first photo is picked.
     */
    TransformImageView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_new_create);
        Display display = getWindowManager().getDefaultDisplay();
        displayWidth = display.getWidth();
        displayHeight = display.getHeight();
        FrameLayout rootLayout = (FrameLayout) findViewById(R.id.layoutRoot);
        rootLayout.setBackgroundColor(Color.parseColor("#494948"));

        // The header takes 8% of the screen height.
        FrameLayout header = AssetCopier.createTopLayout(this, 0, 0, displayWidth, (int) (displayHeight * 0.08));
        header.setBackgroundColor(Color.parseColor("#e9f5f7"));
        rootLayout.addView(header);
        // The icon is 12% of the height wide and 6% tall. For example, 1920 gives 230x115.
        ImageView save = AssetCopier.createSaveIcon(this, (int) (displayWidth * 0.03), 0, (int) (displayHeight * 0.12), (int) (displayHeight * 0.06));
        save.setBackgroundResource(R.drawable.icon_new_save);
        header.addView(save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePage();
            }
        });

        // A square page, as wide as the screen, placed just under the header.
        page = AssetCopier.createFullPanel(this, 0, (int) (displayHeight * 0.08), displayWidth, displayWidth);
        rootLayout.addView(page);
        // The slot uses the first outline that CollageShapes returns for 1 at the page size.
        slot = new PolygonFrameLayout(this, CollageShapes.getPoints(1, displayWidth, displayWidth).get(0), Color.parseColor("#dfdfdf"));
        page.addView(slot, new FrameLayout.LayoutParams(displayWidth, displayWidth));
        slot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pickImage = new Intent(Intent.ACTION_PICK);
                pickImage.setType("image/*");
                startActivityForResult(pickImage, REQUEST_PICK);
            }
        });
        // Added after the slot, so it draws on top. As an ImageView with no listener it doesn't
        // take taps, and they reach the slot below.
        ImageView frame = AssetCopier.createImageView(this, 0, 0, displayWidth, displayWidth);
        frame.setScaleType(ImageView.ScaleType.FIT_XY);
        String framePath = getIntent().getStringExtra("current_index_frame");
        if (framePath != null) {
            // Sampled so its sides stay at or above the page width, keeping the decode small.
            frame.setImageBitmap(AssetCopier.decodeSampled(new File(framePath), displayWidth));
        }
        page.addView(frame);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or one without a URI leaves the current photo as it is.
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        // The result is read from SingleBitmapHolder.bitmap, not returned.
        SingleBitmapHolder.loadBitmap(this, 1, 1, uri);
        if (SingleBitmapHolder.bitmap == null) {
            return;
        }
        // Removes the previous photo view, if any, so the slot always holds one.
        slot.removeView(photoView);
        photoView = new TransformImageView(this, SingleBitmapHolder.bitmap);
        photoView.setStreamBitmap(uri);
        slot.addView(photoView, new FrameLayout.LayoutParams(displayWidth, displayWidth));
    }

    void savePage() {
        String name = FileUtils.generateFileName() + ".jpg";
        // The capture is the page as laid out, so the frame and the photo's current transform are
        // both included.
        FileUtils.saveBitmap(AssetCopier.captureView(page), StoragePaths.getPhotoCollageDir(), name);
        Intent intent = new Intent(this, SaveActivity.class);
        // The viewer receives the full path of the saved file under the "linksave" key.
        intent.putExtra("linksave", StoragePaths.getPhotoCollageFile(name));
        startActivity(intent);
    }
}
