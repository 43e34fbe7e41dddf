/*
 * Holds one owner's current state and forwards each handled event to the registered observers in
 * registration order.
 */
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

/**
 * The lifecycle of one owner: its state and the observers told of each event.
 */
public final class LifecycleRegistry {

    public interface Observer {
        void onStateChanged(LifecycleOwner owner, LifecycleEvent event);
    }

    public final LifecycleOwner owner;
    public int state;
    private final List<Observer> observers = new ArrayList<>();

    public LifecycleRegistry(LifecycleOwner owner) {
        this.owner = owner;
    }

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    public void handleLifecycleEvent(LifecycleEvent event) {
        // The state is updated before any observer is called, and the loop walks a copy, so an
        // observer may add observers during its callback without a
        // ConcurrentModificationException.
        state = event.state;
        for (Observer observer : new ArrayList<>(observers)) {
            observer.onStateChanged(owner, event);
        }
    }
}
