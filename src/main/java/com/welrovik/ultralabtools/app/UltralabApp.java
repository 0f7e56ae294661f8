/*
 * Application base that, at creation, copies subclass-supplied settings into static fields so code
 * without an Application reference can read them. It then calls the subclass start hook, sets up
 * the ActiveAndroid database and creates two cache directories. The order matters: the database
 * name is built from projectName, so the statics must be assigned before initializeDatabase. The
 * static directory getters return null until onCreate has run.
 */
package com.welrovik.ultralabtools.app;

import android.support.annotation.NonNull;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.welrovik.appdk.core.AppdkApplication;

import java.io.File;

@SuppressWarnings("unused")
public abstract class UltralabApp extends AppdkApplication {
    public static final String TAG = "logd";

    public static boolean isDebug;
    public static String projectId;
    public static String appdkProjectId;
    public static String uniqueDeviceId;
    public static String projectName;

    private static File photoCacheDirectory;
    private static File cacheDirectory;

    @Override
    public void onCreate() {
        super.onCreate();

        isDebug = isDebug();
        projectId = getProjectId();
        uniqueDeviceId = getUniqueDeviceId();
        projectName = getProjectName();
        appdkProjectId = getAppdkProjectId();

        // start runs before the database is initialized and before the cache directories exist, so
        // start must not use ActiveAndroid or the directory getters.
        start();

        initializeDatabase();
        createCacheDirectory();
        createPhotoCacheDirectory();
    }

    protected abstract boolean isDebug();

    protected abstract String getProjectId();

    protected abstract String getAppdkProjectId();

    protected abstract String getUniqueDeviceId();

    protected abstract String getProjectName();

    protected abstract void start();

    private void createPhotoCacheDirectory() {
        photoCacheDirectory = new File(getCacheDir(), "photo_cache");
        // deleteOnExit only requests removal when the VM exits normally, and java.io.File cannot
        // delete a non-empty directory.
        photoCacheDirectory.deleteOnExit();
        if (!photoCacheDirectory.exists())
            photoCacheDirectory.mkdirs();
    }

    private void createCacheDirectory() {
        // This directory lives under getFilesDir, unlike the photo cache under getCacheDir, so the
        // system does not clear it when space runs low.
        cacheDirectory = new File(getApplicationContext().getFilesDir(), "temp_files");
        if (!cacheDirectory.exists())
            cacheDirectory.mkdirs();
    }

    public void initializeDatabase() {
        // Subclasses can override needDatabase to return false and skip ActiveAndroid setup
        // entirely.
        if (needDatabase()) {
            Configuration dbConfiguration = new Configuration.Builder(this).setDatabaseName(getDatabaseName())
                    .setDatabaseVersion(getDatabaseVersion())
                    .create();

            ActiveAndroid.initialize(dbConfiguration);
        }
    }

    @NonNull
    protected String getDatabaseName() {
        // For example, a projectName of "demo" gives "demo.database.db"; this relies on
        // projectName already being set in onCreate.
        return projectName + ".database.db";
    }

    protected abstract int getDatabaseVersion();

    public static File getCacheDirectory() {
        return cacheDirectory;
    }

    public static File getPhotoCacheDirectory() {
        return photoCacheDirectory;
    }

    protected boolean needDatabase() {
        return true;
    }
}
