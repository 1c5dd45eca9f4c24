/*
 * Attached to an AppOpenManager's ad, together with the loading text and the progress dialog. The
 * static AppOpenManager.isAdShowing is set when the ad shows and cleared in close. Dismissal and
 * failure to show both go through close, which drops the manager's ad reference, dismisses the
 * dialog and then asks the manager to load again.
 */
package callbacks;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.dratara.speedometer.tripmanager.utils.AppOpenManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * The app-open ad's screen: while it shows, the manager shows no other; once it is closed, or fails
 * to show, the loading dialog goes and the next ad is requested.
 */
public class AppOpenAdCallback extends FullScreenContentCallback {
    private final AppOpenManager manager;
    private final TextView loadingTxt;
    private final Dialog progressDialog;

    public AppOpenAdCallback(AppOpenManager manager, TextView loadingTxt, Dialog progressDialog) {
        this.manager = manager;
        this.loadingTxt = loadingTxt;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        AppOpenManager.isAdShowing = true;
        // Only the text is hidden here. The dialog stays up until close.
        loadingTxt.setVisibility(View.GONE);
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        close();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError error) {
        close();
    }

    private void close() {
        // Cleared before loadAd, so the manager no longer holds the ad that was just shown or
        // failed.
        manager.appOpenAd = null;
        AppOpenManager.isAdShowing = false;
        progressDialog.dismiss();
        manager.loadAd();
    }
}
