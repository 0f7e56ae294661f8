/*
 * Stand-in for the JNI bitmap library (not served by any registry): keeps a copy of a bitmap
 * outside the given one, which its caller may recycle. Held on the Java heap, not in native memory.
 */
package com.jni.bitmap_operations;

import android.graphics.Bitmap;

public class JniBitmapHolder {
    private Bitmap bitmap;

    public JniBitmapHolder(Bitmap bitmap) {
        this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /** A new copy of the held bitmap. */
    public Bitmap getBitmap() {
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void freeBitmap() {
        bitmap = null;
    }
}
