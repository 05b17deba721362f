/*
 * Builds each grid cell from scratch: a fixed-width frame with a centered preview image and a
 * loading spinner on top. The preview URL comes from the item's frameName and thumbName, and Glide
 * loads it asynchronously into a custom target. Only when that bitmap arrives does the cell hide
 * the spinner and look for d1.png in the theme's stored folder to decide on the badge, so all
 * later decoration depends on a successful load.
 */
package com.melvitor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.b.a.a.b_2;
import com.github.b.a.a.c.b;
import com.melvitor.R;
import com.melvitor.StoragePaths;
import com.melvitor.storage.FileUtils;

import java.util.ArrayList;

/**
 * Grid of animator theme cards with a 3:4 preview. A badge marks themes whose files are already
 * stored.
 */
public class PhotoCardAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater = null;
    private ArrayList<ThemeItem> items;
    int itemWidth;
    int itemHeight;
    public PhotoCardAdapter(Context context, ArrayList<ThemeItem> items, int itemWidth, int item_height) {
        this.context = context;
        this.items = items;
        this.itemWidth = itemWidth;
        this.itemHeight = item_height;
        // The inflater is fetched once here and reused by every getView call, so context must be
        // able to supply the layout inflater service.
        inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the position itself rather than the ThemeItem, so callers must index items
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored; every call builds a new cell, so badges from other rows never
        // linger.
        View v1 = inflater.inflate(R.layout.item_frame1, null);
        // The cell is sized through layout_item's own layout params, so item_frame1 must hold a
        // FrameLayout with this id.
        FrameLayout layout_item = (FrameLayout) v1.findViewById(R.id.layout_item);

        layout_item.setBackgroundColor(Color.WHITE);
        layout_item.getLayoutParams().width = itemWidth;
        // Integer math gives a 3:4 cell: itemWidth 300 gives 400, and 250 gives 333.
        layout_item.getLayoutParams().height = itemWidth * 400/300;
        layout_item.setBackgroundColor(Color.parseColor("#f0f2f5"));

        ImageView image = new ImageView(context);
        // Same 3:4 ratio at 94% width. For itemWidth 300, that is 282 x 376, with an 18 px top
        // margin.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (itemWidth * 0.94), (int) (itemWidth * 0.94 * 400/300));
        layoutParams.topMargin = (int) (itemWidth * 0.06);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
        image.setLayoutParams(layoutParams);
        layout_item.addView(image);

        // Both names come from the item at position, so position must be below items.size() or the
        // get call throws.
        String url = StoragePaths.getLibAnimatorFileUrl(items.get(position).frameName, items.get(position).thumbName);
        Log.d("xxx", url);

        // The spinner is 27% of itemWidth and centered: for itemWidth 300 it is 81 x 81.
        final b_2 progress = new b_2(context);
        FrameLayout.LayoutParams frameLayout = new FrameLayout.LayoutParams((int) (itemWidth * 0.27), (int) (itemWidth * 0.27));
        frameLayout.gravity = Gravity.CENTER;
        progress.setLayoutParams(frameLayout);
        progress.setIndeterminateDrawable(new b());
        layout_item.addView(progress);

        // The 300 x 400 decode target matches the cell's 3:4 ratio.
        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>(300, 400) {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                image.setImageBitmap(bitmap);
                // INVISIBLE hides the spinner but keeps its space; if the load never succeeds this
                // callback does not run and the spinner stays on screen.
                progress.setVisibility(View.INVISIBLE);

                // Show the in-use badge when the theme's files are already present
                if(FileUtils.exists(StoragePaths.getAniThemeFile(items.get(position).frameName) + "/d1.png"))
                {
                    // The file check runs inside the load callback, so a theme whose preview fails
                    // to load gets no badge even when d1.png exists.
                    ImageView icon = new ImageView(context);
                    // For itemWidth 300, the badge is 90 x 74 (90 * 247 / 300), with 18 px
                    // margins.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (itemWidth * 0.3), (int) (itemWidth * 0.3 * 247 / 300));
                    layoutParams.bottomMargin = (int) (itemWidth * 0.06);
                    layoutParams.rightMargin = (int) (itemWidth * 0.06);
                    layoutParams.gravity = Gravity.BOTTOM|Gravity.RIGHT;
                    icon.setLayoutParams(layoutParams);
                    icon.setBackgroundResource(R.drawable.icon_use);
                    layout_item.addView(icon);
                }
            }
        });

        // The inflated root is returned rather than layout_item, so any views the layout wraps
        // around the frame are kept.
        return v1;
    }
}
