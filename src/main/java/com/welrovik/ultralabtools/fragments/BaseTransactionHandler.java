package com.welrovik.ultralabtools.fragments;

/**
 * What a fragment of the library asks of the activity that hosts it.
 */
public interface BaseTransactionHandler {
    void clearCache();

    void goBack();

    boolean hasInternetConnection();
}
