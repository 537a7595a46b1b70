/*
 * Runs queued HTTP requests one at a time through a shared AsyncHttpClient, draining the data
 * queue before the file queue. addTask queues a task and calls start, and performNextTask sends
 * the head of a queue. The wrapping handler removes that task on success, or passes it to
 * rescheduleTask on failure, and the next head is then sent. A task stays at the head of its queue
 * while its request is in flight. The status field keeps a second start from sending a parallel
 * request.
 */
package com.talmedor.swisse.merchandising.system.manager;

import android.util.Log;

import com.talmedor.swisse.merchandising.system.common_model.NetworkTask;
import com.talmedor.swisse.merchandising.system.common_model.ProcessLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;

public class TaskManager {

	private final String DEBUG_TAG = "NetworkTask";
	/**
	 * Only RUNNING blocks start and resume; IDLE and PAUSED both let them send the next task.
	 */
	private final int TASK_STATUS_IDLE = 0;
	private final int TASK_STATUS_PAUSED = 1;
	private final int TASK_STATUS_RUNNING = 2;

	private ArrayList<NetworkTask> mDataTasks = null;
	private ArrayList<NetworkTask> mFileTasks = null;
	
	/**
	 * Set each time a request is sent and never cleared; the callbacks compare their own task
	 * against it.
	 */
	private NetworkTask mProcessingTask = null;

	private int mStatus = TASK_STATUS_IDLE;
	private AsyncHttpClient mHttpClient = new AsyncHttpClient();

	public TaskManager() {
		try {
			mHttpClient.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());

		} catch (Exception e) {
			e.printStackTrace();
		}

		mDataTasks = new ArrayList<NetworkTask>();
		mFileTasks = new ArrayList<NetworkTask>();
	}

	/**
	 * Returns false while running, so the start inside each addTask call sends nothing while a
	 * request is in flight.
	 */
	public boolean start() {
		if (mStatus == TASK_STATUS_RUNNING) {
			return false;
		} else {
			mStatus = TASK_STATUS_RUNNING;
			performNextTask();
			return true;
		}
	}

	/**
	 * Identical to start; rescheduleTask relies on it after its pause.
	 */
	public boolean resume() {
		if (mStatus == TASK_STATUS_RUNNING) {
			return false;
		} else {
			mStatus = TASK_STATUS_RUNNING;
			performNextTask();
			return true;
		}
	}

	public boolean pause() {
		if (mStatus != TASK_STATUS_PAUSED) {
			mStatus = TASK_STATUS_PAUSED;
		}

		return true;
	}

	public boolean stop() {
		mStatus = TASK_STATUS_IDLE;

		return true;
	}

	/**
	 * A task of any other type goes into neither queue, yet is still counted as an upload if
	 * flagged and still triggers start.
	 */
	public void addTask(NetworkTask task) {
		if (task.getRequestType() == NetworkTask.TASK_TYPE.DATA) {
			mDataTasks.add(task);
		} else if (task.getRequestType() == NetworkTask.TASK_TYPE.FILE) {
			mFileTasks.add(task);
		}
		
		if (task.isUpload()) {
			ProcessLog.getInstance().increaseUploadAndGet();
		}
		
		start();
	}

	/**
	 * Removes by equality; a task absent from its queue is ignored.
	 */
	public void removeTask(NetworkTask task) {
		if (task.getRequestType() == NetworkTask.TASK_TYPE.DATA) {
			mDataTasks.remove(task);
		} else if (task.getRequestType() == NetworkTask.TASK_TYPE.FILE) {
			mFileTasks.remove(task);
		}
	}

	public void removeAllTasks() {
		mDataTasks.clear();
		mFileTasks.clear();
	}

	public void rescheduleTask(NetworkTask task) {
		// pause moves the status off RUNNING so that the resume at the end is not refused and
		// sends the next head.
		pause();
		task.onRetry();
		// a failed task is moved to the end of its queue and retried once (onRetry has counted this failure)
		if (mDataTasks.contains(task)) {
			mDataTasks.remove(task);
			// With a count of at most 1, the task goes to the back of its queue, behind tasks
			// added meanwhile; above 1, it is dropped for good.
			if (task.getRetryCount() <= 1) {
				Log.d(DEBUG_TAG, "RETRYING :::: " + task.getRetryCount());
				mDataTasks.add(task);
			} else {
				if (task.isUpload()) {
					ProcessLog.getInstance().increaseUploadFailureAndGet();
				}
			}
		} else if (mFileTasks.contains(task)) {
			mFileTasks.remove(task);
			if (task.getRetryCount() <= 1) {
				Log.d(DEBUG_TAG, "RETRYING :::: " + task.getRetryCount());
				mFileTasks.add(task);
			} else {
				if (task.isUpload()) {
					ProcessLog.getInstance().increaseUploadFailureAndGet();
				}
			}
		}
		resume();
	}

	public void performNextTask() {
		NetworkTask task = null;
		if (mDataTasks != null && mDataTasks.size() > 0) {
			task = mDataTasks.get(0);
		} else if (mFileTasks != null && mFileTasks.size() > 0) {
			task = mFileTasks.get(0);
		}

		// Both queues are empty, so the status returns to IDLE and the next addTask's start goes
		// through.
		if (task == null) {
			stop();
			return;
		}
		
		
			// The head task is read but not removed; it stays in place until onSuccess removes it
			// or rescheduleTask moves it.
			mProcessingTask = task;
			final NetworkTask processingTask = task;
			String url = mProcessingTask.getUrl();
			RequestParams params = mProcessingTask.getParameter();
			final AsyncHttpResponseHandler taskHandler = mProcessingTask.getHandler();
			
			AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					Log.d(DEBUG_TAG, "onSuccess");
					// The caller's handler runs before the task is removed and before the success
					// is counted.
					taskHandler.onSuccess(statusCode, headers, responseBody);
					removeTask(processingTask);
					if (processingTask.isUpload()) {
						ProcessLog.getInstance().increaseUploadSuccessAndGet();
					}
					// a task answered after its queue was cleared leaves the queue to the task in flight
					if (processingTask == mProcessingTask) performNextTask();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					Log.d(DEBUG_TAG, "onFailure");
					taskHandler.onFailure(statusCode, headers, responseBody, error);
					if (processingTask == mProcessingTask) rescheduleTask(processingTask);
				}
				
			};
			
			switch (mProcessingTask.getRequestMethod()) {
			case GET:
				mHttpClient.get(url, params, handler);
				break;
			case POST:
				mHttpClient.post(url, params, handler);
				break;
			case PUT:
				mHttpClient.put(url, params, handler);
				break;
			// DELETE sends no parameters; params are ignored for this method.
			case DELETE:
				mHttpClient.delete(url, handler);
				break;

			default:
				break;
			}
	}
	
}
