/*
 * Builds the settings screen. It reads stored preferences through AppSettings and themes and fills
 * the widgets from them. It then hands each widget to a listener object built with this activity
 * and, for most of them, an integer code or vehicle index. The widgets sit in public fields so
 * those listener objects can reach them. onCreate depends on its order: the theme is chosen before
 * the layout is inflated, and views are looked up before the theme colors, stored values and
 * listeners are applied. It also starts loading an interstitial ad and adds a banner sized to the
 * screen width. Picking a tyre size writes it straight to preferences and sets RESULT_OK.
 */
package com.dratara.speedometer.tripmanager.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.dratara.speedometer.tripmanager.R;

import listeners.DarkModeCheckListener;
import listeners.ExitDialogListener;
import listeners.MphClickListener;
import listeners.SettingsClickListener;
import listeners.SpeedClickListener;
import listeners.VehicleCheckListener;
import listeners.VehicleClickListener;

import settings.AppSettings;

import widgets.SuffixDrawable;

public class SettingsActivity extends AppCompatActivity {

    public static final int DEFAULT_FLAG = 0;

    /**
     * Null until onCreate assigns it from the private "GpsSharedPreferences" store. onCreate
     * itself reads its stored values through AppSettings instead.
     */
    public SharedPreferences prefs;
    /**
     * Read once in onCreate. It picks the theme style, the back-arrow icon, the swatch drawables
     * and the label colors. A later change to the stored setting shows only after onCreate runs
     * again, for example through restartActivity.
     */
    public boolean darkTheme;

    public TextView carLabel, bikeLabel, walkLabel, mphLabel, kmhLabel, mpsLabel;
    public ImageView colorBlueView, colorAquaView, colorRedView, colorYellowView, colorPurpleView, colorGreenView;
    public ImageView bgBlackView, bgGreenView, bgBlueView, bgMaroonView;
    /**
     * Set in onCreate to "car", "bike" or "walk" from the stored mode. It stays null when the
     * stored mode is null, because the switch is then skipped.
     */
    public String vehicleMode;
    public EditText maxSpeedInput, refillAmountInput, currentFuelInput, fuelTankInput;
    public SwitchCompat darkModeSwitch, turnSpeedAlarmSwitch;
    public RadioButton carMode, bikeMode, walkMode, kilometersPerHour, milesPerHour, metersPerSecond;
    public TextView vehicleModeLabel, speedUnitsLabel, speedWarningLabel, speedAlarmLabel, tyreSizeLabel, darkModeLabel;
    public TextView resetLabel, generalSettingsLabel, resetDefaultLabel;
    public Spinner tyreSizeSpinner;

    /**
     * Null until the asynchronous load succeeds, and set back to null when a load fails. Any
     * reader must handle null.
     */
    public com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    public Button startButton;

    /**
     * Relaunches this activity with the intent that started it. The flag is added to that same
     * intent object. The zero transitions, called both after finish and after startActivity,
     * suppress the exit and enter animations, so a theme switch looks like an in-place redraw.
     */
    public final void restartActivity() {
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        overridePendingTransition(0, 0);
        finish();
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Returns at once. The ad arrives later through the callback, which writes the interstitialAd
     * field. Each call replaces whatever the field held once its own load completes.
     */
    public final void loadInterstitialAd() {

        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        com.google.android.gms.ads.interstitial.InterstitialAd.load(this, getString(R.string.admob_main_interstitial_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull com.google.android.gms.ads.interstitial.InterstitialAd ad) {
                interstitialAd = ad;

                Log.v("Ad", "AdMob Interstitial Ad Successfully Loaded!");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                interstitialAd = null;
                Log.v("Ad", "AdMob Interstitial Ad Failed to Load!");
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView, or the inflated views take the previous
        // theme's attributes.
        darkTheme = AppSettings.isDarkTheme();
        setTheme((darkTheme) ? R.style.AppTheme : R.style.AppThemeLight);
        setContentView(R.layout.activity_settings);

        // Keeps the soft keyboard closed when the screen opens, even though the layout contains
        // several text inputs.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Settings");
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

            // The dark theme keeps the theme's action bar background and only swaps the arrow. The
            // light theme forces a white bar, so it needs the dark arrow to stay visible.
            if (darkTheme) {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_dark_theme);
            }
            else {
                int color = getResources().getColor(R.color.white);
                ColorDrawable drawable = new ColorDrawable(color);
                actionBar.setBackgroundDrawable(drawable);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_light_theme);
            }
        }

        loadInterstitialAd();

        carLabel = findViewById(R.id.car);
        bikeLabel = findViewById(R.id.bike);
        walkLabel = findViewById(R.id.walk);
        mphLabel = findViewById(R.id.mph);
        kmhLabel = findViewById(R.id.kmh);
        mpsLabel = findViewById(R.id.mps);
        carMode = findViewById(R.id.carMode);
        bikeMode = findViewById(R.id.bikeMode);
        walkMode = findViewById(R.id.walkMode);
        milesPerHour = findViewById(R.id.milesPerHour);
        kilometersPerHour = findViewById(R.id.kilometersPerHour);
        metersPerSecond = findViewById(R.id.metersPerSecond);

        vehicleModeLabel = findViewById(R.id.vehicleMode);
        speedUnitsLabel = findViewById(R.id.speedUnits);
        speedWarningLabel = findViewById(R.id.speed_warning);
        speedAlarmLabel = findViewById(R.id.speedAlarmTxt);
        tyreSizeLabel = findViewById(R.id.tyreSize);

        TextView mileageLabel = findViewById(R.id.mileage);
        TextView fuelTankLabel = findViewById(R.id.fuelTank);
        TextView currentFuelLabel = findViewById(R.id.currentTank);
        TextView refillFuelLabel = findViewById(R.id.refillFuel);

        darkModeLabel = findViewById(R.id.darkMode);
        TextView displayColorLabel = findViewById(R.id.displayColorTxt);
        TextView backgroundLabel = findViewById(R.id.backgroundColorTxt);

        resetLabel = findViewById(R.id.resetText);

        LinearLayout modeThemeLayout = findViewById(R.id.modes);
        LinearLayout unitThemeLayout = findViewById(R.id.units);

        bgBlackView = findViewById(R.id.bgColorBlack);
        bgGreenView = findViewById(R.id.bgColorGreen);
        bgMaroonView = findViewById(R.id.bgColorMaroon);
        bgBlueView = findViewById(R.id.bgColorBlue);

        colorBlueView = findViewById(R.id.colorBlue);
        colorAquaView = findViewById(R.id.colorAqua);
        colorRedView = findViewById(R.id.colorRed);
        colorYellowView = findViewById(R.id.colorYellow);
        colorGreenView = findViewById(R.id.colorGreen);
        colorPurpleView = findViewById(R.id.colorPurple);

        startButton = findViewById(R.id.start);

        generalSettingsLabel = findViewById(R.id.generalSettings);
        darkModeSwitch = findViewById(R.id.darkModeSwitch);
        resetDefaultLabel = findViewById(R.id.resetDefault);

        maxSpeedInput = findViewById(R.id.maxSpeedLimit);
        EditText mileageTxt = findViewById(R.id.carMileage);
        currentFuelInput = findViewById(R.id.currentFuel);
        refillAmountInput = findViewById(R.id.refillAmount);
        tyreSizeSpinner = findViewById(R.id.tyreSizes);
        turnSpeedAlarmSwitch = findViewById(R.id.turnSpeedAlarm);

        ConstraintLayout loginView = findViewById(R.id.settingsLayout);

        fuelTankInput = findViewById(R.id.fuelTankCapacity);

        // Captured from mphLabel as inflated. The light-theme recoloring below does not touch it.
        // The same ColorStateList is handed to the click listeners of all six vehicle and unit
        // labels.
        ColorStateList initialTextColor = mphLabel.getTextColors();

        // Each stored value is read once here. The three speed limits are passed by value into the
        // listeners below, so those listeners keep the limits as they were when the screen opened.
        String vehicleMode = AppSettings.getVehicleMode();
        String speedUnit = AppSettings.getSpeedUnit();
        int maxSpeedSettingsCar = AppSettings.getCarSpeedLimit();
        int maxSpeedSettingsBike = AppSettings.getBikeSpeedLimit();
        int maxSpeedSettingsWalk = AppSettings.getWalkSpeedLimit();
        // This local shadows the prefs field, which is only assigned further down. A missing
        // "tyreSizeIndex" defaults to position 3.
        SharedPreferences prefs = AppSettings.getPrefs();
        int tyreSizeIndex = prefs.getInt("tyreSizeIndex", 3);
        boolean turnSpeedAlarmOn = AppSettings.isTurnSpeedAlarmOn();

        // Both branches fill the same six display-color views and four background views with
        // different drawables. For example, colorRedView shows color_darkgreen in the light theme,
        // but its click code is 4 in either theme. The codes follow the view, not the color shown.
        if (darkTheme) {

            colorBlueView.setImageResource(R.drawable.color_blue);
            colorAquaView.setImageResource(R.drawable.color_aqua);
            colorRedView.setImageResource(R.drawable.color_red);
            colorYellowView.setImageResource(R.drawable.color_yellow);
            colorPurpleView.setImageResource(R.drawable.color_purple);
            colorGreenView.setImageResource(R.drawable.color_green);

            bgBlackView.setImageResource(R.drawable.bg_color_gray);
            bgGreenView.setImageResource(R.drawable.bg_color_green);
            bgBlueView.setImageResource(R.drawable.bg_color_blue);
            bgMaroonView.setImageResource(R.drawable.bg_color_maroon);
        }
        else {

            colorBlueView.setImageResource(R.drawable.color_burgundy);
            colorAquaView.setImageResource(R.drawable.color_brown);
            colorRedView.setImageResource(R.drawable.color_darkgreen);
            colorYellowView.setImageResource(R.drawable.bg_color_green);
            colorPurpleView.setImageResource(R.drawable.color_darkblue);
            colorGreenView.setImageResource(R.drawable.color_darkpurple);

            bgBlackView.setImageResource(R.drawable.color_skin);
            bgGreenView.setImageResource(R.drawable.color_yellow);
            bgBlueView.setImageResource(R.drawable.color_blue);
            bgMaroonView.setImageResource(R.drawable.color_purple);

            vehicleModeLabel.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
            speedUnitsLabel.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
            speedWarningLabel.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
            speedAlarmLabel.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
            tyreSizeLabel.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
            darkModeLabel.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));

            resetDefaultLabel.setTextColor(ContextCompat.getColor(this, R.color.black));
            resetDefaultLabel.setBackgroundColor(ContextCompat.getColor(this, R.color.radio_button_bg_light));
            resetLabel.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
            generalSettingsLabel.setTextColor(ContextCompat.getColor(this, R.color.black));

            maxSpeedInput.setTextColor(ContextCompat.getColor(this, R.color.black));
            maxSpeedInput.setBackground(ContextCompat.getDrawable(this, R.drawable.rectangle_backgrund_light));

            // setTitle("Settings") above used the theme's title color, which does not show on the
            // forced white bar. The HTML font tag gives the title a black span instead.
            if (actionBar != null) {
                Spanned spanned = Html.fromHtml("<font color=\"#000000\">Settings</font>");
                actionBar.setTitle(spanned);
            }

        }

        this.prefs = getSharedPreferences("GpsSharedPreferences", Context.MODE_PRIVATE);

        // Builds a banner whose width is the screen width in dp. For example, 1080 px at density
        // 2.75 gives (int)(1080 / 2.75) = 392, so the banner is 392 x 50.
        AdRequest.Builder adsreq = new AdRequest.Builder();
        AdRequest expRequest = adsreq.build();

        FrameLayout adContainerView = findViewById(R.id.adaptive_banner_container);
        AdView adView = new AdView(this);

        AdSize adSize = AdSize.BANNER;

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        adSize = new AdSize(adWidth, 50);


        // The ad unit id and size are set before loadAd and before the view is attached to its
        // container.
        adView.setAdUnitId(getString(R.string.admob_main_adaptive_banner_id));
        adView.setAdSize(adSize);
        adContainerView.addView(adView);

        adView.loadAd(expRequest);

        // The stored state is set before the listener is attached, so restoring the switch does
        // not call back into AppSettings.setTurnSpeedAlarm.
        turnSpeedAlarmSwitch.setChecked(turnSpeedAlarmOn);
        turnSpeedAlarmSwitch.setOnCheckedChangeListener(((buttonView, isChecked) -> {

            AppSettings.setTurnSpeedAlarm(isChecked);
        }));

        // The same order applies here: setChecked runs before DarkModeCheckListener is attached,
        // so opening the screen does not count as a toggle.
        darkModeSwitch.setChecked(darkTheme);
        darkModeSwitch.setOnCheckedChangeListener(new DarkModeCheckListener(this));

        String suffix;
        // speedUnit must be non-null, because a switch on a null String throws
        // NullPointerException. Any value other than "MPH" or "MPS", for example "kmh" in lower
        // case, takes the KMH branch. The suffix picked here labels the speed-limit input further
        // down.
        switch (speedUnit) {
            case "MPH":
                milesPerHour.setChecked(true);
                kilometersPerHour.setChecked(false);
                metersPerSecond.setChecked(false);

                suffix = "mi/h";
                break;
            case "KMH":
            default:
                milesPerHour.setChecked(false);
                kilometersPerHour.setChecked(true);
                metersPerSecond.setChecked(false);

                suffix = "km/h";
                break;
            case "MPS":
                milesPerHour.setChecked(false);
                kilometersPerHour.setChecked(false);
                metersPerSecond.setChecked(true);

                suffix = "m/s";
                break;
            }

            // "car" and "walk" are matched exactly. Any other non-null value, including the
            // default, checks the bike button and shows the bike limit. The field vehicleMode then
            // becomes "bike".
            if (vehicleMode != null) {
                switch (vehicleMode) {
                    case "car":
                        this.vehicleMode = "car";
                        carMode.setChecked(true);
                        bikeMode.setChecked(false);
                        walkMode.setChecked(false);

                        String maxSpeedCar = Integer.toString(maxSpeedSettingsCar);

                        maxSpeedInput.setText(maxSpeedCar);
                        break;
                    case "bike":
                    default:
                        this.vehicleMode = "bike";
                        carMode.setChecked(false);
                        bikeMode.setChecked(true);
                        walkMode.setChecked(false);

                        String maxSpeedBike = Integer.toString(maxSpeedSettingsBike);

                        maxSpeedInput.setText(maxSpeedBike);
                        break;
                    case "walk":
                        this.vehicleMode = "walk";
                        carMode.setChecked(false);
                        bikeMode.setChecked(false);
                        walkMode.setChecked(true);

                        String maxSpeedWalk = Integer.toString(maxSpeedSettingsWalk);

                        maxSpeedInput.setText(maxSpeedWalk);
                        break;
                }
            }

            // Each vehicle label and its radio button share an index (car 0, bike 1, walk 2) and
            // that vehicle's limit as read above.
            carLabel.setOnClickListener(new VehicleClickListener(this, initialTextColor, maxSpeedSettingsCar, 0));

            carMode.setOnCheckedChangeListener(new VehicleCheckListener(this, maxSpeedSettingsCar, 0));

            bikeLabel.setOnClickListener(new VehicleClickListener(this, initialTextColor, maxSpeedSettingsBike, 1));

            bikeMode.setOnCheckedChangeListener(new VehicleCheckListener(this, maxSpeedSettingsBike, 1));

            walkLabel.setOnClickListener(new VehicleClickListener(this, initialTextColor, maxSpeedSettingsWalk, 2));

            walkMode.setOnCheckedChangeListener(new VehicleCheckListener(this, maxSpeedSettingsWalk, 2));

            // The three unit labels each get their own listener class with the captured text
            // color. Their radio buttons share SettingsClickListener with codes 14 (mph), 0 (km/h)
            // and 1 (m/s).
            mphLabel.setOnClickListener(new MphClickListener(this, initialTextColor));

            milesPerHour.setOnClickListener(new SettingsClickListener(this, 14));

            kmhLabel.setOnClickListener(new SpeedClickListener(this, initialTextColor));

            kilometersPerHour.setOnClickListener(new SettingsClickListener(this, 0));

            mpsLabel.setOnClickListener(new ExitDialogListener(this, initialTextColor));

            metersPerSecond.setOnClickListener(new SettingsClickListener(this, 1));

            // Codes 2 to 7 go to the display-color views in layout order, and 8 to 11 to the
            // background views. Across the whole screen, each code from 0 to 14 is given to
            // exactly one widget.
            colorBlueView.setOnClickListener(new SettingsClickListener(this, 2));

            colorAquaView.setOnClickListener(new SettingsClickListener(this, 3));

            colorRedView.setOnClickListener(new SettingsClickListener(this, 4));

            colorYellowView.setOnClickListener(new SettingsClickListener(this, 5));

            colorPurpleView.setOnClickListener(new SettingsClickListener(this, 6));

            colorGreenView.setOnClickListener(new SettingsClickListener(this, 7));

            bgBlackView.setOnClickListener(new SettingsClickListener(this, 8));

            bgBlueView.setOnClickListener(new SettingsClickListener(this, 9));

            bgGreenView.setOnClickListener(new SettingsClickListener(this, 10));

            bgMaroonView.setOnClickListener(new SettingsClickListener(this, 11));

            // The unit suffix is drawn at the right end of the input, so the limit reads in the
            // stored unit, for example "80" followed by "km/h".
            maxSpeedInput.setCompoundDrawablesWithIntrinsicBounds(null, null, new SuffixDrawable(suffix, -30), null);
            maxSpeedInput.setCompoundDrawablePadding(5);

            // The fuel inputs always show "L", whatever speed unit is chosen.
            currentFuelInput.setCompoundDrawablesWithIntrinsicBounds(null, null, new SuffixDrawable("L", -100), null);
            currentFuelInput.setCompoundDrawablePadding(5);

            refillAmountInput.setCompoundDrawablesWithIntrinsicBounds(null, null, new SuffixDrawable("L", -100), null);
            refillAmountInput.setCompoundDrawablePadding(5);

            // The stored index selects the entry shown. With no stored index it is 3, so the array
            // must have at least four entries.
            String[] tyre_sizes = getResources().getStringArray(R.array.tyre_sizes);

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, tyre_sizes);
            adapter.setDropDownViewResource(R.layout.spinner_item);
            tyreSizeSpinner.setAdapter(adapter);
            tyreSizeSpinner.setSelection(tyreSizeIndex, true);

            tyreSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // A selection restored before the spinner has laid out its item comes with no
                    // view.
                    if (view != null) ((TextView) view).setTextColor(getResources().getColor(R.color.white));

                    // Only the first space-separated token of the item text is parsed. For
                    // example, an item "17.5 rim" gives "17.5", stored as 17.5f. A first token
                    // that is not a number throws NumberFormatException.
                    String text = parent.getItemAtPosition(position).toString();
                    String tyreRimSize = text.split(" ")[0];

                    float tyreSize = Float.parseFloat(tyreRimSize);
                    // The size and its spinner position are written in two separate edits. apply()
                    // saves each one to disk in the background.
                    AppSettings.getPrefs().edit().putFloat("tyreSize", tyreSize).apply();
                    AppSettings.getPrefs().edit().putInt("tyreSizeIndex", position).apply();

                    // Tells a caller that started this screen for a result that something changed.
                    // It is set on every selection callback, even if the same size is picked
                    // again.
                    setResult(RESULT_OK);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // The start button and the reset label take the last two codes, 12 and 13.
            startButton.setOnClickListener(new SettingsClickListener(this, 12));

            resetDefaultLabel.setOnClickListener(new SettingsClickListener(this, 13));
        }

    /**
     * The action bar's up arrow behaves like the system back button. The item is still passed to
     * super, and its return value is returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
