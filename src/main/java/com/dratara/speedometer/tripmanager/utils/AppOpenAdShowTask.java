/*
 * Reads the manager's current activity and ad when run, not when built. If there is no current
 * activity, the ad is not shown.
 */
package com.dratara.speedometer.tripmanager.utils;

/** The app-open ad's delayed show: puts the ad over the activity in front, once the dialog is up. */
public class AppOpenAdShowTask implements Runnable {
    private final AppOpenManager manager;

    public AppOpenAdShowTask(AppOpenManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.currentActivity != null) {
            manager.appOpenAd.show(manager.currentActivity);
        }
    }
}
