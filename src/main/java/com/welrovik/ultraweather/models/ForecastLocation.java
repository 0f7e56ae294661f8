package com.welrovik.ultraweather.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The place a forecast is for, as the forecast service names it.
 */
public class ForecastLocation {
    private final String country;
    private final String countryCode;

    /**
     * Both fields are required; a missing one throws JSONException and aborts the forecast parse.
     */
    ForecastLocation(JSONObject json) throws JSONException {
        country = json.getString("country");
        countryCode = json.getString("countryCode");
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
