/*
 * Base class for a saved PSP4 record tied to a store and user. load starts a new record from a
 * PSP4ListData item, stamping it visible, pending and created now; parseCursor restores one from a
 * stored row; getRequestParams packs it for upload. setSyncStatus and setLastUpdateTime are the
 * only setters, so after loading, only the sync status and update time can change through the
 * public methods.
 */
package com.talmedor.swisse.merchandising.system.psp_4;

import android.database.Cursor;

import com.loopj.android.http.RequestParams;
import com.talmedor.swisse.merchandising.system.manager.DataManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Columns shared by the three saved PSP4 rows (price, ODS, FDS), each uploaded to psp_4_data.
 * sync_status is 0 while pending and 1 once uploaded.
 */
public abstract class PSP4Data {
    /**
     * The same keys name the table columns and the upload parameters.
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
    protected static final String COL_ODS = "ods";
    protected static final String COL_FDS = "fds";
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
     * Every field is overwritten by both load and parseCursor, so these defaults show only on a
     * record that has been through neither.
     */
    protected String mStartDate = "0000-00-00";
    protected String mEndDate = "0000-00-00";
    protected String mSuggestedPrice = "";
    protected String mOds = "";
    protected String mFds = "";
    /**
     * sync_status is read from the stored row but never sent by getRequestParams.
     */
    protected int mSyncStatus = 0;
    protected boolean mVisible = false;
    protected String mCreationTime = "0000-00-00 00:00:00";
    protected String mLastUpdateTime = "0000-00-00 00:00:00";

    public String getSheetName() {
        return mSheetName;
    }

    public String getChannelCode() {
        return mChannelCode;
    }

    public String getStoreCode() {
        return mStoreCode;
    }

    public int getUserId() {
        return mUserId;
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

    public int getSyncStatus() {
        return mSyncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        mSyncStatus = syncStatus;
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
     * Creation time has no setter, so an edit can move only the update time.
     */
    public void setLastUpdateTime(String lastUpdateTime) {
        mLastUpdateTime = lastUpdateTime;
    }

    protected void parseCursor(Cursor cursor) {
        mSheetName = DataManager.getString(cursor, COL_SHEET_NAME);
        mChannelCode = DataManager.getString(cursor, COL_CHANNEL_CODE);
        mStoreCode = DataManager.getString(cursor, COL_STORE_CODE);
        mUserId = DataManager.getInt(cursor, COL_USER_ID);
        mItemCode = DataManager.getString(cursor, COL_ITEM_CODE);
        mItemName = DataManager.getString(cursor, COL_ITEM_NAME);
        mStartDate = DataManager.getString(cursor, COL_START_DATE);
        mEndDate = DataManager.getString(cursor, COL_END_DATE);
        mSuggestedPrice = DataManager.getString(cursor, COL_SUGGESTED_PRICE);
        mOds = DataManager.getString(cursor, COL_ODS);
        mFds = DataManager.getString(cursor, COL_FDS);
        mSyncStatus = DataManager.getInt(cursor, COL_SYNC_STATUS);
        // Any non-zero stored value counts as visible.
        mVisible = DataManager.getInt(cursor, COL_VISIBLE) != 0;
        mCreationTime = DataManager.getString(cursor, COL_CREATION_TIME);
        mLastUpdateTime = DataManager.getString(cursor, COL_LAST_UPDATE_TIME);
    }

    public RequestParams getRequestParams() {
        // Fourteen of the fifteen fields go out, all but sync_status; visible is sent as 1 or 0
        // and user_id as an int.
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
        params.put(COL_ODS, mOds);
        params.put(COL_FDS, mFds);
        params.put(COL_VISIBLE, mVisible ? 1 : 0);
        params.put(COL_CREATION_TIME, mCreationTime);
        params.put(COL_LAST_UPDATE_TIME, mLastUpdateTime);
        return params;
    }

    /**
     * Starts a new pending row for the item, created now.
     */
    public void load(PSP4ListData psp4) {
        // Copies the item's definition, store and user from the list row; visibility, sync status
        // and both times are set fresh below rather than copied.
        mSheetName = psp4.getSheetName();
        mChannelCode = psp4.getChannelCode();
        mStoreCode = psp4.getStoreCode();
        mUserId = psp4.getUserId();
        mItemCode = psp4.getItemCode();
        mItemName = psp4.getItemName();
        mStartDate = psp4.getStartDate();
        mEndDate = psp4.getEndDate();
        mSuggestedPrice = psp4.getSuggestedPrice();
        mOds = psp4.getOds();
        mFds = psp4.getFds();
        // A loaded record is always visible and pending, whatever the source row held.
        mVisible = true;
        mSyncStatus = 0;
        // One captured instant feeds both times, so a new record starts with equal creation and
        // update times; the pattern uses 24-hour HH in the device's default time zone, e.g.
        // 9:05:03 in the evening ends in 21:05:03, the same layout as the zero defaults.
        String currentDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        mCreationTime = currentDateTime;
        mLastUpdateTime = currentDateTime;
    }
}
