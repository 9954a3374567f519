package net.sqlcipher;

import android.database.CursorWrapper;

/**
 * Stand-in for SQLCipher's net.sqlcipher.Cursor (SQLCipher needs its native library, which no JVM
 * build has): a cursor of the plain android.database.sqlite database underneath.
 */
public class Cursor extends CursorWrapper {

    public Cursor(android.database.Cursor cursor) {
        super(cursor);
    }
}
