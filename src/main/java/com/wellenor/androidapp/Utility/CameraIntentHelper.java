/*
 * Builds a camera capture intent whose output is a new MediaStore image row. getPhotoUri names the
 * file from the current time in the form yyyyMMdd_HHmmss, optionally prefixed by an album name. It
 * places the file in the external photo directory, or in the internal one when DiskUtils returns
 * none. It then inserts the row into the matching content URI, and getCameraIntent puts the
 * resulting Uri in EXTRA_OUTPUT.
 */
package com.wellenor.androidapp.Utility;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CameraIntentHelper {

	/**
	 * A single shared formatter, so names made within the same second are equal.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyyMMdd_HHmmss", Locale.US);

	public static Uri getPhotoUri(Context context, String albumName) {
		GregorianCalendar today = new GregorianCalendar();
		final String fileName = dateFormat.format(today.getTime());
		// The chosen directory also decides which MediaStore volume gets the insert below.
		boolean isFileOnSD = true;
		String dir = DiskUtils.getExternalPhotoDir(context);
		if (TextUtils.isEmpty(dir)) {
			isFileOnSD = false;
			dir = DiskUtils.getInternalPhotoDir(context);
		}
		// The album name is joined directly to the timestamp with no separator, and ".jpg" is
		// appended to both forms.
		final String fileNameWithSuffix = (TextUtils.isEmpty(albumName) ? fileName
				: (albumName + fileName)) + ".jpg";
		final String fileNameWithPath = dir + "/" + fileNameWithSuffix;

		Uri uri = null;
		File file = new File(fileNameWithPath);

		ContentValues values = new ContentValues(6);
		values.put(MediaStore.Images.Media.TITLE, fileName);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, fileNameWithSuffix);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATA, fileNameWithPath);
		values.put(MediaStore.Images.Media.DATE_TAKEN, today.getTimeInMillis());
		// DATE_TAKEN is stored in milliseconds, while DATE_MODIFIED is divided down to seconds.
		values.put(MediaStore.Images.Media.DATE_MODIFIED,
				today.getTimeInMillis() / 1000);
		// SIZE is set only when a file already exists at that path.
		if (file.exists()) {
			values.put(MediaStore.Images.Media.SIZE, file.length());
		}
		if (isFileOnSD) {
			uri = context.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} else {
			uri = context.getContentResolver().insert(
					MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);
		}
		return uri;
	}

	public static Intent getCameraIntent(Context context, String albumName) {
		Intent i = new Intent();
		i.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// Every call inserts a fresh MediaStore row through getPhotoUri.
		i.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoUri(context, albumName));
		return i;
	}
}
