package com.google.android.gms.ads.internal.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.drawable.Icon;

/**
 * Notification.Action.Builder call of API 23.
 */
public final class b_2 {
    public static Notification.Action.Builder c(Icon icon, CharSequence title, PendingIntent intent) {
        return new Notification.Action.Builder(icon, title, intent);
    }
}
