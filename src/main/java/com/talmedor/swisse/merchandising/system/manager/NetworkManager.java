/*
 * Builds the merchandising server URLs and sends requests to them, either at once or through a
 * queue. Login, logout, update and price requests each go out immediately on a fresh
 * AsyncHttpClient. Data uploads, photo uploads and the PDF download are wrapped in NetworkTask
 * objects and handed to this manager's TaskManager, which runs them one at a time. Host choice
 * reads the preferred hosts and the client id from AppManager, using the context stored by the
 * latest getInstance call.
 */
package com.talmedor.swisse.merchandising.system.manager;

import android.content.Context;
import android.util.Log;

import com.talmedor.swisse.merchandising.system.common_model.NetworkTask;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class NetworkManager {

	// server setting
	public static String NETWORK_HOST = "https://merch-server.example/";
	public static String NETWORK_FOLDER_API = "api/";
	public static String NETWORK_FOLDER_FILE = "__file__/";
	
	// API name
	public static String API_GET_UPDATE = "get_update";
	/**
	 * Action names placed after the api folder; the upload ones carry a sub-path, so
	 * API_UPLOAD_VIS_DATA yields .../api/<client id>/vis/vis_data/.
	 */
	public static String API_ITEM_PRICE = "item_price";
	public static String API_LOGIN = "login";
	public static String API_LOGOUT = "logout";
	public static String API_UPLOAD_OOS_CHECK_DATA = "oos_check/oos_check_data";
	public static String API_UPLOAD_VIS_DATA = "vis/vis_data";
	public static String API_UPLOAD_MI_CHECK_DATA = "mi_check/mi_check_data";
	public static String API_UPLOAD_PSP_4_DATA = "psp_4/psp_4_data";
	public static String API_UPLOAD_CRP_DATA = "crp/crp_data";
	public static String API_UPLOAD_OSD_DATA = "osd/osd_data";
	public static String API_PHOTO = "photo";


	/**
	 * Static, so every host lookup uses whichever context was passed to getInstance last.
	 */
	private static Context mContext;
	private static NetworkManager mNetworkManager = null;
	private static final String DEBUG_TAG = "NetworkManager";

	/**
	 * Owned by one manager instance; after releaseInstance, the next getInstance builds a new
	 * manager with a new, empty TaskManager.
	 */
	private TaskManager mTaskManager = new TaskManager();

	private NetworkManager() {
	}

	/**
	 * getInstance method
	 * 
	 * @return network manager
	 */
	public static NetworkManager getInstance(Context context) {
		if (null == mNetworkManager) {
			mNetworkManager = new NetworkManager();
		}
		// The context is replaced even when the instance already exists.
		mContext = context;
		return mNetworkManager;
	}

	public static void releaseInstance() {
		mNetworkManager = null;
	}
	
	/**
	 * stop only sets the queue to idle before both queues are emptied; a request already sent is
	 * not cancelled, and its response still goes to the wrapped handler.
	 */
	public void stopAndClearAllTasks() {
		this.mTaskManager.stop();
		this.mTaskManager.removeAllTasks();
	}

	/**
	 * method for get network host setting
	 * 
	 * @return the preferred client host, or the default host if none is set
	 */
	public String getClientNetworkHost() {
		// A null or empty preferred host falls back to NETWORK_HOST.
		String host = AppManager.getInstance(mContext).getPreferredClientHost();
		if (null != host && !host.isEmpty()) {
			Log.i("client host", host);
			return host;
		}
		return NETWORK_HOST;
	}

	/**
	 * method for get client network api path
	 * 
	 * @return the full api url for the current client
	 */
	public String getClientAPIPath(String api_action) {
		int client_id = AppManager.getInstance(mContext).getClientId();
		Log.i(DEBUG_TAG, getClientNetworkHost() + NETWORK_FOLDER_API + Integer.toString(client_id) + "/" + api_action + "/");
		return getClientNetworkHost() + NETWORK_FOLDER_API + Integer.toString(client_id) + "/" + api_action + "/";
	}

	public String getMainNetworkHost() {
		String host = AppManager.getInstance(mContext).getPreferredCommonHost();
		if (null != host && !host.isEmpty()) {
			Log.i("main host", host);
			return host;
		}
		return NETWORK_HOST;
	}

	public String getCommonAPIPath(String api_action) {
		Log.i("common host", getMainNetworkHost() + NETWORK_FOLDER_API + api_action + "/");
		return getMainNetworkHost() + NETWORK_FOLDER_API + api_action + "/";
	}
	
	/**
	 * logo_path is appended as is to the client host, without the api folder or client id.
	 */
	public String getChannelLogoOnlinePath(String logo_path){
		return getClientNetworkHost() + logo_path;
	}

	/**
	 * Sent straight away on a new client, outside the task queue, so it is neither retried nor
	 * counted in ProcessLog.
	 */
	public void getUpdate(RequestParams params, AsyncHttpResponseHandler handler) {
		AsyncHttpClient client = this.getNewSSLHttpClient();
		String path = this.getClientAPIPath(NetworkManager.API_GET_UPDATE);
		client.get(path, params, handler);
	}

	public void getLastPrice(RequestParams params, AsyncHttpResponseHandler handler) {
		AsyncHttpClient client = this.getNewSSLHttpClient();
		String path = this.getClientAPIPath(NetworkManager.API_ITEM_PRICE);
		Log.i(DEBUG_TAG, path);
		client.get(path, params, handler);
	}

	/**
	 * Login and logout use the common host and POST, while the update and price calls use the
	 * client host and GET.
	 */
	public void login(RequestParams params, AsyncHttpResponseHandler handler) {
		AsyncHttpClient client = this.getNewSSLHttpClient();
		String path = this.getCommonAPIPath(NetworkManager.API_LOGIN);
		Log.i("login", path);
		client.post(path, params, handler);
	}

	public void logout(RequestParams params, AsyncHttpResponseHandler handler) {
		AsyncHttpClient client = this.getNewSSLHttpClient();
		String path = this.getCommonAPIPath(NetworkManager.API_LOGOUT);
		client.post(path, params, handler);
	}

	/**
	 * Queued as a DATA POST; addTask starts the queue if it is not already running, and data tasks
	 * are sent before any file task.
	 */
	public void uploadOOSCheckData(RequestParams params, AsyncHttpResponseHandler handler) {
		String url = this.getClientAPIPath(NetworkManager.API_UPLOAD_OOS_CHECK_DATA);
		
		NetworkTask task = new NetworkTask();
		task.setRequestType(NetworkTask.TASK_TYPE.DATA);
		task.setRequestMethod(NetworkTask.TASK_METHOD.POST);
		task.setParameter(params);
		task.setUrl(url);
		task.setHandler(handler);
		
		this.mTaskManager.addTask(task);
	}

	public void uploadVISData(RequestParams params, AsyncHttpResponseHandler handler) {
		String url = this.getClientAPIPath(NetworkManager.API_UPLOAD_VIS_DATA);
		
		NetworkTask task = new NetworkTask();
		task.setRequestType(NetworkTask.TASK_TYPE.DATA);
		task.setRequestMethod(NetworkTask.TASK_METHOD.POST);
		task.setParameter(params);
		task.setUrl(url);
		task.setHandler(handler);
		
		this.mTaskManager.addTask(task);
	}

	public void uploadMICheckData(RequestParams params, AsyncHttpResponseHandler handler) {
		String url = this.getClientAPIPath(NetworkManager.API_UPLOAD_MI_CHECK_DATA);
		
		NetworkTask task = new NetworkTask();
		task.setRequestType(NetworkTask.TASK_TYPE.DATA);
		task.setRequestMethod(NetworkTask.TASK_METHOD.POST);
		task.setParameter(params);
		task.setUrl(url);
		task.setHandler(handler);
		
		this.mTaskManager.addTask(task);
	}

	public void uploadPSP4Data(RequestParams params, AsyncHttpResponseHandler handler) {
		String url = this.getClientAPIPath(NetworkManager.API_UPLOAD_PSP_4_DATA);
		
		NetworkTask task = new NetworkTask();
		task.setRequestType(NetworkTask.TASK_TYPE.DATA);
		task.setRequestMethod(NetworkTask.TASK_METHOD.POST);
		task.setParameter(params);
		task.setUrl(url);
		task.setHandler(handler);
		
		this.mTaskManager.addTask(task);
	}

	public void uploadCRPData(RequestParams params, AsyncHttpResponseHandler handler) {
		String url = this.getClientAPIPath(NetworkManager.API_UPLOAD_CRP_DATA);
		
		NetworkTask task = new NetworkTask();
		task.setRequestType(NetworkTask.TASK_TYPE.DATA);
		task.setRequestMethod(NetworkTask.TASK_METHOD.POST);
		task.setParameter(params);
		task.setUrl(url);
		task.setHandler(handler);
		
		this.mTaskManager.addTask(task);
	}

	public void uploadOSDData(RequestParams params, AsyncHttpResponseHandler handler) {
		String url = this.getClientAPIPath(NetworkManager.API_UPLOAD_OSD_DATA);
		
		NetworkTask task = new NetworkTask();
		task.setRequestType(NetworkTask.TASK_TYPE.DATA);
		task.setRequestMethod(NetworkTask.TASK_METHOD.POST);
		task.setParameter(params);
		task.setUrl(url);
		task.setHandler(handler);
		
		this.mTaskManager.addTask(task);
	}

	/**
	 * The PDF path goes on the client host without the api folder; no parameters are set, and the
	 * task is marked as not an upload, so ProcessLog counters are left alone.
	 */
	public void downloadOSDPdf(String osd_pdf_path, AsyncHttpResponseHandler handler) {
		String url = this.getClientNetworkHost() + osd_pdf_path;
		
		NetworkTask task = new NetworkTask();
		task.setRequestType(NetworkTask.TASK_TYPE.DATA);
		task.setRequestMethod(NetworkTask.TASK_METHOD.GET);
		task.setUrl(url);
		task.setHandler(handler);
		task.setUpload(false);
		
		this.mTaskManager.addTask(task);
	}

	/**
	 * The only FILE task here, so photos wait until the data queue is empty.
	 */
	public void uploadPhoto(RequestParams params, AsyncHttpResponseHandler handler) {
		String url = this.getClientAPIPath(NetworkManager.API_PHOTO);
		
		NetworkTask task = new NetworkTask();
		task.setRequestType(NetworkTask.TASK_TYPE.FILE);
		task.setRequestMethod(NetworkTask.TASK_METHOD.POST);
		task.setParameter(params);
		task.setUrl(url);
		task.setHandler(handler);
		
		this.mTaskManager.addTask(task);
	}

	/**
	 * getNewSSLHttpClient method
	 * 
	 * @return a new async http client that checks the server's certificate and host name
	 */
	private AsyncHttpClient getNewSSLHttpClient() {
		// If setting the socket factory throws, the stack trace is printed and the client is still
		// returned without it.
		AsyncHttpClient client = new AsyncHttpClient();
		try {
			client.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return client;
	}

}
