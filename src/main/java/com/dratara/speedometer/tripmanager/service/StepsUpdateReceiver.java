package com.dratara.speedometer.tripmanager.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import l7.AppSettings;

/**
 * Triggered by the alarm BootReceiver sets. It zeroes the saved steps and "PausedCount" for the
 * new day.
 */
public class StepsUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // reset step count
        AppSettings.saveStepCount(0);
        AppSettings.prefs().edit().putInt("PausedCount", 0).apply();
    }
}
