/*
 * A panel that shows four counters from the shared ProcessLog: downloads, uploads, and the uploads
 * that succeeded and failed. update reads all four and writes them as formatted text. It runs when
 * the view is built, in onResume, and whenever a local broadcast with the process-log-updated
 * action arrives. The host must call onResume and onPause, which register and unregister the
 * receiver, so live updates arrive only between those two calls.
 */
package com.talmedor.swisse.merchandising.system.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.swisse.merchandising.system.R;
import com.talmedor.swisse.merchandising.system.common_model.ProcessLog;

import java.util.Locale;

public class ProcessLogView extends RelativeLayout {
    private TextView mDownloadTextView;
    private TextView mUploadTextView;
    private TextView mUploadSuceededTextView;
    private TextView mUploadFailedTextView;

    public ProcessLogView(Context context) {
        this(context, null, 0);
    }

    public ProcessLogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProcessLogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every constructor reaches setupView, so the four text views are found before any setter
        // can use them.
        setupView();
    }

    public TextView getDownloadTextView() {
        return mDownloadTextView;
    }

    public void setDownloadCount(int downloadCount) {
        mDownloadTextView.setText(getDownloadText(downloadCount));
    }

    public TextView getUploadTextView() {
        return mUploadTextView;
    }

    public void setUploadCount(int total) {
        mUploadTextView.setText(getUploadText(total));
    }

    public TextView getUploadSuceededTextView() {
        return mUploadSuceededTextView;
    }

    public void setUploadSuceeded(int suceededCount) {
        mUploadSuceededTextView.setText(getUploadSuceededText(suceededCount));
    }

    public TextView getUploadFailedTextView() {
        return mUploadFailedTextView;
    }

    public void setUploadFailed(int failedCount) {
        mUploadFailedTextView.setText(getUploadFailedText(failedCount));
    }

    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_process_log, this, true);

        mDownloadTextView = (TextView) findViewById(R.id.process_log_download_total);
        mUploadTextView = (TextView) findViewById(R.id.process_log_upload_total);
        mUploadSuceededTextView = (TextView) findViewById(R.id.process_log_upload_success);
        mUploadFailedTextView = (TextView) findViewById(R.id.process_log_upload_failed);

        // Fills the counters at once, so the panel shows current values even before onResume or
        // any broadcast.
        update();
    }

    public void onResume() {
        update();

        IntentFilter intentFilter = new IntentFilter();
        // The action name comes from a string resource, so the sender must broadcast exactly that
        // string.
        intentFilter.addAction(getResources().getString(R.string.INTENT_PROCESS_LOG_UPDATED));

        // LocalBroadcastManager delivers only broadcasts sent within this app, and onReceive runs
        // on the main thread, so update can touch the views directly.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    public void onPause() {
        // Should pair with a preceding onResume, so the receiver stays registered only while the
        // host screen is active.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroadcastReceiver);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();

            // The filter already limits the action, and this check repeats it; any action added to
            // the filter also needs a branch here.
            if (getResources().getString(R.string.INTENT_PROCESS_LOG_UPDATED).equals(intentAction)) {
                update();
            }
        }
    };
    public void update() {
        setDownloadCount(ProcessLog.getInstance().getDownloadCount());
        setUploadCount(ProcessLog.getInstance().getUploadCount());
        setUploadSuceeded(ProcessLog.getInstance().getUploadSuceededCount());
        setUploadFailed(ProcessLog.getInstance().getUploadFailedCount());
    }

    private String getDownloadText(int downloadCount) {
        // The count fills the placeholder in the PROCESS_DOWNLOAD format string using the device's
        // default locale, so a count of 12 is written with that locale's digits wherever the
        // placeholder sits.
        String downloadText = String.format(Locale.getDefault(), getResources().getString(R.string.PROCESS_DOWNLOAD), downloadCount);
        return downloadText;
    }

    private String getUploadText(int total) {
        String uploadText = String.format(Locale.getDefault(), getResources().getString(R.string.PROCESS_UPLOAD), total);
        return uploadText;
    }
    private String getUploadSuceededText(int count) {
        String uploadText = String.format(Locale.getDefault(), getResources().getString(R.string.PROCESS_UPLOAD_SUCEEDED), count);
        return uploadText;
    }
    private String getUploadFailedText(int count) {
        String uploadText = String.format(Locale.getDefault(), getResources().getString(R.string.PROCESS_UPLOAD_FAILED), count);
        return uploadText;
    }
}
