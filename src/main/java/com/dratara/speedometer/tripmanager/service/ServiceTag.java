/*
 * Cannot be created from outside the class, because its only constructor is private.
 */
package com.dratara.speedometer.tripmanager.service;

/** The log tag of the step service's restart job. */
public final class ServiceTag {
    private ServiceTag() {
    }
}
