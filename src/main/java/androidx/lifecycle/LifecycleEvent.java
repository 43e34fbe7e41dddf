/*
 * Maps each lifecycle event to the numeric state the registry records after it; pause and stop
 * step the state back down.
 */
package androidx.lifecycle;

/**
 * A lifecycle event and the state it leads to (0 initialized, 1 created, 2 started, 3 resumed,
 * -1 destroyed).
 */
public enum LifecycleEvent {
    ON_CREATE(1), ON_START(2), ON_RESUME(3), ON_PAUSE(2), ON_STOP(1), ON_DESTROY(-1);

    public final int state;

    LifecycleEvent(int state) {
        this.state = state;
    }
}
