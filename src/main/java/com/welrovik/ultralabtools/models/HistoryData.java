/*
 * Holds one history step and exposes its input bitmap holder through getInput.
 */
package com.welrovik.ultralabtools.models;

import com.jni.bitmap_operations.JniBitmapHolder;

public class HistoryData {
    private AbstractFilterModel filter;
    private JniBitmapHolder original;
    private JniBitmapHolder input;

    public HistoryData(JniBitmapHolder input) {
        this.original = original;
        this.input = input;
    }

    public JniBitmapHolder getInput() {
        return input;
    }
}
