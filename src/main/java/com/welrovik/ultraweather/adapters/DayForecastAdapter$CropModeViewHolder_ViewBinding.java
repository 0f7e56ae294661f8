/*
 * Binds the three views of one day cell in the forecast list. The constructor looks each view up
 * under the given root, throwing if one is missing, and assigns it to the holder. unbind() clears
 * them and can run only once.
 */
package com.welrovik.ultraweather.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrovik.ultraweather.R;

import me.grantland.widget.AutofitTextView;

public class DayForecastAdapter$CropModeViewHolder_ViewBinding implements Unbinder {
  private DayForecastAdapter.CropModeViewHolder target;

  @UiThread
  public DayForecastAdapter$CropModeViewHolder_ViewBinding(DayForecastAdapter.CropModeViewHolder target,
      View source) {
    this.target = target;

    target.detailWeekDay = Utils.findRequiredViewAsType(source, R.id.detail_week_day, "field 'detailWeekDay'", AutofitTextView.class);
    target.detailWeekIcon = Utils.findRequiredViewAsType(source, R.id.detail_week_icon, "field 'detailWeekIcon'", AppCompatImageView.class);
    target.detailWeekTemp = Utils.findRequiredViewAsType(source, R.id.detail_week_temp, "field 'detailWeekTemp'", AutofitTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DayForecastAdapter.CropModeViewHolder target = this.target;
    // Clearing the target first makes any later unbind() throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.detailWeekDay = null;
    target.detailWeekIcon = null;
    target.detailWeekTemp = null;
  }
}
