package com.melvovio.app;

import android.app.Application;

public class TCApplication extends Application {

    private static TCApplication instance;

    public static TCApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
