/*
 * Drives SplashActivity through its full Robolectric lifecycle and then works the dialog it shows
 * on start, checking which intents the activity fires and whether it finishes. The first two tests
 * click the dialog's close and accept buttons. The third skips the dialog and runs
 * DelayedAdRunnable by hand, with a freshly built NativeAdLoader that has loaded nothing, to check
 * the fallback to MainActivity.
 */
package com.dratara.speedometer.tripmanager.activities;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.dratara.speedometer.tripmanager.R;

import ads.NativeAdLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void unknownInstallerGetsTheBlockingDialogAndCloseFinishes() {
        // setupActivity runs create, start and resume, so whatever dialog onCreate or onResume
        // shows is already up when getLatestDialog is read.
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A non-cancelable dialog cannot be dismissed with back or an outside tap, so its buttons
        // are the only way on.
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.findViewById(R.id.close).performClick();

        assertTrue(splash.isFinishing());
        // Null here shows that close only finishes the activity and starts nothing else.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void acceptOpensTheStorePageAndNotTheApp() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();

        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is built from the running package name, so it points at this app's own
        // listing.
        assertEquals("market://details?id=" + splash.getPackageName(), store.getDataString());
        // A second read returning null shows that exactly one intent was fired: the store page,
        // and not MainActivity.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void delayedStepOpensTheMainScreenWhenNoAdIsLoaded() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Calling run directly stands in for the delay having elapsed. The new NativeAdLoader has
        // no ad, and the Dialog passed is never shown, so only the no-ad branch can run.
        new DelayedAdRunnable(splash, new NativeAdLoader(splash), new Dialog(splash)).run();

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
