/*
 * Holds one saved OSD answer: the task's identifying fields copied from an OSDListData, plus the
 * reason code, photo count, last photo path and sync state. It is filled either from a Cursor row
 * or by load. getRequestParams turns it into form parameters that use the same names as the
 * columns. load marks the record visible and pending and stamps both times with the current local
 * time.
 */
package com.talmedor.swisse.merchandising.system.osd;

import android.database.Cursor;

import com.loopj.android.http.RequestParams;
import com.talmedor.swisse.merchandising.system.manager.DataManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The user's saved OSD answer (osd_data): reason code, number of photos and last photo path for
 * one task in one store. sync_status 0 is pending, 1 uploaded.
 */
public class OSDData {
    /**
     * Each name is both a column name read in parseCursor and a parameter name sent in
     * getRequestParams.
     */
    protected static final String COL_SHEET_NAME = "sheet_name";
    protected static final String COL_CHANNEL_CODE = "channel_code";
    protected static final String COL_STORE_CODE = "store_code";
    protected static final String COL_BRAND_ID = "brand_id";
    protected static final String COL_TASK = "task";
    protected static final String COL_REASON_CATEGORY = "reason_category";
    protected static final String COL_START_DATE = "start_date";
    protected static final String COL_END_DATE = "end_date";
    protected static final String COL_SORT_INDEX = "sort_index";
    protected static final String COL_USER_ID = "user_id";
    protected static final String COL_REASON_CODE = "reason_code";
    protected static final String COL_NO_OF_PHOTO = "no_of_photo";
    protected static final String COL_FILE_PATH = "file_path";
    protected static final String COL_SYNC_STATUS = "sync_status";
    protected static final String COL_VISIBLE = "visible";
    protected static final String COL_CREATION_TIME = "creation_time";
    protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

    protected String mSheetName = "";
    protected String mChannelCode = "";
    protected String mStoreCode = "";
    protected int mBrandId = 0;
    protected String mTask = "";
    protected String mReasonCategory = "";
    protected String mStartDate = "0000-00-00";
    protected String mEndDate = "0000-00-00";
    protected int mSortIndex = 0;
    protected int mUserId = 0;
    protected String mReasonCode = "";
    protected int mNoOfPhoto = 0;
    protected String mFilePath = "";
    /**
     * 0 marks a record that has not been uploaded; load resets this to 0, and only setSyncStatus
     * changes it otherwise.
     */
    protected int mSyncStatus = 0;
    protected boolean mVisible = false;
    protected String mCreationTime = "0000-00-00 00:00:00";
    protected String mLastUpdateTime = "0000-00-00 00:00:00";

    public OSDData() {
    }

    /**
     * Builds from the cursor's current row; the caller positions and closes the cursor.
     */
    public OSDData(Cursor cursor) {
        parseCursor(cursor);
    }

    public String getSheetName() { return mSheetName; }
    public String getChannelCode() { return mChannelCode; }
    public String getStoreCode() { return mStoreCode; }
    public int getBrandId() { return mBrandId; }
    public String getTask() { return mTask; }
    public String getReasonCategory() { return mReasonCategory; }
    public String getStartDate() { return mStartDate; }
    public String getEndDate() { return mEndDate; }
    public int getSortIndex() { return mSortIndex; }
    public int getUserId() { return mUserId; }
    public String getReasonCode() { return mReasonCode; }
    public int getNoOfPhoto() { return mNoOfPhoto; }
    public String getFilePath() { return mFilePath; }
    public int getSyncStatus() { return mSyncStatus; }
    public boolean isVisible() { return mVisible; }
    public String getCreationTime() { return mCreationTime; }
    public String getLastUpdateTime() { return mLastUpdateTime; }

    /**
     * Setters exist only for the answer, photo count, photo path, sync state and update time;
     * every other field is set only by parseCursor or load.
     */
    public void setReasonCode(String reasonCode) { mReasonCode = reasonCode; }
    public void setNoOfPhoto(int noOfPhoto) { mNoOfPhoto = noOfPhoto; }
    public void setFilePath(String filePath) { mFilePath = filePath; }
    public void setSyncStatus(int syncStatus) { mSyncStatus = syncStatus; }
    public void setLastUpdateTime(String lastUpdateTime) { mLastUpdateTime = lastUpdateTime; }

    /**
     * Private, so unlike the other models it cannot be extended by subclasses; visible is true for
     * any non-zero stored value.
     */
    private void parseCursor(Cursor cursor) {
        mSheetName = DataManager.getString(cursor, COL_SHEET_NAME);
        mChannelCode = DataManager.getString(cursor, COL_CHANNEL_CODE);
        mStoreCode = DataManager.getString(cursor, COL_STORE_CODE);
        mBrandId = DataManager.getInt(cursor, COL_BRAND_ID);
        mTask = DataManager.getString(cursor, COL_TASK);
        mReasonCategory = DataManager.getString(cursor, COL_REASON_CATEGORY);
        mStartDate = DataManager.getString(cursor, COL_START_DATE);
        mEndDate = DataManager.getString(cursor, COL_END_DATE);
        mSortIndex = DataManager.getInt(cursor, COL_SORT_INDEX);
        mUserId = DataManager.getInt(cursor, COL_USER_ID);
        mReasonCode = DataManager.getString(cursor, COL_REASON_CODE);
        mNoOfPhoto = DataManager.getInt(cursor, COL_NO_OF_PHOTO);
        mFilePath = DataManager.getString(cursor, COL_FILE_PATH);
        mSyncStatus = DataManager.getInt(cursor, COL_SYNC_STATUS);
        mVisible = DataManager.getInt(cursor, COL_VISIBLE) != 0;
        mCreationTime = DataManager.getString(cursor, COL_CREATION_TIME);
        mLastUpdateTime = DataManager.getString(cursor, COL_LAST_UPDATE_TIME);
    }

    /**
     * Sends every field except sync_status.
     */
    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        params.put(COL_SHEET_NAME, mSheetName);
        params.put(COL_CHANNEL_CODE, mChannelCode);
        params.put(COL_STORE_CODE, mStoreCode);
        params.put(COL_BRAND_ID, mBrandId);
        params.put(COL_TASK, mTask);
        params.put(COL_REASON_CATEGORY, mReasonCategory);
        params.put(COL_START_DATE, mStartDate);
        params.put(COL_END_DATE, mEndDate);
        params.put(COL_SORT_INDEX, mSortIndex);
        params.put(COL_USER_ID, mUserId);
        params.put(COL_REASON_CODE, mReasonCode);
        params.put(COL_NO_OF_PHOTO, mNoOfPhoto);
        // file_path is sent as the device path string, not as an attached file.
        params.put(COL_FILE_PATH, mFilePath);
        // visible is sent as 1 or 0; for example, a visible record sends visible=1.
        params.put(COL_VISIBLE, mVisible ? 1 : 0);
        params.put(COL_CREATION_TIME, mCreationTime);
        params.put(COL_LAST_UPDATE_TIME, mLastUpdateTime);
        return params;
    }

    // a new pending record from the row the user answered
    public void load(OSDListData osd) {
        // Copies the task identity and the current answer and photo state from the row, so the
        // record reflects what the user set on it.
        mSheetName = osd.getSheetName();
        mChannelCode = osd.getChannelCode();
        mStoreCode = osd.getStoreCode();
        mBrandId = osd.getBrandId();
        mTask = osd.getTask();
        mReasonCategory = osd.getReasonCategory();
        mStartDate = osd.getStartDate();
        mEndDate = osd.getEndDate();
        mSortIndex = osd.getSortIndex();
        mUserId = osd.getUserId();
        mReasonCode = osd.getReasonCode();
        mNoOfPhoto = osd.getNoOfPhoto();
        mFilePath = osd.getFilePath();

        // Every record built by load is visible and pending, whatever the row held before.
        mVisible = true;
        mSyncStatus = 0;
        // Creation and update times are the same moment, formatted as yyyy-MM-dd HH:mm:ss in the
        // device's default time zone, which matches the placeholder layout.
        String currentDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        mCreationTime = currentDateTime;
        mLastUpdateTime = currentDateTime;
    }
}
