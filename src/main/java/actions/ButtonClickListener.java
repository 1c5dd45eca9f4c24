/*
 * Each instance is tied to one FragmentMap and one button code, and onClick reads and writes the
 * fragment's public fields directly. Zoom and panel buttons act at once. The trip buttons go
 * through TripDisplay.afterAd, which is given the fragment's interstitial, its reload method and
 * trip as the work to run. trip then copies the fragment's paused flag into AppSettings.
 */
package actions;

import android.view.View;

import com.dratara.speedometer.tripmanager.fragments.map.FragmentMap;
import com.google.android.gms.maps.CameraUpdateFactory;

import settings.AppSettings;
import trip.TripDisplay;

/**
 * The map screen's buttons: 0 zooms in, 1 zooms out, 2 starts or pauses the trip, 3 saves a
 * started trip, 4 shows or hides the trip details, 5 shows or hides the map-type panel.
 */
public class ButtonClickListener implements View.OnClickListener {
    private final FragmentMap fragment;
    private final int button;

    public ButtonClickListener(FragmentMap fragment, int button) {
        this.fragment = fragment;
        this.button = button;
    }

    /**
     * Flips between VISIBLE and GONE, so a view that is INVISIBLE becomes VISIBLE.
     */
    private static void toggle(View view) {
        view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (button) {
            case 0:
            case 1:
                // The map may not be ready yet, and until it is, a zoom click does nothing.
                if (fragment.map != null) {
                    fragment.map.animateCamera(button == 0 ? CameraUpdateFactory.zoomIn() : CameraUpdateFactory.zoomOut());
                }
                break;
            case 4:
                toggle(fragment.binding.infoLayout);
                break;
            case 5:
                toggle(fragment.binding.mapTypeLayout);
                break;
            default:
                // Every code except 0, 1, 4 and 5 lands here, and trip treats everything except 2
                // as a save. A save before the trip has started returns before the ad path.
                if (button == 3 && !fragment.tripStarted) {
                    return;
                }
                TripDisplay.afterAd(fragment.requireActivity(), fragment.interstitialAd, fragment::loadInterstitialAd, this::trip);
        }
    }

    private void trip() {
        if (button == 2) {
            fragment.toggleTracking();
        } else {
            fragment.saveTrip();
        }
        // Runs after either branch, so the stored flag follows whatever toggleTracking or saveTrip
        // left in tripPaused.
        AppSettings.setTripPaused(fragment.tripPaused);
    }
}
