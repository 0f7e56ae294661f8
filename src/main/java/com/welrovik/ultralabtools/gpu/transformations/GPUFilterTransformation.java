/*
 * Applies one or more FilterModel entries to a bitmap as a Glide transformation, rendering it
 * through a GPUImage filter group. The constructors either take a BitmapPool or fetch Glide's
 * pool. The single-model form wraps its model in a new list, while the list form keeps the list it
 * is given, so later changes to that list alter both the filtering and the cache key. transform
 * collects the models' filters in list order. getId joins each model's toString, and
 * updateDiskCacheKey hashes the result.
 */
package com.welrovik.ultralabtools.gpu.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.welrovik.ultralabtools.models.FilterModel;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

public class GPUFilterTransformation implements Transformation<Bitmap> {
    private BitmapPool mBitmapPool;
    private List<FilterModel> items;
    private Context mContext;
    public GPUFilterTransformation(Context context, FilterModel item) {
        this(context, Glide.get(context).getBitmapPool(), item);
    }
    public GPUFilterTransformation(Context context, BitmapPool pool, FilterModel item) {
        mContext = context.getApplicationContext();
        mBitmapPool = pool;
        items = new ArrayList<>();
        items.add(item);
    }
    public GPUFilterTransformation(Context context, List<FilterModel> items){
        this(context,Glide.get(context).getBitmapPool(),items);
    }
    public GPUFilterTransformation(Context context, BitmapPool pool, List<FilterModel> items){
        mContext = context.getApplicationContext();
        mBitmapPool = pool;
        this.items = items;
    }
    
    /**
     * Builds the key from each model's toString, with a comma after each one. For example, one
     * model gives "{FilterModel{...},}" and an empty list gives "{}".
     */
    public String getId() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        for (FilterModel item : items) {
            builder.append(item.toString());
            builder.append(",");
        }
        builder.append("}");
        return builder.toString();
    }
    
    @Override
    public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
        GPUImageFilterGroup gpuImageFilterGroup = new GPUImageFilterGroup();
        for (FilterModel item : items) {
            GPUImageFilter gpuImageFilter = item.getFilter(mContext);
            // Uses an exact class comparison, so only plain GPUImageLookupFilter instances get the
            // missing-bitmap check. Subclasses and every other non-null filter are added directly,
            // and null filters are dropped.
            if(gpuImageFilter!=null && gpuImageFilter.getClass()==GPUImageLookupFilter.class){
                GPUImageLookupFilter filter = (GPUImageLookupFilter)gpuImageFilter;
                if(filter.getBitmap()==null){
                    //lookup bitmap failed to load, skip this filter
                    continue;
                }else{
                    gpuImageFilterGroup.addFilter(filter);
                }
            }else if(gpuImageFilter!=null){
                gpuImageFilterGroup.addFilter(gpuImageFilter);
            }
        }

        Bitmap result;

        // With nothing to apply, the input resource is returned as it is rather than rendered.
        if (gpuImageFilterGroup.getFilters().isEmpty()) {
            return resource;
        }else{
            // Throwable is caught, so errors as well as exceptions raised while reading or
            // rendering fall back to returning the unfiltered input.
            try {
                Bitmap bitmap = resource.get();
                GPUImage gpuImage = new GPUImage(mContext);
                gpuImage.setImage(bitmap);
                gpuImage.setFilter(gpuImageFilterGroup);
                // Rebuilds the group's merged filter list from the filters added above before
                // rendering.
                gpuImageFilterGroup.updateMergedFilters();
                result = gpuImage.getBitmapWithFilterApplied();
            }catch (Throwable e){
                return resource;
            }
        }

        // Wraps the new bitmap together with the pool, so Glide can hand it back to that pool when
        // the resource is released.
        return BitmapResource.obtain(result, mBitmapPool);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Hashes getId's bytes in the platform default charset, so models with different toString
        // output are cached separately.
        messageDigest.update(getId().getBytes());
    }
}
