/*
 * An area name with its stores and a keyword-filtered subset of them; counts and index lookups
 * read the subset, so once a filter has run, stores added later stay hidden until the next filter.
 */
package com.talmedor.swisse.merchandising.system.store;

import java.util.ArrayList;

/**
 * Holds one area's stores. Callers only see mFilteredChildren, which starts as the same list
 * object as mChildren.
 */
public class StoreListGroup {
    private String mAreaName;

    protected ArrayList<StoreListData> mChildren;
    protected ArrayList<StoreListData> mFilteredChildren;

    public StoreListGroup(String areaName, ArrayList<StoreListData> children) {
        mAreaName = areaName;
        // The caller's list is kept, not copied, so the caller's later changes to it reach this
        // group.
        mChildren = children;
        mFilteredChildren = children;
    }

    public String getAreaName() {
        return mAreaName;
    }

    public int getChildrenCount() {
        return mFilteredChildren.size();
    }

    public Object getChild(int index) {
        return mFilteredChildren.get(index);
    }

    /**
     * Until the first filter, both fields are one list, so the new store shows at once.
     */
    public void addChild(StoreListData child) {
        mChildren.add(child);
    }

    public boolean isMatchGroup(String areaName) {
        return mAreaName.equals(areaName);
    }

    public void filterChildrenWithKeyword(String keyword) {
        mFilteredChildren = new ArrayList<>();

        for (StoreListData data : mChildren) {
            if (data.isMatchKeyword(keyword)) {
                mFilteredChildren.add(data);
            }
        }
    }
}
