/*
 * Holds one saved CRP answer and moves it between three forms: a database cursor row through
 * parseCursor, upload parameters through getRequestParams, and an answered CRPListData row through
 * load. The COL_ constants name both the cursor columns and the upload keys, so renaming one
 * changes both. load is the path for a new answer: it copies the row, marks the record visible and
 * pending and stamps both times with the current time. Until one of these fills them, fields hold
 * "", 0, false or placeholder dates.
 */
package com.talmedor.swisse.merchandising.system.crp;

import android.database.Cursor;

import com.loopj.android.http.RequestParams;
import com.talmedor.swisse.merchandising.system.manager.DataManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The user's saved CRP answer (crp_data): price, input remark and photo path for one item in one
 * store. sync_status 0 is pending, 1 uploaded.
 */
public class CRPData {
    /**
     * Column names read by parseCursor and reused as parameter keys in getRequestParams.
     */
    protected static final String COL_SHEET_NAME = "sheet_name";
    protected static final String COL_CHANNEL_CODE = "channel_code";
    protected static final String COL_STORE_CODE = "store_code";
    protected static final String COL_USER_ID = "user_id";
    protected static final String COL_ITEM_CODE = "item_code";
    protected static final String COL_ITEM_NAME = "item_name";
    protected static final String COL_START_DATE = "start_date";
    protected static final String COL_END_DATE = "end_date";
    protected static final String COL_SUGGESTED_PRICE = "suggested_price";
    protected static final String COL_REMARK = "remark";
    protected static final String COL_PRICE = "price";
    protected static final String COL_INPUT_REMARK = "input_remark";
    protected static final String COL_FILE_PATH = "file_path";
    protected static final String COL_SYNC_STATUS = "sync_status";
    protected static final String COL_VISIBLE = "visible";
    protected static final String COL_CREATION_TIME = "creation_time";
    protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

    protected String mSheetName = "";
    protected String mChannelCode = "";
    protected String mStoreCode = "";
    protected int mUserId = 0;
    protected String mItemCode = "";
    protected String mItemName = "";
    /**
     * Placeholder dates kept until parseCursor or load overwrites them.
     */
    protected String mStartDate = "0000-00-00";
    protected String mEndDate = "0000-00-00";
    protected String mSuggestedPrice = "";
    protected String mRemark = "";
    protected String mPrice = "";
    protected String mInputRemark = "";
    protected String mFilePath = "";
    /**
     * 0 until read from a cursor, reset by load or changed through setSyncStatus.
     */
    protected int mSyncStatus = 0;
    /**
     * false until read from a cursor or set by load.
     */
    protected boolean mVisible = false;
    protected String mCreationTime = "0000-00-00 00:00:00";
    protected String mLastUpdateTime = "0000-00-00 00:00:00";

    /**
     * Empty record for load to fill.
     */
    public CRPData() {
    }

    /**
     * Builds a record from the cursor's current row.
     */
    public CRPData(Cursor cursor) {
        parseCursor(cursor);
    }

    public String getSheetName() { return mSheetName; }
    public String getChannelCode() { return mChannelCode; }
    public String getStoreCode() { return mStoreCode; }
    public int getUserId() { return mUserId; }
    public String getItemCode() { return mItemCode; }
    public String getItemName() { return mItemName; }
    public String getStartDate() { return mStartDate; }
    public String getEndDate() { return mEndDate; }
    public String getSuggestedPrice() { return mSuggestedPrice; }
    public String getRemark() { return mRemark; }
    public String getPrice() { return mPrice; }
    public String getInputRemark() { return mInputRemark; }
    public String getFilePath() { return mFilePath; }
    public int getSyncStatus() { return mSyncStatus; }
    public boolean isVisible() { return mVisible; }
    public String getCreationTime() { return mCreationTime; }
    public String getLastUpdateTime() { return mLastUpdateTime; }

    /**
     * Setters exist only for what changes after creation: the answer, the photo path, the sync
     * state and the update time.
     */
    public void setPrice(String price) { mPrice = price; }
    public void setInputRemark(String inputRemark) { mInputRemark = inputRemark; }
    public void setFilePath(String filePath) { mFilePath = filePath; }
    public void setSyncStatus(int syncStatus) { mSyncStatus = syncStatus; }
    public void setLastUpdateTime(String lastUpdateTime) { mLastUpdateTime = lastUpdateTime; }

    /**
     * Reads every column by name through DataManager; the cursor must already be on a row.
     */
    private void parseCursor(Cursor cursor) {
        mSheetName = DataManager.getString(cursor, COL_SHEET_NAME);
        mChannelCode = DataManager.getString(cursor, COL_CHANNEL_CODE);
        mStoreCode = DataManager.getString(cursor, COL_STORE_CODE);
        mUserId = DataManager.getInt(cursor, COL_USER_ID);
        mItemCode = DataManager.getString(cursor, COL_ITEM_CODE);
        mItemName = DataManager.getString(cursor, COL_ITEM_NAME);
        mStartDate = DataManager.getString(cursor, COL_START_DATE);
        mEndDate = DataManager.getString(cursor, COL_END_DATE);
        mSuggestedPrice = DataManager.getString(cursor, COL_SUGGESTED_PRICE);
        mRemark = DataManager.getString(cursor, COL_REMARK);
        mPrice = DataManager.getString(cursor, COL_PRICE);
        mInputRemark = DataManager.getString(cursor, COL_INPUT_REMARK);
        mFilePath = DataManager.getString(cursor, COL_FILE_PATH);
        mSyncStatus = DataManager.getInt(cursor, COL_SYNC_STATUS);
        // visible is stored as an int; any non-zero value reads as true.
        mVisible = DataManager.getInt(cursor, COL_VISIBLE) != 0;
        mCreationTime = DataManager.getString(cursor, COL_CREATION_TIME);
        mLastUpdateTime = DataManager.getString(cursor, COL_LAST_UPDATE_TIME);
    }

    /**
     * Sends every field except sync_status; visible goes as 1 or 0, e.g. true gives 1.
     */
    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        params.put(COL_SHEET_NAME, mSheetName);
        params.put(COL_CHANNEL_CODE, mChannelCode);
        params.put(COL_STORE_CODE, mStoreCode);
        params.put(COL_USER_ID, mUserId);
        params.put(COL_ITEM_CODE, mItemCode);
        params.put(COL_ITEM_NAME, mItemName);
        params.put(COL_START_DATE, mStartDate);
        params.put(COL_END_DATE, mEndDate);
        params.put(COL_SUGGESTED_PRICE, mSuggestedPrice);
        params.put(COL_REMARK, mRemark);
        params.put(COL_PRICE, mPrice);
        params.put(COL_INPUT_REMARK, mInputRemark);
        params.put(COL_FILE_PATH, mFilePath);
        params.put(COL_VISIBLE, mVisible ? 1 : 0);
        params.put(COL_CREATION_TIME, mCreationTime);
        params.put(COL_LAST_UPDATE_TIME, mLastUpdateTime);
        return params;
    }

    // a new pending record from the row the user answered
    public void load(CRPListData crp) {
        // Identity and answer fields are taken from the row as they are, including the photo path,
        // which stays "" until a photo is saved.
        mSheetName = crp.getSheetName();
        mChannelCode = crp.getChannelCode();
        mStoreCode = crp.getStoreCode();
        mUserId = crp.getUserId();
        mItemCode = crp.getItemCode();
        mItemName = crp.getItemName();
        mStartDate = crp.getStartDate();
        mEndDate = crp.getEndDate();
        mSuggestedPrice = crp.getSuggestedPrice();
        mRemark = crp.getRemark();
        mPrice = crp.getPrice();
        mInputRemark = crp.getInputRemark();
        mFilePath = crp.getFilePath();

        // A record built here is always visible and pending (0), whatever the row held.
        mVisible = true;
        mSyncStatus = 0;
        // One Date feeds both times, so creation and last update are equal; the yyyy-MM-dd
        // HH:mm:ss pattern is formatted in the device's default time zone.
        String currentDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        mCreationTime = currentDateTime;
        mLastUpdateTime = currentDateTime;
    }
}
