/*
 * A plain bean in which every field is a String with an unchecked getter and setter. Numbers
 * arrive already formatted, and a field that was never set stays null. The underscored accessor
 * names are called as they stand elsewhere, for example when TripAdapter binds each row.
 */
package com.dratara.speedometer.tripmanager;

/** One saved trip, as DatabaseHelper stores it: every value is the text the screen showed. */
public class TripModel {
    private String start_loc;
    private String stop_loc;
    private String duration;
    private String date;
    private String time;
    /**
     * Speeds and distance are kept as text, so sorting or summing them means parsing them first.
     */
    private String max_speed;
    private String avg_speed;
    private String distance;

    public String getStart_loc() {
        return start_loc;
    }

    public void setStart_loc(String start_loc) {
        this.start_loc = start_loc;
    }

    public String getStop_loc() {
        return stop_loc;
    }

    public void setStop_loc(String stop_loc) {
        this.stop_loc = stop_loc;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMax_speed() {
        return max_speed;
    }

    public void setMax_speed(String max_speed) {
        this.max_speed = max_speed;
    }

    public String getAvg_speed() {
        return avg_speed;
    }

    public void setAvg_speed(String avg_speed) {
        this.avg_speed = avg_speed;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
