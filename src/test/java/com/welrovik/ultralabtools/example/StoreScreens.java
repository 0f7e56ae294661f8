package com.welrovik.ultralabtools.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.welrovik.ultralabtools.services.BaseImageService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Test helpers: the bound image service, screens, waiting for the stand-in server's answers. */
public final class StoreScreens {
    /**
     * Static helpers only; never instantiated.
     */
    private StoreScreens() {
    }

    /** Registers a running BaseImageService as the one screens bind to, and returns it. */
    public static BaseImageService bindService() {
        Application app = RuntimeEnvironment.getApplication();
        BaseImageService service = Robolectric.setupService(BaseImageService.class);
        // Robolectric connects bindService only for a component registered here, so without it the
        // screen's bind call gets no binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BaseImageService.class), service.onBind(null));
        return service;
    }

    public static ExampleStoreActivity open(Intent intent) {
        // setClass replaces any component the caller put in the intent; setup() runs the screen
        // through create, start and resume.
        return Robolectric.buildActivity(ExampleStoreActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), ExampleStoreActivity.class)).setup().get();
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms give the 10 s bound. The sleep lets background threads answer, and
        // idle then runs what they posted to the main looper.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more so that a timeout fails here rather than returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
