/*
 * Handles one picture kept at a fixed file, photo.jpg, in an Images folder under an Inbify folder
 * on external storage. getImageIntent builds either a camera intent that writes to that file or a
 * gallery picker intent. getBitmap and saveImage read and write the same file. eraseDefaultImage
 * removes the whole Inbify folder tree. The folder paths are static and shared by every instance.
 */
package com.wellenor.androidapp.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureUtil {

    public static final int TYPE_CAMERA = 0;
    public static final int TYPE_GALLERY = 1;

    /**
     * Resolved once, when the class loads.
     */
    static File rootFolder = new File(Environment.getExternalStorageDirectory(), "Inbify");
    static File imageFolder = new File(rootFolder, "Images");

    /**
     * Any type other than the two constants returns a bare Intent with no action.
     */
    public Intent getImageIntent(int type) {

        Intent intent = new Intent();

        switch (type) {
            case TYPE_CAMERA:
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera app writes the full-size picture to the shared file instead of
                // returning it in the result.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getDefaultImageURI());
                break;
            case TYPE_GALLERY:
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                break;
        }

        return intent;
    }

    public Bitmap resizeBitmapProp(Bitmap bitmap, int toSize) {

        try {

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // Only shrinks: 2000x1000 with toSize 500 gives scale 0.25 and a 500x250 result, while
            // images already within toSize come back unchanged.
            if (width > toSize || height > toSize) {
                float scale;
                // Scaling by the longer side keeps both sides at most toSize; with equal sides the
                // height branch gives the same scale.
                if (width > height) {
                    scale = ((float) toSize) / width;
                } else {
                    scale = ((float) toSize) / height;
                }
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
            }
        } catch (Exception ex) {}

        // Also reached when anything above throws, for example on a null bitmap, so the input is
        // returned as is.
        return bitmap;
    }

    public Uri getDefaultImageURI() {

        // Creates Inbify and Images as needed; the result is ignored, so a failure only shows when
        // the file is used.
        imageFolder.mkdirs();

        return Uri.fromFile(new File(imageFolder, "photo.jpg"));
    }

    public String getDefaultImagePath() {

        imageFolder.mkdirs();

        return new File(imageFolder, "photo.jpg").getAbsolutePath();
    }

    public Bitmap getBitmap(Context context) {

        Bitmap image = null;
        AssetFileDescriptor descriptor = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at about a fifth of each dimension; the decoder rounds this down to a power of
        // two, 4.
        options.inSampleSize = 5;

        try {

            descriptor = context.getContentResolver().openAssetFileDescriptor(getDefaultImageURI(), "r");

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } finally {

            try {
                if (descriptor != null) {
                    // Decoding happens only when the descriptor opened, so a missing file leaves
                    // image null.
                    image = BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
                    descriptor.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return image;
    }

    public void saveImage(Bitmap image) {

        FileOutputStream out = null;

        try {

            out = new FileOutputStream(getDefaultImagePath());
            // Overwrites photo.jpg at full JPEG quality; any exception, including one from a null
            // image, is printed and swallowed.
            image.compress(Bitmap.CompressFormat.JPEG, 100, out);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            try {

                if (out != null) {
                    out.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void eraseDefaultImage() {

        try {

            // Removes the whole Inbify tree, not just photo.jpg; errors are ignored.
            delete(rootFolder);
        } catch (Exception ex) {}

    }

    /**
     * Depth-first: children go before their directory, which is removed only once it is empty.
     */
    private void delete(File file) throws IOException {

        if (file.isDirectory()) {

            if (file.list().length == 0) {

                file.delete();

            } else {

                String files[] = file.list();

                for (String name : files) {

                    File child = new File(file, name);

                    delete(child);
                }

                // Lists again because a child that failed to delete keeps the directory non-empty.
                if (file.list().length == 0) {
                    file.delete();
                }
            }

        } else {

            file.delete();
        }
    }
}
