/*
 * Returns its own future from startWork and attaches a listener, built with this worker and the
 * delegate's future, that runs on the given executor once the delegate's future completes.
 * Constraint callbacks only set mAreConstraintsUnmet under mLock, and met-constraint notices are
 * ignored.
 */
package androidx.work.impl.workers;

import constraints.ConstraintWatcher;

import futures.ResultFuture;

import java.util.List;
import java.util.concurrent.Executor;

import workers.WorkDispatcher;

/**
 * Runs a delegate's work and settles its own future from it, or asks for a retry when the
 * constraints became unmet meanwhile.
 */
public class ConstraintTrackingWorker implements ConstraintWatcher.Callback {
    public final Object mLock = new Object();
    public volatile boolean mAreConstraintsUnmet;
    /**
     * Returned by every startWork call, so all callers share this one future.
     */
    public final ResultFuture mFuture = new ResultFuture();

    public ResultFuture startWork(ResultFuture delegateFuture, Executor executor) {
        delegateFuture.addListener(new WorkDispatcher(6, this, delegateFuture), executor);
        return mFuture;
    }

    @Override
    public void onConstraintMet(List<String> workIds) {
    }

    @Override
    public void onConstraintNotMet(List<String> workIds) {
        synchronized (mLock) {
            mAreConstraintsUnmet = true;
        }
    }
}
