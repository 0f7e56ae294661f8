/*
 * Holds a forecast's current conditions read from the service JSON. Every field is required, so a
 * missing or non-numeric key makes the constructor throw JSONException. Temperatures come in both
 * Fahrenheit and Celsius, and the caller picks one. getLocalizedDescription turns a description
 * key into text through a fixed table of string resources.
 */
package com.welrovik.ultraweather.models;

import android.content.Context;

import com.welrovik.ultraweather.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The current conditions of a forecast.
 */
public class Current {
    /**
     * Keys are the same seven condition names WeatherModel maps to drawables.
     */
    private static final Map<String, Integer> DESCRIPTIONS = new HashMap<>();

    static {
        DESCRIPTIONS.put("clear", R.string.weather_clear);
        DESCRIPTIONS.put("partly_cloudy", R.string.weather_partly_cloudy);
        DESCRIPTIONS.put("cloudy", R.string.weather_cloudy);
        DESCRIPTIONS.put("rain", R.string.weather_rain);
        DESCRIPTIONS.put("snow", R.string.weather_snow);
        DESCRIPTIONS.put("storm", R.string.weather_storm);
        DESCRIPTIONS.put("fog", R.string.weather_fog);
    }

    private final Double tempF;
    private final Double tempC;
    private final Double feelF;
    private final Double feelC;
    private final int humidity;
    /**
     * Condition key that WeatherModel uses to pick icons and backgrounds.
     */
    private final String icon;
    private final String description;

    Current(JSONObject json) throws JSONException {
        tempF = json.getDouble("tempF");
        tempC = json.getDouble("tempC");
        feelF = json.getDouble("feelF");
        feelC = json.getDouble("feelC");
        humidity = json.getInt("humidity");
        icon = json.getString("icon");
        description = json.getString("description");
    }

    /** The text for a description key in the app's language; an unknown key is returned as given. */
    public static String getLocalizedDescription(String description, Context context) {
        // Example: "rain" resolves to the weather_rain string, while "hail" is not in the table
        // and comes back as "hail".
        Integer res = DESCRIPTIONS.get(description);
        return res == null ? description : context.getString(res);
    }

    public Double getTempF() {
        return tempF;
    }

    public Double getTempC() {
        return tempC;
    }

    public Double getFeelF() {
        return feelF;
    }

    public Double getFeelC() {
        return feelC;
    }

    /** Relative humidity in percent. */
    public int getHumidity() {
        return humidity;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }
}
