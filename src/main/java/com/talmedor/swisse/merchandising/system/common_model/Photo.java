/*
 * Holds one captured photo and its context (channel, store, user, item name, task content, file
 * path) with a sync flag. A photo is either read back from a database row through the Cursor
 * constructor or created with the default constructor followed by load, and getRequestParams turns
 * its fields into upload form parameters. After that only the id, sync status and last update time
 * can change.
 */
package com.talmedor.swisse.merchandising.system.common_model;

import android.database.Cursor;

import com.talmedor.swisse.merchandising.system.manager.DataManager;
import com.talmedor.swisse.merchandising.system.store.StoreListData;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Photo
{
	// Columns
	protected static final String COL_PHOTO_ID = "photo_id";
	protected static final String COL_CHANNEL_CODE = "channel_code";
	protected static final String COL_STORE_CODE = "store_code";
	protected static final String COL_USER_ID = "user_id";
	protected static final String COL_ITEM_NAME = "item_name";
	protected static final String COL_TASK_CONTENT = "task_content";
	protected static final String COL_FILE_PATH = "file_path";
	protected static final String COL_SYNC_STATUS = "sync_status";           // 0 = Not Sync, 1 = Sync
	protected static final String COL_CREATION_TIME = "creation_time";
	protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

	// Data
	protected long mPhotoId = 0;
	protected String mChannelCode = "";
	protected String mStoreCode = "";
	protected int mUserId = 0;
	protected String mItemName = "";
	protected String mTaskContent = "";
	protected String mFilePath = "";
	/**
	 * 0 means not synced and 1 synced, per the sync_status column; load always sets it back to 0.
	 */
	protected int mSyncStatus = 0;
	protected String mCreationTime = "0000-00-00 00:00:00";
	protected String mLastUpdateTime = "0000-00-00 00:00:00";

	// Default Constructor
	public Photo()
	{
	}

	// Contructor using Cursor
	public Photo(Cursor cursor)
	{
		// Each column is looked up by name through DataManager; photo_id is read with getInt and
		// widened into the long field.
		mPhotoId = DataManager.getInt(cursor, COL_PHOTO_ID);
		mChannelCode = DataManager.getString(cursor, COL_CHANNEL_CODE);
		mStoreCode = DataManager.getString(cursor, COL_STORE_CODE);
		mUserId = DataManager.getInt(cursor, COL_USER_ID);
		mItemName = DataManager.getString(cursor, COL_ITEM_NAME);
		mTaskContent = DataManager.getString(cursor, COL_TASK_CONTENT);
		mFilePath = DataManager.getString(cursor, COL_FILE_PATH);
		mSyncStatus = DataManager.getInt(cursor, COL_SYNC_STATUS);
		mCreationTime = DataManager.getString(cursor, COL_CREATION_TIME);
		mLastUpdateTime = DataManager.getString(cursor, COL_LAST_UPDATE_TIME);
	}

	// GETs
	public long getPhotoId() { return mPhotoId; }
	public String getChannelCode() { return mChannelCode; }
	public String getStoreCode() { return mStoreCode; }
	public int getUserId() { return mUserId; }
	public String getItemName() { return mItemName; }
	public String getTaskContent() { return mTaskContent; }
	public String getFilePath() { return mFilePath; }
	public int getSyncStatus() { return mSyncStatus; }
	public String getCreationTime() { return mCreationTime; }
	public String getLastUpdateTime() { return mLastUpdateTime; }

	// SETs
	public void setPhotoId(long photoId) { mPhotoId = photoId; }
	public void setSyncStatus(int syncStatus) { mSyncStatus = syncStatus; }
	public void setLastUpdateTime(String lastUpdateTime) { mLastUpdateTime = lastUpdateTime; }

	// params; the caller adds the file itself as "photo"
	public RequestParams getRequestParams()
	{
		RequestParams params = new RequestParams();
		// The id is sent as its decimal string while user_id goes in as an int; sync_status is not
		// sent.
		params.put(COL_PHOTO_ID, String.valueOf(mPhotoId));
		params.put(COL_CHANNEL_CODE, mChannelCode);
		params.put(COL_STORE_CODE, mStoreCode);
		params.put(COL_USER_ID, mUserId);
		params.put(COL_ITEM_NAME, mItemName);
		params.put(COL_TASK_CONTENT, mTaskContent);
		params.put(COL_FILE_PATH, mFilePath);
		params.put(COL_CREATION_TIME, mCreationTime);
		params.put(COL_LAST_UPDATE_TIME, mLastUpdateTime);
		return params;
	}

	// LOAD a new, pending photo; a missing store, item name or task content is stored as ""
	public void load(StoreListData store, int userId, String filePath, String itemName, String taskContent)
	{
		// With a null store the channel and store codes keep their current values, which are empty
		// for a photo made with the default constructor.
		if(store != null) {
			mChannelCode = store.getChannelCode();
			mStoreCode = store.getStoreCode();
		}
		mUserId = userId;
		mFilePath = filePath;
		// A null item name or task content becomes empty so getRequestParams never sends null for
		// them; filePath is stored as given.
		mItemName = (itemName == null) ? "" : itemName;
		mTaskContent = (taskContent == null) ? "" : taskContent;
		mSyncStatus = 0;

		// Both times come from one formatted instant, so they are equal; the pattern gives 24-hour
		// local time in the same shape as the zero defaults.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentDateTime = dateFormat.format(new Date());
		mCreationTime = currentDateTime;
		mLastUpdateTime = currentDateTime;
	}
}
