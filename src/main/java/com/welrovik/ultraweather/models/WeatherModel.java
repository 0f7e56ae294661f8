/*
 * Persists a location through ActiveAndroid columns for the request, its list position, the raw
 * forecast and the address as JSON text. Forecast getters call ensureParsed, which caches the
 * parsed objects until updateFrom or prePopulate clears the parsed flag. A model without forecast
 * text yields empty lists and null objects. Parcelling carries only the columns, so a received
 * model parses again on first access. Static tables map condition keys to page, widget and icon
 * drawables.
 */
package com.welrovik.ultraweather.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.welrovik.ultraweather.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A stored location with its last forecast. The forecast service's answer is kept as JSON text and
 * parsed on first use. The current location is the entry without a request name (see
 * {@link CityModel#CityModel()}), stored at locationOrder 0; the others follow at 1, 2, ...
 */
@Table(name = "Weathers")
public class WeatherModel extends Model implements Parcelable {
    /**
     * All three tables take their keys from the icons array below by index, so the arrays must
     * keep the same length and order.
     */
    private static final Map<String, Integer> BACKGROUNDS = new HashMap<>();
    private static final Map<String, Integer> WIDGET_BACKGROUNDS = new HashMap<>();
    private static final Map<String, Integer> ICONS = new HashMap<>();

    static {
        String[] icons = {"clear", "partly_cloudy", "cloudy", "rain", "snow", "storm", "fog"};
        int[] backgrounds = {R.drawable.bg_clear, R.drawable.bg_partly_cloudy, R.drawable.bg_cloudy,
                R.drawable.bg_rain, R.drawable.bg_snow, R.drawable.bg_storm, R.drawable.bg_fog};
        int[] widgetBackgrounds = {R.drawable.bg_widget_clear, R.drawable.bg_widget_partly_cloudy,
                R.drawable.bg_widget_cloudy, R.drawable.bg_widget_rain, R.drawable.bg_widget_snow,
                R.drawable.bg_widget_storm, R.drawable.bg_widget_fog};
        int[] resources = {R.drawable.ic_weather_clear, R.drawable.ic_weather_partly_cloudy,
                R.drawable.ic_weather_cloudy, R.drawable.ic_weather_rain, R.drawable.ic_weather_snow,
                R.drawable.ic_weather_storm, R.drawable.ic_weather_fog};
        for (int i = 0; i < icons.length; i++) {
            BACKGROUNDS.put(icons[i], backgrounds[i]);
            WIDGET_BACKGROUNDS.put(icons[i], widgetBackgrounds[i]);
            ICONS.put(icons[i], resources[i]);
        }
    }

    @Column(name = "requestName")
    private String requestName;
    @Column(name = "requestLat")
    private double requestLat;
    @Column(name = "requestLng")
    private double requestLng;
    @Column(name = "locationOrder")
    private int locationOrder;
    @Column(name = "forecast")
    private String forecast;
    @Column(name = "androidAddress")
    private String androidAddress;

    /**
     * Cached parse results, not stored in columns; valid only while parsed is true.
     */
    private boolean parsed;
    private long timeStamp;
    private ForecastLocation location;
    private Current current;
    private List<DayForecast> dayForecast;
    private List<HourlyForecast> hourlyForecast;

    public WeatherModel() {
    }

    /** A model holding one answer of the forecast service. */
    public WeatherModel(JSONObject json) throws JSONException {
        // Parsing comes first, so invalid JSON throws before anything is stored; the text is kept
        // so the model can be saved and parsed again later.
        parse(json);
        forecast = json.toString();
    }

    /**
     * Reads in exactly the order writeToParcel writes, so the two must change together; parsed
     * starts false, so getters parse forecast again.
     */
    protected WeatherModel(Parcel in) {
        requestName = in.readString();
        requestLat = in.readDouble();
        requestLng = in.readDouble();
        locationOrder = in.readInt();
        forecast = in.readString();
        androidAddress = in.readString();
    }

    public static final Creator<WeatherModel> CREATOR = new Creator<WeatherModel>() {
        @Override
        public WeatherModel createFromParcel(Parcel in) {
            return new WeatherModel(in);
        }

        @Override
        public WeatherModel[] newArray(int size) {
            return new WeatherModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(requestName);
        dest.writeDouble(requestLat);
        dest.writeDouble(requestLng);
        dest.writeInt(locationOrder);
        dest.writeString(forecast);
        dest.writeString(androidAddress);
    }

    private void parse(JSONObject json) throws JSONException {
        // Each key is required; a missing "time", "location", "current", "daily" or "hourly"
        // throws before parsed is set, so the next getter tries again.
        timeStamp = json.getLong("time");
        location = new ForecastLocation(json.getJSONObject("location"));
        current = new Current(json.getJSONObject("current"));
        dayForecast = new ArrayList<>();
        JSONArray days = json.getJSONArray("daily");
        for (int i = 0; i < days.length(); i++) {
            dayForecast.add(new DayForecast(days.getJSONObject(i)));
        }
        hourlyForecast = new ArrayList<>();
        JSONArray hours = json.getJSONArray("hourly");
        for (int i = 0; i < hours.length(); i++) {
            hourlyForecast.add(new HourlyForecast(hours.getJSONObject(i)));
        }
        parsed = true;
    }

    private void ensureParsed() {
        if (parsed) return;
        // With no forecast, empty values are cached so getters return empty lists and nulls
        // instead of failing.
        if (forecast == null) {
            timeStamp = 0;
            location = null;
            current = null;
            dayForecast = Collections.emptyList();
            hourlyForecast = Collections.emptyList();
            parsed = true;
            return;
        }
        try {
            parse(new JSONObject(forecast));
        } catch (JSONException e) {
            // Stored text that does not parse surfaces to the caller as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /** This model with its stored forecast parsed again (the fallback when a fetch fails). */
    public WeatherModel prePopulate() {
        // Clearing the flag forces the objects to be rebuilt from the stored text even if the
        // cache is already filled.
        parsed = false;
        ensureParsed();
        return this;
    }

    /** Takes the forecast, and the address if it has one, of a freshly fetched model. */
    public void updateFrom(WeatherModel fresh) {
        // Resetting parsed below makes the next getter parse the new text instead of returning the
        // old cache; a null address in fresh keeps the stored one.
        forecast = fresh.forecast;
        if (fresh.androidAddress != null) androidAddress = fresh.androidAddress;
        parsed = false;
    }

    public boolean isPrimaryLocation() {
        // A null request name marks the current location.
        return requestName == null;
    }

    public boolean hasData() {
        return forecast != null;
    }

    /** When the forecast was made, in ms; 0 without data. */
    public long getTimeStamp() {
        ensureParsed();
        return timeStamp;
    }

    public Current getCurrent() {
        ensureParsed();
        return current;
    }

    public List<DayForecast> getDayForecast() {
        ensureParsed();
        return dayForecast;
    }

    public List<HourlyForecast> getHourlyForecast() {
        ensureParsed();
        return hourlyForecast;
    }

    public ForecastLocation getLocation() {
        ensureParsed();
        return location;
    }

    public AndroidAddress getAndroidAddress() {
        try {
            // Builds a new AndroidAddress on each call; stored text that is not JSON throws
            // IllegalStateException.
            return androidAddress == null ? null : new AndroidAddress(new JSONObject(androidAddress));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setAndroidAddress(AndroidAddress address) {
        try {
            androidAddress = address == null ? null : address.toJson().toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getRequestName() {
        return requestName;
    }

    public void setRequestName(String requestName) {
        this.requestName = requestName;
    }

    public double getRequestLat() {
        return requestLat;
    }

    public void setRequestLat(double requestLat) {
        this.requestLat = requestLat;
    }

    public double getRequestLng() {
        return requestLng;
    }

    public void setRequestLng(double requestLng) {
        this.requestLng = requestLng;
    }

    public int getLocationOrder() {
        return locationOrder;
    }

    public void setLocationOrder(int locationOrder) {
        this.locationOrder = locationOrder;
    }

    /** Page background for a condition icon (or background name); a default one for null/unknown. */
    public static int getBackground(String name) {
        Integer res = BACKGROUNDS.get(name);
        // Example: "rain" gives bg_rain; "hail" or null gives bg_default.
        return res == null ? R.drawable.bg_default : res;
    }

    public static int getBackground(String icon, boolean widget) {
        if (!widget) return getBackground(icon);
        Integer res = WIDGET_BACKGROUNDS.get(icon);
        return res == null ? R.drawable.bg_widget_default : res;
    }

    /** Icon for a condition; a placeholder for null/unknown. */
    public static int getResourceFor(String icon) {
        Integer res = ICONS.get(icon);
        return res == null ? R.drawable.ic_weather_unknown : res;
    }
}
