package com.wellenor.androidapp.Utility;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

// Decodes the picture a camera or gallery Uri points to.
public class BitmapHelper {

    /**
     * Full-size bitmap of the image at uri. Throws IOException when it cannot be opened or is not
     * an image.
     */
    public static Bitmap asBitmap(ContentResolver resolver, Uri uri) throws IOException {
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Not an image: " + uri);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }
}
