/*
 * Passes action to the builder's setSemanticAction and returns the builder it gets back, for
 * chaining.
 */
package app.action;

import android.app.Notification;

public final class SemanticActionCompat {
    /**
     * API 28+.
     */
    public static Notification.Action.Builder setSemanticAction(Notification.Action.Builder builder, int action) {
        return builder.setSemanticAction(action);
    }
}
