/*
 * Decides where the splash screen goes next, using a boolean flag in default shared preferences.
 * On the first launch it asks for the first two location permissions and opens the weather screen
 * when the request emits. On later launches it opens the weather screen directly.
 */
package com.welrovik.ultraweather.activities;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.welrovik.ultralabtools.activity.BaseAbstractSplashActivity;
import com.welrovik.ultralabtools.utils.PermissionsHelper;

public class SplashActivity extends BaseAbstractSplashActivity {
    @Override
    protected void start() {
        boolean isPermissionShown = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).getBoolean("prefs.shown.permissions.request", false);
        if (!isPermissionShown) {
            PermissionsHelper permissionsHelper = new PermissionsHelper(SplashActivity.this);
            permissionsHelper.requestPermission(PERMISSIONS_LOCATION[0], PERMISSIONS_LOCATION[1])
                    .subscribe(granted -> {
                        // The emitted granted value is not checked, so the weather screen opens
                        // whether or not the permissions were given.
                        Intent intent = new Intent(SplashActivity.this, WeatherActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    });
            // The flag is set right after subscribing, not inside the callback, so the request is
            // made only on the first launch.
            PreferenceManager.getDefaultSharedPreferences(SplashActivity.this)
                    .edit()
                    .putBoolean("prefs.shown.permissions.request", true)
                    .apply();
        } else {
            Intent intent = new Intent(SplashActivity.this, WeatherActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
