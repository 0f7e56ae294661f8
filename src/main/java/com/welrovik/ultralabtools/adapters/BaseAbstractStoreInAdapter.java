/*
 * Base adapter for StoreDetailModel items whose header and rows are sized from the screen. The
 * header holder sets its height from the display height. Each row holder sets its height from the
 * display width, then looks up an image and a title view by ids the subclass supplies. On bind, a
 * row shows the uppercased title, puts the subclass's placeholder drawable in the image view, and
 * then has Glide load the item preview into it.
 */
package com.welrovik.ultralabtools.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welrovik.ultralabtools.models.StoreDetailModel;

import java.util.List;

@SuppressWarnings("unused")
public abstract class BaseAbstractStoreInAdapter extends BaseAbstractAdapter<StoreDetailModel> {
    public BaseAbstractStoreInAdapter(List<StoreDetailModel> originalItems, @LayoutRes int layoutID, Context context) {
        super(originalItems, layoutID, context);
    }

    public BaseAbstractStoreInAdapter(@LayoutRes int layoutID, Context context) {
        super(layoutID, context);
    }

    @NonNull
    @Override
    public HeaderViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    public class HeaderViewHolder extends BaseAbstractAdapter<StoreDetailModel>.HeaderViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
            // Header height is 75% of the display height, truncated by the cast; for example, a
            // 1920 px tall screen gives a 1440 px header.
            view.getLayoutParams().height = (int) (getContext().getResources()
                    .getDisplayMetrics().heightPixels * .75);
            view.invalidate();
        }
    }

    protected abstract class StoreInViewHolder extends BaseAbstractAdapter<StoreDetailModel>.BaseRecycleViewHolder<StoreDetailModel> {
        protected ImageView image;
        protected TextView name;

        protected Drawable itemBack;

        public StoreInViewHolder(View itemView) {
            super(itemView);

            // Row height comes from the display width, not the height: a 1080 px wide screen gives
            // 756 px rows.
            itemView.getLayoutParams().height = (int) (getContext().getResources()
                    .getDisplayMetrics().widthPixels * .7);
            itemView.invalidate();

            // The placeholder is fetched once per holder and reused on every bind.
            itemBack = getItemBackground();

            // initialize and the abstract id getters run inside the superclass constructor, before
            // a subclass's own field initializers run, so subclass overrides must not rely on the
            // subclass's instance fields.
            initialize(itemView);
        }

        protected void initialize(View itemView) {
            image = (ImageView) itemView.findViewById(getImageId());
            name = (TextView) itemView.findViewById(getTitleId());
        }

        @Override
        public void hold(StoreDetailModel item, int position) {
            name.setText(item.getTitle().toUpperCase());
            // The placeholder is set first so the row shows it until the Glide load replaces it.
            image.setImageDrawable(itemBack);

            Glide.with(getContext()).load(item.getItemPreview()).into(image);
        }

        protected abstract Drawable getItemBackground();

        protected abstract int getImageId();

        protected abstract int getTitleId();
    }
}
