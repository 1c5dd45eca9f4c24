/*
 * Carries two roles, picked by the constructor used. The map constructor sets fragment and
 * typeface, and a click selects the terrain map type through MapTypeClickListener.select. The
 * settings constructor sets activity and initialTextColor, and a click highlights the m/s label,
 * then passes the click to SettingsClickListener code 1.
 */
package listeners;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.dratara.speedometer.tripmanager.activities.SettingsActivity;
import com.dratara.speedometer.tripmanager.fragments.map.FragmentMap;

/**
 * Two controls, told apart by what they are given: the settings screen's m/s label, which
 * highlights it and selects that unit, and the map screen's terrain map tile.
 */
public class ExitDialogListener implements View.OnClickListener {
    private SettingsActivity activity;
    private ColorStateList initialTextColor;
    private FragmentMap fragment;
    private Typeface typeface;

    public ExitDialogListener(SettingsActivity activity, ColorStateList initialTextColor) {
        this.activity = activity;
        this.initialTextColor = initialTextColor;
    }

    public ExitDialogListener(FragmentMap fragment, Typeface typeface) {
        this.fragment = fragment;
        this.typeface = typeface;
    }

    @Override
    public void onClick(View view) {
        // A non-null fragment means the map constructor was used. In that case activity is null
        // and must not be read, so this branch returns before it.
        if (fragment != null) {
            MapTypeClickListener.select(fragment, typeface, "terrain");
            return;
        }
        // The order mph, km/h, m/s matches highlight's index, so 2 marks m/s.
        TextView[] labels = {activity.mphLabel, activity.kmhLabel, activity.mpsLabel};
        SettingsClickListener.highlight(activity, labels, 2, initialTextColor);
        // SettingsClickListener maps code 1 to unit index 2: it checks the metersPerSecond radio,
        // stores MPS and shows the m/s suffix.
        new SettingsClickListener(activity, 1).onClick(view);
    }
}
