/*
 * Adds no behaviour of its own: tasks run one at a time, in submission order, on the service's
 * threads.
 */
package executor;

import java.util.concurrent.ExecutorService;

/**
 * The background task queue: a serial queue over the given service.
 */
public final class BackgroundExecutor extends SerialQueue {

    public BackgroundExecutor(ExecutorService service) {
        super(service);
    }
}
