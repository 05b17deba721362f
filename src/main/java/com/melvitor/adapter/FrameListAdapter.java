/*
 * Fills a grid with border frame thumbnails and lets the user open a frame in MainMagazineActivity
 * or download it first. Each getView call inflates a new cell and picks the thumbnail source in
 * order: a bundled asset under "bother/", then a frame already downloaded to the border theme
 * directory, then a remote thumbnail fetched with Glide beside a download badge. Tapping a cell
 * opens the editor when the frame file is on disk. Otherwise it writes a description file and
 * starts a FileDownloadTask with a DownloadDialog. When that dialog is dismissed, it either
 * cancels and removes partial files or refreshes the list.
 */
package com.melvitor.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.github.b.a.a.b_2;
import com.github.b.a.a.c.o;
import com.melvitor.DownloadDialog;
import com.melvitor.LoaderHolder;
import com.melvitor.MenuActivity;
import com.melvitor.R;
import com.melvitor.StoragePaths;
import com.melvitor.collagephoto.MainMagazineActivity;
import com.melvitor.storage.FileUtils;
import com.melvitor.widget.DownloadProgressBar;

import java.io.File;
import java.util.ArrayList;

public class FrameListAdapter extends BaseAdapter {

    private Context context;
    int itemSize,height;
    ArrayList<ThemeItem> items;
    String style;
    /**
     * A single field shared by all cells. It holds the badge from the latest getView call that
     * took the remote branch and stays null until such a call. It is also the view a download
     * hides on success.
     */
    ImageView downloadButton=null;
    private LayoutInflater inflater = null;
    public FrameListAdapter(Context context, String style, ArrayList<ThemeItem> items, int itemSize, int height){

        this.context = context;
        this.itemSize = itemSize;
        this.style=style;
        this.height=height;
        this.items=items;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the position as an Integer, not the ThemeItem.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    public View getView( final int position, View convertView, ViewGroup parent)
    {
        // A fresh view is inflated on every call and convertView is ignored, so each cell rebuilds
        // its children from scratch.
        View view = inflater.inflate(R.layout.item_list_frame, null);
        final FrameLayout layout = (FrameLayout)view.findViewById(R.id.layoutRoot);
        layout.setBackgroundResource(R.drawable.item_background_photo);
        layout.getLayoutParams().width=itemSize;
        layout.getLayoutParams().height= height;


        final ImageView imageView = new ImageView(context);

        // The thumbnail is a square 90% of itemSize, centred in the cell; for example itemSize 300
        // gives 270 by 270.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(itemSize*0.9),
                (int)(itemSize*0.9));
        params.gravity= Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;

        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(params);

        layout.addView(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A frame counts as downloaded when its file exists in the border theme directory.
                // Only then does the tap open the editor with that path and the adapter's style.
                if(FileUtils.exists(StoragePaths.getBorderThemeDir()+ "/"+items.get(position).frameName)){
                    String frame_file = items.get(position).frameName;
                    Intent intent = new Intent(context, MainMagazineActivity.class);
                    intent.putExtra("current_index_frame", StoragePaths.getBorderThemeDir() + "/"+ frame_file);
                    intent.putExtra("style", style);
                    context.startActivity(intent);
                }else {
                    // No download starts while downloadButton is still null, that is, before any
                    // cell has taken the remote-thumbnail branch.
                    if(downloadButton != null){
                        final DownloadProgressBar progressView = new DownloadProgressBar(context);

                        // The dialog is 90% of the display width wide, with height at a 3:4.5
                        // ratio of that; for example displayWidth 1080 gives 972 by 648.
                        final Dialog progressDialog = DownloadDialog.showDownloadDialog(context, progressView,
                                (int)(MenuActivity.displayWidth* 0.9), (int)(MenuActivity.displayWidth* 0.9 *3/4.5) );
                        progressDialog.show();
                        progressView.setProgress(0.0f);
                        // The sidecar name comes from the thumbnail name, so "rose.png" becomes
                        // "rose_tst". It holds the item's four values joined by colons, for
                        // example "a:b:c:d".
                        String childName=items.get(position).thumbName.replace(".png","_tst");
                        final String desc=items.get(position).firstValue+":"
                                +items.get(position).secondValue+":"+items.get(position).thirdValue+":"+items.get(position).fourthValue;

                        // Any earlier sidecar is deleted before the new description is written
                        // under the same name.
                        FileUtils.deleteFile(new File(StoragePaths.getBorderThemeFile(childName)));
                        FileUtils.writeTextFile(context, StoragePaths.getBorderThemeFile(childName), desc );
                        final  String itemUrl=  StoragePaths.getThemeSlideshowItemUrl(items.get(position).frameName);
                        // The shared downloadButton is passed as the task's status view. The frame
                        // name serves as both the remote file and the local target name.
                        final FileDownloadTask task = new FileDownloadTask(context, items, position, downloadButton, progressDialog, progressView,
                                itemUrl, items.get(position).frameName );
                        task.execute();
                        // This runs right after execute, on the UI thread. The thumbnail already
                        // showing in this cell is stored under thumbName while the frame
                        // downloads.
                        FileUtils.saveBitmap(FileUtils.getBitmap(imageView), StoragePaths.getBorderThemeDir(), items.get(position).thumbName);
                        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                // isFinished is false both while the download runs and after it
                                // was cancelled, so dismissing early cancels it and removes both
                                // the frame and thumbnail files. A finished or failed run instead
                                // rebuilds the cells, so the existing-file checks run again.
                                if(!task.isFinished()){
                                    task.cancelDownload();
                                    Toast.makeText(context,"Download is canceled", Toast.LENGTH_SHORT).show();
                                    FileUtils.deleteFile(new File(StoragePaths.getBorderThemeFile(items.get(position).frameName)));
                                    FileUtils.deleteFile(new File(StoragePaths.getBorderThemeFile(items.get(position).thumbName)));
                                }else{
                                    notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            }
        });


        // The asset check uses the frame name but loads the thumbnail name, at half of itemSize,
        // through LoaderHolder.
        if(FileUtils.assetExists(context,"bother/" +items.get(position).frameName ))
            LoaderHolder.getLoader(context).displayImage("bother/" + items.get(position).thumbName, imageView, itemSize/2);
        else {


            if(FileUtils.exists( StoragePaths.getBorderThemeFile(items.get(position).frameName))){
                LoaderHolder.getLoader(context).displayImage(
                        StoragePaths.getBorderThemeFile(items.get(position).thumbName), imageView, itemSize/2);
            }else {
                // A b_2 sized to 7% of the display height sits centred over the cell until the
                // Glide bitmap arrives, and is then hidden.
                final b_2 progressBar = new b_2(context);
                FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams((int)(MenuActivity.displayHeight*0.07),
                        (int)(MenuActivity.displayHeight*0.07));
                params1.gravity= Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL;
                progressBar.setLayoutParams(params1);
                progressBar.setIndeterminateDrawable(new  o());
                layout.addView(progressBar);

                // The remote thumbnail is only shown here, not saved. It reaches disk when a tap
                // starts a download.
                Glide.with(context)
                        .load(StoragePaths.getThemeSlideshowFileUrl(items.get(position).thumbName))
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                                imageView.setImageBitmap(bitmap);
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        });

                // The badge is a square one eighth of itemSize, placed from the top-left with
                // margins of itemSize/8 and itemSize/13. For example itemSize 312 gives a 39 px
                // badge with margins of 39 and 24.
                downloadButton = new ImageView(context);
                FrameLayout.LayoutParams params2=
                        new FrameLayout.LayoutParams(itemSize/8,itemSize/8);
                params2.topMargin=itemSize/8;
                params2.leftMargin=itemSize/13;
                downloadButton.setLayoutParams(params2);
                params2.gravity= Gravity.TOP| Gravity.LEFT;
                downloadButton.setBackgroundResource(R.drawable.icon_download_2);
                layout.addView(downloadButton);

                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                    }
                });
            }

        }


        return view;
    }


}
