/*
 * Stand-in for RxPermissions (not served by any registry): asks the platform for runtime
 * permissions and answers whether all were granted.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import io.reactivex.Observable;

public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Emits once: true when every permission is granted. Missing ones are requested from the
     * platform, and the answer is read when the activity comes back to the front.
     */
    public Observable<Boolean> request(String... permissions) {
        return Observable.defer(() -> {
            if (allGranted(permissions)) return Observable.just(true);
            activity.requestPermissions(permissions, 0x7eed);
            // RxPermissions takes the answer from the permission result. Here it is read on the
            // next resume, so nothing is emitted if none follows.
            return Observable.<Boolean>create(emitter -> activity.getWindow().getDecorView().post(
                    () -> activity.getApplication().registerActivityLifecycleCallbacks(new ResumeWatcher(activity, () -> {
                        emitter.onNext(allGranted(permissions));
                        emitter.onComplete();
                    }))));
        });
    }

    /** Runs once when the activity is resumed after the permission prompt, then unregisters. */
    private static class ResumeWatcher implements Application.ActivityLifecycleCallbacks {
        private final Activity activity;
        private final Runnable onResumed;

        ResumeWatcher(Activity activity, Runnable onResumed) {
            this.activity = activity;
            this.onResumed = onResumed;
        }

        @Override
        public void onActivityResumed(Activity resumed) {
            if (resumed != activity) return;
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            onResumed.run();
        }

        @Override
        public void onActivityCreated(Activity a, Bundle b) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityPaused(Activity a) {
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle b) {
        }

        @Override
        public void onActivityDestroyed(Activity a) {
        }
    }

    private boolean allGranted(String... permissions) {
        for (String permission : permissions) {
            if (!isGranted(permission)) return false;
        }
        return true;
    }
}
