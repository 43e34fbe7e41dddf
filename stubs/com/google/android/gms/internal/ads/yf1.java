// Stand-in for the Google Mobile Ads SDK's message builder: b is the message being filled.
package com.google.android.gms.internal.ads;

public final class yf1 {
    public final Object b;

    yf1(Object message) {
        this.b = message;
    }

    /** Prepares the message for a write; the stand-in's message is always writable. */
    public void d() {
    }

    public Object b() {
        return b;
    }
}
