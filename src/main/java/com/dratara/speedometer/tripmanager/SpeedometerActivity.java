/*
 * Each bottom-bar selection builds a new fragment and replaces whatever is in nav_host_fragment,
 * so switching tabs never reuses a screen's earlier instance.
 */
package com.dratara.speedometer.tripmanager;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dratara.speedometer.tripmanager.ui.dashboard.DigitalFragment;
import com.dratara.speedometer.tripmanager.ui.home.AnalogFragment;
import com.dratara.speedometer.tripmanager.ui.notifications.MapFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/** The older version's main screen: its digital, analog and map screens on a bottom bar. */
public class SpeedometerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speedometer);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        navView.setOnNavigationItemSelectedListener(item -> {
            int id = item.getItemId();
            // Example: navigation_map gives a MapFragment, and any id other than analog or map
            // gives a DigitalFragment.
            show(id == R.id.navigation_analog ? new AnalogFragment() : id == R.id.navigation_map ? new MapFragment() : new DigitalFragment());
            // Returning true marks the tapped item as selected in the bar.
            return true;
        });
        // On recreation the fragment manager restores the last fragment by itself, so the default
        // is added only on the first creation.
        if (savedInstanceState == null) {
            show(new DigitalFragment());
        }
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragment).commit();
    }
}
