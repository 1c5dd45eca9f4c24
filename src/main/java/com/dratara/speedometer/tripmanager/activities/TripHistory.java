package com.dratara.speedometer.tripmanager.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.RemoteException;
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

import com.google.android.gms.ads.AdView;
import com.dratara.speedometer.tripmanager.R;

import g.ActionBar;
import g.AppCompatActivity;
import g.WindowDecorActionBar;

import ads.TripAdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import l3.AdListener;
import l3.AdLoader;
import l3.AdRequest;
import l3.AdSize;
import l3.LoadAdError;

import data.AppSettings;
import data.TripRepository;

import q4.fl;
import q4.go;
import q4.ho;
import q4.lm;
import q4.om;
import q4.oo;
import q4.ox;
import q4.po;
import q4.tl;
import q4.wl;
import q4.xk;
import q4.yl;
import q4.yz;

import t3.r0_2;

import models.TripRecord;

import adapters.TripAdapter;

import y3.NativeAd;

/**
 * Lists saved trips newest first, with a banner ad. When there are more than two trips, native ads
 * are also mixed into the list.
 */
public class TripHistory extends AppCompatActivity {

    public TextView noRecordText;
    public ImageView noHistoryImage;
    public RecyclerView tripRecyclerView;
    public RecyclerView.LayoutManager layoutManager;
    public ArrayList<TripRecord> trips;
    public List<Object> items;
    public TripRepository tripRepository;
    public boolean darkTheme;
    public List<NativeAd> nativeAds = new ArrayList<>();
    public AdLoader adLoader;

    public static final int emptyValue = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once here. It picks the back-arrow icon and whether the action bar gets a white
        // background below.
        darkTheme = AppSettings.isDarkTheme();
        // setTheme has to run before setContentView, or the layout is inflated with the manifest
        // theme instead.
        setTheme(AppSettings.isDarkTheme() ? R.style.AppTheme : R.style.AppThemeLight);
        setContentView(R.layout.activity_trip_history);

        final ActionBar actionBar = D();

        if (actionBar != null) {

            String title = this.getResources().getString(R.string.app_name);
            WindowDecorActionBar decorActionBar = (WindowDecorActionBar) actionBar;
            decorActionBar.e.setTitle(title);
            decorActionBar.e.k(true);
            actionBar.d(true);
            decorActionBar.e.w(R.drawable.ic_arrow_back_dark_theme);
            if (darkTheme) {
                decorActionBar.e.w(R.drawable.ic_arrow_back_dark_theme);
            }
            else{
                decorActionBar.e.w(R.drawable.ic_arrow_back_light_theme);
                int lightColor = getResources().getColor(R.color.white);
                ColorDrawable colorDrawable = new ColorDrawable(lightColor);
                decorActionBar.d.setPrimaryBackground(colorDrawable);
            }
        }

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        AdRequest adRequest = new AdRequest(adRequestBuilder);
        FrameLayout adaptiveAdLayout = findViewById(R.id.adaptive_banner_container);
        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_main_adaptive_banner_id));
        // Banner width in dp, taken from the default display
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        defaultDisplay.getMetrics(metrics);
        // Pixels divided by density gives dp, and the cast truncates. Example: 1080 px at density
        // 2.75 is 392.7, so 392 dp.
        int adWidth = (int) (metrics.widthPixels / metrics.density);
        AdSize adSize = new AdSize(adWidth, 60);
        adView.setAdSize(adSize);
        adaptiveAdLayout.addView(adView);

        // Builds a native ad loader for the native ad unit
        String nativeAdUnitId = getString(R.string.admob_main_native_ad_id);
        wl adClient = yl.f.b;
        ox adapterCreator = new ox();
        om loaderBuilder = (om) new tl(adClient, this, nativeAdUnitId, adapterCreator).d(this, false);
        try {
            loaderBuilder.C2(new yz(nativeAd -> {
            }));
        } catch (RemoteException e) {
            r0_2.k("Failed to add google native ad listener", e);
        }
        AdListener nativeAdListener = new AdListener() {
            @Override
            public void c(LoadAdError adError) {
                Log.v("NativeAd", "AdMob Native Advanced Failed to Load!");
            }
        };
        try {
            loaderBuilder.A2(new xk(nativeAdListener));
        } catch (RemoteException e) {
            r0_2.k("Failed to set AdListener.", e);
        }
        AdLoader nativeAdLoader;
        try {
            lm loader = loaderBuilder.a();
            nativeAdLoader = new AdLoader(this, loader, fl.a);
        } catch (RemoteException e) {
            r0_2.h("Failed to build AdLoader.", e);
            // Building the loader can fail, so this branch still assigns a loader. nativeAdLoader
            // is set on both paths.
            oo fallbackLoader = new oo(new po());
            nativeAdLoader = new AdLoader(this, fallbackLoader, fl.a);
        }
        adLoader = nativeAdLoader;

        noRecordText = findViewById(R.id.noRecord);
        noHistoryImage = findViewById(R.id.noHistoryVector);
        tripRecyclerView = findViewById(R.id.tripHistoryRecord);
        ConstraintLayout historyLayout = findViewById(R.id.historyLayout);
        layoutManager = new LinearLayoutManager(RecyclerView.VERTICAL, false);
        trips = new ArrayList<>();
        items = new ArrayList<>();
        trips.clear();
        items.clear();

        tripRepository = new TripRepository(this);
        // Each list is filled by its own addAll, so reversing items below leaves trips in
        // repository order.
        trips.addAll(tripRepository.getAllTrips());
        items.addAll(tripRepository.getAllTrips());

        // Reversed so the adapter shows the last stored trip first. Inline ads are later inserted
        // into this same list.
        Collections.reverse(items);

        tripRecyclerView.setLayoutManager(layoutManager);
        TripAdapter tripAdapter = new TripAdapter(TripHistory.this, items);
        tripRecyclerView.setAdapter(tripAdapter);

        // loading inner native ads
        if (items.size() > 2) {
            String inlineAdUnitId = getString(R.string.admob_main_native_ad_id);
            wl inlineAdClient = yl.f.b;
            ox inlineAdapterCreator = new ox();
            om inlineLoaderBuilder = (om) new tl(inlineAdClient, this, inlineAdUnitId, inlineAdapterCreator).d(this, false);
            try {
                inlineLoaderBuilder.C2(new yz(nativeAd -> {
                    // Runs once for each native ad that loads. It inserts into items and rebuilds
                    // the adapter every time.
                    nativeAds.add(nativeAd);
                    insertNativeAds();
                }));
            } catch (RemoteException e) {
                r0_2.k("Failed to add google native ad listener", e);
            }
            TripAdListener tripAdListener = new TripAdListener(this);
            try {
                inlineLoaderBuilder.A2(new xk(tripAdListener));
            } catch (RemoteException e) {
                r0_2.k("Failed to set AdListener.", e);
            }
            AdLoader inlineAdLoader;
            try {
                lm loader = inlineLoaderBuilder.a();
                inlineAdLoader = new AdLoader(this, loader, fl.a);
            } catch (RemoteException e) {
                r0_2.h("Failed to build AdLoader.", e);
                oo fallbackLoader = new oo(new po());
                inlineAdLoader = new AdLoader(this, fallbackLoader, fl.a);
            }
            adLoader = inlineAdLoader;

            // Requests three native ads
            go requestBuilder = new go();
            requestBuilder.d.add("B3EEABB8EE11C2BE770B684D95219ECB");
            ho request = new ho(requestBuilder);
            try {
                // The 3 is how many native ads one request asks for.
                inlineAdLoader.c.F1(inlineAdLoader.a.a(inlineAdLoader.b, request), 3);
            } catch (RemoteException e) {
                r0_2.h("Failed to load ads.", e);
            }
        }

        // With no trips, the banner request is never made and only the empty-state views and a
        // toast appear.
        if (trips.isEmpty()) {
            noRecordText.setVisibility(View.VISIBLE);
            noHistoryImage.setVisibility(View.VISIBLE);
            Toast.makeText(this, "No History Record Yet!", Toast.LENGTH_SHORT).show();
        } else {
            adView.a(adRequest);
        }
    }

    // Places the loaded native ads at index 2 and every third position after it
    public final void insertNativeAds() {
        // No ads loaded means the list and adapter stay as they are.
        if (nativeAds.size() <= 0) {
            return;
        }

        int offset = 2;
        int index = offset;
        for (NativeAd nativeAd : nativeAds) {
            // An ad is inserted only while its index is at most items.size(), so add never throws
            // and surplus ads are dropped. Example with 5 trips: an ad goes at 2 (size 6), then at
            // 5 (size 7), and the next index, 8, is skipped.
            if (index <= items.size()) {
                items.add(index, nativeAd);
                index = index + offset + 1;
            }
        }
        // A fresh adapter is built over the modified list instead of notifying the existing one.
        TripAdapter tripAdapter = new TripAdapter(TripHistory.this, items);
        tripRecyclerView.setAdapter(tripAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves like the system back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
