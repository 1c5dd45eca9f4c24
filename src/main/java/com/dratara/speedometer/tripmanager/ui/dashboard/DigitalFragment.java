/*
 * Runs a digital speedometer screen: GPS fixes arrive through LocationManager callbacks and drive
 * the current speed, an estimated rpm, accuracy, coordinates and fuel range, while
 * satellite-status callbacks count satellites in fix and pause or resume the trip. Trip state
 * lives in a static Data object that is shared through getData, written to SharedPreferences as
 * JSON in onPause and read back in onResume while it is not running. The start/pause button and
 * the save button each try a Facebook interstitial, then an AdMob one, and call startRoute or
 * saveData when the ad is dismissed or when neither ad is loaded. startRoute switches Data's
 * running flag, the Chronometer and the GpsServices service together. saveData stores the shown
 * values and a geocoded stop address through DatabaseHelper, then resetData clears the screen and
 * rebuilds the view.
 */
package com.dratara.speedometer.tripmanager.ui.dashboard;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.widget.ProgressBar;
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
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dratara.speedometer.tripmanager.CheckLocationEnabled;
import com.dratara.speedometer.tripmanager.Data;
import com.dratara.speedometer.tripmanager.DataInstanceCreator;
import com.dratara.speedometer.tripmanager.DatabaseHelper;
import com.dratara.speedometer.tripmanager.GpsServiceUpdater;
import com.dratara.speedometer.tripmanager.GpsServices;
import com.dratara.speedometer.tripmanager.OnGpsServiceUpdated;
import com.dratara.speedometer.tripmanager.R;
import com.dratara.speedometer.tripmanager.ShowNativeAd;
import com.dratara.speedometer.tripmanager.SpeedometerActivity;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 */
public class DigitalFragment extends Fragment implements LocationListener, GpsStatus.Listener {

    /**
     * Set in onAttach and used for system services, preferences, ads, dialogs and toasts;
     * onCreateView also casts it to SpeedometerActivity, so the host must be that activity.
     */
    private Context context;

    /**
     * Obtained in onCreate and used only by requestLocationUpdate; mLocationManager is a separate
     * reference, obtained in onViewCreated, that the lifecycle and satellite code use.
     */
    private LocationManager locationManager;
    /**
     * Fused-provider request built in onCreate (high accuracy, 10 s interval, 2 s fastest) and
     * registered alongside the plain GPS updates in requestLocationUpdate.
     */
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;

    /**
     * Static, so every instance and any caller of getData sees the same trip; onCreateView,
     * onResume and resetData each replace it.
     */
    private static Data data;

    /**
     * Its base is always set to elapsedRealtime minus Data's stored time, so the display continues
     * from the trip's accumulated duration instead of from zero.
     */
    private Chronometer time;

    private LocationManager mLocationManager;
    /**
     * Created only on API 24 and up and stays null below that, which is why onDestroyView checks
     * it before unregistering.
     */
    private GnssStatus.Callback mGnssStatusCallback;

    /**
     * routeStarted becomes true on the first start and false only in resetData; routePaused is
     * true only after a user pause. The satellite handlers auto-pause and auto-resume only when
     * the trip is started and not user-paused.
     */
    private boolean routeStarted, routePaused;

    private RelativeLayout digitalLayout;
    private TextView distance, maxSpeed, averageSpeed, currentSpeed, rpm, titleDistance, titleMaxSpeed, titleAvgSpeed, speedUnit, tvLitre, rpmTxt, startTxt;
    private TextView latitudeText, longitudeText, accuracy, satellite, tvLat, tvLon, tvFuelRemaining, fuelTxt, tvAccuracy, tvSatellite;
    private TextView tvSpeedUnit, tvDistanceUnit, tvAvgSpeedUnit;
    private ImageView play, refresh;
    private LinearLayout startRoute, timeLayout, bottomLayout, snackBar;
    private FrameLayout stopBackground;
    private ProgressBar fuelBar;
    private SpeedometerActivity activity;
    private AVLoadingIndicatorView avi;
    private NativeAdLayout nativeAdLayout;
    private AdView adView;

    private SharedPreferences sharedPreferences;

    /**
     * Read from preferences with a default of true; when false, speeding past max_speed creates no
     * alarm.
     */
    private boolean speedAlarm;

    /**
     * Divisor in the rpm estimate in onLocationChanged; the default of 14 gives 14 * 3.14 = 43.96.
     */
    private float tyreSize;
    /**
     * Distance per unit of fuel; it turns stored fuel into range and range back into fuel.
     */
    private float mileage;
    /**
     * Remaining range in the same distance unit updateLocation subtracts, km or miles. Example:
     * currentFuel 2.0 with mileage 15 gives 30.
     */
    private double fuelRangeRemaining;
    /**
     * Compared against fuelRangeRemaining by isFuelLow; as an int field it starts at 0.
     */
    private int lowFuelWarning;

    /**
     * Labels for the start button; startRoute sets "Resume" directly when the user pauses.
     */
    private final String playTxt = "Start", pauseTxt = "Pause", paused = "Paused";

    /**
     * Read in onViewCreated with a default of true; it selects the default colours and, in
     * setMyBackgroundColor, white play icon and label when false.
     */
    private boolean dark_mode; // Variable to track dark mode preference

    /**
     * True for both the km/h and the m/s settings and false only for mi/h; it picks kilometres or
     * miles in updateLocation.
     */
    private boolean isKilometers;

    /**
     * Stays 0 until startRoute's geocoder finds a start address, then becomes 1 so later resumes
     * keep the first startLoc.
     */
    private int started = 0;

    /**
     * Created when speed first exceeds the limit and set back to null when speed drops under it;
     * onPause pauses it and onResume restarts it.
     */
    private MediaPlayer mediaPlayer;

    /**
     * i is 0 when the location dialog may be shown; every caller checks i < 1, shows the dialog
     * and sets it to 1, and showGpsDisabledDialog resets it after 5 seconds, so at most one dialog
     * appears per 5-second window. max_speed is the configured limit for the current travel mode.
     */
    private int i = 0, max_speed;

    /**
     * location is the latest fix, used by the start geocoder and saveData; previousLocation is the
     * fix before, used for distance steps and as saveData's fallback.
     */
    private Location location, previousLocation;

    /**
     * startLoc stays null until startRoute's delayed lookup succeeds; stopLoc is rewritten by
     * every saveData call.
     */
    private String startLoc, stopLoc; // To get User position name

    /**
     * AdMob interstitial; its listener is swapped between reload-only, startOnClose and
     * saveOnClose depending on which click last needed it.
     */
    private InterstitialAd interstitialAd;

    /**
     * Facebook interstitial, tried before the AdMob one on every click that shows an ad.
     */
    private com.facebook.ads.InterstitialAd mInterstitialAd;

    /**
     * Set to true after any pause, loss of satellites, resume or fix without accuracy. The next
     * fix that has accuracy clears it and, if the trip is not running and the distance text is not
     * "0", shows the refresh (save) button.
     */
    private boolean firstFix;
    /**
     * True while the speed alarm loops; it keeps a second MediaPlayer from being created for the
     * same overspeed.
     */
    boolean isPlaying = false;

    /**
     * Lambda assigned in onViewCreated that formats Data into the max, average and distance
     * readouts; it is handed to gpsServiceUpdater.
     */
    private OnGpsServiceUpdated onGpsServiceUpdated;

    /**
     * Holds the listener that receives onGpsServiceUpdated; a new one is created in onCreateView
     * and in resetData.
     */
    private GpsServiceUpdater gpsServiceUpdater;

    public DigitalFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stored before onCreate, which needs it for the location service and the ads.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Builds the location request and both interstitials once per fragment instance, not once
        // per view.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(2000);

        // The callback ignores its results; speed, distance and display updates come through
        // onLocationChanged on the LocationManager registration.
        locationCallback = new LocationCallback(){
            @Override
            public void onLocationResult(LocationResult locationResult){
            }
        };

        // Initialise interstitial ads
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        // The Facebook placement id and the AdMob unit id are read from string resources.
        mInterstitialAd = new com.facebook.ads.InterstitialAd(context, getString(R.string.fb_main_interstitial));

        interstitialAd.setAdUnitId(getString(R.string.admob_button_interstitial_id));
        // Reloads the AdMob ad after each close so that isLoaded can be true on the next click;
        // click handlers later replace this listener with ones that also start or save.
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener(){
            @Override
            public void onAdClosed(){
                super.onAdClosed();

                interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
            }
        });

        // Both callbacks reload the ads they recover: a Facebook error starts an AdMob load as the
        // fallback, and a Facebook dismissal reloads the Facebook ad.
        com.facebook.ads.AbstractAdListener listener = new AbstractAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                super.onError(ad, adError);

                interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                super.onInterstitialDismissed(ad);
                // Passing this reuses the same listener, so every later load of this Facebook ad
                // keeps both callbacks.
                mInterstitialAd.loadAd(
                        mInterstitialAd.buildLoadAdConfig()
                                .withAdListener(this)
                                .build());
            }
        };
        // First Facebook load, so an ad may already be ready when the user taps start.
        mInterstitialAd.loadAd(
                mInterstitialAd.buildLoadAdConfig()
                        .withAdListener(listener)
                        .build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_digital, container, false);

        // Every new view starts from an empty Data; onResume then replaces it with the stored JSON
        // while it is not running.
        data = new Data();

        // At this point onGpsServiceUpdated is only assigned later, in onViewCreated, so a freshly
        // created fragment passes null here; onResume sets the assigned lambda once the location
        // permission is held.
        gpsServiceUpdater = new GpsServiceUpdater();
        gpsServiceUpdater.setOnGpsServiceUpdate(onGpsServiceUpdated);

        // Unchecked cast: a host other than SpeedometerActivity throws ClassCastException here.
        activity = (SpeedometerActivity) context;

        digitalLayout = rootView.findViewById(R.id.digitalLayout);

        tvLat = rootView.findViewById(R.id.tvLat);
        tvLon = rootView.findViewById(R.id.tvLon);
        latitudeText = rootView.findViewById(R.id.latitudeText);
        longitudeText = rootView.findViewById(R.id.longitudeText);
        satellite = rootView.findViewById(R.id.satellite);
        accuracy = rootView.findViewById(R.id.accuracy);
        tvFuelRemaining = rootView.findViewById(R.id.tvFuelRemaining);
        tvAccuracy = rootView.findViewById(R.id.tvAccuracy);
        tvSatellite = rootView.findViewById(R.id.tvSatellite);

        maxSpeed = rootView.findViewById(R.id.tvMaxSpeed);
        currentSpeed = rootView.findViewById(R.id.tvSpeed);
        rpm = rootView.findViewById(R.id.rpm);
        rpmTxt = rootView.findViewById(R.id.rpmTxt);
        fuelTxt = rootView.findViewById(R.id.fuelTxt);
        startTxt = rootView.findViewById(R.id.startTxt);

        startRoute = rootView.findViewById(R.id.startRoute);
        stopBackground = rootView.findViewById(R.id.stopBackground);
        timeLayout = rootView.findViewById(R.id.timeLayout);
        bottomLayout = rootView.findViewById(R.id.bottomLayout);
        tvLitre = rootView.findViewById(R.id.litre);

        tvSpeedUnit = rootView.findViewById(R.id.tvMaxSpeedUnit);
        tvDistanceUnit = rootView.findViewById(R.id.tvDistanceUnit);
        tvAvgSpeedUnit = rootView.findViewById(R.id.tvAvgSpeedUnit);
        nativeAdLayout = rootView.findViewById(R.id.native_ad_container);
        snackBar = rootView.findViewById(R.id.snackbar);
        fuelBar = rootView.findViewById(R.id.fuelBar);
        adView = rootView.findViewById(R.id.adView);

        averageSpeed = rootView.findViewById(R.id.averageSpeed);
        titleMaxSpeed = rootView.findViewById(R.id.titleMaxSpeed);
        titleAvgSpeed =  rootView.findViewById(R.id.titleAverageSpeed);
        titleDistance =  rootView.findViewById(R.id.titleDistance);

        speedUnit = rootView.findViewById(R.id.tvSpeedUnit);
        distance = rootView.findViewById(R.id.distance);

        avi = rootView.findViewById(R.id.avi);

        play = rootView.findViewById(R.id.play);
        refresh = rootView.findViewById(R.id.refresh);

        time = rootView.findViewById(R.id.time);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Digital Font
        Typeface DIGIFACE = Typeface.createFromAsset(activity.getBaseContext().getAssets(), "font/digital.ttf");

        latitudeText.setTypeface(DIGIFACE);
        longitudeText.setTypeface(DIGIFACE);
        accuracy.setTypeface(DIGIFACE);
        satellite.setTypeface(DIGIFACE);
        maxSpeed.setTypeface(DIGIFACE);
        averageSpeed.setTypeface(DIGIFACE);
        currentSpeed.setTypeface(DIGIFACE);
        tvFuelRemaining.setTypeface(DIGIFACE);
        rpm.setTypeface(DIGIFACE);
        speedUnit.setTypeface(DIGIFACE);
        distance.setTypeface(DIGIFACE);
        time.setTypeface(DIGIFACE);

        // Remember the digital speedometer as the selected one
        sharedPreferences = context.getSharedPreferences("speedometer_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("speedometer", "digital").apply();

        // Defaults to dark mode, which in turn picks the black and red defaults below.
        dark_mode = sharedPreferences.getBoolean("darkMode", true);

        // To request permission
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 99);
            }else {
                // The i guard prevents a second dialog if another callback already showed one in
                // the last 5 seconds.
                if (i < 1){
                    showGpsDisabledDialog();
                    i = i + 1;
                }
            }
        } else {
            if (i < 1){
                showGpsDisabledDialog();
                i = i + 1;
            }
        }

        // Request Location
        requestLocationUpdate();

        // Native banner: on load it is inflated into nativeAdLayout; on error the AdMob banner
        // adView is loaded instead.
        ShowNativeAd showNativeAd = new ShowNativeAd(context);
        // Facebook native banner ads
        NativeBannerAd nativeBannerAd = new NativeBannerAd(context, getString(R.string.fb_main_native_banner));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());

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
        // load native banner ad
        nativeBannerAd.loadAd(
                nativeBannerAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .build());

        // A new view starts with no trip; resuming a stored trip happens in the delayed task that
        // reads "RouteStarted".
        routePaused = false;
        routeStarted = false;

        String bgColor; // Background color
        String displayColor; // Display Color

        // Missing preferences give black and red in dark mode and skin and burgundy in light mode.
        if (dark_mode) {
            bgColor = sharedPreferences.getString("bgColor", "black");
            displayColor = sharedPreferences.getString("displayColor", "red"); // Default to red
        } else {
            bgColor = sharedPreferences.getString("bgColor", "skin");
            displayColor = sharedPreferences.getString("displayColor", "burgundy"); // Default to burgundy
        }

        // Setting Display Mode
        switch (bgColor){
            // Names not listed here leave the layout's own background; "black" sets only the
            // gradient and leaves the time and bottom bars untinted.
            case "red":
                setLayoutBackground(R.drawable.red_color_gradient, R.color.background_tint_maroon);
                break;

            case "blue":
                setLayoutBackground(R.drawable.blue_color_gradient, R.color.background_tint_blue);
                break;

            case "green":
                setLayoutBackground(R.drawable.green_color_gradient, R.color.background_tint_green);
                break;

            case "cyan":
                setLayoutBackground(R.drawable.cyan_color_gradient, R.color.background_tint_cyan);
                break;

            case "purple":
                setLayoutBackground(R.drawable.purple_color_gradient, R.color.background_tint_lightpurple);
                break;

            case "lime":
                setLayoutBackground(R.drawable.limegreen_gradient_color, R.color.background_tint_lime);
                break;

            case "skin":
                setLayoutBackground(R.drawable.skin_color_gradient, R.color.background_tint_skin);
                break;

            case "black":
                digitalLayout.setBackgroundResource(R.drawable.black_color_gradient);
                break;
        }

        if (displayColor != null) {
            // Unlisted values leave the layout's default text colours; blue, green and purple
            // choose darker variants when dark mode is off.
            switch (displayColor) {
                case "red":
                    setMyBackgroundColor(R.color.textColor, R.color.background_tint_red);
                    break;

                case "yellow":
                    setMyBackgroundColor(R.color.colorYellow, R.color.background_tint_yellow);
                    break;

                case "blue":
                    if (dark_mode) {
                        setMyBackgroundColor(R.color.colorSkyBlue, R.color.background_tint_skyblue);
                    } else {
                        setMyBackgroundColor(R.color.colorDarkBlue, R.color.background_tint_darkblue);
                    }
                    break;

                case "green":
                    if (dark_mode) {
                        setMyBackgroundColor(R.color.colorLimeGreen, R.color.background_tint_limegreen);
                    } else {
                        setMyBackgroundColor(R.color.colorDarkGreen, R.color.background_tint_darkgreen);
                    }
                    break;

                case "aqua":
                    setMyBackgroundColor(R.color.colorAquaBlue, R.color.background_tint_aqua);
                    break;

                case "green_blue":
                    setMyBackgroundColor(R.color.colorDarkGreenBlue, R.color.background_tint_greenblue);
                    break;

                case "purple":
                    if (dark_mode) {
                        setMyBackgroundColor(R.color.colorPurple, R.color.background_tint_purple);
                    } else {
                        setMyBackgroundColor(R.color.colorDarkPurple, R.color.background_tint_darkpurple);
                    }
                    break;

                case "burgundy":
                    setMyBackgroundColor(R.color.colorBurgundy, R.color.background_tint_burgundy);
                    break;

                case "brown":
                    setMyBackgroundColor(R.color.colorBrown, R.color.background_tint_brown);
                    break;
            }
        }

        // Fuel is stored in fuel units and the bar is scaled in range units. Example with the
        // defaults and currentFuel 2.0: max = 35 * 15 = 525, progress = 2.0 * 15 = 30.
        tyreSize = sharedPreferences.getFloat("tyreSize", 14);
        speedAlarm = sharedPreferences.getBoolean("speedAlarm", true);
        int fuelCapacity = sharedPreferences.getInt("fuelCapacity", 35);
        float currentFuel = sharedPreferences.getFloat("currentFuel", 0);
        mileage = sharedPreferences.getFloat("mileage", 15);
        fuelRangeRemaining = (mileage * currentFuel);
        fuelBar.setMax((int) (fuelCapacity * mileage));

        // The second parameter animates the change in progress where supported
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            fuelBar.setProgress((int) fuelRangeRemaining, true);
        }else {
            fuelBar.setProgress((int) fuelRangeRemaining);
        }

        // Float.toString keeps at least one decimal, so 2 shows as "2.0".
        String currentFuelText = Float.toString(currentFuel);
        tvFuelRemaining.setText(currentFuelText);

        // Getting Speed unit type from shared preferences
        String type_unit = sharedPreferences.getString("speed_unit", "kilometers_per_hour");
        String unit = "km/h";

        // Any stored unit other than the two named falls through to m/s; isKilometers stays true
        // there, so updateLocation still counts kilometres.
        if (type_unit != null){
            if (type_unit.equals("miles_per_hour")){
                isKilometers = false;
                unit = "mi/h";
            }else if (type_unit.equals("kilometers_per_hour")){
                isKilometers = true;
            }else {
                isKilometers = true;
                unit = "m/s";
            }
        }

        String max_velocity; // To get max velocity

        // Getting travel mode from shared preferences
        String type_mode = sharedPreferences.getString("mode", "car");
        // Any mode other than "car" or "bike" is treated as walking, which hides the rpm and fuel
        // views; the "120" fallback applies only when getString returns null.
        if (type_mode != null){
            if (type_mode.equals("car")){
                max_speed = sharedPreferences.getInt("carMaxSpeed", 120);
                max_velocity = max_speed + "";
            }else if (type_mode.equals("bike")){
                max_speed = sharedPreferences.getInt("bikeMaxSpeed", 100);
                max_velocity = max_speed + "";
            }else {
                max_speed = sharedPreferences.getInt("walkMaxSpeed", 10);
                max_velocity = max_speed + "";

                rpm.setVisibility(View.GONE);
                rpmTxt.setVisibility(View.GONE);
                fuelBar.setVisibility(View.GONE);
                fuelTxt.setVisibility(View.GONE);
                tvLitre.setVisibility(View.GONE);
                tvFuelRemaining.setVisibility(View.GONE);
            }
        }else {
            max_velocity = "120";
        }

        // Recomputes the readouts from Data on each call. Data's distance is read as metres: in
        // km/h mode 850 stays "850.000 m" and 2500 becomes "2.500 km"; in mi/h mode 2500 becomes
        // 2.5 * 0.62137 = "1.553 mi"; in m/s mode it stays in metres. An average of 50 km/h shows
        // as 31 in mi/h mode and 14 in m/s mode.
        onGpsServiceUpdated = () -> {
            // speed_high is the configured limit, not a measured maximum, so the max readout
            // always shows the limit.
            double speed_high = max_speed, distanceInKm = data.getDistance();
            double avgSpeed = 0.0;

            // The "auto_average" preference switches the source to Data's getAverageSpeedMotion
            // instead of getAverageSpeed.
            if(sharedPreferences.getBoolean("auto_average", false)){
                avgSpeed = data.getAverageSpeedMotion();
            }else {
                avgSpeed = data.getAverageSpeed();
            }

            String speedUnit = "km/h";
            String unitDistance = "m";

            if(sharedPreferences.getString("speed_unit", "kilometers_per_hour").equals("miles_per_hour")) {
                speedUnit = "mi/h";
                // The configured limit is already in the unit the settings screen labels it with,
                // so it is shown as it is, as the alarm compares it.
                distanceInKm = (distanceInKm / 1000) * 0.62137119;
                avgSpeed *= 0.62137119;

                unitDistance = "mi";
            } else if(sharedPreferences.getString("speed_unit", "kilometers_per_hour").equals("kilometers_per_hour")) {
                if(distanceInKm <= 1000.0) {
                    unitDistance = "m";
                } else {
                    distanceInKm = distanceInKm / 1000.0;
                    unitDistance = "km";
                }
            } else {
                speedUnit = "m/s";
                // The average from Data is in km/h.
                avgSpeed /= 3.6;
            }

            try{
                // Only numbers are shown: the unit labels beside them show the units, and saveData
                // appends those.
                maxSpeed.setText(String.format(Locale.getDefault(), "%.0f", speed_high));

                // Formats "value unit" with a half-size unit span, then the split below keeps only
                // the first word, so "31 mi/h" ends up as "31" and the span is dropped.
                String atpStdMph1 = String.format(Locale.getDefault(),"%.0f %s", avgSpeed, speedUnit);
                SpannableString ss1 = new SpannableString(atpStdMph1);
                ss1.setSpan(new RelativeSizeSpan(0.5f), ss1.length() - speedUnit.length() - 1, ss1.length(), 0);
                averageSpeed.setText(ss1);

                String avgSpeedWithoutUnit = averageSpeed.getText().toString();

                if(avgSpeedWithoutUnit.contains(" ")) {
                    String[] avgSpeedSplit = avgSpeedWithoutUnit.split(" ");
                    String avgSpeedSpeedOnly = avgSpeedSplit[0];

                    averageSpeed.setText(avgSpeedSpeedOnly);
                }

                // Always three decimals, so 0 m shows as "0.000"; onLocationChanged compares
                // against "0", which only resetData writes.
                this.distance.setText(String.format(Locale.getDefault(), "%.3f", distanceInKm));

                tvDistanceUnit.setText(unitDistance);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        };

        mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        // The GNSS callback exists only from API 24; onResume also registers the older GpsStatus
        // listener, whose handler applies the same pause and resume rules.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            mGnssStatusCallback = new GnssStatus.Callback() {
                @Override
                public void onStarted() {
                    super.onStarted();
                }

                @Override
                public void onStopped() {
                    super.onStopped();
                    // Prompts to enable location when the GPS engine stops with the provider off,
                    // subject to the i guard.
                    if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                            && i < 1){
                        showGpsDisabledDialog();
                        i = i + 1;
                    }
                }
                @Override
                public void onFirstFix(int ttffMillis) {
                    super.onFirstFix(ttffMillis);
                }
                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {
                    super.onSatelliteStatusChanged(status);

                    // Reading satellite data and starting the service are only done while the
                    // fine-location permission is held.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED) {
                        int satCount = status.getSatelliteCount();

                        int usedInFixCount = 0;

                        // The loop's i shadows the dialog counter. Example: 12 satellites with 7
                        // used in fix shows "7/12".
                        for (int i = 0; i < satCount; i++) {
                            if (status.usedInFix(i)){
                                usedInFixCount++;
                            }
                        }

                        String inFix = usedInFixCount + "" + "/" + satCount;
                        satellite.setText(inFix);

                        // With no satellite in fix on a started trip, timing and the GpsServices
                        // service stop and the label is reset. If the user had not paused, the
                        // label reads "Paused" and the button is disabled, dimmed and given an
                        // empty click listener until fixes return.
                        if (usedInFixCount == 0 && routeStarted){
                            startTxt.setText(playTxt);
                            play.setImageResource(R.drawable.play_icon);
                            data.setRunning(false);
                            activity.stopService(new Intent(activity.getBaseContext(), GpsServices.class));
                            accuracy.setText("");
                            firstFix = true;

                            if (routeStarted && !routePaused){
                                startTxt.setText(paused);
                                startRoute.setEnabled(false);
                                startRoute.setClickable(false);
                                startRoute.setFocusable(false);
                                startRoute.setAlpha(0.5f);
                                snackBar.setVisibility(View.VISIBLE);
                                startRoute.setOnClickListener(v -> {

                                });
                            }
                        }else if (!data.isRunning() && routeStarted && !routePaused){
                            data.setRunning(true);
                            // Example: 65000 ms stored gives a base 65 s in the past, so the
                            // display continues from 00:01:05.
                            time.setBase(SystemClock.elapsedRealtime() - data.getTime());
                            time.start();
                            data.setFirstTime(true);
                            try {
                                // From API 26 a background start needs startForegroundService;
                                // failures from either call are printed and the label still
                                // changes to Pause.
                                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                                    activity.startService(new Intent(activity.getBaseContext(), GpsServices.class));
                                } else {
                                    activity.startForegroundService(new Intent(activity.getBaseContext(), GpsServices.class));
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            startTxt.setText(pauseTxt);
                            play.setImageResource(R.drawable.pause_icon);
                            startRoute.setEnabled(true);
                            startRoute.setClickable(true);
                            startRoute.setFocusable(true);
                            startRoute.setAlpha(1f);
                            snackBar.setVisibility(View.GONE);
                            startRouteOnClickListener();
                        }
                    }
                }
            };

            mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

            // Registers only when permission is already held; after a grant,
            // onRequestPermissionsResult does it.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                try {
                    mLocationManager.registerGnssStatusCallback(mGnssStatusCallback);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }

        time.setText("00:00:00");
        // isPair alternates on each tick while Data is stopped, so the stored time blinks; this
        // shows when the Chronometer still ticks after a pause, since only resetData calls
        // time.stop.
        time.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            boolean isPair = true;

            @Override
            public void onChronometerTick(Chronometer chronometer) {
                long time;

                // While running, the elapsed time is written back into Data, which is what later
                // resumes restore from.
                if (data.isRunning()) {
                    time = SystemClock.elapsedRealtime() - chronometer.getBase();
                    data.setTime(time);
                } else {
                    time = data.getTime();
                }

                // Example: 3725000 ms gives h = 1, m = 125000 / 60000 = 2 and s = 5000 / 1000 = 5,
                // shown as "01:02:05"; hours above 99 take three digits.
                int h = (int) (time / 3600000);
                int m = (int) (time - h * 3600000) / 60000;
                int s = (int) (time - h * 3600000 - m * 60000) / 1000;
                String hh = h < 10 ? "0" + h : h + "";
                String mm = m < 10 ? "0" + m : m + "";
                String ss = s < 10 ? "0" + s : s + "";

                String totalTime = hh + ":" + mm + ":" + ss;

                chronometer.setText(totalTime);

                if (data.isRunning()) {
                    chronometer.setText(totalTime);
                } else {
                    if (isPair) {
                        isPair = false;
                        chronometer.setText(totalTime);
                    } else {
                        isPair = true;
                        chronometer.setText("");
                    }
                }
            }
        });

        // The same unit label is used for current, max and average speed; saveData reads it back
        // from tvSpeedUnit.
        speedUnit.setText(unit);
        tvSpeedUnit.setText(unit);
        tvAvgSpeedUnit.setText(unit);
        maxSpeed.setText(max_velocity);

        // startRoute writes true to "RouteStarted" and resetData writes false, so a trip that was
        // running is resumed when the view is rebuilt.
        Boolean isRouteStarted = sharedPreferences.getBoolean("RouteStarted", false);
        Boolean isRefresh = sharedPreferences.getBoolean("Refreshed", false);

        // While the delayed restore waits, a spinner shows and the button is disabled and dimmed.
        if (isRouteStarted){
            avi.smoothToShow();
            startRoute.setEnabled(false);
            startRoute.setClickable(false);
            startRoute.setAlpha(0.5f);
        }

        // When "Refreshed" is still false, 2 seconds later this fragment is replaced by a new
        // DigitalFragment and the flag is set, so later views skip the replacement.
        new Handler().postDelayed(() -> {
            if (!isRefresh){
                DigitalFragment digitalFragment = new DigitalFragment();
                activity.getSupportFragmentManager().beginTransaction().replace
                        (R.id.nav_host_fragment, digitalFragment).commitAllowingStateLoss();
                sharedPreferences.edit().putBoolean("Refreshed", true).apply();
            }
        }, 2000);

        // After 5 seconds a stored running trip is resumed: timing continues from Data, the
        // service starts, the button shows Pause and the spinner hides.
        new Handler().postDelayed(() -> activity.runOnUiThread(() -> {
            if (isRouteStarted){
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
                }catch (Exception e){
                    e.printStackTrace();
                }
                startTxt.setText(pauseTxt);
                play.setImageResource(R.drawable.pause_icon);
                startRoute.setEnabled(true);
                startRoute.setClickable(true);
                startRoute.setAlpha(1f);
                avi.smoothToHide();
            }
        }), 5000);

        // Each click reloads the Facebook ad with a listener that starts the route on dismissal or
        // arms the AdMob fallback on error. The ad already loaded is shown first, Facebook before
        // AdMob; with neither loaded the route starts at once.
        startRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The AdMob fallback starts the route when it closes, however it was loaded.
                com.google.android.gms.ads.AdListener startOnClose = new com.google.android.gms.ads.AdListener(){
                    @Override
                    public void onAdClosed(){
                        super.onAdClosed();

                        interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
                        startRoute();
                    }
                };
                com.facebook.ads.AbstractAdListener listener = new AbstractAdListener() {
                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        super.onInterstitialDismissed(ad);
                        mInterstitialAd.loadAd(
                                mInterstitialAd.buildLoadAdConfig()
                                        .withAdListener(this)
                                        .build());
                        startRoute();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        super.onError(ad, adError);
                        // Switches the AdMob listener so that the next close of an AdMob ad starts
                        // the route, then loads one.
                        interstitialAd.setAdListener(startOnClose);

                        interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
                    }
                };
                mInterstitialAd.loadAd(
                        mInterstitialAd.buildLoadAdConfig()
                                .withAdListener(listener)
                                .build());

                if(mInterstitialAd.isAdLoaded()){
                    mInterstitialAd.show();
                } else if (interstitialAd.isLoaded()){
                    interstitialAd.setAdListener(startOnClose);
                    interstitialAd.show();
                } else {
                    startRoute();
                }
            }
        });

        // Same ad flow as start, but the trip is saved when the ad closes; nothing is shown or
        // saved unless a route has been started, though the Facebook reload runs on every click.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The AdMob fallback saves the trip when it closes, however it was loaded.
                com.google.android.gms.ads.AdListener saveOnClose = new com.google.android.gms.ads.AdListener(){
                    @Override
                    public void onAdClosed(){
                        super.onAdClosed();

                        interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
                        saveData();
                    }
                };
                com.facebook.ads.AbstractAdListener listener = new AbstractAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        super.onError(ad, adError);

                        interstitialAd.setAdListener(saveOnClose);
                        interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        super.onInterstitialDismissed(ad);
                        mInterstitialAd.loadAd(
                                mInterstitialAd.buildLoadAdConfig()
                                        .withAdListener(this)
                                        .build());
                        saveData();
                    }
                };
                mInterstitialAd.loadAd(
                        mInterstitialAd.buildLoadAdConfig()
                                .withAdListener(listener)
                                .build());

                if (routeStarted){
                    if(mInterstitialAd.isAdLoaded()){
                        mInterstitialAd.show();
                    } else if (interstitialAd.isLoaded()){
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
     * Toggles the trip. When stopped, it resumes timing from Data, starts GpsServices, stores
     * "RouteStarted" and, 3 seconds later, geocodes the start position. When running, it marks a
     * user pause, stops the service and shows "Resume", leaving the Chronometer ticking so the
     * time blinks.
     */
    private void startRoute() {
        if (!data.isRunning()){
            data.setRunning(true);
            time.setBase(SystemClock.elapsedRealtime() - data.getTime());
            time.start();
            routeStarted = true;
            if (routePaused){
                routePaused = false;
            }
            data.setFirstTime(true);
            try{
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
                    activity.startService(new Intent(activity.getBaseContext(), GpsServices.class));
                }else {
                    activity.startForegroundService(new Intent(activity.getBaseContext(), GpsServices.class));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            startTxt.setText(pauseTxt);
            play.setImageResource(R.drawable.pause_icon);
            sharedPreferences.edit().putBoolean("RouteStarted", true).apply();
            // The 3-second delay gives onLocationChanged time to store a fix; with no fix yet,
            // location is null, the resulting NullPointerException is caught, and startLoc stays
            // unset.
            new Handler().postDelayed(() -> {
                // Get the starting location name
                Geocoder addressGeocoder = new Geocoder(context, Locale.getDefault());
                try {
                    List<Address> addresses = addressGeocoder.getFromLocation(location.getLatitude(),
                            location.getLongitude(), 10);
                    // The first address with a non-empty first line wins, and started = 1 blocks
                    // later lookups for this fragment.
                    if(started < 1 && addresses != null && addresses.size() > 0) {
                        for(int i = 0; i < addresses.size(); i++) {
                            Address returnedAddress = addresses.get(i);
                            String strReturnedAddress = returnedAddress.getAddressLine(0);

                            // To check if address is not null
                            if(strReturnedAddress != null && !strReturnedAddress.equals("")) {
                                startLoc = strReturnedAddress;
                                started = 1; // To change started var state so that the location doesn't change during trip
                                break;
                            }
                        }
                    }
                }catch (IOException | RuntimeException e){
                    e.printStackTrace();
                }
            }, 3000);
        }else {
            // firstFix lets the next accurate fix show the save button, since the trip is no
            // longer running.
            routePaused = true;
            firstFix = true;
            data.setRunning(false);
            activity.stopService(new Intent(activity.getBaseContext(), GpsServices.class));
            startTxt.setText("Resume");
            play.setImageResource(R.drawable.play_icon);
        }
    }

    /**
     * Reinstalls the same ad-then-start click behaviour as onViewCreated, after the satellite
     * handlers replaced it with an empty listener.
     */
    private void startRouteOnClickListener() {
        startRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The AdMob fallback starts the route when it closes, however it was loaded.
                com.google.android.gms.ads.AdListener startOnClose = new com.google.android.gms.ads.AdListener(){
                    @Override
                    public void onAdClosed(){
                        super.onAdClosed();

                        interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
                        startRoute();
                    }
                };
                com.facebook.ads.AbstractAdListener listener = new AbstractAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        super.onError(ad, adError);

                        interstitialAd.setAdListener(startOnClose);

                        interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        super.onInterstitialDismissed(ad);
                        mInterstitialAd.loadAd(
                                mInterstitialAd.buildLoadAdConfig()
                                        .withAdListener(this)
                                        .build());
                        startRoute();
                    }
                };
                mInterstitialAd.loadAd(
                        mInterstitialAd.buildLoadAdConfig()
                                .withAdListener(listener)
                                .build());

                if(mInterstitialAd.isAdLoaded()){
                    mInterstitialAd.show();
                } else if (interstitialAd.isLoaded()){
                    interstitialAd.setAdListener(startOnClose);
                    interstitialAd.show();
                } else {
                    startRoute();
                }
            }
        });
    }

    private void showGpsDisabledDialog() {
        CheckLocationEnabled gpsDialog;
        gpsDialog = new CheckLocationEnabled(context);
        // CheckLocationEnabled does the check and any prompt; this method only owns the 5-second
        // reset of the i counter.
        gpsDialog.checkLocationEnabled();

        // Allow the dialog to be shown again after 5 seconds
        new Handler().postDelayed(() -> {
            if (i >= 1){
                i = 0;
            }
        }, 5000);
    }

    private void requestLocationUpdate() {
        // Requests plain GPS fixes with 0 ms and 0 m, so every fix reaches onLocationChanged;
        // fused updates are delivered on the calling thread's looper. Without the permission on
        // API 23 and up it returns having registered nothing.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(locationRequest,
                    locationCallback, Looper.myLooper());

        } else {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(locationRequest,
                    locationCallback, Looper.myLooper());
        }
    }

    private void resetData() {
        // Stopping the Chronometer ends the pause blink; the texts below return the screen to its
        // idle values.
        time.stop();

        String speedUnit = "km/h", maxVelocity;
        // Getting Speed unit type from shared preferences
        String type_unit = sharedPreferences.getString("speed_unit", "kilometers_per_hour");
        // Same unit and mode rules as onViewCreated, so the reset labels match what a new view
        // would show.
        if (type_unit != null){
            if (type_unit.equals("miles_per_hour")){
                speedUnit = "mi/h";
            }else if (type_unit.equals("kilometers_per_hour")){
                speedUnit = "km/h";
            }else {
                speedUnit = "m/s";
            }
        }

        // Getting travel mode from shared preferences
        String type_mode = sharedPreferences.getString("mode", "car");
        if (type_mode != null){
            if (type_mode.equals("car")){
                maxVelocity = sharedPreferences.getInt("carMaxSpeed", 120) + "";
            }else if (type_mode.equals("bike")){
                maxVelocity = sharedPreferences.getInt("bikeMaxSpeed", 100) + "";
            }else {
                maxVelocity = sharedPreferences.getInt("walkMaxSpeed", 10) + "";
            }
        }else {
            maxVelocity = "120";
        }
        routePaused = false;
        routeStarted = false;
        maxSpeed.setText(maxVelocity);
        tvSpeedUnit.setText(speedUnit);
        averageSpeed.setText("0");
        currentSpeed.setText("0");
        tvAvgSpeedUnit.setText(speedUnit);
        rpm.setText("0");
        distance.setText("0");
        time.setText("00:00:00");
        startTxt.setText(playTxt);
        play.setImageResource(R.drawable.play_icon);
        startRoute.setEnabled(true);
        startRoute.setClickable(true);
        startRoute.setAlpha(1f);
        // The detach and attach transaction, committed asynchronously, rebuilds the view so
        // onCreateView and onViewCreated run again.
        snackBar.setVisibility(View.GONE);
        ((SpeedometerActivity) context).getSupportFragmentManager().beginTransaction().detach(this)
                .attach(this).commit();

        // A new Data and a false "RouteStarted" keep the rebuilt view from restoring the finished
        // trip.
        data = new Data();
        sharedPreferences.edit().putBoolean("RouteStarted", false).apply();
        activity.stopService(new Intent(activity.getBaseContext(), GpsServices.class));

        // The new updater gets the lambda made by this view's onViewCreated.
        gpsServiceUpdater = new GpsServiceUpdater();
        gpsServiceUpdater.setOnGpsServiceUpdate(onGpsServiceUpdated);
    }

    /**
     * Builds the record from what the screen shows, so the values carry the display's rounding and
     * units. Example: distance "1.553" with unit "mi" becomes "1.553 mi", and max "120" becomes
     * "120 km/h".
     */
    private void saveData(){
        String runDuration = time.getText().toString();
        String distanceCovered = distance.getText().toString();
        String distanceMeasuredUnit = tvDistanceUnit.getText().toString();
        String maxSpeedReached = maxSpeed.getText().toString();
        String avgSpeed = averageSpeed.getText().toString();
        String speedMeasuredUnit = tvSpeedUnit.getText().toString();

        // Append the units to the values
        distanceCovered = distanceCovered + " " + distanceMeasuredUnit;
        maxSpeedReached = maxSpeedReached + " " + speedMeasuredUnit;

        // "yy-MM-dd" gives a two-digit year; "KK:mm a" gives hours 00 to 11 with an AM/PM marker,
        // taken at the time of saving.
        DateFormat msdf = new SimpleDateFormat("yy-MM-dd", Locale.getDefault());
        String date = msdf.format(new Date());

        Calendar calendar = Calendar.getInstance();
        Date c = calendar.getTime();

        DateFormat sdf = new SimpleDateFormat("KK:mm a", Locale.getDefault());
        String startTime = sdf.format(c);

        // When the average text holds a space, only its first word is kept and the speed unit
        // appended; otherwise it is stored exactly as shown.
        if (avgSpeed.contains(" ")){
            String[] avgSpeedSeparate = avgSpeed.split(" ");
            String FirstAvgSpeed = avgSpeedSeparate[0];

            avgSpeed = FirstAvgSpeed + " " + speedMeasuredUnit;
        }

        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        // Get the stopping location name
        Geocoder addressGeocoder = new Geocoder(context, Locale.getDefault());
        // stopLoc starts as "Unknown" and stays so with no fix, no usable address or a geocoder
        // exception; the lookup uses the latest fix, or previousLocation when there is none.
        stopLoc = "Unknown";
        try {
            Location lastLocation = this.location;

            if (lastLocation == null)
                lastLocation = this.previousLocation;

            if (lastLocation != null){
                List<Address> addresses = addressGeocoder.getFromLocation(lastLocation.getLatitude(),
                        lastLocation.getLongitude(), 10);
                if (addresses != null && addresses.size() > 0){
                    for (int i = 0; i < addresses.size(); i++) {
                        Address returnedAddress = addresses.get(i);
                        String strReturnedAddress = returnedAddress.getAddressLine(0);

                        // To check is address is not null
                        if(strReturnedAddress != null && !strReturnedAddress.matches("")) {
                            stopLoc = strReturnedAddress;
                            break;
                        }
                        // Each address without a usable line sets "Unknown", and the first usable
                        // one replaces it and ends the loop. If the geocoder throws or finds
                        // nothing, stopLoc stays "Unknown".
                        stopLoc = "Unknown";
                    }
                }
            }else {
                stopLoc = "Unknown";
            }
        }catch (IOException | RuntimeException e){
            e.printStackTrace();
        }

        // startLoc may still be null when no start address was found.
        boolean isInserted = databaseHelper.insert_trip(startLoc, stopLoc, runDuration, date,
                startTime, avgSpeed, maxSpeedReached, distanceCovered);

        // Whatever the insert result, resetData runs afterwards and clears the trip.
        if(isInserted){
            Toast.makeText(context, "Trip saved successfully!", Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(context, "Something went wrong!", Toast.LENGTH_SHORT).show();
        }

        resetData();
    }

    private void setLayoutBackground(int color_gradient, int color_tint) {
        // The gradient is set on all versions; the tint for the time and bottom bars needs API 21.
        digitalLayout.setBackgroundResource(color_gradient);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            timeLayout.setBackgroundTintList(AppCompatResources.getColorStateList(context, color_tint));
            bottomLayout.setBackgroundTintList(AppCompatResources.getColorStateList(context, color_tint));
        }
    }

    private void setMyBackgroundColor(int color, int background_tint_color){
        // Applies one text colour to every readout and label, then the matching tint to the fuel
        // bar and the buttons; in light mode the play icon and start label are forced to white.
        tvLat.setTextColor(ContextCompat.getColor(context, color));
        tvLon.setTextColor(ContextCompat.getColor(context, color));
        latitudeText.setTextColor(ContextCompat.getColor(context, color));
        longitudeText.setTextColor(ContextCompat.getColor(context, color));
        tvAccuracy.setTextColor(ContextCompat.getColor(context, color));
        accuracy.setTextColor(ContextCompat.getColor(context, color));
        currentSpeed.setTextColor(ContextCompat.getColor(context, color));
        rpm.setTextColor(ContextCompat.getColor(context, color));
        rpmTxt.setTextColor(ContextCompat.getColor(context, color));
        speedUnit.setTextColor(ContextCompat.getColor(context, color));
        fuelTxt.setTextColor(ContextCompat.getColor(context, color));
        tvFuelRemaining.setTextColor(ContextCompat.getColor(context, color));
        tvSatellite.setTextColor(ContextCompat.getColor(context, color));
        satellite.setTextColor(ContextCompat.getColor(context, color));
        titleMaxSpeed.setTextColor(ContextCompat.getColor(context, color));
        maxSpeed.setTextColor(ContextCompat.getColor(context, color));
        titleAvgSpeed.setTextColor(ContextCompat.getColor(context, color));
        averageSpeed.setTextColor(ContextCompat.getColor(context, color));
        titleDistance.setTextColor(ContextCompat.getColor(context, color));
        distance.setTextColor(ContextCompat.getColor(context, color));
        time.setTextColor(ContextCompat.getColor(context, color));
        tvLitre.setTextColor(ContextCompat.getColor(context, color));
        tvSpeedUnit.setTextColor(ContextCompat.getColor(context, color));
        tvDistanceUnit.setTextColor(ContextCompat.getColor(context, color));
        tvAvgSpeedUnit.setTextColor(ContextCompat.getColor(context, color));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            fuelBar.setProgressTintList(AppCompatResources.getColorStateList(context, background_tint_color));
            startRoute.setBackgroundTintList(AppCompatResources.getColorStateList(context, background_tint_color));
            stopBackground.setBackgroundTintList(AppCompatResources.getColorStateList(context, background_tint_color));
            if (!dark_mode){
                play.setImageTintList(AppCompatResources.getColorStateList(context, R.color.white));
            }
        }
        if (!dark_mode){
            startTxt.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    // Method for showing trip record
    private void showTripRecord(String runDuration, String distanceCovered, String maxSpeedReached,
                            String avgSpeed, String date, String startTime) {
        // Fills the trip_data layout with the given values plus the startLoc and stopLoc fields,
        // and shows it with a single OK button that dismisses it.
        AlertDialog dialog = new AlertDialog.Builder(context).create();

        View view = getLayoutInflater().inflate(R.layout.trip_data, null, false);

        TextView duration_, distance_, date_, time_, avg_speed_, max_speed_, startLoc_, stopLoc_;

        duration_ = view.findViewById(R.id.duration);
        distance_ = view.findViewById(R.id.distance);
        date_ = view.findViewById(R.id.date);
        time_ = view.findViewById(R.id.time);
        avg_speed_ = view.findViewById(R.id.avgSpeed);
        max_speed_ = view.findViewById(R.id.maxSpeed);
        startLoc_ = view.findViewById(R.id.startLoc);
        stopLoc_ = view.findViewById(R.id.stopLoc);

        duration_.setText("Duration :" + runDuration);
        distance_.setText("Distance: " + distanceCovered);
        date_.setText("Date: " + date);
        time_.setText("Time: " + startTime);
        avg_speed_.setText("Avg Speed: " + avgSpeed);
        max_speed_.setText("Max Speed: " + maxSpeedReached);
        startLoc_.setText("Start Loc: " + startLoc);
        stopLoc_.setText("Stop Loc: " + stopLoc);

        dialog.setTitle("Trip Record!");
        dialog.setView(view);

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (dialog1, which) -> dialog1.dismiss());

        dialog.show();
    }

    public static Data getData() {
        // Returns whichever Data is current; callers holding an older reference keep the replaced
        // object after resetData or onResume.
        return data;
    }

    private boolean isFuelLow(){
        // Example: a warning of 0 is met only once the range reaches 0 or below.
        return lowFuelWarning >= fuelRangeRemaining;
    }

    private void updateLocation(Location location){
        // The first fix only becomes previousLocation; later fixes add the straight-line step.
        // Example in km mode: 50 m gives 0.05, and a range of 30 drops to 29.95. The range never
        // goes below 0.
        double newDistance = 0.0;

        if (previousLocation != null){
            double deltaDistance = location.distanceTo(previousLocation);

            // Update Distance
            if (isKilometers){
                newDistance = deltaDistance / 1000.0; // Convert to kilometers
            }else {
                newDistance = deltaDistance * 0.00062137; // Convert to miles
            }
        }

        // Update previous Location
        previousLocation = location;

        // Update Fuel level
        if (newDistance > fuelRangeRemaining){
            fuelRangeRemaining = 0.0;
        }else {
            fuelRangeRemaining = fuelRangeRemaining - newDistance;
        }

        // Update fuel progress bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            fuelBar.setProgress((int) fuelRangeRemaining, true);
        }else {
            fuelBar.setProgress((int) fuelRangeRemaining);
        }

        // Example: 29.95 / 15 = 1.9967 fuel units, written to "currentFuel" on every fix with
        // speed so the next view starts from it.
        float currentFuel = (float) fuelRangeRemaining/mileage;

        sharedPreferences.edit().putFloat("currentFuel", currentFuel).apply();

        String currentFuelText = Float.toString(currentFuel);
        tvFuelRemaining.setText(currentFuelText);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode){
            // Code 99 matches the request made in onViewCreated; a cancelled request arrives with
            // empty arrays and does nothing.
            case 99: // If request is cancelled, the result arrays are empty
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                            (LocationManager) context.getSystemService(Context.LOCATION_SERVICE) != null){
                        // Permission is granted
                        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                            CheckLocationEnabled gpsDialog;
                            gpsDialog = new CheckLocationEnabled(context);
                            gpsDialog.checkLocationEnabled();
                            // After a grant, everything skipped while permission was missing runs:
                            // the location check, the location updates and the GNSS callback.
                            requestLocationUpdate();
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                try {
                                    mLocationManager.registerGnssStatusCallback(mGnssStatusCallback);
                                }catch (RuntimeException e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the trip from the JSON written in onPause unless Data is running. Gson returns
        // null for the empty default string, which the null check below replaces with a new Data.
        firstFix = true;

        if (!data.isRunning()) {
            String json = sharedPreferences.getString("data", "");
            Gson gson;
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Data.class, new DataInstanceCreator());
            gson = gsonBuilder.create();
            data = gson.fromJson(json, Data.class);
        }

        if (gpsServiceUpdater == null) {
            gpsServiceUpdater = new GpsServiceUpdater();
        }

        if (data == null) {
            data = new Data();
        }
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            gpsServiceUpdater.setOnGpsServiceUpdate(onGpsServiceUpdated);
        }

        // Re-registers the listener removed in onPause, with a 500 ms minimum interval; without a
        // GPS provider only a warning is logged.
        if(mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0, this);
            }
        } else {
            Log.w("SpeedometerActivity", "No GPS location provider found. GPS data display will not be available.");
        }

        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && i < 1){
            showGpsDisabledDialog();
            i = i + 1;
        }

        if(ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationManager.addGpsStatusListener(this);
        }

        // An alarm that onPause paused sounds again; the next fix under the limit stops it.
        if (mediaPlayer != null && isPlaying) {
            mediaPlayer.start();
        }
    }

    /**
     * Only the LocationManager listener and status listener are removed here; the fused updates
     * stay until onDestroy and the GNSS callback until onDestroyView.
     */
    @Override
    public void onPause() {
        super.onPause();

        mLocationManager.removeUpdates(this);
        mLocationManager.removeGpsStatusListener(this);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The JSON is what onResume reads back when the trip is not running.
        editor.putString("data", new Gson().toJson(data));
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
            // Must use the same mLocationManager instance that registered the callback.
            mLocationManager.unregisterGnssStatusCallback(mGnssStatusCallback);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Leaving the fragment stops the trip's background service and the fused updates and
        // allows the location dialog to show again next time.
        activity.stopService(new Intent(activity.getBaseContext(), GpsServices.class));
        LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(locationCallback);
        sharedPreferences.edit().putBoolean("locationDialogShowed", false).apply();

        if (mediaPlayer != null) {
            // release frees the player; onResume checks isPlaying as well as null before
            // restarting it.
            mediaPlayer.release();
        }
    }

    @Override
    public void onGpsStatusChanged(int event) {
        // Pre-API-24 path, which is also registered from onResume on newer devices; it applies the
        // same pause and resume rules as onSatelliteStatusChanged.
        switch(event){
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                break;
            case GpsStatus.GPS_EVENT_STARTED:
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        && i < 1){
                    showGpsDisabledDialog();
                    i = i + 1;
                }
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                if(ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Counts every satellite the status lists and those used in fix, for example
                    // "5/9"; a null status shows "0/0" and, on a started trip, triggers the
                    // auto-pause.
                    GpsStatus gpsStatus = mLocationManager.getGpsStatus(null);
                    int satsInView = 0, satsUsed = 0;

                    if(gpsStatus != null) {
                        Iterable<GpsSatellite> sats = gpsStatus.getSatellites();
                        Iterator<GpsSatellite> it = sats.iterator();

                        while(it.hasNext()) {
                            satsInView++;

                            GpsSatellite sat = it.next();

                            if (sat.usedInFix()) {
                                satsUsed++;
                            }
                        }
                    }

                    String inFix2 = satsUsed + "" + "/" + satsInView;
                    satellite.setText(inFix2);

                    // Same auto-pause as the GNSS callback: timing and the service stop, and
                    // unless the user paused, the button is disabled behind the snackbar.
                    if (satsUsed == 0 && routeStarted){
                        startTxt.setText(playTxt);
                        play.setImageResource(R.drawable.play_icon);
                        data.setRunning(false);
                        activity.stopService(new Intent(activity.getBaseContext(), GpsServices.class));
                        accuracy.setText("");
                        firstFix = true;

                        if (routeStarted && !routePaused){
                            startTxt.setText(paused);
                            startRoute.setEnabled(false);
                            startRoute.setClickable(false);
                            startRoute.setFocusable(false);
                            startRoute.setAlpha(0.5f);
                            snackBar.setVisibility(View.VISIBLE);
                            startRoute.setOnClickListener(v -> {

                            });
                        }
                    }else if (!data.isRunning() && routeStarted && !routePaused){
                        // Same auto-resume as the GNSS callback, including reinstalling the
                        // ad-driven start listener.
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
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        startTxt.setText(pauseTxt);
                        play.setImageResource(R.drawable.pause_icon);
                        startRoute.setEnabled(true);
                        startRoute.setClickable(true);
                        startRoute.setFocusable(true);
                        startRoute.setAlpha(1f);
                        snackBar.setVisibility(View.GONE);
                        startRouteOnClickListener();
                    }
                }
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;

        if (location.hasAccuracy()){
            double atp = location.getAccuracy();
            String unit = "m";

            // In mi/h mode accuracy is shown in feet, for example 10 m gives "33 ft".
            if (sharedPreferences.getString("speed_unit", "kilometers_per_hour").equals("miles_per_hour")){
                atp = atp * 3.28084;
                unit = "ft";
            }

            try{
                String atpStdMph = String.format(Locale.getDefault(),"%.0f %s", atp, unit);
                SpannableString ss = new SpannableString(atpStdMph);
                ss.setSpan(new RelativeSizeSpan(0.75f), ss.length() - unit.length() - 1,
                        ss.length(), 0); // set size
                accuracy.setText(ss);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            if (firstFix) {
                // The refresh (save) button appears only when the trip is stopped and the distance
                // text is exactly "0" no longer.
                if(!data.isRunning() && !distance.getText().toString().equals("0")) {
                    refresh.setVisibility(View.VISIBLE);
                }
                firstFix = false;
            }
        }else {
            firstFix = true;
        }

        if (location.hasSpeed()){
            double speed1 = location.getSpeed(); // In meters/second
            // Android reports m/s; converting first to km/h lets each unit branch scale from one
            // base.
            speed1 = speed1 * 3.6; // converting to km/h

            double atp = tyreSize;
            atp = atp * 3.14;

            double rpmDevice;

            String unit;

            // In every branch rpmDevice is metres per minute. Example at 10 m/s: 36 km/h * 16.667,
            // 22.37 mi/h * 26.8224 and 10 m/s * 60 all give 600.
            if (sharedPreferences.getString("speed_unit", "kilometers_per_hour").equals("miles_per_hour")){
                speed1 = speed1 * 0.62137119;
                rpmDevice = speed1 * 26.8224;
                unit = "mi/h";
            }else if (sharedPreferences.getString("speed_unit", "kilometers_per_hour").equals("kilometers_per_hour")){
                rpmDevice = speed1 * 16.6666666667;
                unit = "km/h";
            }else {
                speed1 = speed1 * 0.27777777;
                rpmDevice = speed1 * 60;
                unit = "m/s";
            }

            String atpStdMph = String.format(Locale.ENGLISH, "%.0f %s", speed1, unit), speed1Text;
            SpannableString ss = new SpannableString(atpStdMph);
            ss.setSpan(new RelativeSizeSpan(0.25f), ss.length() - unit.length() - 1, ss.length(), 0);

            // Truncates instead of rounding, so 22.37 shows as 22.
            speed1Text = Integer.toString((int)speed1);
            // Example with tyreSize 14: 600 / 43.96 = 13.65, cast to 13, then integer-divided by 3
            // gives 4.
            int rpmValue = (int) (rpmDevice / atp);
            rpmValue /= 3;

            String rpmText = Integer.toString(rpmValue);


            // Speed and rpm appear only during an active, unpaused trip, while the alarm and fuel
            // tracking below run on every fix.
            if (this.routeStarted && !this.routePaused){
                currentSpeed.setText(speed1Text);
                rpm.setText(rpmText);
            }

            // To alert the user if the speed is over the specified speed1
            if(speed1 > max_speed) {
                if(speedAlarm && !isPlaying) {
                    mediaPlayer = MediaPlayer.create(context, R.raw.fire_alarm);
                    mediaPlayer.start();
                    mediaPlayer.setLooping(true);
                    isPlaying = true;
                }
            } else {
                if(mediaPlayer != null && isPlaying) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    isPlaying = false;
                }
            }

            // Distance and fuel are updated only for fixes that carry a speed.
            updateLocation(location);
        }

        String latitude = Double.toString(location.getLatitude());
        String longitude = Double.toString(location.getLongitude());
        // Full double precision is shown, so the digits vary with the fix.
        latitudeText.setText(latitude);
        longitudeText.setText(longitude);
    }

    /**
     * No-op; a disabled provider is handled through the GPS and GNSS status callbacks and
     * onResume.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
}
