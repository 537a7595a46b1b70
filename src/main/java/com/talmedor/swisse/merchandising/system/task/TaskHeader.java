/*
 * Draws the task screen's top bar: a back button, a camera button and a title, in one of two
 * modes. switchHeaderMode sets the mode, the button visibility and the title together. In task
 * mode the title is built from the store selected in AppManager, and in camera mode the camera
 * button is hidden. Button clicks go to a listener; a camera click first switches to camera mode.
 * TaskActivity reads getMode to decide what back does.
 */
package com.talmedor.swisse.merchandising.system.task;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.swisse.merchandising.system.R;
import com.talmedor.swisse.merchandising.system.manager.AppManager;
import com.talmedor.swisse.merchandising.system.store.StoreListData;

public class TaskHeader extends RelativeLayout {
    private final String DEBUG_TAG = "TaskHeader";

    // Sub-elements of the header
    private ImageButton mBackButton;
    /**
     * Disabled in init when AppManager is in preview mode, yet still shown in task mode.
     */
    private ImageButton mCameraButton;
    private TextView mTitleView;

    private TaskHeaderListener mHeaderListener;
    /**
     * Kept in step with the button visibility and title by switchHeaderMode; setMode changes only
     * this field.
     */
    private HeaderMode mMode;

    public interface TaskHeaderListener {
        void onBackPressed();

        void onCameraPressed();
    }

    public enum HeaderMode {
        TASK, CAMERA
    }

    public TaskHeader(Context context) {
        super(context);
        init(context);
    }

    public TaskHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TaskHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All three constructors end here; because it finishes in task mode, a store must already be
     * selected in AppManager when the header is inflated.
     */
    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_task_header, this);

        mCameraButton = (ImageButton) findViewById(R.id.task_header_btn_camera);
        mCameraButton.setOnClickListener(new TaskHeaderOnClickListener());
        if (AppManager.getInstance(context).isPreview()) {
            mCameraButton.setEnabled(false);
        }
        mBackButton = (ImageButton) findViewById(R.id.task_header_btn_back);
        mBackButton.setOnClickListener(new TaskHeaderOnClickListener());

        mTitleView = (TextView) findViewById(R.id.task_header_title_view);

        switchHeaderMode(HeaderMode.TASK);
    }

    public ImageButton getBackButton() {
        return mBackButton;
    }

    public ImageButton getCameraButton() {
        return mCameraButton;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public TaskHeaderListener getTaskHeaderListener() {
        return mHeaderListener;
    }

    public void setTaskHeaderListener(TaskHeaderListener headerListener) {
        mHeaderListener = headerListener;
    }

    public HeaderMode getMode() {
        return mMode;
    }

    /**
     * Unlike switchHeaderMode, this leaves the buttons and title untouched, so the view can
     * disagree with getMode.
     */
    public void setMode(HeaderMode mode) {
        mMode = mode;
    }

    public void switchHeaderMode(HeaderMode mode) {
        switch (mode) {
        case TASK:
            mMode = HeaderMode.TASK;
            mBackButton.setVisibility(View.VISIBLE);
            mCameraButton.setVisibility(View.VISIBLE);
            
            // A null selected store would throw on the next line. With area "North", channel "GR"
            // and store "123", the title becomes "North GR (123)".
            StoreListData store = AppManager.getInstance(getContext()).getSelectedStore();
            
            String areaName = store.getAreaName();
            String channelCode = store.getChannelCode();
            String storeCode = store.getStoreCode();
            
            setTitle(areaName + " " + channelCode + " (" + storeCode + ")");
            break;
        case CAMERA:
            mMode = HeaderMode.CAMERA;
            mBackButton.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the button's space in the layout, so the title does not shift
            // between modes.
            mCameraButton.setVisibility(View.INVISIBLE);
            setTitle(getResources().getString(R.string.CAMERA));
            break;
        }
    }

    private class TaskHeaderOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each button has its own listener instance, but the view id decides the action; with
            // no listener set, back does nothing, and a camera click still switches the mode.
            switch (v.getId()) {
            case R.id.task_header_btn_back:
                if (mHeaderListener != null) {
                    mHeaderListener.onBackPressed();
                }
                break;
            case R.id.task_header_btn_camera:
                switchHeaderMode(HeaderMode.CAMERA);
                if (mHeaderListener != null) {
                    mHeaderListener.onCameraPressed();
                }
                break;
            default:
                break;
            }
        }
    }
}
