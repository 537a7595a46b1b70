/*
 * Holds one saved price-and-remark entry for an item, filled either from a database cursor row or
 * from a PSP4ListData, and turned into upload parameters. Each override calls the PSP4Data version
 * first and then adds the price and remark columns, so the shared fields stay with the parent
 * class.
 */
package com.talmedor.swisse.merchandising.system.psp_4;

import android.database.Cursor;

import com.loopj.android.http.RequestParams;
import com.talmedor.swisse.merchandising.system.manager.DataManager;

/**
 * A saved psp_4_price_data row: the price and remark entered for an item (upload data_type 0).
 */
public class PSP4PriceData extends PSP4Data {
    protected static final String COL_PRICE = "price";
    protected static final String COL_REMARK = "remark";

    protected String mPrice = "";
    protected String mRemark = "";

    public PSP4PriceData() {
    }

    public PSP4PriceData(Cursor cursor) {
        parseCursor(cursor);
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

    @Override
    protected void parseCursor(Cursor cursor) {
        super.parseCursor(cursor);
        mPrice = DataManager.getString(cursor, COL_PRICE);
        mRemark = DataManager.getString(cursor, COL_REMARK);
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams params = super.getRequestParams();
        params.put(COL_PRICE, mPrice);
        // The remark is always sent alongside the price, even when empty, so both keys are present
        // in every upload from this class.
        params.put(COL_REMARK, mRemark);
        return params;
    }

    @Override
    public void load(PSP4ListData psp4) {
        super.load(psp4);
        mPrice = psp4.getPrice();
        // Price and remark are taken together from the same list row, so the saved row matches
        // what the answer view left in that row.
        mRemark = psp4.getRemark();
    }
}
