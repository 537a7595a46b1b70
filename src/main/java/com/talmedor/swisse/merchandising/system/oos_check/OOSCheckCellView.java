/*
 * Displays one OOS check row by inflating view_oos_check_cell into itself and writing the item
 * code, item name and answer from an OOSCheckListData into three text views.
 */
package com.talmedor.swisse.merchandising.system.oos_check;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.swisse.merchandising.system.R;

/**
 * Row showing one OOSCheckListData: item code, item name and the saved answer (oossp).
 */
public class OOSCheckCellView extends RelativeLayout {
    private TextView mItemCodeTextView;
    private TextView mItemNameTextView;
    private TextView mAnswerTextView;

    public OOSCheckCellView(Context context) {
        super(context);
        setupView();
    }

    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated layout to this view, so the findViewById calls below find its
        // children.
        inflater.inflate(R.layout.view_oos_check_cell, this, true);
        mItemCodeTextView = (TextView) findViewById(R.id.oos_check_item_code);
        mItemNameTextView = (TextView) findViewById(R.id.oos_check_item_name);
        mAnswerTextView = (TextView) findViewById(R.id.oossp);
    }

    public void parseData(OOSCheckListData data) {
        mItemCodeTextView.setText(data.getItemCode());
        mItemNameTextView.setText(data.getItemName());
        // Every call overwrites all three texts, so a recycled cell shows only the new row; an
        // empty answer clears the previous one.
        mAnswerTextView.setText(data.getAnswer());
    }
}
