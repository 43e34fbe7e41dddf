/*
 * setState records a changed value and sends a snapshot of the watchers to the executor; equal
 * values, null included, are ignored.
 */
package tracking;

import constraints.ConstraintWatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

import workers.WorkDispatcher;

/**
 * Holds one tracked state; each change is passed to the watchers on the given executor.
 */
public final class StateTracker {
    public Object currentState;
    private final List<ConstraintWatcher> watchers = new ArrayList<>();
    private final Executor executor;

    public StateTracker(Executor executor) {
        this.executor = executor;
    }

    /**
     * Adding a watcher does not replay the current state; the new watcher sees only later changes.
     */
    public synchronized void addWatcher(ConstraintWatcher watcher) {
        watchers.add(watcher);
    }

    public synchronized void setState(Object state) {
        if (Objects.equals(currentState, state)) {
            return;
        }
        currentState = state;
        // Copying the list keeps later addWatcher calls from changing a notification already
        // queued.
        executor.execute(new WorkDispatcher(4, this, new ArrayList<>(watchers)));
    }
}
