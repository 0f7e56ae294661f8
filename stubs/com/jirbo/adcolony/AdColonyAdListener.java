/*
 * Stand-in for the AdColony SDK (an ad service, not rebuilt): the listener of a display attempt.
 */
package com.jirbo.adcolony;

public interface AdColonyAdListener {
    void onAdColonyAdAttemptFinished(AdColonyAd ad);

    void onAdColonyAdStarted(AdColonyAd ad);
}
