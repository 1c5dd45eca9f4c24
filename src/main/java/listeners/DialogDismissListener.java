/*
 * Dismisses the dialog it was built with, whatever the button number.
 */
package listeners;

import android.app.Dialog;
import android.view.View;

/** Closes the dialog it is given. */
public class DialogDismissListener implements View.OnClickListener {
    private final Dialog dialog;

    public DialogDismissListener(Dialog dialog, int button) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
