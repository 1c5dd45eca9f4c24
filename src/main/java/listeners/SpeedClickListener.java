package listeners;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import com.dratara.speedometer.tripmanager.activities.SettingsActivity;

/** The settings screen's km/h label: highlights it and selects that unit. */
public class SpeedClickListener implements View.OnClickListener {
    private final SettingsActivity activity;
    private final ColorStateList initialTextColor;

    public SpeedClickListener(SettingsActivity activity, ColorStateList initialTextColor) {
        this.activity = activity;
        this.initialTextColor = initialTextColor;
    }

    @Override
    public void onClick(View view) {
        TextView[] labels = {activity.mphLabel, activity.kmhLabel, activity.mpsLabel};
        SettingsClickListener.highlight(activity, labels, 1, initialTextColor);
        new SettingsClickListener(activity, 0).onClick(view);
    }
}
