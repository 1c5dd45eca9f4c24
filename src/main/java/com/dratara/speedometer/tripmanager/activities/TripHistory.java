/*
 * Shows the stored trips newest first in a vertical RecyclerView, with a banner ad in
 * adaptive_banner_container and native ads mixed into the list. onCreate sets the theme and action
 * bar, builds the banner, reads trips from DatabaseHelper and binds a TripAdapter over items. When
 * there are more than two trips it requests three native ads. Each loaded ad goes into nativeAds,
 * and once the loader stops loading, insertNativeAds splices them into items and binds a fresh
 * adapter. The banner request is sent only when there is at least one trip; otherwise the
 * empty-state text and image are shown.
 */
package com.dratara.speedometer.tripmanager.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.nativead.NativeAd;
import com.dratara.speedometer.tripmanager.DatabaseHelper;
import com.dratara.speedometer.tripmanager.R;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import ads.TripAdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import settings.AppSettings;

import adapters.TripAdapter;

import com.dratara.speedometer.tripmanager.TripModel;

public class TripHistory extends AppCompatActivity {

    public TextView noRecordText;
    public ImageView noHistoryImage;
    public RecyclerView tripRecyclerView;
    public RecyclerView.LayoutManager layoutManager;
    /**
     * Holds the trips in the order the database returns them; it is read only to decide whether
     * the empty state is shown.
     */
    public ArrayList<TripModel> trips;
    /**
     * The list the adapter draws: TripModel entries, reversed from database order, with NativeAd
     * objects inserted among them by insertNativeAds.
     */
    public List<Object> items;
    public DatabaseHelper tripRepository;
    public boolean darkTheme;
    public List<NativeAd> nativeAds = new ArrayList<>();
    /**
     * Reassigned to the inline loader when one is built, so the native-ad callback's isLoading
     * check watches that loader.
     */
    public AdLoader adLoader;

    public static final int emptyValue = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        darkTheme = AppSettings.isDarkTheme();
        // The theme has to be set before setContentView so the inflated layout picks up its
        // styles.
        setTheme(AppSettings.isDarkTheme() ? R.style.AppTheme : R.style.AppThemeLight);
        setContentView(R.layout.activity_trip_history);

        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {

            String title = this.getResources().getString(R.string.app_name);
            actionBar.setTitle(title);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_dark_theme);
            if (darkTheme) {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_dark_theme);
            }
            else{
                actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_light_theme);
                int lightColor = getResources().getColor(R.color.white);
                ColorDrawable colorDrawable = new ColorDrawable(lightColor);
                actionBar.setBackgroundDrawable(colorDrawable);
            }
        }

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        AdRequest adRequest = adRequestBuilder.build();
        FrameLayout adaptiveAdLayout = findViewById(R.id.adaptive_banner_container);
        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_main_adaptive_banner_id));
        // Banner width in dp, taken from the default display
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        defaultDisplay.getMetrics(metrics);
        // Converts the pixel width to dp for a banner with a fixed height of 60 dp; for example,
        // 720 px at density 2.0 gives AdSize(360, 60).
        int adWidth = (int) (metrics.widthPixels / metrics.density);
        AdSize adSize = new AdSize(adWidth, 60);
        adView.setAdSize(adSize);
        adaptiveAdLayout.addView(adView);

        // Builds a native ad loader for the native ad unit
        String nativeAdUnitId = getString(R.string.admob_main_native_ad_id);
        AdListener nativeAdListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.v("NativeAd", "AdMob Native Advanced Failed to Load!");
            }
        };
        AdLoader nativeAdLoader = new AdLoader.Builder(this, nativeAdUnitId)
                .forNativeAd(nativeAd -> {
                })
                .withAdListener(nativeAdListener)
                .build();
        adLoader = nativeAdLoader;

        noRecordText = findViewById(R.id.noRecord);
        noHistoryImage = findViewById(R.id.noHistoryVector);
        tripRecyclerView = findViewById(R.id.tripHistoryRecord);
        ConstraintLayout historyLayout = findViewById(R.id.historyLayout);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        trips = new ArrayList<>();
        items = new ArrayList<>();
        trips.clear();
        items.clear();

        tripRepository = new DatabaseHelper(this);
        trips.addAll(tripRepository.getTripHistoryRecords());
        // A second read fills items on its own, so reversing items leaves trips in stored order.
        items.addAll(tripRepository.getTripHistoryRecords());

        Collections.reverse(items);

        tripRecyclerView.setLayoutManager(layoutManager);
        TripAdapter tripAdapter = new TripAdapter(TripHistory.this, items);
        tripRecyclerView.setAdapter(tripAdapter);

        // loading inner native ads
        if (items.size() > 2) {
            // Native ads are requested only with three or more trips, so the first ad, placed at
            // index 2, always has trips above it.
            String inlineAdUnitId = getString(R.string.admob_main_native_ad_id);
            TripAdListener tripAdListener = new TripAdListener(this);
            AdLoader inlineAdLoader = new AdLoader.Builder(this, inlineAdUnitId)
                    .forNativeAd(nativeAd -> {
                        // Runs once for each native ad that loads. The ads go in, and the adapter
                        // is rebuilt, once the last of the three requests has ended.
                        nativeAds.add(nativeAd);
                        if (!adLoader.isLoading()) {
                            insertNativeAds();
                        }
                    })
                    .withAdListener(tripAdListener)
                    .build();
            // From here on, adLoader is the loader that loadAds is called on, which is what the
            // callback's isLoading check relies on.
            adLoader = inlineAdLoader;

            // Requests three native ads
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                    .setTestDeviceIds(Collections.singletonList("B3EEABB8EE11C2BE770B684D95219ECB")).build());
            AdRequest request = new AdRequest.Builder().build();
            // Asks for three ads in one call; the forNativeAd callback runs once for each ad that
            // arrives, so fewer than three may end up in the list.
            inlineAdLoader.loadAds(request, 3);
        }

        // With no trips, the banner is never loaded and only the empty-state views and a short
        // toast appear.
        if (trips.isEmpty()) {
            noRecordText.setVisibility(View.VISIBLE);
            noHistoryImage.setVisibility(View.VISIBLE);
            Toast.makeText(this, "No History Record Yet!", Toast.LENGTH_SHORT).show();
        } else {
            adView.loadAd(adRequest);
        }
    }

    // Places the loaded native ads at index 2 and every third position after it
    public final void insertNativeAds() {
        // Nothing to insert before any ad has arrived; items and the current adapter stay as they
        // are.
        if (nativeAds.size() <= 0) {
            return;
        }

        int offset = 2;
        int index = offset;
        for (NativeAd nativeAd : nativeAds) {
            // Ads start at index 2 and then take every third slot, counting the ads already
            // inserted. Adding at exactly the end is allowed. Once an index passes the end, the
            // later ads are not placed either, because index stops advancing. Example: with five
            // trips, the first ad goes to index 2 (size 6) and the second to 5 (size 7), while the
            // third, at 8, is skipped.
            if (index <= items.size()) {
                items.add(index, nativeAd);
                index = index + offset + 1;
            }
        }
        // A new adapter is bound rather than notifying the old one, so the list is redrawn from
        // the updated items.
        TripAdapter tripAdapter = new TripAdapter(TripHistory.this, items);
        tripRecyclerView.setAdapter(tripAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back, and the superclass result is still returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
