/*
 * Checks three things on BaseAbstractFragment under Robolectric: bitmap decoding with
 * down-sampling from a real PNG in a temporary folder, the storage permission check read through
 * an RxPermissions instance, and the error end of the image-loading stream. Each fragment comes
 * from an anonymous subclass that is never attached to an activity, so the fields the methods read
 * (rxPermissions, context) are set directly on it.
 */
package com.welrovik.ultralabtools.fragments;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.welrovik.ultralabtools.example.StoreScreens;

import io.reactivex.subscribers.TestSubscriber;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseAbstractFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void decodeSamplesALargeImageDownByPowersOfTwo() throws Exception {
        File photo = folder.newFile("photo.png");
        // A blank 1600 x 800 PNG is enough, because only its dimensions matter to the decode.
        ImageIO.write(new BufferedImage(1600, 800, BufferedImage.TYPE_INT_RGB), "png", photo);

        Bitmap bitmap = BaseAbstractFragment.decodeBitmap(photo.getPath(), 200, 200);

        // The expected 400 x 200 is each side divided by 4: 1600 x 800 halves to 800 x 400 and
        // then to 400 x 200, which still covers the requested 200 x 200.
        assertEquals(400, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
        // When the requested size is larger than the image, nothing is sampled away and the full
        // width of 1600 comes back.
        Bitmap small = BaseAbstractFragment.decodeBitmap(photo.getPath(), 2000, 2000);
        assertEquals(1600, small.getWidth());
    }

    /**
     * getLayoutId returning 0 is enough, because no test here inflates the fragment's view.
     */
    private static BaseAbstractFragment<BaseTransactionHandler> fragment() {
        return new BaseAbstractFragment<BaseTransactionHandler>() {
            @Override
            protected int getLayoutId() {
                return 0;
            }
        };
    }

    @Test
    public void readPermissionNeedsBothStoragePermissions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseAbstractFragment<BaseTransactionHandler> fragment = fragment();
        fragment.rxPermissions = new RxPermissions(activity);

        // With only the write permission granted, the check must still be false, which shows that
        // both storage permissions are required.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertFalse(fragment.isReadPermissionsGranted());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(fragment.isReadPermissionsGranted());
    }

    @Test
    public void imageThatFailsToLoadEndsItsStreamWithAnError() throws Exception {
        BaseAbstractFragment<BaseTransactionHandler> fragment = fragment();
        fragment.context = Robolectric.buildActivity(Activity.class).setup().get();
        // The file lies under the temporary root but is never created, so loading has to fail.
        TestSubscriber<Bitmap> loading = fragment.getImage(new File(folder.getRoot(), "missing.jpg").getPath()).test();
        // Waits for either outcome while the main looper runs, so that a wrong value would also
        // end the wait and then fail assertError.
        StoreScreens.await(() -> loading.errorCount() + loading.valueCount() > 0);
        loading.assertError(Exception.class);
    }
}
