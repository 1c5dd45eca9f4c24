/*
 * One object serves as both the GpsServices update listener and the success listener of a
 * last-location request. update copies the shared static FragmentMap.tripState into the fragment's
 * average-speed and distance views through TripDisplay.update. onSuccess hands a fix to the
 * fragment's own onLocationChanged.
 */
package actions;

import android.location.Location;

import com.dratara.speedometer.tripmanager.OnGpsServiceUpdated;
import com.dratara.speedometer.tripmanager.fragments.map.FragmentMap;
import com.google.android.gms.tasks.OnSuccessListener;

import trip.TripDisplay;

/**
 * The map screen's location callbacks: 0 shows the distance and average speed GpsServices has
 * added to the trip; 1 and 2 take the last known location as a first fix.
 */
public class TrackingCallback implements OnGpsServiceUpdated, OnSuccessListener<Location> {
    private final FragmentMap fragment;

    public TrackingCallback(FragmentMap fragment, int type) {
        this.fragment = fragment;
    }

    @Override
    public void update() {
        TripDisplay.update(FragmentMap.tripState, fragment.binding.averageSpeed, fragment.binding.distance);
    }

    @Override
    public void onSuccess(Location location) {
        // The last known location can be null, for example before any fix, and then nothing is
        // forwarded.
        if (location != null) {
            fragment.onLocationChanged(location);
        }
    }
}
