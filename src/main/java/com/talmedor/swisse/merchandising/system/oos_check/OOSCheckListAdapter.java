package com.talmedor.swisse.merchandising.system.oos_check;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;

/**
 * Expandable list of OOS items grouped by sheet name, in the order the sheets first appear.
 * Positions refer to the groups left by the last keyword filter.
 */
public class OOSCheckListAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private ArrayList<OOSCheckListGroup> mGroups = new ArrayList<>();
    private ArrayList<OOSCheckListGroup> mFilteredGroups = new ArrayList<>();

    public OOSCheckListAdapter(Context context, ArrayList<OOSCheckListData> oosChecks) {
        mContext = context;
        updateDataSet(oosChecks);
    }

    public Object getChild(int groupPosition, int childPosition) {
        return mFilteredGroups.get(groupPosition).getChild(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public int getChildrenCount(int groupPosition) {
        return mFilteredGroups.get(groupPosition).getChildrenCount();
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        OOSCheckCellView cellView = (convertView != null) ? (OOSCheckCellView) convertView
                : new OOSCheckCellView(mContext);
        cellView.parseData((OOSCheckListData) getChild(groupPosition, childPosition));
        return cellView;
    }

    public Object getGroup(int groupPosition) {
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
        groupView.setGroupTitle(mFilteredGroups.get(groupPosition).getName());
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
    public void updateDataSet(ArrayList<OOSCheckListData> oosChecks) {
        mGroups = new ArrayList<>();
        for (OOSCheckListData oosCheck : oosChecks) {
            OOSCheckListGroup group = null;
            for (OOSCheckListGroup existing : mGroups) {
                if (existing.getName().equals(oosCheck.getSheetName())) {
                    group = existing;
                    break;
                }
            }
            if (group == null) {
                group = new OOSCheckListGroup(oosCheck.getSheetName());
                mGroups.add(group);
            }
            group.addChild(oosCheck);
        }
        mFilteredGroups = mGroups;
    }

    public void updateDisplayWithKeyword(String keyword) {
        mFilteredGroups = new ArrayList<>();
        for (OOSCheckListGroup group : mGroups) {
            group.filterChildrenWithKeyword(keyword);
            if (group.getChildrenCount() > 0) {
                mFilteredGroups.add(group);
            }
        }
        notifyDataSetChanged();
    }
}
