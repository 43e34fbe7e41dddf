/*
 * Pools query objects keyed by the length of their argument arrays. acquire reuses the smallest
 * pooled object that fits, or makes a new one. Callers bind values by 1-based index, bindTo copies
 * the first count values onto a platform program, and release clears the values and pools the
 * object. Once released, the object belongs to the pool and must not be used.
 */
package database;

import android.database.sqlite.SQLiteProgram;

import java.util.Arrays;
import java.util.TreeMap;

/**
 * A query with its arguments, taken from a small pool by argument count and given back by
 * release().
 */
public final class Query {
    private static final TreeMap<Integer, Query> POOL = new TreeMap<>();

    public String sql;
    public String[] args;
    public int count;

    public static Query acquire(int count, String sql) {
        Query query;
        synchronized (POOL) {
            // ceilingKey picks the smallest length at or above count: with pooled lengths 4 and
            // 10, acquire(5) takes the length-10 query and binds only its first 5 slots.
            Integer key = POOL.ceilingKey(count);
            query = key != null ? POOL.remove(key) : new Query();
        }
        if (query.args == null || query.args.length < count) {
            query.args = new String[count];
        }
        query.sql = sql;
        query.count = count;
        return query;
    }

    public final void bindNull(int index) {
        args[index - 1] = null;
    }

    public final void bindString(int index, String value) {
        args[index - 1] = value;
    }

    final void bindTo(SQLiteProgram program) {
        for (int i = 1; i <= count; i++) {
            if (args[i - 1] == null) {
                program.bindNull(i);
            } else {
                program.bindString(i, args[i - 1]);
            }
        }
    }

    public final void release() {
        Arrays.fill(args, null);
        synchronized (POOL) {
            if (POOL.size() < 15) {
                // The key is the array length, so releasing a second query of the same length
                // replaces the pooled one.
                POOL.put(args.length, this);
            }
        }
    }
}
