/*
 * Runs the analog and map modes through the static helpers in SpeedometerTest: open the mode's
 * fragment, click start, take the GpsServices start intent and build the service, feed fixes, then
 * pause and stop. SpeedometerTest's own @Before does not run for this class, so grantLocation here
 * sets the shared static application those helpers read. Trip figures are checked on each
 * fragment's binding and in the row the stop button writes to DatabaseHelper.
 */
package com.dratara.speedometer.tripmanager.fragments;

import android.Manifest;
import android.view.View;
import android.widget.Chronometer;

import com.dratara.speedometer.tripmanager.DatabaseHelper;
import com.dratara.speedometer.tripmanager.TripModel;
import com.dratara.speedometer.tripmanager.fragments.analog.FragmentAnalog;
import com.dratara.speedometer.tripmanager.fragments.map.FragmentMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import settings.AppSettings;

import static com.dratara.speedometer.tripmanager.fragments.SpeedometerTest.feed;
import static com.dratara.speedometer.tripmanager.fragments.SpeedometerTest.idle;
import static com.dratara.speedometer.tripmanager.fragments.SpeedometerTest.open;
import static com.dratara.speedometer.tripmanager.fragments.SpeedometerTest.startedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The analog and map modes of the speedometer screen, fed fixes as the digital one is. */
@RunWith(RobolectricTestRunner.class)
public class AnalogAndMapTest {
    @Before
    public void grantLocation() {
        // Location permission is granted before any fragment opens, so the start button goes
        // straight to starting the trip.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // feed and startedService read this static field. Without this line they would see null or
        // an application from an earlier test.
        SpeedometerTest.app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theAnalogGaugeFollowsATripFromStartToSave() {
        FragmentAnalog analog = open("analog");
        // startRoute is a toggle: this click starts the trip and the next one pauses it.
        analog.binding.startRoute.performClick();
        startedService();
        feed(52.000, 10);
        // The two fixes are 0.001° of latitude apart at the same longitude, about 111 m, which
        // shows as "0.11" km. The last speed, 20 m/s × 3.6, gives the 72 km/h on the gauge.
        feed(52.001, 20);

        assertEquals(72, analog.binding.speedometer.getSpeed(), 0.01);
        assertEquals("0.11", analog.binding.distance.getText().toString());
        Chronometer clock = analog.binding.time;
        // The tick listener is called directly, once while the trip is running, to run its tick
        // logic.
        clock.getOnChronometerTickListener().onChronometerTick(clock);

        analog.binding.startRoute.performClick();
        assertTrue(analog.tripPaused);
        feed(52.002, 30);
        // A fix that arrives while paused leaves the gauge at 72, so paused fixes are not applied.
        assertEquals(72, analog.binding.speedometer.getSpeed(), 0.01);
        // Paused, the clock blinks: one of two ticks blanks it.
        clock.getOnChronometerTickListener().onChronometerTick(clock);
        // Which phase of the blink comes first is not fixed, so a second tick is given when the
        // first one left text showing.
        if (clock.getText().length() > 0) {
            clock.getOnChronometerTickListener().onChronometerTick(clock);
        }
        assertEquals("", clock.getText().toString());

        analog.binding.stopRoute.performClick();
        idle();
        // A new helper reads the row that the stop click saved once the looper went idle.
        List<TripModel> trips = new DatabaseHelper(RuntimeEnvironment.getApplication()).getTripHistoryRecords();
        assertEquals(1, trips.size());
        assertEquals("0.11 km", trips.get(0).getDistance());
        // Two seconds: each running feed moved the looper clock on by one second, and the feed
        // made while paused is not counted.
        assertEquals("00:00:02", trips.get(0).getDuration());
        assertEquals("120 km/h", trips.get(0).getMax_speed());
        assertFalse(AppSettings.isTripRunning());
    }

    @Test
    public void theMapScreenRunsATripWithoutAMap() {
        FragmentMap map = open("map");
        map.binding.startRoute.performClick();
        startedService();
        feed(52.000, 10);
        feed(52.001, 20);

        assertEquals("72", map.binding.tvSpeed.getText().toString());
        assertEquals("0.11", map.binding.distance.getText().toString());
        // "3 m" comes from the accuracy of 3 that feed puts on every fix.
        assertEquals("3 m", map.binding.accuracy.getText().toString());

        map.binding.startRoute.performClick();
        assertTrue(map.tripPaused);
        map.binding.stopRoute.performClick();
        idle();
        assertEquals(1, new DatabaseHelper(RuntimeEnvironment.getApplication()).getTripHistoryRecords().size());
        // After the save, the distance readout is reset to "0".
        assertEquals("0", map.binding.distance.getText().toString());
    }

    @Test
    public void theMapTypePanelStoresTheChosenType() {
        FragmentMap map = open("map");
        // The mapType button opens the panel. Each choice in it is written straight to the shared
        // preferences under "mapType" or "traffic".
        map.binding.mapType.performClick();
        assertEquals(View.VISIBLE, map.binding.mapTypeLayout.getVisibility());

        map.binding.terrainMapView.performClick();
        assertEquals("terrain", AppSettings.getPrefs().getString("mapType", null));
        map.binding.satelliteMapView.performClick();
        assertEquals("satellite", AppSettings.getPrefs().getString("mapType", null));
        map.binding.trafficView.performClick();
        // The default passed to getBoolean is false, so true proves the traffic click stored the
        // flag.
        assertTrue(AppSettings.getPrefs().getBoolean("traffic", false));
    }
}
