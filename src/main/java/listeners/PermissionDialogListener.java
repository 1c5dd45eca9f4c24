/*
 * Maps dialog buttons to actions by code. Every click first dismisses the dialog. Codes 0 and 2
 * then finish the activity. Codes 1 and 3 ask again for runtime permissions with request codes 98
 * and 99. Code 4, or any other code, does nothing more.
 */
package listeners;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

/**
 * Buttons of the permission and leave-trip dialogs: 0 and 2 close the app, 1 asks again for
 * location (request 98), 3 asks again for location and activity recognition (request 99), 4
 * only closes the dialog.
 */
public class PermissionDialogListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final int action;

    public PermissionDialogListener(Activity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Done before the switch, so even unknown codes close the dialog.
        dialog.dismiss();
        switch (action) {
            case 0:
            case 2:
                activity.finish();
                break;
            case 1:
                // The request code comes back to the activity's permission result callback, where
                // 98 tells this location-only request apart from 99.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 98);
                break;
            case 3:
                // Both permissions go in one request, so a single result (99) reports both.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACTIVITY_RECOGNITION}, 99);
                break;
            default:
                break;
        }
    }
}
