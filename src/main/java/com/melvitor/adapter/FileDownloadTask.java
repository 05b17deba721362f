/*
 * Downloads one remote file into local storage on a background thread while a dialog and a
 * DownloadProgressBar show its progress. onPreExecute shows the dialog. doInBackground streams the
 * URL into the border theme file named by localPath and publishes whole percentages, which
 * onProgressUpdate feeds to the bar. onPostExecute either hides statusView and relabels the dialog
 * text, or reports the failure and deletes the file. cancelDownload sets a flag that the copy loop
 * checks on each chunk, and isFinished lets a caller tell a completed or failed run from one still
 * going or cancelled.
 */
package com.melvitor.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.melvitor.DownloadDialog;
import com.melvitor.StoragePaths;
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

public class FileDownloadTask  extends AsyncTask<Void, String, Void> {
    Context context;
    String url;
    String localPath;
    Dialog dialog;
    DownloadProgressBar progressView;
    View statusView;
    /**
     * Volatile because cancelDownload writes it on the UI thread while the copy loop in
     * doInBackground reads it on the worker thread.
     */
    volatile boolean cancelled;
    boolean success=true;
    boolean finished;
    int index;
    private ArrayList<ThemeItem> items;

    public FileDownloadTask(Context context1,ArrayList<ThemeItem> items,int index, View statusView, Dialog dialog,
                 DownloadProgressBar progressView, String url, String localPath) {
        this.dialog=dialog;
        this.url = url;
        this.context = context1;
        this.localPath=localPath;
        this.progressView= progressView;
        this.statusView=statusView;
        StoragePaths.createAppDirectories();
        cancelled=false;
        finished=false;
        this.index=index;
        this.items=items;

    }
    /**
     * True once doInBackground ends without being cancelled, whether it succeeded or threw.
     * Callers use it to decide whether dismissing the dialog should cancel the download.
     */
    public boolean isFinished(){
        return finished;
    }
    /**
     * The flag is set first so the loop stops at its next read even if the thread is not
     * interrupted. The task then asks AsyncTask to cancel with interruption.
     */
    public void cancelDownload(){
        cancelled=true;
        cancel(true);
    }
    protected void onPreExecute() {
        super.onPreExecute();
        dialog.show();
        success=true;
    }

    protected Void doInBackground(Void... params) {
        try {
            // Spaces are escaped by hand because URL does not encode them; for example "a b.png"
            // becomes "a%20b.png".
            url = url.replace(" ", "%20");
            URL url1 = new URL(url);
            URLConnection conexion = url1.openConnection();
            conexion.connect();

            int lenghtOfFile = conexion.getContentLength();


            InputStream input = new BufferedInputStream(url1.openStream(), 8192);
            String filePath= StoragePaths.getBorderThemeFile(localPath);

            OutputStream output = new FileOutputStream(filePath);

            byte data[] = new byte[1024];

            long total = 0;
            int count;
            while ((count = input.read(data))!=-1 && !cancelled) {
                total += count;

                // publishing the progress....
                int percentage= (int) ((total * 100) / lenghtOfFile);
                // The percentage is bytes so far over the reported length, so 512000 of 1024000
                // bytes gives 50. It travels as a string and onProgressUpdate parses it back.
                publishProgress("" + percentage);
                output.write(data, 0, count);
            }
            // A cancelled run leaves finished false, so the caller's dismiss handling still sees
            // it as incomplete.
            if(!cancelled)
                finished=true;
            output.flush();
            output.close();
            input.close();
            // A cancelled copy leaves a partial file, which is removed here after the streams are
            // closed.
            if(cancelled){

                FileUtils.deleteFile(new File(filePath));
            }
        }catch (Exception e) {
            Log.e("Error: ", String.valueOf(e.getMessage()));
            success=false;
            if(!cancelled)
                finished=true;
        }

        return null;
    }


    protected void onProgressUpdate(String... progress) {
        progressView.setProgress(Integer.parseInt(progress[0]));
    }
    protected void onPostExecute(Void ch1){
        // Both flags are needed because success alone also stays true for a cancelled run.
        if (success && finished) {
            statusView.setVisibility(View.INVISIBLE);
            statusView.invalidate();
            if(DownloadDialog.cancelText !=null)
                DownloadDialog.cancelText.setText("OK Completed");
        }
        if(!success) {
            Toast.makeText(context, "Can't download", Toast.LENGTH_SHORT).show();
            String filePath= StoragePaths.getBorderThemeFile(localPath);
            FileUtils.deleteFile(new File(filePath));

        }
    }

}
