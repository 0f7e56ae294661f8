/*
 * Binds store pack models to fixed-height card rows for the generic adapter, showing a preview
 * image, the title, the effect count, the author and a price label whose text and colour follow
 * the pack's type. Each row holder sizes itself and looks up its views once, when it is created.
 * After that, hold fills those views on every bind and records an impression event for the pack.
 * Subclasses choose the view ids, the label colours and the placeholder background.
 */
package com.welrovik.ultralabtools.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welrovik.ultralabtools.R;
import com.welrovik.ultralabtools.models.StoreModel;
import com.welrovik.ultralabtools.tasks.events.EventHandler;

import java.util.List;

public abstract class BaseAbstractStoreAdapter extends BaseAbstractAdapter<StoreModel> {

    public BaseAbstractStoreAdapter(List<StoreModel> originalItems, int layoutID, Context context) {
        super (originalItems, layoutID, context);
    }

    public BaseAbstractStoreAdapter(int layoutID, Context context) {
        super(layoutID, context);
    }

    protected abstract class StoreViewHolder extends BaseAbstractAdapter<StoreModel>.BaseRecycleViewHolder<StoreModel> {

        protected ImageView image;
        protected TextView title;
        protected TextView size;
        protected TextView author;
        protected TextView price;
        protected Drawable itemBack;

        public StoreViewHolder(View itemView) {
            super(itemView);

            // Rows are 70% of the screen width tall, whatever the layout XML says: a screen 1080
            // px wide gives rows 756 px tall. The inflated view must already have layout params
            // for this assignment to work.
            int height =  (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.7);
            itemView.getLayoutParams().height = height;

            itemView.invalidate();

            // The placeholder is fetched once per holder and reused on every bind, before
            // initialize looks up the views.
            itemBack = getItemBackground();
            initialize(itemView);
        }

        /**
         * Any id missing from the layout gives a null view, which setText and setPriceColor skip.
         */
        protected void initialize(View view) {
            image = (ImageView) view.findViewById(getImageId());
            title = (TextView) view.findViewById(getTitleId());
            size = (TextView) view.findViewById(getSizeId());
            author = (TextView) view.findViewById(getAuthorId());
            price = (TextView) view.findViewById(getPriceId());
        }

        @Override
        public void hold(StoreModel packModel, int index) {

            // Fires on every bind, so scrolling a pack back into view records another impression.
            EventHandler.event(EventHandler.Events.EVENT_PACK_IMPRESSION,getContext(),packModel.getProductId());

            String numberWithEffects = packModel.getSize() + " " +
                    getContext().getString(R.string.effects_included);
            String authorWithPrefix = "BY " + packModel.getPackAuthor().toUpperCase();


            if (image != null) {
                // The placeholder is set first so that a recycled row does not keep showing the
                // previous pack's image while Glide loads the new one.
                image.setImageDrawable(itemBack);
                Glide.with(getContext()).load(packModel.getPackPreview()).into(image);
            }

            setText(title, packModel.getPackTitle().toUpperCase());
            setText(size, numberWithEffects.toUpperCase());
            setText(author, authorWithPrefix);

            // ACTION, FREE, PAID and PURCHASED show the model's display price. DOWNLOADED and
            // LOCKED show the downloaded text, and DOWNLOADING shows the downloading text.
            // PURCHASED, DOWNLOADED, DOWNLOADING and LOCKED share the downloaded colour.
            switch (packModel.getType()) {
                case ACTION:
                    setPriceColor(getContext().getResources().getColor(getColorLabelAction()));
                    setText(price, packModel.getDisplayPackPrice().toUpperCase());
                    break;
                case FREE:
                    setPriceColor(getContext().getResources().getColor(getColorLabelFree()));
                    setText(price, packModel.getDisplayPackPrice().toUpperCase());
                    break;
                case PAID:
                    setPriceColor(getContext().getResources().getColor(getColorLabelBuy()));
                    setText(price, packModel.getDisplayPackPrice().toUpperCase());
                    break;
                case PURCHASED:
                    setPriceColor(getContext().getResources().getColor(getColorLabelDownloaded()));
                    setText(price, packModel.getDisplayPackPrice().toUpperCase());
                    break;
                case DOWNLOADED:
                    setPriceColor(getContext().getResources().getColor(getColorLabelDownloaded()));
                    setText(price, getContext().getResources().getString(R.string.downloaded));
                    break;
                case DOWNLOADING:
                    setPriceColor(getContext().getResources().getColor(getColorLabelDownloaded()));
                    setText(price, getContext().getResources().getString(R.string.downloading));

                    break;
                case LOCKED:
                    setPriceColor(getContext().getResources().getColor(getColorLabelDownloaded()));
                    setText(price, getContext().getResources().getString(R.string.downloaded));

                    break;
            }
        }

        protected void setPriceColor(int color) {
            try {
                if (price != null)
                    price.setTextColor(color);
            } catch (Resources.NotFoundException e) { }
        }

        /**
         * Does nothing for a null view, so a layout may leave out any of the text views.
         */
        protected void setText(TextView view, String text) {
            if (view != null) {
                view.setText(text);
            }
        }

        protected abstract int getColorLabelAction();

        protected abstract int getColorLabelDownloaded();

        protected abstract int getColorLabelBuy();

        protected abstract int getColorLabelFree();

        protected abstract Drawable getItemBackground();

        protected abstract int getImageId();

        protected abstract int getTitleId();

        protected abstract int getSizeId();

        protected abstract int getAuthorId();

        protected abstract int getPriceId();
    }
}
