/*
 * Shows a weather map held in a WebView that loads a bundled HTML page and is driven only through
 * JavaScript calls into it. When the page finishes loading, it is sent the coordinates from the
 * WeatherModel intent extra, the clouds layer and the current time. After that, the radio group
 * switches layers and the seek bar picks an hour relative to now, which is turned into epoch
 * milliseconds for setDate. The display-settings card and the date card take turns on screen
 * through chained slide animations. The done button closes the settings card first, and only
 * finishes the activity when that card is not visible.
 */
package com.welrovik.ultraweather.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welrovik.ultraweather.R;
import com.welrovik.ultraweather.models.WeatherModel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MapActivity extends BaseActivity {

    /**
     * Every view field is filled by ButterKnife.bind in inflateLayout and stays null before that
     * call.
     */
    @BindView(R.id.activity_map)
    CoordinatorLayout activityMap;
    @BindView(R.id.settings_edit_loc_add)
    AppCompatImageView settingsEditLocAdd;
    @BindView(R.id.map_done)
    AppCompatImageView mapDone;
    @BindView(R.id.map_overlay)
    FrameLayout mapOverlay;
    @BindView(R.id.map_web_view)
    WebView mapWebView;
    @BindView(R.id.map_group_display)
    RadioGroup mapGroupDisplay;
    @BindView(R.id.map_clouds)
    AppCompatRadioButton mapClouds;
    @BindView(R.id.map_precipitation)
    AppCompatRadioButton mapPrecipitation;
    @BindView(R.id.map_pressure)
    AppCompatRadioButton mapPressure;
    @BindView(R.id.map_display_settings)
    AppCompatImageView mapDisplaySettings;
    @BindView(R.id.map_progress)
    ProgressBar mapProgress;
    @BindView(R.id.map_seek_bar)
    AppCompatSeekBar mapSeekBar;
    @BindView(R.id.map_day_name)
    TextView mapDayName;
    @BindView(R.id.map_title)
    TextView mapTitle;
    @BindView(R.id.map_display_settings_host)
    CardView mapDisplaySettingsHost;
    @BindView(R.id.map_date_host)
    CardView mapDateHost;
    @BindView(R.id.map_navigation)
    LinearLayout mapNavigation;


    /**
     * Returns the bound coordinator layout, so it is null if asked for before inflateLayout has
     * bound the views.
     */
    @Override
    protected View getRootView() {
        return activityMap;
    }

    @Override
    protected void inflateLayout(@Nullable Bundle savedInstanceState) {
        // The map layout is added full size into the base layout's empty_layout container. Binding
        // must come after this step because ButterKnife looks the ids up in views that already
        // exist. onActivityCreated is called last so that every field it touches is non-null.
        ViewGroup content = (ViewGroup) findViewById(R.id.empty_layout);
        content.addView(getLayoutInflater().inflate(R.layout.activity_map, null),
                new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);
        onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {

        // Both the indeterminate and the progress drawable get the accent tint, so the bar looks
        // the same in either mode.
        mapProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorAccent),
                PorterDuff.Mode.SRC_IN);
        mapProgress.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorAccent),
                PorterDuff.Mode.SRC_IN);

        // The extra may be absent, which gives null; loadWebView then skips moving the map to a
        // location.
        WeatherModel currentModel = getIntent().getParcelableExtra("extra.current.item");
        loadWebView(currentModel);
        // Clouds is checked before the listener is attached, so this first selection sends no
        // JavaScript to a page that is not ready yet; it matches the clouds layer that
        // onPageFinished sets.
        mapGroupDisplay.check(R.id.map_clouds);
        // Each layer id sends setOverlay with its own name and sets the title: evaluateJavascript
        // is used on KitKat and later, and a javascript: URL on older versions. Any other id is
        // ignored.
        mapGroupDisplay.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.map_clouds:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mapWebView.evaluateJavascript("setOverlay(\"clouds\")", null);
                    } else {
                        mapWebView.loadUrl("javascript:setOverlay(\"clouds\")");
                    }
                    mapTitle.setText(R.string.map_clouds);
                    break;
                case R.id.map_precipitation:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mapWebView.evaluateJavascript("setOverlay(\"rain\")", null);
                    } else {
                        mapWebView.loadUrl("javascript:setOverlay(\"rain\")");
                    }
                    mapTitle.setText(R.string.map_precipitation);
                    break;
                case R.id.map_pressure:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mapWebView.evaluateJavascript("setOverlay(\"pressure\")", null);
                    } else {
                        mapWebView.loadUrl("javascript:setOverlay(\"pressure\")");
                    }
                    mapTitle.setText(R.string.map_pressure);
                    break;
            }
        });

        // Starting the bar at the current device hour makes an offset of zero mean now; the
        // animated setter exists only from Android N.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mapSeekBar.setProgress(getCurrentDeviceHour(), true);
        } else {
            mapSeekBar.setProgress(getCurrentDeviceHour());
        }
        mapDayName.setText(getDayName(mapSeekBar.getProgress()));
        mapSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows the thumb on every change, but the map itself is only told the
                // new time when the touch is released.
                mapDayName.setText(getDayName(seekBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The target time is now plus (progress minus current hour) whole hours. For
                // example, at 14:xx with progress 20 the offset is 6 × 3,600,000 = 21,600,000 ms.
                // The product is computed in int, so it stays in range only while the hour
                // difference is within about ±596. The result from setDate is only logged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mapWebView.evaluateJavascript("setDate("
                            + (System.currentTimeMillis() +
                            (seekBar.getProgress() - getCurrentDeviceHour()) * 3600000)
                            + ")", value -> Log.d(TAG, "onReceiveValue() called with: value = [" + value + "]"));
                } else {
                    mapWebView.loadUrl("javascript:setDate("
                            + (System.currentTimeMillis() +
                            (seekBar.getProgress() - getCurrentDeviceHour()) * 3600000)
                            + ")");
                }
            }
        });
    }

    /**
     * Formats the moment that is (progress minus current hour) hours from now, so the minutes come
     * from the current time. At 14:37 with progress 20 it gives "20:37". Progress 0 to 23 shows
     * only the time, for example progress 5 at 14:37 shows "05:37" of today. Higher values add the
     * weekday and date: progress 30 at 14:37 is 16 hours ahead, which is 06:37 the next day. The
     * default locale and time zone apply.
     */
    final String getDayName(int progress) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMM dd HH:mm");
        if (progress <= 23) {
            sdf = new SimpleDateFormat("HH:mm");
        }

        Date resultdate = new Date(System.currentTimeMillis() +
                3600000 * (progress - getCurrentDeviceHour()));
        return sdf.format(resultdate);
    }

    /**
     * The client is installed before loadUrl so that it receives the callbacks for the first page
     * load.
     */
    private void loadWebView(WeatherModel currentModel) {
        mapWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Every failed HTTP response or resource load raises its own snackbar, including
                // failures of sub-resources the page fetches.
                showMessage(getString(R.string.error_loading_map));
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                showMessage(getString(R.string.error_loading_map));
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The page's functions exist only after it has loaded, so the location, the
                // default clouds layer and the current time are sent here in that order. The
                // spinner is hidden whether or not a model was given.
                if (currentModel != null) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        view.evaluateJavascript("navigateToCoords("
                                + currentModel.getRequestLat()
                                + ", " + currentModel.getRequestLng() + ")", null);
                        view.evaluateJavascript("setOverlay(\"clouds\")", null);
                        view.evaluateJavascript("setDate(" + System.currentTimeMillis() + ")", null);
                    } else {
                        view.loadUrl("javascript:navigateToCoords("
                                + currentModel.getRequestLat()
                                + ", " + currentModel.getRequestLng() + ")");
                        view.loadUrl("javascript:setOverlay(\"clouds\")");
                        view.loadUrl("javascript:setDate(" + System.currentTimeMillis() + ")");
                    }

                }
                mapProgress.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A spinner is shown for each page load that starts, and onPageFinished hides it
                // again.
                mapProgress.setVisibility(View.VISIBLE);
            }
        });
        // JavaScript must be on for evaluateJavascript and javascript: URLs to reach the page's
        // functions.
        mapWebView.getSettings().setJavaScriptEnabled(true);
        mapWebView.loadUrl("file:///android_asset/maps/map.html");
        // Each touch event asks the page to redraw. Returning false leaves the event to the
        // WebView, so panning and zooming still work.
        mapWebView.setOnTouchListener((v, event) -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mapWebView.evaluateJavascript("invalidate();", null);
            } else {
                mapWebView.loadUrl("javascript:invalidate()");

            }
            return false;
        });
    }

    /**
     * Changes in connectivity are ignored on this screen.
     */
    @Override
    protected void onInternetConnectionChanged(boolean connected) {

    }

    @Override
    protected int getFragmentContainer() {
        // Zero means this activity has no container for fragments.
        return 0;
    }

    /**
     * Hands the base class the id of the map layout.
     */
    @Override
    protected int getId() {
        return R.layout.activity_map;
    }

    @Override
    public void showMessage(String message) {
        Snackbar.make(activityMap, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Builds the same long snackbar on the root layout as showMessage, using only the message
     * text.
     */
    @Override
    public void showMessageWithAction(String message, String action, View.OnClickListener clickListener) {
        Snackbar.make(activityMap, message, Snackbar.LENGTH_LONG)
                .show();
    }

    /**
     * First the dim overlay fades in. The date card then slides down out of view by its measured
     * height plus its top and bottom margins: with a height of 120 px and margins of 8 px, it
     * moves 136 px. Only when that slide ends does the settings card slide up over the same kind
     * of distance, so the two cards are never on screen together.
     */
    @OnClick(R.id.map_display_settings)
    public void openDisplaySettings() {
        mapOverlay.animate().alpha(1.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mapOverlay.setVisibility(View.VISIBLE);
            }
        }).start();

        PropertyValuesHolder valuesHolder = PropertyValuesHolder.ofFloat(
                View.TRANSLATION_Y,
                0, mapDateHost.getMeasuredHeight()
                        + ((ViewGroup.MarginLayoutParams) mapDateHost.getLayoutParams()).bottomMargin +
                        ((ViewGroup.MarginLayoutParams) mapDateHost.getLayoutParams()).topMargin
        );
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mapDateHost, valuesHolder);
        animator.setDuration(200);
        animator.setInterpolator(new FastOutSlowInInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // The card is hidden before its translation is reset, so it does not flash at its
                // resting place. Starting again from translation 0 lets the next slide begin at
                // the card's layout position.
                mapDateHost.setVisibility(View.GONE);
                mapDateHost.setTranslationY(0);
                PropertyValuesHolder valuesHolder = PropertyValuesHolder.ofFloat(
                        View.TRANSLATION_Y,
                        mapDisplaySettingsHost.getMeasuredHeight()
                                + ((ViewGroup.MarginLayoutParams) mapDisplaySettingsHost.getLayoutParams()).bottomMargin +
                                ((ViewGroup.MarginLayoutParams) mapDisplaySettingsHost.getLayoutParams()).topMargin, 0
                );
                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mapDisplaySettingsHost, valuesHolder);
                animator.setDuration(200);
                animator.setInterpolator(new LinearOutSlowInInterpolator());
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // The card is made visible only as its slide starts, so it comes in from
                        // off screen.
                        mapDisplaySettingsHost.setVisibility(View.VISIBLE);
                    }
                });
                animator.start();
            }
        });
        animator.start();
    }

    /**
     * Reverses openDisplaySettings, with the settings card sliding out and the date card sliding
     * back in. Settings counts as open only once its slide-in has started, so a tap on the overlay
     * while the date card is still leaving does nothing.
     */
    @OnClick(R.id.map_overlay)
    public void closeDisplaySettings() {

        if (mapDisplaySettingsHost.getVisibility() == View.VISIBLE) {
            mapOverlay.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The overlay is set to GONE after it fades so that it stops catching taps
                    // meant for the map.
                    mapOverlay.setVisibility(View.GONE);
                }
            }).start();

            PropertyValuesHolder valuesHolder = PropertyValuesHolder.ofFloat(
                    View.TRANSLATION_Y,
                    0, mapDisplaySettingsHost.getMeasuredHeight()
                            + ((ViewGroup.MarginLayoutParams) mapDisplaySettingsHost.getLayoutParams()).bottomMargin +
                            ((ViewGroup.MarginLayoutParams) mapDisplaySettingsHost.getLayoutParams()).topMargin
            );
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mapDisplaySettingsHost, valuesHolder);
            animator.setDuration(200);
            animator.setInterpolator(new FastOutSlowInInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mapDisplaySettingsHost.setVisibility(View.GONE);
                    mapDisplaySettingsHost.setTranslationY(0);
                    PropertyValuesHolder valuesHolder = PropertyValuesHolder.ofFloat(
                            View.TRANSLATION_Y,
                            mapDateHost.getMeasuredHeight()
                                    + ((ViewGroup.MarginLayoutParams) mapDateHost.getLayoutParams()).bottomMargin +
                                    ((ViewGroup.MarginLayoutParams) mapDateHost.getLayoutParams()).topMargin, 0
                    );
                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mapDateHost, valuesHolder);
                    animator.setDuration(200);
                    animator.setInterpolator(new LinearOutSlowInInterpolator());
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            // The date card becomes visible at the start of its slide, just as the
                            // settings card did in openDisplaySettings.
                            mapDateHost.setVisibility(View.VISIBLE);
                        }
                    });
                    animator.start();
                }
            });
            animator.start();
        }
    }

    /**
     * Makes done act as a two-step back: the first press closes an open settings card and the next
     * press leaves the screen.
     */
    @OnClick(R.id.map_done)
    public void done() {
        if (mapDisplaySettingsHost.getVisibility() == View.VISIBLE) {
            closeDisplaySettings();
        } else {
            finish();
        }
    }

    /**
     * Formats the current time as a 24-hour "HH" string in the default time zone and parses it,
     * giving 0 to 23. The seek bar offsets and the day label are both measured from this hour.
     */
    public int getCurrentDeviceHour() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        Date resultdate = new Date(System.currentTimeMillis());
        return Integer.parseInt(sdf.format(resultdate));
    }


    /**
     * The null check covers the case where views were never bound. Any Throwable from the WebView
     * teardown is caught and dropped, so destroying the activity cannot crash here. destroy comes
     * last because the calls before it need a live WebView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapWebView != null) {
            try {
                mapWebView.stopLoading();
                mapWebView.freeMemory();
                mapWebView.clearCache(true);
                mapWebView.clearFormData();
                mapWebView.destroy();
            } catch (Throwable t) {

            }
        }
    }
}
