/*
 * Binds one OSDListData to a row view. parseData writes the task, reason category and reason code
 * into text views and shows either the row's last saved photo or the default photo button image.
 * The row remembers the bound data, so a tap on the photo button passes both the button and that
 * data to the CellCapturePictureListener, which can then place the captured image into that
 * button.
 */
package com.talmedor.swisse.merchandising.system.osd;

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
 * Row of one OSDListData: the task, its reason category, the reason code picked and the photo
 * button, which shows the row's last photo once there is one.
 */
public class OSDCellView extends RelativeLayout {
    private TextView mTaskTextView;
    private TextView mReasonCategoryTextView;
    private TextView mReasonCodeTextView;
    private ImageView mPhotoButton;

    /**
     * The row bound by the last parseData call. The click handler reads it at tap time, so a
     * recycled view reports its current row.
     */
    private OSDListData mProcessData;
    /**
     * May stay null, in which case photo taps do nothing.
     */
    private OSDFragment.CellCapturePictureListener mCapturePictureListener;

    public OSDCellView(Context context) {
        super(context);
        setupView();
    }

    public void setCapturePictureListener(OSDFragment.CellCapturePictureListener capturePictureListener) {
        mCapturePictureListener = capturePictureListener;
    }

    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_osd_cell, this, true);

        mTaskTextView = (TextView) findViewById(R.id.osd_cell_task);
        mReasonCategoryTextView = (TextView) findViewById(R.id.osd_cell_reason_category);
        mReasonCodeTextView = (TextView) findViewById(R.id.osd_cell_reason_code);
        mPhotoButton = (ImageView) findViewById(R.id.osd_cell_photo_button);
        // A single listener is set at creation and reads the fields when clicked, so it keeps
        // working after rebinding without being registered again.
        mPhotoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCapturePictureListener != null) {
                    mCapturePictureListener.onRequestToCapturePicture(mPhotoButton, mProcessData);
                }
            }
        });
    }

    public void parseData(OSDListData data) {
        mProcessData = data;

        mTaskTextView.setText(data.getTask());
        mReasonCategoryTextView.setText(data.getReasonCategory());
        mReasonCodeTextView.setText(data.getReasonCode());

        // a recycled row must not keep another task's photo
        Bitmap preview = data.getFilePath().isEmpty() ? null : AppManager.getScaledImageFromInternal(data.getFilePath());
        // The photo file is read only when a path is stored; when it yields no bitmap, the default
        // button image is used as well.
        if (preview != null) {
            mPhotoButton.setImageBitmap(preview);
        } else {
            mPhotoButton.setImageResource(R.drawable.btn_photo);
        }
    }
}
