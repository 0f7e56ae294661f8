/*
 * Describes one filter as an ActiveAndroid row in the Filters table: its file path, whether it
 * comes from assets, its pack link, name and pack name, plus transient UI state. getFilter turns
 * the path into a GPUImage filter. A null path gives a pass-through filter, an "acv" extension
 * gives a tone curve read from the file, and any other extension gives a lookup filter holding the
 * decoded bitmap. Load failures are swallowed, so callers can receive a filter with nothing
 * loaded. getFilterRx wraps getFilter for background use. equals and hashCode rely on fromAssets,
 * name, path and packName.
 */
package com.welrovik.ultralabtools.models;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageColorBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorDodgeBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDifferenceBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExclusionBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHardLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLightenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

@Table(name = "Filters")
public class FilterModel extends AbstractFilterModel{
    @Column(name = "path")
    private String path;
    @Column(name = "FiltersPackModel")
    private FiltersPackModel packModel;
    @Column(name = "packName")
    private String packName;
    @Column(name = "fromAssets")
    private boolean fromAssets = false;
    @Column(name = "name")
    private String name;
    /**
     * Not a column: FiltersPackModel.getFilters copies the pack's preview photo here on every
     * call. It also appears in toString, so it changes the transformation cache key.
     */
    private String previewPhotoPath;
    /**
     * This field and overlayMode are transient UI state, not persisted and not part of equals or
     * toString.
     */
    private boolean isSelected = false;
    private OverlayMode overlayMode = OverlayMode.NORMAL;


    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Builds the filter on an io thread and delivers it on the Android main thread; each
     * subscription calls getFilter again.
     */
    public Flowable<GPUImageFilter> getFilterRx(Context context){
        return Flowable.fromCallable(() -> getFilter(context)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public GPUImageFilter getFilter(Context context) {
        // Calls on the same model run one at a time, including those started by getFilterRx on io
        // threads.
        synchronized (this) {
            GPUImageFilter filter;
            // With no path, the result is the plain pass-through GPUImageFilter, with nothing to
            // load.
            if (path == null) {
                filter = new GPUImageFilter();
            } else {
                // Takes the text after the last dot. For example, "curves/warm.ACV" splits to
                // [curves/warm, ACV] and matches case-insensitively, giving a tone curve, while
                // "luts/warm.png" ends in png and gives a lookup filter.
                boolean isAcv = path.split("\\.")[path.split("\\.").length - 1].equalsIgnoreCase("acv");
                if (isAcv) {
                    filter = new GPUImageToneCurveFilter();
                } else {
                    filter = new GPUImageLookupFilter();
                }
                InputStream stream = null;
                // Asset paths are opened through AssetManager relative to the assets folder;
                // otherwise the path is read from the filesystem.
                if (fromAssets) {
                    try {
                        stream = context.getAssets().open(path);
                        if(isAcv){
                            ((GPUImageToneCurveFilter)filter).setFromCurveFileInputStream(stream);
                        }else{
                            ((GPUImageLookupFilter)filter).setBitmap(BitmapFactory.decodeStream(stream));

                        }
                    } catch (Throwable e) {
                        // Failures are only printed, and the filter is still returned without its
                        // curve or lookup bitmap. GPUFilterTransformation detects this for lookup
                        // filters by their null bitmap.
                        e.printStackTrace();
                    } finally {
                        // The stream is closed whether loading succeeds or fails.
                        try {
                            if(stream!=null) stream.close();
                        } catch (Throwable ignored) {
                        }
                    }
                } else {
                    if(isAcv){
                        // Load errors here are ignored, and the stream is closed in finally.
                        try {
                            stream = new FileInputStream(new File(path));
                            ((GPUImageToneCurveFilter)filter).setFromCurveFileInputStream(stream);
                        } catch (Throwable e) {
                        } finally {
                            try {
                                if(stream!=null) stream.close();
                            } catch (Throwable ignored) {
                            }
                        }
                    }else{
                        // Decodes straight from the path, so there is no stream to close; errors
                        // are ignored.
                        try{
                            ((GPUImageLookupFilter)filter).setBitmap(BitmapFactory.decodeFile(path));
                        }catch (Throwable e){

                        }
                    }
                }
            }
            return filter;
        }
    }

    public OverlayMode getOverlayMode() {
        return overlayMode;
    }

    public void setOverlayMode(OverlayMode overlayMode) {
        this.overlayMode = overlayMode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public boolean isFromAssets() {
        return fromAssets;
    }

    public void setFromAssets(boolean fromAssets) {
        this.fromAssets = fromAssets;
    }

    public void setPackModel(FiltersPackModel packModel) {
        this.packModel = packModel;
    }

    @Override
    public String toString() {
        // Feeds GPUFilterTransformation's cache key, so adding or removing a field here changes
        // the keys of cached results. Overlay mode and selection are left out.
        final StringBuffer sb = new StringBuffer("FilterModel{");
        sb.append("fromAssets=").append(fromAssets);
        sb.append(", name='").append(name).append('\'');
        sb.append(", path='").append(path).append('\'');
        sb.append(", packName='").append(packName).append('\'');
        sb.append(", previewPhotoPath='").append(previewPhotoPath).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public void setPreviewPhotoPath(String previewPhotoPath) {
        this.previewPhotoPath = previewPhotoPath;
    }

    public String getPreviewPhotoPath() {
        return previewPhotoPath;
    }


    /**
     * Compares fromAssets, name, path and packName only; the preview path, pack link, selection
     * and overlay mode don't affect equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FilterModel that = (FilterModel) o;

        if (fromAssets != that.fromAssets) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (path != null ? !path.equals(that.path) : that.path != null) return false;
        return packName != null ? packName.equals(that.packName) : that.packName == null;

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal models hash alike.
        int result = fromAssets ? 1 : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + (packName != null ? packName.hashCode() : 0);
        return result;
    }

    /**
     * Each constant holds one filter instance, created when the enum is initialized, so every
     * model with the same mode shares that object through getFilter. NORMAL holds a lookup filter,
     * which fits the two-input type the constructor requires.
     */
    public enum OverlayMode{
        NORMAL(new GPUImageLookupFilter()),
        BLEND_SCREEN(new GPUImageScreenBlendFilter()),
        BLEND_LIGHTEN(new GPUImageLightenBlendFilter()),
        BLEND_OVERLAY(new GPUImageOverlayBlendFilter()),
        BLEND_SOFT_LIGHT(new GPUImageSoftLightBlendFilter()),
        BLEND_HARD_LIGHT(new GPUImageHardLightBlendFilter()),
        BLEND_MULTIPLY(new GPUImageMultiplyBlendFilter()),
        BLEND_COLOR_BURN(new GPUImageColorBurnBlendFilter()),
        BLEND_COLOR_DODGE(new GPUImageColorDodgeBlendFilter()),
        BLEND_EXCLUSION(new GPUImageExclusionBlendFilter()),
        BLEND_DIFFERENCE(new GPUImageDifferenceBlendFilter());

        private GPUImageTwoInputFilter filter;
        OverlayMode(GPUImageTwoInputFilter filter) {
            this.filter = filter;
        }

        public GPUImageTwoInputFilter getFilter(){
            return filter;
        }

        /**
         * Cycles through the constants in declaration order and wraps BLEND_DIFFERENCE back to
         * NORMAL; for example, NORMAL gives BLEND_SCREEN. The default case only covers values
         * outside the listed cases.
         */
        public OverlayMode getNext(){
            switch (this){
                case NORMAL:
                    return OverlayMode.BLEND_SCREEN;
                case BLEND_SCREEN:
                    return OverlayMode.BLEND_LIGHTEN;
                case BLEND_LIGHTEN:
                    return OverlayMode.BLEND_OVERLAY;
                case BLEND_OVERLAY:
                    return OverlayMode.BLEND_SOFT_LIGHT;
                case BLEND_SOFT_LIGHT:
                    return OverlayMode.BLEND_HARD_LIGHT;
                case BLEND_HARD_LIGHT:
                    return OverlayMode.BLEND_MULTIPLY;
                case BLEND_MULTIPLY:
                    return OverlayMode.BLEND_COLOR_BURN;
                case BLEND_COLOR_BURN:
                    return OverlayMode.BLEND_COLOR_DODGE;
                case BLEND_COLOR_DODGE:
                    return OverlayMode.BLEND_EXCLUSION;
                case BLEND_EXCLUSION:
                    return OverlayMode.BLEND_DIFFERENCE;
                case BLEND_DIFFERENCE:
                    return OverlayMode.NORMAL;
                default:
                    return OverlayMode.NORMAL;
            }
        }
    }
}
