// Stand-in for the Google Mobile Ads SDK's offline signal provider: context, network, statistics and flags.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.net.ConnectivityManager;

import app.ads.AdsBase;

public final class gk0 extends AdsBase {
    public final Context c;
    public final ConnectivityManager e;
    public final dk0 f;
    public final int g;

    public gk0(Context context, Object settings, dk0 stats, int flags) {
        this.c = context;
        this.settings = settings;
        this.e = context.getSystemService(ConnectivityManager.class);
        this.f = stats;
        this.g = flags;
    }
}
