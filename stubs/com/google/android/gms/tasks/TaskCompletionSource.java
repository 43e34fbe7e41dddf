// Stand-in for Play services' TaskCompletionSource: holds the result or the exception it was given.
package com.google.android.gms.tasks;

public class TaskCompletionSource<T> {
    private T result;
    private Exception exception;

    /**
     * Repeat calls overwrite; Play services throws IllegalStateException instead.
     */
    public void setResult(T result) {
        this.result = result;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
