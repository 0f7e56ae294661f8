/*
 * Binds the map screen's views from the layout into fields of a MapActivity and wires three
 * clickable views to its methods, then undoes all of it on unbind. The constructor looks up each
 * required view by resource id and casts it to its field's type; a missing or mistyped view fails
 * at bind time with a message naming the field. For the display-settings icon, the overlay and the
 * done icon, the raw view is also kept here so unbind can detach its click listener after the
 * activity's fields are cleared. unbind may be called once per binding.
 */
package com.welrovik.ultraweather.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.CardView;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrovik.ultraweather.R;

public class MapActivity_ViewBinding implements Unbinder {
  private MapActivity target;

  /**
   * Kept alongside the target's field so the listener can still be removed in unbind after that
   * field is nulled.
   */
  private View mapDisplaySettingsView;

  private View mapOverlayView;

  private View mapDoneView;

  @UiThread
  public MapActivity_ViewBinding(MapActivity target) {
    // Uses the window's decor view as the search root, so setContentView must already have run or
    // every required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MapActivity_ViewBinding(final MapActivity target, View source) {
    this.target = target;

    target.activityMap = Utils.findRequiredViewAsType(source, R.id.activity_map, "field 'activityMap'", CoordinatorLayout.class);
    target.mapWebView = Utils.findRequiredViewAsType(source, R.id.map_web_view, "field 'mapWebView'", WebView.class);
    target.mapDateHost = Utils.findRequiredViewAsType(source, R.id.map_date_host, "field 'mapDateHost'", CardView.class);
    // Looked up as a plain View first because it serves both as a field and as a click source;
    // castView then checks its type.
    View view = Utils.findRequiredView(source, R.id.map_display_settings, "field 'mapDisplaySettings' and method 'openDisplaySettings'");
    target.mapDisplaySettings = Utils.castView(view, R.id.map_display_settings, "field 'mapDisplaySettings'", AppCompatImageView.class);
    mapDisplaySettingsView = view;
    // Debounced listener: rapid repeat taps are collapsed, so openDisplaySettings is not fired
    // twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openDisplaySettings();
      }
    });
    target.mapTitle = Utils.findRequiredViewAsType(source, R.id.map_title, "field 'mapTitle'", TextView.class);
    target.mapSeekBar = Utils.findRequiredViewAsType(source, R.id.map_seek_bar, "field 'mapSeekBar'", AppCompatSeekBar.class);
    target.mapDayName = Utils.findRequiredViewAsType(source, R.id.map_day_name, "field 'mapDayName'", TextView.class);
    // Tapping the overlay closes the display settings that the settings icon opened.
    view = Utils.findRequiredView(source, R.id.map_overlay, "field 'mapOverlay' and method 'closeDisplaySettings'");
    target.mapOverlay = Utils.castView(view, R.id.map_overlay, "field 'mapOverlay'", FrameLayout.class);
    mapOverlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeDisplaySettings();
      }
    });
    target.mapDisplaySettingsHost = Utils.findRequiredViewAsType(source, R.id.map_display_settings_host, "field 'mapDisplaySettingsHost'", CardView.class);
    target.mapGroupDisplay = Utils.findRequiredViewAsType(source, R.id.map_group_display, "field 'mapGroupDisplay'", RadioGroup.class);
    target.mapClouds = Utils.findRequiredViewAsType(source, R.id.map_clouds, "field 'mapClouds'", AppCompatRadioButton.class);
    target.mapPrecipitation = Utils.findRequiredViewAsType(source, R.id.map_precipitation, "field 'mapPrecipitation'", AppCompatRadioButton.class);
    target.mapPressure = Utils.findRequiredViewAsType(source, R.id.map_pressure, "field 'mapPressure'", AppCompatRadioButton.class);
    target.mapNavigation = Utils.findRequiredViewAsType(source, R.id.map_navigation, "field 'mapNavigation'", LinearLayout.class);
    target.settingsEditLocAdd = Utils.findRequiredViewAsType(source, R.id.settings_edit_loc_add, "field 'settingsEditLocAdd'", AppCompatImageView.class);
    // The done icon calls target.done; like the other two listeners it captures the activity until
    // unbind removes it.
    view = Utils.findRequiredView(source, R.id.map_done, "field 'mapDone' and method 'done'");
    target.mapDone = Utils.castView(view, R.id.map_done, "field 'mapDone'", AppCompatImageView.class);
    mapDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.done();
      }
    });
    target.mapProgress = Utils.findRequiredViewAsType(source, R.id.map_progress, "field 'mapProgress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MapActivity target = this.target;
    // A second unbind finds target already null and throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so this binding is marked spent even if a later step throws.
    this.target = null;

    target.activityMap = null;
    target.mapWebView = null;
    target.mapDateHost = null;
    target.mapDisplaySettings = null;
    target.mapTitle = null;
    target.mapSeekBar = null;
    target.mapDayName = null;
    target.mapOverlay = null;
    target.mapDisplaySettingsHost = null;
    target.mapGroupDisplay = null;
    target.mapClouds = null;
    target.mapPrecipitation = null;
    target.mapPressure = null;
    target.mapNavigation = null;
    target.settingsEditLocAdd = null;
    target.mapDone = null;
    target.mapProgress = null;

    // The anonymous listeners hold the activity, so detaching them releases it from views that may
    // outlive it.
    mapDisplaySettingsView.setOnClickListener(null);
    mapDisplaySettingsView = null;
    mapOverlayView.setOnClickListener(null);
    mapOverlayView = null;
    mapDoneView.setOnClickListener(null);
    mapDoneView = null;
  }
}
