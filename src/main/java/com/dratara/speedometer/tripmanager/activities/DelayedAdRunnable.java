/*
 * Runs with the SplashActivity and its dialog, and reads the activity's interstitialAd when run,
 * not when built. With no ad loaded, the main screen opens at once. openMainScreen dismisses the
 * dialog, starts MainActivity and finishes the splash, so Back does not return to it.
 */
package com.dratara.speedometer.tripmanager.activities;

import android.app.Dialog;
import android.content.Intent;

import com.google.android.gms.ads.FullScreenContentCallback;

import ads.NativeAdLoader;

/**
 * The splash screen's last step: shows the interstitial if one has loaded, then opens the main
 * screen and closes the splash.
 */
public class DelayedAdRunnable implements Runnable {
    private final SplashActivity activity;
    private final Dialog dialog;

    public DelayedAdRunnable(SplashActivity activity, NativeAdLoader nativeAdLoader, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (activity.interstitialAd == null) {
            openMainScreen();
            return;
        }
        // The callback is attached before show, so opening the main screen follows closing the ad.
        activity.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                openMainScreen();
            }
        });
        activity.interstitialAd.show(activity);
    }

    private void openMainScreen() {
        dialog.dismiss();
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
}
