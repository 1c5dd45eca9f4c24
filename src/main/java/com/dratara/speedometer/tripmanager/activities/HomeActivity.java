/*
 * Runs the app's home screen: a two-page pager (speedometer at index 0, pedometer at index 1) with
 * a custom tab bar, a navigation drawer and an options menu. onCreate applies the saved theme,
 * wires the views and the drawer toggle, and asks for location and activity permissions. A pager
 * callback routes every page change through showSpeedometerTab or showPedometerTab, which restyle
 * the tabs and toggle the menu items. Back presses and the settings and history actions share
 * App.adCounter to decide when to show the interstitial held in interstitialAd, which
 * loadInterstitialAd refills. Granted permissions and returns from child screens restart the
 * activity from its own intent without animation.
 */
package com.dratara.speedometer.tripmanager.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.navigation.NavigationView;
import com.dratara.speedometer.tripmanager.App;
import com.dratara.speedometer.tripmanager.R;
import com.dratara.speedometer.tripmanager.fragments.PedometerFragment;
import com.dratara.speedometer.tripmanager.fragments.SpeedometerFragment;

import listeners.DialogDismissListener;
import listeners.ExitClickListener;
import listeners.LeaveTripListener;
import listeners.PermissionDialogListener;
import listeners.TabClickListener;

import settings.AppSettings;

import navigation.NavigationItemListener;

import ads.NativeAdLoader;

/**
 * Views and the drawer toggle are assigned in onCreate, and menu in onCreateOptionsMenu, so none
 * of them can be used before those callbacks run.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Pager index of the speedometer page, which is the page createFragment returns for every
     * position other than 1.
     */
    public static final int START_PAGE = 0;

    public NavigationView navigationView;
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle drawerToggle;
    public ViewPager2 viewPager;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why the tab-switch methods check it
     * before touching menu items.
     */
    public Menu menu;
    /**
     * Read once in onCreate; the other methods ask AppSettings again instead of using this field.
     */
    public boolean darkTheme;
    public ConstraintLayout speedometerTab, pedometerTab;
    public ImageView speedometerIcon, pedometerIcon;
    public TextView speedometerText, pedometerText;
    /**
     * Null until a load succeeds, and reset to null when a load fails; every caller checks for
     * null and takes the no-ad path in that case.
     */
    public InterstitialAd interstitialAd;



    /**
     * Starts an asynchronous load, so the field changes only later, when one of the two callbacks
     * fires. Called once in onCreate and again after each dismissal in onBackPressed.
     */
    public final void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getString(R.string.admob_main_interstitial_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Clearing the field makes the next ad check skip straight to the dialog
                        // or screen it would have opened.
                        interstitialAd = null;
                        Log.v("Ad", "AdMob Interstitial Ad Failed to Load!");
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The callback parameter has the same name as the field, so the outer
                        // instance has to be named explicitly to store the ad.
                        HomeActivity.this.interstitialAd = interstitialAd;
                        Log.v("Ad", "AdMob Interstitial Ad Successfully Loaded!");
                    }
                });

    }

    /**
     * Highlights the pedometer tab with selected_color and dims the speedometer tab to the dark
     * background. It also hides settings and history, so those menu items are visible only while
     * page 0 is current.
     */
    public final void showPedometerTab() {
        viewPager.setCurrentItem(1);
        speedometerIcon.setImageResource(R.drawable.ic_speedometer);
        speedometerText.setTextColor(ContextCompat.getColor(this, R.color.white));
        speedometerTab.setBackgroundColor(ContextCompat.getColor(this, R.color.dark_bg_color));

        pedometerIcon.setImageResource(R.drawable.ic_pedometer);
        pedometerText.setTextColor(ContextCompat.getColor(this, R.color.dark_mode_scheme_one_text_color));
        pedometerTab.setBackgroundColor(ContextCompat.getColor(this, R.color.selected_color));

        // This guard matters on first layout, because a page selection can arrive before the
        // options menu exists.
        if (menu != null) {
            menu.findItem(R.id.settings).setVisible(false);
            menu.findItem(R.id.history).setVisible(false);
        }
    }

    /**
     * Mirror of showPedometerTab: highlights the speedometer tab, dims the pedometer tab and shows
     * settings and history again.
     */
    public final void showSpeedometerTab() {
        viewPager.setCurrentItem(0);
        speedometerIcon.setImageResource(R.drawable.ic_speedometer_dm_scheme_one);
        speedometerText.setTextColor(ContextCompat.getColor(this, R.color.dark_mode_scheme_one_text_color));
        speedometerTab.setBackgroundColor(ContextCompat.getColor(this, R.color.selected_color));

        pedometerIcon.setImageResource(R.drawable.ic_pedometer_white);
        pedometerText.setTextColor(ContextCompat.getColor(this, R.color.white));
        pedometerTab.setBackgroundColor(ContextCompat.getColor(this, R.color.dark_bg_color));

        if (menu != null) {
            menu.findItem(R.id.settings).setVisible(true);
            menu.findItem(R.id.history).setVisible(true);
        }
    }

    /**
     * An open drawer takes the back press by closing. Otherwise every third press shows an ad
     * first. For example, with adCounter at 0 and an ad loaded, the ad shows and the counter
     * becomes 1; at 1 and 2 the exit dialog appears at once; at 3 the ad path is tried again.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            if (App.adCounter % 3 == 0) {
                if (interstitialAd != null) {
                    interstitialAd.show(this);
                    // The exit dialog waits for the ad to be dismissed. Dismissal also starts
                    // loading the next ad so a later third press has one ready.
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            loadInterstitialAd();
                            showExitDialog();
                        }
                    });
                } else {
                    showExitDialog();
                }
                // Here the counter advances whether or not an ad was available, unlike in
                // openTripHistory and openSettings.
                App.adCounter++;
            } else {
                App.adCounter++;
                showExitDialog();
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the change so the drawer toggle can adjust to the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView, because views inflated earlier would keep
        // the default theme.
        darkTheme = AppSettings.isDarkTheme();
        if (darkTheme) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(R.style.AppThemeLight);
        }
        setContentView(R.layout.navigation_drawer_layout);

        navigationView = findViewById(R.id.nav);
        drawerLayout = findViewById(R.id.activity_main);
        viewPager = findViewById(R.id.viewpager);
        speedometerTab = findViewById(R.id.speedometerTab);
        pedometerTab = findViewById(R.id.pedometerTab);
        speedometerIcon = findViewById(R.id.speedometerIcon);
        pedometerIcon = findViewById(R.id.pedometerIcon);
        speedometerText = findViewById(R.id.speedometerText);
        pedometerText = findViewById(R.id.pedometerText);

        // The toggle follows drawer open and close events as a listener; syncState aligns its
        // indicator with the drawer's current state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        FragmentStateAdapter fragmentStateAdapter = new HomeFragmentAdapter(this);

        viewPager.setAdapter(fragmentStateAdapter);
        // With only two pages, a limit of 2 keeps both fragments created while either one is on
        // screen.
        viewPager.setOffscreenPageLimit(2);
        // Swipes and setCurrentItem calls both end here, so tab styling always follows the current
        // page. Positions other than 0 and 1 fall through the switch, and the adapter supplies
        // only two.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        showSpeedometerTab();
                        break;
                    case 1:
                        showPedometerTab();
                        break;
                }
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The dark theme uses ic_menu. The light theme uses ic_menu_dark and turns the title black
        // with an HTML font span.
        Drawable drawerToggleButtonImage;
        if (darkTheme) {
            drawerToggleButtonImage = ContextCompat.getDrawable(this, R.drawable.ic_menu);
            navigationView.setBackgroundColor(getResources().getColor(R.color.drawer_bg_color));
        } else {
            drawerToggleButtonImage = ContextCompat.getDrawable(this, R.drawable.ic_menu_dark);
            if (actionBar != null) {
                Spanned text = Html.fromHtml("<font color=\"#000000\">" + getString(R.string.app_name) + "</font>");
                actionBar.setTitle(text);
            }
            navigationView.setBackgroundColor(getResources().getColor(R.color.bg_color_light));
        }
        // With the drawer indicator off, the custom drawable appears as the home-as-up icon. Taps
        // on it reach onOptionsItemSelected as android.R.id.home.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.setHomeAsUpIndicator(drawerToggleButtonImage);

        loadInterstitialAd();

        int navIconColor;

        // Icon and text tint in the drawer follow the current theme: white on dark, black on
        // light.
        if (AppSettings.isDarkTheme()) {
            navIconColor = R.color.white;
        } else {
            navIconColor = R.color.black;
        }
        navigationView.setItemIconTintList(ContextCompat.getColorStateList(this, navIconColor));
        navigationView.setItemTextColor(ContextCompat.getColorStateList(this, navIconColor));

        // checking if permissions granted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Q on, location and activity recognition are asked for together under request
            // code 99, and only if at least one is missing.
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION};
            if (!hasAllPermissions(this, permissions)) {
                ActivityCompat.requestPermissions(this, permissions, 99);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A location request the user refused before gets the explanation first.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Below Q only location is requested, under code 98. If the system says a
                // rationale should be shown, the explanation dialog appears instead. If the
                // permission is already granted, neither branch runs.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 98);
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                showLocationRationale();
            }
        }

        // Each tab listener gets the page index it stands for, matching the pager positions used
        // in onPageSelected.
        speedometerTab.setOnClickListener(new TabClickListener(this, 0));
        pedometerTab.setOnClickListener(new TabClickListener(this, 1));

        navigationView.setNavigationItemSelectedListener(new NavigationItemListener(this));


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so the tab methods can change item visibility later, outside this callback.
        this.menu = menu;

        getMenuInflater().inflate(R.menu.settings_menu, menu);

        MenuItem settings = menu.findItem(R.id.settings);
        MenuItem history = menu.findItem(R.id.history);

        // Drawable.setTint needs API 21, so on older devices the icons keep their default color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean isDark = AppSettings.isDarkTheme();
            int tintColor;

            if (isDark) {
                tintColor = R.color.white;
            } else {
                tintColor = R.color.black;
            }

            settings.getIcon().setTint(ContextCompat.getColor(this, tintColor));
            history.getIcon().setTint(ContextCompat.getColor(this, tintColor));
        }

        super.onCreateOptionsMenu(menu);
        // Returning true makes the inflated menu display.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button toggles the drawer; after break the item still goes to the
                // superclass handler.
                if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.openDrawer(GravityCompat.START);
                } else {
                    drawerLayout.closeDrawers();
                }

                break;

            case R.id.settings:
                // While a trip is running, a confirmation dialog is shown with the destination
                // name instead of opening the screen. Otherwise the screen opens through the
                // ad-aware path and the drawer is closed.
                if (AppSettings.isTripRunning()) {
                    showLeaveDialog("settings");
                } else {
                    openSettings();
                    drawerLayout.closeDrawers();
                }
                return true;
            case R.id.history:
                if (AppSettings.isTripRunning()) {
                    showLeaveDialog("history");
                } else {
                    openTripHistory();
                    drawerLayout.closeDrawers();
                }
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 99 comes from the Q-and-above request of two permissions; code 98 comes from the
        // single location request on older versions.
        switch (requestCode) {
            case 99:
                Log.d("permission", "permission all");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Log.d("permission", ">=Q");
                    if (grantResults.length > 0) {
                        // Both entries must be granted, in the order they were requested:
                        // location, then activity recognition. Otherwise a dialog offers Close App
                        // or Allow.
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                            overridePendingTransition(0, 0);
                            // Both permissions were granted. A new instance of this activity
                            // replaces this one without animation so the screens start up with
                            // the permissions in place.
                            finish();
                            // finish followed by startActivity with the same intent rebuilds the
                            // screen. The zero transitions before and after hide both animations.
                            startActivity(getIntent());
                            overridePendingTransition(0, 0);
                        } else {
                            AlertDialog alertDialog;
                            if (AppSettings.isDarkTheme()) {
                                alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
                            } else {
                                alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
                            }
                            alertDialog.setTitle("Permissions Required");
                            alertDialog.setMessage("Permissions required for the app features to work properly.");

                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                                    "Close App",
                                    new PermissionDialogListener(this, 2));
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                                    "Allow",
                                    new PermissionDialogListener(this, 3));
                            alertDialog.show();
                            Log.d("permission", "show permissions");
                        }
                    }
                }
                break;
            case 98:
                // A denial brings back the rationale dialog, and a grant restarts the activity. An
                // empty result array, which an interrupted request produces, triggers neither.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showLocationRationale();
                    Log.d("permission", "permission not granted");
                } else if (grantResults.length > 0) {
                    overridePendingTransition(0, 0);
                    finish();
                    startActivity(getIntent());
                    overridePendingTransition(0, 0);
                    Log.d("permission", "permission granted");
                }
        }
    }

    /**
     * Returns false at the first permission not granted. An empty argument list returns true.
     */
    public static boolean hasAllPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            int res = ContextCompat.checkSelfPermission(context, permission);
            if (res != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a themed custom dialog stretched to full width, with a native ad loaded into its
     * card. Close dismisses the dialog, and Exit is handled by ExitClickListener.
     */
    public final void showExitDialog() {
        final Dialog dialog = new Dialog(this);
        if (AppSettings.isDarkTheme()) {
            dialog.setContentView(R.layout.exit_dialog_layout);
        } else {
            dialog.setContentView(R.layout.exit_dialog_layout_light);
        }

        // setLayout comes after setContentView, so the dialog's window size is fixed only once the
        // content is in place.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button close = dialog.findViewById(R.id.close);
        Button exit = dialog.findViewById(R.id.exit);
        CardView cardView = dialog.findViewById(R.id.cardView);
        NativeAdView adView = dialog.findViewById(R.id.ad_view);

        new NativeAdLoader(this).loadNativeAd(adView, cardView, getString(R.string.admob_main_native_ad_id));

        close.setOnClickListener(new DialogDismissListener(dialog, 0));
        exit.setOnClickListener(new ExitClickListener(this, dialog));
        dialog.show();
    }

    /**
     * goTo is the destination string passed from onOptionsItemSelected ("settings" or "history").
     * It is handed to LeaveTripListener, which runs when the user chooses Leave.
     */
    public void showLeaveDialog(String goTo) {
        AlertDialog alertDialog;
        if (AppSettings.isDarkTheme()) {
            alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
        } else {
            alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
        }
        alertDialog.setTitle("Exit Trip");
        alertDialog.setMessage("You have not saved your trip yet. Are you sure to leave this page? Trip Record may lost if you leave.");

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                "Stay",
                new PermissionDialogListener(this, 4));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                "Leave",
                new LeaveTripListener(this, goTo));
        alertDialog.show();
    }

    /**
     * Shown when the system reports a location rationale is due, and again after a denial under
     * code 98. Both buttons use PermissionDialogListener, each with its own number.
     */
    public final void showLocationRationale() {
        AlertDialog alertDialog;
        if (AppSettings.isDarkTheme()) {
            alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
        } else {
            alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
        }
        alertDialog.setTitle("Permission Required");
        alertDialog.setMessage("Location Permission required for the app features to work properly.");

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                "Close App",
                new PermissionDialogListener(this, 0));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                "Allow",
                new PermissionDialogListener(this, 1));
        alertDialog.show();
    }

    public final void openTripHistory() {

        // Same third-action rule as the back press. With adCounter at 3 and an ad loaded, the ad
        // shows, the counter becomes 4, and history opens on dismissal. With no ad loaded, history
        // opens at once and the counter stays 3, so the next call checks for an ad again.
        if (App.adCounter % 3 == 0) {
            if (interstitialAd != null) {
                interstitialAd.show(this);
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Intent i = new Intent(HomeActivity.this, TripHistory.class);
                        // Started with request code 99, so returning from history reaches
                        // onActivityResult and restarts this activity.
                        startActivityForResult(i, 99);
                    }
                });
                App.adCounter++;
            } else {
                Intent i = new Intent(HomeActivity.this, TripHistory.class);
                startActivityForResult(i, 99);
            }
        } else {
            App.adCounter++;
            Intent i = new Intent(HomeActivity.this, TripHistory.class);
            startActivityForResult(i, 99);
        }


    }

    /**
     * Follows the same ad and counter rule as openTripHistory, but opens SettingsActivity, also
     * under request code 99.
     */
    public final void openSettings() {
        if (App.adCounter % 3 == 0) {
            if (interstitialAd != null) {
                interstitialAd.show(this);
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Intent i = new Intent(HomeActivity.this, SettingsActivity.class);
                        startActivityForResult(i, 99);
                    }
                });
                App.adCounter++;
            } else {
                Intent i = new Intent(HomeActivity.this, SettingsActivity.class);
                startActivityForResult(i, 99);
            }
        } else {
            App.adCounter++;
            Intent i = new Intent(HomeActivity.this, SettingsActivity.class);
            startActivityForResult(i, 99);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Returning from settings or trip history replaces this activity with a new one from its
        // own intent, with transitions turned off. The new instance re-reads the theme and other
        // settings in onCreate.
        super.onActivityResult(requestCode, resultCode, data);
        // The result code and data are not checked, so a cancelled return restarts the activity
        // just as a successful one does.
        if (requestCode == 98 || requestCode == 99) {
            overridePendingTransition(0, 0);
            finish();
            startActivity(getIntent());
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Syncing again after restore keeps the indicator in step with a drawer state rebuilt from
        // savedInstanceState.
        drawerToggle.syncState();
    }

    /**
     * Supplies the two pager pages: position 1 creates a PedometerFragment, and every other
     * position creates a SpeedometerFragment.
     */
    public static class HomeFragmentAdapter extends FragmentStateAdapter {
        public HomeFragmentAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case 1:
                    return new PedometerFragment();
            }
            return new SpeedometerFragment();
        }

        @Override
        public int getItemCount() {
            // Fixed at two pages, matching the two tabs and the two cases in onPageSelected.
            return 2;
        }
    }

}
