/*
 * Holds a registered service entry pairing a service id with a client id, built either from a
 * database Cursor row or from an org.json JSONObject. Both paths fill the same five fields, and
 * only getters are offered afterwards.
 */
package com.talmedor.swisse.merchandising.system.common_model;

import android.database.Cursor;

import com.talmedor.swisse.merchandising.system.manager.DataManager;

import org.json.JSONObject;

public class RegisteredService
{
	// Columns
	protected static final String COL_SERVICE_ID = "service_id";
	protected static final String COL_CLIENT_ID = "client_id";
	protected static final String COL_VISIBLE = "visible";
	protected static final String COL_CREATION_TIME = "creation_time";
	protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

	// Data
	protected int mServiceId = 0;
	protected int mClientId = 0;
	protected boolean mVisible = false;
	protected String mCreationTime = "0000-00-00 00:00:00";
	protected String mLastUpdateTime = "0000-00-00 00:00:00";

	// Contructor using Cursor
	public RegisteredService(Cursor cursor)
	{
		mServiceId = DataManager.getInt(cursor, COL_SERVICE_ID);
		mClientId = DataManager.getInt(cursor, COL_CLIENT_ID);
		// Any nonzero stored value counts as visible.
		mVisible = DataManager.getInt(cursor, COL_VISIBLE) != 0;
		mCreationTime = DataManager.getString(cursor, COL_CREATION_TIME);
		mLastUpdateTime = DataManager.getString(cursor, COL_LAST_UPDATE_TIME);
	}

	// Constructor using info
	public RegisteredService(JSONObject info)
	{
		// Each optInt or optString falls back to the field's default, so a missing key leaves 0,
		// false or the zero timestamp; optInt also returns the fallback when the value cannot be
		// read as a number.
		mServiceId = info.optInt(COL_SERVICE_ID, mServiceId);
		mClientId = info.optInt(COL_CLIENT_ID, mClientId);
		mVisible = info.optInt(COL_VISIBLE, 0) != 0;
		mCreationTime = info.optString(COL_CREATION_TIME, mCreationTime);
		mLastUpdateTime = info.optString(COL_LAST_UPDATE_TIME, mLastUpdateTime);
	}

	// GETs
	public int getServiceId() { return mServiceId; }
	public int getClientId() { return mClientId; }
	public boolean isVisible() { return mVisible; }
	public String getCreationTime() { return mCreationTime; }
	public String getLastUpdateTime() { return mLastUpdateTime; }
}
