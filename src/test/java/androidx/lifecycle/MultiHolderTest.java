/*
 * Runs MultiHolder under Robolectric in four set-ups. It uses an in-memory database for
 * SystemIdInfo rows and a single-thread service for ordered background tasks. It also uses a
 * lifecycle owner for queued event dispatch, and a packaged file plus a helper factory for copying
 * on first open.
 */
package androidx.lifecycle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import database.Database;
import dbhelper.OpenHelper;
import dbhelper.OpenHelperConfig;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import systemid.SystemIdRecord;
import tasks.MainExecutor;

// The library roles of MultiHolder: SystemIdInfo store, task executor, lifecycle dispatcher, copy helper factory.
@RunWith(RobolectricTestRunner.class)
public class MultiHolderTest {
    /**
     * JUnit builds a new instance for each test, and SQLiteDatabase.create(null) makes an
     * in-memory database, so each test starts empty and the After method closes that test's
     * database.
     */
    private final MultiHolder store = new MultiHolder(new Database(SQLiteDatabase.create(null)));

    @After
    public void close() {
        ((Database) store.a).db.close();
    }

    @Test
    public void systemIdStoreInsertsFindsAndDeletes() {
        store.insertSystemIdInfo(new SystemIdRecord("w1", 7));
        // The second insert for w1 replaces the first, so the lookup reads 8, not 7.
        store.insertSystemIdInfo(new SystemIdRecord("w1", 8));
        store.insertSystemIdInfo(new SystemIdRecord("w2", 9));
        assertEquals(8, store.getSystemIdInfo("w1").systemId);
        store.removeSystemIdInfo("w1");
        assertNull(store.getSystemIdInfo("w1"));
        // Deleting w1 leaves w2 in place, so the delete touches only the bound id.
        assertEquals("w2", store.getSystemIdInfo("w2").workSpecId);
    }

    @Test
    public void nullIdIsBoundAsNullAndMatchesNoRow() {
        store.insertSystemIdInfo(new SystemIdRecord(null, 3));
        store.insertSystemIdInfo(new SystemIdRecord("a", 1));
        // In SQL, = NULL never matches, so the stored null row is not found and the following
        // delete removes nothing; the count stays 1.
        assertNull(store.getSystemIdInfo(null));
        store.removeSystemIdInfo(null);
        Cursor cursor = ((Database) store.a).db.rawQuery("SELECT count(*) FROM SystemIdInfo WHERE work_spec_id IS NULL", null);
        cursor.moveToFirst();
        assertEquals(1, cursor.getInt(0));
        cursor.close();
    }

    @Test
    public void taskExecutorRunsInOrderOnServiceAndMainLooper() throws Exception {
        ExecutorService service = Executors.newSingleThreadExecutor();
        MultiHolder runner = new MultiHolder(service);
        List<String> ran = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(3);
        for (int i = 0; i < 3; i++) {
            String name = "bg" + i;
            // Each task records its name and whether it ran on the main looper; the latch waits
            // until all three have run.
            runner.executeOnTaskThread(() -> { ran.add(name + (Looper.myLooper() == Looper.getMainLooper())); done.countDown(); });
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        ((MainExecutor) runner.c).execute(() -> ran.add("main" + (Looper.myLooper() == Looper.getMainLooper())));
        // The posted main task has not run yet; it waits on the main looper until idle().
        assertEquals(3, ran.size());
        shadowOf(Looper.getMainLooper()).idle();
        // The three background tasks ran in submission order off the main looper, and the posted
        // task ran on it.
        assertEquals(Arrays.asList("bg0false", "bg1false", "bg2false", "maintrue"), ran);
        service.shutdown();
    }

    @Test
    public void lifecycleDispatcherAppliesEachEventOncePendingFirst() {
        MultiHolder dispatcher = new MultiHolder(new LifecycleOwner() {});
        List<LifecycleEvent> seen = new ArrayList<>();
        ((LifecycleRegistry) dispatcher.a).addObserver((owner, event) -> seen.add(event));
        dispatcher.postDispatchRunnable(LifecycleEvent.ON_CREATE);
        // The first event is held rather than dispatched at once.
        assertTrue(seen.isEmpty());
        dispatcher.postDispatchRunnable(LifecycleEvent.ON_START);
        // Posting ON_START applies the held ON_CREATE synchronously, while ON_START waits for the
        // main looper.
        assertEquals(Arrays.asList(LifecycleEvent.ON_CREATE), seen);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(LifecycleEvent.ON_CREATE, LifecycleEvent.ON_START), seen);
        // After both events have run, the registry's state is 2.
        assertEquals(2, ((LifecycleRegistry) dispatcher.a).state);
    }

    /**
     * A plain SQLiteOpenHelper built from the config; its empty create and upgrade hooks mean the
     * schema can come only from the copied file.
     */
    static class Helper extends SQLiteOpenHelper implements OpenHelper {
        Helper(OpenHelperConfig config) {
            super(config.context, config.name, null, config.callback.version);
        }

        @Override public void onCreate(SQLiteDatabase db) {}

        @Override public void onUpgrade(SQLiteDatabase db, int from, int to) {}
    }

    @Test
    public void copyOpenHelperCopiesPackagedDatabaseBeforeFirstUse() {
        Context context = RuntimeEnvironment.getApplication();
        File packaged = new File(context.getCacheDir(), "packaged.db");
        SQLiteDatabase source = SQLiteDatabase.openOrCreateDatabase(packaged, null);
        source.execSQL("CREATE TABLE t (v TEXT)");
        source.execSQL("INSERT INTO t VALUES ('copied')");
        // Version 2 matches the callback's version, so opening the copy runs no upgrade.
        source.setVersion(2);
        source.close();
        MultiHolder factory = new MultiHolder(6);
        factory.b = packaged;
        // The cast lets Helper's config constructor serve as OpenHelperFactory.create.
        factory.c = (dbhelper.OpenHelperFactory) Helper::new;
        OpenHelper helper = factory.create(new OpenHelperConfig(context, "work.db", new OpenHelper.Callback(2)));
        // Nothing exists at the database path after create, so the copy waits for the first open.
        assertFalse(context.getDatabasePath("work.db").exists());
        Cursor cursor = helper.getWritableDatabase().rawQuery("SELECT v FROM t", null);
        assertTrue(cursor.moveToFirst());
        // Reading the copied row shows that the packaged file was opened, not a fresh database.
        assertEquals("copied", cursor.getString(0));
        cursor.close();
    }
}
