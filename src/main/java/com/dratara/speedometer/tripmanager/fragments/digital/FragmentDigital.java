/*
 * Shows a live digital speedometer and trip timer and records finished trips. GPS fixes reach
 * onLocationChanged, which updates speed, accuracy, coordinates and a looping speed alarm.
 * Satellite-status callbacks count the satellites used in the fix and suspend or resume the timer
 * and the GpsServices background service. toggleTrip starts and pauses a trip, and the static
 * tripState holds its running flag and elapsed time; onPause saves it as JSON through AppSettings
 * and onResume reads it back. saveTrip writes the on-screen figures and a geocoded address through
 * DatabaseHelper, then resets everything and detaches and re-attaches the fragment so its view is
 * rebuilt.
 */
package com.dratara.speedometer.tripmanager.fragments.digital;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dratara.speedometer.tripmanager.App;
import com.dratara.speedometer.tripmanager.CheckLocationEnabled;
import com.dratara.speedometer.tripmanager.DatabaseHelper;
import com.dratara.speedometer.tripmanager.GpsServiceUpdater;
import com.dratara.speedometer.tripmanager.OnGpsServiceUpdated;
import com.dratara.speedometer.tripmanager.R;
import com.dratara.speedometer.tripmanager.service.GpsServices;
import com.wang.avi.AVLoadingIndicatorView;

import databinding.FragmentDigitalBinding;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import listeners.ButtonClickListener;
import listeners.DelayedActionTask;
import listeners.DelayedTickTask;
import listeners.GpsCallbackAdapter;

import settings.AppSettings;

import trip.TripState;
import trip.TripStateAdapter;

/**
 * Acts as its own LocationListener for GPS fixes and as a GpsStatus.Listener for satellite events
 * through onGpsStatusChanged. The provider-enabled, provider-disabled and status callbacks are
 * empty.
 */
public class FragmentDigital extends Fragment implements LocationListener, GpsStatus.Listener {

    /**
     * appContext is the application context from App.getContext(). activityContext and
     * mainActivity are the same host object, set in onAttach, and stay null until it runs.
     */
    public Context appContext;
    public Context activityContext;
    public AppCompatActivity mainActivity;
    /**
     * Fetched in onCreate and fetched again on API 24+ in onViewCreated. It serves both the plain
     * GPS requests and the GNSS status registration.
     */
    public LocationManager locationManager;
    /**
     * The same callback object is passed to requestLocationUpdates and to removeLocationUpdates in
     * onDestroy, because the fused client matches a removal by callback identity.
     */
    public LocationCallback fusedLocationCallback;
    public LocationRequest locationRequest;
    /**
     * Stays null until onViewCreated assigns a GpsCallbackAdapter. Any earlier
     * setOnGpsServiceUpdate call therefore passes null.
     */
    public OnGpsServiceUpdated locationCallback;
    public FragmentDigitalBinding binding;
    /**
     * tripRunning means the user has started a trip, and tripPaused means the user paused it.
     * tripState.running instead tracks whether the timer and service are actually live, so a
     * satellite loss clears it while tripRunning stays true.
     */
    public boolean tripPaused;
    public boolean tripRunning;
    /**
     * Limit in the displayed speed unit, chosen from the vehicle mode. onLocationChanged compares
     * the converted speed against it, so both are in the same unit.
     */
    public int speedLimit;
    /**
     * Set whenever accuracy is lost, on each pause and on each resume. It is cleared by the next
     * fix that has an accuracy value.
     */
    public boolean needsFirstFix;
    /**
     * Static, so every instance of this fragment shares one trip. onCreateView replaces it,
     * onResume may replace it from JSON, and saveTrip replaces it again.
     */
    public static TripState tripState;
    public GpsServiceUpdater locationSource;
    public String tripName = "";
    public String address = "";
    /**
     * Read once in onViewCreated, so a change to the setting takes effect only after the view is
     * recreated.
     */
    public boolean alarmEnabled;
    public MediaPlayer alarmPlayer;
    /**
     * lastLocation is any non-null fix, while lastKnownLocation is updated only by fixes that
     * carry a speed. saveTrip geocodes the first of them and falls back to the second.
     */
    public Location lastLocation, lastKnownLocation;
    public boolean alarmPlaying = false;
    public int pendingCount = 0;
    /**
     * Only this handler and runnable pair is kept, so that onDestroyView can cancel the two-second
     * task.
     */
    public Handler uiHandler;
    public Runnable updateRunnable;
    /**
     * Null until a load succeeds, and set back to null when a load fails.
     */
    public InterstitialAd interstitialAd;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activityContext = context;
        mainActivity = (AppCompatActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = App.getContext();
        locationManager = (LocationManager) activityContext.getSystemService(Context.LOCATION_SERVICE);
        locationRequest = LocationRequest.create();

        // High accuracy with a 10 s interval and a 2 s fastest interval, so fused results may
        // arrive every 2 s when another client asks for faster updates.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(2000L);

        // The body is empty, so fused results are dropped. Speed and position on screen come only
        // from onLocationChanged.
        fusedLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent and not attached; the fragment manager adds the returned root
        // to the container.
        View view = inflater.inflate(R.layout.digital_fragment, null, false);

        // Holds the id being looked up, so the exception below can name whichever child was
        // missing.
        int id;

        // Each required child is looked up in order; the first missing one is reported below
        lookup:
        {
            id = R.id.accuracy;
            TextView accuracy = ViewBindings.findChildViewById(view, id);
            if (accuracy == null) break lookup;
            id = R.id.adaptive_banner_container;
            FrameLayout adaptiveBannerContainer = ViewBindings.findChildViewById(view, id);
            if (adaptiveBannerContainer == null) break lookup;
            id = R.id.averageSpeed;
            TextView averageSpeed = ViewBindings.findChildViewById(view, id);
            if (averageSpeed == null) break lookup;
            id = R.id.averageSpeedLayout;
            ConstraintLayout averageSpeedLayout = ViewBindings.findChildViewById(view, id);
            if (averageSpeedLayout == null) break lookup;
            id = R.id.avi;
            AVLoadingIndicatorView avi = ViewBindings.findChildViewById(view, id);
            if (avi == null) break lookup;
            id = R.id.bottomBorder;
            View bottomBorder = ViewBindings.findChildViewById(view, id);
            if (bottomBorder == null) break lookup;
            id = R.id.bottomLayout;
            ConstraintLayout bottomLayout = ViewBindings.findChildViewById(view, id);
            if (bottomLayout == null) break lookup;
            id = R.id.bottomLine;
            View bottomLine = ViewBindings.findChildViewById(view, id);
            if (bottomLine == null) break lookup;
            id = R.id.bottomTopBorder;
            View bottomTopBorder = ViewBindings.findChildViewById(view, id);
            if (bottomTopBorder == null) break lookup;
            id = R.id.buttonsLayout;
            ConstraintLayout buttonsLayout = ViewBindings.findChildViewById(view, id);
            if (buttonsLayout == null) break lookup;
            id = R.id.currentSpeedLayout;
            ConstraintLayout currentSpeedLayout = ViewBindings.findChildViewById(view, id);
            if (currentSpeedLayout == null) break lookup;
            id = R.id.distance;
            TextView distance = ViewBindings.findChildViewById(view, id);
            if (distance == null) break lookup;
            id = R.id.distanceLayout;
            ConstraintLayout distanceLayout = ViewBindings.findChildViewById(view, id);
            if (distanceLayout == null) break lookup;
            id = R.id.latitudeText;
            TextView latitudeText = ViewBindings.findChildViewById(view, id);
            if (latitudeText == null) break lookup;
            id = R.id.longitudeText;
            TextView longitudeText = ViewBindings.findChildViewById(view, id);
            if (longitudeText == null) break lookup;
            id = R.id.maxSpeedLayout;
            ConstraintLayout maxSpeedLayout = ViewBindings.findChildViewById(view, id);
            if (maxSpeedLayout == null) break lookup;
            // The root is the inflated view itself, so it needs no lookup. A root of any other
            // type would throw ClassCastException here.
            ConstraintLayout main = (ConstraintLayout) view;
            id = R.id.satellite;
            TextView satellite = ViewBindings.findChildViewById(view, id);
            if (satellite == null) break lookup;
            id = R.id.snackBar;
            LinearLayout snackBar = ViewBindings.findChildViewById(view, id);
            if (snackBar == null) break lookup;
            id = R.id.startRoute;
            ImageView startRoute = ViewBindings.findChildViewById(view, id);
            if (startRoute == null) break lookup;
            id = R.id.stopRoute;
            ImageView stopRoute = ViewBindings.findChildViewById(view, id);
            if (stopRoute == null) break lookup;
            id = R.id.time;
            Chronometer time = ViewBindings.findChildViewById(view, id);
            if (time == null) break lookup;
            id = R.id.titleAverageSpeed;
            TextView titleAverageSpeed = ViewBindings.findChildViewById(view, id);
            if (titleAverageSpeed == null) break lookup;
            id = R.id.titleCurrentSpeed;
            TextView titleCurrentSpeed = ViewBindings.findChildViewById(view, id);
            if (titleCurrentSpeed == null) break lookup;
            id = R.id.titleDistance;
            TextView titleDistance = ViewBindings.findChildViewById(view, id);
            if (titleDistance == null) break lookup;
            id = R.id.titleMaxSpeed;
            TextView titleMaxSpeed = ViewBindings.findChildViewById(view, id);
            if (titleMaxSpeed == null) break lookup;
            id = R.id.topLayout;
            ConstraintLayout topLayout = ViewBindings.findChildViewById(view, id);
            if (topLayout == null) break lookup;
            id = R.id.topLine;
            View topLine = ViewBindings.findChildViewById(view, id);
            if (topLine == null) break lookup;
            id = R.id.topSpace;
            View topSpace = ViewBindings.findChildViewById(view, id);
            if (topSpace == null) break lookup;
            id = R.id.tvAccuracy;
            TextView tvAccuracy = ViewBindings.findChildViewById(view, id);
            if (tvAccuracy == null) break lookup;
            id = R.id.tvAvgSpeedUnit;
            TextView tvAvgSpeedUnit = ViewBindings.findChildViewById(view, id);
            if (tvAvgSpeedUnit == null) break lookup;
            id = R.id.tvDistanceUnit;
            TextView tvDistanceUnit = ViewBindings.findChildViewById(view, id);
            if (tvDistanceUnit == null) break lookup;
            id = R.id.tvLat;
            TextView tvLat = ViewBindings.findChildViewById(view, id);
            if (tvLat == null) break lookup;
            id = R.id.tvLon;
            TextView tvLon = ViewBindings.findChildViewById(view, id);
            if (tvLon == null) break lookup;
            id = R.id.tvMaxSpeed;
            TextView tvMaxSpeed = ViewBindings.findChildViewById(view, id);
            if (tvMaxSpeed == null) break lookup;
            id = R.id.tvMaxSpeedUnit;
            TextView tvMaxSpeedUnit = ViewBindings.findChildViewById(view, id);
            if (tvMaxSpeedUnit == null) break lookup;
            id = R.id.tvSatellite;
            TextView tvSatellite = ViewBindings.findChildViewById(view, id);
            if (tvSatellite == null) break lookup;
            id = R.id.tvSpeed;
            TextView tvSpeed = ViewBindings.findChildViewById(view, id);
            if (tvSpeed == null) break lookup;
            id = R.id.tvSpeedUnit;
            TextView tvSpeedUnit = ViewBindings.findChildViewById(view, id);
            if (tvSpeedUnit == null) break lookup;

            // Reached only when every lookup above found its view. The root is passed both as
            // rootView and as main.
            binding = new FragmentDigitalBinding(main, accuracy, adaptiveBannerContainer, averageSpeed,
                    averageSpeedLayout, avi, bottomBorder, bottomLayout, bottomLine,
                    bottomTopBorder, buttonsLayout, currentSpeedLayout, distance, distanceLayout,
                    latitudeText, longitudeText, maxSpeedLayout, main, satellite,
                    snackBar, startRoute, stopRoute, time,
                    titleAverageSpeed, titleCurrentSpeed, titleDistance, titleMaxSpeed, topLayout,
                    topLine, topSpace, tvAccuracy, tvAvgSpeedUnit, tvDistanceUnit,
                    tvLat, tvLon, tvMaxSpeed, tvMaxSpeedUnit, tvSatellite,
                    tvSpeed, tvSpeedUnit);

            // Each new view starts with a fresh TripState. A stored state is read back from JSON
            // later, when tripState.running is clear.
            tripState = new TripState();

            // A fresh updater for each new view. On a first creation locationCallback is still
            // null here; onViewCreated registers the real callback.
            locationSource = new GpsServiceUpdater();

            locationSource.setOnGpsServiceUpdate(locationCallback);

            return binding.rootView;
        }
        // getResourceName yields a package:id/name string, so the message names the exact child,
        // for example the tvSpeed id.
        throw new NullPointerException("Missing required view with ID: "
                .concat(view.getResources().getResourceName(id)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The dark theme keeps the layout's own colours. Only the light theme overrides
        // backgrounds and turns text black.
        if (!AppSettings.isDarkTheme()) {

            binding.main.setBackgroundColor(ContextCompat.getColor(activityContext, R.color.bg_color_light));
            binding.topLayout.setBackgroundColor(ContextCompat.getColor(activityContext, R.color.bg_color_light));

            binding.averageSpeedLayout.setBackgroundColor(ContextCompat.getColor(activityContext, R.color.radio_button_bg_light));
            binding.distanceLayout.setBackgroundColor(ContextCompat.getColor(activityContext, R.color.radio_button_bg_light));
            binding.currentSpeedLayout.setBackgroundColor(ContextCompat.getColor(activityContext, R.color.radio_button_bg_light));
            binding.maxSpeedLayout.setBackgroundColor(ContextCompat.getColor(activityContext, R.color.radio_button_bg_light));
            binding.bottomLayout.setBackgroundColor(ContextCompat.getColor(activityContext, R.color.radio_button_bg_light));

            // The timer box gets a black background and white text at 326, so it stays readable on
            // the light background.
            binding.time.setBackgroundColor(ContextCompat.getColor(activityContext, R.color.black));

            binding.titleAverageSpeed.setTextColor(ContextCompat.getColor(activityContext, R.color.black));
            binding.averageSpeed.setTextColor(ContextCompat.getColor(activityContext, R.color.black));
            binding.tvAvgSpeedUnit.setTextColor(ContextCompat.getColor(activityContext, R.color.black));
            binding.titleDistance.setTextColor(ContextCompat.getColor(activityContext, R.color.black));
            binding.distance.setTextColor(ContextCompat.getColor(activityContext, R.color.black));
            binding.tvDistanceUnit.setTextColor(ContextCompat.getColor(activityContext, R.color.black));
            binding.titleMaxSpeed.setTextColor(ContextCompat.getColor(activityContext, R.color.black));
            binding.titleCurrentSpeed.setTextColor(ContextCompat.getColor(activityContext, R.color.black));
            binding.tvMaxSpeed.setTextColor(ContextCompat.getColor(activityContext, R.color.black));
            binding.tvSpeed.setTextColor(ContextCompat.getColor(activityContext, R.color.black));
            binding.tvSpeedUnit.setTextColor(ContextCompat.getColor(activityContext, R.color.black));
            binding.tvMaxSpeedUnit.setTextColor(ContextCompat.getColor(activityContext, R.color.black));
            binding.tvLat.setTextColor(ContextCompat.getColor(activityContext, R.color.black));
            binding.latitudeText.setTextColor(ContextCompat.getColor(activityContext, R.color.black));
            binding.tvLon.setTextColor(ContextCompat.getColor(activityContext, R.color.black));
            binding.longitudeText.setTextColor(ContextCompat.getColor(activityContext, R.color.black));
            binding.tvSatellite.setTextColor(ContextCompat.getColor(activityContext, R.color.black));
            binding.satellite.setTextColor(ContextCompat.getColor(activityContext, R.color.black));
            binding.tvAccuracy.setTextColor(ContextCompat.getColor(activityContext, R.color.black));
            binding.accuracy.setTextColor(ContextCompat.getColor(activityContext, R.color.black));
            binding.time.setTextColor(ContextCompat.getColor(activityContext, R.color.white));

        }

        // Below API 23 location permission is granted at install, so only the location-enabled
        // check is needed there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activityContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (new CheckLocationEnabled(mainActivity).checkLocationEnabled()) {
                    startLocationUpdates();
                }
            }
        } else {
            if (new CheckLocationEnabled(mainActivity).checkLocationEnabled()) {
                startLocationUpdates();
            }
        }

        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();

        Context adContext = activityContext;
        final AdView adView = new AdView(adContext);
        Display display = mainActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        // Converts the screen width from pixels to dp for the banner size. For example, 1080 px at
        // density 2.625 gives 411 dp, so the ad is 411 by 50 dp.
        int adWidth = (int) (outMetrics.widthPixels / density);
        AdSize adSize = new AdSize(adWidth, 50);
        adView.setAdUnitId(getString(R.string.admob_main_adaptive_banner_id));
        adView.setAdSize(adSize);
        binding.adaptiveBannerContainer.addView(adView);
        adView.loadAd(adRequest);

        loadInterstitialAd();

        AppSettings.setCurrentScreen("digital");

        // Both flags start cleared on every new view. Whether an earlier trip resumes is decided
        // later by the delayed tasks scheduled at 611 and 614.
        tripPaused = false;
        tripRunning = false;
        alarmEnabled = AppSettings.isTurnSpeedAlarmOn();

        String storedSpeedUnit = AppSettings.getSpeedUnit();
        String speedUnit;
        String distanceUnit;

        // Starts at a value no case uses, so a null or unrecognised unit falls to the km/h
        // default. Each case checks the hash first and then confirms with equals, so only the
        // exact strings KMH, MPH and MPS change c.
        char c = 65535;
        if (storedSpeedUnit != null) {
            switch (storedSpeedUnit.hashCode()) {
                case 74534:
                    if (storedSpeedUnit.equals("KMH")) {
                        c = 1;
                    }
                    break;
                case 76549:
                    if (storedSpeedUnit.equals("MPH")) {
                        c = 0;
                    }
                    break;
                case 76560:
                    if (storedSpeedUnit.equals("MPS")) {
                        c = 3;
                    }
                    break;
            }
        }

        // MPH maps to mi/h and mi, and MPS maps to m/s and m. KMH and any other value map to km/h
        // and km.
        switch (c) {
            case 0:
                speedUnit = "mi/h";
                distanceUnit = "mi";
                break;
            case 1:
            default:
                speedUnit = "km/h";
                distanceUnit = "km";
                break;
            case 3:
                speedUnit = "m/s";
                distanceUnit = "m";
                break;
        }

        String vehicleMode = AppSettings.getVehicleMode();

        // Starts at a value no case uses. The string car maps to 0, which the second switch
        // handles exactly like an unknown mode, through the default branch.
        int i = 65535;
        // When the vehicle mode is null, speedLimit is not assigned and keeps its previous value,
        // which is 0 on a new instance.
        if (vehicleMode != null) {
            switch (vehicleMode.hashCode()) {
                case 98260:
                    if (vehicleMode.equals("car")) {
                        i = 0;
                    }
                    break;
                case 3023841:
                    if (vehicleMode.equals("bike")) {
                        i = 2;
                    }
                    break;
                case 3641801:
                    if (vehicleMode.equals("walk")) {
                        i = 3;
                    }
                    break;
            }
            switch (i) {
                case 2:
                    speedLimit = AppSettings.getBikeSpeedLimit();
                    break;
                case 3:
                    speedLimit = AppSettings.getWalkSpeedLimit();
                    break;
                default:
                    speedLimit = AppSettings.getCarSpeedLimit();
                    break;
            }
        }
        binding.tvMaxSpeed.setText(String.valueOf(speedLimit));
        // Now that the callback exists, it replaces the null that onCreateView registered on the
        // updater.
        locationCallback = new GpsCallbackAdapter(this, 0);
        locationSource.setOnGpsServiceUpdate(locationCallback);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Exists only on API 24 and above. On older versions gnssCallback stays null and
            // satellite events arrive through onGpsStatusChanged instead.
            gnssCallback = new GnssStatus.Callback() {

                @Override
                public void onSatelliteStatusChanged(@NonNull GnssStatus status) {
                    super.onSatelliteStatusChanged(status);
                    if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // Counts the satellites that contributed to the fix. For example, 5 used
                        // out of 12 visible shows as 5/12.
                        int n = status.getSatelliteCount();
                        int fixed = 0;
                        for (int i = 0; i < n; i++) {
                            if (status.usedInFix(i)) fixed++;
                        }
                        String gpsSatellites = fixed + "/" + n;
                        binding.satellite.setText(gpsSatellites);

                        // Losing every fix while a trip is running suspends it: the timer stops
                        // advancing, the service stops and the start button is greyed out while
                        // the snack bar shows.
                        if (fixed == 0 && tripRunning) {
                            binding.startRoute.setImageResource(R.drawable.ic_play_arrow);
                            tripState.running = false;
                            activityContext.stopService(new Intent(App.getContext(), GpsServices.class));
                            binding.accuracy.setText("");

                            needsFirstFix = true;

                            if (tripRunning && !tripPaused) {
                                binding.startRoute.setEnabled(false);
                                binding.startRoute.setClickable(false);
                                binding.startRoute.setAlpha(0.5f);
                                binding.snackBar.setVisibility(View.VISIBLE);
                            }

                        } else if (!tripState.running && tripRunning && !tripPaused) {

                            tripState.running = true;

                            // Setting the base to now minus the stored elapsed time makes the
                            // chronometer continue from there. For example, 90000 ms stored makes
                            // it show 00:01:30 and keep counting.
                            binding.time.setBase(SystemClock.elapsedRealtime() - tripState.elapsedMillis);
                            binding.time.start();

                            tripState.anchorPending = true;

                            // On API 26+ the service is started as a foreground service. Any
                            // failure is only printed, and the UI still switches to the running
                            // state.
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    appContext.startForegroundService(new Intent(appContext, GpsServices.class));
                                } else {
                                    appContext.startService(new Intent(appContext, GpsServices.class));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            binding.startRoute.setImageResource(R.drawable.ic_pause);
                            binding.startRoute.setEnabled(true);
                            binding.startRoute.setClickable(true);
                            binding.startRoute.setAlpha(1.0f);
                            binding.snackBar.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFirstFix(int ttffMillis) {
                    super.onFirstFix(ttffMillis);
                }

                @Override
                public void onStarted() {
                    super.onStarted();
                }

                @Override
                public void onStopped() {
                    super.onStopped();
                    // GPS provider disabled: prompt the user at most once
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && gpsRetryCount < 1) {
                        showGpsPrompt();
                        gpsRetryCount++;
                    }
                }
            };
            locationManager = (LocationManager) mainActivity.getSystemService(Context.LOCATION_SERVICE);
            // Registration needs fine location permission. A runtime failure is shown to the user
            // as a toast instead of crashing the view.
            if (ContextCompat.checkSelfPermission(activityContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                try {
                    locationManager.registerGnssStatusCallback(gnssCallback);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    Toast.makeText(activityContext, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }
        binding.time.setText("00:00:00");
        binding.time.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            // Lives in the listener object, so it persists between ticks and drives the blinking
            // while the timer is not running.
            boolean textVisibility = true;

            public void onChronometerTick(Chronometer c) {

                final long elapsedTime;

                // While tripState.running is set, elapsed time is derived from the base and written
                // to tripState.elapsedMillis. Otherwise the stored value is shown unchanged, so the
                // displayed time does not advance.
                if (tripState.running) {
                    elapsedTime = SystemClock.elapsedRealtime() - c.getBase();
                    tripState.elapsedMillis = elapsedTime;
                } else {
                    elapsedTime = tripState.elapsedMillis;
                }

                // Splits the milliseconds into fields with integer division. For example, 3723000
                // ms gives 1 h, 2 min and 3 s, shown as 01:02:03.
                int hours = (int) (elapsedTime / 3600000);
                int minutes = (int) (elapsedTime - hours * 3600000) / 60000;
                int seconds = (int) (elapsedTime - hours * 3600000 - minutes * 60000) / 1000;

                String hh = "";
                String mm = "";
                String ss = "";

                String hours2 = "" + hours;
                String minutes2 = "" + minutes;
                String seconds2 = "" + seconds;

                // Pads each field below 10 with a leading zero. Hours of 100 or more simply show
                // more digits.
                if (hours < 10) {
                    hh = "0" + hours;
                } else {
                    hh = hours2 + "";
                }

                if (minutes < 10) {
                    mm = "0" + minutes;
                } else {
                    mm = minutes2 + "";
                }

                if (seconds < 10) {
                    ss = "0" + seconds;
                } else {
                    ss = seconds2 + "";
                }

                String time = hh + ":" + mm + ":" + ss;
                c.setText(time);

                // While paused, the time blinks on every other tick
                if (!tripState.running) {
                    if (!textVisibility) {
                        textVisibility = true;
                        c.setText("");
                        return;
                    }
                    textVisibility = false;
                }
                c.setText(time);
            }
        });
        // Every speed field uses the same unit label, and distance gets its matching unit.
        binding.tvSpeedUnit.setText(speedUnit);
        binding.tvMaxSpeedUnit.setText(speedUnit);
        binding.tvAvgSpeedUnit.setText(speedUnit);
        binding.tvDistanceUnit.setText(distanceUnit);

        // Both flags come from settings that toggleTrip and saveTrip write. A trip recorded as
        // running greys out the start button and shows the loading indicator until the delayed
        // task handles the restore.
        boolean tripNeedsToBeRestored = AppSettings.isTripRunning();
        boolean tripPausedVal = AppSettings.isTripPaused();

        if (tripNeedsToBeRestored) {
            binding.avi.smoothToShow();

            binding.startRoute.setEnabled(false);
            binding.startRoute.setClickable(false);
            binding.startRoute.setAlpha(0.5f);
        }

        // Two delayed tasks run on the main looper: one at 2 s with the paused flag and one at 4 s
        // with the restore flag. Only the first is cancelled in onDestroyView.
        updateRunnable = new DelayedTickTask(this, tripPausedVal, 0);
        uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.postDelayed(updateRunnable, 2000);
        new Handler(Looper.getMainLooper()).postDelayed(new DelayedTickTask(this, tripNeedsToBeRestored, 1), 4000);

        // The start and stop buttons share the listener class and are told apart by the index
        // passed in.
        binding.startRoute.setOnClickListener(new ButtonClickListener(this, 0));
        binding.stopRoute.setOnClickListener(new ButtonClickListener(this, 1));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the location service and the fused updates and records the service as stopped.
        // alarmPlayer is released, but the reference is kept.
        activityContext.stopService(new Intent(App.getContext(), GpsServices.class));
        // Runs only when the whole fragment is destroyed, not on view recreation.
        LocationServices.getFusedLocationProviderClient(activityContext).removeLocationUpdates(fusedLocationCallback);
        AppSettings.setServiceRunning(false);
        if (alarmPlayer != null) alarmPlayer.release();
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending two-second task, so that it does not run against a view that is
        // gone.
        super.onDestroyView();
        if (uiHandler != null) uiHandler.removeCallbacks(updateRunnable);
    }

    @Override
    public void onPause() {
        // Stops the plain GPS updates and the GNSS callback while the fragment is not visible. The
        // fused updates keep running until onDestroy.
        super.onPause();
        locationManager.removeUpdates(this);
        if (gnssCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locationManager.unregisterGnssStatusCallback(gnssCallback);
        }
        // This JSON is what onResume reads back whenever tripState.running is clear.
        AppSettings.saveTripState(new Gson().toJson(tripState));
        // alarmPlaying stays true while the player is only paused, which lets onResume restart the
        // same player.
        if (alarmPlayer != null && alarmPlaying) {
            try {
                alarmPlayer.pause();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        needsFirstFix = true;

        // The stored JSON replaces the in-memory state only when tripState.running is clear;
        // otherwise the live state is kept.
        if (!tripState.running) {
            Gson gson;

            // Gson returns null for a null or empty string. The null check below then falls back
            // to a fresh TripState.
            String json = AppSettings.loadTripStateJson();
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(TripState.class, new TripStateAdapter());
            gson = gsonBuilder.create();
            tripState = gson.fromJson(json, TripState.class);
        }

        if (locationSource == null) {
            locationSource = new GpsServiceUpdater();
        }

        // The callback is reattached only when a stored state was restored and permission is held.
        // A fresh state skips it.
        if (tripState == null) {
            tripState = new TripState();
        } else if (ContextCompat.checkSelfPermission(activityContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationSource.setOnGpsServiceUpdate(locationCallback);
        }

        // Asks for GPS fixes at most every 500 ms with no minimum distance, but only on devices
        // that have a GPS provider.
        if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            if (ContextCompat.checkSelfPermission(activityContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500L, 0.0F, this);
            }
        } else {
            Log.w("MainActivity", "No GPS location provider found. GPS data display will not be available.");
        }
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && gpsRetryCount < 1) {
            showGpsPrompt();
            gpsRetryCount++;
        }

        // Registers again the callback that onPause unregistered. gnssCallback was created in
        // onViewCreated, which runs before onResume.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            if (ContextCompat.checkSelfPermission(activityContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.registerGnssStatusCallback(gnssCallback);
            }
        }
        // An alarm that onPause paused sounds again; the next fix under the limit stops it.
        if (alarmPlayer != null && alarmPlaying) {
            alarmPlayer.start();
        }
    }

    @SuppressWarnings("MissingPermission")
    public final void startLocationUpdates() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activityContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Zero interval and zero distance deliver every GPS fix to onLocationChanged.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, this);
            LocationServices.getFusedLocationProviderClient(activityContext).requestLocationUpdates(locationRequest, fusedLocationCallback, Looper.myLooper());
            // The last-location result goes to GpsCallbackAdapter. The index is 1 on API 23+ and 2
            // on older versions.
            LocationServices.getFusedLocationProviderClient(activityContext).getLastLocation().addOnSuccessListener(new GpsCallbackAdapter(this, 1));
        } else {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, this);
            LocationServices.getFusedLocationProviderClient(activityContext).requestLocationUpdates(locationRequest, fusedLocationCallback, Looper.myLooper());
            LocationServices.getFusedLocationProviderClient(activityContext).getLastLocation().addOnSuccessListener(new GpsCallbackAdapter(this, 2));
        }
    }

    public final void saveTrip() {

        String time = binding.time.getText().toString();

        String totalDistance = binding.distance.getText().toString();
        String totalDistanceUnit = binding.tvDistanceUnit.getText().toString();

        String avgSpeed = binding.averageSpeed.getText().toString();

        String speedUnitSetting = binding.tvSpeedUnit.getText().toString();

        totalDistance = totalDistance + " " + totalDistanceUnit;

        // Records the active limit with its unit, for example 80 km/h.
        String speedLimitUnit = speedLimit + " " + speedUnitSetting;

        Calendar calendar = Calendar.getInstance();
        // The date is two-digit year, month and day. The time uses KK, hours 0 to 11, followed by
        // the AM or PM marker.
        String curDate = new SimpleDateFormat("yy-MM-dd", Locale.getDefault()).format(calendar.getTime());
        String curTime = new SimpleDateFormat("KK" + ":" + "mm" + ":" + "ss" + " " + "a", Locale.getDefault()).format(new Date());

        // While paused, the tick listener blanks the time on alternate ticks, so a blank value is
        // replaced with the trip's own time.
        if (time.isEmpty() || time.equals(" ")) time = tripState.elapsedText();
        if (avgSpeed.isEmpty()) avgSpeed = "0 " + speedUnitSetting;

        // Keeps the number and appends the displayed speed unit, so "12.5" becomes "12.5 km/h".
        // An empty value has already become "0 " plus the unit.
        if (avgSpeed.contains(" ")) {
            String[] avgSplit = avgSpeed.split(" ");
            avgSpeed = avgSplit[0] + " " + speedUnitSetting;
        }

        DatabaseHelper dbQuery = new DatabaseHelper(activityContext);
        Geocoder geocoder = new Geocoder(activityContext, Locale.getDefault());
        // Starts as Unknown, so any failed or empty geocoding path below leaves Unknown in place.
        address = "Unknown";
        try {
            Location location = lastLocation;
            if (location == null) location = lastKnownLocation;
            if (location != null) {
                // Up to 10 candidates are checked, and the first non-empty line wins. "Unknown" is
                // kept if every line is null or empty, for an empty or null list and for a
                // geocoder exception.
                List<Address> listAddresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 10);
                if (null != listAddresses && listAddresses.size() > 0) {
                    for (int i = 0; i < listAddresses.size(); i++) {
                        String got = listAddresses.get(i).getAddressLine(0);
                        if (got != null && !got.matches("")) {
                            address = got;
                            break;
                        } else {
                            address = "Unknown";
                        }
                    }
                }
            } else {
                address = "Unknown";
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }

        // Only an empty name is replaced, by the name stored in settings.
        if (tripName.isEmpty()) {
            tripName = AppSettings.getTripName();
        }

        // insert_trip reports success as a boolean, and the user sees a toast either way.
        if (dbQuery.insert_trip(tripName, address, time, curDate, curTime, avgSpeed, speedLimitUnit, totalDistance)) {
            Toast.makeText(activityContext, "Trip saved successfully!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activityContext, "Something went wrong!", Toast.LENGTH_SHORT).show();
        }

        binding.time.stop();

        // Unlike onViewCreated, any non-null unit other than MPH and KMH maps to m/s here. Only a
        // null setting gives km/h.
        String speedUnit;
        String storedSpeedUnit = AppSettings.getSpeedUnit();
        if (storedSpeedUnit != null) {
            if (storedSpeedUnit.equals("MPH")) {
                speedUnit = "mi/h";
            } else {
                if (storedSpeedUnit.equals("KMH")) {
                    speedUnit = "km/h";
                } else {
                    speedUnit = "m/s";
                }
            }
        } else {
            speedUnit = "km/h";
        }

        // Clears both user flags and resets the displayed figures to zero before the view is
        // rebuilt.
        tripPaused = false;
        tripRunning = false;

        binding.averageSpeed.setText("0");
        binding.tvSpeed.setText("0");
        binding.tvAvgSpeedUnit.setText(speedUnit);
        binding.distance.setText("0");

        binding.time.setText("00:00:00");

        binding.startRoute.setEnabled(true);
        binding.startRoute.setClickable(true);
        binding.startRoute.setAlpha(1.0f);

        binding.startRoute.setImageResource(R.drawable.ic_play_arrow);
        binding.snackBar.setVisibility(View.GONE);

        // A new TripState drops the elapsed time. Stopping the service and creating a new updater
        // leave no link to the finished trip.
        tripState = new TripState();
        appContext.stopService(new Intent(appContext, GpsServices.class));

        locationSource = new GpsServiceUpdater();
        locationSource.setOnGpsServiceUpdate(locationCallback);

        // Clears the running flag that onViewCreated checks for a restore, so the rebuilt view
        // does not resume the saved trip.
        AppSettings.setTripRunning(false);

        AppCompatActivity activity = (AppCompatActivity) activityContext;

        ActionBar actionBar = activity.getSupportActionBar();
        // Shows the action bar again if it was hidden.
        if (actionBar != null && !actionBar.isShowing()) actionBar.show();

        FragmentManager mFragmentManager = activity.getSupportFragmentManager();
        try {
            // Detach and re-attach to refresh this fragment
            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
            // Detaching and re-attaching runs onCreateView and onViewCreated again, which rebuilds
            // the binding and creates another fresh TripState. Any failure is only printed.
            mFragmentTransaction.detach(this);
            mFragmentTransaction.commit();

            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            fragmentTransaction.attach(this);
            fragmentTransaction.commit();

        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }

    public final void toggleTrip() {

        // When tripState.running is clear, this starts or resumes the timer from
        // tripState.elapsedMillis and starts GpsServices. When it is set, this stops the service and
        // switches to paused.
        if (!tripState.running) {

            tripState.running = true;
            // Continues from the stored elapsed time. For example, 125000 ms stored makes the
            // timer show 00:02:05 and count on from there.
            binding.time.setBase(SystemClock.elapsedRealtime() - tripState.elapsedMillis);

            binding.time.start();
            tripRunning = true;

            // Resuming through this button clears the user pause, so satellite auto-resume can
            // apply again later.
            if (tripPaused) tripPaused = false;

            tripState.anchorPending = true;

            Context context = App.getContext();

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(new Intent(context, GpsServices.class));
                } else {
                    context.startService(new Intent(context, GpsServices.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            binding.startRoute.setImageResource(R.drawable.ic_pause);

            // Records the trip as running, so that a later onViewCreated shows the restore
            // indicator.
            AppSettings.setTripRunning(true);

            // Runs the delayed action with index 1 three seconds after starting.
            new Handler(Looper.getMainLooper()).postDelayed(new DelayedActionTask(this, 1), 3000);

        } else {
            // The chronometer is not stopped here. With tripState.running clear, the tick listener
            // shows the stored elapsed time and blinks, so the display freezes.
            needsFirstFix = true;
            tripPaused = true;
            tripState.running = false;
            activityContext.stopService(new Intent(App.getContext(), GpsServices.class));
            binding.startRoute.setImageResource(R.drawable.ic_play_arrow);
        }
    }

    @Override
    public void onGpsStatusChanged(int event) {

        // A stopped engine with the GPS provider off prompts the user, sharing the once-only
        // counter.
        if (event == GpsStatus.GPS_EVENT_STOPPED) {
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && gpsRetryCount < 1) {
                showGpsPrompt();
                gpsRetryCount++;
            }
        }

        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            if (ContextCompat.checkSelfPermission(activityContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Passing null makes the framework return a new GpsStatus object. A null result
                // leaves both counts at zero, which reads as 0/0.
                GpsStatus status = locationManager.getGpsStatus(null);

                int satelliteCount = 0;
                int activeCount = 0;

                if (status != null) {
                    for (GpsSatellite satellite : status.getSatellites()) {
                        satelliteCount++;
                        if (satellite.usedInFix()) {
                            activeCount++;
                        }
                    }
                }

                String satellitesFixed = activeCount + "/" + satelliteCount;
                binding.satellite.setText(satellitesFixed);

                // No satellite used in the fix while a trip runs suspends it, with the same UI
                // changes as the GNSS path.
                if (activeCount == 0 && tripRunning) {
                    binding.startRoute.setImageResource(R.drawable.ic_play_arrow);

                    tripState.running = false;
                    activityContext.stopService(new Intent(App.getContext(), GpsServices.class));

                    binding.accuracy.setText("");
                    needsFirstFix = true;

                    if (tripRunning && !tripPaused) {
                        binding.startRoute.setEnabled(false);
                        binding.startRoute.setClickable(false);
                        binding.startRoute.setAlpha(0.5f);
                        binding.snackBar.setVisibility(View.VISIBLE);
                    }

                } else if (!tripState.running && tripRunning && !tripPaused) {

                    tripState.running = true;

                    binding.time.setBase(SystemClock.elapsedRealtime() - tripState.elapsedMillis);
                    binding.time.start();

                    tripState.anchorPending = true;

                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            appContext.startForegroundService(new Intent(appContext, GpsServices.class));
                        } else {
                            appContext.startService(new Intent(appContext, GpsServices.class));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    binding.startRoute.setImageResource(R.drawable.ic_pause);
                    binding.startRoute.setEnabled(true);
                    binding.startRoute.setClickable(true);
                    binding.startRoute.setAlpha(1.0f);
                    binding.snackBar.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {

        if (location != null) {
            lastLocation = location;
            if (location.hasAccuracy()) {
                double accuracy = location.getAccuracy();
                String accUnit = "m";
                // In MPH mode the accuracy is shown in feet. For example, 12 m becomes 39 ft after
                // rounding by %.0f.
                if (AppSettings.getSpeedUnit().equals("MPH")) {
                    accUnit = "ft";
                    accuracy *= 3.28084;
                }
                try {
                    SpannableString spannable = new SpannableString(String.format(Locale.getDefault(), "%.0f %s", accuracy, accUnit));
                    // The span covers the space and the unit. For example, in 39 ft of length 5 it
                    // covers positions 2 to 5, so " ft" is drawn at 75% size.
                    spannable.setSpan(new RelativeSizeSpan(0.75f), spannable.length() - accUnit.length() - 1, spannable.length(), 0);

                    binding.accuracy.setText(spannable);
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }

                // On the first accurate fix after a loss or pause, the stop button appears if
                // tripState.running is clear and the distance reads anything other than "0".
                if (needsFirstFix) {
                    if (!tripState.running && !binding.distance.getText().toString().equals("0")) {
                        binding.stopRoute.setVisibility(View.VISIBLE);
                    }
                    needsFirstFix = false;
                }

            } else {
                needsFirstFix = true;
            }

            if (location.hasSpeed()) {
                // Converts m/s to km/h, then to mph or back to m/s for the other units. For
                // example, 10 m/s gives 36 km/h, about 22.37 mph, or 10 m/s again.
                double speedInMps = location.getSpeed() * 3.6; // km/h
                String speedUnit = "km/h";
                if (AppSettings.getSpeedUnit().equals("MPH")) {
                    speedInMps *= 0.62137119; // mph
                    speedUnit = "mi/h";
                } else if (!AppSettings.getSpeedUnit().equals("KMH")) {
                    speedInMps *= 0.27777777; // m/s
                    speedUnit = "m/s";
                }

                SpannableString ss = new SpannableString(String.format(Locale.ENGLISH, "%.0f %s", speedInMps, speedUnit));
                ss.setSpan(new RelativeSizeSpan(0.25f), ss.length() - speedUnit.length() - 1, ss.length(), 0);

                final String s;
                // Casting to int truncates the value, so 22.37 is shown as 22.
                s = Integer.toString((int) speedInMps);

                // Speed is shown only while a trip runs and is not paused, but the alarm below is
                // checked on every fix.
                if (tripRunning && !tripPaused) {
                    binding.tvSpeed.setText(s);
                }

                // Compares the converted speed with the limit in the same unit. For example, 36
                // km/h against a limit of 50 leaves the alarm off.
                if (speedInMps > speedLimit) {
                    if (alarmEnabled && !alarmPlaying) {
                        // A new player is created each time the alarm starts. The one stopped and
                        // released below is never reused.
                        alarmPlayer = MediaPlayer.create(activityContext, R.raw.fire_alarm);
                        alarmPlayer.start();
                        alarmPlayer.setLooping(true);
                        alarmPlaying = true;
                    }
                } else {
                    if (alarmPlayer != null && alarmPlaying) {
                        alarmPlayer.stop();
                        alarmPlayer.release();
                        alarmPlaying = false;
                    }
                }

                // Updated only for fixes with speed, so saveTrip's fallback location is always one
                // that carried a speed.
                lastKnownLocation = location;
            }

            // Coordinates are shown at full double precision, with no rounding.
            final String latitude = Double.toString(location.getLatitude());
            final String longitude = Double.toString(location.getLongitude());

            binding.latitudeText.setText(latitude);
            binding.longitudeText.setText(longitude);
        }
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) { }

    @Override
    public void onProviderDisabled(@NonNull String provider) { }

    @Override
    public void onStatusChanged(@NonNull String provider, int status, Bundle extras) { }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            // Once permission is granted, location updates start if location is enabled, and the
            // GNSS callback is registered on API 24+.
            case 98:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LocationManager manager = (LocationManager) activityContext.getSystemService(Context.LOCATION_SERVICE);

                    if (manager != null) {
                        ContextCompat.checkSelfPermission(activityContext, Manifest.permission.ACCESS_FINE_LOCATION);
                        if (new CheckLocationEnabled(mainActivity).checkLocationEnabled()) {
                            startLocationUpdates();
                        }

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                            try {
                                locationManager.registerGnssStatusCallback(gnssCallback);
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                break;
            // On API 29+, a grant of either of the first two requested permissions relaunches the
            // host activity from its own intent, with both transition animations disabled.
            case 99:
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    Log.d("permission", ">=Q");
                    if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                        mainActivity.overridePendingTransition(0, 0);
                        mainActivity.startActivity(mainActivity.getIntent());
                        mainActivity.overridePendingTransition(0, 0);
                    }
                }
                break;
        }
    }

    /**
     * Null below API 24. onPause and onResume check the version before using it.
     */
    public android.location.GnssStatus.Callback gnssCallback;
    /**
     * Counts GPS prompts. Every caller checks for a value below 1, so at most one prompt appears
     * per instance.
     */
    public int gpsRetryCount = 0;

    /**
     * Shows the location-enabled check, then schedules the delayed action with index 0 five
     * seconds later.
     */
    public final void showGpsPrompt() {
        new CheckLocationEnabled(mainActivity).checkLocationEnabled();
        new Handler(Looper.getMainLooper()).postDelayed(new DelayedActionTask(this, 0), 5000);
    }

    /**
     * Loads asynchronously. The callback stores the ad on success and clears it on failure, so a
     * caller must check for null before showing it.
     */
    public final void loadInterstitialAd() {
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();

        InterstitialAd.load(activityContext, getString(R.string.admob_main_interstitial_id), adRequest, new InterstitialAdLoadCallback() {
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

}
