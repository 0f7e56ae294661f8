/*
 * Gives each screen a shared setup: it binds the service named by the subclass's type argument,
 * swaps in the subclass layout and binds its views, and forwards connectivity broadcasts to
 * onInternetConnectionChanged. The service instance reaches callers through a SingleSubject, so
 * code may ask for it before the connection exists and runs once it arrives. onCreate sets up
 * binding, layout and receiver in that order, and onDestroy releases receiver, binding and
 * progress dialog. The Snackbar and progress helpers give subclasses one way to report to the
 * user.
 */
package com.welrovik.ultralabtools.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import butterknife.ButterKnife;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.welrovik.ultralabtools.BaseConstants;
import com.welrovik.ultralabtools.R;
import com.welrovik.ultralabtools.services.BaseAbstractService;

import io.reactivex.Single;
import io.reactivex.subjects.SingleSubject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Base screen: lays out the subclass's layout, binds its views, binds the app's service of type S
 * once for the activity's life, and reports connectivity changes.
 */
public abstract class BaseAbstractActivity<S extends BaseAbstractService> extends AppCompatActivity implements BaseConstants {
    public static final String TAG = "logd";

    protected RxPermissions rxPermissions;

    /**
     * Holds the first instance delivered; subscribers that arrive before the connection wait,
     * later ones receive it at once.
     */
    private final SingleSubject<S> service = SingleSubject.create();
    /**
     * Records what bindService returned, so onDestroy unbinds only a binding that was actually
     * made.
     */
    private boolean serviceBound;
    /**
     * Created on the first showProgress(true) and reused after that.
     */
    private ProgressDialog progressDialog;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is the service's LocalBinder, so this runs only for a service in this
            // process; another binder type throws ClassCastException. The cast to S holds because
            // getServiceClass chose the class that was bound.
            service.onSuccess((S) ((BaseAbstractService.LocalBinder) binder).getService());
        }

        // Left empty: the subject keeps the instance it already emitted.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onInternetConnectionChanged(hasInternetConnection());
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rxPermissions = new RxPermissions(this);
        // Binding comes first, so the service can connect while the layout is being built.
        serviceBound = bindService(new Intent(this, getServiceClass()), serviceConnection, Context.BIND_AUTO_CREATE);
        setContentView(R.layout.activity_base);
        inflateLayout(savedInstanceState);
        // Registered after inflateLayout, so the callback reaches a subclass whose views are
        // already bound.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate; onDestroy releases what onCreate set up.
        unregisterReceiver(connectivityReceiver);
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Sets the subclass's layout as the content, binds its views and hands over to
     * onActivityCreated. Before this runs the content is the base layout, whose
     * {@code R.id.empty_layout} a subclass may fill instead.
     */
    protected void inflateLayout(@Nullable Bundle savedInstanceState) {
        setContentView(getId());
        ButterKnife.bind(this);
        onActivityCreated(savedInstanceState);
    }

    /**
     * The service class to bind: the type argument S of the subclass.
     */
    protected Class<?> getServiceClass() {
        // Walks up the superclasses. For MainActivity extends BaseActivity, the first type is the
        // plain class BaseActivity, whose generic superclass
        // BaseAbstractActivity<WeatherHelpService> matches and yields WeatherHelpService.
        for (Type type = getClass().getGenericSuperclass(); type != null; ) {
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == BaseAbstractActivity.class) {
                // If the argument is a type variable and not a class, this cast throws
                // ClassCastException.
                return (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
            }
            Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
            type = raw.getGenericSuperclass();
        }
        // Reached once the walk passes Object, whose generic superclass is null.
        throw new IllegalStateException(getClass() + " names no service type");
    }

    protected abstract int getId();

    protected abstract void onActivityCreated(Bundle savedInstanceState);

    /**
     * The anchor for every Snackbar these helpers show.
     */
    protected abstract View getRootView();

    protected abstract int getFragmentContainer();

    protected abstract void onInternetConnectionChanged(boolean connected);

    /**
     * The bound service, once connected.
     */
    public Single<S> getServiceObservable() {
        return service;
    }

    public void requestService(BaseAbstractService.Requester<S> requester) {
        // Runs the requester on the thread that delivers the service, at once if it is already
        // connected; errors are only printed.
        service.subscribe(requester::requestService, Throwable::printStackTrace);
    }

    public boolean hasInternetConnection() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean hasGpsConnection() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void showMessage(String message) {
        Snackbar.make(getRootView(), message, Snackbar.LENGTH_LONG).show();
    }

    public void showMessageWithAction(String message, String action, View.OnClickListener clickListener) {
        Snackbar.make(getRootView(), message, Snackbar.LENGTH_LONG).setAction(action, clickListener).show();
    }

    /**
     * Hiding before any dialog was created does nothing; showing again reuses the same dialog.
     */
    public void showProgress(boolean show) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
            }
            progressDialog.show();
        } else if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Records a completed purchase.
     */
    protected void trackPurchase(String sku, float price) {
        // Only writes the sku and price to the log under TAG.
        Log.i(TAG, "Purchase " + sku + " for " + price);
    }
}
