/*
 * Stand-in for the m2m SDK (not served by any registry): device log entries go to the platform log
 * instead of the SDK's service.
 */
package com.nortafen.m2m.internal;

import android.content.Context;

public class M2MServiceUtil {
    public static void sendDeviceLogEntry(Context context, String tag, String entry, int androidLogLevel) {
        android.util.Log.println(androidLogLevel, tag, entry);
    }
}
