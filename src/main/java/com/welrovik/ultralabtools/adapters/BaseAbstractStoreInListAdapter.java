/*
 * Base adapter that shows StoreDetailModel items as numbered text rows. Each holder finds three
 * TextViews by ids the subclass supplies. On bind it fills them with a two-digit row number, the
 * uppercased item title and the uppercased pack title. Any view missing from the layout is skipped
 * rather than failing.
 */
package com.welrovik.ultralabtools.adapters;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.TextView;

import com.welrovik.ultralabtools.models.StoreDetailModel;

import java.util.List;

@SuppressWarnings("unused")
public abstract class BaseAbstractStoreInListAdapter extends BaseAbstractAdapter<StoreDetailModel> {
    public BaseAbstractStoreInListAdapter(List<StoreDetailModel> originalItems, @LayoutRes int layoutID, Context context) {
        super(originalItems, layoutID, context);
    }

    public BaseAbstractStoreInListAdapter(@LayoutRes int layoutID, Context context) {
        super(layoutID, context);
    }

    protected abstract class StoreInListViewHolder extends BaseAbstractAdapter<StoreDetailModel>.BaseRecycleViewHolder<StoreDetailModel> {
        protected TextView id;
        protected TextView packName;
        protected TextView filterName;

        public StoreInListViewHolder(View itemView) {
            super(itemView);

            // initialize runs inside the constructor, so the subclass id getters are called before
            // the subclass's own fields are initialized.
            initialize(itemView);
        }

        protected void initialize(View itemView) {
            id = (TextView) itemView.findViewById(getPositionId());
            packName = (TextView) itemView.findViewById(getPackNameId());
            filterName = (TextView) itemView.findViewById(getFilterNameId());
        }

        @Override
        public void hold(StoreDetailModel item, int position) {
            // The adapter position is zero-based and the shown number is one-based, padded only to
            // two digits: 0 becomes "01", 8 becomes "09", 9 becomes "10", and 99 stays "100".
            String pos = position + 1 + "";
            if (pos.length() == 1) pos = "0" + pos;

            setText(filterName, item.getTitle().toUpperCase());
            setText(packName, item.getPackTitle().toUpperCase());
            setText(id, pos);
        }

        /**
         * The null check lets a layout leave out any of the three views, since findViewById
         * returns null for an id it doesn't contain.
         */
        protected void setText(TextView v, String text) {
            if (v != null)
                v.setText(text);
        }

        protected abstract int getPackNameId();

        protected abstract int getFilterNameId();

        protected abstract int getPositionId();
    }
}
