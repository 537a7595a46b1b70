/*
 * Runs the planogram photo task: the capture button wraps the spinner's selected category in a
 * PlanogramData and passes it, with the button, to the capture listener set through
 * setCapturePictureListener. photoDidCapture then takes the image bytes, saves them as a bitmap
 * off the main thread under a name built from that data, and hands the saved path to
 * saveAndUploadPhoto. The keyword filter and finish-all hooks are left empty.
 */
package com.talmedor.swisse.merchandising.system.planogram;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;

import com.talmedor.swisse.merchandising.system.R;
import com.talmedor.swisse.merchandising.system.common.TaskFragment;
import com.talmedor.swisse.merchandising.system.manager.AppManager;

/**
 * Planogram photos: pick a category, then capture; the photo is named after the category and
 * uploaded.
 */
public class PlanogramFragment extends TaskFragment {
    private Context mContext;
    private Spinner mCategorySpinner;
    private CellCapturePictureListener mCapturePictureListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_planogram, container, false);
        // photoDidCapture uses mContext, so it must not be called before this view has been
        // created.
        mContext = getActivity();
        mCategorySpinner = (Spinner) view.findViewById(R.id.plancat);
        final ImageView captureButton = (ImageView) view.findViewById(R.id.plancap);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until a listener is set; the spinner must hold an item, since
                // its selection is read with toString at tap time.
                if (mCapturePictureListener != null) {
                    PlanogramData planogram = new PlanogramData(mCategorySpinner.getSelectedItem().toString());
                    mCapturePictureListener.onRequestToCapturePicture(captureButton, planogram);
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Nothing to load.
        if (mTaskFragmentListener != null) {
            mTaskFragmentListener.onTaskFragmentDidFinishedLoading();
        }
    }

    public void setCapturePictureListener(CellCapturePictureListener capturePictureListener) {
        mCapturePictureListener = capturePictureListener;
    }

    public void photoDidCapture(final byte[] data, final PlanogramData planogram, ImageView view) {
        // Null bytes mean no photo: the progress HUD is hidden so the screen is not left waiting,
        // and nothing is saved.
        if (data == null) {
            AppManager.hideProgressHud("task_activity");
            return;
        }
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                Bitmap bitmap = AppManager.getInstance(mContext).prepareBitmap(data);
                String photoName = AppManager.getPhotoNameWithTaskData(mContext, planogram);
                String savePath = AppManager.getPhotoLocalPath(mContext, photoName);
                // A failed save yields null, which onPostExecute treats as nothing to upload.
                return AppManager.saveImageToPath(bitmap, savePath) ? savePath : null;
            }

            @Override
            protected void onPostExecute(String savePath) {
                // The HUD is hidden on both outcomes, on the UI thread, before the upload starts.
                AppManager.hideProgressHud("task_activity");
                if (savePath != null) {
                    AppManager.getInstance(mContext).saveAndUploadPhoto(mContext, savePath, planogram.getcat(), null);
                }
            }
        }.execute();
    }

    @Override
    public void filterDataWithKeyword(String keyword) {
    }

    @Override
    public void requestToFinishAllTasks() {
    }

    @Override
    public void hideKeyboard() {
        if (mTaskFragmentListener != null) {
            mTaskFragmentListener.onRequestToHideKeyboard();
        }
    }

    public interface CellCapturePictureListener {
        void onRequestToCapturePicture(ImageView imageView, PlanogramData planogram);
    }
}
