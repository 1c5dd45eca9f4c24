/*
 * Keeps one final reference to each view of the map screen, set once by the constructor and never
 * changed. The map type picker is the part that other code in this document uses.
 * MapTypeClickListener.select reads the normal, satellite and terrain tiles together with their
 * labels. It restyles them by index and relies on each tile and its label lying at the same
 * position as the matching entry in its TYPES array. The constructor copies its arguments as
 * given, with no null checks and no layout work.
 */
package databinding;

import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.maps.MapView;
import com.wang.avi.AVLoadingIndicatorView;

/** View binding of map_fragment, filled by the fragment that inflates it. */
public final class FragmentMapBinding {
    public final ConstraintLayout rootView;
    public final TextView accuracy;
    public final TextView averageSpeed;
    public final AVLoadingIndicatorView avi;
    public final ConstraintLayout bottomLayout;
    public final ConstraintLayout buttonsLayout;
    public final TextView distance;
    public final ImageView info;
    public final ConstraintLayout infoLayout;
    public final TextView latitudeText;
    public final ImageView location;
    public final TextView longitudeText;
    /**
     * The MapView widget. MapTypeClickListener does not change the map type through this view; it
     * uses the fragment's own map field.
     */
    public final MapView map;
    public final ImageView mapType;
    public final LinearLayout mapTypeLayout;
    /**
     * Label 0 in MapTypeClickListener's label array, paired with normalMapView and the normal
     * type. It turns bold with textColor when chosen, and normal-weight white otherwise.
     */
    public final TextView normalMapTxt;
    /**
     * Tile 0 in MapTypeClickListener's tile array. Its background switches between the sky-blue
     * border and the plain border.
     */
    public final LinearLayout normalMapView;
    public final ConstraintLayout rootLayout;
    public final TextView satellite;
    /**
     * Tile 1, paired with satelliteTxt and the satellite type, for the same restyling.
     */
    public final LinearLayout satelliteMapView;
    public final TextView satelliteTxt;
    public final LinearLayout snackBar;
    public final ConstraintLayout speedLayout;
    public final ImageView startRoute;
    public final ImageView stopRoute;
    /**
     * Tile 2, paired with terrainTxt. ExitDialogListener's map constructor selects it.
     */
    public final LinearLayout terrainMapView;
    public final TextView terrainTxt;
    public final Chronometer time;
    public final TextView titleAverageSpeed;
    public final TextView titleDistance;
    public final TextView titleMaxSpeed;
    /**
     * Neither trafficTxt nor trafficView appears in MapTypeClickListener's arrays, so choosing a
     * map type does not restyle them.
     */
    public final TextView trafficTxt;
    public final LinearLayout trafficView;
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
    public final ImageView zoomIn;
    public final ImageView zoomOut;

    /**
     * Arguments must follow the field order. Many have the same type, so a swap still compiles but
     * misplaces a view. Nothing is validated.
     */
    public FragmentMapBinding(ConstraintLayout rootView, TextView accuracy, TextView averageSpeed,
                              AVLoadingIndicatorView avi, ConstraintLayout bottomLayout,
                              ConstraintLayout buttonsLayout, TextView distance, ImageView info,
                              ConstraintLayout infoLayout, TextView latitudeText, ImageView location,
                              TextView longitudeText, MapView map, ImageView mapType,
                              LinearLayout mapTypeLayout, TextView normalMapTxt, LinearLayout normalMapView,
                              ConstraintLayout rootLayout, TextView satellite, LinearLayout satelliteMapView,
                              TextView satelliteTxt, LinearLayout snackBar, ConstraintLayout speedLayout,
                              ImageView startRoute, ImageView stopRoute, LinearLayout terrainMapView,
                              TextView terrainTxt, Chronometer time, TextView titleAverageSpeed,
                              TextView titleDistance, TextView titleMaxSpeed, TextView trafficTxt,
                              LinearLayout trafficView, TextView tvAccuracy, TextView tvAvgSpeedUnit,
                              TextView tvDistanceUnit, TextView tvLat, TextView tvLon, TextView tvMaxSpeed,
                              TextView tvMaxSpeedUnit, TextView tvSatellite, TextView tvSpeed,
                              TextView tvSpeedUnit, ImageView zoomIn, ImageView zoomOut) {
        // Straight copies. Each field is final and gets its value only here.
        this.rootView = rootView;
        this.accuracy = accuracy;
        this.averageSpeed = averageSpeed;
        this.avi = avi;
        this.bottomLayout = bottomLayout;
        this.buttonsLayout = buttonsLayout;
        this.distance = distance;
        this.info = info;
        this.infoLayout = infoLayout;
        this.latitudeText = latitudeText;
        this.location = location;
        this.longitudeText = longitudeText;
        this.map = map;
        this.mapType = mapType;
        this.mapTypeLayout = mapTypeLayout;
        this.normalMapTxt = normalMapTxt;
        this.normalMapView = normalMapView;
        this.rootLayout = rootLayout;
        this.satellite = satellite;
        this.satelliteMapView = satelliteMapView;
        this.satelliteTxt = satelliteTxt;
        this.snackBar = snackBar;
        this.speedLayout = speedLayout;
        this.startRoute = startRoute;
        this.stopRoute = stopRoute;
        this.terrainMapView = terrainMapView;
        this.terrainTxt = terrainTxt;
        this.time = time;
        this.titleAverageSpeed = titleAverageSpeed;
        this.titleDistance = titleDistance;
        this.titleMaxSpeed = titleMaxSpeed;
        this.trafficTxt = trafficTxt;
        this.trafficView = trafficView;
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
        this.zoomIn = zoomIn;
        this.zoomOut = zoomOut;
    }
}
