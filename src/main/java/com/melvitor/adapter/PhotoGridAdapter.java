/*
 * Backs a grid of photo frame items, where each cell shows a thumbnail that Glide loads from the
 * slideshow URL. Tapping a thumbnail starts a PhotoDownloadTask for the item's frame file inside a
 * download dialog. The same tap writes the item's four values to a text file and saves the
 * thumbnail bitmap in the border theme directory. When the dialog is dismissed, an unfinished task
 * is cancelled and its files are deleted, while a finished one refreshes the grid. The list passed
 * in is shared with the download tasks, which remove items from it.
 */
package com.melvitor.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.b.a.a.b_2;
import com.github.b.a.a.c.o;
import com.melvitor.DownloadDialog;
import com.melvitor.MenuActivity;
import com.melvitor.R;
import com.melvitor.StoragePaths;
import com.melvitor.storage.FileUtils;
import com.melvitor.widget.DownloadProgressBar;

import java.io.File;
import java.util.ArrayList;

public class PhotoGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater = null;
    private ArrayList<ThemeItem> items;
    int itemWidth;
    int itemHeight;
    public PhotoGridAdapter(Context context, ArrayList<ThemeItem> items, int itemWidth, int item_height) {
        this.context = context;
        this.items = items;
        this.itemWidth = itemWidth;
        // Pixel size applied to every cell's item layout.
        this.itemHeight = item_height;
        inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the position itself, not the ThemeItem.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is not reused, so each call also
        // starts a fresh Glide load.
        View v1 = inflater.inflate(R.layout.item_frame1, null);
        FrameLayout layout_item = (FrameLayout) v1.findViewById(R.id.layout_item);

        layout_item.setBackgroundColor(Color.WHITE);
        layout_item.getLayoutParams().width = itemWidth;
        layout_item.getLayoutParams().height = itemHeight;
        layout_item.setBackgroundResource(R.drawable.item_background_photo);

        final  ImageView image = new ImageView(context);
        // The thumbnail is a centred square at 85% of the cell width, e.g. 255 pixels for a
        // 300-pixel cell; the overlay added below is 27%, or 81 pixels.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (itemWidth * 0.85), (int) (itemWidth * 0.85));
        layoutParams.gravity = Gravity.CENTER;
        image.setLayoutParams(layoutParams);
        layout_item.addView(image);

        final String url = StoragePaths.getThemeSlideshowFileUrl(items.get(position).thumbName);

        final b_2 progress = new b_2(context);
        FrameLayout.LayoutParams frameLayout = new FrameLayout.LayoutParams((int) (itemWidth * 0.27), (int) (itemWidth * 0.27));
        frameLayout.gravity = Gravity.CENTER;
        progress.setLayoutParams(frameLayout);
        progress.setIndeterminateDrawable(new o());
        layout_item.addView(progress);

        // Glide delivers a 200 by 200 bitmap to this target on the main thread, and the overlay is
        // hidden only when that bitmap arrives.
        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>(200, 200) {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                image.setImageBitmap(bitmap);
                progress.setVisibility(View.INVISIBLE);
            }
        });

        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                DownloadProgressBar progressBar = new DownloadProgressBar(PhotoGridAdapter.this.context);
                // The dialog is 90% of the display width wide and that width divided by 1.5 high;
                // a 1080-pixel width gives 972 by 648.
                final Dialog deleteFileConfirmDialog = DownloadDialog.showDownloadDialog(PhotoGridAdapter.this.context, progressBar, (int) (MenuActivity.displayWidth * 0.9), (int) (MenuActivity.displayWidth * 0.9 * 3 / 4.5));
                deleteFileConfirmDialog.show();
                progressBar.setProgress(0);

                String itemPath = StoragePaths.getThemeSlideshowItemUrl(items.get(position).frameName);
                // The position is passed as the task's category, which becomes the index the task
                // removes from items on success.
                final PhotoDownloadTask task = new PhotoDownloadTask(PhotoGridAdapter.this.context, items, position, image, deleteFileConfirmDialog, progressBar,
                        itemPath, items.get(position).frameName);
                task.execute();

                // Save the item's values and preview image alongside the download
                String name = items.get(position).thumbName.replace(".png", "_tst");
                String contend = items.get(position).firstValue+":"+ items.get(position).secondValue+":"+ items.get(position).thirdValue + ":" + items.get(position).fourthValue;
                FileUtils.deleteFile(new File(StoragePaths.getBorderThemeFile(name)));
                FileUtils.writeTextFile(PhotoGridAdapter.this.context, StoragePaths.getBorderThemeFile(name), contend);
                Bitmap bitmap = FileUtils.getBitmapFromView(image);
                FileUtils.saveBitmap(bitmap, StoragePaths.getBorderThemeDir(), items.get(position).thumbName);

                deleteFileConfirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        // Not completed means the download is still running or was cancelled, so
                        // it is stopped and its frame file and saved thumbnail are deleted.
                        if(!task.getCompleted())
                        {
                            task.cancelDownload();
                            Toast.makeText(PhotoGridAdapter.this.context,"Download is canceled", Toast.LENGTH_SHORT).show();
                            FileUtils.deleteFile(new File(StoragePaths.getBorderThemeFile(items.get(position).frameName)));
                            FileUtils.deleteFile(new File(StoragePaths.getBorderThemeFile(items.get(position).thumbName)));
                        }
                        else
                        {
                            // A finished task may have removed its item from the shared list, so
                            // the grid is redrawn.
                            PhotoGridAdapter.this.notifyDataSetChanged();
                        }
                    }
                });
            }
        });

        return v1;
    }
}
