/*
 * Checks the home-screen widget. Each test writes location rows straight to the database, runs
 * WeatherWidget.onUpdate for a widget of a chosen minimum width against WeatherStandInServer, and
 * reads back the views set for it. The width picks the layout: at 300 the views include humidity,
 * and at 200 a description without humidity. The first test shows the named row while the current
 * one stays hidden, and the second shows the current one once its preference is on. With nothing
 * stored, the empty view appears.
 */
package com.welrovik.ultraweather.views.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.welrovik.standin.WeatherStandInServer;
import com.welrovik.ultraweather.AppHost;
import com.welrovik.ultraweather.R;
import com.welrovik.ultraweather.models.WeatherModel;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetTest {
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        WeatherStandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        WeatherStandInServer.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Stores a location row as the app does (name null = the current location). */
    private static void store(String name, double lat, double lng, int order) {
        WeatherModel model = new WeatherModel();
        model.setRequestName(name);
        model.setRequestLat(lat);
        model.setRequestLng(lng);
        model.setLocationOrder(order);
        model.save();
    }

    /** Runs WeatherWidget.onUpdate for a widget of the given width until it has set its views and alarm. */
    private View update(int width) throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager shadowManager = shadowOf(manager);
        // Each update then inflates fresh views, so getViewFor returns what this update set rather
        // than earlier views.
        shadowManager.setAlwaysRecreateViewsDuringUpdate(true);
        int id = shadowManager.createWidget(WeatherWidget.class, R.layout.view_widget_1x);
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, width);
        // The minimum width is passed as a widget option, and it decides which layout the views
        // come from.
        manager.updateAppWidgetOptions(id, options);

        // onUpdate is called directly, with no broadcast.
        new WeatherWidget().onUpdate(app, manager, new int[]{id});

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The alarm may not be set yet when onUpdate returns, so the test polls until one is
        // scheduled.
        AppHost.await(() -> alarms.peekNextScheduledAlarm() != null);
        long wait = alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        // 25 minutes is 1,500,000 ms, and the lower bound allows up to 10 s between scheduling and
        // this read.
        assertTrue("next refresh in 25 min: " + wait, wait > 1490000 && wait <= 1500000);
        return shadowManager.getViewFor(id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheFirstStoredLocationInTheWideLayout() throws Exception {
        store(null, 35.68, 139.65, 0);
        store("Paris", 48.8566, 2.3522, 1);

        View view = update(300);

        assertEquals(View.GONE, view.findViewById(R.id.w_empty).getVisibility());
        assertNotNull(view.findViewById(R.id.w_humidity));
        assertEquals("Paris", text(view, R.id.w_name));
        // The stored row holds only a name and coordinates, so the country name France comes from
        // the fetched data.
        assertEquals("France", text(view, R.id.w_country));
        assertTrue(text(view, R.id.w_temp).endsWith("°"));
    }

    @Test
    public void showsTheCurrentLocationWhenItIsShownInTheMediumLayout() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefs.settings.location.show.current", true).commit();
        store(null, 35.68, 139.65, 0);
        store("Paris", 48.8566, 2.3522, 1);

        View view = update(200);

        assertNotNull(view.findViewById(R.id.w_description));
        assertNull(view.findViewById(R.id.w_humidity));
        // Japan matches the 35.68, 139.65 position of the current-location row.
        assertEquals("Japan", text(view, R.id.w_country));
    }

    @Test
    public void showsTheEmptyViewWithoutStoredLocation() throws Exception {
        View view = update(0);

        assertNull(view.findViewById(R.id.w_description));
        assertEquals(View.VISIBLE, view.findViewById(R.id.w_empty).getVisibility());
    }
}
