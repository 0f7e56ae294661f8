/*
 * Groups of Android permission names that screens request together; implementing the interface
 * lets a screen use them without a prefix.
 */
package com.welrovik.ultralabtools;

import android.Manifest;

/**
 * Permission groups the apps ask for.
 */
public interface BaseConstants {
    String[] PERMISSIONS_CAMERA = {Manifest.permission.CAMERA};
    String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
}
