/*
 * Holds a one-shot result: the first set wins and later calls return false. get blocks until the
 * result is set. Listeners added before then are queued and run, each through its own executor, on
 * the thread that sets the result.
 */
package futures;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * A result set once, directly or from another future; listeners run when it is set.
 */
public final class ResultFuture {
    private final List<Runnable> listeners = new ArrayList<>();
    private boolean done;
    private Object value;

    public boolean set(Object result) {
        List<Runnable> toRun;
        synchronized (this) {
            if (done) {
                return false;
            }
            value = result;
            done = true;
            notifyAll();
            // Listeners are copied and cleared under the lock but run outside it, so a listener
            // can call get or addListener without blocking.
            toRun = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Runnable listener : toRun) {
            listener.run();
        }
        return true;
    }

    // Takes the other future's result when it is set.
    public void setFuture(final ResultFuture other) {
        // The listener runs on the thread that completes other; if this future is already set by
        // then, other's value is dropped.
        other.addListener(new Runnable() {
            @Override
            public void run() {
                set(other.value);
            }
        }, new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    public void addListener(final Runnable listener, final Executor executor) {
        synchronized (this) {
            if (!done) {
                listeners.add(new Runnable() {
                    @Override
                    public void run() {
                        executor.execute(listener);
                    }
                });
                return;
            }
        }
        executor.execute(listener);
    }

    public synchronized boolean isDone() {
        return done;
    }

    public synchronized Object get() throws InterruptedException {
        // The loop covers spurious wakeups; done, not value, marks completion, so null is a valid
        // result.
        while (!done) {
            wait();
        }
        return value;
    }
}
