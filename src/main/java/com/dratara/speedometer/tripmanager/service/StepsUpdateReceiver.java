package com.dratara.speedometer.tripmanager.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dratara.speedometer.tripmanager.widget.WidgetUpdateService;

import settings.AppSettings;

/**
 * Triggered by the alarm BootReceiver sets. It zeroes the saved steps and "PausedCount" for the
 * new day, and the widget with them.
 */
public class StepsUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // reset step count
        AppSettings.saveStepCount(0);
        AppSettings.getPrefs().edit().putInt("PausedCount", 0).apply();
        // A running SensorListener counts on from zero instead of writing the old count back.
        SensorListener.stepCount = 0;
        SensorListener.savedStepCount = 0;
        SensorListener.baseStepIndex = -1;
        WidgetUpdateService.enqueueUpdate(context);
    }
}
