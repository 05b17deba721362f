/*
 * A touch view that draws one bitmap under a translation, scale and rotation built up across touch
 * events. onTouch passes each event to a PointTracker. One finger moves the image and two fingers
 * pinch and turn it; then the view is invalidated so onDraw rebuilds the matrix. A tap with no
 * movement asks the hosting activity to open the gallery picker instead.
 */
package com.melvitor.collagephoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

public class TransformImageView extends View implements View.OnTouchListener
{
    private Matrix matrix = new Matrix();

    private Bitmap bitmap;

    private PointTracker pointerTracker = new PointTracker(2);
    private Vector2D translation = new Vector2D();
    private float scale = 1;
    private float rotation = 0;

    /**
     * False until the first onDraw, which uses the view's laid-out size to place the image.
     */
    private boolean initialized = false;
    private int bitmapWidth = 0;
    private int bitmapHeight = 0;

    private Vector2D firstPointer = null;
    private Vector2D secondPointer = null;
    private Vector2D firstPrevPointer = null;
    private Vector2D secondPrevPointer = null;
/**
 * Set by any move or two-finger gesture and cleared on each new press. The up event reads it to
 * tell a tap from a drag.
 */
public boolean dragging = false;
    Activity act;
    public TransformImageView(Activity context, Bitmap bitmap) {
        super(context);
        this.act = context;
        this.bitmap = bitmap;
        this.bitmapWidth = bitmap.getWidth();
        this.bitmapHeight = bitmap.getHeight();
        this.setOnTouchListener(this);
        paint= new Paint();
    }
    Paint paint;
    private Uri stream;
    public void setStreamBitmap(Uri stream)
    {
        this.stream = stream;
    }

    public Uri getStream()
    {
        return this.stream;
    }
    public Bitmap getBitmap()
    {
        return this.bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (!initialized)
        {
            int centerX = this.getWidth() / 2;
            int centerY = this.getHeight() / 2;
            // Puts the image centre 48 px right of and below the view centre; a 600 x 400 view
            // gives (348, 248).
            translation.set(centerX + 48, centerY + 48);
            initialized = true;
        }
        // Center the bitmap on the origin, rotate and scale it, then move it to the current position.
        matrix.reset();
        matrix.postTranslate(-bitmapWidth / 2f, -bitmapHeight / 2f);
        // Rotation and scale apply while the bitmap centre sits at the origin, so the image turns
        // and grows about its own centre. At scale 2, a 100 x 50 bitmap spans 200 x 100 around the
        // translation point.
        matrix.postRotate(toDegrees(rotation));
        matrix.postScale(scale, scale);
        matrix.postTranslate(translation.getX(), translation.getY());
        // A recycled bitmap is skipped, because drawing one throws.
        if(!bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    private static float toDegrees(float radians)
    {
        return (float)(radians * (180d / Math.PI));
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        firstPointer = null;
        secondPointer = null;
        firstPrevPointer = null;
        secondPrevPointer = null;

        // Any Throwable from tracking or picking is caught. The handler still returns true, so the
        // view keeps receiving the rest of the gesture.
        try{
            pointerTracker.update(event);

        // getAction is compared as a whole, so down and up events for a second pointer match none
        // of these three checks.
        if(event.getAction() == MotionEvent.ACTION_MOVE) {
            dragging = true;
        }
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            dragging = false;
        }
        // A tap without dragging opens the gallery to pick another image.
        if(event.getAction() == MotionEvent.ACTION_UP) {
            if(!dragging){
                Intent pickImage = new Intent(Intent.ACTION_PICK);
                pickImage.setType("image/*");
                // The picked image comes back to the activity's result handler under REQUEST_PICK.
                act.startActivityForResult(pickImage, MainMagazineActivity.REQUEST_PICK);
            }

        }
        if (pointerTracker.getPointerCount() == 1)
        {
            this.firstPointer = pointerTracker.getCurrent(0);
            this.firstPrevPointer = pointerTracker.getPrevious(0);

            // With one finger, the image moves by the tracker's delta for that pointer.
            this.translation.add(pointerTracker.getDelta(0));
        }
        else if (pointerTracker.getPointerCount() == 2)
        {
            this.firstPointer = pointerTracker.getCurrent(0);
            this.firstPrevPointer = pointerTracker.getPrevious(0);
            this.secondPointer = pointerTracker.getCurrent(1);
            this.secondPrevPointer = pointerTracker.getPrevious(1);
            Vector2D current = pointerTracker.getCurrentVector(0, 1);
            Vector2D previous = pointerTracker.getPreviousVector(0, 1);
            float currentDistance = current.length();
            float previousDistance = previous.length();
            if (previousDistance != 0)
            {
                // Scale is multiplied by the distance ratio; for example, fingers moving from 100
                // to 150 px apart scale the image by 1.5. A previous distance of zero skips this
                // step so nothing is divided by zero.
                this.scale *= currentDistance / previousDistance;
            }
            // Marks the gesture as a drag, so lifting the fingers after a pinch does not open the
            // picker.
            this.dragging = true;
            rotation -= Vector2D.angleBetween(current, previous);
        }

        this.invalidate();

    } catch(Throwable t){
      }       return true;
    }
}
