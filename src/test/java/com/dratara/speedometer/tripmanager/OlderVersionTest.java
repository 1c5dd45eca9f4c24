/*
 * Drives SpeedometerActivity under Robolectric with fine location granted. Each test opens the
 * activity, picks a screen through the bottom navigation, presses its start button and starts
 * GpsServices by hand. It then pushes GPS fixes through the shadow LocationManager and reads the
 * screen's views, DigitalFragment.getData() or the trip records from DatabaseHelper. feed moves
 * the main looper's clock one second per fix and ticks the screen's Chronometer itself, so speeds,
 * distances and averages come from a fixed pace.
 */
package com.dratara.speedometer.tripmanager;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dratara.speedometer.tripmanager.ui.dashboard.DigitalFragment;
import com.dratara.speedometer.tripmanager.ui.home.AnalogFragment;
import com.dratara.speedometer.tripmanager.ui.notifications.MapFragment;
import com.github.anastr.speedviewlib.ImageSpeedometer;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import settings.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older version's SpeedometerActivity, its three screens and the root GpsServices. */
@RunWith(RobolectricTestRunner.class)
public class OlderVersionTest {
    /**
     * Set before each test; feed and tripOn use it to reach the LocationManager shadow and the
     * record of started services.
     */
    private Application app;

    @Before
    public void grantLocation() {
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity starts, since every test opens screens that use location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static void idleFor(long millis) {
        // Moves the paused main looper's clock forward and runs every task due in that span, which
        // is how posted delays and handlers get to fire here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens SpeedometerActivity past the digital screen's one-time refresh 2 s after its first start. */
    private static ActivityController<SpeedometerActivity> open() {
        ActivityController<SpeedometerActivity> controller = Robolectric.buildActivity(SpeedometerActivity.class).setup();
        idleFor(2500);
        return controller;
    }

    private static Fragment shown(SpeedometerActivity activity) {
        // The screen in front is whatever fragment the nav host container holds, read from the
        // activity's own fragment manager.
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    private static Fragment switchTo(SpeedometerActivity activity, int item) {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(item);
        // The short idle lets the fragment transaction started by the selection run before the
        // shown screen is read.
        idleFor(100);
        return shown(activity);
    }

    /** A fix 1 s after the last one; the screen's trip clock ticks then, as it does each second on a device. */
    private void feed(Fragment screen, double latitude, float speed) {
        // Only latitude changes between fixes: longitude stays at 13.0 and accuracy at 3 m, so the
        // latitude step is the whole distance.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(13.0);
        fix.setSpeed(speed);
        fix.setAccuracy(3);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The fix's timestamps are taken before this advance, and each call advances the looper 1
        // s, so consecutive fixes sit a second apart.
        idleFor(1000);
        Chronometer clock = screen.getView().findViewById(R.id.time);
        // Calls the tick listener directly, once per fix, so the screen's per-second work runs in
        // step with the fixes.
        clock.getOnChronometerTickListener().onChronometerTick(clock);
        // The shadow hands the fix to every listener registered for GPS; the 10 ms idle then runs
        // whatever those listeners post to the main thread.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idleFor(10);
    }

    private static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    /**
     * Starts a trip on the screen and lets the root GpsServices follow two fixes 111 m apart at 54
     * km/h, 1 s apart; the check sees the screen then. Saving writes the trip as shown, with an
     * average speed.
     */
    private void tripOn(Fragment screen, Runnable check) {
        screen.getView().findViewById(R.id.startRoute).performClick();
        idleFor(10);
        // startService under Robolectric only records the intent, so the test checks that it named
        // GpsServices and then creates and starts the service itself.
        assertEquals(GpsServices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Robolectric.setupService(GpsServices.class);

        // 15 m/s is 54 km/h (15 × 3.6), the figure the checks expect; the second fix lies 0.001°
        // further north.
        feed(screen, 52.000, 15);
        feed(screen, 52.001, 15);

        check.run();
        String distance = text(screen, R.id.distance);
        // 0.001° of latitude is about 111.2 m (roughly 111,195 m per degree), held here to within
        // 0.1 m.
        assertEquals(111.2, Double.parseDouble(distance), 0.1);

        screen.getView().findViewById(R.id.refresh).performClick();
        idleFor(10);
        List<TripModel> trips = new DatabaseHelper(app).getTripHistoryRecords();
        assertEquals(1, trips.size());
        // The saved record must carry exactly the text the screen showed, followed by a space and
        // m.
        assertEquals(distance + " m", trips.get(0).getDistance());
        // Only the first word of the stored average speed is compared, so its unit doesn't matter.
        assertNotEquals("0", trips.get(0).getAvg_speed().split(" ")[0]);
    }

    @Test
    public void speedometerActivityShowsTheDigitalScreenFirstAndSwitchesToTheOthers() {
        SpeedometerActivity activity = open().get();
        assertTrue(shown(activity) instanceof DigitalFragment);
        assertTrue(switchTo(activity, R.id.navigation_analog) instanceof AnalogFragment);
        assertTrue(switchTo(activity, R.id.navigation_map) instanceof MapFragment);
    }

    @Test
    public void aDigitalTripIsFollowedAndSaved() {
        Fragment digital = shown(open().get());
        tripOn(digital, () -> {
            assertEquals("54", text(digital, R.id.tvSpeed));
            assertNotEquals("0", text(digital, R.id.averageSpeed));
        });
    }

    @Test
    public void anAnalogTripTurnsTheGaugeAndIsSaved() {
        Fragment analog = switchTo(open().get(), R.id.navigation_analog);
        ImageSpeedometer gauge = analog.getView().findViewById(R.id.imageSpeedometer);
        tripOn(analog, () -> assertEquals(54, gauge.getSpeed(), 0.01));
    }

    @Test
    public void aMapTripIsFollowedAndSaved() {
        Fragment map = switchTo(open().get(), R.id.navigation_map);
        tripOn(map, () -> assertTrue(text(map, R.id.currentSpeed).startsWith("54")));
    }

    @Test
    public void aStopIsCountedOnceWhileZeroSpeedFixesGoOnArriving() throws InterruptedException {
        Fragment digital = shown(open().get());
        digital.getView().findViewById(R.id.startRoute).performClick();
        Robolectric.setupService(GpsServices.class);
        // Three zero-speed fixes at the same spot, one second apart, form the stop before the
        // moving fix.
        feed(digital, 52.000, 0);
        feed(digital, 52.000, 0);
        feed(digital, 52.000, 0);
        // Real time passes here in addition to the looper's idled time, both before and after the
        // moving fix.
        Thread.sleep(1500);
        feed(digital, 52.001, 15);
        Thread.sleep(1500);
        idleFor(10);

        Data data = DigitalFragment.getData();
        // The test passes only if getAverageSpeedMotion exceeds getAverageSpeed once the stop and
        // the moving fix are in.
        assertTrue(data.getAverageSpeedMotion() > data.getAverageSpeed());
    }

    @Test
    @Config(shadows = GeocoderShadow.class)
    public void eachSavedTripKeepsItsOwnStartAddress() {
        for (int item : new int[]{R.id.navigation_analog, R.id.navigation_map}) {
            // Each screen gets a fresh activity from open(), and both of its trips run back to
            // back on it.
            Fragment screen = switchTo(open().get(), item);
            for (String street : new String[]{"First Street", "Second Street"}) {
                // The shadow geocoder answers with this street when the trip starts and with Stop
                // Street before it is saved, so the stored start address must be the one looked up
                // at start.
                GeocoderShadow.street = street;
                screen.getView().findViewById(R.id.startRoute).performClick();
                feed(screen, 52.000, 15);
                idleFor(3000);
                GeocoderShadow.street = "Stop Street";
                screen.getView().findViewById(R.id.refresh).performClick();
                idleFor(10);
                List<TripModel> trips = new DatabaseHelper(app).getTripHistoryRecords();
                // The database keeps every trip saved during this test, so the newest one is the
                // last in the list.
                assertEquals(street, trips.get(trips.size() - 1).getStart_loc());
            }
        }
    }

    @Test
    public void inMilesPerHourTheLimitShowsAsTheAlarmComparesIt() {
        // With MPH set, the default car limit must still show as 120 on both the digital and the
        // map screen.
        AppSettings.setSpeedUnit("MPH");
        SpeedometerActivity activity = open().get();
        for (int item : new int[]{R.id.navigation_digital, R.id.navigation_map}) {
            Fragment screen = switchTo(activity, item);
            screen.getView().findViewById(R.id.startRoute).performClick();
            Robolectric.setupService(GpsServices.class);
            feed(screen, 52.000, 15);
            assertEquals("120", text(screen, R.id.tvMaxSpeed));
        }
    }

    @Test
    public void theLocationCheckUpdatesEndWithTheScreen() {
        ActivityController<SpeedometerActivity> controller = open();
        switchTo(controller.get(), R.id.navigation_analog);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Showing the analog screen registers at least one location listener with the manager.
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        controller.pause().stop().destroy();
        // Pausing, stopping and destroying the activity must remove every one of them.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aTripSurvivesARebuildThroughTheStoredJson() {
        ActivityController<SpeedometerActivity> controller = open();
        Fragment digital = shown(controller.get());
        digital.getView().findViewById(R.id.startRoute).performClick();
        Robolectric.setupService(GpsServices.class);
        feed(digital, 52.000, 15);
        feed(digital, 52.001, 15);
        // Distance after two fixes, kept to compare with the value read after the rebuild.
        double distance = DigitalFragment.getData().getDistance();

        controller.recreate();
        // Six seconds on the looper give the rebuilt activity and its screens time to restore the
        // trip before it is read.
        idleFor(6000);

        assertEquals(distance, DigitalFragment.getData().getDistance(), 0.01);
        assertTrue(DigitalFragment.getData().isRunning());
    }
}
