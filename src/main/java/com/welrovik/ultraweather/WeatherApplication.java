/*
 * Supplies the app-specific values that UltralabApp asks for: build flags, identifiers, project
 * name and database version.
 */
package com.welrovik.ultraweather;

import android.provider.Settings;

import com.welrovik.ultralabtools.app.UltralabApp;

/**
 * The app: UltralabApp sets up the database and the cache folders.
 */
public class WeatherApplication extends UltralabApp {

    @Override
    protected boolean isDebug() {
        // Follows the build type, so debug builds report true.
        return BuildConfig.DEBUG;
    }

    @Override
    protected String getProjectId() {
        return BuildConfig.APPLICATION_ID;
    }

    @Override
    protected String getAppdkProjectId() {
        return BuildConfig.APPLICATION_ID;
    }

    @Override
    protected String getUniqueDeviceId() {
        // The device's Settings.Secure ANDROID_ID serves as the unique device id.
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    protected String getProjectName() {
        return "ultraweather";
    }

    /**
     * Left empty: no extra start-up work is done here.
     */
    @Override
    protected void start() {
    }

    @Override
    protected int getDatabaseVersion() {
        // Database schema version 1.
        return 1;
    }
}
