/*
 * Lists online sound names and lets the user tap a title to download that sound. getView builds
 * each row fresh from views created in code. A sound already present as a local music file gets a
 * zero-sized download icon and no touch handler, while a missing one gets a visible icon and the
 * shared touchListener. On release, touchListener finds the row's position from the ListView and
 * builds a horizontal ProgressDialog. It hands that dialog, the sound URL and the name to an
 * AdapterDownloadTask, and cancels the task if the dialog is dismissed before it reports
 * completion.
 */
package com.melvitor.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melvitor.ListMusicActivity;
import com.melvitor.MenuActivity;
import com.melvitor.R;
import com.melvitor.StoragePaths;
import com.melvitor.storage.FileUtils;

import java.util.ArrayList;

public class MusicOnlineAdapter extends BaseAdapter {
    private Context context;
    boolean enabled;
    private final ArrayList<String> names;
    AssetManager assets;
    private LayoutInflater inflater;
    /**
     * One listener instance serves every row. It works out the position from the touched view at
     * event time rather than capturing one.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            int positionForView;
            String filePath;
            // Action 0 is ACTION_DOWN and 1 is ACTION_UP, so the yellow highlight shows while
            // pressed and the download starts on release.
            switch (event.getAction()) {
                case 0:
                    v.setBackgroundColor(Color.parseColor("#e6f131"));
                    break;

                // Action 3 is ACTION_CANCEL, as when the list scrolls away: the highlight goes.
                case 3:
                    v.setBackgroundResource(R.drawable.icon_download_online);
                    break;

                case 1:
                    v.setBackgroundColor(0);
                    v.setBackgroundResource(R.drawable.icon_download_online);
                    // The touched view's parent must be the row view placed directly in the
                    // ListView, because getPositionForView looks up a direct child of the list.
                    View tabView = (View) v.getParent();
                    positionForView = ((ListView) tabView.getParent())
                            .getPositionForView(tabView);
                    final ProgressDialog progressDialog = new ProgressDialog(
                            context);
                    progressDialog.setMessage("Downloading file. Please wait...");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setMax(100);
                    // Style 1 is the horizontal bar, which with a max of 100 shows a percentage.
                    progressDialog.setProgressStyle(1);
                    progressDialog.setCancelable(true);
                    // Spaces in the built sound URL become %20 before the task receives it.
                    filePath = StoragePaths.getSoundUrl(names.get(positionForView)).replace(" ",
                            "%20");
                    final AdapterDownloadTask task = new AdapterDownloadTask(context, MusicOnlineAdapter.this, progressDialog, filePath, names.get(positionForView));
                    task.execute(new Void[0]);
                    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            // Dismissing before the task reports completion cancels it and tells
                            // the user.
                            if (!task.getCompleted()) {
                                task.cancelDownload();
                                Toast.makeText(context, "Download is canceled", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    break;
            }
            // Returning true consumes every event, which keeps the later ACTION_UP coming to this
            // listener after ACTION_DOWN.
            return true;
        }
    };

    protected class ViewHolder {
        public ImageView downloadIcon;
        public ImageView toneIcon;
        public TextView titleView;

        protected ViewHolder() {
        }
    }

    public MusicOnlineAdapter(Context context, ArrayList<String> resize, boolean enabled) {
        this.context = context;
        this.enabled = enabled;
        this.names = resize;
        this.assets = this.context.getAssets();
        this.inflater = LayoutInflater.from(this.context);

    }

    public int getCount() {
        return this.names.size();
    }

    /**
     * Unlike the other adapters, getItem returns the sound name itself.
     */
    public Object getItem(int position) {
        return this.names.get(position);
    }

    public long getItemId(int arg0) {
        return 0;
    }

    public View getView(int position, View view, ViewGroup parent) {
        FrameLayout frameLayout;
        ViewHolder holder;
        new View(this.context);
        View convertView = LayoutInflater.from(this.context).inflate(
                R.layout.music_online_item_list, parent, false);
        holder = new ViewHolder();
        frameLayout = (FrameLayout) convertView.findViewById(R
                .id.layoutRoot);

        holder.toneIcon =
                FileUtils.createImageView(context, (int)(MenuActivity.displayWidth * 0.03),
                        0, (int) (MenuActivity.displayHeight * 0.05), (int) (MenuActivity.displayHeight * 0.05));

        holder.downloadIcon =
                FileUtils.createIconView(context, (int)(MenuActivity.displayWidth * 0.03),
                        0, (int) (MenuActivity.displayHeight * 0.05), (int) (MenuActivity.displayHeight * 0.05));



        holder.titleView = FileUtils.createTextView(context,
                (int)(MenuActivity.displayWidth*0.15), 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.titleView.setTextAppearance(context,
                android.R.style.TextAppearance_Small);

        holder.titleView.setTextColor(Color.parseColor("#282828"));

        FrameLayout separator = FileUtils.createSeparatorLayout(context,
                0, 0, MenuActivity.displayWidth, 1);
        separator.setBackgroundColor(Color.parseColor("#454545"));
        frameLayout.addView(separator);

        holder.titleView.setText(this.names.get(position));

        convertView.setTag(holder);

        frameLayout.addView(holder.downloadIcon);
        frameLayout.addView(holder.toneIcon);
        frameLayout.addView(holder.titleView);

        // Row height is 10% of the display height, for example 192 px at 1920.
        frameLayout.getLayoutParams().height=(int)(MenuActivity.displayHeight * 0.1);

        Glide.with(context).load(Uri.parse("file:///android_asset/icon_menu/icon_tone.png"))
                .into(holder.toneIcon);
        Glide.with(context).load(Uri.parse("file:///android_asset/icon_menu/icon_download_online_bl.png"))
                .into(holder.downloadIcon);

        // A downloaded sound is detected by its local music file. Its icon collapses to 0 by 0 and
        // the title gets no touch handler, so tapping it starts nothing.
        if(FileUtils.exists(StoragePaths.getMusicFile(names.get(position)))){
            holder.downloadIcon.getLayoutParams().width = (int)(0);
            holder.downloadIcon.getLayoutParams().height = (int)(0);
        } else {
            // The icon is a square 10% of ListMusicActivity.displayWidth, for example 108 px on a
            // 1080 px display. The title's touch listener is what starts the download.
            holder.downloadIcon.getLayoutParams().width = (int) (ListMusicActivity.displayWidth * 0.1);
            holder.downloadIcon.getLayoutParams().height = (int) (ListMusicActivity.displayWidth * 0.1);
            holder.titleView.setOnTouchListener(touchListener);
        }

        return convertView;
    }
}
