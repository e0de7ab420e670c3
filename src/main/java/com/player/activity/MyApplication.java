package com.player.activity;

import android.app.Application;

import setting.MySettings;

public class MyApplication extends Application {
    public static MyApplication instance;
    // the one MySettings that MySettings.get() hands out
    public MySettings settings;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
