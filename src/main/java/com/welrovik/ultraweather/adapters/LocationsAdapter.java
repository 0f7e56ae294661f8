/*
 * Binds city lookup results to rows, showing each city's name and country. setSelectionText stores
 * the typed query in normalised form, and each later bind in hold uses it to bold and colour the
 * first place the query occurs in the name, compared case-insensitively. Rows already on screen
 * keep their old spans until they are bound again.
 */
package com.welrovik.ultraweather.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.welrovik.ultralabtools.adapters.BaseAbstractAdapter;
import com.welrovik.ultraweather.R;
import com.welrovik.ultraweather.models.CityModel;

import java.util.Locale;

/**
 * City search results; the typed text is highlighted in each name.
 */
public class LocationsAdapter extends BaseAbstractAdapter<CityModel> {

    /**
     * Empty means no highlight; kept trimmed and lower-cased so hold can compare it directly.
     */
    private String selectionText = "";

    public LocationsAdapter(int layoutID, Context context) {
        super(layoutID, context);
    }

    public void setSelectionText(String selectionText) {
        // Normalising once here leaves each bind to lower-case only the name; a null argument
        // throws on trim.
        this.selectionText = selectionText.trim().toLowerCase(Locale.getDefault());
    }

    @Override
    protected BaseRecycleViewHolder<CityModel> createViewHolder(View view) {
        return new LocationViewHolder(view);
    }

    private class LocationViewHolder extends BaseRecycleViewHolder<CityModel> {
        private final TextView name;
        private final TextView country;

        LocationViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.item_add_loc_name);
            country = (TextView) itemView.findViewById(R.id.item_add_loc_country);
        }

        @Override
        public void hold(CityModel cityModel, int index) {
            SpannableString text = new SpannableString(cityModel.getName());
            // An empty query would match at index 0, so it is short-circuited to -1. Example:
            // query "par" against "Paris", lower-cased "paris", gives start 0 and end 3, so "Par"
            // is styled.
            int start = selectionText.isEmpty() ? -1 : cityModel.getName().toLowerCase(Locale.getDefault()).indexOf(selectionText);
            if (start >= 0) {
                int end = start + selectionText.length();
                text.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorAccent)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            name.setText(text);
            country.setText(cityModel.getCountry());
        }
    }
}
