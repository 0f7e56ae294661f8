/*
 * Stand-in for the ad SDK's internals (an ad service, not rebuilt): the AdColony network adapter's
 * description of an ad.
 */
package com.appodeal.ads.networks;

import com.jirbo.adcolony.AdColonyAd;

public class a {
    public static String a(AdColonyAd ad) {
        return "adcolony shown=" + ad.shown() + " canceled=" + ad.canceled();
    }
}
