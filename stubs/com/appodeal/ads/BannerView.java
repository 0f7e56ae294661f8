/*
 * Stand-in for the ad SDK (an ad service, not rebuilt): the view a banner is placed in. It shows a
 * blank placeholder; no ad is fetched.
 */
package com.appodeal.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }
}
