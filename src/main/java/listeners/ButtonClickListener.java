/*
 * Runs the digital screen's start/pause and save buttons through TripDisplay.afterAd. The trip
 * action goes there together with the fragment's interstitial ad and its ad loader. After either
 * action, the fragment's paused flag is stored in AppSettings.
 */
package listeners;

import android.view.View;

import com.dratara.speedometer.tripmanager.fragments.digital.FragmentDigital;

import settings.AppSettings;
import trip.TripDisplay;

/** The digital screen's buttons: 0 starts or pauses the trip, 1 saves a started trip. */
public class ButtonClickListener implements View.OnClickListener {
    private final FragmentDigital fragment;
    private final int button;

    public ButtonClickListener(FragmentDigital fragment, int button) {
        this.fragment = fragment;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        // Pressing save when no trip has started returns at once, before any ad or action.
        if (button == 1 && !fragment.tripRunning) {
            return;
        }
        TripDisplay.afterAd(fragment.requireActivity(), fragment.interstitialAd, fragment::loadInterstitialAd, this::act);
    }

    private void act() {
        if (button == 0) {
            fragment.toggleTrip();
        } else {
            fragment.saveTrip();
        }
        // Stored after either action, so the saved flag matches what toggleTrip or saveTrip left
        // in tripPaused.
        AppSettings.setTripPaused(fragment.tripPaused);
    }
}
