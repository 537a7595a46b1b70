/*
 * Holds one MI check record from the mi_check_data table and moves it between SQLite, a
 * JSONObject, and the request parameters used for upload. The GET_ strings are String.format
 * patterns: the channel fills a quoted %s, the user id fills %d, and GET_QUERY_FORMAT also takes a
 * creation time matched by exact text. Pending uploads are rows with sync_status 0. The clear
 * query deletes only synced rows last updated at least 30 days before SQLite's local time.
 * SAVE_QUERY binds sixteen parameters in its own column order, starting with micode as ?1, not in
 * field order. load copies another record into a new unsynced, visible entry stamped with the
 * current time.
 */
package com.talmedor.swisse.merchandising.system.mi;

import android.database.Cursor;

import com.talmedor.swisse.merchandising.system.manager.DataManager;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class MICheckData {

    // Table Name
    public static final String TABLE_NAME = "mi_check_data";

    // Columns
    protected static final String COL_USER_ID = "user_id";
     /**
      * This column holds mchannel, the value used in the GET queries; mChannelCode is a separate
      * field.
      */
     protected static final String COL_channel = "channel";
    protected static final String COL_store = "store";
    protected static final String COL_micode = "micode";
     protected static final String COL_duration = "duration";
    protected static final String COL_brand = "brand";
    protected static final String COL_cat = "cat";
    protected static final String COL_product = "product";
    /**
     * The Java name is detail, but the column, the JSON key and the request key are all
     * "detailedit".
     */
    protected static final String COL_detail = "detailedit";
    protected static final String COL_FILE_PATH = "file_path";
    protected static final String COL_START_DATE = "start_date";             // yyyy-mm-dd
    protected static final String COL_END_DATE = "end_date";                 // yyyy-mm-dd
    protected static final String COL_SYNC_STATUS = "sync_status";           // 0 = Not Sync, 1 = Sync
    protected static final String COL_VISIBLE = "visible";
    protected static final String COL_CREATION_TIME = "creation_time";
    /**
     * The clear query compares this text against DATETIME(...), whose output is "YYYY-MM-DD
     * HH:MM:SS". Text order matches time order only when stored values use that same pattern, as
     * load writes them.
     */
    protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

    // Query - W/ Table Name Only
    // Get QUERY ALL
    public static final String GET_QUERY_FORMATALL =
            "SELECT * FROM " + TABLE_NAME
            + " WHERE " + COL_channel+ " = '%s' "
            + " AND " + COL_USER_ID + " = %d "
            ;
    // Get QUERY by creation time
    public static final String GET_QUERY_FORMAT =
            "SELECT * FROM " + TABLE_NAME
                    + " WHERE " + COL_channel+ " = '%s' "
                    + " AND " + COL_USER_ID + " = %d "
                    + " AND " + COL_CREATION_TIME + " = '%s' "
            ;

    // Get Pending Uploads
    public static final String GET_PENDING_QUERY =
            "SELECT * FROM " + TABLE_NAME
                    + " WHERE " + COL_SYNC_STATUS + " = 0";

    // CLEAR OUT DATE QUERY
    public static final String CLEAR_OUT_DATE_DATE_QUERY =
            "DELETE FROM " + TABLE_NAME
                    + " WHERE " + COL_LAST_UPDATE_TIME
                    + " <= DATETIME('now', '-30 days', 'localtime') "
                    + " AND " + COL_SYNC_STATUS + " = 1";

    // Query - W/ Table Name Only
    public static final String SAVE_QUERY =
            "INSERT OR REPLACE INTO " + TABLE_NAME
                    + " (" + COL_micode + ", "
                    + COL_USER_ID + ", "
                     + COL_START_DATE + ", "
                    + COL_END_DATE + ", "
                    + COL_channel + ", "
                    + COL_SYNC_STATUS + ", "
                    + COL_detail + ", "
                    + COL_brand + ", "
                    + COL_cat + ", "
                    + COL_store + ", "
                    + COL_FILE_PATH + ", "
                    + COL_product + ", "
                    + COL_duration + ", "
                    + COL_VISIBLE + ", "
                    + COL_CREATION_TIME + ", "
                    + COL_LAST_UPDATE_TIME + ")"
                    + " VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, ?16)";



    protected String mFilePath = "";
    protected String mmicode = "";
    protected String mduration = "";
    protected String mchannel = "";
    protected String mbrand = "";
    protected String mproduct = "";
    protected String mpromotionmechanics = "";
    protected String mpcategory = "";
    protected String mpremium = "";
    protected String minstoredisplay = "";
    protected String mdcategory = "";
    protected String mparicipation = "";
    protected String mremarks = "";
    protected String mdetail = "";
    protected String mcat = "";
    /**
     * Neither parser nor getRequestParams touches this; only its setter and load fill it.
     */
    protected String mChannelCode = "";
    protected String mstore = "";
    /**
     * This fills the %d slot of both GET query formats.
     */
    protected int mUserId = 0;
    protected String mItemCode = "";
    protected String mItemName = "";
    /**
     * isMatchKeyword searches these date strings by plain substring, without lowercasing.
     */
    protected String mStartDate = "0000-00-00";
    protected String mEndDate = "0000-00-00";
    protected String mAnswer = "";
    /**
     * load resets this to 0, so a copied record shows up in GET_PENDING_QUERY until it is marked
     * synced.
     */
    protected int mSyncStatus = 0;             // 0 = Not Sync, 1 = Sync
    protected boolean mVisible = false;
    /**
     * GET_QUERY_FORMAT compares creation_time for equality, so a lookup must pass exactly the
     * stored string.
     */
    protected String mCreationTime = "0000-00-00 00:00:00";
    protected String mLastUpdateTime = "0000-00-00 00:00:00";

    // Default Constructor
    public MICheckData() {
    }

    // Constructor using Cursor
    public MICheckData(Cursor cursor) {
        // The cursor must already be on a row; fields that parseCursor does not read keep their
        // defaults.
        parseCursor(cursor);
    }

    // Constructor using info
    public MICheckData(JSONObject info) {
        parseInfo(info);
    }

    // GETs
    public String getChannelCode() {
        return mChannelCode;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getbrand() {
        return mbrand;
    }
    public String getcat() {
        return mcat;
    }
    public String getStore() {
        return mstore;
    }
    public int getUserId() {
        return mUserId;
    }
    public String getItemCode() {
        return mItemCode;
    }
    public String getmicode() {
        return mmicode;
    }
    public String getduration() {
        return mduration;
    }
    public String getchannel() {
        return mchannel;
    }
    public String getproduct() {
        return mproduct;
    }
    public String getpromotionmechanics() {
        return mpromotionmechanics;
    }
    public String getpcategory() {
        return mpcategory;
    }
    public String getpremium() {
        return mpremium;
    }
    public String getinstoredisplay() {
        return minstoredisplay;
    }
    public String getdcategory() {
        return mdcategory;
    }
    public String getdetail() {
        return mdetail;
    }
    public String getparicipation() {
        return mparicipation;
    }
    public String getremarks() {
        return mremarks;
    }
    public String getItemName() {
        return mItemName;
    }

    public String getStartDate() {
        return mStartDate;
    }
    public String getEndDate() {
        return mEndDate;
    }

    public String getAnswer() {
        return mAnswer;
    }

    public int getSyncStatus() {
        return mSyncStatus;
    }

    public boolean isVisible() {
        return mVisible;
    }

    /**
     * Brand, cat and detail are lowercased with the default locale before the contains test, so
     * "VIT" matches a brand "Vitamins". An empty keyword matches every record, because
     * contains("") is true. The keyword and the five searched fields must be non-null, or this
     * throws NullPointerException.
     */
    public boolean isMatchKeyword(String keyword) {
        keyword = keyword.toLowerCase(Locale.getDefault());
        return mbrand.toLowerCase(Locale.getDefault()).contains(keyword)
                || mcat.toLowerCase(Locale.getDefault()).contains(keyword)
                || mdetail.toLowerCase(Locale.getDefault()).contains(keyword)
                || mStartDate.contains(keyword)
                || mEndDate.contains(keyword);
    }

    public String getCreationTime() {
        return mCreationTime;
    }

    public String getLastUpdateTime() {
        return mLastUpdateTime;
    }

    // SETs
    public void setChannelCode(String channelCode) {
        mChannelCode = channelCode;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public void setbrand(String brand) {
        mbrand = brand;
    }
    public void setcat(String cat) {
        mcat = cat;
    }

    public void setStore(String store) {
        mstore = store;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public void setItemCode(String itemCode) {
        mItemCode = itemCode;
    }
    public void setmicode(String micode) {
        mmicode = micode;
    }
    public void setduration(String duration) {
        mduration = duration;
    }
    public void setchannel(String channel) {
        mchannel = channel;
    }
    public void setproduct(String product) {
        mproduct = product;
    }
    public void setpromotionmechanics(String promotionmechanics) {
        mpromotionmechanics = promotionmechanics;
    }
    public void setpcategory(String pcategory) {
        mpcategory = pcategory;
    }
    public void setpremium(String premium) {
        mpremium = premium;
    }
    public void setinstoredisplay(String instoredisplay) {
        minstoredisplay = instoredisplay;
    }
    public void setdcategory(String dcategory) {
        mdcategory = dcategory;
    }
    public void setdetail(String detail) {
        mdetail = detail;
    }
    public void setparicipation(String paricipation) {
        mparicipation = paricipation;
    }
    public void setremarks(String remarks) {
        mremarks = remarks;
    }

    public void setItemName(String itemName) {
        mItemName = itemName;
    }

    public void setStartDate(String startDate) {
        mStartDate = startDate;
    }
    public void setEndDate(String endDate) {
        mEndDate = endDate;
    }

    public void setAnswer(String answer) {
        mAnswer = answer;
    }

    public void setSyncStatus(int syncStatus) {
        mSyncStatus = syncStatus;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public void setCreationTime(String creationTime) {
        mCreationTime = creationTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        mLastUpdateTime = lastUpdateTime;
    }

    /**
     * Private Methods
     */
    private void parseInfo(JSONObject info) {
        // Each lookup falls back to the current field, so missing keys keep the declared defaults.
        // Fields with no key here, such as the item code or answer, stay at their defaults.
        setmicode(info.optString("micode", mmicode));
        setduration(info.optString("duration", mduration));
        setchannel(info.optString("channel", mchannel));
        setbrand(info.optString("brand", mbrand));
        setcat(info.optString("cat", mcat));
        setproduct(info.optString("product", mproduct));
        setStore(info.optString("store", mstore));
        // optInt falls back to mUserId, which is 0 until set, when user_id is absent or not a
        // number.
        setUserId(info.optInt("user_id", mUserId));
        setStartDate(info.optString("start_date", mStartDate));
        setEndDate(info.optString("end_date", mEndDate));
        setSyncStatus(info.optInt("sync_status", mSyncStatus));

        // The fallback is 0, not mVisible, so a missing key gives false; any non-zero integer
        // gives true.
        setVisible(info.optInt("visible", 0) != 0);

        setCreationTime(info.optString("creation_time", mCreationTime));
        setLastUpdateTime(info.optString("last_update_time", mLastUpdateTime));

        setFilePath(info.optString("file_path", mFilePath));
        setdetail(info.optString("detailedit", mdetail));

    }

    // parse from Cursor
    private void parseCursor(Cursor cursor) {
        // Each value is requested from DataManager by its column constant.
        setmicode(DataManager.getString(cursor, COL_micode));
        setchannel(DataManager.getString(cursor, COL_channel));
        setbrand(DataManager.getString(cursor, COL_brand));
        setcat(DataManager.getString(cursor, COL_cat));

        setUserId(DataManager.getInt(cursor, COL_USER_ID));
        setStartDate(DataManager.getString(cursor, COL_START_DATE));
        setEndDate(DataManager.getString(cursor, COL_END_DATE));
        // sync_status is restored as stored here, unlike load, which forces it to 0.
        setSyncStatus(DataManager.getInt(cursor, COL_SYNC_STATUS));


        setVisible(DataManager.getInt(cursor, COL_VISIBLE) != 0);
        setCreationTime(DataManager.getString(cursor, COL_CREATION_TIME));
        setLastUpdateTime(DataManager.getString(cursor, COL_LAST_UPDATE_TIME));

        setFilePath(DataManager.getString(cursor, COL_FILE_PATH));
        setdetail(DataManager.getString(cursor, COL_detail));
        setStore(DataManager.getString(cursor, COL_store));
        setproduct(DataManager.getString(cursor, COL_product));
        setduration(DataManager.getString(cursor, COL_duration));
    }

    // params
    public RequestParams getRequestParams() {
        // The request keys are the same names the table columns and parseInfo use, so a server
        // echoing them back can be read with the JSONObject constructor. The channel code, item
        // code, item name and answer are not sent.
        RequestParams result = new RequestParams();

        result.put("micode", mmicode);
        result.put("duration", mduration);
        result.put("channel", mchannel);
        result.put("brand", mbrand);
        result.put("cat", mcat);
        result.put("product", mproduct);

        result.put("store", mstore);
        result.put("detailedit", mdetail);

        // user_id and sync_status go in as ints, not strings.
        result.put("user_id", mUserId);

        result.put("start_date", mStartDate);
         result.put("end_date", mEndDate);


        result.put("sync_status", mSyncStatus);
        // The boolean is sent as 1 or 0, matching the non-zero test that both parsers apply when
        // reading it back.
        result.put("visible", mVisible ? 1 : 0);

        result.put("creation_time", mCreationTime);
        result.put("last_update_time", mLastUpdateTime);

        result.put("file_path", mFilePath);


        return result;
    }

    // LOAD from another MICheckData
    public void load(MICheckData data) {
        // Content fields come from data, but the visibility, sync status and both timestamps are
        // set fresh below.
        mmicode = data.getmicode();
        mchannel = data.getchannel();
        mChannelCode = data.getChannelCode();
        mstore = data.getStore();
        mUserId = data.getUserId();
        mItemCode = data.getItemCode();
        mItemName = data.getItemName();
        mdetail = data.getdetail();
        mbrand = data.getbrand();
        mcat = data.getcat();
        mStartDate = data.getStartDate();
        mEndDate = data.getEndDate();
        mAnswer = data.getAnswer();
        // The copy is always visible, whatever the source's flag.
        mVisible = true;
        mFilePath = data.getFilePath();

        // default status
        mSyncStatus = 0;

        // set dates
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The date is formatted in the default time zone as "yyyy-MM-dd HH:mm:ss", the same text
        // shape SQLite's DATETIME returns, so the 30-day clear query can compare these values as
        // text.
        String currentDateandTime = sdf.format(new Date());

        // Both timestamps get the same instant, so the copy looks newly created, and its creation
        // time is the key GET_QUERY_FORMAT needs to find it again.
        mCreationTime = currentDateandTime;
        mLastUpdateTime = currentDateandTime;
    }
}
