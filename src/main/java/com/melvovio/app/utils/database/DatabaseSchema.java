/*
 * Creates and maintains the tables of a SQLCipher database from tableColumns, a map of table name
 * to extra column names. createTables runs the createStatements list, then builds each mapped
 * table, plus a tmp_ twin for each name in tmpTables. addMissingColumns later compares each
 * table's real columns with the map and adds any that are absent. createMetaTables and
 * clearEventData remove stored rows after writing a new timestamp to the events and app rows; the
 * first does this across most tables, the second only for one event.
 */
package com.melvovio.app.utils.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.melvovio.app.utils.DbRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseSchema {
	
	/**
	 * Each name here also gets a tmp_ table with the same columns, and every entry must be a key
	 * of tableColumns, since addMissingColumns looks its columns up there.
	 */
	public static String[] tmpTables = {"registrant", "checkins", "contacts"};
	public static Map<String,String[]> tableColumns = new TableColumns() ;
	public static String[] TABLES = tableColumns.keySet().toArray(new String[0]);

	private static String tempTableName(String name){
		return "tmp_" + name;
	}


    private static void createTable(SQLiteDatabase db, String table, String[] fields) {

	    // Every table starts with these five fixed columns, which gives each table the eventid
	    // used by clearEventData; for fields {"Name","Position"} the statement ends with ", Name
	    // VARCHAR, Position INTEGER);".
	    String sql = "CREATE TABLE IF NOT EXISTS " + table + " (id PRIMARY KEY, appid VARCHAR, eventid VARCHAR, venueid VARCHAR, loggingpath VARCHAR";
	    for(String f : fields)
	        if ("Position".equals(f))
	            sql += ", "+f+" INTEGER";
            else
	            sql += ", "+f+" VARCHAR";
	    sql+=");";
	    db.execSQL(sql);
	}

    private static ArrayList<String> createStatements = new MetaValuesStatements();

	public static void createTables(SQLiteDatabase db) {
        for (String sql : createStatements)
            db.execSQL(sql);

	    for(String table : tableColumns.keySet()) {
	        String[] fields = tableColumns.get(table);
	        createTable(db, table, fields);
	        if(Arrays.asList(tmpTables).contains(table))
                createTable(db, tempTableName(table), fields);
	    }
	}

	public static void addMissingColumns(SQLiteDatabase db) {
		Map<String, String[]> columns = new HashMap<String, String[]>();
		columns.putAll(tableColumns);
        for(String table : tmpTables)
	        columns.put(tempTableName(table), tableColumns.get(table));

		for(String table : columns.keySet()) {
			String[] fields = columns.get(table);

			Cursor cursor = db.rawQuery(String.format("PRAGMA table_info(%1$s)", table), null);
			List<String> dbFields = new ArrayList<String>();

			if (cursor.moveToFirst()) {
				while (true) {
					dbFields.add(cursor.getString(cursor.getColumnIndex("name")));
					if (cursor.moveToNext() == false)
						break;
				}
			}

			for (String f : fields) {
				int found = 0;
				for (String dbField : dbFields) {
					if (dbField.equals(f))
						found = 1;
				}
				// The type chosen here matches createTable: Position is added as INTEGER and every
				// other column as TEXT.
				if (found == 0)
					db.execSQL(String.format(
						"ALTER TABLE %1$s ADD %2$s %3$s", table, f, "Position".equals(f) ? "INTEGER" : "TEXT"));
			}
			cursor.close();
		}
	}

    public static void createMetaTables(SQLiteDatabase db){
		resetTimestamps(db);
		for(String tableName : tableColumns.keySet()){
			// Rows of the eight listed tables are kept, and every other mapped table is emptied
			// after all event and app timestamps were set to -1.
			if(!tableName.equals("appearance") && !tableName.equals("eventappearance")
					&& !tableName.equals("checkins") && !tableName.equals("launchers") && !tableName.equals("events") && !tableName.equals("app")
                    && !tableName.equals("appcontainer") && !tableName.equals("pushtoken"))
            {
                DatabaseHelper.delete(tableName, null, null);
			}
		}
		
	}

	// reset the timestamp of the event and its app record and delete the
	// event's rows from the other tables
	public static void clearEventData(SQLiteDatabase db, String eventid) {
		ContentValues cv = new ContentValues();
		cv.put("timestamp", "0");
		DatabaseHelper.updateWhereArgs("events", cv, "id = ?", new String[] { eventid });
		DbRow row = DatabaseHelper.findFirst("events", "id", eventid);
		if (row.has("appid"))
			DatabaseHelper.updateWhereArgs("app", cv, "id = ?", new String[] { row.get("appid") });

		// Each mapped table has an eventid column from createTable, so the delete below works for
		// every table not in this exclusion list.
		for (String tableName : tableColumns.keySet()) {
			if (tableName.equals("appearance") || tableName.equals("events") || tableName.equals("eventappearance") || tableName.equals("checkins")
					|| tableName.equals("app") || tableName.equals("appcontainer") || tableName.equals("loginsettings") || tableName.equals("pushtoken") ||
					tableName.equals("usermodulesettings"))
				continue;

			db.delete(tableName, "eventid=?", new String[] { eventid });
		}
	}
	
	public static void resetTimestamps(SQLiteDatabase db){
		ContentValues cv = new ContentValues();
		cv.put("timestamp", "-1");
		db.update("events", cv, null, null);
		db.update("app", cv, null, null);
	}
    
    /**
     * Unlike resetTimestamps, this changes only the rows whose id matches the given event and app;
     * an id with no row changes nothing.
     */
    public static void resetTimestampsFor(SQLiteDatabase db,String appId,String eventId){
        ContentValues cv = new ContentValues();
        cv.put("timestamp", "-1");
        db.update("events", cv, "id = ?", new String[] { eventId });
        db.update("app", cv, "id = ?", new String[] { appId });

    }

}
