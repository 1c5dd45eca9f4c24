/*
 * Handles the leave button by opening the chosen screen and then closing the activity's drawers.
 */
package listeners;

import android.content.DialogInterface;

import com.dratara.speedometer.tripmanager.activities.HomeActivity;

/** "Leave" in HomeActivity's unsaved-trip dialog: goes on to "settings" or "history". */
public class LeaveTripListener implements DialogInterface.OnClickListener {
    private final HomeActivity activity;
    private final String goTo;

    public LeaveTripListener(HomeActivity activity, String goTo) {
        this.activity = activity;
        this.goTo = goTo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any value other than "settings", null included, opens the trip history.
        if ("settings".equals(goTo)) {
            activity.openSettings();
        } else {
            activity.openTripHistory();
        }
        activity.drawerLayout.closeDrawers();
    }
}
