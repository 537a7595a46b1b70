package com.talmedor.swisse.merchandising.system.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.JsonReader;
import android.util.Log;

import com.talmedor.android.library.BZDevice;
import com.talmedor.android.library.BZFile;
import com.talmedor.android.library.BZNetwork;
import com.talmedor.swisse.merchandising.system.R;
import com.talmedor.swisse.merchandising.system.common.CustomProgressDialog;
import com.talmedor.swisse.merchandising.system.common_model.Area;
import com.talmedor.swisse.merchandising.system.common_model.Brand;
import com.talmedor.swisse.merchandising.system.common_model.Channel;
import com.talmedor.swisse.merchandising.system.common_model.Item;
import com.talmedor.swisse.merchandising.system.common_model.ParseUpdateResult;
import com.talmedor.swisse.merchandising.system.common_model.Photo;
import com.talmedor.swisse.merchandising.system.common_model.ProcessLog;
import com.talmedor.swisse.merchandising.system.common_model.RegisteredService;
import com.talmedor.swisse.merchandising.system.common_model.Routing;
import com.talmedor.swisse.merchandising.system.common_model.User;
import com.talmedor.swisse.merchandising.system.crp.CRP;
import com.talmedor.swisse.merchandising.system.crp.CRPData;
import com.talmedor.swisse.merchandising.system.crp.CRPListData;
import com.talmedor.swisse.merchandising.system.item_price.ItemPrice;
import com.talmedor.swisse.merchandising.system.login.LoginActivity;
import com.talmedor.swisse.merchandising.system.mi.MICheckData;
import com.talmedor.swisse.merchandising.system.oos_check.OOSCheck;
import com.talmedor.swisse.merchandising.system.oos_check.OOSCheckData;
import com.talmedor.swisse.merchandising.system.oos_check.OOSCheckListData;
import com.talmedor.swisse.merchandising.system.osd.OSD;
import com.talmedor.swisse.merchandising.system.osd.OSDData;
import com.talmedor.swisse.merchandising.system.osd.OSDListData;
import com.talmedor.swisse.merchandising.system.osd.OSDPdf;
import com.talmedor.swisse.merchandising.system.osd.OSDReason;
import com.talmedor.swisse.merchandising.system.planogram.PlanogramData;
import com.talmedor.swisse.merchandising.system.psp_4.PSP4;
import com.talmedor.swisse.merchandising.system.psp_4.PSP4FdsData;
import com.talmedor.swisse.merchandising.system.psp_4.PSP4ListData;
import com.talmedor.swisse.merchandising.system.psp_4.PSP4OdsData;
import com.talmedor.swisse.merchandising.system.psp_4.PSP4PriceData;
import com.talmedor.swisse.merchandising.system.store.Store;
import com.talmedor.swisse.merchandising.system.store.StoreListData;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/***************************************************************************************/
/***************************************************************************************/

// AppManager serves both login/logout, user/client information
// access and camera management

/***************************************************************************************/
/***************************************************************************************/

public class AppManager {
	/**
	 * Key handed to BZNetwork.encodeStringWithKey so that login sends the encoded form of the
	 * password rather than the typed text.
	 */
	final static public String CLIENT_SECRET_KEY = "CLIENT_SECRET_KEY_PLACEHOLDER";
	final static public String SERVER_SECRET_KEY = "SERVER_SECRET_KEY_PLACEHOLDER";

	/**
	 * Top folder for all saved files; the save helpers append the client id and a subfolder,
	 * giving swisse_system, then the client id, then the folder name, under either internal files
	 * or external storage.
	 */
	final static public String FILEPATH_ROOT = "swisse_system";
	final static public String FILEPATH_CHANNEL_LOGO = "channel_logo";
	final static public String FILEPATH_OSD_PDF = "osd_pdf";
	final static public String FILEPATH_PHOTO = "photos";
	final static public String FILEPATH_PREVIEW = "preview";
	/**
	 * Quality argument given to Bitmap.compress by every JPEG writer in this class; camera capture
	 * itself uses 100 instead.
	 */
	final static public int PICTURE_COMPRESSION = 90; // In percentage (1-100)
	final  private static String DEBUG_TAG = "AppManager.";

	/**
	 * Single shared instance, created lazily by getInstance and dropped by releaseManager.
	 */
	private static AppManager mAppManager = null;
	/**
	 * Replaced on every getInstance call, so preferences, resources and DataManager lookups go
	 * through whichever component asked most recently.
	 */
	private static Context mContext;
	/**
	 * Set from the first caller's application context and kept across calls; local broadcasts go
	 * through it because it is not tied to one activity.
	 */
	private static Context mAppContext;
	/**
	 * The one progress dialog on screen, static so that showProgressHud and hideProgressHud can
	 * coordinate across callers by tag.
	 */
	private static CustomProgressDialog mProgressDialog;
	/**
	 * Camera opened by getCameraInstance; at most one is held, and releaseCameraInstance frees it.
	 */
	private static Camera mCamera = null;

	//---> API Info
	private ArrayList<RegisteredService> mRegisteredServices;
	/**
	 * Blocks overlapping getUpdateFromServer calls; set just before the request and cleared on
	 * network failure or when parsing finishes.
	 */
	private boolean mGetUpdateInProgress = false;
	/**
	 * True when login was called with previewLogin; appLoginPreparation then keeps the caller's
	 * viewing date instead of replacing it with today.
	 */
	private boolean mPreviewLogin = false;
	/**
	 * yyyy-MM-dd date the screens work with; login sets it and a non-preview login then overwrites
	 * it with today's date.
	 */
	private String mViewingDate = "0000-00-00";
	/**
	 * Null or empty means no session; every upload method and isLoggedIn check it through
	 * getAccessToken.
	 */
	private String mAccessToken = null;
	/**
	 * 0 means not loaded yet; getClientId then reads preferences, whose default is also 0, so 0
	 * stays the logged-out value.
	 */
	private int mClientId = 0;
	private int mUserId = 0;
	private String mUsername = "";
	/**
	 * Stored as the text form of the JSON object the login response returned; null or empty
	 * triggers a preference read.
	 */
	private String mPreferredCommonHost = null;
	private String mPreferredClientHost = null;
	/**
	 * Store chosen on screen; photo names, photo paths, the photo record and the last-price
	 * request read its channel and store codes. It is not persisted.
	 */
	private StoreListData mSelectedStore;
	//---<

	//---> Display info
	final public static float ALERT_DIALOG_MESSAGE_FONT_SIZE = 30;
	final public static float ALERT_DIALOG_BUTTON_FONT_SIZE = 22;
	final public static float ALERT_DIALOG_LIST_VIEW_FONT_SIZE = 22;
	//---<


	//---> LifeCycle
	private AppManager() {
	};
	
	/**
	 * Creates the singleton on first use and rebinds mContext on every call, so later instance
	 * methods use the latest caller's context. mAppContext is taken from the first context only,
	 * and a null context throws while mAppContext is still unset.
	 */
	public static AppManager getInstance(Context context) {
		if (mAppManager == null) {
			mAppManager = new AppManager();
		}
		mContext = context;
		if(mAppContext == null)
		{
			// Kept once set, because the application context lives as long as the process.
			mAppContext = context.getApplicationContext();
		}
		return mAppManager;
	}
	
	/**
	 * Lets the next getInstance build a fresh instance; mContext, the progress dialog and the
	 * camera are left as they are.
	 */
	public static void releaseManager() {
		mAppContext = null;
		mAppManager = null;
	}
	
	public void appStartPreparation() {
		// DO NOTHING
	}
	
	/**
	 * Runs inside login's success callback. With a known client id it loads that client's
	 * registered services from the database and fixes the viewing date; the sync and cleanup steps
	 * below then run even when no client id is stored.
	 */
	public void appLoginPreparation() {
		if(getClientId() != 0) {
			this.mRegisteredServices = DataManager.getInstance(mContext).getRegisteredServicesWithClientId(mClientId);
	        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	        // A preview login keeps the date it chose; otherwise the viewing date is today's date in
	        // yyyy-MM-dd form.
	        if(!mPreviewLogin)
	        	mViewingDate = df.format(new Date());
		}
		// Pending uploads go out first, then pending PDF downloads restart, then outdated photo
		// files are deleted before DataManager clears outdated rows.
		loadAndUploadAllPendingTasks();
		checkPendingDownloadTasks();
        clearOutdatedPhoto();
        clearOutdatedDatabaseData();
	}
	
	public static Context getAppContext()
	{
		return mAppContext;
	}
	
	public static void setAppContext(Context context)
	{
		mAppContext = context;
	}
	
	/**
	 * Target capture size for getCameraInstance; only the width, 1280, takes part in the size
	 * search, and the 1280 by 960 shape is 4:3.
	 */
	public static Size getDesirePictureSize(Camera camera) {
		int width = 1280;
		int height = 960;
		Size size = camera.new Size(width, height);
		return size;
	}
	
	public String getDeviceId() {
		// Delegates to BZDevice; the value is sent as uuid with login and every upload.
		return BZDevice.getDeviceId(mContext);
	}

	/**
	 * Reads preferences while the cache is 0; after logout both are 0, so this returns 0 until the
	 * next login.
	 */
	public int getClientId() {
		if (mClientId == 0)
		{
			mClientId = this.getClientIdFromPref();
		}
		return mClientId;
	}

	public int getUserId() {
		if (mUserId == 0)
		{
			mUserId = this.getUserIdFromPref();
		}
		return mUserId;
	}

	/**
	 * A null or empty cache triggers a preference read, whose default is the empty string.
	 */
	public String getUsername() {
		if (mUsername == null || mUsername.isEmpty())
		{
			mUsername = this.getUsernameFromPref();
		}
		return mUsername;
	}

	/**
	 * Falls back to the stored token whenever the cache is null or empty; after logout the stored
	 * token is the empty string, so this then returns empty rather than null.
	 */
	public String getAccessToken() {
		if (mAccessToken == null || mAccessToken.isEmpty())
		{
			mAccessToken = this.getAccessTokenFromPref();
		}
		return mAccessToken;
	}
	
	/**
	 * Cached like the token; an unset preference gives null.
	 */
	public String getPreferredCommonHost() {
		if (mPreferredCommonHost == null || mPreferredCommonHost.isEmpty())
		{
			mPreferredCommonHost = this.getPreferredCommonHostFromPref();
		}
		return mPreferredCommonHost;
	}
	
	public String getPreferredClientHost() {
		if (mPreferredClientHost== null || mPreferredClientHost.isEmpty())
		{
			mPreferredClientHost = this.getPreferredClientHostFromPref();
		}
		return mPreferredClientHost;
	}
	
	/**
	 * Read from preferences on each call; logout does not reset it, so it survives between
	 * sessions.
	 */
	public String getLastLoginName() {
		return this.getLastLoginNameFromPref();
	}

	public StoreListData getSelectedStore() {
		return mSelectedStore;
	}
	
	/**
	 * Only the in-memory reference changes; nothing is written to preferences.
	 */
	public void updateSelectedStore(StoreListData store) {
		mSelectedStore = store;
	}
	
	//---> Save/Load Values
	public void saveStringToPref(String key, String value)
	{
		// All preference helpers share one private file named by the PREF_FILE_KEY resource;
		// commit writes synchronously, so the value is stored before the method returns.
		SharedPreferences sharedPref = mContext.getSharedPreferences(
				mContext.getString(R.string.PREF_FILE_KEY),Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * Returns defaultValue when the key was never written.
	 */
	public String getStringFromPref(String key, String defaultValue) {
		SharedPreferences sharedPref = mContext.getSharedPreferences(
				mContext.getString(R.string.PREF_FILE_KEY), Context.MODE_PRIVATE);
		return sharedPref.getString(key, defaultValue);
	}

	public void saveIntToPref(String key, int value)
	{
		SharedPreferences sharedPref = mContext.getSharedPreferences(
				mContext.getString(R.string.PREF_FILE_KEY),Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	/**
	 * Returns defaultValue when the key was never written.
	 */
	public int getIntFromPref(String key, int defaultValue) {
		SharedPreferences sharedPref = mContext.getSharedPreferences(
				mContext.getString(R.string.PREF_FILE_KEY), Context.MODE_PRIVATE);
		return sharedPref.getInt(key, defaultValue);
	}
	
	/**
	 * A null argument stamps the current local time as yyyy-MM-dd HH:mm:ss.
	 */
	public void saveGetUpdateTimestamp(String lastGetUpdateTime){
		if(lastGetUpdateTime == null)
		{
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			lastGetUpdateTime = df.format(new Date());
		}
		// The PREF_KEY_GET_UPDATE_TIME resource is used as a format pattern taking the client id,
		// so each client keeps its own update timestamp.
		String prefKey = String.format(Locale.getDefault(), mContext.getString(R.string.PREF_KEY_GET_UPDATE_TIME), this.getClientId());
		saveStringToPref(prefKey, lastGetUpdateTime);
	}
	
	/**
	 * Returns the current client's stored timestamp, or 0000-00-00 00:00:00 when that client has
	 * never finished a full update parse; getUpdateFromServer sends it as last_update_time.
	 */
	public String getUpdateTimestamp()
	{
		String prefKey = String.format(Locale.getDefault(), mContext.getString(R.string.PREF_KEY_GET_UPDATE_TIME), this.getClientId());
		return getStringFromPref(prefKey, "0000-00-00 00:00:00");
	}
	
	/**
	 * A null argument stamps now. The key combines the selected store's channel code and the
	 * client id, so each channel keeps its own price timestamp; getSelectedStore must be non-null.
	 */
	public void saveLastPriceTimestamp(String lastPriceTime){
		if(lastPriceTime == null)
		{
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			lastPriceTime = df.format(new Date());
		}
		String prefKey = String.format(Locale.getDefault(), mContext.getString(R.string.PREF_KEY_LAST_ITEM_PRICE_TIME),
				                       this.getSelectedStore().getChannelCode(), this.getClientId());
		saveStringToPref(prefKey, lastPriceTime);
	}
	
	/**
	 * Same key as saveLastPriceTimestamp; a channel that has never saved prices gets the all-zero
	 * default.
	 */
	public String getLastPriceTimestamp()
	{
		String prefKey = String.format(Locale.getDefault(), mContext.getString(R.string.PREF_KEY_LAST_ITEM_PRICE_TIME),
				                       this.getSelectedStore().getChannelCode(), this.getClientId());
		return getStringFromPref(prefKey, "0000-00-00 00:00:00");
	}
	
	public void saveAccessTokenToPref(String token)
	{
		saveStringToPref(mContext.getString(R.string.PREF_KEY_ACCESS_TOKEN), token);
	}
	
	/**
	 * Returns null when no token was ever stored.
	 */
	public String getAccessTokenFromPref()
	{
		return getStringFromPref(mContext.getString(R.string.PREF_KEY_ACCESS_TOKEN), null);
	}
	
	public void saveClientIdToPref(int clientId)
	{
		saveIntToPref(mContext.getString(R.string.PREF_KEY_CLIENT_ID), clientId);
	}
	
	/**
	 * Default 0 matches the logged-out value that logout writes.
	 */
	public int getClientIdFromPref()
	{
		return getIntFromPref(mContext.getString(R.string.PREF_KEY_CLIENT_ID), 0);
	}
	
	public void saveUserIdToPref(int userId)
	{
		saveIntToPref(mContext.getString(R.string.PREF_KEY_USER_ID), userId);
	}
	
	public int getUserIdFromPref()
	{
		return getIntFromPref(mContext.getString(R.string.PREF_KEY_USER_ID), 0);
	}
	
	public void saveUsernameToPref(String username)
	{
		saveStringToPref(mContext.getString(R.string.PREF_KEY_USERNAME), username);
	}
	
	public String getUsernameFromPref()
	{
		return getStringFromPref(mContext.getString(R.string.PREF_KEY_USERNAME), "");
	}
	
	public void savePreferredCommonHostToPref(String url)
	{
		saveStringToPref(mContext.getString(R.string.PREF_KEY_PREFERRED_COMMON_HOST), url);
	}
	
	public String getPreferredCommonHostFromPref()
	{
		return getStringFromPref(mContext.getString(R.string.PREF_KEY_PREFERRED_COMMON_HOST), null);
	}
	
	public void savePreferredClientHostToPref(String url)
	{
		saveStringToPref(mContext.getString(R.string.PREF_KEY_PREFERRED_CLIENT_HOST), url);
	}
	
	public String getPreferredClientHostFromPref()
	{
		return getStringFromPref(mContext.getString(R.string.PREF_KEY_PREFERRED_CLIENT_HOST), null);
	}
	
	public void saveLastLoginNameToPref(String loginName)
	{
		saveStringToPref(mContext.getString(R.string.PREF_KEY_PREFERRED_LAST_LOGIN_NAME), loginName);
	}
	
	public String getLastLoginNameFromPref()
	{
		return getStringFromPref(mContext.getString(R.string.PREF_KEY_PREFERRED_LAST_LOGIN_NAME), "");
	}
	//---<
	

	public ArrayList<RegisteredService> getRegisteredServices()
	{
		// Filled by appLoginPreparation from the database and replaced by the list in the login
		// response.
		return mRegisteredServices;
	}

	public void handleOnStart() {
	}

	public void handleOnStop() {
	}

	/**
	 * Each resume asks the server for changes; getUpdateFromServer itself returns early when an
	 * update is running or no token is stored.
	 */
	public void handleOnResume() {
		//Get update here
		getUpdateFromServer();
	}

	public void handleOnPause() {
	}
	
	//---> Login/Logout
	public boolean isLoggedIn()
	{
		// After logout the stored token is the empty string and the cache is null, so this returns
		// false in both states.
		return getAccessToken() != null && !getAccessToken().isEmpty();
	}

	public boolean isPreview()
	{
		return mPreviewLogin;
	}

	public String getViewingDate()
	{
		return mViewingDate;
	}
	
	/**
	 * Stores the preview flag and viewing date first, because appLoginPreparation inside the
	 * success callback reads them, then posts email, encoded password and device id. On status 0
	 * with a response.user object, session fields go to both preferences and cache before
	 * appLoginPreparation runs; the registered_service list and host objects from the same
	 * response are applied afterwards. The listener hears the outcome of any parsed response, and
	 * the two onFailure handlers only hide the dialog.
	 */
	public void login(final String email, String password, final LoginActivity.LoginListener listener, boolean previewLogin, String viewingDate)
	{
		mPreviewLogin = previewLogin;
		mViewingDate = viewingDate;
		Log.d(DEBUG_TAG, "login: " + mViewingDate);
		
		String encryptedPassword = BZNetwork.encodeStringWithKey(password, CLIENT_SECRET_KEY);
		RequestParams params = new RequestParams();
		params.put("email", email);
	    params.put("password", encryptedPassword);
	    params.put("uuid", getDeviceId());
	    // Tagged login so that the hideProgressHud calls in the callbacks dismiss exactly this
	    // dialog.
	    AppManager.showProgressHud(mContext, mContext.getString(R.string.LOGIN_IN_PROGRESS)
	    		, true, false, null, false, "login");
		NetworkManager.getInstance(mContext).login(params, new JsonHttpResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		    	hideProgressHud("login");
		    	Log.d(DEBUG_TAG, "onSuccess");
		    	// A body without status reads as -1, which is handled like any non-zero status:
		    	// login reports false.
		    	int status = response.optInt("status", -1);
		    	boolean loginSuccess = false;
		    	if(status == 0) {
		    		// Login succeeded, take note of the data
		    		final JSONObject responseObject = response.optJSONObject("response");
		        	// status 0 with no response object also reports false to the listener below.
		        	if(responseObject != null) {
		        		final JSONObject userInfo = responseObject.optJSONObject("user");
		            	if(userInfo != null) {
		            		User loginUser = new User(userInfo);
		            		if(loginUser != null) {
		            			loginSuccess = true;
		            			saveLastLoginNameToPref(email);
		            			
		            			saveClientIdToPref(loginUser.getClientId());
		            			// Cache is set alongside preferences so later getters need no
		            			// preference read.
		            			mClientId = loginUser.getClientId();
		            			
		            			saveUserIdToPref(loginUser.getUserId());
		            			mUserId = loginUser.getUserId();
		            			
		            			saveUsernameToPref(loginUser.getUsername());
		            			mUsername = loginUser.getUsername();
		            			
		            			saveAccessTokenToPref(loginUser.getAccessToken());
		            			mAccessToken = loginUser.getAccessToken();
		            		}
		            		
		                	// Runs before registered_service is parsed below, so it loads the
		                	// services saved for this client earlier; the fresh list from the
		                	// response then replaces mRegisteredServices.
		                	appLoginPreparation();
		            	}
		            	
		            	final JSONArray registeredServices = responseObject.optJSONArray("registered_service");
		            	if(registeredServices != null) {
		            		// The whole list is replaced and persisted, one RegisteredService per
		            		// array entry, in array order.
		            		mRegisteredServices = new ArrayList<RegisteredService>();
		            		for(int i = 0; i < registeredServices.length(); i++) {
		            			final JSONObject registeredServiceInfo = registeredServices.optJSONObject(i);	            			
		            			RegisteredService registeredService = new RegisteredService(registeredServiceInfo);
		            			mRegisteredServices.add(registeredService);
		            		}
		            		DataManager.getInstance(mContext).saveRegisteredServices(mRegisteredServices);
		            	}
		            	
		            	final JSONObject commonHost = responseObject.optJSONObject("common_host");
		            	// The host is kept as the object's JSON text, not as a field taken from
		            	// it.
		            	if(commonHost != null && !commonHost.toString().isEmpty()){
		            		savePreferredCommonHostToPref(commonHost.toString());
		            		mPreferredCommonHost = commonHost.toString();
		            	}
		            	
		            	final JSONObject clientHost = responseObject.optJSONObject("client_host");
		            	if(clientHost != null && !clientHost.toString().isEmpty()){
		            		savePreferredClientHostToPref(clientHost.toString());
			            	mPreferredClientHost = clientHost.toString();
		            	}
		        	}
		        	listener.onLoginCompleted(loginSuccess);
		    	}
		    	else{
		    		listener.onLoginCompleted(loginSuccess);
		    	}
		        
		    }
		    
		    @Override
		    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable){
		    	// Only the dialog is hidden here.
		    	hideProgressHud("login");
		    }
		    
		    @Override
		    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
		    	hideProgressHud("login");
		    }
		});
	}
	//---<

	
	//---> Sync Pending Tasks -> From database to server, after getting update
	// This method check pending tasks from local database and upload it to server
	// The task is not depend on whatever the user click, this method should automatically called
	// by app manager so it should check the login information within the method
	private void loadAndUploadAllPendingTasks() {
		Log.d(DEBUG_TAG, "loadAndUploadAllPendingTasks");
		
		// Load all pending data and upload it
		ArrayList<OOSCheckData> oosChecks = DataManager.getInstance(mContext).getPendingOOSData();
		// Each upload is asynchronous, so these eight batches are sent in order but finish in any
		// order; every per-record upload returns early when no token is stored.
		uploadOOSCheckDatas(oosChecks);
		
		ArrayList<MICheckData> miChecks = DataManager.getInstance(mContext).getPendingMIData();
		// MI records go through uploadMICheckData, which also copies a server micode onto the
		// record on success.
		uploadMICheckDatas(miChecks);
		
		ArrayList<PSP4PriceData> psp4PriceDatas = DataManager.getInstance(mContext).getPendingPSPPriceData();
		uploadPSPPriceDatas(psp4PriceDatas);
		
		ArrayList<PSP4OdsData> psp4OdsDatas = DataManager.getInstance(mContext).getPendingPSPOdsData();
		uploadPSP4OdsDatas(psp4OdsDatas);
		
		ArrayList<PSP4FdsData> psp4FdsDatas = DataManager.getInstance(mContext).getPendingPSPFdsData();
		uploadPSP4FdsDatas(psp4FdsDatas);
		
		ArrayList<CRPData> crpDatas = DataManager.getInstance(mContext).getPendingCRPDatas();
		uploadCRPDatas(crpDatas);
		
		ArrayList<OSDData> osdDatas = DataManager.getInstance(mContext).getPendingOSDatas();
		uploadOSDDatas(osdDatas);
		
		ArrayList<Photo> photos = DataManager.getInstance(mContext).getPendingPhoto();
		uploadPhotos(photos);
	}
	
	/**
	 * Restarts the download of every OSD PDF that DataManager still reports as pending; downloads
	 * run without a listener.
	 */
	private void checkPendingDownloadTasks() {
		Log.d(DEBUG_TAG, "checkPendingDownloadTasks");
		
		// Check all pending downloading in task
		ArrayList<OSDPdf> osdPdfs = DataManager.getInstance(mContext).getPendingDownloadOSDPdfs();
		downloadOSDPdfs(osdPdfs);
	}
	
	/**
	 * Deletes each outdated photo's file from disk; the result of File.delete is ignored, so an
	 * already missing file is passed over.
	 */
	private void clearOutdatedPhoto() {
		ArrayList<Photo> outdatedPhotos = DataManager.getInstance(mContext).getOutdatedPhoto();
		for (Photo photo : outdatedPhotos) {
			File photoFile = new File(photo.getFilePath());
			photoFile.delete();
		}
	}
	
	private void clearAllDatabaseData() {
		DataManager.getInstance(mContext).clearAllData();
	}
	
	private void clearOutdatedDatabaseData() {
		DataManager.getInstance(mContext).clearOutDatedData();
	}
	
	/**
	 * Ends the session, then broadcasts INTENT_FORCE_LOGOUT through the application context so
	 * registered screens can react; every 403 or 404 status handled in this class ends up here.
	 */
	public void forceLogout() {
		logout();
		final Intent intent = new Intent(mContext.getResources().getString(R.string.INTENT_FORCE_LOGOUT));
        LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(intent);
	}
	
	/**
	 * Sends the logout request and tears down local state without waiting for the reply: network
	 * tasks are stopped, the network, process log and data managers are released, and client id,
	 * user id, token and hosts are reset in preferences and cache. Username and last login name
	 * are kept.
	 */
	public void logout() {
		Log.d(DEBUG_TAG, "logout");
		RequestParams params = new RequestParams();
		String accessToken = getAccessToken();
		// Only a null token skips the request and the teardown; since getAccessToken falls back to
		// preferences, that means no token was ever stored.
		if(accessToken == null)
			return;
		
		params.put("token", accessToken);	
	    NetworkManager.getInstance(mContext).logout(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				// logged out, nothing to do here
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] response, Throwable throwable) {
				// not logged out due to network issue, but user is already change views
				// nothing to do here
			}
	    });
	    
	    // Stop everything
	    NetworkManager.getInstance(mContext).stopAndClearAllTasks();
	    // Released so the next getInstance call builds a new NetworkManager.
	    NetworkManager.releaseInstance();
	    ProcessLog.releaseInstance();

	    // Clear the logged in user's information
	    saveClientIdToPref(0);
	    mClientId = 0;
	    
	    saveUserIdToPref(0);
        mUserId = 0;
        
	    // The stored token becomes the empty string while the cache becomes null; both count as
	    // logged out for isLoggedIn and the upload checks.
	    saveAccessTokenToPref("");
		mAccessToken = null;
		
		savePreferredCommonHostToPref("");
		mPreferredCommonHost = null;
		
		savePreferredClientHostToPref("");
        mPreferredClientHost = null;
		
		// Released after the preference writes, so the next DataManager.getInstance builds a new
		// instance for whatever session follows.
		DataManager.releaseInstance();
	}
	//---<
	
	
	//---> Get Update from server -> Checking tasks from server database
	public void getUpdateFromServer() {
		Log.d(DEBUG_TAG, "getUpdateFromServer");
		// The flag stays set until onPostExecute, so a parse still running on the background
		// thread also blocks new calls.
		if(mGetUpdateInProgress == true) {
			Log.d(DEBUG_TAG, "A previous get update is in progress, STOPPED");
			return;
		}
		
		
		String token = getAccessToken();
		// Returns before the flag is set, so a missing token leaves later calls free to try.
		if(token == null || token.isEmpty())
		{
			Log.d(DEBUG_TAG, "Access token is invalid");
			return;
		}
			
		RequestParams params = new RequestParams();
		// last_update_time is the per-client timestamp parseUpdate saved after its last complete
		// pass, or the all-zero default.
		params.put("last_update_time", getUpdateTimestamp());
		params.put("token", getAccessToken());
		
		AppManager.showProgressHud(mContext, mContext.getString(R.string.SYNC_SERVER)
	    		, true, false, null, false, "get_update");
		mGetUpdateInProgress = true;
		// The flag is set before the request so a resume arriving while it is in flight is
		// dropped.
		NetworkManager.getInstance(mContext).getUpdate(params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					// The get_update dialog goes first because showProgressHud drops new requests
					// while a non-replaceable dialog is showing, and parse_update would otherwise
					// never appear.
					AppManager.hideProgressHud("get_update");
					// Decoded only for the log line; parseUpdate reads the raw bytes as UTF-8.
					String jsonString = new String(response, "US-ASCII");
					Log.d(DEBUG_TAG, "Get Update Success: " + jsonString);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
		        
		        // Parse information on another thread to save control to UI thread
		        final byte[] updateData = response;
		        // Parsing writes every section to the database, so it runs in doInBackground;
		        // onPreExecute and onPostExecute run on the UI thread to manage the dialog and
		        // follow-up work.
		        AsyncTask<Void, Void, ParseUpdateResult> task = new AsyncTask<Void, Void, ParseUpdateResult>() {

					@Override
		            protected void onPreExecute() {
					    AppManager.showProgressHud(mContext, mContext.getString(R.string.PROCESSING_UPDATE)
					    		, true, false, null, false, "parse_update");
		            }
					
		            protected ParseUpdateResult doInBackground(Void... params) {
		            	InputStream responseStream = new ByteArrayInputStream(updateData);
			             ParseUpdateResult result = null;
						try {
							// A read or decode error leaves result null; onPostExecute then only
							// clears the flag and the dialog.
							result = parseUpdate(responseStream);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
			            return result;
		            }

		            protected void onPostExecute(ParseUpdateResult result) {            	 		   						   
		            	AppManager.hideProgressHud("parse_update");
		            	// Cleared before the null check so a failed parse does not block the next
		            	// update.
		            	mGetUpdateInProgress = false;
		            	if(result == null)
		            		return;
		            	
		                // Only 403 or 404 from the response body logs out; any other non-zero
		                // status is ignored.
		                if(result.getStatus() == 403 ||
		                		result.getStatus() == 404)
		                	forceLogout();
		                
		            	// PDFs listed in this update are downloaded at once, without a listener.
		            	if(!result.getOsdPdfs().isEmpty())
		            	{
		            		downloadOSDPdfs(result.getOsdPdfs());
		            	}
		            }
		            
		        };
		        task.execute();
		    }
		    
		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable){
		    	Log.d(DEBUG_TAG, "Get Update Failed");
		    	AppManager.hideProgressHud("get_update");
		    	// Clearing the flag lets the next resume try again.
		    	mGetUpdateInProgress = false;
		    }
		    
		});

	}
	
	/**
	 * Streams the update JSON with JsonReader rather than building a JSONObject. A non-zero status
	 * returns at once with only that status set, without saving the timestamp or broadcasting;
	 * when status comes after response, the sections are already saved by then. Each known array
	 * under response is read into model objects, counted through ProcessLog and saved through
	 * DataManager when non-empty, and other keys are skipped. Called from getUpdateFromServer, all
	 * of this runs on the background thread.
	 */
	public ParseUpdateResult parseUpdate(InputStream in)
			throws UnsupportedEncodingException, IOException {
		ParseUpdateResult result = new ParseUpdateResult();
		// The stream is read as UTF-8 even though the log line above decodes it as US-ASCII.
		JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
		reader.beginObject();
		while (reader.hasNext()) {
			String propertyName = reader.nextName();
			if (propertyName.equals("status")) {
				int status = reader.nextInt();
				// The reader is closed before the early return; no section after status is read.
				if(status != 0) {
					reader.close();
					result.setStatus(status);
					return result;
				}
			}
			else if (propertyName.equals("response")) {
				// Each key inside response is matched to a model type whose constructor consumes
				// one array element from the same reader.
				reader.beginObject();
				while (reader.hasNext()) {
					String key = reader.nextName();
					if (key.equals("channel")) {
						reader.beginArray();
						ArrayList<Channel> channels = new ArrayList<Channel>();
						while (reader.hasNext()) {
							Channel channel = new Channel(reader);
							channels.add(channel);
							// Counts each parsed record; the same call follows every record type
							// below.
							ProcessLog.getInstance().increaseDownloadAndGet();
						}
						// An empty array leads to no DataManager call for that type.
						if(!channels.isEmpty())
							DataManager.getInstance(mContext).saveChannels(channels);
						reader.endArray();
					} else if (key.equals("store")) {
						reader.beginArray();
						ArrayList<Store> stores = new ArrayList<Store>();
						while (reader.hasNext()) {
							Store store = new Store(reader);
							stores.add(store);
							ProcessLog.getInstance().increaseDownloadAndGet();
						}
						if(!stores.isEmpty())
							DataManager.getInstance(mContext).saveStores(stores);
						reader.endArray();
					} else if (key.equals("area")) {
						reader.beginArray();
						ArrayList<Area> areas = new ArrayList<Area>();
						while (reader.hasNext()) {
							Area area = new Area(reader);
							areas.add(area);
							ProcessLog.getInstance().increaseDownloadAndGet();
						}
						if(!areas.isEmpty())
							DataManager.getInstance(mContext).saveAreas(areas);
						reader.endArray();
					} else if (key.equals("routing")) {
						reader.beginArray();
						ArrayList<Routing> routings = new ArrayList<Routing>();
						while (reader.hasNext()) {
							Routing routing = new Routing(reader);
							routings.add(routing);
							ProcessLog.getInstance().increaseDownloadAndGet();
						}
						if(!routings.isEmpty())
							DataManager.getInstance(mContext).saveRoutings(routings);
						reader.endArray();
					} else if (key.equals("brand")) {
						reader.beginArray();
						ArrayList<Brand> brands = new ArrayList<Brand>();
						while (reader.hasNext()) {
							Brand brand = new Brand(reader);
							brands.add(brand);
							ProcessLog.getInstance().increaseDownloadAndGet();
						}
						if(!brands.isEmpty())
							DataManager.getInstance(mContext).saveBrands(brands);
						reader.endArray();
					} else if (key.equals("item")) {
						reader.beginArray();
						ArrayList<Item> items = new ArrayList<Item>();
						while (reader.hasNext()) {
							Item item = new Item(reader);
							items.add(item);
							ProcessLog.getInstance().increaseDownloadAndGet();
						}
						if(!items.isEmpty())
							DataManager.getInstance(mContext).saveItems(items);
						reader.endArray();                      
					} else if (key.equals("oos_check")) {
						reader.beginArray();
						ArrayList<OOSCheck> oosChecks = new ArrayList<OOSCheck>();
						while (reader.hasNext()) {
							OOSCheck oosCheck = new OOSCheck(reader);
							oosChecks.add(oosCheck);
							ProcessLog.getInstance().increaseDownloadAndGet();
						}
						if(!oosChecks.isEmpty())
							DataManager.getInstance(mContext).saveOOSChecks(oosChecks);
						reader.endArray();
					} else if (key.equals("psp_4")) {
						reader.beginArray();
						ArrayList<PSP4> psp4s = new ArrayList<PSP4>();
						while (reader.hasNext()) {
							PSP4 psp4 = new PSP4(reader);
							psp4s.add(psp4);
							ProcessLog.getInstance().increaseDownloadAndGet();
						}
						if(!psp4s.isEmpty())
							DataManager.getInstance(mContext).savePSP4s(psp4s);
						reader.endArray();
					} else if (key.equals("crp")) {
						reader.beginArray();
						ArrayList<CRP> crps = new ArrayList<CRP>();
						while (reader.hasNext()) {
							CRP crp = new CRP(reader);
							crps.add(crp);
							ProcessLog.getInstance().increaseDownloadAndGet();
						}
						if(!crps.isEmpty())
							DataManager.getInstance(mContext).saveCRPs(crps);
						reader.endArray();
					} else if (key.equals("osd")) {
						reader.beginArray();
						ArrayList<OSD> osds = new ArrayList<OSD>();
						while (reader.hasNext()) {
							OSD osd = new OSD(reader);
							osds.add(osd);
							ProcessLog.getInstance().increaseDownloadAndGet();
						}
						if(!osds.isEmpty())
							DataManager.getInstance(mContext).saveOSDs(osds);
						reader.endArray();
					} else if (key.equals("osd_pdf")) {
						reader.beginArray();
						final ArrayList<OSDPdf> osdPdfs = new ArrayList<OSDPdf>();
						while (reader.hasNext()) {
							OSDPdf osdPdf = new OSDPdf(reader);
							osdPdfs.add(osdPdf);
							ProcessLog.getInstance().increaseDownloadAndGet();
						}
						if(!osdPdfs.isEmpty())
						{
							DataManager.getInstance(mContext).saveOSDPdfs(osdPdfs);
							// Saved to the database and also handed back so onPostExecute can
							// start the downloads; only this section sets anything on the result.
							result.setOsdPdfs(osdPdfs);
						}
						reader.endArray();
					} else if (key.equals("osd_reason")) {
						reader.beginArray();
						ArrayList<OSDReason> osdReasons = new ArrayList<OSDReason>();
						while (reader.hasNext()) {
							OSDReason osdReason = new OSDReason(reader);
							osdReasons.add(osdReason);
							ProcessLog.getInstance().increaseDownloadAndGet();
						}
						if(!osdReasons.isEmpty())
							DataManager.getInstance(mContext).saveOSDReasons(osdReasons);
						reader.endArray();
					} else {
						// omitting unused data
						reader.skipValue();
					}
				}
				// Closes response; any keys after it in the outer object are still read by the
				// loop.
				reader.endObject();
			} else {
				// omitting unused data
				reader.skipValue();
			}
		}
		reader.endObject();
		reader.close();
		// Reached only after the whole object was read, so an exception or early status return
		// leaves the old timestamp and the next request repeats the same window.
		saveGetUpdateTimestamp(null);
		final Intent intent = new Intent(mContext.getResources().getString(R.string.INTENT_GET_UPDATE));
        // Sent through the application context so listeners registered by any activity receive it.
        LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(intent);
		return result;
	}
	//---<
	
	
	//---> Last Item Price -> From server database, after selecting a store
	public void getLastPrice() {
		// Fetches item prices for the selected store's channel changed since that channel's price
		// timestamp; getSelectedStore must be non-null. Parsing runs on an AsyncTask with the same
		// dialog hand-off as getUpdateFromServer, between the get_last_price and parse_item_price
		// tags.
		Log.d(DEBUG_TAG, "getLastPrice");
		String token = getAccessToken();
		if(token == null || token.isEmpty())
		{
			Log.d(DEBUG_TAG, "Access token is invalid");
			return;
		}
			
		RequestParams params = new RequestParams();
		// Channel code scopes both the request and the timestamp key read by
		// getLastPriceTimestamp.
		params.put("channel_code", getSelectedStore().getChannelCode());
		params.put("last_update_time", getLastPriceTimestamp());
		params.put("token", getAccessToken());
		
		AppManager.showProgressHud(mContext, mContext.getString(R.string.LOADING)
	    		, true, false, null, false, "get_last_price");
		
		NetworkManager.getInstance(mContext).getLastPrice(params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// Hidden before the task starts so onPreExecute can show the parse_item_price
				// dialog.
				AppManager.hideProgressHud("get_last_price");
				try {
					String jsonString = new String(response, "US-ASCII");
					Log.d(DEBUG_TAG, "Get Last Item Price Success: " + jsonString);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
		        
		        // Parse information on another thread to save control to UI thread
		        final byte[] itemPriceData = response;
		        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {

					@Override
		            protected void onPreExecute() {
					    AppManager.showProgressHud(mContext, mContext.getString(R.string.LOADING)
					    		, true, false, null, false, "parse_item_price");
		            }
					
		            protected Integer doInBackground(Void... params) {
		            	InputStream responseStream = new ByteArrayInputStream(itemPriceData);
			             Integer err = null;
						try {
							// A null result means parsing threw; onPostExecute then only hides the
							// dialog.
							err = parseItemPrice(responseStream);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
			            return err;
		            }

		            protected void onPostExecute(Integer result) {            	 		   						   
		            	AppManager.hideProgressHud("parse_item_price");
		            	if(result == null)
		            		return;
		            	
		                // Only 403 and 404 act; 0 means the prices were saved and the timestamp
		                // moved.
		                if(result == 403 ||
		                		result == 404)
		                	forceLogout();
		            }
		            
		        };
		        task.execute();
		    }
		    
		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable){
		    	Log.d(DEBUG_TAG, "Get Item Price Failed");
		    	AppManager.hideProgressHud("get_last_price");
		    }
		    
		});
	}
	
	// Returns the response status
	public int parseItemPrice(InputStream in)
			throws UnsupportedEncodingException, IOException {
		// Starts at 0, so a body without a status key counts as success. A non-zero status returns
		// at once, skipping the timestamp and broadcast; otherwise each item_price element is
		// saved as soon as it is read, then the channel's price timestamp moves to now and
		// INTENT_LAST_ITEM_PRICE is broadcast.
		int status = 0;
		JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
		reader.beginObject();
		while (reader.hasNext()) {
			final String propertyName = reader.nextName();
			if (propertyName.equals("status")) {
				status = reader.nextInt();
				if(status != 0) {
					reader.close();
					return status;
				}
			}
			else if (propertyName.equals("response")) {
				reader.beginObject();
				while (reader.hasNext()) {
					final String key = reader.nextName();
					if (key.equals("item_price")) {
						reader.beginArray();
						while (reader.hasNext()) {
							// A fresh one-element list per element, so DataManager.saveItemPrices
							// is called once for each price read.
							ArrayList<ItemPrice> itemPrices = new ArrayList<ItemPrice>();
							ItemPrice itemPrice = new ItemPrice(reader);
							itemPrices.add(itemPrice);
							DataManager.getInstance(mContext).saveItemPrices(itemPrices);
						}
						reader.endArray();
					} else {
						// omitting unused data
						reader.skipValue();
					}
				}
				reader.endObject();
			} else {
				// omitting unused data
				reader.skipValue();
			}
		}
		reader.endObject();
		reader.close();
		// getSelectedStore must still be non-null when parsing ends, because the timestamp key
		// uses its channel code.
		saveLastPriceTimestamp(null); // To now
		final Intent intent = new Intent(mContext.getResources().getString(R.string.INTENT_LAST_ITEM_PRICE));
        LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(intent);
		return status;
	}

	//---<

	
	//---> Save and Upload OOSCheckData -> To server database
	public void saveAndUploadOOSCheckData(OOSCheckListData oosCheck)
	{
		// Check if the data already exit
		
		String sheetName = oosCheck.getSheetName();
		// Sheet, channel, store, item code, item name, user and date range together identify a
		// stored answer; answering the same row again updates that record instead of adding
		// another.
		String channel = oosCheck.getChannelCode();
		String storeCode = oosCheck.getStoreCode();
		String itemCode = oosCheck.getItemCode();
		String itemName = oosCheck.getItemName();
		int userId = oosCheck.getUserId();
		String startDate = oosCheck.getStartDate();
		String endDate = oosCheck.getEndDate();
		
		OOSCheckData oosCheckData = DataManager.getInstance(mContext).getOOSCheckData(sheetName, channel, storeCode, itemCode, itemName, userId, startDate, endDate);
		
		if(oosCheckData == null) // Data doesn't exist in database
		{
			// A new record takes all its fields from the list row through load.
			oosCheckData = new OOSCheckData();
			oosCheckData.load(oosCheck);
		}
		else // The data already exist, modify it
		{
			// Only the answer changes on an existing record; sync status goes back to 0 and the
			// edit time is stamped, so the record reads as not yet uploaded.
			oosCheckData.setAnswer(oosCheck.getAnswer());
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String datetime = df.format(new Date());
			oosCheckData.setSyncStatus(0);
			oosCheckData.setLastUpdateTime(datetime);	
		}
		
		// Saved before uploading so the edit is kept locally even when the request fails.
		DataManager.getInstance(mContext).saveOOSCheckData(oosCheckData);
		uploadOOSCheckData(oosCheckData);
	}
	
	/**
	 * One independent request per record; nothing waits for completion.
	 */
	public void uploadOOSCheckDatas(ArrayList<OOSCheckData> oosCheckDatas)
	{
		for (OOSCheckData oosCheckData : oosCheckDatas) {
			uploadOOSCheckData(oosCheckData);
		}
	}
	
	/**
	 * Shared upload path for fresh edits and the login sweep. The record's own params get token
	 * and device id; on status 0 the record is marked 1 with a new timestamp and saved again,
	 * other statuses are logged and 403 or 404 logs out, and transport failures are only logged,
	 * leaving the stored record unchanged.
	 */
	public void uploadOOSCheckData(final OOSCheckData oosCheckData)
	{
		String token = getAccessToken();
		if(token == null || token.isEmpty())
		{
			Log.d(DEBUG_TAG, "Access token is invalid");
			return;
		}
			
		RequestParams params = oosCheckData.getRequestParams();
		params.put("token", token);
		params.put("uuid", getDeviceId());
		
		final OOSCheckData processingData = oosCheckData;
		NetworkManager.getInstance(mContext).uploadOOSCheckData(params, new JsonHttpResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
		        		// A body without status reads as -1 and takes the failure branch.
		        		int status = response.optInt("status", -1);
		        		if(status == 0)
		            	{
		        			Log.d(DEBUG_TAG, "saveAndUploadOOSCheckData onSuccess");
		            		// Mutates the same object that was uploaded, then saves it so the
		            		// database shows it as sent.
		            		processingData.setSyncStatus(1);
		            		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		            		String dateTimeString = df.format(new Date());
		            		processingData.setLastUpdateTime(dateTimeString);
		            		DataManager.getInstance(mContext).saveOOSCheckData(processingData);
		            	}
		            	else
		            	{
		            		Log.d(DEBUG_TAG, "saveAndUploadOOSCheckData onSuccess but failed: " + response.optString("message"));
		            		if(status == 403 ||
			                		status == 404)
			                	forceLogout();
		            	}
		    }
		    
		    @Override
		    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable){
		    	Log.d(DEBUG_TAG, "saveAndUploadOOSCheckData onFailure: " + responseString);
		    }
		    
		    @Override
		    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
		    	Log.d(DEBUG_TAG, "saveAndUploadOOSCheckData onFailure");
		    }
		});
	}

    //====MICheck====
   public void saveAndUploadMICheckData(MICheckData miCheck)
    {
            // No lookup for an existing record here: the given object is stamped as not uploaded,
            // saved as is, and uploaded.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String datetime = df.format(new Date());
            miCheck.setSyncStatus(0);
            miCheck.setLastUpdateTime(datetime);
        DataManager.getInstance(mContext).saveMICheckData(miCheck);
        Log.i(DEBUG_TAG, miCheck.getmicode());
        uploadMICheckData(miCheck);
    }

    /**
     * Used by the login sweep for pending MI records.
     */
    public void uploadMICheckDatas(ArrayList<MICheckData> miCheckDatas)
    {
        for (MICheckData miCheckData : miCheckDatas) {
            uploadMICheckData(miCheckData);
        }
    }

    /**
     * Same flow as uploadOOSCheckData on the MI endpoint, with one addition: on success
     * response.mi_check_data.micode is copied onto the record before it is saved again.
     */
    public void uploadMICheckData(final MICheckData miCheckData)
    {
        String token = getAccessToken();
        if(token == null || token.isEmpty())
        {
            Log.d(DEBUG_TAG, "Access token is invalid");
            return;
        }

        RequestParams params = miCheckData.getRequestParams();
        params.put("token", token);
        params.put("uuid", getDeviceId());

        final MICheckData processingData = miCheckData;
        Log.i(DEBUG_TAG, miCheckData.getmicode());
        NetworkManager.getInstance(mContext).uploadMICheckData(params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                int status = response.optInt("status", -1);
                if(status == 0)
                {
                    Log.d(DEBUG_TAG, "saveAndUploadMICheckData onSuccess");
                    processingData.setSyncStatus(1);
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String dateTimeString = df.format(new Date());
                    processingData.setLastUpdateTime(dateTimeString);


                   // A response without that object throws here; the exception is only printed,
                   // and the record is still marked uploaded and saved below.
                   try {
                       JSONObject mic = response.getJSONObject("response").getJSONObject("mi_check_data");
                       processingData.setmicode(mic.optString("micode"));
                   } catch (Exception e) {
                       e.printStackTrace();
                   }
                    DataManager.getInstance(mContext).saveMICheckData(processingData);
                    Log.i(DEBUG_TAG, response.toString());
                }
                else
                {
                    Log.d(DEBUG_TAG, "saveAndUploadMICheckData onSuccess but failed: " + response.optString("message"));
                    if(status == 403 ||
                            status == 404)
                        forceLogout();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable){
                Log.d(DEBUG_TAG, "saveAndUploadMICheckData onFailure: " + responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
                Log.d(DEBUG_TAG, "saveAndUploadMICheckData onFailure");
            }
        });
    }

    //==============
	//---<
	
	
	//---> Save and Upload PSP4Data -> To server database
	public void saveAndUploadPSP4PriceData(PSP4ListData psp4)
	{
		// Check if the data already exit
		String sheetName = psp4.getSheetName();
		// Same eight-field key as the OOS path; an existing record takes the new price and remark,
		// and goes back to sync status 0.
		String channel = psp4.getChannelCode();
		String storeCode = psp4.getStoreCode();
		String itemCode = psp4.getItemCode();
		String itemName = psp4.getItemName();
		int userId = psp4.getUserId();
		String startDate = psp4.getStartDate();
		String endDate = psp4.getEndDate();	
		
		PSP4PriceData psp4Data = DataManager.getInstance(mContext).getPSP4PriceData(sheetName, channel, storeCode, itemCode, itemName, userId, startDate, endDate);
		if(psp4Data == null) {
			psp4Data = new PSP4PriceData();
			psp4Data.load(psp4);
		}
		else {
			psp4Data.setPrice(psp4.getPrice());
			psp4Data.setRemark(psp4.getRemark());
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String datetime = df.format(new Date());
            psp4Data.setSyncStatus(0);
            psp4Data.setLastUpdateTime(datetime);
		}
		
		// Saved before the upload so the edit stays local if the request fails.
		DataManager.getInstance(mContext).savePSP4PriceData(psp4Data);
		uploadPSPPriceData(psp4Data);
	}
	
	/**
	 * One request per record; completions arrive in any order.
	 */
	public void uploadPSPPriceDatas(ArrayList<PSP4PriceData> psp4PriceDatas)
	{
		for (PSP4PriceData psp4PriceData : psp4PriceDatas) {
			uploadPSPPriceData(psp4PriceData);
		}
	}
	
	/**
	 * Same response handling as uploadOOSCheckData; all three PSP4 kinds share uploadPSP4Data and
	 * are told apart by data_type.
	 */
	public void uploadPSPPriceData(final PSP4PriceData psp4Data)
	{
		String token = getAccessToken();
		if(token == null || token.isEmpty())
		{
			Log.d(DEBUG_TAG, "Access token is invalid");
			return;
		}
			
		RequestParams params = psp4Data.getRequestParams();
		params.put("token", token);
		params.put("uuid", getDeviceId());
		// 0 marks the price value; the Ods and Fds variants send 1 and 4.
		params.put("data_type", 0);
		
		final PSP4PriceData processingData = psp4Data;
		NetworkManager.getInstance(mContext).uploadPSP4Data(params, new JsonHttpResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
		        		int status = response.optInt("status", -1);
		        		if(status == 0)
		            	{
		        			Log.d(DEBUG_TAG, "saveAndUploadPSP4Data onSuccess");
		            		processingData.setSyncStatus(1);
		            		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		            		String dateTimeString = df.format(new Date());
		            		processingData.setLastUpdateTime(dateTimeString);
		            		DataManager.getInstance(mContext).savePSP4PriceData(processingData);
		            	}
		            	else
		            	{
		            		Log.d(DEBUG_TAG, "saveAndUploadPSP4Data onSuccess but failed: " + response.optString("message"));
		            		if(status == 403 ||
			                		status == 404)
			                	forceLogout();
		            	}
		    }
		    
		    @Override
		    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable){
		    	Log.d(DEBUG_TAG, "saveAndUploadPSP4Data onFailure: " + responseString);
		    }
		    
		    @Override
		    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
		    	Log.d(DEBUG_TAG, "saveAndUploadPSP4Data onFailure");
		    }
		});
	}
	
	/**
	 * Same merge as saveAndUploadPSP4PriceData, but only the Ods price is copied onto an existing
	 * record, and the Ods table accessors store it.
	 */
	public void saveAndUploadPSP4OdsData(PSP4ListData psp4)
	{
		// Check if the data already exit
		String sheetName = psp4.getSheetName();
		String channel = psp4.getChannelCode();
		String storeCode = psp4.getStoreCode();
		String itemCode = psp4.getItemCode();
		String itemName = psp4.getItemName();
		int userId = psp4.getUserId();
		String startDate = psp4.getStartDate();
		String endDate = psp4.getEndDate();	
		
		PSP4OdsData psp4Data = DataManager.getInstance(mContext).getPSP4OdsPriceData(sheetName, channel, storeCode, itemCode, itemName, userId, startDate, endDate);
		if(psp4Data == null) {
			psp4Data = new PSP4OdsData();
			psp4Data.load(psp4);
		}
		else {
			psp4Data.setOdsPrice(psp4.getOdsPrice());
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String datetime = df.format(new Date());
            psp4Data.setSyncStatus(0);
            psp4Data.setLastUpdateTime(datetime);
		}
		
		DataManager.getInstance(mContext).savePSP4OdsPriceData(psp4Data);
		uploadPSP4OdsData(psp4Data);
	}
	
	public void uploadPSP4OdsDatas(ArrayList<PSP4OdsData> psp4Datas)
	{
		for (PSP4OdsData psp4OdsData : psp4Datas) {
			uploadPSP4OdsData(psp4OdsData);
		}
	}
	
	public void uploadPSP4OdsData(final PSP4OdsData psp4Data)
	{
		String token = getAccessToken();
		if(token == null || token.isEmpty())
		{
			Log.d(DEBUG_TAG, "Access token is invalid");
			return;
		}
			
		RequestParams params = psp4Data.getRequestParams();
		params.put("token", token);
		params.put("uuid", getDeviceId());
		// 1 marks the Ods value for the shared endpoint.
		params.put("data_type", 1);
		
		final PSP4OdsData processingData = psp4Data;
		NetworkManager.getInstance(mContext).uploadPSP4Data(params, new JsonHttpResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
		        		int status = response.optInt("status", -1);
		        		if(status == 0)
		            	{
		        			Log.d(DEBUG_TAG, "saveAndUploadPSP4Data onSuccess");
		            		processingData.setSyncStatus(1);
		            		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		            		String dateTimeString = df.format(new Date());
		            		processingData.setLastUpdateTime(dateTimeString);
		            		DataManager.getInstance(mContext).savePSP4OdsPriceData(processingData);
		            	}
		            	else
		            	{
		            		Log.d(DEBUG_TAG, "saveAndUploadPSP4Data onSuccess but failed: " + response.optString("message"));
		            		if(status == 403 ||
			                		status == 404)
			                	forceLogout();
		            	}
		    }
		    
		    @Override
		    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable){
		    	Log.d(DEBUG_TAG, "saveAndUploadPSP4Data onFailure: " + responseString);
		    }
		    
		    @Override
		    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
		    	Log.d(DEBUG_TAG, "saveAndUploadPSP4Data onFailure");
		    }
		});
	}
	
	/**
	 * Same merge again, copying only the Fds price and storing through the Fds table accessors.
	 */
	public void saveAndUploadPSP4FdsData(PSP4ListData psp4)
	{
		// Check if the data already exit
		String sheetName = psp4.getSheetName();
		String channel = psp4.getChannelCode();
		String storeCode = psp4.getStoreCode();
		String itemCode = psp4.getItemCode();
		String itemName = psp4.getItemName();
		int userId = psp4.getUserId();
		String startDate = psp4.getStartDate();
		String endDate = psp4.getEndDate();	
		
		PSP4FdsData psp4Data = DataManager.getInstance(mContext).getPSP4FdsPriceData(sheetName, channel, storeCode, itemCode, itemName, userId, startDate, endDate);
		if(psp4Data == null) {
			psp4Data = new PSP4FdsData();
			psp4Data.load(psp4);
		}
		else {
			psp4Data.setFdsPrice(psp4.getFdsPrice());
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String datetime = df.format(new Date());
            psp4Data.setSyncStatus(0);
            psp4Data.setLastUpdateTime(datetime);
		}
		
		DataManager.getInstance(mContext).savePSP4FdsPriceData(psp4Data);
		uploadPSP4FdsData(psp4Data);
	}
	
	public void uploadPSP4FdsDatas(ArrayList<PSP4FdsData> psp4Datas)
	{
		for (PSP4FdsData psp4FdsData : psp4Datas) {
			uploadPSP4FdsData(psp4FdsData);
		}
	}
	
	public void uploadPSP4FdsData(final PSP4FdsData psp4Data)
	{
		String token = getAccessToken();
		if(token == null || token.isEmpty())
		{
			Log.d(DEBUG_TAG, "Access token is invalid");
			return;
		}
			
		RequestParams params = psp4Data.getRequestParams();
		params.put("token", token);
		params.put("uuid", getDeviceId());
		// 4 marks the Fds value for the shared endpoint.
		params.put("data_type", 4);
		
		final PSP4FdsData processingData = psp4Data;
		NetworkManager.getInstance(mContext).uploadPSP4Data(params, new JsonHttpResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
		        		int status = response.optInt("status", -1);
		        		if(status == 0)
		            	{
		        			Log.d(DEBUG_TAG, "saveAndUploadPSP4Data onSuccess");
		            		processingData.setSyncStatus(1);
		            		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		            		String dateTimeString = df.format(new Date());
		            		processingData.setLastUpdateTime(dateTimeString);
		            		DataManager.getInstance(mContext).savePSP4FdsPriceData(processingData);
		            	}
		            	else
		            	{
		            		Log.d(DEBUG_TAG, "saveAndUploadPSP4Data onSuccess but failed: " + response.optString("message"));
		            		if(status == 403 ||
			                		status == 404)
			                	forceLogout();
		            	}
		    }
		    
		    @Override
		    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable){
		    	Log.d(DEBUG_TAG, "saveAndUploadPSP4Data onFailure: " + responseString);
		    }
		    
		    @Override
		    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
		    	Log.d(DEBUG_TAG, "saveAndUploadPSP4Data onFailure");
		    }
		});
	}
	//---<
	
	
	//---> Save and Upload CRP Data -> To server database
	public CRPData saveCRPData(CRPListData crp) {
		// Check if the data already exit
		String sheetName = crp.getSheetName();
		// Saves without uploading so callers can store a row on its own. The lookup key is the
		// same eight fields as OOS; an existing record takes price, input remark and file path.
		String channel = crp.getChannelCode();
		String storeCode = crp.getStoreCode();
		String itemCode = crp.getItemCode();
		String itemName = crp.getItemName();
		int userId = crp.getUserId();
		String startDate = crp.getStartDate();
		String endDate = crp.getEndDate();	
		
		CRPData crpData = DataManager.getInstance(mContext).getCRPData(sheetName, channel, storeCode, itemCode, itemName, userId, startDate, endDate);
		if(crpData == null) {
			crpData = new CRPData();
			crpData.load(crp);
		}
		else {
			crpData.setPrice(crp.getPrice());
			crpData.setInputRemark(crp.getInputRemark());
			crpData.setFilePath(crp.getFilePath());
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String datetime = df.format(new Date());
            // Sync status resets only when price or remark is non-empty: price empty with remark
            // filled resets to 0, while both empty saves the blanks and keeps the earlier status,
            // for example 1 after an upload.
            if(!crpData.getPrice().isEmpty() || !crpData.getInputRemark().isEmpty()) {
            	crpData.setSyncStatus(0);
                crpData.setLastUpdateTime(datetime);
            }
		}
		
		// The saved record is returned so saveAndUploadCRPData uploads the merged object, not the
		// list row.
		DataManager.getInstance(mContext).saveCRPData(crpData);
		return crpData;
	}
	
	/**
	 * Saves through saveCRPData and uploads whatever record that returns, new or merged.
	 */
	public void saveAndUploadCRPData(CRPListData crp) {
		CRPData crpData = saveCRPData(crp);
		uploadCRPData(crpData);
	}
	
	public void uploadCRPDatas(ArrayList<CRPData> crpDatas)
	{
		for (CRPData crpData : crpDatas) {
			uploadCRPData(crpData);
		}
	}
	
	/**
	 * Same response handling as uploadOOSCheckData, against the CRP endpoint.
	 */
	public void uploadCRPData(final CRPData crpData)
	{
		String token = getAccessToken();
		if(token == null || token.isEmpty())
		{
			Log.d(DEBUG_TAG, "Access token is invalid");
			return;
		}
			
		RequestParams params = crpData.getRequestParams();
		params.put("token", token);
		params.put("uuid", getDeviceId());

		final CRPData processingData = crpData;
		NetworkManager.getInstance(mContext).uploadCRPData(params, new JsonHttpResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
		        		int status = response.optInt("status", -1);
		        		if(status == 0)
		            	{
		        			Log.d(DEBUG_TAG, "saveAndUploadCRPData onSuccess");
		            		processingData.setSyncStatus(1);
		            		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		            		String dateTimeString = df.format(new Date());
		            		processingData.setLastUpdateTime(dateTimeString);
		            		DataManager.getInstance(mContext).saveCRPData(processingData);
		            	}
		            	else
		            	{
		            		Log.d(DEBUG_TAG, "saveAndUploadCRPData onSuccess but failed: " + response.optString("message"));
		            		if(status == 403 ||
			                		status == 404)
			                	forceLogout();
		            	}
		    }
		    
		    @Override
		    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable){
		    	Log.d(DEBUG_TAG, "saveAndUploadCRPData onFailure: " + responseString);
		    }
		    
		    @Override
		    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
		    	Log.d(DEBUG_TAG, "saveAndUploadCRPData onFailure");
		    }
		});
	}
	//---<

	
	//---> Save and Upload MI Data -> To server database
	public MICheckData saveMIData(MICheckData mi) {
		// Check if the data already exit
		String channel = mi.getChannelCode();
		String store = mi.getStore();
		String itemCode = mi.getItemCode();
		String itemName = mi.getItemName();
		int userId = mi.getUserId();
		String startDate = mi.getStartDate();
		String endDate = mi.getEndDate();
        // Only user, channel and date range go to the lookup; store, item code and item name do
        // not.
        MICheckData midata = DataManager.getInstance(mContext).getMICheckData(userId, channel, startDate, endDate);
        if (midata == null) {
            midata = new MICheckData();
            midata.load(mi);
        } else {
            // An existing record takes only the new file path and always goes back to sync status
            // 0.
            midata.setFilePath(mi.getFilePath());
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String datetime = df.format(new Date());
            midata.setSyncStatus(0);
            midata.setLastUpdateTime(datetime);
        }

		DataManager.getInstance(mContext).saveMICheckData(midata);
		return midata;

	}

	/**
	 * Saves through saveMIData, then uploads with uploadMIData.
	 */
	public void saveAndUploadMIData(MICheckData mi) {
		MICheckData midata = saveMIData(mi);
		uploadMIData(midata);
	}

	public void uploadMIDatas(ArrayList<MICheckData> miDatas)
	{
		for (MICheckData miData : miDatas) {
			uploadMIData(miData);
		}
	}
	
	/**
	 * Same endpoint and handling as uploadMICheckData, except success does not read a micode from
	 * the response.
	 */
	public void uploadMIData(final MICheckData miData)
	{
		String token = getAccessToken();
		if(token == null || token.isEmpty())
		{
			Log.d(DEBUG_TAG, "Access token is invalid");
			return;
		}
			
		RequestParams params = miData.getRequestParams();
		params.put("token", token);
		params.put("uuid", getDeviceId());

		final MICheckData processingData = miData;
		NetworkManager.getInstance(mContext).uploadMICheckData(params, new JsonHttpResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
		        		int status = response.optInt("status", -1);
		        		if(status == 0)
		            	{
		        			Log.d(DEBUG_TAG, "saveAndUploadMIData onSuccess");
		            		processingData.setSyncStatus(1);
		            		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		            		String dateTimeString = df.format(new Date());
		            		processingData.setLastUpdateTime(dateTimeString);
		            		DataManager.getInstance(mContext).saveMICheckData(processingData);
		            	}
		            	else
		            	{
		            		Log.d(DEBUG_TAG, "saveAndUploadMIData onSuccess but failed: " + response.optString("message"));
		            		if(status == 403 ||
			                		status == 404)
			                	forceLogout();
		            	}
		    }
		    
		    @Override
		    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable){
		    	Log.d(DEBUG_TAG, "saveAndUploadMIData onFailure: " + responseString);
		    }
		    
		    @Override
		    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
		    	Log.d(DEBUG_TAG, "saveAndUploadMIData onFailure");
		    }
		});
	}

	
	//---<
	
	
	//---> Save and Upload OSD Data -> To server database
	public OSDData saveOSDData(OSDListData osd) {
		// Check if the data already exit
		String sheetName = osd.getSheetName();
		// The key here is sheet, channel, store, user, brand, task, reason category and date
		// range. An existing record takes reason code, photo count and file path.
		String channel = osd.getChannelCode();
		String storeCode = osd.getStoreCode();
		int userId = osd.getUserId();
		int brandId = osd.getBrandId();
		String task = osd.getTask();
		String reasonCategory = osd.getReasonCategory();
		String startDate = osd.getStartDate();
		String endDate = osd.getEndDate();	
		
		OSDData osdData = DataManager.getInstance(mContext).getOSDData(sheetName, channel, storeCode, userId, brandId, task, reasonCategory, startDate, endDate);
		if(osdData == null) {
			osdData = new OSDData();
			osdData.load(osd);
		}
		else {
			osdData.setReasonCode(osd.getReasonCode());
			osdData.setNoOfPhoto(osd.getNoOfPhoto());
			osdData.setFilePath(osd.getFilePath());
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String datetime = df.format(new Date());
            // Status resets when a reason code is set or photos exist: empty code with 2 photos
            // resets to 0, while empty code and 0 photos leaves the earlier status.
            if(!osdData.getReasonCode().isEmpty() || osdData.getNoOfPhoto() != 0) {
            	osdData.setSyncStatus(0);
                osdData.setLastUpdateTime(datetime);
            }
		}
		
		DataManager.getInstance(mContext).saveOSDData(osdData);
		return osdData;
	}
	
	/**
	 * Saves through saveOSDData and uploads the merged record it returns.
	 */
	public void saveAndUploadOSDData(OSDListData osd) {
		OSDData osdData = saveOSDData(osd);
		uploadOSDData(osdData);
	}
	
	public void uploadOSDDatas(ArrayList<OSDData> osdDatas)
	{
		for (OSDData osdData : osdDatas) {
			uploadOSDData(osdData);
		}
	}
	
	/**
	 * Same handling as uploadOOSCheckData, except every non-zero status also calls
	 * checkPendingDownloadTasks to restart pending PDF downloads.
	 */
	public void uploadOSDData(final OSDData osdData)
	{
		String token = getAccessToken();
		if(token == null || token.isEmpty())
		{
			Log.d(DEBUG_TAG, "Access token is invalid");
			return;
		}
			
		RequestParams params = osdData.getRequestParams();
		params.put("token", token);
		params.put("uuid", getDeviceId());

		final OSDData processingData = osdData;
		NetworkManager.getInstance(mContext).uploadOSDData(params, new JsonHttpResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
		        		int status = response.optInt("status", -1);
		        		if(status == 0)
		            	{
		        			Log.d(DEBUG_TAG, "saveAndUploadOSDData onSuccess");
		            		processingData.setSyncStatus(1);
		            		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		            		String dateTimeString = df.format(new Date());
		            		processingData.setLastUpdateTime(dateTimeString);
		            		DataManager.getInstance(mContext).saveOSDData(processingData);
		            	}
		            	else
		            	{
		            		Log.d(DEBUG_TAG, "saveAndUploadOSDData onSuccess but failed: " + response.optString("message"));
		            		if(status == 403 ||
			                		status == 404)
			                	forceLogout();
		            		checkPendingDownloadTasks();
		            	}
		    }
		    
		    @Override
		    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable){
		    	Log.d(DEBUG_TAG, "saveAndUploadOSDData onFailure: " + responseString);
		    }
		    
		    @Override
		    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
		    	Log.d(DEBUG_TAG, "saveAndUploadOSDData onFailure");
		    }
		});
	}
	//---<
	
	
	//---> DownloadOSDPDF -> From server
	public void downloadOSDPdfs(ArrayList<OSDPdf> osdPdfs) {
		// Each download runs without a listener, so results only reach the database.
		for (OSDPdf osdPdf : osdPdfs) {
			downloadOSDPdf(osdPdf, null);
		}
	}
	
	/**
	 * A record with an empty file path is skipped before the listener hears anything. The path is
	 * the download source, and its last segment becomes the file name under osd_pdf on external
	 * storage.
	 */
	public void downloadOSDPdf(final OSDPdf osdPdf, final OSDPdf.OSDPdfDownloadListener listener) {
		final String filePath = osdPdf.getFilePath();
		if(filePath.isEmpty())
		{
			return;
		}
		
		if(listener != null)
		{
			listener.onPDFPrepareToDownload();
		}
		
		NetworkManager.getInstance(mContext).downloadOSDPdf(filePath, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
		    	Log.d(DEBUG_TAG, "Download OSD PDF success: " + osdPdf.getFilePath());
           		File file = new File(osdPdf.getFilePath());
           		// Written by saveFileToExternal under the client's folder; null means storage was
           		// not writable or the write failed.
           		String savePath = saveFileToExternal(mContext, FILEPATH_OSD_PDF, file.getName().toString(), response);
           		// The save path is recorded only when the file was written; the listener gets the
           		// path or null in both outcomes.
           		if(savePath != null) {
           			osdPdf.setSavePath(savePath);
           			DataManager.getInstance(mContext).saveOSDPdf(osdPdf);
           		}
           		if(listener != null)
           		{
           			listener.onPDFFinishedDownload(savePath);
           		}
		    }
		    
		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error){
		        // A request failure leaves the record as it was and passes null to the listener.
		        Log.d(DEBUG_TAG, "Download OSD PDF failed: " + osdPdf.getFilePath());
		        if(listener != null)
           		{
           			listener.onPDFFinishedDownload(null);
           		}
		    }
		});
	}
	//---<
	
	
	//---> Save and Upload Photo -> To server database
	public void saveAndUploadPhoto(Context context, final String filePath, final String itemName, final String taskContent)
	{
		Log.d(DEBUG_TAG, "saveAndUploadPhoto");
		Photo photo = new Photo();
		// The record is built from the selected store, the current user id, and the caller's file
		// path, item name and task text.
		photo.load(mSelectedStore, getUserId(), filePath, itemName, taskContent);
		
		// The row id from savePhoto is set on the same object that the success handler later
		// passes to updatePhotoStatus.
		final long photoId = DataManager.getInstance(mContext).savePhoto(photo);
		photo.setPhotoId(photoId);

		uploadPhoto(photo);
	}
	
	/**
	 * One request per pending photo, run in parallel.
	 */
	public void uploadPhotos(ArrayList<Photo> photos) {
		for (Photo photo : photos) {
			uploadPhoto(photo);
		}
	}
	
	/**
	 * Attaches the image file as the photo part; if the file is missing it logs and returns
	 * without a request, leaving the record unchanged. Status handling matches the other uploads,
	 * but only the string onFailure variant is overridden.
	 */
	public void uploadPhoto(final Photo photo)
	{
		String token = getAccessToken();
		if(token == null || token.isEmpty())
		{
			Log.d(DEBUG_TAG, "Access token is invalid");
			return;
		}
			
		RequestParams params = photo.getRequestParams();	
		params.put("token", token);
		params.put("uuid", getDeviceId());
		
		try {
			params.put("photo", new File(photo.getFilePath()));
        }
        catch (FileNotFoundException e1) { 
        	Log.d(DEBUG_TAG, "Could not load photo: " + photo.getFilePath());
        	return;
        }
			
		final Photo processingPhoto = photo;
		Log.d(DEBUG_TAG, "Ready to upload photo");
		NetworkManager.getInstance(mContext).uploadPhoto(params, new JsonHttpResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
		        		int status = response.optInt("status", -1);
		            	if(status == 0)
		            	{
		            		Log.d(DEBUG_TAG, "saveAndUploadPhoto onSuccess");
		            		// Only status and update time change; updatePhotoStatus stores them
		            		// rather than a full save.
		            		processingPhoto.setSyncStatus(1);
		                	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		                	String dateTimeString = df.format(new Date());
		                	processingPhoto.setLastUpdateTime(dateTimeString);
		                	DataManager.getInstance(mContext).updatePhotoStatus(processingPhoto);
		            	}
		            	else
		            	{
		                	Log.d(DEBUG_TAG, "saveAndUploadPhoto onSuccess but failed: " + response.optString("message"));
		                	if(status == 403 ||
			                		status == 404)
			                	forceLogout();
		            	}
		    }
		    
		    @Override
		    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable){
		    	Log.d(DEBUG_TAG, "saveAndUploadPhoto onFailure:" + responseString);
		    }
		});
	}
	//---<
	
	
	//---> File/Image Management
	public static String saveFileToInternal(Context context, String folderName, String fileName, byte[] data) {
		// Writes data to swisse_system, then client id, then folderName, inside app-private files,
		// overwriting any file of the same name, and returns the absolute path. It returns null
		// when the files directory is not writable, the folder cannot be made or any exception
		// occurs.
		try{
			File path = context.getFilesDir();
			if(!path.canWrite())
				return null;
				
			String folderPath = AppManager.FILEPATH_ROOT + "/" + String.valueOf(AppManager.getInstance(context).getClientId()) + "/" + folderName;
			String filePath = path + "/" + folderPath;
			// Slashes and ampersands become plus signs so the name stays one path segment;
			// A/B&C.pdf becomes A+B+C.pdf.
			fileName = fileName.replace("/", "+");
			fileName = fileName.replace("&", "+");
			File fileDirectory = new File(filePath);
			
			if (!fileDirectory.exists()) {
				boolean ok = fileDirectory.mkdirs();
				if (!ok){
					Log.d(DEBUG_TAG, "Cannot create folder: " + filePath);
					return null;
				}
			}
				
			File file = new File(filePath, fileName);
			FileOutputStream fos = new FileOutputStream(file);
			
			fos.write(data);
			fos.flush();
			fos.close();
			return file.getAbsolutePath();
		}
		catch(Exception ex) { ex.printStackTrace(); }
		return null;
	}
	
	public static String saveFileToExternal(Context context, String folderName, String fileName, byte[] data) {
		// Same layout, sanitizing and return rules as saveFileToInternal, rooted at the external
		// storage directory instead.
		try {
			File sdcard = Environment.getExternalStorageDirectory();
			if(!sdcard.canWrite())
				return null;
			
			String folderPath = AppManager.FILEPATH_ROOT + "/" + String.valueOf(AppManager.getInstance(context).getClientId()) + "/" + folderName;
			String filePath = sdcard + "/" + folderPath;
			fileName = fileName.replace("/", "+");
			fileName = fileName.replace("&", "+");
			File fileDirectory = new File(filePath);
			
			if (!fileDirectory.exists()) {
				boolean ok = fileDirectory.mkdirs();
				if (!ok){
					Log.d(DEBUG_TAG, "Cannot create folder: " + filePath);
					return null;
				}
			}
				
			File file = new File(filePath, fileName);
			FileOutputStream fos = new FileOutputStream(file);

			fos.write(data);
			fos.flush();			
			fos.close();
			return file.getAbsolutePath();
		}
		catch(Exception ex) { ex.printStackTrace(); }
		return null;
	}
	
	/**
	 * Decodes the JPEG bytes and returns a copy rotated 90 degrees clockwise, matching the
	 * 90-degree display orientation set in getCameraInstance; a 1280 by 960 capture comes back as
	 * 960 by 1280.
	 */
	public Bitmap prepareBitmap(byte[] data) {
		Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
		
		Matrix mtx = new Matrix();
        mtx.postRotate(90);
        Bitmap rotatedBMP = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), 
                bmp.getHeight(), mtx, true);
        return rotatedBMP;
	}
	
	/**
	 * Callback for the image save helpers: success gets the written file's path, failure carries
	 * no detail.
	 */
	public interface SaveImageListener
	{
		public void onImageSaveSuccess(String path);
		public void onImageSaveFailed();
	}
	/**
	 * Requires mounted external storage, then writes the bitmap as JPEG at PICTURE_COMPRESSION
	 * quality under swisse_system, client id and folderName with the sanitized name, and asks the
	 * media scanner to index it. When a listener is given, every failure path reaches
	 * onImageSaveFailed.
	 */
	public static void saveImageToExternal(Context context, Bitmap image, String folderName, String fileName, SaveImageListener listener) {
		String status = Environment.getExternalStorageState();
		if (!status.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			if(listener != null)
       		{
       			listener.onImageSaveFailed();
       		}
    		return;
    	}
		
		try {
			File sdcard = Environment.getExternalStorageDirectory();
			if(!sdcard.canWrite()) {
				if(listener != null)
					listener.onImageSaveFailed();
				return;
			}
			
			String folderPath = AppManager.FILEPATH_ROOT + "/" + String.valueOf(AppManager.getInstance(context).getClientId()) + "/" + folderName;
			String filePath = sdcard + "/" + folderPath;
			fileName = fileName.replace("/", "+");
			fileName = fileName.replace("&", "+");
			File fileDirectory = new File(filePath);
			
			if (!fileDirectory.exists()) {
				boolean ok = fileDirectory.mkdirs();
				if (!ok){
					Log.d(DEBUG_TAG, "Cannot create folder: " + filePath);
					if(listener != null)
		       		{
		       			listener.onImageSaveFailed();
		       		}
					return;
				}
			}
				
			File file = new File(filePath, fileName);
			FileOutputStream fos = new FileOutputStream(file);
			
			image.compress(CompressFormat.JPEG, AppManager.PICTURE_COMPRESSION, fos);
			fos.close();
			
			try {
                // The scan callback is empty; the listener below fires without waiting for the
                // scan to finish.
                MediaScannerConnection.scanFile(context, new String[] { file.toString() }, null, new OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) { }
                });
	        }
	        catch (NullPointerException ex) { ex.printStackTrace(); }
			
	        Log.d(DEBUG_TAG, "saveImageToExternal, Path: " + file.toString());
	        if(listener != null)
       		{
       			listener.onImageSaveSuccess(file.toString());
       		}
		}
		catch(Exception ex) { 
			ex.printStackTrace();
			if(listener != null)
       		{
       			listener.onImageSaveFailed();
       		}
		}
		
	}
	
	/**
	 * Internal counterpart of saveImageToExternal with no media scan; when the files directory is
	 * not writable it returns without calling either listener method.
	 */
	public static void saveImageToInternal(Context context, Bitmap image, String folderName, String fileName, SaveImageListener listener) {
		try {
			File path = context.getFilesDir();
			if(!path.canWrite())
				return;
				
			String folderPath = AppManager.FILEPATH_ROOT + "/" + String.valueOf(AppManager.getInstance(context).getClientId()) + "/" + folderName;
			String filePath = path + "/" + folderPath;
			fileName = fileName.replace("/", "+");
			fileName = fileName.replace("&", "+");
			File fileDirectory = new File(filePath);
					
			if (!fileDirectory.exists()) {
				boolean ok = fileDirectory.mkdirs();
				if (!ok){
					Log.d(DEBUG_TAG, "Cannot create folder: " + filePath);
					if(listener != null)
		       		{
		       			listener.onImageSaveFailed();
		       		}
					return;
				}
			}
				
			File file = new File(filePath, fileName);
			FileOutputStream fos = new FileOutputStream(file);
			
			image.compress(CompressFormat.JPEG, AppManager.PICTURE_COMPRESSION, fos);
			fos.close();
			
			if(listener != null)
       		{
       			listener.onImageSaveSuccess(file.toString());
       		}
		}
		catch(Exception ex) { 
			ex.printStackTrace();
			if(listener != null)
       		{
       			listener.onImageSaveFailed();
       		}
		}
	}
	
	// This method takes folder path relative to internal data, filename
	public static Bitmap getImageFromInternal(Context context, String folderName, String filename) {
		// Builds swisse_system, then folderName, then filename inside app files with no client-id
		// folder, unlike the save helpers, so callers reading files saved by them must put the
		// client id into folderName.
		File path = context.getFilesDir();
		String folderPath = AppManager.FILEPATH_ROOT + "/" + folderName;
		
		String fullFilePath = path + "/" + folderPath + "/" + filename;
		return getImageFromInternal(fullFilePath);
	}
	
	// This method takes the full path of the file
	public static Bitmap getImageFromInternal(String filePath) {
		// Returns null when the file is missing or BitmapFactory cannot decode it.
		Bitmap image = null;
		File imgFile = new  File(filePath);
		if(imgFile.exists()) {
		    image = BitmapFactory.decodeFile(imgFile.getAbsolutePath());         
		}
		return image;
	}
	
	/**
	 * Decodes at reduced size with inSampleSize 20, which BitmapFactory rounds down to the power
	 * of two 16; a 1280 by 960 photo decodes to 80 by 60. There is no existence check, and
	 * decodeFile returns null for a missing file.
	 */
	public static Bitmap getScaledImageFromInternal(String filePath) {
		Bitmap image = null;
		File imgFile = new  File(filePath);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 20;
		image = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
		return image;
	}
	
	/**
	 * Writes the bitmap as JPEG to an exact path, creating parent folders first; returns false if
	 * they cannot be made or writing throws, true otherwise.
	 */
	public static boolean saveImageToPath(Bitmap image, String filePath) {
		try{
			File file = new File(filePath);
			File fileDirectory = file.getParentFile();
			if (!fileDirectory.exists()) {
				boolean ok = fileDirectory.mkdirs();
				if (!ok){
					Log.d(DEBUG_TAG, "Cannot create folder: " + fileDirectory);
					return false;
				}
			}
			FileOutputStream fos = new FileOutputStream(file);	
			image.compress(Bitmap.CompressFormat.JPEG, AppManager.PICTURE_COMPRESSION, fos);		
			fos.close();
			return true;
		}
		catch(Exception ex) { ex.printStackTrace(); }
		return false;
	}
	
	/**
	 * Only the last segment of the tag is kept; logos/c1.png for client 7 maps to
	 * swisse_system/7/channel_logo/c1.png inside app files.
	 */
	public static String getChannelLocalPath(Context context, String inputFileTag) {
		File path = context.getFilesDir();
		File userFile = new File(inputFileTag);
		String filename = userFile.getName();
		return path + "/" + AppManager.FILEPATH_ROOT + "/" + String.valueOf(AppManager.getInstance(context).getClientId()) + "/" + AppManager.FILEPATH_CHANNEL_LOGO + "/" + filename;
	}
	
	/**
	 * Ad hoc photos use the ADHOC string resource as their item part.
	 */
	public static String getPhotoNameForADHOC(Context context) {
		return getPhotoNameWithItemName(context, null);
	}
	
	/**
	 * Names a photo as channel, store, user, item and timestamp joined by underscores, ending in
	 * .jpg. Without a selected store the channel and store parts both become the ADHOC resource
	 * string, and a null item does too.
	 */
	public static String getPhotoNameWithItemName(Context context, String itemName) {
		String ADHOC = context.getResources().getString(R.string.ADHOC);
		String channelCode = ADHOC;
		String storeCode = ADHOC;
		StoreListData store = AppManager.getInstance(context).getSelectedStore();
		if(store != null) {
			channelCode = store.getChannelCode();
			storeCode = store.getStoreCode();
		}
		
		if(itemName == null)
			itemName = ADHOC;
		
		String username = AppManager.getInstance(context).getUsername();
		// Keeps ASCII letters and digits only; a username a.b-1 becomes ab1.
		username = username.replaceAll("[^a-zA-Z0-9]", "");
		
		// Second precision, so two photos with the same fields taken in the same second get the
		// same name.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
    	String datetimeString = df.format(new Date());
		Log.i(DEBUG_TAG, channelCode + "_" + storeCode + "_" + username + "_" + itemName + "_" + datetimeString + ".jpg");
		return channelCode + "_" + storeCode + "_" + username + "_" + itemName + "_" + datetimeString + ".jpg";
	}

    /**
     * Like getPhotoNameWithItemName but the item part is the literal MI; the itemName argument
     * does not appear in the result.
     */
    public static String getPhotoNameForMI(Context context, String itemName) {
        String ADHOC = context.getResources().getString(R.string.ADHOC);
        String channelCode = ADHOC;
        String storeCode = ADHOC;
        StoreListData store = AppManager.getInstance(context).getSelectedStore();
        if(store != null) {
            channelCode = store.getChannelCode();
            storeCode = store.getStoreCode();
        }

        String username = AppManager.getInstance(context).getUsername();
        username = username.replaceAll("[^a-zA-Z0-9]", "");

        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String datetimeString = df.format(new Date());

        return channelCode + "_" + storeCode + "_" + username + "_" + "MI" + "_" + datetimeString + ".jpg";
    }

    /**
     * Like getPhotoNameWithItemName with _Planogram_ between the item part and the timestamp; a
     * null itemName becomes the ADHOC resource string.
     */
    public static String getPhotoNameForPlanogram(Context context, String itemName) {
        String ADHOC = context.getResources().getString(R.string.ADHOC);
        String channelCode = ADHOC;
        String storeCode = ADHOC;
        StoreListData store = AppManager.getInstance(context).getSelectedStore();
        if(store != null) {
            channelCode = store.getChannelCode();
            storeCode = store.getStoreCode();
        }
        if(itemName == null)
            itemName = ADHOC;

        String username = AppManager.getInstance(context).getUsername();
        username = username.replaceAll("[^a-zA-Z0-9]", "");

        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String datetimeString = df.format(new Date());

        return channelCode + "_" + storeCode + "_" + username + "_" + itemName+"_Planogram_" + datetimeString + ".jpg";
    }
	
	/**
	 * Chooses the name from the task object: a CRP row's item name, an OSD row's task text, the
	 * fixed MI name for MICheckData, or PlanogramData's getcat value with the planogram pattern.
	 * Any other object, null included, falls through to the ADHOC item name.
	 */
	public static String getPhotoNameWithTaskData(Context context, Object taskData) {
		String itemName = null;

		if(taskData instanceof CRPListData) {
			CRPListData crp = (CRPListData)taskData;
			itemName = crp.getItemName();
		}
		else if(taskData instanceof OSDListData) {
			OSDListData osd = (OSDListData)taskData;
			itemName = osd.getTask();
		}
        else if (taskData instanceof MICheckData) {
            itemName ="";
            return getPhotoNameForMI(context, itemName);
        }
        else if (taskData instanceof PlanogramData) {
            itemName = ((PlanogramData) taskData).getcat();
            return getPhotoNameForPlanogram(context, itemName);
        }
		return getPhotoNameWithItemName(context, itemName);
	}
	
	/**
	 * Local target path for a photo: swisse_system, client id, photos, channel code, then the
	 * name, inside app files.
	 */
	public static String getPhotoLocalPath(Context context, String photoName) {
        // Falls back to the literal ADHOC, not the resource string that photo names use.
        String channelCode = "ADHOC";
        if(AppManager.getInstance(context).getSelectedStore() != null)
        	channelCode = AppManager.getInstance(context).getSelectedStore().getChannelCode();
        File path = context.getFilesDir();
        return path + "/" + AppManager.FILEPATH_ROOT + "/" + String.valueOf(AppManager.getInstance(context).getClientId()) + "/" + AppManager.FILEPATH_PHOTO + "/" + channelCode + "/" + photoName ;
    }
	//---<
	
	
	//---> Camera
	// Best practice: let getCamera set the open mode of the camera, wether front or back camera, and 
	// remember to release the camera as fast as possible
	public static Camera getCameraInstance(){
		// Any camera still held is released first, so each call returns a newly opened camera and
		// the previous Camera object must not be used again.
		releaseCameraInstance();
		
	    try {
	        // Opens the default back-facing camera. If any step throws, the exception is logged
	        // and whatever mCamera holds is returned: null if open failed, or a camera with
	        // partial settings if a later step threw.
	        mCamera = Camera.open(); 
	        // Rotates the preview 90 degrees for portrait screens; captured stills are not rotated
	        // by this, which is why prepareBitmap rotates them.
	        mCamera.setDisplayOrientation(90);
	        Camera.Parameters params = mCamera.getParameters();
        	Size pictureSize = null;
        	Size previewSize = null;
        	
        	// Pick the supported picture size closest in width to the desired one
        	int ratio = -1;
			Size desirePictureSize = getDesirePictureSize(mCamera);
	        List<Size> pictureSizes = params.getSupportedPictureSizes(); 
	        for(Size newPictureSize : pictureSizes) {
	        	// Distance in width only; heights are ignored. With supported widths 640, 1280 and
	        	// 1920 the distances are 640, 0 and 640, so 1280 wins, and on a tie the earlier
	        	// size is kept because the comparison is strict.
	        	int newRatio = Math.abs(desirePictureSize.width - newPictureSize.width);
	        	if(pictureSize == null || ratio == -1)
	        	{
	        		pictureSize = newPictureSize;
	        		ratio = newRatio;
	        	}
	        	else if(newRatio < ratio)
	        	{
	        		pictureSize = newPictureSize;
	        		ratio = newRatio;
	        	}
	        }
	        params.setPictureSize(pictureSize.width, pictureSize.height);
	        
	        // Set the desired preview size, keeping the picture's aspect ratio
	        float pictureRatio = (float) pictureSize.height/pictureSize.width;
			// Reset so the preview search keeps its own best distance.
			ratio = -1;
			List<Size> previewSizes = params.getSupportedPreviewSizes(); 
	        for(Size newPreviewSize : previewSizes) {
	        	int newRatio = Math.abs(desirePictureSize.width - newPreviewSize.width);
	        	float previewRatio = (float) newPreviewSize.height/newPreviewSize.width;
	        	if(previewSize == null || ratio == -1)
	        	{
	        		// A size with a different ratio leaves ratio at -1, so the search keeps
	        		// waiting for the first matching size before comparing distances.
	        		if(previewRatio == pictureRatio)
	        		{
	        			previewSize = newPreviewSize;
	        			ratio = newRatio;
	        		}
	        	}
	        	else if(newRatio < ratio)
	        	{
	        		if(previewRatio == pictureRatio)
	        		{
	        			previewSize = newPreviewSize;
	        			ratio = newRatio;
	        		}
	        	}
	        }
	        params.setPreviewSize(previewSize.width, previewSize.height);
	        
	        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
	        // Full JPEG quality at capture; the lower PICTURE_COMPRESSION applies only when
	        // bitmaps are saved again.
	        params.setJpegQuality(100);
	        mCamera.setParameters(params);
	        
	        Log.d(DEBUG_TAG, "Picture Size Width: " + pictureSize.width + ", Height: " + pictureSize.height);
	        Log.d(DEBUG_TAG, "Preview Size Width: " + previewSize.width + ", Height: " + previewSize.height);
	    }
	    catch (Exception e){
	    	e.printStackTrace();
	        // Camera is not available (in use or does not exist)
	        Log.d(DEBUG_TAG, "Camera is not available");
	    }
	    return mCamera; 
	}
	
	/**
	 * Frees the held camera and clears the field so the next getCameraInstance opens a fresh one;
	 * does nothing when none is held.
	 */
	public static void releaseCameraInstance()
	{
	    if (mCamera != null){
	        mCamera.release();        // release the camera for other applications
	        mCamera = null;
	    }
	}
	
	//---> Camera Button Control
	public static String getServiceCategoryWithServiceId(int serviceId) {
		// Maps a registered service id to a short category string; ids 1 and 2 share oos, and any
		// id not listed, such as 6, 7 or 9, gives the empty string.
		switch(serviceId) {
			case 1:
			case 2:
				return "oos";
				
			case 3:
				return "psp";
				
			case 4:
				return "crp";
				
			case 5:
				return "osd";
			case 10:
				return "lp";
				
			case 12:
				return "vis";

            case 11:
                return "planogram";

            case 8:
				return "mi";
		}
		return "";
	}
	
	public static String getHeaderTitleWithServiceId(Context context, int serviceId) {
		// Same ids as getServiceCategoryWithServiceId, returning titles from string resources,
		// except 8, which returns the literal MI; unknown ids give the empty string.
		switch(serviceId) {
		case 1:
		case 2:
			return context.getString(R.string.TASK_OOS);
			
		case 3:
			return context.getString(R.string.TASK_PSP);
			
		case 4:
			return context.getString(R.string.TASK_CRP);
			
		case 5:
			return context.getString(R.string.TASK_OSD);
			
		case 10:
			return context.getString(R.string.TASK_ITEM_LAST_PRICE);
			
		case 12:
			return context.getString(R.string.TASK_VIS);

            case 11:
                return context.getString(R.string.TASK_PLANOGRAM);

            case 8:
            return "MI";
	}
	return "";
}
	
	public static boolean shouldShowCameraWithServiceId(int serviceId) {
		// The camera button appears only for services 4, 5, 8 and 11.
		switch(serviceId) {
		case 4:
		case 5:
            case 11:
             case 8:
				return true;
		}	
		return false;
	}
	public static boolean shouldShowFinishAllWithServiceId(int serviceId) {
		// Only services 1 and 3 show the finish-all control; service 2, which shares the oos
		// category, does not.
		switch(serviceId) {
		case 1:
		case 3:
			return true;
		}	
		return false;
	}
	
	public static boolean shouldShowViewPDFWithServiceId(int serviceId){
		// Only service 5, the osd category, offers the PDF viewer.
		switch(serviceId) {
		case 5:
			return true;
		}	
		return false;
	}
	//---<
	
	
	//--->Misc
	public static void showProgressHud(Context context, String message, boolean visible, boolean cancellable, 
			DialogInterface.OnCancelListener cancelListener, boolean canReplace, String tag) {
		// One dialog at a time. If the current one was shown with canReplace false, the new
		// request is dropped entirely; if it allows replacement, it is hidden first. Every caller
		// in this class passes false, so each hides its own dialog before another can appear, as
		// the update and price flows do before starting their parse tasks.
		if(mProgressDialog != null &&
				!mProgressDialog.isReplacable())
			return;
		else if(mProgressDialog != null)
			hideProgressHud(mProgressDialog.getTag());
		
		// The tag is stored on the dialog so hideProgressHud can tell whose dialog is showing.
		mProgressDialog = CustomProgressDialog.show(context, context.getString(R.string.app_name), message, visible, cancellable, cancelListener, canReplace, tag);
		
	}
	
	public static void hideProgressHud(String tag)
	{
		// Compares tags with ==, so the caller must pass the same String instance that was shown;
		// the string literals used in this class are interned, so matching literals compare equal.
		// A different tag leaves the dialog up.
		if(mProgressDialog != null && mProgressDialog.getTag() == tag)
		{
			try{
				// Any exception from dismiss is swallowed so the field is still cleared.
				mProgressDialog.dismiss();
			}
			catch(Exception ex) {}
			
			mProgressDialog = null;
		}
	}
	
	public String loadTextStringFromFile(String filePath){
		// Reads a text resource through BZFile and returns its lines joined without line breaks,
		// so lines ab and cd come back as abcd. A read error gives the empty string, and no stream
		// from BZFile gives null.
		InputStream inputStream = BZFile.openDataResourceInputStream(mContext, filePath);	
		if(inputStream != null) {
			StringBuilder textStringBuilder = new StringBuilder();
			BufferedReader bufferedReader = null;
			try {
				bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
				String receiveString = "";
				while ( (receiveString = bufferedReader.readLine()) != null ) {
					textStringBuilder.append(receiveString);
				}
	        }
	        catch (Exception ex) {
	        	ex.printStackTrace();
	        	// Partial text is discarded so a failed read never returns half a file.
	        	textStringBuilder.setLength(0);
	        }
	        finally{	        	
	        	try {
	        		if(bufferedReader != null)
	        			bufferedReader.close();
	        		inputStream.close();
	        	} catch (Exception ex) { ex.printStackTrace(); }
	        }
			return textStringBuilder.toString();
		}
		return null;
	}
	
	public static float convertDpToPixel(float dp, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Scales by densityDpi over the 160 dpi baseline; at 320 dpi, 10 dp becomes 20 px.
		float px = dp * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
		return px;
	}
	
	public static float convertPixelsToDp(float px, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Inverse of convertDpToPixel; at 480 dpi, 30 px becomes 10 dp.
		float dp = px / ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
		return dp;
	}
	
	public static int getPictureResourceIdWithName(String picName) {
		// Looks a drawable up by name in this app's package and returns 0 when none has that name;
		// reads the static mContext and mAppContext, so getInstance must have run first.
		return mContext.getResources().getIdentifier(picName,"drawable", getAppContext().getPackageName());
	}
	public static int getColorResourceIdWithName(String colorName) {
		// Same lookup for color resources, with the same 0 result for an unknown name.
		return mContext.getResources().getIdentifier(colorName,"color", getAppContext().getPackageName());
	}
	//---<
}
