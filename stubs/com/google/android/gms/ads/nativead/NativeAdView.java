// Stand-in for the Google Mobile Ads SDK (see NoFill): the frame a native ad is shown in.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here, while the SDK ties the ad to this view.
     */
    public void setNativeAd(NativeAd ad) {
    }
}
