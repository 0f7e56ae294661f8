/*
 * Stand-in for the m2m SDK (not served by any registry): the SDK's process state, holding the
 * application context once the SDK is started.
 */
package com.nortafen.m2m.internal;

import android.content.Context;

public class State {
    private static final State singleton = new State();
    private Context context;

    public static State singleton() {
        return singleton;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }
}
