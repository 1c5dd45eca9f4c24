/*
 * Covers step counting, from the pedometer page's button through SensorListener to its foreground
 * notification, and the boot and daily-reset receivers. @Before adds a step-counter sensor to the
 * SensorManager shadow so SensorListener can register for it, and step sends one cumulative
 * reading to every listener. Counting is switched on either through PedometerTabFragment's button,
 * whose start intent is consumed before the service is built by hand, or by setting the tracking
 * flag and building the service directly. The ServiceController is kept so @After can destroy the
 * service.
 */
package com.dratara.speedometer.tripmanager.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.dratara.speedometer.tripmanager.R;
import com.dratara.speedometer.tripmanager.activities.MainActivity;
import com.dratara.speedometer.tripmanager.fragments.PedometerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import pedometer.PedometerTabFragment;
import profile.ProfileTabFragment;
import settings.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Step counting from the pedometer page through SensorListener to the widget. */
@RunWith(RobolectricTestRunner.class)
public class PedometerTest {
    private Application app;
    private SensorManager sensors;
    private ServiceController<SensorListener> service;

    @Before
    public void stepSensor() {
        app = RuntimeEnvironment.getApplication();
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Without this added sensor, getDefaultSensor(TYPE_STEP_COUNTER) has nothing to return.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
    }

    /**
     * total is a running counter reading, as a step counter reports it, not a per-event step
     * count.
     */
    private void step(float total) {
        Sensor counter = sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{total}).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Navigates to the pedometer destination and, for the profile, selects tab 1. It then returns
     * the first fragment of the requested type among those in the activity's own fragment manager.
     */
    private <T extends Fragment> T pedometerTab(MainActivity activity, Class<T> type) {
        activity.navController.navigate(R.id.pedometerFragment);
        shadowOf(Looper.getMainLooper()).idle();
        if (type == ProfileTabFragment.class) {
            NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
            PedometerFragment pedometer = (PedometerFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
            pedometer.tabLayout.getTabAt(1).select();
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // Fails the test when no fragment of that type was found.
        throw new AssertionError("no " + type.getSimpleName());
    }

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    private void startSensorListener() {
        // startCommand(0, 1) delivers onStartCommand with flags 0 and start id 1 after create.
        service = Robolectric.buildService(SensorListener.class).create().startCommand(0, 1);
    }

    private void startedSensorListener() {
        // The UI's start intent is consumed first, then the service is built by hand, because
        // Robolectric does not run services from startService.
        assertEquals(SensorListener.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        startSensorListener();
    }

    @Test
    public void stepsCountTheRiseOfEachReadingWhileCountingIsOnAndNotWhileItIsOff() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        PedometerTabFragment tab = pedometerTab(activity, PedometerTabFragment.class);
        tab.startPause.performClick();
        assertTrue(AppSettings.isTracking());
        startedSensorListener();

        step(5000);
        step(5003);
        step(5004);
        // 5000 is the first reading and only sets the baseline. The rises 3, 1 and 6 add up to 10
        // steps.
        step(5010);

        assertEquals(10, AppSettings.getBaseStepCount());
        assertEquals("10", tab.steps.getText().toString());

        tab.startPause.performClick();
        assertEquals(SensorListener.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        step(5020);
        // After the second click stops counting, a reading 10 higher leaves the total at 10.
        assertEquals(10, AppSettings.getBaseStepCount());
    }

    @Test
    public void afterARebootTheCountGoesOnFromTheStoredSteps() {
        // With IsFirstTime false the stored 1200 is carried over. The readings start low, as after
        // a reboot: 50 sets the baseline and 52 adds 2, giving 1202.
        AppSettings.getPrefs().edit().putBoolean("IsFirstTime", false).apply();
        AppSettings.saveStepCount(1200);
        AppSettings.setTracking(true);
        startSensorListener();

        step(50);
        step(52);

        assertEquals(1202, AppSettings.getBaseStepCount());
    }

    @Test
    public void theProfileGoalReachesTheNotification() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ProfileTabFragment profile = pedometerTab(activity, ProfileTabFragment.class);
        profile.goalInput.setText("10");
        profile.getView().findViewById(R.id.saveGoal).performClick();
        // Tracking is switched on after the goal is saved and before the service is created.
        AppSettings.setTracking(true);

        startSensorListener();
        step(100);
        step(101);
        step(102);

        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // A goal of 10, minus the 2 steps counted from readings 100, 101 and 102, leaves "8 steps
        // to go".
        assertEquals("8 steps to go", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void theDailyResetStartsTheRunningCountAgainFromZero() {
        AppSettings.setTracking(true);
        startSensorListener();
        step(100);
        step(101);
        step(102);
        assertEquals(2, AppSettings.getBaseStepCount());

        new StepsUpdateReceiver().onReceive(app, new Intent());
        // The reset zeroes the stored count but keeps the last reading of 102, so the reading 103
        // that follows counts as 1 step.
        assertEquals(0, AppSettings.getBaseStepCount());
        step(103);
        assertEquals(1, AppSettings.getBaseStepCount());
    }

    @Test
    public void bootArmsTheDailyResetAndStartsCounting() {
        AppSettings.setTracking(true);
        // With tracking on, the boot broadcast both starts SensorListener and schedules an alarm.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        startedSensorListener();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
