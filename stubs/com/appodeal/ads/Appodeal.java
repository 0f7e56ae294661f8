/*
 * Stand-in for the ad SDK (an ad service, not rebuilt). It fetches no ad: show() makes the banner
 * view's blank placeholder visible and reports it loaded and shown through the callbacks, always
 * later on the main looper, never from inside show().
 */
package com.appodeal.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class Appodeal {
    public static final int BANNER_VIEW = 64;

    private static int bannerViewId;
    private static boolean initialized;
    private static BannerCallbacks bannerCallbacks;

    public static void setBannerViewId(int id) {
        bannerViewId = id;
    }

    public static void disableLocationPermissionCheck() {
    }

    public static void setLogLevel(com.appodeal.ads.utils.Log.LogLevel level) {
    }

    /**
     * The app key and ad types are ignored here, whereas the SDK starts loading the given ad
     * types.
     */
    public static void initialize(Activity activity, String appKey, int adTypes) {
        initialized = true;
    }

    public static void setBannerCallbacks(BannerCallbacks callbacks) {
        bannerCallbacks = callbacks;
    }

    public static boolean show(Activity activity, int adTypes) {
        View banner = activity.findViewById(bannerViewId);
        boolean shown = initialized && (adTypes & BANNER_VIEW) != 0 && banner != null;
        new Handler(Looper.getMainLooper()).post(() -> {
            BannerCallbacks callbacks = bannerCallbacks;
            if (callbacks == null) return;
            if (shown && !activity.isFinishing()) {
                banner.setVisibility(View.VISIBLE);
                callbacks.onBannerLoaded(banner.getHeight(), false);
                callbacks.onBannerShown();
            } else if (!activity.isFinishing()) {
                callbacks.onBannerFailedToLoad();
            }
        });
        return shown;
    }
}
