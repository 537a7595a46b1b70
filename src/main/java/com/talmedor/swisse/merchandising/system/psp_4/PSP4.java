/*
 * Holds one PSP4 item definition with thirteen fields. The JsonReader constructor fills it from
 * one server object; the no-argument constructor leaves every field at its default, and the
 * protected parseCursor fills all fields from a stored row when a subclass or code in this package
 * calls it. There are no setters.
 */
package com.talmedor.swisse.merchandising.system.psp_4;

import android.database.Cursor;
import android.util.JsonReader;

import com.talmedor.swisse.merchandising.system.manager.DataManager;

import java.io.IOException;

/**
 * One PSP4 item definition, as get_update sends it and the psp_4 table stores it. Prices are
 * kept as text.
 */
public class PSP4 {
    /**
     * These keys name both the JSON members and the table columns, so a change here affects both
     * sources.
     */
    protected static final String COL_SHEET_NAME = "sheet_name";
    protected static final String COL_CHANNEL_CODE = "channel_code";
    protected static final String COL_ITEM_CODE = "item_code";
    protected static final String COL_ITEM_NAME = "item_name";
    protected static final String COL_START_DATE = "start_date";
    protected static final String COL_END_DATE = "end_date";
    protected static final String COL_SUGGESTED_PRICE = "suggested_price";
    protected static final String COL_ODS = "ods";
    protected static final String COL_FDS = "fds";
    protected static final String COL_SORT_INDEX = "sort_index";
    protected static final String COL_VISIBLE = "visible";
    protected static final String COL_CREATION_TIME = "creation_time";
    protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

    protected String mSheetName = "";
    protected String mChannelCode = "";
    protected String mItemCode = "";
    protected String mItemName = "";
    /**
     * The zero dates and times are only defaults: parseCursor overwrites every field, and the JSON
     * parse overwrites only the keys the object holds.
     */
    protected String mStartDate = "0000-00-00";
    protected String mEndDate = "0000-00-00";
    /**
     * Suggested price, ODS and FDS stay as strings, so no number parsing or rounding happens here.
     */
    protected String mSuggestedPrice = "";
    protected String mOds = "";
    protected String mFds = "";
    /**
     * sort_index is the one integer field; it stays 0 when the JSON omits it.
     */
    protected int mSortIndex = 0;
    protected boolean mVisible = false;
    protected String mCreationTime = "0000-00-00 00:00:00";
    protected String mLastUpdateTime = "0000-00-00 00:00:00";

    /**
     * Builds a record holding only the defaults above.
     */
    public PSP4() {
    }

    public PSP4(JsonReader reader) {
        parseReader(reader);
    }

    public String getSheetName() {
        return mSheetName;
    }

    public String getChannelCode() {
        return mChannelCode;
    }

    public String getItemCode() {
        return mItemCode;
    }

    public String getItemName() {
        return mItemName;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public String getSuggestedPrice() {
        return mSuggestedPrice;
    }

    public String getOds() {
        return mOds;
    }

    public String getFds() {
        return mFds;
    }

    public int getSortIndex() {
        return mSortIndex;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public String getCreationTime() {
        return mCreationTime;
    }

    public String getLastUpdateTime() {
        return mLastUpdateTime;
    }

    /**
     * Reads all thirteen columns from the cursor's current row; visible is true for any non-zero
     * value.
     */
    protected void parseCursor(Cursor cursor) {
        mSheetName = DataManager.getString(cursor, COL_SHEET_NAME);
        mChannelCode = DataManager.getString(cursor, COL_CHANNEL_CODE);
        mItemCode = DataManager.getString(cursor, COL_ITEM_CODE);
        mItemName = DataManager.getString(cursor, COL_ITEM_NAME);
        mStartDate = DataManager.getString(cursor, COL_START_DATE);
        mEndDate = DataManager.getString(cursor, COL_END_DATE);
        mSuggestedPrice = DataManager.getString(cursor, COL_SUGGESTED_PRICE);
        mOds = DataManager.getString(cursor, COL_ODS);
        mFds = DataManager.getString(cursor, COL_FDS);
        mSortIndex = DataManager.getInt(cursor, COL_SORT_INDEX);
        mVisible = DataManager.getInt(cursor, COL_VISIBLE) != 0;
        mCreationTime = DataManager.getString(cursor, COL_CREATION_TIME);
        mLastUpdateTime = DataManager.getString(cursor, COL_LAST_UPDATE_TIME);
    }

    private void parseReader(JsonReader reader) {
        String name;
        try {
            // The reader must be at the start of one object; keys may come in any order, each
            // matched key overwriting its default.
            reader.beginObject();
            while (reader.hasNext()) {
                name = reader.nextName();
                // Any other key goes to skipValue, consuming the whole value so the next nextName
                // reads a key again; visible here is true only for exactly 1, unlike parseCursor.
                if (name.equals(COL_SHEET_NAME))
                    mSheetName = reader.nextString();
                else if (name.equals(COL_CHANNEL_CODE))
                    mChannelCode = reader.nextString();
                else if (name.equals(COL_ITEM_CODE))
                    mItemCode = reader.nextString();
                else if (name.equals(COL_ITEM_NAME))
                    mItemName = reader.nextString();
                else if (name.equals(COL_START_DATE))
                    mStartDate = reader.nextString();
                else if (name.equals(COL_END_DATE))
                    mEndDate = reader.nextString();
                else if (name.equals(COL_SUGGESTED_PRICE))
                    mSuggestedPrice = reader.nextString();
                else if (name.equals(COL_ODS))
                    mOds = reader.nextString();
                else if (name.equals(COL_FDS))
                    mFds = reader.nextString();
                else if (name.equals(COL_SORT_INDEX))
                    mSortIndex = reader.nextInt();
                else if (name.equals(COL_VISIBLE))
                    mVisible = reader.nextInt() == 1;
                else if (name.equals(COL_CREATION_TIME))
                    mCreationTime = reader.nextString();
                else if (name.equals(COL_LAST_UPDATE_TIME))
                    mLastUpdateTime = reader.nextString();
                else
                    reader.skipValue();
            }
            // endObject consumes the closing brace so the reader sits on whatever follows this
            // object.
            reader.endObject();
        } catch (IOException e) {
            // A read error is only printed; the record keeps the fields parsed before it and
            // defaults for the rest.
            e.printStackTrace();
        }
    }
}
