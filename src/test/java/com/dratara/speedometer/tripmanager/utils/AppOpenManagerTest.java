/*
 * Checks the AppOpenManager held by App, the Robolectric application. When the process comes to
 * the foreground it asks for an ad and shows nothing, because no ad has been loaded. Through
 * activity callbacks it records the activity in front, and clears it when that activity goes away.
 */
package com.dratara.speedometer.tripmanager.utils;

import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.InitializationProvider;

import com.dratara.speedometer.tripmanager.App;
import com.dratara.speedometer.tripmanager.activities.MainActivity;
import com.dratara.speedometer.tripmanager.activities.TripHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerTest {
    @Test
    public void comingToTheForegroundAsksForAnAdAndWithoutOneShowsNothing() {
        AppOpenManager manager = ((App) RuntimeEnvironment.getApplication()).appOpenManager;
        // As on a device, the manifest's startup provider gives the process its lifecycle.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.dratara.speedometer.tripmanager.androidx-startup");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The process lifecycle's start event is posted, so the looper must idle before the state
        // and the log can be checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED));
        assertTrue(ShadowLog.getLogsForTag("AppOpenManager").stream().anyMatch(log -> log.msg.equals("Can not show ad.")));
        assertFalse(manager.isAdAvailable());
        // With no ad available no dialog is shown; latest-dialog tracking is reset between tests.
        assertNull(ShadowDialog.getLatestDialog());
        // The manager recorded the activity that was set up.
        assertSame(activity, manager.currentActivity);
    }

    @Test
    public void theManagerFollowsTheActivityInFront() {
        AppOpenManager manager = ((App) RuntimeEnvironment.getApplication()).appOpenManager;
        Robolectric.setupActivity(MainActivity.class);
        ActivityController<TripHistory> history = Robolectric.buildActivity(TripHistory.class).setup();
        // The newer activity in front replaces MainActivity as the current one.
        assertSame(history.get(), manager.currentActivity);

        history.pause().stop().destroy();
        // Destroying TripHistory clears the field to null; it does not fall back to MainActivity,
        // which was not resumed again.
        assertNull(manager.currentActivity);
    }
}
