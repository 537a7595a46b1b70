/*
 * Supplies CRPCellView rows for the sheet-grouped CRP list and blocks row taps in preview mode.
 */
package com.talmedor.swisse.merchandising.system.crp;

import android.content.Context;
import android.view.View;

import com.talmedor.swisse.merchandising.system.common.SheetListAdapter;
import com.talmedor.swisse.merchandising.system.manager.AppManager;

/**
 * CRP rows grouped by sheet; each new cell gets the capture listener.
 */
public class CRPListAdapter extends SheetListAdapter<CRPListData> {
    /**
     * Given only to cells created here; a reused cell keeps the listener it was created with.
     */
    private CRPFragment.CellCapturePictureListener mCapturePictureListener;

    public CRPListAdapter(Context context, CRPFragment.CellCapturePictureListener capturePictureListener) {
        super(context);
        mCapturePictureListener = capturePictureListener;
    }

    @Override
    protected View getCellView(CRPListData crp, View convertView) {
        CRPCellView cellView;
        if (convertView != null) {
            // Any recycled view is taken to be a CRPCellView, as every view made here is.
            cellView = (CRPCellView) convertView;
        } else {
            cellView = new CRPCellView(mContext);
            cellView.setCapturePictureListener(mCapturePictureListener);
        }
        // Rebinds every time, so a reused cell shows this row's data and photo.
        cellView.parseData(crp);
        return cellView;
    }

    // rows can't be answered in preview mode
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Checked on each call, so a change of preview mode applies on the next tap.
        return !AppManager.getInstance(mContext).isPreview();
    }
}
