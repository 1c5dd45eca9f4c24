/*
 * Checks SettingsActivity against the speedometer_preferences file and AppSettings: immediate
 * choices such as mode, unit, alarm and tyre size are written as they are made, while limits and
 * fuel are written only when the start button is pressed. Colour and dark-mode changes restart the
 * screen, and the stored colour names depend on the theme in force.
 */
package com.dratara.speedometer.tripmanager.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.dratara.speedometer.tripmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import settings.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private static SharedPreferences stored(Context context) {
        // The file every screen reads, opened directly so the test sees exactly what was written.
        return context.getSharedPreferences("speedometer_preferences", Context.MODE_PRIVATE);
    }

    @Test
    public void choicesAreStoredUnderTheKeysEveryScreenReads() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        settings.bikeLabel.performClick();
        assertTrue(settings.bikeMode.isChecked());
        assertFalse(settings.carMode.isChecked());
        // Picking bike mode puts that mode's limit, 100, into the input.
        assertEquals("100", settings.maxSpeedInput.getText().toString());
        settings.mphLabel.performClick();
        assertTrue(settings.milesPerHour.isChecked());
        settings.turnSpeedAlarmSwitch.setChecked(false);
        settings.tyreSizeSpinner.setSelection(5, true);
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences prefs = stored(settings);
        assertEquals("bike", prefs.getString("mode", null));
        assertEquals("miles_per_hour", prefs.getString("speed_unit", null));
        // The stored value is miles_per_hour while AppSettings reports it as MPH.
        assertEquals("MPH", AppSettings.getSpeedUnit());
        assertFalse(prefs.getBoolean("speedAlarm", true));
        // Spinner position 5 stores a tyre size of 16 alongside the index itself.
        assertEquals(16f, prefs.getFloat("tyreSize", 0), 0);
        assertEquals(5, prefs.getInt("tyreSizeIndex", 0));
    }

    @Test
    public void saveStoresTheModesLimitAndAddsTheRefillToTheFuel() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.walkMode.setChecked(true);
        settings.maxSpeedInput.setText("8");
        settings.fuelTankInput.setText("40");
        settings.currentFuelInput.setText("12.5");
        settings.refillAmountInput.setText("10");

        settings.startButton.performClick();

        SharedPreferences prefs = stored(settings);
        assertEquals(8, prefs.getInt("walkMaxSpeed", 0));
        assertEquals(8, AppSettings.getWalkSpeedLimit());
        assertEquals(40, prefs.getInt("fuelCapacity", 0));
        // The refill is added to the current fuel: 12.5 + 10 = 22.5.
        assertEquals(22.5f, prefs.getFloat("currentFuel", 0), 0);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void anEmptyRefillAddsNothingAndAnotherEmptyFieldSavesNothing() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.maxSpeedInput.setText("90");
        settings.fuelTankInput.setText("40");
        settings.currentFuelInput.setText("5");
        settings.startButton.performClick();
        assertEquals(90, AppSettings.getCarSpeedLimit());
        // With the refill field left empty the current fuel is stored as typed, 5.
        assertEquals(5f, stored(settings).getFloat("currentFuel", 0), 0);

        settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.maxSpeedInput.setText("70");
        settings.fuelTankInput.setText("");
        settings.startButton.performClick();
        // An empty tank field stops the whole save, so the limit stays 90, yet the activity still
        // finishes.
        assertEquals(90, AppSettings.getCarSpeedLimit());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void coloursAndDarkModeAreStoredAndTheScreenRestarts() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.colorAquaView.performClick();
        assertEquals("aqua", stored(settings).getString("displayColor", null));
        assertTrue(settings.isFinishing());
        // A colour choice finishes the screen and starts SettingsActivity again.
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        SettingsActivity restarted = Robolectric.setupActivity(SettingsActivity.class);
        restarted.bgMaroonView.performClick();
        // Every instance reads the same preferences file, so the first activity's context still
        // shows the newer writes.
        assertEquals("red", stored(settings).getString("bgColor", null));

        SettingsActivity again = Robolectric.setupActivity(SettingsActivity.class);
        again.darkModeSwitch.setChecked(false);
        assertFalse(AppSettings.isDarkTheme());
        // Switching dark mode off replaces both colours with skin and burgundy.
        assertEquals("skin", stored(settings).getString("bgColor", null));
        assertEquals("burgundy", stored(settings).getString("displayColor", null));
        assertTrue(again.isFinishing());

        SettingsActivity light = Robolectric.setupActivity(SettingsActivity.class);
        light.colorAquaView.performClick();
        // In the light theme the same aqua tile stores brown instead of aqua.
        assertEquals("brown", stored(settings).getString("displayColor", null));
    }

    @Test
    public void resetRestoresTheDefaults() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.walkLabel.performClick();
        settings.metersPerSecond.performClick();
        AppSettings.setDarkTheme(false);
        AppSettings.setSpeedLimit("car", 70);

        settings.findViewById(R.id.resetDefault).performClick();

        SharedPreferences prefs = stored(settings);
        assertEquals("car", AppSettings.getVehicleMode());
        assertEquals("KMH", AppSettings.getSpeedUnit());
        // Reset puts back the car mode, KMH, a car limit of 120 and the dark theme, undoing all
        // four changes made above.
        assertEquals(120, AppSettings.getCarSpeedLimit());
        assertTrue(AppSettings.isDarkTheme());
        // Tyre index 3, fuel capacity 35 and display colour red are the other defaults reset
        // writes.
        assertEquals(3, prefs.getInt("tyreSizeIndex", 0));
        assertEquals(35, prefs.getInt("fuelCapacity", 0));
        assertEquals("red", prefs.getString("displayColor", null));
        assertTrue(settings.isFinishing());
    }
}
