/*
 * Holds one final reference to each view of the digital speed screen, so code holding the binding
 * reaches any view without looking it up. The constructor only copies its arguments into fields
 * that are never reassigned. It builds nothing and checks nothing for null. Other code in this
 * document reads the fields directly. GpsCallbackAdapter sends averageSpeed and distance to
 * TripDisplay.update. DelayedTickTask starts the time chronometer and hands avi and startRoute to
 * TripDisplay.enableStart.
 */
package databinding;

import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.wang.avi.AVLoadingIndicatorView;

/** View binding of digital_fragment, filled by the fragment that inflates it. */
public final class FragmentDigitalBinding {
    /**
     * Root of the binding, passed first to the constructor. Nothing here ties it to the other
     * views.
     */
    public final ConstraintLayout rootView;
    public final TextView accuracy;
    public final FrameLayout adaptiveBannerContainer;
    /**
     * Filled with the trip's average speed when GpsCallbackAdapter.update hands it to
     * TripDisplay.update.
     */
    public final TextView averageSpeed;
    public final ConstraintLayout averageSpeedLayout;
    /**
     * Loading indicator that DelayedTickTask passes, together with startRoute, to
     * TripDisplay.enableStart after it restores an unsaved trip.
     */
    public final AVLoadingIndicatorView avi;
    public final View bottomBorder;
    public final ConstraintLayout bottomLayout;
    public final View bottomLine;
    public final View bottomTopBorder;
    public final ConstraintLayout buttonsLayout;
    public final ConstraintLayout currentSpeedLayout;
    /**
     * Filled with the trip distance by the same TripDisplay.update call that fills averageSpeed.
     */
    public final TextView distance;
    public final ConstraintLayout distanceLayout;
    public final TextView latitudeText;
    public final TextView longitudeText;
    public final ConstraintLayout maxSpeedLayout;
    public final ConstraintLayout main;
    public final TextView satellite;
    public final LinearLayout snackBar;
    /**
     * Passed to TripDisplay.enableStart alongside avi, for either restore step.
     */
    public final ImageView startRoute;
    public final ImageView stopRoute;
    /**
     * Trip chronometer. DelayedTickTask calls start() on it when it brings back a paused trip.
     */
    public final Chronometer time;
    public final TextView titleAverageSpeed;
    public final TextView titleCurrentSpeed;
    public final TextView titleDistance;
    public final TextView titleMaxSpeed;
    public final ConstraintLayout topLayout;
    public final View topLine;
    public final View topSpace;
    public final TextView tvAccuracy;
    public final TextView tvAvgSpeedUnit;
    public final TextView tvDistanceUnit;
    public final TextView tvLat;
    public final TextView tvLon;
    public final TextView tvMaxSpeed;
    public final TextView tvMaxSpeedUnit;
    public final TextView tvSatellite;
    public final TextView tvSpeed;
    public final TextView tvSpeedUnit;

    /**
     * The parameters follow the field order exactly. Most share the TextView or ConstraintLayout
     * type, so two swapped arguments still compile but bind the wrong views. No argument is
     * checked.
     */
    public FragmentDigitalBinding(ConstraintLayout rootView, TextView accuracy,
                                  FrameLayout adaptiveBannerContainer, TextView averageSpeed,
                                  ConstraintLayout averageSpeedLayout, AVLoadingIndicatorView avi,
                                  View bottomBorder, ConstraintLayout bottomLayout, View bottomLine,
                                  View bottomTopBorder, ConstraintLayout buttonsLayout,
                                  ConstraintLayout currentSpeedLayout, TextView distance,
                                  ConstraintLayout distanceLayout, TextView latitudeText,
                                  TextView longitudeText, ConstraintLayout maxSpeedLayout,
                                  ConstraintLayout main, TextView satellite, LinearLayout snackBar,
                                  ImageView startRoute, ImageView stopRoute, Chronometer time,
                                  TextView titleAverageSpeed, TextView titleCurrentSpeed,
                                  TextView titleDistance, TextView titleMaxSpeed, ConstraintLayout topLayout,
                                  View topLine, View topSpace, TextView tvAccuracy, TextView tvAvgSpeedUnit,
                                  TextView tvDistanceUnit, TextView tvLat, TextView tvLon,
                                  TextView tvMaxSpeed, TextView tvMaxSpeedUnit, TextView tvSatellite,
                                  TextView tvSpeed, TextView tvSpeedUnit) {
        // One assignment per parameter, in declaration order. Since every field is final, this is
        // the only place each one is set.
        this.rootView = rootView;
        this.accuracy = accuracy;
        this.adaptiveBannerContainer = adaptiveBannerContainer;
        this.averageSpeed = averageSpeed;
        this.averageSpeedLayout = averageSpeedLayout;
        this.avi = avi;
        this.bottomBorder = bottomBorder;
        this.bottomLayout = bottomLayout;
        this.bottomLine = bottomLine;
        this.bottomTopBorder = bottomTopBorder;
        this.buttonsLayout = buttonsLayout;
        this.currentSpeedLayout = currentSpeedLayout;
        this.distance = distance;
        this.distanceLayout = distanceLayout;
        this.latitudeText = latitudeText;
        this.longitudeText = longitudeText;
        this.maxSpeedLayout = maxSpeedLayout;
        this.main = main;
        this.satellite = satellite;
        this.snackBar = snackBar;
        this.startRoute = startRoute;
        this.stopRoute = stopRoute;
        this.time = time;
        this.titleAverageSpeed = titleAverageSpeed;
        this.titleCurrentSpeed = titleCurrentSpeed;
        this.titleDistance = titleDistance;
        this.titleMaxSpeed = titleMaxSpeed;
        this.topLayout = topLayout;
        this.topLine = topLine;
        this.topSpace = topSpace;
        this.tvAccuracy = tvAccuracy;
        this.tvAvgSpeedUnit = tvAvgSpeedUnit;
        this.tvDistanceUnit = tvDistanceUnit;
        this.tvLat = tvLat;
        this.tvLon = tvLon;
        this.tvMaxSpeed = tvMaxSpeed;
        this.tvMaxSpeedUnit = tvMaxSpeedUnit;
        this.tvSatellite = tvSatellite;
        this.tvSpeed = tvSpeed;
        this.tvSpeedUnit = tvSpeedUnit;
    }
}
