/*
 * Checks HomeActivity, whose two tabs move a ViewPager between the speedometer page (0) and the
 * pedometer page (1), with location and activity-recognition permissions granted up front. Tests
 * cover reaching it from the trip notification that GpsServices posts, tab switching with the menu
 * items it hides, the confirmation asked before settings while a trip runs, the relaunch after
 * settings or a grant, and the exit dialog.
 */
package com.dratara.speedometer.tripmanager.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.dratara.speedometer.tripmanager.R;
import com.dratara.speedometer.tripmanager.fragments.PedometerFragment;
import com.dratara.speedometer.tripmanager.fragments.SpeedometerFragment;
import com.dratara.speedometer.tripmanager.service.GpsServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import settings.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACTIVITY_RECOGNITION);
    }

    /**
     * A page counts only when a fragment of that type is resumed, so one that is merely held by
     * the fragment manager doesn't.
     */
    private static boolean shows(HomeActivity activity, Class<? extends Fragment> page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment) && fragment.isResumed()) {
                return true;
            }
        }
        return false;
    }

    private static HomeActivity open() {
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        // One second on the looper lets the pager and its pages settle before tests read them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    @Test
    public void theTripNotificationOpensHomeActivityOnTheSpeedometerPage() {
        GpsServices service = Robolectric.setupService(GpsServices.class);
        // Starting GpsServices is enough to post its foreground notification, whose content intent
        // is read back through the shadow.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Opening from the notification's intent must land on page 0 with the fragment tagged
        // digital resumed inside it.
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertTrue(shows(activity, SpeedometerFragment.class));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("digital").isResumed());
    }

    @Test
    public void tabsSwitchPagesAndTheSettingsAndHistoryItems() {
        HomeActivity activity = open();
        // The menu is fetched once; the later checks read the same items, whose visibility the tab
        // clicks change.
        Menu menu = shadowOf(activity).getOptionsMenu();

        activity.pedometerTab.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertTrue(shows(activity, PedometerFragment.class));
        // On the pedometer page both the settings and history items are hidden.
        assertFalse(menu.findItem(R.id.settings).isVisible());
        assertFalse(menu.findItem(R.id.history).isVisible());

        activity.speedometerTab.performClick();
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertTrue(menu.findItem(R.id.settings).isVisible());
    }

    @Test
    public void settingsDuringATripAsksFirstAndLeaveOpensThem() {
        HomeActivity activity = open();
        // With a trip marked as running, the settings item must ask first and start nothing.
        AppSettings.setTripRunning(true);

        shadowOf(activity).clickMenuItem(R.id.settings);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the button posts before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void returningFromSettingsOrAGrantReplacesTheScreen() {
        HomeActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.settings);
        // Feeding RESULT_OK back for the settings request makes the activity finish and start a
        // new HomeActivity.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        HomeActivity granted = open();
        // A result with both permissions granted triggers the same finish and relaunch.
        granted.onRequestPermissionsResult(99, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACTIVITY_RECOGNITION}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(granted.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(granted).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeExiting() {
        HomeActivity activity = open();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The exit view inside the back dialog is what finishes the activity.
        dialog.findViewById(R.id.exit).performClick();
        assertTrue(activity.isFinishing());
    }
}
