/*
 * Keeps a geocoded place's locality and country name, copied from an Address or read back from the
 * JSON that toJson writes. Either field may be null.
 */
package com.welrovik.ultraweather.models;

import android.location.Address;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields of a geocoded {@link Address} the app shows; stored with its {@link WeatherModel}.
 */
public class AndroidAddress {
    private final String locality;
    private final String countryName;

    public AndroidAddress(Address address) {
        locality = address.getLocality();
        countryName = address.getCountryName();
    }

    AndroidAddress(JSONObject json) {
        locality = json.optString("locality", null);
        countryName = json.optString("countryName", null);
    }

    JSONObject toJson() throws JSONException {
        // put drops a null value, and the reader's optString default turns the missing key back
        // into null.
        return new JSONObject().put("locality", locality).put("countryName", countryName);
    }

    public String getLocality() {
        return locality;
    }

    public String getCountryName() {
        return countryName;
    }

    @Override
    public String toString() {
        return locality + ", " + countryName;
    }
}
