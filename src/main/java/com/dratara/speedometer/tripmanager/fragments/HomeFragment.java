/*
 * Builds the home screen. onCreateView inflates fragment_home and binds its child views into a
 * HomeBinding, and onViewCreated adds an inline adaptive banner sized to the window width and
 * gives five tiles a HomeClickListener, each with its own index. The Context kept in onAttach is
 * used to build the AdView, so onAttach must run before onViewCreated, which the fragment
 * lifecycle ensures. The loading text stays visible until the banner reports that it has loaded.
 */
package com.dratara.speedometer.tripmanager.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowMetrics;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.AdView;
import com.dratara.speedometer.tripmanager.R;

import databinding.HomeBinding;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import listeners.HomeClickListener;

public class HomeFragment extends Fragment {
    /**
     * Set in onCreateView and read by onViewCreated, so it is null until the view has been
     * created.
     */
    public HomeBinding binding;
    public Context context;
    public static final int defaultValue = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout attributes are not resolved against a
        // container. The root must be a ConstraintLayout for the cast further down.
        View view = inflater.inflate(R.layout.fragment_home, null, false);
        // Binds each required view; a missing one fails with its resource name
        int missingId = R.id.adaptive_banner_container;
        FrameLayout adaptiveBannerContainer = ViewBindings.findChildViewById(view, R.id.adaptive_banner_container);
        if (adaptiveBannerContainer != null) {
            missingId = R.id.bottomAdLayout;
            FrameLayout bottomAdLayout = ViewBindings.findChildViewById(view, R.id.bottomAdLayout);
            if (bottomAdLayout != null) {
                missingId = R.id.ic_more;
                ImageView icMore = ViewBindings.findChildViewById(view, R.id.ic_more);
                if (icMore != null) {
                    missingId = R.id.ic_share;
                    ImageView icShare = ViewBindings.findChildViewById(view, R.id.ic_share);
                    if (icShare != null) {
                        missingId = R.id.loadingAdText;
                        TextView loadingAdText = ViewBindings.findChildViewById(view, R.id.loadingAdText);
                        if (loadingAdText != null) {
                            missingId = R.id.more_apps;
                            ConstraintLayout moreApps = ViewBindings.findChildViewById(view, R.id.more_apps);
                            if (moreApps != null) {
                                missingId = R.id.more_txt;
                                TextView moreTxt = ViewBindings.findChildViewById(view, R.id.more_txt);
                                if (moreTxt != null) {
                                    missingId = R.id.pedometer;
                                    LinearLayout pedometer = ViewBindings.findChildViewById(view, R.id.pedometer);
                                    if (pedometer != null) {
                                        missingId = R.id.rate;
                                        ImageView rate = ViewBindings.findChildViewById(view, R.id.rate);
                                        if (rate != null) {
                                            missingId = R.id.rate_Txt;
                                            TextView rateTxt = ViewBindings.findChildViewById(view, R.id.rate_Txt);
                                            if (rateTxt != null) {
                                                missingId = R.id.rate_us;
                                                ConstraintLayout rateUs = ViewBindings.findChildViewById(view, R.id.rate_us);
                                                if (rateUs != null) {
                                                    missingId = R.id.share;
                                                    ConstraintLayout share = ViewBindings.findChildViewById(view, R.id.share);
                                                    if (share != null) {
                                                        missingId = R.id.share_txt;
                                                        TextView shareTxt = ViewBindings.findChildViewById(view, R.id.share_txt);
                                                        if (shareTxt != null) {
                                                            missingId = R.id.speedometer;
                                                            LinearLayout speedometer = ViewBindings.findChildViewById(view, R.id.speedometer);
                                                            if (speedometer != null) {
                                                                // Reached only when all fourteen child views were
                                                                // found; the layout's root must be a
                                                                // ConstraintLayout or this cast throws.
                                                                ConstraintLayout root = (ConstraintLayout) view;
                                                                binding = new HomeBinding(root, adaptiveBannerContainer,
                                                                        bottomAdLayout, icMore, icShare, loadingAdText,
                                                                        moreApps, moreTxt, pedometer, rate, rateTxt,
                                                                        rateUs, share, shareTxt, speedometer);
                                                                return root;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its full package:type/entry name for the
        // exception message.
        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
        throw new NullPointerException(message);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Built with the Context stored by onAttach rather than one read from the view.
        AdView adView = new AdView(context);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int adWidth;
        // From API 30 the width comes from the current window's bounds; older versions read the
        // default display's metrics. Both give pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = requireActivity().getWindowManager().getCurrentWindowMetrics();
            Rect bounds = windowMetrics.getBounds();
            adWidth = bounds.width();

        } else {
            Display display = requireActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics displaylayout = new DisplayMetrics();
            display.getMetrics(displaylayout);
            adWidth = displaylayout.widthPixels;
        }
        // Pixels are converted to dp using the density from getResources(). Example: 1080 px at
        // density 2.625 is 411 dp.
        int width = (int) (adWidth / displayMetrics.density);
        // Inline adaptive banner whose width is given in dp and whose height is capped at 120 dp.
        AdSize adSize = AdSize.getInlineAdaptiveBannerAdSize(width, 120);
        adView.setAdUnitId(getString(R.string.admob_splash_adaptive_banner_id));
        adView.setAdSize(adSize);
        ((FrameLayout) binding.adaptiveBannerContainer).addView(adView);

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adView.loadAd(adRequestBuilder.build());
        // Hiding loadingAdText on load is the listener's only effect; a failed load leaves the
        // text showing.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                ((TextView) HomeFragment.this.binding.loadingAdText).setVisibility(View.GONE);
            }
        });

        ((LinearLayout) binding.speedometer).setOnClickListener(new HomeClickListener(this, 0));
        ((LinearLayout) binding.pedometer).setOnClickListener(new HomeClickListener(this, 1));
        ((ConstraintLayout) binding.rateUs).setOnClickListener(new HomeClickListener(this, 2));
        ((ConstraintLayout) binding.moreApps).setOnClickListener(new HomeClickListener(this, 3));
        ((ConstraintLayout) binding.share).setOnClickListener(new HomeClickListener(this, 4));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for building the AdView in onViewCreated.
        this.context = context;
    }

}
