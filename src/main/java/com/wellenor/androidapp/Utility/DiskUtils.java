package com.wellenor.androidapp.Utility;

import android.content.Context;
import android.os.Environment;

import java.io.File;

// Folders where CameraIntentHelper has the camera write new photos.
public class DiskUtils {

    /**
     * The shared Pictures folder, or "" when external storage is not mounted or the folder cannot
     * be made.
     */
    public static String getExternalPhotoDir(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return "";
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return "";
        }
        return dir.getAbsolutePath();
    }

    /**
     * The app's private files folder.
     */
    public static String getInternalPhotoDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }
}
