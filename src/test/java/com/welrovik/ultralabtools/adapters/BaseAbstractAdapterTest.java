/*
 * Exercises BaseAbstractAdapter through a small subclass of city names on Robolectric. It covers
 * header and footer positions around the items, clicks mapped back to data indices, filtering
 * whose results arrive later, and getItem indices that skip the header. Asynchronous results are
 * awaited by sleeping briefly and draining the main looper, for up to 200 rounds.
 */
package com.welrovik.ultralabtools.adapters;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseAbstractAdapterTest {

    /** The library's caller: an adapter of city names. */
    static class CityAdapter extends BaseAbstractAdapter<String> {
        CityAdapter(Activity activity) {
            super(android.R.layout.simple_list_item_1, activity);
        }

        @Override
        protected BaseRecycleViewHolder<String> createViewHolder(View view) {
            // The holder writes the city into the simple_list_item_1 row, which the click test
            // reads back as a TextView.
            return new BaseRecycleViewHolder<String>(view) {
                @Override
                public void hold(String city, int index) {
                    ((TextView) itemView).setText(city);
                }
            };
        }
    }

    private Activity activity;
    private CityAdapter adapter;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new CityAdapter(activity);
        adapter.addAll(new ArrayList<>(Arrays.asList("Paris", "Berlin", "Arles")));
    }

    @Test
    public void headerAndFooterFrameTheItems() {
        adapter.setHeader(new View(activity));
        adapter.setFooter(new View(activity));
        // Three cities with a header and a footer give 5 positions: 0 is the header, 1 to 3 are
        // the cities, and 4 is the footer.
        assertEquals(5, adapter.getItemCount());
        assertEquals(BaseAbstractAdapter.HEADER_VIEW, adapter.getItemViewType(0));
        assertEquals(BaseAbstractAdapter.NORMAL_VIEW, adapter.getItemViewType(1));
        assertEquals(BaseAbstractAdapter.NORMAL_VIEW, adapter.getItemViewType(3));
        assertEquals(BaseAbstractAdapter.FOOTER_VIEW, adapter.getItemViewType(4));
        adapter.removeFooter();
        // Without the footer, position 3 is still the last city.
        assertEquals(BaseAbstractAdapter.NORMAL_VIEW, adapter.getItemViewType(3));
    }

    @Test
    public void clickReportsTheItemBehindTheHeader() {
        adapter.setHeader(new View(activity));
        List<String> clicked = new ArrayList<>();
        adapter.setOnItemClickListener(new BaseAbstractAdapter.OnItemClickListener<String>() {
            @Override
            public void onItemClicked(String item, int position, View view) {
                clicked.add(item + "@" + position);
            }

            @Override
            public void onItemLongClicked(String item, int position, View view) {
                clicked.add("long " + item);
            }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // The list is measured and laid out by hand so that it binds view holders that
        // findViewHolderForAdapterPosition can return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        // Adapter position 2 is Berlin because the header takes position 0; the listener is given
        // data index 1, as "Berlin@1" expects.
        TextView berlin = (TextView) list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Berlin", berlin.getText().toString());
        berlin.performClick();
        berlin.performLongClick();
        assertEquals(Arrays.asList("Berlin@1", "long Berlin"), clicked);
    }

    @Test
    public void filterKeepsMatchesAndClearRestores() throws Exception {
        // "AR" keeps Paris and Arles but drops Berlin, so the match ignores case.
        filter("AR");
        assertEquals(Arrays.asList("Paris", "Arles"), adapter.getAll());
        // An item added while a filter is active shows up once idle lets the posted update run,
        // since Arras matches the constraint.
        adapter.add("Arras");
        idle();
        assertEquals(Arrays.asList("Paris", "Arles", "Arras"), adapter.getAll());
        // An empty constraint brings every item back, including the one added under the filter.
        filter("");
        assertEquals(Arrays.asList("Paris", "Berlin", "Arles", "Arras"), adapter.getAll());
    }

    @Test
    public void dataIndicesSkipTheHeaderWithOrWithoutAFilter() throws Exception {
        adapter.setHeader(new View(activity));
        assertEquals("Paris", adapter.getItem(0));
        assertEquals("Arles", adapter.getItem(2));
        // Index 3 is past the three cities, so getItem returns null rather than throwing.
        assertEquals(null, adapter.getItem(3));

        // a filter made but not yet run keeps every item
        adapter.getFilter();
        // Adding at index 0 puts Arras first; the loop waits up to 200 rounds for the fourth item
        // to appear.
        adapter.add("Arras", 0);
        for (int i = 0; i < 200 && adapter.getAll().size() < 4; i++) idle();
        assertEquals(Arrays.asList("Arras", "Paris", "Berlin", "Arles"), adapter.getAll());
    }

    /**
     * Runs the adapter's filter and polls until its callback has fired; the one-element array lets
     * the lambda set the flag.
     */
    private void filter(String constraint) throws Exception {
        boolean[] done = {false};
        adapter.filter(constraint, count -> done[0] = true);
        for (int i = 0; i < 200 && !done[0]; i++) idle();
    }

    private void idle() throws InterruptedException {
        // The sleep gives background filtering time to post its result before the main looper is
        // drained.
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
