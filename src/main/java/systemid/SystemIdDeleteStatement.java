/*
 * Supplies the SQL for a shared SystemIdInfo delete keyed by work id; compiling and sharing the
 * statement happen in SharedStatement.
 */
package systemid;

import androidx.lifecycle.MultiHolder;

import database.Database;
import database.SharedStatement;

/**
 * Deletes the SystemIdInfo row of one work id.
 */
public final class SystemIdDeleteStatement extends SharedStatement {
    public final MultiHolder dao;
    public final int kind;

    public SystemIdDeleteStatement(MultiHolder dao, Database database, int kind) {
        super(database);
        this.dao = dao;
        this.kind = kind;
    }

    @Override
    protected String createQuery() {
        // The id is compared with =, so binding NULL matches no row and deletes nothing.
        return "DELETE FROM SystemIdInfo where work_spec_id=?";
    }
}
