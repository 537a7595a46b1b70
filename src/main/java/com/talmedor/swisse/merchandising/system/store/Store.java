/*
 * Holds one store's code, channel, contact details, visibility flag and timestamps. The fields can
 * be filled from a database cursor or from a streamed JSON object whose keys match the column
 * names. Both parsers write the same fields. The JSON path runs from the public constructor. The
 * cursor path is protected and left for subclasses to call.
 */
package com.talmedor.swisse.merchandising.system.store;

import android.database.Cursor;
import android.util.JsonReader;

import com.talmedor.swisse.merchandising.system.manager.DataManager;

import java.io.IOException;

public class Store
{
	// Columns
	protected static final String COL_STORE_CODE = "store_code";
	protected static final String COL_CHANNEL_CODE = "channel_code";
	protected static final String COL_ADDRESS = "address";
	protected static final String COL_PHONE = "phone";
	protected static final String COL_AREA_CODE = "area_code";
	protected static final String COL_OPENING_HOUR = "opening_hour";
	protected static final String COL_VISIBLE = "visible";
	protected static final String COL_CREATION_TIME = "creation_time";
	protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

	// Data
	protected String mStoreCode = "";
	protected String mChannelCode = "";
	protected String mAddress = "";
	protected String mPhone = "";
	protected String mAreaCode = "";
	protected String mOpeningHour = "";
	protected boolean mVisible = false;
	/**
	 * Timestamps start as an all-zero datetime string rather than empty, so a store whose data
	 * lacks them still has a value in datetime form.
	 */
	protected String mCreationTime = "0000-00-00 00:00:00";
	protected String mLastUpdateTime = "0000-00-00 00:00:00";

	// Default Constructor
	public Store()
	{
	}

	// Contructor using JsonReader
	public Store(JsonReader reader)
	{
		parseReader(reader);
	}

	// GETs
	public String getStoreCode() { return mStoreCode; }
	public String getChannelCode() { return mChannelCode; }
	public String getAddress() { return mAddress; }
	public String getPhone() { return mPhone; }
	public String getAreaCode() { return mAreaCode; }
	public String getOpeningHour() { return mOpeningHour; }
	public boolean isVisible() { return mVisible; }
	public String getCreationTime() { return mCreationTime; }
	public String getLastUpdateTime() { return mLastUpdateTime; }

	// parse from Cursor
	protected void parseCursor(Cursor cursor)
	{
		mStoreCode = DataManager.getString(cursor, COL_STORE_CODE);
		mChannelCode = DataManager.getString(cursor, COL_CHANNEL_CODE);
		mAddress = DataManager.getString(cursor, COL_ADDRESS);
		mPhone = DataManager.getString(cursor, COL_PHONE);
		mAreaCode = DataManager.getString(cursor, COL_AREA_CODE);
		mOpeningHour = DataManager.getString(cursor, COL_OPENING_HOUR);
		mVisible = DataManager.getInt(cursor, COL_VISIBLE) != 0;
		mCreationTime = DataManager.getString(cursor, COL_CREATION_TIME);
		mLastUpdateTime = DataManager.getString(cursor, COL_LAST_UPDATE_TIME);
	}

	// parse from JsonReader
	private void parseReader(JsonReader reader)
	{
		String name;

		try{
			// Expects the reader to sit at the start of one object. Keys are matched exactly, and
			// each one reads its value with the getter for that type.
			reader.beginObject();

			while(reader.hasNext())
			{
				name = reader.nextName();

				// In this chain visible is true only for exactly 1, so a value of 2 reads as
				// false, unlike the cursor path. Unknown keys are skipped so the next nextName
				// stays aligned.
				if(name.equals(COL_STORE_CODE))
					mStoreCode = reader.nextString();

				else if(name.equals(COL_CHANNEL_CODE))
					mChannelCode = reader.nextString();

				else if(name.equals(COL_ADDRESS))
					mAddress = reader.nextString();

				else if(name.equals(COL_PHONE))
					mPhone = reader.nextString();

				else if(name.equals(COL_AREA_CODE))
					mAreaCode = reader.nextString();

				else if(name.equals(COL_OPENING_HOUR))
					mOpeningHour = reader.nextString();

				else if(name.equals(COL_VISIBLE))
					mVisible = reader.nextInt() == 1;

				else if(name.equals(COL_CREATION_TIME))
					mCreationTime = reader.nextString();

				else if(name.equals(COL_LAST_UPDATE_TIME))
					mLastUpdateTime = reader.nextString();

				else
					reader.skipValue();
			}

			// Consumes the closing brace so the caller's reader can go on with the next value.
			reader.endObject();
		}catch(IOException e)
		{
			// On a read failure, the fields parsed so far keep their values and the rest keep
			// their defaults. Nothing is rethrown, so the caller gets a partly filled store.
			e.printStackTrace();
		}
	}
}
