/*
 * Ties the weather screens to WeatherHelpService through the type argument, which
 * BaseAbstractActivity reads to choose the service to bind, and adds a way to refresh the
 * home-screen widgets.
 */
package com.welrovik.ultraweather.activities;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;

import com.welrovik.ultralabtools.activity.BaseAbstractActivity;
import com.welrovik.ultraweather.WeatherHelpService;
import com.welrovik.ultraweather.views.widget.WeatherWidget;

/**
 * Base of the weather screens: binds {@link WeatherHelpService}.
 */
public abstract class BaseActivity extends BaseAbstractActivity<WeatherHelpService> {

    /**
     * Asks the home-screen widgets to refresh.
     */
    protected void updateWidget() {
        ComponentName widget = new ComponentName(this, WeatherWidget.class);
        // All widget ids placed for this provider; the array is empty when none are on the home
        // screen.
        int[] ids = AppWidgetManager.getInstance(this).getAppWidgetIds(widget);
        // An explicit update broadcast to the widget component, carrying every id, so each placed
        // widget is refreshed.
        sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(widget)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
    }
}
