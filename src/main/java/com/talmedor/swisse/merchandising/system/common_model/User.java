/*
 * Builds a user from a JSONObject such as the login response, reading profile columns plus an
 * access token that is not a column. Every field falls back to its default when its key is
 * missing, and the object is read-only afterwards.
 */
package com.talmedor.swisse.merchandising.system.common_model;

import org.json.JSONObject;

public class User
{
	// Columns
	protected static final String COL_CLIENT_ID = "client_id";
	protected static final String COL_USER_ID = "user_id";
	protected static final String COL_USERNAME = "username";
	protected static final String COL_PASSWORD = "password";
	protected static final String COL_ACCESS_LEVEL = "access_level";
	protected static final String COL_VISIBLE = "visible";
	protected static final String COL_PHONE = "phone";
	protected static final String COL_EMAIL = "email";
	protected static final String COL_CREATION_TIME = "creation_time";
	protected static final String COL_LAST_UPDATE_TIME = "last_update_time";
	// Login response only, not a column
	protected static final String KEY_ACCESS_TOKEN = "access_token";

	// Data
	protected int mClientId = 0;
	protected int mUserId = 0;
	protected String mUsername = "";
	protected String mPassword = "";
	/**
	 * Kept as the raw integer; nothing here interprets its values.
	 */
	protected int mAccessLevel = 0;
	protected boolean mVisible = false;
	protected String mPhone = "";
	protected String mEmail = "";
	protected String mCreationTime = "0000-00-00 00:00:00";
	protected String mLastUpdateTime = "0000-00-00 00:00:00";
	/**
	 * Empty unless the JSON carried access_token.
	 */
	protected String mAccessToken = "";

	// Constructor using info
	public User(JSONObject info)
	{
		// optInt and optString take the current default as fallback, so a missing or non-numeric
		// client_id leaves 0 and a missing username leaves an empty string.
		mClientId = info.optInt(COL_CLIENT_ID, mClientId);
		mUserId = info.optInt(COL_USER_ID, mUserId);
		mUsername = info.optString(COL_USERNAME, mUsername);
		mPassword = info.optString(COL_PASSWORD, mPassword);
		mAccessLevel = info.optInt(COL_ACCESS_LEVEL, mAccessLevel);
		// Any nonzero visible counts as true, unlike the JsonReader-based models that need exactly
		// 1.
		mVisible = info.optInt(COL_VISIBLE, 0) != 0;
		mPhone = info.optString(COL_PHONE, mPhone);
		mEmail = info.optString(COL_EMAIL, mEmail);
		mCreationTime = info.optString(COL_CREATION_TIME, mCreationTime);
		mLastUpdateTime = info.optString(COL_LAST_UPDATE_TIME, mLastUpdateTime);
		mAccessToken = info.optString(KEY_ACCESS_TOKEN, mAccessToken);
	}

	// GETs
	public int getClientId() { return mClientId; }
	public int getUserId() { return mUserId; }
	public String getUsername() { return mUsername; }
	public String getPassword() { return mPassword; }
	public int getAccessLevel() { return mAccessLevel; }
	public boolean isVisible() { return mVisible; }
	public String getPhone() { return mPhone; }
	public String getEmail() { return mEmail; }
	public String getCreationTime() { return mCreationTime; }
	public String getLastUpdateTime() { return mLastUpdateTime; }
	public String getAccessToken() { return mAccessToken; }
}
