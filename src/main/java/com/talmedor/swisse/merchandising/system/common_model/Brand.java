/*
 * Builds one brand record from the JSON object at the JsonReader's position and exposes it through
 * getters only. The constructor consumes the whole object, so successive Brand constructions can
 * walk the elements of a JSON array.
 */
package com.talmedor.swisse.merchandising.system.common_model;

import android.util.JsonReader;

import java.io.IOException;

public class Brand
{
	// Columns
	protected static final String COL_BRAND_ID = "brand_id";
	protected static final String COL_BRAND_NAME = "brand_name";
	protected static final String COL_VISIBLE = "visible";
	protected static final String COL_CREATION_TIME = "creation_time";
	protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

	// Data
	protected int mBrandId = 0;
	protected String mBrandName = "";
	protected boolean mVisible = false;
	protected String mCreationTime = "0000-00-00 00:00:00";
	protected String mLastUpdateTime = "0000-00-00 00:00:00";

	// Contructor using JsonReader
	public Brand(JsonReader reader)
	{
		parseReader(reader);
	}

	// GETs
	public int getBrandId() { return mBrandId; }
	public String getBrandName() { return mBrandName; }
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

				if(name.equals(COL_BRAND_ID))
					mBrandId = reader.nextInt();

				else if(name.equals(COL_BRAND_NAME))
					mBrandName = reader.nextString();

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
			// Only IOException is caught: its trace is printed and construction ends with whatever
			// fields were read before the error.
			e.printStackTrace();
		}
	}
}
