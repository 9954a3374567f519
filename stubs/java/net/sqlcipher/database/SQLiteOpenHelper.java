package net.sqlcipher.database;

/**
 * Provisional (issue 5) stand-in for SQLCipher's SQLiteOpenHelper: only the type, so that code
 * naming DatabaseHelper compiles; issue 3 writes the SQLCipher stand-in with its members.
 */
public abstract class SQLiteOpenHelper {
}
