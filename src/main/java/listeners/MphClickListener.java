/*
 * Handles the settings mph label in two steps. First, highlight colours the mph label with the
 * accent colour and resets the km/h and m/s labels. Then the click goes to SettingsClickListener
 * code 14, which checks the mph radio, stores MPH and sets the field suffix.
 */
package listeners;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import com.dratara.speedometer.tripmanager.activities.SettingsActivity;

/** The settings screen's mph label: highlights it and selects miles per hour. */
public class MphClickListener implements View.OnClickListener {
    private final SettingsActivity activity;
    private final ColorStateList initialTextColor;

    public MphClickListener(SettingsActivity activity, ColorStateList initialTextColor) {
        this.activity = activity;
        this.initialTextColor = initialTextColor;
    }

    @Override
    public void onClick(View view) {
        // The same order as the other unit listeners, where index 0 is mph.
        TextView[] labels = {activity.mphLabel, activity.kmhLabel, activity.mpsLabel};
        SettingsClickListener.highlight(activity, labels, 0, initialTextColor);
        new SettingsClickListener(activity, 14).onClick(view);
    }
}
