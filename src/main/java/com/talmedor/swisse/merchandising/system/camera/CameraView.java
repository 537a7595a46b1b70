/*
 * A SurfaceView that obtains the camera, shows its preview and captures one photo at a time for a
 * listener. Setting the listener starts setup, which asks AppManager for the camera every second
 * until one is returned, then registers this view as the surface callback and reports
 * onCameraFinishedSetup. mAvailable gates takePicture: it becomes true when a preview starts and
 * false while a capture runs, when the surface changes or when it is destroyed. stopPreview
 * cancels any pending setup and releases the camera, after which only a new setup can obtain one.
 */
package com.talmedor.swisse.merchandising.system.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talmedor.swisse.merchandising.system.R;
import com.talmedor.swisse.merchandising.system.manager.AppManager;

import java.io.IOException;
import java.util.List;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    private final String DEBUG_TAG = "CameraView";
    private Camera mCamera;
    private SurfaceHolder mHolder;
    /**
     * True only while a preview is running and no capture is pending; takePicture returns at once
     * when it is false.
     */
    private boolean mAvailable;
    /**
     * Set by a successful startPreview so that surfaceChanged knows to restart the preview; only a
     * failed start clears it.
     */
    private boolean mIsRunning;
    private CapturePictureListener mCapturePictureListener = null;

    /**
     * Created on the thread that constructs the view, so the setup runnable and its retries run on
     * that thread's looper.
     */
    private Handler mCameraHandler = new Handler();

    public CameraView(Context context) {
        super(context);
    }


    public CapturePictureListener getCapturePictureListener() {
        return mCapturePictureListener;
    }

    public void setCapturePictureListener(CapturePictureListener capturePictureListener) {
        mCapturePictureListener = capturePictureListener;

        // Setting the listener is what starts camera setup, and each call posts another setup run.
        setup();
    }

    public boolean isAvailable() {
        return mAvailable;
    }

    public void setAvailable(boolean available) {
        mAvailable = available;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.d(DEBUG_TAG, "surfaceCreated");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(DEBUG_TAG, "surfaceDestroyed");
        mAvailable = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int w, int h) {
        Log.d(DEBUG_TAG, "surfaceChanged");
        // mHolder is assigned only after setup has got the camera, and the surface cannot report
        // changes until the callback is added at that point.
        if (mHolder.getSurface() == null){
            return;
        }

        try {
            // The preview is stopped before the surface changes; any exception, such as when no
            // preview was running, is swallowed.
            mCamera.stopPreview();
            mAvailable = false;
        } catch (Exception e){
        }

        if (mIsRunning) {
            startPreview();
        }
    }

    private void setup() {
        AppManager.showProgressHud(getContext(), getResources().getString(R.string.SETUP_CAMERA), true, false, null, true, "setup_camera");
        mCameraHandler.post(setupCameraHolder);
    }

    // Retries every second until the camera can be obtained or stopPreview cancels it
    private final Runnable setupCameraHolder = new Runnable() {
        @Override
        public void run() {
            mCamera = AppManager.getCameraInstance();
            if(mCamera == null)
            {
                Log.d(DEBUG_TAG, "GET CAMERA ");
                mCameraHandler.postDelayed(this, 1000);
            }
            else
            {
                Log.d(DEBUG_TAG, "Setup Camera");

                mHolder = getHolder();
                mHolder.addCallback(CameraView.this);
                mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

                // Removes any other queued setup run, such as one posted by a second
                // setCapturePictureListener call, so setup completes once.
                mCameraHandler.removeCallbacks(setupCameraHolder);

                if(mCapturePictureListener != null)
                {
                    mCapturePictureListener.onCameraFinishedSetup();
                }
                AppManager.hideProgressHud("setup_camera");
            }
        }
    };
    public void takePicture() {
        if(!mAvailable)
            return;

        if (this.mCamera != null && mCapturePictureListener != null) {
            Camera.Parameters params = mCamera.getParameters();

            List<Camera.Size> list = params.getSupportedPictureSizes();
            // Keeps the size with the largest width, and a later size replaces it only when
            // strictly wider; for 640x480, 1920x1080, 1920x1440 the result is 1920x1080, the first
            // of the two widest.
            Camera.Size widestSize = list.get(0);

            for(int i=0;i<list.size();i++){
                if(list.get(i).width>widestSize.width) {
                    widestSize = list.get(i);
                }
            }

            Log.i(DEBUG_TAG, widestSize.width+" x "+widestSize.height);

            params.setPictureSize(widestSize.width,widestSize.height);
            params.setJpegQuality(90);
            mCamera.setParameters(params);

            mCapturePictureListener.onCapturePreparing();
            // Cleared before autofocus so that further taps are ignored until the picture callback
            // sets it back to true.
            mAvailable = false;

            takeFocusedPicture();
        }


    }

    private void takeFocusedPicture() {
        mCamera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean b, Camera camera) {
                Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        // Availability is restored only after the listener returns, so the
                        // listener's own work completes before a new capture is allowed.
                        mCapturePictureListener.onPictureCaptured(data);

                        mAvailable = true;
                    }
                };

                // The picture is taken whether or not focusing succeeded, because the focus result
                // flag is never checked.
                camera.takePicture(null, null, pictureCallback);
            }
        });
    }

    public void startPreview() {

        if(mCamera == null)
            return;

        try {
            // Binds the preview to the holder obtained during setup; an IOException leaves both
            // flags false.
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();

            mAvailable = true;
            mIsRunning = true;
        } catch (IOException e) {
            Log.d(DEBUG_TAG, "Error setting camera preview: " + e.getMessage());
            mAvailable = false;
            mIsRunning = false;
            e.printStackTrace();
        }
    }

    public void stopPreview() {
        // A setup still retrying is cancelled too, so a stopped view never takes the camera later.
        mCameraHandler.removeCallbacks(setupCameraHolder);

        if(mCamera == null)
            return;

        mCamera.stopPreview();

        // The camera is handed back to AppManager and the reference dropped, so startPreview does
        // nothing until a new setup gets a camera.
        AppManager.releaseCameraInstance();
        mCamera = null;
    }

    public interface CapturePictureListener {
        void onCapturePreparing();
        void onPictureCaptured(byte[] bytes);
        void onCameraFinishedSetup();
    }
}
