/*
 * Creates a Widget instance through the AppWidgetManager shadow, stores a step count, and runs
 * WidgetUpdateService's onHandleWork directly so the update happens on the spot. It then checks
 * the widget's step text and that tapping it opens HomeActivity.
 */
package com.dratara.speedometer.tripmanager.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dratara.speedometer.tripmanager.R;
import com.dratara.speedometer.tripmanager.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import settings.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    @Test
    public void theWidgetShowsTodaysStepsAndOpensHomeActivity() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        ShadowAppWidgetManager shadow = shadowOf(widgets);
        // createWidget instantiates the Widget provider, inflates R.layout.widget and returns the
        // new widget id.
        int id = shadow.createWidget(Widget.class, R.layout.widget);
        AppSettings.saveStepCount(1234);

        // onHandleWork is called directly after create, skipping the service's work queue, with an
        // empty intent.
        Robolectric.buildService(WidgetUpdateService.class).create().get().onHandleWork(new Intent());

        // The view returned has the service's latest RemoteViews applied, so it shows the stored
        // 1234.
        View widget = shadow.getViewFor(id);
        assertEquals("1234", ((TextView) widget.findViewById(R.id.widgetsteps)).getText().toString());
        // The click fires the widget's pending intent, which the shadow records as the next
        // started activity.
        widget.findViewById(R.id.widget).performClick();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
