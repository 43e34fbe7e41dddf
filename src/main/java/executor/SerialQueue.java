/*
 * execute queues a wrapper that is given this queue; scheduleNext hands the head task to the
 * executor. When the queue is empty it sets active to null, so the next execute starts its task
 * directly.
 */
package executor;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

import workers.WorkDispatcher;

/**
 * Runs its tasks one after another on the given executor; each finished task starts the next.
 */
public class SerialQueue implements Executor {
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private final Executor executor;
    private Runnable active;

    public SerialQueue(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void execute(Runnable command) {
        synchronized (tasks) {
            tasks.add(new WorkDispatcher(5, command, this));
            if (active == null) {
                scheduleNext();
            }
        }
    }

    public void scheduleNext() {
        // Both methods lock on tasks, so active and the queue always change together across
        // threads.
        synchronized (tasks) {
            active = tasks.poll();
            if (active != null) {
                executor.execute(active);
            }
        }
    }
}
