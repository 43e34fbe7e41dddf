package com.google.android.gms.internal.ads;

import android.app.Notification;

/**
 * Notification builder calls of API 29.
 */
public final class ep0 {
    public static Notification.Action.Builder k(Notification.Action.Builder builder, boolean contextual) {
        return builder.setContextual(contextual);
    }

    public static Notification.Builder m(Notification.Builder builder, boolean allow) {
        return builder.setAllowSystemGeneratedContextualActions(allow);
    }

    public static Notification.Builder l(Notification.Builder builder) {
        return builder.setBubbleMetadata(null);
    }
}
