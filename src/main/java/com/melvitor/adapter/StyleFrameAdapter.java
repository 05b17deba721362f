/*
 * Shows a grid of frame styles and opens ListFrameActivity for the tapped one, passing its link
 * and style. Each cell's icon comes from a bundled asset under "style/" when present, otherwise
 * from a cached copy in the style icon directory, otherwise from the remote editor URL. A remote
 * icon, once loaded, is saved into the style icon directory along with a small description file,
 * so later getView calls take the cached branch.
 */
package com.melvitor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.github.b.a.a.b_2;
import com.github.b.a.a.c.o;
import com.melvitor.ListFrameActivity;
import com.melvitor.ListStyleFrameActivity;
import com.melvitor.MenuActivity;
import com.melvitor.R;
import com.melvitor.StoragePaths;
import com.melvitor.storage.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class StyleFrameAdapter  extends BaseAdapter {

    private ListStyleFrameActivity activity;
    int width, height;
    ArrayList<StringTriple> items;

    ImageView downloadIcon=null;
    private LayoutInflater inflater = null;
    /**
     * width and height size both the cell and the icon, which fills the cell and is scaled with
     * FIT_CENTER.
     */
    public StyleFrameAdapter(ListStyleFrameActivity activity, ArrayList<StringTriple> entries, int width, int height){

        this.activity = activity;
        this.width=width;
        this.height=height;
        this.items=entries;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the position, not the StringTriple.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    public View getView( final int position, View convertView, ViewGroup parent)
    {
        // A new cell is inflated on every call and convertView is not reused.
        View view = inflater.inflate(R.layout.item_list_frame, null);
        FrameLayout layout = (FrameLayout)view.findViewById(R.id.layoutRoot);
        layout.setBackgroundColor(Color.parseColor("#dfdfdf"));
        layout.getLayoutParams().width=width;
        layout.getLayoutParams().height= height;

        ImageView imageView = new ImageView(activity);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
                height);
        params.gravity= Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;

        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(params);

        layout.addView(imageView);
        // Every icon opens the style's frame list, whatever its source.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent=new Intent(activity, ListFrameActivity.class);
                intent.putExtra("link", items.get(position).link);
                intent.putExtra("style", items.get(position).style);
                activity.startActivity(intent);
            }
        });


        // Asset existence is checked by name, and the same file is then loaded through Glide's
        // android_asset URI.
        if(FileUtils.assetExists(activity,"style/" +items.get(position).iconName ))
        {
            Glide.with(activity)
                    .load(Uri.parse("file:///android_asset/style/" + items.get(position).iconName))
                    .into(imageView);

        }
        else {


            if(FileUtils.exists(StoragePaths.getStyleIconDir() + "/" + items.get(position).iconName)){
                Glide.with(activity)
                        .load(new File(StoragePaths.getStyleIconDir() + "/" + items.get(position).iconName)).into(imageView);
            }else {
                // A b_2 at 7% of the display height stays centred over the cell until the remote
                // bitmap is ready.
                final b_2 progressBar = new b_2(activity);
                FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams((int) (MenuActivity.displayHeight * 0.07),
                        (int) (MenuActivity.displayHeight * 0.07));
                params1.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                progressBar.setLayoutParams(params1);
                progressBar.setIndeterminateDrawable(new o());
                layout.addView(progressBar);

                Glide.with(activity).load(StoragePaths.getStyleFrameEditorUrl(items.get(position).iconName))
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                                imageView.setImageBitmap(bitmap);
                                // The description joins style, link and icon name with "::", for
                                // example "love::cards::rose.jpg".
                                String folder=items.get(position).style;
                                String type=items.get(position).link;
                                String childName=items.get(position).iconName;
                                String desc= folder+"::"+type+"::"+childName;
                                // The sidecar name strips every "jpg" and appends "_ts", so
                                // "rose.jpg" becomes "rose._ts".
                                childName=childName.replace("jpg", "")+"_ts";
                                // The old sidecar and icon are deleted before writing, so the
                                // directory keeps only the copy just downloaded.
                                FileUtils.deleteFile(new File(StoragePaths.getStyleIconDir() + "/" + childName ));
                                FileUtils.deleteFile(new File(StoragePaths.getStyleIconDir() + "/" + items.get(position).iconName ));
                                FileUtils.writeTextFile(activity, StoragePaths.getStyleIconDir() + "/" + childName, desc );
                                // Saving under the original icon name is what makes the
                                // cached-file check succeed on the next getView.
                                FileUtils.saveBitmap(bitmap, StoragePaths.getStyleIconDir(), items.get(position).iconName);
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        });

            }
        }


        return view;
    }


}
