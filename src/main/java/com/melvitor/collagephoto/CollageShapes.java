package com.melvitor.collagephoto;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class CollageShapes {
    private static int baseValue = MainMagazineActivity.displayHeight;
    // Builds the polygon corners of the collage frames; one frame covers the whole w x h area.
    public static List<List<Point>> getPoints(int frameCount, int w, int h){
        List<Point> points = new ArrayList<>();
        baseValue = MainMagazineActivity.displayHeight;
        // Any count of one or more gives the same full rectangle. A count of zero or less gives a
        // single empty point list.
        if (frameCount >= 1) {
                points.add(new Point(0, 0));
                points.add(new Point(w, 0));
                points.add(new Point(w, h));
                points.add(new Point(0, h));
        }

        List<List<Point>> ls = new ArrayList<>();
        ls.add(points);
        return ls;
    }
}
