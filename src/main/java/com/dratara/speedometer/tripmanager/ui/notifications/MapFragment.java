package com.dratara.speedometer.tripmanager.ui.notifications;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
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
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.location.FusedLocationProviderClient;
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
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.dratara.speedometer.tripmanager.CheckLocationEnabled;
import com.dratara.speedometer.tripmanager.Data;
import com.dratara.speedometer.tripmanager.DatabaseHelper;
import com.dratara.speedometer.tripmanager.GpsServiceUpdater;
import com.dratara.speedometer.tripmanager.GpsServices;
import com.dratara.speedometer.tripmanager.OnGpsServiceUpdated;
import com.dratara.speedometer.tripmanager.R;
import com.dratara.speedometer.tripmanager.SpeedometerActivity;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MapFragment extends Fragment implements OnMapReadyCallback, LocationListener, GpsStatus.Listener {
    /**
     * Hosting activity, cast from context in onViewCreated; startRoute and onDestroy use it to
     * start and stop GpsServices, so it is null until the view has been created.
     */
    private SpeedometerActivity activity;
    /**
     * Set in onMapReady; every map action checks it for null because the map arrives
     * asynchronously after getMapAsync.
     */
    private GoogleMap mMap;
    /**
     * True while the over-speed alarm loops; it keeps a second MediaPlayer from being created and
     * tells onResume to restart a player that onPause paused.
     */
    boolean isPlaying = false;


    private Context context;
    /**
     * Created on the first fix that arrives after the map is ready, then moved by animateMarker
     * instead of being recreated.
     */
    private Marker mPositionMarker;
    /**
     * Null until the first fix after onMapReady, which clears it so a new map gets a new line.
     */
    private Polyline route;

    private FrameLayout stopBackground;
    private MapView mapView;

    private TextView normalMapTxt;

    private LinearLayout startRoute;
    private TextView startTxt;
    private LinearLayout normalMapView;


    private TextView titleMaxSpeed;
    private TextView maxSpeed;
    private TextView titleSpeed;
    private TextView currentSpeed;
    private TextView titleDistance;
    private TextView distance;

    /**
     * Colour picked by setMyBackgroundColor and reused to highlight the selected map-type and
     * traffic buttons; if no display-colour case matches it keeps its default of 0.
     */
    private int textColor;

    /**
     * Labels for the start button; paused marks a trip suspended because no satellite is in the
     * fix, while a user pause shows "Resume" instead.
     */
    private final String playTxt = "Start";
    private final String pauseTxt = "Pause";
    private final String paused = "Paused";

    private LinearLayout mapType;
    private LinearLayout satteliteMapView;

    private TextView satteliteMapTxt;
    private LinearLayout terrainMapView;
    private TextView terrainMapTxt;
    private LinearLayout trafficView;
    private TextView trafficTxt;
    private LinearLayout bottomLayout;

    /**
     * Saved map type read in onViewCreated and applied in onMapReady; only normal, satellite and
     * terrain change anything, other values fall through to the default case.
     */
    private String map_type;
    private boolean trafficEnabled;

    /**
     * Background key from preferences; its default is black in dark mode and skin otherwise.
     */
    private String bgColor;

    private LinearLayout locBg;
    private LinearLayout mapBg;
    private LinearLayout zoomInBg;
    private LinearLayout zoomOutBg;

    private ImageView currentLocation;
    /**
     * Display-colour key from preferences; it selects text colours, button tints and the border
     * drawable of the highlighted map buttons.
     */
    private String displayColor;

    private TextView tvSpeedUnit;
    private TextView tvDistanceUnit;
    private LinearLayout snackBar;
    private ImageView refresh;
    private ImageView worldMap;
    private ImageView zoomIn;
    private ImageView zoomOut;
    /**
     * Shared through the static getData; resetData and onResume replace the instance, so code
     * holding an older reference sees stale values.
     */
    private static Data data;
    private GpsServiceUpdater gpsServiceUpdater;
    private OnGpsServiceUpdated onGpsServiceUpdated;
    /**
     * Becomes 1 once a start address is found and stays there until resetData.
     */
    private int started = 0;
    /**
     * Counts automatic camera moves in onLocationChanged; only the first fix handled with the map
     * ready centres the camera.
     */
    private int cameraCentered = 0;
    private Chronometer time;
    /**
     * Latest fix from onLocationChanged; used for centring, the start address lookup and the stop
     * address in saveData.
     */
    private Location location;
    private InterstitialAd interstitialAd;
    private ImageView play;
    private GnssStatus.Callback mGnssStatusCallback;
    private LocationManager locationManager;
    /**
     * Set when satellites are lost, on pause and on resume; the next accurate fix clears it and
     * may reveal the save button.
     */
    private boolean firstFix;
    private SharedPreferences sharedPreferences;
    /**
     * Average speed with its unit, built by onGpsServiceUpdated; saveData stores it as the trip
     * average.
     */
    private String avgSpeed;
    private boolean dark_mode;
    private boolean isKilometers;
    private MediaPlayer mediaPlayer;
    private AVLoadingIndicatorView avi;
    /**
     * Start address found by startRoute's delayed lookup; stays null if no lookup succeeded.
     */
    private String startLoc;
    private String stopLoc;
    private boolean speedAlarm;
    /**
     * True from the first start until resetData; routePaused is true only after a user pause, so a
     * trip suspended for lack of satellites has routeStarted true and routePaused false.
     */
    private boolean routeStarted;
    private boolean routePaused;
    /**
     * Limit for the selected mode in the selected speed unit; onLocationChanged compares the
     * converted speed against it.
     */
    private int max_speed;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;
    /**
     * Last fix counted by updateLocation; saveData falls back to it when location is null.
     */
    private Location previousLocation;
    /**
     * Distance the remaining fuel can cover, fuel times mileage, in kilometres or miles as
     * isKilometers chooses; updateLocation lowers it and writes the fuel back.
     */
    private double fuelRangeRemaining;
    private float mileage;
    private com.facebook.ads.InterstitialAd mInterstitialAd;

    /**
     * Keeps the context for the rest of the lifecycle; onCreate needs it for the location service
     * and the ads, so this must run first.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }


    /**
     * Builds the location request and both interstitials before any view exists. The fused request
     * asks for high accuracy every 10 seconds and accepts updates as often as every 2 seconds; the
     * fixes this screen handles arrive through onLocationChanged.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(2000);


        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {

            }
        };

        // The AdMob interstitial is the fallback ad; it is loaded again each time it closes and
        // whenever the other interstitial fails, so a later click may find it ready.
        interstitialAd = new InterstitialAd(context);
        mInterstitialAd = new com.facebook.ads.InterstitialAd(context, getString(R.string.fb_main_interstitial));

        // The unit id must be set before any loadAd call on this interstitial.
        interstitialAd.setAdUnitId(getString(R.string.admob_button_interstitial_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // Only failure is handled here: a failed load of the com.facebook.ads interstitial
        // triggers an AdMob load instead, so one of the two has a chance to be ready by the first
        // click.
        AbstractAdListener fbAdListener = new AbstractAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                super.onError(ad, adError);
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        };
        mInterstitialAd.loadAd(
                mInterstitialAd.buildLoadAdConfig()
                        .withAdListener(fbAdListener)
                        .build());

    }

    /**
     * Inflates the layout, binds the views and starts a fresh Data and GpsServiceUpdater. The
     * MapView needs its lifecycle calls forwarded by hand, so onCreate and onResume are passed to
     * it here, and getMapAsync later calls onMapReady on this fragment.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_map, container, false);
        data = new Data();
        gpsServiceUpdater = new GpsServiceUpdater();
        gpsServiceUpdater.setOnGpsServiceUpdate(onGpsServiceUpdated);
        mapView = root.findViewById(R.id.map);
        titleMaxSpeed = root.findViewById(R.id.titleMaxSpeed);
        maxSpeed = root.findViewById(R.id.tvMaxSpeed);
        titleSpeed = root.findViewById(R.id.titleCurrentSpeed);
        currentSpeed = root.findViewById(R.id.currentSpeed);
        titleDistance = root.findViewById(R.id.titleDistance);
        distance = root.findViewById(R.id.distance);
        startTxt = root.findViewById(R.id.startTxt);
        startRoute = root.findViewById(R.id.startRoute);
        stopBackground = root.findViewById(R.id.stopBackground);
        bottomLayout = root.findViewById(R.id.bottomLayout);

        mapType = root.findViewById(R.id.mapType);
        normalMapView = root.findViewById(R.id.normal_view);
        normalMapTxt = root.findViewById(R.id.normal);
        satteliteMapView = root.findViewById(R.id.satellite_view);
        satteliteMapTxt = root.findViewById(R.id.satellite);
        terrainMapView = root.findViewById(R.id.terrain_view);
        terrainMapTxt = root.findViewById(R.id.terrain);
        trafficView = root.findViewById(R.id.traffic_view);
        trafficTxt = root.findViewById(R.id.traffic);

        currentLocation = root.findViewById(R.id.location);
        tvSpeedUnit = root.findViewById(R.id.tvMaxSpeedUnit);
        tvDistanceUnit = root.findViewById(R.id.tvDistanceUnit);
        snackBar = root.findViewById(R.id.snackbar);
        refresh = root.findViewById(R.id.refresh);
        worldMap = root.findViewById(R.id.world_map);
        zoomIn = root.findViewById(R.id.zoomIn);
        zoomOut = root.findViewById(R.id.zoomOut);
        locBg = root.findViewById(R.id.locBg);
        mapBg = root.findViewById(R.id.mapBg);
        zoomInBg = root.findViewById(R.id.zoomInBg);
        zoomOutBg = root.findViewById(R.id.zoomOutBg);
        avi = root.findViewById(R.id.avi);
        play = root.findViewById(R.id.play);
        time = root.findViewById(R.id.time);
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        // An initialization failure is only logged; getMapAsync still runs afterwards.
        try {
            MapsInitializer.initialize(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mapView.getMapAsync(this);
        return root;
    }

    /**
     * Applies stored preferences, asks for location permission and builds the GPS update callback,
     * the chronometer display, the satellite callback and every button listener. Order matters:
     * the colour switch sets textColor before the map-type highlight uses it, and trafficTxtColor
     * is read before any highlight changes it, so it holds the layout's own text colour.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (SpeedometerActivity) context;

        // The same preference file holds settings, the saved Data JSON, the RouteStarted flag and
        // the current fuel.
        sharedPreferences = context.getSharedPreferences("speedometer_preferences", Context.MODE_PRIVATE);

        // Records the map as the last speedometer screen shown.
        sharedPreferences.edit().putString("speedometer", "map").apply();

        dark_mode = sharedPreferences.getBoolean("darkMode", true);
        // Range is fuel times mileage: with the defaults, 0 fuel and mileage 15 give 0, and 10
        // units of fuel would give 150.
        float fuelLevel = sharedPreferences.getFloat("currentFuel", 0.0f);
        speedAlarm = sharedPreferences.getBoolean("speedAlarm", true);
        mileage = sharedPreferences.getFloat("mileage", 15f);
        fuelRangeRemaining = fuelLevel * mileage;

        // Request code 99 is matched in onRequestPermissionsResult, which repeats the location
        // check and registers updates once granted; requestLocationUpdate below returns at once
        // while permission is missing on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 99);
            } else {
                CheckLocationEnabled checkLocationEnabled = new CheckLocationEnabled(context);
                checkLocationEnabled.checkLocationEnabled();
            }
        } else {
            CheckLocationEnabled checkLocationEnabled = new CheckLocationEnabled(context);
            checkLocationEnabled.checkLocationEnabled();
        }
        requestLocationUpdate();

        // Defaults depend on the theme: black background with red display in dark mode, skin with
        // burgundy otherwise.
        if (dark_mode) {
            bgColor = sharedPreferences.getString("bgColor", "black");
            displayColor = sharedPreferences.getString("displayColor", "red");
        } else {
            bgColor = sharedPreferences.getString("bgColor", "skin");
            displayColor = sharedPreferences.getString("displayColor", "burgundy");
        }

        // Unknown keys leave the background tints as the layout defines them.
        switch (bgColor) {
            case "blue":
                setLayoutBackground(R.color.background_tint_blue);
                break;
            case "cyan":
                setLayoutBackground(R.color.background_tint_cyan);
                break;
            case "green":
                setLayoutBackground(R.color.background_tint_green);
                break;
            case "lime":
                setLayoutBackground(R.color.background_tint_lime);
                break;
            case "skin":
                setLayoutBackground(R.color.background_tint_skin);
                break;
            case "purple":
                setLayoutBackground(R.color.background_tint_lightpurple);
                break;
            case "red":
                setLayoutBackground(R.color.background_tint_maroon);
                break;
            default:
                break;
        }

        // Each case sets text colour, icon filters and button tints together; blue, green and
        // purple pick a lighter shade in dark mode and a darker one in light mode.
        if (displayColor != null) {
            switch (displayColor) {
                case "aqua":
                    setMyBackgroundColor(R.color.colorAquaBlue, R.color.background_tint_aqua);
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
                case "red":
                    setMyBackgroundColor(R.color.textColor, R.color.background_tint_red);
                    break;
                case "yellow":
                    setMyBackgroundColor(R.color.colorYellow, R.color.background_tint_yellow);
                    break;
                case "burgundy":
                    setMyBackgroundColor(R.color.colorBurgundy, R.color.background_tint_burgundy);
                    break;
                case "brown":
                    setMyBackgroundColor(R.color.colorBrown, R.color.background_tint_brown);
                    break;
                default:
                    break;
            }
        }

        String measuredUnit;

        // isKilometers feeds the fuel range in updateLocation: m/s counts in kilometres like km/h,
        // and only miles per hour switches to miles.
        String dist_unit = sharedPreferences.getString("speed_unit", "kilometers_per_hour");
        if (dist_unit != null) {
            if (dist_unit.equals("miles_per_hour")) {
                measuredUnit = "mi/h";
                isKilometers = false;
            } else if (dist_unit.equals("kilometers_per_hour")) {
                measuredUnit = "km/h";
                isKilometers = true;
            } else {
                measuredUnit = "m/s";
                isKilometers = true;
            }
        } else
            measuredUnit = "km/h";

        String speedText;
        // The limit comes from the mode's own key, with defaults of 120 for car, 100 for bike and
        // 10 for any other mode.
        String mode = sharedPreferences.getString("mode", "car");
        if (mode != null) {
            if (mode.equals("car")) {
                max_speed = sharedPreferences.getInt("carMaxSpeed", 120);
                speedText = max_speed + "";
            } else if (mode.equals("bike")) {
                max_speed = sharedPreferences.getInt("bikeMaxSpeed", 100);
                speedText = max_speed + "";
            } else {
                max_speed  = sharedPreferences.getInt("walkMaxSpeed", 10);
                speedText = max_speed + "";
            }
        } else
            speedText = "120";

        // Callback handed to GpsServiceUpdater; it reads distance and average speed from data,
        // converts them to the chosen unit and refreshes the distance display. The max-speed view
        // receives the configured limit, not a measured maximum.
        onGpsServiceUpdated = () -> {

            double mMaxSpeed = max_speed;
            double mDistance = data.getDistance();
            double mAverageSpeed;

            // With auto_average on, the motion-only average from Data is used; otherwise the
            // overall one.
            boolean auto_pause = sharedPreferences.getBoolean("auto_average", false);

            if (auto_pause) {
                mAverageSpeed = data.getAverageSpeedMotion();
            } else {
                mAverageSpeed = data.getAverageSpeed();
            }

            String mSpeedUnit;
            String mDistanceUnit;

            //distance unit pick from shared preference starts
            String unitPref = sharedPreferences.getString("speed_unit", "kilometers_per_hour");
            if (unitPref.equals("miles_per_hour")) {
                mSpeedUnit = "mi/h";
                mDistanceUnit = "mi";
                // 0.62137119 converts km to miles. Max speed is stored in the chosen unit, so it is
                // shown as it is, as the alarm compares it.
                mAverageSpeed = mAverageSpeed * 0.62137119;
                // Distance is handled as metres here: 2500 becomes 2500 / 1000 * 0.62137119, about
                // 1.553 mi.
                mDistance = mDistance / 1000 * 0.62137119;
            } else if (unitPref.equals("kilometers_per_hour")) {
                mSpeedUnit = "km/h";
                // Up to 1000 the value stays in metres; 2500 becomes 2.5 and is shown as 2.500
                // with the km label.
                if (mDistance <= 1000) {
                    mDistanceUnit = "m";
                } else {
                    //convert to kilometers
                    mDistance = mDistance / 1000;
                    mDistanceUnit = "km";
                }
            } else {
                // For m/s the distance stays in metres, and an average of 36 km/h becomes 10 m/s.
                mSpeedUnit = "m/s";
                mDistanceUnit = "m";
                // The average from Data is in km/h.
                mAverageSpeed /= 3.6;
            }

            try {
                // Only numbers are shown: the unit labels beside them show the units, and saveData
                // appends those.
                maxSpeed.setText(String.format(Locale.getDefault(), "%.0f", mMaxSpeed));

                // The span shrinks the trailing space and unit to half size: for "36 km/h" the
                // unit length 4 plus the space gives 5, so characters 2 to 7 are shrunk; toString
                // then keeps only the characters for avgSpeed.
                SpannableString avgText = new SpannableString(String.format(Locale.getDefault(), "%.0f %s", mAverageSpeed, mSpeedUnit));
                avgText.setSpan(new RelativeSizeSpan(0.5f), avgText.length() - (mSpeedUnit.length() + 1), avgText.length(), 0);
                avgSpeed = avgText.toString();
                // Three decimals whatever the unit, so 1.5 km reads 1.500 and 850 m reads 850.000.
                distance.setText(String.format(Locale.getDefault(), "%.3f", mDistance));
                tvDistanceUnit.setText(mDistanceUnit);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

        };

        // Initial values before any update: the limit number and the speed unit label.
        maxSpeed.setText(speedText);
        tvSpeedUnit.setText(measuredUnit);
        time.setText("00:00:00");

        // Runs on every chronometer tick. While the trip runs, elapsed time is measured from the
        // base and stored in data; otherwise the stored time is shown and, since isPair flips on
        // each tick, alternates with blank text so the frozen time blinks.
        time.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() { //set the listener
            boolean isPair = true;

            @Override
            public void onChronometerTick(Chronometer chronometer) {
                long myElapsedMillis;
                if (data.isRunning()) {
                    myElapsedMillis = SystemClock.elapsedRealtime() - chronometer.getBase();
                    data.setTime(myElapsedMillis);
                } else
                    myElapsedMillis = data.getTime();

                // Example: 3725000 ms gives hour 1, then (3725000 - 3600000) / 60000 = 2 minutes,
                // then (125000 - 120000) / 1000 = 5 seconds, shown as 01:02:05.
                int hour = (int) (myElapsedMillis / (60 * 60 * 1000));
                int min = (int) (myElapsedMillis - 3600 * 1000 * hour) / (1000 * 60);
                int sec = (int) (myElapsedMillis - 3600 * 1000 * hour - 60 * 1000 * min) / 1000;

                String hr = hour + "";
                // Each part is padded to two digits; 100 hours or more simply show three.
                if (hour < 10) {
                    hr = "0" + hour;
                }
                String m = min + "";
                if (min < 10)
                    m = "0" + min;
                String s = sec + "";
                if (sec < 10)
                    s = "0" + s;

                String myTime = hr + ":" + m + ":" + s;
                chronometer.setText(myTime);
                if (data.isRunning()) {
                    chronometer.setText(myTime);
                } else {
                    if (isPair) {
                        isPair = false;
                        chronometer.setText(myTime);
                    } else {
                        isPair = true;
                        chronometer.setText("");
                    }
                }

            }
        });

        //create gnss callback
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // GnssStatus exists from API 24, so older devices rely only on the GpsStatus listener
            // added in onResume.
            mGnssStatusCallback = new GnssStatus.Callback() {

                @Override
                public void onStarted() {
                    super.onStarted();

                }

                // When the GNSS engine stops and the GPS provider is off, the location-enabled
                // check runs again so the user can switch it on.
                @Override
                public void onStopped() {
                    super.onStopped();
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        showGpsDisabledDialog();
                    }
                }

                @Override
                public void onFirstFix(int ttffMillis) {
                    super.onFirstFix(ttffMillis);
                }

                // Same rule as the satellite-status case of onGpsStatusChanged: no satellite in
                // the fix suspends a started trip, and a fix again resumes one that the user did
                // not pause.
                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {
                    super.onSatelliteStatusChanged(status);
                    SpeedometerActivity activity1 = (SpeedometerActivity) context;

                    //if permission granted
                    if (ContextCompat.checkSelfPermission(activity1, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // A satellite counts only if usedInFix reports it; merely visible ones do
                        // not keep the trip running.
                        int satCount = status.getSatelliteCount();
                        int usedInFixCount = 0;

                        //just some code to find out if we have a fix
                        for (int i = 0; i < satCount; i++) {
                            if (status.usedInFix(i)) {
                                usedInFixCount++;

                            }
                        }

                        // Suspension stops the timer and GpsServices; if the user had not paused,
                        // the button shows Paused, is disabled at half opacity and the snackbar
                        // appears, so the trip cannot be toggled until satellites return. After a
                        // user pause the label ends as Start.
                        if (usedInFixCount == 0 && routeStarted) {
                            startTxt.setText(playTxt);
                            play.setImageResource(R.drawable.play_icon);
                            data.setRunning(false);
                            //stop GpsServices service
                            context.stopService(new Intent(activity1.getBaseContext(), GpsServices.class));
                            firstFix = true;
                            if (routeStarted && !routePaused) {
                                startTxt.setText(paused);
                                startRoute.setEnabled(false);
                                startRoute.setClickable(false);
                                //disabled
                                startRoute.setAlpha(0.5F);
                                snackBar.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // Resuming sets the chronometer base back by the stored time, so 60000
                            // ms stored makes it continue from 00:01:00 instead of zero.
                            if (!data.isRunning() && routeStarted && !routePaused) {
                                data.setRunning(true);
                                time.setBase(SystemClock.elapsedRealtime() - data.getTime());
                                time.start();
                                data.setFirstTime(true);
                                //call GpsServices service
                                try {
                                    // Before API 26 a plain started service is used; from API 26
                                    // the service has to be started as a foreground service.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                        activity1.startService(new Intent(activity1.getBaseContext(), GpsServices.class));
                                    } else {
                                        activity1.startForegroundService(new Intent(activity1.getBaseContext(), GpsServices.class));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                startTxt.setText(pauseTxt);
                                play.setImageResource(R.drawable.pause_icon);

                                startRoute.setEnabled(true);
                                startRoute.setClickable(true);
                                startRoute.setAlpha(1f);
                                snackBar.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            };

            // for GPS services
            locationManager = (LocationManager) ((SpeedometerActivity) context).getSystemService(Context.LOCATION_SERVICE);

            // Registration needs location permission; without it the callback is registered later
            // by onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                try {
                    locationManager.registerGnssStatusCallback(mGnssStatusCallback);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }


        // A trip marked running in preferences is resumed after 5 seconds; meanwhile the loading
        // indicator shows and the start button is disabled so it cannot be toggled twice.
        boolean savedRouteStarted = sharedPreferences.getBoolean("RouteStarted", false);
        if (savedRouteStarted) {
            avi.smoothToShow();
            startRoute.setEnabled(false);
            startRoute.setClickable(false);
            //disabled
            startRoute.setAlpha(0.5F);
        }

        // The restart mirrors startRoute's start branch, except that it writes no preference and
        // looks up no start address, so startLoc stays as it was.
        new Handler().postDelayed(() -> activity.runOnUiThread(() -> {
            if (savedRouteStarted) {
                data.setRunning(true);
                time.setBase(SystemClock.elapsedRealtime() - data.getTime());
                time.start();
                // Restoring these flags lets the satellite callbacks and the save button treat the
                // trip as running.
                this.routeStarted = true;
                this.routePaused = false;
                data.setFirstTime(true);
                //call GpsServices service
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
                startRoute.setAlpha(1f);
                avi.smoothToHide();
            }
        }), 5000);


        // Each click loads a new com.facebook.ads interstitial with listeners tied to this click,
        // then shows an ad already loaded, preferring that one over AdMob; with neither ready the
        // route toggles at once. With an ad shown, the route toggles only after it is dismissed or
        // closed.
        startRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The AdMob fallback starts the route when it closes, however it was loaded.
                AdListener startOnClose = new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                        startRoute();
                    }
                };


                // If the new load fails, the AdMob interstitial gets startOnClose and starts
                // loading, so closing it after a later show also toggles the route.
                AbstractAdListener fbAdListener = new AbstractAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        super.onError(ad, adError);
                        interstitialAd.setAdListener(startOnClose);
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                    }


                    // After dismissal a fresh ad is requested and then the route toggles.
                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        super.onInterstitialDismissed(ad);
                        mInterstitialAd.loadAd();
                        startRoute();
                    }


                };
                mInterstitialAd.loadAd(
                        mInterstitialAd.buildLoadAdConfig()
                                .withAdListener(fbAdListener)
                                .build());

                if (mInterstitialAd.isAdLoaded()) {
                    mInterstitialAd.show(); // Show the ad
                } else if (interstitialAd.isLoaded()) {
                    // The listener is replaced before show so closing this ad toggles the route
                    // rather than only reloading.
                    interstitialAd.setAdListener(startOnClose);
                    interstitialAd.show();
                } else {
                    startRoute();
                }


            }
        });


        // Highlights the saved map type and traffic buttons with a border in the display colour,
        // bold font and textColor; the border switch has cases for six colours only, so
        // green_blue, burgundy and brown keep the layout's border.
        map_type = sharedPreferences.getString("mapType", "normal");
        trafficEnabled = sharedPreferences.getBoolean("traffic", false);

        // createFromAsset throws if the font asset path does not exist.
        Typeface face = Typeface.createFromAsset(activity.getBaseContext().getAssets(), "font/agency.TTF");
        // Read before any highlight, so it keeps the layout's plain text colour used to
        // un-highlight buttons.
        ColorStateList trafficTxtColor = trafficTxt.getTextColors();
        switch (map_type) {
            case "normal":
                if (displayColor != null) {
                    switch (displayColor) {
                        case "aqua":
                            normalMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_aquablue_bg));
                            break;
                        case "blue":
                            normalMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_skyblue_bg));
                            break;
                        case "green":
                            normalMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_limegreen_bg));
                            break;
                        case "purple":
                            normalMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_purplecolor_bg));
                            break;
                        case "red":
                            normalMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_redcolor_bg));
                            break;
                        case "yellow":
                            normalMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_yellowcolor_bg));
                            break;
                        default:
                            break;
                    }
                }
                normalMapTxt.setTypeface(face, Typeface.BOLD);
                normalMapTxt.setTextColor(textColor);
                break;
            case "satellite":
                if (displayColor != null) {
                    switch (displayColor) {
                        case "aqua":
                            satteliteMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_aquablue_bg));
                            break;
                        case "blue":
                            satteliteMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_skyblue_bg));
                            break;
                        case "green":
                            satteliteMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_limegreen_bg));
                            break;
                        case "purple":
                            satteliteMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_purplecolor_bg));
                            break;
                        case "red":
                            satteliteMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_redcolor_bg));
                            break;
                        case "yellow":
                            satteliteMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_yellowcolor_bg));
                            break;
                        default:
                            break;
                    }
                }
                satteliteMapTxt.setTypeface(face, Typeface.BOLD);
                satteliteMapTxt.setTextColor(textColor);
                break;
            case "terrain":
                if (displayColor != null) {
                    switch (displayColor) {
                        case "aqua":
                            terrainMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_aquablue_bg));
                            break;
                        case "blue":
                            terrainMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_skyblue_bg));
                            break;
                        case "green":
                            terrainMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_limegreen_bg));
                            break;
                        case "purple":
                            terrainMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_purplecolor_bg));
                            break;
                        case "red":
                            terrainMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_redcolor_bg));
                            break;
                        case "yellow":
                            terrainMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_yellowcolor_bg));
                            break;
                        default:
                            break;
                    }
                }
                terrainMapTxt.setTypeface(face, Typeface.BOLD);
                terrainMapTxt.setTextColor(textColor);
                break;
            default:
                break;
        }

        // The traffic button is highlighted from the stored flag; onMapReady turns traffic on from
        // the same flag.
        if (trafficEnabled) {
            if (displayColor != null) {
                switch (displayColor) {
                    case "aqua":
                        trafficView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_aquablue_bg));
                        break;
                    case "blue":
                        trafficView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_skyblue_bg));
                        break;
                    case "green":
                        trafficView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_limegreen_bg));
                        break;
                    case "purple":
                        trafficView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_purplecolor_bg));
                        break;
                    case "red":
                        trafficView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_redcolor_bg));
                        break;
                    case "yellow":
                        trafficView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_yellowcolor_bg));
                        break;
                    default:
                        break;
                }
            }
            trafficTxt.setTypeface(face, Typeface.BOLD);
            trafficTxt.setTextColor(textColor);
        }

        // The save button acts only while a trip has started; it follows the same ad order as the
        // start button and calls saveData when the ad ends or none is ready.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The AdMob fallback saves the trip when it closes, however it was loaded.
                AdListener saveOnClose = new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                        saveData();
                    }
                };
                AbstractAdListener fbAdListener = new AbstractAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        super.onError(ad, adError);
                        interstitialAd.setAdListener(saveOnClose);
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                    }


                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        super.onInterstitialDismissed(ad);
                        mInterstitialAd.loadAd();
                        saveData();
                    }


                };
                mInterstitialAd.loadAd(
                        mInterstitialAd.buildLoadAdConfig()
                                .withAdListener(fbAdListener)
                                .build());

                // Before the first start the click still loads an ad but neither shows one nor
                // saves.
                if (routeStarted) {
                    if (mInterstitialAd.isAdLoaded()) {
                        mInterstitialAd.show(); // Show the ad
                    } else if (interstitialAd.isLoaded()) {
                        interstitialAd.setAdListener(saveOnClose);
                        interstitialAd.show();
                    } else {
                        saveData();
                    }
                }
            }
        });

        // Animates to the last fix at zoom 16; nothing happens before the first fix or before the
        // map is ready.
        currentLocation.setOnClickListener(v -> {
            if (location != null) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 16);
                if (mMap != null)
                    mMap.animateCamera(cameraUpdate);
            }
        });

        // Toggles the map-type panel with a 500 ms fade; when hiding, visibility becomes INVISIBLE
        // only once the fade ends, and taps before the map is ready do nothing.
        worldMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMap != null) {
                    if (mapType.getVisibility() == View.VISIBLE) {
                        mapType.animate()
                                .setDuration(500)
                                .alpha(0.0f)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        mapType.setVisibility(View.INVISIBLE);
                                    }
                                });
                    } else {
                        // Alpha starts at 0 so the panel fades in from transparent.
                        mapType.setAlpha(0.0f);
                        // Start the animation
                        mapType.animate()
                                .setDuration(500)
                                .alpha(1.0f)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        super.onAnimationStart(animation);
                                        mapType.setAlpha(1.0f);
                                        mapType.setVisibility(View.VISIBLE);
                                    }
                                });
                    }
                }
            }

        });
        // Each map-type button saves its choice, highlights itself, resets the other two to
        // border_bg and the plain colour, and switches the map; taps before onMapReady do nothing.
        normalMapView.setOnClickListener(v -> {
            if (mMap != null) {
                sharedPreferences.edit().putString("mapType", "normal").apply();
                if (displayColor != null) {
                    switch (displayColor) {
                        case "aqua":
                            normalMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_aquablue_bg));
                            break;
                        case "blue":
                            normalMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_skyblue_bg));
                            break;
                        case "green":
                            normalMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_limegreen_bg));
                            break;
                        case "purple":
                            normalMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_purplecolor_bg));
                            break;
                        case "red":
                            normalMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_redcolor_bg));
                            break;
                        case "yellow":
                            normalMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_yellowcolor_bg));
                            break;
                        default:
                            break;
                    }
                }

                satteliteMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_bg));
                terrainMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_bg));

                normalMapTxt.setTypeface(face, Typeface.BOLD);
                satteliteMapTxt.setTypeface(face, Typeface.NORMAL);
                terrainMapTxt.setTypeface(face, Typeface.NORMAL);

                normalMapTxt.setTextColor(textColor);
                satteliteMapTxt.setTextColor(trafficTxtColor);
                terrainMapTxt.setTextColor(trafficTxtColor);

                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        });

        satteliteMapView.setOnClickListener(v -> {
            if (mMap != null) {
                sharedPreferences.edit().putString("mapType", "satellite").apply();
                normalMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_bg));
                if (displayColor != null) {
                    switch (displayColor) {
                        case "aqua":
                            satteliteMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_aquablue_bg));
                            break;
                        case "blue":
                            satteliteMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_skyblue_bg));
                            break;
                        case "green":
                            satteliteMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_limegreen_bg));
                            break;
                        case "purple":
                            satteliteMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_purplecolor_bg));
                            break;
                        case "red":
                            satteliteMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_redcolor_bg));
                            break;
                        case "yellow":
                            satteliteMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_yellowcolor_bg));
                            break;
                        default:
                            break;
                    }
                }

                terrainMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_bg));
                normalMapTxt.setTypeface(face, Typeface.NORMAL);
                satteliteMapTxt.setTypeface(face, Typeface.BOLD);
                terrainMapTxt.setTypeface(face, Typeface.NORMAL);

                normalMapTxt.setTextColor(trafficTxtColor);
                satteliteMapTxt.setTextColor(textColor);
                terrainMapTxt.setTextColor(trafficTxtColor);

                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }
        });

        terrainMapView.setOnClickListener(v -> {
            if (mMap != null) {
                sharedPreferences.edit().putString("mapType", "terrain").apply();

                normalMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_bg));
                satteliteMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_bg));
                if (displayColor != null) {
                    switch (displayColor) {
                        case "aqua":
                            terrainMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_aquablue_bg));
                            break;
                        case "blue":
                            terrainMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_skyblue_bg));
                            break;
                        case "green":
                            terrainMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_limegreen_bg));
                            break;
                        case "purple":
                            terrainMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_purplecolor_bg));
                            break;
                        case "red":
                            terrainMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_redcolor_bg));
                            break;
                        case "yellow":
                            terrainMapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_yellowcolor_bg));
                            break;
                        default:
                            break;
                    }
                }

                normalMapTxt.setTypeface(face, Typeface.NORMAL);
                satteliteMapTxt.setTypeface(face, Typeface.NORMAL);
                terrainMapTxt.setTypeface(face, Typeface.BOLD);

                normalMapTxt.setTextColor(trafficTxtColor);
                satteliteMapTxt.setTextColor(trafficTxtColor);
                terrainMapTxt.setTextColor(textColor);

                mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            }
        });

        // Traffic toggles by the map's current state, not the stored flag, and stores the new
        // value for onMapReady to apply next time.
        trafficView.setOnClickListener(v -> {

            if (mMap != null) {
                if (!mMap.isTrafficEnabled()) {
                    sharedPreferences.edit().putBoolean("traffic", true).apply();
                    if (displayColor != null) {
                        switch (displayColor) {
                            case "aqua":
                                trafficView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_aquablue_bg));
                                break;
                            case "blue":
                                trafficView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_skyblue_bg));
                                break;
                            case "green":
                                trafficView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_limegreen_bg));
                                break;
                            case "purple":
                                trafficView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_purplecolor_bg));
                                break;
                            case "red":
                                trafficView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_redcolor_bg));
                                break;
                            case "yellow":
                                trafficView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_yellowcolor_bg));
                                break;
                            default:
                                break;
                        }
                    }
                    trafficTxt.setTypeface(face, Typeface.BOLD);
                    trafficTxt.setTextColor(textColor);
                    mMap.setTrafficEnabled(true);
                } else {
                    sharedPreferences.edit().putBoolean("traffic", false).apply();
                    trafficView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_bg));
                    trafficTxt.setTypeface(face, Typeface.NORMAL);
                    trafficTxt.setTextColor(trafficTxtColor);
                    mMap.setTrafficEnabled(false);
                }

            }
        });

        zoomIn.setOnClickListener(v -> {
            if (mMap != null)
                mMap.animateCamera(CameraUpdateFactory.zoomIn());
        });
        zoomOut.setOnClickListener(v -> {
            if (mMap != null)
                mMap.animateCamera(CameraUpdateFactory.zoomOut());
        });

        // Back presses always return true, so this view consumes back even when the panel is
        // already hidden; other keys pass through.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mapType.getVisibility() == View.VISIBLE) {
                        mapType.animate()
                                .setDuration(500)
                                .alpha(0.0f)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        mapType.setVisibility(View.INVISIBLE);
                                    }
                                });
                    }
                    return true;
                }

                return false;
            }
        });


    }

    /**
     * Toggles the trip by data.isRunning(): a stopped trip starts or resumes, a running one
     * pauses. Starting starts GpsServices and flags RouteStarted in preferences so a recreated
     * screen resumes the trip. Pausing keeps routeStarted, sets routePaused and stops the service;
     * the chronometer keeps ticking, and its listener then shows the stored time blinking.
     */
    private void startRoute() {

        if (!data.isRunning()) {
            data.setRunning(true);
            // The base is set back by the stored time so a resumed trip continues: 90000 ms stored
            // makes the clock read 00:01:30.
            time.setBase(SystemClock.elapsedRealtime() - data.getTime());
            time.start();
            routeStarted = true;
            if (routePaused) {
                routePaused = false;
            }
            data.setFirstTime(true);
            //call GpsServices service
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
            // onViewCreated reads this flag to resume the trip after the screen is recreated.
            sharedPreferences.edit().putBoolean("RouteStarted", true).apply();

            // The lookup waits 3 seconds for a fix; if location is still null, the
            // RuntimeException catch only logs it and startLoc stays unset.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Geocoder gcd = new Geocoder(context, Locale.getDefault());
                    List<Address> addresses;
                    try {
                        // Up to 10 results are asked for, and the first with a non-empty first
                        // address line is taken.
                        addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 10);
                        // startLoc is set only while started is below 1. Pausing and resuming
                        // therefore does not overwrite the first start address; resetData
                        // clears it for the next trip.
                        if (started < 1 && addresses != null) {
                            if (addresses.size() > 0) {
                                for (int t = 0; t < addresses.size(); t++) {
                                    String my_add = addresses.get(t).getAddressLine(0);
                                    if (my_add != null && !my_add.equals("")) {
                                        startLoc = my_add;
                                        started = 1;
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (IOException | RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }, 3000);
        } else {
            // A user pause sets firstFix so the next accurate fix may reveal the save button.
            firstFix = true;
            routePaused = true;
            data.setRunning(false);
            //stop GpsServices service
            activity.stopService(new Intent(activity.getBaseContext(), GpsServices.class));

            startTxt.setText("Resume");
            play.setImageResource(R.drawable.play_icon);
        }
    }

    /**
     * Delegates to CheckLocationEnabled, the same check that onViewCreated and onResume run.
     */
    private void showGpsDisabledDialog() {
        CheckLocationEnabled checkLocationEnabled = new CheckLocationEnabled(context);
        checkLocationEnabled.checkLocationEnabled();
    }

    /**
     * Registers GPS updates with no time or distance threshold and the fused request, on the
     * calling thread's looper. From API 23 it returns without registering while permission is
     * missing; the other branch covers older releases, where permission is granted at install.
     */
    private void requestLocationUpdate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
            fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback,
                    Looper.myLooper());
        } else {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
            fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback,
                    Looper.myLooper());
        }
    }

    /**
     * Ends a saved trip: stops the timer, clears labels and flags, replaces data and the updater,
     * re-enables the button, clears RouteStarted, stops GpsServices, then detaches and reattaches
     * this fragment so its views are rebuilt from preferences. Here the max-speed text carries the
     * unit, for example "120 km/h".
     */
    private void resetData() {
        time.stop();
        String dist_unit = sharedPreferences.getString("speed_unit", "kilometers_per_hour");

        String measuredUnit;
        if (dist_unit != null) {
            if (dist_unit.equals("miles_per_hour"))
                measuredUnit = "mi/h";
            else if (dist_unit.equals("kilometers_per_hour"))
                measuredUnit = "km/h";
            else
                measuredUnit = "m/s";
        } else
            measuredUnit = "km/h";
        String mode = sharedPreferences.getString("mode", "car");
        String speedText;
        if (mode != null) {
            if (mode.equals("car"))
                speedText = sharedPreferences.getInt("carMaxSpeed", 120) + " " + measuredUnit;
            else if (mode.equals("bike"))
                speedText = sharedPreferences.getInt("bikeMaxSpeed", 100) + " " + measuredUnit;
            else
                speedText = sharedPreferences.getInt("walkMaxSpeed", 10) + " " + measuredUnit;
        } else
            speedText = "120";

        routePaused = false;
        // Clearing both flags stops the satellite callbacks from suspending or resuming the old
        // trip.
        routeStarted = false;
        // The next trip looks up its own start address.
        started = 0;
        maxSpeed.setText(speedText);
        currentSpeed.setText("0");
        distance.setText("0");
        time.setText("00:00:00");
        startTxt.setText(playTxt);
        play.setImageResource(R.drawable.play_icon);
        // A new Data means getData callers see a zeroed trip.
        data = new Data();
        gpsServiceUpdater = new GpsServiceUpdater();
        gpsServiceUpdater.setOnGpsServiceUpdate(onGpsServiceUpdated);
        startRoute.setEnabled(true);
        startRoute.setClickable(true);
        startRoute.setAlpha(1f);
        snackBar.setVisibility(View.GONE);
        // Cleared so a recreated screen does not resume the finished trip.
        sharedPreferences.edit().putBoolean("RouteStarted", false).apply();
        context.stopService(new Intent(((SpeedometerActivity) context).getBaseContext(), GpsServices.class));
        ((SpeedometerActivity) context).getSupportFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }

    /**
     * Saves the trip from what is on screen: time, distance and max speed are read back from their
     * views and joined with the unit labels, so "2.500" and "km" become "2.500 km". The stop
     * address comes from the latest fix, else the last counted one, else stays Unknown. After the
     * insert a toast reports the result and resetData clears the trip either way.
     */
    private void saveData() {
        String timeTxt = time.getText().toString();
        String distanceTxt = distance.getText().toString();
        String distance_unit = tvDistanceUnit.getText().toString();
        String max_speed = maxSpeed.getText().toString();
        String speed_unit = tvSpeedUnit.getText().toString();
        String mi = distanceTxt + " " + distance_unit;
        String mh = max_speed + " " + speed_unit;
        String date = new SimpleDateFormat("yy-MM-dd", Locale.getDefault()).format(new Date());

        //get time
        Date currentTime = Calendar.getInstance().getTime();
        // KK gives hours 00 to 11, so the AM/PM marker tells morning from afternoon; the date uses
        // yy-MM-dd.
        String timeStamp = new SimpleDateFormat("KK:mm a", Locale.getDefault()).format(currentTime);

        //Save Data Here
        DatabaseHelper myDb = new DatabaseHelper(context);

        // Geocoder may throw IOException when no geocoding backend is reachable; the catch leaves
        // stopLoc as Unknown unless a result had already set it.
        Geocoder gcd = new Geocoder(context, Locale.getDefault());
        List<Address> addresses;
        Location myLocation = location != null ? location : previousLocation;
        stopLoc = "Unknown";
        try {
            if (myLocation != null) {
                addresses = gcd.getFromLocation(myLocation.getLatitude(), myLocation.getLongitude(), 10);
                if (addresses != null) {
                    if (addresses.size() > 0) {
                        for (int t = 0; t < addresses.size(); t++) {
                            String my_add = addresses.get(t).getAddressLine(0);
                            // An empty line keeps the search going with Unknown as the value, so
                            // Unknown remains only if every result is empty.
                            if (my_add != null && !my_add.matches("")) {
                                stopLoc = my_add;
                                break;
                            } else {
                                stopLoc = "Unknown";
                            }
                        }
                    }
                }
            } else
                stopLoc = "Unknown";

        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }

        // insert_trip returns whether the row was stored; startLoc may still be null if no start
        // address was found.
        boolean myRes = myDb.insert_trip(startLoc, stopLoc, timeTxt, date, timeStamp, avgSpeed, mh, mi);

        if (myRes) {
            Toast.makeText(context, "Trip saved successfully!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Something went wrong!", Toast.LENGTH_SHORT).show();
        }
        this.resetData();
    }

    /**
     * Tints the speed box, the four map-control backgrounds and the bottom bar with the given
     * colour resource; tint lists need API 21, so older versions keep the layout colours.
     */
    private void setLayoutBackground(int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            currentSpeed.setBackgroundTintList(AppCompatResources.getColorStateList(context, id));
            locBg.setBackgroundTintList(AppCompatResources.getColorStateList(context, id));
            mapBg.setBackgroundTintList(AppCompatResources.getColorStateList(context, id));
            zoomInBg.setBackgroundTintList(AppCompatResources.getColorStateList(context, id));
            zoomOutBg.setBackgroundTintList(AppCompatResources.getColorStateList(context, id));
            bottomLayout.setBackgroundTintList(AppCompatResources.getColorStateList(context, id));
        }
    }

    /**
     * Applies the display colour to every text and icon and stores it in textColor for the
     * map-type highlights. The second resource tints the start and stop buttons; in light mode the
     * play icon and start label are forced white on the tinted button.
     */
    private void setMyBackgroundColor(int color, int id) {
        textColor = ContextCompat.getColor(context, color);
        titleMaxSpeed.setTextColor(ContextCompat.getColor(context, color));
        maxSpeed.setTextColor(ContextCompat.getColor(context, color));
        titleSpeed.setTextColor(ContextCompat.getColor(context, color));
        currentSpeed.setTextColor(ContextCompat.getColor(context, color));
        titleDistance.setTextColor(ContextCompat.getColor(context, color));
        distance.setTextColor(ContextCompat.getColor(context, color));
        tvSpeedUnit.setTextColor(ContextCompat.getColor(context, color));
        tvDistanceUnit.setTextColor(ContextCompat.getColor(context, color));
        time.setTextColor(ContextCompat.getColor(context, color));
        zoomIn.setColorFilter(ContextCompat.getColor(context, color));
        zoomOut.setColorFilter(ContextCompat.getColor(context, color));
        worldMap.setColorFilter(ContextCompat.getColor(context, color));
        currentLocation.setColorFilter(ContextCompat.getColor(context, color));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startRoute.setBackgroundTintList(AppCompatResources.getColorStateList(context, id));
            stopBackground.setBackgroundTintList(AppCompatResources.getColorStateList(context, id));
            if (!dark_mode) {
                play.setImageTintList(AppCompatResources.getColorStateList(context, R.color.white));
            }
        }

        if (!dark_mode) {
            startTxt.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    /**
     * Builds a dialog listing a trip; duration, distance, max speed, date and time come from the
     * arguments, while average speed and both addresses are read from the fields.
     */
    private void showTripRecord(String duration, String distance, String max_speed, String date, String time) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog alertDialog = builder.create();
        View trip_view = getLayoutInflater().inflate(R.layout.trip_data, null, false);

        TextView dur = trip_view.findViewById(R.id.duration);
        TextView dis = trip_view.findViewById(R.id.distance);
        TextView da = trip_view.findViewById(R.id.date);
        TextView ti = trip_view.findViewById(R.id.time);
        TextView ave = trip_view.findViewById(R.id.avgSpeed);
        TextView max = trip_view.findViewById(R.id.maxSpeed);
        TextView st = trip_view.findViewById(R.id.startLoc);
        TextView stop = trip_view.findViewById(R.id.stopLoc);

        dur.setText("Duration :" + duration);
        dis.setText("Distance: " + distance);
        da.setText("Date: " + date);
        ti.setText("Time: " + time);
        ave.setText("Avg Speed: " + avgSpeed);
        max.setText("Max Speed: " + max_speed);
        st.setText("Start Loc: " + startLoc);
        stop.setText("Stop Loc: " + stopLoc);

        //Setting Dialog Message
        alertDialog.setTitle("Trip Record!");

        alertDialog.setView(trip_view);
        // The positive button only dismisses; nothing is stored from the dialog.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        //Showing Alert Dialog
        alertDialog.show();

    }

    /**
     * Returns the current static Data; since resetData and onResume swap instances, fetch it each
     * time instead of keeping it.
     */
    public static Data getData() {
        return data;
    }

    /**
     * Lowers the fuel range by the distance since the previous counted fix and stores the
     * remaining fuel. distanceTo gives metres: 500 m becomes 0.5 km, or 500 * 0.00062137, about
     * 0.311 mi. With range 150 and mileage 15 it drops to 149.5 and currentFuel becomes about
     * 9.967. The first fix only sets previousLocation, and this runs on each fix with speed
     * whether or not a trip is running.
     */
    private void updateLocation(Location location) {
        double distanceTravelled = 0.0;
        if (previousLocation != null) {
            distanceTravelled = location.distanceTo(previousLocation);
            if (isKilometers) {
                distanceTravelled /= 1000.0;
            } else {
                distanceTravelled *= 0.00062137;
            }
        }
        previousLocation = location;

        // The range stops at 0 instead of going negative when a step is longer than what is left.
        if (distanceTravelled > fuelRangeRemaining) {
            fuelRangeRemaining = 0.0;
        } else {
            fuelRangeRemaining -= distanceTravelled;
        }
        float currentFuelInTank = (float) fuelRangeRemaining / mileage;
        sharedPreferences.edit().putFloat("currentFuel", currentFuelInTank).apply();
    }

    /**
     * Handles code 99 from onViewCreated: on grant it runs the location check, registers updates
     * and, on API 24 and above, the GNSS callback. Whatever the result, if a fix is known the
     * camera moves to it 2 seconds later and the my-location layer is enabled, provided permission
     * is granted by then.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 99) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
                CheckLocationEnabled checkLocationEnabled = new CheckLocationEnabled(context);
                checkLocationEnabled.checkLocationEnabled();
                requestLocationUpdate();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        locationManager.registerGnssStatusCallback(mGnssStatusCallback);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (location != null) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 16);
                new Handler().postDelayed(() -> {
                    if (mMap != null) {
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        mMap.setMyLocationEnabled(true);
                        mMap.animateCamera(cameraUpdate);
                    }
                }, 2000);
            }
        }
    }

    /**
     * Restores the trip when idle, re-registers the update callback and the GPS listeners, warns
     * when the device has no GPS provider, re-runs the location check when GPS is off, and resumes
     * a paused alarm.
     */
    @Override
    public void onResume() {
        super.onResume();

        firstFix = true;
        if (!data.isRunning()) {
            // Gson returns null for the empty default string, which the null check below replaces
            // with a new Data; a running trip keeps its in-memory data instead of the stored copy.
            data = new Gson().fromJson(sharedPreferences.getString("data", ""), Data.class);
        }

        if (gpsServiceUpdater == null) {
            gpsServiceUpdater = new GpsServiceUpdater();
        }
        // The update callback is registered only with location permission.
        if (data == null) {
            data = new Data();
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            gpsServiceUpdater.setOnGpsServiceUpdate(onGpsServiceUpdated);
        }


        if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // 500 ms minimum interval with no distance threshold; requestLocationUpdate's
                // zero-interval registration uses this same listener, so onPause's removeUpdates
                // ends both.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0, this);
            }
        } else {
            Log.w("SpeedometerActivity", "No GPS location provider found. GPS data display will not be available.");
        }
        // Runs on each resume, so returning from settings with GPS still off shows the check
        // again.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGpsDisabledDialog();
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The legacy listener is added for every API level, next to the GNSS callback on API
            // 24 and above.
            locationManager.addGpsStatusListener(this);
        }
        // An alarm that onPause paused sounds again; the next fix under the limit stops it.
        if (mediaPlayer != null && isPlaying) {
            mediaPlayer.start();
        }
    }

    /**
     * Stops LocationManager updates and the status listener, saves data as JSON for onResume and
     * pauses the alarm. The fused updates and GpsServices keep running until onDestroy stops them.
     */
    @Override
    public void onPause() {
        super.onPause();
        locationManager.removeUpdates(this);
        locationManager.removeGpsStatusListener(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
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
            // Unregistering here pairs with the registration in onViewCreated or
            // onRequestPermissionsResult, which runs again when the view is rebuilt.
            locationManager.unregisterGnssStatusCallback(mGnssStatusCallback);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //stop GpsServices service and the fused updates
        activity.stopService(new Intent(activity.getBaseContext(), GpsServices.class));
        // activity was set in onViewCreated, so this assumes the view was created at least once.
        LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(locationCallback);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * Handles each LocationManager fix: extends the route, centres the camera once, moves the
     * marker, updates the save-button visibility, shows the speed, drives the alarm and the fuel
     * range. If permission is missing on the first centring attempt, the method returns before any
     * of the later steps.
     */
    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // The options carry style only when the line is first added; later points are appended to
        // the existing line's point list.
        PolylineOptions polylineOptions = new PolylineOptions().width(5).color(Color.BLUE);
        polylineOptions.add(latLng);
        // One polyline per map takes each fix as its next point, so the route is drawn.
        if (mMap != null) {
            if (route == null) {
                route = mMap.addPolyline(polylineOptions);
            } else {
                List<LatLng> points = route.getPoints();
                points.add(latLng);
                route.setPoints(points);
            }
        }

        try {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 16);
            if (mMap != null) {
                if (cameraCentered < 1) {
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    mMap.animateCamera(cameraUpdate);
                    mMap.getUiSettings().setMyLocationButtonEnabled(true);
                    cameraCentered++;
                }

                // Flat and anchored at its centre, the indicator turns with the bearing in
                // animateMarker; a new marker starts at the fix, so its first animation only
                // rotates it.
                if (mPositionMarker == null) {
                    mPositionMarker = mMap.addMarker(new MarkerOptions()
                            .flat(true)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.indicator))
                            .anchor(0.5f, 0.5f)
                            .position(
                                    new LatLng(location.getLatitude(), location.getLongitude())));
                }
                if (mPositionMarker != null) {
                    animateMarker(mPositionMarker, location);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }


        // After a fix without accuracy, the next one with accuracy shows the save button if the
        // trip is stopped with time on the clock.
        if (location.hasAccuracy()) {

            if (firstFix) {
                if (!data.isRunning() && !time.getText().toString().equals("00:00:00")) {
                    refresh.setVisibility(View.VISIBLE);
                }
                firstFix = false;
            }
        } else {
            firstFix = true;
        }

        if (location.hasSpeed()) {
            String speedUnit;
            // getSpeed is in m/s; times 3.6 gives km/h. Example: 10 m/s is 36 km/h, about 22.37
            // mi/h, or 10 m/s again through 0.27777777.
            double measuredSpeed = (double) location.getSpeed() * 3.6;
            //distance unit pick from shared preference starts
            if (sharedPreferences.getString("speed_unit", "kilometers_per_hour").equals("miles_per_hour")) {
                measuredSpeed = measuredSpeed * 0.62137119;
                speedUnit = "mi/h";
            } else if (sharedPreferences.getString("speed_unit", "kilometers_per_hour").equals("kilometers_per_hour")) {
                speedUnit = "km/h";
            } else {
                measuredSpeed = measuredSpeed * 0.27777777;
                speedUnit = "m/s";
            }
            //distance unit pick from shared preference ends

            try {
                // Locale.ENGLISH keeps the digits in ASCII; the quarter-size span covers the space
                // and unit, and the text appears only while a trip runs and is not user-paused.
                SpannableString speedString = new SpannableString(String.format(Locale.ENGLISH, "%.0f %s", measuredSpeed, speedUnit));
                speedString.setSpan(new RelativeSizeSpan(0.25f), speedString.length() - (speedUnit.length() + 1), speedString.length(), 0);
                if (routeStarted && !routePaused) {
                    currentSpeed.setText(speedString);
                }

            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // The converted speed is compared with the limit in the same unit: 130 km/h over a 120
            // limit starts the alarm when speedAlarm is on, even with no trip running.
            if (measuredSpeed > max_speed) {
                // only one looping alarm at a time
                if (speedAlarm && !isPlaying) {
                    mediaPlayer = MediaPlayer.create(context, R.raw.fire_alarm);
                    mediaPlayer.start();
                    mediaPlayer.setLooping(true);
                    isPlaying = true;
                }
            } else {
                // Dropping back to the limit or below stops and releases the player so the next
                // excess creates a new one.
                if (mediaPlayer != null) {
                    if (isPlaying) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        isPlaying = false;
                    }
                }
            }

            // Only fixes that carry a speed count towards the fuel range.
            updateLocation(location);


        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Legacy GpsStatus listener added in onResume; it applies the same suspend-and-resume rule as
     * the GNSS callback, reading satellites from getGpsStatus.
     */
    @Override
    public void onGpsStatusChanged(int event) {
        switch (event) {
            case GpsStatus.GPS_EVENT_STARTED:
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    showGpsDisabledDialog();
                }
                break;
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:

                SpeedometerActivity activity = (SpeedometerActivity) context;

                //if permission granted
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Passing null lets LocationManager allocate the status object; a null result
                    // counts as zero satellites, which suspends a started trip.
                    GpsStatus gss = locationManager.getGpsStatus(null);
                    int usedInFixCount = 0;
                    if (gss != null) {

                        //just some code to find out if we have a fix
                        for (GpsSatellite sat : gss.getSatellites()) {
                            if (sat.usedInFix()) {
                                usedInFixCount++;
                            }
                        }
                    }

                    if (usedInFixCount == 0 && routeStarted) {
                        startTxt.setText(playTxt);
                        play.setImageResource(R.drawable.play_icon);
                        data.setRunning(false);
                        //stop GpsServices service
                        activity.stopService(new Intent(activity.getBaseContext(), GpsServices.class));
                        firstFix = true;
                        // Only a trip not paused by the user shows Paused and the snackbar; a
                        // user-paused one ends with the Start label.
                        if (routeStarted && !routePaused) {
                            startTxt.setText(paused);
                            startRoute.setEnabled(false);
                            startRoute.setClickable(false);
                            //disabled
                            startRoute.setAlpha(0.5F);
                            snackBar.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // Resuming continues the clock from the stored time and restarts
                        // GpsServices, like the GNSS callback.
                        if (!data.isRunning() && routeStarted && !routePaused) {
                            data.setRunning(true);
                            time.setBase(SystemClock.elapsedRealtime() - data.getTime());
                            time.start();
                            data.setFirstTime(true);
                            //call GpsServices service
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
                            startRoute.setAlpha(1f);
                            snackBar.setVisibility(View.GONE);
                        }
                    }

                }
                break;
        }
    }

    /**
     * Stores the map, clears the route, shows the location button only with permission on API 23
     * and above, applies the saved map type and traffic, hides the panel on map taps and centres
     * on a known fix after 2 seconds.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {

        mMap = googleMap;
        route = null;

        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                currentLocation.setVisibility(View.VISIBLE);
            }
        } else {
            currentLocation.setVisibility(View.VISIBLE);
        }

        //apply the saved map type
        switch (map_type) {
            case "normal":
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case "satellite":
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case "terrain":
                mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
            default:
                break;
        }

        if (trafficEnabled) {
            mMap.setTrafficEnabled(true);
        }

        // A tap on the map closes an open map-type panel with the same 500 ms fade as the
        // world-map button.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (mapType.getVisibility() == View.VISIBLE) {
                    mapType.animate()
                            .setDuration(500)
                            .alpha(0.0f)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    mapType.setVisibility(View.INVISIBLE);
                                }
                            });

                }
            }
        });
        // A fix received before the map was ready is centred at zoom 16 after 2 seconds; later
        // fixes are handled in onLocationChanged.
        if (location != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 16);
            new Handler().postDelayed(() -> {
                if (mMap != null)
                    mMap.animateCamera(cameraUpdate);
            }, 2000);
        }
    }

    /**
     * Moves the marker from its current position and rotation to the fix over 500 ms, stepping
     * linearly about every 16 ms on the main thread. Example: 250 ms in, t is 0.5 and the marker
     * sits halfway, with rotation halfway between the old angle and the bearing. Each call starts
     * its own chain of posts, so overlapping fixes each keep stepping the marker until they reach
     * t of 1.
     */
    public void animateMarker(final Marker marker, final Location location) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        // Start values are captured once, so each step interpolates from where the marker was when
        // this call began.
        final LatLng startLatLng = marker.getPosition();
        final double startRotation = marker.getRotation();
        final long duration = 500;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Capped at 1, so a late last frame puts the marker on the target and not past it.
                float t = Math.min(1f, interpolator.getInterpolation((float) elapsed / duration));
                double lng = t * location.getLongitude() + (1 - t) * startLatLng.longitude;
                double lat = t * location.getLatitude() + (1 - t) * startLatLng.latitude;
                // Rotation is blended numerically, so from 350 to 10 degrees it passes through 180
                // instead of taking the short way.
                float rotation = (float) (t * location.getBearing() + (1 - t) * startRotation);

                marker.setPosition(new LatLng(lat, lng));
                marker.setRotation(rotation);

                // Post again 16ms later.
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

}
