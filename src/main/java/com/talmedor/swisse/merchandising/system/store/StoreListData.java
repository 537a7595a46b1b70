/*
 * Builds one routed store from a store_view cursor row and carries it between components as a
 * Parcelable. The cursor constructor fills the inherited Store fields through super.parseCursor,
 * then this class's own columns. isMatchKeyword drives the store list search. writeToParcel and
 * the Parcel constructor must stay in step, field for field.
 */
package com.talmedor.swisse.merchandising.system.store;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.talmedor.swisse.merchandising.system.manager.DataManager;

import java.util.Locale;

/**
 * A store routed to the user, read from store_view: the store plus its area and channel names,
 * the channel thumbnail and the routing's user and dates.
 */
public class StoreListData extends Store implements Parcelable
{
	protected static final String COL_AREA_NAME = "area_name";
	protected static final String COL_CHANNEL_NAME = "channel_name";
	protected static final String COL_THUMBNAIL = "thumbnail";
	protected static final String COL_USER_ID = "user_id";
	protected static final String COL_START_DATE = "start_date";  // routing, YYYY-MM-DD
	protected static final String COL_END_DATE = "end_date";      // routing, YYYY-MM-DD

	/**
	 * These defaults last only until a constructor runs: parseCursor and the Parcel constructor
	 * each overwrite all six.
	 */
	protected String mAreaName = "";
	protected String mChannelName = "";
	protected String mThumbnail = "";
	protected int mUserId = 0;
	protected String mStartDate = "0000-00-00";
	protected String mEndDate = "0000-00-00";

	public StoreListData(Cursor cursor)
	{
		parseCursor(cursor);
	}

	// GETs
	public String getAreaName() { return mAreaName; }
	public String getChannelName() { return mChannelName; }
	public String getThumbnail() { return mThumbnail; }
	public int getUserId() { return mUserId; }
	public String getStartDate() { return mStartDate; }
	public String getEndDate() { return mEndDate; }

	@Override
	protected void parseCursor(Cursor cursor)
	{
		// The parent's parser reads the Store columns first. The area, channel, thumbnail, user
		// and routing date columns then come from the same row.
		super.parseCursor(cursor);
		mAreaName = DataManager.getString(cursor, COL_AREA_NAME);
		mChannelName = DataManager.getString(cursor, COL_CHANNEL_NAME);
		mThumbnail = DataManager.getString(cursor, COL_THUMBNAIL);
		mUserId = DataManager.getInt(cursor, COL_USER_ID);
		mStartDate = DataManager.getString(cursor, COL_START_DATE);
		mEndDate = DataManager.getString(cursor, COL_END_DATE);
	}

	/**
	 * Matches if the keyword is a case-insensitive substring of the store code, channel code or
	 * name, area name, address or phone. An empty keyword matches every store.
	 */
	public boolean isMatchKeyword(String keyword)
	{
		// The keyword and each field are lowercased with the same default locale, so matching
		// follows the device's case rules. Example: keyword "Nor" becomes "nor", which is found in
		// area name "North" lowered to "north". A null keyword throws here.
		keyword = keyword.toLowerCase(Locale.getDefault());

		// The first field that contains the keyword ends the check, so the order affects only how
		// many fields are scanned, not the result.
		if (mStoreCode.toLowerCase(Locale.getDefault()).contains(keyword)) { return true; }
		if (mChannelCode.toLowerCase(Locale.getDefault()).contains(keyword)) { return true; }
		if (mChannelName.toLowerCase(Locale.getDefault()).contains(keyword)) { return true; }
		if (mAreaName.toLowerCase(Locale.getDefault()).contains(keyword)) { return true; }
		if (mAddress.toLowerCase(Locale.getDefault()).contains(keyword)) { return true; }
		if (mPhone.toLowerCase(Locale.getDefault()).contains(keyword)) { return true; }

		return false;
	}

	// Parcelable
	protected StoreListData(Parcel in)
	{
		// Reads must follow the exact order and types of writeToParcel: nine Store fields, then
		// the six fields of this class. Moving or adding a field on one side only shifts every
		// later value.
		mStoreCode = in.readString();
		mChannelCode = in.readString();
		mAddress = in.readString();
		mPhone = in.readString();
		mAreaCode = in.readString();
		mOpeningHour = in.readString();
		// The boolean travels as an int. Any non-zero value reads back as true, and writeToParcel
		// writes only 1 or 0.
		mVisible = in.readInt() != 0;
		mCreationTime = in.readString();
		mLastUpdateTime = in.readString();
		mAreaName = in.readString();
		mChannelName = in.readString();
		mThumbnail = in.readString();
		mUserId = in.readInt();
		mStartDate = in.readString();
		mEndDate = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(mStoreCode);
		out.writeString(mChannelCode);
		out.writeString(mAddress);
		out.writeString(mPhone);
		out.writeString(mAreaCode);
		out.writeString(mOpeningHour);
		out.writeInt(mVisible ? 1 : 0);
		out.writeString(mCreationTime);
		out.writeString(mLastUpdateTime);
		out.writeString(mAreaName);
		out.writeString(mChannelName);
		out.writeString(mThumbnail);
		out.writeInt(mUserId);
		out.writeString(mStartDate);
		out.writeString(mEndDate);
	}

	@Override
	public int describeContents()
	{
		// Zero declares that the parcel carries no file descriptors.
		return 0;
	}

	/**
	 * Android looks up a public static field named CREATOR to rebuild StoreListData objects, and
	 * arrays of them, from a Parcel.
	 */
	public static final Parcelable.Creator<StoreListData> CREATOR = new Parcelable.Creator<StoreListData>() {
		@Override
		public StoreListData createFromParcel(Parcel in) { return new StoreListData(in); }

		@Override
		public StoreListData[] newArray(int size) { return new StoreListData[size]; }
	};
}
