/*
 * Handles a tap on one of the vehicle labels. It highlights the label at the given index among
 * car, bike and walk, then reuses VehicleCheckListener.select, so a label tap and a radio check
 * leave the same state.
 */
package listeners;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import com.dratara.speedometer.tripmanager.activities.SettingsActivity;

/** The vehicle labels (0 car, 1 bike, 2 walk): highlight the tapped one and select its mode. */
public class VehicleClickListener implements View.OnClickListener {
    private final SettingsActivity activity;
    private final ColorStateList initialTextColor;
    private final int speedLimit;
    private final int index;

    public VehicleClickListener(SettingsActivity activity, ColorStateList initialTextColor, int speedLimit, int index) {
        this.activity = activity;
        this.initialTextColor = initialTextColor;
        this.speedLimit = speedLimit;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        // The order must match VehicleCheckListener's MODES, so that the same index names the same
        // mode in both.
        TextView[] labels = {activity.carLabel, activity.bikeLabel, activity.walkLabel};
        SettingsClickListener.highlight(activity, labels, index, initialTextColor);
        VehicleCheckListener.select(activity, speedLimit, index);
    }
}
