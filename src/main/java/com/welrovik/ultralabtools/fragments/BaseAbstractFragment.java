/*
 * Fragment base that inflates the subclass layout and casts its host to the transaction handler
 * type T, which it uses for back navigation, cache clearing and connectivity checks. It also
 * manages a lazily built progress dialog and checks permissions through RxPermissions. Two image
 * helpers return Flowables: getImage loads through Glide, downscaled to a maximum side, and
 * getImageHolder decodes on an io thread with subsampling and EXIF rotation, then wraps the result
 * in a JniBitmapHolder. Garbage collection is requested in the background when the view is created
 * and destroyed. onAttach must run before handler calls, and onCreateView must run before dialog
 * or permission calls.
 */
package com.welrovik.ultralabtools.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jni.bitmap_operations.JniBitmapHolder;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.welrovik.ultralabtools.BaseConstants;
import com.welrovik.ultralabtools.R;
import com.welrovik.ultralabtools.utils.Utils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

@SuppressWarnings("unused,deprecation")
public abstract class BaseAbstractFragment<T extends BaseTransactionHandler> extends Fragment implements BaseConstants {
    protected String TAG = "logd";

    protected Context context;
    protected View view;
    protected boolean isAttached;
    protected MaterialDialog dialog;

    protected RxPermissions rxPermissions;

    protected T transactionHandler;

    /**
     * Assigned in onCreateView; callGarbageCollector falls back to Schedulers.io() while it is
     * still null.
     */
    protected Scheduler gcScheduler;

    @LayoutRes
    protected abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        gcScheduler = Schedulers.io();

        // Fire-and-forget: subscribe() is called with no consumer, so the GC runs on the io
        // scheduler and its result is ignored.
        callGarbageCollector().subscribe();

        try {
            long start = System.currentTimeMillis();

            // Inflating with a null parent means the root's layout_* attributes from XML are not
            // applied.
            view = inflater.inflate(getLayoutId(), null);
            context = view.getContext();
            // The cast requires the inflater's context to be an Activity; any failure here falls
            // into the catch below.
            rxPermissions = new RxPermissions((Activity) context);

            Log.d(TAG, "onCreateView: " + " ------- fragment " + getClass().getSimpleName() + " create time is: " + (System.currentTimeMillis() - start) + " -----------");
        } catch (Throwable err) {
            // On failure, the fragment pops the back stack and still returns view, which may be
            // null or the freshly inflated view.
            err.printStackTrace();
            callGarbageCollector().subscribe();
            getFragmentManager().popBackStack();
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // T erases to BaseTransactionHandler, so a host that doesn't implement it throws
        // ClassCastException here; either onAttach overload sets the handler.
        transactionHandler = (T) activity;
        isAttached = true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        transactionHandler = (T) context;
        isAttached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the flag is cleared; transactionHandler keeps pointing at the old host.
        isAttached = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // This delegates to the host handler, so it depends on onAttach having run earlier.
        clearCache();

        callGarbageCollector().subscribe();
    }

    protected Flowable<Object> callGarbageCollector() {
        // Emits one placeholder object after the GC call and then completes; subscribeOn decides
        // which thread runs the GC.
        return Flowable.create(e -> {
            Runtime.getRuntime().gc();

            e.onNext(new Object());

            e.onComplete();
        }, BackpressureStrategy.BUFFER).subscribeOn(gcScheduler == null ? Schedulers.io() : gcScheduler);
    }

    private void clearCache() {
        transactionHandler.clearCache();
    }

    @Override
    public void onLowMemory() {
        try {
            super.onLowMemory();
        } catch (Throwable err) {
        }
    }

    /**
     * The dialog is built on first use; if the first call passes false, it is built but not shown.
     * Any Throwable, such as showing after the host is gone, is swallowed.
     */
    public void showProgress(boolean state) {
        try {
            if (dialog != null) {
                if (state)
                    dialog.show();
                else
                    dialog.dismiss();
            } else {
                dialog = getDialog();

                if (state)
                    dialog.show();
            }
        } catch (Throwable err) {
        }
    }

    /**
     * This uses context, so it only works after onCreateView has set it.
     */
    protected MaterialDialog getDialog() {
        return new MaterialDialog.Builder(context)
                .theme(getDialogTheme())
                .content("Processing")
                .contentColorRes(getDialogTheme() == Theme.LIGHT ? R.color.mpd_text_light : R.color.mpd_text_dark)
                .progress(true, 0)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .progressIndeterminateStyle(false).build();
    }

    protected Theme getDialogTheme() {
        return Theme.LIGHT;
    }

    /**
     * Decodes in two passes: the first reads only the bounds, from which Utils picks a sample
     * size, and the second decodes a mutable ARGB_8888 bitmap at that sample size.
     */
    public static Bitmap decodeBitmap(String path, int requestedWidth, int requestedHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = Utils.calculateInSampleSize(options, requestedWidth, requestedHeight);
        options.inJustDecodeBounds = false;

        options.inMutable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        return BitmapFactory.decodeFile(path, options);
    }

    protected Flowable<Bitmap> getImage(String path) {
        // A maxSize of -1 tells the two-argument overload not to limit the size.
        return getImage(path, -1);
    }

    /**
     * Maps the EXIF orientation to clockwise degrees; missing tags, other orientation values and
     * read errors all give 0.
     */
    private int fixRotation(String sourcepath) {
        int rotate = 0;
        try {
            File imageFile = new File(sourcepath);
            ExifInterface exif = new ExifInterface(
                    imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
            return rotate;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Decoding runs on the io scheduler and the holder is delivered on the main thread; the
     * decoded Bitmap is recycled right after the holder is built, so only the holder is emitted.
     */
    protected Flowable<JniBitmapHolder> getImageHolder(String path, int maxSize) {
        return Flowable.create(new FlowableOnSubscribe<JniBitmapHolder>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<JniBitmapHolder> e) throws Exception {
                Bitmap tempBitmap = getBitmap(path, maxSize);

                if (tempBitmap != null) {
                    JniBitmapHolder bitmapHolder = new JniBitmapHolder(tempBitmap);
                    tempBitmap.recycle();

                    e.onNext(bitmapHolder);
                    e.onComplete();
                } else e.onError(new Exception("Loading bitmap into holder failed, bitmap is null"));
            }
        }, BackpressureStrategy.BUFFER).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    /**
     * No schedulers are applied, so the bounds decode runs on the subscribing thread and emission
     * comes from Glide's callbacks.
     */
    protected Flowable<Bitmap> getImage(String path, int maxSize) {
        return Flowable.create(new FlowableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<Bitmap> subscriber) throws Exception {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);

                // Integer.MIN_VALUE matches Glide's Target.SIZE_ORIGINAL, so Glide loads at full
                // size unless the scaling below replaces these values.
                int width = Integer.MIN_VALUE;
                int height = Integer.MIN_VALUE;

                if (-1 != maxSize) {
                    // Scales by the longer side: a 4000x3000 image with a maxSize of 1000 gives a
                    // scale of 0.25 and a 1000x750 target; an image within maxSize on both sides
                    // keeps its original size.
                    if (options.outWidth > maxSize || options.outHeight > maxSize) {
                        float scale;
                        if (options.outWidth > options.outHeight)
                            scale = maxSize / (float) options.outWidth;
                        else
                            scale = maxSize / (float) options.outHeight;

                        width = (int) (options.outWidth * scale);
                        height = (int) (options.outHeight * scale);
                    }
                }

                // Memory and disk caches are skipped so each call decodes fresh; the stream completes
                // when Glide delivers a resource and fails when the load fails.
                Glide.with(context).asBitmap().load(path).apply(new RequestOptions().fitCenter().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(new SimpleTarget<Bitmap>(width, height) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        subscriber.onNext(resource);
                        subscriber.onComplete();
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        subscriber.onError(new Exception("Loading image failed: " + path));
                    }
                });
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Nullable
    private Bitmap getBitmap(String path, int maxSize) {
        Bitmap tempBitmap = null;
        int countOfLoading = 0;

        // Makes up to five attempts and stops at the first non-null bitmap; each attempt uses the
        // same size, so a retry only helps with transient failures such as running out of memory
        // before a GC.
        while (countOfLoading < 5 && tempBitmap == null) {
            countOfLoading++;

            try {
                // A maxSize of zero or less, including -1, falls back to a 1536 px request in both
                // dimensions.
                int bigSize = maxSize > 0 ? maxSize : 1536;

                tempBitmap = decodeBitmap(path, bigSize, bigSize);

                final Matrix matrix = new Matrix();
                matrix.postRotate(fixRotation(path));
                Bitmap bm = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);
                // createBitmap may hand back the source itself, so the source is recycled only
                // when a distinct bitmap came back.
                if (bm != tempBitmap) {
                    tempBitmap.recycle();
                    tempBitmap = null;
                }
                Runtime.getRuntime().gc();
                tempBitmap = bm;
            } catch (Throwable err) {
                Log.e(getClass().getSimpleName(), "Fail load : " + path);
                callGarbageCollector().subscribe();
                err.printStackTrace();
            }
        }

        return tempBitmap;
    }

    @Nullable
    @Override
    public View getView() {
        return view;
    }

    public void onBackPressed() {
        transactionHandler.goBack();
    }

    public boolean isCameraPermissionsGranted() {
        // Checks only the first entry of PERMISSIONS_CAMERA, and below only the first two of
        // PERMISSIONS_STORAGE; rxPermissions must already have been created in onCreateView.
        return rxPermissions.isGranted(PERMISSIONS_CAMERA[0]);
    }

    public boolean isReadPermissionsGranted() {
        return rxPermissions.isGranted(PERMISSIONS_STORAGE[0]) && rxPermissions.isGranted(PERMISSIONS_STORAGE[1]);
    }

    public boolean hasInternetConnection() {
        return transactionHandler.hasInternetConnection();
    }
}
