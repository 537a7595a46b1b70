/*
 * Shows a live camera preview with a capture button and turns each photo into a saved and uploaded
 * image. onResume builds a fresh CameraView, and its setup calls back through CaptureListener once
 * the camera is obtained; only then is the view added to the container and the preview started. A
 * capture tap goes through CameraView, which calls back to show a progress HUD and then hands the
 * JPEG bytes here to be saved in the background. onStop stops the preview and releases the camera,
 * and onDestroy tells the registered listener, if any, that the fragment is gone.
 */
package com.talmedor.swisse.merchandising.system.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.talmedor.swisse.merchandising.system.R;
import com.talmedor.swisse.merchandising.system.manager.AppManager;

public class CameraFragment extends Fragment {
    private static final String DEBUG_TAG = "CameraFragment";
    /**
     * Activity context captured in onCreateView; setupCameraView and the capture callbacks read it
     * later, so they rely on onCreateView having run first.
     */
    private Context mContext;

    /**
     * Replaced on every onResume and null until the first one, so startCameraPreview and
     * stopCameraPreview must not run before onResume.
     */
    private CameraView mCameraView;
    private FrameLayout mCameraPreview;
    private CameraFragmentListener mCameraReleaseListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        mContext = getActivity();

        view.setOnTouchListener(new FragmentOnTouchListener());

        Button captureButton = (Button) view.findViewById(R.id.btn_capture);
        captureButton.setOnClickListener(new FragmentOnClickListener());

        mCameraPreview = (FrameLayout) view.findViewById(R.id.camera_fragment_camera_layout);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(DEBUG_TAG, "onResume");
        setupCameraView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(DEBUG_TAG, "onStop");
        // Stopping here rather than in onPause releases the camera once the fragment is no longer
        // visible; the next onResume builds a new view and gets the camera again.
        stopCameraPreview();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mCameraReleaseListener != null)
        {
            // Runs after super.onDestroy; when no listener has been set, the call is skipped.
            mCameraReleaseListener.onCameraFragmentDestroyed();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setCameraReleaseListener(CameraFragmentListener listener) {
        mCameraReleaseListener = listener;
    }

    public void startCameraPreview() { mCameraView.startPreview(); }

    public void stopCameraPreview() {
        mCameraView.stopPreview();
    }

    /**
     * The old view is stopped and removed from the container first, so two previews are never
     * stacked and the old one neither keeps nor later takes the camera.
     */
    public void setupCameraView() {
        if (mCameraView != null) {
            mCameraView.stopPreview();
            mCameraPreview.removeView(mCameraView);
        }

        // The constructor alone does not open the camera; setting the listener on the next line is
        // what starts CameraView's retrying setup.
        mCameraView = new CameraView(mContext);

        mCameraView.setCapturePictureListener(new CaptureListener());
    }

    public interface CameraFragmentListener {
        void onCameraFragmentDestroyed();
    }

    private class CaptureListener implements CameraView.CapturePictureListener {

        @Override
        public void onCameraFinishedSetup() {
            // Index 0 puts the surface beneath the container's other children, so any overlays
            // stay on top; because this runs only after the camera is held, the view never appears
            // without one.
            mCameraPreview.addView(mCameraView, 0);
            startCameraPreview();

            Log.d(DEBUG_TAG, "Started Camera Preview");
        }

        @Override
        public void onCapturePreparing() {
            Log.d(DEBUG_TAG, "CapturePictureListener onCapturePreparing");
            // The tag "camera_fragment" pairs this HUD with the hideProgressHud calls made after
            // saving or when the data is null.
            AppManager.showProgressHud(mContext, getString(R.string.PROCESSING_IMAGE), true, false, null, false, "camera_fragment");
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        public void onPictureCaptured(final byte[] data) {
            Log.d(DEBUG_TAG, "CapturePictureListener onPictureCaptured");
            // With no image data, nothing is saved; the preview restarts and the HUD is hidden.
            if(data == null) {
                startCameraPreview();
                AppManager.hideProgressHud("camera_fragment");
                return;
            }

            // Decoding and writing the image run off the main thread; onPostExecute runs back on
            // the main thread, where the upload is started and the preview restarted.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    Bitmap bitmap = AppManager.getInstance(mContext).prepareBitmap(data);

                    // The name is generated once and returned, so the path derived here and the
                    // one derived again in onPostExecute match.
                    String photoNameString = AppManager.getPhotoNameForADHOC(mContext);
                    Log.i(DEBUG_TAG, photoNameString);
                    String savePath = AppManager.getPhotoLocalPath(mContext, photoNameString);
                    AppManager.saveImageToPath(bitmap, savePath);
                    // The same bitmap is written twice under the same name: once to the local
                    // photo path later used for upload and once to an external "photos" location.
                    AppManager.saveImageToExternal(mContext,bitmap,"photos",photoNameString,null);

                    return photoNameString;
                }

                @Override
                protected void onPostExecute(String photoName) {
                    String photoSavedPath = AppManager.getPhotoLocalPath(mContext, photoName);

                    AppManager.getInstance(mContext).saveAndUploadPhoto(mContext, photoSavedPath, null, null);
                    // The Android camera stops its preview after takePicture, so it is restarted
                    // here once the photo is handed off, just as in the data == null branch.
                    startCameraPreview();

                    // The Handler is created on the main thread inside onPostExecute, so the
                    // delayed hide runs there, 1000 ms after the upload call returns.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppManager.hideProgressHud("camera_fragment");
                        }
                    }, 1000);
                }
            }.execute();
        }
    }

    private class FragmentOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_capture:
                    Log.d(DEBUG_TAG, "Capture Image");
                    // CameraView ignores this tap while a capture is pending or no preview is
                    // running, because it checks its availability flag first.
                    mCameraView.takePicture();
                    break;

                default:
                    break;
            }

        }
    }

    private class FragmentOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true; // consume touches so they don't pass through the fragment
        }
    }
}
