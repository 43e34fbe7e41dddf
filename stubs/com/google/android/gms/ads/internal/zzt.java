// Stand-in for the Google Mobile Ads SDK's internal service registry: the network-type helper and the clock.
package com.google.android.gms.ads.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.time.DefaultClock;

public final class zzt {
    private static final zzt INSTANCE = new zzt();
    private static final DefaultClock CLOCK = new DefaultClock();

    public static zzt zzq() {
        return INSTANCE;
    }

    public static DefaultClock zzB() {
        return CLOCK;
    }

    /** The active network's type (ConnectivityManager.TYPE_*), or -1 without a network. */
    public int zzj(Context context, ConnectivityManager manager) {
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }
}
