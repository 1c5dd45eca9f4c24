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

import androidx.activity.ComponentActivity;
import androidx.fragment.app.a0_2;
import androidx.fragment.app.h0_2;
import androidx.fragment.app.p_2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dratara.speedometer.tripmanager.App;
import com.dratara.speedometer.tripmanager.R;
import com.dratara.speedometer.tripmanager.activities.MainActivity;
import com.dratara.speedometer.tripmanager.activities.SettingsActivity;
import com.dratara.speedometer.tripmanager.activities.TripHistory;

import l3.i_2;
import l3.j_2;
import settings.AppSettings;
import navigation.NavigationItemListener;

import n0.l_2;
import n0.m_2;

import u3.a_2;
import u3.b_2;

/**
 * The fragment keeps context, the ad, the views and both indicator colors in fields so the menu,
 * ad callbacks and showFragment can reach them.
 */
public class SpeedometerFragment extends p_2 {
   public Context context;
   public a_2 interstitialAd;
   public BottomNavigationView bottomNav;
   public LinearLayout indicatorLayout;
   public ImageView analogView;
   public ImageView mapView;
   public ImageView digitalView;
   public View rootView;
   public m_2 menuProvider;
   public int defaultBackgroundColor;
   public int accentColor;

   @Override
   public void I() {
      // The null check covers the case where G never ran, so menuProvider was never handed to
      // X().h.
      super.I();
      if (menuProvider != null) {
         ((ComponentActivity) X()).k.c(menuProvider);
      }
   }

   @Override
   public void E(Context context) {
      super.E(context);
      // Every later step reads this context, including the ad callbacks and loadInterstitialAd.
      this.context = context;
   }

   @Override
   public View G(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      rootView = inflater.inflate(R.layout.fragment_speedometer, container, false);
      bottomNav = rootView.findViewById(R.id.nav_view);
      indicatorLayout  = rootView.findViewById(com.dratara.speedometer.tripmanager.R.id.indicator);
      analogView = rootView.findViewById(com.dratara.speedometer.tripmanager.R.id.analog);
      digitalView = rootView.findViewById(com.dratara.speedometer.tripmanager.R.id.digital);
      mapView = rootView.findViewById(com.dratara.speedometer.tripmanager.R.id.map);

      if (!AppSettings.isDarkMode()) {
         bottomNav.setBackgroundColor(d0.a_2.b(context, com.dratara.speedometer.tripmanager.R.color.bg_color_light));
         bottomNav.setItemIconTintList(d0.a_2.c(context, R.color.black));
         bottomNav.setItemTextColor(d0.a_2.c(context, R.color.black_tint));
         indicatorLayout.setBackgroundColor(d0.a_2.b(context, R.color.bg_color_light));
         analogView.setBackgroundColor(d0.a_2.b(context, R.color.bg_color_light));
         mapView.setBackgroundColor(d0.a_2.b(context, R.color.bg_color_light));
         digitalView.setBackgroundColor(d0.a_2.b(context, R.color.black_tint));
         bottomNav.setItemIconTintList(d0.a_2.c(context, R.color.black));
      } else {
         bottomNav.setItemIconTintList(d0.a_2.c(context, R.color.bg_color_light));
      }

      menuProvider = new m_2() {
         @Override
         public void c(Menu menu, MenuInflater menuInflater) {
            menuInflater.inflate(com.dratara.speedometer.tripmanager.R.menu.settings_menu, menu);
            final MenuItem settings = menu.findItem(R.id.settings);
            final MenuItem history = menu.findItem(R.id.history);
            // Drawable.setTint exists only from API 21, so older devices keep the default icon
            // colors.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
               if (AppSettings.isDarkMode()) {
                  settings.getIcon().setTint(d0.a_2.b(context, R.color.white));
                  history.getIcon().setTint(d0.a_2.b(context, R.color.white));
               } else {
                  settings.getIcon().setTint(d0.a_2.b(context, R.color.black));
                  history.getIcon().setTint(d0.a_2.b(context, R.color.black));
               }
            }
         }

         @Override
         public boolean a(MenuItem menuItem) {
            int itemId = menuItem.getItemId();
            if(itemId == R.id.settings){
               // Every third action shows the interstitial ad if one is loaded
               if (App.clickCount % 3 == 0) {
                  if (interstitialAd != null) {
                     interstitialAd.d(X());
                     interstitialAd.b(new i_2() {
                        @Override
                        public void b(l3.a_2 adError) {
                           loadInterstitialAd();
                           context.startActivity(new Intent(context, SettingsActivity.class));
                        }

                        @Override
                        public void c() {
                           // Clearing the field stops a later click from reusing this ad before
                           // loadInterstitialAd replaces it.
                           MainActivity.isAdDisplayed = true;
                           interstitialAd = null;
                        }

                        @Override
                        public void a() {
                           MainActivity.isAdDisplayed = false;
                           loadInterstitialAd();
                           context.startActivity(new Intent(context, SettingsActivity.class));
                        }
                     });
                     App.clickCount++;
                     // SettingsActivity is started only from callback a or b, not here.
                     return true;
                  }
               } else {
                  App.clickCount++;
               }
               // This is reached after a non-ad click has been counted, or with no ad loaded,
               // where the count is left as is.
               context.startActivity(new Intent(context, SettingsActivity.class));
               return true;
            } else if (itemId == R.id.history) {
               if (App.clickCount % 3 == 0) {
                  if (interstitialAd != null) {
                     interstitialAd.d(X());
                     interstitialAd.b(new i_2() {
                        @Override
                        public void b(l3.a_2 adError) {
                           loadInterstitialAd();
                           context.startActivity(new Intent(context, TripHistory.class));
                        }

                        @Override
                        public void c() {
                           MainActivity.isAdDisplayed = true;
                           interstitialAd = null;
                        }

                        @Override
                        public void a() {
                           MainActivity.isAdDisplayed = false;
                           loadInterstitialAd();
                           context.startActivity(new Intent(context, TripHistory.class));
                        }
                     });
                  } else {
                     context.startActivity(new Intent(context, TripHistory.class));
                     // With no ad loaded this returns before the increment at 174, so the count
                     // stays a multiple of 3.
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
         public void b(Menu menu) {
            l_2.a(this, menu);
         }

         @Override
         public void d(Menu menu) {
            l_2.b(this, menu);
         }
      };
      X().h(menuProvider);
      return rootView;
   }

   @Override
   public void T(View view, Bundle savedInstanceState) {
      loadInterstitialAd();
      // The item is selected before the listener is attached, so this initial selection does not
      // go through NavigationItemListener.
      bottomNav.setSelectedItemId(R.id.navigation_digital);
      bottomNav.setOnNavigationItemSelectedListener(new NavigationItemListener(this));
      if (!AppSettings.isDarkMode()) {
         // showFragment paints the indicators with these two colors. Before this method runs, both
         // are 0.
         accentColor = context.getResources().getColor(R.color.black);
         defaultBackgroundColor = context.getResources().getColor(R.color.bg_color_light);
      } else {
         accentColor = context.getResources().getColor(R.color.background_tint_sea_green);
         defaultBackgroundColor = context.getResources().getColor(R.color.black);
      }
   }

   public final void loadInterstitialAd() {
      l3.e_2 adRequest = new l3.e_2(new l3.e_2.a_2());
      a_2.a(context, w(R.string.admob_main_interstitial_id), adRequest, new b_2() {
         @Override
         public void a(j_2 loadAdError) {
            // A failed load leaves the field null, so every third click just navigates until a
            // later load succeeds.
            interstitialAd = null;
            Log.v("Ad", "AdMob Interstitial Ad Failed to Load!");
         }

         @Override
         public void b(Object ad) {
            interstitialAd = (a_2) ad;
            Log.v("Ad", "AdMob Interstitial Ad Successfully Loaded!");
         }
      });
   }

   public final void showFragment(final p_2 fragment, final String tag) {
      // This only works when the fragment sits in a MainActivity. The cast is outside the try, so
      // any other host fails here.
      MainActivity mainActivity = (MainActivity) context;
      h0_2 transaction;
      try {
         a0_2 fragmentManager = mainActivity.A();
         transaction = new androidx.fragment.app.a_2(fragmentManager);
         transaction.g(R.id.navigation_host_fragment, fragment, tag);
         transaction.d();

      } catch (RuntimeException e) {
         // A failed transaction is only logged, and the indicator below is still updated.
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

   public final void showFragmentWithAd(final p_2 fragment, final String tag) {
      MainActivity mainActivity = (MainActivity) context;
      // This uses the same count rule as the menu. The fragment is shown from callback a once the
      // ad closes, and it is shown at once when no ad is loaded.
      if (App.clickCount % 3 == 0) {
         if (interstitialAd != null) {
            interstitialAd.d(mainActivity);
            interstitialAd.b(new i_2() {
               @Override
               public void c() {
                  MainActivity.isAdDisplayed = true;
                  interstitialAd = null;
               }

               @Override
               public void a() {
                  MainActivity.isAdDisplayed = false;
                  loadInterstitialAd();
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
