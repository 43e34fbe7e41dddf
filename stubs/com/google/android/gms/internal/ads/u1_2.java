// Stand-in for the Google Mobile Ads SDK's ping source: b is the signal provider.
package com.google.android.gms.internal.ads;

public final class u1_2 {
    public final Object b;

    public u1_2(Object provider) {
        this.b = provider;
    }
}
