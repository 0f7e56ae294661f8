package com.welrovik.ultralabtools.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * A service that lives in the app's process; activities bind to it and receive the instance itself
 * through {@link LocalBinder}.
 */
public abstract class BaseAbstractService extends Service {

    /**
     * Every client gets this same binder, and so the same service instance.
     */
    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Being an inner class, it hands over the enclosing service object itself. That works only for
     * clients in the same process.
     */
    public class LocalBinder extends Binder {
        public BaseAbstractService getService() {
            return BaseAbstractService.this;
        }
    }

    /**
     * Work to run with the bound service.
     */
    public interface Requester<T> {
        void requestService(T service);
    }
}
