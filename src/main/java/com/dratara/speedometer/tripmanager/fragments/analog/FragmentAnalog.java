/*
 * Drives an analog speedometer screen: platform GPS updates feed onLocationChanged, which updates
 * accuracy, the needle, the over-limit alarm and the coordinates. Satellite status callbacks count
 * the satellites used in the GPS fix, and they stop or restart the running trip as that fix is
 * lost or regained. Trip timing lives in the static tripState: the chronometer tick listener
 * writes its elapsedMillis while the trip runs and reads it while it is stopped. onPause saves
 * that state as JSON and onResume reads it back. The lifecycle order matters: onAttach stores the
 * activity, onCreate builds the location manager and the fused request, onCreateView binds views
 * and resets the trip, and onViewCreated styles views, asks for permission, loads ads and wires
 * listeners. resumeTrip toggles between running and paused, and saveTrip writes the finished trip
 * to the database, resets the screen and detaches and reattaches the fragment to rebuild its view.
 */
package com.dratara.speedometer.tripmanager.fragments.analog;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewbinding.ViewBindings;

import com.github.anastr.speedviewlib.ImageSpeedometer;
import com.github.anastr.speedviewlib.components.indicators.ImageIndicator;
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

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import callbacks.AnalogClickListener;
import callbacks.AnalogLocationListener;
import callbacks.GpsRetryTask;
import callbacks.TripStartTask;

import settings.AppSettings;

import databinding.AnalogFragmentBinding;

import trip.TripState;
import trip.TripStateAdapter;

/**
 * Analog speedometer screen with a trip timer, unit labels, satellite count, accuracy and
 * coordinates. It takes fixes from the platform GPS provider and also requests fused updates. It
 * must be attached to an AppCompatActivity, because onAttach casts its context to that type.
 */
public class FragmentAnalog extends Fragment implements LocationListener, GpsStatus.Listener {
    /**
     * This field is static, so one trip state is shared by every instance of this fragment and
     * outlives any single view. onCreateView replaces it with a fresh state each time a view is
     * built. onResume() reloads the stored copy when the in-memory state is not running.
     */
    public static TripState tripState;
    public int unusedCounter = 0;
    /**
     * Set true when the satellites in use drop to zero, when an update has no accuracy, on every
     * onResume and when resumeTrip pauses; the next update with accuracy clears it and may reveal
     * the stop button.
     */
    public boolean gpsFixLost;
    /**
     * True while the user has paused a started trip; resumeTrip sets it when pausing and clears it
     * when resuming, and while it is set the satellite callbacks will not restart the timer.
     */
    public boolean tripPaused;
    /**
     * In this class only resumeTrip sets it true, and saveTrip and onViewCreated set it false;
     * together with tripPaused it decides whether the needle moves and whether a regained GPS fix
     * restarts the trip.
     */
    public boolean tripRunning;
    /**
     * Each prompting path checks that this is below 1 and increments it after prompting, so after
     * the first prompt those paths no longer prompt unless the counter goes back to 0.
     */
    public int gpsRetryCount = 0;
    /**
     * saveTrip fills this from AppSettings only while it is empty, and nothing in this class
     * clears it afterwards, so a name once set is reused for later saves.
     */
    public String tripName = "";
    /**
     * saveTrip resets this to "Unknown" before every geocoder lookup.
     */
    public String tripAddress = "";
    /**
     * Receives positionListener; a new instance is made in onCreateView and saveTrip, and one is
     * made in onResume when the field is null.
     */
    public GpsServiceUpdater locationHelper;
    /**
     * Main-thread handler that posts tickTask in onViewCreated; onDestroyView uses it to remove
     * that task.
     */
    public Handler tickHandler;
    /**
     * Application context from App, used to start the tracking service on the restart paths and to
     * stop it in saveTrip.
     */
    public Context appContext;
    /**
     * Same object as context, both set in onAttach; this is the cast view used for activity calls.
     */
    public AppCompatActivity mainActivity;
    public Context context;
    /**
     * True from the moment a looping alarm starts until an update at or below the limit stops it;
     * onPause and onResume use it to pause and restart that same player.
     */
    public boolean alarmPlayingMp = false;
    /**
     * Read once from AppSettings in onViewCreated; a change in settings takes effect when the view
     * is built again.
     */
    public boolean alarmEnabled;
    /**
     * A new player is created for each alarm episode in onLocationChanged.
     */
    public MediaPlayer alarmPlayer;
    /**
     * Last update that carried a speed; saveTrip geocodes it only when lastLocation is null.
     */
    public Location fallbackLocation;
    /**
     * Every non-null platform update lands here first, and saveTrip prefers it for the address.
     */
    public Location lastLocation;
    /**
     * Created in onViewCreated, so it is still null while onCreateView runs for the first view.
     */
    public OnGpsServiceUpdated positionListener;
    /**
     * Per-vehicle limit compared with the speed after unit conversion; a value of 50 means 50 mi/h
     * in MPH mode. It stays at 0 on a new instance when the vehicle mode is null.
     */
    public int speedLimit;
    public AnalogFragmentBinding binding;


    /**
     * Looks up each required child view in turn, storing its ID in i before each lookup. When a
     * lookup returns null, the nested checks fall through to the exception with the ID of the
     * first missing view. When every view is found, it builds the binding, replaces the shared
     * trip with an empty one and creates a new location helper.
     */
    @Override public View onCreateView (
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        // Inflated without a parent; the root is cast below without a lookup.
        View view = inflater.inflate (R.layout.analog_fragment, null, false);
        int i = R.id.accuracy;
        TextView myAccuracy = (TextView) ViewBindings.findChildViewById (view, i);
        if (myAccuracy != null) {
            i = R.id.adaptive_banner_container;
            FrameLayout mAdaptiveBannerContainer =
                    (FrameLayout) ViewBindings.findChildViewById (view, i);
            if (mAdaptiveBannerContainer != null) {
                i = R.id.averageSpeed;
                TextView averageSpeed = (TextView) ViewBindings.findChildViewById (view, i);
                if (averageSpeed != null) {
                    i = R.id.avi;
                    AVLoadingIndicatorView avi = (AVLoadingIndicatorView) ViewBindings.findChildViewById (view, i);
                    if (avi != null) {
                        i = R.id.bottomBorder;
                        View bottomBorder = ViewBindings.findChildViewById (view, i);
                        if (bottomBorder != null) {
                            i = R.id.bottomLayout;
                            ConstraintLayout bottomLayout =
                                    (ConstraintLayout) ViewBindings.findChildViewById (view, i);
                            if (bottomLayout != null) {
                                i = R.id.bottomLine;
                                View bottomLine = ViewBindings.findChildViewById (view, i);
                                if (bottomLine != null) {
                                    i = R.id.bottomTopBorder;
                                    View bottomTopBorder = ViewBindings.findChildViewById (view, i);
                                    if (bottomTopBorder != null) {
                                        i = R.id.buttonsLayout;
                                        ConstraintLayout buttonsLayout =
                                                (ConstraintLayout) ViewBindings.findChildViewById (view, i);
                                        if (buttonsLayout != null) {
                                            i = R.id.distance;
                                            TextView distance = (TextView) ViewBindings.findChildViewById (view, i);
                                            if (distance != null) {
                                                i = R.id.imageSpeedometer;
                                                ImageSpeedometer imageSpeedometer =
                                                        (ImageSpeedometer) ViewBindings.findChildViewById (view, i);
                                                if (imageSpeedometer != null) {
                                                    i = R.id.latitudeText;
                                                    TextView latitudeText =
                                                            (TextView) ViewBindings.findChildViewById (view, i);
                                                    if (latitudeText != null) {
                                                        i = R.id.longitudeText;
                                                        TextView longitudeText =
                                                                (TextView) ViewBindings.findChildViewById (view, i);
                                                        if (longitudeText != null) {
                                                            // The layout's root must be a ConstraintLayout,
                                                            // otherwise this cast throws before any later lookup
                                                            // runs.
                                                            ConstraintLayout mainLayout = (ConstraintLayout) view;
                                                            i = R.id.satellite;
                                                            TextView satellite = (TextView) ViewBindings.findChildViewById (view, i);
                                                            if (satellite != null) {
                                                                i = R.id.snackBar;
                                                                LinearLayout snackBar =
                                                                        (LinearLayout) ViewBindings.findChildViewById (view, i);
                                                                if (snackBar != null) {
                                                                    i = R.id.startRoute;
                                                                    ImageView startRoute =
                                                                            (ImageView) ViewBindings.findChildViewById (view, i);
                                                                    if (startRoute != null) {
                                                                        i = R.id.stopRoute;
                                                                        ImageView stopRoute =
                                                                                (ImageView) ViewBindings.findChildViewById (view, i);
                                                                        if (stopRoute != null) {
                                                                            i = R.id.time;
                                                                            Chronometer time =
                                                                                    (Chronometer) ViewBindings.findChildViewById (view, i);
                                                                            if (time != null) {
                                                                                i = R.id.titleAverageSpeed;
                                                                                TextView titleAverageSpeed =
                                                                                        (TextView) ViewBindings.findChildViewById (view, i);
                                                                                if (titleAverageSpeed != null) {
                                                                                    i = R.id.titleDistance;
                                                                                    TextView titleDistance =
                                                                                            (TextView) ViewBindings.findChildViewById (view, i);
                                                                                    if (titleDistance != null) {
                                                                                        i = R.id.titleMaxSpeed;
                                                                                        TextView titleMaxSpeed =
                                                                                                (TextView) ViewBindings.findChildViewById (view, i);
                                                                                        if (titleMaxSpeed != null) {
                                                                                            i = R.id.topLine;
                                                                                            View topLine = ViewBindings.findChildViewById (view, i);
                                                                                            if (topLine != null) {
                                                                                                i = R.id.tvAccuracy;
                                                                                                TextView tvAccuracy = (TextView) ViewBindings.findChildViewById (view, i);
                                                                                                if (tvAccuracy != null) {
                                                                                                    i = R.id.tvAvgSpeedUnit;
                                                                                                    TextView tvAvgSpeedUnit = (TextView) ViewBindings.findChildViewById (view, i);
                                                                                                    if (tvAvgSpeedUnit != null) {
                                                                                                        i = R.id.tvDistanceUnit;
                                                                                                        TextView tvDistanceUnit = (TextView) ViewBindings.findChildViewById (view, i);
                                                                                                        if (tvDistanceUnit != null) {
                                                                                                            i = R.id.tvLat;
                                                                                                            TextView tvLat = (TextView) ViewBindings.findChildViewById (view, i);
                                                                                                            if (tvLat != null) {
                                                                                                                i = R.id.tvLon;
                                                                                                                TextView tvLon = (TextView) ViewBindings.findChildViewById (view, i);
                                                                                                                if (tvLon != null) {
                                                                                                                    i = R.id.tvMaxSpeed;
                                                                                                                    TextView tvMaxSpeed = (TextView) ViewBindings.findChildViewById (view, i);
                                                                                                                    if (tvMaxSpeed != null) {
                                                                                                                        i = R.id.tvMaxSpeedUnit;
                                                                                                                        TextView tvMaxSpeedUnit = (TextView) ViewBindings.findChildViewById (view, i);
                                                                                                                        if (tvMaxSpeedUnit != null) {
                                                                                                                            i = R.id.tvSatellite;
                                                                                                                            TextView tvSatellite = (TextView) ViewBindings.findChildViewById (view, i);
                                                                                                                            if (tvSatellite != null) {
                                                                                                                                // mainLayout fills both the root slot and the
                                                                                                                                // mainLayout slot of the binding.
                                                                                                                                binding =
                                                                                                                                        new AnalogFragmentBinding (mainLayout, myAccuracy, mAdaptiveBannerContainer, averageSpeed, avi,
                                                                                                                                                bottomBorder, bottomLayout, bottomLine, bottomTopBorder, buttonsLayout, distance,
                                                                                                                                                imageSpeedometer, latitudeText, longitudeText, mainLayout, satellite, snackBar,
                                                                                                                                                startRoute, stopRoute, time, titleAverageSpeed, titleDistance, titleMaxSpeed,
                                                                                                                                                topLine, tvAccuracy, tvAvgSpeedUnit, tvDistanceUnit, tvLat, tvLon, tvMaxSpeed,
                                                                                                                                                tvMaxSpeedUnit, tvSatellite);
                                                                                                                                // Every new view starts from an empty trip; a stored
                                                                                                                                // trip comes back only through onResume().
                                                                                                                                tripState = new TripState ();
                                                                                                                                // On the first view positionListener is still null
                                                                                                                                // here; onViewCreated creates it and registers it on
                                                                                                                                // this helper afterwards.
                                                                                                                                locationHelper = new GpsServiceUpdater ();
                                                                                                                                locationHelper.setOnGpsServiceUpdate(positionListener);
                                                                                                                                return binding.getRoot ();
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // i still holds the ID whose lookup failed; if R.id.distance were missing, the message
        // would end with that resource's name.
        String missingId = view.getResources ().getResourceName (i);
        throw new NullPointerException ("Missing required view with ID: ".concat (missingId));
    }

    /**
     * Stops the tracking service and the fused updates and clears the tracking flag before
     * releasing the alarm player.
     */
    @Override public void onDestroy () {
        super.onDestroy ();
        AppCompatActivity mainActivity = this.mainActivity;
        // Stopping the service through the activity and removing the same locationCallback
        // instance undoes what resumeTrip and startLocationUpdates started; onPause has already
        // removed the platform GPS updates.
        mainActivity.stopService (new Intent (App.getContext(), GpsServices.class));
        LocationServices.getFusedLocationProviderClient (context).removeLocationUpdates (locationCallback);
        // Clears the stored service flag once the service has been told to stop.
        AppSettings.setServiceRunning (false);
        MediaPlayer alarmPlayer = this.alarmPlayer;
        // alarmPlayer is null only if no alarm ever started on this instance.
        if (alarmPlayer != null) {
            alarmPlayer.release ();
        }
    }

    @Override public void onDestroyView () {
        super.onDestroyView ();
        // Removes the pending tickTask, which is posted 2 s after onViewCreated, so it cannot run
        // against a destroyed view; the handler is null when onViewCreated never ran.
        Handler handler = tickHandler;
        if (handler != null) {
            handler.removeCallbacks (tickTask);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing by listener drops this fragment's platform requests, both the 500 ms one from
        // onResume and the 0 ms one from startLocationUpdates.
        locationManager.removeUpdates(this);
        GnssStatus.Callback gnssCallback = this.gnssCallback;
        // gnssCallback exists only on Android N and later, so both conditions must hold before
        // unregistering.
        if (gnssCallback != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            locationManager.unregisterGnssStatusCallback(gnssCallback);
        }
        // Serialises the shared trip with plain Gson on every pause, running or not; onResume
        // parses it back with TripStateAdapter.
        Gson gson = new Gson();
        TripState state = tripState;
        if (state != null) {
            String json = gson.toJson(state);
            AppSettings.saveTripState(json);
        }
        MediaPlayer alarmPlayer = this.alarmPlayer;
        // The player is only paused and alarmPlayingMp stays true, so onResume can restart it; the
        // catch covers a player whose state does not allow pause.
        if (alarmPlayer != null && alarmPlayingMp) {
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
        // Marks the GPS fix as lost so that the first update with accuracy after resuming runs the
        // fix-regained branch in onLocationChanged.
        gpsFixLost = true;
        TripState state = tripState;
        // A running in-memory trip is kept; otherwise the copy saved by onPause replaces it. If
        // the stored text parses to null, the check below creates an empty trip.
        if (state != null && !state.running) {
            String json = AppSettings.loadTripStateJson();
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter (TripState.class, new TripStateAdapter ());
            tripState = gsonBuilder.create ().fromJson (json, TripState.class);
        }
        if (locationHelper == null) {
            locationHelper = new GpsServiceUpdater();
        }
        // positionListener is passed to the helper again only when a trip exists and fine location
        // is granted.
        if (tripState == null) {
            tripState = new TripState();
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationHelper.setOnGpsServiceUpdate(positionListener);
        }
        // Registers this fragment for platform GPS updates every 500 ms with no distance filter;
        // without a GPS provider only a warning is logged.
        if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500L, 0.0F, this);
            }
        } else {
            Log.w("MainActivity", "No GPS location provider found. GPS data display will not be available.");
        }
        // A disabled GPS provider prompts the user through promptGpsSettings, guarded by the
        // shared retry counter.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && gpsRetryCount < 1) {
            promptGpsSettings();
            gpsRetryCount++;
        }
        // Satellite counting resumes here after onPause unregistered it, on Android N and later
        // with permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.registerGnssStatusCallback(gnssCallback);
        }
        // An alarm that onPause paused sounds again; the next fix under the limit stops it.
        if (alarmPlayer != null && alarmPlayingMp) {
            alarmPlayer.start();
        }
    }
    /**
     * Registered in startLocationUpdates and removed in onDestroy; removal needs this same
     * instance.
     */
    public LocationCallback locationCallback;
    /**
     * Built in onViewCreated only on Android N and later, and null on older versions, which the
     * version checks around its use allow for.
     */
    public GnssStatus.Callback gnssCallback;
    /**
     * High-accuracy fused request built in onCreate, every 10 s and no more often than every 2 s.
     */
    public LocationRequest locationRequest;
    /**
     * Set in onCreate from the attached context and set again in onViewCreated on Android N and
     * later.
     */
    public LocationManager locationManager;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views keep their layout colours by default; only the light theme recolours them here,
        // switching text to black, the timer to white on black and the meter to its light image.
        if (!AppSettings.isDarkTheme()) {
            binding.mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_color_light));
            binding.bottomLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.radio_button_bg_light));
            binding.time.setBackgroundColor(ContextCompat.getColor(context, R.color.black));
            binding.titleAverageSpeed.setTextColor(ContextCompat.getColor(context, R.color.black));
            binding.averageSpeed.setTextColor(ContextCompat.getColor(context, R.color.black));
            binding.tvAvgSpeedUnit.setTextColor(ContextCompat.getColor(context, R.color.black));
            binding.titleMaxSpeed.setTextColor(ContextCompat.getColor(context, R.color.black));
            binding.tvMaxSpeed.setTextColor(ContextCompat.getColor(context, R.color.black));
            binding.tvMaxSpeedUnit.setTextColor(ContextCompat.getColor(context, R.color.black));
            binding.titleDistance.setTextColor(ContextCompat.getColor(context, R.color.black));
            binding.distance.setTextColor(ContextCompat.getColor(context, R.color.black));
            binding.tvDistanceUnit.setTextColor(ContextCompat.getColor(context, R.color.black));
            binding.tvLat.setTextColor(ContextCompat.getColor(context, R.color.black));
            binding.latitudeText.setTextColor(ContextCompat.getColor(context, R.color.black));
            binding.tvLon.setTextColor(ContextCompat.getColor(context, R.color.black));
            binding.longitudeText.setTextColor(ContextCompat.getColor(context, R.color.black));
            binding.tvSatellite.setTextColor(ContextCompat.getColor(context, R.color.black));
            binding.satellite.setTextColor(ContextCompat.getColor(context, R.color.black));
            binding.tvAccuracy.setTextColor(ContextCompat.getColor(context, R.color.black));
            binding.accuracy.setTextColor(ContextCompat.getColor(context, R.color.black));
            binding.time.setTextColor(ContextCompat.getColor(context, R.color.white));
            binding.speedometer.setSpeedTextColor(ContextCompat.getColor(context, R.color.black));
            binding.speedometer.setUnitTextColor(ContextCompat.getColor(context, R.color.black));
            binding.speedometer.setImageSpeedometer(R.drawable.light_scheme_meter);
        }
        // Ask for the location permission or start location updates
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Request code 99 is matched in onRequestPermissionsResult, which starts updates
                // once the user grants it.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 99);
            } else {
                // With permission already granted, updates start only if CheckLocationEnabled
                // reports that location is on.
                CheckLocationEnabled gpsHelper = new CheckLocationEnabled(mainActivity);
                if (gpsHelper.checkLocationEnabled()) {
                    startLocationUpdates();
                }
            }
        } else {
            // Below Android M, permission comes with install, so only the location-enabled check
            // applies.
            CheckLocationEnabled gpsHelper = new CheckLocationEnabled(mainActivity);
            if (gpsHelper.checkLocationEnabled()) {
                startLocationUpdates();
            }
        }
        final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        AdRequest adRequest = adRequestBuilder.build();
        // Create an adaptive banner as wide as the screen
        AdView adView = new AdView(context);
        Display display = mainActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Width in dp is pixels divided by density, truncated: 1080 px at density 2.75 gives
        // 392.7, so the banner is 392 x 50.
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        AdSize adSize = new AdSize(adWidth, 50);
        adView.setAdUnitId(getString(R.string.admob_main_adaptive_banner_id));
        adView.setAdSize (adSize);
        binding.adaptiveBanner.addView (adView);
        adView.loadAd (adRequest);
        // Interstitial Ad
        loadInterstitialAd ();
        // Marks this screen as current and starts with no trip running or paused, whatever the
        // previous view held.
        AppSettings.setCurrentScreen("analog");
        tripPaused = false;
        tripRunning = false;
        alarmEnabled = AppSettings.isTurnSpeedAlarmOn();
        // Get current speed unit
        String mUnit = AppSettings.getSpeedUnit();
        // Shown as the max speed only when the vehicle mode is null; speedLimit then keeps its
        // earlier value.
        String vehicleMaxSpeedFormatted = "120";
        String mDistanceUnit;
        String mSpeedUnitDisplay = "km/h";

        if (mUnit != null && !mUnit.equals("KMH")) {
            if (!mUnit.equals("MPH")) {
                mSpeedUnitDisplay = "m/s";
                mDistanceUnit = "m";
            } else {
                mSpeedUnitDisplay = "mi/h";
                mDistanceUnit = "mi";
            }
        } else {
            mDistanceUnit = "km";
        }
        // Any mode other than car or bike, unknown values included, uses the walk limit.
        String mVehicleType = AppSettings.getVehicleMode();

        if (mVehicleType != null) {
            if (mVehicleType.equals("car")) {
                int carSpeedLimit = AppSettings.getCarSpeedLimit();
                speedLimit = carSpeedLimit;
                vehicleMaxSpeedFormatted = carSpeedLimit + "";
            } else if (mVehicleType.equals("bike")) {
                int bikeSpeedLimit = AppSettings.getBikeSpeedLimit();
                speedLimit = bikeSpeedLimit;
                vehicleMaxSpeedFormatted = bikeSpeedLimit + "";
            } else {
                int defaultSpeedLimit = AppSettings.getWalkSpeedLimit();
                speedLimit = defaultSpeedLimit;
                vehicleMaxSpeedFormatted = defaultSpeedLimit + "";
            }
        }

        // onResume() and saveTrip() pass this listener to locationHelper.
        positionListener = new AnalogLocationListener(this, 0);
        locationHelper.setOnGpsServiceUpdate(positionListener);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // Built only on Android N and later, where GnssStatus exists; older devices get no
            // satellite callback from this block.
            gnssCallback =
                    new GnssStatus.Callback() {
                        @Override
                        public void onSatelliteStatusChanged(GnssStatus status) {
                            super.onSatelliteStatusChanged(status);
                            if (ContextCompat.checkSelfPermission(
                                    mainActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED) {
                                // Counts the satellites used in the GPS fix among all reported
                                // ones, so 7 of 12 shows "7/12".
                                int satelliteCount = status.getSatelliteCount();
                                int usedSatelliteCount = 0;
                                for (int i = 0; i < satelliteCount; i++) {
                                    if (status.usedInFix(i)) {
                                        usedSatelliteCount++;
                                    }
                                }
                                String mText = usedSatelliteCount + "/" + satelliteCount;
                                binding.satellite.setText(mText);

                                // Losing every satellite while a trip is started marks the state
                                // stopped and stops the service. It also clears accuracy and,
                                // unless the user paused, locks the start button and shows the
                                // snack bar. The chronometer keeps ticking, but with running false
                                // its tick shows the stored elapsedMillis.
                                if (usedSatelliteCount == 0 && tripRunning) {
                                    binding.startRoute.setImageResource(R.drawable.ic_play_arrow);
                                    tripState.running = false;
                                    mainActivity.stopService(new Intent(App.getContext(), GpsServices.class));
                                    binding.accuracy.setText("");
                                    gpsFixLost = true;
                                    if (tripRunning && !tripPaused) {
                                        binding.startRoute.setEnabled(false);
                                        binding.startRoute.setClickable(false);
                                        binding.startRoute.setAlpha(0.5f);
                                        binding.snackBar.setVisibility(View.VISIBLE);
                                    }
                                    // Returning here keeps the restart branch below from running
                                    // on the same zero count.
                                    return;
                                }

                                TripState state = tripState;
                                // A trip stopped by satellite loss restarts only if the user
                                // started it and has not paused it.
                                if (state != null && !state.running && tripRunning && !tripPaused) {
                                    state.running = true;
                                    // Setting the base to now minus elapsedMillis continues the
                                    // count: with 90000 ms stored, the display resumes at
                                    // 00:01:30.
                                    binding.time.setBase(SystemClock.elapsedRealtime() - tripState.elapsedMillis);
                                    binding.time.start();
                                    tripState.anchorPending = true;
                                    try {
                                        // Android O and later get a foreground-service start; any
                                        // exception is only logged, and the buttons still switch
                                        // to the running look.
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                            appContext.startForegroundService(new Intent(appContext, GpsServices.class));
                                        } else {
                                            appContext.startService(new Intent(appContext, GpsServices.class));
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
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
                        public void onFirstFix(final int ttffMillis) {
                            super.onFirstFix(ttffMillis);
                        }

                        @Override
                        public void onStarted() {
                            super.onStarted();
                        }

                        @Override
                        public void onStopped() {
                            super.onStopped();
                            // When the GPS engine stops and the provider is off, the user is
                            // prompted, guarded by the shared retry counter.
                            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && gpsRetryCount < 1) {
                                promptGpsSettings();
                                gpsRetryCount++;
                            }
                        }
                    };
            // Reassigned from the activity, although onCreate() already set it from the same
            // context.
            locationManager = (LocationManager) mainActivity.getSystemService (Context.LOCATION_SERVICE);
            // A registration failure is logged and its text shown in a toast instead of ending the
            // view setup.
            if (ContextCompat.checkSelfPermission (context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                try {
                    locationManager.registerGnssStatusCallback (gnssCallback);
                } catch (RuntimeException e) {
                    e.printStackTrace ();
                    Toast.makeText (context, e.toString (), Toast.LENGTH_SHORT).show ();
                }
            }
        }
        // Initial text before the first tick replaces it.
        binding.time.setText ("00:00:00");
        binding.time.setOnChronometerTickListener (new Chronometer.OnChronometerTickListener() {
            // Blink phase for this listener; it only toggles while the trip is not running.
            public boolean colonShowing = true;
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // While the trip runs, the elapsed time comes from the chronometer base and is
                // written back to tripState, which onPause saves. While it is stopped, the saved
                // value is shown, so the display freezes even though the chronometer keeps
                // ticking.
                long totalElapsedMillis;
                TripState state = tripState;
                if (state != null) {
                    if (state.running) {
                        totalElapsedMillis = SystemClock.elapsedRealtime() - chronometer.getBase();
                        tripState.elapsedMillis = totalElapsedMillis;
                    } else {
                        totalElapsedMillis = state.elapsedMillis;
                    }
                } else {
                    totalElapsedMillis = SystemClock.elapsedRealtime() - chronometer.getBase();
                }
                long millis = totalElapsedMillis;

                // With 3723000 ms: 1 hour leaves 123000 ms, 2 minutes leave 3000 ms, 3 seconds,
                // shown as 01:02:03. The int casts apply before division, which holds because the
                // remainder is under one hour, and hours past 99 print with three digits.
                int hours = (int) (millis / 3600000L);
                millis -= (hours * 3600000);
                int minutes = (int) millis / 60000;
                millis -= (minutes * 60000);
                int seconds = (int) millis / 1000;

                StringBuilder timeText = new StringBuilder();

                // Each field is padded to two digits, so 5 minutes prints as "05".
                if (hours < 10) {
                    timeText.append("0").append(hours);
                } else {
                    timeText.append(hours);
                }

                timeText.append(":");

                if (minutes < 10) {
                    timeText.append("0").append(minutes);
                } else {
                    timeText.append(minutes);
                }

                timeText.append(":");

                if (seconds < 10) {
                    timeText.append("0" + seconds);
                } else {
                    timeText.append(seconds);
                }

                chronometer.setText(timeText.toString());

                // Blink the time while the trip is not running
                TripState currentState = tripState;
                if (currentState == null || !currentState.running) {
                    // Every other tick blanks the text and returns before the time is written
                    // again. saveTrip() then saves the trip's own time.
                    if (!colonShowing) {
                        colonShowing = true;
                        chronometer.setText("");
                        return;
                    }
                    colonShowing = false;
                }
                chronometer.setText(timeText.toString());
            }
        });
        //Set text
        binding.tvMaxSpeedUnit.setText (mSpeedUnitDisplay);
        binding.tvAvgSpeedUnit.setText (mSpeedUnitDisplay);
        binding.tvMaxSpeed.setText (vehicleMaxSpeedFormatted);
        binding.tvDistanceUnit.setText (mDistanceUnit);

        //Speedometer indicator
        Drawable drawInd = ContextCompat.getDrawable (context, R.drawable.main_scheme_needle);
        // Throws at once if the needle drawable cannot be loaded, instead of building an indicator
        // from null.
        Objects.requireNonNull (drawInd);
        ImageIndicator indicator = new ImageIndicator (context, drawInd);

        binding.speedometer.setIndicator (indicator);
        // The dial's scale ends at 240 in whatever unit is shown.
        binding.speedometer.setMaxSpeed (240.0F);
        binding.speedometer.setUnit (mSpeedUnitDisplay);

        // Stored flags from an earlier session: a trip marked running shows the loading indicator
        // and locks the start button here.
        boolean btStartDisabled = AppSettings.isTripRunning ();
        boolean showGpsWarning = AppSettings.isTripPaused ();
        if (btStartDisabled) {
            binding.avi.smoothToShow ();
            binding.startRoute.setEnabled (false);
            binding.startRoute.setClickable (false);
            binding.startRoute.setAlpha (0.5f);
        }
        // tickTask is held in a field so that onDestroyView() can cancel it. It runs 2 s after
        // setup, and the second TripStartTask runs after 4 s.
        tickTask = new TripStartTask(this, showGpsWarning, 0);
        tickHandler = new Handler(Looper.getMainLooper());
        tickHandler.postDelayed(tickTask, 2000L);
        // The second task gets the stored running flag, while tickTask gets the stored paused
        // flag.
        new Handler(Looper.getMainLooper()).postDelayed(new TripStartTask(this, btStartDisabled, 1), 4000L);
        // Mode 0 goes to the start button and mode 1 to the stop button.
        binding.startRoute.setOnClickListener(new AnalogClickListener(this, 0));
        binding.stopRoute.setOnClickListener(new AnalogClickListener(this, 1));
    }

    /**
     * Interstitial Ad Load
     */
    public InterstitialAd interstitialAd;

    /**
     * Loads one interstitial with the main ad unit; the result lands in interstitialAd
     * asynchronously, and a failure sets the field to null so that no stale ad remains. Nothing in
     * this method shows the ad.
     */
    public final void loadInterstitialAd() {
        AdRequest.Builder adRequest = new AdRequest.Builder();
        AdRequest interstitialAdRequest = adRequest.build();
        InterstitialAd.load(context, getString(R.string.admob_main_interstitial_id), interstitialAdRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                Log.v("Ad", "AdMob Interstitial Ad Successfully Loaded!");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
                Log.v("Ad", "AdMob Interstitial Ad Failed to Load!");
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        // Must run before onCreate, which reads context; the cast throws for any host that is not
        // an AppCompatActivity.
        super.onAttach(context);
        this.context = context;
        this.mainActivity = (AppCompatActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = App.getContext();
        // Uses the context from onAttach; onViewCreated later sets this field again from the
        // activity.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Fused updates come every 10 s and are delivered no more often than every 2 s.
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(2000L);
        locationCallback = new LocationCallback () {
            @Override public void onLocationResult (LocationResult locationResult) {
            }
        };
    }

    /**
     * On Android M and later it returns without doing anything when fine location is missing;
     * below M the permission comes with install. Both branches register the fragment for every
     * platform GPS update (0 ms, 0 m) and start fused updates on the calling thread's looper. They
     * also pass the last known fused location to AnalogLocationListener, mode 1 on M and later and
     * mode 2 below.
     */
    public final void startLocationUpdates () {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (context.checkSelfPermission (Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, this);
            // Looper.myLooper() is the main looper for the callers shown here, which all run on
            // the main thread.
            LocationServices.getFusedLocationProviderClient (context).requestLocationUpdates (
                    locationRequest, locationCallback, Looper.myLooper ()
            );
            LocationServices.getFusedLocationProviderClient (context).getLastLocation ()
                    .addOnSuccessListener (new AnalogLocationListener(this, 1));
        } else {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, this);
            LocationServices.getFusedLocationProviderClient (context).requestLocationUpdates (
                    locationRequest, locationCallback, Looper.myLooper ()
            );
            LocationServices.getFusedLocationProviderClient (context).getLastLocation ()
                    .addOnSuccessListener (new AnalogLocationListener(this, 2));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result arrays are empty if the request was cancelled
        if (requestCode == 99 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && context.getSystemService(Context.LOCATION_SERVICE) != null) {
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
            // After a grant, the same start sequence runs as in onViewCreated: location-enabled
            // check, then updates.
            CheckLocationEnabled gpsHelper = new CheckLocationEnabled(mainActivity);
            if (gpsHelper.checkLocationEnabled()) {
                startLocationUpdates();
            }
            // The satellite callback is registered once permission exists, and any runtime error
            // from registration is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    locationManager.registerGnssStatusCallback(gnssCallback);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Legacy counterpart of gnssCallback with the same loss and restart handling. The event
     * carries only a code, so the counts come from iterating getGpsStatus(null).
     */
    @Override
    public void onGpsStatusChanged(int event) {
        if (event == GpsStatus.GPS_EVENT_STOPPED) {
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && gpsRetryCount < 1) {
                promptGpsSettings();
                gpsRetryCount++;
            }
        } else if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                GpsStatus status = locationManager.getGpsStatus(null);
                int numSatellites = 0;
                int numUsedInFix = 0;
                // A null status reports "0/0" and, with a trip started, is treated as a lost GPS
                // fix.
                if (status != null) {
                    for (GpsSatellite satellite : status.getSatellites()) {
                        numSatellites++;
                        if (satellite.usedInFix()) {
                            numUsedInFix++;
                        }
                    }
                }
                String mText = numUsedInFix + "/" + numSatellites;
                binding.satellite.setText(mText);
                if (numUsedInFix == 0 && tripRunning) {
                    binding.startRoute.setImageResource(R.drawable.ic_play_arrow);
                    TripState state = tripState;
                    // The shared state is checked for null here before it is changed.
                    if (state != null) {
                        state.running = false;
                    }
                    mainActivity.stopService(new Intent(App.getContext(), GpsServices.class));
                    binding.accuracy.setText("");
                    gpsFixLost = true;
                    if (tripRunning && !tripPaused) {
                        binding.startRoute.setEnabled(false);
                        binding.startRoute.setClickable(false);
                        binding.startRoute.setAlpha(0.5f);
                        binding.snackBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    TripState state = tripState;
                    // Restarts only a trip the user started and has not paused, continuing the
                    // timer from elapsedMillis.
                    if (state != null && !state.running && tripRunning && !tripPaused) {
                        state.running = true;
                        binding.time.setBase(SystemClock.elapsedRealtime() - tripState.elapsedMillis);
                        binding.time.start();
                        tripState.anchorPending = true;
                        try {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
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
                        binding.startRoute.setAlpha(1f);
                        binding.snackBar.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Handles each platform update: accuracy, needle, alarm and coordinates. An update without
     * speed still updates accuracy and coordinates, but not the needle or the alarm.
     */
    @Override public void onLocationChanged (Location location) {
        if (location == null) {
            return;
        }
        // Stored before any display work so saveTrip can geocode the newest position.
        lastLocation = location;
        //Location Accuracy
        if (location.hasAccuracy ()) {
            double val = location.getAccuracy ();
            String unit;
            // In MPH mode accuracy is shown in feet, so 10 m becomes 32.8, formatted as "33 ft";
            // every other mode keeps metres.
            if (AppSettings.getSpeedUnit ().equals ("MPH")) {
                val *= 3.28084;
                unit = "ft";
            } else {
                unit = "m";
            }
            try {
                String accuracyText = String.format (Locale.getDefault (), "%.0f %s", val, unit);
                SpannableString spannable = new SpannableString (accuracyText);

                // Shrink the unit suffix
                int unitStart = spannable.length () - unit.length () - 1;
                spannable.setSpan (
                        new RelativeSizeSpan (0.75f), unitStart, spannable.length (), 0
                );
                binding.accuracy.setText (spannable);
            } catch (RuntimeException e) {
                e.printStackTrace ();
            }
            // The first update with accuracy after a loss shows the stop button for a stopped trip
            // that has covered some distance, judged by the distance text not being "0".
            if (gpsFixLost) {
                TripState state = tripState;
                if (state != null && !state.running && !binding.distance.getText ().toString ().equals ("0")) {
                    binding.stopRoute.setVisibility (View.VISIBLE);
                }
                gpsFixLost = false;
            }
        } else {
            gpsFixLost = true;
        }
        if (location.hasSpeed()) {
            String speedUnit = "m/s";
            // getSpeed is in m/s, and times 3.6 gives km/h. MPH scales on to mi/h, and any mode
            // other than MPH or KMH divides back to m/s. For example, 20 m/s gives 72 km/h, or
            // 44.7 mi/h shown as "45 mi/h".
            double mCSpeed = location.getSpeed() * 3.6;
            if (AppSettings.getSpeedUnit().equals("MPH")) {
                mCSpeed *= 0.62137119;
                speedUnit = "mi/h";
            } else if (AppSettings.getSpeedUnit().equals("KMH")) {
                speedUnit = "km/h";
            } else {
                mCSpeed *= 0.27777777;
            }
            String speedText =
                    String.format (Locale.ENGLISH, "%.0f %s", mCSpeed, speedUnit);
            SpannableString spannable = new SpannableString (speedText);
            // Shrink the unit suffix
            int unitStart = spannable.length () - speedUnit.length () - 1;
            spannable.setSpan (new RelativeSizeSpan (.25f), unitStart, spannable.length (), 0);
            // The needle moves only while a trip is started and not paused, while the unit label
            // updates on every update with speed.
            if (tripRunning && !tripPaused) {
                binding.speedometer.speedTo ((float) mCSpeed);
            }
            binding.speedometer.setUnit (speedUnit);
            // Compared in the display unit, so a limit of 50 means 50 mi/h in MPH mode and 50 m/s
            // in the m/s mode.
            if (mCSpeed > speedLimit) {
                // Start one looping alarm while above the speed limit
                if (alarmEnabled && !alarmPlayingMp) {
                    alarmPlayer = MediaPlayer.create (context, R.raw.fire_alarm);
                    alarmPlayer.start ();
                    alarmPlayer.setLooping (true);
                    alarmPlayingMp = true;
                }
            } else {
                // At or below the limit a playing alarm is stopped and released, and the flag is
                // cleared so the next excess creates a new player.
                MediaPlayer alarmPlayer = this.alarmPlayer;
                if (alarmPlayer != null && alarmPlayingMp) {
                    alarmPlayer.stop ();
                    this.alarmPlayer.release ();
                    alarmPlayingMp = false;
                }
            }
            // Only updates that carry a speed become the saveTrip fallback.
            fallbackLocation = location;
        }
        // Double.toString prints full precision, with no rounding or locale formatting.
        final String latitude = Double.toString (location.getLatitude ());
        final String longitude = Double.toString (location.getLongitude ());
        binding.latitudeText.setText (latitude);
        binding.longitudeText.setText (longitude);
    }

    public Runnable tickTask;

    /**
     * Required by LocationListener; provider and status changes are not handled in this class.
     */
    @Override
    public void onStatusChanged (String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled (String provider) {

    }

    @Override
    public void onProviderDisabled (String provider) {

    }

    /**
     * The result of the check is ignored, and a GpsRetryTask in mode 0 follows 5 s later on the
     * main thread. Callers raise gpsRetryCount themselves.
     */
    public final void promptGpsSettings () {
        CheckLocationEnabled gpsHelper = new CheckLocationEnabled(mainActivity);
        gpsHelper.checkLocationEnabled();
        new Handler(Looper.getMainLooper()).postDelayed(new GpsRetryTask(this, 0), 5000L);
    }

    /**
     * Builds the trip record from what the views show, taking the time from tripState only when
     * the blinking timer is blank. It inserts the record and reports the result in a toast. It
     * then resets the views and the state, stops the service and detaches and reattaches the
     * fragment so its view is rebuilt.
     */
    public final void saveTrip () {
        String elapsedTime, distanceValue, maxSpeedValue, speedValue;
        String time = binding.time.getText ().toString ();
        String tvDistance = binding.distance.getText ().toString ();
        String tvDistanceUnit = binding.tvDistanceUnit.getText ().toString ();
        String tvMaxSpeed = binding.tvMaxSpeed.getText ().toString ();
        String tvSpeed = binding.averageSpeed.getText ().toString ();
        String tvMaxSpeedUnit = binding.tvMaxSpeedUnit.getText ().toString ();

        // A distance of "3.2" with unit "km" is stored as "3.2 km", and the max speed is paired
        // the same way.
        distanceValue = tvDistance + " " + tvDistanceUnit;
        maxSpeedValue = tvMaxSpeed + " " + tvMaxSpeedUnit;


        //Date
        String dateText = new SimpleDateFormat ("yy-MM-dd", Locale.getDefault ()).format (new Date ());

        //Time
        Date cal = Calendar.getInstance ().getTime ();
        // KK gives hours 00 to 11 with an AM/PM marker, so 12:05 in the afternoon is saved as
        // "00:05:00 PM"; the date beside it uses a two-digit year, month and day.
        String timeText = new SimpleDateFormat ("KK:mm:ss a", Locale.getDefault ()).format (cal);
        // A blinking chronometer may hold "" or " " at this moment; the trip's own time is saved
        // then.
        if (!time.isEmpty () && !time.equals (" ")) {
            elapsedTime = time;
        } else {
            elapsedTime = tripState.elapsedText ();
        }
        // Average speed value, shown with the max speed unit
        speedValue = tvSpeed;
        // An empty average becomes "0" followed by the max speed unit.
        if (speedValue.isEmpty ()) {
            speedValue = "0 " + tvMaxSpeedUnit;
        }
        // Text with a space keeps its first word and takes the max speed unit, so "42 km/h" stays
        // "42 km/h", while a bare "0" is saved as it is.
        if (speedValue.contains (" ")) {
            String[] mSpeedArr = speedValue.split (" ");
            speedValue = mSpeedArr[0] + " " + tvMaxSpeedUnit;
        }

        DatabaseHelper tripManager = new DatabaseHelper (context);
        // Get Address from Location
        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder (context, Locale.getDefault ());
        tripAddress = "Unknown";
        try {
            // The newest update is preferred; fallbackLocation is used only when lastLocation is
            // null.
            Location location = lastLocation != null ? lastLocation : fallbackLocation;
            if (location != null) {
                // Asks for up to 10 addresses. The first non-empty line found becomes the trip
                // address, otherwise "Unknown" is used, as it is for an empty result or a geocoder
                // failure.
                addresses = geocoder.getFromLocation (
                        location.getLatitude (), location.getLongitude (), 10
                );
                if (addresses != null && addresses.size () > 0) {
                    for (int i = 0; i < addresses.size (); i++) {
                        String address;
                        address = addresses.get (i).getAddressLine (0);
                        if (address != null && !address.matches ("")) {
                            tripAddress = address;
                            break;
                        }
                        tripAddress = "Unknown";
                    }
                }
            } else {
                tripAddress = "Unknown";
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace ();
        }

        // A name already set on this instance is kept; only an empty one is filled from settings.
        if (tripName.isEmpty()) {
            tripName = AppSettings.getTripName();
        }
        String mTripSaveToast;
        // insert_trip reports success as a boolean, and only that choice decides the toast text.
        if (
                tripManager.insert_trip (
                        tripName, tripAddress, elapsedTime, dateText, timeText, speedValue, maxSpeedValue, distanceValue
                )
        ) {
            mTripSaveToast = "Trip saved successfully!";
        } else {
            mTripSaveToast = "Something went wrong!";
        }
        Toast.makeText (context, mTripSaveToast, Toast.LENGTH_SHORT).show ();

        // Stops the chronometer before the views are reset.
        binding.time.stop ();
        // Get current speed unit
        String mUnit = AppSettings.getSpeedUnit ();
        // A null unit keeps km/h, as in onViewCreated; the distance unit label is left as it is.
        String mSpeedUnitDisplay = "km/h";
        if (mUnit != null) {
            switch (mUnit) {
                case "MPH":
                    mSpeedUnitDisplay = "mi/h";
                    break;
                case "KMH":
                    mSpeedUnitDisplay = "km/h";
                    break;
                default:
                    mSpeedUnitDisplay = "m/s";
                    break;
            }
        }
        String mVehicleType = AppSettings.getVehicleMode ();
        // Only the label text is reset here; speedLimit is set again by onViewCreated when the
        // view is rebuilt.
        String vehicleMaxSpeedFormatted = "120";

        if (mVehicleType != null) {
            switch (mVehicleType) {
                case "car":
                    int carSpeedLimit = AppSettings.getCarSpeedLimit ();
                    vehicleMaxSpeedFormatted = carSpeedLimit + "";
                    break;
                case "bike":
                    int bikeSpeedLimit = AppSettings.getBikeSpeedLimit ();
                    vehicleMaxSpeedFormatted = bikeSpeedLimit + "";
                    break;
                default:
                    int defaultSpeedLimit = AppSettings.getWalkSpeedLimit ();
                    vehicleMaxSpeedFormatted = defaultSpeedLimit + "";
                    break;
            }
        }

        //Reset All views
        tripPaused = false;
        tripRunning = false;
        binding.tvMaxSpeed.setText (vehicleMaxSpeedFormatted);
        binding.tvMaxSpeedUnit.setText (mSpeedUnitDisplay);
        binding.averageSpeed.setText ("0");
        binding.tvAvgSpeedUnit.setText (mSpeedUnitDisplay);
        binding.distance.setText ("0");
        binding.time.setText ("00:00:00");
        binding.startRoute.setEnabled (true);
        binding.startRoute.setClickable (true);
        binding.startRoute.setAlpha (1f);
        binding.startRoute.setImageResource (R.drawable.ic_play_arrow);
        binding.snackBar.setVisibility (View.GONE);
        //Reset tripState
        tripState = new TripState ();
        appContext.stopService(new Intent(appContext, GpsServices.class));
        // The helper is rebuilt with the existing listener, which the rebuilt view replaces in
        // onViewCreated.
        locationHelper = new GpsServiceUpdater();
        locationHelper.setOnGpsServiceUpdate(positionListener);

        // onViewCreated reads this flag on rebuild, so the start button comes back enabled without
        // the loading indicator.
        AppSettings.setTripRunning(false);
        AppCompatActivity mActivity = (AppCompatActivity) context;
        ActionBar actionBar = mActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        try {
            // Detaching destroys the fragment's view and attaching builds it again through
            // onCreateView and onViewCreated, which reset the trip and reload settings. The two
            // transactions are committed in that order, and a commit failure, such as one after
            // state has been saved, is only logged.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.detach(this);
            transaction.commit();
            FragmentTransaction transaction1 = fragmentManager.beginTransaction();
            transaction1.attach(this);
            transaction1.commit();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }


    /**
     * Toggles the trip: a stopped trip starts or resumes, while a running trip, or a missing
     * state, is paused.
     */
    public final void resumeTrip () {
        TripState state = tripState;
        if (state != null && !state.running) {
            state.running = true;
            // The base is set to now minus elapsedMillis, so a trip paused at 00:10:00 resumes
            // from there rather than from zero.
            binding.time.setBase (SystemClock.elapsedRealtime () - tripState.elapsedMillis);
            binding.time.start ();
            tripRunning = true;
            if (tripPaused) {
                tripPaused = false;
            }
            tripState.anchorPending = true;
            Context mContext = App.getContext();
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    mContext.startForegroundService (
                            new Intent (mContext, GpsServices.class)
                    );
                } else {
                    mContext.startService (new Intent (mContext, GpsServices.class));
                }
            } catch (Exception e) {
                e.printStackTrace ();
            }
            binding.startRoute.setImageResource (R.drawable.ic_pause);
            AppCompatActivity activity = (AppCompatActivity) context;
            // The action bar is hidden while the trip runs; saveTrip shows it again.
            ActionBar actionBar = activity.getSupportActionBar ();
            if (actionBar != null) {
                actionBar.hide ();
            }
            // Stored flag that onViewCreated reads to lock the start button on a rebuilt view.
            AppSettings.setTripRunning(true);

            // A GpsRetryTask in mode 2 runs 3 s after the trip starts.
            new Handler(Looper.getMainLooper()).postDelayed(new GpsRetryTask(this, 2), 3000L);
        } else {
            // Pausing leaves the chronometer ticking; with running false its tick shows the stored
            // elapsedMillis and blinks.
            tripPaused = true;
            gpsFixLost = true;
            // A missing state is replaced so that the paused flags below have something to mark.
            if (state == null) tripState = new TripState();
            tripState.running = false;
            // The service is stopped through the activity, while resuming starts it through the
            // application context.
            mainActivity.stopService (
                    new Intent (App.getContext(), GpsServices.class)
            );
            binding.startRoute.setImageResource (R.drawable.ic_play_arrow);
        }
    }
}
