/*
 * Routes selections from two menus, chosen by the constructor used. With a SpeedometerFragment,
 * bottom-bar items open a new digital, analog or map fragment through showFragmentWithAd, under a
 * matching tag. With HomeActivity, drawer items switch the page and then close the drawer. Every
 * selection returns true, even for an id that matches no branch, so the menu always marks the item
 * as selected.
 */
package navigation;

import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.dratara.speedometer.tripmanager.R;
import com.dratara.speedometer.tripmanager.activities.HomeActivity;
import com.dratara.speedometer.tripmanager.fragments.SpeedometerFragment;
import com.dratara.speedometer.tripmanager.fragments.analog.FragmentAnalog;
import com.dratara.speedometer.tripmanager.fragments.digital.FragmentDigital;
import com.dratara.speedometer.tripmanager.fragments.map.FragmentMap;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

/**
 * Two menus, told apart by what they are given: the speedometer screen's bottom bar, which shows
 * the digital, analog or map screen, and HomeActivity's drawer, which turns to the speedometer or
 * pedometer page.
 */
public class NavigationItemListener implements BottomNavigationView.OnNavigationItemSelectedListener,
        NavigationView.OnNavigationItemSelectedListener {
    private SpeedometerFragment fragment;
    private HomeActivity activity;

    public NavigationItemListener(SpeedometerFragment fragment) {
        this.fragment = fragment;
    }

    public NavigationItemListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Only one of fragment and activity is set, so whether fragment is null picks the menu.
        if (fragment != null) {
            if (id == R.id.navigation_digital) {
                // A new fragment instance is built on every selection, even when the current
                // screen is selected again.
                fragment.showFragmentWithAd(new FragmentDigital(), "digital");
            } else if (id == R.id.navigation_analog) {
                fragment.showFragmentWithAd(new FragmentAnalog(), "analog");
            } else if (id == R.id.navigation_map) {
                fragment.showFragmentWithAd(new FragmentMap(), "map");
            }
            return true;
        }
        if (id == R.id.speedometerFragment) {
            activity.showSpeedometerTab();
        } else if (id == R.id.pedometerFragment) {
            activity.showPedometerTab();
        }
        // Runs for any drawer item, so an unmatched id still closes the drawer.
        activity.drawerLayout.closeDrawers();
        return true;
    }
}
