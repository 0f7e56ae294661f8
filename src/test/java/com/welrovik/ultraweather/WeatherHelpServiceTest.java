/*
 * Checks how the weather service stores and refreshes locations, with WeatherStandInServer
 * answering its network calls. Each test adds cities or the current location through addLocation,
 * then reads the rows back with getWeathersObservable().blockingFirst() and checks their order,
 * names, location orders and fetched data. The current location is an empty CityModel added with
 * the flag true. In both tests that add it, it is listed first, and the show-current-location
 * preference decides whether it takes a pager index.
 */
package com.welrovik.ultraweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.welrovik.standin.WeatherStandInServer;
import com.welrovik.ultraweather.models.CityModel;
import com.welrovik.ultraweather.models.WeatherModel;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherHelpServiceTest {
    private Application app;
    private WeatherHelpService service;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once before all tests and stopped after them, so every test here talks to the
        // same server.
        WeatherStandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        WeatherStandInServer.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(WeatherHelpService.class);
    }

    /**
     * The country passed in is "-", yet after a refresh Paris reports FR, so the stored country
     * comes from the fetched data and not from this value.
     */
    private static CityModel city(String name, double lat, double lng) throws Exception {
        return new CityModel(new JSONObject().put("name", name).put("country", "-").put("lat", lat).put("lng", lng));
    }

    private void showCurrentLocation(boolean show) {
        // commit writes the flag at once, so the very next addLocation call already sees it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefs.settings.location.show.current", show).commit();
    }

    @Test
    public void updateStoresForecastsAndTakesTheDeviceLocationForTheCurrentOne() throws Exception {
        service.addLocation(city("Paris", 48.8566, 2.3522));
        // Although it is added after Paris, the current location still comes out first in the
        // stored list.
        service.addLocation(new CityModel(), true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location tokyo = new Location(LocationManager.NETWORK_PROVIDER);
        tokyo.setLatitude(35.68);
        tokyo.setLongitude(139.65);
        // With both permissions granted and a last known network location at 35.68, 139.65, the
        // current-location row takes that position, since the empty CityModel carries none of its
        // own.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, tokyo);

        // The refresh is run to its first result before the rows are read, so the asserts see
        // fetched data.
        AppHost.first(service.updateWeatherObservable());

        List<WeatherModel> stored = service.getWeathersObservable().blockingFirst();
        assertEquals(2, stored.size());
        assertTrue(stored.get(0).isPrimaryLocation());
        assertEquals("JP", stored.get(0).getLocation().getCountryCode());
        assertEquals(35.68, stored.get(0).getRequestLat(), 1e-9);
        assertEquals("Paris", stored.get(1).getRequestName());
        assertTrue(stored.get(1).hasData());
        assertEquals("FR", stored.get(1).getLocation().getCountryCode());
        assertEquals(7, stored.get(1).getDayForecast().size());
    }

    @Test
    public void addLocationReturnsThePagerIndexOfTheNewPage() throws Exception {
        service.addLocation(new CityModel(), true);
        showCurrentLocation(false);
        // The current row sits at stored index 0 but is hidden, so Paris at index 1 gets page 0
        // and Berlin at 2 gets page 1. Once the row is shown, Rome at index 3 gets page 3.
        assertEquals(0, service.addLocation(city("Paris", 48.8566, 2.3522)));
        assertEquals(1, service.addLocation(city("Berlin", 52.52, 13.405)));
        showCurrentLocation(true);
        assertEquals(3, service.addLocation(city("Rome", 41.9028, 12.4964)));

        List<WeatherModel> stored = service.getWeathersObservable().blockingFirst();
        assertNull(stored.get(0).getRequestName());
        assertEquals("Rome", stored.get(3).getRequestName());
        assertEquals(3, stored.get(3).getLocationOrder());
        assertEquals(stored.get(0).getId(), service.getPrimary().getId());
    }

    @Test
    public void removeAndSaveKeepTheOrderWithoutGaps() throws Exception {
        service.addLocation(city("Paris", 48.8566, 2.3522));
        service.addLocation(city("Berlin", 52.52, 13.405));
        service.addLocation(city("Rome", 41.9028, 12.4964));
        List<WeatherModel> models = service.getWeathersObservable().blockingFirst();
        // Orders are edited on the fetched objects (Rome 2, Berlin 3) before Paris is removed. The
        // asserts expect Rome first with order 1 and Berlin with 2, so the remaining rows are
        // renumbered with no gap.
        models.get(2).setLocationOrder(2);
        models.get(1).setLocationOrder(3);
        service.remove(models.get(0));

        List<WeatherModel> stored = service.getWeathersObservable().blockingFirst();
        assertEquals(2, stored.size());
        assertEquals("Rome", stored.get(0).getRequestName());
        assertEquals(1, stored.get(0).getLocationOrder());
        assertEquals(2, stored.get(1).getLocationOrder());
    }
}
