/*
 * Holds one saved FDS price entry for an item, filled either from a database cursor row or from a
 * PSP4ListData, and turned into upload parameters. Each override calls the PSP4Data version first
 * and then adds the single fds_price value, so the shared columns stay with the parent class.
 */
package com.talmedor.swisse.merchandising.system.psp_4;

import android.database.Cursor;

import com.loopj.android.http.RequestParams;
import com.talmedor.swisse.merchandising.system.manager.DataManager;

/**
 * A saved psp_4_fds_data row: the FDS price entered for an item (upload data_type 4).
 */
public class PSP4FdsData extends PSP4Data {
    protected static final String COL_FDS_PRICE = "fds_price";

    protected String mFdsPrice = "";

    public PSP4FdsData() {
    }

    public PSP4FdsData(Cursor cursor) {
        parseCursor(cursor);
    }

    public String getFdsPrice() {
        return mFdsPrice;
    }

    public void setFdsPrice(String fdsPrice) {
        mFdsPrice = fdsPrice;
    }

    @Override
    protected void parseCursor(Cursor cursor) {
        super.parseCursor(cursor);
        mFdsPrice = DataManager.getString(cursor, COL_FDS_PRICE);
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams params = super.getRequestParams();
        params.put(COL_FDS_PRICE, mFdsPrice);
        return params;
    }

    @Override
    public void load(PSP4ListData psp4) {
        super.load(psp4);
        // Copies whatever FDS price the list row holds at load time; an empty string is copied as
        // is.
        mFdsPrice = psp4.getFdsPrice();
    }
}
