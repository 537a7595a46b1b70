package com.talmedor.swisse.merchandising.system.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.talmedor.swisse.merchandising.system.oos_check.OOSCheckGroupView;

import java.util.ArrayList;

/**
 * Task rows grouped by sheet name, in the order the sheets first appear. Positions refer to the
 * groups and rows left by the last keyword filter. Subclasses make the cell views.
 */
public abstract class SheetListAdapter<T extends SheetListAdapter.Row> extends BaseExpandableListAdapter {
    protected Context mContext;
    private ArrayList<Group<T>> mGroups = new ArrayList<>();
    private ArrayList<Group<T>> mFilteredGroups = new ArrayList<>();

    public SheetListAdapter(Context context) {
        mContext = context;
    }

    // the cell showing row, reusing convertView when it isn't null
    protected abstract View getCellView(T row, View convertView);

    public T getChild(int groupPosition, int childPosition) {
        return mFilteredGroups.get(groupPosition).mFilteredChildren.get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public int getChildrenCount(int groupPosition) {
        return mFilteredGroups.get(groupPosition).mFilteredChildren.size();
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        return getCellView(getChild(groupPosition, childPosition), convertView);
    }

    public Group<T> getGroup(int groupPosition) {
        return mFilteredGroups.get(groupPosition);
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public int getGroupCount() {
        return mFilteredGroups.size();
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        OOSCheckGroupView groupView = (convertView != null) ? (OOSCheckGroupView) convertView
                : new OOSCheckGroupView(mContext);
        groupView.setGroupTitle(getGroup(groupPosition).getName());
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
     * Regroups the rows and drops any keyword filter; the caller notifies the change.
     */
    public void updateDataSet(ArrayList<T> rows) {
        mGroups = new ArrayList<>();
        for (T row : rows) {
            Group<T> found = null;
            for (Group<T> group : mGroups) {
                if (group.mName.equals(row.getSheetName())) {
                    found = group;
                    break;
                }
            }
            if (found == null) {
                found = new Group<>(row.getSheetName());
                mGroups.add(found);
            }
            found.mChildren.add(row);
        }
        mFilteredGroups = mGroups;
    }

    /**
     * Keeps the rows matching keyword, and the groups left with at least one row.
     */
    public void updateDisplayWithKeyword(String keyword) {
        mFilteredGroups = new ArrayList<>();
        for (Group<T> group : mGroups) {
            group.mFilteredChildren = new ArrayList<>();
            for (T row : group.mChildren) {
                if (row.isMatchKeyword(keyword)) {
                    group.mFilteredChildren.add(row);
                }
            }
            if (!group.mFilteredChildren.isEmpty()) {
                mFilteredGroups.add(group);
            }
        }
        notifyDataSetChanged();
    }

    public interface Row {
        String getSheetName();
        boolean isMatchKeyword(String keyword);
    }

    // one sheet's rows; the filtered ones start as all of them
    public static class Group<T> {
        private String mName;
        private ArrayList<T> mChildren = new ArrayList<>();
        private ArrayList<T> mFilteredChildren = mChildren;

        private Group(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }
}
