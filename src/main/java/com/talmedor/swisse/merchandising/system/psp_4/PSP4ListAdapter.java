package com.talmedor.swisse.merchandising.system.psp_4;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;

/**
 * Expandable list of PSP4 items grouped by sheet name, in the order the sheets first appear.
 * Positions refer to the groups left by the last keyword filter.
 */
public class PSP4ListAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private ArrayList<PSP4ListGroup> mGroups = new ArrayList<>();
    private ArrayList<PSP4ListGroup> mFilteredGroups = new ArrayList<>();

    public PSP4ListAdapter(Context context, ArrayList<PSP4ListData> psp4s) {
        mContext = context;
        updateDataSet(psp4s);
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
        PSP4CellView cellView = (convertView != null) ? (PSP4CellView) convertView
                : new PSP4CellView(mContext);
        cellView.parseData((PSP4ListData) getChild(groupPosition, childPosition));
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
        PSP4GroupView groupView = (convertView != null) ? (PSP4GroupView) convertView
                : new PSP4GroupView(mContext);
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
    public void updateDataSet(ArrayList<PSP4ListData> psp4s) {
        mGroups = new ArrayList<>();
        for (PSP4ListData psp4 : psp4s) {
            PSP4ListGroup group = null;
            for (PSP4ListGroup existing : mGroups) {
                if (existing.getName().equals(psp4.getSheetName())) {
                    group = existing;
                    break;
                }
            }
            if (group == null) {
                group = new PSP4ListGroup(psp4.getSheetName());
                mGroups.add(group);
            }
            group.addChild(psp4);
        }
        mFilteredGroups = mGroups;
    }

    public void updateDisplayWithKeyword(String keyword) {
        mFilteredGroups = new ArrayList<>();
        for (PSP4ListGroup group : mGroups) {
            group.filterChildrenWithKeyword(keyword);
            if (group.getChildrenCount() > 0) {
                mFilteredGroups.add(group);
            }
        }
        notifyDataSetChanged();
    }
}
