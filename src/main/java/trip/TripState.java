/*
 * Holds the mutable figures of one trip in metric form, with distance in metres and speeds in
 * km/h. It converts them on read to the unit the settings name. The fields are public and set
 * directly by the code that tracks the trip.
 */
package trip;

/**
 * One trip of the speedometer screens, shared with GpsServices, which adds the distance and
 * speeds of each fix to the chosen screen's state. Stored as JSON between pauses.
 */
public class TripState {
    /** The timer runs and GpsServices counts fixes. */
    public boolean running;
    public long elapsedMillis;
    /** The next fix becomes the point distance is measured from. */
    public boolean anchorPending;
    /** Metres. */
    public double distance;
    public double speedKmh;
    public double maxSpeedKmh;
    /** Seconds spent at zero speed. */
    public int idleSeconds;

    /** Converts a speed in km/h to the unit setting: "MPH", "MPS", anything else km/h. */
    public static double speedIn(String unit, double kmh) {
        // For example, 100 km/h gives about 62.14 for MPH and about 27.78 for MPS.
        return "MPH".equals(unit) ? kmh * 0.62137119 : "MPS".equals(unit) ? kmh / 3.6 : kmh;
    }

    /** Distance so far in the screens' distance unit: miles, metres, or kilometres. */
    public double distanceIn(String unit) {
        // For example, 5000 m gives 5.0 km, about 3.107 miles, or 5000 for MPS, where distance
        // stays in metres.
        return "MPH".equals(unit) ? distance / 1000 * 0.62137119 : "MPS".equals(unit) ? distance : distance / 1000;
    }

    /** Average speed over the trip's running time, in the unit setting. */
    public double averageSpeedIn(String unit) {
        // Metres per second times 3.6 gives km/h before conversion. For example, 1000 m over
        // 120000 ms is 8.33 m/s, which is 30 km/h. Zero or negative elapsed time returns 0 instead
        // of dividing.
        return elapsedMillis <= 0 ? 0 : speedIn(unit, distance / (elapsedMillis / 1000.0) * 3.6);
    }

    /** The trip's running time as the timer shows it, e.g. 3,725,000 ms as "01:02:05". */
    public String elapsedText() {
        // Hours are not wrapped at 24. The US locale keeps the digits ASCII whatever the device
        // language.
        return String.format(java.util.Locale.US, "%02d:%02d:%02d", elapsedMillis / 3600000, elapsedMillis / 60000 % 60, elapsedMillis / 1000 % 60);
    }
}
