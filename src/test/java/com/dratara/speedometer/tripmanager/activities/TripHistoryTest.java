/*
 * Covers trip storage in DatabaseHelper and the way TripHistory lists it. Every helper call opens
 * a new DatabaseHelper on the Robolectric application, so all of them share one database file, and
 * trips saved before setupActivity are the ones the activity loads on create. The empty-history
 * test relies on each test starting with no rows. The last test fills TripHistory's nativeAds list
 * by hand and calls insertNativeAds to check where ads are placed among the trips.
 */
package com.dratara.speedometer.tripmanager.activities;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratara.speedometer.tripmanager.DatabaseHelper;
import com.dratara.speedometer.tripmanager.R;
import com.dratara.speedometer.tripmanager.TripModel;
import com.google.android.gms.ads.nativead.NativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TripHistoryTest {
    /**
     * A new helper on each call is fine because they all open the same database for the
     * application context.
     */
    private static DatabaseHelper database() {
        return new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    private static void saveTrip(String name, String date, String time) {
        // Only the name, date and time vary. From the assertions below, the arguments are start
        // location, stop location, duration, date, time, average speed, maximum speed and
        // distance, in that order.
        database().insert_trip(name, "Main Street", "00:10:00", date, time, "30 km/h", "55 km/h", "5 km");
    }

    /**
     * Reads a row's field by view id and assumes that view is a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void savedTripsShowNewestFirstWithTheirValues() {
        saveTrip("Morning", "01-12-2026", "08:00");
        saveTrip("Evening", "01-12-2026", "18:00");
        // The activity is created only after both trips are stored, so its first load already sees
        // them.
        TripHistory history = Robolectric.setupActivity(TripHistory.class);
        RecyclerView list = history.findViewById(R.id.tripHistoryRecord);

        assertEquals(2, list.getAdapter().getItemCount());
        // Position 0 holds "Evening", the trip saved last, although the database returns trips in
        // saving order (see the third test). The screen therefore lists them in reverse. The view
        // holder exists because setupActivity already laid the list out.
        View newest = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Evening", text(newest, R.id.startLocation));
        assertEquals("Main Street", text(newest, R.id.stopLocation));
        assertEquals("18:00", text(newest, R.id.time));
        // The database keeps the raw value "00:10:00". The adapter adds the "Duration: ", "Average
        // speed: ", "Maximum speed: " and "Distance: " labels when it binds a row.
        assertEquals("Duration: 00:10:00", text(newest, R.id.duration));
        assertEquals("Average speed: 30 km/h", text(newest, R.id.avgSpeed));
        assertEquals("Maximum speed: 55 km/h", text(newest, R.id.maxSpeed));
        assertEquals("Distance: 5 km", text(newest, R.id.distance));
        assertEquals("Morning", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.startLocation));
        assertEquals(View.GONE, history.findViewById(R.id.noRecord).getVisibility());
    }

    @Test
    public void emptyHistoryShowsTheNoRecordViews() {
        TripHistory history = Robolectric.setupActivity(TripHistory.class);
        assertEquals(View.VISIBLE, history.findViewById(R.id.noRecord).getVisibility());
        assertEquals(View.VISIBLE, history.findViewById(R.id.noHistoryVector).getVisibility());
        assertEquals(0, ((RecyclerView) history.findViewById(R.id.tripHistoryRecord)).getAdapter().getItemCount());
    }

    @Test
    public void databaseKeepsTripsInSavingOrderAndRemovesByDateAndTime() {
        saveTrip("First", "02-12-2026", "09:00");
        saveTrip("Second", "02-12-2026", "10:00");
        saveTrip("Third", "03-12-2026", "09:00");

        // remove_trip matches on both date and time. It returns true when a row was deleted, and
        // false on the second call because that row is gone. "Third" also has time 09:00 but a
        // different date, and it survives.
        assertTrue(database().remove_trip("02-12-2026", "10:00"));
        assertFalse(database().remove_trip("02-12-2026", "10:00"));

        List<String> names = new ArrayList<>();
        for (TripModel trip : database().getTripHistoryRecords()) {
            names.add(trip.getStart_loc());
        }
        assertEquals(Arrays.asList("First", "Third"), names);
    }

    @Test
    public void anUpgradeBuildsTheTripTableAnew() {
        saveTrip("Old", "05-12-2026", "09:00");
        DatabaseHelper database = database();
        // An upgrade from version 1 to 2 drops the old rows. The insert that follows shows the
        // table was rebuilt and can still be written.
        database.onUpgrade(database.getWritableDatabase(), 1, 2);
        assertTrue(database.getTripHistoryRecords().isEmpty());
        saveTrip("New", "05-12-2026", "10:00");
        assertEquals(1, database().getTripHistoryRecords().size());
    }

    @Test
    public void nativeAdsGoAtIndexTwoThenEveryThird() {
        for (int i = 0; i < 5; i++) {
            saveTrip("Trip " + i, "04-12-2026", "1" + i + ":00");
        }
        TripHistory history = Robolectric.setupActivity(TripHistory.class);
        // Empty anonymous subclasses act as distinct placeholder ads. They are only compared by
        // identity and never load anything.
        NativeAd first = new NativeAd() {
        };
        NativeAd second = new NativeAd() {
        };
        history.nativeAds.addAll(Arrays.asList(first, second, new NativeAd() {
        }));

        history.insertNativeAds();

        assertEquals(7, history.items.size());
        assertSame(first, history.items.get(2));
        assertSame(second, history.items.get(5));
        // The adapter's count matches the items list, so the adapter sees the inserted ads.
        assertEquals(7, ((RecyclerView) history.findViewById(R.id.tripHistoryRecord)).getAdapter().getItemCount());
    }
}
