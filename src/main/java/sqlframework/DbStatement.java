/*
 * Thin wrapper that forwards binds and runs to one SQLiteStatement. Indexes are 1-based, and the
 * statement can run again with its earlier bindings.
 */
package sqlframework;

import android.database.sqlite.SQLiteStatement;

/**
 * A compiled statement of the platform database; bindings stay until rebound.
 */
public final class DbStatement {
    public final SQLiteStatement statement;

    public DbStatement(SQLiteStatement statement) {
        this.statement = statement;
    }

    public final void bindNull(int index) {
        statement.bindNull(index);
    }

    public final void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public final void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public final void execute() {
        statement.execute();
    }

    public final long executeInsert() {
        // The platform returns the new row id, or -1 when nothing was inserted.
        return statement.executeInsert();
    }
}
