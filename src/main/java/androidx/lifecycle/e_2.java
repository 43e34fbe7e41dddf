package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

/**
 * The lifecycle of one owner: its state and the observers told of each event.
 */
public final class e_2 {

    public interface Observer {
        void onStateChanged(d_2 owner, b_2 event);
    }

    public final d_2 owner;
    public int state;
    private final List<Observer> observers = new ArrayList<>();

    public e_2(d_2 owner) {
        this.owner = owner;
    }

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    public void handleLifecycleEvent(b_2 event) {
        state = event.state;
        for (Observer observer : new ArrayList<>(observers)) {
            observer.onStateChanged(owner, event);
        }
    }
}
