/*
 * Holds the settings of one HTTP request: data or file type, method, URL, loopj RequestParams and
 * response handler, plus a retry counter raised by onRetry. The setters may be called in any order
 * before the task is handed on, and unset fields keep the defaults below.
 */
package com.talmedor.swisse.merchandising.system.common_model;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class NetworkTask
{
	public enum TASK_TYPE { DATA, FILE }
	public enum TASK_METHOD { GET, POST, PUT, DELETE }

	private TASK_TYPE mRequestType = TASK_TYPE.DATA;
	private TASK_METHOD mRequestMethod = TASK_METHOD.GET;
	private String mUrl = "";
	/**
	 * Null until set, so getParameter and getHandler return null for a task never given them.
	 */
	private RequestParams mParameter = null;
	private AsyncHttpResponseHandler mHandler = null;
	// Counted in the process log's uploads unless turned off (downloads)
	private boolean mUpload = true;
	/**
	 * Starts at 0 and only grows, one step per onRetry; nothing here resets it.
	 */
	private int mRetryCount = 0;

	// GETs
	public TASK_TYPE getRequestType() { return mRequestType; }
	public TASK_METHOD getRequestMethod() { return mRequestMethod; }
	public String getUrl() { return mUrl; }
	public RequestParams getParameter() { return mParameter; }
	public AsyncHttpResponseHandler getHandler() { return mHandler; }
	public boolean isUpload() { return mUpload; }
	public int getRetryCount() { return mRetryCount; }

	// SETs
	public void setRequestType(TASK_TYPE requestType) { mRequestType = requestType; }
	public void setRequestMethod(TASK_METHOD requestMethod) { mRequestMethod = requestMethod; }
	public void setUrl(String url) { mUrl = url; }
	public void setParameter(RequestParams parameter) { mParameter = parameter; }
	public void setHandler(AsyncHttpResponseHandler handler) { mHandler = handler; }
	public void setUpload(boolean upload) { mUpload = upload; }

	// Called by TaskManager each time the task has failed
	public void onRetry() { mRetryCount++; }
}
