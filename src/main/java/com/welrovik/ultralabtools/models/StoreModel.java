/*
 * Represents a store pack, built from the store's JSON pack object (optionally with an offer
 * object) or restored from an Android Parcel. The JSON constructors read fixed keys and turn the
 * Price block's Type string and amount into a Type value. They also take the last FolderStore
 * entry as packType and read an optional Price.Action block into the action texts and URL.
 * writeToParcel and the Parcel constructor mirror each other field by field, and StoreDetailModel
 * appends its own fields after these. equals and hashCode use one shared subset of the fields.
 */
package com.welrovik.ultralabtools.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreModel implements Parcelable {

    protected int packId;
    protected int packVersion;
    protected String packTitle;
    protected String packDescription;
    protected String productId;
    protected String packIcon;
    protected String packPreview;
    /**
     * This initial PAID stays in place when the JSON Price.Type string matches none of the parsed
     * cases.
     */
    protected Type type = Type.PAID;
    protected String displayPackPrice;
    protected float packPrice;
    protected String downloadButtonTitle;
    /**
     * Set from the last FolderStore array entry; it stays 0 when that array is empty or on the
     * no-argument path.
     */
    private int packType;
    private String actionTitle;
    private String actionMessage;
    private String actionSubmitButtonTitle;
    private String actionCancelButtonTitle;
    private String actionUrl;
    private String packAuthor;
    private String size;

    /**
     * The three offer fields stay null unless an offer object is passed to the two-argument
     * constructor.
     */
    private String offerDescription;
    private String offerProductId;
    private String offerTitle;

    public StoreModel() {
    }

    /**
     * this(pack) runs the full pack parse first. A null offer leaves the offer fields null, while
     * a non-null offer must carry all three keys or getString throws.
     */
    public StoreModel(JSONObject pack, JSONObject offer) throws Throwable {
        this(pack);

        if (offer != null) {
            this.setOfferDescription(offer.getString("Description"));
            this.setOfferTitle(offer.getString("Title"));

            this.setOfferProductId(offer.getString("ProductId"));
        }
    }

    /**
     * Each get call throws a JSONException when its key is missing or has the wrong type, so one
     * absent required key aborts construction; Price.Action is the only optional block.
     */
    public StoreModel(JSONObject pack) throws Throwable {
        this.setPackId(pack.getInt("PackId"));
        this.setPackVersion(pack.getInt("PackVersionId"));
        this.setPackTitle(pack.getString("Title"));
        this.setPackDescription(pack.getString("Description"));
        this.setProductId(pack.getString("ProductId"));
        this.setPackIcon(pack.getString("Icon"));
        this.setPackPreview(pack.getString("Preview"));

        // getJSONArray makes FolderStore a required key, even though an empty array is accepted.
        JSONArray packStore = pack.getJSONArray("FolderStore");

        // Only the last element counts: for [2, 5, 9] packType becomes 9.
        if (packStore.length() > 0)
            this.setPackType(packStore.getInt(packStore.length() - 1));

        JSONObject price = pack.getJSONObject("Price");
        String type = price.getString("Type");
        // The amount is narrowed to float before the switch below reads it back, so the FREE test
        // compares the float value.
        this.setPackPrice((float) price.getDouble("Price"));

        // "PURCHASED" and "ACTION" map directly, while "PAID" becomes PAID only for a price above
        // zero: 0.0 gives FREE and 1.99 gives PAID. Any other string keeps the initial PAID.
        switch (type) {
            case "PURCHASED":
                this.setType(Type.PURCHASED);
                break;
            case "PAID":
                this.setType(this.getPackPrice() > 0 ? Type.PAID : Type.FREE);
                break;
            case "ACTION":
                this.setType(Type.ACTION);
                break;
        }

        this.setDisplayPackPrice(price.getString("DisplayPrice"));
        this.setDownloadButtonTitle(price.getString("DownloadButtonTitle"));

        // optJSONObject returns null instead of throwing when Action is absent, which leaves the
        // five action fields null. Once the block is present, all four titles and Params.Url are
        // required.
        JSONObject action = price.optJSONObject("Action");
        if (action != null) {
            this.setActionTitle(action.getString("Title"));
            this.setActionMessage(action.getString("Message"));
            this.setActionSubmitButtonTitle(action.getString("ApplyButtonTitle"));
            this.setActionCancelButtonTitle(action.getString("CancelButtonTitle"));

            this.setActionUrl(action.getJSONObject("Params").getString("Url"));
        }

        this.setPackAuthor(pack.getJSONObject("Author").getString("Name"));

        // This Action is the pack's top-level object, separate from the Price.Action read above;
        // its Count is required.
        this.setSize(pack.getJSONObject("Action").getString("Count"));
    }

    public int getPackId() {
        return packId;
    }

    public void setPackId(int packId) {
        this.packId = packId;
    }

    public int getPackVersion() {
        return packVersion;
    }

    public void setPackVersion(int packVersion) {
        this.packVersion = packVersion;
    }

    public String getPackTitle() {
        return packTitle;
    }

    public void setPackTitle(String packTitle) {
        this.packTitle = packTitle;
    }

    public String getPackDescription() {
        return packDescription;
    }

    public void setPackDescription(String packDescription) {
        this.packDescription = packDescription;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPackIcon() {
        return packIcon;
    }

    public void setPackIcon(String packIcon) {
        this.packIcon = packIcon;
    }

    public String getPackPreview() {
        return packPreview;
    }

    public void setPackPreview(String packPreview) {
        this.packPreview = packPreview;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getDisplayPackPrice() {
        return displayPackPrice;
    }

    public void setDisplayPackPrice(String displayPackPrice) {
        this.displayPackPrice = displayPackPrice;
    }

    public float getPackPrice() {
        return packPrice;
    }

    public void setPackPrice(float packPrice) {
        this.packPrice = packPrice;
    }

    public String getDownloadButtonTitle() {
        return downloadButtonTitle;
    }

    public void setDownloadButtonTitle(String downloadButtonTitle) {
        this.downloadButtonTitle = downloadButtonTitle;
    }

    public String getActionTitle() {
        return actionTitle;
    }

    public void setActionTitle(String actionTitle) {
        this.actionTitle = actionTitle;
    }

    public String getActionMessage() {
        return actionMessage;
    }

    public void setActionMessage(String actionMessage) {
        this.actionMessage = actionMessage;
    }

    public String getActionSubmitButtonTitle() {
        return actionSubmitButtonTitle;
    }

    public void setActionSubmitButtonTitle(String actionSubmitButtonTitle) {
        this.actionSubmitButtonTitle = actionSubmitButtonTitle;
    }

    public String getActionCancelButtonTitle() {
        return actionCancelButtonTitle;
    }

    public void setActionCancelButtonTitle(String actionCancelButtonTitle) {
        this.actionCancelButtonTitle = actionCancelButtonTitle;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getPackAuthor() {
        return packAuthor;
    }

    public void setPackAuthor(String packAuthor) {
        this.packAuthor = packAuthor;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getOfferProductId() {
        return offerProductId;
    }

    public void setOfferProductId(String offerProductId) {
        this.offerProductId = offerProductId;
    }

    public String getOfferTitle() {
        return offerTitle;
    }

    public void setOfferTitle(String offerTitle) {
        this.offerTitle = offerTitle;
    }

    public String getOfferDescription() {
        return offerDescription;
    }

    public void setOfferDescription(String offerDescription) {
        this.offerDescription = offerDescription;
    }

    public int getPackType() {
        return packType;
    }

    public void setPackType(int packType) {
        this.packType = packType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StoreModel that = (StoreModel) o;

        // Compares pack data, type, price texts, action fields, author and size. packPrice,
        // packType and the offer fields are left out, so two packs that differ only in those are
        // equal.
        if (packId != that.packId) return false;
        if (packVersion != that.packVersion) return false;
        if (packTitle != null ? !packTitle.equals(that.packTitle) : that.packTitle != null)
            return false;
        if (packDescription != null ? !packDescription.equals(that.packDescription) : that.packDescription != null)
            return false;
        if (productId != null ? !productId.equals(that.productId) : that.productId != null)
            return false;
        if (packIcon != null ? !packIcon.equals(that.packIcon) : that.packIcon != null)
            return false;
        if (packPreview != null ? !packPreview.equals(that.packPreview) : that.packPreview != null)
            return false;
        if (type != that.type) return false;
        if (displayPackPrice != null ? !displayPackPrice.equals(that.displayPackPrice) : that.displayPackPrice != null)
            return false;
        if (downloadButtonTitle != null ? !downloadButtonTitle.equals(that.downloadButtonTitle) : that.downloadButtonTitle != null)
            return false;
        if (actionTitle != null ? !actionTitle.equals(that.actionTitle) : that.actionTitle != null)
            return false;
        if (actionMessage != null ? !actionMessage.equals(that.actionMessage) : that.actionMessage != null)
            return false;
        if (actionSubmitButtonTitle != null ? !actionSubmitButtonTitle.equals(that.actionSubmitButtonTitle) : that.actionSubmitButtonTitle != null)
            return false;
        if (actionCancelButtonTitle != null ? !actionCancelButtonTitle.equals(that.actionCancelButtonTitle) : that.actionCancelButtonTitle != null)
            return false;
        if (actionUrl != null ? !actionUrl.equals(that.actionUrl) : that.actionUrl != null)
            return false;
        if (packAuthor != null ? !packAuthor.equals(that.packAuthor) : that.packAuthor != null)
            return false;
        return !(size != null ? !size.equals(that.size) : that.size != null);

    }

    @Override
    public int hashCode() {
        // 31 + packId is the usual seed of 1 times 31 plus packId. The steps walk exactly the
        // fields equals compares, so equal objects hash alike; null fields contribute 0.
        int result = 31 + packId;
        result = 31 * result + packVersion;
        result = 31 * result + (packTitle != null ? packTitle.hashCode() : 0);
        result = 31 * result + (packDescription != null ? packDescription.hashCode() : 0);
        result = 31 * result + (productId != null ? productId.hashCode() : 0);
        result = 31 * result + (packIcon != null ? packIcon.hashCode() : 0);
        result = 31 * result + (packPreview != null ? packPreview.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (displayPackPrice != null ? displayPackPrice.hashCode() : 0);
        result = 31 * result + (downloadButtonTitle != null ? downloadButtonTitle.hashCode() : 0);
        result = 31 * result + (actionTitle != null ? actionTitle.hashCode() : 0);
        result = 31 * result + (actionMessage != null ? actionMessage.hashCode() : 0);
        result = 31 * result + (actionSubmitButtonTitle != null ? actionSubmitButtonTitle.hashCode() : 0);
        result = 31 * result + (actionCancelButtonTitle != null ? actionCancelButtonTitle.hashCode() : 0);
        result = 31 * result + (actionUrl != null ? actionUrl.hashCode() : 0);
        result = 31 * result + (packAuthor != null ? packAuthor.hashCode() : 0);
        result = 31 * result + (size != null ? size.hashCode() : 0);
        return result;
    }

    /**
     * Covers only six fields, so two objects with the same text can still differ in other fields.
     */
    @Override
    public String toString() {
        return "StoreModel{" +
                "packId=" + packId +
                ", packTitle='" + packTitle + '\'' +
                ", displayPackPrice='" + displayPackPrice + '\'' +
                ", type=" + type +
                ", packPrice=" + packPrice +
                ", productId='" + productId + '\'' +
                '}';
    }

    /**
     * 0 means no file descriptors are flattened into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every write here has a matching read, in the same order, in the Parcel constructor.
        // Adding, removing or reordering a field on one side only misreads all later values,
        // including those StoreDetailModel appends.
        dest.writeInt(this.packId);
        dest.writeInt(this.packVersion);
        dest.writeString(this.packTitle);
        dest.writeString(this.packDescription);
        dest.writeString(this.productId);
        dest.writeString(this.packIcon);
        dest.writeString(this.packPreview);
        // type travels as its ordinal, with -1 for null, so decoding depends on the enum's
        // declaration order.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.displayPackPrice);
        dest.writeFloat(this.packPrice);
        dest.writeString(this.downloadButtonTitle);
        dest.writeInt(this.packType);
        dest.writeString(this.actionTitle);
        dest.writeString(this.actionMessage);
        dest.writeString(this.actionSubmitButtonTitle);
        dest.writeString(this.actionCancelButtonTitle);
        dest.writeString(this.actionUrl);
        dest.writeString(this.packAuthor);
        dest.writeString(this.size);
        dest.writeString(this.offerDescription);
        dest.writeString(this.offerProductId);
        dest.writeString(this.offerTitle);
    }

    /**
     * Restores the fields in write order. CREATOR calls it directly, and StoreDetailModel calls it
     * through super(in) before reading its own fields from the same position.
     */
    protected StoreModel(Parcel in) {
        this.packId = in.readInt();
        this.packVersion = in.readInt();
        this.packTitle = in.readString();
        this.packDescription = in.readString();
        this.productId = in.readString();
        this.packIcon = in.readString();
        this.packPreview = in.readString();
        int tmpType = in.readInt();
        // -1 restores null; any other value indexes Type.values(), so 3, for example, restores
        // PAID.
        this.type = tmpType == -1 ? null : Type.values()[tmpType];
        this.displayPackPrice = in.readString();
        this.packPrice = in.readFloat();
        this.downloadButtonTitle = in.readString();
        this.packType = in.readInt();
        this.actionTitle = in.readString();
        this.actionMessage = in.readString();
        this.actionSubmitButtonTitle = in.readString();
        this.actionCancelButtonTitle = in.readString();
        this.actionUrl = in.readString();
        this.packAuthor = in.readString();
        this.size = in.readString();
        this.offerDescription = in.readString();
        this.offerProductId = in.readString();
        this.offerTitle = in.readString();
    }

    /**
     * Parcelable needs this for unmarshalling; createFromParcel hands off to the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<StoreModel> CREATOR = new Parcelable.Creator<StoreModel>() {
        @Override
        public StoreModel createFromParcel(Parcel source) {
            return new StoreModel(source);
        }

        @Override
        public StoreModel[] newArray(int size) {
            return new StoreModel[size];
        }
    };

    /**
     * The JSON constructors only assign FREE, PURCHASED, ACTION or PAID; the remaining values are
     * not produced by that parsing.
     */
    public enum Type {
        FREE,
        PURCHASED,
        ACTION,
        PAID,
        DOWNLOADED,
        DOWNLOADING,
        LOCKED
    }
}
