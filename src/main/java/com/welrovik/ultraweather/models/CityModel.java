package com.welrovik.ultraweather.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One result of the city lookup; the empty constructor stands for the device's current location.
 */
public class CityModel {
    private String name;
    private String country;
    /**
     * Both coordinates stay 0 for the current-location instance.
     */
    private double lat;
    private double lng;

    /** The current location: no name, coordinates from the device at refresh time. */
    public CityModel() {
    }

    /**
     * Every field is required; a missing or mistyped one throws JSONException.
     */
    public CityModel(JSONObject json) throws JSONException {
        name = json.getString("name");
        country = json.getString("country");
        lat = json.getDouble("lat");
        lng = json.getDouble("lng");
    }

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
