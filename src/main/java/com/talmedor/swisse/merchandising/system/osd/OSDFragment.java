/*
 * Runs the OSD page. It loads the selected store's OSD rows off the main thread into an
 * OSDListAdapter, lets the user pick a reason for a row from a dialog, stores photos the host
 * captures for a row, and opens the channel's PDFs. Each reason pick and each captured photo
 * updates the row object in place and passes it to AppManager.saveAndUploadOSDData. The adapter is
 * built once in onCreateView with the listener held at that moment, so setCapturePictureListener
 * must be called before the view is created.
 */
package com.talmedor.swisse.merchandising.system.osd;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.talmedor.swisse.merchandising.system.R;
import com.talmedor.swisse.merchandising.system.common.TaskFragment;
import com.talmedor.swisse.merchandising.system.manager.AppManager;
import com.talmedor.swisse.merchandising.system.manager.DataManager;
import com.talmedor.swisse.merchandising.system.store.StoreListData;

import java.io.File;
import java.util.ArrayList;

/**
 * OSD page: the selected store's OSD tasks grouped by sheet. Tapping a row offers the reasons of
 * its category; each row's photo button asks the host for a capture, which comes back through
 * photoDidCapture. The header's View PDF comes here as requestToViewOSDPdfs.
 */
public class OSDFragment extends TaskFragment {
    private static final String DEBUG_TAG = "OSDFragment";
    private Context mContext;
    private ExpandableListView mOSDListView;
    private OSDListAdapter mOSDListAdapter;
    /**
     * Passed to the adapter in onCreateView; a later setCapturePictureListener call updates only
     * this field.
     */
    private CellCapturePictureListener mCapturePictureListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_osd, container, false);
        mContext = getActivity();
        mOSDListView = (ExpandableListView) view.findViewById(R.id.osd_list);
        // The adapter is created together with the view, so filterDataWithKeyword and the child
        // click handler can use it from then on.
        mOSDListAdapter = new OSDListAdapter(mContext, mCapturePictureListener);
        mOSDListView.setAdapter(mOSDListAdapter);
        mOSDListView.setOnChildClickListener(new CustomChildClickListener());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, so a changed store or viewing date is picked up.
        loadOSDTasks();
    }

    public void setCapturePictureListener(CellCapturePictureListener capturePictureListener) {
        mCapturePictureListener = capturePictureListener;
    }

    public void loadOSDTasks() {
        new AsyncTask<Void, Void, ArrayList<OSDListData>>() {
            @Override
            protected void onPreExecute() {
                // The "osd_list_data" tag pairs this HUD with the hide call in onPostExecute.
                AppManager.showProgressHud(mContext, getString(R.string.LOADING), true, false, null, true, "osd_list_data");
            }

            @Override
            protected ArrayList<OSDListData> doInBackground(Void... voids) {
                StoreListData store = AppManager.getInstance(mContext).getSelectedStore();
                // Without a selected store, the list gets an empty data set instead of keeping the
                // previous rows.
                if (store == null) {
                    return new ArrayList<>();
                }
                int userId = AppManager.getInstance(mContext).getUserId();
                String date = AppManager.getInstance(mContext).getViewingDate();
                // Rows depend on the user, channel, store and viewing date, so all four are read
                // again on each load.
                return DataManager.getInstance(mContext).getOSDListDatas(userId, store.getChannelCode(), store.getStoreCode(), date);
            }

            @Override
            protected void onPostExecute(ArrayList<OSDListData> osds) {
                AppManager.hideProgressHud("osd_list_data");
                mOSDListAdapter.updateDataSet(osds);
                // Any keyword entered before the reload is dropped, and the display is reset with
                // an empty keyword.
                filterDataWithKeyword("");
                if (mTaskFragmentListener != null) {
                    mTaskFragmentListener.onTaskFragmentDidFinishedLoading();
                }
            }
        }.execute();
    }

    @Override
    public void filterDataWithKeyword(String keyword) {
        // Relies on the adapter built in onCreateView, so it must not be called before the view
        // exists.
        mOSDListAdapter.updateDisplayWithKeyword(keyword);
    }

    // OSD has no finish-all button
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
     * Saves the captured photo under its task name, shows it in the row, counts it on the row with
     * its path, then saves and uploads the row and the photo. The host's "task_activity" HUD is
     * hidden in every case.
     */
    public void photoDidCapture(final byte[] data, final OSDListData osd, final ImageView view) {
        Log.d(DEBUG_TAG, "photoDidCapture");
        // Null data means nothing was captured, so only the host's HUD is cleared.
        if (data == null) {
            AppManager.hideProgressHud("task_activity");
            return;
        }

        new AsyncTask<Void, Void, Bitmap>() {
            // Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on
            // the main thread.
            String savePath = null;

            @Override
            protected Bitmap doInBackground(Void... params) {
                // Decoding, naming and both file writes run off the main thread; the same photo
                // name is used for the internal file and for the external copy under "photos".
                Bitmap bitmap = AppManager.getInstance(mContext).prepareBitmap(data);
                String photoName = AppManager.getPhotoNameWithTaskData(mContext, osd);
                savePath = AppManager.getPhotoLocalPath(mContext, photoName);
                AppManager.saveImageToPath(bitmap, savePath);
                AppManager.saveImageToExternal(mContext, bitmap, "photos", photoName, null);
                // The preview is read back from the saved file, so a null result also means the
                // save did not produce a readable image.
                return AppManager.getScaledImageFromInternal(savePath);
            }

            @Override
            protected void onPostExecute(Bitmap previewImage) {
                // Only a readable saved photo updates the row; otherwise the count and path stay
                // unchanged and nothing is uploaded.
                if (previewImage != null) {
                    if (view != null) {
                        view.setImageBitmap(previewImage);
                    }
                    // Each capture adds one to the count and replaces the path with the newest
                    // photo; for example, a row with 2 photos becomes 3 and points at this file.
                    osd.setNoOfPhoto(osd.getNoOfPhoto() + 1);
                    osd.setFilePath(savePath);
                    AppManager.getInstance(mContext).saveAndUploadOSDData(osd);
                    // The photo upload is tagged with the row's task name.
                    AppManager.getInstance(mContext).saveAndUploadPhoto(mContext, savePath, osd.getTask(), null);
                }
                // Hidden on both outcomes, so the HUD shown for the capture does not stay up.
                AppManager.hideProgressHud("task_activity");
            }
        }.execute();
    }

    /**
     * Opens the channel's PDF for the viewing date; with several, the user picks one first.
     */
    public void requestToViewOSDPdfs() {
        StoreListData store = AppManager.getInstance(mContext).getSelectedStore();
        // With no selected store there is no channel to look up, so nothing opens.
        if (store == null) {
            return;
        }
        final ArrayList<OSDPdf> osdPdfs = DataManager.getInstance(mContext).getOSDPdfs(store.getChannelCode(), AppManager.getInstance(mContext).getViewingDate());
        // A single PDF opens directly, several open a picker, and none does nothing.
        if (osdPdfs.size() == 1) {
            viewOSDPdf(osdPdfs.get(0));
        } else if (osdPdfs.size() > 1) {
            String[] names = new String[osdPdfs.size()];
            for (int i = 0; i < names.length; i++) {
                // Only the file-name part of each path is listed; for example, "/x/y/guide.pdf"
                // appears as "guide.pdf".
                names[i] = new File(osdPdfs.get(i).getFilePath()).getName();
            }
            new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(R.string.OPEN_PDF)
                    .setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            viewOSDPdf(osdPdfs.get(which));
                        }
                    })
                    .setNegativeButton(R.string.COMMON_CANCEL, null)
                    .show();
        }
    }

    // a PDF not saved yet is downloaded first
    private void viewOSDPdf(OSDPdf osdPdf) {
        // A stored save path is reused only when the file still exists; otherwise the PDF is
        // downloaded again.
        if (!osdPdf.getSavePath().isEmpty() && new File(osdPdf.getSavePath()).exists()) {
            openPdf(osdPdf.getSavePath());
            return;
        }
        AppManager.getInstance(mContext).downloadOSDPdf(osdPdf, new OSDPdf.OSDPdfDownloadListener() {
            @Override
            public void onPDFPrepareToDownload() {
                AppManager.showProgressHud(mContext, getString(R.string.LOADING), true, false, null, true, "osd_pdf");
            }

            @Override
            public void onPDFFinishedDownload(String savePath) {
                AppManager.hideProgressHud("osd_pdf");
                // This listener treats a null path as a failed download and reports it with a
                // short toast.
                if (savePath == null) {
                    Toast.makeText(mContext, R.string.OSD_PDF_DOWNLOAD_FAILED, Toast.LENGTH_SHORT).show();
                } else {
                    openPdf(savePath);
                }
            }
        });
    }

    private void openPdf(String savePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Typing the data as application/pdf limits the choice of apps to PDF viewers.
        intent.setDataAndType(Uri.fromFile(new File(savePath)), "application/pdf");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d(DEBUG_TAG, "No PDF viewer for " + savePath);
        }
    }

    // offers the reasons of the tapped row's category; the one picked is saved and uploaded
    private class CustomChildClickListener implements ExpandableListView.OnChildClickListener {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Asks the host to hide the keyboard before the reason dialog opens.
            hideKeyboard();
            final OSDListData osd = mOSDListAdapter.getChild(groupPosition, childPosition);
            // Only reasons of the row's reason category are offered, listed in the order
            // DataManager returns them.
            final ArrayList<OSDReason> osdReasons = DataManager.getInstance(mContext).getOSDReasonsWithReasonCategory(osd.getReasonCategory());
            String[] labels = new String[osdReasons.size()];
            for (int i = 0; i < labels.length; i++) {
                // Each label reads "code - text", and the dialog index which maps back to the same
                // osdReasons entry.
                labels[i] = osdReasons.get(i).getReasonCode() + " - " + osdReasons.get(i).getReasonText();
            }
            new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(osd.getTask())
                    .setItems(labels, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The row object is changed in place, redrawn through
                            // notifyDataSetChanged and then passed on to be saved and uploaded.
                            osd.setReasonCode(osdReasons.get(which).getReasonCode());
                            mOSDListAdapter.notifyDataSetChanged();
                            AppManager.getInstance(mContext).saveAndUploadOSDData(osd);
                        }
                    })
                    .setNegativeButton(R.string.COMMON_CANCEL, null)
                    .show();
            // Returning true marks the click as handled.
            return true;
        }
    }

    /**
     * Implemented by the host to start a capture for a row; the ImageView is the row's photo
     * button, which the host can pass back as photoDidCapture's view so the preview appears in
     * that row.
     */
    public interface CellCapturePictureListener {
        void onRequestToCapturePicture(ImageView imageView, OSDListData data);
    }
}
