package com.talmedor.swisse.merchandising.system.task;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talmedor.swisse.merchandising.system.R;
import com.talmedor.swisse.merchandising.system.manager.AppManager;

/**
 * <p> A Section in Task Header for each Service Category </p>
 */
public class TaskTabServiceSection extends RelativeLayout {
    private final String DEBUG_TAG = "TaskTabServiceSection";
    private ImageView mSectionBgImageView; // Image View for Section Background
    private ImageButton mSectionButton; // Button for each service category
    private int mServiceId; // Service Id
    private int mOnButtonId; // Button image when selected
    private int mOffButtonId; // Button image when not selected
    private int mOnBgImageId; // Background image when selected
    private int mOffBgImageId; // Background image when not selected
    
    /**
     * Kept here rather than in the View's own selected state. onSelect never calls setSelected.
     */
    private boolean mSelected; // Selected state

    public TaskTabServiceSection(Context context) {
        super(context);
        init(context);
    }

    public TaskTabServiceSection(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TaskTabServiceSection(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_task_tab_service_section, this);

        // Find Views
        mSectionBgImageView = (ImageView) this.findViewById(R.id.task_tab_service_section_bg);
        mSectionButton = (ImageButton) this.findViewById(R.id.task_tab_service_section_button);
    }

    /**
     * <p> Set On Click Listener </p>
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // The listener goes on the inner ImageButton, so onClick receives that button, which
        // carries the service id tag. Taps elsewhere in the section are not delivered.
        mSectionButton.setOnClickListener(onClickListener);
    }

    /**
     * <p> Getter for Background Image View </p>
     */
    public ImageView getBgImageView() {
        return mSectionBgImageView;
    }

    /**
     * <p> Getter for Service Id </p>
     */
    public int getServiceId() {
        return mServiceId;
    }
    
    /**
     * Returns mSelected, not the framework's selected flag.
     */
    @Override
    public boolean isSelected() {
        return mSelected;
    }
    
    /**
     * <p> Setup with ServiceId, Load Before Hand </p>
     */
    public void setupWithServiceId(int serviceId) {
        mServiceId = serviceId;
        // Decimal string form. TaskTabHeader parses it back with Integer.parseInt.
        mSectionButton.setTag(Integer.toString(serviceId));        
        // Setup Button Image Reference
        String serviceCategory = AppManager.getServiceCategoryWithServiceId(serviceId);
        
        // Resource names come from the category. A category abc gives abc_on, abc_off and
        // abc_bg_repeat.
        String onButtonIdName = serviceCategory + "_on";
        mOnButtonId = AppManager.getPictureResourceIdWithName(onButtonIdName);
        
        String offButtonIdName = serviceCategory + "_off";
        mOffButtonId = AppManager.getPictureResourceIdWithName(offButtonIdName);
        
        // Setup Background Image Reference
        String onBgIdName = serviceCategory + "_bg_repeat";
        mOnBgImageId = AppManager.getPictureResourceIdWithName(onBgIdName);
        
        // The unselected background is one shared image for every category.
        String offBgIdName = "service_bg_repeat";
        mOffBgImageId = AppManager.getPictureResourceIdWithName(offBgIdName);
        
        // Default is Not Selected
        mSelected = false;
        // Off images are applied here directly, because onSelect(false) returns early while
        // mSelected is already false. Call this before onSelect(true), or the on ids are still 0.
        mSectionButton.setImageResource(mOffButtonId);
        mSectionBgImageView.setBackgroundResource(mOffBgImageId);
    }
    
    /**
     * <p> Trigger Change on Select </p>
     */
    public void onSelect(boolean selected) {
        // Unchanged state returns early, so repeated calls from TaskTabHeader do not reload
        // images.
        if(mSelected == selected) {
            return;
        }
        mSelected = selected;
        // Button
        mSectionButton.setImageResource(selected ? mOnButtonId : mOffButtonId);
        // Background
        mSectionBgImageView.setBackgroundResource(selected ? mOnBgImageId : mOffBgImageId);
    }

}
