// Stand-in for the Google Mobile Ads SDK's shared settings: one flag, set when pings must not be stored.
package com.google.android.gms.ads.internal.util;

public final class zzg {
    public boolean skipPings;

    public boolean zzQ() {
        return skipPings;
    }
}
