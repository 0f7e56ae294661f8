package com.welrovik.ultralabtools.tasks.events;

import android.content.Context;
import android.util.Log;

/**
 * Records the app's usage events in the log, tagged with the app's package.
 */
public class EventHandler {
    public static final String TAG = "events";

    public enum Events {
        EVENT_TRACK_STATS,
        EVENT_PACK_OPEN,
        EVENT_PACK_CLOSE,
        EVENT_PACK_BUYED,
        EVENT_OFFER_BUYED,
        EVENT_PACK_IMPRESSION
    }

    public static void event(Events event, Context context, String value) {
        // A null or empty value leaves just the event name, as in "<package>: EVENT_PACK_OPEN".
        // Otherwise the value follows after a space.
        Log.i(TAG, context.getPackageName() + ": " + event.name() + (value == null || value.isEmpty() ? "" : " " + value));
    }
}
