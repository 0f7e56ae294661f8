package com.welrovik.ultralabtools.utils;

import android.app.Activity;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;

/**
 * Asks for runtime permissions on behalf of an activity.
 */
public class PermissionsHelper {
    private final RxPermissions rxPermissions;

    public PermissionsHelper(Activity activity) {
        rxPermissions = new RxPermissions(activity);
    }

    /**
     * Emits true when every permission is granted, false otherwise.
     */
    public Observable<Boolean> requestPermission(String... permissions) {
        // This gives one combined answer for the whole set, not one per permission.
        return rxPermissions.request(permissions);
    }
}
