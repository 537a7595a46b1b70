/*
 * One CRP item from crp_view together with this user's saved answer for one store. parseCursor
 * reads the CRP columns through the base class first, then the store, user and answer columns. The
 * answer fields are the only ones with setters; CRPAnswerView and photoDidCapture use them to
 * write edits into the same object. isMatchKeyword backs the list's keyword filter.
 */
package com.talmedor.swisse.merchandising.system.crp;

import android.database.Cursor;

import com.talmedor.swisse.merchandising.system.common.SheetListAdapter;
import com.talmedor.swisse.merchandising.system.manager.DataManager;

import java.util.Locale;

/**
 * A crp_view row: the CRP item routed to a store and user, with the user's saved price, input
 * remark and photo path ("" when nothing is saved).
 */
public class CRPListData extends CRP implements SheetListAdapter.Row {
    /**
     * Only the columns this class adds; the others come from CRP.
     */
    protected static final String COL_STORE_CODE = "store_code";
    protected static final String COL_USER_ID = "user_id";
    protected static final String COL_PRICE = "price";
    protected static final String COL_INPUT_REMARK = "input_remark";
    protected static final String COL_FILE_PATH = "file_path";

    protected String mStoreCode = "";
    protected int mUserId = 0;
    protected String mPrice = "";
    protected String mInputRemark = "";
    protected String mFilePath = "";

    public CRPListData(Cursor cursor) {
        parseCursor(cursor);
    }

    public String getStoreCode() { return mStoreCode; }
    public int getUserId() { return mUserId; }
    public String getPrice() { return mPrice; }
    public String getInputRemark() { return mInputRemark; }
    public String getFilePath() { return mFilePath; }

    public void setPrice(String price) { mPrice = price; }
    public void setInputRemark(String inputRemark) { mInputRemark = inputRemark; }
    public void setFilePath(String filePath) { mFilePath = filePath; }

    @Override
    protected void parseCursor(Cursor cursor) {
        // Base fields first, then the ones added here.
        super.parseCursor(cursor);
        mStoreCode = DataManager.getString(cursor, COL_STORE_CODE);
        mUserId = DataManager.getInt(cursor, COL_USER_ID);
        mPrice = DataManager.getString(cursor, COL_PRICE);
        mInputRemark = DataManager.getString(cursor, COL_INPUT_REMARK);
        mFilePath = DataManager.getString(cursor, COL_FILE_PATH);
    }

    /**
     * Case-insensitive substring match on item code, item name or remark; "" matches every row.
     */
    public boolean isMatchKeyword(String keyword) {
        // Both sides are lower-cased with the default locale, so "VIT" matches an item name
        // "Vitamin C". A null keyword would throw here.
        keyword = keyword.toLowerCase(Locale.getDefault());

        // Checked in the order item code, item name, remark, and the first hit returns; price and
        // input remark are not searched.
        if (mItemCode.toLowerCase(Locale.getDefault()).contains(keyword)) { return true; }
        if (mItemName.toLowerCase(Locale.getDefault()).contains(keyword)) { return true; }
        if (mRemark.toLowerCase(Locale.getDefault()).contains(keyword)) { return true; }

        return false;
    }
}
