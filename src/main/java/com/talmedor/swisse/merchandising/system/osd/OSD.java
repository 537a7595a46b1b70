/*
 * Holds one OSD task definition, filled from a JSON object with JsonReader or from a Cursor row
 * through the protected parseCursor, which subclasses can extend. The COL_ constants serve both as
 * the JSON keys and as the column names. store_codes stays one raw string, and nothing in this
 * class splits it.
 */
package com.talmedor.swisse.merchandising.system.osd;

import android.database.Cursor;
import android.util.JsonReader;

import com.talmedor.swisse.merchandising.system.manager.DataManager;

import java.io.IOException;

/**
 * An OSD task from get_update: a brand's task with the category of reasons it can be answered
 * with, for the stores listed in store_codes (comma-separated).
 */
public class OSD {
    /**
     * Each name serves both as a JSON key in parseReader and as a column name in parseCursor, so
     * renaming one changes both formats.
     */
    protected static final String COL_SHEET_NAME = "sheet_name";
    protected static final String COL_CHANNEL_CODE = "channel_code";
    protected static final String COL_BRAND_ID = "brand_id";
    protected static final String COL_TASK = "task";
    protected static final String COL_REASON_CATEGORY = "reason_category";
    protected static final String COL_START_DATE = "start_date";
    protected static final String COL_END_DATE = "end_date";
    protected static final String COL_STORE_CODES = "store_codes";
    protected static final String COL_SORT_INDEX = "sort_index";
    protected static final String COL_VISIBLE = "visible";
    protected static final String COL_CREATION_TIME = "creation_time";
    protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

    protected String mSheetName = "";
    protected String mChannelCode = "";
    protected int mBrandId = 0;
    protected String mTask = "";
    protected String mReasonCategory = "";
    /**
     * These placeholder dates and timestamps remain when the source omits those keys.
     */
    protected String mStartDate = "0000-00-00";
    protected String mEndDate = "0000-00-00";
    /**
     * Kept exactly as received, with no splitting or trimming here.
     */
    protected String mStoreCodes = "";
    protected int mSortIndex = 0;
    protected boolean mVisible = false;
    protected String mCreationTime = "0000-00-00 00:00:00";
    protected String mLastUpdateTime = "0000-00-00 00:00:00";

    /**
     * Empty constructor that lets subclasses build from a Cursor through parseCursor.
     */
    public OSD() {
    }

    /**
     * Reads one JSON object; the reader must be positioned at the object's start, and on success
     * it is left just after the object's end.
     */
    public OSD(JsonReader reader) {
        parseReader(reader);
    }

    public String getSheetName() { return mSheetName; }
    public String getChannelCode() { return mChannelCode; }
    public int getBrandId() { return mBrandId; }
    public String getTask() { return mTask; }
    public String getReasonCategory() { return mReasonCategory; }
    public String getStartDate() { return mStartDate; }
    public String getEndDate() { return mEndDate; }
    public String getStoreCodes() { return mStoreCodes; }
    public int getSortIndex() { return mSortIndex; }
    public boolean isVisible() { return mVisible; }
    public String getCreationTime() { return mCreationTime; }
    public String getLastUpdateTime() { return mLastUpdateTime; }

    /**
     * Reads every column by name through DataManager; brand_id, sort_index and visible are read as
     * ints.
     */
    protected void parseCursor(Cursor cursor) {
        mSheetName = DataManager.getString(cursor, COL_SHEET_NAME);
        mChannelCode = DataManager.getString(cursor, COL_CHANNEL_CODE);
        mBrandId = DataManager.getInt(cursor, COL_BRAND_ID);
        mTask = DataManager.getString(cursor, COL_TASK);
        mReasonCategory = DataManager.getString(cursor, COL_REASON_CATEGORY);
        mStartDate = DataManager.getString(cursor, COL_START_DATE);
        mEndDate = DataManager.getString(cursor, COL_END_DATE);
        mStoreCodes = DataManager.getString(cursor, COL_STORE_CODES);
        mSortIndex = DataManager.getInt(cursor, COL_SORT_INDEX);
        // Any non-zero stored value means visible, whereas JSON input needs exactly 1.
        mVisible = DataManager.getInt(cursor, COL_VISIBLE) != 0;
        mCreationTime = DataManager.getString(cursor, COL_CREATION_TIME);
        mLastUpdateTime = DataManager.getString(cursor, COL_LAST_UPDATE_TIME);
    }

    private void parseReader(JsonReader reader) {
        String name;
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                name = reader.nextName();
                // Keys are matched exactly. brand_id, sort_index and visible are read as ints and
                // other known keys as strings. Unknown keys are skipped so the reader stays
                // aligned.
                if (name.equals(COL_SHEET_NAME))
                    mSheetName = reader.nextString();
                else if (name.equals(COL_CHANNEL_CODE))
                    mChannelCode = reader.nextString();
                else if (name.equals(COL_BRAND_ID))
                    mBrandId = reader.nextInt();
                else if (name.equals(COL_TASK))
                    mTask = reader.nextString();
                else if (name.equals(COL_REASON_CATEGORY))
                    mReasonCategory = reader.nextString();
                else if (name.equals(COL_START_DATE))
                    mStartDate = reader.nextString();
                else if (name.equals(COL_END_DATE))
                    mEndDate = reader.nextString();
                else if (name.equals(COL_STORE_CODES))
                    mStoreCodes = reader.nextString();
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
            // Ends the object so the caller can continue with the next element.
            reader.endObject();
        } catch (IOException e) {
            // Errors are only logged. Fields read before the failure stay set, and the rest keep
            // their defaults.
            e.printStackTrace();
        }
    }
}
