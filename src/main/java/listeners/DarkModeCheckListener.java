/*
 * Listens to the dark-mode switch. Each change stores the theme choice, marks the settings result
 * as OK and restarts the settings screen.
 */
package listeners;

import android.app.Activity;
import android.widget.CompoundButton;

import com.dratara.speedometer.tripmanager.activities.SettingsActivity;

import settings.AppSettings;

/** The settings screen's dark-mode switch: stores the choice and restarts the screen in that theme. */
public class DarkModeCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final SettingsActivity activity;

    public DarkModeCheckListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Stored first, so the choice is already in place when the screen restarts.
        AppSettings.setDarkTheme(isChecked);
        activity.setResult(Activity.RESULT_OK);
        activity.restartActivity();
    }
}
