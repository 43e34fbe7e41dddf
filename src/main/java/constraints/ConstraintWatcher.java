/*
 * Keeps the work ids that depend on one constraint and reports them to a callback as met or not
 * met.
 */
package constraints;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches one constraint for its works and tells the callback whether the constraint is met.
 */
public abstract class ConstraintWatcher {

    public interface Callback {
        void onConstraintMet(List<String> workIds);

        void onConstraintNotMet(List<String> workIds);
    }

    /**
     * The callback receives this list itself, not a copy, so later changes to it are visible to
     * the callback.
     */
    public final List<String> workIds = new ArrayList<>();
    public Callback callback;
    public Object currentValue;

    /**
     * True when the given state keeps the works from running.
     */
    protected abstract boolean isConstrained(Object state);

    // A state not known yet counts as constrained.
    public void notifyCallback(Callback callback, Object state) {
        // Nothing is reported when there is no callback or no work waits on this constraint.
        if (callback == null || workIds.isEmpty()) {
            return;
        }
        // For example, a null state reports not met without calling isConstrained at all.
        if (state == null || isConstrained(state)) {
            callback.onConstraintNotMet(workIds);
        } else {
            callback.onConstraintMet(workIds);
        }
    }
}
