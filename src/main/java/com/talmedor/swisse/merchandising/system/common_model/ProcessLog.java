/*
 * Keeps one lazily created instance whose counters are AtomicIntegers, so increments from the
 * download thread and the main thread do not lose counts.
 */
package com.talmedor.swisse.merchandising.system.common_model;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.talmedor.swisse.merchandising.system.R;
import com.talmedor.swisse.merchandising.system.manager.AppManager;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts of this session's downloaded records and queued, succeeded and failed uploads. Every
 * increase broadcasts INTENT_PROCESS_LOG_UPDATED locally, so ProcessLogView refreshes.
 */
public class ProcessLog
{
	private static ProcessLog mProcessLog = null;

	// Download happens on the get-update background thread, uploads on the main thread
	private AtomicInteger mDownloadCount = new AtomicInteger(0);
	private AtomicInteger mUploadCount = new AtomicInteger(0);
	private AtomicInteger mUploadSuceededCount = new AtomicInteger(0);
	private AtomicInteger mUploadFailedCount = new AtomicInteger(0);

	private ProcessLog()
	{
	}

	/**
	 * Synchronized so concurrent first calls still create a single instance; releaseInstance holds
	 * the same class lock.
	 */
	public static synchronized ProcessLog getInstance()
	{
		if(mProcessLog == null) {
			mProcessLog = new ProcessLog();
		}
		return mProcessLog;
	}

	// The next getInstance starts every count from 0
	public static synchronized void releaseInstance()
	{
		// Callers still holding the old instance keep counting on it, and those counts are not
		// seen through the new one.
		mProcessLog = null;
	}

	public int getDownloadCount() { return mDownloadCount.get(); }
	public int getUploadCount() { return mUploadCount.get(); }
	public int getUploadSuceededCount() { return mUploadSuceededCount.get(); }
	public int getUploadFailedCount() { return mUploadFailedCount.get(); }

	/**
	 * Each increase returns the value after incrementing, e.g. the first call on a fresh instance
	 * returns 1.
	 */
	public int increaseDownloadAndGet() { return notifyUpdated(mDownloadCount.incrementAndGet()); }
	public int increaseUploadAndGet() { return notifyUpdated(mUploadCount.incrementAndGet()); }
	public int increaseUploadSuccessAndGet() { return notifyUpdated(mUploadSuceededCount.incrementAndGet()); }
	public int increaseUploadFailureAndGet() { return notifyUpdated(mUploadFailedCount.incrementAndGet()); }

	/**
	 * The broadcast carries no count, so receivers read the getters; since other threads may
	 * increment meanwhile, a getter can already show a higher value than the one returned here.
	 */
	private int notifyUpdated(int count)
	{
		Context context = AppManager.getAppContext();
		Intent intent = new Intent(context.getString(R.string.INTENT_PROCESS_LOG_UPDATED));
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		return count;
	}
}
