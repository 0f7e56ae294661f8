/*
 * Lets the user find a city by typing, pick one, or choose the current location, and hands the
 * choice back to the calling activity through the result intent. Each change of the search text
 * goes to search, which cancels the previous request, fetches a JSON array from the lookup service
 * with Ion, turns it into CityModel objects and shows them through fillAdapter. Picking a city or
 * the current location adds it through the bound service, then finishes with RESULT_OK.
 * checkLocations and onBackPressed read the stored weather list from the service to choose between
 * the start view, a message or the result to return. The shared preference
 * "prefs.settings.location.show.current" is written by autoLocation and the back Snackbar, and
 * read by checkLocations and onBackPressed.
 */
package com.welrovik.ultraweather.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.welrovik.ultralabtools.adapters.BaseAbstractAdapter;
import com.welrovik.ultralabtools.utils.Utils;
import com.welrovik.ultraweather.R;
import com.welrovik.ultraweather.adapters.LocationsAdapter;
import com.welrovik.ultraweather.models.CityModel;
import com.welrovik.ultraweather.models.WeatherModel;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class SettingsAddLocationActivity extends BaseActivity {

    /**
     * Two placeholders, filled in order with the URL-encoded query and the language tag from
     * getKeyboardLocale.
     */
    public static final String SEARCH_URL = "http://api.city-lookup.example/v1/city/find?query=%s&lang=%s";

    private LocationsAdapter adapter;

    /**
     * The request in flight, kept only so the next search can cancel it; it is replaced on every
     * new request.
     */
    private Future<String> query;

    @BindView(R.id.settings_add_loc_list)
    RecyclerView settingsAddLocList;

    @BindView(R.id.settings_add_loc_search_view)
    SearchView settingsAddLocSearchView;

    @BindView(R.id.settings_start_view)
    View settingsStartView;

    @BindView(R.id.settings_add_loc_auto)
    View settingsAutoLoc;

    @BindView(R.id.settings_add_loc_progress)
    ProgressBar progress;

    @BindView(R.id.settings_add_loc_message_view)
    TextView messageView;

    @BindView(R.id.settings_add_loc_back)
    View back;

    @BindView(R.id.activity_add_location)
    CoordinatorLayout root;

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
        return R.layout.activity_settings_add_location;
    }

    @Override
    protected void onInternetConnectionChanged(boolean connected) {
        // After reconnecting, the search is repeated only when the list is empty and the box holds
        // text, so a search that failed offline is retried while existing results stay.
        if (connected) {
            if (adapter != null && adapter.getItemCount() == 0 && settingsAddLocSearchView != null) {
                if (settingsAddLocSearchView.getQuery().length() != 0) {
                    search(settingsAddLocSearchView.getQuery().toString());
                }
            }
        }
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {

        // Both the indeterminate and the determinate drawables are tinted, so the bar uses the
        // accent colour in either mode.
        progress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        progress.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        adapter = new LocationsAdapter(R.layout.item_settings_add_loc, this);
        settingsAddLocList.setAdapter(adapter);

        settingsAddLocSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Searching on every change, not just on submit, gives results while typing;
                // returning false leaves the SearchView's own handling in place.
                search(newText);
                return false;
            }
        });

        adapter.setOnItemClickListener(new BaseAbstractAdapter.OnItemClickListener<CityModel>() {
            @Override
            public void onItemClicked(final CityModel cityModel, int position, View v) {

                // The index returned by addLocation goes out as "extra.current.item", so the
                // caller can select the entry just added.
                requestService(service -> {
                    int index = service.addLocation(cityModel);
                    Intent intent = new Intent();
                    intent.setAction("action.update.weather");
                    intent.putExtra("extra.current.item", index);
                    setResult(RESULT_OK, intent);
                    SettingsAddLocationActivity.this.finish();
                });

            }

            @Override
            public void onItemLongClicked(CityModel cityModel, int position, View v) {

            }
        });

        checkLocations();

    }

    private void checkLocations() {
        // Start view when nothing is stored, or when the only entry is a primary location with no
        // data and the preference is still false. Otherwise, if offline, a no-internet message is
        // shown; with a connection nothing changes.
        getServiceObservable().toObservable()
                .flatMap(service -> service.getWeathersObservable())
                .subscribe(models -> {
                    // Start view only when nothing is stored yet, or just an empty current-location entry not yet shown
                    if (models.isEmpty() || (models.size() == 1 && models.get(0).isPrimaryLocation() && !models.get(0).hasData() && !PreferenceManager.getDefaultSharedPreferences(SettingsAddLocationActivity.this).getBoolean("prefs.settings.location.show.current", false))) {
                        showStartView();
                    } else if (!hasInternetConnection()) {
                        messageView.setText(R.string.message_no_internet);
                        messageView.setVisibility(View.VISIBLE);
                    }
                }, Throwable::printStackTrace);
    }

    private void showStartView() {
        Utils.hideKeyboard(settingsAddLocSearchView, this);
        back.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        settingsStartView.setVisibility(View.VISIBLE);
    }

    public void search(String query) {
        // Trimming makes a whitespace-only query count as empty, so "   " clears the list rather
        // than sending a request.
        query = query.trim();

        settingsStartView.setVisibility(View.GONE);
        // Each keystroke, clearing included, cancels the previous request, so a slower, older
        // response cannot replace the results for the current text.
        if (this.query != null) {
            this.query.cancel(true);
        }
        // Offline, no request is made and the old results are removed, so the list never shows
        // matches for earlier text.
        if (!hasInternetConnection()) {
            messageView.setText(R.string.message_no_internet);
            messageView.setVisibility(View.VISIBLE);
            adapter.clear();
        } else {
            if (query.isEmpty()) {
                // An empty query lets checkLocations decide again whether the start view should
                // come back.
                adapter.clear();
                checkLocations();
            } else {
                messageView.setVisibility(View.GONE);
                // Capitalises only the first character, e.g. "paris" becomes "Paris". The text is
                // non-empty here, so substring(0, 1) cannot fail.
                query = query.substring(0, 1).toUpperCase() + query.substring(1);
                String url = String.format(Locale.getDefault(), SEARCH_URL, URLEncoder.encode(query), getKeyboardLocale());
                progress.setVisibility(View.VISIBLE);
                // The call waits up to 60 seconds. The future is stored before the callback runs,
                // so a later keystroke can cancel it.
                this.query = Ion.with(this)
                        .load(url)
                        .setTimeout(60 * 1000)
                        .asString()
                        .setCallback((e, result) -> {
                            // The spinner is hidden whatever the outcome. On error the list and
                            // message are left as they were.
                            progress.setVisibility(View.GONE);
                            if (e == null) {
                                final List<CityModel> cityModels = new ArrayList<>();
                                try {
                                    // If the body is not a JSON array, the outer catch leaves
                                    // cityModels empty and the user sees "nothing found". The
                                    // inner catch drops only the entry that fails to parse.
                                    final JSONArray jsonArray = new JSONArray(result);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        try {
                                            cityModels.add(new CityModel(jsonArray.getJSONObject(i)));
                                        } catch (Throwable throwable) {
                                            //ignore
                                        }
                                    }
                                } catch (Throwable throwable) {
                                    //ignore
                                }
                                fillAdapter(cityModels);
                            }
                        });
            }
        }
    }

    /**
     * Replaces the list with the new matches. The selection text comes from the search box as
     * typed, not the trimmed, capitalised query that was sent. The message is only set here for an
     * empty result; search already hid it before the request.
     */
    private void fillAdapter(List<CityModel> cityModels) {
        adapter.clear();
        adapter.setSelectionText(settingsAddLocSearchView.getQuery().toString());
        adapter.addAll(cityModels);
        if (cityModels.isEmpty()) {
            messageView.setText(R.string.message_nothing_found);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.settings_add_loc_auto)
    public void autoLocation() {
        // If permission is refused, a Snackbar offers a retry that calls this method again and
        // asks for the permissions once more.
        rxPermissions.request(PERMISSIONS_LOCATION)
                .subscribe(granted -> {
                    if (granted) {
                        // With the permission granted, a missing internet connection is reported
                        // first; the GPS message appears only when online but without GPS.
                        if (!hasInternetConnection() || !hasGpsConnection()) {
                            if (!hasInternetConnection()) {
                                showMessage(getResources().getString(R.string.no_internet_connection));
                            } else {
                                showMessage(getResources().getString(R.string.no_gps_connection));
                            }
                            return;
                        }
                        requestService(service -> {
                            WeatherModel primary = service.getPrimary();
                            // An empty CityModel marked as primary is added only when the service
                            // has no primary yet, so repeated taps do not add duplicates.
                            if (primary == null) {
                                service.addLocation(new CityModel(), true);
                            }
                            // Setting the preference keeps this entry from counting as an unshown
                            // current location in checkLocations and onBackPressed.
                            PreferenceManager.getDefaultSharedPreferences(SettingsAddLocationActivity.this).edit().putBoolean("prefs.settings.location.show.current", true).apply();
                            Intent intent = new Intent();
                            intent.setAction("action.update.weather");
                            intent.putExtra("extra.current.item", 0);
                            setResult(RESULT_OK, intent);
                            SettingsAddLocationActivity.this.finish();
                        });
                    } else {
                        showMessageWithAction(getString(R.string.error_permissions_denied), getString(R.string.action_retry), v -> autoLocation());
                    }
                });
    }

    @OnClick(R.id.settings_add_loc_back)
    public void exit() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Three outcomes from the stored list. If it is empty, RESULT_OK with
        // "action.force.finish" is returned. If the only entry is a primary with data and the
        // preference is false, a Snackbar offers to show it. Otherwise RESULT_CANCELED is
        // returned.
        getServiceObservable().toObservable()
                .flatMap(service -> service.getWeathersObservable())
                .subscribe(models -> {
                    if (!models.isEmpty()) {
                        if (models.size() == 1 && models.get(0).isPrimaryLocation() && models.get(0).hasData() && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("prefs.settings.location.show.current", false)) {
                            // Here the activity stays open unless the Snackbar action is tapped.
                            // That tap also sets the preference before finishing with
                            // RESULT_CANCELED.
                            Snackbar.make(root, R.string.add_loc_show_current_loc, Snackbar.LENGTH_LONG)
                                    .setAction(R.string.add_loc_show, v -> {
                                        PreferenceManager.getDefaultSharedPreferences(SettingsAddLocationActivity.this).edit().putBoolean("prefs.settings.location.show.current", true).apply();
                                        setResult(RESULT_CANCELED);
                                        SettingsAddLocationActivity.this.finish();
                                    }).show();
                        } else {
                            setResult(RESULT_CANCELED);
                            SettingsAddLocationActivity.this.finish();
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("action.force.finish");
                        setResult(RESULT_OK, intent);
                        SettingsAddLocationActivity.this.finish();
                    }
                });
    }

    /**
     * Builds a hyphenated language tag, first from the current keyboard subtype and then from the
     * configuration locale. A bare two-letter code is doubled, e.g. "de" becomes "de-DE", while
     * "en_GB" becomes "en-GB".
     */
    private String getKeyboardLocale() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            InputMethodSubtype ims = imm.getCurrentInputMethodSubtype();
            String locale = ims.getLocale().replace("_", "-");
            if (locale.length() == 2) {
                locale = locale + "-" + locale.toUpperCase();
            }
            return locale;
        } catch (Throwable throwable) {
            try {
                String locale = getResources().getConfiguration().locale.toString();
                locale = locale.replace("_", "-");
                if (locale.length() == 2) {
                    locale = locale + "-" + locale.toUpperCase();
                }
                return locale;
            } catch (Throwable throwable1) {
                // Last resort when both lookups throw; this value keeps the underscore, unlike the
                // results above.
                return "en_US";
            }
        }
    }

}
