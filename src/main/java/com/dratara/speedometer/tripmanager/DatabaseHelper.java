/*
 * Stores finished trips in one SQLite table, trip_history. Start and stop places, duration, date,
 * time and speeds are held as text, and distance in an INTEGER column. Each public method opens
 * the database, does one insert, full read or delete, and closes it again, so the calls need no
 * set order. Callers never see the ID column; date plus time is what identifies a trip for
 * removal.
 */
package com.dratara.speedometer.tripmanager;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "trips_db";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column names here must match the keys used in insert_trip and getTripHistoryRecords; a
        // mismatch breaks the getColumnIndex lookups.
        String trip_history = "CREATE TABLE " + "trip_history" +
                "(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "start_location" + " TEXT,"
                + "stop_location" + " TEXT,"
                + "time_duration" + " TEXT,"
                + "date" + " TEXT,"
                + "time" + " TEXT,"
                + "avg_speed" + " TEXT,"
                + "max_speed" + " TEXT,"
                + "distance" + " INTEGER)";
        db.execSQL(trip_history);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every stored trip and recreates an empty table; with version
        // 1, this runs only once the constant is raised.
        db.execSQL("DROP TABLE IF EXISTS " + "trip_history");
        onCreate(db);
    }



    /**
     * Returns false when SQLite reports a failed insert as -1. A distance such as "12" is stored
     * as the integer 12 through the column's INTEGER affinity, and later read back as text.
     */
    public boolean insert_trip(String start_location,
                               String stop_location,
                               String time_duration,
                               String date,
                               String time,
                               String avg_speed,
                               String max_speed,
                               String distance)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("start_location", start_location);
        contentValues.put("stop_location", stop_location);
        contentValues.put("time_duration", time_duration);
        contentValues.put("date", date);
        contentValues.put("time", time);
        contentValues.put("max_speed", max_speed);
        contentValues.put("avg_speed", avg_speed);
        contentValues.put("distance", distance);
        long result = db.insert("trip_history", null, contentValues);
        db.close();
        return result != -1;
    }



    /**
     * Returns every row in whatever order SQLite yields, since there is no ORDER BY. An empty
     * table gives an empty list, because moveToFirst fails and the loop never runs.
     */
    @SuppressLint("Range")
    public ArrayList<TripModel> getTripHistoryRecords() {
        ArrayList<TripModel> allRecords = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String SelectQuery = "SELECT * FROM "+ "trip_history";
        Cursor cursor = db.rawQuery(SelectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                TripModel model = new TripModel();
                model.setStart_loc(cursor.getString(cursor.getColumnIndex("start_location")));
                model.setStop_loc(cursor.getString(cursor.getColumnIndex("stop_location")));
                model.setDuration(cursor.getString(cursor.getColumnIndex("time_duration")));
                model.setDate(cursor.getString(cursor.getColumnIndex("date")));
                model.setTime(cursor.getString(cursor.getColumnIndex("time")));
                model.setMax_speed(cursor.getString(cursor.getColumnIndex("max_speed")));
                model.setAvg_speed(cursor.getString(cursor.getColumnIndex("avg_speed")));
                model.setDistance(cursor.getString(cursor.getColumnIndex("distance")));
                allRecords.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return allRecords;
    }

    /**
     * Deletes every row whose date and time both match, so two trips saved with the same pair are
     * removed together; returns true if at least one row went.
     */
    public boolean remove_trip(String date, String time) {
        SQLiteDatabase db = this.getWritableDatabase();
        int affectedRows = db.delete("trip_history", "date = ? AND time = ?", new String[]{date, time});
        db.close();
        return affectedRows > 0;
    }
}
