/*
 * Clears the "correctShutdown" flag in the "pedometer" preferences on each broadcast it receives.
 * It then schedules StepsUpdateReceiver for the next 23:55:01 and starts SensorListener, in the
 * foreground from Android 8.0 on.
 */
package com.dratara.speedometer.tripmanager.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;
import java.util.Objects;

public class BootReceiver extends BroadcastReceiver {
    @SuppressLint("UnspecifiedImmutableFlag")
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Objects.equals(intent.getAction(), "android.intent.action.BOOT_COMPLETED")) {
        }
        context.getSharedPreferences("pedometer", Context.MODE_PRIVATE).edit().remove("correctShutdown").apply();
        Intent resetIntent = new Intent(context, StepsUpdateReceiver.class);
        // Request code 0 and the explicit intent identify the alarm, so running this again gets a
        // matching PendingIntent and replaces the earlier alarm instead of adding a second one.
        PendingIntent broadcastIntent = PendingIntent.getBroadcast(context, 0, resetIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar todayMidnight = Calendar.getInstance();
        todayMidnight.setTimeInMillis(System.currentTimeMillis());
        todayMidnight.set(Calendar.HOUR_OF_DAY, 23);
        todayMidnight.set(Calendar.MINUTE, 55);
        todayMidnight.set(Calendar.SECOND, 1);
        // Milliseconds are kept from now, so the target is up to a second past 23:55:01. If that
        // time has passed today, for example at a boot at 23:58, the alarm moves to 23:55:01
        // tomorrow.
        if (todayMidnight.before(Calendar.getInstance())) {
            todayMidnight.add(Calendar.DATE, 1);
        }
        if (alarmManager != null) {
            long midnightMillis = todayMidnight.getTimeInMillis();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // setExactAndAllowWhileIdle lets the alarm fire during Doze on 6.0 and later. It
                // fires once and is not set to repeat here.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, midnightMillis, broadcastIntent);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, midnightMillis, broadcastIntent);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, SensorListener.class));
        } else {
            context.startService(new Intent(context, SensorListener.class));
        }
    }
}
