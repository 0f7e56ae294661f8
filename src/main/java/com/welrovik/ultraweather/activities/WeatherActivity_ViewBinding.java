/*
 * Binds the weather activity's views and click handlers in the Butter Knife style. The constructor
 * looks up each required view under the given root, stores it in the activity's fields and
 * attaches debounced click listeners that call the activity's methods. The binding keeps its own
 * references to the clickable views. A single unbind() then nulls the activity's fields and
 * detaches those listeners.
 */
package com.welrovik.ultraweather.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.appodeal.ads.BannerView;
import com.welrovik.ultraweather.R;
import com.welrovik.ultraweather.views.ViewPagerIndicator;

public class WeatherActivity_ViewBinding implements Unbinder {
  private WeatherActivity target;

  /**
   * Kept only so unbind() can remove the click listeners; the activity's own fields are nulled
   * separately.
   */
  private View mapView;
  private View swipeView;
  private View bannerProView;
  private View addView;
  private View settingsView;

  @UiThread
  public WeatherActivity_ViewBinding(WeatherActivity target) {
    // Uses the window's decor view as the search root, so the activity's content must already be
    // set or the required-view lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WeatherActivity_ViewBinding(final WeatherActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequired lookup throws if the id is absent or has the wrong type, and the quoted
    // text names the field in that error.
    target.activityWeather = Utils.findRequiredViewAsType(source, R.id.activity_weather, "field 'activityWeather'", CoordinatorLayout.class);
    target.weatherViewPager = Utils.findRequiredViewAsType(source, R.id.weather_view_pager, "field 'weatherViewPager'", ViewPager.class);
    target.mainNavigation = Utils.findRequiredViewAsType(source, R.id.main_navigation, "field 'mainNavigation'", RelativeLayout.class);
    target.pagerIndicator = Utils.findRequiredViewAsType(source, R.id.weather_pager_indicator, "field 'pagerIndicator'", ViewPagerIndicator.class);
    // The same view fills the activity field map and is the click source for openMap.
    view = Utils.findRequiredView(source, R.id.main_map, "field 'map' and method 'openMap'");
    target.map = view;
    mapView = view;
    // The debouncing listener drops a tap that arrives right after another, so a double tap calls
    // openMap once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openMap();
      }
    });
    view = Utils.findRequiredView(source, R.id.weather_swipe_button, "field 'swipe' and method 'expandFragment'");
    target.swipe = view;
    swipeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.expandFragment();
      }
    });
    target.mainProgress = Utils.findRequiredViewAsType(source, R.id.main_progress, "field 'mainProgress'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.weather_banner_pro, "field 'bannerPro' and method 'getPro'");
    target.bannerPro = view;
    bannerProView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getPro();
      }
    });
    target.appodealBanner = Utils.findRequiredViewAsType(source, R.id.weather_banner_view, "field 'appodealBanner'", BannerView.class);
    // main_add and main_settings have only click methods, so no activity field is set for them.
    view = Utils.findRequiredView(source, R.id.main_add, "method 'addLocation'");
    addView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addLocation();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_settings, "method 'openSettings'");
    settingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSettings();
      }
    });
    // The list looks the three navigation views up again, so it holds the same views that mapView,
    // addView and settingsView hold.
    target.navigationViews = Utils.listOf(
        Utils.findRequiredView(source, R.id.main_map, "field 'navigationViews'"), 
        Utils.findRequiredView(source, R.id.main_add, "field 'navigationViews'"), 
        Utils.findRequiredView(source, R.id.main_settings, "field 'navigationViews'"));
  }

  @Override
  @CallSuper
  public void unbind() {
    WeatherActivity target = this.target;
    // The target is cleared before the fields, so a second unbind() fails here instead of touching
    // nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.activityWeather = null;
    target.weatherViewPager = null;
    target.mainNavigation = null;
    target.pagerIndicator = null;
    target.map = null;
    target.swipe = null;
    target.mainProgress = null;
    target.bannerPro = null;
    target.appodealBanner = null;
    target.navigationViews = null;

    // Detaching the listeners stops the views from holding callbacks into the activity after
    // unbinding.
    mapView.setOnClickListener(null);
    mapView = null;
    swipeView.setOnClickListener(null);
    swipeView = null;
    bannerProView.setOnClickListener(null);
    bannerProView = null;
    addView.setOnClickListener(null);
    addView = null;
    settingsView.setOnClickListener(null);
    settingsView = null;
  }
}
