/*
 * Keeps three bitmaps in public static slots. recycleAll recycles each slot that is set and then
 * nulls all three, so later reads get null instead of a recycled bitmap.
 */
package com.melvitor.collagephoto;

import android.graphics.Bitmap;

public class ThreeBitmapHolder {
    public static Bitmap firstBitmap;
    public static Bitmap secondBitmap;
    public static Bitmap thirdBitmap;

    public static void recycleAll() {
        if(firstBitmap != null){
            firstBitmap.recycle();
        }
        firstBitmap = null;
        if(secondBitmap != null){
            secondBitmap.recycle();
        }
        secondBitmap = null;
        if(thirdBitmap != null){
            thirdBitmap.recycle();
        }
        thirdBitmap = null;
    }
}
