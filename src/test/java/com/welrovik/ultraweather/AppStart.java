/*
 * Runs the app's first launch as a printed walkthrough rather than a set of assertions. It starts
 * WeatherStandInServer, binds WeatherHelpService, launches the manifest's launcher activity,
 * grants the location permissions, follows into WeatherActivity and then into
 * SettingsAddLocationActivity, searches "lon", picks the first result, hands the result back, and
 * waits for the weather page. Each screen's visible non-empty texts are printed through show and
 * print.
 */
package com.welrovik.ultraweather;

import static com.welrovik.ultraweather.AppHost.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrovik.standin.WeatherStandInServer;
import com.welrovik.ultraweather.activities.SettingsAddLocationActivity;
import com.welrovik.ultraweather.activities.WeatherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app in its host (run: mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false,
 * add -Dflavor=pro for the pro flavor): the launcher screen of the manifest, the permission
 * prompt answered, then a city searched and picked; prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The server is started before any screen is built.
        WeatherStandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppHost.bindService();
        // The launch intent comes from the package manager, so the walkthrough follows whichever
        // launcher activity the manifest declares.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        show(splash.get());
        System.out.println("(permission prompt: the user allows the location)");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // getNextStartedActivity removes anything the splash started before the grant, so the
        // follow call below only sees what it starts after resuming.
        shadowOf(splash.get()).getNextStartedActivity();
        // Pausing and resuming makes the splash run its resume path again, this time with the
        // permissions granted.
        splash.pause().resume();

        WeatherActivity weather = AppHost.follow(splash.get(), WeatherActivity.class).get();
        // The weather screen is shown only once it has started its next screen, which is then
        // checked to be the add-location screen.
        await(() -> shadowOf(weather).peekNextStartedActivity() != null);
        show(weather);
        SettingsAddLocationActivity add = AppHost.follow(weather, SettingsAddLocationActivity.class).get();
        show(add);
        System.out.println("(types \"lon\")");
        ((SearchView) add.findViewById(R.id.settings_add_loc_search_view)).setQuery("lon", false);
        RecyclerView results = (RecyclerView) add.findViewById(R.id.settings_add_loc_list);
        // The search answers asynchronously, so the test waits until at least one row is laid out.
        await(() -> results.getChildCount() > 0);
        show(add);
        System.out.println("(picks the first city)");
        results.getChildAt(0).performClick();
        await(add::isFinishing);
        // The test hands the result back itself, because Robolectric does not pass it from one
        // screen to the other.
        AppHost.returnResult(weather, add);
        ViewPager pager = (ViewPager) weather.findViewById(R.id.weather_view_pager);
        // Waits for exactly one page, the city just picked, and for the progress view to be
        // hidden.
        await(() -> pager.getAdapter().getCount() == 1 && weather.findViewById(R.id.main_progress).getVisibility() == View.GONE);
        // Gives the main looper 2 seconds of its clock so that delayed UI work runs before the
        // final print.
        AppHost.idleFor(2000);
        show(weather);
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(activity.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth first and skips hidden views with everything under them; a TextView is
     * printed only when its text is non-empty.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
