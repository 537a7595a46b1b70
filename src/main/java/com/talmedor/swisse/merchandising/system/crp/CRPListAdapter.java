package com.talmedor.swisse.merchandising.system.crp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.talmedor.swisse.merchandising.system.manager.AppManager;

import java.util.ArrayList;

/**
 * CRP rows grouped by sheet, in the order the sheets first appear. Positions refer to the groups
 * and rows left by the last keyword filter.
 */
public class CRPListAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private CRPFragment.CellCapturePictureListener mCapturePictureListener;
    private ArrayList<Group> mGroups = new ArrayList<>();
    private ArrayList<Group> mFilteredGroups = new ArrayList<>();

    public CRPListAdapter(Context context, CRPFragment.CellCapturePictureListener capturePictureListener) {
        mContext = context;
        mCapturePictureListener = capturePictureListener;
    }

    public Object getChild(int groupPosition, int childPosition) {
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
        CRPCellView cellView;
        if (convertView != null) {
            cellView = (CRPCellView) convertView;
        } else {
            cellView = new CRPCellView(mContext);
            cellView.setCapturePictureListener(mCapturePictureListener);
        }
        cellView.parseData((CRPListData) getChild(groupPosition, childPosition));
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
        CRPGroupView groupView;
        if (convertView != null) {
            groupView = (CRPGroupView) convertView;
        } else {
            groupView = new CRPGroupView(mContext);
        }
        groupView.setGroupTitle(mFilteredGroups.get(groupPosition).mSheetName);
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

    // rows can't be answered in preview mode
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return !AppManager.getInstance(mContext).isPreview();
    }

    /**
     * Regroups the rows and drops any keyword filter; does not call notifyDataSetChanged.
     */
    public void updateDataSet(ArrayList<CRPListData> crps) {
        mGroups = new ArrayList<>();
        for (CRPListData crp : crps) {
            Group found = null;
            for (Group group : mGroups) {
                if (group.mSheetName.equals(crp.getSheetName())) {
                    found = group;
                    break;
                }
            }
            if (found == null) {
                found = new Group(crp.getSheetName());
                mGroups.add(found);
            }
            found.mChildren.add(crp);
        }
        mFilteredGroups = mGroups;
    }

    /**
     * Keeps the rows matching keyword, and the groups left with at least one row.
     */
    public void updateDisplayWithKeyword(String keyword) {
        mFilteredGroups = new ArrayList<>();
        for (Group group : mGroups) {
            group.mFilteredChildren = new ArrayList<>();
            for (CRPListData crp : group.mChildren) {
                if (crp.isMatchKeyword(keyword)) {
                    group.mFilteredChildren.add(crp);
                }
            }
            if (!group.mFilteredChildren.isEmpty()) {
                mFilteredGroups.add(group);
            }
        }
        notifyDataSetChanged();
    }

    private static class Group {
        private String mSheetName;
        private ArrayList<CRPListData> mChildren = new ArrayList<>();
        private ArrayList<CRPListData> mFilteredChildren = mChildren;

        private Group(String sheetName) {
            mSheetName = sheetName;
        }
    }
}
