/*
 * Shows one CRPListData as a list row and forwards photo-button taps, with the button and the row,
 * to the capture listener. The adapter calls parseData again each time it reuses the view, which
 * replaces all texts, the stored row and the photo button's image.
 */
package com.talmedor.swisse.merchandising.system.crp;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.swisse.merchandising.system.R;
import com.talmedor.swisse.merchandising.system.manager.AppManager;

/**
 * Row of one CRPListData: the item with its suggested price and remark, the price and remark the
 * user entered, and the photo button, which shows the row's last photo once there is one.
 */
public class CRPCellView extends RelativeLayout {
    private TextView mItemNameTextView;
    private TextView mSuggestedPriceTextView;
    private TextView mRemarkTextView;
    private TextView mPriceTextView;
    private TextView mInputRemarkTextView;
    private ImageView mPhotoButton;

    /**
     * Row last passed to parseData; the photo tap sends this one, so after reuse it is the new
     * row.
     */
    private CRPListData mProcessData;
    private CRPFragment.CellCapturePictureListener mCapturePictureListener;

    public CRPCellView(Context context) {
        super(context);
        setupView();
    }

    public void setCapturePictureListener(CRPFragment.CellCapturePictureListener capturePictureListener) {
        mCapturePictureListener = capturePictureListener;
    }

    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_crp_cell, this, true);

        mItemNameTextView = (TextView) findViewById(R.id.crp_cell_item_name);
        mSuggestedPriceTextView = (TextView) findViewById(R.id.crp_cell_suggested_price);
        mRemarkTextView = (TextView) findViewById(R.id.crp_cell_remark);
        mPriceTextView = (TextView) findViewById(R.id.crp_cell_price);
        mInputRemarkTextView = (TextView) findViewById(R.id.crp_cell_input_remark);
        mPhotoButton = (ImageView) findViewById(R.id.crp_cell_photo_button);
        mPhotoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCapturePictureListener != null) {
                    // The button itself is passed so the capture result can be drawn on it later;
                    // with no listener the tap does nothing.
                    mCapturePictureListener.onRequestToCapturePicture(mPhotoButton, mProcessData);
                }
            }
        });
    }

    /**
     * Has to run before the photo button is tapped, since the tap sends the stored row.
     */
    public void parseData(CRPListData data) {
        mProcessData = data;

        mItemNameTextView.setText(data.getItemName());
        mSuggestedPriceTextView.setText(data.getSuggestedPrice().isEmpty() ? "" : "$" + data.getSuggestedPrice());
        mRemarkTextView.setText(data.getRemark());
        // As with the suggested price, "$" is added only when the entered price is not "", e.g.
        // "8" shows "$8".
        mPriceTextView.setText(data.getPrice().isEmpty() ? "" : "$" + data.getPrice());
        mInputRemarkTextView.setText(data.getInputRemark());

        // a recycled row must not keep another item's photo
        Bitmap preview = data.getFilePath().isEmpty() ? null : AppManager.getScaledImageFromInternal(data.getFilePath());
        // A path that yields no bitmap also falls back to the default photo button image.
        if (preview != null) {
            mPhotoButton.setImageBitmap(preview);
        } else {
            mPhotoButton.setImageResource(R.drawable.btn_photo);
        }
    }
}
