// Stand-in for the Google Mobile Ads SDK (see NoFill): no banner loads, so no size is ever used.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    /**
     * Width and height are not kept, unlike the SDK's getWidth and getHeight.
     */
    public AdSize(int width, int height) {
    }

    /** A banner as wide as given whose height the ad decides, up to maxHeight dp. */
    public static AdSize getInlineAdaptiveBannerAdSize(int width, int maxHeight) {
        return new AdSize(width, maxHeight);
    }
}
