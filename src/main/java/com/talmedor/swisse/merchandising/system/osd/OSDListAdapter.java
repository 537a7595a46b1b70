/*
 * Supplies the child cells of the sheet-grouped OSD list: getCellView binds each OSDListData row
 * to an OSDCellView, and isChildSelectable turns off row selection while the app is in preview.
 */
package com.talmedor.swisse.merchandising.system.osd;

import android.content.Context;
import android.view.View;

import com.talmedor.swisse.merchandising.system.common.SheetListAdapter;
import com.talmedor.swisse.merchandising.system.manager.AppManager;

/**
 * OSD rows grouped by sheet; each new cell gets the capture listener.
 */
public class OSDListAdapter extends SheetListAdapter<OSDListData> {
    private OSDFragment.CellCapturePictureListener mCapturePictureListener;

    public OSDListAdapter(Context context, OSDFragment.CellCapturePictureListener capturePictureListener) {
        super(context);
        mCapturePictureListener = capturePictureListener;
    }

    @Override
    protected View getCellView(OSDListData osd, View convertView) {
        OSDCellView cellView;
        // A reused cell got the capture listener when it was created, so only new cells are wired
        // here; the cast relies on every recycled view being an OSDCellView.
        if (convertView != null) {
            cellView = (OSDCellView) convertView;
        } else {
            cellView = new OSDCellView(mContext);
            cellView.setCapturePictureListener(mCapturePictureListener);
        }
        cellView.parseData(osd);
        return cellView;
    }

    // rows can't be answered in preview mode
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return !AppManager.getInstance(mContext).isPreview();
    }
}
