package com.welrovik.ultraweather;

import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.activeandroid.query.Select;
import com.welrovik.ultralabtools.services.BaseAbstractService;
import com.welrovik.ultraweather.models.CityModel;
import com.welrovik.ultraweather.models.WeatherModel;
import com.welrovik.ultraweather.views.widget.WeatherWidget;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The stored locations and their forecasts, for the screens bound to it. Rows are ordered by
 * locationOrder: 0 = the current location, then 1, 2, ... in page order. The rows are read once and
 * the screens share these objects, so {@link #save()} stores what they changed, such as a move in
 * Edit locations, even after another screen has asked for the list again.
 */
public class WeatherHelpService extends BaseAbstractService {

    /**
     * This is null until the first load. The list is then shared by every screen bound to this
     * service, and save() and remove change it.
     */
    private List<WeatherModel> weathers;

    /** The stored locations in their order, on the subscribing thread. */
    public Observable<List<WeatherModel>> getWeathersObservable() {
        // The first call may query the database on the subscribing thread.
        return Observable.fromCallable(this::sorted);
    }

    /**
     * Every stored location refreshed from the forecast service (on an io thread) and stored;
     * delivered on the main thread. With nothing stored no list is emitted.
     */
    public Observable<List<WeatherModel>> updateWeatherObservable() {
        WeatherWidget widget = new WeatherWidget();
        // concatMap refreshes one location at a time, in order. A failed request ends the whole
        // stream with that error, and the locations refreshed before it stay stored. With nothing
        // stored, toList gives an empty list, and the filter turns that into completion with no
        // list.
        return Observable.fromCallable(this::sorted)
                .flatMapIterable(models -> models)
                .concatMap(model -> {
                    if (model.isPrimaryLocation()) {
                        // The device position replaces the current location's coordinates before
                        // the request. The save below stores it.
                        useDeviceLocation(model);
                    }
                    // The application context: Ion drops requests of a Service context it cannot see
                    // running.
                    return widget.updateWeather(getApplicationContext(), model)
                            .map(fresh -> {
                                model.updateFrom(fresh);
                                model.save();
                                return model;
                            });
                })
                .toList()
                .filter(models -> !models.isEmpty())
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public int addLocation(CityModel cityModel) {
        return addLocation(cityModel, false);
    }

    /**
     * Stores the city after the others, or as the current location at order 0, and returns the
     * index of its page in the weather screen's pager, which leaves out the current location while
     * "prefs.settings.location.show.current" is off.
     */
    public int addLocation(CityModel cityModel, boolean primary) {
        List<WeatherModel> models = load();
        // lastOrder starts at 0, so the first city gets order 1, and orders 0, 1, 3 give the new
        // city 4. With the current location hidden and two cities stored, the new page index is 2.
        // With it shown, the index is 3.
        int lastOrder = 0;
        int index = 0;
        for (WeatherModel model : models) {
            if (!model.isPrimaryLocation()) {
                lastOrder = Math.max(lastOrder, model.getLocationOrder());
                index++;
            } else if (showPrimaryLocation()) {
                index++;
            }
        }
        WeatherModel model = new WeatherModel();
        // The current location is stored without a name, only coordinates.
        model.setRequestName(primary ? null : cityModel.getName());
        model.setRequestLat(cityModel.getLat());
        model.setRequestLng(cityModel.getLng());
        model.setLocationOrder(primary ? 0 : lastOrder + 1);
        model.save();
        if (primary) {
            // The new row goes into the shared list, so later reads see it without reading the
            // table again.
            models.add(0, model);
            return 0;
        }
        models.add(model);
        return index;
    }

    public WeatherModel getPrimary() {
        // This reads the table, not the shared list. It gives null when no row has order 0.
        return new Select().from(WeatherModel.class).where("locationOrder = ?", 0).executeSingle();
    }

    public void remove(WeatherModel weatherModel) {
        if (weathers != null) {
            for (Iterator<WeatherModel> iterator = weathers.iterator(); iterator.hasNext(); ) {
                // Rows are matched by id, because the model passed in may be another instance of
                // the same row.
                if (iterator.next().getId().equals(weatherModel.getId())) iterator.remove();
            }
        }
        weatherModel.delete();
        // The rest are renumbered, so orders 0, 1, 2, 3 with 2 removed become 0, 1, 2.
        save();
    }

    /**
     * Stores the shared models, numbering the locations 1, 2, ... in the order of their
     * locationOrder values (callers that move entries change those values).
     */
    public void save() {
        List<WeatherModel> models = sorted();
        int order = 1;
        for (WeatherModel model : models) {
            // Orders 0, 2, 5 become 0, 1, 2. The sort is stable, so two locations with the same
            // value keep their current order.
            model.setLocationOrder(model.isPrimaryLocation() ? 0 : order++);
            model.save();
        }
        // The sorted copy replaces the shared list.
        weathers = models;
    }

    /** A copy of the shared list, ordered by locationOrder. */
    private List<WeatherModel> sorted() {
        List<WeatherModel> models = new ArrayList<>(load());
        Collections.sort(models, (a, b) -> Integer.compare(a.getLocationOrder(), b.getLocationOrder()));
        return models;
    }

    /**
     * The table is read only once. Later calls return that same list.
     */
    private synchronized List<WeatherModel> load() {
        if (weathers == null) {
            weathers = new Select().from(WeatherModel.class).orderBy("locationOrder").execute();
        }
        return weathers;
    }

    private boolean showPrimaryLocation() {
        // The default is false, so the current location's page is hidden until the setting is
        // turned on.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("prefs.settings.location.show.current", false);
    }

    /** The current location takes the device's last known position: GPS, else network. */
    private void useDeviceLocation(WeatherModel model) {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            // The last known position may be old. No new fix is requested.
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                model.setRequestLat(location.getLatitude());
                model.setRequestLng(location.getLongitude());
            }
        } catch (SecurityException e) {
            // Without the location permission the stored coordinates are used.
        }
    }
}
