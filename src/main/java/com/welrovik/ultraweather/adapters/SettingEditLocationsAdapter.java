/*
 * Lists stored locations for editing and reports each change to the listener given at
 * construction. A delete click removes the row from the adapter, then reports the model. Once the
 * touch helper is attached in onAttachedToRecyclerView, a vertical drag calls move for each step,
 * which swaps the rows and their order values before reporting the positions. The adapter itself
 * saves nothing.
 */
package com.welrovik.ultraweather.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.welrovik.ultralabtools.adapters.BaseAbstractAdapter;
import com.welrovik.ultraweather.R;
import com.welrovik.ultraweather.models.WeatherModel;

import java.util.Collections;

/**
 * Stored locations: the delete button removes one, a long press drags one to a new place.
 */
public class SettingEditLocationsAdapter extends BaseAbstractAdapter<WeatherModel> {

    /**
     * Callbacks fire after the adapter has already applied the change.
     */
    public interface OnItemsStateChanged {
        void onItemDeleted(WeatherModel weatherModel);

        void onItemMoved(int from, int to);
    }

    private final OnItemsStateChanged listener;

    /**
     * Drag goes up and down only; swipe directions are 0, so swipe-to-dismiss is off and onSwiped
     * stays empty.
     */
    private final ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            move(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }
    });

    public SettingEditLocationsAdapter(int layoutID, Context context, OnItemsStateChanged listener) {
        super(layoutID, context);
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The helper must be attached to the RecyclerView to receive its touches, otherwise
        // dragging does nothing.
        touchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Swaps two neighbours and their locationOrder values, the order the service saves.
     */
    public void move(int from, int to) {
        WeatherModel first = getAll().get(from);
        WeatherModel second = getAll().get(to);
        int order = first.getLocationOrder();
        first.setLocationOrder(second.getLocationOrder());
        second.setLocationOrder(order);
        // The order values are swapped before the entries, so each slot keeps its order number:
        // with A (order 1) at index 0 and B (order 2) at index 1, move(0, 1) leaves B at index 0
        // with order 1 and A at index 1 with order 2.
        Collections.swap(getAll(), from, to);
        notifyItemMoved(from, to);
        listener.onItemMoved(from, to);
    }

    @Override
    protected BaseRecycleViewHolder<WeatherModel> createViewHolder(View view) {
        return new EditLocationViewHolder(view);
    }

    private class EditLocationViewHolder extends BaseRecycleViewHolder<WeatherModel> {
        private final TextView name;
        private final View delete;

        EditLocationViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.item_edit_loc_name);
            delete = itemView.findViewById(R.id.item_edit_loc_delete);
        }

        @Override
        public void hold(WeatherModel weatherModel, int index) {
            name.setText(weatherModel.getRequestName());
            // The lambda captures the model, not the index, so it removes the right item even
            // after drags have shifted positions.
            delete.setOnClickListener(v -> {
                remove(weatherModel);
                listener.onItemDeleted(weatherModel);
            });
        }
    }
}
