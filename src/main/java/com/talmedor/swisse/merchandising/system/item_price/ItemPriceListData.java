/*
 * Extends an item price with a brand name, filled from a JSON object or from a cursor row of the
 * item-price view. Also supplies the query format for that view and a case-insensitive keyword
 * test that the list groups use for filtering.
 */
package com.talmedor.swisse.merchandising.system.item_price;

import android.database.Cursor;

import com.talmedor.swisse.merchandising.system.manager.DataManager;

import java.util.Locale;

import org.json.JSONObject;

public class ItemPriceListData extends ItemPrice {
    protected static final String COL_BRAND_NAME = "brand_name";

    public static final String VIEW_NAME = "item_price_view";
    /**
     * The %s is meant for String.format with a channel code; only visible rows come back, ordered
     * by brand name ascending.
     */
    public static final String GET_QUERY_FORMAT = "SELECT * FROM " + VIEW_NAME +
            " WHERE visible = 1 AND channel_code = '%s' ORDER BY " + COL_BRAND_NAME + " ASC";

    protected String mBrandName = "";

    public ItemPriceListData() {
        super();
    }

    public ItemPriceListData(Cursor cursor) {
        parseCursor(cursor);
    }

    public ItemPriceListData(JSONObject info) {
        parseInfo(info);
    }

    public String getBrandName() {
        return mBrandName;
    }

    public void setBrandName(String brandName) {
        mBrandName = brandName;
    }

    protected void parseInfo(JSONObject info) {
        super.parseInfo(info);
        // The current brand name is the fallback, so a JSON object without this key leaves the
        // value unchanged.
        setBrandName(info.optString(COL_BRAND_NAME, mBrandName));
    }

    protected void parseCursor(Cursor cursor) {
        super.parseCursor(cursor);
        setBrandName(DataManager.getString(cursor, COL_BRAND_NAME));
    }

    public boolean isMatchKeyword(String keyword) {
        // The keyword is lowercased once with the device locale; the test is a substring match
        // against channel code, item code, item name and then brand name, returning on the first
        // hit.
        keyword = keyword.toLowerCase(Locale.getDefault());

        if (mChannelCode.toLowerCase(Locale.getDefault()).contains(keyword)) { return true; }
        if (mItemCode.toLowerCase(Locale.getDefault()).contains(keyword)) { return true; }
        if (mItemName.toLowerCase(Locale.getDefault()).contains(keyword)) { return true; }
        if (mBrandName.toLowerCase(Locale.getDefault()).contains(keyword)) { return true; }

        return false;
    }
}
