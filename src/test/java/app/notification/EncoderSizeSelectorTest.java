/*
 * Drives EncoderSizeSelector against an in-memory SQLite database under Robolectric. The ping
 * helper sets two global settings and then builds a selector around a provider that holds the
 * shared zzg settings and the value 5. zza_3 must then write exactly one offline_pings row, count
 * it in ping_statistics, and store a payload that the test reads back field by field. A second
 * case shows that the skip flag on zzg keeps the table from being created. A third shows that the
 * other constructor's zza hands its stored IOException to the listener's j callback.
 */
package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

import com.google.android.gms.ads.internal.util.zzg;
import com.google.android.gms.internal.ads.co1;
import com.google.android.gms.internal.ads.dk0;
import com.google.android.gms.internal.ads.fe;
import com.google.android.gms.internal.ads.gk0;
import com.google.android.gms.internal.ads.rr1;
import com.google.android.gms.internal.ads.tn1;
import com.google.android.gms.internal.ads.u1_2;
import com.google.android.gms.internal.ads.un1;
import com.google.android.gms.internal.ads.zd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EncoderSizeSelectorTest {
    /**
     * JUnit creates a new instance for each test, so each test gets a fresh empty in-memory
     * database and row counts start at zero.
     */
    private final SQLiteDatabase db = SQLiteDatabase.create(null);
    private final zzg settings = new zzg();

    private EncoderSizeSelector ping() {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        // The payload assertions below depend on these two values: airplane mode set to 1 and
        // Wi-Fi set to 0.
        Settings.Global.putInt(resolver, "airplane_mode_on", 1);
        Settings.Global.putInt(resolver, "wifi_on", 0);
        gk0 provider = new gk0(context, settings, new dk0(), 5);
        return new EncoderSizeSelector(new u1_2(provider), true, new ArrayList<>(Arrays.asList("a")), new zd(), new fe());
    }

    @Test
    public void pingWritesOneRowFromTheProviderState() throws IOException {
        assertNull(ping().zza_3(db));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "offline_pings"));
        assertEquals(1, DatabaseUtils.longForQuery(db,
                "SELECT value FROM ping_statistics WHERE name = ?", new String[]{"enabled_pings"}));
        try (Cursor row = db.rawQuery("SELECT payload FROM offline_pings", null)) {
            row.moveToFirst();
            // DataInputStream must read each field in the exact order and width it was written;
            // the skipped network type and count still consume their four bytes each.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(row.getBlob(0)));
            assertEquals(1, in.readInt());
            assertEquals("a", in.readUTF());
            assertEquals(2, in.readInt()); // airplane mode on
            in.readInt(); // network type
            in.readInt(); // count
            assertEquals(5, in.readInt()); // provider flags
            assertEquals(2, in.readInt()); // enabled
            assertEquals(1, in.readInt()); // wifi off
        }
    }

    @Test
    public void pingIsSkippedWhenTheSettingsSaySo() {
        settings.skipPings = true;
        ping().zza_3(db);
        // Querying sqlite_master by name checks that the table was never created, which is
        // stronger than checking that it is empty.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "sqlite_master", "name = ?", new String[]{"offline_pings"}));
    }

    @Test
    public void loadEventHandsTheErrorToTheListener() {
        IOException error = new IOException("load");
        IOException[] got = new IOException[1];
        new EncoderSizeSelector(new tn1(), new rr1(), new co1(), error, false).zza(new un1() {
            @Override public void h(int limit) { }
            @Override public void j(IOException e) { got[0] = e; }
        });
        assertSame(error, got[0]);
    }
}
