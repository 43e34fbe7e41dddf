/*
 * getColumnIndex gives -1 for an unknown name, which triggers the backtick retry; a second -1
 * means the column is missing.
 */
package util;

import android.database.Cursor;

/**
 * Cursor helper: finds a column by its name, or by the name in backticks; -1 when absent.
 */
public final class CursorUtil {

    public static int getColumnIndex(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        return index >= 0 ? index : cursor.getColumnIndex("`" + name + "`");
    }
}
