/*
 * Shows the out-of-stock checks for the selected store and viewing date in an expandable list and
 * lets the user answer each item through a pop-up list of options. The list is reloaded in the
 * background on every onStart, so the list view and Handler created in onCreateView must exist by
 * then. Each answer goes into a pending queue, and the queue is handed to AppManager for saving
 * and upload only after 2.5 seconds pass with no further answer. Finishing all tasks fills every
 * unanswered item with "C" and flushes the queue after a one-second delay behind a progress HUD.
 */
package com.talmedor.swisse.merchandising.system.oos_check;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talmedor.swisse.merchandising.system.R;
import com.talmedor.swisse.merchandising.system.common.TaskFragment;
import com.talmedor.swisse.merchandising.system.manager.AppManager;
import com.talmedor.swisse.merchandising.system.manager.DataManager;
import com.talmedor.swisse.merchandising.system.store.StoreListData;

import java.util.ArrayList;

public class OOSCheckFragment extends TaskFragment {
    private static final String DEBUG_TAG = "OOSCheckFragment";
    private ExpandableListView mOOSListView; // OOS displayed list
    private OOSCheckListAdapter mOOSListAdapter; // OOS list adapter
    /**
     * Holds the most recent load result; stays null until a load finishes with a selected store.
     */
    private ArrayList<OOSCheckListData> mProcessingDatas; // the processing task datas
    /**
     * Items waiting for submitQueueDatas; toggleAnswer removes an item before adding it again so a
     * re-answered item is queued once.
     */
    private ArrayList<OOSCheckListData> mPendingDataQueue; //pending processed task items
    private Handler mPendingQueueHandler; // handle submit pending processed task items
    private Runnable mPendingQueueRunnable; // runnable for Handler above
    private Context mContext;
    private Spinner oossp;

    public OOSCheckFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_oos_check, container,
                false);
        // The context is captured once here and reused by the background tasks and delayed
        // runnables, including the finish-all flush that may run after the fragment has left its
        // activity.
        mContext = getActivity();
        mOOSListView = (ExpandableListView) view.findViewById(R.id.oos_check_list);
        mOOSListView.setOnChildClickListener(new CustomChildClickListener());
        mPendingDataQueue = new ArrayList<>();
        mPendingQueueHandler = new Handler();
        // A single shared Runnable instance lets removeCallbacks cancel an already scheduled
        // submit before a new one is posted.
        mPendingQueueRunnable = new Runnable() {
            @Override
            public void run() {
                submitQueueDatas();
            }
        };
        return view;
    }

    @Override
    public void onPause() {
        Log.d(DEBUG_TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(DEBUG_TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onStart() {
        Log.d(DEBUG_TAG, "onStart");
        super.onStart();
        // Reloads on every start, so returning to the fragment picks up a changed store or viewing
        // date.
        loadOOSTasks();
    }

    @Override
    public void onStop() {
        Log.d(DEBUG_TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d(DEBUG_TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void loadOOSTasks() {
        new AsyncTask<Void, Void, ArrayList<OOSCheckListData>>() {
            @Override
            protected void onPreExecute() {
                // The tag string pairs this HUD with the hideProgressHud calls in onCancelled and
                // onPostExecute, so it is hidden on both paths.
                AppManager.showProgressHud(
                        mContext,
                        getString(R.string.LOADING),
                        true,
                        false,
                        null,
                        true,
                        "oos_check_list_data"
                );
                super.onPreExecute();
            }

            @Override
            protected ArrayList<OOSCheckListData> doInBackground(Void... voids) {
                StoreListData store = AppManager.getInstance(mContext)
                        .getSelectedStore();
                // With no selected store the task yields null, which onPostExecute treats as
                // nothing to show, leaving the current list untouched.
                if (store == null) {
                    return null;
                }
                int userId = AppManager.getInstance(mContext).getUserId();
                String channelCode = store.getChannelCode();
                String storeCode = store.getStoreCode();
                String date = AppManager.getInstance(mContext).getViewingDate();
                return DataManager.getInstance(mContext).getOOSCheckListDatas(userId, channelCode, storeCode, date);
            }

            @Override
            protected void onCancelled() {
                AppManager.hideProgressHud("oos_check_list_data");
                super.onCancelled();
            }

            @Override
            protected void onPostExecute(ArrayList<OOSCheckListData> oosChecks) {
                AppManager.hideProgressHud("oos_check_list_data");
                // A null result also skips onTaskFragmentDidFinishedLoading, so the listener is
                // told only about loads that produced a list.
                if (oosChecks == null) {
                    return;
                }
                mProcessingDatas = oosChecks;
                updateWithDatas(oosChecks);
                if (mTaskFragmentListener != null) {
                    mTaskFragmentListener.onTaskFragmentDidFinishedLoading();
                }
            }
        }.execute();
    }

    public void updateWithDatas(ArrayList<OOSCheckListData> oosChecks) {
        // The adapter is created only on the first load; later loads reuse it and swap its data
        // set.
        if (mOOSListView.getExpandableListAdapter() == null) {
            mOOSListAdapter = new OOSCheckListAdapter(mContext, oosChecks);
            mOOSListView.setAdapter(mOOSListAdapter);
        }
        mOOSListAdapter.updateDataSet(oosChecks);
        // Resets any active filter so the whole new data set is displayed.
        filterDataWithKeyword("");
    }

    @Override
    public void filterDataWithKeyword(String keyword) {
        mOOSListAdapter.updateDisplayWithKeyword(keyword);
    }

    private void toggleAnswer(OOSCheckListData oosCheck, String answer) {
        oosCheck.setAnswer(answer);
        Log.i(DEBUG_TAG, answer);
        Log.i(DEBUG_TAG, oosCheck.getItemName());

        mOOSListAdapter.notifyDataSetChanged();
        // Removing before adding moves a re-answered item to the end of the queue rather than
        // adding it twice.
        if (mPendingDataQueue.contains(oosCheck)) {
            mPendingDataQueue.remove(oosCheck);
        }
        mPendingDataQueue.add(oosCheck);

        // Debounce: each answer cancels the pending submit and schedules a new one 2500 ms later,
        // so answers given 1 s apart are all sent together 2.5 s after the last one.
        mPendingQueueHandler.removeCallbacks(mPendingQueueRunnable);
        mPendingQueueHandler.postDelayed(mPendingQueueRunnable, 2500);
    }

    // submit datas accumulated
    private void submitQueueDatas() {
        // Iterates over a snapshot copy so the loop works on a fixed list, then empties the shared
        // queue.
        ArrayList<OOSCheckListData> dataQueue = new ArrayList<OOSCheckListData>(mPendingDataQueue);
        for (OOSCheckListData oosCheck : dataQueue) {
            AppManager.getInstance(mContext).saveAndUploadOOSCheckData(oosCheck);
        }
        mPendingDataQueue.clear();
    }

    @Override
    public void requestToFinishAllTasks() {
        // In preview mode no dialog is shown, so no answers are changed or submitted.
        if (AppManager.getInstance(mContext).isPreview()) {
            return;
        }
        Log.d(DEBUG_TAG, "requestToFinishAllTasks");
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(R.string.COMMON_FONFIRM_PROCEED);
        builder.setPositiveButton(R.string.COMMON_CONFIRM,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected void onPreExecute() {
                                AppManager.showProgressHud(
                                        mContext,
                                        getString(R.string.LOADING),
                                        true,
                                        false,
                                        null,
                                        true,
                                        "finish_all"
                                );

                                super.onPreExecute();
                            }

                            @Override
                            protected Void doInBackground(Void... voids) {
                                // Cancels any debounced submit so the queued items are flushed by
                                // the delayed runnable in onPostExecute instead.
                                mPendingQueueHandler.removeCallbacks(mPendingQueueRunnable);
                                for (OOSCheckListData data : mProcessingDatas) {
                                    mPendingDataQueue.add(data);
                                    // An item with a null or empty answer is given "C" before
                                    // submission; items that already have an answer keep it.
                                    if (data.getAnswer() == null ||
                                            data.getAnswer().isEmpty()) {
                                        if (mPendingDataQueue.contains(data)) {
                                            mPendingDataQueue.remove(data);
                                        }
                                        data.setAnswer("C");
                                        mPendingDataQueue.add(data);
                                    }
                                }
                                return null;
                            }

                            @Override
                            protected void onCancelled() {
                                AppManager.hideProgressHud("finish_all");
                                super.onCancelled();
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                // When nothing is queued the HUD is hidden at once; otherwise it
                                // stays up until the delayed submit below runs and hides it.
                                if (mPendingDataQueue.size() <= 0) {
                                    AppManager.hideProgressHud("finish_all");
                                }
                                mOOSListAdapter.notifyDataSetChanged();
                                // save to db and upload, also after the fragment has left its
                                // activity, when getActivity() is null
                                mPendingQueueHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((Activity) mContext).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Runs on the activity's UI thread after the 1000 ms
                                                // delay, submitting the queue before the HUD is
                                                // hidden.
                                                submitQueueDatas();
                                                AppManager.hideProgressHud("finish_all");
                                            }
                                        });
                                    }
                                }, 1000);
                            }
                        }.execute();
                    }
                });
        builder.setNegativeButton(R.string.COMMON_CANCEL, null);
        // Text sizes are set after show() because an AlertDialog's message view and buttons are
        // available only once the dialog has been shown.
        AlertDialog dialog = builder.show();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        message.setTextSize(AppManager.ALERT_DIALOG_MESSAGE_FONT_SIZE);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(AppManager.ALERT_DIALOG_BUTTON_FONT_SIZE);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(AppManager.ALERT_DIALOG_BUTTON_FONT_SIZE);
    }

    @Override
    public void hideKeyboard() {
        if (mTaskFragmentListener != null){
            mTaskFragmentListener.onRequestToHideKeyboard();
        }
    }

    // shows a dialog to pick the answer for the clicked item
    private class CustomChildClickListener implements ExpandableListView.OnChildClickListener {
        @Override
        public boolean onChildClick(ExpandableListView expandableListView, View view,
                                    int groupPosition, int childPosition, long l) {
            hideKeyboard();
            // A null child means nothing sits at that position, and returning false leaves the
            // click unhandled.
            final OOSCheckListData oosCheck = mOOSListAdapter.getChild(groupPosition, childPosition);
            if (oosCheck == null) {
                return false;
            }
            Log.d(DEBUG_TAG, "onChildClick, OOS: " + oosCheck);

            final TextView answerTextView=(TextView)view.findViewById(R.id.oossp);
            final Dialog dialog = new Dialog(mContext);
            final LinearLayout optionLayout;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom);
            optionLayout=(LinearLayout)dialog.findViewById(R.id.cusddatelin);
            optionLayout.setMinimumWidth(500);
            // One tappable row is built for each entry of R.array.OOSarray, in array order.
            String[] answers=getResources().getStringArray(R.array.OOSarray);
            int index = 1;
            for (final String answer:answers
            ) {

                final TextView tview = new TextView(mContext);
                tview.setTextColor(Color.parseColor("#000000"));
                tview.setTextSize(30);
                // index starts at 1, so the first row gets the grey #EFEFEF background and the
                // rows then alternate with white.
                if (index % 2 == 0){
                    tview.setBackgroundColor(Color.WHITE);
                }else{
                    tview.setBackgroundColor(Color.parseColor("#EFEFEF"));
                }
                tview.setGravity(Gravity.CENTER);
                // Answers A, B and C get a fixed label appended after a dash; any other value is
                // shown as is.
                if (answer.equals("A")){
                    tview.setText(answer + " - \u6709\u8ca8");
                }else if (answer.equals("B")){
                    tview.setText(answer + " - OOS");
                }else if (answer.equals("C")){
                    tview.setText(answer + " - \u5187\u6b64\u8ca8\u8ce3");
                } else {
                    tview.setText(answer);
                }

                tview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i(DEBUG_TAG, answerTextView.getText().toString());
                        dialog.dismiss();
                        // The answer is set on the child at the clicked positions, then
                        // toggleAnswer sets it on the item captured when the dialog opened and
                        // queues that item for the debounced submit.
                        OOSCheckListData clickedData = mOOSListAdapter.getChild(groupPosition, childPosition);
                        clickedData.setAnswer(answer);
                        mOOSListAdapter.notifyDataSetChanged();
                        toggleAnswer(oosCheck,answer);

                    }
                });
                optionLayout.addView(tview);
                index++;
            }
            dialog.show();
            // Returning true marks the click as handled.
            return true;
        }
    }
}
