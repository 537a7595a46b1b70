package com.talmedor.swisse.merchandising.system.psp_4;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.swisse.merchandising.system.R;

public class PSP4GroupView extends RelativeLayout {
    private ImageView mGroupIndicator;
    private TextView mGroupTitleTextView;

    public PSP4GroupView(Context context) {
        super(context);
        setupView();
    }

    public TextView getGroupTitleTextView() {
        return mGroupTitleTextView;
    }

    public void setGroupTitle(String groupTitle) {
        mGroupTitleTextView.setText(groupTitle);
    }

    public ImageView getGroupIndicator() {
        return mGroupIndicator;
    }

    public void onExpand() {
        mGroupIndicator.setImageResource(R.drawable.group_expand);
    }

    public void onCollapse() {
        mGroupIndicator.setImageResource(R.drawable.group_hide);
    }

    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_task_group, this, true);
        mGroupTitleTextView = (TextView) this.findViewById(R.id.task_group_title);
        mGroupIndicator = (ImageView) this.findViewById(R.id.task_group_indicator);
    }
}
