package com.ralbelix.apkextractor;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

public class APKApplication extends Application {
    public static APKApplication application;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before any class from a secondary dex file is loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set only once onCreate has run. Before that it is null.
        application = this;
    }
}
