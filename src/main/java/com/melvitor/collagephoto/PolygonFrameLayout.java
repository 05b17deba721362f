/*
 * A transparent FrameLayout that fills one closed polygon with a single color. The polygon is
 * given as corner points in view coordinates. The constructor builds the path once from the
 * points, so the shape is fixed for the life of the view. onDraw paints it on a software layer
 * each frame.
 */
package com.melvitor.collagephoto;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

public class PolygonFrameLayout extends FrameLayout {
    Paint paint;
    Path clipPath;
    List<Point> points;
    int fillColor;
    int strokeOffset = 0;
    /**
     * points must hold at least one entry, because the path starts at points.get(0). It needs
     * three or more to enclose an area that can be filled.
     */
    public PolygonFrameLayout(Context context, List<Point> points, int color) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        this.points = points;
        fillColor = color;
        paint = new Paint();
        clipPath = new Path();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Closed polygon through all given corner points.
        clipPath.moveTo(points.get(0).x, points.get(0).y);
        for( int i = 1; i < points.size(); i++) {
            clipPath.lineTo(points.get(i).x, points.get(i).y);
        }
        clipPath.close();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(paint == null){
            return;
        }
        paint.setColor(fillColor);

        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.drawPath(clipPath, paint);
        canvas.clipPath(clipPath);
        canvas.restore();
    }
}
