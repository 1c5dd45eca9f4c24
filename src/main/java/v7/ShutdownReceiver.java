/*
 * Handles two kinds of broadcast. A phone shutdown writes a correctShutdown flag into the separate
 * "pedometer" preferences file and stops there. Any other broadcast, while step tracking is on,
 * schedules RestartService as a job that waits at least 1000 ms.
 */
package v7;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dratara.speedometer.tripmanager.service.RestartService;

import settings.AppSettings;

/**
 * Hears the step service go away. A phone shutdown is recorded as a clean one (BootReceiver clears
 * the mark); any other stop, while counting is on, schedules RestartService to bring it back.
 */
public class ShutdownReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
            // This flag lives in the "pedometer" file, not the file AppSettings uses.
            context.getSharedPreferences("pedometer", Context.MODE_PRIVATE).edit().putBoolean("correctShutdown", true).apply();
            return;
        }
        if (AppSettings.isTracking()) {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Scheduling again with the same JOB_ID replaces a pending job, so repeated broadcasts
            // leave one restart queued.
            scheduler.schedule(new JobInfo.Builder(RestartService.JOB_ID, new ComponentName(context, RestartService.class))
                    .setMinimumLatency(1000).build());
        }
    }
}
