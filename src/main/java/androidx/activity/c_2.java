package androidx.activity;

import com.dratara.speedometer.tripmanager.utils.AppOpenManager;

/** The app-open ad's delayed show: puts the ad over the activity in front, once the dialog is up. */
public class c_2 implements Runnable {
    private final AppOpenManager manager;

    public c_2(AppOpenManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.currentActivity != null) {
            manager.appOpenAd.show(manager.currentActivity);
        }
    }
}
