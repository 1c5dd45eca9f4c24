/*
 * Handles the exit button by dismissing the dialog and then finishing the activity. The dialog
 * goes first so it is not left open on a finishing screen.
 */
package listeners;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/** The exit dialog's exit button: closes the dialog and the screen. */
public class ExitClickListener implements View.OnClickListener {
    private final Activity activity;
    private final Dialog dialog;

    public ExitClickListener(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        activity.finish();
    }
}
