/*
 * Checks several work pieces through their public calls: AppSetIdStore keeping, refreshing and
 * expiring a stored id and failing when preferences cannot be written, DelayedScheduler replacing
 * an earlier delay, ConstraintTrackingWorker following a watcher fed by StateTracker, SerialQueue
 * passing a failing task, and BoundedDispatcher draining its queue on one worker. Direct executors
 * and hand-driven loopers let results be checked at once.
 */
package workers;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import androidx.work.impl.workers.ConstraintTrackingWorker;
import appset.AppSetIdException;
import appset.AppSetIdStore;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.TaskCompletionSource;
import constraints.ConstraintWatcher;
import dispatch.BoundedDispatcher;
import executor.SerialQueue;
import futures.ResultFuture;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import model.WorkItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import scheduling.DelayedScheduler;
import tracking.StateTracker;
import work.RetryResult;

// The library kinds of WorkDispatcher, each started through the piece that queues it.
@RunWith(RobolectricTestRunner.class)
public class WorkDispatcherTest {
    private static final long DAY = 86_400_000L;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Runnable::run runs handed-over work on the calling thread, so results can be read right
     * after the call.
     */
    private final AppSetIdStore appSet = new AppSetIdStore(context, Runnable::run);

    private String appSetId() {
        return ((AppSetIdInfo) appSet.getAppSetIdInfo().getResult()).getId();
    }

    @Test
    public void appSetIdIsMadeReusedRefreshedAndReplacedAfterExpiry() {
        String id = appSetId();
        SharedPreferences prefs = context.getSharedPreferences("app_set_id_storage", 0);
        // 389 days back still counts as fresh: the same id returns and the stored time moves to
        // now.
        prefs.edit().putLong("app_set_id_last_used_time", System.currentTimeMillis() - 389 * DAY).commit();
        assertEquals(id, appSetId());
        assertTrue(prefs.getLong("app_set_id_last_used_time", 0) > System.currentTimeMillis() - DAY);
        // 391 days back counts as expired, so the limit lies between 389 and 391 days.
        prefs.edit().putLong("app_set_id_last_used_time", System.currentTimeMillis() - 391 * DAY).commit();
        assertNotEquals(id, appSetId());
    }

    @Test
    public void appSetIdFailsTaskWhenStoreCannotCommit() throws Exception {
        // A file where the preferences folder belongs makes every commit fail.
        File folder = new File(context.getDataDir(), "shared_prefs");
        folder.delete();
        // createNewFile returns false if anything is still at that path, so this confirms the file
        // has taken the folder's place.
        assertTrue(folder.createNewFile());
        TaskCompletionSource task = appSet.getAppSetIdInfo();
        // The failure must surface on the task as an AppSetIdException, not as a thrown exception.
        assertTrue(task.getException() instanceof AppSetIdException);
        assertNull(task.getResult());
    }

    @Test
    public void delayedSchedulerHandsWorkOverAfterLatestDelay() {
        List<String> scheduled = new ArrayList<>();
        DelayedScheduler delayed = new DelayedScheduler(item -> scheduled.add(item.id), new Handler(Looper.getMainLooper()));
        delayed.schedule(new WorkItem("a"), 1000);
        // The same id again must replace the 1000 ms delay: at 2000 ms nothing has run, and at
        // 3000 ms a single a appears.
        delayed.schedule(new WorkItem("a"), 3000);
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertTrue(scheduled.isEmpty());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("a"), scheduled);
    }

    @Test
    public void watchersSeeStateAndWorkerRetriesWhenConstraintsUnmet() throws Exception {
        StateTracker tracker = new StateTracker(Runnable::run);
        ConstraintWatcher watcher = new ConstraintWatcher() {
            @Override protected boolean isConstrained(Object state) { return !(Boolean) state; }
        };
        ConstraintTrackingWorker worker = new ConstraintTrackingWorker();
        watcher.workIds.add("w");
        watcher.callback = worker;
        tracker.addWatcher(watcher);
        ResultFuture delegate = new ResultFuture();
        ResultFuture result = worker.startWork(delegate, Runnable::run);
        tracker.setState(true);
        assertEquals(true, watcher.currentValue);
        assertFalse(worker.mAreConstraintsUnmet);
        tracker.setState(false);
        assertTrue(worker.mAreConstraintsUnmet);
        delegate.set("done");
        // The delegate finished normally, yet unmet constraints turn the outcome into a retry.
        assertTrue(result.get() instanceof RetryResult);
    }

    @Test
    public void workerTakesDelegateResultWhenConstraintsMet() throws Exception {
        ResultFuture delegate = new ResultFuture();
        ResultFuture result = new ConstraintTrackingWorker().startWork(delegate, Runnable::run);
        // The returned future stays pending until the delegate completes, then carries its value.
        assertFalse(result.isDone());
        delegate.set("done");
        assertEquals("done", result.get());
    }

    @Test
    public void serialQueueAdvancesAfterFailingTask() throws Exception {
        // One thread, so the two tasks cannot overlap and their order in ran is the queue's order.
        ExecutorService service = Executors.newSingleThreadExecutor();
        SerialQueue queue = new SerialQueue(service);
        List<Integer> ran = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(1);
        queue.execute(() -> { ran.add(1); throw new IllegalStateException("task fails"); });
        queue.execute(() -> { ran.add(2); done.countDown(); });
        // The timeout turns a stalled queue into a failure instead of a hang.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(1, 2), ran);
        service.shutdown();
    }

    @Test
    public void batchRunsQueuedTasksReportsFailureAndStopsWhenEmpty() {
        List<Runnable> workers = new ArrayList<>();
        // needsDispatch is always true and dispatch only collects the worker, so the test decides
        // when it runs; the limit is 1.
        BoundedDispatcher dispatcher = new BoundedDispatcher(new BoundedDispatcher.Delegate() {
            @Override public boolean needsDispatch() { return true; }
            @Override public void dispatch(BoundedDispatcher context, Runnable block) { workers.add(block); }
        }, 1);
        List<String> ran = new ArrayList<>();
        List<Throwable> reported = new ArrayList<>();
        RuntimeException failure = new RuntimeException("task fails");
        dispatcher.dispatch(() -> ran.add("a"));
        dispatcher.dispatch(() -> { throw failure; });
        dispatcher.dispatch(() -> ran.add("c"));
        // Three tasks under a limit of 1 start just one worker.
        assertEquals(1, workers.size());
        // The worker runs on this thread, so task exceptions reach this handler; finally restores
        // it.
        Thread.currentThread().setUncaughtExceptionHandler((thread, error) -> reported.add(error));
        try {
            workers.get(0).run();
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
        assertEquals(Arrays.asList("a", "c"), ran);
        // The failing task is reported once and the worker goes on to c.
        assertEquals(Arrays.asList(failure), reported);
        dispatcher.dispatch(() -> ran.add("d"));
        // Once the worker emptied the queue it stopped, so a new task starts a second worker.
        assertEquals(2, workers.size());
    }
}
