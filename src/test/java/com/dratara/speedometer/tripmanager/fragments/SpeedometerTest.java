/*
 * Tests the speedometer screen inside MainActivity and provides the static helpers that
 * AnalogAndMapTest reuses. open builds MainActivity, navigates to the speedometer destination and,
 * for a mode other than digital, switches the bottom bar. feed moves the clock on by one second
 * and then pushes a GPS fix through the LocationManager shadow to every registered listener.
 * startedService checks that GpsServices was asked to start and then builds it, since Robolectric
 * does not start services from intents. Trip progress is read from the static tripState of
 * FragmentDigital or FragmentAnalog.
 */
package com.dratara.speedometer.tripmanager.fragments;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dratara.speedometer.tripmanager.DatabaseHelper;
import com.dratara.speedometer.tripmanager.R;
import com.dratara.speedometer.tripmanager.TripModel;
import com.dratara.speedometer.tripmanager.activities.MainActivity;
import com.dratara.speedometer.tripmanager.fragments.analog.FragmentAnalog;
import com.dratara.speedometer.tripmanager.fragments.digital.FragmentDigital;
import com.dratara.speedometer.tripmanager.fragments.map.FragmentMap;
import com.dratara.speedometer.tripmanager.service.GpsServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;

import settings.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The speedometer screen in MainActivity, fed fixes through the LocationManager. */
@RunWith(RobolectricTestRunner.class)
public class SpeedometerTest {
    static Application app;
    /**
     * The activity from the last open, kept so a test can reach its SpeedometerFragment later.
     */
    static MainActivity activity;

    @Before
    public void grantLocation() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Runs every main-looper task that is due now, without moving the clock, so posted UI work and
     * fragment transactions finish.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The tag is "digital", "analog" or "map". Digital needs no switch because it is what the
     * screen shows first, and any tag other than "analog" selects the map item. The unchecked cast
     * moves the type check to the caller's assignment.
     */
    static <T extends Fragment> T open(String tag) {
        activity = Robolectric.setupActivity(MainActivity.class);
        activity.navController.navigate(R.id.speedometerFragment);
        // Idling here commits the navigation before the SpeedometerFragment is looked up.
        idle();
        if (!tag.equals("digital")) {
            SpeedometerFragment speedometer = (SpeedometerFragment) MainActivityScreens.shown(activity);
            speedometer.bottomNav.setSelectedItemId(tag.equals("analog") ? R.id.navigation_analog : R.id.navigation_map);
            idle();
        }
        // The mode fragments are found by tag in the activity's own fragment manager.
        @SuppressWarnings("unchecked") T fragment = (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment;
    }

    /** A GPS fix 1 s after the last one, delivered to every registered listener. */
    static void feed(double latitude, float speed) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(13.0);
        fix.setSpeed(speed);
        fix.setAccuracy(3);
        fix.setTime(System.currentTimeMillis());
        // The fix is stamped before the clock moves on. Consecutive fixes are still exactly one
        // second apart, and each one reaches the listeners after that second has passed.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The shadow hands the fix to every listener registered for the GPS provider, both
        // GpsServices and the screen.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
    }

    static GpsServices startedService() {
        assertEquals(GpsServices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // This consumes the start intent, and fails if no service or a different one was started.
        // setupService then creates and starts a real GpsServices so it registers for location
        // updates.
        return Robolectric.setupService(GpsServices.class);
    }

    @Test
    public void aStartedTripFollowsTheFixesGpsServicesReceives() {
        FragmentDigital digital = open("digital");
        digital.binding.startRoute.performClick();
        startedService();

        feed(52.000, 10);
        feed(52.001, 20);
        // Three fixes 0.001° of latitude apart cover 2 × ~111 m, about 222 m, shown as "0.22" km.
        // The fastest fix, 20 m/s, sets both the readout and the maximum to 72 km/h.
        feed(52.002, 20);

        assertEquals("72", digital.binding.tvSpeed.getText().toString());
        assertEquals("0.22", digital.binding.distance.getText().toString());
        assertEquals(72, FragmentDigital.tripState.maxSpeedKmh, 0.01);
        // The distance is kept in metres and checked to within 1 m.
        assertEquals(222, FragmentDigital.tripState.distance, 1);
        assertTrue(AppSettings.isTripRunning());
    }

    @Test
    public void secondsAtZeroSpeedCountAsIdleTime() throws InterruptedException {
        FragmentDigital digital = open("digital");
        digital.binding.startRoute.performClick();
        startedService();

        feed(52.000, 0);
        // The sleeps let real wall-clock time pass between the zero-speed fix and the next one.
        // The assertion is a lower bound, which leaves room for timing slack.
        Thread.sleep(2500);
        feed(52.000, 5);
        Thread.sleep(1500);
        idle();

        assertTrue(FragmentDigital.tripState.idleSeconds >= 2);
    }

    @Test
    public void pauseStopsTheServiceAndResumeGoesOnFromThePausedTime() {
        FragmentDigital digital = open("digital");
        digital.binding.startRoute.performClick();
        startedService();
        // Setting elapsedMillis directly stands in for five seconds of driving without waiting.
        FragmentDigital.tripState.elapsedMillis = 5000;

        digital.binding.startRoute.performClick();
        assertTrue(digital.tripPaused);
        assertFalse(FragmentDigital.tripState.running);
        assertTrue(AppSettings.isTripPaused());
        // Pausing stops GpsServices. This line consumes the stop intent.
        assertEquals(GpsServices.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        digital.binding.startRoute.performClick();
        assertFalse(digital.tripPaused);
        assertTrue(FragmentDigital.tripState.running);
        // On resume the chronometer base is set 5000 ms before now, so the clock carries on from
        // five seconds, within 100 ms.
        assertEquals(5000, SystemClock.elapsedRealtime() - digital.binding.time.getBase(), 100);
        // Resuming starts GpsServices again, and this consumes that second start intent.
        startedService();
    }

    @Test
    public void savingWritesOneTripWithTheShownValuesAndClearsTheScreen() {
        FragmentDigital digital = open("digital");
        digital.binding.startRoute.performClick();
        startedService();
        feed(52.000, 10);
        feed(52.001, 10);
        // The distance shown before saving is kept, so it can be compared with the stored value
        // plus its " km" suffix.
        String distance = digital.binding.distance.getText().toString();

        digital.binding.stopRoute.performClick();
        idle();

        List<TripModel> trips = new DatabaseHelper(app).getTripHistoryRecords();
        assertEquals(1, trips.size());
        assertEquals(distance + " km", trips.get(0).getDistance());
        assertEquals("120 km/h", trips.get(0).getMax_speed());
        assertEquals("0", trips.get(0).getAvg_speed());
        // Saving resets the screen's readouts to "0".
        assertEquals("0", digital.binding.distance.getText().toString());
        assertEquals("0", digital.binding.tvSpeed.getText().toString());
        assertFalse(AppSettings.isTripRunning());
        assertFalse(FragmentDigital.tripState.running);
    }

    @Test
    public void theAlarmSoundsAboveTheSpeedLimitAndStopsBelowIt() {
        // Every media source is given a 1000 ms duration, so Robolectric's MediaPlayer shadow can
        // prepare the alarm sound instead of failing on an unknown source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        FragmentDigital digital = open("digital");

        // No trip is started, so the alarm check runs on any fix. With default settings, 40 m/s
        // (144 km/h) sets the alarm off, and 30 m/s (108 km/h) below it stops it.
        feed(52.000, 40);
        assertTrue(digital.alarmPlaying);
        assertTrue(digital.alarmPlayer.isPlaying());
        assertTrue(digital.alarmPlayer.isLooping());

        feed(52.001, 30);
        assertFalse(digital.alarmPlaying);
    }

    @Test
    public void satellitesComingBackResumeTheHaltedTrip() {
        FragmentDigital digital = open("digital");
        digital.binding.startRoute.performClick();
        startedService();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        shadowOf(locationManager).simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 1, 20, 10, 10, false, false, false, false, 0, false, 0).build());
        idle();
        assertFalse(FragmentDigital.tripState.running);
        assertEquals(View.VISIBLE, digital.binding.snackBar.getVisibility());

        shadowOf(locationManager).simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 1, 30, 10, 10, false, false, true, false, 0, false, 0).build());
        idle();
        assertEquals("1/1", digital.binding.satellite.getText().toString());
        assertTrue(FragmentDigital.tripState.running);
        assertFalse(digital.tripPaused);
        assertEquals(View.GONE, digital.binding.snackBar.getVisibility());
    }

    @Test
    public void theBottomBarSwitchesModesAndGpsServicesFeedsTheChosenOne() {
        FragmentAnalog analog = open("analog");
        assertNotNull(analog);
        // Opening a mode through the bottom bar stores it under "Speedometer".
        assertEquals("analog", AppSettings.getPrefs().getString("Speedometer", null));
        analog.binding.startRoute.performClick();
        startedService();
        feed(52.000, 10);
        feed(52.001, 10);
        // FragmentAnalog keeps its own static tripState. Two fixes 0.001° apart give about 111 m
        // there.
        assertEquals(111, FragmentAnalog.tripState.distance, 1);

        SpeedometerFragment speedometer = (SpeedometerFragment) MainActivityScreens.shown(activity);
        speedometer.bottomNav.setSelectedItemId(R.id.navigation_map);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("map") instanceof FragmentMap);
        // Switching to map both replaces the fragment under tag "map" and overwrites the stored
        // mode.
        assertEquals("map", AppSettings.getPrefs().getString("Speedometer", null));
    }
}
