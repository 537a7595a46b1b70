/*
 * Keeps the app's local SQLite data for one client: it builds the schema from script files, saves
 * lists pulled down from the server, saves answers recorded per store and user, and reads rows
 * back as model objects built from a Cursor. A single shared instance from getInstance holds one
 * writable handle. Each data method brackets its work with open() and close(), which count
 * references so the file is opened by the first holder and closed by the last. Each save runs in a
 * transaction with INSERT OR REPLACE. Answer tables carry sync_status, where 0 marks rows the
 * getPending methods return and 1 marks rows clearOutDatedData may purge once old.
 */
package com.talmedor.swisse.merchandising.system.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.talmedor.swisse.merchandising.system.common_model.Area;
import com.talmedor.swisse.merchandising.system.common_model.Brand;
import com.talmedor.swisse.merchandising.system.common_model.Channel;
import com.talmedor.swisse.merchandising.system.common_model.Client;
import com.talmedor.swisse.merchandising.system.common_model.Item;
import com.talmedor.swisse.merchandising.system.common_model.Photo;
import com.talmedor.swisse.merchandising.system.common_model.RegisteredService;
import com.talmedor.swisse.merchandising.system.common_model.Routing;
import com.talmedor.swisse.merchandising.system.common_model.User;
import com.talmedor.swisse.merchandising.system.crp.CRP;
import com.talmedor.swisse.merchandising.system.crp.CRPData;
import com.talmedor.swisse.merchandising.system.crp.CRPListData;
import com.talmedor.swisse.merchandising.system.item_price.ItemPrice;
import com.talmedor.swisse.merchandising.system.item_price.ItemPriceListData;
import com.talmedor.swisse.merchandising.system.mi.MI;
import com.talmedor.swisse.merchandising.system.mi.MICheckData;
import com.talmedor.swisse.merchandising.system.oos_check.OOSCheck;
import com.talmedor.swisse.merchandising.system.oos_check.OOSCheckData;
import com.talmedor.swisse.merchandising.system.oos_check.OOSCheckListData;
import com.talmedor.swisse.merchandising.system.osd.OSD;
import com.talmedor.swisse.merchandising.system.osd.OSDData;
import com.talmedor.swisse.merchandising.system.osd.OSDListData;
import com.talmedor.swisse.merchandising.system.osd.OSDPdf;
import com.talmedor.swisse.merchandising.system.osd.OSDReason;
import com.talmedor.swisse.merchandising.system.psp_4.PSP4;
import com.talmedor.swisse.merchandising.system.psp_4.PSP4FdsData;
import com.talmedor.swisse.merchandising.system.psp_4.PSP4ListData;
import com.talmedor.swisse.merchandising.system.psp_4.PSP4OdsData;
import com.talmedor.swisse.merchandising.system.psp_4.PSP4PriceData;
import com.talmedor.swisse.merchandising.system.store.Store;
import com.talmedor.swisse.merchandising.system.store.StoreListData;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Because this extends SQLiteOpenHelper, onCreate runs when this client's file has no schema yet,
 * and onUpgrade runs when DATABASE_VERSION is above the version stored in the file. Both run
 * inside the first getWritableDatabase call that open() makes.
 */
public class DataManager extends SQLiteOpenHelper {

    /**
     * Log tag for the create and upgrade script dumps and for the few queries that are logged
     * before they run.
     */
    private final String DEBUG_TAG = "DataManager.";
    /**
     * Version handed to the helper. Raising it to N makes onUpgrade run one script for each
     * version from the stored one plus one up to N, so a file named after DATABASE_SCRIPT must
     * exist for every step.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * %d takes the schema version. Version 1 loads
     * "com.talmedor.swisse.merchandising.system_v1.sql".
     */
    private static final String DATABASE_SCRIPT = "com.talmedor.swisse.merchandising.system_v%d.sql";
    /**
     * Script name with no %d. onCreate uses it instead of the version 1 script only when mDebug is
     * true, and the constructor sets mDebug to false with nothing in this class setting it again.
     */
    private static final String DATABASE_SCRIPT_WITH_TEST_DATA = "com.talmedor.swisse.merchandising.system_data.sql";
    /**
     * File name pattern; the constructor fills %d with the client id, which keeps each client's
     * rows in a separate file.
     */
    private static final String DATABASE_NAME = "com.talmedor.swisse.merchandising.system._%d_.sqlite";

    /**
     * The one shared helper. The file name is fixed when the helper is built, so a new client id
     * takes effect only after releaseInstance and a fresh getInstance.
     */
    private static DataManager mDataManager = null;
    /**
     * Kept for readDatabaseScript, which runs later, inside onCreate or onUpgrade.
     */
    private Context mContext;
    /**
     * Writable handle set by the first open(). Every query and statement in this class goes
     * through it, so it is only usable between an open() and its matching close().
     */
    private SQLiteDatabase mDatabase;
    /**
     * Number of open() calls not yet matched by close(). The file is opened when the count moves
     * from 0 to 1 and closed when it moves from 1 to 0.
     */
    private AtomicInteger mDBConnectionCount = new AtomicInteger(0);
    /**
     * Chooses the test data script in onCreate; see DATABASE_SCRIPT_WITH_TEST_DATA.
     */
    private boolean mDebug;

    private DataManager(Context context) {
        // The file name includes the client id, so each client gets its own database. For example,
        // client id 7 gives "com.talmedor.swisse.merchandising.system._7_.sqlite".
        super(context, String.format(DATABASE_NAME, AppManager.getInstance(context).getClientId()), null, DATABASE_VERSION);
        mContext = context;
        mDebug = false;
    }

    /**
     * Synchronized so that two threads calling at once cannot build two helpers on the same file.
     * Only the first caller's context is stored; contexts passed later are ignored while the
     * instance exists.
     */
    public static synchronized DataManager getInstance(Context context) {
        if ( mDataManager == null ) {
            mDataManager = new DataManager(context);
        }
        return mDataManager;
    }

    /**
     * Drops the cached helper so the next getInstance builds a new one and reads the client id
     * again. It does not call close() or touch the connection count; both belong to the dropped
     * object.
     */
    public static void releaseInstance() {
        mDataManager = null;
    }

    /**
     * Runs once for a new database file, inside the first getWritableDatabase call. It builds the
     * schema, plus seed rows when mDebug is set, from a script loaded through AppManager.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The version is fixed at 1 here rather than taken from DATABASE_VERSION, so a new file
        // always starts from the version 1 script.
        String script = String.format(Locale.getDefault(), DATABASE_SCRIPT, 1);
        if ( mDebug )   script = DATABASE_SCRIPT_WITH_TEST_DATA;

        String script_content = readDatabaseScript(script);
        Log.d(DEBUG_TAG, "Create Script:\n" + script_content);
        // execSQL runs a single statement, so the script is cut at each semicolon and every piece
        // runs separately. A semicolon may therefore appear only at the end of a statement; one
        // inside a string literal or a trigger body would split that statement in two.
        String[] queries = script_content.split(";");
        for ( String query : queries ) {
            db.execSQL(query);
        }
    }

    /**
     * Called by the helper inside getWritableDatabase when the file holds an older schema version
     * than DATABASE_VERSION.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Applies each missing step in order. For example, stored version 1 and new version 3 run
        // the v2 script and then the v3 script, and each is split and run the same way as the
        // create script.
        for ( int i=oldVersion+1; i<=newVersion; i++ ) {
            String script =  String.format(Locale.getDefault(), DATABASE_SCRIPT, i);

            String script_content = readDatabaseScript(script);
            Log.d(DEBUG_TAG, "Upgrade Script (v" + i + "):\n" + script_content);
            String[] queries = script_content.split(";");
            for ( String query : queries ) {
                db.execSQL(query);
            }
        }
    }

    /**
     * Takes one reference to the shared database. It is synchronized together with close, so the
     * count change and the assignment to mDatabase happen as one step.
     */
    public synchronized void open() throws SQLiteException {
        // Only the caller that moves the count to 1 opens the file; later callers reuse mDatabase
        // for as long as the count stays above zero.
        if ( mDBConnectionCount.incrementAndGet() == 1 ) {
            // This call may create or upgrade the file through onCreate or onUpgrade. It throws
            // SQLiteException if the file cannot be opened, which is why open() declares it.
            mDatabase = this.getWritableDatabase();
        }
    }

    /**
     * Releases one reference taken by open().
     */
    public synchronized void close() {
        // Each open() must be matched by exactly one close(). An extra close would push the count
        // below zero, and the next open() would then not reach 1 and would not reopen the closed
        // file.
        if ( mDBConnectionCount.decrementAndGet() == 0 ) {
            // super.close() closes the helper's database. mDatabase still refers to the closed
            // object until the next open() that reaches a count of 1 replaces it.
            super.close();
        }
    }

    /**
     * Ends a save whose statement threw: closes the statement, rolls the transaction back and
     * releases the save's open() reference, then returns false for the save to return.
     */
    private boolean endFailedTransaction(SQLiteStatement stmt) {
        // The statement is null when compileStatement itself threw, so it is closed only if it was
        // created.
        if ( stmt != null ) stmt.close();
        // Each save calls setTransactionSuccessful as the last step of its try block, so any throw
        // reaches this point before the mark is set, and ending the transaction undoes every row
        // the batch wrote.
        mDatabase.endTransaction();
        // Balances the open() that the save made before beginTransaction.
        close();
        return false;
    }

    /**
     * Reads an int from the cursor's current row by column name rather than position. The name
     * must match a column of the query's result.
     */
    public static int getInt(Cursor cursor, String colName) {
        int columnIndex = cursor.getColumnIndex(colName);
        return cursor.getInt(columnIndex);
    }

    public static String getString(Cursor cursor, String colName) {
        int columnIndex = cursor.getColumnIndex(colName);
        String value = cursor.getString(columnIndex);
        // A NULL column comes back as an empty string, so callers cannot tell NULL apart from
        // stored empty text.
        if ( value == null )    return "";
        return value;
    }

    /** ============== Private Methods ============== **/
    private String readDatabaseScript(String scriptFile) {
        String scriptText;
        // Returns the whole script as one string, which onCreate and onUpgrade then split into
        // statements.
        scriptText = AppManager.getInstance(mContext).loadTextStringFromFile(scriptFile);
        return scriptText;
    }

    /** ============== Public Methods ============== **/
    public void clearAllData() {
        open();
        String[] tables = {"area", "channel", "client", "photo", "store"};
        for ( String table : tables ) {
            mDatabase.delete(table, null, null);
        }
        close();
    }

    /**
     * Purges rows from eight tables that are synced (sync_status = 1) and whose last_update_time
     * is at or before a cut-off. The cut-off is 90 days back for every table except mi_check_data,
     * which uses 30. Rows still at sync_status 0 are kept at any age.
     */
    public void clearOutDatedData() {
        open();
        // DATETIME('now', '-90 days', 'localtime') gives local time 90 days ago as "YYYY-MM-DD
        // HH:MM:SS" text, and the comparison is made on text. last_update_time must therefore be
        // stored in that same layout for the age test to hold. A row updated at noon is removed by
        // a run at or after noon 90 days later.
        String[] clearQuries = {

                "DELETE FROM oos_check_data WHERE last_update_time <= DATETIME('now', '-90 days', 'localtime')  AND sync_status = 1",
                "DELETE FROM mi_check_data WHERE last_update_time <= DATETIME('now', '-30 days', 'localtime')  AND sync_status = 1",
                "DELETE FROM psp_4_price_data WHERE last_update_time <= DATETIME('now', '-90 days', 'localtime')  AND sync_status = 1",
                "DELETE FROM psp_4_ods_data WHERE last_update_time <= DATETIME('now', '-90 days', 'localtime')  AND sync_status = 1",
                "DELETE FROM psp_4_fds_data WHERE last_update_time <= DATETIME('now', '-90 days', 'localtime')  AND sync_status = 1",
                "DELETE FROM crp_data WHERE last_update_time <= DATETIME('now', '-90 days', 'localtime')  AND sync_status = 1",
                "DELETE FROM osd_data WHERE last_update_time <= DATETIME('now', '-90 days', 'localtime')  AND sync_status = 1",
                "DELETE FROM photo WHERE last_update_time <= DATETIME('now', '-90 days', 'localtime')  AND sync_status = 1"
        };
        // Each DELETE runs and commits on its own, so a failure part way through leaves the
        // earlier tables already purged.
        for ( String query : clearQuries ) {
            mDatabase.execSQL(query);
        }
        close();
    }

    /**
     * Writes the whole list into client in one transaction and returns true. If any row fails, the
     * batch is rolled back and the method returns false. An empty list writes nothing and still
     * returns true.
     */
    public synchronized boolean saveClients(final ArrayList<Client> clients) {
        SQLiteStatement stmt = null;

        open();
        mDatabase.beginTransaction();
        try {
            // The statement is compiled once and reused for every row; ?1 to ?5 match the bind
            // indexes below. With INSERT OR REPLACE, a row that clashes with a unique key in the
            // schema replaces the stored row instead of raising an error.
            stmt = mDatabase.compileStatement(
                "INSERT OR REPLACE INTO client(client_id, client_name, visible, creation_time, last_update_time) " +
                "VALUES (?1, ?2, ?3, ?4, ?5)"
            );
            for ( Client client : clients ) {
                stmt.bindLong(1, client.getClientId());
                // bindString rejects null with IllegalArgumentException, so a client with a null
                // name or time string fails the whole batch.
                stmt.bindString(2, client.getClientName());
                // Booleans are stored as 1 or 0, which is the form the visible = 1 filters in the
                // read methods test.
                stmt.bindLong(3, client.isVisible() ? 1 : 0);
                stmt.bindString(4, client.getCreationTime());
                stmt.bindString(5, client.getLastUpdateTime());
                stmt.execute();
                // Clears this row's values so that none of them can carry over into the next row.
                stmt.clearBindings();
            }
            // The transaction is marked only after every row has run, so a throw anywhere above
            // leaves it unmarked and endFailedTransaction rolls it back.
            mDatabase.setTransactionSuccessful();
        } catch ( Exception ex ) {
            // Only the stack trace records the cause; the caller sees just false.
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        // Success path: the statement is released, endTransaction commits because the transaction
        // was marked, and close() balances the open().
        stmt.close();
        mDatabase.endTransaction();
        close();
        return true;
    }

    /**
     * Same batch pattern as saveClients, writing ten columns per user. Password, phone and email
     * are each bound as text, so none of them may be null.
     */
    public synchronized boolean saveUsers(final ArrayList<User> users) {
        SQLiteStatement stmt = null;

        open();
        mDatabase.beginTransaction();
        try {
            stmt = mDatabase.compileStatement(
                "INSERT OR REPLACE INTO user(client_id, user_id, username, password, access_level, visible, phone, email, creation_time, last_update_time) " +
                "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10)"
            );
            for ( User user : users ) {
                stmt.bindLong(1, user.getClientId());
                stmt.bindLong(2, user.getUserId());
                stmt.bindString(3, user.getUsername());
                stmt.bindString(4, user.getPassword());
                stmt.bindLong(5, user.getAccessLevel());
                stmt.bindLong(6, user.isVisible() ? 1 : 0);
                stmt.bindString(7, user.getPhone());
                stmt.bindString(8, user.getEmail());
                stmt.bindString(9, user.getCreationTime());
                stmt.bindString(10, user.getLastUpdateTime());
                stmt.execute();
                stmt.clearBindings();
            }
            mDatabase.setTransactionSuccessful();
        } catch ( Exception ex ) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();
        mDatabase.endTransaction();
        close();
        return true;
    }

    /**
     * Deletes every registered_service row for all client ids, outside any transaction, and
     * returns true whatever happens.
     */
    public synchronized boolean removeAllRegisterServices() {
        open();
        mDatabase.delete("registered_service", null, null);
        close();
        return true;
    }

    /**
     * Replaces the whole registered_service table with the given list. The delete commits on its
     * own inside removeAllRegisterServices before the insert transaction begins. If the batch then
     * fails, the table stays empty and false is returned.
     */
    public boolean saveRegisteredServices(final ArrayList<RegisteredService> registeredServices) {
        removeAllRegisterServices();

        SQLiteStatement stmt = null;

        open();
        mDatabase.beginTransaction();
        try {
            stmt = mDatabase.compileStatement(
                "INSERT OR REPLACE INTO registered_service(service_id, client_id, visible, creation_time, last_update_time) " +
                "VALUES (?1, ?2, ?3, ?4, ?5)"
            );
            for ( RegisteredService registeredService : registeredServices ) {
                stmt.bindLong(1, registeredService.getServiceId());
                stmt.bindLong(2, registeredService.getClientId());
                stmt.bindLong(3, registeredService.isVisible() ? 1 : 0);
                stmt.bindString(4, registeredService.getCreationTime());
                stmt.bindString(5, registeredService.getLastUpdateTime());
                stmt.execute();
                stmt.clearBindings();
            }
            mDatabase.setTransactionSuccessful();
        } catch ( Exception ex ) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();
        mDatabase.endTransaction();
        close();
        return true;
    }

    /**
     * Returns the visible services of one client. The int id is written into the SQL text with %d,
     * while string filters elsewhere in this class are bound as ? arguments.
     */
    public synchronized ArrayList<RegisteredService> getRegisteredServicesWithClientId(int client_id) {
        ArrayList<RegisteredService> registeredServices = new ArrayList<>();

        open();

        String SQL = String.format(Locale.getDefault(),
                "SELECT * FROM registered_service WHERE client_id = %d AND visible = 1",
                client_id);
        Cursor cursor = mDatabase.rawQuery(SQL, null);
        // On an empty result, moveToFirst leaves the cursor past the end, so isAfterLast is true
        // at once and an empty list comes back. Each RegisteredService reads the current row
        // before moveToNext advances the cursor.
        cursor.moveToFirst();
        while ( !cursor.isAfterLast() ) {
            RegisteredService registeredService = new RegisteredService(cursor);
            registeredServices.add(registeredService);
            cursor.moveToNext();
        }
        cursor.close();

        close();

        return registeredServices;
    }

    /**
     * Batch-saves areas with the same transaction pattern as saveClients. The area_code is bound
     * as text.
     */
    public synchronized boolean saveAreas(final ArrayList<Area> areas) {
        SQLiteStatement stmt = null;

        open();
        mDatabase.beginTransaction();
        try {
            stmt = mDatabase.compileStatement(
                "INSERT OR REPLACE INTO area(area_code, area_name, visible, creation_time, last_update_time) " +
                "VALUES (?1, ?2, ?3, ?4, ?5)"
            );
            for ( Area area : areas ) {
                stmt.bindString(1, area.getAreaCode());
                stmt.bindString(2, area.getAreaName());
                stmt.bindLong(3, area.isVisible() ? 1 : 0);
                stmt.bindString(4, area.getCreationTime());
                stmt.bindString(5, area.getLastUpdateTime());
                stmt.execute();
                stmt.clearBindings();
            }
            mDatabase.setTransactionSuccessful();
        } catch ( Exception ex ) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();
        mDatabase.endTransaction();
        close();
        return true;
    }

    /**
     * Batch-saves channels, including the thumbnail text. A null thumbnail fails the whole batch
     * because bindString rejects null.
     */
    public synchronized boolean saveChannels(final ArrayList<Channel> channels) {
        SQLiteStatement stmt = null;

        open();
        mDatabase.beginTransaction();
        try {
            stmt = mDatabase.compileStatement(
                "INSERT OR REPLACE INTO channel(channel_code, channel_name, thumbnail, visible, creation_time, last_update_time) " +
                "VALUES (?1, ?2, ?3, ?4, ?5, ?6)"
            );
            for ( Channel channel : channels ) {
                stmt.bindString(1, channel.getChannelCode());
                stmt.bindString(2, channel.getChannelName());
                stmt.bindString(3, channel.getThumbnail());
                stmt.bindLong(4, channel.isVisible() ? 1 : 0);
                stmt.bindString(5, channel.getCreationTime());
                stmt.bindString(6, channel.getLastUpdateTime());
                stmt.execute();
                stmt.clearBindings();
            }
            mDatabase.setTransactionSuccessful();
        } catch ( Exception ex ) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();
        mDatabase.endTransaction();
        close();
        return true;
    }

    /**
     * Batch-saves stores, nine columns per row, each carrying its channel_code and area_code as
     * text.
     */
    public synchronized boolean saveStores(final ArrayList<Store> stores) {
        SQLiteStatement stmt = null;

        open();
        mDatabase.beginTransaction();
        try {
            stmt = mDatabase.compileStatement(
                "INSERT OR REPLACE INTO store(store_code, channel_code, address, phone, area_code, opening_hour, visible, creation_time, last_update_time) " +
                "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9)"
            );
            for ( Store store : stores ) {
                stmt.bindString(1, store.getStoreCode());
                stmt.bindString(2, store.getChannelCode());
                stmt.bindString(3, store.getAddress());
                stmt.bindString(4, store.getPhone());
                stmt.bindString(5, store.getAreaCode());
                stmt.bindString(6, store.getOpeningHour());
                stmt.bindLong(7, store.isVisible() ? 1 : 0);
                stmt.bindString(8, store.getCreationTime());
                stmt.bindString(9, store.getLastUpdateTime());
                stmt.execute();
                stmt.clearBindings();
            }
            mDatabase.setTransactionSuccessful();
        } catch ( Exception ex ) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();
        mDatabase.endTransaction();
        close();
        return true;
    }

    /**
     * Lists the visible stores in store_view for one user whose start_date to end_date range
     * contains the given date.
     */
    public synchronized ArrayList<StoreListData> getStores(int user_id, String date) {
        ArrayList<StoreListData> stores = new ArrayList<>();

        open();

        // The date tests compare text, so date must use the same layout as the stored dates. GROUP
        // BY channel_code, store_code folds several matching rows for one store into one result
        // row, and SQLite fills the other columns from one of the folded rows.
        String SQL = String.format(Locale.getDefault(),
                "SELECT * FROM store_view WHERE visible = 1 AND user_id = %d AND start_date <= ? AND end_date>= ? GROUP BY channel_code, store_code",
                user_id);
        // The same date is bound twice, once for each ? in order.
        Cursor cursor = mDatabase.rawQuery(SQL, new String[]{date, date});
        cursor.moveToFirst();
        while ( !cursor.isAfterLast() ) {
            StoreListData store = new StoreListData(cursor);
            stores.add(store);
            cursor.moveToNext();
        }
        cursor.close();

        close();

        return stores;
    }

    /**
     * Batch-saves routing rows, each a channel and store with a user_id and a start_date to
     * end_date range. These are the same field names getStores filters store_view on.
     */
    public synchronized boolean saveRoutings(final ArrayList<Routing> routings) {
        SQLiteStatement stmt = null;

        open();
        mDatabase.beginTransaction();
        try {
            stmt = mDatabase.compileStatement(
                "INSERT OR REPLACE INTO routing(channel_code, store_code, user_id, start_date, end_date, visible, creation_time, last_update_time) " +
                "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8)"
            );
            for ( Routing routing : routings ) {
                stmt.bindString(1, routing.getChannelCode());
                stmt.bindString(2, routing.getStoreCode());
                stmt.bindLong(3, routing.getUserId());
                stmt.bindString(4, routing.getStartDate());
                stmt.bindString(5, routing.getEndDate());
                stmt.bindLong(6, routing.isVisible() ? 1 : 0);
                stmt.bindString(7, routing.getCreationTime());
                stmt.bindString(8, routing.getLastUpdateTime());
                stmt.execute();
                stmt.clearBindings();
            }
            mDatabase.setTransactionSuccessful();
        } catch ( Exception ex ) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();
        mDatabase.endTransaction();
        close();
        return true;
    }

    /**
     * Batch-saves brands keyed by a numeric brand_id bound with bindLong.
     */
    public synchronized boolean saveBrands(final ArrayList<Brand> brands) {
        SQLiteStatement stmt = null;

        open();
        mDatabase.beginTransaction();
        try {
            stmt = mDatabase.compileStatement(
                    "INSERT OR REPLACE INTO brand(brand_id, brand_name, visible, creation_time, last_update_time) " +
                    "VALUES (?1, ?2, ?3, ?4, ?5)"
            );
            for ( Brand brand : brands ) {
                stmt.bindLong(1, brand.getBrandId());
                stmt.bindString(2, brand.getBrandName());
                stmt.bindLong(3, brand.isVisible() ? 1 : 0);
                stmt.bindString(4, brand.getCreationTime());
                stmt.bindString(5, brand.getLastUpdateTime());
                stmt.execute();
                stmt.clearBindings();
            }
            mDatabase.setTransactionSuccessful();
        } catch ( Exception ex ) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();
        mDatabase.endTransaction();
        close();
        return true;
    }

    /**
     * Batch-saves items. Each row carries a channel code and a brand id as well as its own code
     * and name.
     */
    public synchronized boolean saveItems(final ArrayList<Item> items) {
        SQLiteStatement stmt = null;

        open();
        mDatabase.beginTransaction();
        try {
            stmt = mDatabase.compileStatement(
                    "INSERT OR REPLACE INTO item(channel_code, brand_id, item_code, item_name, visible, creation_time, last_update_time) " +
                    "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)"
            );
            for ( Item item : items ) {
                stmt.bindString(1, item.getChannelCode());
                stmt.bindLong(2, item.getBrandId());
                stmt.bindString(3, item.getItemCode());
                stmt.bindString(4, item.getItemName());
                stmt.bindLong(5, item.isVisible() ? 1 : 0);
                stmt.bindString(6, item.getCreationTime());
                stmt.bindString(7, item.getLastUpdateTime());
                stmt.execute();
                stmt.clearBindings();
            }
            mDatabase.setTransactionSuccessful();
        } catch ( Exception ex ) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();
        mDatabase.endTransaction();
        close();
        return true;
    }

    /**
     * Batch-saves item prices. The price is bound as text, not as a number, so it is stored
     * exactly as the object gives it.
     */
    public synchronized boolean saveItemPrices(final ArrayList<ItemPrice> itemPrices) {
        SQLiteStatement stmt = null;

        open();
        mDatabase.beginTransaction();
        try {
            stmt = mDatabase.compileStatement(
                    "INSERT OR REPLACE INTO item_price(channel_code, brand_id, item_code, item_name, price, remark, visible, creation_time, last_update_time) " +
                    "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9)"
            );
            for ( ItemPrice itemPrice : itemPrices ) {
                stmt.bindString(1, itemPrice.getChannelCode());
                stmt.bindLong(2, itemPrice.getBrandId());
                stmt.bindString(3, itemPrice.getItemCode());
                stmt.bindString(4, itemPrice.getItemName());
                stmt.bindString(5, itemPrice.getPrice());
                stmt.bindString(6, itemPrice.getRemark());
                stmt.bindLong(7, itemPrice.isVisible() ? 1 : 0);
                stmt.bindString(8, itemPrice.getCreationTime());
                stmt.bindString(9, itemPrice.getLastUpdateTime());
                stmt.execute();
                stmt.clearBindings();
            }
            mDatabase.setTransactionSuccessful();
        } catch ( Exception ex ) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();
        mDatabase.endTransaction();
        close();
        return true;
    }

    /**
     * Returns the visible price rows of one channel from item_price_view, sorted by brand_name
     * ascending. The SQL is logged before it runs.
     */
    public synchronized ArrayList<ItemPriceListData> getItemPriceListData(String channel_code) {
        ArrayList<ItemPriceListData> itemPriceListDatas = new ArrayList<>();

        open();

        String SQL = "SELECT * FROM item_price_view WHERE visible = 1 AND channel_code = ? ORDER BY brand_name ASC";
        Log.d(DEBUG_TAG, SQL);
        Cursor cursor = mDatabase.rawQuery(SQL, new String[]{channel_code});
        cursor.moveToFirst();
        while ( !cursor.isAfterLast() ) {
            ItemPriceListData itemPrice = new ItemPriceListData(cursor);
            itemPriceListDatas.add(itemPrice);
            cursor.moveToNext();
        }
        cursor.close();

        close();

        return itemPriceListDatas;
    }

    /**
     * Batch-saves oos_check rows: a sheet name, channel, item, date range and sort_index for each
     * entry.
     */
    public synchronized boolean saveOOSChecks(final ArrayList<OOSCheck> oosChecks) {
        SQLiteStatement stmt = null;

        open();
        mDatabase.beginTransaction();
        try {
            stmt = mDatabase.compileStatement(
                    "INSERT OR REPLACE INTO oos_check(sheet_name, channel_code, item_code, item_name, start_date, end_date, sort_index, visible, creation_time, last_update_time) " +
                    "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10)"
            );
            for ( OOSCheck oosCheck : oosChecks ) {
                stmt.bindString(1, oosCheck.getSheetName());
                stmt.bindString(2, oosCheck.getChannelCode());
                stmt.bindString(3, oosCheck.getItemCode());
                stmt.bindString(4, oosCheck.getItemName());
                stmt.bindString(5, oosCheck.getStartDate());
                stmt.bindString(6, oosCheck.getEndDate());
                // sort_index gives the order of items within a sheet in getOOSCheckListDatas.
                stmt.bindLong(7, oosCheck.getSortIndex());
                stmt.bindLong(8, oosCheck.isVisible() ? 1 : 0);
                stmt.bindString(9, oosCheck.getCreationTime());
                stmt.bindString(10, oosCheck.getLastUpdateTime());
                stmt.execute();
                stmt.clearBindings();
            }
            mDatabase.setTransactionSuccessful();
        } catch ( Exception ex ) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();
        mDatabase.endTransaction();
        close();
        return true;
    }

    /**
     * Lists the oos_check_view rows one user should see for a channel and store on a date.
     */
    public synchronized ArrayList<OOSCheckListData> getOOSCheckListDatas(int user_id, String channel_code, String store_code, String date) {
        ArrayList<OOSCheckListData> oosChecks = new ArrayList<>();

        open();

        // Both the check's own start_date to end_date and the routing_start_date to
        // routing_end_date in the view must contain date. A check running from day 1 to day 31 of
        // a month, with a routing from day 10 to day 20, appears only for days 10 to 20. Rows are
        // ordered by sheet_name, then by sort_index.
        String SQL = String.format(Locale.getDefault(),
                "SELECT * FROM oos_check_view WHERE visible = 1 AND user_id = %d AND start_date <= ? AND end_date>= ? AND routing_start_date <= ? AND routing_end_date>= ? AND channel_code = ? AND store_code = ? ORDER BY sheet_name, sort_index ASC",
                user_id);
        Log.i(DEBUG_TAG, SQL);
        // Arguments follow the order of the ? marks: the date four times, then channel_code and
        // store_code.
        Cursor cursor = mDatabase.rawQuery(SQL, new String[]{date, date, date, date, channel_code, store_code});
        cursor.moveToFirst();
        while ( !cursor.isAfterLast() ) {
            OOSCheckListData oosCheck = new OOSCheckListData(cursor);
            oosChecks.add(oosCheck);
            cursor.moveToNext();
        }
        cursor.close();

        close();

        return oosChecks;
    }

    /**
     * Looks up the stored answer for one item by matching all eight values exactly, and returns
     * null when no row matches. If several rows match, the first in cursor order is used.
     */
    public synchronized OOSCheckData getOOSCheckData(String sheet_name, String channel_code, String store_code, String item_code, String item_name, int user_id, String start_date, String end_date) {
        OOSCheckData oosCheckData = null;

        open();

        String SQL = String.format(Locale.getDefault(),
                "SELECT * FROM oos_check_data WHERE sheet_name = ? " +
                " AND channel_code = ? " +
                " AND store_code = ? " +
                " AND item_code = ? " +
                " AND item_name = ? " +
                " AND user_id = %d " +
                " AND start_date = ? " +
                " AND end_date = ? ",
                user_id);
        Cursor cursor = mDatabase.rawQuery(SQL, new String[]{sheet_name, channel_code, store_code, item_code, item_name, start_date, end_date});
        cursor.moveToFirst();
        // A single if rather than a loop, so at most one row is read.
        if ( !cursor.isAfterLast() ) {
            oosCheckData = new OOSCheckData(cursor);
        }
        cursor.close();

        close();

        return oosCheckData;
    }

    /**
     * Saves one answer row in its own transaction and returns false if it fails. The sync_status
     * is taken from the object as given, so the row is listed by getPendingOOSData only if the
     * caller set it to 0.
     */
    public synchronized boolean saveOOSCheckData(OOSCheckData oosCheckData) {
        SQLiteStatement stmt = null;

        open();
        mDatabase.beginTransaction();
        try {
            // Thirteen columns. With INSERT OR REPLACE, saving again with values that clash with a
            // unique key in the schema replaces the earlier answer instead of adding a row.
            stmt = mDatabase.compileStatement(
                    "INSERT OR REPLACE INTO oos_check_data " +
                    "(sheet_name, channel_code, store_code, user_id, item_code, item_name, start_date, end_date, answer, sync_status, visible, creation_time, last_update_time) " +
                    "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13)"
            );
            stmt.bindString(1, oosCheckData.getSheetName());
            stmt.bindString(2, oosCheckData.getChannelCode());
            stmt.bindString(3, oosCheckData.getStoreCode());
            stmt.bindLong(4, oosCheckData.getUserId());
            stmt.bindString(5, oosCheckData.getItemCode());
            stmt.bindString(6, oosCheckData.getItemName());
            stmt.bindString(7, oosCheckData.getStartDate());
            stmt.bindString(8, oosCheckData.getEndDate());
            stmt.bindString(9, oosCheckData.getAnswer());
            stmt.bindLong(10, oosCheckData.getSyncStatus());
            stmt.bindLong(11, oosCheckData.isVisible() ? 1 : 0);
            stmt.bindString(12, oosCheckData.getCreationTime());
            stmt.bindString(13, oosCheckData.getLastUpdateTime());
            stmt.execute();

            mDatabase.setTransactionSuccessful();
        } catch ( Exception ex ) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();
        mDatabase.endTransaction();
        close();
        return true;
    }

    /**
     * Returns every oos_check_data row still at sync_status 0, for all users and stores in this
     * client's file, with no ORDER BY.
     */
    public synchronized ArrayList<OOSCheckData> getPendingOOSData() {
        ArrayList<OOSCheckData> oosChecks = new ArrayList<>();
        open();
        String SQL = "SELECT * FROM oos_check_data WHERE sync_status = 0";
        Cursor cursor = mDatabase.rawQuery(SQL, null);
        cursor.moveToFirst();
        while ( !cursor.isAfterLast() ) {
            OOSCheckData oosCheck = new OOSCheckData(cursor);
            oosChecks.add(oosCheck);
            cursor.moveToNext();
        }
        cursor.close();
        close();
        return oosChecks;
    }

    /**
     * Batch-saves mi rows with the same ten columns and pattern as saveOOSChecks.
     */
    public synchronized boolean saveMIChecks(final ArrayList<MI> miChecks) {
        SQLiteStatement stmt = null;

        open();
        mDatabase.beginTransaction();
        try {
            stmt = mDatabase.compileStatement(
                    "INSERT OR REPLACE INTO mi(sheet_name, channel_code, item_code, item_name, start_date, end_date, sort_index, visible, creation_time, last_update_time) " +
                            "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10)"
            );
            for ( MI miCheck : miChecks ) {
                stmt.bindString(1, miCheck.getSheetName());
                stmt.bindString(2, miCheck.getChannelCode());
                stmt.bindString(3, miCheck.getItemCode());
                stmt.bindString(4, miCheck.getItemName());
                stmt.bindString(5, miCheck.getStartDate());
                stmt.bindString(6, miCheck.getEndDate());
                stmt.bindLong(7, miCheck.getSortIndex());
                stmt.bindLong(8, miCheck.isVisible() ? 1 : 0);
                stmt.bindString(9, miCheck.getCreationTime());
                stmt.bindString(10, miCheck.getLastUpdateTime());
                stmt.execute();
                stmt.clearBindings();
            }
            mDatabase.setTransactionSuccessful();
        } catch ( Exception ex ) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();
        mDatabase.endTransaction();
        close();
        return true;
    }



    /**
     * Returns MI check rows for one channel, store and user whose creation_time equals date exactly. The
     * date string must match the stored creation_time text character for character.
     */
    public synchronized ArrayList<MICheckData> getMICheckDatas(int user_id, String channel, String store, String date) {
        ArrayList<MICheckData> miChecks = new ArrayList<>();
        open();
        // creation_time is tested with plain equality, so a date passed without a time part will
        // not match a stored value that has one.
        String SQL = String.format(Locale.getDefault(),
                "SELECT * FROM mi_check_data WHERE channel = ? " +
                        " AND store = ? " +
                        " AND user_id = %d " +
                        " AND creation_time = ? ",
                user_id);
        // The three strings are bound in the order of the ? marks; user_id is already written into
        // the SQL text.
        Cursor cursor = mDatabase.rawQuery(SQL, new String[]{channel, store, date});
        cursor.moveToFirst();
        while ( !cursor.isAfterLast() ) {
            MICheckData miCheck = new MICheckData(cursor);
            miChecks.add(miCheck);
            cursor.moveToNext();
        }
        cursor.close();
        close();

        return miChecks;
    }


    /**
     * Returns every MI check row for one channel, store and user, whatever their date.
     */
    public synchronized ArrayList<MICheckData> getAllMICheckDatas(int user_id, String channel, String store) {
        ArrayList<MICheckData> miChecks = new ArrayList<>();
        open();

        String SQL = String.format(Locale.getDefault(),
                "SELECT * FROM mi_check_data WHERE channel = ? " +
                        " AND store = ? " +
                        " AND user_id = %d ",
                user_id);
        // Only channel and store are bound; no date column is filtered here.
        Cursor cursor = mDatabase.rawQuery(SQL, new String[]{channel, store});
        cursor.moveToFirst();
        while ( !cursor.isAfterLast() ) {
            MICheckData miCheck = new MICheckData(cursor);
            miChecks.add(miCheck);
            cursor.moveToNext();
        }
        cursor.close();
        close();

        return miChecks;
    }


    /**
     * Returns one mi_check_data row for a channel and user whose creation_time equals startdate
     * exactly. The store is not part of this filter.
     */
    public synchronized MICheckData getMICheckData(int user_id, String channel, String startdate, String enddate) {
        MICheckData miCheckData = null;

        open();

        String SQL = String.format(Locale.getDefault(),
                "SELECT * FROM mi_check_data WHERE channel = ? " +
                        " AND user_id = %d " +
                        " AND creation_time = ? ",
                user_id);
        Cursor cursor = mDatabase.rawQuery(SQL, new String[]{channel, startdate});
        cursor.moveToFirst();
        // The loop walks every match and keeps the last one. With several rows, the result is
        // whichever comes last in a cursor that has no ORDER BY. If nothing matches, null is
        // returned.
        while ( !cursor.isAfterLast() ) {
            miCheckData = new MICheckData(cursor);
            cursor.moveToNext();
        }
        cursor.close();

        close();

        return miCheckData;
    }




    /**
     * Saves one mi_check_data row with sixteen columns. Unlike the other answer tables, it names
     * its columns channel and store, and the MI lookups above filter on its creation_time.
     */
    public synchronized boolean saveMICheckData(MICheckData miCheckData) {
        SQLiteStatement stmt = null;

        open();
        mDatabase.beginTransaction();
        try {
            stmt = mDatabase.compileStatement(
                    "INSERT OR REPLACE INTO mi_check_data " +
                            "(micode, user_id, start_date, end_date, channel, sync_status, detailedit, brand, cat, store, file_path, product, duration, visible, creation_time, last_update_time) " +
                            "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, ?16)"
            );
            // Logs the detail text before it is bound as column 7.
            Log.i(DEBUG_TAG, miCheckData.getdetail());
            stmt.bindString(1, miCheckData.getmicode());
            stmt.bindLong(2, miCheckData.getUserId());
            stmt.bindString(3, miCheckData.getStartDate());
            stmt.bindString(4, miCheckData.getEndDate());
            stmt.bindString(5, miCheckData.getchannel());
            stmt.bindLong(6, miCheckData.getSyncStatus());
            stmt.bindString(7, miCheckData.getdetail());
            stmt.bindString(8, miCheckData.getbrand());
            stmt.bindString(9, miCheckData.getcat());
            stmt.bindString(10, miCheckData.getStore());
            stmt.bindString(11, miCheckData.getFilePath());
            stmt.bindString(12, miCheckData.getproduct());
            stmt.bindString(13, miCheckData.getduration());
            stmt.bindLong(14,miCheckData.isVisible() ? 1 : 0);
            stmt.bindString(15, miCheckData.getCreationTime());
            stmt.bindString(16, miCheckData.getLastUpdateTime());


            // Executed once without clearBindings, because the statement is closed right after
            // this single row.
            stmt.execute();
            mDatabase.setTransactionSuccessful();




        } catch ( Exception ex ) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }




        stmt.close();
        mDatabase.endTransaction();
        close();
        return true;
    }


/**
 * Returns every mi_check_data row at sync_status 0, across all users and stores, in no stated
 * order.
 */
public synchronized ArrayList<MICheckData> getPendingMIData() {
        ArrayList<MICheckData> miChecks = new ArrayList<>();
        open();
        String SQL = "SELECT * FROM mi_check_data WHERE sync_status = 0";
        Cursor cursor = mDatabase.rawQuery(SQL, null);
        cursor.moveToFirst();
        while ( !cursor.isAfterLast() ) {
        MICheckData miCheck = new MICheckData(cursor);
        miChecks.add(miCheck);
        cursor.moveToNext();
        }
        cursor.close();
        close();
        return miChecks;
        }


    /**
     * Batch-saves psp_4 rows, thirteen columns each. suggested_price, ods and fds are bound as
     * text.
     */
    public synchronized boolean savePSP4s(final ArrayList<PSP4> psp4s) {
        SQLiteStatement stmt = null;

        open();
        mDatabase.beginTransaction();
        try {
            stmt = mDatabase.compileStatement(
                    "INSERT OR REPLACE INTO psp_4(sheet_name, channel_code, item_code, item_name, start_date, end_date, suggested_price, ods, fds, sort_index, visible, creation_time, last_update_time) " +
                    "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13)"
            );
            for ( PSP4 psp4 : psp4s ) {
                stmt.bindString(1, psp4.getSheetName());
                stmt.bindString(2, psp4.getChannelCode());
                stmt.bindString(3, psp4.getItemCode());
                stmt.bindString(4, psp4.getItemName());
                stmt.bindString(5, psp4.getStartDate());
                stmt.bindString(6, psp4.getEndDate());
                stmt.bindString(7, psp4.getSuggestedPrice());
                stmt.bindString(8, psp4.getOds());
                stmt.bindString(9, psp4.getFds());
                stmt.bindLong(10, psp4.getSortIndex());
                stmt.bindLong(11, psp4.isVisible() ? 1 : 0);
                stmt.bindString(12, psp4.getCreationTime());
                stmt.bindString(13, psp4.getLastUpdateTime());
                stmt.execute();
                stmt.clearBindings();
            }
            mDatabase.setTransactionSuccessful();
        } catch ( Exception ex ) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();
        mDatabase.endTransaction();
        close();
        return true;
    }


    /**
     * Lists psp_4_view rows for a user, channel and store on a date. It uses the same two date
     * ranges and the same sheet_name and sort_index order as getOOSCheckListDatas.
     */
    public synchronized ArrayList<PSP4ListData> getPSP4ListDatas(int user_id, String channel_code, String store_code, String date) {
        ArrayList<PSP4ListData> psp4s = new ArrayList<>();

        open();
        String SQL = String.format(Locale.getDefault(),
                "SELECT * FROM psp_4_view WHERE visible = 1 AND user_id = %d AND start_date <= ? AND end_date>= ? AND routing_start_date <= ? AND routing_end_date>= ? AND channel_code = ? AND store_code = ? ORDER BY sheet_name, sort_index ASC",
                user_id);
        Cursor cursor = mDatabase.rawQuery(SQL, new String[]{date, date, date, date, channel_code, store_code});
        cursor.moveToFirst();
        while ( !cursor.isAfterLast() ) {
            PSP4ListData psp4 = new PSP4ListData(cursor);
            psp4s.add(psp4);
            cursor.moveToNext();
        }
        cursor.close();

        close();

        return psp4s;
    }



    /**
     * Finds the saved price entry for one item in psp_4_price_data by eight exact matches. It
     * returns null if there is none, or the first row if several match.
     */
    public synchronized PSP4PriceData getPSP4PriceData(String sheet_name, String channel_code, String store_code, String item_code, String item_name, int user_id, String start_date, String end_date) {
        PSP4PriceData psp4Data = null;
        open();

        String SQL = String.format(Locale.getDefault(),
                "SELECT * FROM psp_4_price_data WHERE sheet_name = ? " +
                        " AND channel_code = ? " +
                        " AND store_code = ? " +
                        " AND item_code = ? " +
                        " AND item_name = ? " +
                        " AND user_id = %d " +
                        " AND start_date = ? " +
                        " AND end_date = ? ",
                user_id);
        Cursor cursor = mDatabase.rawQuery(SQL, new String[]{sheet_name, channel_code, store_code, item_code, item_name, start_date, end_date});
        cursor.moveToFirst();
        if ( !cursor.isAfterLast() ) {
            psp4Data = new PSP4PriceData(cursor);
        }
        cursor.close();

        close();

        return psp4Data;
    }

    /**
     * Same eight-value lookup as getPSP4PriceData, read from psp_4_ods_data into a PSP4OdsData.
     */
    public synchronized PSP4OdsData getPSP4OdsPriceData(String sheet_name, String channel_code, String store_code, String item_code, String item_name, int user_id, String start_date, String end_date) {
        PSP4OdsData psp4Data = null;
        open();

        String SQL = String.format(Locale.getDefault(),
                "SELECT * FROM psp_4_ods_data WHERE sheet_name = ? " +
                        " AND channel_code = ? " +
                        " AND store_code = ? " +
                        " AND item_code = ? " +
                        " AND item_name = ? " +
                        " AND user_id = %d " +
                        " AND start_date = ? " +
                        " AND end_date = ? ",
                user_id);
        Cursor cursor = mDatabase.rawQuery(SQL, new String[]{sheet_name, channel_code, store_code, item_code, item_name, start_date, end_date});
        cursor.moveToFirst();
        if ( !cursor.isAfterLast() ) {
            psp4Data = new PSP4OdsData(cursor);
        }
        cursor.close();

        close();

        return psp4Data;
    }

    /**
     * Same eight-value lookup as getPSP4PriceData, read from psp_4_fds_data into a PSP4FdsData.
     */
    public synchronized PSP4FdsData getPSP4FdsPriceData(String sheet_name, String channel_code, String store_code, String item_code, String item_name, int user_id, String start_date, String end_date) {
        PSP4FdsData psp4Data = null;
        open();

        String SQL = String.format(Locale.getDefault(),
                "SELECT * FROM psp_4_fds_data WHERE sheet_name = ? " +
                        " AND channel_code = ? " +
                        " AND store_code = ? " +
                        " AND item_code = ? " +
                        " AND item_name = ? " +
                        " AND user_id = %d " +
                        " AND start_date = ? " +
                        " AND end_date = ? ",
                user_id);
        Cursor cursor = mDatabase.rawQuery(SQL, new String[]{sheet_name, channel_code, store_code, item_code, item_name, start_date, end_date});
        cursor.moveToFirst();
        if ( !cursor.isAfterLast() ) {
            psp4Data = new PSP4FdsData(cursor);
        }
        cursor.close();

        close();

        return psp4Data;
    }




    /**
     * Saves one psp_4_price_data row of seventeen columns. It copies suggested_price, ods and fds
     * alongside the entered price and remark, so every one of these must be non-null text.
     */
    public synchronized boolean savePSP4PriceData(PSP4PriceData psp4Data) {
        SQLiteStatement stmt = null;

        open();
        mDatabase.beginTransaction();
        try {
            stmt = mDatabase.compileStatement(
                    "INSERT OR REPLACE INTO psp_4_price_data " +
                            "(sheet_name, channel_code, store_code, user_id, item_code, item_name, start_date, end_date, suggested_price, ods, fds, price, remark, sync_status, visible, creation_time, last_update_time) " +
                            "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, ?16, ?17)"
            );
            stmt.bindString(1, psp4Data.getSheetName());
            stmt.bindString(2, psp4Data.getChannelCode());
            stmt.bindString(3, psp4Data.getStoreCode());
            stmt.bindLong(4, psp4Data.getUserId());
            stmt.bindString(5, psp4Data.getItemCode());
            stmt.bindString(6, psp4Data.getItemName());
            stmt.bindString(7, psp4Data.getStartDate());
            stmt.bindString(8, psp4Data.getEndDate());
            stmt.bindString(9, psp4Data.getSuggestedPrice());
            stmt.bindString(10, psp4Data.getOds());
            stmt.bindString(11, psp4Data.getFds());
            stmt.bindString(12, psp4Data.getPrice());
            stmt.bindString(13, psp4Data.getRemark());
            stmt.bindLong(14, psp4Data.getSyncStatus());
            stmt.bindLong(15, psp4Data.isVisible() ? 1 : 0);
            stmt.bindString(16, psp4Data.getCreationTime());
            stmt.bindString(17, psp4Data.getLastUpdateTime());
            stmt.execute();

            mDatabase.setTransactionSuccessful();
        } catch ( Exception ex ) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();
        mDatabase.endTransaction();
        close();
        return true;
    }


    /**
     * Returns every psp_4_price_data row still at sync_status 0, across all users and stores.
     */
    public synchronized ArrayList<PSP4PriceData> getPendingPSPPriceData() {
        ArrayList<PSP4PriceData> psp4PriceDatas = new ArrayList<>();
        open();
        String SQL = "SELECT * FROM psp_4_price_data WHERE sync_status = 0";
        Cursor cursor = mDatabase.rawQuery(SQL, null);
        cursor.moveToFirst();
        while ( !cursor.isAfterLast() ) {
            PSP4PriceData psp4PriceData = new PSP4PriceData(cursor);
            psp4PriceDatas.add(psp4PriceData);
            cursor.moveToNext();
        }
        cursor.close();
        close();
        return psp4PriceDatas;
    }



    /**
     * Saves one psp_4_ods_data row. The entered value goes into ods_price, and sync_status is
     * taken from the object.
     */
    public synchronized boolean savePSP4OdsPriceData(PSP4OdsData psp4Data) {
        SQLiteStatement stmt = null;

        open();
        mDatabase.beginTransaction();
        try {
            stmt = mDatabase.compileStatement(
                    "INSERT OR REPLACE INTO psp_4_ods_data " +
                            "(sheet_name, channel_code, store_code, user_id, item_code, item_name, start_date, end_date, suggested_price, ods, fds, ods_price, sync_status, visible, creation_time, last_update_time) " +
                            "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, ?16)"
            );
            stmt.bindString(1, psp4Data.getSheetName());
            stmt.bindString(2, psp4Data.getChannelCode());
            stmt.bindString(3, psp4Data.getStoreCode());
            stmt.bindLong(4, psp4Data.getUserId());
            stmt.bindString(5, psp4Data.getItemCode());
            stmt.bindString(6, psp4Data.getItemName());
            stmt.bindString(7, psp4Data.getStartDate());
            stmt.bindString(8, psp4Data.getEndDate());
            stmt.bindString(9, psp4Data.getSuggestedPrice());
            stmt.bindString(10, psp4Data.getOds());
            stmt.bindString(11, psp4Data.getFds());
            stmt.bindString(12, psp4Data.getOdsPrice());
            stmt.bindLong(13, psp4Data.getSyncStatus());
            stmt.bindLong(14, psp4Data.isVisible() ? 1 : 0);
            stmt.bindString(15, psp4Data.getCreationTime());
            stmt.bindString(16, psp4Data.getLastUpdateTime());
            stmt.execute();

            mDatabase.setTransactionSuccessful();
        } catch ( Exception ex ) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();
        mDatabase.endTransaction();
        close();
        return true;
    }

    /**
     * Returns every psp_4_ods_data row still at sync_status 0.
     */
    public synchronized ArrayList<PSP4OdsData> getPendingPSPOdsData() {
        ArrayList<PSP4OdsData> psp4OdsDatas = new ArrayList<>();
        open();
        String SQL = "SELECT * FROM psp_4_ods_data WHERE sync_status = 0";
        Cursor cursor = mDatabase.rawQuery(SQL, null);
        cursor.moveToFirst();
        while ( !cursor.isAfterLast() ) {
            PSP4OdsData psp4OdsData = new PSP4OdsData(cursor);
            psp4OdsDatas.add(psp4OdsData);
            cursor.moveToNext();
        }
        cursor.close();
        close();
        return psp4OdsDatas;
    }



    /**
     * Saves one psp_4_fds_data row. The entered value goes into fds_price, and the other fifteen
     * columns mirror savePSP4OdsPriceData.
     */
    public synchronized boolean savePSP4FdsPriceData(PSP4FdsData psp4Data) {
        SQLiteStatement stmt = null;

        open();
        mDatabase.beginTransaction();
        try {
            stmt = mDatabase.compileStatement(
                    "INSERT OR REPLACE INTO psp_4_fds_data " +
                            "(sheet_name, channel_code, store_code, user_id, item_code, item_name, start_date, end_date, suggested_price, ods, fds, fds_price, sync_status, visible, creation_time, last_update_time) " +
                            "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, ?16)"
            );
            stmt.bindString(1, psp4Data.getSheetName());
            stmt.bindString(2, psp4Data.getChannelCode());
            stmt.bindString(3, psp4Data.getStoreCode());
            stmt.bindLong(4, psp4Data.getUserId());
            stmt.bindString(5, psp4Data.getItemCode());
            stmt.bindString(6, psp4Data.getItemName());
            stmt.bindString(7, psp4Data.getStartDate());
            stmt.bindString(8, psp4Data.getEndDate());
            stmt.bindString(9, psp4Data.getSuggestedPrice());
            stmt.bindString(10, psp4Data.getOds());
            stmt.bindString(11, psp4Data.getFds());
            stmt.bindString(12, psp4Data.getFdsPrice());
            stmt.bindLong(13, psp4Data.getSyncStatus());
            stmt.bindLong(14, psp4Data.isVisible() ? 1 : 0);
            stmt.bindString(15, psp4Data.getCreationTime());
            stmt.bindString(16, psp4Data.getLastUpdateTime());
            stmt.execute();

            mDatabase.setTransactionSuccessful();
        } catch ( Exception ex ) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();
        mDatabase.endTransaction();
        close();
        return true;
    }

    /**
     * Returns every psp_4_fds_data row still at sync_status 0.
     */
    public synchronized ArrayList<PSP4FdsData> getPendingPSPFdsData() {
        ArrayList<PSP4FdsData> psp4FdsDatas = new ArrayList<>();
        open();
        String SQL = "SELECT * FROM psp_4_fds_data WHERE sync_status = 0";
        Cursor cursor = mDatabase.rawQuery(SQL, null);
        cursor.moveToFirst();
        while ( !cursor.isAfterLast() ) {
            PSP4FdsData psp4FdsData = new PSP4FdsData(cursor);
            psp4FdsDatas.add(psp4FdsData);
            cursor.moveToNext();
        }
        cursor.close();
        close();
        return psp4FdsDatas;
    }

    /**
     * Batch-saves crp rows, twelve columns each, including suggested_price and remark as text.
     */
    public synchronized boolean saveCRPs(final ArrayList<CRP> crps) {
        SQLiteStatement stmt = null;

        open();
        mDatabase.beginTransaction();
        try {
            stmt = mDatabase.compileStatement(
                    "INSERT OR REPLACE INTO crp(sheet_name, channel_code, item_code, item_name, start_date, end_date, suggested_price, remark, sort_index, visible, creation_time, last_update_time) " +
                    "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12)"
            );
            for ( CRP crp : crps ) {
                stmt.bindString(1, crp.getSheetName());
                stmt.bindString(2, crp.getChannelCode());
                stmt.bindString(3, crp.getItemCode());
                stmt.bindString(4, crp.getItemName());
                stmt.bindString(5, crp.getStartDate());
                stmt.bindString(6, crp.getEndDate());
                stmt.bindString(7, crp.getSuggestedPrice());
                stmt.bindString(8, crp.getRemark());
                stmt.bindLong(9, crp.getSortIndex());
                stmt.bindLong(10, crp.isVisible() ? 1 : 0);
                stmt.bindString(11, crp.getCreationTime());
                stmt.bindString(12, crp.getLastUpdateTime());
                stmt.execute();
                stmt.clearBindings();
            }
            mDatabase.setTransactionSuccessful();
        } catch ( Exception ex ) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();
        mDatabase.endTransaction();
        close();
        return true;
    }


    /**
     * Lists crp_view rows for a user, channel and store on a date. It applies the same two
     * date-range tests and ordering as the other list queries.
     */
    public synchronized ArrayList<CRPListData> getCRPListDatas(int user_id, String channel_code, String store_code, String date) {
        ArrayList<CRPListData> crps = new ArrayList<>();

        open();

        String SQL = String.format(Locale.getDefault(),
                "SELECT * FROM crp_view WHERE visible = 1 AND user_id = %d AND start_date <= ? AND end_date>= ? AND routing_start_date <= ? AND routing_end_date>= ? AND channel_code = ? AND store_code = ? ORDER BY sheet_name, sort_index ASC",
                user_id);
        Cursor cursor = mDatabase.rawQuery(SQL, new String[]{date, date, date, date, channel_code, store_code});
        cursor.moveToFirst();
        while ( !cursor.isAfterLast() ) {
            CRPListData crp = new CRPListData(cursor);
            crps.add(crp);
            cursor.moveToNext();
        }
        cursor.close();

        close();

        return crps;
    }

    /**
     * Finds the saved crp_data row by eight exact matches. It returns null if none exists, or the
     * first row when several match.
     */
    public synchronized CRPData getCRPData(String sheet_name, String channel_code, String store_code, String item_code, String item_name, int user_id, String start_date, String end_date) {
        CRPData crpData = null;

        open();

        String SQL = String.format(Locale.getDefault(),
                "SELECT * FROM crp_data WHERE sheet_name = ? " +
                        " AND channel_code = ? " +
                        " AND store_code = ? " +
                        " AND item_code = ? " +
                        " AND item_name = ? " +
                        " AND user_id = %d " +
                        " AND start_date = ? " +
                        " AND end_date = ? ",
                user_id);
        Cursor cursor = mDatabase.rawQuery(SQL, new String[]{sheet_name, channel_code, store_code, item_code, item_name, start_date, end_date});
        cursor.moveToFirst();
        if ( !cursor.isAfterLast() ) {
            crpData = new CRPData(cursor);
        }
        cursor.close();

        close();

        return crpData;
    }

    /**
     * Saves one crp_data row of seventeen columns, holding the entered price, input_remark and
     * file_path beside the copied suggested_price and remark. file_path is bound as text, so it
     * may be empty but not null.
     */
    public synchronized boolean saveCRPData(CRPData crpData) {
        SQLiteStatement stmt = null;

        open();
        mDatabase.beginTransaction();
        try {
            stmt = mDatabase.compileStatement(
                "INSERT OR REPLACE INTO crp_data " +
                    "(sheet_name, channel_code, store_code, user_id, item_code, item_name, start_date, end_date, suggested_price, remark, price, input_remark, file_path, sync_status, visible, creation_time, last_update_time) " +
                    "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, ?16, ?17)"
            );
            stmt.bindString(1, crpData.getSheetName());
            stmt.bindString(2, crpData.getChannelCode());
            stmt.bindString(3, crpData.getStoreCode());
            stmt.bindLong(4, crpData.getUserId());
            stmt.bindString(5, crpData.getItemCode());
            stmt.bindString(6, crpData.getItemName());
            stmt.bindString(7, crpData.getStartDate());
            stmt.bindString(8, crpData.getEndDate());
            stmt.bindString(9, crpData.getSuggestedPrice());
            stmt.bindString(10, crpData.getRemark());
            stmt.bindString(11, crpData.getPrice());
            stmt.bindString(12, crpData.getInputRemark());
            stmt.bindString(13, crpData.getFilePath());
            stmt.bindLong(14, crpData.getSyncStatus());
            stmt.bindLong(15, crpData.isVisible() ? 1 : 0);
            stmt.bindString(16, crpData.getCreationTime());
            stmt.bindString(17, crpData.getLastUpdateTime());
            stmt.execute();

            mDatabase.setTransactionSuccessful();
        } catch ( Exception ex ) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();
        mDatabase.endTransaction();
        close();
        return true;
    }

    /**
     * Returns every crp_data row still at sync_status 0, across all users and stores.
     */
    public synchronized ArrayList<CRPData> getPendingCRPDatas() {
        ArrayList<CRPData> crpDatas = new ArrayList<>();
        open();
        String SQL = "SELECT * FROM crp_data WHERE sync_status = 0";
        Cursor cursor = mDatabase.rawQuery(SQL, null);
        cursor.moveToFirst();
        while ( !cursor.isAfterLast() ) {
            CRPData crpData = new CRPData(cursor);
            crpDatas.add(crpData);
            cursor.moveToNext();
        }
        cursor.close();
        close();
        return crpDatas;
    }

    /**
     * Batch-saves osd rows. Each carries a brand_id, a task and a reason_category, and store_codes
     * is stored as a single text value.
     */
    public synchronized boolean saveOSDs(final ArrayList<OSD> osds) {
        SQLiteStatement stmt = null;

        open();
        mDatabase.beginTransaction();
        try {
            stmt = mDatabase.compileStatement(
                    "INSERT OR REPLACE INTO osd(sheet_name, channel_code, brand_id, task, reason_category, start_date, end_date, store_codes, sort_index, visible, creation_time, last_update_time) " +
                    "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12)"
            );
            for ( OSD osd : osds ) {
                stmt.bindString(1, osd.getSheetName());
                stmt.bindString(2, osd.getChannelCode());
                stmt.bindLong(3, osd.getBrandId());
                stmt.bindString(4, osd.getTask());
                stmt.bindString(5, osd.getReasonCategory());
                stmt.bindString(6, osd.getStartDate());
                stmt.bindString(7, osd.getEndDate());
                stmt.bindString(8, osd.getStoreCodes());
                stmt.bindLong(9, osd.getSortIndex());
                stmt.bindLong(10, osd.isVisible() ? 1 : 0);
                stmt.bindString(11, osd.getCreationTime());
                stmt.bindString(12, osd.getLastUpdateTime());
                stmt.execute();
                stmt.clearBindings();
            }
            mDatabase.setTransactionSuccessful();
        } catch ( Exception ex ) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();
        mDatabase.endTransaction();
        close();
        return true;
    }

    /**
     * Lists osd_view rows for a user, channel and store on a date, with the same date-range tests
     * and ordering as the other list queries.
     */
    public synchronized ArrayList<OSDListData> getOSDListDatas(int user_id, String channel_code, String store_code, String date) {
        ArrayList<OSDListData> osds = new ArrayList<>();

        open();

        String SQL = String.format(Locale.getDefault(),
                "SELECT * FROM osd_view WHERE visible = 1 AND user_id = %d AND start_date <= ? AND end_date>= ? AND routing_start_date <= ? AND routing_end_date>= ? AND channel_code = ? AND store_code = ? ORDER BY sheet_name, sort_index ASC",
                user_id);
        Cursor cursor = mDatabase.rawQuery(SQL, new String[]{date, date, date, date, channel_code, store_code});
        cursor.moveToFirst();
        while ( !cursor.isAfterLast() ) {
            OSDListData osd = new OSDListData(cursor);
            osds.add(osd);
            cursor.moveToNext();
        }
        cursor.close();

        close();

        return osds;
    }

    /**
     * Finds the saved osd_data row by nine exact matches and returns null when none exists. Both
     * user_id and brand_id are written into the SQL with %d.
     */
    public synchronized OSDData getOSDData(String sheet_name, String channel_code, String store_code, int user_id, int brand_id, String task, String reason_category, String start_date, String end_date) {
        OSDData osdData = null;

        open();

        String SQL = String.format(Locale.getDefault(),
                "SELECT * FROM osd_data WHERE sheet_name = ? " +
                    " AND channel_code = ? " +
                    " AND store_code = ? " +
                    " AND user_id = %d " +
                    " AND brand_id = %d " +
                    " AND task = ? " +
                    " AND reason_category = ? " +
                    " AND start_date = ? " +
                    " AND end_date = ? ",
                user_id,
                brand_id);
        // The seven strings are bound in the order of the ? marks: sheet, channel, store, task,
        // reason category, then the two dates.
        Cursor cursor = mDatabase.rawQuery(SQL, new String[]{sheet_name, channel_code, store_code, task, reason_category, start_date, end_date});
        cursor.moveToFirst();
        if ( !cursor.isAfterLast() ) {
            osdData = new OSDData(cursor);
        }
        cursor.close();

        close();

        return osdData;
    }

    /**
     * Saves one osd_data row of seventeen columns, including reason_code, the integer no_of_photo
     * and file_path. sync_status is taken from the object.
     */
    public synchronized boolean saveOSDData(OSDData osdData) {
        SQLiteStatement stmt = null;

        open();
        mDatabase.beginTransaction();
        try {
            stmt = mDatabase.compileStatement(
                    "INSERT OR REPLACE INTO osd_data(sheet_name, channel_code, store_code, brand_id, task, reason_category, start_date, end_date, sort_index, user_id, reason_code, no_of_photo, file_path, sync_status, visible, creation_time, last_update_time) " +
                    "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, ?16, ?17)"
            );
            stmt.bindString(1, osdData.getSheetName());
            stmt.bindString(2, osdData.getChannelCode());
            stmt.bindString(3, osdData.getStoreCode());
            stmt.bindLong(4, osdData.getBrandId());
            stmt.bindString(5, osdData.getTask());
            stmt.bindString(6, osdData.getReasonCategory());
            stmt.bindString(7, osdData.getStartDate());
            stmt.bindString(8, osdData.getEndDate());
            stmt.bindLong(9, osdData.getSortIndex());
            stmt.bindLong(10, osdData.getUserId());
            stmt.bindString(11, osdData.getReasonCode());
            stmt.bindLong(12, osdData.getNoOfPhoto());
            stmt.bindString(13, osdData.getFilePath());
            stmt.bindLong(14, osdData.getSyncStatus());
            stmt.bindLong(15, osdData.isVisible() ? 1 : 0);
            stmt.bindString(16, osdData.getCreationTime());
            stmt.bindString(17, osdData.getLastUpdateTime());
            stmt.execute();

            mDatabase.setTransactionSuccessful();
        } catch ( Exception ex ) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();
        mDatabase.endTransaction();
        close();
        return true;
    }

    /**
     * Returns every osd_data row still at sync_status 0, across all users and stores.
     */
    public synchronized ArrayList<OSDData> getPendingOSDatas() {
        ArrayList<OSDData> osdDatas = new ArrayList<>();
        open();
        String SQL = "SELECT * FROM osd_data WHERE sync_status = 0";
        Cursor cursor = mDatabase.rawQuery(SQL, null);
        cursor.moveToFirst();
        while ( !cursor.isAfterLast() ) {
            OSDData osdData = new OSDData(cursor);
            osdDatas.add(osdData);
            cursor.moveToNext();
        }
        cursor.close();
        close();
        return osdDatas;
    }

    /**
     * Batch-saves osd_pdf rows, each with a channel, date range, file_path and save_path.
     */
    public synchronized boolean saveOSDPdfs(ArrayList<OSDPdf> osdPdfs) {
        SQLiteStatement stmt = null;

        open();
        mDatabase.beginTransaction();
        try {
            stmt = mDatabase.compileStatement(
                    "INSERT OR REPLACE INTO osd_pdf(channel_code, start_date, end_date, file_path, save_path, visible, creation_time, last_update_time) " +
                    "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8)"
            );
            for ( OSDPdf osdPdf : osdPdfs ) {
                stmt.bindString(1, osdPdf.getChannelCode());
                stmt.bindString(2, osdPdf.getStartDate());
                stmt.bindString(3, osdPdf.getEndDate());
                stmt.bindString(4, osdPdf.getFilePath());
                stmt.bindString(5, osdPdf.getSavePath());
                stmt.bindLong(6, osdPdf.isVisible() ? 1 : 0);
                stmt.bindString(7, osdPdf.getCreationTime());
                stmt.bindString(8, osdPdf.getLastUpdateTime());
                stmt.execute();
                stmt.clearBindings();
            }
            mDatabase.setTransactionSuccessful();
        } catch ( Exception ex ) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();
        mDatabase.endTransaction();
        close();
        return true;
    }

    /**
     * Writes one osd_pdf row with the same statement as saveOSDPdfs. A row that clashes with a
     * unique key in the schema replaces the stored one, which lets a later save fill in save_path.
     */
    public synchronized boolean saveOSDPdf(OSDPdf osdPdf) {
        SQLiteStatement stmt = null;

        open();
        mDatabase.beginTransaction();
        try {
            stmt = mDatabase.compileStatement(
                    "INSERT OR REPLACE INTO osd_pdf(channel_code, start_date, end_date, file_path, save_path, visible, creation_time, last_update_time) " +
                            "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8)"
            );
            stmt.bindString(1, osdPdf.getChannelCode());
            stmt.bindString(2, osdPdf.getStartDate());
            stmt.bindString(3, osdPdf.getEndDate());
            stmt.bindString(4, osdPdf.getFilePath());
            stmt.bindString(5, osdPdf.getSavePath());
            stmt.bindLong(6, osdPdf.isVisible() ? 1 : 0);
            stmt.bindString(7, osdPdf.getCreationTime());
            stmt.bindString(8, osdPdf.getLastUpdateTime());
            stmt.execute();

            mDatabase.setTransactionSuccessful();
        } catch ( Exception ex ) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();
        mDatabase.endTransaction();
        close();
        return true;
    }

    public synchronized ArrayList<OSDPdf> getPendingDownloadOSDPdfs() {
        ArrayList<OSDPdf> osdPdfs = new ArrayList<>();
        open();
        // A row counts as not yet downloaded when save_path is NULL, empty, or only spaces; TRIM
        // removes the spaces. Once a row is saved with a non-blank save_path, it drops off this
        // list.
        String SQL = "SELECT * FROM osd_pdf WHERE visible = 1 AND (save_path IS NULL OR TRIM(save_path) = '')";
        Cursor cursor = mDatabase.rawQuery(SQL, null);
        cursor.moveToFirst();
        while ( !cursor.isAfterLast() ) {
            OSDPdf osdPdf = new OSDPdf(cursor);
            osdPdfs.add(osdPdf);
            cursor.moveToNext();
        }
        cursor.close();
        close();
        return osdPdfs;
    }

    /**
     * Returns the PDFs of one channel whose start_date to end_date range contains date, compared
     * as text. Unlike getPendingDownloadOSDPdfs, it does not filter on visible.
     */
    public synchronized ArrayList<OSDPdf> getOSDPdfs(String channel_code, String date) {
        ArrayList<OSDPdf> osdPdfs = new ArrayList<>();
        open();
        String SQL = "SELECT * FROM osd_pdf WHERE channel_code = ? AND start_date <= ? AND end_date >= ?";
        Cursor cursor = mDatabase.rawQuery(SQL, new String[]{channel_code, date, date});
        cursor.moveToFirst();
        while ( !cursor.isAfterLast() ) {
            OSDPdf osdPdf = new OSDPdf(cursor);
            osdPdfs.add(osdPdf);
            cursor.moveToNext();
        }
        cursor.close();
        close();
        return osdPdfs;
    }

    /**
     * Batch-saves osd_reason rows. input_type is stored as an integer and reason_code as text.
     */
    public synchronized boolean saveOSDReasons(ArrayList<OSDReason> osdReasons) {
        SQLiteStatement stmt = null;

        open();
        mDatabase.beginTransaction();
        try {
            stmt = mDatabase.compileStatement(
                    "INSERT OR REPLACE INTO osd_reason(reason_category, reason_code, reason_text, input_type, visible, creation_time, last_update_time) " +
                    "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)"
            );
            for ( OSDReason osdReason : osdReasons ) {
                stmt.bindString(1, osdReason.getReasonCategory());
                stmt.bindString(2, osdReason.getReasonCode());
                stmt.bindString(3, osdReason.getReasonText());
                stmt.bindLong(4, osdReason.getInputType());
                stmt.bindLong(5, osdReason.isVisible() ? 1 : 0);
                stmt.bindString(6, osdReason.getCreationTime());
                stmt.bindString(7, osdReason.getLastUpdateTime());
                stmt.execute();
                stmt.clearBindings();
            }
            mDatabase.setTransactionSuccessful();
        } catch ( Exception ex ) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();
        mDatabase.endTransaction();
        close();
        return true;
    }

    public synchronized ArrayList<OSDReason> getOSDReasonsWithReasonCategory(String reasonCategory) {
        // A null category falls back to "1", because rawQuery rejects a null selection argument.
        if ( reasonCategory == null ) reasonCategory = "1";
        ArrayList<OSDReason> osdReasons = new ArrayList<>();

        open();

        String SQL = "SELECT * FROM osd_reason WHERE reason_category = ? AND visible = 1";
        Log.d(DEBUG_TAG, SQL);
        Cursor cursor = mDatabase.rawQuery(SQL, new String[]{reasonCategory});
        cursor.moveToFirst();
        while ( !cursor.isAfterLast() ) {
            OSDReason osdReason = new OSDReason(cursor);
            osdReasons.add(osdReason);
            cursor.moveToNext();
        }
        cursor.close();

        close();

        return osdReasons;
    }

    /**
     * Inserts one photo row and returns the row id that executeInsert gives. If any step throws,
     * the exception is logged, the transaction rolls back and 0 is returned. executeInsert itself
     * returns -1 when the insert does not succeed.
     */
    public synchronized long savePhoto(Photo photo) {
        long photoId = 0;
        SQLiteStatement stmt = null;

        open();
        mDatabase.beginTransaction();
        try {
            stmt = mDatabase.compileStatement(
                    "INSERT OR REPLACE INTO photo " +
                    "(channel_code, store_code, user_id, item_name, task_content, file_path, sync_status, creation_time, last_update_time) " +
                    "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9)"
            );
            stmt.bindString(1, photo.getChannelCode());
            stmt.bindString(2, photo.getStoreCode());
            stmt.bindLong(3, photo.getUserId());
            stmt.bindString(4, photo.getItemName());
            stmt.bindString(5, photo.getTaskContent());
            stmt.bindString(6, photo.getFilePath());
            stmt.bindLong(7, photo.getSyncStatus());
            stmt.bindString(8, photo.getCreationTime());
            stmt.bindString(9, photo.getLastUpdateTime());
            // photo_id is not among the bound columns, so its value is left to the table
            // definition.
            photoId = stmt.executeInsert();

            mDatabase.setTransactionSuccessful();
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }

        // Reached on both success and failure, because the catch does not return. endTransaction
        // commits only if setTransactionSuccessful ran.
        stmt.close();
        mDatabase.endTransaction();
        close();
        return photoId;
    }

    /**
     * Sets sync_status on the photo row with the given photo_id. Failures are logged and rolled
     * back, and nothing is returned, so the caller cannot tell whether the row changed. An id with
     * no row updates nothing.
     */
    public synchronized void updatePhotoStatus(Photo photo) {
        SQLiteStatement stmt = null;

        open();
        mDatabase.beginTransaction();
        try {
            stmt = mDatabase.compileStatement(
                "UPDATE photo SET sync_status = ?1, last_update_time = datetime('now', 'localtime') WHERE photo_id = ?2"
            );
            stmt.bindLong(1, photo.getSyncStatus());
            stmt.bindLong(2, photo.getPhotoId());
            stmt.execute();
            mDatabase.setTransactionSuccessful();
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
        stmt.close();
        mDatabase.endTransaction();

        close();
    }

    /**
     * Returns every photo row still at sync_status 0, for all users and stores.
     */
    public synchronized ArrayList<Photo> getPendingPhoto() {
        ArrayList<Photo> photos = new ArrayList<>();

        open();
        String SQL = "SELECT * FROM photo WHERE sync_status = 0";
        Cursor cursor = mDatabase.rawQuery(SQL, null);
        cursor.moveToFirst();
        while ( !cursor.isAfterLast() ) {
            Photo photo = new Photo(cursor);
            photos.add(photo);
            cursor.moveToNext();
        }
        cursor.close();
        close();
        return photos;
    }

    /**
     * Selects exactly the photo rows that clearOutDatedData deletes: synced and last updated at
     * least 90 days ago. It finds them only if it runs before that purge.
     */
    public synchronized ArrayList<Photo> getOutdatedPhoto() {
        ArrayList<Photo> photos = new ArrayList<>();

        open();
        String SQL = "SELECT * FROM photo WHERE " +
            "last_update_time <= DATETIME('now', '-90 days', 'localtime')  AND sync_status = 1";
        Cursor cursor = mDatabase.rawQuery(SQL, null);
        cursor.moveToFirst();
        while ( !cursor.isAfterLast() ) {
            Photo photo = new Photo(cursor);
            photos.add(photo);
            cursor.moveToNext();
        }
        cursor.close();
        close();
        return photos;
    }

}
