/*
 * Foreground step-counting service built on the hardware step counter. Its static counters are
 * also written by other classes: stepCount holds today's count, savedStepCount the last value
 * passed to AppSettings.saveStepCount, and baseStepIndex the running total that sensor deltas are
 * added to. After onCreate loads the stored count, the first sensor event only records the raw
 * sensor value. Later rising readings, while tracking is on, add the rise to baseStepIndex,
 * persist any increase, refresh the notification and widget, and broadcast the count. Readings
 * that do not rise, or that arrive with tracking off, reset the saved and notified copies to the
 * stored count.
 */
package com.dratara.speedometer.tripmanager.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.dratara.speedometer.tripmanager.R;
import com.dratara.speedometer.tripmanager.activities.HomeActivity;
import com.dratara.speedometer.tripmanager.widget.WidgetUpdateService;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import settings.AppSettings;

import v7.ShutdownReceiver;

@SuppressLint("UnspecifiedImmutableFlag")
public class SensorListener extends Service implements SensorEventListener {

    /**
     * True from onCreate until the first sensor event; while it is set, a reading only captures
     * lastSensorValue.
     */
    public static boolean isBaselining;
    public static int stepCount;
    public static int lastNotifiedSteps;
    public static int savedStepCount;

    /**
     * Registered for ACTION_SHUTDOWN in onStartCommand and unregistered in onDestroy.
     */
    public final BroadcastReceiver shutdownReceiver = new ShutdownReceiver();
    public final Intent stepIntent = new Intent();
    /**
     * -1 means not yet anchored. Once it is zero or more, each rising reading adds the steps by
     * which the sensor value rose, as a batched reading may have risen by many.
     */
    public static int baseStepIndex = -1;
    /**
     * Raw sensor value of the last reading used. It is -1 until the first event, so any first
     * reading counts as higher.
     */
    public float lastSensorValue  = -1;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Schedules a restart of this service 500 ms after the task is swiped away. RTC does not
        // wake a sleeping device, so the restart can wait until the device wakes. Request code 3
        // keeps this PendingIntent apart from the others.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            ((AlarmManager)getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + 500, PendingIntent.getService(this, 3, new Intent(this, SensorListener.class),  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        else
            ((AlarmManager)getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + 500, PendingIntent.getService(this, 3, new Intent(this, SensorListener.class),  PendingIntent.FLAG_UPDATE_CURRENT));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The stored count seeds the in-memory count and is marked as saved, so only readings that
        // raise the count above it get written.
        stepCount = AppSettings.getBaseStepCount();
        savedStepCount = stepCount;
        isBaselining = true;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final SensorManager mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        try {
            // Unregistering first means repeated start commands leave a single sensor
            // registration.
            mSensorManager.unregisterListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Normal rate with a 300 s maximum report latency, so the sensor may batch up to five
        // minutes of steps into one event. The delta logic in onSensorChanged absorbs such jumps.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER), SensorManager.SENSOR_DELAY_NORMAL, 300000000);

        IntentFilter ifr = new IntentFilter();
        ifr.addAction(Intent.ACTION_SHUTDOWN);
        registerReceiver(shutdownReceiver, ifr);
        updateNotification();

        Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis(System.currentTimeMillis());
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 1);
        midnight.set(Calendar.MILLISECOND, 0);

        midnight.add(Calendar.DATE, 1);
        Math.min(midnight.getTimeInMillis(), System.currentTimeMillis() + (60 * 1000));
        new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
        // START_STICKY asks the system to recreate the service after its process is killed;
        // onCreate then reloads the stored count and baselines again.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
            sm.unregisterListener(this);
            unregisterReceiver(shutdownReceiver);
            // All steps share one try, so if unregistering the receiver throws, the broadcast and
            // the counter resets below are skipped.
            sendBroadcast(new Intent(SensorListener.this, ShutdownReceiver.class));
            // Resetting baseStepIndex to -1 makes the next run anchor to the stored count again.
            isBaselining = false;
            baseStepIndex = -1;
            savedStepCount = stepCount;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The first event after onCreate is only a baseline. Its raw value is kept so the next
        // reading's rise can be measured, and the method falls through to the reset at the end.
        if (isBaselining) {
            lastSensorValue = event.values[0];
            Log.d("sense", "lastValue: " + lastSensorValue);
        } else if (event.values[0] > lastSensorValue)  {
            Log.d("sense", "sensor value is greater than last value: lastValue: " + lastSensorValue + ", sensorValue: " + event.values[0]);
        } else {
            Log.d("sense", "sensor value is equivalent to last value: lastValue: " + lastSensorValue + ", sensorValue: " + event.values[0]);
        }
        if (AppSettings.isTracking() && !isBaselining) {
            if (event.values[0] > lastSensorValue) {
                // The float reading is cast to int below, so values beyond the int range are
                // dropped.
                if (event.values[0] > Integer.MAX_VALUE) {
                    return;
                }
                // On the first counted reading ever, baseStepIndex goes from -1 to 0 and the delta
                // added below gives the count. A last value of 4000 and a reading of 4002 yield 2.
                if(AppSettings.getPrefs().getBoolean("IsFirstTime", true) && event.values[0] > 0) {
                    baseStepIndex++;
                    stepCount = baseStepIndex;
                    // Only the very first counted reading starts from zero here.
                    AppSettings.getPrefs().edit().putBoolean("IsFirstTime", false).apply();
                } else {
                    // Anchors once to the stored count. With a stored count of 1200 and a reading
                    // 3 above the last, baseStepIndex becomes 1200, then 1203 below. After a
                    // reboot the sensor starts again below the stored count, and the count goes
                    // on from the stored one all the same.
                    if(event.values[0] > AppSettings.getBaseStepCount()) {
                        if(baseStepIndex < 0) {
                            baseStepIndex = AppSettings.getBaseStepCount();
                        }
                    } else if (baseStepIndex < 0) {
                       baseStepIndex = AppSettings.getBaseStepCount();
                    }
                }
                // Once the anchor is set, the rise since lastSensorValue is added, and the int
                // cast drops any fraction.
                if(baseStepIndex >= 0) {
                    baseStepIndex += (int) (event.values[0] - lastSensorValue);
                    stepCount = baseStepIndex;
                }
                Log.d("pedometer", "onSensorChanged steps: " + stepCount);

                // Only an increase over the last saved count is written. Equal or lower totals
                // cost no storage write and no notification or widget update.
                if (stepCount > savedStepCount) {
                    // When getBaseStepCount returns Integer.MIN_VALUE, "PausedCount" is raised to
                    // the current count whenever it is below it.
                    if (AppSettings.getBaseStepCount() == Integer.MIN_VALUE) {
                        int tmp = stepCount - AppSettings.getPrefs().getInt("PausedCount", 0);
                        if (tmp > 0)
                            AppSettings.getPrefs().edit().putInt("PausedCount", stepCount).apply();
                    }
                    AppSettings.saveStepCount(stepCount);
                    savedStepCount = stepCount;
                    lastNotifiedSteps = stepCount;
                    long now = System.currentTimeMillis();
                    updateNotification();
                    WidgetUpdateService.enqueueUpdate(SensorListener.this);
                }
                // Every counted reading is broadcast with action "com.dratara.speedometer" and
                // extra "steps", even when nothing new was saved.
                stepIntent.putExtra("steps", stepCount);
                stepIntent.setAction("com.dratara.speedometer");
                sendBroadcast(stepIntent);
                lastNotifiedSteps = stepCount;
                // Set only for readings counted here, so the next delta is measured from this
                // reading.
                lastSensorValue = event.values[0];
                return;
            }
        }
        // Reached on the baseline event, with tracking off, or when the reading did not rise.
        // lastNotifiedSteps and savedStepCount fall back to the stored count, stepCount is left as
        // is, and baselining ends.
        lastNotifiedSteps = AppSettings.getBaseStepCount();
        savedStepCount = lastNotifiedSteps;
        isBaselining = false;
    }

    public final void updateNotification() {
        // From Android 8.0, each update goes through startForeground with id 9, which refreshes
        // the notification and keeps the service in the foreground; earlier versions just repost
        // it under id 9.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForeground(9, buildNotification());
        else {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.notify(9, buildNotification());
        }
    }

    public final Notification buildNotification() {
        final int goal = AppSettings.getPrefs().getInt("goal", 5000);
        // A zero count is replaced by the stored one, so the first notification shows the saved
        // total before any reading arrives.
        if (stepCount == 0) {
            stepCount = AppSettings.getBaseStepCount();
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, "Trip_GPS_Speedometer");

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The channel id is the package name, shared with GpsServices. The id given to the
            // builder above is replaced by setChannelId below.
            NotificationChannel channel = new NotificationChannel(getPackageName(), "Trip_GPS_Speedometer", NotificationManager.IMPORTANCE_NONE);
            channel.setImportance(NotificationManager.IMPORTANCE_MIN);
            channel.setDescription("Pedometer is counting");
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setBypassDnd(false);
            channel.setSound(null, null);

            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(channel);
            }
            builder.setChannelId(this.getPackageName());
        } else {
            //noinspection deprecation
            builder = new Notification.Builder(this);
        }

        if (stepCount > 0) {
            NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
            // With a goal of 5000 and 3200 steps, the bar shows 3200 of 5000 and the text gives
            // the 1800 left, formatted for the default locale. From 5000 steps on, the
            // goal-reached text shows the count instead.
            builder
                    .setProgress(goal, stepCount, false)
                    .setContentText((stepCount >= goal) ?
                            getString(R.string.goal_reached_notification, formatter.format(stepCount)) :
                            getString(R.string.notification_text, formatter.format((goal - stepCount))))
                    .setContentTitle(formatter.format(stepCount) + " " + getString(R.string.steps));
            // While baselining, the stored count is broadcast from here, because onSensorChanged
            // broadcasts only counted readings.
            if(isBaselining){
                stepIntent.putExtra("steps", stepCount);
                stepIntent.setAction("com.dratara.speedometer");
                sendBroadcast(stepIntent);
            }

            Log.d("pedometer", "notification steps: " + stepCount);
        } else {
            builder
                    .setContentText(getString(R.string.your_progress_will_be_shown_here_soon))
                    .setContentTitle(getString(R.string.notification_title));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setPriority(Notification.PRIORITY_MIN);
            // Request code 90 keeps this PendingIntent distinct from GpsServices' code 95 for the
            // same HomeActivity intent.
            builder.setContentIntent(PendingIntent.getActivity(this, 90,
                    new Intent(this, HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            builder.setPriority(Notification.PRIORITY_MIN);
            builder.setContentIntent(PendingIntent.getActivity(this, 90, new Intent(this, HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return builder
                .setSmallIcon(R.mipmap.ic_launcher_foreground)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_foreground))
                .setShowWhen(true)
                .setOngoing(true)
                .build();
    }
}
