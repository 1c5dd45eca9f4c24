/*
 * Flips the stored "traffic" flag on each tap, treating a missing flag as off. It then marks the
 * traffic tile through MapTypeClickListener and applies the flag to the map.
 */
package listeners;

import android.graphics.Typeface;
import android.view.View;

import com.dratara.speedometer.tripmanager.fragments.map.FragmentMap;

import settings.AppSettings;

/** The map screen's traffic tile: turns the traffic layer on or off and stores the choice. */
public class TrafficClickListener implements View.OnClickListener {
    private final FragmentMap fragment;
    private final Typeface typeface;

    public TrafficClickListener(FragmentMap fragment, Typeface typeface) {
        this.fragment = fragment;
        this.typeface = typeface;
    }

    @Override
    public void onClick(View view) {
        boolean traffic = !AppSettings.getPrefs().getBoolean("traffic", false);
        AppSettings.getPrefs().edit().putBoolean("traffic", traffic).apply();
        MapTypeClickListener.mark(fragment, fragment.binding.trafficView, fragment.binding.trafficTxt, typeface, traffic);
        // The map may not be loaded yet. In that case the stored flag and the tile still change,
        // and only the layer call is skipped.
        if (fragment.map != null) {
            fragment.map.setTrafficEnabled(traffic);
        }
    }
}
