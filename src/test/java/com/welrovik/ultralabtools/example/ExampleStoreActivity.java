/*
 * Fills in BaseAbstractStoreInActivity for one pack's store screen. It names the layouts and view
 * ids the screen uses, supplies a card adapter for the pack's filters and a row adapter for the
 * full list, and answers purchases. boughtItem turns the billing result into a Flowable that emits
 * the product id once, or completes empty so a declined purchase yields nothing. Each
 * onServiceRequested call is counted in detailLoads, which tests read to tell whether a retry ran.
 */
package com.welrovik.ultralabtools.example;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.welrovik.standin.Billing;
import com.welrovik.ultralabtools.R;
import com.welrovik.ultralabtools.activity.BaseAbstractStoreInActivity;
import com.welrovik.ultralabtools.adapters.BaseAbstractStoreInAdapter;
import com.welrovik.ultralabtools.adapters.BaseAbstractStoreInListAdapter;
import com.welrovik.ultralabtools.models.StoreDetailModel;
import com.welrovik.ultralabtools.services.BaseAbstractService;
import com.welrovik.ultralabtools.services.BaseImageService;

import io.reactivex.Flowable;

/**
 * The store screen of one pack: only the caller's part, its views, adapters and purchase.
 */
public class ExampleStoreActivity extends BaseAbstractStoreInActivity {
    /** How many detail loads this screen started. */
    int detailLoads;

    @Override
    public void onServiceRequested(BaseAbstractService service) {
        // Counts every call, retries included, and is never reset.
        detailLoads++;
    }

    @Override
    protected Class<?> getServiceClass() {
        return BaseImageService.class;
    }

    /** The product's sku once paid; nothing when the user did not pay. */
    @Override
    protected Flowable<String> boughtItem(String productId, float price) {
        // Billing.purchase runs when boughtItem is called, before the Flowable exists, so its
        // outcome is fixed then and not at subscription.
        return Billing.purchase(productId) ? Flowable.just(productId) : Flowable.empty();
    }

    @Override
    protected BaseAbstractStoreInAdapter getAdapter() {
        // Filter cards reuse example_card, binding only the image and title, on a light gray
        // background.
        return new BaseAbstractStoreInAdapter(R.layout.example_card, this) {
            @Override
            protected BaseRecycleViewHolder<StoreDetailModel> createViewHolder(View view) {
                return new StoreInViewHolder(view) {
                    @Override
                    protected Drawable getItemBackground() {
                        return new ColorDrawable(Color.LTGRAY);
                    }

                    @Override
                    protected int getImageId() {
                        return R.id.example_image;
                    }

                    @Override
                    protected int getTitleId() {
                        return R.id.example_title;
                    }
                };
            }
        };
    }

    @Override
    protected BaseAbstractStoreInListAdapter getListAdapter() {
        // Rows of the full list show the pack name in example_text, the filter name in
        // example_title and the position in example_position.
        return new BaseAbstractStoreInListAdapter(R.layout.example_row, this) {
            @Override
            protected BaseRecycleViewHolder<StoreDetailModel> createViewHolder(View view) {
                return new StoreInListViewHolder(view) {
                    @Override
                    protected int getPackNameId() {
                        return R.id.example_text;
                    }

                    @Override
                    protected int getFilterNameId() {
                        return R.id.example_title;
                    }

                    @Override
                    protected int getPositionId() {
                        return R.id.example_position;
                    }
                };
            }
        };
    }

    @Override
    protected int getId() {
        return R.layout.example_store;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
    }

    @Override
    protected View getRootView() {
        return findViewById(R.id.example_root);
    }

    @Override
    protected void onInternetConnectionChanged(boolean connected) {
    }

    /**
     * example_list holds the header, cards and footer; the full list lives in example_list_items,
     * inside the example_store_in_list view.
     */
    @Override
    protected int getListId() {
        return R.id.example_list;
    }

    @Override
    protected int getProgressId() {
        return R.id.example_progress;
    }

    @Override
    protected int getTitleId() {
        return R.id.example_screen_title;
    }

    @Override
    protected int getBackButtonId() {
        return R.id.example_back;
    }

    @Override
    protected int getDownloadButtonId() {
        return R.id.example_download;
    }

    @Override
    protected int getDownloadButtonTitleId() {
        return R.id.example_download_title;
    }

    @Override
    protected int getActionButtonId() {
        return R.id.example_buy;
    }

    @Override
    protected int getActionViewId() {
        return R.id.example_action_view;
    }

    @Override
    protected int getOfferViewId() {
        return R.id.example_offer;
    }

    @Override
    protected int getOfferDescriptionId() {
        return R.id.example_offer_description;
    }

    @Override
    protected int getOfferActionId() {
        return R.id.example_offer_action;
    }

    @Override
    protected int getCloseOfferButtonId() {
        return R.id.example_close_offer;
    }

    @Override
    protected int getStoreInListViewId() {
        return R.id.example_store_in_list;
    }

    @Override
    protected int getStoreInListId() {
        return R.id.example_list_items;
    }

    @Override
    protected int getStoreInListTitle() {
        return R.id.example_list_title;
    }

    @Override
    protected int getCloseStoreInListButton() {
        return R.id.example_list_close;
    }

    /**
     * Unlike its neighbors, this returns a layout id, so the header is inflated from the card
     * layout; getFooterViewId does the same with example_footer.
     */
    @Override
    protected int getHeaderViewId() {
        return R.layout.example_card;
    }

    /**
     * The header reuses the card layout's title, text and image ids.
     */
    @Override
    protected int getHeaderTitleId() {
        return R.id.example_title;
    }

    @Override
    protected int getHeaderDescription() {
        return R.id.example_text;
    }

    @Override
    protected int getHeaderImageId() {
        return R.id.example_image;
    }

    @Override
    protected int getFooterViewId() {
        return R.layout.example_footer;
    }
}
