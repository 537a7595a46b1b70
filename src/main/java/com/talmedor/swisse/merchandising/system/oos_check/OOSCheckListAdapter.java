/*
 * Supplies OOSCheckListData rows to the generic SheetListAdapter and provides the cell view and
 * the selectability rule for each child.
 */
package com.talmedor.swisse.merchandising.system.oos_check;

import android.content.Context;
import android.view.View;

import com.talmedor.swisse.merchandising.system.common.SheetListAdapter;
import com.talmedor.swisse.merchandising.system.manager.AppManager;

import java.util.ArrayList;

/**
 * Expandable list of OOS items grouped by sheet name.
 */
public class OOSCheckListAdapter extends SheetListAdapter<OOSCheckListData> {
    public OOSCheckListAdapter(Context context, ArrayList<OOSCheckListData> oosChecks) {
        super(context);
        // Rows are loaded through updateDataSet, so construction and later reloads take the same
        // path.
        updateDataSet(oosChecks);
    }

    @Override
    protected View getCellView(OOSCheckListData oosCheck, View convertView) {
        // Reuses convertView when the list offers one, casting it to OOSCheckCellView, and rebinds
        // it to the new row.
        OOSCheckCellView cellView = (convertView != null) ? (OOSCheckCellView) convertView
                : new OOSCheckCellView(mContext);
        cellView.parseData(oosCheck);
        return cellView;
    }

    // rows can't be answered in preview mode
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return !AppManager.getInstance(mContext).isPreview();
    }
}
