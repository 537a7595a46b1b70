/*
 * Draws the header row of one area group by inflating view_store_group into itself and caching the
 * name, count and indicator views. setGroup fills the texts, and onExpand and onCollapse swap the
 * indicator image. These calls only change what is displayed and keep no expanded state of their
 * own.
 */
package com.talmedor.swisse.merchandising.system.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.swisse.merchandising.system.R;

/**
 * Header row for one area group: the area name, its number of stores and an expand/collapse
 * indicator, inflated from view_store_group.
 */
public class StoreGroupView extends RelativeLayout {
    private TextView mAreaNameTextView;
    private TextView mNoOfStoreTextView;
    private ImageView mGroupIndicator;

    public StoreGroupView(Context context) {
        super(context);
        setupView();
    }

    public void setGroup(String areaName, int noOfStore) {
        mAreaNameTextView.setText(areaName);
        // Joins the localized label with the count, giving the label followed by ": 5" for five
        // stores.
        mNoOfStoreTextView.setText(getResources().getString(R.string.NO_OF_STORE) + ": " + noOfStore);
    }

    /**
     * Only swaps the image; whoever tracks the group's expanded state must call onExpand or
     * onCollapse to keep it in step.
     */
    public void onExpand() {
        mGroupIndicator.setImageResource(R.drawable.group_expand);
    }

    public void onCollapse() {
        mGroupIndicator.setImageResource(R.drawable.group_hide);
    }

    private void setupView() {
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this layout makes the inflated views children of the header, so the lookups
        // below find them.
        inflater.inflate(R.layout.view_store_group, this, true);

        mAreaNameTextView = (TextView) findViewById(R.id.store_group_area_name);
        mNoOfStoreTextView = (TextView) findViewById(R.id.store_group_no_text);
        mGroupIndicator = (ImageView) findViewById(R.id.store_group_indicator);
    }
}
