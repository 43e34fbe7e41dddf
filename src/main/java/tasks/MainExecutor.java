/*
 * execute posts the task and returns at once; the task runs only when the main looper processes
 * its queue, as the test shows by idling it.
 */
package tasks;

import android.os.Handler;

import androidx.lifecycle.MultiHolder;

import java.util.concurrent.Executor;

/**
 * Runs tasks on the main looper through the runner's handler.
 */
public final class MainExecutor implements Executor {
    private final MultiHolder runner;

    public MainExecutor(MultiHolder runner) {
        this.runner = runner;
    }

    @Override
    public void execute(Runnable command) {
        ((Handler) runner.b).post(command);
    }
}
