/*
 * A read-only row that shows one PSP4ListData item. parseData keeps the item, which
 * getProcessingData returns, and pushes each field into its TextView. Suggested price, ODS and FDS
 * are left blank when empty or numerically zero, and otherwise shown with a "$" prefix, ODS and
 * FDS through format string resources. Price, ODS price, FDS price and remark are set to GONE when
 * empty. Every string passed in must be non-null, and suggested price, ODS and FDS must parse as
 * floats when non-empty.
 */
package com.talmedor.swisse.merchandising.system.psp_4;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.swisse.merchandising.system.R;

import java.util.Locale;

public class PSP4CellView extends RelativeLayout {

    private TextView mItemCodeTextView;
    private TextView mItemNameTextView;
    private TextView mSuggestedPriceTextView;
    private TextView mOdsTextView;
    private TextView mFdsTextView;
    private TextView mPriceTextView;
    private TextView mOdsPriceTextView;
    private TextView mFdsPriceTextView;
    private TextView mRemarkTextView;

    private PSP4ListData mProcessData;

    public PSP4CellView(Context context) {
        super(context);
        setupView();
    }

    public TextView getItemCodeTextView() {
        return mItemCodeTextView;
    }

    public void setItemCode(String itemCode) {
        mItemCodeTextView.setText(itemCode);
    }

    public TextView getItemNameTextView() {
        return mItemNameTextView;
    }

    public void setItemName(String itemName) {
        mItemNameTextView.setText(itemName);
    }

    public TextView getSuggestedPriceTextView() {
        return mSuggestedPriceTextView;
    }

    public void setSuggestedPrice(String suggestedPrice) {
        // Clearing first means a zero or empty value leaves no text from an earlier item behind.
        mSuggestedPriceTextView.setText("");
        // The empty check comes first because Float.parseFloat("") throws NumberFormatException;
        // other non-numeric text also throws. Example: "0.00" parses to 0f and stays blank, while
        // "12.9" shows "$12.9".
        if (!suggestedPrice.isEmpty() && Float.parseFloat(suggestedPrice) != 0f) {
            mSuggestedPriceTextView.setText("$" + suggestedPrice);
        }
    }

    public TextView getOdsTextView() {
        return mOdsTextView;
    }

    public void setOds(String ods) {
        mOdsTextView.setText("");
        // Same rule as the suggested price: empty or zero stays blank, otherwise the ODS format
        // resource is filled.
        if (!ods.isEmpty() && Float.parseFloat(ods) != 0f) {
            mOdsTextView.setText(getFormattedODSString(ods));
        }

    }

    public TextView getFdsTextView() {
        return mFdsTextView;
    }

    public void setFds(String fds) {
        mFdsTextView.setText("");
        // Same empty-or-zero rule as setOds, using the FDS format resource.
        if (!fds.isEmpty() && Float.parseFloat(fds) != 0f) {
            mFdsTextView.setText(getFormattedFDSString(fds));
        }
    }

    public TextView getPriceTextView() {
        return mPriceTextView;
    }

    public void setPrice(String price) {
        // An empty price still sets the text "$", but the view is then set to GONE, so it is not
        // shown.
        mPriceTextView.setText("$"+price);
        if (price.isEmpty()) {
            mPriceTextView.setVisibility(GONE);
        } else {
            mPriceTextView.setVisibility(VISIBLE);
        }
    }

    public void setOdsPrice(String odsPrice) {
        // Unlike setOds, there is no zero check: an ODS price of "0" is shown formatted, and only
        // an empty string hides the view.
        mOdsPriceTextView.setText(getFormattedODSString(odsPrice));
        if (odsPrice.isEmpty()) {
            mOdsPriceTextView.setVisibility(GONE);
        } else {
            mOdsPriceTextView.setVisibility(VISIBLE);
        }
    }

    public TextView getOdsPriceTextView() {
        return mOdsPriceTextView;
    }

    public void setFdsPrice(String fdsPrice) {
        // Same as setOdsPrice: only an empty string hides the view, and "0" is still shown
        // formatted.
        mFdsPriceTextView.setText(getFormattedFDSString(fdsPrice));
        if (fdsPrice.isEmpty()) {
            mFdsPriceTextView.setVisibility(GONE);
        } else {
            mFdsPriceTextView.setVisibility(VISIBLE);
        }
    }

    public TextView getFdsPriceTextView() {
        return mFdsPriceTextView;
    }

    public void setRemark(String remark) {
        mRemarkTextView.setText(remark);
        // The remark view takes no space when the remark is empty.
        if (remark.isEmpty()) {
            mRemarkTextView.setVisibility(GONE);
        } else {
            mRemarkTextView.setVisibility(VISIBLE);
        }
    }

    public TextView getRemarkTextView() {
        return mRemarkTextView;
    }

    public PSP4ListData getProcessingData() {
        return mProcessData;
    }

    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this layout lets the findViewById calls below resolve the inflated views on
        // this cell.
        inflater.inflate(R.layout.view_psp_4_cell, this, true);

        mItemCodeTextView = (TextView) findViewById(R.id.psp_4_cell_item_code);
        mItemNameTextView = (TextView) findViewById(R.id.psp_4_cell_item_name);
        mSuggestedPriceTextView = (TextView) findViewById(R.id.psp_4_cell_suggested_price);
        mOdsTextView = (TextView) findViewById(R.id.psp_4_cell_ods);
        mFdsTextView = (TextView) findViewById(R.id.psp_4_cell_fds);
        mPriceTextView = (TextView) findViewById(R.id.psp_4_cell_price);
        mOdsPriceTextView = (TextView) findViewById(R.id.psp_4_cell_ods_price);
        mFdsPriceTextView = (TextView) findViewById(R.id.psp_4_cell_fds_price);
        mRemarkTextView = (TextView) findViewById(R.id.psp_4_cell_remark);
    }

    /**
     * Parsing the PSP4ListData to this screen
     *
     * @param data  The data which to be parsed
     */
    public void parseData(PSP4ListData data) {
        // The item reference is kept so code holding the row can get the item back through
        // getProcessingData.
        mProcessData = data;

        setItemCode(data.getItemCode());
        setItemName(data.getItemName());
        setSuggestedPrice(data.getSuggestedPrice());
        setOds(data.getOds());
        setFds(data.getFds());
        setPrice(data.getPrice());
        setOdsPrice(data.getOdsPrice());
        setFdsPrice(data.getFdsPrice());
        setRemark(data.getRemark());
    }

    private String getFormattedODSString(String ods) {
        // Empty input is returned unchanged rather than formatted, so callers that skip the empty
        // check still get "" instead of a bare "$".
        if (ods.isEmpty()) {
            return ods;
        }
        // The ODS format resource is filled with the "$"-prefixed value, using the device's
        // default locale.
        return String.format(Locale.getDefault(), getResources().getString(R.string.PSP_CELL_ODS_FORMAT), "$" + ods);
    }

    private String getFormattedFDSString(String fds) {
        if (fds.isEmpty()) {
            return fds;
        }
        // The FDS format resource is filled with the "$"-prefixed value, using the device's
        // default locale.
        return String.format(Locale.getDefault(), getResources().getString(R.string.PSP_CELL_FDS_FORMAT), "$" + fds);
    }
}
