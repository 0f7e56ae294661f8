/*
 * Base for ActiveAndroid-persisted filter packs, declaring accessors for name, source, product id,
 * price, install state and preview image, plus the two enums that price and state use.
 */
package com.welrovik.ultralabtools.models;

import com.activeandroid.Model;

public abstract class AbstractPackModel extends Model{
    public abstract String getPackName();
    public abstract boolean isFromAssets();
    public abstract String getProductId();
    public abstract PackPrice getPackPrice();
    public abstract PackState getPackState();
    public abstract int getPreviewPhotoResource();
    public abstract String getPreviewPhotoPath();

    public enum PackState {
        INSTALLED,
        PRE_INSTALLED
    }

    public enum PackPrice {
        FREE,
        ACTION,
        PAID,
        LOCKED
    }

}
