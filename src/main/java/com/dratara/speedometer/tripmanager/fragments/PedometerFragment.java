/*
 * Hosts a two-page ViewPager2 of pedometer and profile tabs under a TabLayout and shows an
 * interstitial ad on some tab selections. onAttach stores the Context used by onCreateView,
 * onViewCreated and loadInterstitialAd. onViewCreated requests the first interstitial, sets the
 * pager adapter, links the tabs through TabLayoutMediator and then adds the selection listener.
 * The static App.adClickCount decides which selections show the ad, MainActivity.isAdDisplayed is
 * set while the ad is on screen, and a new ad is requested each time one is dismissed.
 */
package com.dratara.speedometer.tripmanager.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.dratara.speedometer.tripmanager.App;
import com.dratara.speedometer.tripmanager.R;
import com.dratara.speedometer.tripmanager.activities.MainActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import settings.AppSettings;

import pedometer.PedometerTabFragment;
import profile.ProfileTabFragment;

public class PedometerFragment extends Fragment {
    public Context context;
    /**
     * Null until a load succeeds, after a failed load, and from the moment an ad is shown until
     * the next load completes.
     */
    public InterstitialAd interstitialAd;
    public ViewPager2 viewPager;
    public TabLayout tabLayout;
    /**
     * Indexed by pager position in the mediator, so its length has to match getItemCount.
     */
    public final String[] tabTitles = new String[]{"Pedometer", "Profile"};
    public static final int defaultValue = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pedometer, container, false);
        viewPager = view.findViewById(R.id.viewpager);
        tabLayout = view.findViewById(R.id.tabLayout);
        if (!AppSettings.isDarkTheme()) {
            // Only the light theme recolors the tab strip; the dark theme keeps the layout's own
            // color.
            tabLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.radio_button_bg_light));
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Requested before the tabs are wired, so a tab selection can find an ad already loaded.
        loadInterstitialAd();
        // Throws ClassCastException unless the fragment is attached to a FragmentActivity.
        FragmentActivity activity = (FragmentActivity) context;
        PedometerPagerAdapter pedometerPagerAdapter = new PedometerPagerAdapter(activity);
        viewPager.setAdapter(pedometerPagerAdapter);

        // Links the tabs to the pager, naming them from tabTitles
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> tab.setText(tabTitles[position]));
        // The pager must already have its adapter, and a second attach throws. Attaching also
        // moves the tab indicator to the pager's current page right away.
        mediator.attach();

        TabLayout.OnTabSelectedListener listener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.d("adClick", "count: " + App.adClickCount + ", modulus: " + App.adClickCount % 3);
                // Shows the interstitial on every third tab click
                if (App.adClickCount % 3 == defaultValue) {
                    // Returning here also skips the increment below, so while no ad is loaded the
                    // count stays put and the next selection tries again.
                    if (interstitialAd == null) return;
                    interstitialAd.show(activity);
                    // The callback is attached right after show(). Clearing the field when the ad
                    // appears keeps the same ad from being shown twice, and dismissal requests a
                    // replacement.
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            MainActivity.isAdDisplayed = true;
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            MainActivity.isAdDisplayed = false;
                            loadInterstitialAd();
                        }
                    });
                }
                App.adClickCount +=1;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
        // Added after attach, so the tab selection made while attaching is not counted.
        tabLayout.addOnTabSelectedListener(listener);
    }
    public static class PedometerPagerAdapter extends FragmentStateAdapter {
        /**
         * Built on the activity, so the page fragments belong to the activity's FragmentManager.
         */
        public PedometerPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public int getItemCount() {
            // Two pages, matching the two entries in tabTitles.
            return 2;
        }

        @Override
        public Fragment createFragment(int position) {
            // Position 1 gives the profile tab; position 0, and any other position, gives the
            // pedometer tab.
            switch (position) {
                case 1:
                    return new ProfileTabFragment();
                default:
                    return new PedometerTabFragment();
            }
        }
    }
    /**
     * Requests an interstitial for the main interstitial unit. The callback stores the ad on
     * success and nulls the field on failure, which makes onTabSelected skip showing.
     */
    public final void loadInterstitialAd() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        final AdRequest adRequest = adRequestBuilder.build();
        InterstitialAdLoadCallback interstitialAdCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd loadedAd) {
                PedometerFragment.this.interstitialAd = loadedAd;
                Log.v("Ad", "AdMob Interstitial Ad Successfully Loaded!");

            }
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                PedometerFragment.this.interstitialAd = null;
                Log.v("Ad", "AdMob Interstitial Ad Failed to Load!");
            }
        };
        InterstitialAd.load(context, getString(R.string.admob_main_interstitial_id), adRequest, interstitialAdCallback);
    }
}
