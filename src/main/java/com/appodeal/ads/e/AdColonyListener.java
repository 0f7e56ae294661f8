/*
 * Forwards AdColony ad callbacks to au.a(), each tagged with the ad unit and id fixed at
 * construction; when an ad starts it also hands adUnit.g() a value derived from the ad.
 */
package com.appodeal.ads.e;

import com.appodeal.ads.au;
import com.appodeal.ads.ba;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdListener;

class AdColonyListener implements AdColonyAdListener {

    private final ba adUnit;
    private final int adId;

    AdColonyListener(ba adUnit, int adId) {
        this.adUnit = adUnit;
        this.adId = adId;
    }

    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
        // The b call happens only for an attempt that was shown and not canceled, while d runs
        // after every finished attempt.
        if (ad.shown() && !ad.canceled()) {
            au.a().b(adId, adUnit);
        }
        au.a().d(adId, adUnit);
    }

    @Override
    public void onAdColonyAdStarted(AdColonyAd ad) {
        adUnit.g().a(com.appodeal.ads.networks.a.a(ad));
        au.a().a(adId, adUnit);
    }
}
