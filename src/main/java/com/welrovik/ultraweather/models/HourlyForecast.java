/*
 * Keeps only one forecast hour's condition icon; a missing "icon" key throws JSONException.
 */
package com.welrovik.ultraweather.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One hour of the forecast.
 */
public class HourlyForecast {
    private final String icon;

    HourlyForecast(JSONObject json) throws JSONException {
        icon = json.getString("icon");
    }

    public String getIcon() {
        return icon;
    }
}
