// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad ever loads.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Answers every load on the main looper, as the SDK does, with its "no fill" error. */
public final class NoFill {
    /**
     * Same value as the SDK's AdRequest.ERROR_CODE_NO_FILL.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    private NoFill() {
    }

    public static LoadAdError error() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
    }

    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
