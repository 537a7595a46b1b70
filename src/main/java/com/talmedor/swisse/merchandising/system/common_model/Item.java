/*
 * Builds one item record from the JSON object at the JsonReader's position, holding the channel
 * code and brand id it belongs to alongside its own code and name. The constructor consumes the
 * whole object, so one Item per array element can be read in sequence, and the record is read-only
 * afterwards.
 */
package com.talmedor.swisse.merchandising.system.common_model;

import android.util.JsonReader;

import java.io.IOException;

public class Item
{
	// Columns
	protected static final String COL_CHANNEL_CODE = "channel_code";
	protected static final String COL_BRAND_ID = "brand_id";
	protected static final String COL_ITEM_CODE = "item_code";
	protected static final String COL_ITEM_NAME = "item_name";
	protected static final String COL_VISIBLE = "visible";
	protected static final String COL_CREATION_TIME = "creation_time";
	protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

	// Data
	protected String mChannelCode = "";
	/**
	 * Stays 0 when brand_id is absent; read as an int, the same type Brand returns from
	 * getBrandId.
	 */
	protected int mBrandId = 0;
	protected String mItemCode = "";
	protected String mItemName = "";
	protected boolean mVisible = false;
	protected String mCreationTime = "0000-00-00 00:00:00";
	protected String mLastUpdateTime = "0000-00-00 00:00:00";

	// Contructor using JsonReader
	public Item(JsonReader reader)
	{
		parseReader(reader);
	}

	// GETs
	public String getChannelCode() { return mChannelCode; }
	public int getBrandId() { return mBrandId; }
	public String getItemCode() { return mItemCode; }
	public String getItemName() { return mItemName; }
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

				// Dispatches on the key name; unknown keys are skipped and missing ones keep their
				// defaults, so an object with only item_code yields an empty name, brand id 0 and
				// visible false.
				if(name.equals(COL_CHANNEL_CODE))
					mChannelCode = reader.nextString();

				else if(name.equals(COL_BRAND_ID))
					mBrandId = reader.nextInt();

				else if(name.equals(COL_ITEM_CODE))
					mItemCode = reader.nextString();

				else if(name.equals(COL_ITEM_NAME))
					mItemName = reader.nextString();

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
			// The trace is printed and the partly read fields are kept.
			e.printStackTrace();
		}
	}
}
