/*
 * Keeps one SQLCipher-encrypted database open for the whole app and offers static helpers to
 * query, count, insert, update, delete and run transactions on it. The constructor first moves any
 * legacy plain file into the encrypted file. It then opens the encrypted file and stores the
 * handle in the static database field, which every helper reads. So getInstance or verifyDatabase
 * has to run before any helper. Some helpers return an empty row, list or result when that field
 * is null, and the rest call it directly. Each cursor row is copied into a DbRow, and every cursor
 * is closed before the helper returns.
 */
package com.melvovio.app.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.FeatureFlags2;
import com.melvovio.app.utils.SecretKeys;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.FormInputs.UserSession;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Name of the legacy plain database file, read only to find and delete it during migration.
     */
    private static final String plainName = AppConfig2.prefix + "Melvovio.sql";
    
    /**
     * Name of the encrypted database file that the helper manages and every query runs against.
     */
    private static final String encryptedName = "encrypted-melvovio-" + AppConfig2.prefix + ".sql";
    /**
     * Lazily created singleton, guarded by the synchronized getInstance and verifyDatabase.
     */
    private static DatabaseHelper instance;




    /**
     * One handle shared by all static helpers; it stays null until a DatabaseHelper has been
     * constructed.
     */
    private static SQLiteDatabase database;


    /**
     * Builds the helper from the application context, so the singleton never holds a shorter-lived
     * context; repeated calls return the same instance.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null)
            instance = new DatabaseHelper(context.getApplicationContext());

        return instance;
    }

    private DatabaseHelper(Context context) {
        // The helper is bound to the encrypted file with schema version 74, so onCreate and
        // onUpgrade only ever see the encrypted database.
        super(context, context.getDatabasePath(encryptedName).getPath(), null, 74);
        // The SQLCipher native libraries must be loaded before any of the open calls below.
        net.sqlcipher.database.SQLiteDatabase.loadLibs(context);
        // Migrate Logic
        // if (!encrypted-db file exist && plain db exist) {
        //      attach & create encrypted db with encryptedName
        //      use sqlcipher_export to copy plain db to encrypted db
        //      detach encrypted db
        //      delete plain db
        // }


        File encryptedDbFile = context.getDatabasePath(encryptedName);
        // Migration only runs when the encrypted file is missing and the plain one exists; after a
        // successful run the encrypted file exists, so later constructions skip it.
        File plainDbFile = context.getDatabasePath(plainName);
        //Perform Migration
        if (!encryptedDbFile.exists() && plainDbFile.exists()) {
            // Migrate
            AppConfig2.Dev.log("DB", "Performing Legacy DB migration");
            // Opens the legacy file with SQLCipher's own open call, so the ATTACH and
            // sqlcipher_export steps below are available on it.
            SQLiteDatabase plainDatabase = SQLiteDatabase.openOrCreateDatabase(plainDbFile, "", null);
            // Attaches the new encrypted file under the alias "encrypted", keyed with the same
            // derived key that the later opens use.
            plainDatabase.rawExecSQL(String.format(
                    "ATTACH DATABASE '%s' AS encrypted KEY '%s';",
                    encryptedDbFile.getAbsolutePath(),
                    getEncryptionKey(context)
            ));

            // sqlcipher_export copies the plain database's schema and data into the attached
            // encrypted database.
            plainDatabase.rawExecSQL("SELECT sqlcipher_export('encrypted')");
            plainDatabase.rawExecSQL("DETACH DATABASE encrypted;");

            // The version is read before closing and written to the encrypted file, so the helper
            // upgrades from the legacy version instead of treating the copy as a new database.
            int version = plainDatabase.getVersion();
            plainDatabase.close();


            SQLiteDatabase encrypted = SQLiteDatabase.openOrCreateDatabase(encryptedDbFile, getEncryptionKey(context), null, null);
            encrypted.setVersion(version);
            encrypted.close();

            // The plain file is deleted only after the copy and the version stamp succeed.
            plainDbFile.delete();
        }

        // An existing encrypted file is opened directly with the hook, bypassing
        // getWritableDatabase, so no onCreate or onUpgrade runs here; verifyDatabase reopens it
        // through the helper when its version is below 74.
        if (encryptedDbFile.exists()) {
            // Perform migration
            AppConfig2.Dev.log("DB", "Performing DB migration");
            database = SQLiteDatabase.openDatabase(encryptedDbFile.getAbsolutePath(), getEncryptionKey(context), null, SQLiteDatabase.CREATE_IF_NECESSARY, new MigrateDatabaseHook(getEncryptionKey(context)));
        } else {
            AppConfig2.Dev.log("DB", "Getting Writable DB");
            // With no file yet, getWritableDatabase creates it and calls onCreate.
            database = openWritable(context);
        }
    }




    /**
     * Ensures the shared handle exists, is writable and is at version 74. If the open handle is
     * read-only or older, it is closed and reopened through the helper, which triggers onUpgrade.
     * A handle that exists but is already closed is left as it is.
     */
    public static synchronized void verifyDatabase(Context context) {
        AppConfig2.Dev.log("DB", "Verifying DB");
        if (instance == null)
            instance = new DatabaseHelper(context.getApplicationContext());

        if (database == null) {
            AppConfig2.Dev.log("DB", "Creating writable DB");
            database = instance.openWritable(context.getApplicationContext());
        } else if (database.isOpen() && (database.isReadOnly() || 74 > database.getVersion())) {
            AppConfig2.Dev.log("DB", "Creating writable DB due to read only or version");
            database.close();
            database = instance.openWritable(context.getApplicationContext());
        }
    }

    /**
     * The key is derived by SecretKeys from the analytics id, passed for both id arguments; every
     * open must derive the same key or the file cannot be read.
     */
    private String getEncryptionKey(Context context) {
        return SecretKeys.getKey(context, Analytics.getId(), Analytics.getId());
    }

    /**
     * Opening through the helper applies onCreate or onUpgrade against the schema version passed
     * to the constructor.
     */
    private SQLiteDatabase openWritable(Context context) {
        return getWritableDatabase(getEncryptionKey(context));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DatabaseSchema.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        DatabaseSchema.createTables(db);
        DatabaseSchema.addMissingColumns(db);

        db.execSQL("UPDATE events SET timestamp = '0'");
        db.execSQL("UPDATE app SET timestamp = '0'");

        // Files older than version 61 have every event marked with datafromgeteventcall = '1'.
        if (oldVersion < 61) {
            db.execSQL("UPDATE events SET datafromgeteventcall = '1'");
        }

        // Files older than version 64 take one of two paths: with the feature flag on, each
        // event's environment is saved to UserSession; with it off, the stored login is replayed.
        if (oldVersion < 64) {
            if (FeatureFlags2.isEnabled()) {
                Cursor c = db.rawQuery("SELECT * FROM events", null);
                if (c != null) {
                    if (c.moveToNext()) {
                        do {
                            DbRow eventDbRow = new DbRow(c);
                            // Events missing either appid or id are skipped entirely.
                            if (eventDbRow.has("appid") && eventDbRow.has("id")) {
                                String environment = null;
                                if (eventDbRow.has("environment")) {
                                    environment = eventDbRow.get("environment");
                                }

                                // Falls back to the environment of the event's app row; if several
                                // rows match, the last one read wins.
                                if (environment == null) {
                                    Cursor appC = db.query("app", new String[]{"environment"}, "id = ?", new String[]{eventDbRow.get("appid")}, null, null, null);
                                    if (appC != null) {
                                        if (appC.moveToNext()) {
                                            do {
                                                DbRow appDbRow = new DbRow(appC);
                                                if (appDbRow.has("environment")) {
                                                    environment = appDbRow.get("environment");
                                                }
                                            } while (appC.moveToNext());
                                        }
                                        appC.close();
                                    }

                                }
                                // Last fallback matches substrings of the event id, and the
                                // "30000" check comes first. For example, an id of "130000" gives
                                // "aws-us", and an id containing both "30000" and "60000" also
                                // gives "aws-us".
                                if (environment == null) {
                                    // NOTE: This shouldn't happen but just in case let's be sure
                                    Log.v("FRD_UPDATE", "This shouldn't happen, but hey we put in a fallback to be sure");
                                    if (eventDbRow.has("id")) {
                                        String eventId = eventDbRow.get("id");
                                        if (eventId.contains("30000")) {
                                            environment = "aws-us";
                                        } else if (eventId.contains("60000")) {
                                            environment = "aws-syd";
                                        }
                                    }
                                }

                                // An event whose environment is still unresolved is left without a
                                // saved environment.
                                if (environment != null) {
                                    UserSession.saveEnvironment(eventDbRow.get("appid"), eventDbRow.get("id"), environment);
                                }
                            }
                        } while (c.moveToNext());
                    }
                    c.close();
                }
            } else {
                // Reads the stored credentials and logs in again only when both the email and the
                // password are non-empty.
                String email = UserSession.getEmail(TCApplication.getInstance().getApplicationContext());
                String password = UserSession.getPassword(TCApplication.getInstance().getApplicationContext());

                if (!(StringUtils.isEmpty(email) || StringUtils.isEmpty(password))) {
                    UserSession.login(TCApplication.getInstance().getApplicationContext(), email, password, true, true);
                }
            }
        }
    }

    /**
     * Opening hook for an existing encrypted file. It sets the key again after keying and runs
     * cipher_migrate, which lets a file written by an older SQLCipher format be opened.
     */
    public static class MigrateDatabaseHook implements SQLiteDatabaseHook {
        private String passphrase;

        MigrateDatabaseHook(String passphrase) {
            this.passphrase = passphrase;
        }

        @Override
        public void preKey(SQLiteDatabase database) {

        }

        @Override
        public void postKey(SQLiteDatabase database) {
            database.query(String.format("PRAGMA key = '%s'", passphrase)).close();

            database.rawExecSQL("PRAGMA cipher_migrate;");
            database.query("PRAGMA cipher_memory_security = OFF").close();
        }
    }

    /**
     * Returns null until a DatabaseHelper has been constructed.
     */
    public static SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Delegates entirely to DatabaseSchema.clearEventData on the shared handle.
     */
    public static void dropTable(String tablename) {
        DatabaseSchema.clearEventData(database, tablename);
    }

    /**
     * Delegates to DatabaseSchema.createMetaTables on the shared handle.
     */
    public static void resetDatabase() {
        DatabaseSchema.createMetaTables(database);
    }

    /**
     * Returns an empty list when the database is null or the query is empty; otherwise returns one
     * DbRow per result row, in cursor order.
     */
    public static List<DbRow> rawQueryList(String query) {
        List<DbRow> results = new ArrayList<>();

        if(database==null || StringUtils.isEmpty(query)){
            return results;
        }

        Cursor c = database.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                results.add(new DbRow(c));
            } while (c.moveToNext());
        }

        c.close();

        return results;
    }

    /**
     * Uses the database's replace, which inserts the row or replaces an existing row with the same
     * key.
     */
    public static void replaceRow(String table, ContentValues cv) {
        database.replace(table, null, cv);
    }

    /**
     * Reads column 0 of the first row; the finally block closes the cursor even when that read
     * throws.
     */
    public static int queryInt(String query, String[] selectionArgs) {
        Cursor c = database.rawQuery(query, selectionArgs);
        c.moveToFirst();
        try {
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    /**
     * If either the column or the value is null, every row of the table is deleted; otherwise the
     * value is bound to a "column=?" clause.
     */
    public static void deleteRows(String table, String where, String value) {
        if (where == null || value == null) {
            database.rawExecSQL("DELETE FROM " + table);
            return;
        }
        String whereClause = where + "=?";
        String[] whereArgs = new String[] { value };
        database.delete(table, whereClause, whereArgs);
    }

    /**
     * Counts by fetching the matching rows and taking the cursor's row count. For example, table
     * "registrant", where "status" and event id 7 give "SELECT * FROM registrant WHERE status = ?
     * AND eventid = 7".
     */
    public static int countWhere(String table, String where, String value) {

        String query = String.format("SELECT * FROM %s", table);

        if (where != null) {
            query += String.format(" WHERE %s = ?", where);
        }

        // Registrants are always limited to the current event
        if ("registrant".equals(table)) {
            query += (where != null ? " AND" : " WHERE") + " eventid = " + Event.getInstance().getEventId();
        }

        // With a null value and a non-null where, the "?" has no bound argument.
        String[] selectionArgs = (value == null) ? null : new String[] { value };
        Cursor c = database.rawQuery(query, selectionArgs);
        int retval = c.getCount();
        c.close();
        return retval;
    }

    /**
     * Like rawQueryList, but the "?" placeholders are bound from selectionArgs.
     */
    public static List<DbRow> queryRaw(String query, String[] selectionArgs) {
        List<DbRow> results = new ArrayList<>();

        if(database==null || StringUtils.isEmpty(query)){
            return results;
        }


        Cursor c = database.rawQuery(query, selectionArgs);

        if (c.moveToFirst()) {
            do {
                results.add(new DbRow(c));
            } while (c.moveToNext());
        }

        c.close();

        return results;
    }

    /**
     * Builds "SELECT * FROM table [WHERE where = ?] [ORDER BY order]"; for example ("app", "id",
     * "5", "name") reads the rows whose id is "5", ordered by name.
     */
    public static List<DbRow> queryWhereEqualsOrdered(String table, String where, String value, String orderPageFirst) {
        List<DbRow> results = new ArrayList<>();

        if (database == null) {
            return results;
        }

        String query = String.format("SELECT * FROM %s", table);

        if (where != null) {
            query += String.format(" WHERE %s = ?", where);
        }

        if (orderPageFirst != null) {
            query += String.format(" ORDER BY %s", orderPageFirst);
        }

        String[] selectionArgs = (value == null) ? null : new String[] { value };
        Cursor c = database.rawQuery(query, selectionArgs);

        if (c.moveToFirst()) {
            do {
                results.add(new DbRow(c));
            } while (c.moveToNext());
        }

        c.close();

        return results;
    }

    /**
     * Callers pair this with setTransactionSuccessful and endTransaction; an end without the
     * success call rolls the work back.
     */
    public static void beginTransaction() {
        database.beginTransaction();
    }

    public static void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    /**
     * For example, "events" becomes "tmp_events".
     */
    public static String tempTableName(String table) {
        return "tmp_" + table;
    }

    /**
     * A table is valid only if its name is listed exactly in DatabaseSchema.TABLES.
     */
    static public boolean isValidTable(String table) {
        List<String> columns = Arrays.asList(DatabaseSchema.TABLES);
        return columns.contains(table);
    }

    /**
     * An empty table or where resets timestamps for the whole database; otherwise only the ones
     * for that table and where are reset.
     */
    public static void clearTableData(String table, String where) {
        if (StringUtils.isEmpty(table) || StringUtils.isEmpty(where)) {
            DatabaseSchema.resetTimestamps(database);
        } else {
            DatabaseSchema.resetTimestampsFor(database, table, where);
        }
    }

    /**
     * A null whereClause updates every row; the clause cannot carry bound arguments here.
     */
    public static int updateWhere(String table, ContentValues values, String whereClause) {
        return database.update(table, values, whereClause, null);
    }

   public static int updateWhereArgs(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public static long insertRow(String table, ContentValues values) {
        return database.insert(table, null, values);
    }

    /**
     * Passing null for both the column and the value takes the delete-all path in deleteRows.
     */
    public static void deleteAllRows(String table) {
        deleteRows(table, null, null);
    }

   /**
    * A null whereClause removes every row and ignores whereArgs.
    */
   public static void deleteWhere(String table, String whereClause, String[] whereArgs) {
        if(whereClause==null) {
            database.rawExecSQL("DELETE FROM " + table);
        }else{
            database.delete(table, whereClause, whereArgs);

        }
    }

    public static void endTransaction() {
        database.endTransaction();
    }

    /**
     * Reaches the update-all case through a null whereClause.
     */
    public static int updateAll(String table, ContentValues values) {
        return updateWhere(table, values, null);
    }

    public static int countRows(String table) {
        return countWhere(table, null, null);
    }

    /**
     * Returns the first row in the given order, or an empty DbRow.
     */
    public static DbRow findRowOrdered(String table, String orderPageFirst) {
        return findRow(table, null, null, orderPageFirst);
    }

    /**
     * Returns an empty DbRow when the database is null or nothing matches.
     */
    public static DbRow queryFirstMatching(String table, String selection, String[] selectionArgs) {
        DbRow dbRow = new DbRow();

        if(database == null){
            return dbRow;
        }

        Cursor c = database.query(table, null, selection, selectionArgs, null, null, null);
        if (c.moveToFirst()) {
            dbRow = new DbRow(c);
        }
        c.close();

        return dbRow;
    }

    /**
     * Returns every matching row as a DbRow, or an empty list when the database is null.
     */
    public static List<DbRow> queryAllMatching(String table, String selection, String[] selectionArgs) {
        List<DbRow> results = new ArrayList<>();

        if (database == null) {
            return results;
        }

        Cursor c = database.query(table, null, selection, selectionArgs, null, null, null);
        if (c.moveToFirst()) {
            do {
                results.add(new DbRow(c));
            } while (c.moveToNext());
        }
        c.close();

        return results;
    }

    public static DbRow findFirst(String table, String where, String objectid) {
        return findRow(table, where, objectid, null);
    }

    /**
     * Any exception while querying is printed and swallowed, so callers get an empty DbRow; the
     * cursor is closed on both paths.
     */
    public static DbRow findRow(String table, String where, String value, String orderPageFirst) {
        DbRow dbRow = new DbRow();

        if (database == null) {
            return dbRow;
        }

        String query = String.format("SELECT * FROM %s", table);

        if (where != null) {
            query += String.format(" WHERE %s = ?", where);
        }

        if (orderPageFirst != null) {
            query += String.format(" ORDER BY %s", orderPageFirst);
        }

        Cursor c = null;
        try {
            String[] selectionArgs = (value == null) ? null : new String[] { value };
            c = database.rawQuery(query, selectionArgs);
            if (c.moveToFirst()) {
                dbRow = new DbRow(c);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();

            if (c != null)
                c.close();
        }

        return dbRow;
    }

    public static DbRow findFirstRow(String table) {
        return findRow(table, null, null, null);
    }

    /**
     * Counts the rows that match a selection with several bound values, with no grouping.
     */
    public static int queryMatching(String table, String where, String[] whereValues) {
        return countQuery(table, where, whereValues, null);
    }

    public static List<DbRow> queryAllRows(String table) {
        return queryWhereEquals(table, null, null);
    }

    /**
     * With groupBy set, the count is the number of groups rather than rows.
     */
    public static int countQuery(String table, String selection, String[] selectionArgs, String groupBy) {
        Cursor cursor = database.query(table, null, selection, selectionArgs, groupBy, null, null);
        if (cursor == null)
            return 0;

        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    public static List<DbRow> queryWhereEquals(String table, String where, String value) {
        return queryWhereEqualsOrdered(table, where, value, null);
    }

    /**
     * Always runs as a DISTINCT query over every column.
     */
    public static List<DbRow> queryRows(String table, String selection, String[] selectionArgs, String orderBy) {
        return queryFull(true, table, null, selection, selectionArgs, null, null, orderBy, null);
    }

    /**
     * Passes all arguments straight to the database's full query; returns an empty list when the
     * database is null.
     */
    public static List<DbRow> queryFull(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
                                        String groupBy, String having, String orderBy, String limit) {

        List<DbRow> results = new ArrayList<>();

        if(database == null){
            return results;
        }

        Cursor cursor = database.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

        if (cursor.moveToFirst()) {
            do {
                results.add(new DbRow(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return results;
    }

    /**
     * The methods from here on are thin aliases; each forwards unchanged to one of the helpers
     * above.
     */
    public static int update(String table, ContentValues values, String whereClause) {
        return updateWhere(table, values, whereClause);
    }

    public static int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return updateWhereArgs(table, values, whereClause, whereArgs);
    }

    public static long insert(String table, ContentValues values) {
        return insertRow(table, values);
    }

    public static void delete(String table, String where, String value) {
        deleteRows(table, where, value);
    }

    public static DbRow getRow(String table, String where, String value) {
        return findFirst(table, where, value);
    }

    public static DbRow getFirstRecord(String table, String where, String value) {
        return findFirst(table, where, value);
    }

    public static DbRow getFirstRow(String table, String where, String value) {
        return findFirst(table, where, value);
    }

    public static DbRow getFirstObject(String table, String where, String value) {
        return findFirst(table, where, value);
    }

    /** The first row of {@code table} matching the where clause with its arguments, or an empty row. */
    public static DbRow getFirstObject(String table, String where, String[] selectionArgs) {
        // The where string is placed in the SQL as written, and LIMIT 1 returns at most one row.
        List<DbRow> rows = queryRaw("SELECT * FROM " + table + " WHERE " + where + " LIMIT 1", selectionArgs);
        return rows.isEmpty() ? new DbRow() : rows.get(0);
    }

    public static DbRow findOne(String table, String where, String value) {
        return findFirst(table, where, value);
    }

    public static List<DbRow> findAll(String table, String where, String value) {
        return queryWhereEquals(table, where, value);
    }

    public static List<DbRow> getRows(String table, String where, String value) {
        return queryWhereEquals(table, where, value);
    }

    public static List<DbRow> getRows(String table, String where, String value, String orderBy) {
        return queryWhereEqualsOrdered(table, where, value, orderBy);
    }

    public static int countMatching(String table, String selection, String[] selectionArgs) {
        return queryMatching(table, selection, selectionArgs);
    }

    public static int count(String table, String where, String value) {
        return countWhere(table, where, value);
    }

    public static int getCount(String table) {
        return countRows(table);
    }

    public static List<DbRow> rawQuery(String query) {
        return rawQueryList(query);
    }

    public static List<DbRow> query(String query) {
        return rawQueryList(query);
    }

    public static List<DbRow> getList(String query) {
        return rawQueryList(query);
    }

    public static String getTempTableName(String table) {
        return tempTableName(table);
    }

    // a temporary copy of a known table's columns, to fill before it replaces the table's rows
    public static boolean createTempTable(String table) {
        // Unknown tables return false without touching the database.
        if (!isValidTable(table))
            return false;
        // "WHERE 0" copies the column layout with no rows; if the temp table already exists, it is
        // left as it is and true is still returned.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + tempTableName(table) + " AS SELECT * FROM " + table + " WHERE 0");
        return true;
    }

    // texts come in the chosen language: the next sync of the app and the event loads everything again
    public static void onLanguageChanged(String appId, String eventId) {
        // The app id goes in as the table and the event id as the where; if either is empty,
        // clearTableData resets timestamps for the whole database.
        clearTableData(appId, eventId);
    }

    /**
     * Forwards to deleteRows, so a null where or value deletes every row.
     */
    public static void deleteWhere(String table, String where, String value) {
        deleteRows(table, where, value);
    }
}
