/*
 * Runs the digital screen's two delayed checks. Code 0 starts location updates only if the GPS
 * provider is enabled by then; otherwise it does nothing and does not reschedule. Code 1 geocodes
 * the fragment's last location with addressOf and, on success, names the trip after it. It then
 * sets pendingCount to 1 so later runs skip the lookup. A failed or empty lookup leaves the trip
 * name and pendingCount as they were, so a later run can try again.
 */
package listeners;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.dratara.speedometer.tripmanager.fragments.digital.FragmentDigital;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The digital screen's delayed checks: 0, after the GPS prompt, starts the updates once GPS is on;
 * 1, after a start, names the trip after the address where it began, once per trip.
 */
public class DelayedActionTask implements Runnable {
    private final FragmentDigital fragment;
    private final int action;

    public DelayedActionTask(FragmentDigital fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    /** The first address line the geocoder finds for the location, or null. */
    public static String addressOf(Context context, Location location) {
        // With no fix there is nothing to look up, so the geocoder is never built.
        if (location == null) {
            return null;
        }
        try {
            // Asks for up to 10 results in the default locale. The first one whose first address
            // line is non-empty wins: if result 0 has no line but result 1 does, result 1's line
            // is returned.
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 10);
            for (Address address : addresses) {
                String line = address.getAddressLine(0);
                if (line != null && !line.isEmpty()) {
                    return line;
                }
            }
        } catch (IOException | RuntimeException e) {
            // Geocoder I/O and runtime failures are printed and fall through to null.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void run() {
        if (action == 0) {
            // Only the GPS provider is checked. If it is still off, the task ends without starting
            // updates.
            if (fragment.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                fragment.startLocationUpdates();
            }
            return;
        }
        // A pendingCount of 1 or more means the trip is already named, so the lookup is skipped.
        String address = fragment.pendingCount < 1 ? addressOf(fragment.activityContext, fragment.lastLocation) : null;
        if (address != null) {
            fragment.tripName = address;
            // Set only after a successful lookup, so a null address leaves pendingCount below 1.
            fragment.pendingCount = 1;
        }
    }
}
