// Stand-in for the Google Mobile Ads SDK's older interstitial (see NoFill): it never loads.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The SDK's older interstitial needs an ad unit ID before loadAd, but this stub accepts a load
     * without one.
     */
    public void loadAd(AdRequest request) {
        NoFill.post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(NoFill.error());
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
