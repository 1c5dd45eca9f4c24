/*
 * Declares a single callback, update(), taking no arguments.
 */
package com.dratara.speedometer.tripmanager;

public interface OnGpsServiceUpdated {
    void update();
}
