/*
 * Gives InsertionAdapter its insert SQL and per-record binding. With OR REPLACE, a row that would
 * break a uniqueness constraint replaces the old row, as the test's second w1 insert shows.
 */
package systemid;

import androidx.lifecycle.MultiHolder;

import database.Database;
import database.InsertionAdapter;

import sqlframework.DbStatement;

/**
 * Inserts or replaces a SystemIdInfo row; a null work id is bound as NULL.
 */
public final class SystemIdInsertAdapter extends InsertionAdapter<SystemIdRecord> {
    public final MultiHolder dao;
    public final int kind;

    public SystemIdInsertAdapter(MultiHolder dao, Database database, int kind) {
        super(database);
        this.dao = dao;
        this.kind = kind;
    }

    @Override
    protected String createQuery() {
        return "INSERT OR REPLACE INTO `SystemIdInfo` (`work_spec_id`,`system_id`) VALUES (?,?)";
    }

    @Override
    protected void bind(DbStatement statement, SystemIdRecord record) {
        // SQLiteStatement.bindString rejects null, so a null id has to go through bindNull.
        if (record.workSpecId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, record.workSpecId);
        }
        // Placeholder order matches the column list: 1 is work_spec_id, 2 is system_id.
        statement.bindLong(2, record.systemId);
    }
}
