package tasks;

import android.os.Handler;

import androidx.lifecycle.k_2;

import java.util.concurrent.Executor;

/**
 * Runs tasks on the main looper through the runner's handler.
 */
public final class MainExecutor implements Executor {
    private final k_2 runner;

    public MainExecutor(k_2 runner) {
        this.runner = runner;
    }

    @Override
    public void execute(Runnable command) {
        ((Handler) runner.b).post(command);
    }
}
