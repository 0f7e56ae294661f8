/*
 * Stand-in for the maker's SDK base application (not served by any registry): a plain Application.
 */
package com.welrovik.appdk.core;

import android.app.Application;

public abstract class AppdkApplication extends Application {
}
