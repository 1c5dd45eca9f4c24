package settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratara.speedometer.tripmanager.App;

/**
 * The app's settings, in the one preferences file both settings screens use. Each setting keeps
 * the key and value form of the older screens, so both versions read the same value.
 */
public final class AppSettings {
    public static final String PREFERENCES = "speedometer_preferences";

    private AppSettings() {
    }

    public static SharedPreferences getPrefs() {
        return App.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean isDarkTheme() {
        return getPrefs().getBoolean("darkMode", true);
    }

    public static void setDarkTheme(boolean darkTheme) {
        getPrefs().edit().putBoolean("darkMode", darkTheme).apply();
    }
}
