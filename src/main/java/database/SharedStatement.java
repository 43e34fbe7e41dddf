/*
 * Hands one lazily compiled statement to one caller at a time, and each acquire made while it is
 * taken compiles a new statement. release frees the shared statement only when given that exact
 * instance; any other instance leaves the flag set.
 */
package database;

import sqlframework.DbStatement;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One compiled statement shared by its callers: a caller that finds it in use gets a fresh one.
 */
public abstract class SharedStatement {
    public final Database database;
    private final AtomicBoolean inUse = new AtomicBoolean();
    private DbStatement statement;

    public SharedStatement(Database database) {
        this.database = database;
    }

    protected abstract String createQuery();

    public DbStatement acquire() {
        database.checkAccess();
        // compareAndSet lets exactly one caller claim the shared statement without taking a lock.
        if (!inUse.compareAndSet(false, true)) {
            return database.compileStatement(createQuery());
        }
        if (statement == null) {
            statement = database.compileStatement(createQuery());
        }
        return statement;
    }

    public void release(DbStatement released) {
        if (released == statement) {
            inUse.set(false);
        }
    }
}
