/*
 * Builds the store list once in onCreate from DataManager for the current user and viewing date.
 * It reloads that list when an update broadcast arrives and re-filters it on every keystroke in
 * the search field. Tapping a store records it as the selected store in AppManager and opens
 * TaskActivity for a result. Logout, a force-logout broadcast or a force-logout result from
 * TaskActivity all return to LoginActivity and finish this screen. The broadcast receiver is
 * registered in onResume and unregistered in onPause, so updates arrive only while the screen is
 * in front.
 */
package com.talmedor.swisse.merchandising.system.store;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.talmedor.swisse.merchandising.system.R;
import com.talmedor.swisse.merchandising.system.common.NoActionBarAndPortraitActivity;
import com.talmedor.swisse.merchandising.system.common.ProcessLogView;
import com.talmedor.swisse.merchandising.system.login.LoginActivity;
import com.talmedor.swisse.merchandising.system.manager.AppManager;
import com.talmedor.swisse.merchandising.system.manager.DataManager;
import com.talmedor.swisse.merchandising.system.task.TaskActivity;

/**
 * Lists the stores routed to the user on the viewing date, grouped by area. Picking one opens its
 * task page; the header's logout button ends the session.
 */
public class StoreActivity extends NoActionBarAndPortraitActivity {
    private final String DEBUG_TAG = "StoreActivity";
    /**
     * Used to start TaskActivity. onActivityResult looks only at the result code and does not
     * check this value.
     */
    private static final int STORE_TASK_REQUEST_CODE = 1;

    private ExpandableListView mListView;
    private StoreListAdapter mListAdapter;
    private EditText mSearchText;
    private ProcessLogView mProcessLogView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        findViewById(R.id.store_header_btn_logout).setOnClickListener(new LogoutOnClickListener());

        mListView = (ExpandableListView) findViewById(R.id.store_list);
        // The initial list is loaded on the main thread and is not filtered until the user types.
        mListAdapter = new StoreListAdapter(this, DataManager.getInstance(this).getStores(
                AppManager.getInstance(this).getUserId(), AppManager.getInstance(this).getViewingDate()));
        mListView.setAdapter(mListAdapter);
        mListView.setOnChildClickListener(new StoreOnChildClickListener());
        // Groups start expanded; this is redone after every reload or filter because the set of
        // groups can change.
        expandAllGroups();

        mSearchText = (EditText) findViewById(R.id.store_search);
        mSearchText.addTextChangedListener(new SearchTextWatcher());

        mProcessLogView = (ProcessLogView) findViewById(R.id.store_process_log);
    }

    @Override
    protected void onResume() {
        Log.d(DEBUG_TAG, "onResume");
        super.onResume();
        // Forwards the lifecycle to AppManager and the process log view, paired with the same
        // calls in onPause.
        AppManager.getInstance(this).handleOnResume();
        mProcessLogView.onResume();

        // Both update and force-logout actions are matched by their string resources, the same
        // ones onReceive compares against.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getResources().getString(R.string.INTENT_GET_UPDATE));
        intentFilter.addAction(getResources().getString(R.string.INTENT_FORCE_LOGOUT));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        Log.d(DEBUG_TAG, "onPause");
        AppManager.getInstance(this).handleOnPause();
        mProcessLogView.onPause();
        // Unregisters before super.onPause to balance the registration made in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request returning this result code sends the user back to login, whatever the
        // request code.
        if (resultCode == TaskActivity.STORE_TASK_RESULT_CODE_ON_FORCE_LOGOUT) {
            backToLogin();
        }
    }

    /**
     * Reloads the stores for the viewing date and keeps the keyword typed in the search field.
     */
    private void reloadStores() {
        mListAdapter.updateDataSet(DataManager.getInstance(this).getStores(
                AppManager.getInstance(this).getUserId(), AppManager.getInstance(this).getViewingDate()));
        // Reapplies the current search text so a reload does not undo the user's filter.
        mListAdapter.updateDisplayWithKeyword(mSearchText.getText().toString());
        expandAllGroups();
    }

    private void expandAllGroups() {
        // Walks the group count of the current, filtered data set.
        for (int i = 0; i < mListAdapter.getGroupCount(); i++) {
            mListView.expandGroup(i);
        }
    }

    private void backToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private class StoreOnChildClickListener implements ExpandableListView.OnChildClickListener {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            StoreListData store = (StoreListData) mListAdapter.getChild(groupPosition, childPosition);
            // The store is recorded as selected before getLastPrice is called and before
            // TaskActivity starts, so the next screen and PSP4Fragment see it through AppManager.
            AppManager.getInstance(StoreActivity.this).updateSelectedStore(store);
            AppManager.getInstance(StoreActivity.this).getLastPrice();

            Intent intent = new Intent(StoreActivity.this, TaskActivity.class);
            // The store is also passed in the intent under TaskActivity.SELECTED_STORE.
            intent.putExtra(TaskActivity.SELECTED_STORE, store);
            startActivityForResult(intent, STORE_TASK_REQUEST_CODE);
            return true;
        }
    }

    private class LogoutOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(StoreActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            dialog.setMessage(R.string.COMMON_CONFIRM_LOGOUT);
            dialog.setPositiveButton(R.string.COMMON_CONFIRM, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Logs out through AppManager before leaving, and only after the user
                    // confirms; cancel leaves the session as it is.
                    AppManager.getInstance(StoreActivity.this).logout();
                    backToLogin();
                }
            });
            dialog.setNegativeButton(R.string.COMMON_CANCEL, null);
            dialog.show();
        }
    }

    private class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Filters on each change instead of in afterTextChanged, then expands groups again
            // since filtering rebuilds them.
            mListAdapter.updateDisplayWithKeyword(s.toString());
            expandAllGroups();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();

            // Compares the action with resource strings, so an intent with no action matches
            // neither branch and is ignored.
            if (getResources().getString(R.string.INTENT_GET_UPDATE).equals(intentAction)) {
                reloadStores();
            } else if (getResources().getString(R.string.INTENT_FORCE_LOGOUT).equals(intentAction)) {
                backToLogin();
            }
        }
    };
}
