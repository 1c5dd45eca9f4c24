/*
 * Keeps only a context. Each loadNativeAd call builds a new Facebook NativeBannerAd for the
 * placement and attaches a listener to it. A successful load makes the container visible through
 * inflateNativeBannerAd. An error hides the container and both AdMob views. The media, click and
 * impression callbacks do nothing. Nothing is hidden up front, so the views keep their earlier
 * visibility until a callback arrives.
 */
package com.dratara.speedometer.tripmanager;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/** Puts Facebook native ads into the containers the older screens give it. */
public class ShowNativeAd {
    private final Context context;

    public ShowNativeAd(Context context) {
        this.context = context;
    }

    /** Shows the container of a loaded native banner. */
    public void inflateNativeBannerAd(NativeBannerAd nativeBannerAd, NativeAdLayout container) {
        container.setVisibility(View.VISIBLE);
    }

    /** Loads a native ad into the container; with none to show, the container and the AdMob view stay hidden. */
    public void loadNativeAd(NativeAdLayout container, UnifiedNativeAdView adMobView, LinearLayout adMobLayout, String placementId) {
        // A new ad object is built on every call, so repeated calls each start a separate request.
        NativeBannerAd nativeAd = new NativeBannerAd(context, placementId);
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // All three are hidden together, so no empty AdMob slot stays visible next to the
                // failed container.
                container.setVisibility(View.GONE);
                adMobView.setVisibility(View.GONE);
                adMobLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                inflateNativeBannerAd(nativeAd, container);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        }).build());
    }
}
