/*
 * Inserts one entity at a time through a shared insert statement that subclasses fill with the
 * entity's values.
 */
package database;

import sqlframework.DbStatement;

/**
 * Inserts one entity through the shared insert statement.
 */
public abstract class InsertionAdapter<T> extends SharedStatement {

    public InsertionAdapter(Database database) {
        super(database);
    }

    /**
     * Subclasses write the entity's values into the statement's parameters.
     */
    protected abstract void bind(DbStatement statement, T entity);

    public final void insert(T entity) {
        DbStatement statement = acquire();
        try {
            bind(statement, entity);
            statement.executeInsert();
        } finally {
            // The statement is released even if binding or the insert throws, so the shared
            // statement is never left held.
            release(statement);
        }
    }
}
