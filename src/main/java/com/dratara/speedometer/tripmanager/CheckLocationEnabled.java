/*
 * Makes sure device location is on, then starts location updates from both the platform providers
 * and the fused provider. checkLocationEnabled reads both providers from the system service. If
 * either one is on, it calls requestLocationUpdate directly. Otherwise turnGPSOn runs a Play
 * services settings check, which may show the system dialog or, on status code zero, fetch the
 * last fix before requesting updates. requestLocationUpdate registers the no-op listener and
 * callback and ties their removal to the context's lifecycle when it has one. The constructor
 * builds the single high-accuracy request that both the settings check and the fused updates
 * share.
 */
package com.dratara.speedometer.tripmanager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class CheckLocationEnabled {
    private Context context;
    private LocationManager locationManager;
    /**
     * Every callback is empty, so positions delivered to this listener are discarded; the same
     * object must be passed to removeUpdates later.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {}

        @Override
        public void onProviderDisabled(String provider) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };
    private LocationRequest locationRequest;
    LocationSettingsRequest.Builder builder;
    private LocationCallback locationCallback;
    private LocationSettingsRequest mLocationSettingsRequest;
    private SettingsClient mSettingsClient;
    private FusedLocationProviderClient locationProviderClient;

    /**
     * Builds everything once per instance: the settings client, a high-accuracy request that wants
     * a fix every 10000 ms but accepts one as often as every 2000 ms, and a settings request built
     * from it with setAlwaysShow(true). The context is kept for later permission checks and, in
     * turnGPSOn, cast to an activity.
     */
    public CheckLocationEnabled(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mSettingsClient = LocationServices.getSettingsClient(context);
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(2000);

        builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        mLocationSettingsRequest = builder.build();
        // This callback also ignores results; it is the handle given to both
        // requestLocationUpdates and removeLocationUpdates, so it has to stay the same object.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
            }
        };
    }

    /**
     * Reports true at once when the GPS provider is already on; otherwise asks Play services
     * whether the request's settings are met. Success reports true, while the failure path never
     * calls the listener. The context must be an AppCompatActivity, because the cast runs before
     * any check and both task listeners are scoped to that activity.
     */
    public void turnGPSOn(final onGpsListener onGpsListener) {
        AppCompatActivity appCompatActivity = (AppCompatActivity) context;
        if (this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (onGpsListener != null) {
                onGpsListener.gpsStatus(true);
            }
        } else {
            this.mSettingsClient.checkLocationSettings(this.mLocationSettingsRequest).addOnSuccessListener(appCompatActivity, new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    onGpsListener listener = onGpsListener;
                    if (listener != null) {
                        listener.gpsStatus(true);
                    }
                }
            }).addOnFailureListener(appCompatActivity, new OnFailureListener() {
                @Override
                public void onFailure(Exception exc) {
                    try {
                        // The cast assumes an ApiException; any other exception type ends in a
                        // ClassCastException, which the outer catch only prints.
                        int statusCode = ((ApiException) exc).getStatusCode();
                        if (statusCode != 0) {
                            // Status 6: settings can be resolved by showing a dialog to the user
                            if (statusCode == 6) {
                                try {
                                    ((ResolvableApiException) exc).startResolutionForResult(appCompatActivity, 98);
                                } catch (IntentSender.SendIntentException | RuntimeException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            locationProviderClient = LocationServices.getFusedLocationProviderClient(context);
                            @SuppressLint("MissingPermission")
                            Task<Location> task = locationProviderClient.getLastLocation();
                            task.addOnSuccessListener(new OnSuccessListener<Location>() {
                                @Override
                                public void onSuccess(Location location) {
                                    if (locationManager != null) {
                                        requestLocationUpdate();
                                    }
                                }
                            });
                        }
                    } catch (RuntimeException e2) {
                        e2.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Starts updates if either provider is on and returns true; otherwise goes through turnGPSOn,
     * which needs an activity context, and returns false.
     */
    public boolean checkLocationEnabled() {
        boolean networkEnabled = false;
        boolean gpsEnabled = false;
        // Uses a fresh LocationManager, not the field. An exception on the first read leaves both
        // flags false, while one on the second keeps the GPS result.
        LocationManager systemLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (systemLocationManager != null) {
            try {
                gpsEnabled = systemLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                networkEnabled = systemLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            networkEnabled = false;
            gpsEnabled = false;
        }
        // Either provider is enough here, whereas turnGPSOn tests GPS alone. Example: network on
        // and GPS off returns true with no dialog.
        if (gpsEnabled || networkEnabled) {
            LocationManager manager = this.locationManager;
            if (manager != null) {
                requestLocationUpdate();
                return true;
            }
            return true;
        }
        // False is returned whatever happens next, because the settings check completes later; the
        // listener acts only on true.
        turnGPSOn(new onGpsListener() {
            @Override
            public void gpsStatus(boolean isGPSEnable) {
                if (isGPSEnable) {
                    LocationManager manager = CheckLocationEnabled.this.locationManager;
                    if (manager != null) {
                        requestLocationUpdate();
                    }
                }
            }
        });
        return false;
    }

    @SuppressLint("MissingPermission")
    public void requestLocationUpdate() {
        // Runtime permissions exist only from Android M on; there, either fine or coarse
        // permission lets it continue, otherwise it returns having registered nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // Zero minimum time and distance ask each platform provider for every update it produces.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0.0f, this.locationListener);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0.0f, this.locationListener);
        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);
        // Fused callbacks are delivered through the calling thread's looper.
        client.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
        // The three registrations end with the screen that asked for them.
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    locationManager.removeUpdates(locationListener);
                    client.removeLocationUpdates(locationCallback);
                }
            });
        }
    }

    /**
     * Callback for turnGPSOn; the code shown only ever passes true through it.
     */
    public interface onGpsListener {
        void gpsStatus(boolean isGPSEnable);
    }
}
