/*
 * Represents one osd_view row, filled in the constructor: the inherited OSD parse runs first, then
 * the store, user, reason code, photo count and file path columns are read from the same row. The
 * setters change only this in-memory copy, and isMatchKeyword tests the row against a search
 * keyword.
 */
package com.talmedor.swisse.merchandising.system.osd;

import android.database.Cursor;

import com.talmedor.swisse.merchandising.system.common.SheetListAdapter;
import com.talmedor.swisse.merchandising.system.manager.DataManager;

import java.util.Locale;

/**
 * An osd_view row: the OSD task routed to a store and user, with the user's saved reason code,
 * number of photos and last photo path ("" and 0 when nothing is saved).
 */
public class OSDListData extends OSD implements SheetListAdapter.Row {
    protected static final String COL_STORE_CODE = "store_code";
    protected static final String COL_USER_ID = "user_id";
    protected static final String COL_REASON_CODE = "reason_code";
    protected static final String COL_NO_OF_PHOTO = "no_of_photo";
    protected static final String COL_FILE_PATH = "file_path";

    protected String mStoreCode = "";
    protected int mUserId = 0;
    protected String mReasonCode = "";
    protected int mNoOfPhoto = 0;
    protected String mFilePath = "";

    /**
     * The cursor must already be positioned on the wanted row, because every column is read from
     * it here.
     */
    public OSDListData(Cursor cursor) {
        parseCursor(cursor);
    }

    public String getStoreCode() { return mStoreCode; }
    public int getUserId() { return mUserId; }
    public String getReasonCode() { return mReasonCode; }
    public int getNoOfPhoto() { return mNoOfPhoto; }
    public String getFilePath() { return mFilePath; }

    public void setReasonCode(String reasonCode) { mReasonCode = reasonCode; }
    public void setNoOfPhoto(int noOfPhoto) { mNoOfPhoto = noOfPhoto; }
    public void setFilePath(String filePath) { mFilePath = filePath; }

    @Override
    protected void parseCursor(Cursor cursor) {
        // The parent's parse runs before the view's own columns, so both halves come from the same
        // cursor row.
        super.parseCursor(cursor);
        mStoreCode = DataManager.getString(cursor, COL_STORE_CODE);
        mUserId = DataManager.getInt(cursor, COL_USER_ID);
        mReasonCode = DataManager.getString(cursor, COL_REASON_CODE);
        mNoOfPhoto = DataManager.getInt(cursor, COL_NO_OF_PHOTO);
        mFilePath = DataManager.getString(cursor, COL_FILE_PATH);
    }

    /**
     * Case-insensitive substring match on task, reason category or reason code; "" matches every
     * row.
     */
    public boolean isMatchKeyword(String keyword) {
        // keyword must not be null; lowercasing both sides with the default locale makes the test
        // case-insensitive, e.g. "SHELF" matches a task "Empty shelf".
        keyword = keyword.toLowerCase(Locale.getDefault());

        // The first field that contains the keyword returns true and the later ones are not
        // checked.
        if (mTask.toLowerCase(Locale.getDefault()).contains(keyword)) { return true; }
        if (mReasonCategory.toLowerCase(Locale.getDefault()).contains(keyword)) { return true; }
        if (mReasonCode.toLowerCase(Locale.getDefault()).contains(keyword)) { return true; }

        return false;
    }
}
