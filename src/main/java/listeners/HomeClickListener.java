/*
 * Dispatches the home screen tiles by number. Tiles 0 and 1 navigate inside the app through the
 * fragment's NavController. Tiles 2 and 3 start view intents on the store's market: scheme. Tile 4
 * opens a chooser to share the store web link as plain text.
 */
package listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.dratara.speedometer.tripmanager.R;

/**
 * The home screen's tiles: 0 opens the speedometer, 1 the pedometer, 2 rates the app, 3 shows more
 * apps, 4 shares the app.
 */
public class HomeClickListener implements View.OnClickListener {
    private final Fragment fragment;
    private final int tile;

    public HomeClickListener(Fragment fragment, int tile) {
        this.fragment = fragment;
        this.tile = tile;
    }

    @Override
    public void onClick(View view) {
        // requireContext throws if the fragment is not attached, and this runs for every tile.
        String packageName = fragment.requireContext().getPackageName();
        switch (tile) {
            case 0:
                NavHostFragment.findNavController(fragment).navigate(R.id.speedometerFragment);
                break;
            case 1:
                NavHostFragment.findNavController(fragment).navigate(R.id.pedometerFragment);
                break;
            case 2:
                // Shows this package's own store page.
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                break;
            case 3:
                // Store search by publisher. The name comes from the developer_name string
                // resource.
                fragment.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://search?q=pub:" + fragment.getString(R.string.developer_name))));
                break;
            case 4:
                // A plain-text send with the app name as subject and the web store link as body,
                // offered through a chooser titled with the share string.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, fragment.getString(R.string.app_name));
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + packageName);
                fragment.startActivity(Intent.createChooser(share, fragment.getString(R.string.share)));
                break;
            // Any other tile number does nothing.
            default:
                break;
        }
    }
}
