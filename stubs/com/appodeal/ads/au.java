/*
 * Stand-in for the ad SDK's internals (an ad service, not rebuilt): the registry that network
 * adapters relay ad events to. It records each event as "started", "shown" or "finished" with the
 * ad id.
 */
package com.appodeal.ads;

import java.util.ArrayList;
import java.util.List;

public class au {
    private static final au instance = new au();
    private final List<String> events = new ArrayList<>();

    public static au a() {
        return instance;
    }

    /** An ad started showing. */
    public synchronized void a(int adId, ba unit) {
        events.add("started " + adId);
    }

    /** An ad was shown to the end. */
    public synchronized void b(int adId, ba unit) {
        events.add("shown " + adId);
    }

    /** An attempt finished. */
    public synchronized void d(int adId, ba unit) {
        events.add("finished " + adId);
    }

    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }
}
