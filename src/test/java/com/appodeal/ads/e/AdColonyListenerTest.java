/*
 * Drives AdColonyListener with three ads and checks what it logs under the id it was built with.
 * Each attempt logs a finish, but only the (true, false) ad also logs a start-driven shown event
 * and leaves a report on the unit.
 */
package com.appodeal.ads.e;

import com.appodeal.ads.au;
import com.appodeal.ads.ba;
import com.jirbo.adcolony.AdColonyAd;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class AdColonyListenerTest {

    @Test
    public void relaysStartAndFinishUnderItsAdId() {
        ba unit = new ba();
        // The event list outlives this test, so only the five entries added after this count are
        // compared.
        int before = au.a().events().size();

        AdColonyListener listener = new AdColonyListener(unit, 3);
        AdColonyAd watched = new AdColonyAd(true, false);
        listener.onAdColonyAdStarted(watched);
        listener.onAdColonyAdAttemptFinished(watched);
        new AdColonyListener(unit, 4).onAdColonyAdAttemptFinished(new AdColonyAd(true, true));
        new AdColonyListener(unit, 5).onAdColonyAdAttemptFinished(new AdColonyAd(false, false));

        assertEquals(Arrays.asList("started 3", "shown 3", "finished 3", "finished 4", "finished 5"),
                au.a().events().subList(before, before + 5));
        assertEquals(Collections.singletonList("adcolony shown=true canceled=false"), unit.g().reports());
    }
}
