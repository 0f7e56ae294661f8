/*
 * Binds the edit-location screen's list, root, title and switch to the activity's fields, and
 * sends clicks on the add and close controls to addLocation and close. Views are found under a
 * source view, by default the window's decor view. unbind must then run once, clearing the fields
 * and both listeners.
 */
package com.welrovik.ultraweather.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrovik.ultraweather.R;

public class SettingsEditLocationActivity_ViewBinding implements Unbinder {
    private SettingsEditLocationActivity target;

    /**
     * Add and close are held only here because the activity has no fields for them, and unbind
     * needs them to remove the listeners.
     */
    private View addView;

    private View closeView;

    @UiThread
    public SettingsEditLocationActivity_ViewBinding(SettingsEditLocationActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SettingsEditLocationActivity_ViewBinding(final SettingsEditLocationActivity target, View source) {
        this.target = target;

        View view;
        target.list = Utils.findRequiredViewAsType(source, R.id.settings_edit_loc_list, "field 'list'", RecyclerView.class);
        // root is looked up untyped because its field is a plain View; the other fields are
        // checked against their declared class.
        target.root = Utils.findRequiredView(source, R.id.activity_settings_edit_loc, "field 'root'");
        target.primaryLocationTitle = Utils.findRequiredViewAsType(source, R.id.settings_edit_loc_title, "field 'primaryLocationTitle'", AppCompatTextView.class);
        target.locationSwitch = Utils.findRequiredViewAsType(source, R.id.settings_edit_loc_switch, "field 'locationSwitch'", SwitchCompat.class);
        view = Utils.findRequiredView(source, R.id.settings_edit_loc_add, "method 'addLocation'");
        addView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addLocation();
            }
        });
        view = Utils.findRequiredView(source, R.id.settings_edit_loc_close, "method 'close'");
        closeView = view;
        // Debounced like add, so a quick double tap does not run close twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.close();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SettingsEditLocationActivity target = this.target;
        // Thrown on a second unbind, since the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.list = null;
        target.root = null;
        target.primaryLocationTitle = null;
        target.locationSwitch = null;

        addView.setOnClickListener(null);
        addView = null;
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
