package com.welrovik.ultraweather;

/**
 * Constants of the weather app.
 */
public interface WeatherConstants {
    /** Ordinal = int preference "prefs.settings.units.temperature" (0 = FAHRENHEIT). */
    enum TemperatureUnits {FAHRENHEIT, CELSIUS}
}
