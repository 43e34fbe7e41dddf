/*
 * Runs in one of two modes fixed by the constructor: a one-shot that applies a single lifecycle
 * event to a registry, or a loop that drains the socket manager's pending map, lowest key first,
 * and polls again every 5 ms until running is cleared or the thread is interrupted. A null
 * socketManager selects the one-shot mode.
 */
package androidx.lifecycle;

import app.session.SocketManager;

import java.util.Map;

/**
 * Two runnables in one: the dispatch form applies one lifecycle event once; the watcher form sends
 * and removes the socket manager's pending tasks while b is set.
 */
public final class DispatchRunnable implements Runnable {
    public final LifecycleRegistry registry;
    public final LifecycleEvent event;
    public boolean executed;
    public final SocketManager socketManager;
    public volatile boolean running;

    public DispatchRunnable(LifecycleRegistry registry, LifecycleEvent event) {
        this.registry = registry;
        this.event = event;
        this.socketManager = null;
    }

    public DispatchRunnable(SocketManager socketManager) {
        this.registry = null;
        this.event = null;
        this.socketManager = socketManager;
        this.running = true;
    }

    @Override
    public void run() {
        if (socketManager == null) {
            // The executed flag lets postDispatchRunnable run a pending dispatch early without the
            // handler applying the same event again when it later runs this object.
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
