/*
 * Builds one routing record from the JSON object at the JsonReader's position, linking a user id
 * to a store code in a channel for a start and end date. The constructor consumes the whole object
 * so routings can be read one per array element, and the record is read-only afterwards.
 */
package com.talmedor.swisse.merchandising.system.common_model;

import android.util.JsonReader;

import java.io.IOException;

public class Routing
{
	// Columns
	protected static final String COL_CHANNEL_CODE = "channel_code";
	protected static final String COL_STORE_CODE = "store_code";
	protected static final String COL_USER_ID = "user_id";
	protected static final String COL_START_DATE = "start_date";  // YYYY-MM-DD
	protected static final String COL_END_DATE = "end_date";      // YYYY-MM-DD
	protected static final String COL_VISIBLE = "visible";
	protected static final String COL_CREATION_TIME = "creation_time";
	protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

	// Data
	protected String mChannelCode = "";
	protected String mStoreCode = "";
	protected int mUserId = 0;
	/**
	 * Dates stay as the strings received; they are not parsed or checked, and absent dates keep
	 * 0000-00-00.
	 */
	protected String mStartDate = "0000-00-00";
	protected String mEndDate = "0000-00-00";
	protected boolean mVisible = false;
	protected String mCreationTime = "0000-00-00 00:00:00";
	protected String mLastUpdateTime = "0000-00-00 00:00:00";

	// Contructor using JsonReader
	public Routing(JsonReader reader)
	{
		parseReader(reader);
	}

	// GETs
	public String getChannelCode() { return mChannelCode; }
	public String getStoreCode() { return mStoreCode; }
	public int getUserId() { return mUserId; }
	public String getStartDate() { return mStartDate; }
	public String getEndDate() { return mEndDate; }
	public boolean isVisible() { return mVisible; }
	public String getCreationTime() { return mCreationTime; }
	public String getLastUpdateTime() { return mLastUpdateTime; }

	// parse from JsonReader
	private void parseReader(JsonReader reader)
	{
		String name;

		try{
			reader.beginObject();

			while(reader.hasNext())
			{
				name = reader.nextName();

				// Eight keys are recognised and every other key is skipped; user_id and visible
				// are read with nextInt, so a non-integer there throws out of the constructor,
				// since only IOException is caught below.
				if(name.equals(COL_CHANNEL_CODE))
					mChannelCode = reader.nextString();

				else if(name.equals(COL_STORE_CODE))
					mStoreCode = reader.nextString();

				else if(name.equals(COL_USER_ID))
					mUserId = reader.nextInt();

				else if(name.equals(COL_START_DATE))
					mStartDate = reader.nextString();

				else if(name.equals(COL_END_DATE))
					mEndDate = reader.nextString();

				else if(name.equals(COL_VISIBLE))
					mVisible = reader.nextInt() == 1;

				else if(name.equals(COL_CREATION_TIME))
					mCreationTime = reader.nextString();

				else if(name.equals(COL_LAST_UPDATE_TIME))
					mLastUpdateTime = reader.nextString();

				else
					reader.skipValue();
			}

			reader.endObject();
		}catch(IOException e)
		{
			// The trace is printed and the fields read before the error are kept.
			e.printStackTrace();
		}
	}
}
