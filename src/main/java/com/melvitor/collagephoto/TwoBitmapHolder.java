/*
 * Two public static bitmap slots. recycleAll recycles whichever slots are set and leaves both
 * null, so a repeated call does nothing more.
 */
package com.melvitor.collagephoto;

import android.graphics.Bitmap;

public class TwoBitmapHolder {
    public static Bitmap firstBitmap;
    public static Bitmap secondBitmap;

    public static void recycleAll() {
        if(firstBitmap != null){
            firstBitmap.recycle();
        }
        firstBitmap = null;
        if(secondBitmap != null){
            secondBitmap.recycle();
        }
        secondBitmap = null;
    }
}
