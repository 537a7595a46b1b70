/*
 * Builds one area record from the JSON object the given JsonReader is positioned at, then exposes
 * its fields through getters only. The constructor consumes that whole object and leaves the
 * reader just past it, so a caller walking a JSON array can construct one Area per element in
 * turn.
 */
package com.talmedor.swisse.merchandising.system.common_model;

import android.util.JsonReader;

import java.io.IOException;

public class Area
{
	// Columns
	protected static final String COL_AREA_CODE = "area_code";
	protected static final String COL_AREA_NAME = "area_name";
	protected static final String COL_VISIBLE = "visible";
	protected static final String COL_CREATION_TIME = "creation_time";
	protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

	// Data
	protected String mAreaCode = "";
	protected String mAreaName = "";
	/**
	 * Becomes true only when the visible value is exactly the integer 1, so 0 or 2 both give
	 * false.
	 */
	protected boolean mVisible = false;
	protected String mCreationTime = "0000-00-00 00:00:00";
	protected String mLastUpdateTime = "0000-00-00 00:00:00";

	// Contructor using JsonReader
	public Area(JsonReader reader)
	{
		parseReader(reader);
	}

	// GETs
	public String getAreaCode() { return mAreaCode; }
	public String getAreaName() { return mAreaName; }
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

				// Keys not listed are skipped with skipValue so the reader stays aligned, and keys
				// absent from the object keep the defaults above; e.g. an object with only
				// area_code leaves the name empty and visible false.
				if(name.equals(COL_AREA_CODE))
					mAreaCode = reader.nextString();

				else if(name.equals(COL_AREA_NAME))
					mAreaName = reader.nextString();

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
			e.printStackTrace();
		}
	}
}
