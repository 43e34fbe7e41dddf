/*
 * Sends an error that escaped a task to the current thread's uncaught-exception handler.
 */
package common;

import contexts.EmptyContext;

/**
 * Reports an error that escaped a task: the context has no handler, so it goes to the current
 * thread's uncaught-exception handler.
 */
public final class ErrorReporter {

    public static void report(EmptyContext context, Throwable error) {
        Thread thread = Thread.currentThread();
        // getUncaughtExceptionHandler() returns the thread's group when no handler is set on the
        // thread.
        thread.getUncaughtExceptionHandler().uncaughtException(thread, error);
    }
}
