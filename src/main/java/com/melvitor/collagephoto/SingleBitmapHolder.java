/*
 * Loads one image from a content Uri into a static bitmap slot and can scale it to the display
 * size that MainMagazineActivity holds.
 */
package com.melvitor.collagephoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;


import java.io.IOException;
import java.io.InputStream;

public class SingleBitmapHolder {
    public static Bitmap bitmap;
    public static int targetWidth, targetHeight;
    public static void recycleBitmap() {
        if(bitmap != null){
            bitmap.recycle();
        }
        bitmap = null;
    }
    /**
     * Decodes only when isBitmap is 1, and try-with-resources closes the stream. An IOException is
     * printed and leaves bitmap as it was. A null decode with isBitmap 1 returns without scaling.
     * Otherwise, when scaled >= 1, bitmap is replaced by AssetCopier.scaleBitmap at the display
     * size, height first; with isBitmap other than 1 the bitmap being scaled is the earlier one.
     */
    public static void loadBitmap(Context context, int scaled, int isBitmap, Uri imagePath) {
        targetWidth = MainMagazineActivity.displayWidth;
        targetHeight = MainMagazineActivity.displayHeight;
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        try (InputStream stream = context.getContentResolver().openInputStream(imagePath)) {
            if(isBitmap == 1) {
                bitmap = BitmapFactory.decodeStream(stream, null, bmOptions);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap == null && isBitmap == 1) {
            return;
        }else{
            if(scaled >= 1) {
                bitmap = AssetCopier.scaleBitmap(bitmap, targetHeight, targetWidth);
            }
        }
    }

}
