/*
 * Makes a vehicle mode current. select sets the activity's mode, checks only the matching radio,
 * writes the given limit into the speed field, stores the mode and marks the settings result OK.
 * VehicleClickListener calls select too.
 */
package listeners;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.dratara.speedometer.tripmanager.activities.SettingsActivity;

import settings.AppSettings;

/** The vehicle radios (0 car, 1 bike, 2 walk): the checked one becomes the mode, with its limit in the speed field. */
public class VehicleCheckListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Indexed by the mode number, so an index outside 0 to 2 makes MODES[index] throw.
     */
    private static final String[] MODES = {"car", "bike", "walk"};

    private final SettingsActivity activity;
    private final int speedLimit;
    private final int index;

    public VehicleCheckListener(SettingsActivity activity, int speedLimit, int index) {
        this.activity = activity;
        this.speedLimit = speedLimit;
        this.index = index;
    }

    static void select(SettingsActivity activity, int speedLimit, int index) {
        activity.vehicleMode = MODES[index];
        RadioButton[] radios = {activity.carMode, activity.bikeMode, activity.walkMode};
        for (int i = 0; i < radios.length; i++) {
            // Unchecking the other radios fires their listeners with false, and those listeners
            // ignore it.
            radios[i].setChecked(i == index);
        }
        activity.maxSpeedInput.setText(Integer.toString(speedLimit));
        AppSettings.setVehicleMode(MODES[index]);
        activity.setResult(Activity.RESULT_OK);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Uncheck events, including those select itself causes, are ignored, so each change
        // selects a mode once.
        if (isChecked) {
            select(activity, speedLimit, index);
        }
    }
}
