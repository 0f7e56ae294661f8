package com.welrovik.ultraweather.adapters;

import android.content.Context;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.widget.Scroller;

/**
 * A pager scroller that always takes the same time, however far the page moves.
 */
public class FixedSpeedScroller extends Scroller {

    private static final int DURATION = 600;

    public FixedSpeedScroller(Context context) {
        super(context, new FastOutSlowInInterpolator());
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration is ignored, so a jump across several pages takes the same DURATION
        // ms as a move to the next one.
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
