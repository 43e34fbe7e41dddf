/*
 * notifyAll needs the guard's monitor, so the lock is taken first; a null guard throws
 * NullPointerException.
 */
package guard;

/**
 * Marks the end of the work a guard object stands for: wakes every thread waiting on it.
 */
public final class Guards {

    public static void finish(Object guard) {
        synchronized (guard) {
            guard.notifyAll();
        }
    }
}
