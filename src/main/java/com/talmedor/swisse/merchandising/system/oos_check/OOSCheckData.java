/*
 * Holds one out-of-stock check answer for an item at a store and converts it between three forms:
 * a SQLite row read through a Cursor, a JSON object, and HTTP request parameters for upload. The
 * SQL strings describe the oos_check_data table, where sync_status 0 marks rows selected as
 * pending and rows with sync_status 1 are deleted after 90 days. A record built by load() from a
 * list entry is stamped as visible and pending with the current time in both timestamp fields.
 */
package com.talmedor.swisse.merchandising.system.oos_check;

import android.database.Cursor;

import com.talmedor.swisse.merchandising.system.manager.DataManager;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class OOSCheckData {
    public static final String TABLE_NAME = "oos_check_data";
    protected static final String COL_SHEET_NAME = "sheet_name";
    protected static final String COL_CHANNEL_CODE = "channel_code";
    protected static final String COL_STORE_CODE = "store_code";
    protected static final String COL_USER_ID = "user_id";
    protected static final String COL_ITEM_CODE = "item_code";
    protected static final String COL_ITEM_NAME = "item_name";
    protected static final String COL_START_DATE = "start_date";
    protected static final String COL_END_DATE = "end_date";
    protected static final String COL_ANSWER = "answer";
    protected static final String COL_SYNC_STATUS = "sync_status";
    protected static final String COL_VISIBLE = "visible";
    protected static final String COL_CREATION_TIME = "creation_time";
    protected static final String COL_LAST_UPDATE_TIME = "last_update_time";
    /**
     * Filled with String.format in this order: sheet, channel, store, item code and item name as
     * quoted text, then the user id as an unquoted integer via %d, then the start and end dates.
     */
    public static final String GET_QUERY_FORMAT = "SELECT * FROM oos_check_data WHERE "
            + "sheet_name = '%s' "
            + " AND channel_code = '%s' "
            + " AND store_code = '%s' "
            + " AND item_code = '%s' "
            + " AND item_name = '%s' "
            + " AND user_id = %d "
            + " AND start_date = '%s' "
            + " AND end_date = '%s' "
            + "";
    /**
     * Uses numbered parameters ?1 to ?13 bound in the order of the column list, so a binder must
     * supply all thirteen values in that order; INSERT OR REPLACE makes SQLite replace the
     * existing row instead of failing when a uniqueness constraint on the table conflicts.
     */
    public static final String SAVE_QUERY = "INSERT OR REPLACE INTO " + TABLE_NAME
            + " (sheet_name, channel_code, store_code, user_id, item_code, item_name, start_date, end_date, answer, sync_status, visible, creation_time, last_update_time) "
            + "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13)"
            + "";
    /**
     * Selects rows whose sync_status is 0, the value load() assigns to freshly answered checks.
     */
    public static final String GET_PENDING_QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE sync_status = 0";
    /**
     * Deletes only rows with sync_status 1 whose last_update_time is at or before 90 days ago in
     * local time; the text comparison works because stored times use the yyyy-MM-dd HH:mm:ss
     * layout that DATETIME also returns, so they sort as text in time order.
     */
    public static final String CLEAR_OUT_DATE_DATE_QUERY = "DELETE FROM " + TABLE_NAME + " WHERE " + COL_LAST_UPDATE_TIME + " <= DATETIME('now', '-90 days', 'localtime') " + " AND " + COL_SYNC_STATUS + " = 1";
    protected String mSheetName = "";
    protected String mChannelCode = "";
    protected String mStoreCode = "";
    protected int mUserId = 0;
    protected String mItemCode = "";
    protected String mItemName = "";
    /**
     * Zero-filled date strings act as defaults until a cursor, JSON object or load() supplies real
     * values; parseInfo keeps them when the matching key is absent.
     */
    protected String mStartDate = "0000-00-00";
    protected String mEndDate = "0000-00-00";
    protected String mAnswer = ""; // save single answer
    /**
     * 0 matches GET_PENDING_QUERY; 1 makes a row eligible for CLEAR_OUT_DATE_DATE_QUERY once it is
     * old enough.
     */
    protected int mSyncStatus = 0;
    protected boolean mVisible = false;
    protected String mCreationTime = "0000-00-00 00:00:00";
    protected String mLastUpdateTime = "0000-00-00 00:00:00";

    // construction
    public OOSCheckData() {

    }

    /**
     * Expects the cursor to be already positioned on a row; every column is read by name through
     * DataManager.
     */
    public OOSCheckData(Cursor cursor) {
        parseCursor(cursor);
    }

    public OOSCheckData(JSONObject info) {
        parseInfo(info);
    }

    // getter & setter
    public String getSheetName() {
        return mSheetName;
    }

    public void setSheetName(String sheetName) {
        mSheetName = sheetName;
    }

    public String getChannelCode() {
        return mChannelCode;
    }

    public void setChannelCode(String channelCode) {
        mChannelCode = channelCode;
    }

    public String getStoreCode() {
        return mStoreCode;
    }

    public void setStoreCode(String storeCode) {
        mStoreCode = storeCode;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public String getItemCode() {
        return mItemCode;
    }

    public void setItemCode(String itemCode) {
        mItemCode = itemCode;
    }

    public String getItemName() {
        return mItemName;
    }

    public void setItemName(String itemName) {
        mItemName = itemName;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public void setStartDate(String startDate) {
        mStartDate = startDate;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public void setEndDate(String endDate) {
        mEndDate = endDate;
    }

    public String getAnswer() {
        return mAnswer;
    }

    public void setAnswer(String answer) {
        mAnswer = answer;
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

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public String getCreationTime() {
        return mCreationTime;
    }

    public void setCreationTime(String creationTime) {
        mCreationTime = creationTime;
    }

    public String getLastUpdateTime() {
        return mLastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        mLastUpdateTime = lastUpdateTime;
    }

    // misc
    private void parseInfo(JSONObject info) {
        // Each optString or optInt falls back to the field's current value, so a JSON object
        // missing a key keeps the constructor default; for example, start_date stays 0000-00-00.
        setSheetName(info.optString("sheet_name", mSheetName));
        setChannelCode(info.optString("channel_code", mChannelCode));
        setStoreCode(info.optString("store_code", mStoreCode));
        setUserId(info.optInt("user_id", mUserId));
        setItemCode(info.optString("item_code", mItemCode));
        setItemName(info.optString("item_name", mItemName));
        setStartDate(info.optString("start_date", mStartDate));
        setEndDate(info.optString("end_date", mEndDate));
        setAnswer(info.optString("answer", mAnswer));
        setSyncStatus(info.optInt("sync_status", mSyncStatus));
        // visible is read as an integer with its own fallback of 0, so a missing key gives false
        // and any nonzero value, such as 2, gives true.
        setVisible((info.optInt("visible", 0) == 0) ? false : true);
        setCreationTime(info.optString("creation_time", mCreationTime));
        setLastUpdateTime(info.optString("last_update_time", mLastUpdateTime));

    }
    private void parseCursor(Cursor cursor) {
        setSheetName(DataManager.getString(cursor, COL_SHEET_NAME));
        setChannelCode(DataManager.getString(cursor, COL_CHANNEL_CODE));
        setStoreCode(DataManager.getString(cursor, COL_STORE_CODE));
        setUserId(DataManager.getInt(cursor, COL_USER_ID));
        setItemCode(DataManager.getString(cursor, COL_ITEM_CODE));
        setItemName(DataManager.getString(cursor, COL_ITEM_NAME));
        setStartDate(DataManager.getString(cursor, COL_START_DATE));
        setEndDate(DataManager.getString(cursor, COL_END_DATE));
        setAnswer(DataManager.getString(cursor, COL_ANSWER));
        setSyncStatus(DataManager.getInt(cursor, COL_SYNC_STATUS));
        // Stored as an integer column; nonzero maps to true, the same rule parseInfo uses.
        setVisible((DataManager.getInt(cursor, COL_VISIBLE) == 0) ? false : true);
        setCreationTime(DataManager.getString(cursor, COL_CREATION_TIME));
        setLastUpdateTime(DataManager.getString(cursor, COL_LAST_UPDATE_TIME));
    }
    /**
     * Builds the upload body from every field except sync_status, which stays local; the boolean
     * visible is sent as 1 or 0.
     */
    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        params.put("sheet_name", mSheetName);
        params.put("channel_code", mChannelCode);
        params.put("store_code", mStoreCode);
        params.put("user_id", mUserId);
        params.put("item_code", mItemCode);
        params.put("item_name", mItemName);
        params.put("start_date", mStartDate);
        params.put("end_date", mEndDate);
        params.put("answer", mAnswer);
        params.put("visible", (mVisible == false) ? 0 : 1);
        params.put("creation_time", mCreationTime);
        params.put("last_update_time", mLastUpdateTime);
        return params;
    }
    // load from OOS check list object
    public void load(OOSCheckListData oosCheck) {
        mSheetName = oosCheck.getSheetName();
        mChannelCode = oosCheck.getChannelCode();
        mStoreCode = oosCheck.getStoreCode();
        mUserId = oosCheck.getUserId();
        mItemCode = oosCheck.getItemCode();
        mItemName = oosCheck.getItemName();
        mStartDate = oosCheck.getStartDate();
        mEndDate = oosCheck.getEndDate();
        mAnswer = oosCheck.getAnswer();

        // A record loaded from a list entry is always visible and pending with sync_status 0, so
        // GET_PENDING_QUERY picks it up until the status is changed elsewhere.
        mVisible = true;
        mSyncStatus = 0;
        // Both timestamps get the same current local time in yyyy-MM-dd HH:mm:ss with 24-hour
        // hours, the layout the 90-day cleanup compares against; loading again therefore also
        // resets creation_time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateTime = dateFormat.format(new Date());
        mCreationTime = currentDateTime;
        mLastUpdateTime = currentDateTime;
    }
}
