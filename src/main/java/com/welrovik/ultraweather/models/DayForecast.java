/*
 * Holds one forecast day from the service JSON: a day key, minimum and maximum temperatures in
 * Fahrenheit and Celsius, and a condition icon key. All six fields are required, so a missing one
 * makes the constructor throw JSONException.
 */
package com.welrovik.ultraweather.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One day of the forecast.
 */
public class DayForecast {
    private final String day;
    private final Double tempMinF;
    private final Double tempMaxF;
    private final Double tempMinC;
    private final Double tempMaxC;
    private final String icon;

    /**
     * Package-private, so only parsing inside the models package creates days.
     */
    DayForecast(JSONObject json) throws JSONException {
        day = json.getString("day");
        tempMinF = json.getDouble("tempMinF");
        tempMaxF = json.getDouble("tempMaxF");
        tempMinC = json.getDouble("tempMinC");
        tempMaxC = json.getDouble("tempMaxC");
        icon = json.getString("icon");
    }

    /** Day key, "MON" ... "SUN". */
    public String getDay() {
        return day;
    }

    public Double getTempMinF() {
        return tempMinF;
    }

    public Double getTempMaxF() {
        return tempMaxF;
    }

    public Double getTempMinC() {
        return tempMinC;
    }

    public Double getTempMaxC() {
        return tempMaxC;
    }

    public String getIcon() {
        return icon;
    }
}
