/*
 * Adapts a list of items to a RecyclerView, with an optional header row at adapter position 0 and
 * an optional footer row at the last position. When a header is set, every item's adapter position
 * is its list index plus one. Until the first filter call, mutators edit the shown list directly
 * and send fine-grained notifications. After that call creates an ItemFilter, mutators edit the
 * filter's own master copy and re-run the last constraint, and the published result replaces the
 * shown list wholesale. Subclasses supply the row view holder and may override the layout manager,
 * the animator and the text used for matching.
 */
package com.welrovik.ultralabtools.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseAbstractAdapter<T> extends RecyclerView.Adapter<BaseAbstractAdapter.BaseRecycleViewHolder> {

    public static final String TAG = "logd";

    public static final int FOOTER_VIEW = 1;
    public static final int HEADER_VIEW = 2;
    public static final int NORMAL_VIEW = 0;

    /**
     * Created lazily by getFilter or filter. While it is non-null, every add, remove and clear
     * call goes to it instead of touching originalItems.
     */
    private BaseAbstractAdapter<T>.ItemFilter filter;

    /**
     * Holds the rows currently shown. Both constructors replace this initializer, and the
     * list-taking constructor keeps the caller's own list, so changes made to that list elsewhere
     * appear here without notifications.
     */
    protected List<T> originalItems = Collections.synchronizedList(new ArrayList<T>());

    private Context context;

    protected int layoutID;

    /**
     * Each is a wrapper layout around the caller's view. When non-null, it takes one extra adapter
     * row, counted in getItemCount.
     */
    private CustomRelativeWrapper footer = null;
    private CustomRelativeWrapper header = null;
    /**
     * Set by setHeader. When true, scrolling moves the header through translateHeader.
     */
    private boolean useHeaderParallax = false;

    private OnItemClickListener<T> onItemClickListener;

    /**
     * When false, mutators change the data but send no notifications. setNotifyOnChange(true)
     * makes up for them with one full refresh.
     */
    private boolean notifyOnChange = true;

    public BaseAbstractAdapter(int layoutID, Context context) {
        this.context = context;
        this.originalItems = new ArrayList<>();
        this.layoutID = layoutID;
    }

    public BaseAbstractAdapter(List<T> originalItems, int layoutID, Context context) {
        this.context = context;
        this.originalItems = originalItems;
        this.layoutID = layoutID;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.setItemAnimator(getAnimation());
        recyclerView.setLayoutManager(getLayoutManager(recyclerView.getContext()));
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (header != null && useHeaderParallax)
                    translateHeader(recyclerView.computeVerticalScrollOffset());

            }
        });
    }

    /**
     * Moves the header down by half the total vertical scroll, so it seems to scroll at half
     * speed: an offset of 300 px shifts it by 150 px. The same amount goes to setClipY, which only
     * affects drawing when the wrapper was built with clipping on. A header must be set before
     * this is called.
     */
    public void translateHeader(float offset) {

            float translation = offset * 0.5f;
            header.setTranslationY(translation);
            header.setClipY(Math.round(translation));

    }

    protected RecyclerView.LayoutManager getLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    protected RecyclerView.ItemAnimator getAnimation() {
        return new DefaultItemAnimator();
    }

    @Override
    public int getItemViewType(int position) {
        int type = NORMAL_VIEW;

        if (position == getItemCount()-1 && footer != null)
            type = FOOTER_VIEW;

        if (position < originalItems.size()+(header != null ? 1 : 0) && header == null)
            type = NORMAL_VIEW;

        if (position == 0 && header != null)
            type = HEADER_VIEW;

        return type;
    }


    @Override
    public BaseRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecycleViewHolder holder;

        switch (viewType) {
            case FOOTER_VIEW:
                holder = getFooterViewHolder(footer);
                break;
            case HEADER_VIEW:
                holder = getHeaderViewHolder(header);
                break;
            default:
                LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                View view = layoutInflater.inflate(layoutID, parent, false);
                holder = createViewHolder(view);
                break;
        }

        return holder;
    }

    @NonNull
    public HeaderViewHolder getHeaderViewHolder(View header) {
        return new HeaderViewHolder(header);
    }

    @NonNull
    public BaseAbstractAdapter<T>.FooterViewHolder getFooterViewHolder(View footer) {
        return new FooterViewHolder(footer);
    }

    @Override
    public void onBindViewHolder(BaseRecycleViewHolder holder, int position) {
        switch (holder.getItemViewType()) {

            case NORMAL_VIEW:
                // Adapter positions include the header row: with a header, adapter position 3 maps
                // to item index 2.
                final int correctedPosition = position - (header != null ? 1 : 0);
                final T t = originalItems.get(correctedPosition);
                holder.hold(t, correctedPosition);
                // The item is captured when bound; its index is read at click time, so rows moved
                // by an insert or removal above them report where they are now.
                holder.itemView.setOnClickListener(view -> {
                    // An exception from the listener is printed and swallowed, so it does not
                    // escape the click dispatch.
                    try {
                        if (onItemClickListener != null){
                            onItemClickListener.onItemClicked(t, holder.getAdapterPosition() - (header != null ? 1 : 0), view);

                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                });

                holder.itemView.setOnLongClickListener(view -> {
                    try {
                        if (onItemClickListener != null){
                            onItemClickListener.onItemLongClicked(t, holder.getAdapterPosition() - (header != null ? 1 : 0), view);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                });

                break;

            // Header and footer rows carry no item, so nothing is bound to them.
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return originalItems.size() + (footer != null ? 1 : 0)+(header != null ? 1 : 0);
    }

    /**
     * Gives the index in the shown list, without the header offset, or -1 when the item is absent.
     * The lookup uses equals.
     */
    public int getItemPosition(T t) {
        return originalItems.indexOf(t);
    }

    /**
     * Appends the item and notifies the new last item row: with a header and 3 items before the
     * call, the new item sits at index 3 and adapter position 4. While a filter exists, the item
     * goes into the filter's master list instead.
     */
    public void add(T t) {
        if (filter == null) {
            originalItems.add(t);
            if (notifyOnChange) notifyItemInserted(originalItems.size() - 1 + (header != null ? 1 : 0));
        } else
            filter.add(t);
    }

    /**
     * Converts the item to its adapter position and asks for a rebind. Items not currently shown
     * are ignored.
     */
    public void notifyItemChanged(T t) {
        int pos = getItemPosition(t);
        if (pos > -1 && pos < originalItems.size()) {
            if (notifyOnChange) notifyItemChanged(pos + (header != null ? 1 : 0));
        }

    }

    /**
     * Only sends the notification and leaves the list unchanged, so the caller must already have
     * removed the item for the counts to match.
     */
    public void notifyItemRemoved(T t) {
        int pos = getItemPosition(t);
        if (pos > -1 && pos < originalItems.size()) {
            if (notifyOnChange) notifyItemRemoved(pos + (header != null ? 1 : 0));
        }

    }

    /**
     * Null items are ignored. The index is an item index from 0 to size and is shifted past the
     * header for the notification.
     */
    public void add(T t, int index) {
        if (t != null) {
            if (filter == null) {
                originalItems.add(index, t);
                if (notifyOnChange) notifyItemInserted(index + (header != null ? 1 : 0));
            } else
                filter.add(t, index);
        }
    }

    public void addAll(List<T> t) {
        if (t != null) {
            if (filter == null) {
                originalItems.addAll(t);
                // The start is computed after the append: 5 items plus 3 new gives size 8, so the
                // range starts at index 5, or adapter position 6 with a header.
                if (notifyOnChange) notifyItemRangeInserted(originalItems.size() - t.size() + (header != null ? 1 : 0), t.size());
            } else
                filter.addAll(t);
        }
    }
    public void addAll(List<T> t, int fromIndex) {
        if (t != null) {
            if (filter == null) {
                originalItems.addAll(fromIndex, t);
                if (notifyOnChange) notifyItemRangeInserted(fromIndex+(header != null ? 1 : 0), t.size());
            } else
                filter.addAll(t,fromIndex);
        }
    }

    public void clear() {
        if (filter == null) {
            // The notification comes before the clear because the removed count is the size before
            // clearing. The range starts after the header so the header row stays.
            if (notifyOnChange) notifyItemRangeRemoved(header != null ? 1 : 0, originalItems.size());
            originalItems.clear();
        } else
            filter.clear();
    }

    public void remove(T t) {
        if (t != null) {
            if (filter == null) {
                // The index is read before removal, since afterwards the item can no longer be
                // found. Only the first equal item is removed.
                int index = originalItems.indexOf(t);
                boolean removed = originalItems.remove(t);

                if (notifyOnChange && index > -1) notifyItemRemoved(index + (header != null ? 1 : 0));

                Log.d(TAG, "Item: " + t + "\n" + "index is: " + index + "\n" + "is removed: " + removed);
            } else
                filter.remove(t);
        }
    }

    public T getItem(int index) {
        // An index at or past the end gives null, while a negative index throws from the list.
        return index >= originalItems.size() ? null : originalItems.get(index);
    }

    /**
     * Moves an item by removing it and then inserting it at index, which is read against the list
     * after the removal. With a filter, both steps go to the master list, so index refers to that
     * list.
     */
    public void swap(T t, int index) {
        if (t != null) {
            remove(t);
            add(t, index);
        }
    }

    public List<T> getAll() {
        // Returns the live shown list, not a copy. Changes made through it send no notifications.
        return originalItems;
    }

    /**
     * Replaces the shown rows in place with the filter result and refreshes everything, since no
     * per-row changes are worked out.
     */
    private void applyFilter(List<T> t) {
        if (t != null) {
            originalItems.clear();
            originalItems.addAll(t);

            if (notifyOnChange) notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    protected abstract BaseRecycleViewHolder<T> createViewHolder(View view);

    /**
     * Only drops the reference and sends no notification, so the adapter must be refreshed for the
     * row count to shrink.
     */
    public void removeFooter() {
        footer = null;
    }

    /**
     * Wraps the view in a layout that centres it. The view must not already have a parent, because
     * adding it to the wrapper would throw. No notification is sent.
     */
    public void setFooter(View view) {
        footer = new CustomRelativeWrapper(view.getContext(),false);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        footer.setLayoutParams(lp);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
        footer.addView(view,lp2);
    }

    public boolean hasFooter(){
        return footer != null;
    }

    public void setHeader(View view) {
        setHeader(view,false);
    }

    /**
     * Detaches the view from any earlier parent first, so the same view can be set again. The flag
     * turns on the scroll-driven parallax, but the wrapper itself is always built here with
     * clipping off. No notification is sent.
     */
    public void setHeader(View view,boolean shouldClipHeader) {
        if (view.getParent() != null) {
            try {
                ((ViewGroup) view.getParent()).removeView(view);
            } catch (Throwable e) {
            }
        }

        this.useHeaderParallax = shouldClipHeader;
        header = new CustomRelativeWrapper(view.getContext(),false);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        header.setLayoutParams(lp);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
        header.addView(view, lp2);
    }

    /**
     * When built with clipping on, this layout limits its children's drawing to a rectangle from
     * its edges, with the bottom edge extended by the last offset passed to setClipY.
     */
    public class CustomRelativeWrapper extends RelativeLayout {
        private boolean mShouldClip;
        private int mOffset;

        public CustomRelativeWrapper(Context context, boolean shouldClip){
            super(context);
            mShouldClip = shouldClip;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {

            if(mShouldClip) {
                try {
                    canvas.clipRect(new Rect(getLeft(), getTop(), getRight(), getBottom() + mOffset ));
                }catch (Throwable r){}
            }
            super.dispatchDraw(canvas);
        }

        public void setClipY(int offset ) {
            mOffset = offset;
            invalidate();
        }
    }

    public abstract class BaseRecycleViewHolder<T> extends RecyclerView.ViewHolder {

        public BaseRecycleViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void hold(T t, int index);
    }

    public class HeaderViewHolder extends BaseAbstractAdapter<T>.BaseRecycleViewHolder<T> {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void hold(T o, int index) {

        }
    }

    public class FooterViewHolder extends BaseAbstractAdapter<T>.BaseRecycleViewHolder<T> {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void hold(T o, int index) {

        }

    }

    public Context getContext() {
        return context;
    }

    /**
     * Creating the filter copies the current shown items as its master list. From then on,
     * mutators go to that copy.
     */
    public ItemFilter getFilter() {
        if (filter == null)
            filter = new ItemFilter(this, originalItems);

        return filter;
    }

    /**
     * Matching runs off the main thread inside android.widget.Filter, and the result is applied
     * later in publishResults, so the rows have not changed yet when this call returns.
     */
    public void filter(String constraint) {
        if (filter == null)
            filter = new ItemFilter(this, originalItems);
        filter.filter(constraint);
    }

    public void filter(String constraint, Filter.FilterListener filterListener) {
        if (filter == null)
            filter = new ItemFilter(this, originalItems);
        filter.filter(constraint, filterListener);
    }

    /**
     * Does nothing if no filter was ever created. Otherwise the filter stays in place, and the
     * empty constraint brings back every master item.
     */
    public void clearFilter() {
        if (filter != null)
            filter.filter(""); // clear filter by filtering all
    }

    /**
     * Keeps every item in originalList and writes the matches into the adapter's shown list. The
     * last constraint is stored so that each mutator can apply it again.
     */
    public class ItemFilter extends Filter {
        private BaseAbstractAdapter<T> adapter;
        private List<T> originalList;
        private List<T> filteredList;
        private CharSequence constraint;

        private ItemFilter(BaseAbstractAdapter<T> adapter, List<T> list) {
            this.adapter = adapter;
            // The copy is needed because filtering clears and refills the adapter's shown list,
            // and that must not erase the master items.
            this.originalList = new LinkedList<>(list);
            this.filteredList = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            this.constraint = constraint;

            filteredList.clear();
            final FilterResults results = new FilterResults();

            // A null or empty constraint keeps every item, which is how clearFilter resets the list.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(originalList);
            } else {
                // Matching is a case-insensitive substring test on getFilterPattern: the
                // constraint " Drum " becomes "drum" and matches an item whose text is "Big
                // DRUMS".
                final String filterPattern = constraint.toString().toLowerCase().trim();

                for (final T t : originalList) {
                    if (getFilterPattern(t).toLowerCase().contains(filterPattern)) {
                        filteredList.add(t);
                    }
                }
            }
            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (adapter != null)
                adapter.applyFilter((List<T>) results.values);
        }

        public CharSequence getConstraint() {
            return constraint;
        }

        public void add(T t) {
            originalList.add(t);
            // Each change re-runs the last constraint; with no prior filter call, the constraint
            // is null and keeps every item.
            filter(this.constraint);
        }

        public void add(T t, int index) {
            if (t != null) {
                originalList.add(index, t);
                filter(this.constraint);
            }
        }

        public void addAll(List<T> t) {
            if (t != null) {
                originalList.addAll(t);
                filter(this.constraint);
            }
        }

        public void addAll(List<T> t, int index) {
            if (t != null) {
                originalList.addAll(index, t);
                filter(this.constraint);
            }
        }

        public void clear() {
            originalList.clear();
            filter(this.constraint);
        }

        public void remove(T t) {
            if (t != null) {
                originalList.remove(t);
                filter(this.constraint);
            }
        }
    }

    /**
     * Hiding only changes visibility. The footer row still counts in getItemCount.
     */
    public void hideFooter() {
        Log.d(TAG, "hideFooter: " + footer);
        if (footer != null)
            footer.setVisibility(View.GONE);
    }

    public void showFooter() {
        Log.d(TAG, "showFooter: " + footer);
        if (footer != null)
            footer.setVisibility(View.VISIBLE);
    }

    public boolean isHeaderVisible() {
        return header != null && header.getVisibility() == View.VISIBLE;
    }

    public boolean isFooterVisible() {
        return footer != null && footer.getVisibility() == View.VISIBLE;
    }

    /**
     * Turning notifications back on sends one full refresh, which covers any changes made while
     * they were off.
     */
    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
        if (notifyOnChange) notifyDataSetChanged();
    }

    /**
     * Gives the text the filter matches against. Subclasses override it to search something other
     * than toString.
     */
    protected String getFilterPattern(T t) {
        return t.toString();
    }

    /**
     * The positions given here are item indexes with the header offset removed, read at the moment
     * of the click.
     */
    public interface OnItemClickListener<T> {
        void  onItemClicked(T clickedItem, int position, View view);
        void onItemLongClicked(T item, int position, View view);
    }
}
