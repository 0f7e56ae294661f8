/*
 * Shows a horizontal list of day forecasts. Each cell holds a localized day name, an icon and a
 * min/max temperature in the chosen unit. The unit is read from default shared preferences at
 * construction. A preference listener re-reads it and redraws the list when it changes, and
 * setTemperatureUnits sets it directly. An item decoration adds spacing and draws dividers between
 * cells; it is added when the adapter attaches to a RecyclerView and removed when it detaches.
 */
package com.welrovik.ultraweather.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welrovik.ultralabtools.adapters.BaseAbstractAdapter;
import com.welrovik.ultralabtools.utils.Utils;
import com.welrovik.ultraweather.R;
import com.welrovik.ultraweather.WeatherConstants;
import com.welrovik.ultraweather.models.DayForecast;
import com.welrovik.ultraweather.models.WeatherModel;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class DayForecastAdapter extends BaseAbstractAdapter<DayForecast> {
    /**
     * Replaced in the constructor by the stored preference, so this default is only seen before
     * that point.
     */
    private WeatherConstants.TemperatureUnits temperatureUnits = WeatherConstants.TemperatureUnits.FAHRENHEIT;
    /**
     * Field initializers run after the superclass constructor returns, so getContext() is called
     * after the base adapter has been constructed.
     */
    private SpacesItemDecoration decoration = new SpacesItemDecoration((int) Utils.dpToPx(16, getContext()), getContext());
    // SharedPreferences only keeps a weak reference to its listeners
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    public DayForecastAdapter(List<DayForecast> originalItems, int layoutID, Context context) {
        super(originalItems, layoutID, context);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored int indexes the enum values, so 0 picks the first constant and an
        // out-of-range value throws.
        temperatureUnits = WeatherConstants.TemperatureUnits.values()[preferences.getInt("prefs.settings.units.temperature", 0)];
                // The lambda reads the preferences object captured here rather than the one passed
                // in, and redraws every cell on a unit change.
                preferenceListener = (sharedPreferences, key) -> {
                    if (key.equals("prefs.settings.units.temperature")) {
                        temperatureUnits = WeatherConstants.TemperatureUnits.values()[preferences.getInt("prefs.settings.units.temperature", 0)];
                        notifyDataSetChanged();
                    }
        };
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Paired with the removal below, so reattaching does not stack a second copy of the same
        // decoration.
        recyclerView.addItemDecoration(decoration);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeItemDecoration(decoration);
    }

    public DayForecastAdapter(int layoutID, Context context){
        this(new ArrayList<>(), layoutID, context);
    }

    @Override
    protected BaseRecycleViewHolder<DayForecast> createViewHolder(View v) {
        return new CropModeViewHolder(v);
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager(Context context) {
        // The list scrolls horizontally and is not reversed, which the left/right spacing below
        // assumes.
        return new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    }

    public void setTemperatureUnits(WeatherConstants.TemperatureUnits temperatureUnits) {
        this.temperatureUnits = temperatureUnits;
        notifyDataSetChanged();
    }

    public class CropModeViewHolder extends BaseRecycleViewHolder<DayForecast> {
        @BindView(R.id.detail_week_day)
        AutofitTextView detailWeekDay;
        @BindView(R.id.detail_week_icon)
        AppCompatImageView detailWeekIcon;
        @BindView(R.id.detail_week_temp)
        AutofitTextView detailWeekTemp;

        public CropModeViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void hold(DayForecast item, int position) {
            // The day is upper-cased before lookup; the lookup ignores case, and the text falls
            // back to this upper-cased form.
            detailWeekDay.setText(getLocalizedDay(item.getDay().toUpperCase()));
            switch (temperatureUnits) {
                case FAHRENHEIT:
                    // intValue() truncates toward zero, so a min of -3.6 and a max of 71.8 show as
                    // "-3°/71°".
                    detailWeekTemp.setText(String.format("%s°/%s°", String.valueOf(item.getTempMinF().intValue()), String.valueOf(item.getTempMaxF().intValue())));
                    break;
                case CELSIUS:
                    detailWeekTemp.setText(String.format("%s°/%s°", String.valueOf(item.getTempMinC().intValue()), String.valueOf(item.getTempMaxC().intValue())));
                    break;
                default:
                    break;
            }
            detailWeekIcon.setImageResource(WeatherModel.getResourceFor(item.getIcon()));
        }

        /**
         * Finds the day's index in days_keys and returns the entry at that index in days_values,
         * so the two arrays must be in the same order.
         */
        private String getLocalizedDay(String day) {
            try {
                String days[] = getContext().getResources().getStringArray(R.array.days_keys);
                for (int i = 0; i < days.length; i++) {
                    if (days[i].equalsIgnoreCase(day)) {
                        return getContext().getResources().getStringArray(R.array.days_values)[i];
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return day;
        }
    }
    /**
     * Spaces the cells and draws a vertical divider centred in each gap.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;
        private Drawable divider;

        public SpacesItemDecoration(int space, Context context) {
            this.space = space;
            divider = AppCompatResources.getDrawable(context, R.drawable.line_divider);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {

            // The first and last cells get the full space on their outer side and inner sides get
            // half. With space 32px, edges get 32 and each gap between cells is 16+16=32.
            int position = parent.getChildAdapterPosition(view);
            if(position == 0)
                outRect.left = space;
            else
                outRect.left = (int) (space * 0.5);

            // getItemCount() is the enclosing adapter's count, so this decoration only lays out
            // that adapter's items correctly.
            if(position == getItemCount()-1)
                outRect.right = space;
            else
                outRect.right = (int) (space * 0.5);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            // Stops one short, so no divider is drawn after the last visible child.
            for (int i = 0; i < childCount - 1; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                final int left = child.getRight() + params.rightMargin;
                // The divider's intrinsic height is used as its width, since it is drawn as a
                // vertical line.
                final int right = left + divider.getIntrinsicHeight();
                // Shifting by half the space centres the line in the gap. A child ending at 200px
                // with space 32px puts the divider's left edge at 216.
                divider.setBounds((int)(left + space * 0.5), top, (int)(right + space * 0.5), bottom);
                divider.draw(c);
            }
        }

    }

}
