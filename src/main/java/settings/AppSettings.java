/*
 * Static accessors over one private preferences file, looked up afresh through App's context on
 * every call. Each getter reads storage directly, and each setter writes with apply, which commits
 * in the background. Some settings translate between the values callers use and the stored forms,
 * and some setters write related keys together. Other code also uses getPrefs directly with raw
 * keys such as "goal" and "traffic", so key names must stay in step everywhere.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratara.speedometer.tripmanager.App;

/**
 * The app's settings, in the one preferences file both settings screens use. Each setting keeps
 * the key and value form of the older screens, so both versions read the same value.
 */
public final class AppSettings {
    /**
     * OlderSplashAndSettingsTest uses this file name literally, so renaming it breaks that test's
     * reads.
     */
    public static final String PREFERENCES = "speedometer_preferences";

    private AppSettings() {
    }

    public static SharedPreferences getPrefs() {
        // App.getContext() must return a context before any setting is touched. The preferences
        // object is fetched again on every call rather than kept.
        return App.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean isDarkTheme() {
        // Dark is the default when nothing is stored.
        return getPrefs().getBoolean("darkMode", true);
    }

    /** Each theme has its own colour pair, so the display and background colours go back to its defaults. */
    public static void setDarkTheme(boolean darkTheme) {
        // All three keys go through one editor, so they are applied together. For example, false
        // stores darkMode false, bgColor "skin" and displayColor "burgundy", overwriting any
        // colour picked before.
        getPrefs().edit().putBoolean("darkMode", darkTheme)
                .putString("bgColor", darkTheme ? "black" : "skin")
                .putString("displayColor", darkTheme ? "red" : "burgundy").apply();
    }

    public static void setDisplayColor(String color) {
        getPrefs().edit().putString("displayColor", color).apply();
    }

    public static void setBackgroundColor(String color) {
        getPrefs().edit().putString("bgColor", color).apply();
    }

    /** "car", "bike" or "walk". */
    public static String getVehicleMode() {
        // Car is the default when nothing is stored.
        return getPrefs().getString("mode", "car");
    }

    public static void setVehicleMode(String mode) {
        getPrefs().edit().putString("mode", mode).apply();
    }

    public static int getCarSpeedLimit() {
        return getPrefs().getInt("carMaxSpeed", 120);
    }

    public static int getBikeSpeedLimit() {
        return getPrefs().getInt("bikeMaxSpeed", 100);
    }

    public static int getWalkSpeedLimit() {
        return getPrefs().getInt("walkMaxSpeed", 10);
    }

    /** Stores the limit of the given mode; any mode other than car and bike is walking. */
    public static void setSpeedLimit(String mode, int limit) {
        // For example, "bike" writes bikeMaxSpeed, while null or any unknown mode writes
        // walkMaxSpeed.
        String key = "car".equals(mode) ? "carMaxSpeed" : "bike".equals(mode) ? "bikeMaxSpeed" : "walkMaxSpeed";
        getPrefs().edit().putInt(key, limit).apply();
    }

    /** "MPH", "KMH" or "MPS", stored as the older screens' "miles_per_hour", "kilometers_per_hour", "meters_per_second". */
    public static String getSpeedUnit() {
        // A missing or unknown stored value falls through to KMH. For example, stored
        // "miles_per_hour" returns "MPH".
        String unit = getPrefs().getString("speed_unit", "kilometers_per_hour");
        return "miles_per_hour".equals(unit) ? "MPH" : "meters_per_second".equals(unit) ? "MPS" : "KMH";
    }

    public static void setSpeedUnit(String unit) {
        // The reverse mapping. Any unit other than MPH or MPS, including null, is stored as
        // kilometers_per_hour, so the getter then returns KMH.
        String stored = "MPH".equals(unit) ? "miles_per_hour" : "MPS".equals(unit) ? "meters_per_second" : "kilometers_per_hour";
        getPrefs().edit().putString("speed_unit", stored).apply();
    }

    public static boolean isTurnSpeedAlarmOn() {
        return getPrefs().getBoolean("speedAlarm", true);
    }

    public static void setTurnSpeedAlarm(boolean on) {
        getPrefs().edit().putBoolean("speedAlarm", on).apply();
    }

    public static void setFuelCapacity(int litres) {
        getPrefs().edit().putInt("fuelCapacity", litres).apply();
    }

    public static void setCurrentFuel(float litres) {
        getPrefs().edit().putFloat("currentFuel", litres).apply();
    }

    /** The defaults of every setting on the settings screens; the mileage keeps its value. */
    public static void resetToDefaults() {
        // Everything goes through one editor, so all defaults are applied together. The limits
        // match the getters' defaults of 120, 100 and 10. Keys not listed here, such as steps,
        // goal, traffic and the trip state, keep their values.
        getPrefs().edit().putString("mode", "car").putString("speed_unit", "kilometers_per_hour")
                .putInt("carMaxSpeed", 120).putInt("bikeMaxSpeed", 100).putInt("walkMaxSpeed", 10)
                .putFloat("tyreSize", 14).putInt("tyreSizeIndex", 3)
                .putInt("fuelCapacity", 35).putFloat("currentFuel", 0)
                .putBoolean("speedAlarm", true).putBoolean("darkMode", true)
                .putString("bgColor", "black").putString("displayColor", "red").apply();
    }

    /** "digital", "analog" or "map": the screen whose trip GpsServices feeds. */
    public static void setCurrentScreen(String screen) {
        // The key is "Speedometer", unlike the method's name.
        getPrefs().edit().putString("Speedometer", screen).apply();
    }

    /** A trip has been started and not saved, so a rebuilt screen resumes it. */
    public static boolean isTripRunning() {
        return getPrefs().getBoolean("tripRunning", false);
    }

    public static void setTripRunning(boolean running) {
        getPrefs().edit().putBoolean("tripRunning", running).apply();
    }

    /** The unsaved trip was paused by the user, so a rebuilt screen shows it paused. */
    public static boolean isTripPaused() {
        return getPrefs().getBoolean("tripPaused", false);
    }

    public static void setTripPaused(boolean paused) {
        getPrefs().edit().putBoolean("tripPaused", paused).apply();
    }

    /** The current trip as JSON, shared by the three speedometer screens. */
    public static String loadTripStateJson() {
        // Returns an empty string when no trip has been saved, which callers must handle before
        // parsing.
        return getPrefs().getString("tripState", "");
    }

    public static void saveTripState(String json) {
        getPrefs().edit().putString("tripState", json).apply();
    }

    /** The trip's name when no start address was found. */
    public static String getTripName() {
        return getPrefs().getString("tripName", "Unknown");
    }

    /** Whether GpsServices was left running by the speedometer screens. */
    public static void setServiceRunning(boolean running) {
        getPrefs().edit().putBoolean("serviceRunning", running).apply();
    }

    /** Step counting is on: SensorListener counts only then. */
    public static boolean isTracking() {
        return getPrefs().getBoolean("tracking", false);
    }

    public static void setTracking(boolean tracking) {
        getPrefs().edit().putBoolean("tracking", tracking).apply();
    }

    /** Today's steps. */
    public static int getBaseStepCount() {
        // Returns zero when unset.
        return getPrefs().getInt("steps", 0);
    }

    public static void saveStepCount(int steps) {
        getPrefs().edit().putInt("steps", steps).apply();
    }
}
