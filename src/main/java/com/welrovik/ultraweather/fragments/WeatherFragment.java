/*
 * Shows one location's forecast from the WeatherModel that newInstance puts in the arguments.
 * onCreateView fills the place, conditions, icon, humidity and day row once. Temperatures are set
 * in onResume instead, so they follow the unit setting each time the page comes back. Scrolling
 * down or calling expand asks a hosting WeatherActivity to hide its swipe button.
 */
package com.welrovik.ultraweather.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welrovik.ultraweather.R;
import com.welrovik.ultraweather.WeatherConstants;
import com.welrovik.ultraweather.activities.WeatherActivity;
import com.welrovik.ultraweather.adapters.DayForecastAdapter;
import com.welrovik.ultraweather.models.Current;
import com.welrovik.ultraweather.models.WeatherModel;

/**
 * One location's page: place, current conditions, the day forecast row and the details below it;
 * expand() scrolls to the details.
 */
public class WeatherFragment extends Fragment {

    private static final String EXTRA_MODEL = "extra.model";

    private WeatherModel model;
    private ScrollView scroll;
    private TextView temp;
    private TextView feel;
    private DayForecastAdapter dayAdapter;

    public static WeatherFragment newInstance(WeatherModel model) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_MODEL, model);
        WeatherFragment fragment = new WeatherFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weather, container, false);
        // Read in onCreateView, so model is set only once the view exists; onResume, which follows
        // it in the lifecycle, relies on that.
        model = getArguments().getParcelable(EXTRA_MODEL);
        scroll = (ScrollView) view.findViewById(R.id.weather_scroll);
        temp = (TextView) view.findViewById(R.id.weather_temp);
        feel = (TextView) view.findViewById(R.id.weather_feel);

        // Prefers the geocoded locality, then the requested name; the current location has no
        // request name, so without an address it falls back to the generic label.
        String place = model.getRequestName();
        if (model.getAndroidAddress() != null && model.getAndroidAddress().getLocality() != null)
            place = model.getAndroidAddress().getLocality();
        if (place == null) place = getString(R.string.current_location);
        ((TextView) view.findViewById(R.id.weather_place)).setText(place);

        Current current = model.getCurrent();
        // Without current conditions, the icon, description and humidity keep their layout
        // defaults.
        if (current != null) {
            ((ImageView) view.findViewById(R.id.weather_icon)).setImageResource(WeatherModel.getResourceFor(current.getIcon()));
            ((TextView) view.findViewById(R.id.weather_description)).setText(Current.getLocalizedDescription(current.getDescription(), getActivity()));
            ((TextView) view.findViewById(R.id.weather_humidity)).setText(getString(R.string.page_humidity, current.getHumidity()));
        }

        dayAdapter = new DayForecastAdapter(R.layout.item_day_forecast, getActivity());
        ((RecyclerView) view.findViewById(R.id.weather_days)).setAdapter(dayAdapter);
        if (model.getDayForecast() != null) dayAdapter.addAll(model.getDayForecast());

        scroll.getViewTreeObserver().addOnScrollChangedListener(() -> {
            // Any scroll away from the top hides the button; nothing here shows it again.
            if (scroll.getScrollY() > 0) hideSwipeButton();
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The units may have changed in the settings meanwhile.
        Current current = model.getCurrent();
        // With no current conditions the temperature texts keep their layout defaults.
        if (current == null) return;
        // The stored int indexes TemperatureUnits; the default 0 picks values()[0].
        boolean celsius = WeatherConstants.TemperatureUnits.values()[PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getInt("prefs.settings.units.temperature", 0)] == WeatherConstants.TemperatureUnits.CELSIUS;
        // intValue truncates toward zero, so 21.8 shows as 21 and -3.6 as -3.
        temp.setText(getString(R.string.page_temp, (celsius ? current.getTempC() : current.getTempF()).intValue()));
        feel.setText(getString(R.string.page_feel, (celsius ? current.getFeelC() : current.getFeelF()).intValue()));
    }

    public void expand() {
        // Posted so the scroll runs after layout, once the content height is known.
        scroll.post(() -> scroll.fullScroll(View.FOCUS_DOWN));
        hideSwipeButton();
    }

    private void hideSwipeButton() {
        // Pages hosted by any other activity skip this silently.
        if (getActivity() instanceof WeatherActivity)
            ((WeatherActivity) getActivity()).hideSwipeButton();
    }
}
