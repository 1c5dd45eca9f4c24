/*
 * Hosts the speedometer screen: a bottom navigation bar, three indicator views and a container
 * where child screens are swapped in. onCreateView inflates and themes the layout and registers a
 * menu provider with the host activity, which onDestroyView removes. onViewCreated starts loading
 * an interstitial ad, picks the indicator colors and shows the digital screen. showFragment
 * replaces the child and highlights its indicator. showFragmentWithAd and the settings and history
 * menu items share the static App.clickCount, so only clicks made while the count is a multiple of
 * three try to show the loaded ad before continuing.
 */
package com.dratara.speedometer.tripmanager.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dratara.speedometer.tripmanager.App;
import com.dratara.speedometer.tripmanager.R;
import com.dratara.speedometer.tripmanager.activities.MainActivity;
import com.dratara.speedometer.tripmanager.activities.SettingsActivity;
import com.dratara.speedometer.tripmanager.activities.TripHistory;
import com.dratara.speedometer.tripmanager.fragments.digital.FragmentDigital;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import settings.AppSettings;
import navigation.NavigationItemListener;

public class SpeedometerFragment extends Fragment {
   /**
    * Set in onAttach and used for colors, starting activities, ad loading and the cast in
    * showFragment; it is null before the fragment attaches.
    */
   public Context context;
   /**
    * Null until a load succeeds, and set back to null when an ad shows or a load fails, so a
    * non-null value means an ad is ready to show.
    */
   public InterstitialAd interstitialAd;
   public BottomNavigationView bottomNav;
   public LinearLayout indicatorLayout;
   public ImageView analogView;
   public ImageView mapView;
   public ImageView digitalView;
   public View rootView;
   /**
    * Kept as a field so onDestroyView removes the same instance that onCreateView added.
    */
   public MenuProvider menuProvider;
   /**
    * Both colors stay zero until onViewCreated sets them; showFragment paints the indicators with
    * them.
    */
   public int defaultBackgroundColor;
   public int accentColor;

   @Override
   public void onDestroyView() {
      // The null check covers the case where onCreateView never ran, so menuProvider was never
      // handed to addMenuProvider.
      super.onDestroyView();
      if (menuProvider != null) {
         requireActivity().removeMenuProvider(menuProvider);
      }
   }

   @Override
   public void onAttach(@NonNull Context context) {
      super.onAttach(context);
      // Stored here because onCreateView reads this context before any view exists.
      this.context = context;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // attachToRoot is false because the fragment manager attaches the returned view to the
      // container itself.
      rootView = inflater.inflate(R.layout.fragment_speedometer, container, false);
      bottomNav = rootView.findViewById(R.id.nav_view);
      indicatorLayout  = rootView.findViewById(com.dratara.speedometer.tripmanager.R.id.indicator);
      analogView = rootView.findViewById(com.dratara.speedometer.tripmanager.R.id.analog);
      digitalView = rootView.findViewById(com.dratara.speedometer.tripmanager.R.id.digital);
      mapView = rootView.findViewById(com.dratara.speedometer.tripmanager.R.id.map);

      // The light theme recolors the bar and indicators; the dark theme keeps the layout's colors
      // and only sets the icon tint.
      if (!AppSettings.isDarkTheme()) {
         bottomNav.setBackgroundColor(ContextCompat.getColor(context, com.dratara.speedometer.tripmanager.R.color.bg_color_light));
         bottomNav.setItemIconTintList(ContextCompat.getColorStateList(context, R.color.black));
         bottomNav.setItemTextColor(ContextCompat.getColorStateList(context, R.color.black_tint));
         indicatorLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_color_light));
         analogView.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_color_light));
         mapView.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_color_light));
         // The three indicator backgrounds set here are repainted by the showFragment call in
         // onViewCreated.
         digitalView.setBackgroundColor(ContextCompat.getColor(context, R.color.black_tint));
         bottomNav.setItemIconTintList(ContextCompat.getColorStateList(context, R.color.black));
      } else {
         bottomNav.setItemIconTintList(ContextCompat.getColorStateList(context, R.color.bg_color_light));
      }

      menuProvider = new MenuProvider() {
         @Override
         public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            // A host that shows these items itself (HomeActivity) keeps its own.
            if (menu.findItem(R.id.settings) != null) {
               return;
            }
            // The tints below call getIcon on both items, so settings_menu must define settings
            // and history with icons.
            menuInflater.inflate(com.dratara.speedometer.tripmanager.R.menu.settings_menu, menu);
            final MenuItem settings = menu.findItem(R.id.settings);
            final MenuItem history = menu.findItem(R.id.history);
            // Drawable.setTint needs API 21; on older devices the icons keep their default tint.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
               if (AppSettings.isDarkTheme()) {
                  settings.getIcon().setTint(ContextCompat.getColor(context, R.color.white));
                  history.getIcon().setTint(ContextCompat.getColor(context, R.color.white));
               } else {
                  settings.getIcon().setTint(ContextCompat.getColor(context, R.color.black));
                  history.getIcon().setTint(ContextCompat.getColor(context, R.color.black));
               }
            }
         }

         @Override
         public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
            // Returning true marks the item as handled, while the false at the end lets the
            // activity or other providers handle any other item.
            int itemId = menuItem.getItemId();
            if(itemId == R.id.settings){
               // Every third action shows the interstitial ad if one is loaded
               if (App.clickCount % 3 == 0) {
                  // Example: with the count at 0 and an ad loaded, the ad shows, the count becomes
                  // 1 and settings opens from the callback; counts 1 and 2 open settings at once
                  // and increment; at 3 the ad is tried again. Without a loaded ad the count stays
                  // on the multiple of three, so the next click tries again.
                  if (interstitialAd != null) {
                     interstitialAd.show(requireActivity());
                     // Settings opens only after the ad closes or fails to show. After either, a
                     // new ad is requested, because the shown one is dropped.
                     interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                           loadInterstitialAd();
                           context.startActivity(new Intent(context, SettingsActivity.class));
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                           MainActivity.isAdDisplayed = true;
                           // An interstitial ad can be shown only once, so the reference is
                           // cleared as soon as it appears.
                           interstitialAd = null;
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                           MainActivity.isAdDisplayed = false;
                           loadInterstitialAd();
                           context.startActivity(new Intent(context, SettingsActivity.class));
                        }
                     });
                     App.clickCount++;
                     // Returning here skips the direct start below, so settings does not open
                     // underneath the ad.
                     return true;
                  }
               } else {
                  App.clickCount++;
               }
               context.startActivity(new Intent(context, SettingsActivity.class));
               return true;
            } else if (itemId == R.id.history) {
               // The history item follows the same rule, but both of its shown paths reach the
               // shared increment below. The no-ad case at a multiple of three returns early,
               // leaving the count unchanged.
               if (App.clickCount % 3 == 0) {
                  if (interstitialAd != null) {
                     interstitialAd.show(requireActivity());
                     interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                           loadInterstitialAd();
                           context.startActivity(new Intent(context, TripHistory.class));
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                           MainActivity.isAdDisplayed = true;
                           interstitialAd = null;
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                           MainActivity.isAdDisplayed = false;
                           loadInterstitialAd();
                           context.startActivity(new Intent(context, TripHistory.class));
                        }
                     });
                  } else {
                     context.startActivity(new Intent(context, TripHistory.class));
                     return true;
                  }
               } else {
                  context.startActivity(new Intent(context, TripHistory.class));
               }
               App.clickCount++;
               return true;
            }
            return false;
         }

         @Override
         public void onMenuClosed(@NonNull Menu menu) {
            // Both remaining callbacks only delegate to the interface defaults.
            MenuProvider.super.onMenuClosed(menu);
         }

         @Override
         public void onPrepareMenu(@NonNull Menu menu) {
            MenuProvider.super.onPrepareMenu(menu);
         }
      };
      requireActivity().addMenuProvider(menuProvider);
      return rootView;
   }

   @Override
   public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
      // Loading is asynchronous, so interstitialAd may still be null when the user first clicks.
      loadInterstitialAd();
      // The item is selected before the listener is attached, so this selection does not trigger
      // the listener.
      bottomNav.setSelectedItemId(R.id.navigation_digital);
      bottomNav.setOnNavigationItemSelectedListener(new NavigationItemListener(this));
      // The colors must be set before showFragment, which reads them for the indicators.
      if (!AppSettings.isDarkTheme()) {
         accentColor = context.getResources().getColor(R.color.black);
         defaultBackgroundColor = context.getResources().getColor(R.color.bg_color_light);
      } else {
         accentColor = context.getResources().getColor(R.color.background_tint_sea_green);
         defaultBackgroundColor = context.getResources().getColor(R.color.black);
      }
      // The digital screen shows first.
      showFragment(new FragmentDigital(), "digital");
   }

   /**
    * Each call starts a new request whose callback replaces interstitialAd on success or clears it
    * on failure. getString requires the fragment to be attached.
    */
   public final void loadInterstitialAd() {
      AdRequest adRequest = new AdRequest.Builder().build();
      InterstitialAd.load(context, getString(R.string.admob_main_interstitial_id), adRequest, new InterstitialAdLoadCallback() {
         @Override
         public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            interstitialAd = null;
            Log.v("Ad", "AdMob Interstitial Ad Failed to Load!");
         }

         @Override
         public void onAdLoaded(@NonNull InterstitialAd ad) {
            interstitialAd = ad;
            Log.v("Ad", "AdMob Interstitial Ad Successfully Loaded!");
         }
      });
   }

   public final void showFragment(final Fragment fragment, final String tag) {
      // Works in any FragmentActivity host (MainActivity or HomeActivity). The cast is outside the
      // try, so any other host fails here.
      FragmentActivity mainActivity = (FragmentActivity) context;
      FragmentTransaction transaction;
      try {
         FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
         transaction = fragmentManager.beginTransaction();
         // replace removes whatever fragment the host container holds and adds this one under the
         // tag. commit only schedules the change.
         transaction.replace(R.id.navigation_host_fragment, fragment, tag);
         transaction.commit();

      } catch (RuntimeException e) {
         // A commit refused by the fragment manager (for example, after the host has saved its
         // state) is logged. The indicators below are still updated.
         e.printStackTrace();
      }
      // Highlight the indicator of the selected speedometer mode
      switch (tag) {
         case "digital":
            analogView.setBackgroundColor(defaultBackgroundColor);
            digitalView.setBackgroundColor(accentColor);
            mapView.setBackgroundColor(defaultBackgroundColor);
            break;
         case "analog":
            analogView.setBackgroundColor(accentColor);
            digitalView.setBackgroundColor(defaultBackgroundColor);
            mapView.setBackgroundColor(defaultBackgroundColor);
            break;
         default:
            analogView.setBackgroundColor(defaultBackgroundColor);
            digitalView.setBackgroundColor(defaultBackgroundColor);
            mapView.setBackgroundColor(accentColor);
            break;
      }
   }

   public final void showFragmentWithAd(final Fragment fragment, final String tag) {
      FragmentActivity mainActivity = (FragmentActivity) context;
      // This uses the same count rule as the menu. The fragment is shown once the ad closes or
      // fails to show, and at once when no ad is loaded.
      if (App.clickCount % 3 == 0) {
         if (interstitialAd != null) {
            interstitialAd.show(mainActivity);
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
               @Override
               public void onAdShowedFullScreenContent() {
                  MainActivity.isAdDisplayed = true;
                  interstitialAd = null;
               }

               @Override
               public void onAdDismissedFullScreenContent() {
                  MainActivity.isAdDisplayed = false;
                  // A new ad is requested here because the shown one was dropped in
                  // onAdShowedFullScreenContent.
                  loadInterstitialAd();
                  showFragment(fragment, tag);
               }

               @Override
               public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                  // Here only the fragment is shown, and interstitialAd keeps the ad that failed
                  // to display.
                  showFragment(fragment, tag);
               }
            });
            App.clickCount++;
         } else {
            showFragment(fragment, tag);
         }
      } else {
         showFragment(fragment, tag);
         App.clickCount++;
      }
   }
}
