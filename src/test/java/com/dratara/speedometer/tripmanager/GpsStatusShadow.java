/*
 * Robolectric shadow for LocationManager that keeps the rest of ShadowLocationManager. Adding a
 * GpsStatus listener reports success and removing one does nothing, so code that registers such a
 * listener runs under tests.
 */
package com.dratara.speedometer.tripmanager;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Robolectric's LocationManager at SDK 35 refuses the GpsStatus listener calls that a device
 * running this app (target 29) accepts; this one accepts them as the device does.
 */
@Implements(LocationManager.class)
public class GpsStatusShadow extends ShadowLocationManager {
    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        // The listener is never stored or called, so tests receive no GPS status events.
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
    }
}
