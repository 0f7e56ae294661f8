package com.welrovik.ultraweather;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.welrovik.standin.WeatherStandInServer;
import com.welrovik.ultraweather.models.WeatherModel;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import java.util.concurrent.Callable;

/**
 * Test helper: the stand-in city-lookup/forecast server and the database the Application would set up.
 */
public final class WeatherTestSupport {
    private WeatherTestSupport() {
    }

    public static void startServer() throws Exception {
        WeatherStandInServer.start();
    }

    public static void stopServer() {
        WeatherStandInServer.stop();
    }

    public static void initDatabase(Context context) {
        ActiveAndroid.initialize(new Configuration.Builder(context).setDatabaseName("weather-test.db").create());
        context.deleteDatabase("weather-test.db");
    }

    /** Idles the main looper (where Ion starts its requests and Rx mainThread() runs) until done, 20 s at most. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    public static <T> T first(Observable<T> observable) throws Exception {
        TestObserver<T> observer = observable.test();
        waitFor(() -> observer.valueCount() > 0 || observer.errorCount() > 0);
        observer.assertNoErrors();
        return observer.values().get(0);
    }

    /** Stores a location row as the app does (name null = the current location). */
    public static WeatherModel store(String name, double lat, double lng, int order) {
        WeatherModel model = new WeatherModel();
        model.setRequestName(name);
        model.setRequestLat(lat);
        model.setRequestLng(lng);
        model.setLocationOrder(order);
        model.save();
        return model;
    }
}
