/*
 * Shows and stores the temperature unit as an enum ordinal in the default shared preferences, and
 * opens the location editor and the privacy policy. A RESULT_OK from the location editor is handed
 * back to this screen's caller, and this screen then closes.
 */
package com.welrovik.ultraweather.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioGroup;

import com.welrovik.ultraweather.R;
import com.welrovik.ultraweather.WeatherConstants;

/**
 * Temperature units and the ways to the location editor and the privacy policy; what the location
 * editor returns with RESULT_OK is passed on to the caller.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        RadioGroup units = (RadioGroup) findViewById(R.id.settings_units);
        // The stored value defaults to 0, Fahrenheit; any value other than Celsius's ordinal shows
        // the Fahrenheit button.
        units.check(preferences.getInt("prefs.settings.units.temperature", 0) == WeatherConstants.TemperatureUnits.CELSIUS.ordinal()
                ? R.id.settings_units_c : R.id.settings_units_f);
        // Each change is written at once with apply, which saves in the background; the stored
        // value is the chosen unit's ordinal.
        units.setOnCheckedChangeListener((group, checkedId) -> preferences.edit()
                .putInt("prefs.settings.units.temperature", (checkedId == R.id.settings_units_c
                        ? WeatherConstants.TemperatureUnits.CELSIUS : WeatherConstants.TemperatureUnits.FAHRENHEIT).ordinal())
                .apply());

        // Request code 128; onActivityResult does not check it.
        findViewById(R.id.settings_edit_locations).setOnClickListener(v ->
                startActivityForResult(new Intent(this, SettingsEditLocationActivity.class), 128));
        findViewById(R.id.settings_privacy_policy).setOnClickListener(v ->
                startActivity(new Intent(this, PrivacyPoliceActivity.class)));
        findViewById(R.id.settings_close).setOnClickListener(v -> finish());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK is forwarded with its data and closes this screen; other results leave it
        // open.
        if (resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }
}
