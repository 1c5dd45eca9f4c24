/*
 * Follows the same flow as the map screen's button listener, but for FragmentAnalog. A click is
 * first gated, then routed through TripDisplay.afterAd with the fragment's interstitial and reload
 * method. act then does the trip work and stores the paused flag in AppSettings.
 */
package callbacks;

import android.view.View;

import com.dratara.speedometer.tripmanager.fragments.analog.FragmentAnalog;

import settings.AppSettings;
import trip.TripDisplay;

/** The analog screen's buttons: 0 starts or pauses the trip, 1 saves a started trip. */
public class AnalogClickListener implements View.OnClickListener {
    private final FragmentAnalog fragment;
    private final int button;

    public AnalogClickListener(FragmentAnalog fragment, int button) {
        this.fragment = fragment;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        // A save before the trip is running is ignored before the ad path. Every code except 1
        // passes, and act treats everything except 0 as a save.
        if (button == 1 && !fragment.tripRunning) {
            return;
        }
        TripDisplay.afterAd(fragment.requireActivity(), fragment.interstitialAd, fragment::loadInterstitialAd, this::act);
    }

    private void act() {
        if (button == 0) {
            fragment.resumeTrip();
        } else {
            fragment.saveTrip();
        }
        AppSettings.setTripPaused(fragment.tripPaused);
    }
}
