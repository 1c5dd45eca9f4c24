/*
 * Home-screen widget provider that hands every update request to WidgetUpdateService instead of
 * building views itself.
 */
package com.dratara.speedometer.tripmanager.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * Implementation of App Widget functionality.
 */
public class Widget extends AppWidgetProvider {

    /**
     * WidgetUpdateService uses this value for progress visibility.
     */
    public static final int defaultState = 0;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetUpdateService.enqueueUpdate(context);
    }
}
