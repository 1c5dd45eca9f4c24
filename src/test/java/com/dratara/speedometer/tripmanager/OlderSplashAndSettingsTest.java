/*
 * Robolectric tests that drive the splash and settings activities. They check what those screens
 * leave in the preferences file and which activity they start. The helpers read the file by its
 * literal name and take the next started activity's class name. The main looper is advanced by
 * hand with idle and idleFor, so delayed steps run only when a test moves the clock.
 */
package com.dratara.speedometer.tripmanager;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.dratara.speedometer.tripmanager.activities.TripHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import settings.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older version's splash and settings screens. */
@RunWith(RobolectricTestRunner.class)
public class OlderSplashAndSettingsTest {
    private static SharedPreferences stored(Context context) {
        return context.getSharedPreferences("speedometer_preferences", Context.MODE_PRIVATE);
    }

    private static String started(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started. getNextStartedActivity consumes the intent, so
        // each call sees the following one.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void afterItsCounterTheSplashAsksForTheAgreementAndAgreeOpensTheSpeedometer() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Moves the clock past the splash's delayed step so the agreement dialog can appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());

        agreement.findViewById(R.id.agree).performClick();
        // The started activity is checked only after the looper advances, so a delayed launch is
        // also caught.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(SpeedometerActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aRotatedSplashAsksForTheAgreementOnlyOnItsNewWindow() {
        // recreate rebuilds the activity as a rotation would. Expecting exactly one shown dialog
        // means the replaced instance must not show one too.
        Robolectric.buildActivity(SplashActivity.class).setup().recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void eachSettingIsStoredUnderTheKeyItsReadersUse() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.bike.performClick();
        settings.mph.performClick();
        settings.turnSpeedAlarm.setChecked(false);
        // The idle call below lets queued work, such as the spinner's selection callback, run
        // before the values are read.
        settings.tyreSizesSpinner.setSelection(6, true);
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences prefs = stored(settings);
        // Vehicle and unit are read back through AppSettings, which also checks the stored forms
        // the getters translate, such as MPH stored as miles_per_hour.
        assertEquals("bike", AppSettings.getVehicleMode());
        assertEquals("MPH", AppSettings.getSpeedUnit());
        assertFalse(AppSettings.isTurnSpeedAlarmOn());
        assertEquals(17f, prefs.getFloat("tyreSize", 0), 0);
        assertEquals(6, prefs.getInt("tyreSizeIndex", 0));

        settings.colorAqua.performClick();
        assertEquals("aqua", prefs.getString("displayColor", null));
        // prefs reads the shared file, so values written through a newly set-up activity still
        // show in it.
        settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.greenBg.performClick();
        assertEquals("green", prefs.getString("bgColor", null));
        settings = Robolectric.setupActivity(SettingsActivity.class);
        // Turning dark mode off also resets the background to skin, overwriting the green set just
        // above.
        settings.darkMode.setChecked(false);
        assertFalse(AppSettings.isDarkTheme());
        assertEquals("skin", prefs.getString("bgColor", null));
    }

    @Test
    public void saveStoresTheLimitAndFuelAndAnEmptyRefillAddsNothing() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.speedLimit.setText("90");
        settings.fuelTankCapacity.setText("40");
        settings.currentFuel.setText("10");
        // Car is the default mode, so the saved limit is expected under the car key. The tap is
        // also expected to open the speedometer and finish the screen.
        settings.lets_start.performClick();
        assertEquals(90, AppSettings.getCarSpeedLimit());
        assertEquals(10f, stored(settings).getFloat("currentFuel", 0), 0);
        assertEquals(SpeedometerActivity.class.getName(), started(settings));
        assertTrue(settings.isFinishing());

        settings = Robolectric.setupActivity(SettingsActivity.class);
        // The stored 10 plus a refill of 5 is expected to give 15.
        settings.refillAmount.setText("5");
        settings.lets_start.performClick();
        assertEquals(15f, stored(settings).getFloat("currentFuel", 0), 0);
    }

    @Test
    public void aModeTapKeepsTheLimitItShows() {
        // Stored before the screen opens, so the screen loads 90 rather than the 120 default.
        AppSettings.setSpeedLimit("car", 90);
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.car.performClick();
        assertEquals("90", settings.speedLimit.getText().toString());
        // Finishing without the save button must still leave the stored car limit at 90.
        settings.finish();
        assertEquals(90, AppSettings.getCarSpeedLimit());
    }

    @Test
    public void theHistoryItemOpensTheTripHistory() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        // clickMenuItem passes an item with this id to the activity's options-item handler.
        shadowOf(settings).clickMenuItem(R.id.history);
        assertEquals(TripHistory.class.getName(), started(settings));
    }
}
