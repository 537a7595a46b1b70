/*
 * Loads the selected store's PSP4 rows off the main thread on each start, shows them in a
 * sheet-grouped expandable list, and opens a dialog with an answer view when an item is tapped.
 * The loaded list is kept in mProcessingDatas and shared by the bulk save action and the adapter.
 * Answers come back through a listener. saveAnswer then uploads only the parts whose changed flags
 * are raised and clears those flags. In preview mode taps are not handled and the bulk save does
 * nothing.
 */
package com.talmedor.swisse.merchandising.system.psp_4;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talmedor.swisse.merchandising.system.R;
import com.talmedor.swisse.merchandising.system.common.TaskFragment;
import com.talmedor.swisse.merchandising.system.manager.AppManager;
import com.talmedor.swisse.merchandising.system.manager.DataManager;
import com.talmedor.swisse.merchandising.system.store.StoreListData;

import java.util.ArrayList;

/**
 * PSP4 page (service 3): the selected store's PSP4 items grouped by sheet; tapping one opens a
 * PSP4AnswerView whose changes are saved and uploaded.
 */
public class PSP4Fragment extends TaskFragment {
    private static final String DEBUG_TAG = "PSP4Fragment";
    private ExpandableListView mPSP4ListView;
    private PSP4ListAdapter mPSP4ListAdapter;
    /**
     * Starts empty, so a bulk save before the first successful load loops over nothing; it is
     * replaced only when a load returns a non-null list.
     */
    private ArrayList<PSP4ListData> mProcessingDatas = new ArrayList<>();
    private Context mContext;

    public PSP4Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_psp_4, container, false);
        mContext = getActivity();
        mPSP4ListView = (ExpandableListView) view.findViewById(R.id.psp_4_list);
        mPSP4ListView.setOnChildClickListener(new CustomChildClickListener());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, so returning to this page picks up rows saved elsewhere in the
        // meantime.
        loadPSP4Tasks();
    }

    public void loadPSP4Tasks() {
        new AsyncTask<Void, Void, ArrayList<PSP4ListData>>() {
            @Override
            protected void onPreExecute() {
                // The "psp_4_list_data" tag pairs this progress display with the hide calls in
                // onCancelled and onPostExecute, so both paths remove it.
                AppManager.showProgressHud(mContext, getString(R.string.LOADING), true, false,
                        null, true, "psp_4_list_data");
            }

            @Override
            protected ArrayList<PSP4ListData> doInBackground(Void... voids) {
                StoreListData store = AppManager.getInstance(mContext).getSelectedStore();
                if (store == null) {
                    // With no selected store the task yields null, and onPostExecute then keeps
                    // whatever list was shown before.
                    return null;
                }
                int userId = AppManager.getInstance(mContext).getUserId();
                String date = AppManager.getInstance(mContext).getViewingDate();
                return DataManager.getInstance(mContext).getPSP4ListDatas(userId,
                        store.getChannelCode(), store.getStoreCode(), date);
            }

            @Override
            protected void onCancelled() {
                // A cancelled load still tells the listener that loading finished, so the host is
                // not left waiting.
                AppManager.hideProgressHud("psp_4_list_data");
                if (mTaskFragmentListener != null) {
                    mTaskFragmentListener.onTaskFragmentDidFinishedLoading();
                }
            }

            @Override
            protected void onPostExecute(ArrayList<PSP4ListData> psp4s) {
                AppManager.hideProgressHud("psp_4_list_data");
                if (psp4s != null) {
                    // The same list instance goes to both the bulk save and the adapter, so edits
                    // made through the answer view are seen by both.
                    mProcessingDatas = psp4s;
                    updateWithDatas(psp4s);
                }
                if (mTaskFragmentListener != null) {
                    mTaskFragmentListener.onTaskFragmentDidFinishedLoading();
                }
            }
        }.execute();
    }

    public void updateWithDatas(ArrayList<PSP4ListData> psp4s) {
        // The adapter is created on the first load only; later loads swap its data so the list
        // view keeps the same adapter.
        if (mPSP4ListView.getExpandableListAdapter() == null) {
            mPSP4ListAdapter = new PSP4ListAdapter(mContext, psp4s);
            mPSP4ListView.setAdapter(mPSP4ListAdapter);
        } else {
            mPSP4ListAdapter.updateDataSet(psp4s);
        }
        // Clears any keyword filter after new data arrives, so every row is shown again.
        filterDataWithKeyword("");
    }

    @Override
    public void filterDataWithKeyword(String keyword) {
        // Relies on updateWithDatas having created the adapter first.
        mPSP4ListAdapter.updateDisplayWithKeyword(keyword);
    }

    /**
     * Saves and uploads the price row of every listed item, after confirmation; not in preview.
     */
    @Override
    public void requestToFinishAllTasks() {
        if (AppManager.getInstance(mContext).isPreview()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(R.string.COMMON_FONFIRM_PROCEED);
        builder.setPositiveButton(R.string.COMMON_CONFIRM, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uploads the plain price row of every loaded item, whether or not its price
                // changed flag is raised, and leaves the flags as they are.
                for (PSP4ListData psp4 : mProcessingDatas) {
                    AppManager.getInstance(mContext).saveAndUploadPSP4PriceData(psp4);
                }
            }
        });
        builder.setNegativeButton(R.string.COMMON_CANCEL, null);
        AlertDialog dialog = builder.show();
        // The message view and buttons exist only once the dialog is shown, which is why the font
        // sizes are set after show().
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        message.setTextSize(AppManager.ALERT_DIALOG_MESSAGE_FONT_SIZE);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(AppManager.ALERT_DIALOG_BUTTON_FONT_SIZE);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(AppManager.ALERT_DIALOG_BUTTON_FONT_SIZE);
    }

    @Override
    public void hideKeyboard() {
        if (mTaskFragmentListener != null) {
            mTaskFragmentListener.onRequestToHideKeyboard();
        }
    }

    // saves and uploads what the answer view marked changed, then clears the marks
    private void saveAnswer(PSP4ListData psp4) {
        AppManager appManager = AppManager.getInstance(mContext);
        if (psp4.isPriceChanged()) {
            appManager.saveAndUploadPSP4PriceData(psp4);
            // Clearing the flag after the upload keeps a later answer on the same item from
            // sending this part again unless it changed again.
            psp4.setPriceChanged(false);
        }
        if (psp4.isOdsPriceChanged()) {
            appManager.saveAndUploadPSP4OdsData(psp4);
            psp4.setOdsPriceChanged(false);
        }
        if (psp4.isFdsPriceChanged()) {
            appManager.saveAndUploadPSP4FdsData(psp4);
            psp4.setFdsPriceChanged(false);
        }
        // Refreshes the visible cells so they show the values just saved.
        mPSP4ListAdapter.notifyDataSetChanged();
    }

    // shows the answer view for the clicked item, starting from its saved ODS, FDS or plain price
    private class CustomChildClickListener implements ExpandableListView.OnChildClickListener {
        @Override
        public boolean onChildClick(ExpandableListView expandableListView, View view,
                                    int groupPosition, int childPosition, long l) {
            hideKeyboard();
            if (AppManager.getInstance(mContext).isPreview()) {
                // Returning false in preview leaves the click unhandled, so no dialog opens.
                return false;
            }
            PSP4ListData psp4 = mPSP4ListAdapter.getChild(groupPosition, childPosition);
            Log.d(DEBUG_TAG, "onChildClick, PSP4: " + psp4.getItemCode());

            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            PSP4AnswerView answerView = new PSP4AnswerView(mContext);
            answerView.parseData(psp4);
            // The ODS price wins over the FDS price, and the plain price is used only when both
            // are empty. For example, ODS "" and FDS "12.5" opens the view at 12.5 in FDS mode.
            if (!psp4.getOdsPrice().isEmpty()) {
                answerView.setPrice(psp4.getOdsPrice());
                answerView.setIsOds(true);
            } else if (!psp4.getFdsPrice().isEmpty()) {
                answerView.setPrice(psp4.getFdsPrice());
                answerView.setIsFds(true);
            } else {
                answerView.setPrice(psp4.getPrice());
            }
            answerView.setAnswerListener(new PSP4AnswerView.PSP4AnswerViewListener() {
                @Override
                public void onDataFinishedInput(PSP4ListData answerData) {
                    dialog.dismiss();
                    if (answerData != null) {
                        // A null answer only closes the dialog, so nothing is saved.
                        saveAnswer(answerData);
                    }
                }

                @Override
                public void onCancel() {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(answerView);
            dialog.show();
            return true;
        }
    }
}
