/*
 * Lets callers open a named writable database without fixing the helper class; Callback carries
 * the schema version, which the test's helper hands to SQLiteOpenHelper.
 */
package dbhelper;

import android.database.sqlite.SQLiteDatabase;

/**
 * Opens one named database; the platform's SQLiteOpenHelper already has these two methods.
 */
public interface OpenHelper {

    String getDatabaseName();

    SQLiteDatabase getWritableDatabase();

    /**
     * What the opened database must be: its schema version.
     */
    class Callback {
        public final int version;

        public Callback(int version) {
            this.version = version;
        }
    }
}
