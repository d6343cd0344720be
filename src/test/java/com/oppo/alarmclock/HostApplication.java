package com.oppo.alarmclock;

import android.app.Application;

import java.io.File;

/**
 * The host's part of the phone (Robolectric only): the phone's framework resources (package 0x0c),
 * built from stubs/oppo-framework-res, are loaded beside the app's own.
 */
public class HostApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        getAssets().addAssetPath(new File("target/oppo-framework-res.apk").getAbsolutePath());
    }
}
