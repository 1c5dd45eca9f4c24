/*
 * A Runnable tied to a FragmentAnalog and an action code. It uses the fragment's location manager,
 * last location and context, and writes the fragment's trip name. unusedCounter works as a
 * once-per-trip latch: the address lookup runs only while it is below 1, and a found address sets
 * it to 1.
 */
package callbacks;

import android.location.LocationManager;

import com.dratara.speedometer.tripmanager.fragments.analog.FragmentAnalog;

import listeners.DelayedActionTask;

/**
 * The analog screen's delayed checks: 0, after the GPS prompt, starts the updates once GPS is on;
 * 2, after a start, names the trip after the address where it began, once per trip.
 */
public class GpsRetryTask implements Runnable {
    private final FragmentAnalog fragment;
    private final int action;

    public GpsRetryTask(FragmentAnalog fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void run() {
        if (action == 0) {
            if (fragment.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                fragment.startLocationUpdates();
            }
            return;
        }
        // Every action except 0 comes here, not only 2. Once the latch is set, no lookup runs. A
        // null address changes nothing, so a later run may retry.
        String address = fragment.unusedCounter < 1 ? DelayedActionTask.addressOf(fragment.context, fragment.lastLocation) : null;
        if (address != null) {
            fragment.tripName = address;
            fragment.unusedCounter = 1;
        }
    }
}
