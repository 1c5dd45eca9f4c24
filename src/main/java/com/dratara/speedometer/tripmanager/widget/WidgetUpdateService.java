/*
 * Background job that redraws every placed instance of Widget with the stored base step count.
 * Each widget gets a tap intent that opens HomeActivity. Its text and background colours are read
 * from the Widgets preferences by widget id.
 */
package com.dratara.speedometer.tripmanager.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.dratara.speedometer.tripmanager.R;
import com.dratara.speedometer.tripmanager.activities.HomeActivity;

import settings.AppSettings;

public class WidgetUpdateService extends JobIntentService {

    /**
     * The empty intent carries no data; onHandleWork reads the step count and preferences itself.
     */
    public static void enqueueUpdate(Context context) {
        Intent intent = new Intent();
        // Always queued as job 42.
        enqueueWork(context, WidgetUpdateService.class, 42, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // The count is read once and shown the same way on every widget.
        int stepCounterSteps = AppSettings.getBaseStepCount();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        ComponentName thisWidget = new ComponentName(this, Widget.class);

        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : appWidgetIds) {

            int mAppWidgetId = widgetId;
            int mProgressVisibiliy = Widget.defaultState;

            Context context = WidgetUpdateService.this;
            // The per-widget keys are color_<id> and background_<id>; when a key is missing, the
            // text falls back to white and the background to transparent.
            SharedPreferences prefs = context.getSharedPreferences("Widgets", Context.MODE_PRIVATE);

            PendingIntent pendingIntent;

            // From API 23 the intent is marked immutable; older versions lack that flag and use
            // FLAG_UPDATE_CURRENT instead. The widget id serves as the request code, so each
            // widget keeps its own PendingIntent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getActivity(
                        this,
                        mAppWidgetId,
                        new Intent(this, HomeActivity.class),
                        PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(
                        this,
                        mAppWidgetId,
                        new Intent(this, HomeActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }

            RemoteViews extRemoteViews = new RemoteViews(getPackageName(), R.layout.widget);
            extRemoteViews.setOnClickPendingIntent(R.id.widget, pendingIntent);
            extRemoteViews.setTextColor(R.id.widgetsteps, prefs.getInt("color_" + mAppWidgetId, Color.WHITE));
            extRemoteViews.setTextViewText(R.id.widgetsteps, String.valueOf(stepCounterSteps));
            extRemoteViews.setTextColor(R.id.widgettext, prefs.getInt("color_" + mAppWidgetId, Color.WHITE));
            extRemoteViews.setInt(R.id.widget, "setBackgroundColor", prefs.getInt("background_" + mAppWidgetId, Color.TRANSPARENT));

            // Replaces the whole view set for this widget id.
            appWidgetManager.updateAppWidget(mAppWidgetId, extRemoteViews);

        }
    }
}
