/*
 * Keeps a home-screen weather widget filled with data for one stored location and re-arms its own
 * refresh alarm. Each update first picks a saved location row, then fetches fresh conditions for
 * it on an IO thread. For the primary location it may also reverse-geocode an address, and it
 * returns to the main thread to fill the views. One fetch is shared by every widget instance,
 * while each instance gets a layout chosen from its own minimum width. Every update, whether it
 * succeeds or fails, cancels the pending alarm and schedules a new one, so refreshes keep going
 * without user action.
 */
package com.welrovik.ultraweather.views.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.activeandroid.query.Select;
import com.koushikdutta.ion.Ion;
import com.welrovik.ultralabtools.utils.Utils;
import com.welrovik.ultraweather.R;
import com.welrovik.ultraweather.WeatherConstants;
import com.welrovik.ultraweather.activities.SplashActivity;
import com.welrovik.ultraweather.models.AndroidAddress;
import com.welrovik.ultraweather.models.Current;
import com.welrovik.ultraweather.models.WeatherModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class WeatherWidget extends AppWidgetProvider {
    private static final String TAG = "logd";
    /**
     * Request code used both when scheduling and when cancelling the refresh broadcast; the two
     * PendingIntents only match because they share this value.
     */
    public static final int REQUEST_CODE_WIDGET = 69792076;

    /**
     * Formats epoch milliseconds with the default locale and time zone, e.g. 0 gives "1970-01-01
     * 00:00:00" when the zone is UTC.
     */
    public String getCurrentTimeStamp(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");

        Date now = new Date(time);
        return dateFormat.format(now);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class turns ACTION_APPWIDGET_UPDATE broadcasts, including the alarm set in
        // addCustomNotification, into onUpdate calls using the ids in the extra.
        super.onReceive(context, intent);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Width comes from the stored options rather than newOptions; it is the minimum width in
        // dp and decides which layout is inflated.
        int width = appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        RemoteViews views = getRemoteViews(context, width);
        // The freshly inflated layout holds no data, so the resized widget shows the bare layout
        // until the update below refills it.
        appWidgetManager.updateAppWidget(appWidgetId, views);
        // Refreshes every instance of this provider, not only the resized one, and so also starts
        // a new network fetch.
        onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, WeatherWidget.class)));
    }

    /**
     * All widget ids share the single result of getWeather; the success branch renders data, and
     * the error branch shows the empty overlay instead.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        //ADD NOTIFICATION FOR UPDATE WIDGET
        getWeather(context).subscribe(
                weatherModel -> {
                    // Re-arming here keeps the periodic refresh chain alive after each successful
                    // update.
                    addCustomNotification(context);
                    for (int appWidgetId : appWidgetIds) {
                        Intent i = new Intent(context, SplashActivity.class);

                        // Both PendingIntents use request code 0 and an equal intent, so the
                        // system returns the same token; tapping the root or the empty overlay
                        // opens SplashActivity.
                        PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, i, 0);
                        PendingIntent empty = PendingIntent.getActivity(context, 0, i, 0);

                        int width = appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                        RemoteViews views = getRemoteViews(context, width);

                        views.setOnClickPendingIntent(R.id.w_root, configPendingIntent);
                        views.setOnClickPendingIntent(R.id.w_empty, empty);

                        appWidgetManager.updateAppWidget(appWidgetId, updateViews(context, views, weatherModel));
                    }
                },
                error -> {
                    // Failures also re-arm the alarm, so a missing location row does not stop
                    // later refresh attempts.
                    addCustomNotification(context);
                    error.printStackTrace();
                    for (int appWidgetId : appWidgetIds) {
                        Intent i = new Intent(context, SplashActivity.class);

                        PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, i, 0);
                        PendingIntent empty = PendingIntent.getActivity(context, 0, i, 0);

                        int width = appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                        RemoteViews views = getRemoteViews(context, width);

                        views.setOnClickPendingIntent(R.id.w_root, configPendingIntent);
                        views.setOnClickPendingIntent(R.id.w_empty, empty);
                        // No data was loaded, so the empty overlay is made visible over the layout
                        // that updateViews would otherwise have hidden it in.
                        views.setViewVisibility(R.id.w_empty, View.VISIBLE);
                        views.setOnClickPendingIntent(R.id.w_empty, empty);

                        appWidgetManager.updateAppWidget(appWidgetId, views);
                    }
                }
        );
    }

    /**
     * Uses the row with locationOrder 0 only when the show-current setting is on, falling back to
     * order 1 when the setting is off or that row is missing.
     */
    private Observable<WeatherModel> getWeather(Context context) {


        WeatherModel currentModel = null;
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prefs.settings.location.show.current", false)) {
            currentModel = new Select()
                    .from(WeatherModel.class)
                    .where("locationOrder = ?", 0)
                    .executeSingle();
        }
        if (currentModel == null) {
            currentModel = new Select()
                    .from(WeatherModel.class)
                    .where("locationOrder = ?", 1)
                    .executeSingle();
        }

        if (currentModel == null) {
            // Reaching this error is what sends onUpdate to its error branch; network failures are
            // absorbed inside updateWeather.
            return Observable.error(new RuntimeException("No weather provide in database"));
        } else {
            // Results are observed on the main thread because the subscriber in onUpdate pushes
            // RemoteViews to the widget manager.
            return updateWeather(context, currentModel)
                    .observeOn(AndroidSchedulers.mainThread());
        }

    }


    private RemoteViews updateViews(Context context, RemoteViews views, WeatherModel weatherModel) {

        boolean isUseAndroidGeo = isUseAndroidGeo(context);

        // Success always hides the empty overlay that the error path shows.
        views.setViewVisibility(R.id.w_empty, View.GONE);
        // Native geocoding is preferred for the title only when it is enabled and produced a
        // locality; otherwise the saved request name is shown.
        if (isUseAndroidGeo && weatherModel.getAndroidAddress() != null && weatherModel.getAndroidAddress().getLocality() != null) {
            views.setTextViewText(R.id.w_name, weatherModel.getAndroidAddress().getLocality());
        } else {
            views.setTextViewText(R.id.w_name, weatherModel.getRequestName());
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        Date now = new Date(weatherModel.getTimeStamp());
        String sDate = dateFormat.format(now);
        Log.d(TAG, "Weather address: " + weatherModel.getAndroidAddress());
        Log.d(TAG, "Weather time: " + sDate);
        // The update-time view is always hidden, so sDate is only written to the log.
        views.setViewVisibility(R.id.w_update_time, View.GONE);

        if (weatherModel.hasData()) {

            // The setting stores the enum ordinal; the default 0 selects the first
            // TemperatureUnits constant.
            WeatherConstants.TemperatureUnits tempUnits = WeatherConstants.TemperatureUnits.values()[PreferenceManager.getDefaultSharedPreferences(context).getInt("prefs.settings.units.temperature", 0)];

            switch (tempUnits) {
                case FAHRENHEIT:
                    if (weatherModel.getCurrent() != null) {
                        // intValue truncates toward zero, so 21.7 shows as "21" and -3.6 as "-3".
                        views.setTextViewText(R.id.w_temp, String.format(Locale.getDefault(), context.getString(R.string.widget_temp_text), String.valueOf(weatherModel.getCurrent().getTempF().intValue())));
                        views.setTextViewText(R.id.w_real_feel, String.format(Locale.getDefault(), "%s: %s°", context.getString(R.string.widget_real_feel_text), String.valueOf(weatherModel.getCurrent().getFeelF().intValue())));
                    }
                    if (weatherModel.getDayForecast().size() != 0) {
                        // Minimum and maximum come from the first entry of the day forecast,
                        // filled into the two placeholders of widget_full_temp_text.
                        views.setTextViewText(R.id.w_full_temp, String.format(Locale.getDefault(), context.getString(R.string.widget_full_temp_text), String.valueOf(weatherModel.getDayForecast().get(0).getTempMinF().intValue()), String.valueOf(weatherModel.getDayForecast().get(0).getTempMaxF().intValue())));

                    }
                    break;
                case CELSIUS:
                    if (weatherModel.getCurrent() != null) {
                        views.setTextViewText(R.id.w_temp, String.format(Locale.getDefault(), context.getString(R.string.widget_temp_text), String.valueOf(weatherModel.getCurrent().getTempC().intValue())));
                        views.setTextViewText(R.id.w_real_feel, String.format(Locale.getDefault(), "%s: %s°", context.getString(R.string.widget_real_feel_text), String.valueOf(weatherModel.getCurrent().getFeelC().intValue())));

                    }
                    if (weatherModel.getDayForecast().size() != 0) {
                        views.setTextViewText(R.id.w_full_temp, String.format(Locale.getDefault(), context.getString(R.string.widget_full_temp_text), String.valueOf(weatherModel.getDayForecast().get(0).getTempMinC().intValue()), String.valueOf(weatherModel.getDayForecast().get(0).getTempMaxC().intValue())));

                    }
                    break;
            }
            if (weatherModel.getCurrent() != null) {
                // Background resource is derived from the current-conditions icon code.
                int background = WeatherModel.getBackground(weatherModel.getCurrent().getIcon(), true);
                views.setInt(R.id.w_root, "setBackgroundResource", background);

                views.setTextViewText(R.id.w_humidity, String.format(Locale.getDefault(), "%s: %s", context.getString(R.string.widget_humidity_text), weatherModel.getCurrent().getHumidity()));
                String localizedDescription = Current.getLocalizedDescription(weatherModel.getCurrent().getDescription(), context);
                views.setTextViewText(R.id.w_description, localizedDescription);
            }
            if (weatherModel.getLocation() != null) {
                if (isUseAndroidGeo && weatherModel.getAndroidAddress() != null && weatherModel.getAndroidAddress().getCountryName() != null) {
                    views.setTextViewText(R.id.w_country, weatherModel.getAndroidAddress().getCountryName());
                } else {
                    try {
                        // A country code builds a language-less Locale whose display name follows
                        // the device language; a null code makes the constructor throw, and the
                        // catch falls back to the stored country text.
                        Locale loc = new Locale("", weatherModel.getLocation().getCountryCode());
                        views.setTextViewText(R.id.w_country, loc.getDisplayCountry());
                    } catch (Throwable e) {
                        views.setTextViewText(R.id.w_country, weatherModel.getLocation().getCountry());
                    }
                }
            }

            if (!weatherModel.getHourlyForecast().isEmpty()) {
                // The icon comes from the first hourly entry, not from current conditions.
                views.setImageViewResource(R.id.w_icon, WeatherModel.getResourceFor(weatherModel.getHourlyForecast().get(0).getIcon()));
            }

        }
        return views;
    }


    /**
     * Fetches conditions for the stored coordinates, builds a new model from the JSON, and carries
     * over the request fields so later refreshes use the same place. The chain always emits a
     * model for network or parse errors, because those are replaced with oldModel.prePopulate().
     */
    public Observable<WeatherModel> updateWeather(Context context, WeatherModel oldModel) {

        // The locale is inserted through its toString form, e.g. "en_US", and %b with true yields
        // "true".
        String url = String.format(
                Locale.getDefault(),
                "https://api.forecast-service.example/v2/weather/conditions?lat=%s&lng=%s&locale=%s&current=%b",
                oldModel.getRequestLat(),
                oldModel.getRequestLng(),
                context.getResources().getConfiguration().locale,
                true
        );

        // fromFuture blocks on the future's result in the subscribing thread, which subscribeOn
        // below places on the IO scheduler; the request times out after 50 seconds.
        return Observable.fromFuture(Ion.with(context)
                .load(url)
                .setTimeout(50000)
                .asString()
        )
                .flatMap(response -> {
                    try {

                        WeatherModel model = new WeatherModel(new JSONObject(response));
                        model.setRequestName(oldModel.getRequestName());
                        model.setRequestLat(oldModel.getRequestLat());
                        model.setRequestLng(oldModel.getRequestLng());
                        return Observable.fromCallable(() -> model);

                    } catch (Throwable e) {
                        return Observable.error(e);
                    }
                })
                .onErrorReturn(throwable -> oldModel.prePopulate())
                .flatMap(weatherModel -> {
                    // Only the primary location is reverse-geocoded; a geocoding failure is logged
                    // and the model goes on without an Android address.
                    if (weatherModel.isPrimaryLocation()) {

                        return getAddressByLoc(context, weatherModel)
                                .flatMap(address -> {
                                    weatherModel.setAndroidAddress(new AndroidAddress(address));
                                    return Observable.fromCallable(() -> weatherModel);
                                })
                                .onErrorReturn(throwable -> {
                                    throwable.printStackTrace();
                                    return weatherModel;
                                });
                    } else {
                        return Observable.fromCallable(() -> weatherModel);
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Native geocoding is on unless the user has turned it off, since the default is true.
     */
    private boolean isUseAndroidGeo(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prefs.use.native.geo", true);
    }

    /**
     * Reverse-geocodes the request coordinates on the IO scheduler and emits only the first
     * address; an empty result becomes an error so the caller's onErrorReturn can skip it.
     */
    private Observable<Address> getAddressByLoc(Context context, WeatherModel weatherModel) {
        return Observable.fromCallable(() -> Utils.getAddressesByLocation(context, weatherModel.getRequestLat(), weatherModel.getRequestLng()))
                .flatMap(addresses -> {
                    if (addresses.isEmpty()) {
                        return Observable.error(new Exception("Can't get android address, returned addresses is empty."));
                    }
                    return Observable.fromCallable(() -> addresses.get(0));
                })
                .subscribeOn(Schedulers.io());
    }

    private void addCustomNotification(Context context) {

        // Any earlier alarm is cancelled first. The cancel uses the same request code, component,
        // action and flag as the alarm set below; PendingIntent matching ignores only the extras.
        removeCustomNotification(context);

        // intent triggered, you can add other intent for other actions
        Intent intent = new Intent(context, WeatherWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] ids = widgetManager.getAppWidgetIds(new ComponentName(context, WeatherWidget.class));
        // The ids are captured now, so widgets added before the alarm fires are refreshed by their
        // own update broadcasts rather than this one.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

        // FLAG_ONE_SHOT lets the PendingIntent be sent once, matching the single alarm set below.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE_WIDGET, intent, PendingIntent.FLAG_ONE_SHOT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // alarm is set 25 minutes after current time
        long delay = 1500000L;

        // RTC_WAKEUP fires against wall-clock time and can wake the device; set() is inexact on
        // newer Android, so delivery may be delayed.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent);
    }

    private void removeCustomNotification(Context context) {

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An intent built with the application context names the same component and action, which
        // is enough for it to match the scheduled one.
        Intent i = new Intent(context.getApplicationContext(), WeatherWidget.class);
        i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        PendingIntent p = PendingIntent.getBroadcast(context, REQUEST_CODE_WIDGET, i, PendingIntent.FLAG_ONE_SHOT);
        // Removing the alarm alone would leave the token alive; cancelling it too makes the next
        // getBroadcast create a fresh PendingIntent.
        am.cancel(p);
        p.cancel();
    }

    /**
     * Converts a size in dp to a cell count by finding the first n where 70n - 30 reaches the
     * size, minus one. Example: for 110, n=2 gives 110, which is not below 110, so it returns 1;
     * for 180, n=3 gives 180 and it returns 2.
     */
    private int getCellsForSize(int size) {
        int n = 2;
        while (70 * n - 30 < size) {
            ++n;
        }
        return n - 1;
    }

    private RemoteViews getRemoteViews(Context context, int width) {
        // Widths of 290 or more use the three-column layout, 190 to 289 use the two-column one,
        // and anything smaller, including a missing option read as 0, uses the single-column
        // layout.
        if (width >= 290) return new RemoteViews(context.getPackageName(), R.layout.view_widget_3x);
        else if (width >= 190) return new RemoteViews(context.getPackageName(), R.layout.view_widget_2x);
        else return new RemoteViews(context.getPackageName(), R.layout.view_widget_1x);
    }

}
