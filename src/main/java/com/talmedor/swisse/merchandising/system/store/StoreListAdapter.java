/*
 * Shows stores as an expandable list with one group per area name, and narrows it by keyword.
 * updateDataSet builds StoreListGroup objects with groupStores and shows all of them.
 * updateDisplayWithKeyword has each group filter its own children and keeps only the groups left
 * with a match. Both lists share the same group objects, so a filter changes what every group
 * reports until the next updateDataSet replaces them. Each method that reads data indexes
 * mFilteredStoreGroups, so its positions are the ones on screen.
 */
package com.talmedor.swisse.merchandising.system.store;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;

/**
 * Expandable list of stores grouped by area name. Every position refers to the filtered groups,
 * which start as the full grouping.
 */
public class StoreListAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    /**
     * mStoreGroups holds every group for the current data. mFilteredStoreGroups is either that
     * same list object or a new list holding only the groups with at least one keyword match.
     */
    private ArrayList<StoreListGroup> mStoreGroups = new ArrayList<>();
    private ArrayList<StoreListGroup> mFilteredStoreGroups = new ArrayList<>();

    public StoreListAdapter(Context context, ArrayList<StoreListData> stores) {
        super();
        mContext = context;
        updateDataSet(stores);
    }

    public Object getChild(int groupPosition, int childPosition) {
        return mFilteredStoreGroups.get(groupPosition).getChild(childPosition);
    }

    /**
     * Ids are plain positions. Positions shift whenever the keyword filter changes, which agrees
     * with hasStableIds returning false.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public int getChildrenCount(int groupPosition) {
        return mFilteredStoreGroups.get(groupPosition).getChildrenCount();
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        StoreCellView cellView;

        // A reused view is cast without a check, so convertView is assumed to be a StoreCellView
        // made by this method; group views below follow the same rule.
        if (convertView != null) {
            cellView = (StoreCellView) convertView;
        } else {
            cellView = new StoreCellView(mContext);
        }
        cellView.parseData((StoreListData) getChild(groupPosition, childPosition));

        return cellView;
    }

    public Object getGroup(int groupPosition) {
        return mFilteredStoreGroups.get(groupPosition);
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public int getGroupCount() {
        return mFilteredStoreGroups.size();
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        StoreGroupView groupView;

        if (convertView != null) {
            groupView = (StoreGroupView) convertView;
        } else {
            groupView = new StoreGroupView(mContext);
        }
        StoreListGroup group = mFilteredStoreGroups.get(groupPosition);
        groupView.setGroup(group.getAreaName(), group.getChildrenCount());

        // Views are reused across groups, so the expanded or collapsed look is set on every call,
        // not only on new views.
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
        return true;
    }

    /**
     * Both lists are replaced by a fresh grouping, so any keyword filter is dropped.
     */
    public void updateDataSet(ArrayList<StoreListData> stores) {
        mStoreGroups = groupStores(stores);
        mFilteredStoreGroups = mStoreGroups;
        notifyDataSetChanged();
    }

    /**
     * Groups stores by area name, in the order each area first appears.
     */
    private ArrayList<StoreListGroup> groupStores(ArrayList<StoreListData> stores) {
        ArrayList<StoreListGroup> storeGroups = new ArrayList<>();

        for (StoreListData store : stores) {
            boolean isFound = false;
            for (StoreListGroup group : storeGroups) {
                // A store joins the first group whose area name is equal. addChild appends to the
                // group's full list, which before any filter is the same object as its visible
                // list, so the count includes the new store. Example: areas North, South, North
                // give two groups, North with two stores and then South with one.
                if (group.isMatchGroup(store.getAreaName())) {
                    group.addChild(store);
                    isFound = true;
                    break;
                }
            }

            if (!isFound) {
                ArrayList<StoreListData> newStores = new ArrayList<>();
                newStores.add(store);
                storeGroups.add(new StoreListGroup(store.getAreaName(), newStores));
            }
        }

        return storeGroups;
    }

    /**
     * Each group filters its own children in place. Only groups with at least one match are kept.
     */
    public void updateDisplayWithKeyword(String keyword) {
        mFilteredStoreGroups = new ArrayList<>();

        for (StoreListGroup group : mStoreGroups) {
            // The group's visible children are replaced, so a group left out here still holds an
            // empty visible list. Passing an empty keyword refills every group, since each store
            // contains the empty string.
            group.filterChildrenWithKeyword(keyword);
            if (group.getChildrenCount() > 0) {
                mFilteredStoreGroups.add(group);
            }
        }

        notifyDataSetChanged();
    }
}
