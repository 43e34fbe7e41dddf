package l3;

import j3.e_2;

/**
 * A compiled suspend function's continuation: resuming runs f, its state machine, and hands the
 * outcome (or the Failure it threw) to completion, unless f suspended again.
 */
public abstract class c_2 implements e_2 {
    public static final Object SUSPENDED = new Object();

    public final e_2 completion;

    public c_2(e_2 completion) {
        this.completion = completion;
    }

    public abstract Object f(Object result);

    @Override
    public final void resumeWith(Object result) {
        Object outcome;
        try {
            outcome = f(result);
            if (outcome == SUSPENDED) {
                return;
            }
        } catch (Throwable e) {
            outcome = new Failure(e);
        }
        this.completion.resumeWith(outcome);
    }

    /**
     * Throws the exception a failed outcome carries, as it is (checked ones too, as Kotlin does).
     */
    public static void throwOnFailure(Object result) {
        if (result instanceof Failure) {
            c_2.<RuntimeException>rethrow(((Failure) result).exception);
        }
    }

    private static <T extends Throwable> void rethrow(Throwable e) throws T {
        throw (T) e;
    }

    public static final class Failure {
        public final Throwable exception;

        public Failure(Throwable exception) {
            this.exception = exception;
        }
    }
}
