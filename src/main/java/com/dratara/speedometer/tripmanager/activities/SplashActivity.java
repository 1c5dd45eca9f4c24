/*
 * Runs at launch and first checks which installer put the app on the device. If the installer is
 * not in the first list, it shows a dialog that cannot be dismissed, whose close icon and accept
 * button go to DialogClickListener with codes 0 and 1, and loads no ads. Otherwise it initializes
 * Mobile Ads and shows a banner sized to the window width. It also starts loading an interstitial
 * into interstitialAd and creates a NativeAdLoader. Six seconds later it posts DelayedAdRunnable
 * with this activity, that loader and a blank dialog.
 */
package com.dratara.speedometer.tripmanager.activities;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.dratara.speedometer.tripmanager.R;

import listeners.DialogClickListener;
import listeners.AdsInitListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ads.NativeAdLoader;


public class SplashActivity extends AppCompatActivity {

    public static final int DEFAULT_FLAG = 0;

    /**
     * Filled by the asynchronous load callback. When the delayed runnable fires after 6000 ms,
     * this can still be null if the load failed or has not finished.
     */
    public com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // Hides the status bar for the splash screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // List of trusted app stores
        List<String> trustedStores = Arrays.asList("com.android.vending", "com.google.android.feedback");
        ArrayList<String> trustedStoresList = new ArrayList<>(trustedStores);

        List<String> otherTrustedStores = Arrays.asList("com.lenovo.anyshare.gps", "com.dewmobile.kuaiya.play");
        ArrayList<String> otherTrustedStoresList = new ArrayList<>(otherTrustedStores);

        // Check if the app is installed from a trusted app store
        String installerPackage = getPackageManager().getInstallerPackageName(getPackageName());
        // The flag becomes true only when the installer name exactly matches an entry of the first
        // list. A null installer, meaning none is recorded for the package, leaves it false.
        boolean isInstalledFromTrustedStore = false;

        if (installerPackage != null) {

            if (trustedStoresList.contains(installerPackage)) {
                isInstalledFromTrustedStore = true;
            }
            else if (otherTrustedStoresList.contains(installerPackage)) {
                isInstalledFromTrustedStore = false;
            }
        }

        if (!isInstalledFromTrustedStore) {

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.appcheckerrdialog);
            // With cancelable off, neither the back button nor a touch outside dismisses the
            // dialog. Only the two listeners below can act on it.
            dialog.setCancelable(false);

            Button acceptButton = dialog.findViewById(R.id.accept);
            ImageView closeDialog = dialog.findViewById(R.id.close);

            closeDialog.setOnClickListener(new DialogClickListener(this, 0));
            acceptButton.setOnClickListener(new DialogClickListener(this, 1));

            // The null check guards setLayout. The dialog is stretched to full screen width and
            // wrapped to its content height.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            dialog.show();
        }
        else {

            // The SDK is initialized before any banner or interstitial request is made.
            // AdsInitListener.INSTANCE receives the completion callback.
            AdsInitListener adsInitListener = AdsInitListener.INSTANCE;
            MobileAds.initialize(this, adsInitListener);

            // This dialog gets no content view here. It is only passed on to the delayed runnable.
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            AdRequest.Builder adsreq = new AdRequest.Builder();
            final AdRequest expRequest = adsreq.build();

            FrameLayout adContainerView = findViewById(R.id.adaptive_banner_container);
            AdView adView = new AdView(this);

            AdSize adSize = AdSize.BANNER;

            // Determine the screen width to use for the ad width.
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int adWidthPixels;
            // API 30 and newer read the current window bounds; older versions use the display
            // metrics. Either width is divided by the resource density to get dp, for example 1080
            // px / 2.625 = 411, which gives a 411 x 120 banner.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                adWidthPixels = getWindowManager().getCurrentWindowMetrics().getBounds().width();
            }
            else {
                Display display = getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);
                adWidthPixels = outMetrics.widthPixels;
            }
            float density = displayMetrics.density;
            int adWidth = (int) (adWidthPixels / density);
            adSize = new AdSize(adWidth, 120);

            adView.setAdUnitId(getString(R.string.admob_splash_adaptive_banner_id));
            adView.setAdSize(adSize);
            adContainerView.addView(adView);

            // The banner uses its own request. expRequest, built above, is used for the
            // interstitial.
            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);

            // When the banner arrives, the loading text is removed.
            adView.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    findViewById(R.id.loadingAdText).setVisibility(View.GONE);
                }
            });

            final NativeAdLoader nativeAdLoader = new NativeAdLoader(this);

            com.google.android.gms.ads.interstitial.InterstitialAd.load(this, getString(R.string.admob_splash_interstitial_id), expRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull com.google.android.gms.ads.interstitial.InterstitialAd ad) {
                    interstitialAd = ad;

                    Log.v("Ad", "AdMob Interstitial Ad Successfully Loaded!");
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    interstitialAd = null;
                    Log.v("Ad", "AdMob Interstitial Ad Failed to Load! with " + loadAdError.getMessage());
                }
            });

            // The Handler posts to the looper of the thread running onCreate. The runnable fires
            // after 6000 ms whether or not any ad has loaded by then.
            new Handler().postDelayed(new DelayedAdRunnable(this, nativeAdLoader, dialog), 6000);
        }

    }

}
