/*
 * A view binding whose public final fields hold the analog screen's views. They are set once
 * through a single constructor that takes them in field order, and getRoot returns the root
 * ConstraintLayout. Nothing here inflates or looks up views, so the caller must pass each view in
 * the right slot. Many slots share a type, so swapping two TextView arguments compiles but puts
 * text in the wrong place. The listeners and FragmentAnalog's trip code reach the screen only
 * through these fields.
 */
package databinding;

import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.github.anastr.speedviewlib.ImageSpeedometer;
import com.wang.avi.AVLoadingIndicatorView;

/** View binding of analog_fragment, filled by the fragment that inflates it. */
public final class AnalogFragmentBinding implements ViewBinding {
    /**
     * Returned by getRoot, so this is the view the fragment attaches.
     */
    public final ConstraintLayout rootView;
    public final TextView accuracy;
    public final FrameLayout adaptiveBanner;
    /**
     * Written by TripDisplay.update, together with distance, from FragmentAnalog.tripState on each
     * AnalogLocationListener update.
     */
    public final TextView averageSpeed;
    /**
     * Passed with startRoute to TripDisplay.enableStart whenever TripStartTask restores a trip.
     */
    public final AVLoadingIndicatorView avi;
    public final View bottomBorder;
    public final ConstraintLayout bottomLayout;
    public final View bottomLine;
    public final View bottomTopBorder;
    public final ConstraintLayout buttonsLayout;
    public final TextView distance;
    /**
     * The analog dial from the speedviewlib library, typed as ImageSpeedometer, so the caller must
     * pass that class or a subclass.
     */
    public final ImageSpeedometer speedometer;
    public final TextView latitudeText;
    public final TextView longitudeText;
    public final ConstraintLayout mainLayout;
    public final TextView satellite;
    public final LinearLayout snackBar;
    /**
     * The start control that TripDisplay.enableStart receives at the end of every restore step.
     */
    public final ImageView startRoute;
    public final ImageView stopRoute;
    /**
     * The chronometer that TripStartTask starts when it restores a paused trip.
     */
    public final Chronometer time;
    public final TextView titleAverageSpeed;
    public final TextView titleDistance;
    public final TextView titleMaxSpeed;
    public final View topLine;
    public final TextView tvAccuracy;
    public final TextView tvAvgSpeedUnit;
    public final TextView tvDistanceUnit;
    public final TextView tvLat;
    public final TextView tvLon;
    public final TextView tvMaxSpeed;
    public final TextView tvMaxSpeedUnit;
    public final TextView tvSatellite;

    /**
     * The thirty-two arguments are assigned straight to fields without checks, so a null view
     * stays null until some caller touches it.
     */
    public AnalogFragmentBinding(ConstraintLayout rootView, TextView accuracy, FrameLayout adaptiveBanner,
                                 TextView averageSpeed, AVLoadingIndicatorView avi, View bottomBorder,
                                 ConstraintLayout bottomLayout, View bottomLine, View bottomTopBorder,
                                 ConstraintLayout buttonsLayout, TextView distance,
                                 ImageSpeedometer speedometer, TextView latitudeText, TextView longitudeText,
                                 ConstraintLayout mainLayout, TextView satellite, LinearLayout snackBar,
                                 ImageView startRoute, ImageView stopRoute, Chronometer time,
                                 TextView titleAverageSpeed, TextView titleDistance, TextView titleMaxSpeed,
                                 View topLine, TextView tvAccuracy, TextView tvAvgSpeedUnit,
                                 TextView tvDistanceUnit, TextView tvLat, TextView tvLon,
                                 TextView tvMaxSpeed, TextView tvMaxSpeedUnit, TextView tvSatellite) {
        this.rootView = rootView;
        this.accuracy = accuracy;
        this.adaptiveBanner = adaptiveBanner;
        this.averageSpeed = averageSpeed;
        this.avi = avi;
        this.bottomBorder = bottomBorder;
        this.bottomLayout = bottomLayout;
        this.bottomLine = bottomLine;
        this.bottomTopBorder = bottomTopBorder;
        this.buttonsLayout = buttonsLayout;
        this.distance = distance;
        this.speedometer = speedometer;
        this.latitudeText = latitudeText;
        this.longitudeText = longitudeText;
        this.mainLayout = mainLayout;
        this.satellite = satellite;
        this.snackBar = snackBar;
        this.startRoute = startRoute;
        this.stopRoute = stopRoute;
        this.time = time;
        this.titleAverageSpeed = titleAverageSpeed;
        this.titleDistance = titleDistance;
        this.titleMaxSpeed = titleMaxSpeed;
        this.topLine = topLine;
        this.tvAccuracy = tvAccuracy;
        this.tvAvgSpeedUnit = tvAvgSpeedUnit;
        this.tvDistanceUnit = tvDistanceUnit;
        this.tvLat = tvLat;
        this.tvLon = tvLon;
        this.tvMaxSpeed = tvMaxSpeed;
        this.tvMaxSpeedUnit = tvMaxSpeedUnit;
        this.tvSatellite = tvSatellite;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
