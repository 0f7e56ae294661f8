/*
 * Stand-in for the ad SDK's internals (an ad service, not rebuilt): an ad unit, keeping what the
 * network adapters report of it.
 */
package com.appodeal.ads;

import java.util.ArrayList;
import java.util.List;

public class ba {
    private final Info info = new Info();

    public Info g() {
        return info;
    }

    /** What the network reported of the unit's ads, in order. */
    public static class Info {
        private final List<String> reports = new ArrayList<>();

        public void a(String report) {
            reports.add(report);
        }

        public List<String> reports() {
            return reports;
        }
    }
}
