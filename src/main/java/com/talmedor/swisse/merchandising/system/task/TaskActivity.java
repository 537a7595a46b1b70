/*
 * Runs a store's task screen: a top header, a tab header whose section blocks come from the
 * registered services, and a content area that holds one task fragment at a time. Choosing a
 * section pops the current task fragment off the back stack and adds the matching one. Fragments
 * that photograph rows store the row data and image view in shared fields and then ask the tab
 * header to take a picture. The capture callback routes the bytes back to the current fragment by
 * the type of that stored data. A full-screen camera fragment can cover the main frame and
 * switches the header into camera mode. While the activity is in the foreground, a local broadcast
 * receiver finishes it with a distinct result code on force logout.
 */
package com.talmedor.swisse.merchandising.system.task;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.talmedor.swisse.merchandising.system.R;
import com.talmedor.swisse.merchandising.system.camera.CameraFragment;
import com.talmedor.swisse.merchandising.system.camera.CameraView;
import com.talmedor.swisse.merchandising.system.common.NoActionBarAndPortraitActivity;
import com.talmedor.swisse.merchandising.system.common.ProcessLogView;
import com.talmedor.swisse.merchandising.system.common.TaskFragment;
import com.talmedor.swisse.merchandising.system.common_model.RegisteredService;
import com.talmedor.swisse.merchandising.system.crp.CRPFragment;
import com.talmedor.swisse.merchandising.system.crp.CRPListData;
import com.talmedor.swisse.merchandising.system.item_price.ItemPriceFragment;
import com.talmedor.swisse.merchandising.system.manager.AppManager;
import com.talmedor.swisse.merchandising.system.mi.MICheckData;
import com.talmedor.swisse.merchandising.system.mi.MIFragment;
import com.talmedor.swisse.merchandising.system.oos_check.OOSCheckFragment;
import com.talmedor.swisse.merchandising.system.osd.OSDFragment;
import com.talmedor.swisse.merchandising.system.osd.OSDListData;
import com.talmedor.swisse.merchandising.system.planogram.PlanogramData;
import com.talmedor.swisse.merchandising.system.planogram.PlanogramFragment;
import com.talmedor.swisse.merchandising.system.psp_4.PSP4Fragment;
import com.talmedor.swisse.merchandising.system.store.StoreListData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TaskActivity extends NoActionBarAndPortraitActivity {
    private final String DEBUG_TAG = "TaskActivity";

    /**
     * Key of the store parcelable that onCreate reads; the starting intent must carry extras,
     * since getExtras() is dereferenced without a null check.
     */
    public static final String SELECTED_STORE = "selected_store";
    /**
     * Result codes handed to setResult by backToStorePage: 101 after a normal back from the task
     * page, 102 (below) after a force-logout broadcast.
     */
    public static final int STORE_TASK_RESULT_CODE_DONE = 101;
    public static final int STORE_TASK_RESULT_CODE_ON_FORCE_LOGOUT = 102;
    
    private StoreListData mStore = null;

    private TaskHeader mTaskHeader;
    private TaskTabHeader mTaskTabHeader;
    /**
     * Non-null only while the full-screen camera fragment is attached; onStop and onResume use
     * this to decide whether the tab header's embedded camera is theirs to stop or set up.
     */
    private CameraFragment mCameraFragment = null;
    /**
     * The fragment now in task_content, or null before any section with a page is chosen and after
     * removeCurrentFragment; every listener that forwards to it checks for null or type first.
     */
    private TaskFragment mTaskFragment = null;
    private ProcessLogView mProcessLogView;

    /**
     * Set by a cell capture listener just before takePicture and read by onPictureCaptured to know
     * which row and view the photo belongs to; each new request overwrites both, so only one
     * capture is tracked at a time, and get() may yield null if the view was collected.
     */
    WeakReference<ImageView> mProcessingImageView = null;
    Object mProcessingData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);

        mStore = getIntent().getExtras().getParcelable(SELECTED_STORE);
        mTaskHeader = (TaskHeader) findViewById(R.id.task_header);
        mTaskHeader.setTaskHeaderListener(new CustomTaskHeaderListener());

        mTaskTabHeader = (TaskTabHeader) findViewById(R.id.task_tab_header);
        mTaskTabHeader.setTaskHeaderListener(new CustomTaskTabHeaderListener());
        mTaskTabHeader.setCaptureListener(new CustomCaptureListener());

        // The ids carried by these services are what onServiceSectionSelected later switches on.
        ArrayList<RegisteredService> registeredServices = AppManager.getInstance(this).getRegisteredServices();
        mTaskTabHeader.setupSectionBlocksWithRegisteredServices(registeredServices);
        
        mProcessLogView = (ProcessLogView) findViewById(R.id.task_process_log);
    }

    @Override
    public void onStart() {
        Log.d (DEBUG_TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d (DEBUG_TAG, "onStop");
        super.onStop();
        // While the camera fragment is shown, attachCameraFragment has already stopped the tab
        // header's preview, so it is stopped here only when no fragment holds the camera.
        if (mCameraFragment == null) {
            mTaskTabHeader.stopCameraPreview();
        }
    }

    @Override
    protected void onDestroy() {
        Log.d (DEBUG_TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Log.d (DEBUG_TAG, "onResume");
        super.onResume();
        // With the camera fragment attached, the embedded view is instead restored by that
        // fragment's destroy callback.
        if (mCameraFragment == null) {
            mTaskTabHeader.setupCameraView();
        }
        mProcessLogView.onResume();
        
        // Both actions are registered, but onReceive acts on force logout alone; registering here
        // and unregistering in onPause keeps the receiver live only while in the foreground.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getResources().getString(R.string.INTENT_GET_UPDATE));
        intentFilter.addAction(getResources().getString(R.string.INTENT_FORCE_LOGOUT));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        Log.d (DEBUG_TAG, "onPause");
        mProcessLogView.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
    }

    @Override
    public void onBackPressed() {
        handleBackAction();
    }

    public void hideKeyboard() {
        // The soft keyboard is hidden only if some view has focus; the tab header is asked to hide
        // its own keyboard either way.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // call TaskTabHeader to hide as well
        mTaskTabHeader.hideKeyboard();
    }

    /**
     * The header mode decides the meaning of back: on the task page it finishes with the done
     * code; on the camera page it removes the camera fragment and returns the header to task mode.
     */
    public void handleBackAction() {
        // The back action when on the Task Tab page
        if (mTaskHeader.getMode() == TaskHeader.HeaderMode.TASK) {
            backToStorePage(STORE_TASK_RESULT_CODE_DONE);

        // The back action when on the Camera page
        } else if (mTaskHeader.getMode() == TaskHeader.HeaderMode.CAMERA) {
            removeCameraFragment();
            mTaskHeader.switchHeaderMode(TaskHeader.HeaderMode.TASK);
        }
    }

    public void takePicture() {
        mTaskTabHeader.takePicture();
    }

    public void attachOOSCheckFragment() {
        // Every attach method keeps this order: pop the previous task fragment, create the new
        // one, give it a fresh shared listener, then add it to task_content with a back stack
        // entry so the next removeCurrentFragment can pop it.
        removeCurrentFragment();
        
        mTaskFragment = new OOSCheckFragment();
        mTaskFragment.setTaskFragmentListener(new CustomTaskFragmentListener());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Fade in on enter and fade out on pop; the other two transitions have no animation.
        ft.setCustomAnimations(R.anim.fadein, 0, 0, R.anim.fadeout);
        ft.add(R.id.task_content, mTaskFragment);
        ft.addToBackStack(null);
        ft.commit();
    }
    
    public void attachMICheckFragment() {
        removeCurrentFragment();
        
        MIFragment fragment = new MIFragment();
        // MI, CRP, OSD and planogram fragments also get a cell capture listener so their rows can
        // request photos; OOS check, PSP4 and item price do not.
        fragment.setCapturePictureListener(new MICellCapturePictureListener());
        mTaskFragment = fragment;
        mTaskFragment.setTaskFragmentListener(new CustomTaskFragmentListener());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fadein, 0, 0, R.anim.fadeout);
        ft.add(R.id.task_content, mTaskFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    public void attachPSP4Fragment() {
        removeCurrentFragment();
        
        mTaskFragment = new PSP4Fragment();
        mTaskFragment.setTaskFragmentListener(new CustomTaskFragmentListener());

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fadein, 0, 0, R.anim.fadeout);
        ft.add(R.id.task_content, mTaskFragment);
        ft.addToBackStack(null);
        ft.commit();
    }


    public void attachCRPFragment() {
        removeCurrentFragment();
        
        CRPFragment fragment = new CRPFragment();
        fragment.setCapturePictureListener(new CRPCellCapturePictureListener());
        mTaskFragment = fragment;
        mTaskFragment.setTaskFragmentListener(new CustomTaskFragmentListener());

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fadein, 0, 0, R.anim.fadeout);
        ft.add(R.id.task_content, mTaskFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    public void attachOSDFragment() {
        removeCurrentFragment();
        
        OSDFragment fragment = new OSDFragment();
        fragment.setCapturePictureListener(new OSDCellCapturePictureListener());
        mTaskFragment = fragment;
        mTaskFragment.setTaskFragmentListener(new CustomTaskFragmentListener());

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fadein, 0, 0, R.anim.fadeout);
        ft.add(R.id.task_content, mTaskFragment);
        ft.addToBackStack(null);
        ft.commit();
    }
    
    public void attachPlanogramFragment() {
        removeCurrentFragment();
        
        PlanogramFragment fragment = new PlanogramFragment();
        fragment.setCapturePictureListener(new PlanogramCellCapturePictureListener());
        mTaskFragment = fragment;
        mTaskFragment.setTaskFragmentListener(new CustomTaskFragmentListener());

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fadein, 0, 0, R.anim.fadeout);
        ft.add(R.id.task_content, mTaskFragment);
        ft.addToBackStack(null);
        ft.commit();
    }
    
    public void attachItemPriceFragment() {
        removeCurrentFragment();
        
        mTaskFragment = new ItemPriceFragment();
        mTaskFragment.setTaskFragmentListener(new CustomTaskFragmentListener());

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fadein, 0, 0, R.anim.fadeout);
        ft.add(R.id.task_content, mTaskFragment);
        ft.addToBackStack(null);
        ft.commit();
    }
    
    /**
     * Pops whatever transaction is on top of the back stack, relying on it being the one that
     * added mTaskFragment; with no task fragment it does nothing, not even hide the keyboard.
     */
    public void removeCurrentFragment() {
        if (mTaskFragment == null) return;

        hideKeyboard();
        getSupportFragmentManager().popBackStack();
        mTaskFragment = null;
    }

    /**
     * Stops the tab header's preview before adding the fragment so the two do not hold the camera
     * at once; the destroy callback sets the embedded view up again. The fragment goes into
     * task_main_frame, over the tab header too, and the header switches to camera mode so back
     * removes it.
     */
    public void attachCameraFragment() {
        hideKeyboard();

        mTaskTabHeader.stopCameraPreview();

        mCameraFragment = new CameraFragment();
        mCameraFragment.setCameraReleaseListener(new CameraFragment.CameraFragmentListener() {
            @Override
            public void onCameraFragmentDestroyed() {
                mTaskTabHeader.setupCameraView();
            }
        });

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fadein, 0, 0, R.anim.fadeout);
        ft.add(R.id.task_main_frame, mCameraFragment);
        ft.addToBackStack(null);
        ft.commit();
        mTaskHeader.switchHeaderMode(TaskHeader.HeaderMode.CAMERA);
    }

    /**
     * Clearing mCameraFragment hands camera management back to onStop and onResume; with no camera
     * fragment, nothing happens.
     */
    public void removeCameraFragment() {
        if (mCameraFragment == null) return;

        getSupportFragmentManager().popBackStack();
        mCameraFragment = null;
        mTaskHeader.switchHeaderMode(TaskHeader.HeaderMode.TASK);
    }

    
    public void backToStorePage(int resultCode) {
        // The selected store in AppManager is cleared before the result is set and the activity
        // finishes.
        AppManager.getInstance(this).updateSelectedStore(null);
        
        setResult(resultCode);
        finish();
    }
    
    /**
     * One instance per attached fragment; the finished-loading callback clears the tab header's
     * section loading state.
     */
    private class CustomTaskFragmentListener implements TaskFragment.TaskFragmentListener {

        @Override
        public void onTaskFragmentDidFinishedLoading() {
            mTaskTabHeader.setSectionLoading(false);
        }

        @Override
        public void onRequestToHideKeyboard() {
            hideKeyboard();
        }

    }

    /**
     * Routes the header's back button to the same handling as the system back key, and its camera
     * button to attachCameraFragment.
     */
    private class CustomTaskHeaderListener implements TaskHeader.TaskHeaderListener {
        @Override
        public void onBackPressed() {
            handleBackAction();
        }

        @Override
        public void onCameraPressed() {
            attachCameraFragment();
        }
    }

    private class CustomTaskTabHeaderListener implements TaskTabHeader.TaskTabHeaderListener {

        @Override
        public void onSearchTextChanged(String searchText) {
            // mTaskFragment is null until a section with a page has been selected; until then the
            // search, like finish all below, has nothing to act on.
            if (mTaskFragment != null) {
                mTaskFragment.filterDataWithKeyword(searchText);
            }
        }

        @Override
        public void onRequestedToFinishAllTasks() {
            if (mTaskFragment != null) {
                mTaskFragment.requestToFinishAllTasks();
            }
        }

        @Override
        public void onRequestedToViewPDF() {
        	// Only the OSD fragment can show PDFs; with any other page, or none, the request is
        	// ignored.
        	if (mTaskFragment instanceof OSDFragment) {
        		Log.d(DEBUG_TAG, "Prepare to View OSD PDF");
        		OSDFragment fragment = (OSDFragment)mTaskFragment;
                fragment.requestToViewOSDPdfs();
        	}
        }

        @Override
        public void onServiceSectionSelected(int serviceId) {
            // Service ids map to pages as 1 OOS check, 3 PSP4, 4 CRP, 5 OSD, 8 MI, 10 last item
            // price and 11 planogram; id 2 and any unknown id leave the current page in place.
            switch (serviceId) {
            // OOS Check page
            case 1:
                Log.d(DEBUG_TAG, "OOS Check");
                attachOOSCheckFragment();
                break;

            // PSP Task Page
            case 3:
                Log.d(DEBUG_TAG, "PSP");
                attachPSP4Fragment();
                break;


            // CRP Task Page
            case 4:
                Log.d(DEBUG_TAG, "CRP");
                attachCRPFragment();
                break;

            // OOS Quantity has no page
            case 2:
                Log.d(DEBUG_TAG, "OOS Quantity");
                break;


            // OSD page
            case 5:
                Log.d(DEBUG_TAG, "OSD");
                attachOSDFragment();
                break;
                
            // PLANOGRAM
            case 11:
            	Log.d(DEBUG_TAG, "Planogram");
                attachPlanogramFragment();
                break;

            case 8:
                Log.d(DEBUG_TAG, "MI");
                attachMICheckFragment();
                break;
                
            case 10:
                Log.d(DEBUG_TAG, "LAST ITEM PRICE");
                attachItemPriceFragment();
                break;

            default:
                break;
            }
        }

    }

    private class CustomCaptureListener implements CameraView.CapturePictureListener {

        @Override
        public void onCameraFinishedSetup() {
            // The view must be attached to the tab header before its preview is started.
            mTaskTabHeader.attachCameraView();
            mTaskTabHeader.startCameraPreview();
        }

        @Override
        public void onCapturePreparing() {
            Log.d(DEBUG_TAG, "CapturePictureListener onCapturePreparing");
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        public void onPictureCaptured(byte[] data) {
            Log.d(DEBUG_TAG, "CapturePictureListener onPictureCaptured");
            
            if (mProcessingData instanceof CRPListData) {
                CRPFragment fragment = (CRPFragment)mTaskFragment;
                fragment.photoDidCapture(data, (CRPListData)mProcessingData, mProcessingImageView.get());
            } else if (mProcessingData instanceof OSDListData) {
            	OSDFragment fragment = (OSDFragment)mTaskFragment;
            	fragment.photoDidCapture(data, (OSDListData)mProcessingData, mProcessingImageView.get());
            } else if (mProcessingData instanceof MICheckData) {
                MIFragment fragment = (MIFragment)mTaskFragment;
                fragment.photoDidCapture(data, (MICheckData)mProcessingData, mProcessingImageView.get());
            } else if (mProcessingData instanceof PlanogramData) {
                PlanogramFragment fragment = (PlanogramFragment)mTaskFragment;
                fragment.photoDidCapture(data, (PlanogramData)mProcessingData, mProcessingImageView.get());
            }
            
            // The preview is restarted after every capture, whether or not a fragment took the
            // bytes.
            mTaskTabHeader.startCameraPreview();
        }
    }

    /**
     * A progress HUD is shown, then the view and row data are stored before takePicture, because
     * onPictureCaptured reads these fields when the photo arrives.
     */
    private class CRPCellCapturePictureListener implements CRPFragment.CellCapturePictureListener {
        @Override
        public void onRequestToCapturePicture(ImageView imageView, CRPListData data) {
            Log.d(DEBUG_TAG, "onRequestToCapturePicture");
            AppManager.showProgressHud(TaskActivity.this, getString(R.string.PROCESSING_IMAGE), true, false, null, false, "task_activity");
            mProcessingImageView = new WeakReference<ImageView>(imageView);
            mProcessingData = data;
            takePicture();
        }
    }
    
    /**
     * Same sequence for OSD rows; storing an OSDListData is what later routes the bytes to
     * OSDFragment.
     */
    private class OSDCellCapturePictureListener implements OSDFragment.CellCapturePictureListener {
        @Override
        public void onRequestToCapturePicture(ImageView imageView, OSDListData data) {
            Log.d(DEBUG_TAG, "onRequestToCapturePicture");
            AppManager.showProgressHud(TaskActivity.this, getString(R.string.PROCESSING_IMAGE), true, false, null, false, "task_activity");
            mProcessingImageView = new WeakReference<ImageView>(imageView);
            mProcessingData = data;
            takePicture();
        }
    }


    /**
     * Same sequence for MI rows; a MICheckData in mProcessingData sends the photo to MIFragment.
     */
    private class MICellCapturePictureListener implements MIFragment.CellCapturePictureListener {
        @Override
        public void onRequestToCapturePicture(ImageView imageView, MICheckData data) {
            Log.d(DEBUG_TAG, "onRequestToCapturePicture");
            AppManager.showProgressHud(TaskActivity.this, getString(R.string.PROCESSING_IMAGE), true, false, null, false, "task_activity");
            mProcessingImageView = new WeakReference<ImageView>(imageView);
            mProcessingData = data;
            takePicture();
        }
    }
    
    /**
     * Same sequence for planogram rows, routed by the PlanogramData type.
     */
    private class PlanogramCellCapturePictureListener implements PlanogramFragment.CellCapturePictureListener {
        @Override
        public void onRequestToCapturePicture (ImageView imageView, PlanogramData data) {
            Log.d (DEBUG_TAG, "onRequestToCapturePicture");
            AppManager.showProgressHud(TaskActivity.this, getString(R.string.PROCESSING_IMAGE), true, false, null, false, "task_activity");
            mProcessingImageView = new WeakReference<ImageView>(imageView);
            mProcessingData = data;
            takePicture();
        }
    }
    
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {   
            String intentAction = intent.getAction();
            
            // The string is compared with the action rather than the other way round, so an intent
            // with no action yields false instead of throwing.
            if (getResources().getString(R.string.INTENT_FORCE_LOGOUT).equals(intentAction)){
                backToStorePage(STORE_TASK_RESULT_CODE_ON_FORCE_LOGOUT);
            }
            
        }
    };
}
