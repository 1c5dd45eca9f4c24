/*
 * A shared, stateless listener for the end of the ads SDK start-up. It ignores the status it gets.
 */
package listeners;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/** Nothing waits for the ads SDK to finish starting. */
public final class AdsInitListener implements OnInitializationCompleteListener {
    /**
     * The only instance, because the constructor is private.
     */
    public static final AdsInitListener INSTANCE = new AdsInitListener();

    private AdsInitListener() {
    }

    @Override
    public void onInitializationComplete(InitializationStatus status) {
    }
}
