/*
 * Holds four bitmaps in public static slots. recycleAll recycles each slot that is set and then
 * clears every slot, so calling it twice does no harm.
 */
package com.melvitor.collagephoto;

import android.graphics.Bitmap;

public class FourBitmapHolder {
    /**
     * These slots keep their bitmaps for the whole process until recycleAll clears them or new
     * values are assigned.
     */
    public static Bitmap firstBitmap;
    public static Bitmap secondBitmap;
    public static Bitmap thirdBitmap;
    public static Bitmap fourthBitmap;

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
        if(fourthBitmap != null){
            fourthBitmap.recycle();
        }
        fourthBitmap = null;
    }
}
