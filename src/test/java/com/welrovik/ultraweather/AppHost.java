package com.welrovik.ultraweather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Joins the app's screens as the system does under Robolectric: the bound service, the screens
 * started from one another, and the main looper run while network and io threads answer.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Connects WeatherHelpService for bindService, as the system does, and returns it. */
    public static WeatherHelpService bindService() {
        Application app = RuntimeEnvironment.getApplication();
        WeatherHelpService service = Robolectric.setupService(WeatherHelpService.class);
        // Registration lets a screen's bindService reach this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WeatherHelpService.class), service.onBind(null));
        return service;
    }

    /** Runs the main looper, 50 ms of its clock at a time, until done holds (10 s of real time at most). */
    public static void await(BooleanSupplier done) {
        // The deadline is in real time, while the looper's clock moves 50 ms per turn so delayed
        // posts come due.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                // The sleep gives network and io threads time to answer.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Interruption is turned into a failure so callers need not declare
                // InterruptedException.
                throw new AssertionError(e);
            }
        }
    }

    /** The first value the observable emits, the main looper run meanwhile. */
    public static <T> T first(Observable<T> observable) {
        TestObserver<T> observer = observable.test();
        // An error also ends the wait, so assertNoErrors reports it instead of a timeout.
        await(() -> observer.valueCount() > 0 || observer.errorCount() > 0);
        observer.assertNoErrors();
        // Only the first value is returned; later ones are ignored.
        return observer.values().get(0);
    }

    /** A tap: ButterKnife's click listeners take the next tap only after the main looper ran. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Starts the screen that from has just started, checking its class. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // This takes the intent off the queue, so a second call sees the next one. If nothing was
        // started, next is null and this throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /** Hands what child set on finishing to the screen that started it for a result. */
    public static void returnResult(Activity parent, Activity child) {
        // The child's own intent stands in for the request that started it.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
