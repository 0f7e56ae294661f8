/*
 * Drives BaseImageService's download flow inside ExampleApp and records each
 * FiltersDownloadListener callback in one string, so that a test can assert the exact order of
 * callbacks. A fresh service is bound before each test, and await runs the main looper while
 * downloads finish. The success path checks the saved pack, its filters, its curve data and the
 * store list; the failure path checks that the error dialog's negative button ends in cancel with
 * nothing installed.
 */
package com.welrovik.ultralabtools.services;

import static com.welrovik.ultralabtools.example.StoreScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.PointF;

import com.activeandroid.query.Select;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.welrovik.ultralabtools.example.ExampleApp;
import com.welrovik.ultralabtools.example.StoreScreens;
import com.welrovik.ultralabtools.models.FilterModel;
import com.welrovik.ultralabtools.models.FiltersPackModel;
import com.welrovik.ultralabtools.models.StoreDetailModel;
import com.welrovik.ultralabtools.models.StoreModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = ExampleApp.class)
public class BaseImageServiceTest {
    /**
     * Each callback adds a comma-separated entry, but "finish" and "cancel" add no separator, so
     * endsWith("finish") can mark the end.
     */
    private final StringBuilder events = new StringBuilder();
    private final BaseImageService.FiltersDownloadListener listener = new BaseImageService.FiltersDownloadListener() {
        @Override
        public void onPackDownloaded(String productId) {
            events.append("pack ").append(productId).append(", ");
        }

        @Override
        public void onFilterDownloaded(StoreDetailModel model) {
            events.append(model.getTitle()).append(", ");
        }

        @Override
        public void onDownloadError(String message) {
            events.append("error, ");
        }

        @Override
        public void onDownloadFinish() {
            events.append("finish");
        }

        @Override
        public void onCancel() {
            events.append("cancel");
        }
    };
    private BaseImageService service;

    @Before
    public void bind() {
        service = StoreScreens.bindService();
    }

    @Test
    public void downloadedPackIsSavedWithItsFiltersAndListedAsDownloaded() throws Exception {
        service.download(StoreScreens.open(new Intent()), Collections.singletonList("pack.cold"), false, Theme.LIGHT, 0, listener);
        // The download finishes asynchronously, so the test waits for the final callback instead
        // of asserting right away.
        await(() -> events.toString().endsWith("finish"));
        // Every filter is reported before its pack, and the pack before finish.
        assertEquals("Frost, Ink, pack pack.cold, finish", events.toString());
        // Installed packs are listed by pack title, not by the product id that was downloaded.
        assertEquals(Collections.singletonList("Cold Night"), service.getInstalledPacks());

        List<FilterModel> filters = new Select().from(FiltersPackModel.class).executeSingle().getFilters();
        assertEquals(2, filters.size());
        assertEquals("Frost", filters.get(0).getName());
        // The preview path must point to a file that was actually written to disk.
        assertTrue(new File(filters.get(0).getPreviewPhotoPath()).isFile());
        // the curve file's RGB curve (0,0) (128,110) (255,255) is what the filter reads back
        GPUImageToneCurveFilter filter = (GPUImageToneCurveFilter) filters.get(0).getFilter(RuntimeEnvironment.getApplication());
        // The tone-curve filter keeps its parsed points in a private field, so reflection is the
        // only way to read them.
        Field field = GPUImageToneCurveFilter.class.getDeclaredField("mRgbCompositeControlPoints");
        field.setAccessible(true);
        PointF[] points = (PointF[]) field.get(filter);
        assertEquals(3, points.length);
        // The point's y is stored on a 0 to 1 scale: 110 / 255 ≈ 0.431, and multiplying by 255 and
        // rounding gives 110 back.
        assertEquals(110, Math.round(points[1].y * 255));

        List<StoreModel> packs = new ArrayList<>();
        // The store list is emitted asynchronously, so the items are collected here and the test
        // waits until some arrive.
        service.getStoreData().subscribe(packs::addAll);
        await(() -> !packs.isEmpty());
        assertEquals(StoreModel.Type.FREE, packs.get(0).getType());
        // After this download, the second store entry is reported as DOWNLOADED while the first
        // stays FREE.
        assertEquals(StoreModel.Type.DOWNLOADED, packs.get(1).getType());
    }

    @Test
    public void failedDownloadSavesNothingAndItsDialogCancels() throws Exception {
        service.download(StoreScreens.open(new Intent()), Collections.singletonList("pack.unknown"), false, Theme.LIGHT, 0, listener);
        // The unknown product makes the service show a dialog, and the test waits for it to
        // appear.
        await(() -> ShadowDialog.getLatestDialog() != null);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();

        // No "finish" follows the error; the cancel callback comes from pressing the dialog's
        // negative button.
        assertEquals("error, cancel", events.toString());
        assertTrue(service.getInstalledPacks().isEmpty());
    }
}
