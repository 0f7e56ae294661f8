/*
 * Describes a filter pack as an ActiveAndroid row in the Packs table. Its filter list is not a
 * column: getFilters loads the list lazily from Filters rows whose FiltersPackModel column points
 * at this pack, then stamps the pack's preview photo onto each filter. There is no preview
 * resource (the getter returns 0); the preview comes from the stored path instead.
 */
package com.welrovik.ultralabtools.models;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

@Table(name = "Packs")
public class FiltersPackModel extends AbstractPackModel{
    @Column(name = "packName")
    private String packName;
    @Column(name = "previewPhoto")
    private String previewPhoto;
    @Column(name = "fromAssets")
    private boolean fromAssets = false;
    private List<FilterModel> filters;
    @Column(name = "packState")
    private PackState packState = PackState.INSTALLED;
    @Column(name = "productId")
    private String productId;
    @Column(name = "packPrice")
    private PackPrice packPrice = PackPrice.FREE;
    private boolean isSelected = false;

    @Override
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

    public List<FilterModel> getFilters() {
        // Queries only while the cached list is null. setFilters replaces the cache, and passing
        // null makes the next call query again.
        if(filters==null) filters = getMany(FilterModel.class,"FiltersPackModel");
        // Runs on every call, so the filters' preview paths follow any later change to
        // previewPhoto.
        for (FilterModel f:filters) {
            f.setPreviewPhotoPath(getPreviewPhoto());
        }
        return filters;
    }

    public void setFilters(List<FilterModel> filters) {
        this.filters = filters;
    }

    public void setPreviewPhoto(String previewPhoto) {
        this.previewPhoto = previewPhoto;
    }

    public String getPreviewPhoto() {
        return previewPhoto;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public PackState getPackState() {
        return packState;
    }

    public void setPackState(PackState packState) {
        this.packState = packState;
    }

    public PackPrice getPackPrice() {
        return packPrice;
    }

    public void setPackPrice(PackPrice packPrice) {
        this.packPrice = packPrice;
    }

    @Override
    public String toString() {
        return "FiltersPackModel{" +
                "packName='" + packName + '\'' +
                ", fromAssets=" + fromAssets +
                '}';
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    @Override
    public int getPreviewPhotoResource() {
        return 0;
    }

    @Override
    public String getPreviewPhotoPath() {
        return getPreviewPhoto();
    }

    /**
     * Copies only price, product id and preview photo from another pack; name, source, install
     * state, selection and cached filters stay as they are.
     */
    public void update(FiltersPackModel pack){
        this.packPrice = pack.packPrice;
        this.productId = pack.productId;
        this.previewPhoto = pack.previewPhoto;
    }
}
