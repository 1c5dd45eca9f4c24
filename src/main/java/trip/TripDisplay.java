/*
 * Shared helpers for the digital, analog and map screens. update formats a TripState's average
 * speed and distance in the stored unit. enableStart gives the start button back after loading.
 * afterAd delays an action until an interstitial ad has been closed.
 */
package trip;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Locale;

import settings.AppSettings;

/** What the digital, analog and map screens' helpers do alike, each on its own screen's views. */
public final class TripDisplay {
    private TripDisplay() {
    }

    /** Shows the distance and average speed GpsServices has added to the trip, in the unit setting. */
    public static void update(TripState trip, TextView averageSpeed, TextView distance) {
        String unit = AppSettings.getSpeedUnit();
        // Average speed is shown with no decimals and distance with two, in the device locale, so
        // the separator may be a comma. For example, a distance of 12.345 shows as 12.35.
        averageSpeed.setText(String.format(Locale.getDefault(), "%.0f", trip.averageSpeedIn(unit)));
        distance.setText(String.format(Locale.getDefault(), "%.2f", trip.distanceIn(unit)));
    }

    /** Hides the loading ring and gives the start button back. */
    public static void enableStart(AVLoadingIndicatorView avi, ImageView startRoute) {
        avi.smoothToHide();
        startRoute.setEnabled(true);
        startRoute.setClickable(true);
        startRoute.setAlpha(1.0f);
    }

    /** Runs the action at once, or after the loaded interstitial has been shown and closed. */
    public static void afterAd(Activity activity, InterstitialAd ad, Runnable reload, Runnable action) {
        // With no loaded ad, the action runs at once and no reload is requested.
        if (ad == null) {
            action.run();
            return;
        }
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                reload.run();
                // reload runs before action, so a new ad is requested as soon as this one has been
                // used.
                action.run();
            }
        });
        // The action runs from the dismiss callback, not here, so it waits until the user closes
        // the ad.
        ad.show(activity);
    }
}
