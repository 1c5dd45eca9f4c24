/*
 * Shows a full-screen splash with an animated GIF and a percentage counter while ads from Facebook
 * Audience Network and Google AdMob load, then asks for agreement before opening
 * SpeedometerActivity. Facebook ads are tried first; the AdMob banner and interstitial are
 * requested only when the matching Facebook ad fails. After six seconds a dialog that cannot be
 * cancelled appears. Agreeing shows whichever interstitial is ready and moves on two seconds after
 * it closes, or two seconds after agreeing when none is ready.
 */
package com.dratara.speedometer.tripmanager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {
    TextView progress;
    /**
     * Percentage shown in the progress text, raised by the timer task from 0 to 100.
     */
    int status = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Hides the status bar while the splash is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        AudienceNetworkAds.initialize(this);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        ImageView splashLoading = (ImageView) findViewById(R.id.splashLoading);
        Glide.with(this).asGif().load(R.drawable.splash).into(splashLoading);

        SharedPreferences preferences = getSharedPreferences("speedometer_preferences", MODE_PRIVATE);
        // The flag is reset to false on every launch.
        preferences.edit().putBoolean("locationDialogShowed", false).apply();
        AdRequest adRequest = new AdRequest.Builder().build();
        FrameLayout adaptiveBannerContainer = findViewById(R.id.adaptive_banner_container);
        AdView adaptiveAdView = new AdView(this);
        // Full screen width in dp by 125 dp; adWidth gives the width.
        AdSize adSize = new AdSize(adWidth(), 125);
        adaptiveAdView.setAdUnitId(getString(R.string.admob_adaptive_banner_id));
        adaptiveAdView.setAdSize(adSize);
        // The banner view is added now but only loads if the Facebook native banner fails.
        adaptiveBannerContainer.addView(adaptiveAdView);


        LinearLayout adUnifiedLayout = findViewById(R.id.ad_unified_layout);
        UnifiedNativeAdView adUnified = findViewById(R.id.ad_view);
        NativeAdLayout nativeBannerAdContainer = findViewById(R.id.native_ad_container);
        NativeAdLayout nativeAdContainer = findViewById(R.id.native_ad_container_bottom);
            NativeBannerAd nativeBannerAd = new NativeBannerAd(this, getString(R.string.fb_splash_native_banner));
            // The same helper places the native banner once it loads and receives the containers
            // for the second native ad.
            ShowNativeAd showNativeAd = new ShowNativeAd(this);
            NativeAdListener nativeBannerAdListener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {

                }
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Only here is the AdMob banner requested, as the fallback for a failed
                    // Facebook native banner.
                    adaptiveAdView.loadAd(adRequest);

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    showNativeAd.inflateNativeBannerAd(nativeBannerAd, nativeBannerAdContainer);
                }

                @Override
                public void onAdClicked(Ad ad) {
                }
                @Override
                public void onLoggingImpression(Ad ad) {

                }
            };
            nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(nativeBannerAdListener).build());
            showNativeAd.loadNativeAd(nativeAdContainer, adUnified, adUnifiedLayout, getString(R.string.fb_splash_native));


        // Facebook's interstitial is loaded right away, and AdMob's only when Facebook reports an
        // error.
        InterstitialAd adMobInterstitial = new InterstitialAd(this);
        com.facebook.ads.InterstitialAd facebookInterstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_splash_interstitial_id));
        adMobInterstitial.setAdUnitId(getString(R.string.admob_splash_interstitial_id));
        InterstitialAdListener facebookAdListener = new AbstractAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                super.onInterstitialDismissed(ad);
                // Both interstitials lead to SpeedometerActivity 2 s after they close, and the
                // splash finishes so that back does not return to it.
                new Handler().postDelayed(() -> {
                    startActivity(new Intent(SplashActivity.this, SpeedometerActivity.class));
                    finish(); }, 2000);
            }
            @Override
            public void onError(Ad ad, AdError adError) {
                super.onError(ad, adError);
                adMobInterstitial.loadAd(adRequest);
            }
        };

        AdListener adMobListener = new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                new Handler().postDelayed(() -> {
                    startActivity(new Intent(SplashActivity.this, SpeedometerActivity.class));
                    finish(); }, 2000);
            }
        };
        facebookInterstitialAd.loadAd(facebookInterstitialAd.buildLoadAdConfig().withAdListener(facebookAdListener).build());
        // The AdMob listener is attached before any load request, which is made only in the
        // Facebook error callback.
        adMobInterstitial.setAdListener(adMobListener);
        progress = findViewById(R.id.progress);

        // java.util.Timer runs on its own thread, so each text update is posted to the main
        // looper. At one step every 50 ms the counter reaches 100% after about 5 s, and the next
        // tick cancels the timer.
        Timer myTimer = new Timer();
        TimerTask myTask = new TimerTask() {
            @Override
            public void run() {
                if (status < 100) {
                    status ++;
                    new Handler(Looper.getMainLooper()).post(() -> progress.setText(String.valueOf(status).concat("%")));
                }
                else myTimer.cancel();
            }
        };
        myTimer.schedule(myTask,0,50);


        // This Handler uses the main looper, since onCreate runs there, and the dialog appears 6 s
        // after start, shortly after the counter reaches 100%.
        new Handler().postDelayed(() -> {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            View view = getLayoutInflater().inflate(R.layout.user_agreement, null ,false);
            TextView agree = view.findViewById(R.id.agree);
            TextView privacy = view.findViewById(R.id.privacy_policy);
            dialog.setView(view);

            // Opens the privacy policy page in another app. A failure, such as no app able to open
            // it, is logged, and the dialog stays open.
            privacy.setOnClickListener(v -> {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://apps.example/privacy-policy.html"));
                    startActivity(intent);
                } catch (RuntimeException throwable) {
                    throwable.printStackTrace();
                }
            });

            agree.setOnClickListener(v -> {
                dialog.dismiss();

                // Facebook is checked first, and when either interstitial is shown, moving on
                // waits for its close callback.
                if (facebookInterstitialAd.isAdLoaded()) {
                    facebookInterstitialAd.show();
                    return; }

                if (adMobInterstitial.isLoaded()) {
                    adMobInterstitial.show();
                    return;
                }
                new Handler().postDelayed(() -> {
                    startActivity(new Intent(this, SpeedometerActivity.class));
                    finish(); }, 2000);
            });

            // Back presses and outside taps cannot close the dialog, so agreeing is the only way
            // forward.
            dialog.setCancelable(false);
            // Showing a dialog on a finishing or destroyed activity throws, so it is skipped then;
            // after a rotation the recreated activity shows its own.
            runOnUiThread(()-> { if (!isFinishing() && !isDestroyed()) dialog.show(); });



        }, 6000);
    }

    /**
     * Converts the screen width from pixels to dp; for example, 1080 px at density 3.0 gives 360.
     */
    private int adWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        return (int) (outMetrics.widthPixels / density);
    }
}
