package com.google.android.gms.ads.internal.util;

import android.app.Notification;
import android.content.Context;

/**
 * Notification.Builder calls of API 26.
 */
public final class a {
    public static Notification.Builder d(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static Notification.Builder c(Notification.Builder builder) {
        return builder.setBadgeIconType(0);
    }

    public static Notification.Builder u(Notification.Builder builder) {
        return builder.setSettingsText(null);
    }

    public static Notification.Builder z(Notification.Builder builder) {
        return builder.setShortcutId(null);
    }

    public static Notification.Builder B(Notification.Builder builder) {
        return builder.setTimeoutAfter(0);
    }

    public static Notification.Builder x(Notification.Builder builder) {
        return builder.setGroupAlertBehavior(0);
    }
}
