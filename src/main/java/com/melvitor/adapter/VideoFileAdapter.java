/*
 * Shows local image and video files as square thumbnails in cells half the display width across,
 * loading each file's preview with Glide from its path. Files whose name contains "mp4" get a play
 * icon centred over the thumbnail. The adapter holds the File list passed in and rebuilds each
 * cell from scratch on every getView call.
 */
package com.melvitor.adapter;

import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melvitor.MyVideoActivity;
import com.melvitor.R;
import com.melvitor.storage.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class VideoFileAdapter extends BaseAdapter {

    private MyVideoActivity activity;
    private LayoutInflater inflater;
    private final ArrayList<File> files;
    Holder holder = null;
    boolean playable;


    public VideoFileAdapter(MyVideoActivity activity2,ArrayList<File> files,boolean b) {
        this.activity = activity2;
        this.playable=b;
        this.files = files;

        this.inflater = LayoutInflater.from(this.activity);
    }

    public int getCount() {
        return this.files.size();
    }

    /**
     * Returns the File at that position.
     */
    public Object getItem(int position) {
        return this.files.get(position);
    }

    public long getItemId(int arg0) {
        return 0;
    }

    public View getView(final int position, View vi, ViewGroup parent) {
        vi = this.inflater.inflate(R.layout.item_list_frame, null);
        FrameLayout layout = (FrameLayout)vi.findViewById(R.id.layoutRoot);
        // Cells are square at half the display width. For example 1080 px gives a 540 px cell, a
        // 464 px thumbnail and a 162 px play icon.
        int size=(int)MyVideoActivity.displayWidth/2;

        layout.getLayoutParams().width= MyVideoActivity.displayWidth /2;
        layout.getLayoutParams().height= MyVideoActivity.displayWidth /2;

        final FrameLayout layout1 = FileUtils.createFrameLayout(activity, 0, 0, size, size);
        layout.addView(layout1);
        layout1.setPadding(1,1,1,1);
        layout.setBackgroundResource(R.drawable.item_background_photo);

        ImageView imageView = new ImageView(activity );
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)((double)size *0.86),
                (int)(size *0.86));
        params.gravity= Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL;
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(params);
        layout1.addView(imageView);

        // The same Glide call serves image and video files alike, built from the file's path.
        Glide.with(activity)
                .load(Uri.fromFile(new File(files.get(position).getPath()))).into(imageView);

        // This is a substring match on the whole name, so any name containing "mp4" qualifies, not
        // only ones with that extension.
        if (files.get(position).getName().contains("mp4")){
            ImageView icon_play = new ImageView(activity);
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams((int)((double)size * 0.3),(int)((double)size * 0.3));
            params2.gravity=Gravity.CENTER;
            icon_play.setBackgroundResource(R.drawable.icon_play);
            icon_play.setLayoutParams(params2);

            layout1.addView(icon_play);
        }



        return vi;
    }

    protected class Holder {

    }
}
