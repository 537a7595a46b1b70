/*
 * Shows one store as a list row by inflating view_store_cell into itself and caching its four text
 * views. parseData writes a store's code, channel name, address and phone into those views, so one
 * cell can be refilled for any store.
 */
package com.talmedor.swisse.merchandising.system.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.swisse.merchandising.system.R;

/**
 * One store row: store code, channel, address and phone, inflated from view_store_cell.
 */
public class StoreCellView extends RelativeLayout {
    private TextView mStoreCodeTextView;
    private TextView mChannelTextView;
    private TextView mAddressTextView;
    private TextView mPhoneTextView;

    public StoreCellView(Context context) {
        super(context);
        setupView();
    }

    /**
     * Sets every field on each call, so a reused cell never keeps text from the store it showed
     * before.
     */
    public void parseData(StoreListData store) {
        mStoreCodeTextView.setText(store.getStoreCode());
        mChannelTextView.setText(store.getChannelName());
        mAddressTextView.setText(store.getAddress());
        mPhoneTextView.setText(store.getPhone());
    }

    private void setupView() {
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this layout makes the inflated views children of the cell, so the
        // findViewById calls below find them.
        inflater.inflate(R.layout.view_store_cell, this, true);

        mStoreCodeTextView = (TextView) findViewById(R.id.store_cell_store_code);
        mChannelTextView = (TextView) findViewById(R.id.store_cell_channel_text);
        mAddressTextView = (TextView) findViewById(R.id.store_cell_address_text);
        mPhoneTextView = (TextView) findViewById(R.id.store_cell_phone_text);
    }
}
