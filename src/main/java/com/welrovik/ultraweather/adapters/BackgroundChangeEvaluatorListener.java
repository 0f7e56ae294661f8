/*
 * Cross-fades the pager's background image as the user swipes between weather pages. While
 * scrolling, it builds a two-layer drawable of the current page's background and its neighbour's.
 * The alphas come from the scroll offset, and the result goes to the subclass through
 * backgroundChanged. A swipe-direction detector gets every pager callback and chooses which
 * neighbour to use. When scrolling stops, the plain background of the settled page is sent
 * instead.
 */
package com.welrovik.ultraweather.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.graphics.drawable.DrawableWrapper;

import com.welrovik.ultraweather.models.WeatherModel;

public abstract class BackgroundChangeEvaluatorListener implements ViewPager.OnPageChangeListener {

    private static final String TAG = "logd";

    private final Context context;
    private final WeatherPagerAdapter adapter;
    private final SwipeDirectionDetector directionDetector;
    private ViewPager viewPager;
    private float prevOffset;
    /**
     * The page the fade starts from; it is only resynchronised at page boundaries and when
     * scrolling goes idle.
     */
    private int currentItem;

    public BackgroundChangeEvaluatorListener(ViewPager viewPager) {
        this.context = viewPager.getContext();
        this.viewPager = viewPager;
        this.adapter = (WeatherPagerAdapter) viewPager.getAdapter();
        this.currentItem = viewPager.getCurrentItem();
        this.directionDetector = new SwipeDirectionDetector();
        updateBackground();
    }

    @Override
    public void onPageScrolled(int position, float offset, int positionOffsetPixels) {
        directionDetector.onPageScrolled(position, offset, positionOffsetPixels);

        // A jump of more than 0.4 between calls means the offset wrapped across a page boundary,
        // for example 0.95 to 0.02, so the base page is re-read.
        if(Math.abs(prevOffset-offset) > 0.4)
            currentItem = viewPager.getCurrentItem();
        prevOffset = offset;

        // An offset of 0 means the pager rests exactly on a page, which the idle handler covers.
        if (offset > 0)
            updateBackground(offset);
    }

    @Override
    public void onPageSelected(int position) {
        directionDetector.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        directionDetector.onPageScrollStateChanged(state);
        if(state == ViewPager.SCROLL_STATE_IDLE) {
            currentItem = viewPager.getCurrentItem();
            updateBackground();
        }
    }

    private void updateBackground(float offset) {

        int currentDrawable = WeatherModel.getBackground(adapter.getBackgroundName(currentItem));

        int position = currentItem;
        // Going left, the offset is inverted. With 0.3, the current layer gets alpha
        // (int)(255*0.3)=76 and the previous page (int)(255*0.7)=178.
        if (directionDetector.getDirection() == SwipeDirectionDetector.Direction.RIGHT)
            position = position + 1;
        else if (directionDetector.getDirection() == SwipeDirectionDetector.Direction.LEFT) {
            position = position - 1;
            offset = 1-offset;
        }

        // At the first or last page the neighbour clamps to the same page, so both layers show one
        // image.
        position = Math.max(0, position);
        position = Math.min(adapter.getCount() - 1, position);

        int nextBackground = WeatherModel.getBackground(adapter.getBackgroundName(position));

        // mutate() gives each drawable its own state, so setting alpha here does not change other
        // drawables loaded from the same resource.
        Drawable firstDrawable = new DrawableWrapper(context.getResources().getDrawable(currentDrawable).mutate());
        Drawable secondDrawable = new DrawableWrapper(context.getResources().getDrawable(nextBackground).mutate());

        LayerDrawable ld = new LayerDrawable(new Drawable[]{firstDrawable, secondDrawable});

        firstDrawable.setAlpha((int) (255 * (1f - offset)));
        secondDrawable.setAlpha((int) (255 * offset));

        backgroundChanged(ld);
    }

    public abstract void backgroundChanged(Drawable drawable);

    /**
     * Posted to the current thread's looper, so when called from the constructor the subclass
     * callback runs after construction finishes.
     */
    public void updateBackground() {
        new Handler().post(() -> {
            int currentDrawable = WeatherModel.getBackground(adapter.getBackgroundName(viewPager.getCurrentItem()));
            backgroundChanged(context.getResources().getDrawable(currentDrawable));
        });
    }


}
