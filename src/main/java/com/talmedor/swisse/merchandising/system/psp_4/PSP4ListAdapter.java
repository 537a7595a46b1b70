/*
 * Feeds PSP4ListData rows into the sheet-grouped expandable list. The grouping and keyword
 * filtering it inherits come from SheetListAdapter, and only the child cell is built here.
 */
package com.talmedor.swisse.merchandising.system.psp_4;

import android.content.Context;
import android.view.View;

import com.talmedor.swisse.merchandising.system.common.SheetListAdapter;

import java.util.ArrayList;

/**
 * Expandable list of PSP4 items grouped by sheet name.
 */
public class PSP4ListAdapter extends SheetListAdapter<PSP4ListData> {
    public PSP4ListAdapter(Context context, ArrayList<PSP4ListData> psp4s) {
        super(context);
        updateDataSet(psp4s);
    }

    @Override
    protected View getCellView(PSP4ListData psp4, View convertView) {
        // Reuses a recycled cell when the list offers one, which assumes each view handed back
        // here is a PSP4CellView; the cell is refilled with the row's data on every call.
        PSP4CellView cellView = (convertView != null) ? (PSP4CellView) convertView
                : new PSP4CellView(mContext);
        cellView.parseData(psp4);
        return cellView;
    }
}
