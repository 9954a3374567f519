/*
 * Wraps one SQLite file of localizations, named with AppConfig.suffix, behind a single
 * process-wide instance from getInstance. On first construction, a database bundled in the app
 * assets is copied into place if the file is missing. getDatabase keeps its own lazily opened
 * read-write handle, which queries, updateOrInsert and the transaction helpers all share. Callers
 * pair beginTransaction2, markSuccessful and endTransaction2, and SQLite commits only when the
 * mark comes before the end.
 */
package com.melvovio.app.utils.localization.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.melvovio.app.utils.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class LocalizationDatabase extends SQLiteOpenHelper {

	private static final String databaseName = "localization"+AppConfig.suffix+".db";
	private SQLiteDatabase database;
	private String databasePath;

	private static LocalizationDatabase instance;
	
	private LocalizationDatabase(Context context) {
		super(context, context.getDatabasePath(databaseName).getPath(), null, 1);
		this.databasePath = context.getDatabasePath(databaseName).getPath();
		try {
			ensureDatabase(context);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Opens the file through the helper once; the returned handle is not kept, and getDatabase
		// opens its own.
		getWritableDatabase();
	}

	private void copyFromAssets(Context context) throws IOException {
		InputStream input = context.getAssets().open("localizations/tc_localizations.db");
		SQLiteDatabase db = getReadableDatabase();
		String nameOfDb = db.getPath();
		db.close();
		OutputStream output = new FileOutputStream(nameOfDb);
		byte[] buffer = new byte[1024];
		int length;
		while ((length = input.read(buffer)) > 0) {
			output.write(buffer, 0, length);
		}
		output.flush();
		output.close();
		input.close();
	}

	private void ensureDatabase(Context context) {
		if (!databaseExists(context)) {
			// Opening an empty database first creates the databases directory and file, so
			// copyFromAssets has a path to overwrite.
			getReadableDatabase();
			try {
				copyFromAssets(context);
				database = SQLiteDatabase.openDatabase(context.getDatabasePath(databaseName).getPath(), null, 0);
			} catch (IOException e) {
				// An Error is not an Exception, so the constructor's catch does not stop it and
				// construction fails.
				throw new Error("Error copying database");
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	private boolean databaseExists(Context context) {
		boolean isDBInstalled = false;
		try {
			String dbPath = context.getDatabasePath(databaseName).getPath();
			File file = new File(dbPath);
			isDBInstalled = file.exists();
		} catch (SQLiteException e) {
		}
		return isDBInstalled;
	}

	/**
	 * The context is used only by the first call; synchronized keeps concurrent first calls from
	 * building two instances.
	 */
	public synchronized static LocalizationDatabase getInstance(Context context) {
		if (instance == null)
			instance = new LocalizationDatabase(context);
		return instance;
	}

	/**
	 * Insert runs only when update changed zero rows, so a key with no matching row is added and
	 * an existing one is overwritten.
	 */
	public void updateOrInsert(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
		if (getDatabase().update(tableName, values, whereClause, whereArgs) == 0) {
			getDatabase().insert(tableName, null, values);
		}
	}

	public void markSuccessful() {
		getDatabase().setTransactionSuccessful();
	}

	public Cursor queryRaw(String statement,String[] args) {
		return getDatabase().rawQuery(statement,args);
	}

	public SQLiteDatabase getDatabase() {
		if (database == null) {
			database = SQLiteDatabase.openDatabase(databasePath, null, 0);
		}
		return database;
	}

	public void endTransaction2() {
		getDatabase().endTransaction();
	}

	public void beginTransaction2() {
		getDatabase().beginTransaction();
	}
}
