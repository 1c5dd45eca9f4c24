/*
 * Keeps one app-open ad cached for the application and tries to show it whenever the whole process
 * comes back to the foreground. The constructor registers the instance for per-activity callbacks,
 * which track the on-screen activity in currentActivity, and as a process-lifecycle observer. On
 * each process start, onStart either shows the cached ad or starts loading a new one. loadAd
 * stores each loaded ad with its load time, and isAdAvailable treats an ad older than four hours
 * as unusable. Showing first puts up a full-screen loading dialog, then posts an AppOpenAdShowTask
 * after a short delay.
 */
package com.dratara.speedometer.tripmanager.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import callbacks.AppOpenAdCallback;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.dratara.speedometer.tripmanager.App;
import com.dratara.speedometer.tripmanager.R;
import com.dratara.speedometer.tripmanager.activities.MainActivity;
import com.dratara.speedometer.tripmanager.activities.SplashActivity;

import java.util.Collections;
import java.util.Date;

/**
 * Prefetches and shows App Open Ads.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Static, so each new AppOpenManager overwrites it with the string resource's value.
     */
    public static String appOpenAdUnitId;
    public AppOpenAd appOpenAd = null;
    public static boolean isAdShowing = false;
    public final App app;
    /**
     * Milliseconds since the epoch when appOpenAd was loaded; it stays 0 until the first load
     * succeeds.
     */
    public long loadTime = 0;
    /**
     * The last activity that was started or resumed; the loading dialog and the ad attach to it.
     */
    public Activity currentActivity;

    public AppOpenManager(App app) {
        this.app = app;
        appOpenAdUnitId = app.getString(R.string.app_open_ad_id);
        app.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public void loadAd() {

        // Skips the request while a fresh ad is cached, so repeated foregrounding does not start
        // extra loads.
        if (isAdAvailable()) return;

        AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
                // Recorded so the four-hour freshness check can tell how old the ad is.
                loadTime = (new Date()).getTime();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }
        };

        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                .setTestDeviceIds(Collections.singletonList("B3EEABB8EE11C2BE770B684D95219ECB")).build());
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(app, appOpenAdUnitId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // In this branch nothing is shown; a load starts instead so that an ad may be ready by the
        // next foreground event.
        if (isAdShowing || !isAdAvailable()) {
            Log.d("AppOpenManager", "Can not show ad.");
            loadAd();
        } else {
            Log.d("AppOpenManager", "Will show ad.");

            final Dialog progressDialog;
            if (currentActivity != null)
                progressDialog = new Dialog(currentActivity, android.R.style.Theme_Light);
            else
                progressDialog = new Dialog(App.getContext(), android.R.style.Theme_Light);

            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCancelable(false);
            progressDialog.setContentView(LayoutInflater.from(App.getContext()).inflate(R.layout.app_open_ad_bg_loading, null, false));
            TextView loadingTxt = progressDialog.findViewById(R.id.loadingTxt);
            AppOpenAdCallback fullScreenContentCallback = new AppOpenAdCallback(this, loadingTxt, progressDialog);
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);

            // The dialog and the delayed show run only over a live activity that is not the splash
            // screen, and only when MainActivity reports no ad of its own on screen; otherwise the
            // prepared dialog is never shown.
            if (currentActivity != null && !(currentActivity instanceof SplashActivity) && !MainActivity.isAdDisplayed) {

                try {
                    progressDialog.show();
                    // The 500 ms delay lets the loading dialog appear before the show task runs.
                    new Handler(Looper.getMainLooper()).postDelayed(new AppOpenAdShowTask(this), 500);

                } catch (RuntimeException e) {
                    // If showing the dialog throws, the ad is shown directly over the current
                    // activity, without the delay.
                    appOpenAd.show(currentActivity);
                }
            }
        }
        Log.d("AppOpenManager", "onStart");
    }

    /**
     * Checks whether the ad was loaded less than the given number of hours ago.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // Example: with numHours 4 the limit is 3600000 × 4 = 14400000 ms, so an ad loaded
        // 14400001 ms ago counts as stale.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // This is cleared when any activity is destroyed, not only the current one, and stays null
        // until the next start or resume sets it again.
        currentActivity = null;
    }
}
