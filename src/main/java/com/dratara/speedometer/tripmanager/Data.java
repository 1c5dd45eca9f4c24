/*
 * A mutable holder with plain setters. Speeds are computed from the stored distance and times when
 * asked, not stored. Both average getters share averageOver, which converts metres and
 * milliseconds to km/h and returns 0 when the time is zero or negative.
 */
package com.dratara.speedometer.tripmanager;

/**
 * One trip of the older speedometer screens, shared with the root GpsServices, which adds each
 * fix's distance and speed to the chosen screen's Data. Stored as JSON between pauses.
 */
public class Data {
    private boolean running;
    private boolean firstTime;
    /** Milliseconds. */
    private long time;
    /** Metres. */
    private double distance;
    /** km/h. */
    private double curSpeed;
    /** Seconds spent at zero speed. */
    private int timeStopped;

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isFirstTime() {
        return firstTime;
    }

    public void setFirstTime(boolean firstTime) {
        this.firstTime = firstTime;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * Distance only grows through this method, since no setter can lower it.
     */
    public void addDistance(double metres) {
        distance += metres;
    }

    public double getCurSpeed() {
        return curSpeed;
    }

    public void setCurSpeed(double curSpeed) {
        this.curSpeed = curSpeed;
    }

    public void setTimeStopped(int timeStopped) {
        this.timeStopped = timeStopped;
    }

    /** km/h over the whole trip time. */
    public double getAverageSpeed() {
        return averageOver(time);
    }

    /** km/h over the time spent moving. */
    public double getAverageSpeedMotion() {
        // timeStopped is in seconds, so it is scaled to milliseconds before subtracting. If the
        // stops add up to the whole trip time or more, the result is 0.
        return averageOver(time - timeStopped * 1000L);
    }

    private double averageOver(long millis) {
        // Example: 5000 m over 1800000 ms gives 5 km / 0.5 h = 10 km/h.
        return millis <= 0 ? 0 : distance / 1000 / (millis / 3600000.0);
    }
}
