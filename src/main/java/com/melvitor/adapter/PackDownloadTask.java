/*
 * Downloads a theme pack archive into its own folder under the AniTheme directory. Still on the
 * worker thread, it extracts the archive into the AniTheme directory, deletes the archive and
 * writes a ".nomedia" file into the folder. Progress goes to a ProgressDialog as percent Strings.
 * onPostExecute dismisses the dialog and, on failure, shows a toast and deletes the pack's theme
 * file. The cancelled, completed and succeeded flags pass the outcome between threads.
 */
package com.melvitor.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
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

public class PackDownloadTask extends AsyncTask<Void, String, Void>
{
    private Context context;
    String folderName;

    ProgressDialog progressDialog;
    String url;
    volatile boolean cancelled;
    boolean completed;
    boolean succeeded = true;

    public PackDownloadTask(Context context, ProgressDialog progressDialog, String url, String folderName) {
        this.progressDialog = progressDialog;
        this.url = url;
        this.context = context;
        this.folderName = folderName;
        StoragePaths.createAppDirectories();
        cancelled = false;
        completed = false;
    }

    public boolean getCompleted()
    {
        return completed;
    }

    public void cancelDownload() {
        cancelled = true;
        // cancel(true) interrupts the worker and makes AsyncTask call onCancelled instead of
        // onPostExecute, so this task does not dismiss the dialog after a cancel.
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
            url = url.replace(" ", "%20");
            URL url = new URL(this.url);
            URLConnection connection = url.openConnection();
            connection.connect();
            int fileLength = connection.getContentLength();

            InputStream input = new BufferedInputStream(url.openStream(), 8192);
            // The archive is stored as <folderName>/<folderName>.ip, inside the pack's own folder.
            String path = StoragePaths.getAniThemeDir() + "/" + folderName + "/" + folderName + ".ip";
            // The folder must exist before FileOutputStream can create a file inside it.
            FileUtils.makeDirs(StoragePaths.getAniThemeDir() + "/" + folderName);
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
                // Uses long arithmetic; e.g. 5000 of 20000 bytes publishes "25".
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

            // Extraction runs on the worker here, so an unzip failure lands in the catch below and
            // marks the download failed.
            if(cancelled)
            {
                FileUtils.deleteFile(new File(path));
            }
            else {
                // Extract the pack, remove the archive and hide the folder from media scans
                FileUtils.unzip(path, StoragePaths.getAniThemeDir());
                FileUtils.deleteFile(new File(path));
                StoragePaths.createNomediaFile(StoragePaths.getAniThemeDir() + "/" + folderName, ".nomedia");
            }
            return null;
        }
        catch (Exception e)
        {
            Log.e("Error: ", String.valueOf(e.getMessage()));
            succeeded = false;
            if(!cancelled)
            {
                // completed stays true after an exception unless the task was cancelled, so
                // getCompleted tells a stopped task from one that is running or cancelled.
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
                }
            });
        }

        if (!succeeded) {
            Toast.makeText(context, "Can't download", Toast.LENGTH_SHORT).show();
            // Failure cleanup deletes the path that StoragePaths.getAniThemeFile gives for the
            // folder name.
            String path = StoragePaths.getAniThemeFile(folderName);
            FileUtils.deleteFile(new File(path));
        }
    }
}
