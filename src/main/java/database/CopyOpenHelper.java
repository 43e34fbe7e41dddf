/*
 * Wraps another OpenHelper and, before the first writable open, replaces the database file from a
 * packaged copy when the file is missing or its version differs from the expected one. The copy
 * goes to a temporary file in the cache directory and is then renamed into place. All later calls
 * go straight to the delegate.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import dbhelper.OpenHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Before the first open, copies the packaged database (an asset path, else a file) into place when
 * the database is missing or has another version, then opens it through the delegate.
 */
public final class CopyOpenHelper implements OpenHelper {
    private final Context context;
    private final String assetPath;
    private final File file;
    private final int version;
    private final OpenHelper delegate;
    /**
     * The check runs once per instance; synchronized on getWritableDatabase keeps two first calls
     * from both copying.
     */
    private boolean verified;

    public CopyOpenHelper(Context context, String assetPath, File file, int version, OpenHelper delegate) {
        this.context = context;
        this.assetPath = assetPath;
        this.file = file;
        this.version = version;
        this.delegate = delegate;
    }

    @Override
    public String getDatabaseName() {
        return delegate.getDatabaseName();
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        if (!verified) {
            File target = context.getDatabasePath(getDatabaseName());
            // A version that differs in either direction, higher or lower, causes the copy.
            if (!target.exists() || readVersion(target) != version) {
                copy(target);
            }
            // This line is reached only if the copy succeeded; a copy that throws leaves verified
            // false, so the next call tries again.
            verified = true;
        }
        return delegate.getWritableDatabase();
    }

    private static int readVersion(File target) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(target.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return db.getVersion();
        } finally {
            db.close();
        }
    }

    // Written to a temporary file first, so a failed copy never leaves a half database in place.
    private void copy(File target) {
        File temp = new File(context.getCacheDir(), getDatabaseName() + ".tmp");
        // mkdirs creates the databases directory, which may not exist yet on a first run.
        target.getParentFile().mkdirs();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetPath != null ? context.getAssets().open(assetPath) : new FileInputStream(file);
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // The IOException is wrapped unchecked because getWritableDatabase declares no checked
            // exceptions.
            throw new RuntimeException("Unable to copy database file.", e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // If the rename fails, the target is left as it was and the temporary file stays in the
        // cache directory.
        if (!temp.renameTo(target)) {
            throw new RuntimeException("Failed to move the copied database to " + target);
        }
    }
}
