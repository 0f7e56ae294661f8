/*
 * Tests the settings screens against a bound WeatherHelpService that is seeded with three cities
 * before each test. It covers deleting and moving locations and the result codes that follow,
 * Settings passing an OK edit result on and opening the privacy policy, and the map's local page
 * with its JavaScript calls. Results are handed back with AppHost.returnResult, and taps go
 * through AppHost.click so that the main looper runs after each one.
 */
package com.welrovik.ultraweather;

import static com.welrovik.ultraweather.AppHost.await;
import static com.welrovik.ultraweather.AppHost.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welrovik.ultraweather.activities.MapActivity;
import com.welrovik.ultraweather.activities.PrivacyPoliceActivity;
import com.welrovik.ultraweather.activities.SettingsActivity;
import com.welrovik.ultraweather.activities.SettingsAddLocationActivity;
import com.welrovik.ultraweather.activities.SettingsEditLocationActivity;
import com.welrovik.ultraweather.activities.WeatherActivity;
import com.welrovik.ultraweather.adapters.SettingEditLocationsAdapter;
import com.welrovik.ultraweather.models.CityModel;
import com.welrovik.ultraweather.models.WeatherModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Edit locations, Settings, the map and the privacy policy (jobs 4, 5, 6, 7).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private WeatherHelpService service;

    @Before
    public void setUp() throws Exception {
        service = AppHost.bindService();
        // The seeding order Paris, Oslo, Rome is what the later row indexes and expected name
        // lists depend on.
        for (String name : new String[]{"Paris", "Oslo", "Rome"}) {
            service.addLocation(new CityModel(new JSONObject().put("name", name).put("country", "X").put("lat", 45.0).put("lng", 9.0)));
        }
    }

    private static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Joins the request names from the first list the observable emits; blockingFirst waits for
     * that list.
     */
    private static String names(WeatherHelpService service) {
        StringBuilder names = new StringBuilder();
        for (WeatherModel model : service.getWeathersObservable().blockingFirst()) names.append(model.getRequestName()).append(' ');
        return names.toString().trim();
    }

    @Test
    public void editLocationsDeletesAndMovesAndReturnsRefresh() {
        ActivityController<SettingsEditLocationActivity> controller = Robolectric.buildActivity(SettingsEditLocationActivity.class).setup();
        SettingsEditLocationActivity edit = controller.get();
        RecyclerView list = view(edit, R.id.settings_edit_loc_list);
        await(() -> list.getChildCount() == 3);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.current_location), ((TextView) view(edit, R.id.settings_edit_loc_title)).getText().toString());
        // Deleting row 0 (Paris) leaves Oslo and Rome, and moving 0 to 1 then gives "Rome Oslo".
        AppHost.click(list.getChildAt(0).findViewById(R.id.item_edit_loc_delete));
        ((SettingEditLocationsAdapter) list.getAdapter()).move(0, 1);
        AppHost.click(view(edit, R.id.settings_edit_loc_close));
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // A changed list closes the screen with RESULT_OK and the refresh action.
        assertEquals("action.refresh.weather", shadowOf(edit).getResultIntent().getAction());
        // the weather screen asks for the list on the result, before this screen stops and saves
        assertEquals("Rome Oslo", names(service));
        // Stopping the screen saves the list, so a new service instance reads the same "Rome
        // Oslo".
        controller.pause().stop();
        assertEquals("Rome Oslo", names(Robolectric.setupService(WeatherHelpService.class)));
    }

    @Test
    public void editLocationsKeepsItsRefreshWhenAddLocationIsCancelled() {
        SettingsEditLocationActivity edit = Robolectric.buildActivity(SettingsEditLocationActivity.class).setup().get();
        RecyclerView list = view(edit, R.id.settings_edit_loc_list);
        await(() -> list.getChildCount() == 3);
        AppHost.click(list.getChildAt(0).findViewById(R.id.item_edit_loc_delete));
        // The earlier delete has already marked the list as changed before add-location opens.
        AppHost.click(view(edit, R.id.settings_edit_loc_add));
        SettingsAddLocationActivity add = follow(edit, SettingsAddLocationActivity.class).get();
        add.onBackPressed();
        AppHost.returnResult(edit, add);
        // Cancelling add-location still finishes the edit screen with OK and the refresh action,
        // because the delete happened first.
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("action.refresh.weather", shadowOf(edit).getResultIntent().getAction());
    }

    @Test
    public void editLocationsClosedUnchangedReturnsCanceled() {
        SettingsEditLocationActivity edit = Robolectric.buildActivity(SettingsEditLocationActivity.class).setup().get();
        // Leaving without changes gives RESULT_CANCELED.
        edit.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
    }

    @Test
    public void settingsPassesAnOkEditLocationsResultBackAndOpensPrivacyPolicy() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AppHost.click(view(settings, R.id.settings_privacy_policy));
        PrivacyPoliceActivity policy = follow(settings, PrivacyPoliceActivity.class).get();
        WebView page = view(policy, R.id.privacy_policy_web_view);
        // The policy page is loaded from the app's assets.
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(page).getLastLoadedUrl());

        // cancelled: Settings stays open
        AppHost.click(view(settings, R.id.settings_edit_locations));
        SettingsEditLocationActivity cancelled = follow(settings, SettingsEditLocationActivity.class).get();
        cancelled.onBackPressed();
        AppHost.returnResult(settings, cancelled);
        // A cancelled edit result leaves Settings open.
        assertFalse(settings.isFinishing());

        AppHost.click(view(settings, R.id.settings_edit_locations));
        SettingsEditLocationActivity edit = follow(settings, SettingsEditLocationActivity.class).get();
        RecyclerView list = view(edit, R.id.settings_edit_loc_list);
        await(() -> list.getChildCount() == 3);
        // Deleting row 2 (Rome) is a change, so backing out returns OK, and Settings then finishes
        // with OK and the same refresh action.
        AppHost.click(list.getChildAt(2).findViewById(R.id.item_edit_loc_delete));
        edit.onBackPressed();
        AppHost.returnResult(settings, edit);
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals("action.refresh.weather", shadowOf(settings).getResultIntent().getAction());
    }

    @Test
    public void mapShowsTheLocalPageForTheCurrentPage() throws Exception {
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        // The map is opened only after all three pages exist.
        await(() -> ((android.support.v4.view.ViewPager) view(weather, R.id.weather_view_pager)).getAdapter().getCount() == 3);
        AppHost.click(view(weather, R.id.main_map));
        MapActivity map = follow(weather, MapActivity.class).get();
        WebView web = view(map, R.id.map_web_view);
        assertEquals("file:///android_asset/maps/map.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream in = map.getAssets().open("maps/map.html")) {
            String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // The page has to define every function named here, and the assertion message names
            // any that is missing.
            for (String function : new String[]{"navigateToCoords(lat, lng)", "setOverlay(name)", "setDate(ms)", "invalidate()"})
                assertTrue(function, html.contains("function " + function));
        }
        // The test calls the client's onPageFinished itself, and that call is what hides the
        // progress view.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/maps/map.html");
        assertEquals(View.GONE, view(map, R.id.map_progress).getVisibility());
        ((RadioGroup) view(map, R.id.map_group_display)).check(R.id.map_pressure);
        // Checking the pressure option sends setOverlay("pressure") to the page and changes the
        // title to the pressure label.
        assertEquals("setOverlay(\"pressure\")", shadowOf(web).getLastEvaluatedJavascript());
        assertEquals(map.getString(R.string.map_pressure), ((TextView) view(map, R.id.map_title)).getText().toString());
        AppHost.click(view(map, R.id.map_done));
        // Tapping done finishes the map screen.
        assertTrue(map.isFinishing());
    }
}
