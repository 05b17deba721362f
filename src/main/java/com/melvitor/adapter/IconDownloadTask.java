/*
 * Downloads a theme archive to a ".ip" file in the AniTheme directory, then in onPostExecute
 * extracts it into that directory, deletes the archive and adds a badge image to the given
 * container. The worker streams the body in 1024-byte chunks and publishes percent done as Strings
 * for the ProgressDialog. The cancelled, completed and succeeded flags carry the outcome from the
 * worker to the UI thread. On failure it shows a toast and deletes both the archive and the theme
 * file for the same name.
 */
package com.melvitor.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.melvitor.MenuActivity;
import com.melvitor.R;
import com.melvitor.StoragePaths;
import com.melvitor.storage.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class IconDownloadTask extends AsyncTask<Void, String, Void>
{
    private Context context;
    private ArrayList<ThemeItem> items;
    String fileName;
    int position;

    ProgressDialog progressDialog;
    String url;
    /**
     * Volatile so the worker's loop sees a write made by cancelDownload on the UI thread.
     */
    volatile boolean cancelled;
    boolean completed;
    boolean succeeded = true;
    FrameLayout container;

    public IconDownloadTask(Context context, ArrayList<ThemeItem> items, int category, ProgressDialog progressDialog, String url,
                            String fileName, FrameLayout container) {
        this.progressDialog = progressDialog;
        this.url = url;
        this.context = context;
        this.fileName = fileName;
        StoragePaths.createAppDirectories();
        cancelled = false;
        completed = false;
        this.position = category;
        this.items = items;
        this.container = container;
    }

    public boolean getCompleted()
    {
        return completed;
    }

    public void cancelDownload() {
        cancelled = true;
        // cancel(true) also interrupts the worker and makes AsyncTask call onCancelled instead of
        // onPostExecute, so a cancelled task adds no badge and shows no toast.
        cancel(true);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        progressDialog.show();
        succeeded = true;
    }

    @Override
    protected Void doInBackground(Void... aurl)
    {
        try
        {
            // Spaces are escaped because java.net.URL does not encode them; the escaped form is
            // written back to the field.
            url = url.replace(" ", "%20");
            URL url = new URL(this.url);
            URLConnection connection = url.openConnection();
            connection.connect();
            int fileLength = connection.getContentLength();

            InputStream input = new BufferedInputStream(url.openStream(), 8192);
            // The same ".ip" path is rebuilt in onPostExecute and in the failure cleanup, so all
            // three must agree.
            String path = StoragePaths.getAniThemeDir() + "/" + fileName + ".ip";
            OutputStream output = new FileOutputStream(path);
            byte data[] = new byte[1024];
            long total = 0;
            int count ;
            while ((count = input.read(data)) != -1)
            {
                if(cancelled)
                {
                    break;
                }
                total += count;
                publishProgress("" + (int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
            // Set before the streams are closed, so a failure while closing leaves completed true
            // with succeeded false, and onPostExecute then takes only the failure branch.
            if(!cancelled)
            {
                completed = true;
            }

            output.flush();
            output.close();
            input.close();

            if(cancelled)
            {
                FileUtils.deleteFile(new File(path));
            }
            return null;
        }
        catch (Exception e)
        {
            Log.e("Error: ", String.valueOf(e.getMessage()));
            succeeded = false;
            if(!cancelled)
            {
                completed = true;
            }
            return null;
        }

    }

    @Override
    protected void onProgressUpdate(String... progress)
    {
        progressDialog.setProgress(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPostExecute(Void result)
    {

        // Extraction runs here on the UI thread. An exception fails the download, so no badge is
        // added.
        try {
            if (succeeded) {
                if (completed) {
                    // Extract the downloaded archive, then remove it
                    String path = StoragePaths.getAniThemeDir() + "/" + fileName + ".ip";
                    FileUtils.unzip(path, StoragePaths.getAniThemeDir());
                    FileUtils.deleteFile(new File(path));

                }
            }
        } catch (Exception e) {
            Log.e("xx", String.valueOf(e.getMessage()));
            // Marking failure here keeps the badge off and sends the task into the cleanup below.
            succeeded = false;
        }

        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        } finally {
            progressDialog = null;
        }

        if (succeeded && completed) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageView icon = new ImageView(context);
                    // The badge is 15% of the display width wide with a 300:247 aspect ratio; a
                    // 1080-pixel width gives 162 by 133 pixels.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) ((MenuActivity.displayWidth * 0.3)/2), (int) (((MenuActivity.displayWidth * 0.3)/2) * 247 / 300));
                    // Margins are 6% of half the display width, which is 32 pixels for a
                    // 1080-pixel width.
                    layoutParams.bottomMargin = (int) ((MenuActivity.displayWidth / 2) * 0.06);
                    layoutParams.rightMargin = (int) ((MenuActivity.displayWidth / 2) * 0.06);
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    icon.setLayoutParams(layoutParams);
                    icon.setBackgroundResource(R.drawable.icon_use);
                    container.addView(icon);
                }
            });
        }

        if (!succeeded) {
            Toast.makeText(context, "Can't download", Toast.LENGTH_SHORT).show();
            String path = StoragePaths.getAniThemeDir() + "/" + fileName + ".ip";
            FileUtils.deleteFile(new File(path));
            // Also removes the file that StoragePaths.getAniThemeFile names for this file name.
            FileUtils.deleteFile(new File(StoragePaths.getAniThemeFile(fileName)));
        }
    }
}
