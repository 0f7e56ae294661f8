package com.welrovik.ultralabtools.models;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.activeandroid.Model;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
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
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeShort(4);
            out.writeShort(4);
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
        curve.setPath(curveFile("warm.ACV").getPath());
        assertTrue(curve.getFilter(RuntimeEnvironment.getApplication()) instanceof GPUImageToneCurveFilter);

        FilterModel lookup = new FilterModel();
        lookup.setPath(folder.newFile("lut.png").getPath());
        assertTrue(lookup.getFilter(RuntimeEnvironment.getApplication()) instanceof GPUImageLookupFilter);

        assertSame(GPUImageFilter.class, new FilterModel().getFilter(RuntimeEnvironment.getApplication()).getClass());
    }

    @Test
    public void packReadsBackItsSavedFilters() throws Exception {
        ActiveAndroid.initialize(new Configuration.Builder(RuntimeEnvironment.getApplication())
                .setDatabaseName("filters.db").create());
        FiltersPackModel pack = new FiltersPackModel();
        pack.setPackName("Warm");
        pack.setPreviewPhoto("preview.png");
        pack.setPackPrice(AbstractPackModel.PackPrice.PAID);
        pack.save();
        for (String name : new String[]{"sun", "dusk"}) {
            FilterModel filter = new FilterModel();
            filter.setName(name);
            filter.setPath(curveFile(name + ".acv").getPath());
            filter.setPackModel(pack);
            filter.save();
        }
        new FiltersPackModel().save();

        FiltersPackModel stored = Model.load(FiltersPackModel.class, pack.getId());
        assertEquals(AbstractPackModel.PackPrice.PAID, stored.getPackPrice());
        List<FilterModel> filters = stored.getFilters();
        assertEquals(2, filters.size());
        assertEquals("sun", filters.get(0).getName());
        assertEquals("preview.png", filters.get(1).getPreviewPhotoPath());
        assertTrue(filters.get(1).getFilter(RuntimeEnvironment.getApplication()) instanceof GPUImageToneCurveFilter);
    }
}
