/*
 * Base for ActiveAndroid-persisted filter models, requiring a direct filter build and an RxJava
 * Flowable that emits the filter.
 */
package com.welrovik.ultralabtools.models;

import android.content.Context;

import com.activeandroid.Model;

import io.reactivex.Flowable;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public abstract class AbstractFilterModel extends Model{
    public abstract GPUImageFilter getFilter(Context context);
    public abstract Flowable<GPUImageFilter> getFilterRx(Context context);
}
