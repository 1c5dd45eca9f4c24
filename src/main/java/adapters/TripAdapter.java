/*
 * A RecyclerView adapter over a mixed list whose items are either TripModel or NativeAd. The
 * runtime class of each item picks both its view type and how it is bound. Ad rows get a bare
 * NativeAdView built in code. Trip rows inflate trip_row and keep its eight text views in a
 * TripHolder. The list reference is kept as given, so changes its owner makes show only after the
 * adapter is notified.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dratara.speedometer.tripmanager.R;
import com.dratara.speedometer.tripmanager.TripModel;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.List;

/** The trip history list: saved trips, with native ads between them once any have loaded. */
public class TripAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and checked again in onCreateViewHolder.
     */
    private static final int TRIP = 0;
    private static final int AD = 1;

    private final Context context;
    /**
     * Any item that is not a NativeAd is cast to TripModel when bound, so an item of any other
     * type throws ClassCastException.
     */
    private final List<Object> items;

    public TripAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: items [trip, trip, ad] give view types 0, 0, 1.
        return items.get(position) instanceof NativeAd ? AD : TRIP;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == AD) {
            // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
            // The ad view has no child views to cache.
            return new RecyclerView.ViewHolder(new NativeAdView(context)) {
            };
        }
        // attachToRoot is false because the RecyclerView adds the row itself. The parent is passed
        // only so the row's layout params resolve.
        return new TripHolder(LayoutInflater.from(context).inflate(R.layout.trip_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        // Checked on the item rather than the holder. Both come from the same instanceof test, so
        // the cast to NativeAdView holds.
        if (item instanceof NativeAd) {
            ((NativeAdView) holder.itemView).setNativeAd((NativeAd) item);
            return;
        }
        TripModel trip = (TripModel) item;
        TripHolder row = (TripHolder) holder;
        row.startLocation.setText(trip.getStart_loc());
        row.stopLocation.setText(trip.getStop_loc());
        // Each stored value is already display text and is placed into a string resource's format.
        // No number formatting happens here.
        row.duration.setText(context.getString(R.string.trip_duration, trip.getDuration()));
        row.date.setText(trip.getDate());
        row.time.setText(trip.getTime());
        row.avgSpeed.setText(context.getString(R.string.trip_avg_speed, trip.getAvg_speed()));
        row.maxSpeed.setText(context.getString(R.string.trip_max_speed, trip.getMax_speed()));
        row.distance.setText(context.getString(R.string.trip_distance, trip.getDistance()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's views once per holder, so rebinding a recycled row does not repeat
     * findViewById.
     */
    static final class TripHolder extends RecyclerView.ViewHolder {
        final TextView startLocation;
        final TextView stopLocation;
        final TextView duration;
        final TextView date;
        final TextView time;
        final TextView avgSpeed;
        final TextView maxSpeed;
        final TextView distance;

        TripHolder(View view) {
            super(view);
            startLocation = view.findViewById(R.id.startLocation);
            stopLocation = view.findViewById(R.id.stopLocation);
            duration = view.findViewById(R.id.duration);
            date = view.findViewById(R.id.date);
            time = view.findViewById(R.id.time);
            avgSpeed = view.findViewById(R.id.avgSpeed);
            maxSpeed = view.findViewById(R.id.maxSpeed);
            distance = view.findViewById(R.id.distance);
        }
    }
}
