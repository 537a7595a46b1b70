/*
 * Extends OOSCheck with the store, user and answer columns of a joined row. It is built only from
 * a Cursor and provides keyword matching for the list filter. Its parseCursor reads the inherited
 * columns through super before reading its own.
 */
package com.talmedor.swisse.merchandising.system.oos_check;

import android.database.Cursor;

import com.talmedor.swisse.merchandising.system.common.SheetListAdapter;
import com.talmedor.swisse.merchandising.system.manager.DataManager;

import java.util.Locale;

/**
 * An oos_check_view row: the item definition, the routed store and user, and the user's saved
 * answer ("" when none).
 */
public class OOSCheckListData extends OOSCheck implements SheetListAdapter.Row {
    protected static final String COL_STORE_CODE = "store_code";
    protected static final String COL_USER_ID = "user_id";
    protected static final String COL_ANSWER = "answer";

    protected String mStoreCode = "";
    protected int mUserId = 0;
    protected String mAnswer = "";

    public OOSCheckListData(Cursor cursor) {
        // Calls the overriding parseCursor, so both the OOSCheck columns and the three extra
        // columns are read.
        parseCursor(cursor);
    }

    public String getStoreCode() {
        return mStoreCode;
    }

    public int getUserId() {
        return mUserId;
    }

    public String getAnswer() {
        return mAnswer;
    }

    /**
     * Changes only this in-memory row; nothing here writes the answer back to the database.
     */
    public void setAnswer(String answer) {
        mAnswer = answer;
    }

    @Override
    protected void parseCursor(Cursor cursor) {
        super.parseCursor(cursor);
        mStoreCode = DataManager.getString(cursor, COL_STORE_CODE);
        mUserId = DataManager.getInt(cursor, COL_USER_ID);
        mAnswer = DataManager.getString(cursor, COL_ANSWER);
    }

    /**
     * Case-insensitive substring match on the item code, item name or sheet name; "" matches all.
     */
    public boolean isMatchKeyword(String keyword) {
        // Lowercasing both sides with the default locale makes the match case-insensitive; for
        // example, "VIT" matches the item name "Vitamin C" through "vit".
        keyword = keyword.toLowerCase(Locale.getDefault());
        return mItemCode.toLowerCase(Locale.getDefault()).contains(keyword)
                || mItemName.toLowerCase(Locale.getDefault()).contains(keyword)
                || mSheetName.toLowerCase(Locale.getDefault()).contains(keyword);
    }
}
