/*
 * Opens the store screen straight from intents, with ExampleApp's server and a freshly bound
 * service. A pack given by product id shows header, VSCO cards and footer, and a footer tap
 * reveals the full list. A paid pack stays unbought when Billing declines, and nothing is saved. A
 * failed details load shows a snackbar and is retried ten seconds later, while a screen destroyed
 * before its retry stays at one load.
 */
package com.welrovik.ultralabtools.example;

import static com.welrovik.ultralabtools.example.StoreScreens.await;
import static com.welrovik.ultralabtools.example.StoreScreens.open;
import static com.welrovik.ultralabtools.example.StoreScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.activeandroid.query.Select;
import com.welrovik.ultralabtools.R;
import com.welrovik.ultralabtools.models.FiltersPackModel;
import com.welrovik.ultralabtools.models.StoreModel;
import com.welrovik.ultralabtools.services.BaseImageService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = ExampleApp.class)
public class StoreScreenTest {

    /**
     * Bound before each test; the retry test uses it to fetch the pack list directly.
     */
    private BaseImageService service;

    @Before
    public void bind() {
        service = StoreScreens.bindService();
    }

    @Test
    public void packWithVscoItemsShowsThemAndTheFooterWithTheFullListBehind() throws Exception {
        ExampleStoreActivity screen = open(new Intent().putExtra("bundle.force.product.id", "PACK.WARM"));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.example_list);
        await(() -> list.getAdapter().getItemCount() > 0);

        // header, the two VSCO filters, footer; all three filters in the list behind
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.example_list_items)).getAdapter().getItemCount());
        assertEquals("WARM LIGHT", text(screen, R.id.example_screen_title));
        // Scrolling to position 3 binds the footer so it can be found and tapped.
        list.scrollToPosition(3);
        await(() -> screen.findViewById(R.id.example_footer) != null);
        screen.findViewById(R.id.example_footer).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.example_store_in_list).getVisibility());
    }

    @Test
    public void paidPackStaysUnboughtWhenTheUserDoesNotPay() throws Exception {
        ExampleStoreActivity screen = open(new Intent().putExtra("bundle.force.product.id", "pack.cold"));
        await(() -> text(screen, R.id.example_download_title).equals("BUY"));

        screen.findViewById(R.id.example_download_title).performClick();
        // This is a fixed wait rather than await, since the expected outcome is that nothing
        // changes.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("BUY", text(screen, R.id.example_download_title));
        // An empty FiltersPackModel table means nothing was installed.
        assertTrue(new Select().from(FiltersPackModel.class).execute().isEmpty());
    }

    @Test
    public void failedDetailsLoadIsRetriedTenSecondsLater() throws Exception {
        List<StoreModel> packs = new ArrayList<>();
        // The first pack comes from the live feed, so the screen is given a real StoreModel.
        service.getStoreData().subscribe(packs::addAll);
        await(() -> !packs.isEmpty());
        ExampleApp app = (ExampleApp) RuntimeEnvironment.getApplication();
        // With the server stopped, the details load fails and the screen shows its error snackbar.
        app.server.stop();
        ExampleStoreActivity screen = open(new Intent().putExtra("bundle.filter", packs.get(0)));
        await(() -> screen.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("Can't get filters information", text(screen, android.support.design.R.id.snackbar_text));

        app.server.start();
        // Restarting the server and advancing the main looper clock by ten seconds lets the
        // scheduled retry run; the list filling to 4 items shows that it loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.example_list);
        await(() -> list.getAdapter().getItemCount() == 4);

        // a screen left before its retry loads nothing more
        app.server.stop();
        ActivityController<ExampleStoreActivity> left = Robolectric.buildActivity(ExampleStoreActivity.class,
                new Intent(app, ExampleStoreActivity.class).putExtra("bundle.filter", packs.get(0))).setup();
        await(() -> left.get().findViewById(android.support.design.R.id.snackbar_text) != null);
        // This screen is destroyed before its retry time, and after ten more seconds detailLoads
        // still reads 1, so no further service request was made.
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, left.get().detailLoads);
    }
}
