// Stand-in for the Google Mobile Ads SDK's signal statistics: c is the last update time, guarded by h.
package com.google.android.gms.internal.ads;

public final class dk0 {
    public final Object h = new Object();
    public long c;
    private final long startTime = System.currentTimeMillis();
    private int count;

    public int a() {
        synchronized (h) {
            return count;
        }
    }

    public long b() {
        return startTime;
    }

    public long d() {
        return System.currentTimeMillis();
    }
}
