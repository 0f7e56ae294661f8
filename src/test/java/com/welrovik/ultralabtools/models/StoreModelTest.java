/*
 * Builds store-feed JSON with the feed's field names and checks how StoreModel derives its price
 * type, its optional action URL and offer product id, and other fields, and that a
 * StoreDetailModel comes back equal from a Parcel. pack() is the single builder the tests vary by
 * price type, amount and whether an action is present.
 */
package com.welrovik.ultralabtools.models;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoreModelTest {

    /**
     * The price object carries Type and Price, and an Action with a Params Url only when
     * withAction is set; the top-level Action holds just a Count string.
     */
    static JSONObject pack(String type, double price, boolean withAction) throws Exception {
        JSONObject priceJson = new JSONObject().put("Type", type).put("Price", price)
                .put("DisplayPrice", "$" + price).put("DownloadButtonTitle", "Get");
        if (withAction) {
            priceJson.put("Action", new JSONObject().put("Title", "Follow").put("Message", "Follow us")
                    .put("ApplyButtonTitle", "Ok").put("CancelButtonTitle", "No")
                    .put("Params", new JSONObject().put("Url", "https://example.org/follow")));
        }
        return new JSONObject().put("PackId", 7).put("PackVersionId", 2).put("Title", "Warm")
                .put("Description", "Warm tones").put("ProductId", "pack.warm").put("Icon", "i.png")
                .put("Preview", "p.png").put("FolderStore", new org.json.JSONArray().put(1).put(3))
                .put("FolderApplication", 4).put("Price", priceJson)
                .put("Author", new JSONObject().put("Name", "Ann")).put("Action", new JSONObject().put("Count", "12"));
    }

    @Test
    public void priceTypeFromFeed() throws Throwable {
        // The cases show the mapping: declared PAID with price 0 is FREE, PAID with 1.99 is PAID,
        // GIFT with 0 is PAID, and ACTION is ACTION.
        assertEquals(StoreModel.Type.FREE, new StoreModel(pack("PAID", 0, false)).getType());
        assertEquals(StoreModel.Type.PAID, new StoreModel(pack("PAID", 1.99, false)).getType());
        assertEquals(StoreModel.Type.PAID, new StoreModel(pack("GIFT", 0, false)).getType());
        assertEquals(StoreModel.Type.ACTION, new StoreModel(pack("ACTION", 0, true)).getType());
    }

    @Test
    public void optionalPriceActionAndOffer() throws Throwable {
        // A null offer is accepted, and without a price Action both the URL and the offer id are
        // null.
        StoreModel plain = new StoreModel(pack("PAID", 0, false), null);
        assertNull(plain.getActionUrl());
        assertNull(plain.getOfferProductId());

        JSONObject offer = new JSONObject().put("Description", "All packs").put("Title", "Bundle").put("ProductId", "offer.all");
        StoreModel model = new StoreModel(pack("ACTION", 0, true), offer);
        assertEquals("https://example.org/follow", model.getActionUrl());
        assertEquals("offer.all", model.getOfferProductId());
        assertEquals(3, model.getPackType());
        assertEquals("Ann", model.getPackAuthor());
        // The size is the top-level Action's Count string, "12", not anything in the price object.
        assertEquals("12", model.getSize());
    }

    @Test
    public void detailSurvivesParcel() throws Throwable {
        // One filter item of the pack; its ActionId, File and VSCO flag travel next to the pack
        // data.
        JSONObject item = new JSONObject().put("ActionId", 5).put("Title", "Sun").put("Type", "filter")
                .put("Icon", "s.png").put("Preview", "sp.png").put("File", "sun.acv").put("VSCO", true);
        StoreDetailModel detail = new StoreDetailModel(pack("PAID", 2.5, true), item);

        Parcel parcel = Parcel.obtain();
        detail.writeToParcel(parcel, 0);
        // Rewinds to the start, because writing leaves the position at the end and reading from
        // there would find no data.
        parcel.setDataPosition(0);
        StoreDetailModel copy = StoreDetailModel.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // Beyond equality, the copy keeps fields from both sources: the type from the pack's price
        // (2.5, PAID), the file and VSCO flag from the item, and FolderApplication 4 from the
        // pack.
        assertEquals(detail, copy);
        assertEquals(StoreModel.Type.PAID, copy.getType());
        assertEquals("sun.acv", copy.getFile());
        assertTrue(copy.isVsco());
        assertEquals(4, copy.getFolderApplication());
    }
}
