/*
 * One object serves as both the GpsServices update listener and the last-location success listener
 * for FragmentAnalog. update renders the shared static FragmentAnalog.tripState into the
 * average-speed and distance views through TripDisplay.update. onSuccess passes a fix to the
 * fragment's onLocationChanged, the same entry point live fixes use.
 */
package callbacks;

import android.location.Location;

import com.dratara.speedometer.tripmanager.OnGpsServiceUpdated;
import com.dratara.speedometer.tripmanager.fragments.analog.FragmentAnalog;
import com.google.android.gms.tasks.OnSuccessListener;

import trip.TripDisplay;

/**
 * The analog screen's location callbacks: 0 shows the distance and average speed GpsServices has
 * added to the trip; 1 and 2 take the last known location as a first fix.
 */
public class AnalogLocationListener implements OnGpsServiceUpdated, OnSuccessListener<Location> {
    private final FragmentAnalog fragment;

    public AnalogLocationListener(FragmentAnalog fragment, int type) {
        this.fragment = fragment;
    }

    @Override
    public void update() {
        TripDisplay.update(FragmentAnalog.tripState, fragment.binding.averageSpeed, fragment.binding.distance);
    }

    @Override
    public void onSuccess(Location location) {
        // A null last location, as happens before any fix, is skipped.
        if (location != null) {
            fragment.onLocationChanged(location);
        }
    }
}
