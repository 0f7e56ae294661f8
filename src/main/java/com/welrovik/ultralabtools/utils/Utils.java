/*
 * Stateless helpers for screens and images: hiding the soft keyboard, converting dp to pixels,
 * reverse geocoding one point, and choosing a bitmap decode sample size.
 */
package com.welrovik.ultralabtools.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class Utils {

    public static void hideKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no input manager or no view this does nothing.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static float dpToPx(int dp, Context context) {
        // Scales by the display density: 16 dp at density 2.0 gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * The platform geocoder's addresses for the point, at most one.
     */
    public static List<Address> getAddressesByLocation(Context context, double lat, double lng) throws IOException {
        // The list may be empty when nothing is found; lookup failures throw IOException.
        return new Geocoder(context, Locale.getDefault()).getFromLocation(lat, lng, 1);
    }

    /**
     * The largest power of two that keeps both sides of the decoded image at least as large as
     * the requested ones.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // An image already within the requested size keeps 1. For a 4000x3000 bound with a
        // 1000x750 request, the halves are 2000x1500: 1 doubles to 2, then 1000x750 still fits, so
        // 4; 500 is below 1000, so the result is 4.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
