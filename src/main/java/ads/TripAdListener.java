/*
 * Listens on the TripHistory activity's AdLoader. Each failure is logged, and once the loader
 * reports no request still in flight, the activity is asked to insert whichever ads did arrive.
 */
package ads;

import android.util.Log;

import com.dratara.speedometer.tripmanager.activities.TripHistory;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/** The trip history's native ad requests: once the last one ends, the ads that did load go in. */
public class TripAdListener extends AdListener {
    private final TripHistory activity;

    public TripAdListener(TripHistory activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        Log.v("NativeAd", "AdMob Native Advanced Failed to Load! " + error.getMessage());
        // Only the failure that ends the loading triggers the insert. Earlier failures just log.
        if (!activity.adLoader.isLoading()) {
            activity.insertNativeAds();
        }
    }
}
