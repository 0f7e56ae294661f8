/*
 * Checks how FilterModel picks a GPUImage filter class from its file path, that models equal by
 * field values count once in a HashSet, that a GPUFilterTransformation with an empty filter list
 * hands back the very resource it got, and that an ActiveAndroid-saved pack reads its filters
 * back. curveFile writes a small binary curves file so that tone-curve filters have real data to
 * parse.
 */
package com.welrovik.ultralabtools.models;

import android.graphics.Bitmap;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.activeandroid.Model;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.welrovik.ultralabtools.gpu.transformations.GPUFilterTransformation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FilterModelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A Photoshop curves file: version 4, four curves of two points each. */
    private File curveFile(String name) throws Exception {
        File file = folder.newFile(name);
        // Writes big-endian shorts: the version, then the curve count, and then each curve's data.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeShort(4);
            out.writeShort(4);
            // Each of the four curves gets a point count of 2, followed by the points 0,0 and
            // 255,255, which makes every curve a straight line.
            for (int i = 0; i < 4; i++) {
                out.writeShort(2);
                out.writeShort(0);
                out.writeShort(0);
                out.writeShort(255);
                out.writeShort(255);
            }
        }
        return file;
    }

    @Test
    public void filterKindFollowsExtension() throws Exception {
        FilterModel curve = new FilterModel();
        // The upper-case ".ACV" still yields a tone-curve filter, so matching on the extension
        // ignores case.
        curve.setPath(curveFile("warm.ACV").getPath());
        assertTrue(curve.getFilter(RuntimeEnvironment.getApplication()) instanceof GPUImageToneCurveFilter);

        FilterModel lookup = new FilterModel();
        // newFile creates an empty file, yet the ".png" extension alone gives a lookup filter.
        lookup.setPath(folder.newFile("lut.png").getPath());
        assertTrue(lookup.getFilter(RuntimeEnvironment.getApplication()) instanceof GPUImageLookupFilter);

        // assertSame on the class rules out subclasses: a model with no path gets a plain
        // GPUImageFilter.
        assertSame(GPUImageFilter.class, new FilterModel().getFilter(RuntimeEnvironment.getApplication()).getClass());

        // models equal by their fields are one entry in a set
        HashSet<FilterModel> set = new HashSet<>();
        set.add(curve);
        FilterModel same = new FilterModel();
        same.setPath(curve.getPath());
        // The copy shares only the path, and every other field is unset in both models, so equals
        // and hashCode must agree for the set to keep one entry.
        set.add(same);
        assertEquals(1, set.size());
    }

    @Test
    public void transformationWithNoFilterHandsBackTheResourceItWasGiven() {
        Resource<Bitmap> picture = BitmapResource.obtain(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), new BitmapPoolAdapter());
        GPUFilterTransformation transformation = new GPUFilterTransformation(RuntimeEnvironment.getApplication(), new BitmapPoolAdapter(), new ArrayList<>());
        // assertSame demands the same object, not an equal copy, when the filter list is empty.
        assertSame(picture, transformation.transform(RuntimeEnvironment.getApplication(), picture, 4, 4));
    }

    @Test
    public void packReadsBackItsSavedFilters() throws Exception {
        // The database has to be initialised before the first save below.
        ActiveAndroid.initialize(new Configuration.Builder(RuntimeEnvironment.getApplication())
                .setDatabaseName("filters.db").create());
        FiltersPackModel pack = new FiltersPackModel();
        pack.setPackName("Warm");
        pack.setPreviewPhoto("preview.png");
        pack.setPackPrice(AbstractPackModel.PackPrice.PAID);
        pack.save();
        // Two filters, saved in the order sun then dusk, each with its own curve file and linked
        // to the pack.
        for (String name : new String[]{"sun", "dusk"}) {
            FilterModel filter = new FilterModel();
            filter.setName(name);
            filter.setPath(curveFile(name + ".acv").getPath());
            filter.setPackModel(pack);
            filter.save();
        }
        // An unrelated empty pack saved afterwards checks that getFilters returns only the filters
        // linked to the loaded pack, hence 2.
        new FiltersPackModel().save();

        FiltersPackModel stored = Model.load(FiltersPackModel.class, pack.getId());
        assertEquals(AbstractPackModel.PackPrice.PAID, stored.getPackPrice());
        List<FilterModel> filters = stored.getFilters();
        assertEquals(2, filters.size());
        assertEquals("sun", filters.get(0).getName());
        // The filter never set a preview photo, yet it reports the pack's "preview.png", so the
        // preview is read through the linked pack.
        assertEquals("preview.png", filters.get(1).getPreviewPhotoPath());
        // The stored path still ends in ".acv" after the database round trip, so the filter kind
        // survives it.
        assertTrue(filters.get(1).getFilter(RuntimeEnvironment.getApplication()) instanceof GPUImageToneCurveFilter);
    }
}
