/*
 * Switches HomeActivity's page when a tab is tapped. Tab number 0, given at construction, shows
 * the speedometer page, and any other value shows the pedometer page.
 */
package listeners;

import android.view.View;

import com.dratara.speedometer.tripmanager.activities.HomeActivity;

/** HomeActivity's tabs: 0 the speedometer page, 1 the pedometer page. */
public class TabClickListener implements View.OnClickListener {
    private final HomeActivity activity;
    private final int tab;

    public TabClickListener(HomeActivity activity, int tab) {
        this.activity = activity;
        this.tab = tab;
    }

    @Override
    public void onClick(View view) {
        if (tab == 0) {
            activity.showSpeedometerTab();
        } else {
            activity.showPedometerTab();
        }
    }
}
