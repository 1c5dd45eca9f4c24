/*
 * Robolectric shadow for Geocoder. Every reverse lookup returns one address whose first line is
 * the static street, whatever the coordinates or maxResults.
 */
package com.dratara.speedometer.tripmanager;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** A geocoder that finds the one street a test names at every location. */
@Implements(Geocoder.class)
public class GeocoderShadow {
    /**
     * Static, so a value set by one test stays for later tests until it is set again.
     */
    static String street;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, street);
        return Collections.singletonList(address);
    }
}
