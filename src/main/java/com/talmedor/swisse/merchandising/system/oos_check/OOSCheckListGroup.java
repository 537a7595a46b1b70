package com.talmedor.swisse.merchandising.system.oos_check;

import java.util.ArrayList;

/**
 * One sheet's OOS items. Callers see the filtered children, which start as all of them.
 */
public class OOSCheckListGroup {
    private String mName;
    private ArrayList<OOSCheckListData> mChildren = new ArrayList<>();
    private ArrayList<OOSCheckListData> mFilteredChildren = mChildren;

    public OOSCheckListGroup(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public int getChildrenCount() {
        return mFilteredChildren.size();
    }

    public Object getChild(int index) {
        return mFilteredChildren.get(index);
    }

    public void addChild(OOSCheckListData child) {
        mChildren.add(child);
    }

    public void filterChildrenWithKeyword(String keyword) {
        mFilteredChildren = new ArrayList<>();
        for (OOSCheckListData data : mChildren) {
            if (data.isMatchKeyword(keyword)) {
                mFilteredChildren.add(data);
            }
        }
    }
}
