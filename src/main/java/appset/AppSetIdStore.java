/*
 * Starts the app set ID lookup on an executor and records when the ID was last used in private
 * SharedPreferences. getAppSetIdInfo returns a task right away and passes it, together with this
 * store, to a WorkDispatcher on the executor; it never completes the task itself.
 * updateLastUsedTime writes synchronously and turns a failed write into an AppSetIdException.
 */
package appset;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Executor;

import workers.WorkDispatcher;

/**
 * Gives the app set ID kept in the app's preferences; the work runs on the given executor.
 */
public final class AppSetIdStore {
    public final Context context;
    private final Executor executor;

    public AppSetIdStore(Context context, Executor executor) {
        this.context = context;
        this.executor = executor;
    }

    public TaskCompletionSource getAppSetIdInfo() {
        TaskCompletionSource task = new TaskCompletionSource();
        // Callers receive the task before the work runs; its result arrives whenever the
        // dispatched work completes it.
        executor.execute(new WorkDispatcher(9, task, this));
        return task;
    }

    public static void updateLastUsedTime(Context context) throws AppSetIdException {
        // commit() writes synchronously and returns false if the write fails, so the failure can
        // be logged and thrown here instead of being lost.
        if (!context.getSharedPreferences("app_set_id_storage", Context.MODE_PRIVATE).edit().putLong("app_set_id_last_used_time", System.currentTimeMillis()).commit()) {
            Log.e("AppSet", "Failed to store app set ID last used time for App ".concat(String.valueOf(context.getPackageName())));
            throw new AppSetIdException("Failed to store the app set ID last used time.");
        }
    }
}
