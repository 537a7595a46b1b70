package com.talmedor.swisse.merchandising.system.psp_4;

import java.util.ArrayList;

/**
 * One sheet's PSP4 items. Callers see the filtered children, which start as all of them.
 */
public class PSP4ListGroup {
    private String mName;
    private ArrayList<PSP4ListData> mChildren = new ArrayList<>();
    private ArrayList<PSP4ListData> mFilteredChildren = mChildren;

    public PSP4ListGroup(String name) {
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

    public void addChild(PSP4ListData child) {
        mChildren.add(child);
    }

    public void filterChildrenWithKeyword(String keyword) {
        mFilteredChildren = new ArrayList<>();
        for (PSP4ListData data : mChildren) {
            if (data.isMatchKeyword(keyword)) {
                mFilteredChildren.add(data);
            }
        }
    }
}
