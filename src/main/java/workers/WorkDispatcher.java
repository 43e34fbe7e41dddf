/*
 * Runs one of several jobs chosen by kind, with object1 and object2 holding what that job needs:
 * scheduling a work item, pushing a tracker's state to watchers, running a queued task then
 * scheduling the next, resolving a constraint-tracking worker's future, starting a handler loop on
 * the current thread, loading or creating an app set ID, or draining a bounded dispatcher. Kinds 1
 * and 2 end by throwing NullPointerException. The two constructors differ only in argument order.
 */
package workers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.work.impl.workers.ConstraintTrackingWorker;

import app.session.HandlerHolder;

import appset.AppSetIdException;
import appset.AppSetIdStore;

import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.TaskCompletionSource;

import common.ErrorReporter;

import constraints.ConstraintWatcher;

import contexts.EmptyContext;

import dispatch.BoundedDispatcher;

import executor.SerialQueue;

import futures.ResultFuture;

import guard.Guards;

import model.WorkItem;

import scheduling.DelayedScheduler;

import tracking.StateTracker;

import work.RetryResult;
import work.WorkLogger;

import java.util.List;
import java.util.UUID;

public final class WorkDispatcher implements Runnable {

   public final int kind;
   /**
    * Not final because the default case replaces it with each next task it drains.
    */
   public Object object2;
   public final Object object1;

   public WorkDispatcher(int kind, Object object1, Object object2) {
      this.kind = kind;
      this.object1 = object1;
      this.object2 = object2;
   }

   public WorkDispatcher(Object object2, Object object1, int kind) {
      this.kind = kind;
      this.object2 = object2;
      this.object1 = object1;
   }

   // Retries the work while its constraints are unmet, otherwise hands over the delegate's future.
   private void resolveWorkerFuture() {

      ConstraintTrackingWorker constraintTrackingWorker = (ConstraintTrackingWorker) this.object1;
      // Holding mLock makes reading the flag and completing the future one step for any other code
      // that takes the same lock.
      synchronized (constraintTrackingWorker.mLock) {
         if (constraintTrackingWorker.mAreConstraintsUnmet) {
            RetryResult retry = new RetryResult();
            constraintTrackingWorker.mFuture.set(retry);
         } else {
            constraintTrackingWorker.mFuture.setFuture((ResultFuture) this.object2);
         }
         return;
      }
   }

   @Override
   public final void run() {

      int kind = this.kind;
      switch (kind) {
         case 1:
            // This branch never completes normally.
            throw null;
         case 2:
            // Guards.finish runs on both paths before the throw.
            try {
               ((Runnable) this.object2).run();
            } catch (Throwable e) {
               Guards.finish(this.object1);
               throw null;
            }
            Guards.finish(this.object1);
            throw null;
         case 3:
            WorkLogger.get().debug(DelayedScheduler.TAG, String.format("Scheduling work %s", ((WorkItem) this.object2).id));
            ((DelayedScheduler) this.object1).scheduler.schedule((WorkItem) this.object2);
            return;
         case 4:
            for (ConstraintWatcher watcher : (List<ConstraintWatcher>) this.object2) {
               // Each watcher stores the tracker's current state and is notified with that same
               // value.
               Object state = watcher.currentValue = ((StateTracker) this.object1).currentState;
               watcher.notifyCallback(watcher.callback, state);
            }
            return;
         case 5:
            // The finally block schedules the next queued task even when this one throws.
            try {
               ((Runnable) this.object1).run();
            } finally {
               ((SerialQueue) this.object2).scheduleNext();
            }
            return;
         case 6:
            this.resolveWorkerFuture();
            return;
         case 7:
         case 8:
            // Prepares a looper on this thread, binds a handler with the given callback, and
            // queues message 1 before looping so the callback gets it once the loop starts; loop
            // blocks this thread until the looper quits.
            Looper.prepare();
            ((HandlerHolder) this.object1).handler = new Handler(Looper.myLooper(), (Handler.Callback) this.object2);
            ((HandlerHolder) this.object1).handler.sendEmptyMessage(1);
            Looper.loop();
            return;
         case 9: {
            AppSetIdStore request = (AppSetIdStore) this.object2;
            TaskCompletionSource task = (TaskCompletionSource) this.object1;
            Context context = request.context;
            String appID = context.getSharedPreferences("app_set_id_storage", Context.MODE_PRIVATE).getString("app_set_id", null);
            long lastUsedTime = request.context.getSharedPreferences("app_set_id_storage", Context.MODE_PRIVATE).getLong("app_set_id_last_used_time", -1L);
            // A stored ID stays valid for 33,696,000,000 ms, that is 390 days, after its last use;
            // a missing last-used time gives -1, so the check below fails and a new ID is made.
            long expireTime = lastUsedTime != -1L ? 33696000000L + lastUsedTime : -1L;

            try {
               if (appID != null && System.currentTimeMillis() <= expireTime) {
                  // Reusing the ID refreshes its last-used time, which pushes the expiry forward.
                  AppSetIdStore.updateLastUsedTime(context);
               } else {
                  appID = UUID.randomUUID().toString();
                  if (!context.getSharedPreferences("app_set_id_storage", Context.MODE_PRIVATE).edit().putString("app_set_id", appID).commit()) {
                     String packageName = String.valueOf(context.getPackageName());
                     // An empty package name gives the message with no name appended.
                     Log.e("AppSet", packageName.length() != 0
                           ? "Failed to store app set ID generated for App ".concat(packageName)
                           : new String("Failed to store app set ID generated for App "));
                     throw new AppSetIdException("Failed to store the app set ID.");
                  }
                  AppSetIdStore.updateLastUsedTime(context);
                  SharedPreferences pref = context.getSharedPreferences("app_set_id_storage", Context.MODE_PRIVATE);
                  long creationTime = System.currentTimeMillis();
                  if (!pref.edit().putLong("app_set_id_creation_time", creationTime).commit()) {
                     String packageName = String.valueOf(context.getPackageName());
                     Log.e("AppSet", packageName.length() != 0
                           ? "Failed to store app set ID creation time for App ".concat(packageName)
                           : new String("Failed to store app set ID creation time for App "));
                     throw new AppSetIdException("Failed to store the app set ID creation time.");
                  }
               }
            } catch (AppSetIdException e) {
               // A failed commit completes the task with the exception instead of a result.
               task.setException(e);
               return;
            }

            task.setResult(new AppSetIdInfo(appID, 1));
            return;
         }
         default: {
            // Runs the given task, then pulls further tasks from the dispatcher; a thrown error is
            // reported and does not stop the drain, and an empty queue ends the run.
            int count = 0;
            BoundedDispatcher dispatcher;
            do {
               try {
                  ((Runnable) this.object2).run();
               } catch (Throwable e) {
                  ErrorReporter.report(EmptyContext.INSTANCE, e);
               }
               dispatcher = (BoundedDispatcher) this.object1;
               Runnable runnable = dispatcher.nextTask();
               if (runnable == null) {
                  return;
               }
               this.object2 = runnable;
            } while (++count < 16 || !dispatcher.delegate.needsDispatch());
            dispatcher.delegate.dispatch(dispatcher, this);
            return;
         }
      }
   }
}
