/*
 * loadNativeAd hides the card, builds an AdMob AdLoader for the given unit and requests one ad. On
 * success the ad goes into the given NativeAdView and the card is shown. On failure the card is
 * hidden again. Only the activity is kept between calls, and it is checked again before anything
 * is shown.
 */
package ads;

import android.app.Activity;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAdView;

/** Loads one native ad into a dialog's ad view; its card shows only while an ad is there. */
public class NativeAdLoader {
    private final Activity activity;

    public NativeAdLoader(Activity activity) {
        this.activity = activity;
    }

    public void loadNativeAd(NativeAdView adView, CardView cardView, String adUnitId) {
        // Hidden up front, so an empty card never shows while the request is pending or after a
        // failure.
        cardView.setVisibility(View.GONE);
        AdLoader adLoader = new AdLoader.Builder(activity, adUnitId)
                .forNativeAd(ad -> {
                    // An ad that arrives after the activity has begun finishing is dropped, and
                    // the card stays hidden.
                    if (activity.isFinishing()) {
                        return;
                    }
                    adView.setNativeAd(ad);
                    cardView.setVisibility(View.VISIBLE);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        cardView.setVisibility(View.GONE);
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
