/*
 * Models one OSD PDF record, built either from a stored row through a Cursor or from one JSON
 * object through a JsonReader. Both constructors fill the same fields, except that the JSON path
 * never touches the save path, which only setSavePath can fill in afterwards.
 * OSDPdfDownloadListener declares the callbacks used around a download.
 */
package com.talmedor.swisse.merchandising.system.osd;

import android.database.Cursor;
import android.util.JsonReader;

import com.talmedor.swisse.merchandising.system.manager.DataManager;

import java.io.IOException;

/**
 * An OSD PDF of a channel for a date range. file_path is its path on the server; save_path is
 * where the download was saved, "" until it has been downloaded.
 */
public class OSDPdf {
    protected static final String COL_CHANNEL_CODE = "channel_code";
    protected static final String COL_START_DATE = "start_date";
    protected static final String COL_END_DATE = "end_date";
    protected static final String COL_FILE_PATH = "file_path";
    protected static final String COL_SAVE_PATH = "save_path";
    protected static final String COL_VISIBLE = "visible";
    protected static final String COL_CREATION_TIME = "creation_time";
    protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

    protected String mChannelCode = "";
    /**
     * These defaults last only on the JSON path, for keys the object lacks; the cursor constructor
     * overwrites every field.
     */
    protected String mStartDate = "0000-00-00";
    protected String mEndDate = "0000-00-00";
    protected String mFilePath = "";
    protected String mSavePath = "";
    protected boolean mVisible = false;
    protected String mCreationTime = "0000-00-00 00:00:00";
    protected String mLastUpdateTime = "0000-00-00 00:00:00";

    public OSDPdf(Cursor cursor) {
        mChannelCode = DataManager.getString(cursor, COL_CHANNEL_CODE);
        mStartDate = DataManager.getString(cursor, COL_START_DATE);
        mEndDate = DataManager.getString(cursor, COL_END_DATE);
        mFilePath = DataManager.getString(cursor, COL_FILE_PATH);
        mSavePath = DataManager.getString(cursor, COL_SAVE_PATH);
        // Any non-zero stored value counts as visible here; the JSON parse below accepts only
        // exactly 1.
        mVisible = DataManager.getInt(cursor, COL_VISIBLE) != 0;
        mCreationTime = DataManager.getString(cursor, COL_CREATION_TIME);
        mLastUpdateTime = DataManager.getString(cursor, COL_LAST_UPDATE_TIME);
    }

    public OSDPdf(JsonReader reader) {
        parseReader(reader);
    }

    public String getChannelCode() { return mChannelCode; }
    public String getStartDate() { return mStartDate; }
    public String getEndDate() { return mEndDate; }
    public String getFilePath() { return mFilePath; }
    public String getSavePath() { return mSavePath; }
    public boolean isVisible() { return mVisible; }
    public String getCreationTime() { return mCreationTime; }
    public String getLastUpdateTime() { return mLastUpdateTime; }

    public void setSavePath(String savePath) { mSavePath = savePath; }

    // save_path is local only, so get_update never sets it
    private void parseReader(JsonReader reader) {
        String name;
        try {
            // The reader must sit at the start of one object; keys may come in any order and each
            // match overwrites its field's default.
            reader.beginObject();
            while (reader.hasNext()) {
                name = reader.nextName();
                // Keys not listed go to skipValue, which consumes the whole value, even a nested
                // one, so the next nextName stays aligned.
                if (name.equals(COL_CHANNEL_CODE))
                    mChannelCode = reader.nextString();
                else if (name.equals(COL_START_DATE))
                    mStartDate = reader.nextString();
                else if (name.equals(COL_END_DATE))
                    mEndDate = reader.nextString();
                else if (name.equals(COL_FILE_PATH))
                    mFilePath = reader.nextString();
                else if (name.equals(COL_VISIBLE))
                    mVisible = reader.nextInt() == 1;
                else if (name.equals(COL_CREATION_TIME))
                    mCreationTime = reader.nextString();
                else if (name.equals(COL_LAST_UPDATE_TIME))
                    mLastUpdateTime = reader.nextString();
                else
                    reader.skipValue();
            }
            // endObject consumes the closing brace, leaving the reader on whatever follows this
            // object.
            reader.endObject();
        } catch (IOException e) {
            // On a read error the record keeps the fields parsed so far and defaults for the rest,
            // and the constructor still returns normally.
            e.printStackTrace();
        }
    }

    public interface OSDPdfDownloadListener {
        void onPDFPrepareToDownload();
        void onPDFFinishedDownload(String savePath);
    }
}
