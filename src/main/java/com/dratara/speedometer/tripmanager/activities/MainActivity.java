/*
 * Runs the app's main screen: it picks a dark or light theme from AppSettings, sets up the
 * navigation drawer and action bar around the fragment host, and asks for location permission,
 * plus activity recognition on Android Q and later. Once a request from onCreate is fully granted,
 * the activity finishes and starts itself again with the same intent. Back presses close an open
 * drawer first. On the home destination they open an exit dialog that loads a native ad. An
 * interstitial ad is requested on each creation and kept in a public field for other code to use.
 */
package com.dratara.speedometer.tripmanager.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.navigation.NavigationView;
import com.dratara.speedometer.tripmanager.R;
import com.dratara.speedometer.tripmanager.databinding.ActivityMainBinding;

import ads.NativeAdLoader;

import drawer.NavigationItemListener;

import listeners.ExitClickListener;
import listeners.PermissionDialogListener;
import listeners.ThemeSwitchListener;

import settings.AppSettings;

public class MainActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate from the R.id.fragment host, and read by onBackPressed for the current
     * destination, so back handling relies on onCreate having run.
     */
    public NavController navController;
    public AppBarConfiguration appBarConfiguration;
    /**
     * Static, so one value is shared by every instance of this activity, including the one started
     * by the permission relaunch.
     */
    public static boolean isAdDisplayed = false;
    /**
     * Starts null and is filled only when the asynchronous load in loadInterstitialAd succeeds.
     */
    public InterstitialAd interstitialAd;
    public ActivityMainBinding binding;

    /**
     * The load is asynchronous: this returns at once and the field is set later by the callback,
     * so it is not ready right after the call.
     */
    public final void loadInterstitialAd() {
        InterstitialAd.load(this, getString(R.string.admob_main_interstitial_id), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.v("Ad", "AdMob Interstitial Ad Successfully Loaded!");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Clearing the field on failure means a null check tells whether an ad is
                        // available.
                        interstitialAd = null;
                        Log.v("Ad", "AdMob Interstitial Ad Failed to Load!");
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // on the home screen, ask before exiting and show a native ad in the exit dialog
        final NavDestination navigationDestination = navController.getCurrentDestination();
        // An open drawer takes the back press first, so this press only closes it and neither the
        // exit dialog nor the default back action runs.
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawers();
        } else if (navigationDestination != null && navigationDestination.getId() == R.id.homeFragment) {
            final Dialog dialog = new Dialog(this);

            boolean isDarkMode = AppSettings.isDarkTheme();

            if (isDarkMode) {
                dialog.setContentView(R.layout.exit_dialog_layout);
            } else {
                dialog.setContentView(R.layout.exit_dialog_layout_light);
            }
            // The dialog spans the full screen width while its height wraps the content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Button noBtn;
            Button yesBtn;
            noBtn = dialog.findViewById(R.id.close);
            yesBtn = dialog.findViewById(R.id.exit);
            CardView cardView = dialog.findViewById(R.id.cardView);
            NativeAdView adView = dialog.findViewById(R.id.ad_view);
            // A new loader is made on each back press, so every exit dialog requests its own
            // native ad into the ad view inside the card.
            NativeAdLoader nativeAdLoader = new NativeAdLoader(this);
            nativeAdLoader.loadNativeAd(adView, cardView, getString(R.string.admob_main_native_ad_id));

            noBtn.setOnClickListener(view -> dialog.dismiss());
            // Confirming the exit is handed to ExitClickListener, which gets the dialog as well as
            // the activity.
            yesBtn.setOnClickListener(new ExitClickListener(this, dialog));
            dialog.show();
        } else {
            // Any other destination keeps the default back behaviour.
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before the layout is inflated so that the views pick up its
        // attributes.
        if (AppSettings.isDarkTheme()) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(R.style.AppThemeLight);
        }
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The lookup needs the layout from setContentView, because R.id.fragment is the host
        // inside it.
        navController = Navigation.findNavController(this, R.id.fragment);
        NavigationView navigationView = binding.navigationView;
        NavigationUI.setupWithNavController(navigationView, navController);
        // Building from the graph makes its start destination the top level, so the drawer toggle
        // shows there and an up arrow shows elsewhere.
        appBarConfiguration = new AppBarConfiguration.Builder(navController.getGraph())
                .setOpenableLayout((DrawerLayout) binding.drawerLayout)
                .build();
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);


        // The light theme gets black drawer icons and text on a light background plus a white
        // action bar, while the dark theme gets white icons and text on the drawer colour.
        if (!AppSettings.isDarkTheme()) {
            binding.navigationView.setItemIconTintList(ContextCompat.getColorStateList(this, R.color.black));
            binding.navigationView.setItemTextColor(ContextCompat.getColorStateList(this, R.color.black));
            binding.navigationView.setBackgroundColor(getResources().getColor(R.color.bg_color_light));

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
            }
        } else {
            binding.navigationView.setItemIconTintList(ContextCompat.getColorStateList(this, R.color.white));
            binding.navigationView.setItemTextColor(ContextCompat.getColorStateList(this, R.color.white));
            binding.navigationView.setBackgroundColor(getResources().getColor(R.color.drawer_bg_color));
        }

        // Runs on every creation, including the relaunch after permissions are granted.
        loadInterstitialAd();
        // Matches the length of the two-entry permissions array below.
        int permissionCount = 2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            boolean isAllGranted = true;
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION};
            // The loop stops at the first missing permission, since one missing permission is
            // enough to request both together with code 99.
            for (int i = 0; i < permissionCount; i++) {
                int permission = ContextCompat.checkSelfPermission(this, permissions[i]);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }
            if (!isAllGranted) {
                ActivityCompat.requestPermissions(this, permissions, 99);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A location request the user refused before gets the explanation first.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Code 98 marks this single-permission request so that onRequestPermissionsResult
                // can recognise it.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 98);
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                AlertDialog alertDialog;
                if (AppSettings.isDarkTheme()) {
                    alertDialog = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
                } else {
                    alertDialog = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
                }

                alertDialog.setTitle("Permission Required");
                alertDialog.setMessage("Location Permission required for the app features to work properly.");
                // The second argument tells PermissionDialogListener which button fired it: 0 here
                // for Close App and 1 for Allow.
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Close App", new PermissionDialogListener(MainActivity.this, 0));

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Allow", new PermissionDialogListener(MainActivity.this, 1));

                alertDialog.show();
            }
        }

        // The switch is the action view of the darkModeSwitch menu item, and it is checked before
        // its listener is attached, so setting the starting state does not trigger a theme change.
        SwitchCompat switchButton = (SwitchCompat) binding.navigationView.getMenu().findItem(R.id.darkModeSwitch).getActionView();
        if (AppSettings.isDarkTheme()) {
            switchButton.setChecked(true);
        }
        ThemeSwitchListener switchListener = new ThemeSwitchListener(MainActivity.this);
        switchButton.setOnCheckedChangeListener(switchListener);

        // This replaces the item listener that setupWithNavController installed above, so drawer
        // item clicks go to NavigationItemListener.
        binding.navigationView.setNavigationItemSelectedListener(new NavigationItemListener(MainActivity.this));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // navigateUp opens the drawer at the top-level destination set by appBarConfiguration and
        // otherwise goes up one level, and the superclass handles the rest.
        boolean handled = NavigationUI.navigateUp(Navigation.findNavController(this, R.id.fragment), appBarConfiguration);
        return handled || super.onSupportNavigateUp();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled (empty) or denied request does not relaunch, so onCreate does not ask again
        // at once.
        if (grantResults.length == 0) return;
        // Every result must be granted, so a mix such as location granted but activity recognition
        // denied returns without a relaunch.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return;
        }
        // Only codes 98 and 99, the two requests made in onCreate, cause a relaunch, and any other
        // code does nothing here.
        switch (requestCode) {
            case 98:
            case 99:
                // Both transitions are disabled around the relaunch so the activity restarts with
                // the same intent without a visible animation; the new instance replaces this one.
                overridePendingTransition(0, 0);
                finish();
                startActivity(getIntent());
                overridePendingTransition(0, 0);
        }
    }
}
