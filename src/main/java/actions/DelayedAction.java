/*
 * A Runnable tied to one FragmentMap and an action code. It reads the fragment's location manager,
 * current location and context, and writes the fragment's trip title. unusedCounter works as a
 * once-per-trip latch: the lookup runs only while it is below 1, and a found address sets it to 1.
 */
package actions;

import android.location.LocationManager;

import com.dratara.speedometer.tripmanager.fragments.map.FragmentMap;

import listeners.DelayedActionTask;

/**
 * The map screen's delayed checks: 0, after the GPS prompt, starts the updates once GPS is on;
 * 1, after a start, names the trip after the address where it began, once per trip.
 */
public class DelayedAction implements Runnable {
    private final FragmentMap fragment;
    private final int action;

    public DelayedAction(FragmentMap fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void run() {
        if (action == 0) {
            // GPS may still be off if the user declined the prompt, and then nothing starts.
            if (fragment.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                fragment.startLocationUpdates();
            }
            return;
        }
        // Every action except 0 takes this path. Once the latch is set, no lookup runs. A null
        // address leaves both the title and the latch alone, so a later run can try again.
        String address = fragment.unusedCounter < 1 ? DelayedActionTask.addressOf(fragment.context, fragment.currentLocation) : null;
        if (address != null) {
            fragment.tripTitle = address;
            fragment.unusedCounter = 1;
        }
    }
}
