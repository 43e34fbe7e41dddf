/*
 * Caps the number of concurrent workers with an atomic counter. dispatch queues the task and, if a
 * slot is free, starts a worker through the delegate with the first task it polls. Each worker
 * then keeps calling nextTask until that returns null.
 */
package dispatch;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import workers.WorkDispatcher;

/**
 * Runs queued tasks on the delegate with at most `parallelism` workers at once; each worker takes
 * tasks until the queue is empty.
 */
public final class BoundedDispatcher {

    public interface Delegate {
        boolean needsDispatch();

        void dispatch(BoundedDispatcher context, Runnable block);
    }

    public final Delegate delegate;
    private final int parallelism;
    private final ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<>();
    private final AtomicInteger workers = new AtomicInteger();

    public BoundedDispatcher(Delegate delegate, int parallelism) {
        this.delegate = delegate;
        this.parallelism = parallelism;
    }

    public void dispatch(Runnable task) {
        queue.add(task);
        if (claimWorker()) {
            Runnable first = nextTask();
            if (first != null) {
                delegate.dispatch(this, new WorkDispatcher(0, this, first));
            }
        }
    }

    private boolean claimWorker() {
        // The compare-and-set loop retries when another thread changed the count, and stops once
        // the count reaches parallelism, so a parallelism of 0 never starts a worker.
        for (int n; (n = workers.get()) < parallelism; ) {
            if (workers.compareAndSet(n, n + 1)) {
                return true;
            }
        }
        return false;
    }

    // Null when the queue is empty; the calling worker has then ended.
    public Runnable nextTask() {
        while (true) {
            Runnable task = queue.poll();
            if (task != null) {
                return task;
            }
            workers.decrementAndGet();
            // A task queued after the empty poll may have found every slot taken, so the queue is
            // checked again and a slot reclaimed. With parallelism 1: the poll is empty, dispatch
            // adds a task but cannot claim, then this worker drops the count to 0, sees the task,
            // claims again and polls it.
            if (queue.isEmpty() || !claimWorker()) {
                return null;
            }
        }
    }
}
