/*
 * Application subclass whose onCreate only runs the platform default.
 */
package com.quavebex.pouliseto.library;

import android.app.Application;

public class AnalyticsApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();
    }
}
