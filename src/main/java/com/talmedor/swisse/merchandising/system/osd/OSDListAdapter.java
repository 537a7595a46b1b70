package com.talmedor.swisse.merchandising.system.osd;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.talmedor.swisse.merchandising.system.manager.AppManager;

import java.util.ArrayList;

/**
 * OSD rows grouped by sheet, in the order the sheets first appear. Positions refer to the groups
 * and rows left by the last keyword filter.
 */
public class OSDListAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private OSDFragment.CellCapturePictureListener mCapturePictureListener;
    private ArrayList<Group> mGroups = new ArrayList<>();
    private ArrayList<Group> mFilteredGroups = new ArrayList<>();

    public OSDListAdapter(Context context, OSDFragment.CellCapturePictureListener capturePictureListener) {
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
        OSDCellView cellView;
        if (convertView != null) {
            cellView = (OSDCellView) convertView;
        } else {
            cellView = new OSDCellView(mContext);
            cellView.setCapturePictureListener(mCapturePictureListener);
        }
        cellView.parseData((OSDListData) getChild(groupPosition, childPosition));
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
        OSDGroupView groupView;
        if (convertView != null) {
            groupView = (OSDGroupView) convertView;
        } else {
            groupView = new OSDGroupView(mContext);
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
    public void updateDataSet(ArrayList<OSDListData> osds) {
        mGroups = new ArrayList<>();
        for (OSDListData osd : osds) {
            Group found = null;
            for (Group group : mGroups) {
                if (group.mSheetName.equals(osd.getSheetName())) {
                    found = group;
                    break;
                }
            }
            if (found == null) {
                found = new Group(osd.getSheetName());
                mGroups.add(found);
            }
            found.mChildren.add(osd);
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
            for (OSDListData osd : group.mChildren) {
                if (osd.isMatchKeyword(keyword)) {
                    group.mFilteredChildren.add(osd);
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
        private ArrayList<OSDListData> mChildren = new ArrayList<>();
        private ArrayList<OSDListData> mFilteredChildren = mChildren;

        private Group(String sheetName) {
            mSheetName = sheetName;
        }
    }
}
