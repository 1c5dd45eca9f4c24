/*
 * Offers a static enqueueWork helper that submits work under the fixed job id 1, naming
 * GpsServices as the component class.
 */
package com.dratara.speedometer.tripmanager;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

public class SpeedometerService extends JobIntentService {

    public static final int JOB_ID = 1;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, GpsServices.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

    }
}
