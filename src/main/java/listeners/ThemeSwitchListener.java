/*
 * Reacts to the dark-mode switch in two steps. It first stores the new state through AppSettings,
 * which also resets the colour pair. It then recreates the activity, so the rebuilt screen reads
 * the value already stored.
 */
package listeners;

import android.app.Activity;
import android.widget.CompoundButton;

import settings.AppSettings;

/** The drawer's dark-mode switch: stores the choice and rebuilds the screen in that theme. */
public class ThemeSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private final Activity activity;

    public ThemeSwitchListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        AppSettings.setDarkTheme(isChecked);
        activity.recreate();
    }
}
