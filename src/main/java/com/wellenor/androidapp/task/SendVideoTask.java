/*
 * Reads the video file at outputFilePath fully into memory on a background thread and uploads it
 * as a ParseFile. It then takes a frame with MediaMetadataRetriever, compresses it to JPEG and
 * uploads that as a second ParseFile. Finally it reports to the listener on the main thread.
 * Callers must set outputFilePath and app before executing, and listener to receive the outcome.
 * The success field carries the result from doInBackground to onPostExecute; each failure sets it
 * false and returns early, so pictureFile can stay null while mediaFile is already uploaded.
 */
package com.wellenor.androidapp.task;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.wellenor.androidapp.Interfaces.SendVideoListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

/**
 * Class to send a video
 */
public class SendVideoTask extends AsyncTask<URL, Integer, Long> {

    public Bitmap mBitmap;
    /**
     * Saved before the frame is extracted, so a later failure still leaves an uploaded video here.
     */
    private ParseFile mediaFile;
    private ParseFile pictureFile;
    private ParseObject post;
    public SendVideoListener listener;
    public String outputFilePath;
    public AppCompatActivity app;
    public String category;
    /**
     * Written on the worker thread and read in onPostExecute.
     */
    public Boolean success;

    @Override
    protected Long doInBackground(URL ... urls) {

        // Starts true; every failure path below sets it false before returning.
        success = true;
        Log.wtf("step 1","step1");

        try {

            // The Uri form is used only by the frame retriever, while the stream below opens the
            // raw path.
            Uri uri = Uri.parse(Uri.decode(outputFilePath));
            ByteArrayOutputStream videoBuffer = new ByteArrayOutputStream();
            FileInputStream fis = new FileInputStream(new File(outputFilePath));

            Log.wtf("step 2","step2");

            // Copies in 60 KiB chunks (61440 bytes); read returns -1 at end of stream, which ends
            // the loop.
            byte[] buf = new byte[1024 * 60];
            int n;
            while (-1 != (n = fis.read(buf)))
                videoBuffer.write(buf, 0, n);

            byte[] videoBytes = videoBuffer.toByteArray();
            Log.wtf("size bytes", "video bytes: " + videoBytes.length);
            // The upload name is fixed to video.mp4 whatever the source file is.
            mediaFile = new ParseFile("video.mp4", videoBytes);

            try {

                // Blocking upload, allowed because this runs off the main thread; a ParseException
                // jumps to the outer handler below.
                mediaFile.save();

                // Use a frame of the video as its preview picture
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(app, uri);
                // The time is in microseconds, so this asks for a frame at the very start of the
                // video.
                Bitmap bitmap = retriever.getFrameAtTime(1);
                // A video whose frame cannot be read gets no preview and counts as a failure.
                if (bitmap == null) {
                    success = false;
                    return null;
                }

                ByteArrayOutputStream blob = new ByteArrayOutputStream();
                // JPEG quality 50 keeps the preview small.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, blob);

                byte[] imageBytes = blob.toByteArray();

                pictureFile = new ParseFile("image.jpg", imageBytes);
                try {
                    // A failed picture upload has its own handler, but it still reports the whole
                    // task as failed.
                    pictureFile.save();
                } catch (ParseException e1) {
                    success = false;
                    e1.printStackTrace();
                    return null;
                }

                Log.wtf("imagen saved","video saved success!");
            } catch (ParseException e) {
                Log.wtf("exception","[arse exception");
                e.printStackTrace();
                success = false;
                return null;
            }

            Log.wtf("video saved","video saved success!");
        } catch (FileNotFoundException e) {
            Log.wtf("file error","no file or problem opening it");
            e.printStackTrace();
            success = false;
            return null;
        } catch (IOException e) {
            Log.wtf("read file error","read video data error");
            e.printStackTrace();
            success = false;
            return null;
        }

        Log.wtf("step 3","step3");
        // The Long result is always null; the outcome reaches callers only through the listener.
        return null;
    }

    @Override
    protected void onPostExecute(Long result){

        // Runs on the main thread after doInBackground returns, early failure returns included;
        // with no listener the outcome is dropped.
        if (listener != null) {
            listener.videoFinish(success, mediaFile, pictureFile);
        }
    }

}
