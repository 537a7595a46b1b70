/*
 * Holds one saved ODS price entry for an item, filled either from a database cursor row or from a
 * PSP4ListData, and turned into upload parameters. Each override calls the PSP4Data version first
 * and then adds the single ods_price value, so the shared columns stay with the parent class.
 */
package com.talmedor.swisse.merchandising.system.psp_4;

import android.database.Cursor;

import com.loopj.android.http.RequestParams;
import com.talmedor.swisse.merchandising.system.manager.DataManager;

/**
 * A saved psp_4_ods_data row: the ODS price entered for an item (upload data_type 1).
 */
public class PSP4OdsData extends PSP4Data {
    protected static final String COL_ODS_PRICE = "ods_price";

    protected String mOdsPrice = "";

    public PSP4OdsData() {
    }

    public PSP4OdsData(Cursor cursor) {
        parseCursor(cursor);
    }

    public String getOdsPrice() {
        return mOdsPrice;
    }

    public void setOdsPrice(String odsPrice) {
        mOdsPrice = odsPrice;
    }

    @Override
    protected void parseCursor(Cursor cursor) {
        super.parseCursor(cursor);
        mOdsPrice = DataManager.getString(cursor, COL_ODS_PRICE);
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams params = super.getRequestParams();
        params.put(COL_ODS_PRICE, mOdsPrice);
        return params;
    }

    @Override
    public void load(PSP4ListData psp4) {
        super.load(psp4);
        // Copies whatever ODS price the list row holds at load time; an empty string is copied as
        // is.
        mOdsPrice = psp4.getOdsPrice();
    }
}
