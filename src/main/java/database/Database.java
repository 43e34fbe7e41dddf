/*
 * Wraps one SQLiteDatabase for the work store, exposing transactions, compiled statements and
 * queries whose arguments are bound by a Query object.
 */
package database;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import sqlframework.DbStatement;

/**
 * The work store over one platform database; opening it creates the SystemIdInfo table when
 * missing.
 */
public final class Database {
    public final SQLiteDatabase db;

    public Database(SQLiteDatabase db) {
        this.db = db;
        // IF NOT EXISTS makes this a no-op when the table is already there, so every construction
        // can run it.
        db.execSQL("CREATE TABLE IF NOT EXISTS SystemIdInfo (work_spec_id TEXT PRIMARY KEY, system_id INTEGER)");
    }

    public final void checkAccess() {
        if (!db.isOpen()) {
            throw new IllegalStateException("Cannot access a closed database");
        }
    }

    /**
     * The calls go in the order begin, setTransactionSuccessful, end; ending without
     * setTransactionSuccessful rolls the transaction back.
     */
    public final void beginTransaction() {
        db.beginTransaction();
    }

    public final void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public final void endTransaction() {
        db.endTransaction();
    }

    public final DbStatement compileStatement(String sql) {
        return new DbStatement(db.compileStatement(sql));
    }

    // The query's arguments are bound when the platform builds the cursor, so null stays NULL.
    public final Cursor query(final Query query) {
        return db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver, String table,
                                    SQLiteQuery program) {
                // Binding happens inside the factory, before the cursor exists, which is why the
                // selection-args parameter below is null.
                query.bindTo(program);
                return new SQLiteCursor(driver, table, program);
            }
        }, query.sql, null, null);
    }
}
