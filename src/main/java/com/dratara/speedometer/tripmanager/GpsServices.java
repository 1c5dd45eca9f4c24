/*
 * Runs as a foreground service that asks for GPS fixes at a 500 ms minimum interval and feeds them
 * into the trip Data held by whichever speedometer fragment the saved preference selects. Each fix
 * adds distance once the movement is larger than the fix's accuracy and stores the speed in km/h.
 * When the speed reaches zero, a background counter starts; GpsServiceUpdater.update() is then
 * called. Listeners are registered in onCreate and removed in onDestroy, and the service stops
 * itself when its task is removed.
 */
package com.dratara.speedometer.tripmanager;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dratara.speedometer.tripmanager.ui.dashboard.DigitalFragment;
import com.dratara.speedometer.tripmanager.ui.home.AnalogFragment;
import com.dratara.speedometer.tripmanager.ui.notifications.MapFragment;

import java.lang.ref.WeakReference;

public class GpsServices extends Service implements LocationListener, GpsStatus.Listener {
    /**
     * Reused holder for the last committed point; only its latitude and longitude are set before
     * each distance measurement.
     */
    Location lastlocation = new Location("last");
    GpsServiceUpdater gpsServiceUpdater;
    double currentLon = 0;
    double currentLat = 0;
    /**
     * The point that distance was last counted from; it moves only when a step is added to the
     * distance.
     */
    double lastLon = 0;
    double lastLat = 0;
    GnssStatus.Callback mGnssStatusCallback;
    PendingIntent contentIntent;
    private LocationManager mLocationManager;
    /**
     * Fetched again from the selected fragment on every fix, and read by the stop counter on its
     * background thread.
     */
    Data data;
    /**
     * Kept so that a new stop counter can check whether the previous one has finished.
     */
    isStillStopped stopTimer;

    @Override
    public void onCreate() {
        // The service is being created
        Intent notificationIntent = new Intent(this, SpeedometerActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Lets the notification open SpeedometerActivity; the flags bring an existing instance
        // forward instead of stacking a new one.
        contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        // The notification is posted and the service put in the foreground before any location
        // work starts.
        updateNotification();
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);


        // Without fine location permission no listener is registered, so the service stays in the
        // foreground but receives no fixes.
        if (ContextCompat.checkSelfPermission(GpsServices.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {


            mLocationManager.addGpsStatusListener(GpsServices.this);
            // A 0 m minimum distance means fixes arrive even while standing still, which the stop
            // counter relies on.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0, GpsServices.this);


        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Registered on Android N and later; each override only calls through to the base
            // class.
            mGnssStatusCallback = new GnssStatus.Callback() {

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
            // A failed registration is logged, and the service keeps running on the location
            // listener alone.
            try {
                mLocationManager.registerGnssStatusCallback(mGnssStatusCallback);
            } catch (RuntimeException throwable) {
                throwable.printStackTrace();
            }

        }
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        // A missing preference defaults to digital, and any value other than digital or analog
        // selects the map fragment's Data.
        String speedometerVersion = getSharedPreferences("speedometer_preferences", Context.MODE_PRIVATE).getString("speedometer", "digital");
        if (speedometerVersion.equals("digital"))
            data = DigitalFragment.getData();
        else if (speedometerVersion.equals("analog"))
            data = AnalogFragment.getData();
        else
            data = MapFragment.getData();


        // When the fragment gives no Data, the fix is dropped.
        if (data != null){
            try {
                gpsServiceUpdater = new GpsServiceUpdater();
                // While the trip is not running, the fix is ignored before the stored points
                // change.
                if (!data.isRunning())
                    return;
                currentLat = location.getLatitude();
                currentLon = location.getLongitude();
                // On the first fix the last point is set to the current one, so the measured
                // distance is zero and nothing is added.
                if (data.isFirstTime()) {
                    lastLat = currentLat;
                    lastLon = currentLon;
                    data.setFirstTime(false);
                }
                lastlocation.setLatitude(lastLat);
                lastlocation.setLongitude(lastLon);
                double distance = lastlocation.distanceTo(location);
                // With an 8 m accuracy, a 5 m step is skipped and the last point stays put, while
                // a 12 m step is added and becomes the new last point. Small jitter therefore
                // builds up until it clears the accuracy radius.
                if (location.getAccuracy() < distance) {
                    data.addDistance(distance);
                    lastLat = currentLat;
                    lastLon = currentLon;
                }

                if (location.hasSpeed()){
                    // getSpeed is in metres per second; times 3.6 gives km/h, so 10 m/s is stored
                    // as 36.
                    data.setCurSpeed( 3.6 * location.getSpeed());
                    // A zero-speed fix starts a task only when none is counting, so the one stop
                    // is counted once and no queued task overwrites it with zero.
                    if (location.getSpeed() == 0 && (stopTimer == null || stopTimer.getStatus() == AsyncTask.Status.FINISHED))
                        try {
                            (stopTimer = new isStillStopped(this)).execute();
                        } catch (RuntimeException throwable) {
                            throwable.printStackTrace();
                        }
                }
                // The updater is created fresh on each fix, and a failure in update is logged
                // without undoing the distance and speed already stored.
                try {
                    gpsServiceUpdater.update();
                } catch (RuntimeException throwable) {
                    throwable.printStackTrace();
                }
            } catch (RuntimeException throwable) {
                // Any other runtime failure while handling a fix is logged, so later fixes are
                // still processed.
                throwable.printStackTrace();

            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Builds the ongoing notification and calls startForeground with id 1, so a second call
     * replaces the same notification. On Android O and later a channel is created with the package
     * name as its id, low importance and no sound.
     */
    public void updateNotification() {
        Notification.Builder builder;

        String channelId = getPackageName();
        builder = new Notification.Builder(getBaseContext()).setContentTitle("Trip GPS Speedometer")
                .setContentText("Route in process").setSmallIcon(R.drawable.ic_notification).setContentIntent(contentIntent)
                .setDefaults(Notification.DEFAULT_ALL).setSound(null);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel adminChannel = new NotificationChannel(channelId, "Trip GPS Speedometer", NotificationManager.IMPORTANCE_LOW);
            adminChannel.setDescription("Route in process");
            adminChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
            adminChannel.setSound(null, null);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(adminChannel);
                builder.setChannelId(channelId); }
        }
        startForeground(1, builder.build());
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        updateNotification();
        // After killing the service, the system does not restart it; only a new start from the app
        // brings it back.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // The service stops when the app's task is swiped away, so tracking does not outlive the
        // app.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Updates and the status listener are removed only while the permission is still granted,
        // matching how they were registered.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mLocationManager.removeUpdates(this);
                mLocationManager.removeGpsStatusListener(this);

        }
        if (mGnssStatusCallback != null) {
            mLocationManager.unregisterGnssStatusCallback(mGnssStatusCallback);
        }
        // Passing true also removes the notification.
        stopForeground(true);
    }


    @Override
    public void onGpsStatusChanged(int event) {

    }

    // Counts the seconds the speed stays at zero and records them as stopped time
    static class isStillStopped extends AsyncTask <Void, Integer, String>{
        /**
         * Weak, so a running counter does not keep a destroyed service alive.
         */
        WeakReference<GpsServices> weakReference;
        /**
         * Whole seconds counted while the speed stays zero.
         */
        int timer = 0;
        isStillStopped( GpsServices context){
            weakReference = new WeakReference<>(context);
        }
        @Override
        protected String doInBackground(Void... voids) {
            GpsServices instance = weakReference.get();
            while (true){
                try {
                    if (instance.data.getCurSpeed() == 0 ) {
                        Thread.sleep(1000);
                        timer ++;
                    }
                    else
                        break;
                } catch (InterruptedException | NullPointerException e) {
                    return  "The sleep operation failed";
                }

            }

            return "return object when task is finished";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Runs on the main thread after the loop ends and passes the counted seconds to
                // setTimeStopped. If the service is gone, the exception is logged.
                weakReference.get().data.setTimeStopped(timer);
            } catch (RuntimeException throwable) {
                throwable.printStackTrace();
            }
        }
    }

}
