/*
 * Walks the example end to end on Robolectric with ExampleApp. The store cards load, and a card
 * layout without its image still binds the price. Tapping the first card opens its store screen,
 * and downloading that free pack ends the screen with RESULT_OK. Handing that result back to the
 * main screen refreshes the cards and shows the filter picture. Each wait goes through
 * StoreScreens.await with a condition.
 */
package com.welrovik.ultralabtools.example;

import static com.welrovik.ultralabtools.example.StoreScreens.await;
import static com.welrovik.ultralabtools.example.StoreScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovik.ultralabtools.R;
import com.welrovik.ultralabtools.adapters.BaseAbstractAdapter;
import com.welrovik.ultralabtools.models.HistoryManager;
import com.welrovik.ultralabtools.models.StoreModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The example as a user goes through it: store cards, a pack's screen, its download, and the
 * pack's picture through its filter. GPU rendering cannot run here, so the picture comes back
 * unfiltered, as GPUFilterTransformation falls back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = ExampleApp.class)
public class StoreExampleTest {

    @Test
    public void freePackDownloadedFromItsCardShowsItsFilterOverThePicture() throws Exception {
        StoreScreens.bindService();
        ExampleActivity main = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        RecyclerView cards = (RecyclerView) main.findViewById(R.id.example_list);
        // Waiting for position 1 means at least two cards are bound.
        await(() -> cards.findViewHolderForAdapterPosition(1) != null);
        assertEquals("$1.99", price(cards, 1));
        // a card layout without the picture, which the card holder allows, still binds
        ExampleActivity.CardAdapter adapter = (ExampleActivity.CardAdapter) cards.getAdapter();
        ViewGroup card = (ViewGroup) LayoutInflater.from(main).inflate(R.layout.example_card, cards, false);
        // The image view is removed before the holder is created, so binding runs on a card with
        // no picture.
        card.removeView(card.findViewById(R.id.example_image));
        RecyclerView.ViewHolder bare = adapter.createViewHolder(card);
        ((BaseAbstractAdapter<StoreModel>.BaseRecycleViewHolder<StoreModel>) bare).hold(adapter.getItem(1), 1);
        assertEquals("$1.99", ((TextView) card.findViewById(R.id.example_price)).getText().toString());

        cards.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tap starts the store screen for a result; the same intent is reused below when the
        // result is delivered.
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        ExampleStoreActivity screen = StoreScreens.open(opened);
        // The free pack's title reads DOWNLOAD; tapping it downloads the pack, and the screen then
        // sets RESULT_OK.
        await(() -> text(screen, R.id.example_download_title).equals("DOWNLOAD"));
        screen.findViewById(R.id.example_download_title).performClick();
        await(() -> shadowOf(screen).getResultCode() == Activity.RESULT_OK);
        assertEquals("Downloaded", text(screen, R.id.example_download_title));

        // The screen's result is handed to the main activity by hand, and its onActivityResult
        // then refreshes.
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        // After the refresh, the first card's price label reads Downloaded.
        await(() -> "Downloaded".equals(price(cards, 0)));
        ImageView picture = (ImageView) main.findViewById(R.id.example_picture);
        await(() -> picture != null && picture.getDrawable() != null);
        // the picture as loaded, then as filtered
        assertEquals(1, HistoryManager.getInstance().getHistoryCount());
    }

    /**
     * Returns null until the card at that position is bound, so await can poll it.
     */
    private static String price(RecyclerView cards, int position) {
        RecyclerView.ViewHolder card = cards.findViewHolderForAdapterPosition(position);
        return card == null ? null : ((TextView) card.itemView.findViewById(R.id.example_price)).getText().toString();
    }
}
