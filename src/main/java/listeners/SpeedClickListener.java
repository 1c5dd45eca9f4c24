/*
 * Handles a tap for one of two screens, chosen by the constructor used. Built with a map fragment,
 * it marks the satellite map type through MapTypeClickListener. Built with the settings screen, it
 * highlights the middle one of the three unit labels and then hands the tap to a
 * SettingsClickListener.
 */
package listeners;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.dratara.speedometer.tripmanager.activities.SettingsActivity;
import com.dratara.speedometer.tripmanager.fragments.map.FragmentMap;

/**
 * Two controls, told apart by what they are given: the settings screen's km/h label, which
 * highlights it and selects that unit, and the map screen's satellite map tile.
 */
public class SpeedClickListener implements View.OnClickListener {
    private SettingsActivity activity;
    private ColorStateList initialTextColor;
    private FragmentMap fragment;
    private Typeface typeface;

    public SpeedClickListener(SettingsActivity activity, ColorStateList initialTextColor) {
        this.activity = activity;
        this.initialTextColor = initialTextColor;
    }

    public SpeedClickListener(FragmentMap fragment, Typeface typeface) {
        this.fragment = fragment;
        this.typeface = typeface;
    }

    @Override
    public void onClick(View view) {
        // Only the map constructor sets fragment, so a non-null fragment means the map use. The
        // settings fields are null in that case.
        if (fragment != null) {
            MapTypeClickListener.select(fragment, typeface, "satellite");
            return;
        }
        TextView[] labels = {activity.mphLabel, activity.kmhLabel, activity.mpsLabel};
        // Index 1 is kmhLabel in the array above, so the label order must stay mph, km/h, m/s.
        SettingsClickListener.highlight(activity, labels, 1, initialTextColor);
        new SettingsClickListener(activity, 0).onClick(view);
    }
}
