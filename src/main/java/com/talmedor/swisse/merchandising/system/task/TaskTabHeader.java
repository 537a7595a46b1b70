/*
 * A header bar for the task screen: it inflates its layout, builds one selectable
 * TaskTabServiceSection per registered service and tracks which service id is showing. For the
 * selected service it sets the color band, the title, whether the finish-all and view-PDF buttons
 * are visible, and an optional camera preview, all from AppManager lookups. It reports search
 * text, section selection and button presses to a TaskTabHeaderListener. After it reports a
 * selection, further section clicks are dropped until the owner calls setSectionLoading(false).
 * The camera lifecycle runs setupCameraView, then attachCameraView, then startCameraPreview or
 * takePicture, and stopCameraPreview drops the view.
 */
package com.talmedor.swisse.merchandising.system.task;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.swisse.merchandising.system.R;
import com.talmedor.swisse.merchandising.system.camera.CameraView;
import com.talmedor.swisse.merchandising.system.common_model.RegisteredService;
import com.talmedor.swisse.merchandising.system.manager.AppManager;

import java.util.ArrayList;

/**
 * TaskTabHeader
 */
public class TaskTabHeader extends RelativeLayout {
    private final String DEBUG_TAG = "TaskTabHeader";
    private TaskTabHeaderListener mTabHeaderListener; // Listener
    private LinearLayout mSectionBlock; // Section Block Layout
    private RelativeLayout mColorLayout; // Color Layout
    private TextView mTitleView; // Title View;
    private EditText mSearchText; // EditText for Search
    private Button mFinishAllButton; // Button for Finish All
    private Button mViewPDFButton; // Button for View PDF
    private FrameLayout mCameraPreview; // Camera Preview

    /**
     * Holds 0 until setupSectionBlocksWithRegisteredServices runs. Clicks on the section whose id
     * matches this value are ignored, so a reselect neither refreshes the header nor notifies the
     * listener.
     */
    private int mShowingServiceId; // Current Showing ServiceId
    private ArrayList<TaskTabServiceSection> mSections; // Array of Sections
    /**
     * Set to true right after the listener is told about a selection, and only when a listener
     * exists. Only setSectionLoading clears it. While it is true, SectionButtonOnClickListener
     * returns before doing anything.
     */
    private boolean mSectionLoading = false;
    private CameraView mCameraView; // CameraView
    private CameraView.CapturePictureListener mCaptureListener; // Listener
    /**
     * Recomputed from AppManager on every selection. It gates both setupCameraView and the rebuild
     * in setCaptureListener, so neither builds a CameraView for a service without a camera.
     */
    private boolean mShouldShowCamera = false;

    public TaskTabHeader(Context context) {
        super(context);
        init(context);
    }

    public TaskTabHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TaskTabHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public TaskTabHeader(Context context, ArrayList<RegisteredService> registeredServices) {
        super(context);
        init(context);
    }

    /**
     * The layout is inflated into this view, so the findViewById calls below resolve its children.
     * A separate CustomOnClickListener instance is given to each button, and it tells them apart
     * by view id.
     */
    public void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_task_tab_header, this);

        // Find Views
        mSectionBlock = (LinearLayout) this.findViewById(R.id.task_tab_header_section_block);
        mColorLayout = (RelativeLayout) this.findViewById(R.id.task_tab_header_color);
        mTitleView = (TextView) this.findViewById(R.id.task_tab_header_title_view);
        mSearchText = (EditText) this.findViewById(R.id.task_tab_header_search_text);
        // Every edit to the search field goes through SearchTextWatcher, which forwards the whole
        // current text to the listener.
        mSearchText.addTextChangedListener(new SearchTextWatcher());
        mFinishAllButton = (Button) this.findViewById(R.id.task_tab_header_finish_all);
        mFinishAllButton.setOnClickListener(new CustomOnClickListener());
        mViewPDFButton = (Button) this.findViewById(R.id.task_tab_header_view_pdf);
        mViewPDFButton.setOnClickListener(new CustomOnClickListener());
        // Camera preview container
        mCameraPreview = (FrameLayout) this.findViewById(R.id.task_tab_header_camrea_layout);
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public TaskTabHeaderListener getTaskHeaderListener() {
        return mTabHeaderListener;
    }

    public void setTaskHeaderListener(TaskTabHeaderListener headerListener) {
        mTabHeaderListener = headerListener;
    }

    public CameraView.CapturePictureListener getCaptureListener() {
        return mCaptureListener;
    }

    /**
     * When the current service uses the camera, a new CameraView is built so that it gets this
     * listener. setupCameraView always creates a new view and stops and replaces any current one.
     */
    public void setCaptureListener(CameraView.CapturePictureListener captureListener) {
        this.mCaptureListener = captureListener;
        if (mShouldShowCamera) {
            setupCameraView();
        }
    }

    public boolean isSectionLoading() {
        return mSectionLoading;
    }

    public void setSectionLoading(boolean sectionLoading) {
        this.mSectionLoading = sectionLoading;
    }

    public void hideKeyboard() {
        // getFocusedChild returns only the direct child that holds or contains focus. If nothing
        // inside this header has focus, the keyboard is left alone.
        View focusedView = this.getFocusedChild();

        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS hides the keyboard unless it was shown explicitly by the user.
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Needs a CameraView built by setupCameraView. stopCameraPreview sets the field to null, so
     * setup must run again after a stop.
     */
    public void startCameraPreview() {
        mCameraView.startPreview();
    }
    
    public void stopCameraPreview() {
        if (mCameraView == null) {
            return;
        }
        mCameraView.stopPreview();
        // Clearing the field is what lets the selection code see that a camera view must be
        // rebuilt (its mCameraView == null check).
        mCameraView = null;
    }

    /**
     * Stops any current view, then builds the new one and sets its listener. The view is not in
     * the layout until attachCameraView.
     */
    public void setupCameraView() {
        if (!mShouldShowCamera) {
            return;
        }
        // Any current view is stopped and discarded before a new one is made, so at most one
        // CameraView is held at a time.
        stopCameraPreview();
        mCameraView = new CameraView(getContext());
        if (mCaptureListener != null) {
            mCameraView.setCapturePictureListener(mCaptureListener);
        }
    }
    
    /**
     * Clearing the frame first keeps exactly one CameraView inside it. With no view built, the
     * frame is left as it is.
     */
    public void attachCameraView() {
        if(mCameraView != null) {
            mCameraPreview.removeAllViews();
            mCameraPreview.addView(mCameraView);
        }
    }

    public void takePicture() {
        // Like startCameraPreview, this needs a non-null mCameraView.
        mCameraView.takePicture();
    }

    /**
     * <p>
     * Setup Section Blocks as per Registration Results
     * </p>
     */
    public void setupSectionBlocksWithRegisteredServices(ArrayList<RegisteredService> registeredServices) {
        // A fresh list is made each call. Only sections from the latest call take part in
        // selection.
        mSections = new ArrayList<TaskTabServiceSection>();
        for (int i = 0; i < registeredServices.size(); i++) {
            RegisteredService registeredService = registeredServices.get(i);
            int serviceId = registeredService.getServiceId();
            // Create Service Sections by Service Id
            TaskTabServiceSection section = new TaskTabServiceSection(getContext());
            // setupWithServiceId also stores the id as a String tag on the section's button, which
            // SectionButtonOnClickListener parses back on click.
            section.setupWithServiceId(serviceId);
            // Add on Click Listener
            section.setOnClickListener(new SectionButtonOnClickListener());

            mSectionBlock.addView(section);
            mSections.add(section);

            // Highlight First Section
            if (i == 0) {
                mShowingServiceId = serviceId;
                section.onSelect(true);

                // Update Color View
                String colorId = "SERVICE_COLOR_" + serviceId;
                int colorResourceId = AppManager.getColorResourceIdWithName(colorId);
                mColorLayout.setBackgroundResource(colorResourceId);
                // Check if we need to show camera
                mShouldShowCamera = AppManager.shouldShowCameraWithServiceId(serviceId);
                mCameraPreview.setVisibility(mShouldShowCamera ? View.VISIBLE : View.GONE);
                // Setup Camera View
                if (mShouldShowCamera) {
                    // An existing CameraView is kept, along with the capture listener it already
                    // has, rather than rebuilt.
                    if(mCameraView == null) {
                        setupCameraView();
                    }
                } else {
                    // Moving to a service without a camera stops the preview and drops the view.
                    // The empty frame stays in the layout but is hidden (GONE).
                    stopCameraPreview();
                }
                
                // Setup Title
                mTitleView.setText(AppManager.getHeaderTitleWithServiceId(getContext(), serviceId));
                // Check if we need to show finish all button
                mFinishAllButton.setVisibility(AppManager.shouldShowFinishAllWithServiceId(serviceId) ? View.VISIBLE
                        : View.GONE);
                // Check if we need to show view PDF button
                mViewPDFButton.setVisibility(AppManager.shouldShowViewPDFWithServiceId(serviceId) ? View.VISIBLE
                        : View.GONE);
                // Notify Listener
                if (mTabHeaderListener != null) {
                    mTabHeaderListener.onServiceSectionSelected(serviceId);
                    // Sections stay clickable if no listener was set yet, because the flag is only
                    // raised after notifying one.
                    mSectionLoading = true;
                }
            }
        }
    }

    /**
     * Select Button With Service Id
     */
    private void selectButtonWithServiceId(int serviceId) {
        // Both this method and the click listener check the current id, so a repeated selection
        // costs nothing.
        if (mShowingServiceId == serviceId) {
            return;
        }
        // If it's not current, change the state
        mShowingServiceId = serviceId;
        // Exactly the matching section is switched on and every other one off. onSelect returns
        // early when the state would not change.
        for (TaskTabServiceSection section : mSections) {
            int sectionServiceId = section.getServiceId();
            if (sectionServiceId == serviceId) {
                section.onSelect(true);

                // Update Color View
                String colorId = "SERVICE_COLOR_" + serviceId;
                int colorResourceId = AppManager.getColorResourceIdWithName(colorId);
                mColorLayout.setBackgroundResource(colorResourceId);
                // Check if we need to show camera
                mShouldShowCamera = AppManager.shouldShowCameraWithServiceId(serviceId);
                mCameraPreview.setVisibility(mShouldShowCamera ? View.VISIBLE : View.GONE);
                // Setup Camera View
                if (mShouldShowCamera) {
                    if(mCameraView == null) {
                        setupCameraView();
                    }
                } else {
                    stopCameraPreview();
                }
                // Setup Title
                mTitleView.setText(AppManager.getHeaderTitleWithServiceId(getContext(), serviceId));
                // Check if we need to show finish all button
                mFinishAllButton.setVisibility(AppManager.shouldShowFinishAllWithServiceId(serviceId) ? View.VISIBLE
                        : View.GONE);
                // Check if we need to show view PDF button
                mViewPDFButton.setVisibility(AppManager.shouldShowViewPDFWithServiceId(serviceId) ? View.VISIBLE
                        : View.GONE);

            } else {
                section.onSelect(false);
            }
        }
    }

    /**
     * <p>
     * On Click Listener for Section Button
     * </p>
     */
    private class SectionButtonOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Blocks switching services while the owner is still loading data for the previous
            // selection.
            if (mSectionLoading) {
                return;
            }
            String serviceIdString = (String) v.getTag();
            // The tag is the decimal string written by setupWithServiceId, for example "7" becomes
            // 7.
            int serviceId = Integer.parseInt(serviceIdString);
            if (mShowingServiceId == serviceId) {
                return;
            }
            // If it's not current, change the state
            selectButtonWithServiceId(serviceId);
            // Notify Listener
            if (mTabHeaderListener != null) {
                mTabHeaderListener.onServiceSectionSelected(serviceId);
                mSectionLoading = true;
            }
        }
    }

    /**
     * <p>
     * On Click Listener for Buttons on Header
     * </p>
     */
    private class CustomOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Both header buttons share this listener class, so the view id decides which callback
            // fires. Other ids do nothing.
            switch (v.getId()) {
                case R.id.task_tab_header_finish_all:
                    if (mTabHeaderListener != null) {
                        mTabHeaderListener.onRequestedToFinishAllTasks();
                    }
                    break;
                case R.id.task_tab_header_view_pdf:
                    if (mTabHeaderListener != null) {
                        mTabHeaderListener.onRequestedToViewPDF();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Watch Search Text Changed
     */
    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Unused Callback
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d(DEBUG_TAG, "Text Changed: " + s);
            if (mTabHeaderListener != null) {
                // The full text is sent on each change, not the delta. Typing "ab" sends "a" and
                // then "ab".
                mTabHeaderListener.onSearchTextChanged(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Unused Callback
        }
    }

    /**
     * TaskTabHeaderListener
     */
    public interface TaskTabHeaderListener {
        public void onSearchTextChanged(String searchText);

        /**
         * Fired for the first service during setup and for each accepted section click. The header
         * then waits in the loading state.
         */
        public void onServiceSectionSelected(int serviceId);

        public void onRequestedToFinishAllTasks();

        public void onRequestedToViewPDF();
    }

}
