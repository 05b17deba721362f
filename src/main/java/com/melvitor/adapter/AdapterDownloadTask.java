/*
 * Downloads one file from a URL into the music storage path on an AsyncTask worker thread and
 * shows percent done in a ProgressDialog. onPreExecute shows the dialog, and doInBackground
 * streams the body in 1024-byte chunks and publishes each percent as a String. onProgressUpdate
 * parses that String back for the dialog, and onPostExecute cleans up on failure, dismisses the
 * dialog and refreshes the adapter. The UI thread and the worker share the cancelled, completed
 * and succeeded flags.
 */
package com.melvitor.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.melvitor.StoragePaths;
import com.melvitor.storage.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class AdapterDownloadTask extends AsyncTask<Void, String, Void>
{
    private Context context;

    String fileName;
    ProgressDialog progressDialog;
    String url;
    /**
     * Volatile because cancelDownload writes it on the UI thread while the download loop reads it
     * on the worker.
     */
    volatile boolean cancelled;
    /**
     * True once the worker stops on its own, by finishing or by an exception; it stays false after
     * a cancel.
     */
    boolean completed;
    boolean succeeded = true;
    BaseAdapter adapter;

    public AdapterDownloadTask(Context context, BaseAdapter adapter, ProgressDialog progressDialog,
                               String url, String fileName) {
        this.progressDialog = progressDialog;
        this.url = url;
        this.context = context;
        this.fileName = fileName;
        this.adapter = adapter;
        StoragePaths.createAppDirectories();
    }

    public boolean getCompleted()
    {
        return completed;
    }

    public void cancelDownload() {
        // Only raises the flag; AsyncTask.cancel is not called, so onPostExecute still runs and
        // refreshes the adapter after a cancel.
        cancelled = true;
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
            URL url = new URL(this.url);
            URLConnection connection = url.openConnection();
            connection.connect();
            int fileLength = connection.getContentLength();

            InputStream input = new BufferedInputStream(url.openStream(), 8192);
            String path = StoragePaths.getMusicFile(fileName);
            OutputStream output = new FileOutputStream(path);
            byte data[] = new byte[1024];
            long total = 0;
            int count ;
            while ((count = input.read(data)) != -1)
            {
                // Checked after each read and before the write, so the chunk just read is dropped.
                if(cancelled)
                {
                    break;
                }
                total += count;
                // Computed in long so total * 100 cannot overflow int; e.g. 3000 of 12000 bytes
                // publishes "25".
                publishProgress("" + (int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
            if(!cancelled)
            {
                completed = true;
            }
            if (cancelled)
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
        if(!succeeded)
        {
            Toast.makeText(context, "Can't download", Toast.LENGTH_SHORT).show();
            // Removes any partial file left at the music path.
            FileUtils.deleteFile(new File(StoragePaths.getMusicFile(fileName)));
        }
        try {
            // Dismiss errors are swallowed, and the reference is cleared either way.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        } finally {
            progressDialog = null;
        }
        adapter.notifyDataSetChanged();
    }
}
