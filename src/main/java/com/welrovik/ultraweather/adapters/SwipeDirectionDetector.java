package com.welrovik.ultraweather.adapters;

import android.support.v4.view.ViewPager;

/**
 * Tells which way the pager is being swiped from the page it last settled on: RIGHT towards the
 * next page, LEFT towards the previous one.
 */
public class SwipeDirectionDetector implements ViewPager.OnPageChangeListener {

    public enum Direction {LEFT, RIGHT, NONE}

    private Direction direction = Direction.NONE;
    private int settledPosition;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // An offset of exactly 0 means the pager is resting on a page. That page is the reference
        // for the next swipe.
        if (positionOffset == 0) {
            settledPosition = position;
            return;
        }
        // position + offset is the fractional page in view. Settled on 2, a value of 2.3 gives
        // RIGHT, and 1.7 (position 1, offset 0.7) gives LEFT.
        direction = position + positionOffset > settledPosition ? Direction.RIGHT : Direction.LEFT;
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The direction reads NONE again once scrolling stops.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            direction = Direction.NONE;
        }
    }

    public Direction getDirection() {
        return direction;
    }
}
