/*
 * Shows a live map with a trip panel of speed, average and maximum speed, distance, elapsed time,
 * coordinates, fix accuracy and satellite count, and saves finished trips. Platform GPS fixes
 * arrive at onLocationChanged, which updates the panel, extends the route polyline, moves the
 * marker and starts or stops a looping over-limit alarm. Satellite status, from a
 * GnssStatus.Callback on API 24+ or the older GpsStatus.Listener, suspends a started trip when no
 * satellite is used in the fix and resumes it when one is. The static tripState carries running,
 * elapsed time and anchorPending; onPause serializes it to settings and onResume reloads it when
 * not running. The lifecycle order matters: onAttach stores the context, onCreate builds
 * locationManager and the fused request, onCreateView builds binding, and onViewCreated wires
 * everything on top of those.
 */
package com.dratara.speedometer.tripmanager.fragments.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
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

import camera.CameraMoveTask;

import listeners.ExitDialogListener;
import listeners.MapTypeClickListener;
import listeners.SpeedClickListener;
import listeners.TrafficClickListener;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import trip.TripState;
import trip.TripStateAdapter;

import settings.AppSettings;

import databinding.FragmentMapBinding;

import actions.ButtonClickListener;
import actions.DelayedAction;
import actions.DelayedCheck;
import actions.TrackingCallback;


/**
 * The fragment is its own platform LocationListener for GPS_PROVIDER, with requests made in
 * onResume and startLocationUpdates. It is also the map's OnMapReadyCallback, through getMapAsync
 * in onViewCreated. onGpsStatusChanged holds the satellite handling for the older GpsStatus API.
 */
public class FragmentMap extends Fragment implements OnMapReadyCallback, LocationListener, GpsStatus.Listener {

    /**
     * Static, so a running trip outlives the fragment's view and instance. onCreateView and
     * saveTrip replace it with a new TripState, and onResume replaces it with the saved one
     * whenever running is false.
     */
    public static TripState tripState;
    /**
     * onViewCreated assigns a TrackingCallback here and hands it to tripUpdater. onCreateView,
     * onResume and saveTrip pass whatever the field holds at that moment.
     */
    public OnGpsServiceUpdated mapListener;
    /**
     * saveTrip uses this as the trip name. While it is empty, the name comes from
     * AppSettings.getTripName().
     */
    public String tripTitle = "";
    /**
     * Created by onLocationChanged on the first fix after the map is ready and permission is
     * granted. Later fixes only animate it.
     */
    public Marker carMarker;
    /**
     * A single polyline that gets one point per fix. onMapReady sets it to null so the next fix
     * starts a new line on the new map.
     */
    public Polyline route;
    /**
     * Compared in onLocationChanged with the speed in the chosen display unit. onViewCreated loads
     * it from the car, bike or walk limit, depending on vehicle mode.
     */
    public int speedLimit;
    /**
     * Set by saveTrip from the geocoder, or "Unknown" when no address line can be found.
     */
    public String address = "";
    /**
     * Created each time the speed goes above speedLimit with the alarm enabled. It is stopped and
     * released once the speed drops back.
     */
    public MediaPlayer alarmPlayer;
    /**
     * alarmPlaying stays true across onPause, which pauses the player, so onResume can start it
     * again. tripStarted and tripPaused record the user's start and pause actions. firstFixPending
     * marks that the next fix with accuracy should re-evaluate the stop button.
     */
    public boolean alarmPlaying = false, tripStarted, tripPaused, firstFixPending, alarmEnabled;
    public FragmentMapBinding binding;
    /**
     * Built only on API 24+ in onViewCreated, so on older versions it stays null and the null
     * checks around it skip it.
     */
    public GnssStatus.Callback gnssCallback;
    public LocationManager locationManager;
    /**
     * Receives mapListener through setOnGpsServiceUpdate. saveTrip replaces it along with
     * tripState.
     */
    public GpsServiceUpdater tripUpdater;
    /**
     * Built in onCreate and used by the fused location request in startLocationUpdates.
     */
    public LocationRequest locationRequest;
    /**
     * context is the host activity, stored in onAttach. appContext comes from App.getContext() and
     * is used to start and stop GpsServices.
     */
    public Context context, appContext;
    /**
     * The same instance is passed to requestLocationUpdates and to removeLocationUpdates in
     * onDestroy. Removal only matches when it is that instance.
     */
    public LocationCallback locationCallback;
    public GoogleMap map;
    public InterstitialAd interstitialAd;
    public AppCompatActivity activity;
    public int unusedCounter = 0;
    /**
     * The GPS-enable prompt runs only while this is below 1. The first camera move in
     * onLocationChanged also increments it, so after the first marker no prompt appears.
     */
    public int gpsPromptCount = 0;
    /**
     * currentLocation is the latest fix. lastMovingLocation is the latest fix that carried a
     * speed. saveTrip geocodes the first, or the second when the first is null.
     */
    public Location currentLocation, lastMovingLocation;
    /**
     * Kept so onDestroyView can cancel delayedCheck, the DelayedCheck posted after 2000 ms in
     * onViewCreated.
     */
    public Handler handler;
    public Runnable delayedCheck;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root of map_fragment is cast to ConstraintLayout further down, so the layout's root
        // must be one.
        View view = inflater.inflate(R.layout.map_fragment, null, false);

        // i always holds the id of the latest lookup. When a lookup returns null, the nesting
        // falls through with i still naming that id, and the exception after the nest reports it.
        // For example, if info is absent, i equals R.id.info and the message names that resource.
        int i = R.id.accuracy;
        TextView accuracy = view.findViewById(i);
        if (accuracy != null) {
            i = R.id.averageSpeed;
            TextView averageSpeed = view.findViewById(i);
            if (averageSpeed != null) {
                i = R.id.avi;
                AVLoadingIndicatorView avi = view.findViewById(i);
                if (avi != null) {
                    i = R.id.bottomLayout;
                    ConstraintLayout bottomLayout = view.findViewById(i);
                    if (bottomLayout != null) {

                        i = R.id.buttonsLayout;
                        ConstraintLayout buttonsLayout = view.findViewById(i);
                        if (buttonsLayout != null) {

                            i = R.id.distance;
                            TextView distance = view.findViewById(i);
                            if (distance != null) {


                                i = R.id.info;
                                ImageView info = view.findViewById(i);
                                if (info != null) {

                                    i = R.id.infoLayout;
                                    ConstraintLayout infoLayout = view.findViewById(i);
                                    if (infoLayout != null) {

                                        i = R.id.latitudeText;
                                        TextView latitudeText = view.findViewById(i);
                                        if (latitudeText != null) {

                                            i = R.id.location;
                                            ImageView location = view.findViewById(i);
                                            if (location != null) {

                                                i = R.id.longitudeText;
                                                TextView longitudeText = view.findViewById(i);
                                                if (longitudeText != null) {

                                                    i = R.id.map;
                                                    MapView mapView = view.findViewById(i);
                                                    if (mapView != null) {
                                                        i = R.id.mapType;
                                                        ImageView mapType = view.findViewById(i);
                                                        if (mapType != null) {

                                                            i = R.id.mapTypeLayout;
                                                            LinearLayout mapTypeLayout = view.findViewById(i);
                                                            if (mapTypeLayout != null) {
                                                                i = R.id.normalMapTxt;
                                                                TextView normalMapTxt = view.findViewById(i);
                                                                if (normalMapTxt != null) {

                                                                    i = R.id.normalMapView;
                                                                    LinearLayout normalMapView = view.findViewById(i);
                                                                    if (normalMapView != null) {
                                                                        // The root view is passed twice to
                                                                        // FragmentMapBinding, once as rootView and once as
                                                                        // rootLayout.
                                                                        ConstraintLayout rootLayout = (ConstraintLayout) view;

                                                                        i = R.id.satellite;
                                                                        TextView satellite = view.findViewById(i);
                                                                        if (satellite != null) {

                                                                            i = R.id.satelliteMapView;
                                                                            LinearLayout satelliteMapView = view.findViewById(i);
                                                                            if (satelliteMapView != null) {

                                                                                i = R.id.satelliteTxt;
                                                                                TextView satelliteTxt = view.findViewById(i);
                                                                                if (satelliteTxt != null) {

                                                                                    i = R.id.snackBar;
                                                                                    LinearLayout snackBar = view.findViewById(i);
                                                                                    if (snackBar != null) {

                                                                                        i = R.id.speedLayout;
                                                                                        ConstraintLayout speedLayout = view.findViewById(i);
                                                                                        if (speedLayout != null) {

                                                                                            i = R.id.startRoute;
                                                                                            ImageView startRoute = view.findViewById(i);
                                                                                            if (startRoute != null) {
                                                                                                i = R.id.stopRoute;
                                                                                                ImageView stopRoute = view.findViewById(i);
                                                                                                if (stopRoute != null) {

                                                                                                    i = R.id.terrainMapView;
                                                                                                    LinearLayout terrainMapView = view.findViewById(i);
                                                                                                    if (terrainMapView != null) {

                                                                                                        i = R.id.terrainTxt;
                                                                                                        TextView terrainTxt = view.findViewById(i);
                                                                                                        if (terrainTxt != null) {

                                                                                                            i = R.id.time;
                                                                                                            Chronometer chronometer = view.findViewById(i);
                                                                                                            if (chronometer != null) {
                                                                                                                i = R.id.titleAverageSpeed;
                                                                                                                TextView titleAverageSpeed = view.findViewById(i);
                                                                                                                if (titleAverageSpeed != null) {


                                                                                                                    i = R.id.titleDistance;
                                                                                                                    TextView titleDistance = view.findViewById(i);
                                                                                                                    if (titleDistance != null) {


                                                                                                                        i = R.id.titleMaxSpeed;
                                                                                                                        TextView titleMaxSpeed = view.findViewById(i);
                                                                                                                        if (titleMaxSpeed != null) {


                                                                                                                            i = R.id.trafficTxt;
                                                                                                                            TextView trafficTxt = view.findViewById(i);
                                                                                                                            if (trafficTxt != null) {


                                                                                                                                i = R.id.traffic_view;
                                                                                                                                LinearLayout trafficView = view.findViewById(i);
                                                                                                                                if (trafficView != null) {

                                                                                                                                    i = R.id.tvAccuracy;
                                                                                                                                    TextView tvAccuracy = view.findViewById(i);
                                                                                                                                    if (tvAccuracy != null) {

                                                                                                                                        i = R.id.tvAvgSpeedUnit;
                                                                                                                                        TextView tvAvgSpeedUnit = view.findViewById(i);
                                                                                                                                        if (tvAvgSpeedUnit != null) {

                                                                                                                                            i = R.id.tvDistanceUnit;
                                                                                                                                            TextView tvDistanceUnit = view.findViewById(i);
                                                                                                                                            if (tvDistanceUnit != null) {


                                                                                                                                                i = R.id.tvLat;
                                                                                                                                                TextView tvLat = view.findViewById(i);
                                                                                                                                                if (tvLat != null) {

                                                                                                                                                    i = R.id.tvLon;
                                                                                                                                                    TextView tvLon = view.findViewById(i);
                                                                                                                                                    if (tvLon != null) {

                                                                                                                                                        i = R.id.tvMaxSpeed;
                                                                                                                                                        TextView tvMaxSpeed = view.findViewById(i);
                                                                                                                                                        if (tvMaxSpeed != null) {

                                                                                                                                                            i = R.id.tvMaxSpeedUnit;
                                                                                                                                                            TextView tvMaxSpeedUnit = view.findViewById(i);
                                                                                                                                                            if (tvMaxSpeedUnit != null) {

                                                                                                                                                                i = R.id.tvSatellite;
                                                                                                                                                                TextView tvSatellite = view.findViewById(i);
                                                                                                                                                                if (tvSatellite != null) {

                                                                                                                                                                    i = R.id.tvSpeed;
                                                                                                                                                                    TextView tvSpeed = view.findViewById(i);
                                                                                                                                                                    if (tvSpeed != null) {

                                                                                                                                                                        i = R.id.tvSpeedUnit;
                                                                                                                                                                        TextView tvSpeedUnit = view.findViewById(i);
                                                                                                                                                                        if (tvSpeedUnit != null) {

                                                                                                                                                                            i = R.id.zoomIn;
                                                                                                                                                                            ImageView zoomIn = view.findViewById(i);
                                                                                                                                                                            if (zoomIn != null) {

                                                                                                                                                                                i = R.id.zoomOut;
                                                                                                                                                                                ImageView zoomOut = view.findViewById(i);
                                                                                                                                                                                if (zoomOut != null) {

                                                                                                                                                                                    // The arguments are positional and must follow the
                                                                                                                                                                                    // binding constructor's parameter order exactly; a
                                                                                                                                                                                    // swapped pair of views of the same type would still
                                                                                                                                                                                    // compile.
                                                                                                                                                                                    binding = new FragmentMapBinding(rootLayout, accuracy, averageSpeed,
                                                                                                                                                                                            avi, bottomLayout, buttonsLayout, distance, info,
                                                                                                                                                                                            infoLayout, latitudeText, location, longitudeText, mapView, mapType, mapTypeLayout, normalMapTxt, normalMapView,
                                                                                                                                                                                            rootLayout, satellite, satelliteMapView, satelliteTxt, snackBar, speedLayout,
                                                                                                                                                                                            startRoute, stopRoute,
                                                                                                                                                                                            terrainMapView, terrainTxt, chronometer, titleAverageSpeed, titleDistance, titleMaxSpeed, trafficTxt, trafficView, tvAccuracy,
                                                                                                                                                                                            tvAvgSpeedUnit, tvDistanceUnit, tvLat, tvLon, tvMaxSpeed, tvMaxSpeedUnit, tvSatellite, tvSpeed,
                                                                                                                                                                                            tvSpeedUnit, zoomIn, zoomOut

                                                                                                                                                                                    );
                                                                                                                                                                                    // Every new view starts from a fresh TripState.
                                                                                                                                                                                    // onResume then swaps in the saved state when this
                                                                                                                                                                                    // one is not running.
                                                                                                                                                                                    tripState = new TripState();
                                                                                                                                                                                    tripUpdater = new GpsServiceUpdater();
                                     // On the first creation onViewCreated has not run yet, so
                                     // mapListener holds whatever it held before. onViewCreated
                                     // calls setOnGpsServiceUpdate again with a new
                                     // TrackingCallback.
                                     tripUpdater.setOnGpsServiceUpdate(mapListener);

                                                                                                                                                                                    return binding.rootView;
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

        // Only reached when a lookup failed. getResourceName turns the id left in i into its
        // resource name for the message.
        String missingId = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));

    }


    /**
     * Ending the fragment ends the background tracking service and the fused updates and records
     * that the service is stopped, whatever the trip state.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.stopService(new Intent(App.getContext(), GpsServices.class));
        // Ends the fused request started in startLocationUpdates. The platform GPS listener is
        // removed in onPause, not here.
        LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(locationCallback);
        AppSettings.setServiceRunning(false);
        // Frees the MediaPlayer's native resources if a player was ever created.
        if (alarmPlayer != null) alarmPlayer.release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Remove pending callbacks
        if (handler != null) {
            // Only the 2000 ms DelayedCheck is cancelled. The 4000 ms DelayedCheck, the
            // DelayedAction posts and the CameraMoveTask are queued on their own handlers and
            // remain pending.
            handler.removeCallbacks(delayedCheck);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops platform fixes to this listener while the fragment is not in the foreground.
        // onResume requests them again.
        locationManager.removeUpdates(this);
        // unregisterGnssStatusCallback exists only from API 24, the same level at which
        // gnssCallback is built.
        if (gnssCallback != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locationManager.unregisterGnssStatusCallback(gnssCallback);
            }
        }
        // The state is saved on every pause, running or not. It is written with a plain Gson and
        // read back in onResume with TripStateAdapter registered for TripState.
        Gson tripExporter = new Gson();
        String extractTrip = tripExporter.toJson(tripState);
        AppSettings.saveTripState(extractTrip);

        try {
            // The player is paused, not stopped, and alarmPlaying stays true, so onResume can
            // restart it. A player in a state where pause is not allowed throws
            // IllegalStateException, which is caught and logged here.
            if (alarmPlayer != null && alarmPlaying) {
                alarmPlayer.pause();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes the next fix that has accuracy re-check whether the stop button should appear.
        firstFixPending = true;

        // A running trip in the static field is kept as it is. Otherwise the saved JSON replaces
        // it. Gson returns null for a null string, and the null check below turns that into a new
        // TripState.
        if (!tripState.running) {
            String jsonTrip = AppSettings.loadTripStateJson();
            GsonBuilder gson = new GsonBuilder();
            gson.registerTypeAdapter(TripState.class, new TripStateAdapter());
            tripState = gson.create().fromJson(jsonTrip, TripState.class);

        }

        // saveTrip and onCreateView normally set this. The guard covers a resume that happens
        // without either.
        if (tripUpdater == null) {
            tripUpdater = new GpsServiceUpdater();
        }

        if (tripState == null) {
            tripState = new TripState();
        } else {
            // The listener is attached again only when fine location is granted. The new-state
            // branch skips it.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                tripUpdater.setOnGpsServiceUpdate(mapListener);
            }
        }

        // Handle GPS Location Providers
        if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Requests fixes at least 500 ms apart with no distance filter, so a stationary
                // device still gets updates.
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        500L, // minTimeMs
                        0f,   // minDistanceM
                        this  // LocationListener
                );
            }
        } else {
            Log.w("MainActivity", "No GPS location provider found. GPS data display will not be available.");
        }

        // Prompt for GPS if disabled
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && gpsPromptCount < 1) {
            promptGpsEnable();
            gpsPromptCount++;
        }

        // Register GNSS Satellite Callback
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24+, onViewCreated has already built gnssCallback before the first onResume,
            // so it is non-null here.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.registerGnssStatusCallback(gnssCallback);
            }
        }

        // An alarm that onPause paused sounds again; the next fix under the limit stops it.
        if (alarmPlayer != null && alarmPlaying) {
            alarmPlayer.start();
        }
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Only the light theme recolors views. The dark theme keeps the colors from the layout.
        if(!AppSettings.isDarkTheme()){
            binding.rootLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_color_light));
            binding.bottomLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.radio_button_bg_light));
            binding.infoLayout.setBackgroundResource(R.drawable.radio_flat_selected_light);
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
            binding.tvSpeed.setTextColor(ContextCompat.getColor(context, R.color.white));
            binding.tvSpeedUnit.setTextColor(ContextCompat.getColor(context, R.color.white));
            binding.tvLat.setTextColor(ContextCompat.getColor(context, R.color.black));
            binding.latitudeText.setTextColor(ContextCompat.getColor(context, R.color.black));
            binding.tvLon.setTextColor(ContextCompat.getColor(context, R.color.black));
            binding.longitudeText.setTextColor(ContextCompat.getColor(context, R.color.black));
            binding.tvSatellite.setTextColor(ContextCompat.getColor(context, R.color.black));
            binding.satellite.setTextColor(ContextCompat.getColor(context, R.color.black));
            binding.tvAccuracy.setTextColor(ContextCompat.getColor(context, R.color.black));
            binding.accuracy.setTextColor(ContextCompat.getColor(context, R.color.black));
            binding.time.setTextColor(ContextCompat.getColor(context, R.color.white));


        }
        // MapView needs its lifecycle forwarded, starting with onCreate, before anything is drawn.
        // getMapAsync(this) then delivers the map to onMapReady() once it is ready.
        binding.map.onCreate(savedInstanceState);
        // MapView receives onCreate and onResume here. None of the fragment's other shown
        // lifecycle methods forward calls to it.
        binding.map.onResume();
        try {
            // An initialization failure is logged, and the map is still requested below.
            MapsInitializer.initialize(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        binding.map.getMapAsync(this);

        // From API 23 the permission is requested at runtime with code 99, which
        // onRequestPermissionsResult matches. Below that it is granted at install, so only the
        // location-enabled check remains.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                requestPermissions(permissions, 99);
            } else if (new CheckLocationEnabled(activity).checkLocationEnabled()) {
                startLocationUpdates();
            }
        } else if (new CheckLocationEnabled(activity).checkLocationEnabled()) {
            startLocationUpdates();
        }

        // Loads in the background. interstitialAd is filled in or cleared when the load callback
        // runs.
        loadInterstitialAd();
        AppSettings.setCurrentScreen("map");

        // Every new view starts idle. The detach and attach in saveTrip rely on this reset.
        tripPaused = false;
        tripStarted = false;

        // alarm prefs
        alarmEnabled = AppSettings.isTurnSpeedAlarmOn();
        String speedUnit = AppSettings.getSpeedUnit();

        // A null unit keeps km/h and km. "MPH" gives mi/h and mi, "KMH" gives km/h and km, and any
        // other value gives m/s and m.
        String speedUnitTxt = "km/h", distanceUnitTxt = "km";
        if (speedUnit != null) {
            switch (speedUnit) {
                case "MPH":
                    speedUnitTxt = "mi/h";
                    distanceUnitTxt = "mi";
                    break;
                case "KMH":
                    speedUnitTxt = "km/h";
                    distanceUnitTxt = "km";
                    break;
                default:
                    speedUnitTxt = "m/s";
                    distanceUnitTxt = "m";
                    break;
            }
        }

        // With a null vehicle mode the label stays "120". Otherwise the label is the limit read
        // from settings for "car", for "bike", or the walk limit for any other mode.
        String speedLimitTxt = "120";
        String vehicleType = AppSettings.getVehicleMode();
        if (vehicleType != null) switch (vehicleType) {
            case "car":
                speedLimit = AppSettings.getCarSpeedLimit();
                speedLimitTxt = speedLimit + "";
                break;
            case "bike":
                speedLimit = AppSettings.getBikeSpeedLimit();
                speedLimitTxt = speedLimit + "";
                break;
            default:
                speedLimit = AppSettings.getWalkSpeedLimit();
                speedLimitTxt = speedLimit + "";
                break;
        }

        // Replaces any listener that onCreateView or onResume gave tripUpdater with one bound to
        // this fragment.
        mapListener = new TrackingCallback(this, 0);
        tripUpdater.setOnGpsServiceUpdate(mapListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            gnssCallback = new GnssStatus.Callback() {
                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {
                    super.onSatelliteStatusChanged(status);
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // getSatelliteCount counts every satellite in view, and usedInFix counts
                        // those in the fix. For example, 12 in view with 7 used shows "7/12".
                        int satellitesInView = status.getSatelliteCount();
                        int usedSatellites = 0;

                        for (int i = 0; i < satellitesInView; i++) {
                            if (status.usedInFix(i)) {
                                usedSatellites++;
                            }
                        }
                        String satellites = usedSatellites + "/" + satellitesInView;
                        binding.satellite.setText(satellites);

                        // Losing every satellite suspends a started trip: running becomes false,
                        // the service stops, accuracy clears, and the next fix is treated as a
                        // first fix. Unless the user paused, the start button is greyed and
                        // disabled and the snack bar is shown until satellites return.
                        if (usedSatellites == 0) {
                            if (tripStarted) {
                                binding.startRoute.setImageResource(R.drawable.ic_play_arrow);
                                tripState.running = false;
                                activity.stopService(new Intent(App.getContext(), GpsServices.class));
                                binding.accuracy.setText("");
                                firstFixPending = true;
                                if (tripStarted && !tripPaused) {
                                    binding.startRoute.setEnabled(false);
                                    binding.startRoute.setClickable(false);
                                    binding.startRoute.setAlpha(0.5f);
                                    binding.snackBar.setVisibility(View.VISIBLE);
                                }
                            }
                        } else if (!tripState.running && tripStarted && !tripPaused) {
                            tripState.running = true;
                            // Setting the base to now minus elapsedMillis makes the chronometer
                            // continue from the stored time. For example, with 65000 ms stored it
                            // shows 00:01:05 right away.
                            binding.time.setBase(SystemClock.elapsedRealtime() - tripState.elapsedMillis);
                            binding.time.start();
                            // Set on every start and resume, as toggleTracking also does, before
                            // the service starts.
                            tripState.anchorPending = true;
                            try {
                                // From API 26, a service started from this point must go through
                                // startForegroundService. Failures to start are logged.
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
                            binding.startRoute.setAlpha(1f);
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
                    // When the engine stops because the provider was turned off, the once-only
                    // enable prompt may run.
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        if (gpsPromptCount < 1) {
                            promptGpsEnable();
                            gpsPromptCount++;
                        }
                    }
                }
            };
            // Fetches the same system LocationManager that onCreate already stored.
            locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                try {
                    // A registration failure is shown to the user as a toast as well as logged.
                    locationManager.registerGnssStatusCallback(gnssCallback);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }
        binding.time.setText("00:00:00");
        // show belongs to this single listener instance and alternates on each tick while the trip
        // is not running.
        binding.time.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            boolean show = true;

            @Override
            public void onChronometerTick(Chronometer chrono) {
                long elapsed;
                // While running, the elapsed time comes from the chronometer's base and is copied
                // into tripState, so a pause or a serialize keeps it. While not running, the
                // stored value is shown and does not advance even though the chronometer keeps
                // ticking.
                if (tripState.running) {
                    elapsed = SystemClock.elapsedRealtime() - chrono.getBase();
                    tripState.elapsedMillis = elapsed;
                } else {
                    elapsed = tripState.elapsedMillis;
                }

                // Splits milliseconds into hours, minutes and seconds. For example, 3725000 ms
                // gives h = 1, remainder 125000, m = 2 and s = 5, shown as "01:02:05". Hours of
                // 100 or more print without padding.
                int h = (int) (elapsed / 3600000L);
                long remainder = elapsed - 3600000 * h;
                int m = (int) remainder / 60000;
                int s = (int) (remainder - 60000 * m) / 1000;

                StringBuilder builder = new StringBuilder();
                if (h < 10) builder.append("0").append(h);
                else builder.append(h).append("");
                String hh = builder.toString();

                builder = new StringBuilder();
                if (m < 10) builder.append("0").append(m);
                else builder.append(m).append("");
                String mm = builder.toString();

                String ss = s < 10 ? "0" + s : "" + s;

                String formatted = hh + ":" + mm + ":" + ss;
                chrono.setText(formatted);

                // Blink the time while the trip is paused
                if (!tripState.running) {
                    // While not running, every second tick blanks the text set just above, so the
                    // time blinks once a second. saveTrip treats a blank time as a signal to use
                    // tripState instead.
                    if (show) {
                        chrono.setText(formatted);
                        show = false;
                    } else {
                        show = true;
                        chrono.setText("");
                    }
                }
            }
        });

        // tvMaxSpeed starts by showing the speed-limit text with the speed unit.
        binding.tvSpeedUnit.setText(speedUnitTxt);
        binding.tvMaxSpeedUnit.setText(speedUnitTxt);
        binding.tvAvgSpeedUnit.setText(speedUnitTxt);
        binding.tvMaxSpeed.setText(speedLimitTxt);
        binding.tvDistanceUnit.setText(distanceUnitTxt);

        // Flags saved in settings from a trip that was running or paused. A running one greys and
        // disables the start button and shows the loading indicator until the delayed checks run.
        boolean showSnackBar = AppSettings.isTripRunning(), showHint = AppSettings.isTripPaused();

        if (showSnackBar) {
            binding.avi.smoothToShow();
            binding.startRoute.setEnabled(false);
            binding.startRoute.setClickable(false);
            binding.startRoute.setAlpha(0.5f);
        }
         // DelayedCheck code 0 gets the paused flag after 2 s, and code 1 gets the running flag
         // after 4 s. Only the first is kept for cancelling in onDestroyView.
         delayedCheck = new DelayedCheck(this, showHint, 0);
         handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(delayedCheck, 2000);

        new Handler(Looper.getMainLooper()).postDelayed(new DelayedCheck(this, showSnackBar, 1), 4000);

        // The font is loaded from assets and shared by the map-type highlights and the option
        // listeners below.
        Typeface agencyFont = Typeface.createFromAsset(activity.getBaseContext().getAssets(), "font/agency.TTF");
        // Highlights the saved map-type option. A value other than the three cases highlights
        // none. onMapReady applies the type itself to the map.
        String mapType = AppSettings.getPrefs().getString("mapType", "normal");
        switch (mapType) {
            case "terrain":
                binding.terrainMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_skyblue_bg));
                binding.terrainTxt.setTypeface(agencyFont, Typeface.BOLD);
                binding.terrainTxt.setTextColor(ContextCompat.getColor(context, R.color.textColor));
                break;
            case "satellite":
                binding.satelliteMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_skyblue_bg));
                binding.satelliteTxt.setTypeface(agencyFont, Typeface.BOLD);
                binding.satelliteTxt.setTextColor(ContextCompat.getColor(context, R.color.textColor));
                break;
            case "normal":
                binding.normalMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_skyblue_bg));
                binding.normalMapTxt.setTypeface(agencyFont, Typeface.BOLD);
                binding.normalMapTxt.setTextColor(ContextCompat.getColor(context, R.color.textColor));
                break;
        }
        if (AppSettings.getPrefs().getBoolean("traffic", false)) {
            binding.trafficView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_skyblue_bg));
            binding.trafficTxt.setTypeface(agencyFont, Typeface.BOLD);
            binding.trafficTxt.setTextColor(ContextCompat.getColor(context, R.color.textColor));
        }

       // A single listener class serves several buttons, with the integer choosing the action: 2
       // start, 3 stop, 4 info, 5 map type, and 0 and 1 for zoom further down.
       binding.startRoute.setOnClickListener(new ButtonClickListener(this, 2));
       binding.stopRoute.setOnClickListener(new ButtonClickListener(this, 3));
       binding.info.setOnClickListener(new ButtonClickListener(this, 4));
       binding.mapType.setOnClickListener(new ButtonClickListener(this, 5));
       // Each map-option row gets its own listener, built with the fragment and the bold font used
       // for the highlight.
       binding.normalMapView.setOnClickListener(new MapTypeClickListener(this, agencyFont));
       binding.satelliteMapView.setOnClickListener(new SpeedClickListener(this, agencyFont));
       binding.terrainMapView.setOnClickListener(new ExitDialogListener(this, agencyFont));
       binding.trafficView.setOnClickListener(new TrafficClickListener(this, agencyFont));

       binding.zoomIn.setOnClickListener(new ButtonClickListener(this, 0));
       binding.zoomOut.setOnClickListener(new ButtonClickListener(this, 1));
    }

    /**
     * Slides the marker from its current position and rotation to the fix over 500 ms, posting a
     * frame about every 16 ms on the main looper. Start values are read once, when the call is
     * made.
     */
    public void animateMarker(final Marker marker, final Location location) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final long start = SystemClock.uptimeMillis();
        final LatLng startLatLng = marker.getPosition();
        final float startRotationValue = marker.getRotation();
        // The rotation is widened to double so the blend below runs in double precision before the
        // cast back to float.
        final double startRotation = startRotationValue;
        final long duration = 500;
        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Capped at 1, so a late last frame puts the marker on the target and not past it.
                float t = Math.min(1f, interpolator.getInterpolation((float) elapsed / duration));

                // LinearInterpolator returns its input, so t is elapsed / 500. At 250 ms, t = 0.5
                // and the marker sits halfway between the old and new coordinates.
                double lng = t * location.getLongitude() + (1 - t) * startLatLng.longitude;
                double lat = t * location.getLatitude() + (1 - t) * startLatLng.latitude;
                float rotation = (float) (t * location.getBearing() + (1 - t) * startRotation);

                marker.setPosition(new LatLng(lat, lng));
                marker.setRotation(rotation);

                // Stops scheduling once t reaches 1, so the marker's last frame lands exactly on
                // the fix.
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Clearing route makes the next fix start a new polyline on this map instead of drawing on
        // one from an earlier map.
        map = googleMap;
        route = null;
        // MapTypeClickListener.mapType turns the saved preference string into a GoogleMap map
        // type.
        map.setMapType(MapTypeClickListener.mapType(AppSettings.getPrefs().getString("mapType", "normal")));

        // The my-location button is shown only where location access is available: below API 23,
        // or with fine location granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            binding.location.setVisibility(View.VISIBLE);
        }

        // Animate to first known location

        if (currentLocation != null) {
            // Moves to the last fix at zoom 16 after 3 s, through CameraMoveTask, when a fix
            // arrived before the map was ready.
            final CameraUpdate cameraMove = CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), 16.0f);
            new Handler(Looper.getMainLooper()).postDelayed(
                    new CameraMoveTask(this, cameraMove), 3000);
        }

        // Enable traffic if set
        if (AppSettings.getPrefs().getBoolean("traffic", false)) {
            map.setTrafficEnabled(true);
        }
    }

    /**
     * Loads asynchronously. On success the ad is kept in interstitialAd, and on failure the field
     * is set to null, so a null field means no ad is ready. getString needs the fragment to be
     * attached.
     */
    public final void loadInterstitialAd() {
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        String messTxt = getString(R.string.admob_main_interstitial_id);

        InterstitialAd.load(context, messTxt, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                FragmentMap.this.interstitialAd = interstitialAd;
                Log.v("Ad", "AdMob Interstitial Ad Successfully Loaded!");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                FragmentMap.this.interstitialAd = null;
                Log.v("Ad", "AdMob Interstitial Ad Failed to Load!");
            }
        });
    }

    /**
     * Starts three sources: platform GPS fixes to this fragment with no time or distance limit, a
     * fused request into locationCallback, and a single last-known location handed to
     * TrackingCallback. Without fine location on API 23+, it returns having started nothing.
     */
    public final void startLocationUpdates() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, this);
            // Looper.myLooper() sends fused callbacks to the calling thread's looper. The callers
            // shown run on the main thread.
            LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            LocationServices.getFusedLocationProviderClient(context).getLastLocation().addOnSuccessListener(new TrackingCallback(this, 1));
        } else {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, this);
            LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            // This branch passes code 2 to TrackingCallback, where the API 23+ branch passes 1.
            LocationServices.getFusedLocationProviderClient(context).getLastLocation().addOnSuccessListener(new TrackingCallback(this, 2));
        }
    }

    /**
     * Records what the panel shows, not tripState's numbers, so the saved speeds, distance and
     * units match the on-screen labels. It then resets the screen and rebuilds the view.
     */
    public final void saveTrip() {
        String elapsedTimeFormatted = binding.time.getText().toString();
        String averageSpeed = binding.averageSpeed.getText().toString();
        String distance = binding.distance.getText().toString();
        String maxSpeed = binding.tvMaxSpeed.getText().toString();
        String speedUnit = binding.tvMaxSpeedUnit.getText().toString();
        String distanceUnit = binding.tvDistanceUnit.getText().toString();

        String distanceWithUnit = distance + " " + distanceUnit;
        String speedWithUnit = maxSpeed + " " + speedUnit;

        // The date uses a two-digit year, then month and day. The clock time below uses a 0–11
        // hour with an AM/PM marker, so 13:05:09 is stored as "01:05:09 PM".
        String timestamp = new SimpleDateFormat("yy-MM-dd", Locale.getDefault()).format(new Date());

        Date date = Calendar.getInstance().getTime();
        DateFormat dateFormat = new SimpleDateFormat("KK:mm:ss a", Locale.getDefault());
        String time = dateFormat.format(date);


        // While paused the chronometer blinks blank; the trip's own time is saved then.
        if (elapsedTimeFormatted.isEmpty() || elapsedTimeFormatted.equals(" ")) {
            elapsedTimeFormatted = tripState.elapsedText();
        }
        // An empty average becomes "0" plus the unit. A value with a space keeps its first word
        // and takes the current unit, so "42 km/h" stays "42 km/h". A value with no space, such as
        // "42", is saved without a unit.
        if (averageSpeed.isEmpty()) {
            averageSpeed = "0 " + speedUnit;
        }
        if (averageSpeed.contains(" ")) {
            String[] parts = averageSpeed.split(" ");
            averageSpeed = parts[0] + " " + speedUnit;
        }

        DatabaseHelper tripRepository = new DatabaseHelper(context);

        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        // A geocoder failure, such as an IOException with no network, is logged. address is then
        // "Unknown", as it is for an empty result.
        address = "Unknown";
        try {
            // Prefers the latest fix and falls back to the latest fix that had a speed. With
            // neither, the address stays "Unknown".
            Location loc = currentLocation != null ? currentLocation : lastMovingLocation;
            if (loc != null) {
                // Asks for up to 10 results and keeps the first one whose first address line is
                // non-null and non-empty.
                List<Address> addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 10);
                if (addresses != null && addresses.size() > 0) {
                    for (int i = 0; i < addresses.size(); i++) {
                        String line = addresses.get(i).getAddressLine(0);
                        if (line != null && !line.matches("")) {
                            address = line;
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

        // A title set earlier wins. Otherwise the name comes from settings.
        if (tripTitle.isEmpty()) tripTitle = AppSettings.getTripName();

        // insert_trip reports success as a boolean, and either way the user sees a toast.
        if (tripRepository.insert_trip(tripTitle, address, elapsedTimeFormatted, timestamp, time, averageSpeed, speedWithUnit, distanceWithUnit)) {
            Toast.makeText(context, "Trip saved successfully!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Something went wrong!", Toast.LENGTH_SHORT).show();
        }

        binding.time.stop();

        // Recomputes the same unit and speed-limit labels as onViewCreated, including the "km/h"
        // and "120" defaults for null settings.
        String initialSpeedText = "km/h";
        String unitSetting = AppSettings.getSpeedUnit();
        if (unitSetting != null) {
            switch (unitSetting) {
                case "KMH":
                    initialSpeedText = "km/h";
                    break;
                case "MPH":
                    initialSpeedText = "mi/h";
                    break;
                default:
                    initialSpeedText = "m/s";
                    break;
            }
        }
        String initialSpeedLimit = "120";
        String type = AppSettings.getVehicleMode();
        if (type != null) {
            switch (type) {
                case "car":
                    initialSpeedLimit = AppSettings.getCarSpeedLimit() + "";
                    break;
                case "bike":
                    initialSpeedLimit = AppSettings.getBikeSpeedLimit() + "";
                    break;
                default:
                    initialSpeedLimit = AppSettings.getWalkSpeedLimit() + "";
                    break;
            }
        }

        // Returns the panel and the start button to the idle state before the view is rebuilt.
        tripStarted = false;
        tripPaused = false;
        binding.tvMaxSpeed.setText(initialSpeedLimit);
        binding.tvMaxSpeedUnit.setText(initialSpeedText);
        binding.averageSpeed.setText("0");
        binding.tvSpeed.setText("0");
        binding.tvAvgSpeedUnit.setText(initialSpeedText);
        binding.distance.setText("0");
        binding.time.setText("00:00:00");
        binding.startRoute.setEnabled(true);
        binding.startRoute.setClickable(true);
        binding.startRoute.setAlpha(1f);
        binding.startRoute.setImageResource(R.drawable.ic_play_arrow);
        binding.snackBar.setVisibility(View.GONE);
        // The new empty state is what onPause saves during the detach below, so the reloaded
        // screen starts from it instead of the finished trip.
        tripState = new TripState();
        appContext.stopService(new Intent(appContext, GpsServices.class));
        tripUpdater = new GpsServiceUpdater();
        tripUpdater.setOnGpsServiceUpdate(mapListener);
        // Cleared so the rebuilt view's onViewCreated does not treat the trip as running and
        // disable the start button.
        AppSettings.setTripRunning(false);
        // Assumes the fragment is hosted by an AppCompatActivity, as onAttach also does.
        AppCompatActivity mainActivity = (AppCompatActivity) context;
        ActionBar actionBar = mainActivity.getSupportActionBar();
        // Shows the action bar again if something hid it.
        if (actionBar != null && !actionBar.isShowing()) {
            actionBar.show();
        }
        // Detaching and then reattaching this fragment runs onPause, onDestroyView, onCreateView,
        // onViewCreated and onResume again, which resets every bound view. The two transactions
        // are committed in that order. A commit after the host saved its state throws
        // IllegalStateException, which is caught and logged.
        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.detach(this);
            transaction.commit();
            FragmentTransaction transaction1 = fragmentManager.beginTransaction();
            transaction1.attach(FragmentMap.this);
            transaction1.commit();

        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggle GPS tracking start/stop.
     */
    public final void toggleTracking() {
        // Starting or resuming sets the chronometer base from elapsedMillis so the time continues,
        // marks the trip started and not paused, and starts the tracking service. DelayedAction
        // code 1 then runs 3 s later.
        if (!tripState.running) {
            tripState.running = true;
            binding.time.setBase(SystemClock.elapsedRealtime() - tripState.elapsedMillis);
            binding.time.start();
            tripStarted = true;
            if (tripPaused) tripPaused = false;
            tripState.anchorPending = true;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    appContext.startForegroundService(
                            new Intent(appContext, GpsServices.class));
                } else {
                    appContext.startService(
                            new Intent(appContext, GpsServices.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            binding.startRoute.setImageResource(R.drawable.ic_pause);
            // Only the start branch writes this setting. The pause branch leaves it as it is.
            AppSettings.setTripRunning(true);
            new Handler(Looper.getMainLooper()).postDelayed(
                    new DelayedAction(this, 1),
                    3000                          // delay in milliseconds
            );

        } else {
            // A pause stops the service but leaves the chronometer ticking. The tick listener
            // shows the stored time and blinks it. Marking the pause keeps returning satellites
            // from resuming the trip.
            tripPaused = true;
            firstFixPending = true;
            tripState.running = false;
            activity.stopService(new Intent(App.getContext(), GpsServices.class));
            binding.startRoute.setImageResource(R.drawable.ic_play_arrow);
        }
    }

    @Override
    public void onGpsStatusChanged(int event) {
        // The older satellite API's counterpart of gnssCallback. Only SATELLITE_STATUS and STOPPED
        // act, with the same rules as onSatelliteStatusChanged and onStopped.
        switch (event) {
            case GpsStatus.GPS_EVENT_STARTED:
                break;
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // getGpsStatus(null) returns a new snapshot. Iterating its satellites gives
                    // the total in view and, through usedInFix, the number used.
                    @SuppressLint("MissingPermission") GpsStatus gpsStatus = locationManager.getGpsStatus(null);
                    int numSatellites = 0, usedSatellites = 0;
                    if (gpsStatus != null) {
                        for (GpsSatellite ignored : gpsStatus.getSatellites()) {
                            numSatellites++;
                            if (ignored.usedInFix()) usedSatellites++;
                        }
                    }
                    String satelliteCount = (usedSatellites + "/" + numSatellites);
                    binding.satellite.setText(satelliteCount);
                    // Same suspension rules as the GNSS callback. Zero used satellites halt a
                    // started trip, and the first used satellite resumes it unless the user
                    // paused.
                    if (usedSatellites == 0) {
                        if (tripStarted) {
                            binding.startRoute.setImageResource(R.drawable.ic_play_arrow);
                            tripState.running = false;
                            activity.stopService(new Intent(App.getContext(), GpsServices.class));
                            binding.accuracy.setText("");
                            firstFixPending = true;
                            if (tripStarted && !tripPaused) {
                                binding.startRoute.setEnabled(false);
                                binding.startRoute.setClickable(false);
                                binding.startRoute.setAlpha(0.5f);
                                binding.snackBar.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (!tripState.running) {
                            if (tripStarted && !tripPaused) {
                                tripState.running = true;
                                binding.time.setBase(SystemClock.elapsedRealtime() - tripState.elapsedMillis);
                                binding.time.start();
                                tripState.anchorPending = true;
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        appContext.startForegroundService(
                                                new Intent(appContext, GpsServices.class));
                                    } else {
                                        appContext.startService(
                                                new Intent(appContext, GpsServices.class));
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
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && gpsPromptCount < 1) {
                    promptGpsEnable();
                    gpsPromptCount++;
                }
                break;
        }
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        // currentLocation takes every fix, with or without speed or accuracy.
        if (location != null) {
            currentLocation = location;

            // Show accuracy
            if (location.hasAccuracy()) {
                // Accuracy is in meters and becomes feet for the MPH setting. For example, 12 m ×
                // 3.28084 ≈ 39.4 shows "39 ft". The span shrinks the space and the unit to 75 %:
                // for "39 ft", length 5 − 2 − 1 gives start 2.
                double acc = location.getAccuracy();
                String accUnit = "m";
                if (AppSettings.getSpeedUnit().equals("MPH")) {
                    acc *= 3.28084;
                    accUnit = "ft";
                }
                try {
                    SpannableString acc_ = new SpannableString(
                            String.format(Locale.getDefault(), "%.0f %s", acc, accUnit));
                    acc_.setSpan(new RelativeSizeSpan(0.75f), acc_.length() - accUnit.length() - 1,
                            acc_.length(), 0);
                    binding.accuracy.setText(acc_);
                } catch (RuntimeException e) { e.printStackTrace(); }

                // On the first fix with accuracy after a resume, pause or lost fix, a stopped trip
                // whose distance label is not "0" gets its stop button back.
                if (firstFixPending) {
                    if (!tripState.running && (!binding.distance.getText().toString().equals("0"))) {
                        binding.stopRoute.setVisibility(View.VISIBLE);
                    }
                    firstFixPending = false;
                }
            } else {
                // A fix without accuracy keeps the first-fix check pending.
                firstFixPending = true;
            }

            // Show speed and alarm
            if (location.hasSpeed()) {
                // getSpeed is in m/s, and × 3.6 gives km/h. MPH multiplies on to mi/h, and any
                // unit other than KMH scales back to m/s. For example, 10 m/s gives 36 km/h, then
                // 22.37 mi/h, shown as "22".
                double speed = location.getSpeed() * 3.6;
                String speedUnit = "km/h";
                if (AppSettings.getSpeedUnit().equals("MPH")) {
                    speed *= 0.62137119;
                    speedUnit = "mi/h";
                } else if (AppSettings.getSpeedUnit().equals("KMH")) {
                    speedUnit = "km/h";
                } else {
                    speed *= 0.27777777;
                    speedUnit = "m/s";
                }
                SpannableString spannable = new SpannableString(
                        String.format(Locale.ENGLISH, "%.0f %s", speed, speedUnit));
                spannable.setSpan(new RelativeSizeSpan(0.25f),
                        spannable.length() - speedUnit.length() - 1,
                        spannable.length(), 0);

                // The cast truncates toward zero, and the big speed label changes only while the
                // trip is started and not paused.
                String speedStr = Integer.toString((int) speed);
                if (tripStarted && !tripPaused) {
                    binding.tvSpeed.setText(speedStr);
                }

                // Checked on every fix with speed, trip running or not, in the display unit. With
                // a limit of 80, a fix at 85 creates and loops the alarm once; a later fix at or
                // below 80 stops and releases it.
                if (speed > speedLimit) {
                    if (alarmEnabled && !alarmPlaying) {
                        alarmPlayer = MediaPlayer.create(context, R.raw.fire_alarm);
                        alarmPlayer.start();
                        alarmPlayer.setLooping(true);
                        alarmPlaying = true;
                    }
                } else if (alarmPlayer != null && alarmPlaying) {
                    alarmPlayer.stop();
                    alarmPlayer.release();
                    alarmPlaying = false;
                }
                // Updated only by fixes that carry a speed, which makes it saveTrip's fallback
                // location.
                lastMovingLocation = location;
            }

            // Show latitude and longitude
            String lat = Double.toString(location.getLatitude());
            String lon = Double.toString(location.getLongitude());
            binding.latitudeText.setText(lat);
            binding.longitudeText.setText(lon);

            // *** Animate camera to current position ***
            LatLng newLatLng = new LatLng(location.getLatitude(), location.getLongitude());

            // These options are used only when route is null. They make a 5 px blue line whose
            // first point is this fix.
            PolylineOptions rectOptions = new PolylineOptions();
            rectOptions.width(5.0f);
            rectOptions.color(Color.BLUE);
            rectOptions.add(newLatLng);

            // One polyline per map takes each fix as its next point, so the route is drawn.
            if (map != null) {
                if (route == null) {
                    route = map.addPolyline(rectOptions);
                } else {
                    // The new point is added to the list returned by getPoints, and the list is
                    // written back with setPoints. Each fix adds a point whether or not a trip is
                    // running.
                    List<LatLng> points = route.getPoints();
                    points.add(newLatLng);
                    route.setPoints(points);
                }
            }

            try {
                CameraUpdate cameraMove = CameraUpdateFactory.newLatLngZoom(newLatLng, 16.0f);
                if (map != null) {
                    // The first camera move, permission allowing, happens once, with the marker's
                    // creation, and consumes gpsPromptCount. Later fixes only move the marker.
                    if (carMarker == null) {
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            // Without fine location the rest of this fix's map work is skipped,
                            // and the marker creation is tried again on the next fix.
                            return;
                        }
                        map.animateCamera(cameraMove);
                        UiSettings uiSettings = map.getUiSettings();
                        // Throws at once if the map returns no UI settings; the catch below logs
                        // it.
                        Objects.requireNonNull(uiSettings);

                        uiSettings.setMyLocationButtonEnabled(true);

                        gpsPromptCount++;
                    }

                    if (carMarker == null) {
                        MarkerOptions options = new MarkerOptions();
                        options.flat(true);
                        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.indicator));
                        options.anchor(0.5f, 0.5f);
                        options.position(new LatLng(location.getLatitude(), location.getLongitude()));
                        // A flat marker centered on its icon, so it rotates with the map and with
                        // the bearing set by animateMarker.
                        carMarker = map.addMarker(options);
                    }
                    if (carMarker != null) {
                        // On the marker's first fix it already sits at the target, so only its
                        // rotation moves toward the bearing.
                        animateMarker(carMarker, location);
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the host as both Context and AppCompatActivity. A host other than an
     * AppCompatActivity throws ClassCastException here.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast happens here, so the rest of the class can use activity for AppCompatActivity
        // calls.
        activity = (AppCompatActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after onAttach, so context is set. The request asks for high accuracy every 10 s
        // and accepts fixes as often as every 2 s.
        appContext = App.getContext();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(2000);
        // Fused results arrive here, and this body does nothing with them. The panel and map are
        // driven by the platform listener in onLocationChanged.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
            }
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Acts only on the code-99 request from onViewCreated, and only when the first result is a
        // grant. An empty result from a cancelled dialog is ignored.
        if (requestCode != 99 || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (context.getSystemService(Context.LOCATION_SERVICE) == null) {
            return;
        }
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        // Starts updates now if location is enabled, which onViewCreated could not do before the
        // grant.
        if (new CheckLocationEnabled(activity).checkLocationEnabled()) {
            startLocationUpdates();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // The GNSS callback could not be registered before the grant. A registration
                // failure is logged.
                locationManager.registerGnssStatusCallback(gnssCallback);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public final void promptGpsEnable() {
        // Runs the location-enabled check, then schedules DelayedAction code 0 for 5 s later.
        new CheckLocationEnabled(activity).checkLocationEnabled();
        new Handler(Looper.getMainLooper()).postDelayed(new DelayedAction(this, 0), 5000);
    }

    /**
     * Required by LocationListener on older API levels. A disabled provider is handled through
     * onStopped and GPS_EVENT_STOPPED instead.
     */
    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public void onProviderEnabled(String provider) {}

    /**
     * A deprecated LocationListener callback that the platform no longer calls on newer versions.
     * The empty body keeps older versions satisfied.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

}
