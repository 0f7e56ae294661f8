/*
 * Lets the user manage saved locations. It lists every non-primary weather model from the service
 * in an adapter, shows a switch for the current (primary) location, and opens the add-location
 * screen. Deletes and moves reported by the adapter store a refresh intent as this screen's
 * result, which close, back and the add screen's return hand to the caller. The switch listener is
 * detached around each setChecked made by code, so only user toggles reach showPrimary. Turning
 * the switch on with no primary present goes through autoLocation, which asks for location
 * permission, adds a primary if none exists and finishes with an update request.
 */
package com.welrovik.ultraweather.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.welrovik.ultraweather.R;
import com.welrovik.ultraweather.WeatherHelpService;
import com.welrovik.ultraweather.adapters.SettingEditLocationsAdapter;
import com.welrovik.ultraweather.models.CityModel;
import com.welrovik.ultraweather.models.WeatherModel;

import java.util.List;

public class SettingsEditLocationActivity extends BaseActivity implements SettingEditLocationsAdapter.OnItemsStateChanged {
    @BindView(R.id.settings_edit_loc_list)
    RecyclerView list;

    @BindView(R.id.activity_settings_edit_loc)
    View root;

    @BindView(R.id.settings_edit_loc_title)
    AppCompatTextView primaryLocationTitle;

    @BindView(R.id.settings_edit_loc_switch)
    SwitchCompat locationSwitch;

    private SettingEditLocationsAdapter locationsAdapter;

    private SharedPreferences preferences;

    /**
     * Null until a delete or move happens. After that it holds an intent with the refresh action,
     * which close and onActivityResult return with RESULT_OK.
     */
    private Intent result;

    /**
     * Attached only after onActivityCreated has shown the initial state, and removed around every
     * setChecked made by code, so it reacts to user toggles alone.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = (buttonView, isChecked) -> {
        showPrimary(isChecked);
    };

    @Override
    protected int getFragmentContainer() {
        return 0;
    }

    @Override
    protected View getRootView() {
        return root;
    }

    @Override
    protected int getId() {
        return R.layout.activity_settings_edit_location;
    }

    /**
     * Connectivity changes are ignored here; autoLocation checks internet and GPS itself each time
     * it runs.
     */
    @Override
    protected void onInternetConnectionChanged(boolean connected) {

    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The activity is passed twice: as the context and as the OnItemsStateChanged callback for
        // delete and move events.
        locationsAdapter = new SettingEditLocationsAdapter(R.layout.item_edit_location, this, this);
        list.setAdapter(locationsAdapter);
        // The list fills asynchronously once the service is available. Primary models are left out
        // because the switch row stands for them.
        requestService(service -> {
            service.getWeathersObservable().subscribe(weatherModels -> {
                for (WeatherModel weatherModel : weatherModels) {
                    if (!weatherModel.isPrimaryLocation())
                        locationsAdapter.add(weatherModel);
                }
                // The preference defaults to false, so with no stored choice nothing is set on the
                // switch or the title.
                if (preferences.getBoolean("prefs.settings.location.show.current", false)) {
                    final WeatherModel primary = service.getPrimary();
                    if (primary == null) {
                        locationSwitch.setChecked(false);
                        primaryLocationTitle.setText(getResources().getString(R.string.current_location));
                    } else {
                        locationSwitch.setChecked(true);
                        String city = primary.getRequestName();
                        // The address locality replaces the request name only when native geo is
                        // on (default true) and both the address and its locality are non-null.
                        // For example, with native geo off the title reads the current-location
                        // text followed by the request name in parentheses.
                        if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("prefs.use.native.geo", true) && primary.getAndroidAddress() != null && primary.getAndroidAddress().getLocality() != null) {
                            city = primary.getAndroidAddress().getLocality();
                        }
                        primaryLocationTitle.setText(String.format(
                                "%s(%s)"
                                , getResources().getString(R.string.current_location),
                                city));

                    }
                }
                // Attached after the setChecked calls above so that restoring the initial state
                // does not run showPrimary and write the preference again.
                locationSwitch.setOnCheckedChangeListener(checkedChangeListener);
            });
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any throwable from the save request is swallowed, so stopping the screen never fails
        // because of it.
        try {
            requestService(WeatherHelpService::save);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onItemDeleted(WeatherModel weatherModel) {
        // Each delete replaces the result with a new intent carrying the same action, so several
        // deletes still yield a single refresh request.
        requestService(weatherHelpService -> weatherHelpService.remove(weatherModel));
        result = new Intent();
        result.setAction("action.refresh.weather");

    }

    @Override
    public void onItemMoved(int from, int to) {
        // No service call is made for a move; only the result is set.
        result = new Intent();
        result.setAction("action.refresh.weather");
    }

    @OnClick(R.id.settings_edit_loc_add)
    public void addLocation() {
        final Intent intent = new Intent(this, SettingsAddLocationActivity.class);
        // Request code 128 is not checked in onActivityResult, which handles every returned result
        // the same way.
        startActivityForResult(intent, 128);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The add screen's result is passed through and this screen closes as well, whatever the
        // result code; a cancelled add keeps the refresh that deletes or moves asked for.
        if (resultCode != RESULT_OK && result != null) setResult(RESULT_OK, result);
        else setResult(resultCode, data);
        // Finishing here returns straight to this screen's caller, so the list is not shown again
        // after an add.
        finish();
    }

    @OnClick(R.id.settings_edit_loc_close)
    public void close() {
        // With no delete or move, the caller gets RESULT_CANCELED and no intent.
        if (result != null) {
            setResult(RESULT_OK, result);
            finish();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed through close so a pending refresh result is not lost.
        close();
    }

    public void autoLocation() {
        // Every outcome is reported. A denial offers a retry that calls this method again.
        // Otherwise a message names the missing connection, with internet checked before GPS.
        rxPermissions.request(PERMISSIONS_LOCATION).subscribe(granted -> {
            if (granted) {
                if (hasInternetConnection() && hasGpsConnection()) {
                    requestService(weatherHelpService -> {
                        WeatherModel current = weatherHelpService.getPrimary();
                        // An empty CityModel flagged true is added only when no primary exists; an
                        // existing primary is kept.
                        if (current == null) {
                            weatherHelpService.addLocation(new CityModel(), true);
                        }
                        // The listener is detached so that setting the switch here does not call
                        // showPrimary.
                        locationSwitch.setOnCheckedChangeListener(null);
                        locationSwitch.setChecked(true);
                        locationSwitch.setOnCheckedChangeListener(checkedChangeListener);
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("prefs.settings.location.show.current", true).apply();
                        final Intent intent = new Intent();
                        intent.setAction("action.update.weather");
                        // Index 0 is sent as the current item with the update action. This
                        // replaces any refresh result from earlier deletes or moves, because the
                        // screen finishes here.
                        intent.putExtra("extra.current.item", 0);
                        setResult(RESULT_OK, intent);
                        finish();

                    });
                } else if (!hasInternetConnection()) {
                    showMessage(getResources().getString(R.string.no_internet_connection));
                } else {
                    showMessage(getResources().getString(R.string.no_gps_connection));
                }
            } else {
                showMessageWithAction(getString(R.string.error_permissions_denied), getString(R.string.action_retry), view -> {
                    autoLocation();
                });
            }
        });
    }

    /**
     * Called by the switch listener with the new checked state. With a primary, it stores the
     * choice in preferences and redraws the title. Without one, it forces the switch back off and
     * runs autoLocation, which may add a primary and close the screen.
     */
    public void showPrimary(boolean show) {
        requestService(weatherHelpService -> {

            WeatherModel primary = weatherHelpService.getPrimary();
            // Detached for the whole callback so the setChecked calls below do not re-enter this
            // method.
            locationSwitch.setOnCheckedChangeListener(null);

            if(primary != null) {
                preferences.edit().putBoolean("prefs.settings.location.show.current", show).apply();
                if(show) {
                    locationSwitch.setChecked(true);
                    String city = primary.getRequestName();
                    if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("prefs.use.native.geo", true) && primary.getAndroidAddress() != null && primary.getAndroidAddress().getLocality() != null) {
                        city = primary.getAndroidAddress().getLocality();
                    }
                    primaryLocationTitle.setText(String.format(
                            "%s(%s)"
                            , getResources().getString(R.string.current_location),
                            city));

                } else {
                    locationSwitch.setChecked(false);
                    primaryLocationTitle.setText(getResources().getString(R.string.current_location));
                }
                locationSwitch.setOnCheckedChangeListener(checkedChangeListener);
            }else {
                locationSwitch.setOnCheckedChangeListener(null);
                // The switch stays off until autoLocation succeeds, and the preference is not
                // written in this branch.
                locationSwitch.setChecked(false);
                locationSwitch.setOnCheckedChangeListener(checkedChangeListener);
                autoLocation();
            }
        });
    }



}
