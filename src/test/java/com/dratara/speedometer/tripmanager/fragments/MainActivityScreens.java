/*
 * Finds the screen that MainActivity's navigation host is showing. The host is the fragment in the
 * R.id.fragment container, and the current destination is the primary navigation fragment of the
 * host's child manager, not the host itself.
 */
package com.dratara.speedometer.tripmanager.fragments;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.dratara.speedometer.tripmanager.R;
import com.dratara.speedometer.tripmanager.activities.MainActivity;

/** The destination MainActivity's navigation host shows. */
final class MainActivityScreens {
    private MainActivityScreens() {
    }

    /**
     * Callers idle the main looper after navigating, so the destination's transaction has
     * committed before this runs.
     */
    static Fragment shown(MainActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
