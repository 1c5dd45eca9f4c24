/*
 * Sends a drawer item to NavigationUI, which navigates the activity's navController to the
 * matching destination, then closes all drawers whatever the outcome.
 */
package drawer;

import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.navigation.ui.NavigationUI;

import com.dratara.speedometer.tripmanager.activities.MainActivity;
import com.google.android.material.navigation.NavigationView;

/** MainActivity's drawer: opens the destination of the chosen item and closes the drawer. */
public class NavigationItemListener implements NavigationView.OnNavigationItemSelectedListener {
    private final MainActivity activity;

    public NavigationItemListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The result is kept before the drawers close, so closing happens even when no destination
        // matches. The returned value tells NavigationView whether to show the item as selected.
        boolean handled = NavigationUI.onNavDestinationSelected(item, activity.navController);
        activity.binding.drawerLayout.closeDrawers();
        return handled;
    }
}
