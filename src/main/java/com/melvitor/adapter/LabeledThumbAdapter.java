/*
 * Builds list rows for LibraryEntry items. Each row shows a remote group sticker icon on the left,
 * a title text, and a fixed download badge on the right. Every size is a fraction of
 * MenuActivity.displayHeight. Each getView call inflates a new row and loads the icon with Glide
 * from the URL built from the entry's iconName.
 */
package com.melvitor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melvitor.MenuActivity;
import com.melvitor.R;
import com.melvitor.StoragePaths;
import com.melvitor.storage.FileUtils;
import com.melvitor.storage.LibraryEntry;

import java.util.ArrayList;

public class LabeledThumbAdapter extends BaseAdapter{

    private Context context;
    ArrayList<LibraryEntry> entries;

    ImageView downloadIcon=null;
    private LayoutInflater inflater = null;
    public LabeledThumbAdapter(Context context, ArrayList<LibraryEntry> entries){

        this.context = context;
        this.entries=entries;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public int getCount() {
        return entries.size();
    }

    /**
     * Returns the position itself, so callers get an Integer rather than the LibraryEntry.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    public View getView( final int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated on every call and convertView is not reused.
        View view = inflater.inflate(R.layout.item_list_frame, null);
        FrameLayout layout = (FrameLayout)view.findViewById(R.id.layoutRoot);
        // Row height is 20% of the display height. With displayHeight 1920 it is 384 px, and the
        // square icon below is 307 px.
        layout.getLayoutParams().height=(int)(MenuActivity.displayHeight*0.2f);

        ImageView imageView = new ImageView(context);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(MenuActivity.displayHeight*0.16f),
                (int)(MenuActivity.displayHeight*0.16f));
        params.gravity= Gravity.LEFT|Gravity.CENTER_VERTICAL;
        imageView.setLayoutParams(params);

        layout.addView(imageView);

        ImageView imageView1 = new ImageView(context);

        // The badge keeps a 400:150 aspect ratio at 6% of the display height. With 1920 that is
        // 115 px high and 307 px wide, inset from the right by 1%.
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams((int)(MenuActivity.displayHeight*0.06f * 400.f/150.f),
                (int)(MenuActivity.displayHeight*0.06f));
        params1.gravity= Gravity.RIGHT|
                Gravity.CENTER_VERTICAL;
        params1.rightMargin = (int)(MenuActivity.displayHeight*0.01);
        imageView1.setLayoutParams(params1);

        layout.addView(imageView1);

        imageView1.setBackgroundResource(R.drawable.icon_download_new);


        TextView textView = FileUtils.createTextView(context, (int)(MenuActivity.displayHeight*0.17f), (int)(MenuActivity.displayHeight*0.0),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setText(entries.get(position).title);
        textView.setTextColor(Color.parseColor("#000000"));
        layout.addView(textView);

        // The icon is loaded straight from the remote URL each time, and nothing is written to
        // local storage here.
        Glide.with(context)
                .load( StoragePaths.getGroupStickerUrl(entries.get(position).iconName))
                .into(imageView);


        return view;
    }
}
