/*
 * Lists the selected store's CRP items for the viewing date and lets the user answer or photograph
 * each one. onStart runs loadCRPTasks, which queries on a background thread, hands the rows to the
 * adapter and shows all of them. Tapping a row opens CRPAnswerView in a dialog over the same row
 * object, and a changed answer is saved, uploaded and redrawn. The photo button calls the host
 * through CellCapturePictureListener, and the host sends the result back through photoDidCapture
 * with the same row and button, which stores the image, records its path on the row and uploads
 * both.
 */
package com.talmedor.swisse.merchandising.system.crp;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.talmedor.swisse.merchandising.system.R;
import com.talmedor.swisse.merchandising.system.common.TaskFragment;
import com.talmedor.swisse.merchandising.system.manager.AppManager;
import com.talmedor.swisse.merchandising.system.manager.DataManager;
import com.talmedor.swisse.merchandising.system.store.StoreListData;

import java.util.ArrayList;

/**
 * CRP page: the selected store's CRP items grouped by sheet. Tapping a row opens the price and
 * remark form; each row's photo button asks the host for a capture, which comes back through
 * photoDidCapture.
 */
public class CRPFragment extends TaskFragment {
    private static final String DEBUG_TAG = "CRPFragment";
    private Context mContext;
    private ExpandableListView mCRPListView;
    private CRPListAdapter mCRPListAdapter;
    /**
     * Read only in onCreateView, where the adapter keeps it, so setCapturePictureListener must be
     * called before the view is created; a later call does not reach the adapter.
     */
    private CellCapturePictureListener mCapturePictureListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crp, container, false);
        mContext = getActivity();
        mCRPListView = (ExpandableListView) view.findViewById(R.id.crp_list);
        mCRPListAdapter = new CRPListAdapter(mContext, mCapturePictureListener);
        mCRPListView.setAdapter(mCRPListAdapter);
        mCRPListView.setOnChildClickListener(new CustomChildClickListener());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, so returning to the page refreshes the list.
        loadCRPTasks();
    }

    public void setCapturePictureListener(CellCapturePictureListener capturePictureListener) {
        mCapturePictureListener = capturePictureListener;
    }

    public void loadCRPTasks() {
        new AsyncTask<Void, Void, ArrayList<CRPListData>>() {
            @Override
            protected void onPreExecute() {
                // The HUD is tagged "crp_list_data" so onPostExecute can hide this one by name.
                AppManager.showProgressHud(mContext, getString(R.string.LOADING), true, false, null, true, "crp_list_data");
            }

            @Override
            protected ArrayList<CRPListData> doInBackground(Void... voids) {
                StoreListData store = AppManager.getInstance(mContext).getSelectedStore();
                // With no selected store the list is emptied rather than left as it was.
                if (store == null) {
                    return new ArrayList<>();
                }
                int userId = AppManager.getInstance(mContext).getUserId();
                String date = AppManager.getInstance(mContext).getViewingDate();
                // Rows are picked by user, store channel, store code and viewing date.
                return DataManager.getInstance(mContext).getCRPListDatas(userId, store.getChannelCode(), store.getStoreCode(), date);
            }

            @Override
            protected void onPostExecute(ArrayList<CRPListData> crps) {
                AppManager.hideProgressHud("crp_list_data");
                mCRPListAdapter.updateDataSet(crps);
                // Clears any keyword after each load, so every row is shown.
                filterDataWithKeyword("");
                if (mTaskFragmentListener != null) {
                    mTaskFragmentListener.onTaskFragmentDidFinishedLoading();
                }
            }
        }.execute();
    }

    @Override
    public void filterDataWithKeyword(String keyword) {
        mCRPListAdapter.updateDisplayWithKeyword(keyword);
    }

    // CRP has no finish-all button
    @Override
    public void requestToFinishAllTasks() {
    }

    @Override
    public void hideKeyboard() {
        if (mTaskFragmentListener != null) {
            mTaskFragmentListener.onRequestToHideKeyboard();
        }
    }

    /**
     * Saves the captured photo under its task name, shows it in the row, records its path on the
     * row, then saves and uploads the row and the photo. The host's "task_activity" HUD is hidden
     * in every case.
     */
    public void photoDidCapture(final byte[] data, final CRPListData crp, final ImageView view) {
        Log.d(DEBUG_TAG, "photoDidCapture");
        // A null capture only hides the HUD; the row and the button are left as they were.
        if (data == null) {
            AppManager.hideProgressHud("task_activity");
            return;
        }

        new AsyncTask<Void, Void, Bitmap>() {
            // Set in doInBackground and read in onPostExecute on the main thread.
            String savePath = null;

            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = AppManager.getInstance(mContext).prepareBitmap(data);
                String photoName = AppManager.getPhotoNameWithTaskData(mContext, crp);
                savePath = AppManager.getPhotoLocalPath(mContext, photoName);
                AppManager.saveImageToPath(bitmap, savePath);
                // A second copy is saved externally under "photos" with the same name.
                AppManager.saveImageToExternal(mContext, bitmap, "photos", photoName, null);
                // The preview is read back from the saved file, so null here means nothing usable
                // was read from it.
                return AppManager.getScaledImageFromInternal(savePath);
            }

            @Override
            protected void onPostExecute(Bitmap previewImage) {
                // Without a preview the row keeps its old path and nothing is uploaded.
                if (previewImage != null) {
                    if (view != null) {
                        view.setImageBitmap(previewImage);
                    }
                    crp.setFilePath(savePath);
                    // The row is saved with its new path before the photo upload is started.
                    AppManager.getInstance(mContext).saveAndUploadCRPData(crp);
                    AppManager.getInstance(mContext).saveAndUploadPhoto(mContext, savePath, crp.getItemName(), null);
                }
                AppManager.hideProgressHud("task_activity");
            }
        }.execute();
    }

    // opens the answer form for the tapped row
    private class CustomChildClickListener implements ExpandableListView.OnChildClickListener {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            hideKeyboard();
            // The adapter's own row object is handed to the form, so the list shows the new values
            // after notifyDataSetChanged.
            final CRPListData crp = mCRPListAdapter.getChild(groupPosition, childPosition);
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            CRPAnswerView answerView = new CRPAnswerView(mContext);
            answerView.parseData(crp);
            answerView.setAnswerListener(new CRPAnswerView.CRPAnswerViewListener() {
                @Override
                public void onDataFinishedInput(CRPListData answerData) {
                    dialog.dismiss();
                    // null means nothing changed, so nothing is saved and the list is not redrawn.
                    if (answerData != null) {
                        AppManager.getInstance(mContext).saveAndUploadCRPData(answerData);
                        mCRPListAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onCancel() {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(answerView);
            dialog.show();
            // true marks the click as handled.
            return true;
        }
    }

    /**
     * Implemented by the host; it gets the row's photo button and row, and photoDidCapture takes
     * the same pair back with the image.
     */
    public interface CellCapturePictureListener {
        void onRequestToCapturePicture(ImageView imageView, CRPListData data);
    }
}
