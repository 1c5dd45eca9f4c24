/*
 * Handles the splash installer dialog's buttons. Action 1 first starts a view intent for this
 * package's store page on the market: scheme. Every action then finishes the activity.
 */
package listeners;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Buttons of the splash screen's installer dialog: 0 closes the app, 1 opens the app's store
 * page so it can be installed from there. Neither goes on into the app.
 */
public class DialogClickListener implements View.OnClickListener {
    private final Activity activity;
    private final int action;

    public DialogClickListener(Activity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        if (action == 1) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        }
        // Runs for every action, so any code other than 1 only closes the screen.
        activity.finish();
    }
}
