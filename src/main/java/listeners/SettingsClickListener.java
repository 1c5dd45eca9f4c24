/*
 * Runs the settings screen's controls, each told apart by an integer code. Unit codes update the
 * radios, the stored unit and the speed-limit field's suffix, and mark the result OK without
 * restarting. Colour and background codes index theme-dependent arrays, store the value, show a
 * toast and restart the screen. Save parses four inputs and then finishes. Reset restores the
 * defaults and then restarts. Both save and reset run their last step after an interstitial ad
 * when one is loaded. The unit listeners reuse highlight to recolour their labels.
 */
package listeners;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dratara.speedometer.tripmanager.R;
import com.dratara.speedometer.tripmanager.activities.SettingsActivity;
import com.google.android.gms.ads.FullScreenContentCallback;

import settings.AppSettings;
import widgets.SuffixDrawable;

/**
 * The settings screen's controls, told apart by code: 14, 0 and 1 the speed units mph, km/h and
 * m/s; 2 to 7 the display colours; 8 to 11 the backgrounds; 12 saves the entered values; 13
 * restores the defaults.
 */
public class SettingsClickListener implements View.OnClickListener {
    /**
     * Indexed by code minus 2. For example, code 4 gives red in the dark theme and green in the
     * light one.
     */
    private static final String[] DARK_COLORS = {"blue", "aqua", "red", "yellow", "purple", "green"};
    private static final String[] LIGHT_COLORS = {"burgundy", "brown", "green", "green_blue", "blue", "purple"};
    /**
     * Indexed by code minus 8. For example, code 9 gives blue in the dark theme and cyan in the
     * light one.
     */
    private static final String[] DARK_BACKGROUNDS = {"black", "blue", "green", "red"};
    private static final String[] LIGHT_BACKGROUNDS = {"skin", "cyan", "lime", "purple"};

    private final SettingsActivity activity;
    private final int code;

    public SettingsClickListener(SettingsActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    /** Gives the chosen label the selected colour and the others their first colour. */
    static void highlight(Activity activity, TextView[] labels, int chosen, ColorStateList initialTextColor) {
        // Any index outside the array leaves every label at initialTextColor.
        for (int i = 0; i < labels.length; i++) {
            if (i == chosen) {
                labels[i].setTextColor(ContextCompat.getColor(activity, R.color.accent));
            } else {
                labels[i].setTextColor(initialTextColor);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Codes map to unit indexes: 14 to 0 (mph), 0 to 1 (km/h), 1 to 2 (m/s).
        if (code == 14 || code == 0 || code == 1) {
            selectUnit(code == 14 ? 0 : code == 0 ? 1 : 2);
        } else if (code <= 7) {
            AppSettings.setDisplayColor((activity.darkTheme ? DARK_COLORS : LIGHT_COLORS)[code - 2]);
            applied();
        } else if (code <= 11) {
            AppSettings.setBackgroundColor((activity.darkTheme ? DARK_BACKGROUNDS : LIGHT_BACKGROUNDS)[code - 8]);
            applied();
        } else if (code == 12) {
            save();
        } else if (code == 13) {
            // Defaults go in first, then the result is marked, then the restart waits for the ad
            // when there is one.
            AppSettings.resetToDefaults();
            activity.setResult(Activity.RESULT_OK);
            showAdThen(activity::restartActivity);
        }
    }

    private void selectUnit(int index) {
        // Three arrays share one index. For example, index 1 checks kilometersPerHour, stores KMH
        // and shows km/h.
        RadioButton[] radios = {activity.milesPerHour, activity.kilometersPerHour, activity.metersPerSecond};
        String[] units = {"MPH", "KMH", "MPS"};
        String[] suffixes = {"mi/h", "km/h", "m/s"};
        for (int i = 0; i < radios.length; i++) {
            // Every radio is set explicitly, so exactly one ends up checked.
            radios[i].setChecked(i == index);
        }
        AppSettings.setSpeedUnit(units[index]);
        // The suffix is drawn at the end of the speed-limit field and replaces any drawables it
        // had before.
        activity.maxSpeedInput.setCompoundDrawablesWithIntrinsicBounds(null, null,
                new SuffixDrawable(suffixes[index], -30), null);
        activity.setResult(Activity.RESULT_OK);
    }

    /**
     * Unlike a unit change, a colour or background change restarts the screen at once so the new
     * look is drawn.
     */
    private void applied() {
        Toast.makeText(activity, "Applied!", Toast.LENGTH_SHORT).show();
        activity.setResult(Activity.RESULT_OK);
        activity.restartActivity();
    }

    /**
     * All four fields are parsed before anything is written: an empty or unparsable field saves
     * none of them, and the screen still closes. The refill is added to the current fuel; an
     * empty refill field, as the screen opens with it, adds nothing.
     */
    private void save() {
        try {
            int speedLimit = Integer.parseInt(activity.maxSpeedInput.getText().toString());
            int tank = Integer.parseInt(activity.fuelTankInput.getText().toString());
            float fuel = Float.parseFloat(activity.currentFuelInput.getText().toString());
            String refillText = activity.refillAmountInput.getText().toString();
            // For example, fuel 12.5 with refill 7.5 stores 20.0, and fuel 12.5 with an empty
            // refill stores 12.5.
            float refill = refillText.isEmpty() ? 0 : Float.parseFloat(refillText);
            // The speed limit is stored for the activity's current vehicleMode.
            AppSettings.setSpeedLimit(activity.vehicleMode, speedLimit);
            AppSettings.setFuelCapacity(tank);
            AppSettings.setCurrentFuel(fuel + refill);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        activity.setResult(Activity.RESULT_OK);
        showAdThen(activity::finish);
    }

    /**
     * With no interstitial, next runs at once. Otherwise it runs from the dismissal callback after
     * the ad is shown.
     */
    private void showAdThen(Runnable next) {
        if (activity.interstitialAd == null) {
            next.run();
            return;
        }
        // Setting the callback replaces any earlier one on this ad, so only this next is run on
        // dismissal.
        activity.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                next.run();
            }
        });
        activity.interstitialAd.show(activity);
    }
}
