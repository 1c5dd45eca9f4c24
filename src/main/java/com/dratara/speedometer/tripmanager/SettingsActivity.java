/*
 * Settings screen for a speedometer, backed by one private SharedPreferences store. It picks one
 * of many themes from the saved dark-mode flag, background name and display-colour name, then
 * builds the views and wires listeners that write each choice straight back to that store. Most
 * taps persist at once and call setResult(RESULT_OK). Taps that change the theme restart the
 * activity, so onCreate runs again with the new values. The start button parses the speed-limit
 * and fuel fields, saves them and leaves for the speedometer screen, sometimes after an
 * interstitial ad. The nested InputFilter limits digits and maximum value in the numeric fields.
 */
package com.dratara.speedometer.tripmanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dratara.speedometer.tripmanager.activities.TripHistory;

import widgets.SuffixDrawable;

/**
 * All state lives in fields and onCreate locals. The listeners created in onCreate read
 * selectedMode, displayColor and isDarkMode, so they act on the values from the run of onCreate
 * that built them. Any change to colours or dark mode therefore needs a new run of onCreate, by
 * recreate() or refreshActivity().
 */
@SuppressWarnings("ALL")
public class SettingsActivity extends AppCompatActivity {

    /**
     * These are both the selectable option buttons (car, bike, walk, mph, kmh, mps) and the
     * section labels, which are recoloured black only in light mode. Inside onCreate, a local
     * String named fuelTank hides the fuelTank field, and so does a local float of that name in
     * the start handler.
     */
    TextView car, bike, walk, mph, kmh, mps, vehicleMode, speedUnits, speedWarning, speedAlarmTxt, tyreSize, mileage, fuelTank, currentTank, refillFuel,
            darkModeTxt, displayColorTxt, backgroundColorTxt, resetText;
    ConstraintLayout settingsLayout;
    LinearLayout modesLayout, unitsLayout;
    /**
     * Holds "car", "bike" or "walk". It is set from the stored mode in onCreate and by the three
     * mode buttons. The start button reads it to choose which max-speed key receives the typed
     * limit.
     */
    String selectedMode;
    /**
     * The start button. Its background follows the display colour, and its click saves the form
     * before the screen leaves for the speedometer screen.
     */
    TextView lets_start;
    Spinner tyreSizesSpinner;
    /**
     * Store opened in onCreate. Every read and write on this screen goes through it, each write
     * with its own edit().apply() call.
     */
    SharedPreferences preferences;
    SwitchCompat darkMode, turnSpeedAlarm;
    EditText speedLimit, carMileage, currentFuel, refillAmount, fuelTankCapacity;
    /**
     * The display-colour swatches. Their drawables and the names they store depend on isDarkMode:
     * in light mode the same six views show and store a second palette, so colorBlue, for example,
     * stores "burgundy".
     */
    ImageView colorBlue, colorAqua, colorRed, colorYellow, colorGreen, colorPurple;
    /**
     * The background swatches, used the same way: in light mode they store "skin", "lime", "cyan"
     * and "purple" in place of the dark-mode names.
     */
    ImageView blackBg, greenBg, redBg, blueBg;
    TextView reset;
    /**
     * These three are read once at the top of onCreate and never refreshed while the instance
     * lives.
     */
    boolean isDarkMode;
    String bgColor;
    String displayColor;
    /**
     * AdMob interstitial, used only when the Facebook ad is not loaded at a tap point.
     */
    InterstitialAd interstitialAd;
    /**
     * Facebook interstitial, checked first at every point on this screen where an ad may be shown.
     */
    com.facebook.ads.InterstitialAd mInterstitialAd;

    /**
     * The steps run in a fixed order: read the theme preferences, set the theme, inflate, bind
     * views, read the remaining preferences, style the controls, start loading ads, fill the
     * fields and attach listeners. The theme has to be set before setContentView so the inflated
     * views take its attributes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every key used on this screen lives in this one file. A missing key falls back to the
        // default passed to each getter, and the reset handler writes those same defaults back.
        preferences = getSharedPreferences("speedometer_preferences", Context.MODE_PRIVATE);
        // Dark mode defaults to on, so a fresh install gets the black background with the red
        // display.
        isDarkMode = preferences.getBoolean("darkMode", true);
        // Each mode has its own default pair, and the two palettes use different background names.
        // Dark mode uses black, red, blue and green. Light mode uses skin, cyan, lime and purple.
        if (isDarkMode) {
            bgColor = preferences.getString("bgColor",  "black");
            displayColor =  preferences.getString("displayColor",  "red");
        } else {
            bgColor = preferences.getString("bgColor",  "skin");
            displayColor = preferences.getString("displayColor", "burgundy");
        }

        // Picks a style from the (background, display colour) pair: four backgrounds by six
        // display colours in each mode. A pair that matches no case leaves the activity's theme
        // unchanged. The same names are then used further down to colour the layout and the
        // buttons, which is why the tables must stay in step with the names the swatches store.
        if (isDarkMode) {
            if (bgColor != null) {
                switch (bgColor) {
                    case "black":
                        if (displayColor != null) {
                            switch (displayColor) {
                                case "red":
                                    // Red on black maps to the base AppTheme, not to a
                                    // colour-named style.
                                    super.setTheme(R.style.AppTheme);
                                    break;
                                case "blue":
                                    super.setTheme(R.style.BlueBlackTheme);
                                    break;
                                case "aqua":
                                    super.setTheme(R.style.AquaBlackTheme);
                                    break;
                                case "green":
                                    super.setTheme(R.style.LimeBlackTheme);
                                    break;
                                case "purple":
                                    super.setTheme(R.style.PurpleBlackTheme);
                                    break;
                                case "yellow":
                                    super.setTheme(R.style.YellowBlackTheme);
                                    break;
                            }
                        }

                        break;
                    case "red":
                        if (displayColor != null) {
                            switch (displayColor) {
                                case "red":
                                    super.setTheme(R.style.AppMaroonTheme);
                                    break;
                                case "blue":
                                    super.setTheme(R.style.BlueRedTheme);
                                    break;
                                case "aqua":
                                    super.setTheme(R.style.AquaRedTheme);
                                    break;
                                case "green":
                                    super.setTheme(R.style.LimeRedTheme);
                                    break;
                                case "purple":
                                    super.setTheme(R.style.PurpleRedTheme);
                                    break;
                                case "yellow":
                                    super.setTheme(R.style.YellowRedTheme);
                                    break;
                            }
                        }

                        break;
                    case "blue":
                        if (displayColor != null) {
                            switch (displayColor) {
                                case "red":
                                    super.setTheme(R.style.AppBlueTheme);
                                    break;
                                case "blue":
                                    super.setTheme(R.style.BlueBlueTheme);
                                    break;
                                case "aqua":
                                    super.setTheme(R.style.AquaBlueTheme);
                                    break;
                                case "green":
                                    super.setTheme(R.style.LimeBlueTheme);
                                    break;
                                case "purple":
                                    super.setTheme(R.style.PurpleBlueTheme);
                                    break;
                                case "yellow":
                                    super.setTheme(R.style.YellowBlueTheme);
                                    break;
                            }
                        }

                        break;
                    case "green":
                        if (displayColor != null) {
                            switch (displayColor) {
                                case "red":
                                    super.setTheme(R.style.AppGreenTheme);
                                    break;
                                case "blue":
                                    super.setTheme(R.style.BlueGreenTheme);
                                    break;
                                case "aqua":
                                    super.setTheme(R.style.AquaGreenTheme);
                                    break;
                                case "green":
                                    super.setTheme(R.style.LimeGreenTheme);
                                    break;
                                case "purple":
                                    super.setTheme(R.style.PurpleGreenTheme);
                                    break;
                                case "yellow":
                                    super.setTheme(R.style.YellowGreenTheme);
                                    break;
                            }
                        }

                        break;
                }
            }

        } else {
            // The light palette's display names are burgundy, blue, green_blue, purple, brown and
            // green. "blue", "purple" and "green" appear in both palettes, but here they select
            // light-background styles.
            if (bgColor != null) {
                switch (bgColor) {
                    case "skin":
                        if (displayColor != null) {
                            switch (displayColor) {
                                case "burgundy":
                                    super.setTheme(R.style.SkinBurgundyTheme);
                                    break;
                                case "blue":
                                    super.setTheme(R.style.SkinBlueTheme);
                                    break;
                                case "green_blue":
                                    super.setTheme(R.style.SkinGreenBlueTheme);
                                    break;
                                case "purple":
                                    super.setTheme(R.style.SkinPurpleTheme);
                                    break;
                                case "brown":
                                    super.setTheme(R.style.SkinBrownTheme);
                                    break;
                                case "green":
                                    super.setTheme(R.style.SkinGreenTheme);
                                    break;
                            }
                        }

                        break;
                    case "cyan":
                        if (displayColor != null) {
                            switch (displayColor) {
                                case "burgundy":
                                    super.setTheme(R.style.CyanBurgundyTheme);
                                    break;
                                case "blue":
                                    super.setTheme(R.style.CyanBlueTheme);
                                    break;
                                case "green_blue":
                                    super.setTheme(R.style.CyanGreenBlueTheme);
                                    break;
                                case "purple":
                                    super.setTheme(R.style.CyanPurpleTheme);
                                    break;
                                case "brown":
                                    super.setTheme(R.style.CyanBrownTheme);
                                    break;
                                case "green":
                                    super.setTheme(R.style.CyanGreenTheme);
                                    break;
                            }
                        }

                        break;
                    case "lime":
                        if (displayColor != null) {
                            switch (displayColor) {
                                case "burgundy":
                                    super.setTheme(R.style.GreenBurgundyTheme);
                                    break;
                                case "blue":
                                    super.setTheme(R.style.GreenBlueTheme);
                                    break;
                                case "green_blue":
                                    super.setTheme(R.style.GreenBlueGreenTheme);
                                    break;
                                case "purple":
                                    super.setTheme(R.style.GreenPurpleTheme);
                                    break;
                                case "brown":
                                    super.setTheme(R.style.GreenBrownTheme);
                                    break;
                                case "green":
                                    super.setTheme(R.style.GreenGreenTheme);
                                    break;
                            }
                        }

                        break;
                    case "purple":
                        if (displayColor != null) {
                            switch (displayColor) {
                                case "burgundy":
                                    super.setTheme(R.style.PurpleBurgundyTheme);
                                    break;
                                case "blue":
                                    // With the purple background, the blue, purple and green
                                    // display colours map to the styles with "Dark" in their
                                    // names.
                                    super.setTheme(R.style.PurpleDarkBlueTheme);
                                    break;
                                case "green_blue":
                                    super.setTheme(R.style.PurpleGreenBlueTheme);
                                    break;
                                case "purple":
                                    super.setTheme(R.style.PurpleDarkPurpleTheme);
                                    break;
                                case "brown":
                                    super.setTheme(R.style.PurpleBrownTheme);
                                    break;
                                case "green":
                                    super.setTheme(R.style.PurpleDarkGreenTheme);
                                    break;
                            }
                        }

                        break;
                }
            }
        }

        // Inflation happens only after setTheme. Swapping the two steps would build the views with
        // the theme that was in place before.
        setContentView(R.layout.activity_settings);
        // Stops the keyboard from opening on entry, even though the screen holds several EditText
        // fields.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The action bar can be absent under a theme without one, hence the null check. The up
        // arrow enabled here is handled as back in onOptionsItemSelected.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Settings");
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (!isDarkMode) {
                // Light mode swaps in a separate back-arrow drawable. Dark mode keeps the theme's
                // own indicator.
                actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24);
            }
        }

        // Binding by id. Each id has to exist in activity_settings, or the later calls on the view
        // fail with a NullPointerException.
        car = (TextView) findViewById(R.id.car);
        bike = (TextView) findViewById(R.id.bike);
        walk = (TextView) findViewById(R.id.walk);
        mph = (TextView) findViewById(R.id.mph);
        kmh = (TextView) findViewById(R.id.kmh);
        mps = (TextView) findViewById(R.id.mps);
        vehicleMode = (TextView) findViewById(R.id.vehicleMode);
        speedUnits = (TextView) findViewById(R.id.speedUnits);
        speedWarning = (TextView) findViewById(R.id.speed_warning);
        speedAlarmTxt = (TextView) findViewById(R.id.speedAlarmTxt);
        tyreSize = (TextView) findViewById(R.id.tyreSize);
        mileage = (TextView) findViewById(R.id.mileage);
        fuelTank = (TextView) findViewById(R.id.fuelTank);
        currentTank = (TextView) findViewById(R.id.currentTank);
        refillFuel = (TextView) findViewById(R.id.refillFuel);
        darkModeTxt = (TextView) findViewById(R.id.darkMode);
        displayColorTxt = (TextView) findViewById(R.id.displayColorTxt);
        backgroundColorTxt = (TextView) findViewById(R.id.backgroundColorTxt);
        resetText = (TextView) findViewById(R.id.resetText);
        modesLayout = (LinearLayout) findViewById(R.id.modes);
        unitsLayout = (LinearLayout) findViewById(R.id.units);
        blackBg = (ImageView) findViewById(R.id.bgColorBlack);
        greenBg = (ImageView) findViewById(R.id.bgColorGreen);
        redBg = (ImageView) findViewById(R.id.bgColorMaroon);
        blueBg = (ImageView) findViewById(R.id.bgColorBlue);
        colorBlue = (ImageView) findViewById(R.id.colorBlue);
        colorAqua = (ImageView) findViewById(R.id.colorAqua);
        colorRed = (ImageView) findViewById(R.id.colorRed);
        colorYellow = (ImageView) findViewById(R.id.colorYellow);
        colorGreen = (ImageView) findViewById(R.id.colorGreen);
        colorPurple = (ImageView) findViewById(R.id.colorPurple);
        lets_start = (TextView) findViewById(R.id.start);
        darkMode = (SwitchCompat) findViewById(R.id.darkModeSwitch);
        reset = (TextView) findViewById(R.id.resetDefault);
        speedLimit = (EditText) findViewById(R.id.maxSpeedLimit);
        carMileage = (EditText) findViewById(R.id.carMileage);
        currentFuel = (EditText) findViewById(R.id.currentFuel);
        refillAmount = (EditText) findViewById(R.id.refillAmount);
        tyreSizesSpinner = (Spinner) findViewById(R.id.tyreSizes);
        turnSpeedAlarm = (SwitchCompat) findViewById(R.id.turnSpeedAlarm);
        settingsLayout = (ConstraintLayout) findViewById(R.id.settingsLayout);
        fuelTankCapacity = (EditText) findViewById(R.id.fuelTankCapacity);

        // Captured before any button is tinted, so it holds the layout's default text colours. The
        // mode and unit click handlers use it to give deselected buttons back their normal text
        // look.
        ColorStateList colorStateList = mph.getTextColors();

        // These locals are captured by the click lambdas, so the mode buttons always use the
        // limits as they were when the screen opened. A fresh install reads car mode, limits of
        // 120, 100 and 10, tyre index 3, alarm on, mileage 15, a 35-litre tank and 0 litres of
        // fuel.
        String mode = preferences.getString("mode", "car");
        int carMaxSpeed = preferences.getInt("carMaxSpeed", 120);
        int bikeMaxSpeed = preferences.getInt("bikeMaxSpeed", 100);
        int walkMaxSpeed = preferences.getInt("walkMaxSpeed", 10);
        int tyreSizePosition = preferences.getInt("tyreSizeIndex",3);
        boolean isSpeedAlarmOn = preferences.getBoolean("speedAlarm", true);
        float carMileageValue = preferences.getFloat("mileage", 15);
        int capacity = preferences.getInt("fuelCapacity", 35);
        float fuelValue = preferences.getFloat("currentFuel", 0);

        // Mileage accepts at most two integer digits, two decimals and a value of 99.99. For
        // example, "12.5" passes, while "123" is refused by the value check because 123 > 99.99.
        carMileage.setFilters(new InputFilter[]{new DigitsInputFilter(2, 2,99.99)});
        // Current fuel may not exceed the capacity read when the screen opened. With capacity 35,
        // typing "36" is refused. The bound does not follow later edits of the capacity field, and
        // the two-integer-digit rule still applies when the capacity is 100 or more.
        currentFuel.setFilters(new InputFilter[]{new DigitsInputFilter(2, 2, capacity)});
        // The refill bound is the room left in the tank at open time. With capacity 35 and 10.5
        // litres stored the bound is 24.5, so "25" is refused and "24.5" is accepted.
        refillAmount.setFilters(new InputFilter[]{new DigitsInputFilter(2, 2, capacity - fuelValue)});

        if (isDarkMode) {
            // Dark palette swatches. Each view's drawable shows the colour its click handler
            // stores in dark mode.
            colorBlue.setImageResource(R.drawable.color_blue);
            colorAqua.setImageResource(R.drawable.color_aqua);
            colorRed.setImageResource(R.drawable.color_red);
            colorYellow.setImageResource(R.drawable.color_yellow);
            colorPurple.setImageResource(R.drawable.color_purple);
            colorGreen.setImageResource(R.drawable.color_green);

            blackBg.setImageResource(R.drawable.bg_color_gray);
            greenBg.setImageResource(R.drawable.bg_color_green);
            blueBg.setImageResource(R.drawable.bg_color_blue);
            redBg.setImageResource(R.drawable.bg_color_maroon);
        } else {
            // Light mode reuses the same six colour views and four background views with other
            // drawables. The click handlers map each view to a light-palette name, so the drawable
            // set here and the name stored in the handler must be kept matching.
            colorBlue.setImageResource(R.drawable.color_burgundy);
            colorAqua.setImageResource(R.drawable.color_brown);
            colorRed.setImageResource(R.drawable.color_darkgreen);
            colorYellow.setImageResource(R.drawable.bg_color_green);
            colorPurple.setImageResource(R.drawable.color_darkblue);
            colorGreen.setImageResource(R.drawable.color_darkpurple);

            blackBg.setImageResource(R.drawable.color_skin);
            greenBg.setImageResource(R.drawable.color_yellow);
            blueBg.setImageResource(R.drawable.color_blue);
            redBg.setImageResource(R.drawable.color_purple);

            // The section labels are set to black only in light mode. In dark mode they keep the
            // colours given by the layout and theme.
            vehicleMode.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
            speedUnits.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
            speedWarning.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
            speedAlarmTxt.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
            tyreSize.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
            mileage.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
            fuelTank.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
            currentTank.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
            refillFuel.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
            darkModeTxt.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
            displayColorTxt.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
            backgroundColorTxt.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
            resetText.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
            // The start button's text turns white in light mode, to stand on the coloured
            // background chosen from displayColor below.
            lets_start.setTextColor(ContextCompat.getColor(this, R.color.white));

            if (actionBar != null) {
                // Colours the title black through an HTML font tag. This replaces the plain
                // "Settings" title set earlier.
                actionBar.setTitle(Html.fromHtml("<font color=\"#000000\">Settings</font>"));
            }
        }

        // One switch serves both palettes because their background names do not overlap. The
        // matching colour fills settingsLayout, and an unknown name leaves the layout's own
        // background.
        if (bgColor != null) {
            switch (bgColor) {
                case "black":
                    settingsLayout.setBackgroundColor(getResources().getColor(R.color.darkGray));
                    break;
                case "green":
                    settingsLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDarkGreen));
                    break;
                case "red":
                    settingsLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDarkRed));
                    break;
                case "blue":
                    settingsLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDarkBlue));
                    break;
                case "skin":
                    settingsLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimarySkin));
                    break;
                case "cyan":
                    settingsLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryCyan));
                    break;
                case "lime":
                    settingsLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryLimeGreen));
                    break;
                case "purple":
                    settingsLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryPurple));
                    break;
            }
        }

        // Display names from both palettes share one switch. "blue", "green" and "purple" occur in
        // both, so those cases branch on isDarkMode to pick the dark-mode or light-mode shade.
        if (displayColor != null) {
            switch (displayColor) {
                case "blue":
                    if (isDarkMode) {
                        lets_start.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSkyBlue));
                    } else {
                        lets_start.setBackgroundColor(ContextCompat.getColor(this, R.color.colorDarkBlue));
                    }
                    break;
                case "aqua":
                    lets_start.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAquaBlue));
                    break;
                case "red":
                    lets_start.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
                    break;
                case "yellow":
                    lets_start.setBackgroundColor(ContextCompat.getColor(this, R.color.colorYellow));
                    break;
                case "green":
                    if (isDarkMode) {
                        lets_start.setBackgroundColor(ContextCompat.getColor(this, R.color.colorLimeGreen));
                    } else {
                        lets_start.setBackgroundColor(ContextCompat.getColor(this, R.color.colorDarkGreen));
                    }
                    break;
                case "purple":
                    if (isDarkMode) {
                        lets_start.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPurple));
                    } else {
                        lets_start.setBackgroundColor(ContextCompat.getColor(this, R.color.colorDarkPurple));
                    }
                    break;
                case "green_blue":
                    lets_start.setBackgroundColor(ContextCompat.getColor(this, R.color.colorDarkGreenBlue));
                    break;
                case "brown":
                    lets_start.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBrown));
                    break;
                case "burgundy":
                    lets_start.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBurgundy));
                    break;
            }
        }

        // This single AdRequest is reused by every AdMob load on the screen, including the loads
        // inside listeners.
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(this);
        mInterstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_main_interstitial));

        interstitialAd.setAdUnitId(getString(R.string.admob_button_interstitial_id));
        // After an AdMob ad closes, the next one is requested so that a later tap can show it. The
        // AdMob ad is only ever requested from callbacks: this one, a Facebook load error, or the
        // start and reset handlers.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                interstitialAd.loadAd(adRequest);
            }
        });

        // Facebook listener for the ad that serves ordinary taps. A load error falls back to
        // requesting an AdMob ad. A dismissal reloads the Facebook ad and passes this same
        // listener again, so every later ad keeps the reload-on-dismiss behaviour.
        AbstractAdListener listener = new AbstractAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                super.onError(ad, error);
                interstitialAd.loadAd(adRequest);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                super.onInterstitialDismissed(ad);
                mInterstitialAd.loadAd(mInterstitialAd.buildLoadAdConfig().withAdListener(this).build());
            }
        };
        // The first Facebook load starts as soon as the screen is built. isAdLoaded() stays false
        // until that load completes, so early taps fall through to the AdMob check.
        mInterstitialAd.loadAd(mInterstitialAd.buildLoadAdConfig().withAdListener(listener).build());

        // Kilometres per hour is the default unit. The reset handler writes the same default.
        String speedUnit = preferences.getString("speed_unit", "kilometers_per_hour");
        // setChecked runs before the listener is attached, so restoring the saved state writes
        // nothing back.
        turnSpeedAlarm.setChecked(isSpeedAlarmOn);
        turnSpeedAlarm.setOnCheckedChangeListener((buttonView, isChecked) -> preferences.edit().putBoolean("speedAlarm", isChecked).apply());

        // The same order is used here: if the listener were attached first, restoring the switch
        // would store the preference and call recreate() during onCreate.
        darkMode.setChecked(isDarkMode);
        darkMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Switching modes also resets the background and display colour to the new mode's
            // defaults. The names of one palette mostly match no theme case in the other mode, so
            // keeping the old names would leave the screen unthemed.
            preferences.edit().putBoolean("darkMode", isChecked).apply();
            if (isChecked) {
                preferences.edit().putString("bgColor", "black").apply();
                preferences.edit().putString("displayColor", "red").apply();
            } else {
                preferences.edit().putString("bgColor", "skin").apply();
                preferences.edit().putString("displayColor", "burgundy").apply();
            }
            // recreate() runs onCreate again, which reads the new dark-mode flag and colour names
            // and sets the matching theme.
            recreate();
        });

        // Each branch of the switch below assigns both variables, so they are always set before
        // they are used for the field suffixes near the end of onCreate.
        String unit;
        String consumptionUnit;

        // A stored value other than the two named units falls to the default branch. That includes
        // "meters_per_second", written by the m/s button, which gives m/s for speed with km/l for
        // consumption.
        switch (speedUnit) {
            case "miles_per_hour":
                unit = "mi/h";
                consumptionUnit = "mi/l";
                // View.setBackgroundTintList exists only from API 21. Older devices skip the
                // highlight, and every option button keeps its layout look.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (displayColor != null) {
                        switch (displayColor) {
                            case "red":
                                // A selected button is marked by a tint list plus a text colour
                                // chosen from the display colour. In dark mode with "aqua", for
                                // example, the button gets the aqua tint with aqua-blue text. The
                                // same table is repeated for every option button, both at load
                                // time and in the click handlers.
                                mph.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_red));
                                mph.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.textColor));
                                break;
                            case "blue":
                                if (isDarkMode) {
                                    mph.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_skyblue));
                                    mph.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorSkyBlue));
                                } else {
                                    // In light mode, this display colour gives the selected button
                                    // white for both its tint and its text.
                                    mph.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                    mph.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                                }
                                break;
                            case "aqua":
                                mph.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_aqua));
                                mph.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorAquaBlue));
                                break;
                            case "green":
                                if (isDarkMode) {
                                    mph.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_limegreen));
                                    mph.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorLimeGreen));
                                } else {
                                    mph.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_darkgreen));
                                    mph.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorDarkGreen));
                                }
                                break;
                            case "purple":
                                if (isDarkMode) {
                                    mph.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_purple));
                                    mph.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorPurple));
                                } else {
                                    mph.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                    mph.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                                }
                                break;
                            // The light-only display names share the white tint and white text.
                            case "burgundy":
                            case "green_blue":
                            case "brown":
                                mph.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                mph.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                                break;
                            case "yellow":
                                mph.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_yellow));
                                mph.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorYellow));
                                break;
                        }
                    }
                }

                break;
            case "kilometers_per_hour":
                unit = "km/h";
                consumptionUnit = "km/l";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (displayColor != null) {
                        switch (displayColor) {
                            case "red":
                                kmh.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_red));
                                kmh.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.textColor));
                                break;
                            case "blue":
                                if (isDarkMode) {
                                    kmh.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_skyblue));
                                    kmh.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorSkyBlue));
                                } else {
                                    kmh.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                    kmh.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                                }
                                break;
                            case "aqua":
                                kmh.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_aqua));
                                kmh.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorAquaBlue));
                                break;
                            case "green":
                                if (isDarkMode) {
                                    kmh.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_limegreen));
                                    kmh.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorLimeGreen));
                                } else {
                                    kmh.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                    kmh.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                                }
                                break;
                            case "purple":
                                if (isDarkMode) {
                                    kmh.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_purple));
                                    kmh.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorPurple));
                                } else {
                                    kmh.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                    kmh.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                                }
                                break;
                            case "burgundy":
                            case "green_blue":
                            case "brown":
                                kmh.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                kmh.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                                break;
                            case "yellow":
                                kmh.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_yellow));
                                kmh.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorYellow));
                                break;
                        }
                    }
                }

                break;
            default:
                unit = "m/s";
                consumptionUnit = "km/l";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (displayColor != null) {
                        switch (displayColor) {
                            case "red":
                                mps.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_red));
                                mps.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.textColor));
                                break;
                            case "blue":
                                if (isDarkMode) {
                                    mps.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_skyblue));
                                    mps.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorSkyBlue));
                                } else {
                                    mps.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                    mps.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                                }
                                break;
                            case "aqua":
                                mps.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_aqua));
                                mps.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorAquaBlue));
                                break;
                            case "green":
                                if (isDarkMode) {
                                    mps.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_limegreen));
                                    mps.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorLimeGreen));
                                } else {
                                    mps.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                    mps.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                                }
                                break;
                            case "purple":
                                if (isDarkMode) {
                                    mps.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_purple));
                                    mps.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorPurple));
                                } else {
                                    mps.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                    mps.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                                }
                                break;
                            case "burgundy":
                            case "green_blue":
                            case "brown":
                                mps.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                mps.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                                break;
                            case "yellow":
                                mps.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_yellow));
                                mps.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorYellow));
                                break;
                        }
                    }
                }
        }

        // Only "car" and "bike" are matched by name. Any other stored mode is treated as walk, and
        // the speed field is filled with that mode's stored limit.
        if (mode != null) {
            if (mode.equals("car")) {
                // selectedMode is set before the start button can be pressed, so the save in its
                // handler writes under the mode shown as selected.
                selectedMode = "car";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (displayColor != null) {
                        switch (displayColor) {
                            case "red":
                                car.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_red));
                                car.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.textColor));
                                break;
                            case "blue":
                                if (isDarkMode) {
                                    car.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_skyblue));
                                    car.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorSkyBlue));
                                } else {
                                    car.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                    car.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                                }
                                break;
                            case "aqua":
                                car.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_aqua));
                                car.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorAquaBlue));
                                break;
                            case "green":
                                if (isDarkMode) {
                                    car.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_limegreen));
                                    car.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorLimeGreen));
                                } else {
                                    car.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                    car.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                                }
                                break;
                            case "purple":
                                if (isDarkMode) {
                                    car.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_purple));
                                    car.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorPurple));
                                } else {
                                    car.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                    car.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                                }
                                break;
                            case "burgundy":
                            case "green_blue":
                            case "brown":
                                car.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                car.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                                break;
                            case "yellow":
                                car.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_yellow));
                                car.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorYellow));
                                break;
                        }
                    }
                }

                // The limit field shows the stored limit for the active mode, for example 120 for
                // the car on a fresh install.
                String max_speed = Integer.toString(carMaxSpeed);
                speedLimit.setText(max_speed);
            } else if (mode.equals("bike")) {
                selectedMode = "bike";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (displayColor != null) {
                        switch (displayColor) {
                            case "red":
                                bike.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_red));
                                bike.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.textColor));
                                break;
                            case "blue":
                                if (isDarkMode) {
                                    bike.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_skyblue));
                                    bike.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorSkyBlue));
                                } else {
                                    bike.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                    bike.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                                }
                                break;
                            case "aqua":
                                bike.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_aqua));
                                bike.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorAquaBlue));
                                break;
                            case "green":
                                if (isDarkMode) {
                                    bike.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_limegreen));
                                    bike.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorLimeGreen));
                                } else {
                                    bike.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                    bike.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                                }
                                break;
                            case "purple":
                                if (isDarkMode) {
                                    bike.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_purple));
                                    bike.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorPurple));
                                } else {
                                    bike.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                    bike.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                                }
                                break;
                            case "burgundy":
                            case "green_blue":
                            case "brown":
                                bike.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                bike.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                                break;
                            case "yellow":
                                bike.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_yellow));
                                bike.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorYellow));
                                break;
                        }
                    }
                }

                String max_speed = Integer.toString(bikeMaxSpeed);
                speedLimit.setText(max_speed);
            } else {
                selectedMode = "walk";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (displayColor != null) {
                        switch (displayColor) {
                            case "red":
                                walk.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_red));
                                walk.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.textColor));
                                break;
                            case "blue":
                                if (isDarkMode) {
                                    walk.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_skyblue));
                                    walk.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorSkyBlue));
                                } else {
                                    walk.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                    walk.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                                }
                                break;
                            case "aqua":
                                walk.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_aqua));
                                walk.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorAquaBlue));
                                break;
                            case "green":
                                if (isDarkMode) {
                                    walk.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_limegreen));
                                    walk.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorLimeGreen));
                                } else {
                                    walk.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                    walk.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                                }
                                break;
                            case "purple":
                                if (isDarkMode) {
                                    walk.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_purple));
                                    walk.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorPurple));
                                } else {
                                    walk.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                    walk.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                                }
                                break;
                            case "burgundy":
                            case "green_blue":
                            case "brown":
                                walk.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                walk.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                                break;
                            case "yellow":
                                walk.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_yellow));
                                walk.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorYellow));
                                break;
                        }
                    }
                }

                String max_speed = Integer.toString(walkMaxSpeed);
                speedLimit.setText(max_speed);
            }
        }

        // Tapping a mode stores it at once, with that mode's limit as the speed field then shows it:
        // carMaxSpeed as it was read when the screen opened. The lets_start button later writes
        // the field's value back under the selected mode.
        car.setOnClickListener(v -> {
            // This field is what the start button reads later. The preference write here also
            // makes car the stored mode without pressing start.
            selectedMode = "car";
            preferences.edit().putString("mode", "car").apply();
            preferences.edit().putInt("carMaxSpeed", carMaxSpeed).apply();
            // The deselected buttons get back the default text colours captured in colorStateList.
            // Their tints are set to grey further down.
            bike.setTextColor(colorStateList);
            walk.setTextColor(colorStateList);

            // Every tap point uses the same ad order: the Facebook ad if it is loaded, otherwise
            // the AdMob ad if it is loaded, otherwise no ad. show() does not end the lambda, so
            // the highlight and field updates below still run.
            if (mInterstitialAd.isAdLoaded()) {
                mInterstitialAd.show();
            } else {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (displayColor != null) {
                    switch (displayColor) {
                        case "red":
                            car.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_red));
                            car.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.textColor));
                            break;
                        case "blue":
                            if (isDarkMode) {
                                car.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_skyblue));
                                car.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorSkyBlue));
                            } else {
                                car.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                car.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                            }
                            break;
                        case "aqua":
                            car.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_aqua));
                            car.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorAquaBlue));
                            break;
                        case "green":
                            if (isDarkMode) {
                                car.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_limegreen));
                                car.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorLimeGreen));
                            } else {
                                car.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                car.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                            }
                            break;
                        case "purple":
                            if (isDarkMode) {
                                car.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_purple));
                                car.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorPurple));
                            } else {
                                car.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                car.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                            }
                            break;
                        case "burgundy":
                        case "green_blue":
                        case "brown":
                            car.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                            car.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                            break;
                        case "yellow":
                            car.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_yellow));
                            car.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorYellow));
                            break;
                    }
                }
                // A grey tint on both other buttons clears the highlight from whichever one was
                // selected. This sits inside the API check because tinting needs API 21.
                bike.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_gray));
                walk.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_gray));
            }

            // Replaces whatever was typed for the previous mode. That text is saved only if the
            // start button was pressed before switching.
            String max_speed = Integer.toString(carMaxSpeed);
            speedLimit.setText(max_speed);
            // Marks the result as OK for the activity that started this screen, if it asked for a
            // result. Every change handler on the screen does the same.
            setResult(RESULT_OK);
        });

        // Same as the car button, for the bike limit.
        bike.setOnClickListener(v -> {
            // Makes bike the selected and stored mode and rewrites its limit as it was at open
            // time. The highlight and field updates below mirror the car handler.
            selectedMode = "bike";
            preferences.edit().putString("mode", "bike").apply();
            preferences.edit().putInt("bikeMaxSpeed", bikeMaxSpeed).apply();
            car.setTextColor(colorStateList);
            walk.setTextColor(colorStateList);

            if (mInterstitialAd.isAdLoaded()) {
                mInterstitialAd.show();
            } else {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (displayColor != null) {
                    switch (displayColor) {
                        case "red":
                            bike.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_red));
                            bike.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.textColor));
                            break;
                        case "blue":
                            if (isDarkMode) {
                                bike.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_skyblue));
                                bike.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorSkyBlue));
                            } else {
                                bike.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                bike.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                            }
                            break;
                        case "aqua":
                            bike.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_aqua));
                            bike.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorAquaBlue));
                            break;
                        case "green":
                            if (isDarkMode) {
                                bike.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_limegreen));
                                bike.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorLimeGreen));
                            } else {
                                bike.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                bike.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                            }
                            break;
                        case "purple":
                            if (isDarkMode) {
                                bike.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_purple));
                                bike.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorPurple));
                            } else {
                                bike.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                bike.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                            }
                            break;
                        case "burgundy":
                        case "green_blue":
                        case "brown":
                            bike.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                            bike.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                            break;
                        case "yellow":
                            bike.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_yellow));
                            bike.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorYellow));
                            break;
                    }
                }
                car.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_gray));
                walk.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_gray));
            }

            String max_speed = Integer.toString(bikeMaxSpeed);
            speedLimit.setText(max_speed);
            setResult(RESULT_OK);
        });

        // Same as the car button, for the walking limit.
        walk.setOnClickListener(v -> {
            // Makes walk the selected and stored mode. The start button's final else branch writes
            // walkMaxSpeed for this value.
            selectedMode = "walk";
            preferences.edit().putString("mode", "walk").apply();
            preferences.edit().putInt("walkMaxSpeed", walkMaxSpeed).apply();
            car.setTextColor(colorStateList);
            bike.setTextColor(colorStateList);

            if (mInterstitialAd.isAdLoaded()) {
                mInterstitialAd.show();
            } else {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (displayColor != null) {
                    switch (displayColor) {
                        case "red":
                            walk.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_red));
                            walk.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.textColor));
                            break;
                        case "blue":
                            if (isDarkMode) {
                                walk.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_skyblue));
                                walk.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorSkyBlue));
                            } else {
                                walk.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                walk.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                            }
                            break;
                        case "aqua":
                            walk.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_aqua));
                            walk.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorAquaBlue));
                            break;
                        case "green":
                            if (isDarkMode) {
                                walk.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_limegreen));
                                walk.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorLimeGreen));
                            } else {
                                walk.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                walk.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                            }
                            break;
                        case "purple":
                            if (isDarkMode) {
                                walk.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_purple));
                                walk.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorPurple));
                            } else {
                                walk.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                walk.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                            }
                            break;
                        case "burgundy":
                        case "green_blue":
                        case "brown":
                            walk.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                            walk.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                            break;
                        case "yellow":
                            walk.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_yellow));
                            walk.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorYellow));
                            break;
                    }
                }
                bike.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_gray));
                car.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_gray));
            }

            String max_speed = Integer.toString(walkMaxSpeed);
            speedLimit.setText(max_speed);
            setResult(RESULT_OK);
        });

        // Stores the unit and swaps only the speed field's suffix. The number already in the field
        // is not converted, and the mileage suffix keeps its old unit until onCreate runs again.
        mph.setOnClickListener(v -> {
            preferences.edit().putString("speed_unit", "miles_per_hour").apply();
            speedLimit.setCompoundDrawablesWithIntrinsicBounds(null, null, new SuffixDrawable("mi/h", -30), null);
            kmh.setTextColor(colorStateList);
            mps.setTextColor(colorStateList);

            if (mInterstitialAd.isAdLoaded()) {
                mInterstitialAd.show();
            } else {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (displayColor != null) {
                    switch (displayColor) {
                        case "red":
                            mph.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_red));
                            mph.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.textColor));
                            break;
                        case "blue":
                            if (isDarkMode) {
                                mph.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_skyblue));
                                mph.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorSkyBlue));
                            } else {
                                mph.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                mph.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                            }
                            break;
                        case "aqua":
                            mph.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_aqua));
                            mph.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorAquaBlue));
                            break;
                        case "green":
                            if (isDarkMode) {
                                mph.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_limegreen));
                                mph.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorLimeGreen));
                            } else {
                                mph.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                mph.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                            }
                            break;
                        case "purple":
                            if (isDarkMode) {
                                mph.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_purple));
                                mph.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorPurple));
                            } else {
                                mph.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                mph.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                            }
                            break;
                        case "burgundy":
                        case "green_blue":
                        case "brown":
                            mph.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                            mph.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                            break;
                        case "yellow":
                            mph.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_yellow));
                            mph.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorYellow));
                            break;
                    }
                }
                // Clears the highlight from the other two unit buttons, as the mode handlers do
                // for theirs.
                kmh.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_gray));
                mps.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_gray));
            }

            setResult(RESULT_OK);
        });

        // Kilometres per hour, stored under the name that onCreate's switch matches to "km/h" and
        // "km/l".
        kmh.setOnClickListener(v -> {
            preferences.edit().putString("speed_unit", "kilometers_per_hour").apply();
            speedLimit.setCompoundDrawablesWithIntrinsicBounds(null, null, new SuffixDrawable("km/h", -30), null);
            mph.setTextColor(colorStateList);
            mps.setTextColor(colorStateList);

            if (mInterstitialAd.isAdLoaded()) {
                mInterstitialAd.show();
            } else {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (displayColor != null) {
                    switch (displayColor) {
                        case "red":
                            kmh.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_red));
                            kmh.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.textColor));
                            break;
                        case "blue":
                            if (isDarkMode) {
                                kmh.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_skyblue));
                                kmh.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorSkyBlue));
                            } else {
                                kmh.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                kmh.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                            }
                            break;
                        case "aqua":
                            kmh.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_aqua));
                            kmh.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorAquaBlue));
                            break;
                        case "green":
                            if (isDarkMode) {
                                kmh.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_limegreen));
                                kmh.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorLimeGreen));
                            } else {
                                kmh.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                kmh.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                            }
                            break;
                        case "purple":
                            if (isDarkMode) {
                                kmh.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_purple));
                                kmh.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorPurple));
                            } else {
                                kmh.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                kmh.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                            }
                            break;
                        case "burgundy":
                        case "green_blue":
                        case "brown":
                            kmh.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                            kmh.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                            break;
                        case "yellow":
                            kmh.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_yellow));
                            kmh.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorYellow));
                            break;
                    }
                }
                mph.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_gray));
                mps.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_gray));
            }

            setResult(RESULT_OK);
        });

        // Stores "meters_per_second", which onCreate's switch handles through its default branch.
        mps.setOnClickListener(v -> {
            preferences.edit().putString("speed_unit", "meters_per_second").apply();
            speedLimit.setCompoundDrawablesWithIntrinsicBounds(null, null, new SuffixDrawable("m/s", -30), null);
            kmh.setTextColor(colorStateList);
            mph.setTextColor(colorStateList);

            if (mInterstitialAd.isAdLoaded()) {
                mInterstitialAd.show();
            } else {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (displayColor != null) {
                    switch (displayColor) {
                        case "red":
                            mps.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_red));
                            mps.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.textColor));
                            break;
                        case "blue":
                            if (isDarkMode) {
                                mps.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_skyblue));
                                mps.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorSkyBlue));
                            } else {
                                mps.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                mps.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                            }
                            break;
                        case "aqua":
                            mps.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_aqua));
                            mps.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorAquaBlue));
                            break;
                        case "green":
                            if (isDarkMode) {
                                mps.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_limegreen));
                                mps.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorLimeGreen));
                            } else {
                                mps.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                mps.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                            }
                            break;
                        case "purple":
                            if (isDarkMode) {
                                mps.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_purple));
                                mps.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorPurple));
                            } else {
                                mps.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                                mps.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                            }
                            break;
                        case "burgundy":
                        case "green_blue":
                        case "brown":
                            mps.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.white));
                            mps.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                            break;
                        case "yellow":
                            mps.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_yellow));
                            mps.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorYellow));
                            break;
                    }
                }
                kmh.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_gray));
                mph.setBackgroundTintList(AppCompatResources.getColorStateList(SettingsActivity.this, R.color.background_tint_gray));
            }
            setResult(RESULT_OK);
        });

        // Each colour swatch stores a name that depends on the mode: this one stores "blue" in
        // dark mode and "burgundy" in light mode. After the toast, recreate() rebuilds the
        // activity so onCreate reads the new name and applies the matching theme.
        colorBlue.setOnClickListener(v -> {
            if (isDarkMode) {
                preferences.edit().putString("displayColor", "blue").apply();
            } else {
                preferences.edit().putString("displayColor", "burgundy").apply();
            }
            Toast.makeText(SettingsActivity.this, "Applied!", Toast.LENGTH_SHORT).show();
            // recreate() returns at once, and the rebuild happens afterwards, so setResult and the
            // ad check below still run on this instance.
            recreate();
            setResult(RESULT_OK);
            if (mInterstitialAd.isAdLoaded()) {
                mInterstitialAd.show();
            } else {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });

        // Stores "aqua" in dark mode and "brown" in light mode, then rebuilds the screen the same
        // way.
        colorAqua.setOnClickListener(v -> {
            if (isDarkMode) {
                preferences.edit().putString("displayColor", "aqua").apply();
            } else {
                preferences.edit().putString("displayColor", "brown").apply();
            }
            Toast.makeText(SettingsActivity.this, "Applied!", Toast.LENGTH_SHORT).show();
            recreate();
            setResult(RESULT_OK);
            if (mInterstitialAd.isAdLoaded()) {
                mInterstitialAd.show();
            } else {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });

        // Stores "red" in dark mode, where it maps to the base AppTheme on black, and "green" in
        // light mode.
        colorRed.setOnClickListener(v -> {
            if (isDarkMode) {
                preferences.edit().putString("displayColor", "red").apply();
            } else {
                preferences.edit().putString("displayColor", "green").apply();
            }
            Toast.makeText(SettingsActivity.this, "Applied!", Toast.LENGTH_SHORT).show();
            recreate();
            setResult(RESULT_OK);
            if (mInterstitialAd.isAdLoaded()) {
                mInterstitialAd.show();
            } else {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });

        // Stores "yellow" in dark mode and "green_blue" in light mode. Both names have their own
        // cases in the theme and highlight tables.
        colorYellow.setOnClickListener(v -> {
            if (isDarkMode) {
                preferences.edit().putString("displayColor", "yellow").apply();
            } else {
                preferences.edit().putString("displayColor", "green_blue").apply();
            }
            Toast.makeText(SettingsActivity.this, "Applied!", Toast.LENGTH_SHORT).show();
            recreate();
            setResult(RESULT_OK);
            if (mInterstitialAd.isAdLoaded()) {
                mInterstitialAd.show();
            } else {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });

        // Stores "purple" in dark mode and "blue" in light mode, so the same name "blue" can come
        // from two different swatches depending on the mode.
        colorPurple.setOnClickListener(v -> {
            if (isDarkMode) {
                preferences.edit().putString("displayColor", "purple").apply();
            } else {
                preferences.edit().putString("displayColor", "blue").apply();
            }
            Toast.makeText(SettingsActivity.this, "Applied!", Toast.LENGTH_SHORT).show();
            recreate();
            setResult(RESULT_OK);
            if (mInterstitialAd.isAdLoaded()) {
                mInterstitialAd.show();
            } else {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });

        // Stores "green" in dark mode and "purple" in light mode. Both names are handled in both
        // palettes' theme tables.
        colorGreen.setOnClickListener(v -> {
            if (isDarkMode) {
                preferences.edit().putString("displayColor", "green").apply();
            } else {
                preferences.edit().putString("displayColor", "purple").apply();
            }
            Toast.makeText(SettingsActivity.this, "Applied!", Toast.LENGTH_SHORT).show();
            recreate();
            setResult(RESULT_OK);
            if (mInterstitialAd.isAdLoaded()) {
                mInterstitialAd.show();
            } else {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });

        // The background swatches follow the same pattern as the colour swatches. This one stores
        // "black" in dark mode and "skin" in light mode, which are the default backgrounds of each
        // mode.
        blackBg.setOnClickListener(v -> {
            if (isDarkMode) {
                preferences.edit().putString("bgColor", "black").apply();
            } else {
                preferences.edit().putString("bgColor", "skin").apply();
            }
            Toast.makeText(SettingsActivity.this, "Applied!", Toast.LENGTH_SHORT).show();
            recreate();
            setResult(RESULT_OK);
            if (mInterstitialAd.isAdLoaded()) {
                mInterstitialAd.show();
            } else {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });

        // Stores "blue" in dark mode and "cyan" in light mode.
        blueBg.setOnClickListener(v -> {
            if (isDarkMode) {
                preferences.edit().putString("bgColor", "blue").apply();
            } else {
                preferences.edit().putString("bgColor", "cyan").apply();
            }
            Toast.makeText(SettingsActivity.this, "Applied!", Toast.LENGTH_SHORT).show();
            recreate();
            setResult(RESULT_OK);
            if (mInterstitialAd.isAdLoaded()) {
                mInterstitialAd.show();
            } else {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });

        // Stores "green" in dark mode and "lime" in light mode.
        greenBg.setOnClickListener(v -> {
            if (isDarkMode) {
                preferences.edit().putString("bgColor", "green").apply();
            } else {
                preferences.edit().putString("bgColor", "lime").apply();
            }
            Toast.makeText(SettingsActivity.this, "Applied!", Toast.LENGTH_SHORT).show();
            // Restarts through refreshActivity rather than recreate(): this instance finishes, and
            // its own intent is started again without a transition animation.
            refreshActivity();
            setResult(RESULT_OK);
            if (mInterstitialAd.isAdLoaded()) {
                mInterstitialAd.show();
            } else {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });

        // Stores "red" in dark mode and "purple" in light mode. "purple" is also a display-colour
        // name, but it is stored under a different key, so the two do not interfere.
        redBg.setOnClickListener(v -> {
            if (isDarkMode) {
                preferences.edit().putString("bgColor", "red").apply();
            } else {
                preferences.edit().putString("bgColor", "purple").apply();
            }
            Toast.makeText(SettingsActivity.this, "Applied!", Toast.LENGTH_SHORT).show();
            refreshActivity();
            setResult(RESULT_OK);
            if (mInterstitialAd.isAdLoaded()) {
                mInterstitialAd.show();
            } else {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });

        // The speed suffix follows the unit chosen by the switch above and is shown as the field's
        // right-hand drawable. The unit buttons replace it when tapped.
        speedLimit.setCompoundDrawablesWithIntrinsicBounds(null, null, new SuffixDrawable(unit, -30), null);
        speedLimit.setCompoundDrawablePadding(5);
        // Float.toString always gives a decimal part, so the default 15 shows as "15.0". setText
        // passes through the field's filter: "15.0" is at most 99.99 and has one digit after the
        // dot, so it is kept.
        String mileage = Float.toString(carMileageValue);
        carMileage.setText(mileage);
        carMileage.setCompoundDrawablesWithIntrinsicBounds(null, null, new SuffixDrawable(consumptionUnit, -50), null);
        carMileage.setCompoundDrawablePadding(5);
        // The capacity is stored as an int, so it shows without decimals, for example "35". This
        // field has no input filter, so a decimal typed here makes the start button's
        // Integer.parseInt throw, and nothing is saved.
        String fuelTank = Integer.toString(capacity);
        fuelTankCapacity.setText(fuelTank);
        fuelTankCapacity.setCompoundDrawablesWithIntrinsicBounds(null, null, new SuffixDrawable("L", -100), null);
        fuelTankCapacity.setCompoundDrawablePadding(5);
        // The local String shadows the currentFuel field, hence the this. qualifier on the next
        // lines. The default 0 shows as "0.0", which passes the capacity filter.
        String currentFuel = Float.toString(fuelValue);
        this.currentFuel.setText(currentFuel);
        this.currentFuel.setCompoundDrawablesWithIntrinsicBounds(null, null, new SuffixDrawable("L", -100), null);
        this.currentFuel.setCompoundDrawablePadding(5);
        // The refill field starts empty. The start handler treats an empty refill field as zero.
        refillAmount.setCompoundDrawablesWithIntrinsicBounds(null, null, new SuffixDrawable("L", -100), null);
        refillAmount.setCompoundDrawablePadding(5);

        // Spinner items come from the tyre_sizes array and use the same row layout for both the
        // closed view and the dropdown.
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_item, getResources().getStringArray(R.array.tyre_sizes));
        adapter.setDropDownViewResource(R.layout.spinner_item);
        tyreSizesSpinner.setAdapter(adapter);
        // Restores the saved index, 3 by default. The index must stay within the array's length,
        // and the reset handler writes 3 together with size 14.
        tyreSizesSpinner.setSelection(tyreSizePosition,true);

        tyreSizesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A selection restored before the spinner has laid out its item comes with no view.
                if (view != null) ((TextView) view).setTextColor(getResources().getColor(R.color.white));
                // Keeps the item text up to its first space and stores it as a float, together
                // with the position used to restore the selection. An item reading "15 inch" would
                // store 15.0 and its index.
                String selectedSize = parent.getItemAtPosition(position).toString().split(" ")[0];
                preferences.edit().putFloat("tyreSize", Float.parseFloat(selectedSize)).apply();
                preferences.edit().putInt("tyreSizeIndex", position).apply();
                setResult(RESULT_OK);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        lets_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // All four fields are parsed before anything is written. An empty or
                    // unparsable field throws NumberFormatException, which is caught below, and
                    // then none of these values is saved. The screen still goes on to close. An
                    // empty refill field, as the screen opens with it, adds nothing.
                    int speedValue = Integer.parseInt(speedLimit.getText().toString());
                    // Parsed as an int, so a decimal capacity such as "35.5" throws, and the whole
                    // save in this block is skipped.
                    int tankValue = Integer.parseInt(fuelTankCapacity.getText().toString());
                    // The qualifier is needed because, inside this anonymous class, a bare
                    // currentFuel would name onCreate's captured String local rather than the
                    // EditText field.
                    float fuel = Float.parseFloat(SettingsActivity.this.currentFuel.getText().toString());
                    float fuelTank = refillAmount.getText().toString().isEmpty() ? 0 : Float.parseFloat(refillAmount.getText().toString());
                    // The refill is added to what is already in the tank: 10.5 current plus 20
                    // refill stores 30.5. The refill field itself is not cleared here.
                    float totalFuel = fuel + fuelTank;

                    // The typed limit goes only to the key of the mode selected on screen. The
                    // other two modes keep their stored limits.
                    if (selectedMode.equals("car")) {
                        preferences.edit().putInt("carMaxSpeed", speedValue).apply();
                    } else if (selectedMode.equals("bike")) {
                        preferences.edit().putInt("bikeMaxSpeed", speedValue).apply();
                    } else {
                        preferences.edit().putInt("walkMaxSpeed", speedValue).apply();
                    }

                    preferences.edit().putInt("fuelCapacity", tankValue).apply();
                    preferences.edit().putFloat("currentFuel", totalFuel).apply();
                } catch (RuntimeException e) {
                    // Catching RuntimeException covers the NumberFormatException from any parse
                    // above. It is printed, and the handler carries on to leave the screen.
                    e.printStackTrace();
                }

                setResult(RESULT_OK);

                // Built fresh on each tap, and both of its paths end the same way. After a
                // Facebook ad is dismissed, or after an AdMob ad closes following a Facebook
                // error, the screen finishes and opens the speedometer screen.
                AbstractAdListener listener = new AbstractAdListener() {
                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        super.onInterstitialDismissed(ad);
                        finish();
                        startActivity(new Intent(SettingsActivity.this, SpeedometerActivity.class));
                    }

                    @Override
                    public void onError(Ad ad, AdError error) {
                        super.onError(ad, error);

                        // Replaces the AdMob listener set in onCreate. From this point on, closing
                        // an AdMob ad leaves the screen instead of only requesting the next ad.
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                finish();
                                startActivity(new Intent(SettingsActivity.this, SpeedometerActivity.class));
                            }
                        });
                        interstitialAd.loadAd(adRequest);
                    }
                };

                // A new Facebook load starts with the listener above. The checks below look at
                // whichever ad is loaded right now, and when neither provider has one ready, the
                // screen leaves at once.
                mInterstitialAd.loadAd(mInterstitialAd.buildLoadAdConfig().withAdListener(listener).build());
                if (mInterstitialAd.isAdLoaded()) {
                    mInterstitialAd.show();
                } else {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        // Calling finish() before startActivity still launches the speedometer
                        // screen, and this screen does not stay on the back stack.
                        finish();
                        startActivity(new Intent(SettingsActivity.this, SpeedometerActivity.class));
                    }
                }
            }
        });

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the defaults for every key this screen reads except "mileage", which
                // keeps its stored value. The values match the getter defaults in onCreate, and
                // tyreSize 14 is written together with index 3.
                preferences.edit().putString("mode", "car").apply();
                preferences.edit().putString("speed_unit", "kilometers_per_hour").apply();
                preferences.edit().putInt("carMaxSpeed",120).apply();
                preferences.edit().putInt("bikeMaxSpeed",100).apply();
                preferences.edit().putInt("walkMaxSpeed",10).apply();
                preferences.edit().putFloat("tyreSize",14).apply();
                preferences.edit().putInt("tyreSizeIndex",3).apply();
                preferences.edit().putInt("fuelCapacity", 35).apply();
                preferences.edit().putFloat("currentFuel", 0).apply();
                preferences.edit().putBoolean("speedAlarm", true).apply();
                preferences.edit().putBoolean("darkMode", true).apply();
                preferences.edit().putString("bgColor", "black").apply();
                preferences.edit().putString("displayColor", "red").apply();

                setResult(RESULT_OK);

                // After a Facebook ad is dismissed, this listener starts a new Facebook load and
                // rebuilds the screen so the reset values show. On a load error it sets AdMob to
                // do the same reload-and-refresh when its ad closes, then requests an AdMob ad.
                AbstractAdListener listener = new AbstractAdListener() {
                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        super.onInterstitialDismissed(ad);
                        mInterstitialAd.loadAd();
                        refreshActivity();
                    }

                    @Override
                    public void onError(Ad ad, AdError error) {
                        super.onError(ad, error);

                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                interstitialAd.loadAd(adRequest);
                                refreshActivity();
                            }
                        });
                        interstitialAd.loadAd(adRequest);
                    }
                };

                mInterstitialAd.loadAd(mInterstitialAd.buildLoadAdConfig().withAdListener(listener).build());
                if (mInterstitialAd.isAdLoaded()) {
                    mInterstitialAd.show();
                } else {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        // When no ad is ready, the screen is rebuilt at once, so the reset values
                        // and the dark default theme appear immediately.
                        refreshActivity();
                    }
                }
            }
        });
    }

    /**
     * Home (the up arrow) acts like the back button, and the history item opens TripHistory. Both
     * cases fall through to super, and its return value is passed back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id ==  R.id.history) {
            startActivity(new Intent(this, TripHistory.class));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        //create options menu
        getMenuInflater().inflate(
                R.menu.history_menu, // menu xml file
                menu);

        // history_menu provides the history item. In light mode its icon is tinted black, and only
        // on API 21 or later, since Drawable.setTint needs that level.
        MenuItem item = menu.findItem(R.id.history);
        if (!isDarkMode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                item.getIcon().setTint(ContextCompat.getColor(this, R.color.colorBlack));
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Restarts this screen by finishing it and starting the intent that launched it, so that
     * intent's extras carry over. overridePendingTransition(0, 0) around finish(), plus
     * FLAG_ACTIVITY_NO_ANIMATION on the new start, keep both the exit and the entry from
     * animating. It is used after two of the background swatches and after reset.
     */
    private void refreshActivity() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        finish();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * Rebuilds the text an edit would produce, keeps its numeric characters and returns null to
     * accept the edit or "" to drop it. The checks run in order: the text must parse as a number,
     * the value must be at most mMax, then the digit counts are checked. Those counts use the
     * decimals limit when the text holds a dot and the whole-length limit when it doesn't. It
     * holds only its limits, so each field gets its own instance.
     */
    public static class DigitsInputFilter implements InputFilter {

        /**
         * Maximum length of a number without a dot. When the text contains a dot, this limit is
         * not checked.
         */
        private final int mMaxIntegerDigitsLength;
        /**
         * Maximum number of digits allowed after the dot.
         */
        private final int mMaxDigitsAfterLength;
        private final String DOT = ".";
        /**
         * Inclusive upper bound, so a value equal to mMax passes.
         */
        private final double mMax;

        public DigitsInputFilter(int maxIntegerDigitsLength, int maxDigitsAfterLength, double max) {
            mMaxIntegerDigitsLength = maxIntegerDigitsLength;
            mMaxDigitsAfterLength = maxDigitsAfterLength;
            mMax = max;
        }

        /**
         * Called for each change to the field, including setText. Returning "" for a deletion
         * still removes the selected text, because the source is already empty, so deletions are
         * never blocked.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Works on the whole prospective text rather than only the typed characters, so the
            // limits apply to the field's total value.
            String allText = getAllText(source, dest, dstart, dend);
            String onlyDigitsPart = getOnlyDigitsPart(allText);

            // An empty result, such as deleting the last character, is accepted.
            if (allText.isEmpty())
                return null;

            double value;
            try {
                // Text with no parsable number, such as a lone ".", fails here and the edit is
                // dropped. Typing "." into an empty field is refused, while "0." is accepted.
                value = Double.parseDouble(onlyDigitsPart);
            } catch (NumberFormatException e) {
                return "";
            }

            return checkMaxValueRule(value, onlyDigitsPart);
        }

        /**
         * With mMax 35, "35" passes and "35.01" is refused.
         */
        private CharSequence checkMaxValueRule(double value, String onlyDigitsText) {

            if (value > mMax)
                return "";
            return handleInputRules(onlyDigitsText);
        }

        /**
         * With an integer limit of 2, "7" and "42" pass. "100" is refused when mMax allows it, for
         * example with a tank capacity of 120.
         */
        private CharSequence handleInputRules(String onlyDigitsText) {
            if (isDecimalDigit(onlyDigitsText)) {
                return checkRuleForDecimalDigits(onlyDigitsText);
            }
            return checkRuleForIntegerDigits(onlyDigitsText.length());
        }

        private boolean isDecimalDigit(String onlyDigitsText) {
            return onlyDigitsText.contains(DOT);

        }

        /**
         * The substring runs from the dot up to, but not including, the last character, so its
         * length equals the number of digits after the dot. "12.34" gives ".3", length 2, which is
         * accepted with a limit of 2. "12.345" gives ".34", length 3, which is refused.
         */
        private CharSequence checkRuleForDecimalDigits(String onlyDigitsPart) {
            if(onlyDigitsPart.substring(onlyDigitsPart.indexOf(DOT), onlyDigitsPart.length() - 1).length() > mMaxDigitsAfterLength)
                return "";
            return null;
        }

        /**
         * Counts every character of the digits-only text against the integer limit, since this
         * path runs only when there is no dot.
         */
        private CharSequence checkRuleForIntegerDigits(int allTextLength) {
            if (allTextLength > mMaxIntegerDigitsLength)
                return "";
            return null;
        }

        /**
         * Drops characters outside the bracketed class, such as letters, spaces and commas, before
         * parsing. For example, "1,5" becomes "15".
         */
        private String getOnlyDigitsPart(String text) {
            return text.replaceAll("[^0-9?!\\.]","");
        }

        private String getAllText(CharSequence source, Spanned dest, int dstart, int dend) {

            // An empty field yields the typed text, so the first edit is checked too. Typed text
            // replaces the selection it is typed over. An edit with an empty source is a
            // deletion, and the text is rebuilt with one character removed.
            return !(dest.toString().isEmpty()) ? !source.toString().isEmpty()
                    ? new StringBuilder(dest).replace(dstart, dend, source.toString()).toString()
                    : deleteCharAtIndex(dest, dstart)
                    : source.toString();
        }

        /**
         * Deleting at index 1 of "12.5" gives "1.5", which then goes through the same value and
         * digit checks.
         */
        private String deleteCharAtIndex(Spanned dest, int dstart) {
            StringBuilder current = new StringBuilder(dest);
            current.deleteCharAt(dstart);
            return current.toString();
        }
    }
}
