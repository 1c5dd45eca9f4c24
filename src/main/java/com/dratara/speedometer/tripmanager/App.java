/*
 * Android creates the Application before any activity, so onCreate stores the application context
 * for static getContext callers and builds the AppOpenManager once per process. The three public
 * counters are plain statics with no locking, and they start at zero in each process.
 */
package com.dratara.speedometer.tripmanager;

import android.app.Application;
import android.content.Context;

import com.dratara.speedometer.tripmanager.utils.AppOpenManager;

/**
 * The application: holds the process-wide context, the counters that make every third action
 * show an interstitial, and the app-open ad manager.
 */
public class App extends Application {
    /** Settings and history opened from HomeActivity. */
    public static int adCounter = 0;
    /** Settings, history and mode switches of the speedometer screen. */
    public static int clickCount = 0;
    /** Tab selections of the pedometer screen. */
    public static int adClickCount = 0;

    private static Context context;

    public AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        appOpenManager = new AppOpenManager(this);
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static Context getContext() {
        return context;
    }
}
