/*
 * Backs an expandable list of item prices grouped by brand. Construction or updateDataSet groups
 * the flat item list into ItemPriceListGroup objects. updateDisplayWithKeyword narrows each
 * group's children and hides groups left empty. All getters read only the filtered group list, so
 * positions the list view passes in index that list. Group header views are ItemPriceGroupView and
 * child rows are ItemPriceCellView, each reused when the list hands back a view.
 */
package com.talmedor.swisse.merchandising.system.item_price;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.talmedor.swisse.merchandising.system.manager.AppManager;

import java.util.ArrayList;

public class ItemPriceListAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    /**
     * Every brand group built from the last data set; filtering never removes groups from here, so
     * a broader keyword can bring them back.
     */
    private ArrayList<ItemPriceListGroup> mItemPriceGroups = new ArrayList<>();
    /**
     * The groups currently shown, which is the same list object as the full one until a keyword
     * filter runs.
     */
    private ArrayList<ItemPriceListGroup> mFilteredItemPriceGroups = new ArrayList<>();

    public ItemPriceListAdapter(Context context, ArrayList<ItemPriceListData> itemPrices) {
        super();
        mContext = context;
        updateDataSet(itemPrices);
    }

    public Object getChild(int groupPosition, int childPosition) {
        return mFilteredItemPriceGroups.get(groupPosition).getChild(childPosition);
    }

    /**
     * The child position is unique only within its group, which is enough since hasStableIds
     * returns false.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public int getChildrenCount(int groupPosition) {
        return mFilteredItemPriceGroups.get(groupPosition).getChildrenCount();
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ItemPriceCellView cellView;

        // A recycled view is cast without checking, so it must be a view this adapter created for
        // a child row.
        if (convertView != null) {
            cellView = (ItemPriceCellView) convertView;
        } else {
            cellView = new ItemPriceCellView(mContext);
        }

        ItemPriceListData itemPrice =
                (ItemPriceListData)mFilteredItemPriceGroups.get(groupPosition).getChild(childPosition);
        cellView.parseData(itemPrice);

        return cellView;
    }

    public Object getGroup(int groupPosition) {
        return mFilteredItemPriceGroups.get(groupPosition);
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public int getGroupCount() {
        return mFilteredItemPriceGroups.size();
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ItemPriceGroupView groupView;

        if (convertView != null) {
            groupView = (ItemPriceGroupView) convertView;
        } else {
            groupView = new ItemPriceGroupView(mContext);
        }
        String title = mFilteredItemPriceGroups.get(groupPosition).getName();
        groupView.setGroupTitle(title);

        if (isExpanded) {
            groupView.onExpand();
        } else {
            groupView.onCollapse();
        }

        return groupView;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows cannot be selected while AppManager reports preview mode.
        return !AppManager.getInstance(mContext).isPreview();
    }

    /**
     * The new groups start unfiltered, and this method does not itself call notifyDataSetChanged.
     */
    public void updateDataSet(ArrayList<ItemPriceListData> itemPrices) {
        mItemPriceGroups = groupTask(itemPrices);
        mFilteredItemPriceGroups = mItemPriceGroups;
    }

    /**
     * Groups by brand id in order of first appearance, with a linear scan of the existing groups
     * for each item; for example, items with brand ids 7, 3, 7 give two groups, 7 holding the
     * first and third items and 3 holding the second. A group's name comes from the first item
     * with that id.
     */
    private ArrayList<ItemPriceListGroup> groupTask(ArrayList<ItemPriceListData> itemPrices) {
        ArrayList<ItemPriceListGroup> taskGroups = new ArrayList<>();

        for (ItemPriceListData itemPrice : itemPrices) {
            int brandId = itemPrice.getBrandId();
            String brandName = itemPrice.getBrandName();
            boolean isFound = false;
            for (ItemPriceListGroup group : taskGroups) {
                if (group.isMatchGroup(brandId)) {
                    group.addChild(itemPrice);
                    isFound = true;
                    break;
                }
            }

            if (!isFound) {
                ArrayList<ItemPriceListData> newItemPrices = new ArrayList<>();
                newItemPrices.add(itemPrice);
                ItemPriceListGroup group = new ItemPriceListGroup(brandId, brandName, newItemPrices);
                taskGroups.add(group);
            }
        }

        return taskGroups;
    }

    /**
     * Each group filters its own children in place from its full list, so the result depends only
     * on this keyword and not on earlier ones. A group with no matches is left out of the shown
     * list. A null keyword would throw once any item is checked.
     */
    public void updateDisplayWithKeyword(String keyword) {
        mFilteredItemPriceGroups = new ArrayList<>();

        for (ItemPriceListGroup group : mItemPriceGroups) {
            group.filterChildrenWithKeyword(keyword);
            if (group.getChildrenCount() > 0) {
                mFilteredItemPriceGroups.add(group);
            }
        }

        notifyDataSetChanged();
    }
}
