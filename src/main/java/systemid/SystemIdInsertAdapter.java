package systemid;

import androidx.lifecycle.k_2;

import database.Database;
import database.InsertionAdapter;

import sqlframework.DbStatement;

/**
 * Inserts or replaces a SystemIdInfo row; a null work id is bound as NULL.
 */
public final class SystemIdInsertAdapter extends InsertionAdapter<SystemIdRecord> {
    public final k_2 dao;
    public final int kind;

    public SystemIdInsertAdapter(k_2 dao, Database database, int kind) {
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
        if (record.workSpecId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, record.workSpecId);
        }
        statement.bindLong(2, record.systemId);
    }
}
