/*
 * Foreground location service that adds trip distance, current and top speed, and idle time to a
 * TripState. The state comes from whichever speedometer fragment the "Speedometer" setting
 * selects. onCreate posts the ongoing notification first, then asks the GPS provider for updates
 * every 500 ms. Each update in onLocationChanged changes the state only while the trip is running,
 * then calls GpsServiceUpdater.update. Distance is measured from an anchor point that moves only
 * when a new location lies farther away than its own accuracy. A zero-speed update starts a
 * StopWaitTask, which counts whole seconds until the speed rises and adds them to idleSeconds.
 */
package com.dratara.speedometer.tripmanager.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.dratara.speedometer.tripmanager.GpsServiceUpdater;
import com.dratara.speedometer.tripmanager.R;
import com.dratara.speedometer.tripmanager.activities.HomeActivity;
import com.dratara.speedometer.tripmanager.fragments.analog.FragmentAnalog;
import com.dratara.speedometer.tripmanager.fragments.digital.FragmentDigital;
import com.dratara.speedometer.tripmanager.fragments.map.FragmentMap;

import java.lang.ref.WeakReference;

import settings.AppSettings;
import trip.TripState;

public class GpsServices extends Service implements LocationListener, GpsStatus.Listener {
    public LocationManager locationManager;
    public PendingIntent activityIntent;
    public TripState tripState;
    public GpsServiceUpdater tracker;
    /**
     * Reused scratch Location; its coordinates are overwritten with the anchor before each
     * distance measurement.
     */
    public Location lastLocation = new Location("last");
    public double longitude = 0.0;
    public double latitude = 0.0;
    /**
     * Anchor that distance is measured from. It is taken from the first update after
     * tripState.anchorPending is raised and moves each time distance is added.
     */
    public double anchorLongitude = 0.0;
    public double anchorLatitude = 0.0;
    public GnssStatus.Callback gnssCallback;

    @Override
    public void onLocationChanged(Location location) {
        // The setting is matched by hash and then by equals. Any other string leaves c unmatched
        // and falls through to the digital fragment's state, the same as the default "digital".
        String speedometer = AppSettings.getPrefs().getString("Speedometer", "digital");
        char c = 65535;
        switch (speedometer.hashCode()) {
            case -1413355280:
                if (speedometer.equals("analog"))
                    c = 2;
                break;
            case 107868:
                if (speedometer.equals("map"))
                    c = 3;
                break;
            case 1660481048:
                if (speedometer.equals("digital"))
                    c = 1;
                break;
        }
        if (c == 2) {
            this.tripState = FragmentAnalog.tripState;
        } else if (c == 3) {
            this.tripState = FragmentMap.tripState;
        } else {
            this.tripState = FragmentDigital.tripState;
        }
        // With no state from the chosen fragment, the update is ignored.
        if (this.tripState != null) {
            try {
                // A new GpsServiceUpdater is made on every update, even when the trip is not
                // running.
                this.tracker = new GpsServiceUpdater();
                if (!this.tripState.running) {
                    return;
                }
                this.latitude = location.getLatitude();
                this.longitude = location.getLongitude();
                // The first update after the anchor is requested becomes the anchor, so its
                // distance to itself is 0 and nothing is added for it.
                if (this.tripState.anchorPending) {
                    this.anchorLatitude = this.latitude;
                    this.anchorLongitude = this.longitude;
                    this.tripState.anchorPending = false;
                }
                this.lastLocation.setLatitude(this.anchorLatitude);
                this.lastLocation.setLongitude(this.anchorLongitude);
                double distanceInMeters = this.lastLocation.distanceTo(location);
                // Movement counts only when it exceeds the update's accuracy radius. With accuracy
                // 8 m, a point 5 m from the anchor adds nothing and keeps the anchor; a later
                // point 12 m away adds 12 m and becomes the new anchor. Small moves thus add up
                // against the anchor until they pass the radius.
                if (location.getAccuracy() < distanceInMeters) {
                    this.tripState.distance += distanceInMeters;
                    this.anchorLatitude = this.latitude;
                    this.anchorLongitude = this.longitude;
                }
                if (location.hasSpeed()) {
                    double speedInMetersPerSecond = location.getSpeed();
                    // getSpeed is in m/s, so 10 m/s times 3.6 gives 36 km/h.
                    double kilometersPerHour = speedInMetersPerSecond * 3.6d;
                    this.tripState.speedKmh = kilometersPerHour;
                    if (kilometersPerHour > this.tripState.maxSpeedKmh) {
                        this.tripState.maxSpeedKmh = kilometersPerHour;
                    }
                    // A wait task starts only for a speed of exactly 0. If it cannot be started,
                    // the failure is logged and the update is still processed.
                    if (location.getSpeed() == 0.0f) {
                        try {
                            new StopWaitTask(this).execute((Object[]) new Void[0]);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reached only for running trips, after the state has changed, because the early
                // return above skips it.
                this.tracker.update();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @SuppressLint({"MissingPermission"})
    @Override
    public void onCreate() {
        startTripNotification();
        this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                try {
                    // A 500 ms minimum interval and a 0 m minimum distance deliver every update
                    // the GPS provider gives, whatever the movement. Without the permission no
                    // updates are requested and the service only shows its notification.
                    this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0.0f, this);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        } else if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0.0f, this);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The GNSS callback's overrides only pass through to the defaults, so registering it
            // leaves the trip data unaffected.
            this.gnssCallback = new GnssStatus.Callback() {
                @Override
                public void onStarted() {
                    super.onStarted();
                }

                @Override
                public void onStopped() {
                    super.onStopped();
                }

                @Override
                public void onFirstFix(int ttffMillis) {
                    super.onFirstFix(ttffMillis);
                }

                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {
                    super.onSatelliteStatusChanged(status);
                }
            };

            try {
                locationManager.registerGnssStatusCallback(gnssCallback);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Background wait that measures how long the speed stays at zero. It holds the service weakly,
     * so a queued task does not keep a destroyed service alive.
     */
    public static class StopWaitTask extends AsyncTask {
        public WeakReference<GpsServices> serviceReference;
        public int waitedSeconds = 0;

        public StopWaitTask(GpsServices service) {
            serviceReference = new WeakReference<>(service);
        }

        @Override
        public Object doInBackground(Object[] params) {
            GpsServices service = serviceReference.get();
            try {
                // Polls once a second while speedKmh stays 0, and a later update with speed ends
                // the loop. If the service or its state is gone, the NullPointerException ends the
                // wait early.
                while (service.tripState.speedKmh == 0.0d) {
                    Thread.sleep(1000);
                    waitedSeconds++;
                }
                return "return object when task is finished";
            } catch (InterruptedException | NullPointerException e) {
                return "The sleep operation failed";
            }
        }

        @Override
        public void onPostExecute(Object result) {
            try {
                // Runs on the main thread after the wait; a 7-second stop adds 7 to idleSeconds.
                // Seconds counted before an interruption are still added.
                serviceReference.get().tripState.idleSeconds += waitedSeconds;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Listeners are removed only while the permission is still granted, matching the
        // permission check in onCreate.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.locationManager.removeUpdates(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                this.locationManager.unregisterGnssStatusCallback(this.gnssCallback);
            }
        }
        // Passing true removes the ongoing notification together with the foreground state.
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onGpsStatusChanged(int event) {
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Swiping the app away from recents also ends GPS tracking.
        this.stopSelf();
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    public final void startTripNotification() {
        // Request code 95 with FLAG_UPDATE_CURRENT reuses one PendingIntent that opens
        // HomeActivity from the notification.
        this.activityIntent = PendingIntent.getActivity(this, 95, new Intent(this, HomeActivity.class), Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        Context context = this.getBaseContext();
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, "Trip GPS Speedometer");
        } else {
            builder = new Notification.Builder(this.getBaseContext());
        }
        // PRIORITY_MIN takes effect before Android 8.0; from 8.0 on, the channel's low importance
        // governs instead.
        builder.setContentTitle("Trip GPS Speedometer").setContentText("Route in process").setContentIntent(activityIntent).setSmallIcon(R.mipmap.ic_launcher_foreground).setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher_foreground)).setPriority(Notification.PRIORITY_MIN).setDefaults(Notification.DEFAULT_ALL).setShowWhen(true).setOngoing(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = this.getPackageName();
            // SensorListener uses the same channel id, the package name, so both notifications
            // share one channel.
            NotificationChannel channel = new NotificationChannel(channelId, "Trip GPS Speedometer", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Route in process");
            channel.setImportance(NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null);
            NotificationManager notificationManager = this.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
                // This channel id replaces the one passed to the builder, so the notification
                // posts to the package-named channel. With no NotificationManager, the builder
                // keeps "Trip GPS Speedometer".
                builder.setChannelId(this.getPackageName());
            }
        }
        // Id 1 keeps this notification apart from SensorListener's id 9. Calling again with the
        // same id updates it in place.
        startForeground(1, builder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startTripNotification();
        // With START_NOT_STICKY, the system does not recreate the service after its process is
        // killed; it stays stopped until it is started again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
