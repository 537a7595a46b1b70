/*
 * Holds one item's definition together with the user's saved answers, read from a cursor. The same
 * object is a list row, the data the answer view edits, and the source that PSP4PriceData,
 * PSP4OdsData and PSP4FdsData copy from in their load methods. Each value is kept as a string.
 * Each of the three changed flags matches one of those saved row types.
 */
package com.talmedor.swisse.merchandising.system.psp_4;

import android.database.Cursor;

import com.talmedor.swisse.merchandising.system.common.SheetListAdapter;
import com.talmedor.swisse.merchandising.system.manager.DataManager;

import java.util.Locale;

/**
 * A psp_4_view row: the item definition, the routed store and user, and the user's saved price,
 * remark, ODS price and FDS price ("" when none). PSP4AnswerView raises the changed flags for the
 * values it edits; PSP4Fragment saves those and clears them.
 */
public class PSP4ListData extends PSP4 implements SheetListAdapter.Row {
    protected static final String COL_STORE_CODE = "store_code";
    protected static final String COL_USER_ID = "user_id";
    protected static final String COL_PRICE = "price";
    protected static final String COL_REMARK = "remark";
    protected static final String COL_ODS_PRICE = "ods_price";
    protected static final String COL_FDS_PRICE = "fds_price";

    protected String mStoreCode = "";
    protected int mUserId = 0;
    protected String mPrice = "";
    protected String mRemark = "";
    protected String mOdsPrice = "";
    protected String mFdsPrice = "";
    /**
     * Every object starts with all three flags false, because the constructor reads only the
     * cursor. The fragment checks each flag on its own, so one answer can lead to up to three
     * uploads.
     */
    protected boolean mPriceChanged = false;
    protected boolean mOdsPriceChanged = false;
    protected boolean mFdsPriceChanged = false;

    /**
     * Only a cursor constructor exists, so every instance comes from a database row.
     */
    public PSP4ListData(Cursor cursor) {
        parseCursor(cursor);
    }

    public String getStoreCode() {
        return mStoreCode;
    }

    public int getUserId() {
        return mUserId;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String remark) {
        mRemark = remark;
    }

    public String getOdsPrice() {
        return mOdsPrice;
    }

    public void setOdsPrice(String odsPrice) {
        mOdsPrice = odsPrice;
    }

    public String getFdsPrice() {
        return mFdsPrice;
    }

    public void setFdsPrice(String fdsPrice) {
        mFdsPrice = fdsPrice;
    }

    public boolean isPriceChanged() {
        return mPriceChanged;
    }

    public void setPriceChanged(boolean priceChanged) {
        mPriceChanged = priceChanged;
    }

    public boolean isOdsPriceChanged() {
        return mOdsPriceChanged;
    }

    public void setOdsPriceChanged(boolean odsPriceChanged) {
        mOdsPriceChanged = odsPriceChanged;
    }

    public boolean isFdsPriceChanged() {
        return mFdsPriceChanged;
    }

    public void setFdsPriceChanged(boolean fdsPriceChanged) {
        mFdsPriceChanged = fdsPriceChanged;
    }

    @Override
    protected void parseCursor(Cursor cursor) {
        // The parent reads its own columns first; this class then adds the store, user and answer
        // columns. A missing saved answer stays whatever DataManager.getString returns for it.
        super.parseCursor(cursor);
        mStoreCode = DataManager.getString(cursor, COL_STORE_CODE);
        mUserId = DataManager.getInt(cursor, COL_USER_ID);
        mPrice = DataManager.getString(cursor, COL_PRICE);
        mRemark = DataManager.getString(cursor, COL_REMARK);
        mOdsPrice = DataManager.getString(cursor, COL_ODS_PRICE);
        mFdsPrice = DataManager.getString(cursor, COL_FDS_PRICE);
    }

    /**
     * Case-insensitive substring match on the item code, item name or sheet name; "" matches all.
     */
    public boolean isMatchKeyword(String keyword) {
        // Lowercases both the keyword and the three fields with the device locale, so typing "ABC"
        // finds item code "abc12". A null keyword throws here.
        keyword = keyword.toLowerCase(Locale.getDefault());
        return mItemCode.toLowerCase(Locale.getDefault()).contains(keyword)
                || mItemName.toLowerCase(Locale.getDefault()).contains(keyword)
                || mSheetName.toLowerCase(Locale.getDefault()).contains(keyword);
    }
}
