/*
 * Holds final references to the home screen's views: its tiles, its text labels and the two ad
 * containers. Every reference is set once in the constructor from the arguments, which are neither
 * checked nor inflated here. Unlike the other bindings, the root field is called root.
 */
package databinding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/** View binding of fragment_home, filled by HomeFragment. */
public final class HomeBinding {
    public final ConstraintLayout root;
    public final FrameLayout adaptiveBannerContainer;
    public final FrameLayout bottomAdLayout;
    public final ImageView icMore;
    public final ImageView icShare;
    public final TextView loadingAdText;
    public final ConstraintLayout moreApps;
    public final TextView moreTxt;
    public final LinearLayout pedometer;
    public final ImageView rate;
    public final TextView rateTxt;
    public final ConstraintLayout rateUs;
    public final ConstraintLayout share;
    public final TextView shareTxt;
    public final LinearLayout speedometer;

    /**
     * Arguments are positional and follow the field order. Several share a type (ImageView,
     * TextView, ConstraintLayout), so mixing two of them up binds the wrong view without any
     * error.
     */
    public HomeBinding(ConstraintLayout root, FrameLayout adaptiveBannerContainer, FrameLayout bottomAdLayout,
                       ImageView icMore, ImageView icShare, TextView loadingAdText, ConstraintLayout moreApps,
                       TextView moreTxt, LinearLayout pedometer, ImageView rate, TextView rateTxt,
                       ConstraintLayout rateUs, ConstraintLayout share, TextView shareTxt, LinearLayout speedometer) {
        this.root = root;
        this.adaptiveBannerContainer = adaptiveBannerContainer;
        this.bottomAdLayout = bottomAdLayout;
        this.icMore = icMore;
        this.icShare = icShare;
        this.loadingAdText = loadingAdText;
        this.moreApps = moreApps;
        this.moreTxt = moreTxt;
        this.pedometer = pedometer;
        this.rate = rate;
        this.rateTxt = rateTxt;
        this.rateUs = rateUs;
        this.share = share;
        this.shareTxt = shareTxt;
        this.speedometer = speedometer;
    }
}
