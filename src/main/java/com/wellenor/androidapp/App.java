// Application class: sets up the Parse SDK from the manifest's com.parse.* meta-data.
package com.wellenor.androidapp;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.parse.Parse;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // parse-android 1.17.3 has only Parse.initialize(Configuration), and its Builder does not
        // read the manifest, so the three values are read here.
        Bundle meta;
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            meta = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(meta.getString("com.parse.APPLICATION_ID"))
                .clientKey(meta.getString("com.parse.CLIENT_KEY"))
                .server(meta.getString("com.parse.SERVER_URL"))
                .build());
    }
}
