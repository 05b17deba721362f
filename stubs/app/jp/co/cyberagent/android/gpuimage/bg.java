/* Stand-in for the GPU image library, a renderer, which no registry here serves: it shows the image as it is and keeps the filter it is given. */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class bg extends ImageView {
    private final GPUImage gpuImage = new GPUImage();
    private v filter;

    public bg(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.bitmap = bitmap;
        setImageBitmap(bitmap);
    }

    public void setFilter(v filter) {
        this.filter = filter;
        a();
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    /** Asks for a redraw. */
    public void a() {
        invalidate();
    }

    public static class GPUImage {
        private Bitmap bitmap;

        /** The shown bitmap. */
        public Bitmap c() {
            return bitmap;
        }
    }
}
