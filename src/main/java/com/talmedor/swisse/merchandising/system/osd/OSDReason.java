/*
 * Holds one reason option, read from a stored row through a Cursor or from one JSON object through
 * a JsonReader. Both constructors fill the same seven fields and the class has no setters, so a
 * record does not change once built; input_type is kept as a bare int.
 */
package com.talmedor.swisse.merchandising.system.osd;

import android.database.Cursor;
import android.util.JsonReader;

import com.talmedor.swisse.merchandising.system.manager.DataManager;

import java.io.IOException;

/**
 * One reason an OSD task of a reason category can be answered with.
 */
public class OSDReason {
    protected static final String COL_REASON_CATEGORY = "reason_category";
    protected static final String COL_REASON_CODE = "reason_code";
    protected static final String COL_REASON_TEXT = "reason_text";
    protected static final String COL_INPUT_TYPE = "input_type";
    protected static final String COL_VISIBLE = "visible";
    protected static final String COL_CREATION_TIME = "creation_time";
    protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

    protected String mReasonCategory = "";
    protected String mReasonCode = "";
    protected String mReasonText = "";
    protected int mInputType = 0;
    protected boolean mVisible = false;
    /**
     * Defaults survive only on the JSON path, for keys the object lacks; the cursor constructor
     * sets every field.
     */
    protected String mCreationTime = "0000-00-00 00:00:00";
    protected String mLastUpdateTime = "0000-00-00 00:00:00";

    public OSDReason(Cursor cursor) {
        mReasonCategory = DataManager.getString(cursor, COL_REASON_CATEGORY);
        mReasonCode = DataManager.getString(cursor, COL_REASON_CODE);
        mReasonText = DataManager.getString(cursor, COL_REASON_TEXT);
        mInputType = DataManager.getInt(cursor, COL_INPUT_TYPE);
        // Any non-zero stored value means visible here, while the JSON parse accepts only 1.
        mVisible = DataManager.getInt(cursor, COL_VISIBLE) != 0;
        mCreationTime = DataManager.getString(cursor, COL_CREATION_TIME);
        mLastUpdateTime = DataManager.getString(cursor, COL_LAST_UPDATE_TIME);
    }

    public OSDReason(JsonReader reader) {
        parseReader(reader);
    }

    public String getReasonCategory() { return mReasonCategory; }
    public String getReasonCode() { return mReasonCode; }
    public String getReasonText() { return mReasonText; }
    public int getInputType() { return mInputType; }
    public boolean isVisible() { return mVisible; }
    public String getCreationTime() { return mCreationTime; }
    public String getLastUpdateTime() { return mLastUpdateTime; }

    private void parseReader(JsonReader reader) {
        String name;
        try {
            // Expects the reader at the start of one object; keys may arrive in any order.
            reader.beginObject();
            while (reader.hasNext()) {
                name = reader.nextName();
                // Unmatched keys are passed to skipValue so the whole value is consumed and the
                // next nextName reads a key.
                if (name.equals(COL_REASON_CATEGORY))
                    mReasonCategory = reader.nextString();
                else if (name.equals(COL_REASON_CODE))
                    mReasonCode = reader.nextString();
                else if (name.equals(COL_REASON_TEXT))
                    mReasonText = reader.nextString();
                else if (name.equals(COL_INPUT_TYPE))
                    mInputType = reader.nextInt();
                else if (name.equals(COL_VISIBLE))
                    mVisible = reader.nextInt() == 1;
                else if (name.equals(COL_CREATION_TIME))
                    mCreationTime = reader.nextString();
                else if (name.equals(COL_LAST_UPDATE_TIME))
                    mLastUpdateTime = reader.nextString();
                else
                    reader.skipValue();
            }
            // Consuming the closing brace leaves the reader positioned for the value after this
            // object.
            reader.endObject();
        } catch (IOException e) {
            // A read error is only logged; fields read so far stay and the rest keep their
            // defaults.
            e.printStackTrace();
        }
    }
}
