/*
 * Binds the views of the add-location screen to the activity's fields and connects two clicks: the
 * auto-location row runs autoLocation and the back control runs exit. The constructor looks up
 * each view by id under a source view and stores it on the target. unbind later nulls those fields
 * and detaches both listeners, so it must follow construction and may run only once.
 */
package com.welrovik.ultraweather.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrovik.ultraweather.R;

public class SettingsAddLocationActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound. unbind sets this to null, which is how a second unbind is
     * detected.
     */
    private SettingsAddLocationActivity target;

    /**
     * The clickable views are also kept here so unbind can detach their listeners after the
     * target's fields have been cleared.
     */
    private View settingsAutoLocView;

    private View backView;

    @UiThread
    public SettingsAddLocationActivity_ViewBinding(SettingsAddLocationActivity target) {
        // The window's decor view is the search root, so every id below must be present in the
        // activity's content hierarchy.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SettingsAddLocationActivity_ViewBinding(final SettingsAddLocationActivity target, View source) {
        this.target = target;

        View view;
        // Each findRequired call throws if the id is missing, and the typed form also throws if
        // the view has another type. The description string names the field in that error.
        target.root = Utils.findRequiredViewAsType(source, R.id.activity_add_location, "field 'root'", CoordinatorLayout.class);
        target.settingsAddLocSearchView = Utils.findRequiredViewAsType(source, R.id.settings_add_loc_search_view, "field 'settingsAddLocSearchView'", SearchView.class);
        target.settingsAddLocList = Utils.findRequiredViewAsType(source, R.id.settings_add_loc_list, "field 'settingsAddLocList'", RecyclerView.class);
        target.progress = Utils.findRequiredViewAsType(source, R.id.settings_add_loc_progress, "field 'progress'", ProgressBar.class);
        target.messageView = Utils.findRequiredViewAsType(source, R.id.settings_add_loc_message_view, "field 'messageView'", TextView.class);
        target.settingsStartView = Utils.findRequiredView(source, R.id.settings_start_view, "field 'settingsStartView'");
        view = Utils.findRequiredView(source, R.id.settings_add_loc_auto, "field 'settingsAutoLoc' and method 'autoLocation'");
        target.settingsAutoLoc = view;
        settingsAutoLocView = view;
        // Butter Knife's debouncing listener suppresses rapid repeat clicks, so a double tap does
        // not run autoLocation twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.autoLocation();
            }
        });
        view = Utils.findRequiredView(source, R.id.settings_add_loc_back, "field 'back' and method 'exit'");
        target.back = view;
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.exit();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SettingsAddLocationActivity target = this.target;
        // A second unbind reaches this throw, because the first one nulls target just below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.root = null;
        target.settingsAddLocSearchView = null;
        target.settingsAddLocList = null;
        target.progress = null;
        target.messageView = null;
        target.settingsStartView = null;
        target.settingsAutoLoc = null;
        target.back = null;

        // Listeners are removed through the views held here, not through target, whose fields are
        // already null at this point.
        settingsAutoLocView.setOnClickListener(null);
        settingsAutoLocView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
