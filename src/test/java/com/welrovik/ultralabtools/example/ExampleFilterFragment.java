/*
 * Shows an installed pack's first filter applied to that filter's preview photo. The photo is
 * first loaded into a bitmap holder, and HistoryManager's shared history is cleared and given that
 * holder as its base entry. Glide then loads the same file with a GPU filter transformation. When
 * the bitmap is ready, it is shown and appended to the history, so it always comes after the base
 * entry.
 */
package com.welrovik.ultralabtools.example;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jni.bitmap_operations.JniBitmapHolder;
import com.welrovik.ultralabtools.R;
import com.welrovik.ultralabtools.fragments.BaseAbstractFragment;
import com.welrovik.ultralabtools.gpu.transformations.GPUFilterTransformation;
import com.welrovik.ultralabtools.models.FilterModel;
import com.welrovik.ultralabtools.models.FiltersPackModel;
import com.welrovik.ultralabtools.models.HistoryData;
import com.welrovik.ultralabtools.models.HistoryManager;

import java.io.File;

/**
 * A downloaded pack's picture through its first filter. The history's base entry is the picture
 * as loaded, the next one the filtered picture.
 */
public class ExampleFilterFragment extends BaseAbstractFragment<ExampleActivity> {

    /**
     * Only the pack's database id travels in the arguments; onViewCreated loads the pack itself,
     * and the arguments are kept when the fragment is recreated.
     */
    static ExampleFilterFragment of(FiltersPackModel pack) {
        Bundle arguments = new Bundle();
        arguments.putLong("pack", pack.getId());
        ExampleFilterFragment fragment = new ExampleFilterFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.example_filter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The pack must exist and hold at least one filter, or this line throws.
        FilterModel filter = FiltersPackModel.load(FiltersPackModel.class, getArguments().getLong("pack")).getFilters().get(0);
        String path = filter.getPreviewPhotoPath();
        // Errors from the holder load are only printed, so the view stays empty and the history
        // untouched.
        getImageHolder(path, 1024).subscribe(holder -> {
            HistoryManager.getInstance().clearHistory();
            HistoryManager.getInstance().addToHistory(new HistoryData(holder));
            Glide.with(this).asBitmap().load(new File(path))
                    .apply(RequestOptions.bitmapTransform(new GPUFilterTransformation(context, filter)))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            ((ImageView) view).setImageBitmap(bitmap);
                            HistoryManager.getInstance().addToHistory(new HistoryData(new JniBitmapHolder(bitmap)));
                        }
                    });
        }, Throwable::printStackTrace);
    }
}
