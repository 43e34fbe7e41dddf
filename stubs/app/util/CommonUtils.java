// Stand-in for the Google Mobile Ads SDK's offline ping table helpers.
package app.util;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public final class CommonUtils {
    private CommonUtils() {
    }

    private static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS offline_pings (timestamp INTEGER, payload BLOB)");
        db.execSQL("CREATE TABLE IF NOT EXISTS ping_statistics (name TEXT PRIMARY KEY, value INTEGER NOT NULL)");
    }

    /** Adds one to the enabled or disabled ping counter, or sets it back to 0 when increment is false. */
    public static void updateStatistics(SQLiteDatabase db, boolean enabled, boolean increment) {
        createTables(db);
        String name = enabled ? "enabled_pings" : "disabled_pings";
        db.execSQL("INSERT OR IGNORE INTO ping_statistics (name, value) VALUES (?, 0)", new Object[]{name});
        if (increment) {
            db.execSQL("UPDATE ping_statistics SET value = value + 1 WHERE name = ?", new Object[]{name});
        } else {
            db.execSQL("UPDATE ping_statistics SET value = 0 WHERE name = ?", new Object[]{name});
        }
    }

    public static long insertRecord(SQLiteDatabase db, long timestamp, byte[] payload) {
        createTables(db);
        ContentValues values = new ContentValues();
        values.put("timestamp", timestamp);
        values.put("payload", payload);
        return db.insert("offline_pings", null, values);
    }
}
