/*
 * Callers hand over a runnable and return; the implementation picks the thread.
 */
package tasks;

/**
 * Runs work off the main thread.
 */
public interface TaskRunner {

    void executeOnTaskThread(Runnable runnable);
}
