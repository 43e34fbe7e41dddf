package androidx.lifecycle;

import app.session.SocketManager;

import java.util.Map;

/**
 * Two runnables in one: the dispatch form applies one lifecycle event once; the watcher form sends
 * and removes the socket manager's pending tasks while b is set.
 */
public final class j_2 implements Runnable {
    public final e_2 registry;
    public final b_2 event;
    public boolean executed;
    public final SocketManager socketManager;
    public volatile boolean running;

    public j_2(e_2 registry, b_2 event) {
        this.registry = registry;
        this.event = event;
        this.socketManager = null;
    }

    public j_2(SocketManager socketManager) {
        this.registry = null;
        this.event = null;
        this.socketManager = socketManager;
        this.running = true;
    }

    @Override
    public void run() {
        if (socketManager == null) {
            if (!executed) {
                registry.handleLifecycleEvent(event);
                executed = true;
            }
            return;
        }
        while (running) {
            Map.Entry entry;
            while (running && (entry = socketManager.pending.pollFirstEntry()) != null) {
                ((Runnable) entry.getValue()).run();
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
