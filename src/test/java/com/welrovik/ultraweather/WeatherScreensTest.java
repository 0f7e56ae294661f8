/*
 * Drives the real screens under Robolectric, with WeatherStandInServer answering network calls and
 * the weather service bound so that locations can be stored before a screen opens. SplashActivity
 * asks for location permission once and then hands over to WeatherActivity. WeatherActivity shows
 * one ViewPager page per stored location, or opens SettingsAddLocationActivity when there are
 * none. The add screen searches cities as the query changes and finishes with an update intent
 * naming the new page's index. Loading and some UI changes are asynchronous or delayed, so the
 * tests wait on conditions with AppHost.await and for set times with AppHost.idleFor before
 * asserting.
 */
package com.welrovik.ultraweather;

import static com.welrovik.ultraweather.AppHost.await;
import static com.welrovik.ultraweather.AppHost.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welrovik.standin.WeatherStandInServer;
import com.welrovik.ultralabtools.app.UltralabApp;
import com.welrovik.ultraweather.activities.SettingsActivity;
import com.welrovik.ultraweather.activities.SettingsAddLocationActivity;
import com.welrovik.ultraweather.activities.SplashActivity;
import com.welrovik.ultraweather.activities.WeatherActivity;
import com.welrovik.ultraweather.adapters.WeatherPagerAdapter;
import com.welrovik.ultraweather.models.CityModel;
import com.welrovik.ultraweather.models.DayForecast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start, the weather screen, Add location and the free flavor's banner (jobs 1, 2, 3, 9).
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherScreensTest {

    private Application app;
    private WeatherHelpService service;

    @Before
    public void setUp() throws Exception {
        WeatherStandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // The service is bound before any activity is built, so rows added through it are already
        // stored when a screen loads them.
        service = AppHost.bindService();
    }

    private static CityModel city(String name, double lat, double lng) throws Exception {
        return new CityModel(new org.json.JSONObject().put("name", name).put("country", "X").put("lat", lat).put("lng", lng));
    }

    private static <T extends View> T view(Activity activity, int id) {
        // The return type is inferred from the caller, so the cast happens at each call site, and
        // a view of the wrong type fails there with ClassCastException.
        return activity.findViewById(id);
    }

    /**
     * Opens WeatherActivity and returns once the pager holds exactly the given number of pages and
     * the progress view is gone.
     */
    private static WeatherActivity weatherWithPages(int pages) {
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        ViewPager pager = view(weather, R.id.weather_view_pager);
        await(() -> pager.getAdapter().getCount() == pages && view(weather, R.id.main_progress).getVisibility() == View.GONE);
        // the last list reaches the pager 1.5 s after the progress goes
        AppHost.idleFor(1600);
        return weather;
    }

    @Test
    public void startAsksForLocationOnceThenOpensWeather() {
        // No screen has been built yet, so both cache folders must already exist from the app's
        // start.
        assertTrue(UltralabApp.getCacheDirectory().isDirectory());
        assertTrue(UltralabApp.getPhotoCacheDirectory().isDirectory());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        AppHost.idleFor(0);
        // With no permission granted yet, the splash starts the system permission request, which
        // is recognised by its action string.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash.get()).getNextStartedActivity().getAction());
        // the user answers the prompt
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Pausing and resuming lets the splash see the new grant and move on to the weather
        // screen.
        splash.pause().resume();
        follow(splash.get(), WeatherActivity.class);
        assertTrue(splash.get().isFinishing());
        // The flag records that the prompt was shown, and the second start below goes straight to
        // the weather screen.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("prefs.shown.permissions.request", false));
        // the next start does not ask again
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        follow(second, WeatherActivity.class);
    }

    @Test
    public void weatherShowsStoredLocationsAsPages() throws Exception {
        service.addLocation(city("Paris", 48.8566, 2.3522));
        service.addLocation(city("Oslo", 59.9139, 10.7522));
        WeatherActivity weather = weatherWithPages(2);
        ViewPager pager = view(weather, R.id.weather_view_pager);
        View page = pager.getChildAt(0);
        assertEquals("Paris", ((TextView) page.findViewById(R.id.weather_place)).getText().toString());
        // The temperature depends on the server's answer, so only the degree suffix is checked.
        assertTrue(((TextView) page.findViewById(R.id.weather_temp)).getText().toString().endsWith("°"));
        RecyclerView days = page.findViewById(R.id.weather_days);
        // Each page lists seven days, as many as the service test finds in a fetched forecast.
        assertEquals(7, days.getAdapter().getItemCount());
        // the details are part of the page, below the day row
        assertEquals(View.VISIBLE, page.findViewById(R.id.weather_details).getVisibility());
        assertTrue(((TextView) page.findViewById(R.id.weather_feel)).getText().length() > 0);
        // the swipe hint scrolls to them and goes
        AppHost.click(view(weather, R.id.weather_swipe_button));
        // 500 ms leaves time for the scroll before the hint is checked.
        AppHost.idleFor(500);
        assertEquals(View.GONE, view(weather, R.id.weather_swipe_button).getVisibility());
    }

    @Test
    public void settingsUnitsChangeTheDayRow() throws Exception {
        service.addLocation(city("Paris", 48.8566, 2.3522));
        WeatherActivity weather = weatherWithPages(1);
        ViewPager pager = view(weather, R.id.weather_view_pager);
        // The expected text is built from the same model that the first page shows.
        DayForecast day = ((WeatherPagerAdapter) pager.getAdapter()).getModel(0).getDayForecast().get(0);
        RecyclerView days = pager.getChildAt(0).findViewById(R.id.weather_days);
        TextView temp = days.getChildAt(0).findViewById(R.id.detail_week_temp);
        // Fahrenheit is the starting unit. For a day with a minimum of 50.7 and a maximum of 61.2,
        // intValue truncates these to "50°/61°".
        assertEquals(day.getTempMinF().intValue() + "°/" + day.getTempMaxF().intValue() + "°", temp.getText().toString());
        AppHost.click(view(weather, R.id.main_settings));
        SettingsActivity settings = follow(weather, SettingsActivity.class).get();
        ((RadioGroup) view(settings, R.id.settings_units)).check(R.id.settings_units_c);
        // Checking the Celsius button writes the ordinal of CELSIUS under this key at once. The
        // default of -1 would show that nothing was written.
        assertEquals(WeatherConstants.TemperatureUnits.CELSIUS.ordinal(), PreferenceManager.getDefaultSharedPreferences(app).getInt("prefs.settings.units.temperature", -1));
        AppHost.idleFor(100);
        // The first row is looked up again after the wait, since the list may have rebound its
        // views for the new unit.
        temp = days.getChildAt(0).findViewById(R.id.detail_week_temp);
        assertEquals(day.getTempMinC().intValue() + "°/" + day.getTempMaxC().intValue() + "°", temp.getText().toString());
    }

    @Test
    public void weatherWithoutLocationsOpensAddLocationOnce() {
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        // With nothing stored, the weather screen opens the add screen on its own.
        await(() -> shadowOf(weather).peekNextStartedActivity() != null);
        follow(weather, SettingsAddLocationActivity.class);
        // the refresh, with nothing stored, opens no second one
        await(() -> view(weather, R.id.main_progress).getVisibility() == View.GONE);
        // After the refresh and the 1.5 s list delay have passed, no second add screen may have
        // been started.
        AppHost.idleFor(1600);
        assertNull(shadowOf(weather).peekNextStartedActivity());
    }

    @Test
    public void weatherOfflineShowsStoredDataAndSettingsAction() throws Exception {
        service.addLocation(city("Paris", 48.8566, 2.3522));
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        // The snackbar's text and action views are found by the design library's own ids.
        TextView bar = view(weather, android.support.design.R.id.snackbar_text);
        assertEquals(app.getString(R.string.no_internet_connection), bar.getText().toString());
        AppHost.click(((View) bar.getParent()).findViewById(android.support.design.R.id.snackbar_action));
        assertEquals(android.provider.Settings.ACTION_SETTINGS, shadowOf(weather).getNextStartedActivity().getAction());
        // the stored page is shown, nothing was fetched
        ViewPager pager = view(weather, R.id.weather_view_pager);
        await(() -> pager.getAdapter().getCount() == 1);
        // A page exists for Paris even though its row holds no fetched data.
        assertFalse(service.getWeathersObservable().blockingFirst().get(0).hasData());
    }

    @Test
    public void addLocationSearchesAndReturnsThePickedCity() {
        SettingsAddLocationActivity add = Robolectric.buildActivity(SettingsAddLocationActivity.class).setup().get();
        RecyclerView list = view(add, R.id.settings_add_loc_list);
        ((SearchView) view(add, R.id.settings_add_loc_search_view)).setQuery("par", false);
        // Waiting for both the item count and laid-out children makes sure the first row view
        // exists before it is read.
        await(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        TextView name = list.getChildAt(0).findViewById(R.id.item_add_loc_name);
        assertEquals("Paris", name.getText().toString());
        AppHost.click(list.getChildAt(0));
        await(add::isFinishing);
        Intent result = shadowOf(add).getResultIntent();
        assertEquals("action.update.weather", result.getAction());
        // Index 0 is the page of the new city, the only stored location.
        assertEquals(0, result.getIntExtra("extra.current.item", -1));
        assertEquals("Paris", service.getWeathersObservable().blockingFirst().get(0).getRequestName());
    }

    @Test
    public void addLocationSaysNothingFoundAndEmptyQueryGoesBackToStart() {
        SettingsAddLocationActivity add = Robolectric.buildActivity(SettingsAddLocationActivity.class).setup().get();
        SearchView search = view(add, R.id.settings_add_loc_search_view);
        TextView message = view(add, R.id.settings_add_loc_message_view);
        search.setQuery("zzqx", false);
        await(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.message_nothing_found), message.getText().toString());
        // Clearing the query brings back the start view and hides the message.
        search.setQuery("", false);
        await(() -> view(add, R.id.settings_start_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, message.getVisibility());
        // a search cleared before its answer leaves the list empty
        search.setQuery("par", false);
        // The query is cleared before the answer for "par" arrives. After the progress goes, 500
        // ms more gives any late answer time to land, and the list must still be empty.
        search.setQuery("", false);
        await(() -> view(add, R.id.settings_add_loc_progress).getVisibility() == View.GONE);
        AppHost.idleFor(500);
        assertEquals(0, ((RecyclerView) view(add, R.id.settings_add_loc_list)).getAdapter().getItemCount());
    }

    @Test
    public void addLocationCurrentLocationButtonStoresTheCurrentLocationOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The button is pressed on two fresh add screens, and it finishes each time with page
        // index 0.
        for (int i = 0; i < 2; i++) {
            SettingsAddLocationActivity add = Robolectric.buildActivity(SettingsAddLocationActivity.class).setup().get();
            AppHost.click(view(add, R.id.settings_add_loc_auto));
            await(add::isFinishing);
            Intent result = shadowOf(add).getResultIntent();
            assertEquals("action.update.weather", result.getAction());
            assertEquals(0, result.getIntExtra("extra.current.item", -1));
        }
        // Only one row is stored, so the second press adds no duplicate current location.
        assertEquals(1, service.getWeathersObservable().blockingFirst().size());
        assertTrue(service.getPrimary().isPrimaryLocation());
        // The button also turns on the show-current-location preference.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("prefs.settings.location.show.current", false));
    }

    @Test
    public void freeFlavorShowsAdBannerAfterSevenSecondsAndProFlavorTheMap() throws Exception {
        service.addLocation(city("Paris", 48.8566, 2.3522));
        WeatherActivity weather = weatherWithPages(1);
        // For the pro flavor the test only checks that the map is shown, then ends.
        if (BuildConfig.FLAVOR.equals("pro")) {
            assertEquals(View.VISIBLE, view(weather, R.id.main_map).getVisibility());
            return;
        }
        View pro = view(weather, R.id.weather_banner_pro);
        assertEquals(View.GONE, view(weather, R.id.main_map).getVisibility());
        AppHost.click(pro);
        // In the free flavor, the pro banner links to the pro app's store page.
        assertTrue(shadowOf(weather).getNextStartedActivity().getDataString().startsWith("market://details?id=com.welrovik.uwpro"));
        AppHost.idleFor(7000);
        AppHost.idleFor(400);
        // After 7400 ms in all, past the seven seconds, the ad banner has replaced the pro banner.
        assertEquals(View.VISIBLE, view(weather, R.id.weather_banner_view).getVisibility());
        assertEquals(View.GONE, pro.getVisibility());
    }
}
