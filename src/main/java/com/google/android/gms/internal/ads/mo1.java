package com.google.android.gms.internal.ads;

import android.app.Notification;

/**
 * Notification.Action.Builder call of API 31.
 */
public final class mo1 {
    public static Notification.Action.Builder j(Notification.Action.Builder builder, boolean required) {
        return builder.setAuthenticationRequired(required);
    }
}
