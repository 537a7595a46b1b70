/*
 * Price record for one item in one channel, filled from one of three sources. The JsonReader
 * constructor streams one JSON object, parseInfo reads a JSONObject and keeps the current value
 * for absent keys, and parseCursor reads a database row and sets every field. The COL_ constants
 * serve as JSON keys and column names alike, and visible is held as an int in both sources.
 */
package com.talmedor.swisse.merchandising.system.item_price;

import android.database.Cursor;
import android.util.JsonReader;

import com.talmedor.swisse.merchandising.system.manager.DataManager;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Last known price of an item in a channel, as the server's item_price response gives it.
 */
public class ItemPrice {
    /**
     * Table name for these records.
     */
    public static final String TABLE_NAME = "item_price";

    /**
     * Keys shared by the JSON parsers and the cursor columns.
     */
    protected static final String COL_CHANNEL_CODE = "channel_code";
    protected static final String COL_BRAND_ID = "brand_id";
    protected static final String COL_ITEM_CODE = "item_code";
    protected static final String COL_ITEM_NAME = "item_name";
    protected static final String COL_PRICE = "price";
    protected static final String COL_REMARK = "remark";
    protected static final String COL_VISIBLE = "visible";
    protected static final String COL_CREATION_TIME = "creation_time";
    protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

    protected String mChannelCode = "";
    protected int mBrandId = 0;
    protected String mItemCode = "";
    protected String mItemName = "";
    protected String mPrice = "";
    protected String mRemark = "";
    protected boolean mVisible = false;
    /**
     * Placeholder times kept when a source leaves them out.
     */
    protected String mCreationTime = "0000-00-00 00:00:00";
    protected String mLastUpdateTime = "0000-00-00 00:00:00";

    /**
     * Empty record, e.g. to fill through parseInfo or parseCursor.
     */
    public ItemPrice() {
    }

    public ItemPrice(JsonReader reader) {
        parseReader(reader);
    }

    public String getChannelCode() { return mChannelCode; }
    public int getBrandId() { return mBrandId; }
    public String getItemCode() { return mItemCode; }
    public String getItemName() { return mItemName; }
    public String getPrice() { return mPrice; }
    public String getRemark() { return mRemark; }
    public boolean isVisible() { return mVisible; }
    public String getCreationTime() { return mCreationTime; }
    public String getLastUpdateTime() { return mLastUpdateTime; }

    protected void parseInfo(JSONObject info) {
        // Each optString and optInt falls back to the current value, so a missing key leaves that
        // field as it was.
        mChannelCode = info.optString(COL_CHANNEL_CODE, mChannelCode);
        mBrandId = info.optInt(COL_BRAND_ID, mBrandId);
        mItemCode = info.optString(COL_ITEM_CODE, mItemCode);
        mItemName = info.optString(COL_ITEM_NAME, mItemName);
        mPrice = info.optString(COL_PRICE, mPrice);
        mRemark = info.optString(COL_REMARK, mRemark);
        // visible falls back to 0 instead, so a missing key makes it false; any non-zero value,
        // e.g. 2, reads as true.
        mVisible = info.optInt(COL_VISIBLE, 0) != 0;
        mCreationTime = info.optString(COL_CREATION_TIME, mCreationTime);
        mLastUpdateTime = info.optString(COL_LAST_UPDATE_TIME, mLastUpdateTime);
    }

    protected void parseCursor(Cursor cursor) {
        // Every field is overwritten from its column.
        mChannelCode = DataManager.getString(cursor, COL_CHANNEL_CODE);
        mBrandId = DataManager.getInt(cursor, COL_BRAND_ID);
        mItemCode = DataManager.getString(cursor, COL_ITEM_CODE);
        mItemName = DataManager.getString(cursor, COL_ITEM_NAME);
        mPrice = DataManager.getString(cursor, COL_PRICE);
        mRemark = DataManager.getString(cursor, COL_REMARK);
        mVisible = DataManager.getInt(cursor, COL_VISIBLE) != 0;
        mCreationTime = DataManager.getString(cursor, COL_CREATION_TIME);
        mLastUpdateTime = DataManager.getString(cursor, COL_LAST_UPDATE_TIME);
    }

    private void parseReader(JsonReader reader) {
        String name;
        try {
            // Expects the reader at the start of one object and leaves it just after that object's
            // end.
            reader.beginObject();
            while (reader.hasNext()) {
                name = reader.nextName();
                // Names may come in any order and unknown ones are skipped with skipValue.
                // nextString also accepts a JSON number, e.g. 12.5 becomes "12.5". Here visible is
                // true only for exactly 1, so 2 reads as false, unlike parseInfo.
                if (name.equals(COL_CHANNEL_CODE))
                    mChannelCode = reader.nextString();
                else if (name.equals(COL_BRAND_ID))
                    mBrandId = reader.nextInt();
                else if (name.equals(COL_ITEM_CODE))
                    mItemCode = reader.nextString();
                else if (name.equals(COL_ITEM_NAME))
                    mItemName = reader.nextString();
                else if (name.equals(COL_PRICE))
                    mPrice = reader.nextString();
                else if (name.equals(COL_REMARK))
                    mRemark = reader.nextString();
                else if (name.equals(COL_VISIBLE))
                    mVisible = reader.nextInt() == 1;
                else if (name.equals(COL_CREATION_TIME))
                    mCreationTime = reader.nextString();
                else if (name.equals(COL_LAST_UPDATE_TIME))
                    mLastUpdateTime = reader.nextString();
                else
                    reader.skipValue();
            }
            reader.endObject();
        } catch (IOException e) {
            // On an IOException the fields read so far keep their values and the rest keep their
            // defaults; the error is only printed.
            e.printStackTrace();
        }
    }
}
