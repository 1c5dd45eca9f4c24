// Stand-in for the Facebook Audience Network SDK, which no registry here serves: no ad ever loads.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    /**
     * This stub drops the code and message, which the SDK's AdError returns from getErrorCode and
     * getErrorMessage.
     */
    public AdError(int errorCode, String errorMessage) {
    }
}
