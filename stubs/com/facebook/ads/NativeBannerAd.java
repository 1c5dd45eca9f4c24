// Stand-in for the Facebook Audience Network SDK, which no registry here serves: no ad ever loads.
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd extends NativeAdBase {
    /**
     * The placement ID is dropped here, whereas the SDK loads banners for it.
     */
    public NativeBannerAd(Context context, String placementId) {
    }
}
