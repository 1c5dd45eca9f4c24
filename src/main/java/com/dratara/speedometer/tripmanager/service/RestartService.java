/*
 * Job that starts the SensorListener step-counting service, in the foreground from Android 8.0 on,
 * then posts a DelayedRestartTask to the main thread one second later. onStartJob passes 0 to that
 * task. onStopJob first sends an explicit broadcast to ShutdownReceiver, then passes 1.
 */
package com.dratara.speedometer.tripmanager.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import v7.ShutdownReceiver;

public final class RestartService extends JobService {

    public static final int JOB_ID = 0;

    public ShutdownReceiver sensorReceiver;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Intent intent = new Intent(this, SensorListener.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        Log.d(ServiceTag.class.getSimpleName(), "ProcessMainClass: start service go!!!!");
        // The first run on an instance only creates the receiver. Later runs unregister it, and
        // any exception from that, such as when it was never registered, is just logged.
        if (sensorReceiver == null) {
            this.sensorReceiver = new ShutdownReceiver();
        } else {
            try {
                unregisterReceiver(sensorReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        new Handler(Looper.getMainLooper())
                .postDelayed(new DelayedRestartTask(this, 0), 1000L);
        // Returning true tells the scheduler the job is still running; onStopJob's false asks for
        // no reschedule.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        sendBroadcast(new Intent(this, ShutdownReceiver.class));
        new Handler(Looper.getMainLooper())
                .postDelayed(new DelayedRestartTask(this, 1), 1000L);
        return false;
    }
}
