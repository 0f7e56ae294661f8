/*
 * Pages each location's WeatherFragment inside a ViewPager by driving a FragmentManager directly.
 * instantiateItem and destroyItem gather adds and removes into one pending transaction, which
 * finishUpdate commits and executes at once. The fragments map tracks live pages by position for
 * get. update swaps in the new models, and since getItemPosition returns POSITION_NONE the pager
 * drops and recreates every page.
 */
package com.welrovik.ultraweather.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.welrovik.ultraweather.fragments.WeatherFragment;
import com.welrovik.ultraweather.models.WeatherModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One {@link WeatherFragment} page per location. update() replaces every page.
 */
public class WeatherPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private final List<WeatherModel> models = new ArrayList<>();
    /**
     * Live pages only; get returns null for a position whose fragment is not instantiated.
     */
    private final SparseArray<WeatherFragment> fragments = new SparseArray<>();
    private FragmentTransaction transaction;

    public WeatherPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void update(List<WeatherModel> weatherModels) {
        models.clear();
        models.addAll(weatherModels);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return models.size();
    }

    public WeatherModel getModel(int position) {
        return models.get(position);
    }

    public WeatherFragment get(int position) {
        return fragments.get(position);
    }

    /**
     * The condition the background is chosen by, or null when the page has no current conditions.
     */
    public String getBackgroundName(int position) {
        if (position < 0 || position >= models.size() || models.get(position).getCurrent() == null)
            return null;
        return models.get(position).getCurrent().getIcon();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Opened lazily so all adds and removes of one pager pass share a single transaction.
        if (transaction == null) transaction = fragmentManager.beginTransaction();
        WeatherFragment fragment = WeatherFragment.newInstance(models.get(position));
        transaction.add(container.getId(), fragment);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) transaction = fragmentManager.beginTransaction();
        transaction.remove((Fragment) object);
        // Cleared only if the slot still holds this fragment, since after update a new page at the
        // same position may be stored before the old one is destroyed.
        if (fragments.get(position) == object) fragments.remove(position);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            // Executing at once creates the fragment views now, so isViewFromObject can match them
            // in the same pass; state loss is allowed so the pager can update after state is
            // saved.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    /**
     * Every page is rebuilt after update().
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
