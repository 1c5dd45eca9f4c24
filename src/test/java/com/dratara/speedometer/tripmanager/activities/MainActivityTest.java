/*
 * Checks MainActivity, which hosts a Navigation graph in its fragment container and a drawer.
 * Tests cover the start destination, the relaunch only when every permission is granted, the
 * dark-mode switch in the drawer that stores the setting and recreates the activity, the exit
 * dialog on back, navigation from the home tiles and the drawer, and the share tile.
 */
package com.dratara.speedometer.tripmanager.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.dratara.speedometer.tripmanager.R;
import com.dratara.speedometer.tripmanager.fragments.HomeFragment;
import com.dratara.speedometer.tripmanager.fragments.PedometerFragment;
import com.dratara.speedometer.tripmanager.fragments.SpeedometerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import settings.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static Fragment shownFragment(MainActivity activity) {
        // The nav host's child manager marks the current destination's fragment as primary, so
        // that fragment is the one shown.
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void opensOnTheHomeScreen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(R.id.homeFragment, activity.navController.getCurrentDestination().getId());
        assertTrue(shownFragment(activity) instanceof HomeFragment);
    }

    @Test
    public void grantedPermissionsRelaunchTheScreenAndRefusedOnesDoNot() {
        MainActivity refused = Robolectric.setupActivity(MainActivity.class);
        String[] asked = shadowOf(refused).getLastRequestedPermission().requestedPermissions;
        // Clears any activity start recorded during setup, so the null check below only sees
        // starts caused by the permission result.
        shadowOf(refused).getNextStartedActivity();
        // One refusal out of two leaves the activity running and starts nothing.
        refused.onRequestPermissionsResult(99, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertFalse(refused.isFinishing());
        assertNull(shadowOf(refused).getNextStartedActivity());

        MainActivity granted = Robolectric.setupActivity(MainActivity.class);
        shadowOf(granted).getNextStartedActivity();
        granted.onRequestPermissionsResult(99, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(granted.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(granted).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void darkModeSwitchStoresTheSettingAndRestartsInTheOtherTheme() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity dark = controller.get();
        SwitchCompat darkMode = (SwitchCompat) dark.binding.navigationView.getMenu()
                .findItem(R.id.darkModeSwitch).getActionView();
        // The switch starts checked, matching the dark theme in effect when the activity opens.
        assertTrue(darkMode.isChecked());

        darkMode.setChecked(false);
        // The idle lets the recreation run, after which controller.get() returns a different
        // instance.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AppSettings.isDarkTheme());
        MainActivity light = controller.get();
        assertNotSame(dark, light);
        // The new instance's drawer must use the light background colour, proving it was built in
        // the other theme.
        assertEquals(ContextCompat.getColor(light, R.color.bg_color_light),
                ((ColorDrawable) light.binding.navigationView.getBackground()).getColor());
    }

    @Test
    public void backOnHomeAsksBeforeExitingAndExitCloses() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        // After the idle, cardView inside the exit dialog is gone.
        assertEquals(View.GONE, dialog.findViewById(R.id.cardView).getVisibility());

        dialog.findViewById(R.id.exit).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theTilesAndTheDrawerOpenTheSpeedometerAndPedometer() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((HomeFragment) shownFragment(activity)).binding.speedometer.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment(activity) instanceof SpeedometerFragment);

        activity.binding.navigationView.getMenu().performIdentifierAction(R.id.pedometerFragment, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment(activity) instanceof PedometerFragment);
        // Choosing an item from the drawer also leaves the drawer closed.
        assertFalse(activity.binding.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void shareTileOffersTheStoreLink() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        HomeFragment home = (HomeFragment) shownFragment(activity);
        home.binding.share.performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the store page link built from this app's own package name, wrapped
        // in a chooser.
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
