/*
 * Works on a RestartService through its sensorReceiver field. Step 0 registers that receiver for
 * shutdown broadcasts. Any other step unregisters it when it is not null. Runtime failures from
 * either call are caught and printed, so the task never throws.
 */
package com.dratara.speedometer.tripmanager.service;

import android.content.Intent;
import android.content.IntentFilter;

/**
 * The restart job's follow-up: 0, after a start, has the job's receiver hear a shutdown; 1, after
 * the job is stopped, lets it go.
 */
public class DelayedRestartTask implements Runnable {
    private final RestartService service;
    private final int step;

    public DelayedRestartTask(RestartService service, int step) {
        this.service = service;
        this.step = step;
    }

    @Override
    public void run() {
        try {
            if (step == 0) {
                service.registerReceiver(service.sensorReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));
            } else if (service.sensorReceiver != null) {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, and the catch below absorbs it.
                service.unregisterReceiver(service.sensorReceiver);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
