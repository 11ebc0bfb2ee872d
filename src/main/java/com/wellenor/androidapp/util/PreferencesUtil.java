/*
 * Wraps the app's default SharedPreferences with typed getters and setters for a tutorial flag, a
 * header token, a cached user image, a selected camera index, a notifications flag and an
 * upload-terms flag. getInstance keeps one lazily created instance bound to the first Context
 * passed in. The public constructor makes separate instances over the same preferences. Writes use
 * apply, so they change memory at once and reach disk asynchronously.
 */
package com.wellenor.androidapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class PreferencesUtil {

    private static PreferencesUtil instance;

    private Context context;
    private SharedPreferences preferences;

    public PreferencesUtil(Context context) {

        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static PreferencesUtil getInstance(Context context) {

        // Not synchronized, and the Context given on later calls is ignored.
        if (instance == null) {
            instance = new PreferencesUtil(context);
        }

        return instance;
    }

    public boolean showTutorial() {
        return preferences.getBoolean("show_tutorial", true);
    }

    public void setShowTutorial(boolean show) {
        preferences.edit().putBoolean("show_tutorial", show).apply();
    }

    public void setHeaderToken(String token) {
        // Stored with the JWT prefix, so getHeaderToken returns a ready header value; pass the
        // bare token here.
        preferences.edit().putString("token", "JWT " + token).apply();
    }

    public String getHeaderToken() {
        // Empty string when no token was stored.
        return preferences.getString("token", "");
    }

    public void setUserImage(Bitmap image) {

        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        // The JPEG bytes are Base64-encoded because they are stored as a string value.
        image.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayBitmapStream);
        byte[] imageBytes = byteArrayBitmapStream.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

        preferences.edit().putString("user_image", encodedImage).apply();
    }

    public Bitmap getUserImage() {

        String encodedImage = preferences.getString("user_image", "");

        // With no stored image the result is null; data that cannot be decoded also yields null
        // from decodeByteArray.
        if (!TextUtils.isEmpty(encodedImage)) {

            byte[] byteArray = Base64.decode(encodedImage, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        }

        return null;
    }

    public int getSelectedCamera() {
        // Defaults to index 0 when unset.
        return preferences.getInt("camera", 0);
    }

    public void setSelectedCamera(int position) {
        preferences.edit().putInt("camera", position).apply();
    }

    public void enableNotifications(boolean flag) {
        preferences.edit().putBoolean("notifications", flag).apply();
    }

    /**
     * Told apart from the setter only by having no argument; defaults to true.
     */
    public boolean enableNotifications() {
        return preferences.getBoolean("notifications", true);
    }

    public boolean showUploadTerms() {
        return preferences.getBoolean("show_upload_terms", true);
    }

    public void showUploadTerms(boolean show) {
        preferences.edit().putBoolean("show_upload_terms", show).apply();
    }

    public void clear() {
        // Removes every key, token and user image included.
        preferences.edit().clear().apply();
    }
}
