/*
 * A Runnable whose action is chosen by kind: only kind 4 does anything, calling
 * setWillNotDraw(false) on the CoreController passed as target, and every other kind runs as a
 * no-op.
 */
package androidx.lifecycle;

import com.game.core.CoreController;

/**
 * Work posted to the main thread; kind 4 turns drawing back on after a level switch.
 */
public final class MainThreadTask implements Runnable {
    public final int kind;
    public final Object target;

    public MainThreadTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4:
                ((CoreController) target).setWillNotDraw(false);
                break;
        }
    }
}
