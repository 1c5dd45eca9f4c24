/*
 * Drives an analog trip screen: a speed dial, a tyre-revolution dial and a fuel-range dial, fed by
 * GPS fixes that arrive through onLocationChanged. Trip state is split between the routeStarted
 * and routePaused flags and the static Data object, whose running flag gates the chronometer and
 * goes with starting or stopping GpsServices. Satellite callbacks pause a started trip when no
 * satellite is used in a fix, and resume it when one is. Start and save first try a Facebook
 * interstitial, then AdMob, then act at once; saving geocodes a stop address, inserts a trip row
 * and rebuilds the view.
 */
package com.dratara.speedometer.tripmanager.ui.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.github.anastr.speedviewlib.ImageSpeedometer;
import com.github.anastr.speedviewlib.components.indicators.ImageIndicator;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.dratara.speedometer.tripmanager.CheckLocationEnabled;
import com.dratara.speedometer.tripmanager.Data;
import com.dratara.speedometer.tripmanager.DatabaseHelper;
import com.dratara.speedometer.tripmanager.GpsServiceUpdater;
import com.dratara.speedometer.tripmanager.GpsServices;
import com.dratara.speedometer.tripmanager.OnGpsServiceUpdated;
import com.dratara.speedometer.tripmanager.R;
import com.dratara.speedometer.tripmanager.ShowNativeAd;
import com.dratara.speedometer.tripmanager.SpeedometerActivity;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class AnalogFragment extends Fragment implements LocationListener, GpsStatus.Listener {
    /**
     * Set in onAttach, before onCreate reads it. Several places also cast it to
     * SpeedometerActivity, so the fragment must be hosted by that activity.
     */
    private Context context;
    private RelativeLayout analogLayout;
    private ImageSpeedometer imageSpeedometer;
    /**
     * Static, so getData can hand other classes the current trip. onCreateView, onResume and
     * resetData replace the instance, so a reference taken earlier may no longer be the live one.
     */
    private static Data data;
    /**
     * Re-created in onCreateView and resetData, and rebuilt in onResume if missing. onResume
     * attaches onGpsServiceUpdated to it when location permission is granted.
     */
    private GpsServiceUpdater gpsServiceUpdater;
    private LocationManager mLocationManager;
    /**
     * Built only on API 24 and later. On older versions it stays null, which onDestroyView checks
     * before unregistering.
     */
    private GnssStatus.Callback mGnssStatusCallback;
    private ImageSpeedometer rpmMeter, fuelGauge;
    private OnGpsServiceUpdated onGpsServiceUpdated;
    private TextView tvLat, tvLon, latitudeText, longitudeText, satellite, tvAccuracy, tvSatellite, startTxt, tvSpeedUnit,
            tvDistanceUnit, tvAvgSpeedUnit, accuracy, titleMaxSpeed, maxSpeed, titleAvgSpeed, averageSpeed, titleDistance, distance;
    private Chronometer time;
    /**
     * routeStarted turns true when a trip starts and is cleared in onViewCreated and resetData.
     * routePaused is true while the user has paused a started trip, and it keeps the satellite
     * callbacks from resuming the trip on their own.
     */
    private boolean routeStarted, routePaused;
    private SharedPreferences sharedPreferences;
    /**
     * The fix that updateLocation measures the next distance step from. saveData geocodes it when
     * location is null.
     */
    private Location previousLocation;
    /**
     * Range left, in kilometres or miles according to isKilometers. It starts as fuel times
     * mileage, is lowered by each step in updateLocation and is clamped at zero.
     */
    private double fuelRangeRemaining;
    private int lowFuelWarning;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    private LocationManager locationManager;
    /**
     * Latest fix from onLocationChanged. startRoute reads it for the start address and saveData
     * for the stop address.
     */
    private Location location;
    /**
     * Read from the tyreSize preference (default 14). onLocationChanged uses 3.14 times this value
     * as the tyre circumference.
     */
    private float tyreSize;
    private AVLoadingIndicatorView avi;
    private ImageView play, refresh;
    private LinearLayout startRoute, timeLayout, snackBar, bottomLayout;
    private FrameLayout stopBackground;
    /**
     * Labels for the start button: Start when idle, Pause while running, and Paused when
     * satellites were lost mid-trip. A pause by the user shows Resume instead.
     */
    private final String playTxt = "Start", pauseTxt = "Pause", paused = "Paused";
    /**
     * started is 0 until a start address is found and 1 after. max_speed is the current mode's
     * limit, which onLocationChanged compares the speed against for the alarm.
     */
    private int started = 0, max_speed;
    /**
     * Distance per unit of fuel (preference default 15). It links range and fuel both ways: range
     * = fuel × mileage and fuel = range / mileage.
     */
    private float mileage;
    /**
     * AdMob interstitial, shown as the fallback when the Facebook interstitial below is not
     * loaded.
     */
    private InterstitialAd interstitialAd;
    private com.facebook.ads.InterstitialAd mInterstitialAd;
    private AdView adView;
    private NativeAdLayout nativeAdLayout;
    /**
     * Addresses saved with a trip. startLoc comes from the delayed lookup in startRoute; stopLoc
     * comes from saveData, which falls back to Unknown.
     */
    private String startLoc, stopLoc;
    private SpeedometerActivity activity;
    /**
     * Looping over-speed alarm. It is created when a fix goes over the limit with the alarm
     * enabled, and released when the speed falls back or in onDestroy; onPause only pauses it.
     */
    private MediaPlayer mediaPlayer;
    private boolean firstFix, speedAlarm, isKilometers, dark_mode;
    /**
     * True while the alarm loops. It stops a second player from being created, and it survives
     * onPause so that onResume can restart the sound.
     */
    boolean isPlaying = false;

    /**
     * Keeps the host context. onCreate and every later step use this field rather than asking the
     * fragment for its context.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request asks for high accuracy, with updates every 10 s and none faster than every 2
        // s. requestLocationUpdate uses it for the fused provider.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(2000);
        // Fused results are not read here. Speed, position and accuracy come from the GPS provider
        // through onLocationChanged.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
            }
        };
        // Both interstitials are created once per fragment and reused by the start and save
        // buttons.
        interstitialAd = new InterstitialAd(context);
        mInterstitialAd = new com.facebook.ads.InterstitialAd(context, getString(R.string.fb_main_interstitial));
        interstitialAd.setAdUnitId(getString(R.string.admob_button_interstitial_id));
        // Reloading after every close keeps an AdMob ad ready for the next button press. The
        // buttons swap in their own listener, which also reloads.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        // When the Facebook ad fails to load, an AdMob ad is loaded so that one of the two may be
        // ready.
        InterstitialAdListener interstitialAdListener = new AbstractAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                super.onError(ad, adError);
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        };
        mInterstitialAd.loadAd(mInterstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
    }

    /**
     * Inflates the layout, starts a fresh trip Data for the new view and looks up every view the
     * rest of the fragment writes to.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_analog, container, false);
        // Each view creation, including the detach and attach done by resetData, begins with an
        // empty Data. onResume may then replace it from the saved JSON.
        data = new Data();
        gpsServiceUpdater = new GpsServiceUpdater();
        gpsServiceUpdater.setOnGpsServiceUpdate(onGpsServiceUpdated);
        analogLayout = view.findViewById(R.id.analogLayout);
        imageSpeedometer = view.findViewById(R.id.imageSpeedometer);
        rpmMeter = view.findViewById(R.id.rpmMeter);
        fuelGauge = view.findViewById(R.id.fuelGauge);
        tvLat = view.findViewById(R.id.tvLat);
        tvLon = view.findViewById(R.id.tvLon);
        latitudeText = view.findViewById(R.id.latitudeText);
        longitudeText = view.findViewById(R.id.longitudeText);
        satellite = view.findViewById(R.id.satellite);
        tvAccuracy = view.findViewById(R.id.tvAccuracy);
        tvSatellite = view.findViewById(R.id.tvSatellite);
        accuracy = view.findViewById(R.id.accuracy);
        startTxt = view.findViewById(R.id.startTxt);
        snackBar = view.findViewById(R.id.snackbar);
        startRoute = view.findViewById(R.id.startRoute);
        timeLayout = view.findViewById(R.id.timeLayout);
        bottomLayout = view.findViewById(R.id.bottomLayout);
        stopBackground = view.findViewById(R.id.stopBackground);
        tvSpeedUnit = view.findViewById(R.id.tvSpeedUnit);
        tvDistanceUnit = view.findViewById(R.id.tvDistanceUnit);
        tvAvgSpeedUnit = view.findViewById(R.id.tvAvgSpeedUnit);
        nativeAdLayout = view.findViewById(R.id.native_ad_container);
        avi = view.findViewById(R.id.avi);
        play = view.findViewById(R.id.play);
        adView = view.findViewById(R.id.adView);
        titleMaxSpeed = view.findViewById(R.id.titleMaxSpeed);
        maxSpeed = view.findViewById(R.id.tvMaxSpeed);
        titleAvgSpeed = view.findViewById(R.id.titleAverageSpeed);
        averageSpeed = view.findViewById(R.id.averageSpeed);
        titleDistance = view.findViewById(R.id.titleDistance);
        distance = view.findViewById(R.id.distance);
        refresh = view.findViewById(R.id.refresh);
        time = view.findViewById(R.id.time);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast fails unless the host is SpeedometerActivity. The activity is kept for starting
        // and stopping GpsServices.
        activity = (SpeedometerActivity) context;
        sharedPreferences = context.getSharedPreferences("speedometer_preferences", Context.MODE_PRIVATE);
        // Records under the speedometer key that the analog style is the one in use.
        sharedPreferences.edit().putString("speedometer", "analog").apply();
        dark_mode = sharedPreferences.getBoolean("darkMode", true);
        // Below API 23 permission is granted at install, so only newer versions ask at run time.
        // Request code 99 is matched in onRequestPermissionsResult, which then checks the location
        // setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 99);
            } else {
                new CheckLocationEnabled(context).checkLocationEnabled();
            }
        } else {
            new CheckLocationEnabled(context).checkLocationEnabled();
        }
        // Called either way. Without permission on API 23 and later it returns at once, and
        // onRequestPermissionsResult calls it again after a grant.
        requestLocationUpdate();
        ShowNativeAd showNativeAd = new ShowNativeAd(context);
        NativeBannerAd nativeBannerAd = new NativeBannerAd(context, getString(R.string.fb_main_native_banner));
        // If the Facebook native banner fails, the AdMob banner loads in its place. On success the
        // banner is inflated into the native ad container.
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                adView.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                showNativeAd.inflateNativeBannerAd(nativeBannerAd, nativeAdLayout);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
        routePaused = false;
        routeStarted = false;
        String bg_color, display_color;
        // Defaults depend on the theme: a black background with red text in dark mode, and skin
        // with burgundy text in light mode.
        if (dark_mode) {
            bg_color = sharedPreferences.getString("bgColor", "black");
            display_color = sharedPreferences.getString("displayColor", "red");
        } else {
            bg_color = sharedPreferences.getString("bgColor", "skin");
            display_color = sharedPreferences.getString("displayColor", "burgundy");
        }
        // Each colour sets the gradient and tints the time and bottom bars. Black sets only the
        // gradient, and an unknown value leaves the layout's own background.
        switch (bg_color) {
            case "lime":
                setLayoutBackground(R.drawable.limegreen_gradient_color, R.color.background_tint_lime);
                break;
            case "cyan":
                setLayoutBackground(R.drawable.cyan_color_gradient, R.color.background_tint_cyan);
                break;
            case "red":
                setLayoutBackground(R.drawable.red_color_gradient, R.color.background_tint_maroon);
                break;
            case "green":
                setLayoutBackground(R.drawable.green_color_gradient, R.color.background_tint_green);
                break;
            case "purple":
                setLayoutBackground(R.drawable.purple_color_gradient, R.color.background_tint_lightpurple);
                break;
            case "blue":
                setLayoutBackground(R.drawable.blue_color_gradient, R.color.background_tint_blue);
                break;
            case "skin":
                setLayoutBackground(R.drawable.skin_color_gradient, R.color.background_tint_skin);
                break;
            case "black":
                analogLayout.setBackgroundResource(R.drawable.black_color_gradient);
                break;
            default:
                break;
        }
        if (display_color != null) {
            // Sets one text colour plus a matching tint for the start and stop buttons. Green,
            // blue and purple take a lighter shade in dark mode and a darker one in light mode;
            // unknown values change nothing.
            switch (display_color) {
                case "red":
                    setMyBackground(R.color.textColor, R.color.background_tint_red);
                    break;
                case "yellow":
                    setMyBackground(R.color.colorYellow, R.color.background_tint_yellow);
                    break;
                case "brown":
                    setMyBackground(R.color.colorBrown, R.color.background_tint_brown);
                    break;
                case "aqua":
                    setMyBackground(R.color.colorAquaBlue, R.color.background_tint_aqua);
                    break;
                case "burgundy":
                    setMyBackground(R.color.colorBurgundy, R.color.background_tint_burgundy);
                    break;
                case "green_blue":
                    setMyBackground(R.color.colorDarkGreenBlue, R.color.background_tint_greenblue);
                    break;
                case "green":
                    if (dark_mode) {
                        setMyBackground(R.color.colorLimeGreen, R.color.background_tint_limegreen);
                    } else {
                        setMyBackground(R.color.colorDarkGreen, R.color.background_tint_darkgreen);
                    }
                    break;
                case "blue":
                    if (dark_mode) {
                        setMyBackground(R.color.colorSkyBlue, R.color.background_tint_skyblue);
                    } else {
                        setMyBackground(R.color.colorDarkBlue, R.color.background_tint_darkblue);
                    }
                    break;
                case "purple":
                    if (dark_mode) {
                        setMyBackground(R.color.colorPurple, R.color.background_tint_purple);
                    } else {
                        setMyBackground(R.color.colorDarkPurple, R.color.background_tint_darkpurple);
                    }
                    break;
            }
        }
        // Trip settings with their defaults: tyre size 14, alarm on, tank 35, current fuel 0 and
        // mileage 15.
        tyreSize = sharedPreferences.getFloat("tyreSize", 14);
        speedAlarm = sharedPreferences.getBoolean("speedAlarm", true);
        int fuelCapacity = sharedPreferences.getInt("fuelCapacity", 35);
        float currentFuel = sharedPreferences.getFloat("currentFuel", 0);
        mileage = sharedPreferences.getFloat("mileage", 15);
        // Each dial gets its own ImageIndicator built from a fresh needle drawable. requireNonNull
        // throws at once if the drawable cannot be loaded.
        Drawable pivotDrawable = Objects.requireNonNull(ContextCompat.getDrawable(context, R.drawable.needle));
        ImageIndicator indicator = new ImageIndicator(context, pivotDrawable);
        rpmMeter.setIndicator(indicator);
        Drawable pivotDrawable1 = Objects.requireNonNull(ContextCompat.getDrawable(context, R.drawable.needle));
        ImageIndicator indicator1 = new ImageIndicator(context, pivotDrawable1);
        imageSpeedometer.setIndicator(indicator1);
        Drawable pivotDrawable2 = Objects.requireNonNull(ContextCompat.getDrawable(context, R.drawable.needle));
        ImageIndicator indicator2 = new ImageIndicator(context, pivotDrawable2);
        fuelGauge.setIndicator(indicator2);
        // The speed dial is fixed at 0 to 200 in whatever unit is chosen.
        imageSpeedometer.setMaxSpeed(200);
        imageSpeedometer.speedTo(0);
        // The fuel dial's scale is range, not fuel. With mileage 15 and a tank of 35 the maximum
        // is 525, and 10 units of current fuel put the needle at 150.
        float maxRange = mileage * fuelCapacity;
        fuelRangeRemaining = currentFuel * mileage;
        fuelGauge.setMaxSpeed(maxRange);
        fuelGauge.speedTo((float) fuelRangeRemaining);
        String crntSpeedUnit = sharedPreferences.getString("speed_unit", "kilometers_per_hour");
        String unit = "km/h";
        if (crntSpeedUnit != null) {
            // Miles per hour clears isKilometers. Kilometres per hour and every other value set
            // it, so a non-matching value shows m/s while updateLocation still counts range in
            // kilometres.
            switch (crntSpeedUnit) {
                case "miles_per_hour":
                    unit = "mi/h";
                    isKilometers = false;
                    break;
                case "kilometers_per_hour":
                    isKilometers = true;
                    break;
                default:
                    unit = "m/s";
                    isKilometers = true;
                    break;
            }
        }
        String crntMode = sharedPreferences.getString("mode", "car");
        String maxSpeedText = "120";
        if (crntMode != null) {
            // Car and bike each read their own limit. Any other mode reads the walking limit and
            // hides the rpm and fuel dials.
            switch (crntMode) {
                case "car":
                    max_speed = sharedPreferences.getInt("carMaxSpeed", 120);
                    maxSpeedText = max_speed + "";
                    break;
                case "bike":
                    max_speed = sharedPreferences.getInt("bikeMaxSpeed", 100);
                    maxSpeedText = max_speed + "";
                    break;
                default:
                    max_speed = sharedPreferences.getInt("walkMaxSpeed", 10);
                    maxSpeedText = max_speed + "";
                    rpmMeter.setVisibility(View.GONE);
                    fuelGauge.setVisibility(View.GONE);
                    break;
            }
        }
        // Built here, after the views exist, but attached to gpsServiceUpdater only in onResume.
        // Each time it runs it recomputes the average speed and distance labels from Data.
        onGpsServiceUpdated = () -> {
            // The mode's limit is already in the unit the settings screen labels it with, so it is
            // shown as it is, as the alarm compares it.
            double maxSpeedInKilometers = max_speed;
            // avgSpeedSharedPreference holds the distance from Data, which the branches below
            // treat as metres.
            double avgSpeedSharedPreference = data.getDistance();
            double average_speed;
            // With auto_average on, the motion average is shown; otherwise the overall average is
            // shown.
            final boolean auto_average = sharedPreferences.getBoolean("auto_average", false);
            if (auto_average) {
                average_speed = data.getAverageSpeedMotion();
            } else {
                average_speed = data.getAverageSpeed();
            }
            String unit1 = "km/h";
            String unit2 = "m";
            final boolean isImperial = sharedPreferences.getString("speed_unit", "kilometers_per_hour").equals("miles_per_hour");
            // Miles: metres are turned into kilometres and then miles, so 5000 m becomes 5 ×
            // 0.62137119 ≈ 3.107 mi. The average speed is scaled by the same factor.
            if (isImperial) {
                unit1 = "mi/h";
                unit2 = "mi";
                avgSpeedSharedPreference = (avgSpeedSharedPreference / 1000) * 0.62137119;
                average_speed *= 0.62137119;
            } else {
                switch (sharedPreferences.getString("speed_unit", "kilometers_per_hour")) {
                    case "kilometers_per_hour":
                        unit1 = "km/h";
                        // Kilometres per hour: distances up to 1000 stay in metres and larger ones
                        // switch to kilometres, so 2500 m shows as 2.500 km.
                        if (avgSpeedSharedPreference <= 1000) {
                            unit2 = "m";
                        } else {
                            avgSpeedSharedPreference = avgSpeedSharedPreference / 1000;
                            unit2 = "km";
                        }
                        break;
                    // Any other unit shows metres and m/s; dividing by 3.6 turns 36 km/h into 10
                    // m/s.
                    default:
                        unit1 = "m/s";
                        unit2 = "m";
                        // The average from Data is in km/h.
                        average_speed /= 3.6;
                        break;
                }
            }
            try {
                // The default locale decides the digits and the decimal separator. Only numbers are
                // shown: the unit labels beside them show the units, and saveData appends those.
                maxSpeed.setText(String.format(Locale.getDefault(), "%.0f", maxSpeedInKilometers));
                SpannableString averageSpeedSpan = new SpannableString(String.format(Locale.getDefault(), "%.0f %s", average_speed, unit1));
                // The span shrinks the trailing space and unit to half size. Its start is the
                // total length minus the unit and the space.
                averageSpeedSpan.setSpan(new RelativeSizeSpan(0.5f), averageSpeedSpan.length() - unit1.length() - 1, averageSpeedSpan.length(), 0);
                averageSpeed.setText(averageSpeedSpan);
                String avgSpeedText = averageSpeed.getText().toString();
                // The format always puts a space before the unit, so this branch runs every time
                // and the view keeps only the rounded number: 42 km/h becomes 42.
                if (avgSpeedText.contains(" ")) {
                    String[] parts = avgSpeedText.split(" ");
                    String numericValue = parts[0];
                    averageSpeed.setText(numericValue);
                }
                // Always three decimals whatever the unit, so 250 m reads 250.000 and 2.5 km reads
                // 2.500.
                distance.setText(String.format(Locale.getDefault(), "%.3f", avgSpeedSharedPreference));
                tvDistanceUnit.setText(unit2);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        };
        mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and later, satellite status arrives through this callback.
            // onGpsStatusChanged repeats the same pause and resume rules for the legacy listener
            // that onResume adds.
            mGnssStatusCallback = new GnssStatus.Callback() {
                @Override
                public void onStarted() {
                    super.onStarted();
                    SpeedometerActivity activity = (SpeedometerActivity) context;
                    mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                }

                @Override
                public void onStopped() {
                    super.onStopped();
                    // When the GNSS engine stops while GPS is switched off, the user is asked to
                    // turn location on.
                    if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        new CheckLocationEnabled(context).checkLocationEnabled();
                    }
                }

                @Override
                public void onFirstFix(int ttffMillis) {
                    super.onFirstFix(ttffMillis);
                }

                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {
                    super.onSatelliteStatusChanged(status);
                    SpeedometerActivity activity = (SpeedometerActivity) context;
                    // Counts the satellites used in the fix against all reported ones and shows
                    // them as used/total, for example 7/12.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        int satelliteCount = status.getSatelliteCount();
                        int usedInFixCount = 0;
                        for (int i = 0; i < satelliteCount; i++) {
                            if (status.usedInFix(i)) {
                                usedInFixCount++;
                            }
                        }
                        String status_string = usedInFixCount + "/" + satelliteCount;
                        satellite.setText(status_string);
                        // No satellite in the fix while a trip is started: Data stops running, the
                        // service stops and accuracy is cleared. If the user had not paused,
                        // Paused is shown, the button is disabled at half alpha and the snackbar
                        // stays visible until satellites return.
                        if (usedInFixCount == 0 && routeStarted) {
                            startTxt.setText(playTxt);
                            play.setImageResource(R.drawable.play_icon);
                            data.setRunning(false);
                            activity.stopService(new Intent(activity.getBaseContext(), GpsServices.class));
                            accuracy.setText("");
                            firstFix = true;
                            if (routeStarted && !routePaused) {
                                startTxt.setText(paused);
                                startRoute.setEnabled(false);
                                startRoute.setClickable(false);
                                startRoute.setAlpha(0.5f);
                                snackBar.setVisibility(View.VISIBLE);
                            }
                        } else if (!data.isRunning() && routeStarted && !routePaused) {
                            data.setRunning(true);
                            // Setting the base to now minus the stored time makes the chronometer
                            // carry on, so a trip at 90000 ms resumes at 00:01:30.
                            time.setBase(SystemClock.elapsedRealtime() - data.getTime());
                            time.start();
                            data.setFirstTime(true);
                            try {
                                // From API 26 the service is started as a foreground service. An
                                // exception from either call is only printed, and the controls
                                // still switch to running.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                    activity.startService(new Intent(activity.getBaseContext(), GpsServices.class));
                                } else {
                                    activity.startForegroundService(new Intent(activity.getBaseContext(), GpsServices.class));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            startTxt.setText(pauseTxt);
                            play.setImageResource(R.drawable.pause_icon);
                            startRoute.setEnabled(true);
                            startRoute.setClickable(true);
                            startRoute.setAlpha(1);
                            snackBar.setVisibility(View.GONE);
                        }
                    }
                }
            };
            mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            // Registered only when permission is granted; otherwise onRequestPermissionsResult
            // registers it after a grant. Registration errors are printed.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                try {
                    mLocationManager.registerGnssStatusCallback(mGnssStatusCallback);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        // Initial labels: the mode limit, the chosen unit on the dial and on both speed labels,
        // and a zero time.
        maxSpeed.setText(maxSpeedText);
        tvSpeedUnit.setText(unit);
        tvAvgSpeedUnit.setText(unit);
        imageSpeedometer.setUnit(unit);
        time.setText("00:00:00");
        // Runs on each chronometer tick. While the trip is not running, isPair alternates between
        // ticks, so the stored time blinks on one tick and off the next.
        time.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            boolean isPair = true;
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                long time;
                // While running, the time since the base is written back into Data, where the JSON
                // saved by onPause and later resumes read it from.
                if (data.isRunning()) {
                    time = SystemClock.elapsedRealtime() - chronometer.getBase();
                    data.setTime(time);
                } else {
                    time = data.getTime();
                }
                // Splits milliseconds into hours, minutes and seconds: 3725000 ms gives h = 1, m =
                // 2, s = 5 and the text 01:02:05. Hours past 99 just widen the field.
                int h = (int) (time / 3600000);
                int m = (int) (time - h * 3600000) / 60000;
                int s = (int) (time - h * 3600000 - m * 60000) / 1000;
                String hh = h < 10 ? "0" + h : h + "";
                String mm = m < 10 ? "0" + m : m + "";
                String ss = s < 10 ? "0" + s : s + "";
                String time_n = hh + ":" + mm + ":" + ss;
                chronometer.setText(time_n);

                if (data.isRunning()) {
                    chronometer.setText(time_n);
                } else {
                    if (isPair) {
                        isPair = false;
                        chronometer.setText(time_n);
                    } else {
                        isPair = true;
                        chronometer.setText("");
                    }
                }
            }
        });
        // startRoute sets RouteStarted and resetData clears it, so true here means a trip was in
        // progress when this screen was last shown.
        boolean started_bool = sharedPreferences.getBoolean("RouteStarted", false);
        // While waiting, the spinner shows and the start button is disabled, so it cannot be
        // pressed before the automatic resume.
        if (started_bool) {
            avi.smoothToShow();
            startRoute.setEnabled(false);
            startRoute.setClickable(false);
            startRoute.setAlpha(0.5f);
        }
        // After 5 s the trip resumes on the UI thread: Data runs again from the saved time,
        // routeStarted is set, routePaused is cleared, the service starts and the button is
        // re-enabled. Nothing happens when RouteStarted was false.
        new Handler().postDelayed(() -> activity.runOnUiThread(() -> {
            if (started_bool) {
                data.setRunning(true);
                time.setBase(SystemClock.elapsedRealtime() - data.getTime());
                time.start();
                routeStarted = true;
                routePaused = false;
                data.setFirstTime(true);
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        activity.startService(new Intent(activity.getBaseContext(), GpsServices.class));
                    } else {
                        activity.startForegroundService(new Intent(activity.getBaseContext(), GpsServices.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startTxt.setText(pauseTxt);
                play.setImageResource(R.drawable.pause_icon);
                startRoute.setEnabled(true);
                startRoute.setClickable(true);
                startRoute.setAlpha(1);
                avi.smoothToHide();
            }
        }), 5000);
        // Order on each press: show the Facebook ad if it is loaded, else the AdMob ad if it is
        // loaded, else start or pause at once. With an ad, startRoute runs only after it is
        // dismissed or closed.
        startRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The AdMob fallback starts the route when it closes, however it was loaded.
                AdListener startOnClose = new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                        startRoute();
                    }
                };
                // Dismissal reloads the Facebook ad and then toggles the route. A load error
                // switches to the AdMob fallback with startOnClose.
                InterstitialAdListener interstitialAdListener = new AbstractAdListener() {
                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        super.onInterstitialDismissed(ad);
                        mInterstitialAd.loadAd();
                        startRoute();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        super.onError(ad, adError);
                        interstitialAd.setAdListener(startOnClose);
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                };
                // Each press requests a new Facebook load with the listener above before checking
                // whether an ad is ready.
                mInterstitialAd.loadAd(mInterstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
                if (mInterstitialAd.isAdLoaded()) {
                    mInterstitialAd.show();
                } else if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(startOnClose);
                    interstitialAd.show();
                } else {
                    startRoute();
                }
            }
        });
        // Saves the trip behind the same ad order as the start button, but only once a trip has
        // been started. Otherwise the press only requests a Facebook load.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The AdMob fallback saves the trip when it closes, however it was loaded.
                AdListener saveOnClose = new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                        saveData();
                    }
                };
                InterstitialAdListener interstitialAdListener = new AbstractAdListener() {
                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        super.onInterstitialDismissed(ad);
                        mInterstitialAd.loadAd();
                        saveData();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        super.onError(ad, adError);
                        interstitialAd.setAdListener(saveOnClose);
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                };
                mInterstitialAd.loadAd(mInterstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
                if (routeStarted) {
                    if (mInterstitialAd.isAdLoaded()) {
                        mInterstitialAd.show();
                    } else if (interstitialAd.isLoaded()) {
                        interstitialAd.setAdListener(saveOnClose);
                        interstitialAd.show();
                    } else {
                        saveData();
                    }
                }
            }
        });
    }

    /**
     * Toggles the trip. When Data is not running it starts or resumes; otherwise it pauses. It is
     * reached from the start button, either directly or after an interstitial closes.
     */
    private void startRoute() {
        if (!data.isRunning()) {
            data.setRunning(true);
            // Resuming keeps the elapsed time: the base is pushed back by the time stored in Data,
            // so a trip paused at five minutes continues from 00:05:00.
            time.setBase(SystemClock.elapsedRealtime() - data.getTime());
            time.start();
            routeStarted = true;
            if (routePaused)
                routePaused = false;
            data.setFirstTime(true);
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    activity.startService(new Intent(activity.getBaseContext(), GpsServices.class));
                } else {
                    activity.startForegroundService(new Intent(activity.getBaseContext(), GpsServices.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            startTxt.setText(pauseTxt);
            play.setImageResource(R.drawable.pause_icon);
            // Persisted so that the next view creation resumes the trip by itself after 5 s.
            sharedPreferences.edit().putBoolean("RouteStarted", true).apply();
            // The start address is looked up 3 s later from the latest fix, taking the first of up
            // to 10 results with a non-empty first address line. Geocoding errors are printed and
            // the address stays as it was.
            new Handler().postDelayed(() -> {
                Geocoder geocoder1 = new Geocoder(activity.getBaseContext(), Locale.getDefault());
                List<Address> addresses1;
                try {
                    addresses1 = geocoder1.getFromLocation(location.getLatitude(), location.getLongitude(), 10);
                    // Once started is 1, later resumes do not replace the start address;
                    // resetData clears it for the next trip.
                    if (started < 1 && addresses1 != null && addresses1.size() > 0) {
                        for (int i = 0; i < addresses1.size(); i++) {
                            Address address = addresses1.get(i);
                            String address1 = address.getAddressLine(0);
                            if (address1 != null && !address1.equals("")) {
                                String startLocation = address1;
                                startLoc = startLocation;
                                started = 1;
                                break;
                            }
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                }
            }, 3000);
        } else {
            // Pause: routePaused keeps the satellite callbacks from resuming and the service
            // stops. The chronometer keeps ticking, but because Data is not running it shows the
            // stored time blinking.
            routePaused = true;
            firstFix = true;
            data.setRunning(false);
            activity.stopService(new Intent(activity.getBaseContext(), GpsServices.class));
            startTxt.setText("Resume");
            play.setImageResource(R.drawable.play_icon);
        }
    }

    /**
     * Registers this fragment for raw GPS updates with no minimum time or distance, and the fused
     * client with locationRequest on the calling thread's looper. On API 23 and later it does
     * nothing without fine location permission.
     */
    private void requestLocationUpdate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            LocationServices.getFusedLocationProviderClient(context)
                    .requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
        } else {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            LocationServices.getFusedLocationProviderClient(context)
                    .requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
        }
    }

    /**
     * Ends a trip after saving. It stops the timer, restores labels for the chosen unit and mode,
     * clears the route flags, replaces Data and the updater, clears RouteStarted, stops the
     * service and rebuilds the view.
     */
    private void resetData() {
        time.stop();
        String unit = "km/h";
        String crntSpeedUnit = sharedPreferences.getString("speed_unit", "kilometers_per_hour");
        if (crntSpeedUnit != null) {
            switch (crntSpeedUnit) {
                case "miles_per_hour":
                    unit = "mi/h";
                    break;
                case "kilometers_per_hour":
                    break;
                default:
                    unit = "m/s";
                    break;
            }
        }
        String crntMode = sharedPreferences.getString("mode", "car");
        String maxSpeed1 = "120";
        if (crntMode != null) {
            switch (crntMode) {
                case "car":
                    maxSpeed1 = sharedPreferences.getInt("carMaxSpeed", 120) + "";
                    break;
                case "bike":
                    maxSpeed1 = sharedPreferences.getInt("bikeMaxSpeed", 100) + "";
                    break;
                default:
                    maxSpeed1 = sharedPreferences.getInt("walkMaxSpeed", 10) + "";
                    break;
            }
        }
        routeStarted = false;
        routePaused = false;
        // The next trip looks up its own start address.
        started = 0;
        maxSpeed.setText(maxSpeed1);
        tvSpeedUnit.setText(unit);
        averageSpeed.setText("0");
        tvAvgSpeedUnit.setText(unit);
        distance.setText("0");
        time.setText("00:00:00");
        startTxt.setText(playTxt);
        imageSpeedometer.speedTo(0);
        play.setImageResource(R.drawable.play_icon);
        startRoute.setEnabled(true);
        startRoute.setClickable(true);
        startRoute.setAlpha(1);
        snackBar.setVisibility(View.GONE);
        // A new Data discards the saved trip. The detach and attach below rebuild the view, and
        // its onCreateView makes yet another Data.
        data = new Data();
        gpsServiceUpdater = new GpsServiceUpdater();
        gpsServiceUpdater.setOnGpsServiceUpdate(onGpsServiceUpdated);
        sharedPreferences.edit().putBoolean("RouteStarted", false).apply();
        // The service stops after RouteStarted is cleared. The fragment transaction that follows
        // destroys and recreates the view, so onViewCreated applies the settings again.
        activity.stopService(new Intent(activity.getBaseContext(), GpsServices.class));
        ((SpeedometerActivity) context).getSupportFragmentManager().beginTransaction()
                .detach(this).attach(this).commit();
    }


    /**
     * Builds a trip record from what the labels show, appends the unit labels, stamps the current
     * date and time, resolves a stop address and inserts the row through DatabaseHelper. It always
     * ends with resetData, whether or not the insert succeeded.
     */
    @SuppressLint("SimpleDateFormat")
    private void saveData() {
        String duration = time.getText().toString();
        String distance_covered = distance.getText().toString();
        String distance_covered_unit = tvDistanceUnit.getText().toString();
        String max_speed = maxSpeed.getText().toString();
        String avg_speed = averageSpeed.getText().toString();
        String speed_unit = tvSpeedUnit.getText().toString();
        // The labels hold bare numbers, so units are appended here: the distance gets the distance
        // unit and both speeds get the speed unit.
        distance_covered = distance_covered + " " + distance_covered_unit;
        max_speed = max_speed + " " + speed_unit;
        // The date is a two-digit year, month and day. The time is a 12-hour clock with hours 00
        // to 11 and an AM/PM marker, in the default locale.
        final String date = new SimpleDateFormat("yy-MM-dd", Locale.getDefault()).format(new Date());
        Date t = Calendar.getInstance().getTime();
        @SuppressLint("SimpleDateFormat") final String time = new SimpleDateFormat("KK:mm a", Locale.getDefault()).format(t);
        avg_speed = avg_speed + " " + speed_unit;
        DatabaseHelper db = new DatabaseHelper(context);
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        Location location1;
        // Prefers the latest fix and falls back to the last one counted by updateLocation. With
        // neither, the stop address stays Unknown.
        if (location != null) {
            location1 = location;
        } else {
            location1 = previousLocation;
        }
        List<Address> addresses = null;
        stopLoc = "Unknown";
        try {
            if (location1 != null) {
                // Takes the first of up to 10 results with a non-empty first address line. If
                // every line is empty or the lookup throws, Unknown remains.
                addresses = geocoder.getFromLocation(location1.getLatitude(), location1.getLongitude(), 10);
                if (addresses != null && addresses.size() > 0) {
                    for (int i = 0; i < addresses.size(); i++) {
                        Address address = addresses.get(i);
                        String address1 = address.getAddressLine(0);
                        if (address1 != null && !address1.matches("")) {
                            stopLoc = address1;
                            break;
                        } else {
                            stopLoc = "Unknown";
                        }
                    }
                }
            } else {
                stopLoc = "Unknown";
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        // insert_trip reports success as a boolean. A failure only shows a toast, and the trip is
        // still cleared below.
        if (db.insert_trip(startLoc, stopLoc, duration, date, time, avg_speed, max_speed, distance_covered)) {
            Log.d("success", "Trip saved successfully");
        } else {
            Toast.makeText(context, "Something went wrong!", Toast.LENGTH_SHORT).show();
        }
        resetData();
    }

    /**
     * Sets the layout's gradient drawable, passed in as color, and tints the time and bottom bars.
     * Tint lists need API 21, so older versions get the gradient only.
     */
    private void setLayoutBackground(int color, int background_tint) {
        analogLayout.setBackgroundResource(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            timeLayout.setBackgroundTintList(AppCompatResources.getColorStateList(context, background_tint));
            bottomLayout.setBackgroundTintList(AppCompatResources.getColorStateList(context, background_tint));
        }
    }

    /**
     * Applies one text colour to every label and value, and tints the start and stop buttons. In
     * light mode the start text and icon are set to white.
     */
    private void setMyBackground(int color, int background_tint) {
        tvLat.setTextColor(ContextCompat.getColor(context, color));
        tvLon.setTextColor(ContextCompat.getColor(context, color));
        latitudeText.setTextColor(ContextCompat.getColor(context, color));
        longitudeText.setTextColor(ContextCompat.getColor(context, color));
        tvAccuracy.setTextColor(ContextCompat.getColor(context, color));
        accuracy.setTextColor(ContextCompat.getColor(context, color));
        tvSatellite.setTextColor(ContextCompat.getColor(context, color));
        satellite.setTextColor(ContextCompat.getColor(context, color));
        titleMaxSpeed.setTextColor(ContextCompat.getColor(context, color));
        maxSpeed.setTextColor(ContextCompat.getColor(context, color));
        titleAvgSpeed.setTextColor(ContextCompat.getColor(context, color));
        averageSpeed.setTextColor(ContextCompat.getColor(context, color));
        titleDistance.setTextColor(ContextCompat.getColor(context, color));
        distance.setTextColor(ContextCompat.getColor(context, color));
        time.setTextColor(ContextCompat.getColor(context, color));
        tvSpeedUnit.setTextColor(ContextCompat.getColor(context, color));
        tvDistanceUnit.setTextColor(ContextCompat.getColor(context, color));
        tvAvgSpeedUnit.setTextColor(ContextCompat.getColor(context, color));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startRoute.setBackgroundTintList(AppCompatResources.getColorStateList(context, background_tint));
            stopBackground.setBackgroundTintList(AppCompatResources.getColorStateList(context, background_tint));
            if (!dark_mode) {
                play.setImageTintList(AppCompatResources.getColorStateList(context, R.color.white));
            }
        }
        if (!dark_mode) {
            startTxt.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    /**
     * Shows a dialog listing the trip values passed in, together with the fragment's current
     * startLoc and stopLoc. OK only dismisses it.
     */
    private void showTripRecord(String duration, String distance_covered, String max_speed, String avg_speed, String date, String time) {
        AlertDialog dialog1 = new AlertDialog.Builder(context).create();
        View view1 = getLayoutInflater().inflate(R.layout.trip_data, null, false);
        TextView duration1 = view1.findViewById(R.id.duration);
        TextView distance1 = view1.findViewById(R.id.distance);
        TextView date1 = view1.findViewById(R.id.date);
        TextView time1 = view1.findViewById(R.id.time);
        TextView avgSpeed = view1.findViewById(R.id.avgSpeed);
        TextView maxSpeed = view1.findViewById(R.id.maxSpeed);
        TextView startLoc1 = view1.findViewById(R.id.startLoc);
        TextView stopLoc1 = view1.findViewById(R.id.stopLoc);
        duration1.setText("Duration :" + duration);
        distance1.setText("Distance: " + distance_covered);
        date1.setText("Date: " + date);
        time1.setText("Time: " + time);
        avgSpeed.setText("Avg Speed: " + avg_speed);
        maxSpeed.setText("Max Speed: " + max_speed);
        startLoc1.setText("Start Loc: " + startLoc);
        stopLoc1.setText("Stop Loc: " + stopLoc);
        dialog1.setTitle("Trip Record!");
        dialog1.setView(view1);
        dialog1.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (dialog, which) -> dialog.dismiss());
        dialog1.show();
    }

    /**
     * Returns whichever Data is current. A reference held across a reset or onResume may no longer
     * be the live instance.
     */
    public static Data getData() {
        return data;
    }

    /**
     * True when the range left is at or below lowFuelWarning, so zero range against a zero
     * threshold counts as low.
     */
    private boolean isFuelLow() {
        return lowFuelWarning >= fuelRangeRemaining;
    }

    /**
     * Subtracts the distance moved since the previous fix from the fuel range and saves the
     * matching fuel amount. The range survives restarts through the currentFuel preference.
     */
    private void updateLocation(Location location) {
        double distance = 0.0;
        if (previousLocation != null) {
            // distanceTo gives metres: 250 m becomes 0.25 km, or about 0.155 mi when isKilometers
            // is false. The first fix has no previous fix and counts as zero.
            distance = location.distanceTo(previousLocation);

            if (isKilometers)
                distance = distance / 1000;

            else
                distance = distance * 0.00062137;
        }
        previousLocation = location;
        // Clamped so the range never goes negative: 0.3 left and a step of 0.5 leave 0.
        if (distance >= fuelRangeRemaining) {
            fuelRangeRemaining = 0;
        } else {
            fuelRangeRemaining -= distance;
        }
        fuelGauge.speedTo((float) fuelRangeRemaining);
        // Fuel is the range divided by mileage. A range of 149.75 at mileage 15 saves about 9.98,
        // which onViewCreated turns back into range.
        float currentFuel = (float) fuelRangeRemaining / mileage;
        sharedPreferences.edit().putFloat("currentFuel", currentFuel).apply();
    }

    /**
     * Restores trip state unless a trip is running, reattaches the update listener and
     * re-registers GPS updates and the legacy status listener. It also checks the location setting
     * and resumes a paused alarm.
     */
    @Override
    public void onResume() {
        super.onResume();
        firstFix = true;
        // A running trip keeps its live Data; otherwise the JSON saved by onPause replaces it.
        if (!data.isRunning()) {
            Gson gson = new Gson();
            data = gson.fromJson(sharedPreferences.getString("data", ""), Data.class);
        }
        if (gpsServiceUpdater == null) {
            gpsServiceUpdater = new GpsServiceUpdater();
        }
        // Covers the case where nothing was restored, so later code can rely on a non-null Data.
        if (data == null) {
            data = new Data();
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The update listener built in onViewCreated is attached here, when location
            // permission is granted.
            gpsServiceUpdater.setOnGpsServiceUpdate(onGpsServiceUpdated);
        }
        // GPS updates come every 500 ms with no distance threshold. Devices without a GPS provider
        // only get a warning in the log.
        if (mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0, this);
            }
        } else {
            Log.w("SpeedometerActivity", "No GPS location provider found. GPS data display will not be available.");
        }
        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            new CheckLocationEnabled(context).checkLocationEnabled();
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The legacy status listener is added here and removed in onPause, alongside the GNSS
            // callback on newer versions.
            mLocationManager.addGpsStatusListener(AnalogFragment.this);
        }
        // An alarm that onPause paused sounds again; the next fix under the limit stops it.
        if (mediaPlayer != null && isPlaying) {
            mediaPlayer.start();
        }
    }

    /**
     * Stops GPS updates and the legacy status listener, saves Data as JSON for onResume, and
     * pauses the alarm without clearing isPlaying. The fused updates and the service keep running.
     */
    @Override
    public void onPause() {
        super.onPause();
        mLocationManager.removeUpdates(this);
        mLocationManager.removeGpsStatusListener(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        editor.putString("data", gson.toJson(data));
        editor.apply();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The GNSS callback registered with this view goes with it.
        if (mGnssStatusCallback != null) {
            mLocationManager.unregisterGnssStatusCallback(mGnssStatusCallback);
        }
    }

    /**
     * Stopping the service and the fused updates here means neither outlives the fragment. The
     * alarm player is released as well.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.stopService(new Intent(activity.getBaseContext(), GpsServices.class));
        LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(locationCallback);
        if (mediaPlayer != null)
            mediaPlayer.release();
    }

    /**
     * Handles the answer to request 99 from onViewCreated. On a grant it checks the location
     * setting, starts location updates and registers the GNSS callback that onViewCreated skipped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 99) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
                new CheckLocationEnabled(context).checkLocationEnabled();
                requestLocationUpdate();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        mLocationManager.registerGnssStatusCallback(mGnssStatusCallback);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Legacy satellite status path with the same rules as the GNSS callback. It shows used/total,
     * stops a started trip when no satellite is in the fix, and resumes it when satellites return
     * unless the user paused.
     */
    @Override
    public void onGpsStatusChanged(int event) {
        switch (event) {
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                SpeedometerActivity activity = (SpeedometerActivity) context;
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // A new GpsStatus is read each time. A null result shows 0/0 and is treated
                    // like having no satellites.
                    GpsStatus gpsStatus = mLocationManager.getGpsStatus(null);
                    int usedSatellites = 0;
                    int totalSatellites = 0;
                    if (gpsStatus != null) {
                        Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
                        for (GpsSatellite satellite : satellites) {
                            totalSatellites++;
                            if (satellite.usedInFix()) {
                                usedSatellites++;
                            }
                        }
                    }
                    String status_string = usedSatellites + "/" + totalSatellites;
                    satellite.setText(status_string);
                    if (usedSatellites == 0 && routeStarted) {
                        startTxt.setText(playTxt);
                        play.setImageResource(R.drawable.play_icon);
                        data.setRunning(false);
                        activity.stopService(new Intent(activity.getBaseContext(), GpsServices.class));
                        accuracy.setText("");
                        firstFix = true;
                        if (routeStarted && !routePaused) {
                            startTxt.setText(paused);
                            startRoute.setEnabled(false);
                            startRoute.setClickable(false);
                            startRoute.setAlpha(0.5f);
                            snackBar.setVisibility(View.VISIBLE);
                        }
                    } else if (!data.isRunning() && routeStarted && !routePaused) {
                        data.setRunning(true);
                        time.setBase(SystemClock.elapsedRealtime() - data.getTime());
                        time.start();
                        data.setFirstTime(true);
                        try {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                activity.startService(new Intent(activity.getBaseContext(), GpsServices.class));
                            } else {
                                activity.startForegroundService(new Intent(activity.getBaseContext(), GpsServices.class));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        startTxt.setText(pauseTxt);
                        play.setImageResource(R.drawable.pause_icon);
                        startRoute.setEnabled(true);
                        startRoute.setClickable(true);
                        startRoute.setAlpha(1);
                        snackBar.setVisibility(View.GONE);
                    }
                }
                break;
            // An engine stop while GPS is disabled prompts the user to enable location.
            case GpsStatus.GPS_EVENT_STOPPED:
                if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    new CheckLocationEnabled(context).checkLocationEnabled();
                }
                break;
        }
    }

    /**
     * Handles each fix: the accuracy label, speed dial, alarm, tyre-revolution dial, fuel range
     * and coordinates. Fixes without a speed update only the accuracy and the coordinates.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        // Accuracy is in metres and is shown in feet for miles per hour: 5 m shows as 16 ft, with
        // the unit at three-quarter size.
        if (location.hasAccuracy()) {
            double accuracy_value = location.getAccuracy();
            String accuracy_unit = "m";
            final boolean isImperial = sharedPreferences.getString("speed_unit", "kilometers_per_hour").equals("miles_per_hour");
            if (isImperial) {
                accuracy_value = location.getAccuracy() * 3.28084;
                accuracy_unit = "ft";
            }
            try {
                SpannableString accuracy_span = new SpannableString(String.format(Locale.getDefault(), "%.0f %s", accuracy_value, accuracy_unit));
                accuracy_span.setSpan(new RelativeSizeSpan(0.75f), accuracy_span.length() - accuracy_unit.length() - 1, accuracy_span.length(), 0);
                accuracy.setText(accuracy_span);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // Any fix with accuracy clears firstFix, and a fix without accuracy sets it again.
            if (firstFix) {
                firstFix = false;
            }
        } else {
            firstFix = true;
        }
        if (location.hasSpeed()) {
            // Speed arrives in m/s and is first turned into km/h. 10 m/s is 36 km/h, which the
            // unit branches show as 36 km/h, about 22.37 mi/h or about 10 m/s.
            double speed = location.getSpeed() * 3.6;
            double tyreRotation = 0;
            double tyreTempCircumference = 3.14 * tyreSize;
            String unit = "km/h";
            String crntSpeedUnit = sharedPreferences.getString("speed_unit", "kilometers_per_hour");
            if (crntSpeedUnit != null) {
                switch (crntSpeedUnit) {
                    case "miles_per_hour":
                        unit = "mi/h";
                        speed = speed * 0.62137119;
                        // Each branch turns the displayed speed into metres per minute: 1 mi/h is
                        // 26.8224, 1 km/h about 16.667 and 1 m/s is 60. For example, 36 km/h is
                        // 600 m/min; with tyre size 14 the circumference is 43.96, giving about
                        // 13.6, and the rpm dial shows 13.
                        tyreRotation = speed * 26.8224;
                        break;
                    case "kilometers_per_hour":
                        tyreRotation = speed * 16.6666666667;
                        break;
                    default:
                        unit = "m/s";
                        speed = speed * 0.27777777;
                        tyreRotation = speed * 60;
                        break;
                }
            }
            // The speed dial moves only during an unpaused trip. The alarm and the other dials
            // below update on every fix that has a speed.
            if (routeStarted && !routePaused) {
                imageSpeedometer.speedTo((float) speed);
            }
            // tyre revolutions derived from speed and tyre circumference
            tyreRotation /= tyreTempCircumference;
            imageSpeedometer.setUnit(unit);
            // The limit is compared in the displayed unit. Above it, with the alarm enabled, one
            // looping player is created; at or below it, a playing alarm is stopped and released.
            if (speed > max_speed) {
                if (speedAlarm && !isPlaying) {
                    mediaPlayer = MediaPlayer.create(context, R.raw.fire_alarm);
                    mediaPlayer.start();
                    mediaPlayer.setLooping(true);
                    isPlaying = true;
                }
            } else {
                if (mediaPlayer != null && isPlaying) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    isPlaying = false;
                }
            }
            // The int cast truncates the value, and the rpm dial's maximum is set to 70 on each
            // fix.
            rpmMeter.speedTo((int) tyreRotation);
            rpmMeter.setMaxSpeed(70);
            // Only fixes that carry a speed advance the fuel range.
            updateLocation(location);
        }
        String latitude = Double.toString(location.getLatitude());
        String longitude = Double.toString(location.getLongitude());
        latitudeText.setText(latitude);
        longitudeText.setText(longitude);
    }

    /**
     * Provider changes need no action here. GPS being off is checked in onResume and when the
     * satellite engine reports a stop.
     */
    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
