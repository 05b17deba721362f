/*
 * Downloads one frame file into the border theme directory while a Dialog with a
 * DownloadProgressBar shows percent done. On success, onPostExecute removes the downloaded item
 * from the shared list, refreshes ThemeActivity's adapter and sets DownloadDialog's cancel text to
 * report completion. On failure it shows a toast and deletes the file. The task does not dismiss
 * the dialog; the dismiss listener set by the caller reads getCompleted to choose between
 * cancelling and refreshing.
 */
package com.melvitor.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.melvitor.DownloadDialog;
import com.melvitor.StoragePaths;
import com.melvitor.ThemeActivity;
import com.melvitor.storage.FileUtils;
import com.melvitor.widget.DownloadProgressBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class PhotoDownloadTask extends AsyncTask<Void, String, Void>
{
    private Context context;
    private ArrayList<ThemeItem> items;
    String fileName;
    /**
     * Index into items of the entry this download is for, taken from the constructor's category
     * argument; that entry is removed on success.
     */
    int position;

    Dialog dialog;
    DownloadProgressBar progressBar;
    String url;
    View view;
    volatile boolean cancelled;
    /**
     * True when the worker stopped by itself, either finished or failed. It is false while running
     * or after a cancel, and the dismiss listener treats false as a cancel request.
     */
    boolean completed;
    boolean succeeded = true;

    public PhotoDownloadTask(Context context, ArrayList<ThemeItem> items, int category, View view, Dialog deletFileConfirmDialog, DownloadProgressBar progressBar, String url,
                        String fileName) {
        this.dialog = deletFileConfirmDialog;
        this.url = url;
        this.context = context;
        this.fileName = fileName;
        this.progressBar = progressBar;
        this.view = view;
        StoragePaths.createAppDirectories();
        cancelled = false;
        completed = false;
        this.position = category;
        this.items = items;
    }

    public boolean getCompleted()
    {
        return completed;
    }

    public void cancelDownload() {
        cancelled = true;
        // cancel(true) interrupts the worker and makes AsyncTask call onCancelled instead of
        // onPostExecute, so no list change or toast follows.
        cancel(true);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        dialog.show();
        succeeded = true;
    }

    @Override
    protected Void doInBackground(Void... aurl)
    {
        try
        {
            // Spaces are escaped for java.net.URL, and the escaped form is written back to the
            // field.
            url = url.replace(" ", "%20");
            URL url = new URL(this.url);
            URLConnection connection = url.openConnection();
            connection.connect();
            int fileLength = connection.getContentLength();

            InputStream input = new BufferedInputStream(url.openStream(), 8192);
            String path = StoragePaths.getBorderThemeFile(fileName);
            OutputStream output = new FileOutputStream(path);
            byte data[] = new byte[1024];
            long total = 0;
            int count ;
            while ( (count = input.read(data)) != -1)
            {
                if(cancelled)
                {
                    break;
                }
                total += count;
                // Long arithmetic keeps total * 100 from overflowing; 750 of 1000 bytes publishes
                // "75".
                publishProgress("" + (int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
            if(!cancelled)
            {
                completed = true;
            }

            output.flush();
            output.close();
            input.close();

            // A cancelled download leaves a partial file behind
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
        progressBar.setProgress(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPostExecute(Void result)
    {

        try {
            if (succeeded) {
                if (completed) {
                }
            }
        } catch (Exception e) {
            Log.e("xx", String.valueOf(e.getMessage()));
        }


        if (succeeded && completed) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The index can be past the end if the list shrank after this task was
                    // created.
                    if (position < items.size()) {
                        items.remove(position);
                    }
                    ThemeActivity.adapter.notifyDataSetChanged();
                }
            });

            // cancelText is static and can be null; when it is set, its text changes to tell the
            // user the download finished.
            if (DownloadDialog.cancelText != null) {
                DownloadDialog.cancelText.setText("OK Completed");
            }
        }

        if (!succeeded) {
            Toast.makeText(context, "Can't download", Toast.LENGTH_SHORT).show();
            // Deletes any partial frame file.
            String path = StoragePaths.getBorderThemeFile(fileName);
            FileUtils.deleteFile(new File(path));
        }
    }
}
