/*
 * Holds one row of the mi table: an item on a named sheet for a channel, with start and end dates,
 * a sort position, a visibility flag and two timestamps. Each non-default constructor passes its
 * source to one parser (Cursor, JsonReader or JSONObject), and subclasses can also use the
 * protected HashMap parser. SAVE_QUERY binds ten positional parameters in the order it lists its
 * columns, so callers must bind sheet name as ?1 through last update time as ?10.
 */
package com.talmedor.swisse.merchandising.system.mi;

import android.database.Cursor;
import android.util.JsonReader;

import com.talmedor.swisse.merchandising.system.manager.DataManager;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class MI
{

	// Table Name
	public static final String TABLE_NAME = "mi";

	// Columns
    protected static final String COL_SHEET_NAME = "sheet_name";
    /**
     * parseReader matches JSON keys against these COL_ names, so renaming a column also changes
     * the JSON key it expects.
     */
    protected static final String COL_CHANNEL_CODE = "channel_code";
	protected static final String COL_ITEM_CODE = "item_code";
    protected static final String COL_ITEM_NAME = "item_name";
	protected static final String COL_START_DATE = "start_date";  // YYYY-MM-DD
    protected static final String COL_END_DATE = "end_date";        // YYYY-MM-DD
	protected static final String COL_SORT_INDEX = "sort_index";
	protected static final String COL_VISIBLE = "visible";
	protected static final String COL_CREATION_TIME = "creation_time";
	protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

	// Query - W/ Table Name Only
	public static final String SAVE_QUERY =
		"INSERT OR REPLACE INTO " + TABLE_NAME + "(sheet_name, channel_code, item_code, item_name, "
		+ "start_date, end_date, sort_index, visible, creation_time, last_update_time) "
		+ "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10)";

	// Data
	protected String mSheetName = "";
	protected String mChannelCode = "";
	protected String mItemCode = "";
	protected String mItemName = "";
	/**
	 * These placeholders survive when a source lacks a value: parseInfo falls back to the current
	 * field, and parseReader only assigns keys it finds.
	 */
	protected String mStartDate = "0000-00-00";
	protected String mEndDate= "0000-00-00";
	protected int mSortIndex = 0;
	protected boolean mVisible = false;
    protected String mCreationTime = "0000-00-00 00:00:00";
    protected String mLastUpdateTime = "0000-00-00 00:00:00";

	// Default Constructor
	public MI()
	{

	}

	// Contructor using Cursor
	public MI(Cursor cursor)
	{
		// The cursor must already be on a row; each value is requested from DataManager by its
		// COL_ name.
		parseCursor(cursor);
	}

	// Contructor using JsonReader
	public MI(JsonReader reader)
	{
		// Reads one JSON object and, on success, leaves the reader just past it, so a caller can
		// build one MI per element while walking an array.
		parseReader(reader);
	}

	// Constructor using info
	public MI(JSONObject info)
	{
		parseInfo(info);
	}

	// GETs
	public String getSheetName() { return mSheetName; }
    public String getChannelCode() { return mChannelCode; }
    public String getItemCode() { return mItemCode; }
    public String getItemName() { return mItemName; }
	public String getStartDate() { return mStartDate; }
    public String getEndDate() { return mEndDate; }
	public int getSortIndex() { return mSortIndex; }
	public boolean isVisible() { return mVisible; }
	public String getCreationTime() { return mCreationTime; }
	public String getLastUpdateTime() { return mLastUpdateTime; }

	// SETs
	public void setSheetName(String sheetName) { mSheetName = sheetName; }
	public void setChannelCode(String channelCode) { mChannelCode = channelCode; }
	public void setItemCode(String itemCode) { mItemCode = itemCode; }
    public void setItemName(String itemName) { mItemName = itemName; }
	public void setStartDate(String startDate) { mStartDate = startDate; }
    public void setEndDate(String endDate) { mEndDate = endDate; }
	public void setSortIndex(int sortIndex) { mSortIndex = sortIndex; }
	public void setVisible(boolean visible) { mVisible = visible; }
	public void setCreationTime(String creationTime) { mCreationTime = creationTime; }
	public void setLastUpdateTime(String lastUpdateTime) { mLastUpdateTime = lastUpdateTime; }

	/**
	 *
	 *
	 * Private Methods
	 *
	 */
	// parse from JSONObject
	private void parseInfo(JSONObject info)
	{
		// Each optString gets the current field as its fallback, so a key missing from info keeps
		// the default rather than writing an empty string.
		setSheetName(info.optString("sheet_name", mSheetName));
        setChannelCode(info.optString("channel_code", mChannelCode));
		setItemCode(info.optString("item_code", mItemCode));
         setItemName(info.optString("item_name", mItemName));
		setStartDate(info.optString("start_date", mStartDate));
        setEndDate(info.optString("end_date", mEndDate));
		setSortIndex(info.optInt("sort_index", mSortIndex));
		// The fallback here is 0, not mVisible, so a missing key gives false; any non-zero value,
		// such as 1 or 2, gives true.
		setVisible(info.optInt("visible", 0) != 0);
		setCreationTime(info.optString("creation_time", mCreationTime));
		setLastUpdateTime(info.optString("last_update_time", mLastUpdateTime));
	}

	// parse from HashMap
	protected void parseInfo(HashMap<String, String> info)
	{
		 // HashMap.get returns null for an absent key, so a missing string key sets its field to
		 // null rather than keeping the default.
		 setSheetName(info.get("sheet_name"));
        setChannelCode(info.get("channel_code"));
		 setItemCode(info.get("item_code"));
         setItemName(info.get("item_name"));
        setStartDate(info.get("start_date"));
		 setEndDate(info.get("end_date"));
		// sort_index and visible must be present and hold decimal integers, because
		// Integer.parseInt throws NumberFormatException on null or on text such as "1.0"; fields
		// set before the throw keep their new values.
		setSortIndex(Integer.parseInt(info.get("sort_index")));
		setVisible(Integer.parseInt(info.get("visible")) != 0);
		setCreationTime(info.get("creation_time"));
		setLastUpdateTime(info.get("last_update_time"));
	}

	// parse from Cursor
	protected void parseCursor(Cursor cursor)
	{
		setSheetName(DataManager.getString(cursor, COL_SHEET_NAME));	
        setChannelCode(DataManager.getString(cursor, COL_CHANNEL_CODE));		
		setItemCode(DataManager.getString(cursor, COL_ITEM_CODE));
       setItemName(DataManager.getString(cursor, COL_ITEM_NAME));
		setStartDate(DataManager.getString(cursor, COL_START_DATE));
        setEndDate(DataManager.getString(cursor, COL_END_DATE));
		setSortIndex(DataManager.getInt(cursor, COL_SORT_INDEX));
		setVisible(DataManager.getInt(cursor, COL_VISIBLE) != 0);
		setCreationTime(DataManager.getString(cursor, COL_CREATION_TIME));
		setLastUpdateTime(DataManager.getString(cursor, COL_LAST_UPDATE_TIME));
	}

	// parse from JsonReader
	private void parseReader(JsonReader reader)
	{
		String name;

		try{
			// If the next token is not an object start, beginObject throws IllegalStateException,
			// which this catch does not handle.
			reader.beginObject();

			while(reader.hasNext())
			{
				// Every name must have its value consumed; unknown names go to skipValue, which
				// also steps over nested objects or arrays so the loop stays aligned.
				name = reader.nextName();

				// Here visible is true only for exactly 1, so a stored 2 reads as false, though
				// parseInfo and parseCursor would read it as true.
				if(name.equals(COL_SHEET_NAME))
					mSheetName = reader.nextString();

				else if(name.equals(COL_CHANNEL_CODE))
                    mChannelCode = reader.nextString();

				else if(name.equals(COL_ITEM_CODE))
					mItemCode = reader.nextString();

				else if(name.equals(COL_ITEM_NAME))
                    mItemName = reader.nextString();

				else if(name.equals(COL_START_DATE))
					mStartDate = reader.nextString();

                else if(name.equals(COL_END_DATE))
                    mEndDate = reader.nextString();

				else if(name.equals(COL_SORT_INDEX))
					mSortIndex = reader.nextInt();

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
			// An IOException stops parsing partway: fields already read keep their values, the
			// rest keep defaults, and the constructor still returns normally.
			e.printStackTrace();
		}
	}
}
