/*
 * Shows the store's packs as cards and, on a tap, starts the store screen for a result, passing
 * the tapped pack and the whole list. refresh asks the bound image service for the store feed and
 * replaces the cards with it. When the local database holds an installed pack, refresh also puts
 * the filter fragment for the first one into the fragment container. refresh runs once at creation
 * and again whenever a started screen returns RESULT_OK, so a download made there shows up as new
 * card state and a filter view.
 */
package com.welrovik.ultralabtools.example;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.activeandroid.query.Select;
import com.bumptech.glide.Glide;
import com.welrovik.ultralabtools.R;
import com.welrovik.ultralabtools.activity.BaseAbstractActivity;
import com.welrovik.ultralabtools.adapters.BaseAbstractAdapter;
import com.welrovik.ultralabtools.adapters.BaseAbstractStoreAdapter;
import com.welrovik.ultralabtools.fragments.BaseTransactionHandler;
import com.welrovik.ultralabtools.models.FiltersPackModel;
import com.welrovik.ultralabtools.models.StoreModel;
import com.welrovik.ultralabtools.services.BaseImageService;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's packs as cards (a tap opens the pack's store screen) and, once a pack is installed,
 * its first filter over the pack's picture.
 */
public class ExampleActivity extends BaseAbstractActivity<BaseImageService> implements BaseTransactionHandler {
    private CardAdapter adapter;

    @Override
    protected int getId() {
        return R.layout.example_main;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        adapter = new CardAdapter(this);
        ((RecyclerView) findViewById(R.id.example_list)).setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseAbstractAdapter.OnItemClickListener<StoreModel>() {
            @Override
            public void onItemClicked(StoreModel pack, int position, View view) {
                // The pack list is copied into a new ArrayList because putParcelableArrayListExtra
                // takes an ArrayList.
                startActivityForResult(new Intent(ExampleActivity.this, ExampleStoreActivity.class)
                        .putExtra("bundle.filter", pack)
                        .putParcelableArrayListExtra("bundle.pack.list", new ArrayList<>(adapter.getAll())), 1);
            }

            @Override
            public void onItemLongClicked(StoreModel pack, int position, View view) {
            }
        });
        refresh();
    }

    private void refresh() {
        // The feed's emission replaces the cards wholesale through clear then addAll. A failure
        // only shows a message and leaves the old cards in place.
        requestService(service -> service.getStoreData().subscribe(packs -> {
            adapter.clear();
            adapter.addAll(packs);
        }, throwable -> showMessage("The store is not reachable")));
        // The query runs right away rather than after the feed arrives, so the filter fragment
        // depends only on what the database already holds.
        List<FiltersPackModel> installed = new Select().from(FiltersPackModel.class).execute();
        // With nothing installed, the container is left as it is; otherwise the first installed
        // pack's filter replaces whatever the container held.
        if (!installed.isEmpty()) {
            getFragmentManager().beginTransaction()
                    .replace(getFragmentContainer(), ExampleFilterFragment.of(installed.get(0)))
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any screen started for a result that ends with OK
        // triggers a reload.
        if (resultCode == RESULT_OK) {
            refresh();
        }
    }

    @Override
    protected View getRootView() {
        return findViewById(R.id.example_root);
    }

    @Override
    protected int getFragmentContainer() {
        return R.id.example_container;
    }

    @Override
    protected void onInternetConnectionChanged(boolean connected) {
    }

    @Override
    public void clearCache() {
        Glide.get(this).clearMemory();
    }

    @Override
    public void goBack() {
        getFragmentManager().popBackStack();
    }

    /**
     * Store card adapter that binds each StoreModel through StoreViewHolder, supplying the card
     * layout's view ids, the four price label colors and a light gray item background.
     */
    static class CardAdapter extends BaseAbstractStoreAdapter {
        CardAdapter(Context context) {
            super(R.layout.example_card, context);
        }

        @Override
        protected BaseRecycleViewHolder<StoreModel> createViewHolder(View view) {
            return new StoreViewHolder(view) {
                @Override
                protected int getColorLabelAction() {
                    return R.color.example_label_action;
                }

                @Override
                protected int getColorLabelDownloaded() {
                    return R.color.example_label_downloaded;
                }

                @Override
                protected int getColorLabelBuy() {
                    return R.color.example_label_buy;
                }

                @Override
                protected int getColorLabelFree() {
                    return R.color.example_label_free;
                }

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

                @Override
                protected int getSizeId() {
                    return R.id.example_text;
                }

                @Override
                protected int getAuthorId() {
                    return R.id.example_author;
                }

                @Override
                protected int getPriceId() {
                    return R.id.example_price;
                }
            };
        }
    }
}
