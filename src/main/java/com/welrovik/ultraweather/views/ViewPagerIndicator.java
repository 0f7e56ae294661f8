/*
 * Draws one dot per pager page and highlights the current one. setPager redraws on page changes
 * and re-measures when the adapter's data changes, so the pager must already have its adapter.
 * Each dot sits in a square cell two dot sizes wide, and the whole run is centred in the view.
 */
package com.welrovik.ultraweather.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of the pager, the current one opaque; with the primary drawable the first dot
 * is drawn as a location marker.
 */
public class ViewPagerIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 8dp in pixels; cells are twice this, and a circle's radius is half of it less one pixel.
     */
    private final float dot;
    private ViewPager pager;
    private boolean usePrimaryDrawable;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        dot = 8 * getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
    }

    public void setPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        // A new page count changes the measured width, so a layout pass is requested as well as a
        // redraw.
        pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                requestLayout();
                invalidate();
            }
        });
        requestLayout();
    }

    public void setUsePrimaryDrawable(boolean usePrimaryDrawable) {
        this.usePrimaryDrawable = usePrimaryDrawable;
        invalidate();
    }

    private int getCount() {
        return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: 3 pages at density 2 give dot 16, a width of 96 px and a height of 32 px, each
        // limited by the parent's spec.
        setMeasuredDimension(resolveSize((int) (getCount() * dot * 2), widthMeasureSpec),
                resolveSize((int) (dot * 2), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        // With width 200, 3 pages and dot 16, startX = (200 - 96) / 2 + 16 = 68, the centre of the
        // first cell.
        float startX = (getWidth() - count * dot * 2) / 2 + dot;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // Unselected dots are drawn at about 43% opacity.
            paint.setAlpha(i == pager.getCurrentItem() ? 255 : 110);
            float cx = startX + i * dot * 2;
            if (i == 0 && usePrimaryDrawable) {
                // A pointer: a triangle whose tip is at the bottom.
                Path marker = new Path();
                marker.moveTo(cx - dot / 2, cy - dot / 2);
                marker.lineTo(cx + dot / 2, cy - dot / 2);
                marker.lineTo(cx, cy + dot / 2);
                marker.close();
                canvas.drawPath(marker, paint);
            } else {
                canvas.drawCircle(cx, cy, dot / 2 - 1, paint);
            }
        }
    }
}
