/*
 * Keeps one pending handler callback per work id. Scheduling an id again cancels the earlier
 * callback first, so only the latest delay counts.
 */
package scheduling;

import android.os.Handler;

import model.WorkItem;

import java.util.HashMap;

import workers.WorkDispatcher;

/**
 * Hands work to the scheduler after a delay; scheduling the same work again replaces the earlier
 * wait.
 */
public final class DelayedScheduler {
    public static final String TAG = "DelayedScheduler";

    public interface Scheduler {
        void schedule(WorkItem item);
    }

    public final Scheduler scheduler;
    private final Handler handler;
    private final HashMap<String, Runnable> waiting = new HashMap<>();

    public DelayedScheduler(Scheduler scheduler, Handler handler) {
        this.scheduler = scheduler;
        this.handler = handler;
    }

    public void schedule(WorkItem item, long delayMillis) {
        // Example: schedule(a, 1000) at 0 ms, then schedule(a, 500) at 200 ms, leaves a single run
        // at about 700 ms.
        Runnable previous = waiting.remove(item.id);
        if (previous != null) {
            handler.removeCallbacks(previous);
        }
        Runnable runnable = new WorkDispatcher(3, this, item);
        waiting.put(item.id, runnable);
        handler.postDelayed(runnable, delayMillis);
    }
}
