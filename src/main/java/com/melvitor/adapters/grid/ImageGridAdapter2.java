/*
 * Adapts a list of image paths to square grid cells, loading each file through Glide. Drag
 * reordering is done in place on the caller's list, so that list stays the source of truth for the
 * order.
 */
package com.melvitor.adapters.grid;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.melvitor.MenuActivity;

import java.io.File;
import java.util.ArrayList;

import org.a.a.e;

/**
 * The photos of the drag grid, as square cells. A drag moves the path inside the list it was
 * given, so that list always holds the grid's order.
 */
public class ImageGridAdapter2 extends BaseAdapter implements e.ReorderAdapter {
    private Activity activity;
    private ArrayList<String> paths;
    /**
     * The cell side is the display width divided by this, so it must not be zero.
     */
    private int columns;

    public ImageGridAdapter2(Activity activity, ArrayList<String> paths, int columns) {
        this.activity = activity;
        this.paths = paths;
        this.columns = columns;
    }

    public int getCount() {
        return paths.size();
    }

    public Object getItem(int position) {
        return paths.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused; every call builds a new cell.
        ImageView imageView = new ImageView(activity);
        // For example, 1080 and 3 columns give a 360-pixel cell.
        int size = MenuActivity.displayWidth / columns;
        imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setPadding(2, 2, 2, 2);
        // The gallery reuses the names basic<n>.jpg, so a cell keys Glide's cache on the file's time too.
        File file = new File(paths.get(position));
        Glide.with(activity).load(file).signature(new StringSignature(String.valueOf(file.lastModified()))).into(imageView);
        return imageView;
    }

    public void reorderItems(int from, int to) {
        // The item is removed first, then inserted at the new index. For example, [a,b,c,d] moved
        // from 0 to 2 becomes [b,c,a,d].
        paths.add(to, paths.remove(from));
        notifyDataSetChanged();
    }

    /** Lets go of the list, which stays whole for its owner. */
    public void clear() {
        paths = new ArrayList<>();
        notifyDataSetChanged();
    }
}
