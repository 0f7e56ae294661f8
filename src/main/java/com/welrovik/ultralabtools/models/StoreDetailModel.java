/*
 * Holds one item of a store pack together with that pack's data. It is built either from a pack
 * JSON object plus an item JSON object, or restored from an Android Parcel. The JSON constructor
 * fills the inherited StoreModel pack fields through their setters, then the item fields. The
 * parcel path lets StoreModel read its fields first, then reads this class's fields in the same
 * order writeToParcel writes them. equals and hashCode extend the StoreModel versions with the
 * item fields.
 */
package com.welrovik.ultralabtools.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class StoreDetailModel extends StoreModel implements Parcelable {

    private int actionId;
    private String title;
    private String itemType;
    private String itemIcon;
    private String itemPreview;
    private String file;
    /**
     * Starts false, but the JSON constructor always overwrites it through getBoolean, so this
     * default only matters for the no-argument constructor.
     */
    private boolean vsco = false;
    private int folderApplication;

    public StoreDetailModel() {
    }

    /**
     * Runs the no-argument StoreModel constructor rather than StoreModel(JSONObject), so the pack
     * fields are parsed here again. packType, packAuthor, the Price.Action texts and URL, and the
     * offer fields are left unset. Each get call throws a JSONException when its key is missing or
     * has the wrong type, which aborts construction.
     */
    public StoreDetailModel(JSONObject pack, JSONObject item) throws Throwable {
        this.setPackId(pack.getInt("PackId"));
        this.setPackVersion(pack.getInt("PackVersionId"));
        this.setPackTitle(pack.getString("Title"));
        this.setPackDescription(pack.getString("Description"));
        this.setProductId(pack.getString("ProductId"));
        this.setPackIcon(pack.getString("Icon"));
        this.setFolderApplication(pack.getInt("FolderApplication"));
        this.setPackPreview(pack.getString("Preview"));
        // Count is read from the pack's top-level Action object, not from Price, so a pack without
        // that object fails here.
        this.setSize(pack.getJSONObject("Action").getString("Count"));

        JSONObject price = pack.getJSONObject("Price");
        String type = price.getString("Type");
        this.setPackPrice((float)price.getDouble("Price"));

        // A Type string other than these three cases leaves type at StoreModel's initial PAID. For
        // "PAID", a Price of 0.0 gives FREE and 2.5 gives PAID.
        switch (type){
            case "PURCHASED":
                this.setType(Type.PURCHASED);
                break;
            case "PAID":
                this.setType(this.getPackPrice() > 0 ? StoreModel.Type.PAID : StoreModel.Type.FREE);
                break;
            case "ACTION":
                this.setType(StoreModel.Type.ACTION);
                break;
        }

        this.setDisplayPackPrice(price.getString("DisplayPrice"));
        this.setDownloadButtonTitle(price.getString("DownloadButtonTitle"));

        this.setActionId(item.getInt("ActionId"));
        this.setTitle(item.getString("Title"));
        this.setItemType(item.getString("Type"));
        this.setItemIcon(item.getString("Icon"));
        this.setItemPreview(item.getString("Preview"));
        this.setFile(item.getString("File"));
        this.setVsco(item.getBoolean("VSCO"));
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getItemIcon() {
        return itemIcon;
    }

    public void setItemIcon(String itemIcon) {
        this.itemIcon = itemIcon;
    }

    public String getItemPreview() {
        return itemPreview;
    }

    public void setItemPreview(String itemPreview) {
        this.itemPreview = itemPreview;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setVsco(boolean vsco) {
        this.vsco = vsco;
    }

    public boolean isVsco() {
        return this.vsco;
    }

    public int getFolderApplication() {
        return folderApplication;
    }

    public void setFolderApplication(int folderApplication) {
        this.folderApplication = folderApplication;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // super.equals already checks the runtime class and the pack fields. folderApplication is
        // not compared here, and neither it nor vsco enters hashCode, so equal objects still hash
        // alike.
        if (!super.equals(o)) return false;

        StoreDetailModel that = (StoreDetailModel) o;

        if (actionId != that.actionId) return false;
        if (vsco != that.vsco) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (itemType != null ? !itemType.equals(that.itemType) : that.itemType != null)
            return false;
        if (itemIcon != null ? !itemIcon.equals(that.itemIcon) : that.itemIcon != null)
            return false;
        if (itemPreview != null ? !itemPreview.equals(that.itemPreview) : that.itemPreview != null)
            return false;
        return !(file != null ? !file.equals(that.file) : that.file != null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + actionId;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (itemType != null ? itemType.hashCode() : 0);
        result = 31 * result + (itemIcon != null ? itemIcon.hashCode() : 0);
        result = 31 * result + (itemPreview != null ? itemPreview.hashCode() : 0);
        result = 31 * result + (file != null ? file.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "StoreDetailModel{" +
                "actionId=" + actionId +
                ", title='" + title + '\'' +
                ", itemType='" + itemType + '\'' +
                ", file='" + file + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields are written first. The Parcel constructor must therefore call
        // super(in) before reading, and both methods must list this class's fields in the same
        // order, or every later read is shifted. vsco is stored as one byte, 1 for true and 0 for
        // false.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.actionId);
        dest.writeString(this.title);
        dest.writeString(this.itemType);
        dest.writeString(this.itemIcon);
        dest.writeString(this.itemPreview);
        dest.writeString(this.file);
        dest.writeByte(vsco ? (byte) 1 : (byte) 0);
        dest.writeInt(this.folderApplication);
    }

    protected StoreDetailModel(Parcel in) {
        super(in);
        this.actionId = in.readInt();
        this.title = in.readString();
        this.itemType = in.readString();
        this.itemIcon = in.readString();
        this.itemPreview = in.readString();
        this.file = in.readString();
        this.vsco = in.readByte() != 0;
        this.folderApplication = in.readInt();
    }

    /**
     * Hides StoreModel.CREATOR, so unparceling through this class yields StoreDetailModel objects
     * that carry the item fields.
     */
    public static final Parcelable.Creator<StoreDetailModel> CREATOR = new Parcelable.Creator<StoreDetailModel>() {
        @Override
        public StoreDetailModel createFromParcel(Parcel source) {
            return new StoreDetailModel(source);
        }

        @Override
        public StoreDetailModel[] newArray(int size) {
            return new StoreDetailModel[size];
        }
    };
}
