/*
 * Shows one group header row in the item-price list: a title and an indicator icon, both taken
 * from an inflated layout. The list adapter creates or reuses this view, sets the title with
 * setGroupTitle, and calls onExpand or onCollapse on every bind to match the group's current
 * state.
 */
package com.talmedor.swisse.merchandising.system.item_price;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.swisse.merchandising.system.R;

public class ItemPriceGroupView extends RelativeLayout {
    private TextView mGroupTitleTextView;
    private ImageView mGroupIndicator;

    public ItemPriceGroupView(Context context) {
        super(context);
        setupView();
    }

    public TextView getGroupTitleTextView() {
        return mGroupTitleTextView;
    }

    public void setGroupTitle(String groupTitle) {
        mGroupTitleTextView.setText(groupTitle);
    }

    public ImageView getGroupIndicator() {
        return mGroupIndicator;
    }

    /**
     * The adapter calls this or onCollapse on every bind, because a reused view keeps whatever
     * icon it showed last.
     */
    public void onExpand() {
        mGroupIndicator.setImageResource(R.drawable.group_expand);
    }

    public void onCollapse() {
        mGroupIndicator.setImageResource(R.drawable.group_hide);
    }

    /**
     * Passing attachToRoot true makes the layout's views children of this view, so the lookups
     * below find them; the constructor runs this first, before any setter can touch these fields.
     */
    private void setupView() {
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_task_group, this, true);

        mGroupTitleTextView = (TextView) findViewById(R.id.task_group_title);
        mGroupIndicator = (ImageView) findViewById(R.id.task_group_indicator);
    }
}
