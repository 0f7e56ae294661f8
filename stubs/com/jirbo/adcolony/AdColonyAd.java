/*
 * Stand-in for the AdColony SDK (an ad service, not rebuilt): one display attempt of an ad and how
 * it ended. No ad is fetched from anywhere.
 */
package com.jirbo.adcolony;

public class AdColonyAd {
    private final boolean shown;
    private final boolean canceled;

    public AdColonyAd(boolean shown, boolean canceled) {
        this.shown = shown;
        this.canceled = canceled;
    }

    public boolean shown() {
        return shown;
    }

    public boolean canceled() {
        return canceled;
    }
}
