/* Stand-in for the GPU image library, a renderer whose served build needs OpenGL ES, which this host lacks: it shows the image as it is and keeps the filter it is given. */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImageView extends ImageView {
    private final GPUImage gpuImage = new GPUImage();
    private GPUImageFilter filter;

    public GPUImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.bitmap = bitmap;
        setImageBitmap(bitmap);
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        requestRender();
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    /** Asks for a redraw. */
    public void requestRender() {
        invalidate();
    }

    public static class GPUImage {
        private Bitmap bitmap;

        /** The shown bitmap. */
        public Bitmap getBitmapWithFilterApplied() {
            // Returns the bitmap unfiltered, unlike the library, which renders it through the
            // current filter first.
            return bitmap;
        }
    }
}
