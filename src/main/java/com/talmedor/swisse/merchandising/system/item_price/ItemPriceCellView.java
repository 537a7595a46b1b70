/*
 * Builds one price row by inflating view_item_price_cell into this RelativeLayout and then filling
 * its four text views from an ItemPriceListData in parseData. The constructor runs setupView, so
 * the views exist before any parseData call.
 */
package com.talmedor.swisse.merchandising.system.item_price;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.swisse.merchandising.system.R;

/**
 * Read-only row that shows one ItemPriceListData.
 */
public class ItemPriceCellView extends RelativeLayout {
    private TextView mItemCodeTextView;
    private TextView mItemNameTextView;
    private TextView mPriceTextView;
    private TextView mRemarkTextView;

    public ItemPriceCellView(Context context) {
        super(context);
        setupView();
    }

    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with true makes the inflated layout a child of this view, so the
        // findViewById calls below search it.
        inflater.inflate(R.layout.view_item_price_cell, this, true);

        mItemCodeTextView = (TextView) findViewById(R.id.item_price_cell_item_code);
        mItemNameTextView = (TextView) findViewById(R.id.item_price_cell_item_name);
        mPriceTextView = (TextView) findViewById(R.id.item_price_cell_price);
        mRemarkTextView = (TextView) findViewById(R.id.item_price_cell_remark);
    }

    public void parseData(ItemPriceListData data) {
        mItemCodeTextView.setText(data.getItemCode());
        mItemNameTextView.setText(data.getItemName());
        // An empty price stays blank rather than showing a bare "$"; for example, a price of
        // "12.50" displays as "$12.50".
        mPriceTextView.setText(data.getPrice().isEmpty() ? "" : "$" + data.getPrice());
        mRemarkTextView.setText(data.getRemark());
    }
}
