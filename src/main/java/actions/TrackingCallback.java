package actions;

import android.location.Location;

import com.dratara.speedometer.tripmanager.OnGpsServiceUpdated;
import com.dratara.speedometer.tripmanager.fragments.map.FragmentMap;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Locale;

import settings.AppSettings;
import trip.TripState;

/**
 * The map screen's location callbacks: 0 shows the distance and average speed GpsServices has
 * added to the trip; 1 and 2 take the last known location as a first fix.
 */
public class TrackingCallback implements OnGpsServiceUpdated, OnSuccessListener<Location> {
    private final FragmentMap fragment;
    private final int type;

    public TrackingCallback(FragmentMap fragment, int type) {
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public void update() {
        TripState trip = FragmentMap.tripState;
        String unit = AppSettings.getSpeedUnit();
        fragment.binding.averageSpeed.setText(String.format(Locale.getDefault(), "%.0f", trip.averageSpeedIn(unit)));
        fragment.binding.distance.setText(String.format(Locale.getDefault(), "%.2f", trip.distanceIn(unit)));
    }

    @Override
    public void onSuccess(Location location) {
        if (location != null) {
            fragment.onLocationChanged(location);
        }
    }
}
