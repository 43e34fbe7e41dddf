package com.google.android.gms.ads.internal.util;

import android.app.Notification;

/**
 * Notification builder calls of API 24.
 */
public final class c_2 {
    public static Notification.Action.Builder m(Notification.Action.Builder builder, boolean allow) {
        return builder.setAllowGeneratedReplies(allow);
    }

    public static Notification.Builder n(Notification.Builder builder) {
        return builder.setRemoteInputHistory((CharSequence[]) null);
    }
}
